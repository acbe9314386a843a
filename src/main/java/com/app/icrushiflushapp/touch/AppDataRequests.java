package com.app.icrushiflushapp.touch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.models.UpdatesModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import logging.core.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDataRequests {

    public static final String tag = AppDataRequests.class.getSimpleName();

    public static void sendAppDetails(Context context, RequestCodeListeners.Listener<SuccessModel> success, RequestCodeListeners.ErrorListener error) {
        GsonRequest<SuccessModel> request = new GsonRequest<>(Request.Method.POST, "http://api.service.example:8082/app-rest/index.php/userfunctions/insertuserappdetails", success, error, 7, SuccessModel.class);
        Map<String, String> params = new HashMap<>();
        params.put("userId", PrefsStore.getString("userId"));
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        params.put("appData", getLaunchableApps(packageManager, packages));
        request.setParams(params);
        AppLogger.log("Alarm", params.toString());
        AppUtils.setRetryPolicy(request);
        ICrushIFlushApp.getInstance().getRequestQueue().add(request);
    }

    private static String getLaunchableApps(PackageManager packageManager, List<ApplicationInfo> packages) {
        List<String> apps = new ArrayList<>();
        for (ApplicationInfo packageInfo : packages) {
            try {
                Intent launchable = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                if (launchable != null)
                    apps.add(packageInfo.packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : apps) {
            stringBuilder.append(s).append(",");
        }
        return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
    }

    public static void fetchUpdates(Context context, RequestCodeListeners.Listener<UpdatesModel> success, RequestCodeListeners.ErrorListener error) {
        Log.d(tag, "Fetch Updates: updatelist");
        if (AdHelper.isNetworkConnected(context)) {
            String url = "http://api.service.example:8082/app-rest/index.php/userprofile/updatelist/" + ICrushIFlushApp.getInstance().getUpdateTime() + "/" + PrefsStore.getString("userId");
            GsonRequest<UpdatesModel> request = new GsonRequest<>(Request.Method.GET, url, success, error, 7, UpdatesModel.class);
            AppUtils.setRetryPolicy(request);
            ICrushIFlushApp.getInstance().getRequestQueue().add(request);
            AnalyticsTracker.trackEvent(context.getResources().getString(R.string.log_update_faces), false);
        }
    }

    public static void sendShareBonus(Context context, RequestCodeListeners.Listener<SuccessModel> success, RequestCodeListeners.ErrorListener error) {
        GsonRequest<SuccessModel> request = new GsonRequest<>(Request.Method.POST,
                "http://api.service.example:8082/app-rest/index.php/userfunctions/appsharebonus",
                success, error, 53, SuccessModel.class);
        AppUtils.setRetryPolicy(request);
        Map<String, String> params = new HashMap<>();
        params.put("userId", PrefsStore.getString("userId"));
        request.setParams(params);
        AppLogger.log("Updates", params.toString());
        ICrushIFlushApp.getInstance().getRequestQueue().add(request);
    }

}
