/*
 * Drives in-app billing through BillingService. startSetup() must succeed first; only then may
 * queryInventoryAsync, the purchase flows and consumeAsync run. Each of these makes its
 * BillingService calls on the calling thread, then posts the result to the main thread through
 * post(), which drops it if dispose() ran in between. Results are IabResult objects: the negative
 * codes come from this helper and the others from BillingService. The shared state is setupDone,
 * subscriptionsSupported, disposed and the request code of the last purchase.
 */
package com.app.icrushiflushapp.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for Google Play in-app billing (API 3): setup, inventory (owned purchases and SKU details),
 * purchases and consumption. Listener callbacks arrive on the main thread; none arrives after dispose().
 * Owned purchases whose signature does not verify against the app's key are left out of the inventory.
 */
public class IabHelper {

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final int RESULT_OK = 0;
    /**
     * These codes are made by this helper, not returned by BillingService; IabResult treats any
     * non-zero code as failure.
     */
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final String packageName;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so every listener runs on the UI thread whichever thread called
     * the helper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    /**
     * Set by dispose() and never cleared; after that the checked entry points throw, and callbacks
     * still queued are dropped.
     */
    private boolean disposed;
    private boolean subscriptionsSupported;
    /**
     * Stays -1 until the first purchase, so until then handleActivityResult claims no result
     * unless it is given -1.
     */
    private int requestCode = -1;

    public IabHelper(Context ctx, String base64PublicKey) {
        packageName = ctx.getPackageName();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        // A failed setup leaves setupDone false, so startSetup may be called again; only a
        // successful setup blocks repeats.
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        final IabResult result;
        int response = BillingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
        if (response != RESULT_OK) {
            result = new IabResult(response, "Error checking for billing v3 support.");
        } else {
            // Subscription support is probed only after in-app billing is confirmed; a failure
            // here only disables subscriptions and does not fail the setup.
            subscriptionsSupported =
                    BillingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == RESULT_OK;
            setupDone = true;
            result = new IabResult(RESULT_OK, "Setup successful.");
        }
        logDebug("Setup finished: " + result);
        // The listener always runs on a later main-thread turn, never inside this call.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    public boolean isSubscriptionsSupported() {
        checkNotDisposed();
        return subscriptionsSupported;
    }

