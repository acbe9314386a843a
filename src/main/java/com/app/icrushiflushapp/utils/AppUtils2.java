/*
 * Holds static helpers: two crops that keep the lower third of a bitmap, a dp-to-pixel conversion,
 * and a server check. checkServer sends a GET through the application's shared Volley queue and
 * reacts in the response callback, either opening UpdateActivity or showing a blocking dialog that
 * closes the caller. The callbacks cast the passed context to a FragmentActivity, so callers must
 * pass such an activity.
 */
package com.app.icrushiflushapp.utils;

import com.android.volley.request.GsonRequest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.UpdateActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.SuccessModel;

import java.util.Map;

public class AppUtils2 {

    /**
     * Keeps the bottom height/3 rows at full width; with a height of 100, height/3 is 33 and the
     * crop covers rows 67 to 99. Heights below 3 give a zero-height crop, which
     * Bitmap.createBitmap rejects with an exception.
     */
    public static Bitmap cropBottomThird(Bitmap source) {
        int cropStartY = source.getHeight() - (source.getHeight() / 3);

        return Bitmap.createBitmap(source, 0, cropStartY, source.getWidth(), (source.getHeight() / 3));
    }

    /**
     * Computes the same start row and height as cropBottomThird.
     */
    public static Bitmap cropBottomThirdAlt(Bitmap source) {
        int cropStartY = source.getHeight() - (source.getHeight() / 3);

        return Bitmap.createBitmap(source, 0, cropStartY, source.getWidth(), (source.getHeight() / 3));
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, read from the application instance rather
     * than the passed context; at 480 dpi, 10 dp gives 30 px.
     */
    public static float dpToPx(float dp, Context context){
        return ICrushIFlushApp.getInstance().getResources().getDisplayMetrics().densityDpi * dp / 160f;
    }

    public static void checkServer(final Context context, boolean isSignIn) {

        // Without a network connection no request is sent.
        if (!AdHelper.isNetworkConnected(context)) {
            return;
        }

        // Ask the server whether it is down.
        GsonRequest<SuccessModel> checkServerRequest = new GsonRequest<>(Request.Method.GET,
                "http://api.server.example:9092/alert/checkserver",
                new com.android.volley.RequestCodeListeners.Listener<SuccessModel>() {
                    @Override
                    public void onResponse(SuccessModel response, int requestCode) {

                        if (response.isServerDown()) {

                            // During sign-in a down server is ignored; otherwise the caller is
                            // replaced by UpdateActivity flagged with SERVER_DOWN.
                            if (!isSignIn) {
                                Intent intent = new Intent(context, UpdateActivity.class);
                                intent.putExtra("SERVER_DOWN", true);
                                context.startActivity(intent);
                                ((android.support.v4.app.FragmentActivity) context).finish();
                            }

                        } else {

                            // Being non-cancelable, the dialog can only be left through Ok, which
                            // finishes the calling activity.
                            AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(context.getString(R.string.error_log_out)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ((android.support.v4.app.FragmentActivity) context).finish();
                                }
                            }).create();

                            // Showing can throw if the activity's window is gone by the time the
                            // response arrives.
                            try {
                                alertDialog.show();
                            } catch (Exception e ) { e.printStackTrace(); }
                        }
                    }

                    @Override
                    public void onResponse(Map<String, String> response, int requestCode) {

                    }
                }, new com.android.volley.RequestCodeListeners.ErrorListener() {
            // Errors are dropped, leaving the current screen as it is.
            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
            }
        }, 35, SuccessModel.class);
        ICrushIFlushApp.getInstance().getRequestQueue().add(checkServerRequest);
    }
}
