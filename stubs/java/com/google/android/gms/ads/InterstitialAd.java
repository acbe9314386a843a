// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.InterstitialAd: loads the local ad;
// shown, it is opened and closed at once (nothing full-screen runs here); only a test's own call taps it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loading, loaded;
    private static boolean tapNextShown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A test's own call: the next interstitial shown is tapped (the user leaves the app), then closed. */
    public static void tapNextShown() {
        tapNextShown = true;
    }

    /**
     * The ad unit ID is not checked, unlike AdMob, which throws if it is unset, and every load
     * succeeds.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        LocalAd.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) {
            Log.w("Ads", "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        final AdListener listener = adListener;
        LocalAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onAdOpened();
                if (tapNextShown) {
                    tapNextShown = false;
                    listener.onAdLeftApplication();
                }
                listener.onAdClosed();
            }
        });
    }
}
