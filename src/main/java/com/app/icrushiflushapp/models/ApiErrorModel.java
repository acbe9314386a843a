/*
 * An empty model that compares equal to every other instance and returns a null compare field.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;

/**
 * Response model; no field of it is read.
 */
public class ApiErrorModel implements ComparableModel<ApiErrorModel> {

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ApiErrorModel another) {
        return 0;
    }
}
