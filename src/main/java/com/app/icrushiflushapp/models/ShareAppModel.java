/*
 * Holds a user's app-sharing summary: points per share, the invite URL, the user id, cash in hand,
 * and the count and points for friends who joined. Several getters turn the numbers into Strings
 * for display, and the matching setters take int even where the field is long.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ChatListModel")
public class ShareAppModel implements ComparableModel<ShareAppModel>{

    @SerializedName("appSharePoints")
    private long appSharePoints;

    public long getAppSharePoints() {
        return appSharePoints;
    }

    public void setAppSharePoints(long appSharePoints) {
        this.appSharePoints = appSharePoints;
    }

    @SerializedName("inviteUrl")
    private String inviteUrl;

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    @SerializedName("userId")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("cashInHand")
    private long cashInHand;

    /**
     * Plain decimal text with no formatting; for example, 1500 gives "1500".
     */
    public String getCashInHand() {
        return ""+cashInHand;
    }

    /**
     * The int argument widens into the long field, so values above Integer.MAX_VALUE cannot be set
     * through this method.
     */
    public void setCashInHand(int cashInHand) {
        this.cashInHand = cashInHand;
    }

    @SerializedName("noOfFriendsJoined")
    private int noOfFriendsJoined;

    public String getNoOfFriendsJoined() {
        // Both branches give the same text, since the ternary result is joined to an empty string:
        // 0 gives "0" and 7 gives "7".
        return ""+(noOfFriendsJoined == 0 ? "0":noOfFriendsJoined);
    }

    public void setNoOfFriendsJoined(int noOfFriendsJoined) {
        this.noOfFriendsJoined = noOfFriendsJoined;
    }

    @SerializedName("friendsJoinedPointsEarned")
    private long friendsJoinedPointsEarned;

    /**
     * Works the same way for the long total, so 250 gives "250".
     */
    public String getFriendsJoinedPointsEarned() {
        return ""+(friendsJoinedPointsEarned == 0 ? "0":friendsJoinedPointsEarned);
    }

    public void setFriendsJoinedPointsEarned(int friendsJoinedPointsEarned) {
        this.friendsJoinedPointsEarned = friendsJoinedPointsEarned;
    }

    @SerializedName("friendJoiningPoints")
    private int friendJoiningPoints;

    public String getFriendJoiningPoints() {
        return ""+(friendJoiningPoints == 0 ? "0":friendJoiningPoints);
    }

    public void setFriendJoiningPoints(int friendJoiningPoints) {
        this.friendJoiningPoints = friendJoiningPoints;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ShareAppModel another) {
        return 0;
    }
}
