/*
 * Friends list reply: the friend_list array of FriendsModel entries and the integer
 * vip_condition_count, both with getters and setters. compareTo ranks all replies equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class FriendsResponseModel implements ComparableModel<FriendsResponseModel> {

    @SerializedName("friend_list")
    private FriendsModel[] data;

    /**
     * The field keeps the snake_case JSON name, so its getter and setter carry the underscore too.
     * Its value is 0 when the key is absent.
     */
    @SerializedName("vip_condition_count")
    private int vip_condition_count;

    public FriendsModel[] getData() {
        return data;
    }

    public void setData(FriendsModel[] data) {
        this.data = data;
    }

    public int getVip_condition_count() {
        return vip_condition_count;
    }

    public void setVip_condition_count(int vip_condition_count) {
        this.vip_condition_count = vip_condition_count;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(FriendsResponseModel another) {
        return 0;
    }

}
