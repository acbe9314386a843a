// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd: loads the local ad; shown,
// it is displayed and closed at once (nothing full-screen runs here).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        loaded = true;
        // Loading always succeeds here, whereas the SDK can call onError instead, for example with
        // no fill.
        LocalAd.loaded(this, adListener);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        final InterstitialAdListener listener = adListener;
        LocalAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
