/*
 * Overrides only the leaving range, positions -1 to 0; every other position goes to
 * DepthPageTransformer.
 */
package com.app.icrushiflushapp.custom;

import android.content.Context;
import android.view.View;

/**
 * Page change as a vertical move: the leaving page flies up off the screen and fades, while the
 * entering page does as in DepthPageTransformer. The horizontal slide of the pager is cancelled,
 * so pages only move up.
 */
public class VerticalDepthPageTransformer extends DepthPageTransformer {

    private final int screenHeight;

    public VerticalDepthPageTransformer(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 0) {
            super.transformPage(page, position);
            return;
        }
        // Before layout the page height is 0, so the display height is used instead. At position
        // -0.5 the page has alpha 0.5, is pushed right half its width to cancel the slide, and
        // sits half a height up.
        int height = page.getHeight() > 0 ? page.getHeight() : screenHeight;
        page.setAlpha(1 + position);
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(height * position);
        page.setScaleX(1f);
        page.setScaleY(1f);
    }
}
