/*
 * Wraps an ad list response parsed by Gson: a header, the array of AdItemModel entries, a selected
 * index and a previousIds string.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class AdItemResponseModel implements ComparableModel<AdItemResponseModel> {
    @SerializedName(value = "previousIds")
    private String previousIds;
    /**
     * Stored as given; nothing here checks it against the length of items.
     */
    @SerializedName(value = "selectedIndex")
    private int selectedIndex;
    @SerializedName(value = "header")
    private String header;
    /**
     * Null when the JSON has no items key; the getter returns this same array reference.
     */
    @SerializedName(value = "items")
    private AdItemModel[] items;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPreviousIds() {
        return previousIds;
    }

    public void setPreviousIds(String previousIds) {
        this.previousIds = previousIds;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public AdItemModel[] getItems() {
        return items;
    }

    public void setItems(AdItemModel[] items) {
        this.items = items;
    }

    /**
     * Every response compares equal, since compareTo returns 0.
     */
    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(AdItemResponseModel another) {
        return 0;
    }
}
