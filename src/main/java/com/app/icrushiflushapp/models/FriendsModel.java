/*
 * One friend entry of a friends reply: the target user's id, name and image, plus fromUserPoints.
 * All are kept as JSON strings with getters and setters, and compareTo ranks all entries equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class FriendsModel implements ComparableModel<FriendsModel> {

    @SerializedName("toUserId")
    private String toUserId;

    @SerializedName("toUserName")
    private String toUserName;

    @SerializedName("toUserImage")
    private String toUserImage;

    /**
     * Points arrive as a string, so any arithmetic on them needs parsing first.
     */
    @SerializedName("fromUserPoints")
    private String fromUserPoints;

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserImage() {
        return toUserImage;
    }

    public void setToUserImage(String toUserImage) {
        this.toUserImage = toUserImage;
    }

    public String getFromUserPoints() {
        return fromUserPoints;
    }

    public void setFromUserPoints(String fromUserPoints) {
        this.fromUserPoints = fromUserPoints;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(FriendsModel another) {
        return 0;
    }
}
