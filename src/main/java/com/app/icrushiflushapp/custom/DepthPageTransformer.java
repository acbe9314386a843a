/*
 * A ViewPager page transformer that sets each page's alpha, translation and scale from its
 * position. Position 0 is the current page, -1 is one page to the left and 1 is one page to the
 * right; pages beyond that range get zero alpha.
 */
package com.app.icrushiflushapp.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The leaving page slides out to the left as usual; the entering page fades in and grows from 75%
 * while staying in place behind it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setTranslationY(0f);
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
