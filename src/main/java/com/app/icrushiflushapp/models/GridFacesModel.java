/*
 * Holds one faces-grid cell. Gson fills the face fields from the server, while type, nativeAd and
 * delete are set on the device. The ComparableModel methods give no ordering: every cell compares
 * equal and has a null compare field.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

/**
 * One cell of a faces grid. type 0 is a face and 1 an ad row; nativeAd says which ad (1 or 2)
 * an ad row shows. type, nativeAd and delete are kept on the device only.
 */
public class GridFacesModel implements ComparableModel<GridFacesModel> {

    @SerializedName("userId")
    private String userId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("picture")
    private String picture;

    /**
     * Held as a String because it is shown with setText; Gson also reads a JSON number into it.
     */
    @SerializedName("age")
    private String age;

    /**
     * Held as an int; only 1 reads as true.
     */
    @SerializedName("isMutual")
    private int isMutual;

    private int type;

    private int nativeAd;

    /**
     * Defaults to false and is read back through shouldDelete().
     */
    private boolean delete;

    public GridFacesModel() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getAge() {
        return age;
    }

    /**
     * Any value other than 1 reads as false, including the default 0 when the key is absent.
     */
    public boolean isMutual() {
        return isMutual == 1;
    }

    /**
     * Stores true as 1 and false as 0, so isMutual() reads back what was set.
     */
    public void setIsMutual(boolean mutual) {
        this.isMutual = (mutual) ? 1 : 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(int nativeAd) {
        this.nativeAd = nativeAd;
    }

    public boolean shouldDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(GridFacesModel another) {
        // Always 0, so every cell compares equal to every other one.
        return 0;
    }
}
