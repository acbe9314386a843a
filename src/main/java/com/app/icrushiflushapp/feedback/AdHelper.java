/*
 * Static helpers that check connectivity, show alerts and custom toasts, and post an ad-click
 * record to the backend. trackAdClick calls isNetworkConnected to decide between two paths. When a
 * network is connected, it queues a POST through the application's request queue. Otherwise it
 * shows a "No Internet Connection" alert through showAlert. The last request built is held in the
 * shared static adClickRequest. Both alert helpers cast the given Context to Activity, so callers
 * must pass an Activity there.
 */
package com.app.icrushiflushapp.feedback;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.custom.alert.AlertBuilder;
import com.app.icrushiflushapp.custom.alert.AlertStyle;
import com.app.icrushiflushapp.models.TrackAdClickResponse;
import com.app.icrushiflushapp.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import logging.core.AppLogger;

public class AdHelper {

    public static GsonRequest<TrackAdClickResponse> adClickRequest;

    static boolean inProgress = false;


    /**
     * Scans the array from getAllNetworkInfo and stops at the first network in CONNECTED state. A
     * missing ConnectivityManager or a null array gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo[] networks = conMgr.getAllNetworkInfo();
            if (networks != null) {
                for (int i = 0; i < networks.length; i++) {
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;

                    }
                }
            }
        }
        return connected;
    }

    public static void showAlert(Context context, String msg) {

        // Any exception is caught and dropped, including a failed cast when context is not an
        // Activity, so in that case no alert appears.
        try {
            AlertBuilder
                    .create((Activity) context, "\n" + msg, AlertStyle.DEFAULT).show();
        } catch (Exception e) {
        }

    }

    public static void showToast(Context context, String msg) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates custom_toast_view, writes msg into its toast_message view, and shows it as a
        // long toast centered vertically.
        View toastView = inflater.inflate(R.layout.custom_toast_view, null);
        TextView toastMessage = (TextView) toastView.findViewById(R.id.toast_message);
        toastMessage.setText(msg);

        Toast toast = new Toast(context);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setMargin(0, 50);
        toast.show();
    }

    public static void showAlertTimed(Context context, String msg, int time) {
        // Unlike showAlert, nothing catches errors here, so a non-Activity context throws
        // ClassCastException to the caller.
        AlertBuilder
                .create((Activity) context, "\n" + msg, AlertStyle.DEFAULT).show();
    }


    /**
     * Sends the click only when some network is connected. Otherwise it shows an alert, which
     * needs context to be an Activity. Each call replaces the request kept in adClickRequest.
     */
    public static void trackAdClick(String advertisementAdUnitId, String userId, final Context context) {
        if (isNetworkConnected(context)) {
            // The request code 68 passed below comes back to both listeners as requestCode.
            adClickRequest = new GsonRequest<TrackAdClickResponse>(Request.Method.POST,
                    "http://api.backend.example:8082/app-rest/index.php/userfunctions/useradclick",
                    new RequestCodeListeners.Listener<TrackAdClickResponse>() {

                        // Only the typed response is logged; the map-form response and error
                        // callbacks do nothing.
                        @Override
                        public void onResponse(TrackAdClickResponse response, int requestCode) {

                            AppLogger.log("Audience Click Recorded");

                        }

                        @Override
                        public void onResponse(Map<String, String> response, int requestCode) {

                        }

                    }, new RequestCodeListeners.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error, int requestCode) {
                }
            }, 68, TrackAdClickResponse.class);

            // userId and adUnitId are the only parameters sent with the POST.
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            params.put("adUnitId", advertisementAdUnitId);

            adClickRequest.setParams(params);
            // The retry policy is set before queuing so that it applies to this request.
            AppUtils.setRetryPolicy(adClickRequest);

            ICrushIFlushApp.getInstance().addToRequestQueue(adClickRequest, null);
        } else {
            AdHelper.showAlert(context,
                    "No Internet Connection");
        }
    }
}
