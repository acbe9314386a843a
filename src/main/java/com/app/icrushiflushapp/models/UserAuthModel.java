/*
 * Holds the user record returned by authentication, which Gson fills from JSON. It covers the user
 * ID, token, nickname, first image URL, gender, an array of profile images and several flags.
 * isOptimise is stored as an int and read two ways, raw or as the test equals 1. compareTo always
 * returns 0 and getCompareField always returns null, so these objects carry no ordering.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class UserAuthModel implements ComparableModel<UserAuthModel> {

    @SerializedName("userId")
    private String userId;

    @SerializedName("token")
    private String token;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("imageUrl1")
    private String imageUrl1;

    @SerializedName("gender")
    private String gender;

    /**
     * Bound to the key images. The getter returns this same array, and the field is null when the
     * key is absent.
     */
    @SerializedName("images")
    private ProfileImagesModel[] lstProfileImages;

    @SerializedName("noFbFriends")
    private boolean noFbFriends;

    @SerializedName("isNewUser")
    private boolean isNewUser;

    /**
     * Stored as an int. getIsOptimise returns the raw value, and isOptimise() returns a boolean
     * derived from it.
     */
    @SerializedName("isOptimise")
    private int isOptimise;

    @SerializedName("isCompulsory")
    private boolean isCompulsory;

    public UserAuthModel() {
    }

    public int getIsOptimise() {
        return isOptimise;
    }

    /**
     * True only for exactly 1. A value of 0, 2, or 0 from an absent key gives false.
     */
    public boolean isOptimise() {
        return isOptimise==1;
    }

    public void setIsOptimise(int isOptimise) {
        this.isOptimise = isOptimise;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public ProfileImagesModel[] getLstProfileImages() {
        return lstProfileImages;
    }

    public void setLstProfileImages(ProfileImagesModel[] lstProfileImages) {
        this.lstProfileImages = lstProfileImages;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isCompulsory() {
        return isCompulsory;
    }

    /**
     * The field is assigned without this because the parameter compulsory has a different name
     * from isCompulsory.
     */
    public void setCompulsory(boolean compulsory) {
        isCompulsory = compulsory;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    /**
     * Same pattern as above: the parameter newUser does not shadow isNewUser, so no this is
     * needed.
     */
    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public boolean isNoFbFriends() {
        return noFbFriends;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNoFbFriends(boolean noFbFriends) {
        this.noFbFriends = noFbFriends;
    }

    /**
     * Returns 0 for every pair, so all instances compare as equal.
     */
    @Override
    public int compareTo(UserAuthModel userAuthModel) {
        return 0;
    }

    /**
     * Returns null for every instance, so a caller gets no field to compare on.
     */
    public String getCompareField() {
        return null;
    }
}
