/*
 * Wraps the giftsRecieved array of a JSON response and hands it out as a list of NotificationModel
 * entries.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class GiftRecArrayModel implements ComparableModel<GiftRecArrayModel>{

    @SerializedName("giftsRecieved")
    private NotificationModel[] giftsRecieved;

    /**
     * Returns a fixed-size list backed by the array, and a null array makes Arrays.asList throw.
     */
    public List<NotificationModel> getLstGiftRecWithCrush()
    {
        return Arrays.asList(giftsRecieved);
    }

    @Override
    public int compareTo(GiftRecArrayModel another) {
        return 0;
    }

    public String getCompareField() {
        return null;
    }
}
