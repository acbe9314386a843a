package com.app.icrushiflushapp.touch;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.a.a_2;
import com.android.volley.toolbox.Volley;
import com.app.icrushiflushapp.models.ContestResponseModel;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class ContestRequests {

    public static a_2<ContestResponseModel> createContestRequest(Context context, Response.Listener success, Response.ErrorListener error) {
        a_2<ContestResponseModel> request = new a_2<>(Request.Method.POST, "http://api.service.example:8082/app-rest/index.php/contest/contestapi", success, error, 37, ContestResponseModel.class);
        Map<String, String> params = new HashMap<>();
        params.put("userId", PrefsStore.getString2("userId"));
        params.put("last_api_called_time", PrefsStore.getString2("contestDoneTime") == null ? "" : PrefsStore.getString2("contestDoneTime"));
        request.a(params);
        request.a(new DefaultRetryPolicy(10000, 1, 1.0F));
        Volley.newRequestQueue(context).add(request);
        return request;
    }
}
