// Part of the Google Mobile Ads (AdMob) stand-in: the one ad it serves, made on this machine, and the
// delivery of its callbacks on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class LocalAd {

    static final String TITLE = "Local Ad";

    private LocalAd() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void loaded(final AdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
