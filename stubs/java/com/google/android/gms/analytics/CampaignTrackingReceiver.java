// Stand-in for Google Analytics (Play services) com.google.android.gms.analytics.CampaignTrackingReceiver: logs the install referrer only.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GoogleAnalytics.TAG, "install referrer " + intent.getStringExtra("referrer"));
    }
}
