/*
 * Sells credit packs to the signed-in user through in-app billing or a payment-gateway SDK, then
 * reports each purchase to the backend so the user's cash balance is updated. On create, the
 * billing helper is set up and queries owned purchases and SKU prices; only after that succeeds is
 * the list of credit packs fetched from the server, and the two results together fill the price
 * and value labels. Tapping a pack stores a tier number and a server credit id in shared fields; a
 * buy button turns the tier into a SKU and starts the billing flow, whose result comes back
 * through onActivityResult to purchaseListener, which syncs the purchase with the server and
 * consumes it. Volley responses are told apart by request id, 16 for the credit list and 28 for a
 * purchase sync, and a confirmed sync shows a dialog that closes the activity with RESULT_OK.
 */
package com.app.icrushiflushapp.trivialdrivesample;

import com.android.volley.request.GsonRequest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.ShareActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.CreditsArrayModel;
import com.app.icrushiflushapp.models.CreditsModel;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import logging.core.AppLogger;
import com.app.icrushiflushapp.trivialdrivesample.util.IabHelper;
import com.app.icrushiflushapp.trivialdrivesample.util.IabResult;
import com.app.icrushiflushapp.trivialdrivesample.util.Inventory;
import com.app.icrushiflushapp.trivialdrivesample.util.Purchase;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.android.gms.analytics.GoogleAnalytics;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every pack and button and as both Volley listeners for its own
 * requests, so onResponse and onErrorResponse receive the results of the credit request and of
 * both sync requests.
 */
public class GoogleWalletActivity extends BaseActivity implements View.OnClickListener, RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {

    /**
     * Both flags are set only in inventoryListener, from the premium and infinite_gas purchases in
     * the owned inventory, so they stay false until that query succeeds.
     */
    boolean isPremium = false;
    boolean hasInfiniteGas = false;
    // Does the user have the premium upgrade?
    // Does the user have an active subscription to the infinite gas plan?
    int tankLevel;
    /**
     * payWithPaytm sets this to 1, and syncCreditPurchase sends orderId and custId only when it is
     * 1; nothing in this class sets it back to 2.
     */
    public int purchaseType = 2;
    /**
     * Static, so a SKU chosen by an earlier instance is still set when a new instance's inventory
     * query looks for an owned purchase of it; buySelectedCredit is what assigns it.
     */
    static String selectedSku;
    /**
     * Owned purchases and SKU details from the inventory query; null until that query succeeds,
     * which is why showCreditPrices and the retry path in buySelectedCredit check it first.
     */
    private Inventory inventory;
    private TextView fifthPriceText;
    private TextView fifthValueText;
    private TextView fourthPriceText;
    private TextView fourthValueText;
    private TextView secondValueText;
    private TextView firstValueText;
    private TextView firstPriceText;
    private TextView totalCashText;
    private LinearLayout contentLayout;
    private LinearLayout progressLayout;
    /**
     * Credit packs in server order; onClick and showCreditPrices tie indexes 0 to 5 to silver,
     * gold, platinum, diamond, bonanza and dynamite.
     */
    private List<CreditsModel> creditsList;
    /**
     * The six product ids whose details are queried; filled in onCreate before setup starts,
     * because the setup callback passes this list to queryInventoryAsync.
     */
    private List<String> skuList;
    private LinearLayout headerLayout;
    private ViewFlipper giftFlipper;
    private ImageView silverImage;
    private ImageView goldImage;
    private ImageView platinumImage;
    private ImageView diamondImage;
    private ImageView bonanzaImage;
    private ImageView dynamiteImage;
    private ImageView shoutOutImage;
    private TextView buyText;
    private TextView paytmButton;
    private TextView googleWalletButton;
    private LinearLayout silverLayout;
    private LinearLayout goldLayout;
    private LinearLayout platinumLayout;
    private LinearLayout diamondLayout;
    private LinearLayout bonanzaLayout;
    private LinearLayout dynamiteLayout;
    private LinearLayout shoutOutLayout;
    private ImageView buyButton;
    private ImageView shoutOutButton;
    private AnimationDrawable shoutOutAnimation;
    /**
     * Server id of the chosen pack, sent as creditId by both sync requests and matched in
     * payWithPaytm; null until showCreditPrices or a pack tap sets it.
     */
    private String selectedCreditId;
    /**
     * 1 gold, 2 silver, 3 platinum, 4 diamond, 5 bonanza, 6 dynamite, 7 shout-out.
     * buySelectedCredit maps 1 to 6 to a SKU, and any other value leaves selectedSku unchanged;
     * the starting 4 is replaced by 5 in selectDefaultGift.
     */
    private int selectedTier = 4;
    private TextView shoutOutPriceText;
    /**
     * Points granted by the last confirmed sync, used both as the analytics price and in the
     * success message.
     */
    private long pointsEarned;
    /**
     * Shared by syncPurchase and syncCreditPurchase; each call replaces the request held here.
     */
    private GsonRequest<SuccessModel> purchaseRequest;
    /**
     * retryPurchase is set when a consume fails and cleared when a later consume succeeds; while
     * it is set, buySelectedCredit consumes the owned purchase instead of starting a new one.
     */
    private boolean retryPurchase,hasPendingPurchase = false;
    private TextView secondPriceText;
    private TextView thirdPriceText;
    private TextView thirdValueText;
    private TextView sixthPriceText;
    private TextView sixthValueText;
    private TextView shoutOutValueText;
    /**
     * Taken from the launching intent; 11 sends buy taps to the point-history analytics event, and
     * any other value, including the default 12, to the general one.
     */
    private int clickedWhat;

