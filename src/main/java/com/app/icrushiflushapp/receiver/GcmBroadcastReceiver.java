/*
 * Handles incoming push messages. It drops intents with no "message" extra or when no user id is
 * stored, and reads the numeric "parameters" extra as the message type. It then checks whether the
 * app is in front by comparing the package of the most recent task's top activity with its own. In
 * front, type 110 shows a timed alert, 107 sets a contest flag, and 105 and 106 broadcast a
 * contest action. Other types are routed by the top activity's class name, either recorded through
 * AppUtils.addNotificationUpdate or also opening CheckForUpdatesActivity. In the background,
 * GcmHelper.showNotification posts a system notification.
 */
package com.app.icrushiflushapp.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import logging.core.AppLogger;

import com.app.icrushiflushapp.activities.CheckForUpdatesActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.GcmHelper;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	private Context context;
	private int messageType;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.log("Inside onReceive");
		if (null == intent || null == intent.getExtras()
				|| null == intent.getExtras().getString("message"))
			return;

		try {
			// If reading the preference throws, the stack trace is printed and processing goes on
			// as if a user id were present.
			if (TextUtils.isEmpty(PrefsStore
					.getString("userId"))) {
				AppLogger.log("PREF_USER_ID -- null");
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Stored so that the nested branches below can reach the system services through the
		// field.
		this.context = context;

		String gcmMsg = intent.getExtras().getString("message").toString();
		// When the extra is absent, messageType keeps its current field value, which is 0 for a
		// fresh instance. A non-numeric value makes parseInt throw, and nothing here catches it.
		if (null != intent.getExtras().getString("parameters"))
			messageType = Integer.parseInt(intent.getExtras().getString(
					"parameters"));

		AppLogger.log(gcmMsg + " type -- " + messageType + "userID - "
				+ intent.getExtras().getString("toUserId") + "userName - "
				+ intent.getExtras().getString("toUserName") + "userImage - "
				+ intent.getExtras().getString("toUserImage"));

		String messageTypeGcm = GoogleCloudMessaging.getInstance(context)
				.getMessageType(intent);

		// Send errors and deleted-message notices are ignored
		if (!"send_error".equals(messageTypeGcm)
				&& !"deleted_messages".equals(messageTypeGcm)) {
			boolean isActivityFound = false;

			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			// Only the top activity of the most recent task is checked. The app counts as in front
			// only when that activity's package matches ours; with no running task it is not.
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			ComponentName componentInfo = runningTasks.isEmpty() ? null : runningTasks.get(0).topActivity;
			if (componentInfo != null && componentInfo.getPackageName()
					.toString()
					.equalsIgnoreCase(
							context.getPackageName().toString())) {
				isActivityFound = true;
			}

			AppLogger.log("Activity found " + isActivityFound);
			if (isActivityFound) {
				// Types 105 and 106 skip the screen routing and fall to the contest branch at the
				// end.
				if (messageType == 110) {
					try {
						AdHelper.showAlertTimed(context, gcmMsg, 100);
					} catch (Exception e) {
					}
				} else if (messageType == 107) {
					PrefsStore.putBoolean("contestDone", true);
					AppUtils.showAdIfAllowed(ICrushIFlushApp.getInstance());
				} else if (messageType != 105 && messageType != 106) {
					ActivityManager taskManager = (ActivityManager) this.context
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> taskInfo = taskManager
							.getRunningTasks(1);
					// The list holds at most one task, because getRunningTasks was asked for 1.
					for (ActivityManager.RunningTaskInfo info : taskInfo) {
						AppLogger.log(info.topActivity.getClassName() + "");
						if (info.topActivity
								.getClassName()
								.equalsIgnoreCase(
										"com.app.icrushiflushapp.activities.CheckForUpdatesActivity")) {
							AppUtils.addNotificationUpdate(gcmMsg, messageType);
							AppLogger
									.log("Activity found CheckForUpdatesActivity");
						} else if (info.topActivity
								.getClassName()
								.equalsIgnoreCase(
										"com.app.icrushiflushapp.activities.BlankActivity")
								|| info.topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.icif.crop.CropImageActivity")
								|| info.topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity")
								|| info.topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.app.icrushiflushapp.activities.SplashActivity")
								|| info.topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.app.icrushiflushapp.activities.NotificationActivity")
								|| info.topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.app.icrushiflushapp.activities.ProfileLoadingActivity")) {
							AppLogger.log("NotiUpdate", "Calling else ");
							AppUtils.addNotificationUpdate(gcmMsg, messageType);
							AppLogger.log("Activity found BlankActivity");
						} else {
							// For type 104 on either chat screen the method returns early, so no
							// update is recorded and no activity is started. On any other screen
							// it first broadcasts the message, limited to this package, and then
							// falls through to the update-and-launch steps.
							if (messageType == 104) {
								if (info.topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.app.icrushiflushapp.activities.ChatActivity")
										|| info.topActivity
												.getClassName()
												.equalsIgnoreCase(
														"com.app.icrushiflushapp.activities.PersonalChatActivity")) {
									AppLogger
											.log("Activity found ChatActivity");
									return;
								}
								AppLogger.log("Inside Internet lost");
								Intent chMessage = new Intent("UPDATE_CHAT");
								chMessage.putExtra("CHAT_MSG", gcmMsg);
								chMessage.putExtra("SHOW_MSG", true);
								chMessage.setPackage(context.getPackageName());
								context.sendBroadcast(chMessage);
								AppLogger.log("Notification received -- UPDATE_CHAT");
							}

							AppUtils.addNotificationUpdate(gcmMsg, messageType);
							Intent updatesIntent = new Intent(
									context.getApplicationContext(),
									CheckForUpdatesActivity.class);
							// Needed because the activity is started from a receiver's Context
							// rather than from an Activity.
							updatesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							updatesIntent.putExtra("UPDATE_TYPE",
									messageType);
							updatesIntent.putExtra("UPDATE_MSG", gcmMsg);
							context.startActivity(updatesIntent);
						}

					}
				} else {

					// Marks contest status 1 before broadcasting, so receivers of the action can
					// read the new value.
					ICrushIFlushApp.getInstance().contestStatus = 1;
					Intent contestIntent = new Intent("com.icif.android.CONTEST_ACTION");
					this.context.sendBroadcast(contestIntent);
				}

			} else {
				try {
					GcmHelper.showNotification(context, gcmMsg, messageType,
							intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
