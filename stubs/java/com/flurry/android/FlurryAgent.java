// Stand-in for the Flurry Analytics SDK's com.flurry.android.FlurryAgent: logs only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "start session " + context.getClass().getName());
    }

    /**
     * The API key is ignored and nothing is sent, unlike Flurry, which reports the session under
     * that key.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session " + context.getClass().getName());
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }
}
