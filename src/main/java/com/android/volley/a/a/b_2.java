package com.android.volley.a.a;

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
public class b_2 extends Drawable {
	/**
	 * Bounds of this drawable, inset by the margin.
	 */
	private final RectF b = new RectF();

	/**
	 * The radius of the corners
	 */
	private final float a;

	/**
	 * Shader containing the Bitmap
	 */
	private final BitmapShader c;

	/**
	 * Paint used to draw the bitmap
	 */
	private final Paint d;

	/**
	 * Margin to have around the edges
	 */
	private final int e;

	/**
	 * Creates a drawable that draws the bitmap with rounded corners.
	 */
	public b_2(Bitmap bitmap, float cornerRadius, int margin) {
		this.a = cornerRadius;
		// The shader is not scaled to the bounds. CLAMP repeats the edge pixels wherever the
		// rectangle extends past the bitmap.
		this.c = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		this.d = new Paint();
		d.setAntiAlias(true);
		d.setShader(c);
		this.e = margin;
	}

	@Override
	protected void onBoundsChange(Rect r) {
		super.onBoundsChange(r);
		// Uses only width and height, so the bounds' offset is ignored. For example, 100x80 bounds
		// with margin 4 give the rect (4, 4, 96, 76).
		b.set(e, e, r.width() - e, r.height() - e);
	}

	public void draw(Canvas canvas) {
		canvas.drawRoundRect(b, a, a, d);
	}

	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	public void setAlpha(int alpha) {
		d.setAlpha(alpha);
	}

	public void setColorFilter(ColorFilter cf) {
		d.setColorFilter(cf);
	}
}
