// Stand-in for the Facebook SDK's com.facebook.AccessToken (the current user's sign-in token).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {

    private static final String PREFS = "fb_stub";
    private static final String KEY_TOKEN = "token";

    private static AccessToken current;
    // The application the in-memory token belongs to; a new application process reads the stored one.
    private static Context loadedFor;

    private final String token;

    /**
     * Only the token is taken here; the SDK's AccessToken also carries the application id, user
     * id, permissions and expiry.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        Context app = application();
        if (app != null && app != loadedFor) {
            String stored = prefs(app).getString(KEY_TOKEN, null);
            current = stored != null ? new AccessToken(stored) : null;
            loadedFor = app;
        }
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        Context app = application();
        if (app != null) {
            loadedFor = app;
            if (accessToken != null) {
                prefs(app).edit().putString(KEY_TOKEN, accessToken.getToken()).apply();
            } else {
                prefs(app).edit().remove(KEY_TOKEN).apply();
            }
        }
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The real SDK gets its context from its own init provider; here it is the running application.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
