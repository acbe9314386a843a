/*
 * Handles install-referrer broadcasts. It first passes the same intent to the Google Analytics and
 * Localytics referral receivers, printing and ignoring any failure. It then parses the "referrer"
 * extra as URL-encoded key=value pairs joined by "&". The utm_source value becomes the share text
 * and the stored "codeToSend", and utm_campaign becomes the share subject and "ssKey". It then
 * calls sendOptimiseInvite.
 */
package com.app.icrushiflushapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.icrushiflushapp.app.ICrushIFlushApp;
import logging.core.AppLogger;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.localytics.android.ReferralReceiver;

import java.net.URLDecoder;
import java.util.HashMap;

public class ReferrerCatcher extends BroadcastReceiver {
	private static String referrer = "";

    public ReferrerCatcher() {
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Needed for tracking app installs
			new CampaignTrackingReceiver().onReceive(context, intent);
		} catch (Exception e){
			e.printStackTrace();
		}

		try {
			// For localytics
			new ReferralReceiver().onReceive(context, intent);
		} catch (Exception e){
			e.printStackTrace();
		}


		AppLogger.log("Referrer receiver", "Here");
		// Extract the referrer from the InstallReferrer and record it
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			if (intent.hasExtra("referrer")) { // has extra referer field
				String referrer = intent.getStringExtra("referrer");
				// For example, "utm_source=abc&utm_campaign=x%20y" yields utm_source=abc and
				// utm_campaign="x y". Text after a second "=" in a pair is dropped.
				String[] pairs = referrer.split("&");
				for (String pair : pairs) {
					// A pair without "=" is kept with an empty value.
					String[] param = pair.split("=");

					params.put(
							URLDecoder.decode(param[0]),
							URLDecoder.decode(param.length > 1 ? param[1] : ""));
				}

				AppLogger.log("Referrer", "referrer: " + params);

				// Any non-null referrer gives at least one entry, since splitting an empty string
				// still yields one pair. Missing utm keys give null, which is stored as is.
				if(params.size()>0){

					String codeToShare = params.get("utm_source");
					String ssKey = params.get("utm_campaign");

					ICrushIFlushApp.getInstance().setShareSubject(ssKey);
					ICrushIFlushApp.getInstance().setShareText(codeToShare);

					AppLogger.log("Referrer receiver", codeToShare+ " SSKEY -- "+ ssKey);

					PrefsStore.putString("codeToSend", codeToShare);

					PrefsStore.putString("ssKey", ssKey);

					AppLogger.log("Referrer", ""+ PrefsStore.getString("codeToSend"));

					AppLogger.log("Referrer SSKey ", ""+ PrefsStore.getString("ssKey"));

					ICrushIFlushApp.getInstance().sendOptimiseInvite();



				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
