/*
 * Tries the saved copy first on a background thread. If there is none, it falls back on the main
 * thread to Picasso and the network, and saves what Picasso shows so the next run finds it
 * locally. The one key names both the saved file and the preference that holds the image URL.
 */
package com.app.icrushiflushapp.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.squareup.picasso.Callback;

/**
 * Loads the image saved as "<userId>_<key>.jpg" into imageView. When no such file exists and the
 * device is online, it loads the URL kept in the preference named key and saves it under the same
 * file name. The boolean is accepted for the callers' signature and not used (callers pass false).
 */
public class ProfileImageTask extends AsyncTask<Void, Void, Bitmap> {

    private final Context context;
    private final ImageView imageView;
    private final String imageKey;

    public ProfileImageTask(Context context, ImageView imageView, String imageKey, boolean ready) {
        this.context = context;
        this.imageView = imageView;
        this.imageKey = imageKey;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Only disk work happens here; a null result sends onPostExecute to the URL fallback.
        return AppUtils.loadBitmapForUser(context, imageKey);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null view leaves nothing to show the image in, so even the download is skipped.
        if (imageView == null) {
            return;
        }
        if (result != null) {
            imageView.setImageBitmap(result);
            return;
        }
        // An empty or missing URL, or no network connection, leaves the view as it was.
        String url = PrefsStore.getString(imageKey);
        if (!TextUtils.isEmpty(url) && AdHelper.isNetworkConnected(context)) {
            ICrushIFlushApp.getPicasso().load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Saves the drawable Picasso has just set, under the same key so
                    // doInBackground finds it next time; the cast needs that drawable to be a
                    // BitmapDrawable.
                    AppUtils.saveImageToStorage(context, ((BitmapDrawable) imageView.getDrawable()).getBitmap(), imageKey);
                }

                @Override
                public void onError() {
                }
            });
        }
    }
}
