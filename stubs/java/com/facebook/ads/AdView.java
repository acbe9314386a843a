// Stand-in for Facebook Audience Network's com.facebook.ads.AdView (banner): shows the local ad's title.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        if (getChildCount() == 0) {
            TextView title = new TextView(getContext());
            title.setText(LocalAd.TITLE);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adListener != null) adListener.onAdClicked(AdView.this);
                }
            });
            addView(title);
        }
        // Loading always reports success on the main looper, whereas the SDK may call onError
        // instead, for example with no fill.
        LocalAd.loaded(this, adListener);
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
