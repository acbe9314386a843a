// Part of the Facebook Audience Network stand-in: the one ad it serves, made on this machine (texts and
// solid-colour pictures written to the app's cache), and the delivery of its callbacks on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class LocalAd {

    static final String TITLE = "Local Ad", BODY = "An ad made on this machine.",
            SOCIAL = "Sponsored", CALL_TO_ACTION = "Learn more";

    private LocalAd() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void loaded(final Ad ad, final AdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }

    /** A solid-colour PNG in the cache, as a file URL. */
    static NativeAd.Image image(Context context, String name, int color, int width, int height) {
        File file = new File(context.getCacheDir(), "fb_ad_" + name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new NativeAd.Image(file.toURI().toString(), width, height);
    }
}
