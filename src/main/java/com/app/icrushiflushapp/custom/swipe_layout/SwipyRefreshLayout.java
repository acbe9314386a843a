/*
 * Adapts the direction-aware listener to SwipeRefreshLayout's single onRefresh callback by
 * wrapping it in a listener registered with the base class.
 */
package com.app.icrushiflushapp.custom.swipe_layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout whose listener is told the pull direction. Refreshing is pulled from the
 * top, so the direction reported is always TOP.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The base callback carries no direction, so every refresh is passed on as TOP.
                listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }
}
