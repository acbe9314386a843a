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
    private static String userId;
    private static String registrationId;
    private static String prefsName = "gcm_id";
    private static GoogleCloudMessaging gcmClient;
    private static NotificationManager notificationManager;

    static String getRegistrationId() {
        return registrationId;
    }

    public static void showNotification(Context context, String message,
                                        int extras, Intent broadcastCtx) {
        try {
            ICrushIFlushApp.initFlurry(context);
            FlurryAgent.onStartSession(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent notifyIntent;
        if (extras == 110) {
            AppLogger.log("GcmBroadcastReceiver -- personal");
            if (!(TextUtils.isEmpty(broadcastCtx.getExtras().getString
                    ("toUserId")))) {
                if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                    notifyIntent = new Intent(context,
                            PersonalChatActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);

                    notifyIntent.putExtra("toUserID", broadcastCtx
                            .getExtras().getString("toUserId"));
                    notifyIntent.putExtra("toUserName", broadcastCtx
                            .getExtras().getString("toUserName"));
                    notifyIntent.putExtra("toUserImage", broadcastCtx
                            .getExtras().getString("toUserImage"));
                } else {
                    notifyIntent = new Intent(context,
                            ChatInterstitialActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("toUserID", broadcastCtx
                            .getExtras().getString("toUserId"));
                    notifyIntent.putExtra("toUserName", broadcastCtx
                            .getExtras().getString("toUserName"));
                    notifyIntent.putExtra("toUserImage", broadcastCtx
                            .getExtras().getString("toUserImage"));
                    notifyIntent.putExtra("goingTo", 102);
                }
            } else {
                if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                    notifyIntent = new Intent(context, ChatActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("EXTRA_NOTI", extras);
                } else {
                    notifyIntent = new Intent(context,
                            ChatInterstitialActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("goingTo", 101);
                    notifyIntent.putExtra("EXTRA_NOTI", extras);
                }
            }
            try {
                ChatLoadTask chatLoadTask = new ChatLoadTask();
                chatLoadTask.execute(notifyIntent
                        .getStringExtra("toUserID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (extras == 104 || extras == 114) {
            try {
                if (broadcastCtx != null && broadcastCtx.getExtras()
                        .keySet().contains("online_parameter") && broadcastCtx.getExtras().getString("online_parameter").equalsIgnoreCase("619")) {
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
                    notifyIntent.putExtra("EXTRA_NOTI", extras);
                } else {
                    AppUtils.logMessage("GcmBroadcastReceiver", "els chat");
                    if (!ICrushIFlushApp.shouldShowChatInterstitial() && PrefsStore.getBoolean("showChatInter")) {
                        notifyIntent = new Intent(context, ChatActivity.class);
                        notifyIntent.setFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                        notifyIntent.putExtra("EXTRA_NOTI", extras);
                    } else {
                        notifyIntent = new Intent(context,
                                ChatInterstitialActivity.class);
                        notifyIntent.setFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                        notifyIntent.putExtra("goingTo", 101);
                        notifyIntent.putExtra("EXTRA_NOTI", extras);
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
                    notifyIntent.putExtra("EXTRA_NOTI", extras);
                } else {
                    notifyIntent = new Intent(context,
                            ChatInterstitialActivity.class);
                    notifyIntent.setFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    notifyIntent.putExtra("goingTo", 101);
                    notifyIntent.putExtra("EXTRA_NOTI", extras);
                }
            }
        } else if (extras == 105 || extras == 106) {
            notifyIntent = new Intent(context, PointsHistoryActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
        } else if (extras == 107) {
            notifyIntent = new Intent(context, BonusActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
            notifyIntent.putExtra("EXTRA_NOTI", extras);
        } else if (extras == 316) {
            notifyIntent = new Intent(context, SplashActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("EXTRA_NOTI", extras);
            ICrushIFlushApp.getInstance().endCoolDown(context);
            ICrushIFlushApp.getInstance().clearFacePrefs();
        } else {
            notifyIntent = new Intent(context, SplashActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("EXTRA_NOTI", extras);
        }
        String check = broadcastCtx.getStringExtra("userid");
        if (!TextUtils.isEmpty(check) && check.equalsIgnoreCase("9999")) {
            notifyIntent.putExtra("extrasFrom", 100);
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_akira_noti_rec), false);
        }
        if (extras == 110) {
            notifyIntent.putExtra("extrasFrom", 101);
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_online_noti_rec), false);
        } else if (extras == 112) {
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_shout_noti), false);
        } else if (extras == 113) {
            AnalyticsTracker.trackEvent(context.getResources()
                    .getString(R.string.log_vip_noti), false);
        } else if (extras == 107) {
            PrefsStore.putBoolean("contestDone", true);
        }
        if (ICrushIFlushApp.getInstance().getNotificationId() == 105
                || ICrushIFlushApp.getInstance().getNotificationId() == 106) {
            try {
                ICrushIFlushApp.getInstance().contestStatus = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notifyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ICrushIFlushApp.getInstance();
        String NOTIFICATION_CHANNEL_ID = "iCrushiFlush Notification Channel";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setDefaults(-1)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (extras == 101) {
            showMutualNotification(mBuilder, context,
                    message);
        } else if (extras == 102) {
            showBonusNotification(mBuilder, context,
                    message);
        } else if (extras == 103) {
            showGiftNotification(mBuilder, context,
                    message);
        } else if (extras == 104) {
            showChatNotification(mBuilder, context, message);
        } else if (extras == 110) {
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

    public static void showDefaultNotification(
            NotificationCompat.Builder mBuilder,
            Context context, String message) {
        mBuilder.setContentText(message);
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
        NotificationCompat.InboxStyle builder;
        String summary = "";
        int numMessages = 0;
        builder = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getCrushIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp
                    .getInstance().getCrushIds(context)) {
                summary = mesgCrush;
                builder.addLine(summary);
                numMessages++;
            }
            if (ICrushIFlushApp.getInstance().getCrushIds(context)
                    .size() > 1) {
                builder.setSummaryText(numMessages
                        + " "
                        + context
                        .getString(R.string.summary_crushes));

                mBuilder.setContentText(numMessages
                        + " "
                        + context
                        .getString(R.string.summary_crushes));
                mBuilder.setStyle(builder);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }
        mBuilder.setNumber(numMessages);
        notificationManager.notify(101, mBuilder.build());
    }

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
        NotificationCompat.InboxStyle builder;
        String summary = "";
        int numMessages = 0;
        builder = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getGiftIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp
                    .getInstance().getGiftIds(context)) {
                summary = mesgCrush;
                builder.addLine(summary);
                numMessages++;
            }
            if (ICrushIFlushApp.getInstance().getGiftIds(context)
                    .size() > 1) {
                builder.setSummaryText(numMessages + " "
                        + context.getString(R.string.summary_gifts));

                mBuilder.setContentText(numMessages
                        + " "

                        + context
                        .getString(R.string.summary_gifts));
                mBuilder.setStyle(builder);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }
        mBuilder.setNumber(numMessages);
        notificationManager.notify(103, mBuilder.build());
    }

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

        NotificationCompat.InboxStyle builder;
        String summary = "";
        int numMessages = 0;
        builder = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getOnlineIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp
                    .getInstance().getOnlineIds(context)) {

                summary = mesgCrush;
                builder.addLine(summary);
                numMessages++;
            }

            if (ICrushIFlushApp.getInstance().getOnlineIds(context)
                    .size() > 1) {
                builder.setSummaryText(numMessages
                        + " "
                        + context.getResources().getQuantityString(R.plurals.summary_online,
                        numMessages, numMessages));

                mBuilder.setContentText(numMessages
                        + " "

                        + context.getResources().getQuantityString(R.plurals.summary_online,
                        numMessages, numMessages));
                mBuilder.setStyle(builder);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }

        mBuilder.setNumber(numMessages);
        notificationManager.notify(110, mBuilder.build());
    }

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
        NotificationCompat.InboxStyle builder;
        String summary = "";
        int numMessages = 0;
        builder = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getChatIds(context) != null) {
            for (String mesgCrush : ICrushIFlushApp.getInstance()
                    .getChatIds(context)) {
                summary = mesgCrush;
                builder.addLine(summary);
                numMessages++;
            }
            if (ICrushIFlushApp.getInstance().getChatIds(context)
                    .size() > 1) {
                builder.setSummaryText(numMessages
                        + " "
                        + context.getString(R.string.summary_chats));

                mBuilder.setContentText(numMessages + " "
                        + context.getString(R.string.summary_chats));

                mBuilder.setStyle(builder);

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
        NotificationCompat.InboxStyle builder;
        String summary = "";
        int numMessages = 0;
        builder = new NotificationCompat.InboxStyle();
        if (ICrushIFlushApp.getInstance().getBonusIds(context) != null) {
            for (String mesgBonus : ICrushIFlushApp
                    .getInstance().getBonusIds(context)) {
                summary = mesgBonus;
                builder.addLine(summary);
                numMessages++;
            }
            if (ICrushIFlushApp.getInstance().getBonusIds(context)
                    .size() > 1) {
                builder.setSummaryText(numMessages + " "
                        + context.getString(R.string.summary_bonuses));

                mBuilder.setContentText(numMessages
                        + " "
                        + context
                        .getString(R.string.summary_bonuses));

                mBuilder.setStyle(builder);
            } else {
                mBuilder.setContentText(summary);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle(mBuilder)
                        .bigText(summary));
            }
        }
        mBuilder.setNumber(numMessages);
        notificationManager.notify(102, mBuilder.build());
    }

    public static String register(final Context context, String userId) {

        GcmHelper.userId = userId;
        registrationId = loadRegistrationId(context);

        Log.d("NOTIFY", "Rerg Id not found" + registrationId);


        if (registrationId == null || registrationId.length() == 0) {

            registerInBackground(context);
        }

        gcmClient = GoogleCloudMessaging.getInstance(context);

        AppUtils.logMessage("NOTIFY", "GCM registered " + registrationId);

        return registrationId;
    }

    private static String loadRegistrationId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId == null || registrationId.length() == 0) {
            return "";
        }
        int appVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        // A stored id is dropped after an app update or once it has expired
        if (appVersion != getAppVersionCode(context)
                || isRegistrationExpired(context)) {
            PollReceiver.scheduleNextPoll(context);

            return "";
        }
        return registrationId;
    }

    private static void sendDeviceDetails(final Context mContext,
                                          String registrationId) {

        if (AdHelper.isNetworkConnected(mContext)) {
            GsonRequest<SuccessModel> deviceDetailsRequest =
                    new GsonRequest<SuccessModel>(1,
                            "http://api.service.example:8082/rest/index.php/userprofile/devicedetails",
                            new com.android.volley.RequestCodeListeners.Listener<SuccessModel>() {
                                @Override
                                public void onResponse(final SuccessModel result,
                                              final int tag) {

                                    switch (tag) {
                                        case 8:

                                            if (null != result && result.getStatus()) {
                                            }
                                            break;

                                    }

                                }

                                @Override
                                public void onResponse(final Map<String, String> map,
                                              final int tag) {
                                }

                            },
                            new com.android.volley.RequestCodeListeners.ErrorListener() {
                                @Override
                                public void onErrorResponse(
                                        final VolleyError error,
                                        final int tag) {

                                }
                            }, 8, SuccessModel.class);
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("registrationId", registrationId);
            mParams.put("userId", userId);
            mParams.put("deviceName", AppUtils.getDeviceName());
            mParams.put("osType", "ANDROID");
            mParams.put("osVersion", AppUtils.getSdkVersion());
            mParams.put("deviceId", AppUtils.getAndroidId(mContext));
            mParams.put("appVersion", AppUtils.getAppVersionName());
            mParams.put("appVersionId", AppUtils.getAppVersionCode
                    (mContext));
            mParams.put("version", "2");
            deviceDetailsRequest.setParams(mParams);
            ICrushIFlushApp.getInstance().getRequestQueue().add(deviceDetailsRequest);
        }
    }

    private static SharedPreferences getPrefs(Context context) {

        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void clearRegistration(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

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

    private static boolean isRegistrationExpired(Context context) {

        long expirationTime = getPrefs(context).getLong(
                "onServerExpirationTimeMs", -1L);
        return System.currentTimeMillis() > expirationTime;
    }

    private static void registerInBackground(final Context mContext) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                String msg;
                try {
                    if (gcmClient == null) {
                        gcmClient = GoogleCloudMessaging.getInstance(mContext);

                    }
                    registrationId = gcmClient
                            .register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration id="
                            + getRegistrationId();

                    storeRegistrationId(mContext, getRegistrationId());
                    sendDeviceDetails(mContext, getRegistrationId());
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
        editor.commit();
    }

}
