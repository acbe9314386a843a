package com.android.volley.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callers pass the loaded Bitmap together with the view it is meant for.
 */
public interface BitmapTransformer {

	/**
	 * Returns the Bitmap to use for the given ImageView.
	 *
	 * @param response    the loaded Bitmap
	 * @param view        ImageView the Bitmap is meant for
	 * @return the Bitmap to use for this image
	 */
	Bitmap transform(Bitmap response, ImageView view);
}
