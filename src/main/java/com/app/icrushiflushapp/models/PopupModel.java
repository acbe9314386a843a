/*
 * Describes an update prompt sent by the server: whether to show it, its type and text, and the
 * label and value of a left and a right button, with a URL for the right one. The flags arrive as
 * ints. The boolean methods showUpdatePopUp and showPopUpLeftButton turn them into yes or no by
 * testing for exactly 1, and separate getters return the raw int.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class PopupModel implements ComparableModel<PopupModel> {

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    /**
     * Carried as a plain int; nothing in this class compares it with the installed version.
     */
    @SerializedName("updateVersion")
    private int updateVersion;

    public int getShowUpdatePopUp() {
        return showUpdatePopUp;
    }

    /**
     * Only the value 1 counts as show; a missing key leaves 0, and any other number, for example
     * 2, also gives false.
     */
    public boolean showUpdatePopUp(){
        return showUpdatePopUp == 1;
    }

    public void setShowUpdatePopUp(int showUpdatePopUp) {
        this.showUpdatePopUp = showUpdatePopUp;
    }

    @SerializedName("showUpdatePopUp")
    private int showUpdatePopUp;//1- show|0-dont show

    /**
     * Passed through unchecked; this class gives no meaning to its values.
     */
    @SerializedName("updatePopUpType")
    private int updatePopUpType;

    public int getUpdatePopUpType() {
        return updatePopUpType;
    }

    public void setUpdatePopUpType(int updatePopUpType) {
        this.updatePopUpType = updatePopUpType;
    }

    @SerializedName("updatePopUpText")
    private String updatePopUpText;

    public String getUpdatePopUpText() {
        return updatePopUpText;
    }

    public void setUpdatePopUpText(String updatePopUpText) {
        this.updatePopUpText = updatePopUpText;
    }

    @SerializedName("showPopUpLeftButton")
    private int showPopUpLeftButton;//1-show|0-dont show

    public int getShowPopUpLeftButton() {
        return showPopUpLeftButton;
    }

    /**
     * Same rule as showUpdatePopUp: true only for exactly 1, so 0, 2 or a missing key all hide the
     * left button.
     */
    public boolean showPopUpLeftButton(){
        return showPopUpLeftButton == 1;
    }

    public void setShowPopUpLeftButton(int showPopUpLeftButton) {
        this.showPopUpLeftButton = showPopUpLeftButton;
    }

    @SerializedName("updatePopUpLeftButtonText")
    private String updatePopUpLeftButtonText;

    public String getUpdatePopUpLeftButtonText() {
        return updatePopUpLeftButtonText;
    }

    public void setUpdatePopUpLeftButtonText(String updatePopUpLeftButtonText) {
        this.updatePopUpLeftButtonText = updatePopUpLeftButtonText;
    }

    /**
     * The left button has a value but no URL, unlike the right button, which has text, a URL and a
     * value.
     */
    @SerializedName("updatePopUpLeftButtonValue")
    private int updatePopUpLeftButtonValue;

    public int getUpdatePopUpLeftButtonValue() {
        return updatePopUpLeftButtonValue;
    }

    public void setUpdatePopUpLeftButtonValue(int updatePopUpLeftButtonValue) {
        this.updatePopUpLeftButtonValue = updatePopUpLeftButtonValue;
    }

    @SerializedName("updatePopUpRightButtonText")
    private String updatePopUpRightButtonText;

    public String getUpdatePopUpRightButtonText() {
        return updatePopUpRightButtonText;
    }

    public void setUpdatePopUpRightButtonText(String updatePopUpRightButtonText) {
        this.updatePopUpRightButtonText = updatePopUpRightButtonText;
    }

    @SerializedName("updatePopUpRightButtonUrl")
    private String updatePopUpRightButtonUrl;

    public String getUpdatePopUpRightButtonUrl() {
        return updatePopUpRightButtonUrl;
    }

    public void setUpdatePopUpRightButtonUrl(String updatePopUpRightButtonUrl) {
        this.updatePopUpRightButtonUrl = updatePopUpRightButtonUrl;
    }

    @SerializedName("updatePopUpRightButtonValue")
    private int updatePopUpRightButtonValue;

    public int getUpdatePopUpRightButtonValue() {
        return updatePopUpRightButtonValue;
    }

    public void setUpdatePopUpRightButtonValue(int updatePopUpRightButtonValue) {
        this.updatePopUpRightButtonValue = updatePopUpRightButtonValue;
    }

    public String getCompareField() {
        return null;
    }

    /**
     * Always returns 0, and getCompareField returns null, so all instances compare equal.
     */
    @Override
    public int compareTo(PopupModel another) {
        return 0;
    }
}
