/*
 * Posts a reminder notification when its broadcast arrives while the app is not in front. It
 * decides this by comparing the package of the most recent task's top activity with its own. The
 * notification text comes from AppUtils.getFacesAvailableHint, and tapping it opens
 * SplashActivity.
 */
package com.app.icrushiflushapp.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import logging.core.AppLogger;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.SplashActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;

import java.util.List;

public class InAppNotificationReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;

	public InAppNotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every exception is logged and swallowed here. With no running task the app is not in front.
		try {
			AppLogger.log("Calling Notification");
			boolean isActivityFound = false;
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			ComponentName componentInfo = runningTasks.isEmpty() ? null : runningTasks.get(0).topActivity;
			if (componentInfo != null && componentInfo.getPackageName()
					.toString()
					.equalsIgnoreCase(
							context.getPackageName().toString())) {
				isActivityFound = true;
			}
			if (!isActivityFound) {
				showNotification(context);
			}
			AnalyticsTracker
					.trackEvent(context.getString(R.string.log_noti_timer), false);

		} catch (Exception e) {
			AppLogger.log("Error Calling Notification");
			e.printStackTrace();
		}

	}

	void showNotification(Context context) {
		AppLogger.log("About to show In-App Notification");
		String notificationMessage = AppUtils.getFacesAvailableHint(context);
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		// FLAG_CANCEL_CURRENT with request code 0 cancels any matching earlier PendingIntent
		// before creating a new one, so an older notification's tap target stops working.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ICrushIFlushApp.getInstance();
		// On Android 8.0 and later this id must name a channel that already exists, or the system
		// drops the notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, "iCrushiFlush Notification Channel").setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentTitle(context.getString(R.string.app_name))
				.setAutoCancel(true).setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setContentText(notificationMessage);

		// Set notification icon.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon);
			builder.setLargeIcon(bitmap);
			builder.setSmallIcon(R.drawable.noti_icon);
		} else {
			builder.setColor(context.getResources().getColor(
					R.color.color_primary_pink));
			builder.setSmallIcon(R.drawable.noti_icon); // This method is responsible to show small icons.
		}

		AppLogger.log("Firing Notification ");

		// Prepare notification.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(notificationMessage);
		builder.setStyle(bigTextStyle);
		// The fixed id 0 means each new notification replaces the previous one rather than
		// stacking.
		notificationManager.notify(0, builder.build());
	}
}
