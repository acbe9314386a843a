package com.app.icrushiflushapp.touch;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.SuccessModel;
import logging.core.AppLogger;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class ReferrerPostback {

    public static void sendReferrerData(final Context context, RequestCodeListeners.Listener success, RequestCodeListeners.ErrorListener error) {
        if (AdHelper.isNetworkConnected(context)) {
            AppLogger.log("Postback", "Calling");
            GsonRequest<SuccessModel> request = new GsonRequest<>(Request.Method.POST, "http://api.service.example:8082/app-rest/index.php/userfunctions/addreferrerdata", success, error, 47, SuccessModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("code", PrefsStore.getString("codeToSend"));
            params.put("deviceId", AppUtils.getAndroidId(context));
            params.put("IMEINO", AppUtils.getDeviceId() + "");
            request.setParams(params);
            AppLogger.log("Postback", params.toString());
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
            ICrushIFlushApp.getInstance().getRequestQueue().add(request);
        } else {
            AppLogger.log("Postback", "No Internet");
        }

    }
}
