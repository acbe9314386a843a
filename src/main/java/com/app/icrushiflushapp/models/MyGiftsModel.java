/*
 * Describes one entry of gifts between two users: sender and receiver ids, a display name and
 * profile image, a total count, and the gifts themselves as GiftModel entries. The mutual state
 * arrives as an integer and is exposed as a boolean.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class MyGiftsModel implements ComparableModel<MyGiftsModel>
{
    @SerializedName("fromUserId")
    private String fromUserId;


    @SerializedName("totalGifts")
    private int totalGifts;

    @SerializedName("name")
    private String name;

    @SerializedName("profileImage")
    private String profileImage;

    @SerializedName("toUserId")
    private String toUserId;

    /**
     * Only the value 1 counts as mutual, so 0, 2 or -1 all read as false.
     */
    public boolean isMutual()
    {
        return isMutual == 1;
    }

    /**
     * Stores true as 1 and false as 0, so isMutual returns exactly what was set here.
     */
    public void setIsMutual(boolean mutual)
    {
        this.isMutual = (mutual) ? 1 : 0;
    }

    @SerializedName("isMutual")
    private int isMutual;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getTotalGifts() {
        return totalGifts;
    }

    public void setTotalGifts(int totalGifts) {
        this.totalGifts = totalGifts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public GiftModel[] getLstGifts() {
        return lstGifts;
    }

    public void setLstGifts(GiftModel[] lstGifts) {
        this.lstGifts = lstGifts;
    }

    @SerializedName("lstGifts")
    private GiftModel[] lstGifts;

    /**
     * Returns the same array as getLstGifts; both expose the field itself, which is null when
     * lstGifts is absent.
     */
    public GiftModel[] getGiftsList()
    {
        return lstGifts;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(MyGiftsModel another) {
        return 0;
    }
}
