// Stand-in for the Localytics SDK's com.localytics.android.ReferralReceiver: logs the install referrer only.
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Localytics.TAG, "install referrer " + intent.getStringExtra("referrer"));
    }
}
