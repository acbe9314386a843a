/*
 * Empty response type: it carries no fields, has a null compare field and compares equal to
 * everything.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;

/**
 * Response model; no field of it is read.
 */
public class TrackAdClickResponse implements ComparableModel<TrackAdClickResponse> {

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(TrackAdClickResponse another) {
        return 0;
    }
}
