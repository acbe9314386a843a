package com.app.icrushiflushapp.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change as a vertical move: the leaving page flies up off the screen and fades, while the
 * entering page stays in place and fades in from behind. The horizontal slide of the pager is
 * cancelled, so pages only move up.
 */
public class DepthPageTransformer3 implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    private final int screenHeight;

    public DepthPageTransformer3(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int height = page.getHeight() > 0 ? page.getHeight() : screenHeight;

        if (position < -1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1 + position);
            page.setTranslationX(pageWidth * -position);
            page.setTranslationY(height * position);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
            page.setTranslationX(pageWidth * -position);
            page.setTranslationY(0f);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setAlpha(0f);
        }
    }
}
