// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (shows nothing: no ad is ever loaded).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A NativeAd here never has media to show.
    public void setNativeAd(NativeAd nativeAd) {
    }
}
