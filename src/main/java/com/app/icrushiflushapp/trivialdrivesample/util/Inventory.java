/*
 * Filled by IabHelper through the package-private add methods and then only read by callers;
 * looking up a SKU that is not present returns null.
 */
package com.app.icrushiflushapp.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * SKU details and owned purchases returned by an inventory query, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Package-private, so only code in this package can create one.
     */
    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    /**
     * A second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
