/*
 * Wraps the lstPointsHistory JSON array as PointHistoryModel entries; the getter hands back that
 * array itself, which is null when the key is missing.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class PointsArrayModel implements ComparableModel<PointsArrayModel>{

    @SerializedName("lstPointsHistory")
    private PointHistoryModel[] lstPointsHistory;

    public PointHistoryModel[] getLstPointsHistory() {
        return lstPointsHistory;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(PointsArrayModel another) {
        return 0;
    }
}
