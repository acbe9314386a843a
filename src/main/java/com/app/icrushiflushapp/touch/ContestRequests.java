package com.app.icrushiflushapp.touch;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.ContestResponseModel;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class ContestRequests {

    public static GsonRequest<ContestResponseModel> createContestRequest(Context context, RequestCodeListeners.Listener success, RequestCodeListeners.ErrorListener error) {
        GsonRequest<ContestResponseModel> request = new GsonRequest<>(Request.Method.POST, "http://api.service.example:8082/app-rest/index.php/contest/contestapi", success, error, 37, ContestResponseModel.class);
        Map<String, String> params = new HashMap<>();
        params.put("userId", PrefsStore.getString("userId"));
        params.put("last_api_called_time", PrefsStore.getString("contestDoneTime") == null ? "" : PrefsStore.getString("contestDoneTime"));
        request.setParams(params);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        ICrushIFlushApp.getInstance().getRequestQueue().add(request);
        return request;
    }
}
