// Stand-in for the InMobi SDK's com.inmobi.ads.InMobiNative: loads the local ad, whose content (title,
// description, call to action, landing URL, an icon and a screenshot made on this machine) is InMobi's JSON.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public final class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    private final Context context;
    private final NativeAdListener listener;
    private JSONObject content;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * The placement ID is never checked and loading never fails, and the content and images are
     * ready before load returns.
     */
    public void load() {
        try {
            content = new JSONObject().put("title", "Local Ad").put("description", "An ad made on this machine.")
                    .put("cta", "Install").put("landingURL", "http://localhost/local-ad")
                    .put("icon", new JSONObject().put("url", image("icon", 0xFFFB8C00, 96, 96)))
                    .put("screenshots", new JSONObject().put("url", image("screenshot", 0xFF8E24AA, 600, 314)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    /** A solid-colour PNG in the cache, as a file URL. */
    private String image(String name, int color, int width, int height) {
        File file = new File(context.getCacheDir(), "inmobi_ad_" + name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.toURI().toString();
    }

    public Object getAdContent() {
        return content;
    }

    /**
     * Only logs, unlike InMobi, which reports the click to its servers.
     */
    public void reportAdClick(Map<String, String> params) {
        Log.i("InMobiNative", "ad click reported");
    }

    public void resume() {
    }

    public void pause() {
    }
}
