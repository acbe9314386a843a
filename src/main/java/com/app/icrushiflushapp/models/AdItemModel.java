/*
 * Holds one ad entry that Gson maps from JSON through its SerializedName keys, with plain getters
 * and setters over each field. It takes part in ComparableModel sorting, but every instance
 * compares equal to every other.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class AdItemModel implements ComparableModel<AdItemModel> {
    @SerializedName(value = "cost")
    private String cost;

    @SerializedName(value = "actionUrl")
    private String actionUrl;

    @SerializedName(value = "buttonTitle")
    private String buttonTitle;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "description")
    private String description;

    /**
     * Gson reads and writes the fields directly, so setter names such as setIsFree have no effect
     * on the JSON keys.
     */
    @SerializedName(value = "isFree")
    private boolean isFree;

    /**
     * Whole hours as an int; a missing key leaves it at 0.
     */
    @SerializedName(value = "hours")
    private int hours;

    @SerializedName(value = "isEnabled")
    private boolean isEnabled;

    @SerializedName(value = "appStoreId")
    private String appStoreId;

    /**
     * The JSON key starts with a digit, which a Java field name cannot, hence the mapping onto
     * nineAppId.
     */
    @SerializedName(value = "9appId")
    private String nineAppId;

    /**
     * Like cost, kept as the text the JSON carries; nothing in this class parses it.
     */
    @SerializedName(value = "paytmPrice")
    private String paytmPrice;


    public String getPaytmPrice() {
        return paytmPrice;
    }

    public void setPaytmPrice(String paytmPrice) {
        this.paytmPrice = paytmPrice;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public String getNineAppId() {
        return nineAppId;
    }

    public void setNineAppId(String nineAppId) {
        this.nineAppId = nineAppId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    /**
     * No compare field is exposed, and compareTo returns 0 for any pair, so sorting gives no
     * ordering among items.
     */
    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(AdItemModel another) {
        return 0;
    }
}
