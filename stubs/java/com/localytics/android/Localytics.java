// Stand-in for the Localytics SDK's com.localytics.android.Localytics: logs only.
package com.localytics.android;

import android.util.Log;

import java.util.Map;

public final class Localytics {

    static final String TAG = "Localytics";

    private Localytics() {
    }

    public static void tagEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "event " + event + " " + attributes);
    }
}
