// Stand-in for Facebook Audience Network's com.facebook.ads.AdChoicesView (empty: the local ad has no choices).
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
