package com.android.volley.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a rounded rectangle that is inset by a fixed margin on every side.
 */
public class RoundedCornerDrawable extends Drawable {
	/**
	 * Bounds of this drawable, inset by the margin.
	 */
	private final RectF rect = new RectF();

	/**
	 * The radius of the corners
	 */
	private final float cornerRadius;

	/**
	 * Shader containing the Bitmap
	 */
	private final BitmapShader bitmapShader;

	/**
	 * Paint used to draw the bitmap
	 */
	private final Paint paint;

	/**
	 * Margin to have around the edges
	 */
	private final int margin;

	/**
	 * Creates a drawable that draws the bitmap with rounded corners.
	 */
	public RoundedCornerDrawable(Bitmap bitmap, float cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		// The shader is not scaled to the bounds. CLAMP repeats the edge pixels wherever the
		// rectangle extends past the bitmap.
		this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(bitmapShader);
		this.margin = margin;
	}

	@Override
	protected void onBoundsChange(Rect r) {
		super.onBoundsChange(r);
		// Uses only width and height, so the bounds' offset is ignored. For example, 100x80 bounds
		// with margin 4 give the rect (4, 4, 96, 76).
		rect.set(margin, margin, r.width() - margin, r.height() - margin);
	}

	public void draw(Canvas canvas) {
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}

	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
