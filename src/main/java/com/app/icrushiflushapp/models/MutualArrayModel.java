/*
 * Wraps the mutualCrushList array of a JSON response and exposes it as a list of NotificationModel
 * entries.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class MutualArrayModel implements ComparableModel<MutualArrayModel>{

    @SerializedName("mutualCrushList")
    private NotificationModel[] mutualCrushList;

    /**
     * Returns a fixed-size list backed by the array; a null array makes Arrays.asList throw.
     */
    public List<NotificationModel> getMutualList()
    {
        return  Arrays.asList(mutualCrushList);
    }

    @Override
    public int compareTo(MutualArrayModel another) {
        return 0;
    }

    public String getCompareField() {
        return null;
    }
}
