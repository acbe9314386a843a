/*
 * Registers the device for Google Cloud Messaging, keeps the registration id in its own
 * preferences file, and builds the status-bar notifications for incoming pushes. register loads a
 * cached id. When no valid id is cached, it starts a background task that gets a new id, stores it
 * with the app version code and a seven-day expiry, and posts device details to the backend.
 * showNotification picks the screen a tap should open from the message type and the push extras,
 * records analytics events, and then hands one shared builder to a per-type helper. Each helper
 * merges the new message into a list held by the application object and posts the notification
 * under a fixed id, using the static NotificationManager that showNotification assigns first.
 */
package com.app.icrushiflushapp.utils;

import com.android.volley.request.GsonRequest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.BonusActivity;
import com.app.icrushiflushapp.activities.ChatActivity;
import com.app.icrushiflushapp.activities.ChatInterstitialActivity;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.activities.PointsHistoryActivity;
import com.app.icrushiflushapp.activities.SplashActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.PollReceiver;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.tasks.ChatLoadTask;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import logging.core.AppLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GcmHelper {
    /**
     * Set by register before any background registration starts, so sendDeviceDetails can send it;
     * null until register has run.
     */
    private static String userId;
    /**
     * Shared between register and the background task, which overwrites it on success; after
     * register it is never null, but it can be empty while registration is still pending.
     */
    private static String registrationId;
    /**
     * Name of the private preferences file holding registration_id, appVersion and
     * onServerExpirationTimeMs; clearRegistration wipes the whole file.
     */
    private static String prefsName = "gcm_id";
    /**
     * Created either by register or lazily inside the background task, whichever runs first.
     */
    private static GoogleCloudMessaging gcmClient;
    /**
     * Assigned only in showNotification; the public show*Notification helpers call notify on it,
     * so it must be set before any of them is called directly.
     */
    private static NotificationManager notificationManager;

    /**
     * Package-private read of the cached id; it can still be empty right after register while the
     * background task is running.
     */
    static String getRegistrationId() {
        return registrationId;
    }

    /**
     * Builds the tap target for one push, then posts it. pushIntent carries the raw push extras,
     * and messageType selects both the target activity and the helper that formats the
     * notification. The Flurry session opened at the start is closed at the end.
     */
    public static void showNotification(Context context, String message,
                                        int messageType, Intent pushIntent) {
        // A Flurry failure is only printed, so analytics problems never stop the notification from
        // being shown.
        try {
            ICrushIFlushApp.initFlurry(context);
            FlurryAgent.onStartSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent notifyIntent;
        // For type 110, pushIntent and its extras are dereferenced without checks, so both must be
        // non-null on this path.
        if (messageType == 110) {
            AppLogger.log("GcmBroadcastReceiver -- personal");
            // A non-empty toUserId selects the personal-chat route and copies the user fields; an
            // empty or missing one falls through to the general chat screen.
            if (!(TextUtils.isEmpty(pushIntent.getExtras().getString
                    ("toUserId")))) {
                // The chat screen opens directly only when shouldShowChatInterstitial() is false
                // and the stored showChatInter flag is true; a missing flag reads as false, so the
                // interstitial route is taken by default.
                if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                    notifyIntent = new Intent(context,
                            PersonalChatActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);

                    // The push key is read as toUserId but written as toUserID, and ChatLoadTask
                    // below reads the toUserID spelling back.
                    notifyIntent.putExtra("toUserID", pushIntent
                            .getExtras().getString("toUserId"));
                    notifyIntent.putExtra("toUserName", pushIntent
                            .getExtras().getString("toUserName"));
                    notifyIntent.putExtra("toUserImage", pushIntent
                            .getExtras().getString("toUserImage"));
                } else {
                    notifyIntent = new Intent(context,
                            ChatInterstitialActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("toUserID", pushIntent
                            .getExtras().getString("toUserId"));
                    notifyIntent.putExtra("toUserName", pushIntent
                            .getExtras().getString("toUserName"));
                    notifyIntent.putExtra("toUserImage", pushIntent
                            .getExtras().getString("toUserImage"));
                    // Every personal-chat route in this method sets goingTo to 102, and every
                    // general-chat route sets it to 101.
                    notifyIntent.putExtra("goingTo", 102);
                }
            } else {
                if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                    notifyIntent = new Intent(context, ChatActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("EXTRA_NOTI", messageType);
                } else {
                    notifyIntent = new Intent(context,
                            ChatInterstitialActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("goingTo", 101);
                    notifyIntent.putExtra("EXTRA_NOTI", messageType);
                }
            }
            // Only the personal-chat routes put toUserID, so on the ChatActivity routes the task
            // receives null; any exception here is only printed.
            try {
                ChatLoadTask chatLoadTask = new ChatLoadTask();
                chatLoadTask.execute(notifyIntent
                        .getStringExtra("toUserID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (messageType == 104 || messageType == 114) {
            try {
                // A personal route is chosen only when online_parameter is present and equals
                // "619" ignoring case; unlike type 110, no user extras are copied on this route.
                if (pushIntent != null && pushIntent.getExtras()
                        .keySet().contains("online_parameter") && pushIntent.getExtras().getString("online_parameter").equalsIgnoreCase("619")) {
                    AppLogger.log("GcmBroadcastReceiver -- Personal");
                    if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                        notifyIntent = new Intent(context,
                                PersonalChatActivity.class);
                        notifyIntent.setFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    } else {
                        notifyIntent = new Intent(context,
                                ChatInterstitialActivity.class);
                        notifyIntent.setFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                        notifyIntent.putExtra("goingTo", 102);
                    }
                    notifyIntent.putExtra("EXTRA_NOTI", messageType);
                } else {
                    AppUtils.logMessage("GcmBroadcastReceiver", "els chat");
                    if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                        notifyIntent = new Intent(context, ChatActivity.class);
                        notifyIntent.setFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                        notifyIntent.putExtra("EXTRA_NOTI", messageType);
                    } else {
                        notifyIntent = new Intent(context,
                                ChatInterstitialActivity.class);
                        notifyIntent.setFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                        notifyIntent.putExtra("goingTo", 101);
                        notifyIntent.putExtra("EXTRA_NOTI", messageType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logMessage("GcmBroadcastReceiver", "catch chat");
                if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                    notifyIntent = new Intent(context, ChatActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("EXTRA_NOTI", messageType);
                } else {
                    notifyIntent = new Intent(context,
                            ChatInterstitialActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("goingTo", 101);
                    notifyIntent.putExtra("EXTRA_NOTI", messageType);
                }
            }
        } else if (messageType == 105 || messageType == 106) {
            // Types 105 and 106 open points history without an EXTRA_NOTI extra, unlike most other
            // routes.
            notifyIntent = new Intent(context, PointsHistoryActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        } else if (messageType == 107) {
            notifyIntent = new Intent(context, BonusActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
            notifyIntent.putExtra("EXTRA_NOTI", messageType);
        } else if (messageType == 316) {
            // Type 316 also ends the cool-down and clears the face preferences before opening the
            // splash screen in a new task.
            notifyIntent = new Intent(context, SplashActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("EXTRA_NOTI", messageType);
            ICrushIFlushApp.getInstance().endCoolDown(context);
            ICrushIFlushApp.getInstance().clearFacePrefs();
        } else {
            // Any other type opens the splash screen. CLEAR_TASK only takes effect together with
            // NEW_TASK, so the existing back stack is replaced.
            notifyIntent = new Intent(context, SplashActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("EXTRA_NOTI", messageType);
        }
        // pushIntent is dereferenced here on every path, so it must be non-null even for types
        // whose routing checked it.
        String fromUserId = pushIntent.getStringExtra("userid");
        if (!TextUtils.isEmpty(fromUserId) && fromUserId.equalsIgnoreCase("9999")) {
            notifyIntent.putExtra("extrasFrom", 100);
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_akira_noti_rec), false);
        }
        // putExtra replaces an earlier value. For example, a type 110 push whose userid is 9999
        // first gets extrasFrom 100 and then 101, while both analytics events are still tracked.
        if (messageType == 110) {
            notifyIntent.putExtra("extrasFrom", 101);
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_online_noti_rec), false);
        } else if (messageType == 112) {
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_shout_noti), false);
        } else if (messageType == 113) {
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_vip_noti), false);
        } else if (messageType == 107) {
            // Type 107 marks the contest as done in PrefsStore after the bonus intent has been
            // prepared.
            PrefsStore.putBoolean("contestDone", true);
        }
        // This reads the notification id stored on the application object, not this push's
        // messageType.
        if (ICrushIFlushApp.getInstance().getNotificationId() == 105
                || ICrushIFlushApp.getInstance().getNotificationId() == 106) {
            try {
                ICrushIFlushApp.getInstance().contestStatus = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every notification uses request code 0 for its PendingIntent, whatever its type.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        // Must be assigned before the helper call below, because every helper notifies through
        // this static field.
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ICrushIFlushApp.getInstance();
        String NOTIFICATION_CHANNEL_ID = "iCrushiFlush Notification Channel";

        // Base settings common to all types: default sound, vibration and lights, the app name as
        // title, and auto-cancel on tap. Each helper adds the icon, text and style.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Types 101, 102, 103, 104 and 110 each post under a notification id equal to their type,
        // so a new push of the same type replaces the earlier one. All other types use id 0 and
        // replace each other; for example, a 112 push replaces a 316 push.
        if (messageType == 101) {
            showMutualNotification(mBuilder, context,
                    message);
        } else if (messageType == 102) {
            showBonusNotification(mBuilder, context,
                    message);
        } else if (messageType == 103) {
            showGiftNotification(mBuilder, context,
                    message);
        } else if (messageType == 104) {
            showChatNotification(mBuilder, context, message);
        } else if (messageType == 110) {
            showOnlineNotification(mBuilder, context,
                    message);
        } else {
            showDefaultNotification(mBuilder, context,
                    message);
        }
        try {
            FlurryAgent.onEndSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message alone as big text under id 0, without the stored message list the other
     * helpers use.
     */
    public static void showDefaultNotification(
            NotificationCompat.Builder mBuilder,
            Context context, String message) {
        mBuilder.setContentText(message);
        // Before Lollipop a large app icon is added; from Lollipop on, an accent colour is set
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(),
                            R.drawable.icon));
            mBuilder.setSmallIcon(R.drawable.noti_icon);
        } else {
            mBuilder.setColor(context.getResources().getColor(R.color.color_primary_pink));
            mBuilder.setSmallIcon(R.drawable.noti_icon);
        }
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Appends the message to the crush list kept by the application object, then rebuilds the
     * notification under id 101 from the whole list.
     */
    public static void showMutualNotification(
            NotificationCompat.Builder mBuilder,
            Context context, String message) {
        ICrushIFlushApp.getInstance().addCrushId(context, message);
        mBuilder.setSmallIcon(R.drawable.noti_mutual);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.ic_mutual));
        } else {
            mBuilder.setColor(context.getResources().getColor(R.color.color_primary_green));
        }
        NotificationCompat.InboxStyle inboxStyle;
        String summary = "";
        int numMessages = 0;
        inboxStyle = new NotificationCompat.InboxStyle();
        // If the list is null, no content text or style is set and the badge number stays 0.
        if (ICrushIFlushApp.getInstance().getCrushIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp
                    .getInstance().getCrushIds(context)) {
                summary = mesgCrush;
                inboxStyle.addLine(summary);
                numMessages++;
            }
            // With more than one entry, every entry is an inbox line and the text becomes a count.
            // For example, three stored entries give three lines and the text "3 " followed by
            // summary_crushes. With exactly one entry, that entry is shown as big text.
            if (ICrushIFlushApp.getInstance().getCrushIds(context)
                    .size() > 1) {
                inboxStyle.setSummaryText(numMessages
                        + " "
                        + context
                        .getString(R.string.summary_crushes));

                mBuilder.setContentText(numMessages
                        + " "
                        + context
                        .getString(R.string.summary_crushes));
                mBuilder.setStyle(inboxStyle);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }
        mBuilder.setNumber(numMessages);
        notificationManager.notify(101, mBuilder.build());
    }

    /**
     * Same merge-and-rebuild pattern as the mutual helper, using the gift list and notification id
     * 103.
     */
    public static void showGiftNotification(
            NotificationCompat.Builder mBuilder,
            Context context, String message) {
        ICrushIFlushApp.getInstance().addGiftId(context, message);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.ic_gift));
            mBuilder.setSmallIcon(R.drawable.noti_gifts);
        } else {
            mBuilder.setColor(context.getResources().getColor(R.color.color_primary_purple));
            mBuilder.setSmallIcon(R.drawable.noti_gifts);
        }
        NotificationCompat.InboxStyle inboxStyle;
        String summary = "";
        int numMessages = 0;
        inboxStyle = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getGiftIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp
                    .getInstance().getGiftIds(context)) {
                summary = mesgCrush;
                inboxStyle.addLine(summary);
                numMessages++;
            }
            // More than one gift gives inbox lines with a counted summary; a single gift is shown
            // alone as big text.
            if (ICrushIFlushApp.getInstance().getGiftIds(context)
                    .size() > 1) {
                inboxStyle.setSummaryText(numMessages + " "
                        + context.getString(R.string.summary_gifts));

                mBuilder.setContentText(numMessages
                        + " "

                        + context
                        .getString(R.string.summary_gifts));
                mBuilder.setStyle(inboxStyle);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }
        mBuilder.setNumber(numMessages);
        notificationManager.notify(103, mBuilder.build());
    }

    /**
     * Same merge-and-rebuild pattern using the online list and notification id 110. Its small icon
     * differs by platform: noti_online before Lollipop and noti_chat after.
     */
    public static void showOnlineNotification(
            NotificationCompat.Builder mBuilder,
            Context context, String message) {
        ICrushIFlushApp.getInstance().addOnlineId(context, message);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.ic_chat));
            mBuilder.setSmallIcon(R.drawable.noti_online);
        } else {
            mBuilder.setColor(context.getResources().getColor(R.color.color_primary_green));
            mBuilder.setSmallIcon(R.drawable.noti_chat);
        }

        NotificationCompat.InboxStyle inboxStyle;
        String summary = "";
        int numMessages = 0;
        inboxStyle = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getOnlineIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp
                    .getInstance().getOnlineIds(context)) {

                summary = mesgCrush;
                inboxStyle.addLine(summary);
                numMessages++;
            }

            if (ICrushIFlushApp.getInstance().getOnlineIds(context)
                    .size() > 1) {
                // The count prefixes a plural string that is chosen by numMessages and also
                // receives numMessages as its format argument.
                inboxStyle.setSummaryText(numMessages
                        + " "
                        + context.getResources().getQuantityString(R.plurals.summary_online,
                        numMessages, numMessages));

                mBuilder.setContentText(numMessages
                        + " "

                        + context.getResources().getQuantityString(R.plurals.summary_online,
                        numMessages, numMessages));
                mBuilder.setStyle(inboxStyle);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }

        mBuilder.setNumber(numMessages);
        notificationManager.notify(110, mBuilder.build());
    }

    /**
     * Same merge-and-rebuild pattern using the chat list and notification id 104, with the chat
     * icon on every platform.
     */
    public static void showChatNotification(
            NotificationCompat.Builder mBuilder,
            Context context,
            String message) {
        ICrushIFlushApp.getInstance().addChatId(context, message);

        mBuilder.setSmallIcon(R.drawable.noti_chat);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.ic_chat));
        } else {
            mBuilder.setColor(context.getResources().getColor(R.color.color_primary_green));
        }
        NotificationCompat.InboxStyle inboxStyle;
        String summary = "";
        int numMessages = 0;
        inboxStyle = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getChatIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp.getInstance()
                    .getChatIds(context)) {
                summary = mesgCrush;
                inboxStyle.addLine(summary);
                numMessages++;
            }
            // Several chats are collapsed into inbox lines with a count; a single chat shows its
            // text as big text.
            if (ICrushIFlushApp.getInstance().getChatIds(context)
                    .size() > 1) {
                inboxStyle.setSummaryText(numMessages
                        + " "
                        + context.getString(R.string.summary_chats));

                mBuilder.setContentText(numMessages + " "
                        + context.getString(R.string.summary_chats));

                mBuilder.setStyle(inboxStyle);

            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }

        mBuilder.setNumber(numMessages);
        notificationManager.notify(104, mBuilder.build());
        AppLogger.log("GCM Broadcast Receiver :: send");
    }

    /**
     * Same merge-and-rebuild pattern using the bonus list and notification id 102. It uses
     * noti_bonus before Lollipop and noti_icon after.
     */
    public static void showBonusNotification(
            NotificationCompat.Builder mBuilder,
            Context context,
            String message) {
        ICrushIFlushApp.getInstance().addBonusId(context, message);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.noti_bonus);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.icon));
        } else {
            mBuilder.setSmallIcon(R.drawable.noti_icon);
            mBuilder.setColor(context.getResources().getColor(R.color.color_primary_pink));
        }
        NotificationCompat.InboxStyle inboxStyle;
        String summary = "";
        int numMessages = 0;
        inboxStyle = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getBonusIds(context) != null) {
            for (String mesgBonus : ICrushIFlushApp
                    .getInstance().getBonusIds(context)) {
                summary = mesgBonus;
                inboxStyle.addLine(summary);
                numMessages++;
            }
            // More than one bonus gives inbox lines with a counted summary; a single bonus is
            // shown as big text.
            if (ICrushIFlushApp.getInstance().getBonusIds(context)
                    .size() > 1) {
                inboxStyle.setSummaryText(numMessages + " "
                        + context.getString(R.string.summary_bonuses));

                mBuilder.setContentText(numMessages
                        + " "
                        + context
                        .getString(R.string.summary_bonuses));

                mBuilder.setStyle(inboxStyle);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }
        mBuilder.setNumber(numMessages);
        notificationManager.notify(102, mBuilder.build());
    }

    /**
     * Returns the cached id when it is still valid. Otherwise it starts background registration
     * and returns the empty string at once, so callers must not expect a new id from this call;
     * the task later stores it and updates registrationId.
     */
    public static String register(final Context context, String userId) {

        // Stored before registerInBackground starts, because the background task sends it with the
        // device details.
        GcmHelper.userId = userId;
        registrationId = loadRegistrationId(context);

        Log.d("NOTIFY", "Rerg Id not found" + registrationId);


        // loadRegistrationId never returns null; a stale or missing id comes back as "", which
        // triggers a new registration.
        if (registrationId == null || registrationId.length() == 0) {

            registerInBackground(context);
        }

        gcmClient = GoogleCloudMessaging.getInstance(context);

        AppUtils.logMessage("NOTIFY", "GCM registered " + registrationId);

        return registrationId;
    }

    /**
     * Returns "" when no id is stored, when the stored appVersion differs from the installed
     * version code, or when the expiry has passed; otherwise it returns the stored id.
     */
    private static String loadRegistrationId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId == null || registrationId.length() == 0) {
            return "";
        }
        // Integer.MIN_VALUE as the default makes a missing version count as a mismatch.
        int appVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // A stored id is dropped after an app update or once it has expired
        if (appVersion != getAppVersionCode(context)
                || isRegistrationExpired(context)) {
            // A stale id also schedules the next poll through PollReceiver before the empty result
            // is returned.
            PollReceiver.scheduleNextPoll(context);

            return "";
        }
        return registrationId;
    }

    /**
     * Posts this device's registration id, user id and device and app details to the backend, but
     * only when a network is connected; nothing in this class retries a skipped send.
     */
    private static void sendDeviceDetails(final Context context,
                                          String registrationId) {

        if (AdHelper.isNetworkConnected(context)) {
            // Request code 8 is passed to the constructor and matched again in the response
            // callback.
            GsonRequest<SuccessModel> deviceDetailsRequest =
                    new GsonRequest<SuccessModel>(Request.Method.POST,
                            "http://api.service.example:8082/rest/index.php/userprofile/devicedetails",
                            new com.android.volley.RequestCodeListeners.Listener<SuccessModel>() {
                                @Override
                                public void onResponse(final SuccessModel result,
                                              final int requestCode) {

                                    switch (requestCode) {
                                        case 8:

                                            if (null != result && result.getStatus()) {
                                            }
                                            break;

                                    }

                                }

                                @Override
                                public void onResponse(final Map<String, String> map,
                                              final int requestCode) {
                                }

                            },
                            new com.android.volley.RequestCodeListeners.ErrorListener() {
                                @Override
                                public void onErrorResponse(
                                        final VolleyError error,
                                        final int requestCode) {

                                }
                            }, 8, SuccessModel.class);
            // userId comes from the static field set by register, so register must have run first.
            Map<String, String> params = new HashMap<String, String>();
            params.put("registrationId", registrationId);
            params.put("userId", userId);
            params.put("deviceName", AppUtils.getDeviceName());
            params.put("osType", "ANDROID");
            params.put("osVersion", AppUtils.getSdkVersion());
            params.put("deviceId", AppUtils.getAndroidId(context));
            params.put("appVersion", AppUtils.getAppVersionName());
            params.put("appVersionId", AppUtils.getAppVersionCode
                    (context));
            params.put("version", "2");
            deviceDetailsRequest.setParams(params);
            ICrushIFlushApp.getInstance().getRequestQueue().add(deviceDetailsRequest);
        }
    }

    /**
     * Every read and write of registration data goes through this private file rather than the
     * shared app preferences.
     */
    private static SharedPreferences getPrefs(Context context) {

        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Clears the stored id, version and expiry, so the next register call registers again; the
     * in-memory registrationId keeps its value until then.
     */
    public static void clearRegistration(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    /**
     * Reads the installed version code; a missing package is turned into an unchecked
     * RuntimeException.
     */
    @SuppressWarnings("deprecation")
    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * True when the current time is past the stored expiry. A missing expiry defaults to -1, so it
     * always counts as expired.
     */
    private static boolean isRegistrationExpired(Context context) {

        long expirationTime = getPrefs(context).getLong(
                "onServerExpirationTimeMs", -1L);
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Gets a new id off the main thread; on success it stores the id before sending device
     * details, so a failed send still leaves the id cached.
     */
    private static void registerInBackground(final Context context) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                String msg;
                try {
                    // Covers a call that reaches here before register has assigned gcmClient.
                    if (gcmClient == null) {
                        gcmClient = GoogleCloudMessaging.getInstance(context);

                    }
                    // On IOException this assignment never happens, registrationId keeps the empty
                    // value from loadRegistrationId, and nothing is stored.
                    registrationId = gcmClient
                            .register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration id="
                            + getRegistrationId();

                    storeRegistrationId(context, getRegistrationId());
                    sendDeviceDetails(context, getRegistrationId());
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                onRegistrationResult(msg);

            }

            protected void onRegistrationResult(String result) {
                super.onPostExecute(result);
            }

        }.execute(null, null, null);
    }

    /**
     * Saves the id together with the current version code and an expiry, which loadRegistrationId
     * later checks.
     */
    private static void storeRegistrationId(Context context,
                                            String registrationId) {

        final SharedPreferences prefs = getPrefs(context);
        int appVersion = getAppVersionCode(context);
        AppLogger.log("App version " + appVersion
                + "-- Registration ID-- " + registrationId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        // The stored id is treated as valid for seven days
        editor.putLong("onServerExpirationTimeMs",
                System.currentTimeMillis()
                        + 604800000L);
        // commit writes synchronously; this runs on the background task's thread.
        editor.commit();
    }

}
