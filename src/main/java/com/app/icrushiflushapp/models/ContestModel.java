/*
 * Gson-filled model holding a contest's title, image URL and message, read only through getters.
 * It has no setters, and compareTo treats all instances as equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class ContestModel implements ComparableModel<ContestModel> {

    @SerializedName("title")
    private String title;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("message")
    private String message;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ContestModel another) {
        return 0;
    }
}
