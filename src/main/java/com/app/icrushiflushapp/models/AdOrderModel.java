/*
 * Carries three ad order strings that Gson parses from the loading, chat and native JSON keys,
 * with a getter and setter for each.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class AdOrderModel implements ComparableModel<AdOrderModel> {
    @SerializedName(value = "loading")
    private String loading;
    @SerializedName(value = "chat")
    private String chat;
    /**
     * native is a Java keyword, so the JSON key maps onto the field nativeAds instead.
     */
    @SerializedName(value = "native")
    private String nativeAds;

    public String getLoading() {
        return loading;
    }

    public void setLoading(String loading) {
        this.loading = loading;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getNativeAds() {
        return nativeAds;
    }

    public void setNativeAds(String nativeAds) {
        this.nativeAds = nativeAds;
    }

    /**
     * Instances never order against each other: there is no compare field, and compareTo returns
     * 0.
     */
    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(AdOrderModel another) {
        return 0;
    }
}
