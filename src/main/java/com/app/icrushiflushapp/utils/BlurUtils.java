/*
 * Makes a soft, low-resolution copy of a bitmap and puts it into views, either at once with the
 * result cached, or faded in over FADE_MS. blur shrinks the source by SCALE on each side and then
 * runs three pairs of boxBlur passes. Each pair blurs along rows and then along columns, passing
 * the image between two pixel arrays, and the result is wrapped in a new ARGB_8888 bitmap. The
 * public methods differ only in where that bitmap goes.
 */
package com.app.icrushiflushapp.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Blurred backgrounds: the bitmap is scaled down to an eighth and box-blurred (three passes), and
 * the result is shown in the given views.
 */
public class BlurUtils {

    /**
     * Each side is divided by this, so an 800 x 600 source is blurred at 100 x 75.
     */
    private static final int SCALE = 8;
    /**
     * Each output pixel averages 2 * RADIUS + 1 = 9 neighbours along the direction of the pass.
     */
    private static final int RADIUS = 4;
    private static final int FADE_MS = 300;

    /**
     * Shows the blurred bitmap in imageView and as view's background, and keeps it in BlurCache
     * under cacheKey.
     */
    public static void setBlurredBackground(Bitmap bitmap, ImageView imageView, View view, String cacheKey) {
        Bitmap blurred = blur(bitmap);
        // The same bitmap instance serves the cache, the ImageView and the background drawable.
        BlurCache.putBitmap(cacheKey, blurred);
        imageView.setImageBitmap(blurred);
        view.setBackground(new BitmapDrawable(view.getResources(), blurred));
    }

    public static void setBlurredBackgroundFaded(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(blur(bitmap));
        fadeIn(imageView);
    }

    public static void setBlurredBackgroundFaded(Bitmap bitmap, View view) {
        view.setBackground(new BitmapDrawable(view.getResources(), blur(bitmap)));
        fadeIn(view);
    }

    private static void fadeIn(View view) {
        // Alpha is set to 0 first so the animation always starts from invisible, even if the view
        // was already showing.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(FADE_MS).start();
    }

    private static Bitmap blur(Bitmap source) {
        // Math.max keeps both sides at least 1, because a bitmap cannot be made with a zero side;
        // a source 5 px wide gives 5 / 8 = 0, which is raised to 1.
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The horizontal pass writes pixels into buffer and the vertical pass writes buffer back
        // into pixels. After each pair the image is therefore in pixels again, which is the array
        // setPixels reads below.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from in to out. Edge pixels are
     * repeated past the border.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        // Rows are contiguous (step 1, starting at line * width), while columns start at line and
        // jump by width per element.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // This primes the running sums with the window centred on index 0. Indices out of
            // range clamp to the edge, so for i = -4..0 the first pixel is counted five times.
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 even when the top bit is set; the other
                // channels are masked after a signed shift.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Each channel sum is at most 9 * 255, so each quotient stays in 0..255 and the
                // shifted fields never overlap; the division truncates.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The window then slides one step: the pixel at i - RADIUS leaves and the one at i
                // + RADIUS + 1 enters. Each output therefore costs the same work whatever RADIUS
                // is, and clamping repeats the last pixel past the end.
                int removed = in[start + clamp(i - RADIUS, length) * step];
                int added = in[start + clamp(i + RADIUS + 1, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
