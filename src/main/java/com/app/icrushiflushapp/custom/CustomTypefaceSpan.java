/*
 * A span that swaps the paint's typeface for one loaded once, in the constructor, through
 * TypefaceUtils. The measuring pass and the drawing pass both go through apply, so text width is
 * computed with the same font that is drawn.
 */
package com.app.icrushiflushapp.custom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.app.icrushiflushapp.utils.TypefaceUtils;

/**
 * Draws the spanned text with a font loaded from the app's assets (for example "RobotoRegular.ttf").
 * A font that cannot be loaded leaves the text in its current typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String assetFontName) {
        typeface = TypefaceUtils.loadTypeface(context, assetFontName);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Does nothing when loading returned null. The subpixel flag is added to the paint's existing
     * flags rather than replacing them.
     */
    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
