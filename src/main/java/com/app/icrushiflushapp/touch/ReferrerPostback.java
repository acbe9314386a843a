package com.app.icrushiflushapp.touch;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.a.a_2;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.trivialdrivesample.util.DebugLogger;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class ReferrerPostback {

    public static void sendReferrerData(final Context context, Response.Listener success, Response.ErrorListener error) {
        if (AdHelper.isNetworkConnected(context)) {
            DebugLogger.log("Postback", "Calling");
            a_2<SuccessModel> request = new a_2<>(Request.Method.POST, "http://api.service.example:8082/app-rest/index.php/userfunctions/addreferrerdata", success, error, 47, SuccessModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("code", PrefsStore.getString2("codeToSend"));
            params.put("deviceId", AppUtils.getAndroidId(context));
            params.put("IMEINO", AppUtils.getDeviceId2() + "");
            request.a(params);
            DebugLogger.log("Postback", params.toString());
            request.a(new DefaultRetryPolicy(10000, 1, 1.0F));
            ICrushIFlushApp.getInstance().getRequestQueue().add(request);
        } else {
            DebugLogger.log("Postback", "No Internet");
        }

    }
}