    private GsonRequest<CreditsArrayModel> creditsRequest;
    /**
     * Created in onCreate and set to null in onDestroy; every billing callback checks it first
     * because results can arrive after the activity is gone.
     */
    private IabHelper billingHelper;
    /**
     * The purchase just bought, kept so it can be handed to consumeAsync.
     */
    private Purchase lastPurchase;
    /**
     * Held in a field so the Got it handler built before the dialog can dismiss it.
     */
    private AlertDialog successDialog;


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the visible span of this
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: views are bound and skuList is filled before billing setup
        // starts, because its callbacks read both.
        super.onCreate(savedInstanceState);
        AppLogger.log("Starting onCreate GoogleWalletActivity");


        if(getIntent()!=null){
            clickedWhat = getIntent().getIntExtra("clickedWhat", 12);
        }
        // Key the billing helper uses for signatures; the placeholder check below runs before the
        // helper is created.
        String base64EncodedPublicKey = getString(R.string.wallet_key);

        getToolbar().setBackgroundColor(getResources().getColor(R.color.color_primary_yellow));

        setNavigationIconRes(R.drawable.ic_black_arrow);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        SpannableString title = new SpannableString(getString(R.string.title_buy_cF));
        title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(title);

        AnalyticsTracker.trackScreen(getString(R.string.ga_wallet));


        skuList = new ArrayList<>();
        skuList.add("com.icrushiflush.silver");
        skuList.add("com.icrushiflush.gold");
        skuList.add("com.icrushiflush.platinum");
        skuList.add("com.icrushiflush.diamond");
        skuList.add("com.icrushiflush.bonanza");
        skuList.add("com.icrushiflush.dynamite");
        bindViews();