    /** Reads owned purchases and, if asked, the details of the given SKUs (as in-app items, else subscriptions). */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        IabResult result;
        try {
            int response = readPurchases(inventory, ITEM_TYPE_INAPP);
            // Subscriptions are read only when the in-app read succeeded and setup found them
            // supported; the first failing code becomes the result.
            if (response == RESULT_OK && subscriptionsSupported) {
                response = readPurchases(inventory, ITEM_TYPE_SUBS);
            }
            // With querySkuDetails true but skus null, only purchases are read, and the result can
            // still be success.
            if (response == RESULT_OK && querySkuDetails && skus != null) {
                response = readSkuDetails(inventory, ITEM_TYPE_INAPP, skus);
                if (response == RESULT_OK && subscriptionsSupported) {
                    // SKUs are first looked up as in-app items, and any left without details are
                    // retried as subscriptions; for skus [a, b] where only a is an in-app item,
                    // the second query asks for [b] alone.
                    ArrayList<String> rest = new ArrayList<>();
                    for (String sku : skus) {
                        if (!inventory.hasDetails(sku)) rest.add(sku);
                    }
                    if (!rest.isEmpty()) response = readSkuDetails(inventory, ITEM_TYPE_SUBS, rest);
                }
            }
            result = response == RESULT_OK
                    ? new IabResult(RESULT_OK, "Inventory refresh successful.")
                    : new IabResult(response, "Error refreshing inventory (querying owned items or SKU details).");
        } catch (JSONException e) {
            // Malformed JSON in any read, even in a single purchase record, fails the whole
            // refresh with IABHELPER_BAD_RESPONSE.
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult finalResult = result;
        logDebug("Inventory: " + result);
        post(new Runnable() {
            @Override
            public void run() {
                // On failure the listener gets null rather than a partly filled inventory.
                listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               PurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /** Buys one SKU of the given type; the outcome goes to the listener (there is no Play screen to return from). */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   final PurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Stored before any check, so handleActivityResult claims this code even when the purchase
        // fails early.
        this.requestCode = requestCode;
        IabResult result;
        Purchase purchase = null;
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else {
            // The purchase outcome comes back in the returned Bundle: a response code, the
            // purchase JSON and its signature.
            Bundle response = BillingService.buy(API_VERSION, packageName, sku, itemType, extraData);
            int code = response.getInt(BillingService.RESPONSE_CODE);
            String data = response.getString(BillingService.INAPP_PURCHASE_DATA);
            String signature = response.getString(BillingService.INAPP_DATA_SIGNATURE);
            if (code != RESULT_OK) {
                result = new IabResult(code, "Unable to buy item");
            } else if (data == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData");
            } else {
                try {
                    // Builds the Purchase from the returned JSON together with the signature and
                    // key, so the caller can check it with validate().
                    purchase = new Purchase(itemType, data, signature, signatureBase64);
                    result = new IabResult(RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase of " + sku + ": " + result);
        final IabResult finalResult = result;
        final Purchase finalPurchase = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(finalResult, finalPurchase);
            }
        });
    }

    /** Purchases report through their listener directly; this only claims the request code of the last purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, after a purchase made with request code 10001, a result for 10001 returns
        // true and any other code returns false; resultCode and data play no part.
        return requestCode == this.requestCode;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        final IabResult result;
        // Subscriptions are rejected before the token check, so a subs purchase with no token
        // reports invalid consumption.
        if (purchase != null && ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
            result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type 'subs' can't be consumed.");
        } else if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
            result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token.");
        } else {
            int response = BillingService.consume(API_VERSION, packageName, purchase.getToken());
            result = response == RESULT_OK
                    ? new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResult(response, "Error consuming sku " + purchase.getSku());
            // The mark is only logged; consumption goes ahead whether or not markForConsumption
            // was called.
            logDebug("Consume (marked: " + purchase.isMarkedForConsumption() + "): " + result);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void dispose() {
        // Because setupDone is cleared too, any later call fails; callbacks still queued see
        // disposed in post() and are dropped.
        setupDone = false;
        disposed = true;
    }

    /**
     * Returns the first non-OK response code as it is, or RESULT_OK after adding each purchase
     * whose signature verifies. Data and signatures are paired by index, so the two lists must be
     * the same length.
     */
    private int readPurchases(Inventory inventory, String itemType) throws JSONException {
        Bundle response = BillingService.getPurchases(API_VERSION, packageName, itemType);
        int code = response.getInt(BillingService.RESPONSE_CODE);
        if (code != RESULT_OK) return code;
        ArrayList<String> data = response.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatures = response.getStringArrayList(BillingService.INAPP_DATA_SIGNATURE_LIST);
        for (int i = 0; i < data.size(); i++) {
            Purchase purchase = new Purchase(itemType, data.get(i), signatures.get(i), signatureBase64);
            // A purchase that fails verification is only logged and left out, so the query still
            // succeeds without it.
            if (purchase.verifySignature()) {
                inventory.addPurchase(purchase);
            } else {
                logDebug("Purchase signature verification FAILED for sku " + purchase.getSku() + ". Not adding item.");
            }
        }
        return RESULT_OK;
    }

    /**
     * Copies skus into an ArrayList because the Bundle key takes one. Each returned details JSON
     * becomes a SkuDetails stored under its productId, so a later entry with the same id replaces
     * an earlier one.
     */
    private int readSkuDetails(Inventory inventory, String itemType, List<String> skus) throws JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList(BillingService.ITEM_ID_LIST, new ArrayList<>(skus));
        Bundle response = BillingService.getSkuDetails(API_VERSION, packageName, itemType, query);
        int code = response.getInt(BillingService.RESPONSE_CODE);
        if (code != RESULT_OK) return code;
        for (String json : response.getStringArrayList(BillingService.DETAILS_LIST)) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return RESULT_OK;
    }

    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, not when it is posted, so a dispose() between
                // the two suppresses it.
                if (!disposed) callback.run();
            }
        });
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }
}
