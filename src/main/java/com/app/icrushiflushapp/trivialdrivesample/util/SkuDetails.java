/*
 * Parses one SKU details JSON, keeping productId, price, title and description, plus the raw text
 * for toString; absent keys give empty strings rather than null.
 */
package com.app.icrushiflushapp.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU as Google Play returns it.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String title;
    private final String description;
    private final String json;

    /**
     * Package-private; IabHelper builds it, and a malformed string throws JSONException, which
     * fails the whole inventory query.
     */
    SkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
