/*
 * A read-only bonus entry that Gson fills from the points and imageUrl keys; it has no setters,
 * and all instances compare equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class BonusModel implements ComparableModel<BonusModel>{
    /**
     * Points arrive as text here, unlike the int points of BuyCFModel.
     */
    @SerializedName(value = "points")
    private String points;

    @SerializedName(value = "imageUrl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPoints() {
        return points;
    }

    @Override
    public int compareTo(BonusModel bonusModel) {
        return 0;
    }

    public String getCompareField() {
        return null;
    }
}
