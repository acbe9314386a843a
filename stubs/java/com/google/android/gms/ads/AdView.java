// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdView (banner): shows the local ad's
// title; a tap on it is the ad's click (opened, then the user leaves the app).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad size or ad unit ID is required, unlike AdMob, which throws if they are unset when
     * loadAd is called.
     */
    public void loadAd(AdRequest adRequest) {
        if (getChildCount() == 0) {
            TextView title = new TextView(getContext());
            title.setText(LocalAd.TITLE);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adListener == null) return;
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            });
            addView(title);
        }
        LocalAd.loaded(adListener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adListener = null;
    }
}
