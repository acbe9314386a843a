/*
 * Puts the ViewPager's touch handling behind one flag and carries a second flag that only callers
 * set and read.
 */
package com.app.icrushiflushapp.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be switched off. With paging off, touches are not used for
 * swiping (they still reach the pager's OnTouchListener and its children); setCurrentItem still
 * works. The vertical scrolling flag is kept for the host, which uses it to mark the crush/flush
 * page animation.
 */
public class UnscrollableViewPager extends ViewPager {

    /**
     * Read by both touch overrides; when false they return false without running the ViewPager
     * code.
     */
    private boolean pagingEnabled = true;
    /**
     * Only stored and returned here; nothing in this class behaves differently because of it.
     */
    private boolean verticalScrolling;

    public UnscrollableViewPager(Context context) {
        super(context);
    }

    public UnscrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public boolean getPagingEnabled() {
        return pagingEnabled;
    }

    public boolean isVerticalScrolling() {
        return verticalScrolling;
    }

    public void setIsVerticalScrolling(boolean verticalScrolling) {
        this.verticalScrolling = verticalScrolling;
    }

    /**
     * Not intercepting leaves every gesture to the child views. Because super is skipped, the
     * pager never starts a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
