/*
 * Name and picture of one mutual friend, filled by Gson and read-only; every instance compares
 * equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable because it travels inside FacesModel, which is put into Bundles.
 */
public class MutualFriendsModel implements ComparableModel<MutualFriendsModel>, Serializable {

    /**
     * Fixed at 1L, so copies serialized into Bundles read back as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    private String name;

    @SerializedName("picture")
    private String picture;

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(MutualFriendsModel another) {
        return 0;
    }
}
