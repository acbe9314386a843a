/*
 * A credit pack offer parsed by Gson, exposing its id, point count and amount through getters
 * only; compareTo returns 0 for every pair.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class BuyCFModel implements ComparableModel<BuyCFModel> {
    @SerializedName(value = "creditId")
    private String creditId;


    @SerializedName(value = "points")
    private int points;

    /**
     * A float, so an amount such as 0.1 is held only approximately.
     */
    @SerializedName(value = "amount")
    private float amount;

    public String getCreditId() {
        return creditId;
    }

    public int getPoints() {
        return points;
    }

    public float getAmount() {
        return amount;
    }

    @Override
    public int compareTo(BuyCFModel buyCFModel) {
        return 0;
    }

    public String getCompareField() {
        return null;
    }
}
