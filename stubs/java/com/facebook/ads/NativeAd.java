// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd: loads the local ad (texts, an icon
// and a cover picture made on this machine); a tap on a registered view is the ad's click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class NativeAd implements Ad {

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Context context;
    private AdListener adListener;
    private View registeredView;
    private Image icon, cover;

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        icon = LocalAd.image(context, "icon", 0xFF1E88E5, 96, 96);
        cover = LocalAd.image(context, "cover", 0xFF43A047, 600, 314);
        // Loading always succeeds here, whereas the SDK may call onError instead, for example with
        // no fill.
        LocalAd.loaded(this, adListener);
    }

    public boolean isAdLoaded() {
        return cover != null;
    }

    // Before loading, every asset is absent.
    public String getAdTitle() {
        return isAdLoaded() ? LocalAd.TITLE : null;
    }

    public String getAdBody() {
        return isAdLoaded() ? LocalAd.BODY : null;
    }

    public String getAdSocialContext() {
        return isAdLoaded() ? LocalAd.SOCIAL : null;
    }

    public String getAdCallToAction() {
        return isAdLoaded() ? LocalAd.CALL_TO_ACTION : null;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return cover;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // The view is only stored and onLoggingImpression is never called, whereas the SDK reports
        // impressions for the registered view.
        registeredView = view;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (adListener != null) adListener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void unregisterView() {
        registeredView = null;
    }

    public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
        if (image == null || imageView == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(image.getUrl()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.w("NativeAd", "Image download failed: " + image.getUrl(), e);
                }
            }
        }).start();
    }

    @Override
    public void destroy() {
        unregisterView();
        adListener = null;
    }
}