        // A key still holding the placeholder marker throws at once, so the screen fails on start
        // rather than at purchase time.
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        billingHelper.enableDebugLogging(false);
        // Only exceptions thrown while starting setup are caught and logged; failures reported
        // through the callback close the activity instead.
        try {

            billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Without working billing no prices or purchases can be loaded, so each
                    // failure shows an alert and closes the screen.
                    if (!result.isSuccess()) {

                        AdHelper.showAlert(GoogleWalletActivity.this, "Problem occurred setting Google Wallet. Please try again");

                        finish();
                        // Oh noes, there was a problem.
                    } else if (billingHelper == null) {
                        AdHelper.showAlert(GoogleWalletActivity.this, "Problem occurred setting Google Wallet. Please try again");
                        finish();
                    } else {

                        // The true flag asks for SKU details as well, so the inventory given to
                        // inventoryListener carries prices for every id in skuList.
                        billingHelper.queryInventoryAsync(true, skuList, inventoryListener);
                    }

                }
            });
        } catch (Exception e) {
            AppLogger.logError("Google", e.getMessage() + "", "Levels");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Each failure path alerts and finishes, so the credit request below is sent only when
            // billing works.
            AppLogger.log("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) {
                AdHelper.showAlert(GoogleWalletActivity.this, "Problem occured setting Google Wallet. Please try again");
                finish();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {

                AdHelper.showAlert(GoogleWalletActivity.this, "Problem occurred setting Google Wallet. Please try again");
                finish();
                return;
            }
            AppLogger.log("Query inventory was successful.");
            // The credit list is fetched only after billing works; its response fills the value
            // labels and, from the inventory stored next, the prices, which showCreditPrices skips
            // while the inventory is null.
            requestCredits();

            GoogleWalletActivity.this.inventory = inventory;
            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("premium");
            isPremium = (premiumPurchase != null && verifyPurchase(premiumPurchase));

            // Check for real subscriptions, since we may have infinite gas
            Purchase infiniteGasPurchase = inventory.getPurchase("infinite_gas");
            hasInfiniteGas = (infiniteGasPurchase != null && verifyPurchase(infiniteGasPurchase));

            // A subscription counts as a level of 4, the level onBuyGasButtonClicked treats as a
            // full tank.
            if (hasInfiniteGas) tankLevel = 4;

            // A still owned purchase of the selected credit pack is consumed first
            Purchase creditPurchase = inventory.getPurchase(selectedSku);

            // A managed product that is still owned cannot be bought again until it is consumed,
            // so a leftover credit pack is consumed here behind a progress dialog that
            // consumeListener dismisses.
            if (creditPurchase != null && verifyPurchase(creditPurchase)) {
                AppUtils.showProgressDialog(GoogleWalletActivity.this, "Syncing your data with Goolge. Please wait...");
                billingHelper.consumeAsync(inventory.getPurchase(selectedSku), consumeListener);
                GoogleWalletActivity.this.inventory = inventory;
            }
        }
    };

    /**
     * Receives the outcome of every launchPurchaseFlow call in this class once onActivityResult
     * hands the result to the helper.
     */
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A null helper means onDestroy already ran, so the result is dropped.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                showError("Error purchasing. Please try again.");
                return;
            }
            if (!verifyPurchase(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                return;
            }


            // Only the pack in selectedSku is recorded; premium or infinite_gas purchases pass the
            // checks above but take no action here.
            if (purchase.getSku().equals(selectedSku)) {
                AnalyticsTracker.trackEvent(getString(R.string.log_cF_bought), false);
                // bought a credit pack, so record it and consume it.
                ICrushIFlushApp.getInstance().saveCreditId(selectedCreditId);
                purchase.markForConsumption();
                lastPurchase = purchase;
                // The server sync and the consume run side by side: the sync does not wait for the
                // consume, and a failed consume sets retryPurchase without touching the sync.
                syncPurchase();
                billingHelper.consumeAsync(lastPurchase, consumeListener);

            }
        }
    };

    /**
     * Handles consumes started from three places: the leftover check in inventoryListener, a new
     * purchase, and the retry in buySelectedCredit.
     */
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Dismissed first, since every caller that shows the progress dialog waits for this
            // callback.
            AppUtils.dismissProgressDialog();
            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;
            if (result.isSuccess()) {
                // consumed; if an earlier consume had failed, start the purchase again
                if (retryPurchase) {
                    retryPurchase = false;
                    billingHelper.launchPurchaseFlow(GoogleWalletActivity.this, selectedSku, 10001,
                            purchaseListener, "");
                }

            } else {
                showError("Error while syncing.");
                retryPurchase = true;
            }

        }
    };

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing releases the billing connection, and the null assignment makes any later
        // billing callback return early.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_buy_cf;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar arrow goes through onBackPressed, so it follows the same path as the device
        // back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Turns the selected tier into a SKU, logs the choice, then either retries a failed consume or
     * starts a new purchase. With the default tier 5 the SKU becomes com.icrushiflush.bonanza;
     * tier 7 leaves the earlier SKU in place.
     */
    public void buySelectedCredit()

    {


        if (selectedTier == 1) selectedSku = "com.icrushiflush.gold";
        else if (selectedTier == 2) selectedSku = "com.icrushiflush.silver";
        else if (selectedTier == 3) selectedSku = "com.icrushiflush.platinum";
        else if (selectedTier == 4) selectedSku = "com.icrushiflush.diamond";
        else if (selectedTier == 5) selectedSku = "com.icrushiflush.bonanza";
        else if (selectedTier == 6) selectedSku = "com.icrushiflush.dynamite";

        HashMap<String, String> map = new HashMap<>();
        map.put("Bought", selectedSku);
        // The entry point decides which analytics event gets the map holding the chosen SKU.
        if(clickedWhat==11) {
            AnalyticsTracker.trackEventWithParams(getString(R.string.log_gift_buy_point_history), map, false);
        }else{
            AnalyticsTracker.trackEventWithParams(getString(R.string.log_gift_buy), map, false);

        }
        // A failed consume is retried before a new purchase is started
        if (retryPurchase && inventory != null) {

            AppUtils.showProgressDialog(GoogleWalletActivity.this,"Syncing your data with Goolge. Please wait...");
            billingHelper.consumeAsync(inventory.getPurchase(selectedSku), consumeListener);
        } else {
            // Every purchase call here uses request code 10001 and purchaseListener, so the
            // listener tells purchases apart only by SKU.
            billingHelper.launchPurchaseFlow(this, selectedSku, 10001,
                    purchaseListener, "");
        }
    }

    /**
     * Refuses while subscribed or when the level is 4 or more, otherwise starts a purchase of
     * selectedSku.
     */
    public void onBuyGasButtonClicked(View arg0) {
        if (hasInfiniteGas) {
            showError("No need! You're subscribed to infinite gas. Isn't that awesome?");
            return;
        }

        if (tankLevel >= 4) {
            showError("Your tank is full. Drive around a bit!");
            return;
        }
        // launch the gas purchase UI flow.
        // We will be notified of completion via purchaseListener
        billingHelper.launchPurchaseFlow(this, selectedSku, 10001,
                purchaseListener, "");
    }

    public void onUpgradeAppButtonClicked(View arg0) {

        // Uses the same request code and listener as the credit purchase; purchaseListener ignores
        // this SKU.
        billingHelper.launchPurchaseFlow(this, "premium", 10001,
                purchaseListener, "");
    }

    // "Subscribe to infinite gas" button clicked. Start purchase flow for subscription.
    public void onInfiniteGasButtonClicked(View arg0) {
        // Subscriptions are bought with the subs item type, so devices whose billing lacks
        // subscription support are stopped before the flow opens.
        if (!billingHelper.isSubscriptionsSupported()) {
            showError("Subscriptions not supported on your device yet. Sorry!");
            return;
        }


        // launch the purchase UI flow.
        // We will be notified of completion via purchaseListener
        billingHelper.launchPurchaseFlow(this, "infinite_gas",
                "subs",
                10001, purchaseListener, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the helper is disposed are dropped, including those not meant
        // for billing.
        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Drives the gas tank, consuming one tankful. You must own gas to drive.
    public void onDriveButtonClicked(View arg0) {

        // do we have the precious gas?
        if (!hasInfiniteGas && tankLevel <= 0) {
            // Without a subscription, a level of 0 or less refuses to drive and changes nothing.
            showMessage("Oh, no! You are out of gas! Try buying some!");
            return;
        }


        // we have gas. consume it and update our UI.
        if (!hasInfiniteGas) {
            // Example: a level of 3 becomes 2; subscribers keep their level.
            --tankLevel;
        }

        // The level is written even when a subscription left it unchanged.
        saveTank();
        showMessage("Vroooom, you drove a few miles.");

        updateTankView();
    }


    public void updateTankView() {
    }

    // Every purchase is accepted as authentic
    boolean verifyPurchase(Purchase purchase) {
        purchase.validate();
        return true;
    }

    void showError(String msg) {
        // Logs under a fixed tag, then shows the same text in a dialog prefixed with Error.
        Log.e("TrivialDrive", "**** TrivialDrive Error: " + msg);
        showMessage("Error: " + msg);
    }

    void showMessage(String msg) {
        // A neutral button with a null listener only dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(msg);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    void saveTank() {
        // getPreferences uses a file private to this activity class, and commit writes
        // synchronously before returning.
        SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
        spe.putInt("tank", tankLevel);
        spe.commit();
    }

    @Override
    public void onBackPressed() {

        // If the default back handling throws, the activity is closed directly instead.
        try {

            super.onBackPressed();
            AppUtils.getAndroidId(GoogleWalletActivity.this);
        } catch (Exception e) {

            finish();

        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int id) {

        // Any failed request ends the wait; a timeout gets its own message and every other error a
        // generic one.
        AppUtils.dismissProgressDialog();
        if (volleyError instanceof TimeoutError) {
            AdHelper.showAlert(GoogleWalletActivity.this, getString(R.string.error_timeout));
        } else {
            AdHelper.showAlert(GoogleWalletActivity.this, "Oops something went wrong. Trying again. Please wait...");

        }

    }

    @Override
    public void onResponse(Map map, int id) {

    }

    @Override
    public void onResponse(Object object, int id) {

        // Dismissed before dispatch, so both the credit response and the sync response end the
        // progress dialog.
        AppUtils.dismissProgressDialog();

        // Request ids choose the branch: 28 comes from either sync method, 16 from requestCredits.
        if (object == null) {
            AdHelper.showAlert(GoogleWalletActivity.this, "Oops something went wrong. Trying again. Please try again...");
        } else if (id == 28) {

            SuccessModel successModel = (SuccessModel) object;
            // A false status leaves the screen as it is, with no message.
            if (successModel.getSuccessStatus()) {
                Bundle params = new Bundle();
                pointsEarned = successModel.getPoints();
                // The server's balance is stored and then read back for the label, so the label
                // shows exactly what was stored.
                PrefsStore.putLong("cashInHand", successModel.getCashInHands());
                totalCashText.setText(AppUtils.formatCrushPoints(PrefsStore.getLong("cashInHand")));

                // The points granted are logged as the price in INR for an ecommerce_purchase
                // event.
                params.putLong("price", pointsEarned);
                params.putString("currency", "INR");
                params.putString("item_name", "Gift");
                ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("ecommerce_purchase", params);
                // Called only after the server confirms the purchase.
                ICrushIFlushApp.getInstance().clearPurchaseState();
                showSuccessDialog();

            }

        } else if (id == 16) {
            CreditsArrayModel creditsArrayModel = (CreditsArrayModel) object;
            // The list is appended to rather than replaced; while it stays empty the progress
            // layout remains and the content stays hidden.
            creditsList.addAll(Arrays.asList(creditsArrayModel.getLstCredits()));
            if (creditsList.size() > 0) {
                progressLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                showCreditPrices();
            }
        }

    }

    /**
     * Sends the credit list request with id 16 so onResponse routes it to the credit branch.
     */
    private void requestCredits() {

        if (AdHelper.isNetworkConnected(this)) {

            creditsRequest = new GsonRequest<CreditsArrayModel>(0,
                    "http://api.backend.example:8082/api-rest/index.php/useraction/showcredits", this, this, 16,
                    CreditsArrayModel.class);

            AppUtils.setRetryPolicy(creditsRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(creditsRequest);


        } else {
            // Nothing can be shown without the credit list, so the screen closes.
            AdHelper.showAlert(this, getString(R.string.no_internet));
            finish();
        }

    }

    /**
     * Reports a completed payment from payWithPaytm with id 28; because payWithPaytm set
     * purchaseType to 1, the order id and stored TOKEN are added as orderId and custId.
     */
    private void syncCreditPurchase(String orderId) {

        if (AdHelper.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(GoogleWalletActivity.this, "Synching your purchase. Please wait...");


            purchaseRequest = new GsonRequest<SuccessModel>(1,
                    "http://api.backend.example:8082/api-rest/index.php/useraction/purchasecredits/", this, this, 28,
                    SuccessModel.class);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("creditId", selectedCreditId);
            params.put("userId", PrefsStore.getString("userId"));
            if(purchaseType==1){
                params.put("orderId", orderId);
                params.put("custId", PrefsStore.getString("TOKEN"));
            }


            purchaseRequest.setParams(params);
            AppUtils.setRetryPolicy(purchaseRequest);
            ICrushIFlushApp.getInstance().addToRequestQueue(purchaseRequest, null);


        } else {
            // Without a connection only an alert is shown and no request is queued.
            AdHelper.showAlert(this, getString(R.string.no_internet));

        }

    }

    /**
     * Reports a billing purchase with id 28, sending only creditId and userId.
     */
    private void syncPurchase() {

        if (AdHelper.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(GoogleWalletActivity.this, "Synching your purchase. Please wait...");


            purchaseRequest = new GsonRequest<SuccessModel>(1,
                    "http://api.backend.example:8082/api-rest/index.php/useraction/purchasecredits/", this, this, 28,
                    SuccessModel.class);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("creditId", selectedCreditId);
            params.put("userId", PrefsStore.getString("userId"));

            purchaseRequest.setParams(params);
            AppUtils.setRetryPolicy(purchaseRequest);
            ICrushIFlushApp.getInstance().addToRequestQueue(purchaseRequest, null);


        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));

        }

    }

    /**
     * Value labels take points by list index: first from 0, third from 1, second from 2, then 3, 4
     * and 5 in order. Prices come from SKU details: first silver, second platinum, third gold,
     * fourth diamond, fifth bonanza, sixth dynamite.
     */
    private void showCreditPrices() {
        firstValueText.setText(AppUtils.formatCrushPoints(creditsList.get(0).getPoints()));
        // The shout-out value is fixed at 5000 points rather than read from the list.
        shoutOutValueText.setText(AppUtils.formatCrushPoints(5000L));
        thirdValueText.setText(AppUtils.formatCrushPoints(creditsList.get(1).getPoints()));
        secondValueText.setText(AppUtils.formatCrushPoints(creditsList.get(2).getPoints()));
        // Index 4 is the bonanza pack that selectDefaultGift preselects, so a buy without any tap
        // sends the bonanza credit id.
        selectedCreditId = creditsList.get(4).getCreditId();

        AppUtils.logMessage("CreditID", "" + selectedCreditId);
        try {
            // A list without a fourth entry throws here, and the diamond pack is hidden; the next
            // two blocks do the same for bonanza and dynamite.
            fourthValueText.setText(AppUtils.formatCrushPoints(creditsList.get(3).getPoints()));
        } catch (Exception e) {
            diamondLayout.setVisibility(View.GONE);
        }

        try {
            fifthValueText.setText(AppUtils.formatCrushPoints(creditsList.get(4).getPoints()));
        } catch (Exception e) {
            bonanzaLayout.setVisibility(View.GONE);
        }
        try {
            sixthValueText.setText(AppUtils.formatCrushPoints(creditsList.get(5).getPoints()));
        } catch (Exception e) {
            dynamiteLayout.setVisibility(View.GONE);
        }

        // Prices are filled only once the inventory has been stored by inventoryListener.
        if (inventory != null) {

            firstPriceText.setText(AppUtils.trimNum(inventory.getSkuDetails("com.icrushiflush.silver").getPrice()));
            secondPriceText.setText(AppUtils.trimNum(inventory.getSkuDetails("com.icrushiflush.platinum").getPrice()));
            thirdPriceText.setText(AppUtils.trimNum(inventory.getSkuDetails("com.icrushiflush.gold").getPrice()));
            // Any exception while reading the diamond, bonanza or dynamite price is printed and
            // leaves that label unchanged.
            try {
                AppUtils.logMessage("TrivialDrive","Diamond" + inventory.getSkuDetails("com.icrushiflush.diamond").getPrice());
                fourthPriceText.setText(AppUtils.trimNum(inventory.getSkuDetails("com.icrushiflush.diamond").getPrice()));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                fifthPriceText.setText(AppUtils.trimNum(inventory.getSkuDetails("com.icrushiflush.bonanza").getPrice()));
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                sixthPriceText.setText(AppUtils.trimNum(inventory.getSkuDetails("com.icrushiflush.dynamite").getPrice()));
            }catch(Exception e){
                e.printStackTrace();
            }

        }


    }

    /**
     * Shows the points granted in a dialog that cannot be cancelled, so Got it is the only way
     * out, and it closes the screen with RESULT_OK.
     */
    private void showSuccessDialog() {

        View rootView = LayoutInflater.from(GoogleWalletActivity.this).inflate(R.layout.dialog_success_purchase, null);
        FrameLayout gotItLayout = (FrameLayout) rootView.findViewById(R.id.btnGotIt);
        TextView successMessageView = (TextView) rootView.findViewById(R.id.txtSuccessMsg);
        successMessageView.setText(AppUtils.getPurchaseMessage(pointsEarned));
        successMessageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        gotItLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                successDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });

        successDialog = new AlertDialog.Builder(GoogleWalletActivity.this).setView(rootView).create();
        // The window background is made transparent so only the inflated layout is seen.
        successDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        successDialog.setCancelable(false);
        successDialog.show();
    }

    @Override
    public void onClick(View view) {

        // Pack taps set the tier, set the credit id and move the highlight; btnBuy and
        // txtGoogleWallet both call buySelectedCredit, and txtPaytm pays through the gateway.
        switch (view.getId()) {
            case R.id.btnBuy:

               buySelectedCredit();

                break;

            case R.id.btnShoutOut:
                // Stops the button animation and opens the share screen; nothing is bought on this
                // path.
                shoutOutAnimation.stop();
                startActivity(new Intent(GoogleWalletActivity.this, ShareActivity.class));
                AnalyticsTracker.trackEvent(getResources().getString(R.string.log_shout_buy), false);
                break;

            case R.id.layoutBonanza:

                selectedTier = 5;
                selectedCreditId = creditsList.get(4).getCreditId();
                clearGiftSelection();
                bonanzaImage.setSelected(true);

                break;

            case R.id.layoutDiamond:
                selectedTier = 4;
                selectedCreditId = creditsList.get(3).getCreditId();
                clearGiftSelection();
                diamondImage.setSelected(true);
                break;

            case R.id.layoutDynamite:
                selectedTier = 6;
                selectedCreditId = creditsList.get(5).getCreditId();
                clearGiftSelection();
                dynamiteImage.setSelected(true);
                break;

            case R.id.layoutGold:

                selectedTier = 1;
                selectedCreditId = creditsList.get(1).getCreditId();
                clearGiftSelection();

                goldImage.setSelected(true);
                break;

            case R.id.layoutPlatinum:
                selectedTier = 3;
                selectedCreditId = creditsList.get(2).getCreditId();
                clearGiftSelection();

                platinumImage.setSelected(true);
                break;

            case R.id.layoutShoutOut:
                // The shout-out tier sets no credit id, so the id from the previous selection
                // stays.
                selectedTier = 7;

                clearGiftSelection();

                shoutOutImage.setSelected(true);
                break;

            case R.id.layoutSilver:
                selectedTier = 2;
                selectedCreditId = creditsList.get(0).getCreditId();
                clearGiftSelection();

                silverImage.setSelected(true);
                break;

            case R.id.txtGoogleWallet:
                buySelectedCredit();
                break;
            case R.id.txtPaytm:
                payWithPaytm();
                break;


        }
        // Logs the credit id after every tap.
        Log.d("CreditID", "" + selectedCreditId);
    }

    /**
     * Filled by payWithPaytm with the pack whose id matches selectedCreditId.
     */
    private CreditsModel selectedCredit = null;

    /**
     * Binds and styles every view, hides the content until the credit list arrives, wires
     * listeners, preselects bonanza, and schedules the scroll.
     */
    private void bindViews() {
         scrollView = (ScrollView) findViewById(R.id.layoutScroll);
        totalCashText = (TextView) findViewById(R.id.txtTotalCash);
        totalCashText.setText(AppUtils.formatCrushPoints(PrefsStore.getLong("cashInHand")));

        creditsList = new ArrayList<>();
        firstValueText = (TextView) findViewById(R.id.txtCreditValueFirst);
        secondValueText = (TextView) findViewById(R.id.txtCreditValueSecond);
        thirdValueText = (TextView) findViewById(R.id.txtCreditValueThird);
        fourthValueText = (TextView) findViewById(R.id.txtCreditValueFourth);
        fifthValueText = (TextView) findViewById(R.id.txtCreditValueFifth);
        sixthValueText = (TextView) findViewById(R.id.txtCreditValueSixth);

        buyText  = (TextView)findViewById(R.id.txtBuyText);
        paytmButton = (TextView)findViewById(R.id.txtPaytm);
        googleWalletButton = (TextView)findViewById(R.id.txtGoogleWallet);

        shoutOutValueText = (TextView) findViewById(R.id.txtShoutOutValue);

        contentLayout = (LinearLayout) findViewById(R.id.parentGoogle);


        // Stays hidden until the credit response in onResponse makes it visible and removes the
        // progress layout.
        contentLayout.setVisibility(View.INVISIBLE);



        headerLayout = (LinearLayout) findViewById(R.id.header);

        firstPriceText = (TextView) findViewById(R.id.txtCreditPriceFirst);
        secondPriceText = (TextView) findViewById(R.id.txtCreditPriceSecond);
        thirdPriceText = (TextView) findViewById(R.id.txtCreditPriceThird);
        fourthPriceText = (TextView) findViewById(R.id.txtCreditPriceFourth);
        fifthPriceText = (TextView) findViewById(R.id.txtCreditPriceFifth);
        sixthPriceText = (TextView) findViewById(R.id.txtCreditPriceSixth);
        giftFlipper = (ViewFlipper) findViewById(R.id.flipGifts);
        giftFlipper.setDisplayedChild(0);


        shoutOutPriceText = (TextView) findViewById(R.id.txtShoutOutPrice);

        AppUtils.applyThinFont(this, totalCashText);
        AppUtils.applyThinFont(this, firstValueText);
        AppUtils.applyThinFont(this, secondValueText);
        AppUtils.applyThinFont(this, thirdValueText);
        AppUtils.applyThinFont(this, fourthValueText);
        AppUtils.applyThinFont(this, fifthValueText);
        AppUtils.applyThinFont(this, sixthValueText);
        AppUtils.applyThinFont(this, firstPriceText);
        AppUtils.applyThinFont(this, secondPriceText);
        AppUtils.applyThinFont(this, thirdPriceText);
        AppUtils.applyThinFont(this, fourthPriceText);
        AppUtils.applyThinFont(this, fifthPriceText);
        AppUtils.applyThinFont(this, sixthPriceText);

        AppUtils.applyThinFont(this, shoutOutPriceText);
        AppUtils.applyThinFont(this, shoutOutValueText);
        AppUtils.applyRegularFont(this, findViewById(R.id.txtCreditLabelFirst));
        AppUtils.applyRegularFont(this, findViewById(R.id.txtCreditLabelSecond));
        AppUtils.applyRegularFont(this, findViewById(R.id.txtCreditLabelThird));
        AppUtils.applyRegularFont(this, findViewById(R.id.txtCreditLabelFourth));
        AppUtils.applyRegularFont(this, findViewById(R.id.txtCreditLabelFifth));
        AppUtils.applyRegularFont(this, findViewById(R.id.txtCreditLabelSixth));

        AppUtils.applyRegularFont(this, findViewById(R.id.txtShoutOutLabel));

        AppUtils.applyThinFont(this,buyText);
        AppUtils.applyRegularFont(this,paytmButton);
        AppUtils.applyRegularFont(this,googleWalletButton);

        progressLayout = (LinearLayout) findViewById(R.id.progressBar);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pg);
        // Tints the spinner's indeterminate drawable with the primary yellow.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_yellow), PorterDuff.Mode.SRC_IN);

        buyButton = (ImageView) findViewById(R.id.btnBuy);
        shoutOutButton = (ImageView) findViewById(R.id.btnShoutOut);
        // The button's drawable must be an AnimationDrawable for this cast to succeed.
        shoutOutAnimation = (AnimationDrawable) shoutOutButton.getDrawable();

        silverImage = (ImageView) findViewById(R.id.imgSilver);
        platinumImage = (ImageView) findViewById(R.id.imgPlatinum);
        goldImage = (ImageView) findViewById(R.id.imgGold);
        diamondImage = (ImageView) findViewById(R.id.imgDiamond);
        bonanzaImage = (ImageView) findViewById(R.id.imgBonanza);
        dynamiteImage = (ImageView) findViewById(R.id.imgDynamite);
        shoutOutImage = (ImageView) findViewById(R.id.imgShoutOut);
        silverLayout = (LinearLayout) findViewById(R.id.layoutSilver);
        platinumLayout = (LinearLayout) findViewById(R.id.layoutPlatinum);
        goldLayout = (LinearLayout) findViewById(R.id.layoutGold);
        diamondLayout = (LinearLayout) findViewById(R.id.layoutDiamond);
        bonanzaLayout = (LinearLayout) findViewById(R.id.layoutBonanza);
        dynamiteLayout = (LinearLayout) findViewById(R.id.layoutDynamite);
        shoutOutLayout = (LinearLayout) findViewById(R.id.layoutShoutOut);


        silverLayout.setOnClickListener(this);
        platinumLayout.setOnClickListener(this);
        goldLayout.setOnClickListener(this);
        shoutOutLayout.setOnClickListener(this);
        diamondLayout.setOnClickListener(this);
        bonanzaLayout.setOnClickListener(this);
        dynamiteLayout.setOnClickListener(this);
        // The buy and shout-out buttons get a touch listener built with this activity, while the
        // pack layouts and the two payment buttons use plain click listeners.
        buyButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        shoutOutButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        paytmButton.setOnClickListener(this);
        googleWalletButton.setOnClickListener(this);

        // Clearing first guarantees that only the bonanza pack is highlighted when the screen
        // opens.
        clearGiftSelection();
        selectDefaultGift();
        AppUtils.logMessage("TrivialDrive",""+selectedTier);
        // Posted so the scroll runs after the first layout pass, moving the view 250 pixels down.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(0,250);
            }
        });
    }

    private ScrollView scrollView;

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void selectDefaultGift() {

        // Tier 5 maps to the bonanza SKU; the matching credit id is set later in showCreditPrices.
        selectedTier = 5;
        bonanzaImage.setSelected(true);

    }

    private void clearGiftSelection() {
        // Deselects all seven images so that, after each tap, only the image the caller selects
        // next is highlighted.
        shoutOutImage.setSelected(false);
        silverImage.setSelected(false);
        goldImage.setSelected(false);
        platinumImage.setSelected(false);
        diamondImage.setSelected(false);
        bonanzaImage.setSelected(false);
        dynamiteImage.setSelected(false);
    }
    public void payWithPaytm(){

        // Credit ids are compared ignoring case, and the first match wins.
        for(CreditsModel creditsModel:creditsList){
            if(creditsModel.getCreditId().equalsIgnoreCase(selectedCreditId)){
                selectedCredit = creditsModel;
                break;
            }
        }
        if(selectedCredit!=null){


            // Marks this purchase as a gateway one so syncCreditPurchase adds the order fields.
            purchaseType = 1;

            com.paytm.pgsdk.PaytmPGService paytm = com.paytm.pgsdk.PaytmPGService.getProductionService();


            Map hashMap = new HashMap();

            // The current time serves as the order id
            String orderz = System.currentTimeMillis() + "";
            // The same string is captured by the callback below and sent to the server as orderId.
            hashMap.put("ORDER_ID", orderz);


            hashMap.put("MID", "YOUR_PAYTM_MID");

            // Concatenating with an empty string turns a missing token into the text null rather
            // than a null value.
            hashMap.put("CUST_ID", PrefsStore.getString("TOKEN") + "");

            hashMap.put("CHANNEL_ID", "WAP");

            hashMap.put("INDUSTRY_TYPE_ID", "Retail");

            hashMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
            // The amount charged comes from the selected pack's own gateway amount, not from the
            // billing prices shown on screen.
            hashMap.put("TXN_AMOUNT", "" + selectedCredit.getPaytmAmount() + "");

            hashMap.put("THEME", "merchant");


            com.paytm.pgsdk.PaytmOrder Order = new com.paytm.pgsdk.PaytmOrder(hashMap);

            // The merchant object names the backend endpoints that generate and verify the order
            // checksum.
            paytm.initialize(Order, new com.paytm.pgsdk.PaytmMerchant("https://www.backend.example/third_party/paytm/generateChecksum.php",
                    "https://www.backend.example/third_party/paytm/verifyChecksum.php"), null);
            paytm.startPaymentTransaction(GoogleWalletActivity.this, true,true, new com.paytm.pgsdk.PaytmPaymentTransactionCallback() {


                @Override
                public void networkNotAvailable() {

                }
                @Override
                public void onTransactionSuccess(Bundle inResponse) {
                    // Only a successful transaction reaches the server; the order id from this
                    // call ties the payment to the sync.
                    Log.d("LOG", "Payment Transaction is successful " + inResponse);
                    Toast.makeText(getApplicationContext(), "Payment Transaction is successful ", Toast.LENGTH_LONG).show();
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_success), false);

                    syncCreditPurchase(orderz);
                }
                @Override
                public void onBackPressedCancelTransaction() {
                }

                @Override
                public void someUIErrorOccurred(String inErrorMessage) {
                    // This and the callbacks below only show a toast and log a failure event with
                    // the reason, and no sync request is sent.
                    Toast.makeText(getApplicationContext(), "Unknown error occurred. Please try again", Toast.LENGTH_LONG).show();
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + inErrorMessage, false);

                }

                @Override
                public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                    Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                    Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + inErrorMessage, false);


                }

                @Override
                public void clientAuthenticationFailed(String s) {
                    Toast.makeText(getBaseContext(), "Authentication failed. Please try again", Toast.LENGTH_LONG).show();
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + s, false);

                }

                @Override
                public void onErrorLoadingWebPage(int i, String s, String s1) {
                    Toast.makeText(getBaseContext(), "Error loading payment page. Please try again", Toast.LENGTH_LONG).show();
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + s, false);

                }
            });
        }

    }
}
