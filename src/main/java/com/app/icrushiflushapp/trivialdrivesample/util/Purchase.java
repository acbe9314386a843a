/*
 * Parses a Play purchase JSON into its fields but keeps the exact text, because the signature is
 * checked over those bytes and not over a re-serialised form. Absent keys give defaults: empty
 * strings, and 0 for the time and the state. Only markedForConsumption changes after construction.
 */
package com.app.icrushiflushapp.trivialdrivesample.util;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * One purchase record from Google Play, with the signature Play made over it and the app's public key
 * (base64, from the IabHelper) to check that signature against.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String base64PublicKey;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String token;
    /**
     * Set only by markForConsumption; IabHelper only logs it when consuming.
     */
    private boolean markedForConsumption;

    Purchase(String itemType, String jsonPurchaseInfo, String signature, String base64PublicKey) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.base64PublicKey = base64PublicKey;
        // Throws JSONException for malformed input, which IabHelper turns into
        // IABHELPER_BAD_RESPONSE.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        // Reads "token" first and falls back to "purchaseToken"; with neither present the token is
        // empty, which consumeAsync reports as a missing token.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }

    /** Records that this purchase is to be consumed (a consumable credit pack). */
    public void markForConsumption() {
        markedForConsumption = true;
    }

    boolean isMarkedForConsumption() {
        return markedForConsumption;
    }

    /** Whether this record is genuine: the same check as {@link #verifySignature()}. */
    public boolean validate() {
        return verifySignature();
    }

    /**
     * Checks Play's signature (SHA1withRSA, base64) over the purchase JSON against the app's public key.
     * A missing signature or a key that is not an RSA public key fails.
     */
    public boolean verifySignature() {
        // Checked before any crypto work, so a null or empty value returns false without reaching
        // Base64.decode.
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The key bytes must be in X.509 encoding; anything else makes generatePublic throw,
            // and the catch turns that into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The UTF-8 bytes of originalJson must match what Play signed byte for byte, so a
            // reformatted JSON would not verify.
            sig.update(originalJson.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
