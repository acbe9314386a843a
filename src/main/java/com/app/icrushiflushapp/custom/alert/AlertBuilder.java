/*
 * The private constructor, reached only through create, builds a TextView banner up front with the
 * colours of its AlertStyle. show then attaches the banner to the activity's content frame at the
 * top. It also posts the banner's removal on the banner itself, to run after style.durationMs.
 */
package com.app.icrushiflushapp.custom.alert;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner across the top of an activity's content that removes itself after the style's
 * duration.
 */
public class AlertBuilder {

    private final Activity activity;
    private final TextView bannerView;
    private final AlertStyle style;

    private AlertBuilder(Activity activity, CharSequence text, AlertStyle style) {
        this.activity = activity;
        this.style = style;
        // 10dp converted to pixels, used on the left, right and bottom; the top gets no padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        bannerView = new TextView(activity);
        bannerView.setText(text);
        bannerView.setTextColor(style.textColor);
        bannerView.setBackgroundColor(style.backgroundColor);
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setPadding(padding, 0, padding, padding);
    }

    public static AlertBuilder create(Activity activity, CharSequence text, AlertStyle style) {
        return new AlertBuilder(activity, text, style);
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Gravity TOP pins the banner to the top edge of the content frame, drawn above the
        // children added earlier.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(bannerView, params);
        bannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent check skips removal when the banner is no longer attached, so nothing
                // is removed twice.
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
            }
        }, style.durationMs);
    }
}
