/*
 * Profile card of another user, parsed by Gson and Serializable. Besides profile data it carries
 * state set on the client: the isAdd flag, whichAd compared against the two ADD_ constants,
 * myPosition, and the delete flag read by shouldDelete. Several getters build display text from
 * raw values, such as the age with a leading comma or lastSeen with a prefix.
 */
package com.app.icrushiflushapp.models;

import android.text.TextUtils;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacesModel implements ComparableModel<FacesModel>, Serializable {

    private static final long serialVersionUID = 2L;

    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("isAdd")
    private boolean isAdd = false;

    @SerializedName("whichAd")
    private int whichAd ;

    @SerializedName("distanceFromOtherUser")
    private String distanceFromOtherUser;

    @SerializedName("lstProfileImages")
    private ProfileImagesModel[] lstProfileImages;

    @SerializedName("lstGifts")
    private GiftModel[] lstGifts;

    @SerializedName("giftCount")
    private int giftCount;

    @SerializedName("age")
    private int age;

    /**
     * The JSON key "status" fills aboutMe, so the key and the field name differ.
     */
    @SerializedName("status")
    private String aboutMe;

    @SerializedName("lastSeen")
    private String lastSeen;

    @SerializedName("countMutualFriends")
    private int countMutualFriends;

    @SerializedName("lstMutualFriends")
    private MutualFriendsModel[] lstMutualFriends;

    @SerializedName("isInviteVip")
    private int isInviteVip;

    private int myPosition;

    private boolean delete;

    public static final int ADD_IN_MOBI = 1;

    public static final int ADD_FB = 2;

    public boolean isInviteVip() {
        // Only 1 counts as true for isInviteVip.
        return (isInviteVip == 1);
    }

    public void setIsInviteVip(int isInviteVip) {
        this.isInviteVip = isInviteVip;
    }

    public int getWhichAd() {
        return whichAd;
    }

    public void setWhichAd(int whichAd) {
        this.whichAd = whichAd;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public boolean shouldDelete() {
        return delete;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setImage(ProfileImagesModel[] lstProfileImages) {
        this.lstProfileImages = lstProfileImages;
    }


    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public int getMyPosition() {
        return myPosition;
    }

    public void setMyPosition(int myPosition) {
        this.myPosition = myPosition;
    }

    /**
     * Exposes serialVersionUID 2L. If that constant changes, objects written with 2L fail to
     * deserialize with InvalidClassException.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getStringGiftCount() {
        return String.valueOf(giftCount);
    }

    public GiftModel[] getLstGifts() {
        return lstGifts;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLocation() {
        return distanceFromOtherUser;
    }

    public String getAppendedLocation() {
        if (distanceFromOtherUser != null)
            return distanceFromOtherUser;
        else
            return distanceFromOtherUser;
    }

    public ProfileImagesModel[] getLstProfileImages() {
        return lstProfileImages;
    }

    public int getAge() {
        return age;
    }

    public String getAppendedAge() {
        // Trace: age 25 gives ", 25". An age of 0 or below gives the bare number, so 0 gives "0"
        // with no comma.
        if (age > 0)
            return ", " + age;
        else
            return String.valueOf(age);

    }

    public String getAboutMe() {
        // Non-empty text is trimmed. null and "" come back unchanged.
        return !TextUtils.isEmpty(aboutMe) ? aboutMe.trim() : aboutMe;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        // null and "" are both stored as "", so a value set through this method never leaves
        // lastSeen null.
        if (TextUtils.isEmpty(lastSeen))
            this.lastSeen = "";
        else
            this.lastSeen = lastSeen;
    }

    public String getAppnededLastSeen() {
        // A null lastSeen, possible when it came only from JSON, returns null. Any other value
        // gets the "Last Seen " prefix, so "" gives "Last Seen " alone.
        if (lastSeen != null)
            return "Last Seen " + lastSeen;
        else
            return lastSeen;
    }

    public int getCountMutualFriends() {
        return countMutualFriends;
    }

    public String getStringCountMutualFriends() {
        return String.valueOf(countMutualFriends);
    }

    public MutualFriendsModel[] getLstMutualFriends() {
        return lstMutualFriends;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(FacesModel another) {
        return 0;
    }
}
