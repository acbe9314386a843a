// Stand-in for Google Play's in-app billing service (com.android.vending.billing.IInAppBillingService, API 3),
// which is not on this machine. It answers unpaid: billing is supported, SKU details come back for the SKUs asked,
// nothing is owned and a purchase ends with "user canceled". Only a test's own call changes that:
// testPurchaseSucceeds(true) makes a purchase go through (recorded as owned), and testSignPurchasesWith(key) signs
// the purchase records it makes; without it they carry no signature.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Every SKU gets this one price, and a title and description cut from the SKU after its last
     * dot; the Play service returns each product as it is set up for the app.
     */
    private static final String PRICE = "\u20B9 10.00";

    private static boolean purchaseSucceeds;
    private static PrivateKey signingKey;
    private static int orderCounter;

    // purchase token -> {item type, purchase data, signature}
    private static final Map<String, String[]> owned = new LinkedHashMap<>();

    // For tests only: purchases go through (true) or end with "user canceled" (false, the default).
    public static synchronized void testPurchaseSucceeds(boolean succeeds) {
        purchaseSucceeds = succeeds;
    }

    // For tests only: purchase records made from now on are signed (SHA1withRSA) with this key; null = unsigned.
    public static synchronized void testSignPurchasesWith(PrivateKey key) {
        signingKey = key;
    }

    // For tests only: back to the unpaid start (no switches, nothing owned).
    public static synchronized void testReset() {
        purchaseSucceeds = false;
        signingKey = null;
        owned.clear();
    }

    public static synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3 || !("inapp".equals(type) || "subs".equals(type))) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return RESULT_OK;
    }

    public static synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle response = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList(ITEM_ID_LIST);
        try {
            if (skus != null) {
                for (String sku : skus) {
                    if (sku == null) continue;
                    String title = sku.substring(sku.lastIndexOf('.') + 1);
                    JSONObject o = new JSONObject();
                    o.put("productId", sku);
                    o.put("type", type);
                    o.put("price", PRICE);
                    o.put("title", title);
                    o.put("description", title);
                    details.add(o.toString());
                }
            }
        } catch (JSONException e) {
            response.putInt(RESPONSE_CODE, RESULT_ERROR);
            return response;
        }
        response.putInt(RESPONSE_CODE, RESULT_OK);
        response.putStringArrayList(DETAILS_LIST, details);
        return response;
    }

    /**
     * The purchase is returned at once here, whereas the Play service's getBuyIntent returns a
     * BUY_INTENT PendingIntent and the purchase data arrives with the activity result.
     */
    public static synchronized Bundle buy(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload) {
        Bundle response = new Bundle();
        if (!purchaseSucceeds) {
            response.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return response;
        }
        for (String[] record : owned.values()) {
            try {
                if (sku.equals(new JSONObject(record[1]).optString("productId"))) {
                    response.putInt(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
                    return response;
                }
            } catch (JSONException e) {
                // records are written below; never unreadable
            }
        }
        String token = UUID.randomUUID().toString();
        String data;
        String signature;
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", "GPA.LOCAL-" + (++orderCounter));
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", developerPayload);
            o.put("purchaseToken", token);
            data = o.toString();
            signature = sign(data);
        } catch (JSONException | GeneralSecurityException e) {
            response.putInt(RESPONSE_CODE, RESULT_ERROR);
            return response;
        }
        owned.put(token, new String[]{type, data, signature});
        response.putInt(RESPONSE_CODE, RESULT_OK);
        response.putString(INAPP_PURCHASE_DATA, data);
        response.putString(INAPP_DATA_SIGNATURE, signature);
        return response;
    }

    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] record : owned.values()) {
            if (record[0].equals(type)) {
                data.add(record[1]);
                signatures.add(record[2]);
            }
        }
        Bundle response = new Bundle();
        response.putInt(RESPONSE_CODE, RESULT_OK);
        response.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        response.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return response;
    }

    public static synchronized int consume(int apiVersion, String packageName, String purchaseToken) {
        Iterator<Map.Entry<String, String[]>> it = owned.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String[]> entry = it.next();
            if (entry.getKey().equals(purchaseToken) && "inapp".equals(entry.getValue()[0])) {
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String sign(String data) throws GeneralSecurityException {
        if (signingKey == null) {
            // Unsigned records carry an empty string here, whereas the Play service signs every
            // purchase with the private key that matches the app's licensing public key.
            return "";
        }
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(signingKey);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }
}
