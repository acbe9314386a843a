/*
 * Sends analytics events and screen views to three services (Flurry, Google Analytics and
 * Localytics), and reads stored coordinates from PrefsStore. The combined trackEvent and
 * trackEventWithParams methods fan one event key out to all three services. They call the
 * per-service helpers, which catch and print every exception so a failing service never reaches
 * the caller. Every Google hit shares one category and action and carries the event key as its
 * label.
 */
package com.app.icrushiflushapp.utils;

import android.text.TextUtils;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.localytics.android.Localytics;

import java.util.Map;

public class AnalyticsTracker {

    /**
     * Returns the "lattitude" preference as stored, or the literal string "0.0f" when it is null
     * or empty, because TextUtils.isEmpty treats both the same. The value stays a string and is
     * never parsed.
     */
    public static String getLatitude() {
        String latitude = "0.0f";
        if (!TextUtils.isEmpty(PrefsStore.getString("lattitude"))) {
            latitude = PrefsStore.getString("lattitude");

        }
        return latitude;
    }

    /**
     * Follows the same fallback rule as getLatitude, using the "longitude" key.
     */
    public static String getLongitude() {
        String longitude = "0.0f";
        if (!TextUtils.isEmpty(PrefsStore.getString("longitude"))) {
            longitude = PrefsStore.getString("longitude");
        }
        return longitude;
    }

    /**
     * With trackCount true, FlurryAgent.logEvent and the Google call each run twice for the same key. Localytics
     * gets the event once either way.
     */
    public static void trackEvent(String eventKey, boolean trackCount) {
        if (trackCount) {
            FlurryAgent.logEvent(eventKey);
        }
        FlurryAgent.logEvent(eventKey);
        trackGoogleEvent(eventKey, trackCount);
        trackLocalyticsEvent(eventKey, trackCount);
    }

    /**
     * Flurry receives the params map on each log. With trackCount true, Flurry and Google each get
     * the event twice, while Localytics still gets it once because trackLocalytics ignores the
     * flag.
     */
    public static void trackEventWithParams(String eventKey, Map<String, String> params, boolean trackCount) {
        if (trackCount) {
            FlurryAgent.logEvent(eventKey, params);

        }
        FlurryAgent.logEvent(eventKey, params);
        trackGoogleEventWithParams(eventKey, params, trackCount);
        trackLocalytics(eventKey, params, trackCount);
    }

    /**
     * trackCount is accepted but never read here, so Localytics always gets exactly one tag.
     */
    public static void trackLocalytics(String eventKey, Map<String, String> params, boolean trackCount) {
        try {
            Localytics.tagEvent(eventKey, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackLocalyticsEvent(String eventKey, boolean trackCount) {
        try {

            Localytics.tagEvent(eventKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same event is built and sent once, or twice when trackCount is true. Any exception,
     * including from ICrushIFlushApp.getTracker(), is caught and printed.
     */
    public static void trackGoogleEventWithParams(String eventKey, Map<String, String> params, boolean trackCount) {
        try {
            if (trackCount) {
                ICrushIFlushApp.getTracker().send(
                        new HitBuilders.EventBuilder().setCategory("iCiF").setAction("Click").setLabel(eventKey).setAll(params).build()
                );
            }
            ICrushIFlushApp.getTracker().send(
                    new HitBuilders.EventBuilder().setCategory("iCiF").setAction("Click").setLabel(eventKey).setAll(params).build()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each hit has category "iCiF", action "Click" and eventKey as its label.
     */
    public static void trackGoogleEvent(String eventKey, boolean trackCount) {
        try {
            if (trackCount) {
                ICrushIFlushApp.getTracker().send(
                        new HitBuilders.EventBuilder().setCategory("iCiF").setAction("Click").setLabel(eventKey).build()
                );
            }
            ICrushIFlushApp.getTracker().send(
                    new HitBuilders.EventBuilder().setCategory("iCiF").setAction("Click").setLabel(eventKey).build()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A screen name equal to the ga_splash string, ignoring case, gets setNewSession() on its
     * builder. A null screenName throws inside the try and is only printed.
     */
    public static void trackScreen(String screenName) {
        // The screen name is set on the tracker before sending, so the screen view hit that
        // follows carries that name.
        try {
            ICrushIFlushApp.getTracker().setScreenName(screenName);
            if (screenName.equalsIgnoreCase(ICrushIFlushApp.getAppContext().getString(R.string.ga_splash))) {
                ICrushIFlushApp.getTracker().send(
                        new HitBuilders.ScreenViewBuilder().setNewSession().build()
                );
            } else {
                ICrushIFlushApp.getTracker().send(
                        new HitBuilders.ScreenViewBuilder().build()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
