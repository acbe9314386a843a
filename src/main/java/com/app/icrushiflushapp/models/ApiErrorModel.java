package com.app.icrushiflushapp.models;

import com.android.volley.a.d;

/**
 * Response model; no field of it is read.
 */
public class ApiErrorModel implements d<ApiErrorModel> {

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ApiErrorModel another) {
        return 0;
    }
}
