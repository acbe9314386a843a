/*
 * Runs a one-shot wake-up alarm whose broadcast clears two stored flags and asks AppDataRequests
 * for updates, with the app instance as both callbacks. Every scheduling call builds the same
 * PendingIntent, so the newest call replaces any alarm still pending. A shown interstitial stores
 * its time and pushes the poll a day out, while a skipped one only resets the app's chat-ad flag.
 */
package com.app.icrushiflushapp.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.touch.AppDataRequests;
import com.app.icrushiflushapp.utils.PrefsStore;

/**
 * Polls the server's update list on an alarm: when a free chat trial runs out, and again later,
 * so the subscription state the chat checks comes from the server. Also keeps the time of the
 * last chat interstitial, and after one, the poll a day later lets the next chat show one again.
 */
public class PollReceiver extends BroadcastReceiver {

    private static final long HOUR_MS = 60 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsStore.putBoolean("greedPurchasedButNotConsumed", false);
        // after a chat interstitial, the next poll lets a chat open through one again
        PrefsStore.putBoolean("showChatInter", false);
        AppDataRequests.fetchUpdates(context, ICrushIFlushApp.getInstance(), ICrushIFlushApp.getInstance());
    }

    public static void schedulePolling(Context context) {
        // The delay in hours comes from the stored trial frequency, raised to at least one so that
        // a zero or negative value still waits an hour; for example, 3 gives 10,800,000 ms.
        schedule(context, Math.max(1, PrefsStore.getInt("freeTrialFreq")) * HOUR_MS);
    }

    public static void scheduleNextPoll(Context context) {
        schedule(context, 24 * HOUR_MS);
    }

    private static void schedule(Context context, long delayMs) {
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, PollReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pending);
    }

    public static void onInterstitialShown(Context context) {
        PrefsStore.putLong("lastChatInterstitial", System.currentTimeMillis());
        ICrushIFlushApp.getInstance().showNextChatAd(false);
        // Replaces any trial poll still pending with one 24 hours from now.
        scheduleNextPoll(context);
    }

    public static void onInterstitialSkipped(Context context) {
        ICrushIFlushApp.getInstance().showNextChatAd(false);
    }
}
