package com.app.icrushiflushapp.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.FacesPagerAdapter;
import com.app.icrushiflushapp.adapters.GiftAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.UnscrollableViewPager;
import com.app.icrushiflushapp.custom.slidebottompanel.SlideBottomPanel;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.CrushFlushResponse;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.SendGiftResponseModel;
import com.app.icrushiflushapp.profile.ProfileFragment;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen the app lives on: one page per face of ICrushIFlushApp.faces, with crush, flush and
 * gifts for the face shown, and the toolbar menu to the other screens.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName();
    private static final String PERFORM_ACTION_URL =
            "http://api.service.example:8082/api-rest/index.php/useraction/performaction";

    public static int bottomPanelOffsetPx;

    private List<FacesModel> faces;
    private UnscrollableViewPager homePager;
    private FacesPagerAdapter pagerAdapter;
    private LinearLayout actionsLayout;
    private ImageView iflushButton, icrushButton, sendGiftButton, crushedImage, flushedImage,
            fullGiftingImage, detailsBottomView;
    private TextView adButton, noFacesText, giftUserNameText, totalCfText, giftCountText, giftAmountText;
    private View giftSendButton, buyCoinsButton;
    private SlideBottomPanel slideBottomPanel;
    private ViewFlipper giftFlipper;
    private GridView giftGrid;
    private GiftAdapter giftAdapter;
    private List<GiftModel> giftList;
    private long cashInHand, giftTotal, giftCount;
    private String userId;
    private int lastAction = 0;
    private boolean detailsMode = false;
    private long lastClickTime = 0;
    private NativeAd firstFbNativeAd, secondFbNativeAd;
    private boolean usingSecondFbAd = false;
    private InMobiNative inMobiNativeAd;
    private Dialog updateDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getBooleanExtra("FINISH", false)) {
            finish();
        } else {
            AnalyticsTracker.trackScreen(getString(R.string.ga_home));

            bottomPanelOffsetPx = (int) AppUtils2.dpToPx(180, this);
            userId = PrefsStore.getString("userId");
            faces = ICrushIFlushApp.getInstance().faces;

            initAds();
            initViews();
            showPopupIfNeeded();
        }
    }

    private void initViews() {
        detailsBottomView = (ImageView) findViewById(R.id.details_bottom);
        actionsLayout = (LinearLayout) findViewById(R.id.layoutActions);
        iflushButton = (ImageView) findViewById(R.id.img_btn_iflush);
        icrushButton = (ImageView) findViewById(R.id.img_btn_icrush);
        sendGiftButton = (ImageView) findViewById(R.id.img_btn_send_gift);
        crushedImage = (ImageView) findViewById(R.id.imgCrushed);
        flushedImage = (ImageView) findViewById(R.id.imgFlushed);
        adButton = (TextView) findViewById(R.id.txtAdAction);
        noFacesText = (TextView) findViewById(R.id.txtNoFaces);

        iflushButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        icrushButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        sendGiftButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        iflushButton.setOnClickListener(this);
        icrushButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);

        slideBottomPanel = (SlideBottomPanel) findViewById(R.id.sbv);
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        slideBottomPanel.post(new Runnable() {
            @Override
            public void run() {
                slideBottomPanel.setPanelHeight((int) (screenHeight * 0.70));
            }
        });

        fullGiftingImage = (ImageView) findViewById(R.id.layoutFullGifting);
        giftUserNameText = (TextView) findViewById(R.id.txtGiftUserName);
        totalCfText = (TextView) findViewById(R.id.txtTotalCf);
        giftCountText = (TextView) findViewById(R.id.txtGiftCount);
        giftAmountText = (TextView) findViewById(R.id.txtGiftAmount);
        AppUtils.applyRegularFont(this, giftUserNameText);
        AppUtils.applyRegularFont(this, totalCfText);
        AppUtils.applyRegularFont(this, giftCountText);
        AppUtils.applyRegularFont(this, giftAmountText);

        giftFlipper = (ViewFlipper) findViewById(R.id.flipGifts);
        giftFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        giftFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        giftSendButton = findViewById(R.id.imgGiftSend);
        buyCoinsButton = findViewById(R.id.imgBuyCf);
        giftSendButton.setOnClickListener(this);
        buyCoinsButton.setOnClickListener(this);

        giftList = new ArrayList<>();
        giftGrid = (GridView) findViewById(R.id.grid_view);
        giftAdapter = new GiftAdapter(this, giftList);
        giftGrid.setAdapter(giftAdapter);

        homePager = (UnscrollableViewPager) findViewById(R.id.homePager);
        pagerAdapter = new FacesPagerAdapter(this, getSupportFragmentManager(), faces);
        homePager.setAdapter(pagerAdapter);
        homePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateActionButtons();
                if (position < faces.size() && faces.get(position).isAdd()
                        && faces.get(position).getWhichAd() != FacesModel.ADD_IN_MOBI) {
                    // The page shown holds the active ad; the next ad page gets the other one.
                    usingSecondFbAd = !usingSecondFbAd;
                }
            }
        });

        updateActionButtons();
        refreshLayoutMode();
    }

    private void initAds() {
        firstFbNativeAd = new NativeAd(this, getString(R.string.ad_facebook_native_unit_id));
        firstFbNativeAd.setAdListener(new FbAdClickTracker(R.string.ad_facebook_native_unit_id));
        firstFbNativeAd.loadAd();
        secondFbNativeAd = new NativeAd(this, getString(R.string.ad_facebook_native_unit_id_2));
        secondFbNativeAd.setAdListener(new FbAdClickTracker(R.string.ad_facebook_native_unit_id_2));
        secondFbNativeAd.loadAd();

        inMobiNativeAd = new InMobiNative(this, 1474687368789L, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative ad) {
                AppUtils.logMessage(LOG_TAG, "InMobi native loaded");
            }

            @Override
            public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
                AppUtils.logMessage(LOG_TAG, "InMobi native failed - " + status.getMessage());
            }

            @Override
            public void onAdDismissed(InMobiNative ad) {
            }

            @Override
            public void onAdDisplayed(InMobiNative ad) {
            }

            @Override
            public void onUserLeftApplication(InMobiNative ad) {
            }
        });
        inMobiNativeAd.load();
    }

    /**
     * Reports a click on a Facebook native ad page to the server, as the interstitials do.
     */
    private class FbAdClickTracker implements AdListener {
        private final int adUnitId;

        FbAdClickTracker(int adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            AppUtils.logMessage(LOG_TAG, "Facebook native failed - " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdHelper.trackAdClick(getString(adUnitId), userId, HomeActivity.this);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    public NativeAd getActiveFbNativeAd() {
        return usingSecondFbAd ? secondFbNativeAd : firstFbNativeAd;
    }

    public boolean isUsingSecondFbAd() {
        return usingSecondFbAd;
    }

    public InMobiNative getInMobiNativeAd() {
        return inMobiNativeAd;
    }

    public TextView getAdButton() {
        return adButton;
    }

    public ImageView getFullGiftingImage() {
        return fullGiftingImage;
    }

    public View getDetailsBottomView() {
        return detailsBottomView;
    }

    public View getActionsLayout() {
        return actionsLayout;
    }

    public boolean isSlidingPaneOpen() {
        return slideBottomPanel.isPanelShowing();
    }

    /**
     * True while the activity is in the details mode of a face, the mode toggleMode switches to.
     */
    public boolean isDetailsMode() {
        return detailsMode;
    }

    public void resetViewPagerState() {
        detailsMode = false;
        refreshLayoutMode();
    }

    /**
     * Called by the face page when it swaps between its picture and its details.
     */
    public void toggleMode() {
        detailsMode = !detailsMode;
        refreshLayoutMode();
    }

    /**
     * Applies the current mode: faces are swiped only outside the details, where the toolbar's
     * up button leads back.
     */
    public void refreshLayoutMode() {
        homePager.setPagingEnabled(!detailsMode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(detailsMode);
    }

    /**
     * The update popup first, then the rating dialog, then the VIP dialog, as the preferences set
     * by the loading screen ask. The update popup calls this again when it closes.
     */
    public void showPopupIfNeeded() {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        if (updateDialog == null && PrefsStore.getBoolean("showUpdatePopUp")) {
            updateDialog = AppUtils.createUpdatePopup(this);
            updateDialog.show();
        } else if (!PrefsStore.getBoolean("showRating") && PrefsStore.getInt("maxRating") > 0
                && PrefsStore.getInt("ratingCounter") >= PrefsStore.getInt("maxRating")) {
            AppUtils.createRatingDialog(this).show();
        } else if (PrefsStore.getBoolean("isVip") && !PrefsStore.getBoolean("showVip")
                && PrefsStore.getInt("maxVip") > 0
                && PrefsStore.getInt("vipCounter") >= PrefsStore.getInt("maxVip")) {
            PrefsStore.putBoolean("showVip", true);
            AppUtils.showVipDialog(this, PrefsStore.getString("nickName"));
        }
    }

    private void updateActionButtons() {
        int position = homePager.getCurrentItem();
        if (position < faces.size() && faces.get(position).isAdd()) {
            actionsLayout.setVisibility(View.GONE);
            adButton.setVisibility(View.VISIBLE);
            noFacesText.setVisibility(View.GONE);
        } else if (position < faces.size()) {
            actionsLayout.setVisibility(View.VISIBLE);
            adButton.setVisibility(View.GONE);
            noFacesText.setVisibility(View.GONE);
        } else {
            actionsLayout.setVisibility(View.GONE);
            adButton.setVisibility(View.GONE);
            noFacesText.setVisibility(View.VISIBLE);
        }
    }

    private Fragment getCurrentFragment() {
        return (Fragment) pagerAdapter.instantiateItem(homePager, homePager.getCurrentItem());
    }

    private FacesModel getCurrentFace() {
        int position = homePager.getCurrentItem();
        if (position < faces.size() && !faces.get(position).isAdd()) {
            return faces.get(position);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_my_crushes) {
            openGrid(100);
        } else if (id == R.id.action_my_flushes) {
            openGrid(200);
        } else if (id == R.id.action_mutual) {
            openGrid(300);
        } else if (id == R.id.action_gifts) {
            openScreen(new Intent(this, AllGiftsActivity.class));
        } else if (id == R.id.action_chats) {
            openScreen(new Intent(this, ChatActivity.class));
        } else if (id == R.id.action_points) {
            if (AdHelper.isNetworkConnected(this)) {
                ICrushIFlushApp.getInstance().contestStatus = 0;
                openScreen(new Intent(this, PointsHistoryActivity.class));
            } else {
                AdHelper.showAlert(this, getString(R.string.no_internet));
            }
        } else if (id == R.id.action_my_profile) {
            openScreen(new Intent(this, UserProfileActivity.class));
        } else if (id == R.id.action_settings) {
            openScreen(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_share) {
            openScreen(new Intent(this, ShareActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void openGrid(int clickedWhat) {
        Intent intent = new Intent(this, MyGirdCrushesActivity.class);
        intent.putExtra("clickedWhat", clickedWhat);
        openScreen(intent);
    }

    private void openScreen(Intent intent) {
        startActivity(intent);
        AppUtils.applyRightToLeftTransition(this);
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        FacesModel face = getCurrentFace();

        switch (v.getId()) {
            case R.id.img_btn_iflush:
                if (face == null) {
                    return;
                }
                if (AdHelper.isNetworkConnected(this)) {
                    lastAction = 2;
                    ICrushIFlushApp.getInstance().addPointsForAction(this, 20);
                    performAction("2", face.getUserId());
                    animateCrushFlush(false);
                } else {
                    AdHelper.showAlert(this, getString(R.string.no_internet));
                }
                break;
            case R.id.img_btn_icrush:
                if (face == null) {
                    return;
                }
                if (AdHelper.isNetworkConnected(this)) {
                    lastAction = 1;
                    ICrushIFlushApp.getInstance().addPointsForAction(this, 10);
                    performAction("1", face.getUserId());
                    animateCrushFlush(true);
                } else {
                    AdHelper.showAlert(this, getString(R.string.no_internet));
                }
                break;
            case R.id.img_btn_send_gift:
                if (face != null) {
                    openGiftPanel(face);
                }
                break;
            case R.id.imgBuyCf: {
                AnalyticsTracker.trackEvent(getString(R.string.log_buy_from_gifts), true);
                Intent buyCoinsIntent = new Intent(this, GoogleWalletActivity.class);
                buyCoinsIntent.putExtra("BUYTYPE", false);
                buyCoinsIntent.putExtra("clickedWhat", 12);
                startActivityForResult(buyCoinsIntent, 205);
                AppUtils.applyRightToLeftTransition(this);
                break;
            }
            case R.id.imgGiftSend:
                if (face != null) {
                    sendGifts(face.getUserId());
                }
                break;
        }
    }

    private void openGiftPanel(FacesModel face) {
        cashInHand = PrefsStore.getLong("cashInHand");
        totalCfText.setText(AppUtils.formatCrushPoints(cashInHand) + AppUtils.getCreditsSuffix());
        giftUserNameText.setText(face.getNickName());

        giftList.clear();
        giftList.addAll(ICrushIFlushApp.getInstance().buildGiftList(this));
        for (GiftModel model : giftList) {
            model.setIsAdded(false);
        }
        updateGiftTotals();

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ProfileFragment && fragment.isAdded()) {
            ((ProfileFragment) fragment).updateHomeBackground();
        }

        slideBottomPanel.showPanel();
    }

    public void updateGiftTotals() {
        giftTotal = 0;
        giftCount = 0;

        for (GiftModel model : giftList) {
            if (model.getIsAdded()) {
                giftTotal += Long.parseLong(model.getGiftPrice());
                giftCount++;
            }
        }

        giftCountText.setText(String.valueOf(giftCount));
        giftAmountText.setText(String.valueOf(giftTotal));

        giftSendButton.setEnabled(giftCount > 0);

        if (giftTotal > cashInHand) {
            if (giftFlipper.getDisplayedChild() != 1) {
                giftFlipper.setDisplayedChild(1);
            }
        } else {
            if (giftFlipper.getDisplayedChild() != 0) {
                giftFlipper.setDisplayedChild(0);
            }
        }
        giftAdapter.notifyDataSetChanged();
    }

    private void sendGifts(String toUserId) {
        if (AdHelper.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(this, getString(R.string.progress_sending_gifts));

            GsonRequest<SendGiftResponseModel> request = new GsonRequest<>(1, PERFORM_ACTION_URL,
                    this, this, 6, SendGiftResponseModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("toUserId", toUserId);
            params.put("fromUserId", userId);
            params.put("actionType", "3");

            StringBuilder gifts = new StringBuilder();
            for (GiftModel model : giftList) {
                if (model.getIsAdded()) {
                    gifts.append(model.getGiftId()).append(",");
                }
            }
            params.put("lstGifts", gifts.toString());
            request.setParams(params);
            AppUtils.setRetryPolicy(request);
            ICrushIFlushApp.getInstance().getRequestQueue().add(request);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    public void performAction(String type, String toUserId) {
        if (AdHelper.isNetworkConnected(this)) {
            GsonRequest<CrushFlushResponse> request = new GsonRequest<>(1, PERFORM_ACTION_URL,
                    this, this, 24, CrushFlushResponse.class);
            Map<String, String> params = new HashMap<>();
            params.put("fromUserId", userId);
            params.put("toUserId", toUserId);
            params.put("actionType", type);
            request.setParams(params);
            AppUtils.setRetryPolicy(request);
            ICrushIFlushApp.getInstance().getRequestQueue().add(request);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Stamps the face as crushed or flushed, then takes it off the pager.
     */
    private void animateCrushFlush(boolean isCrush) {
        final ImageView stamp = isCrush ? crushedImage : flushedImage;
        stamp.setVisibility(View.VISIBLE);
        homePager.setPagingEnabled(false);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(stamp, "alpha", 1, 0.75f).setDuration(250),
                ObjectAnimator.ofFloat(stamp, "scaleX", .75f, 1f, 1.3f).setDuration(250),
                ObjectAnimator.ofFloat(stamp, "scaleY", .75f, 1f, 1.3f).setDuration(250)
        );
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                stamp.setVisibility(View.INVISIBLE);
                removeCurrentFace();
            }
        });
        animSet.start();
    }

    private void removeCurrentFace() {
        int position = homePager.getCurrentItem();
        if (position < faces.size()) {
            pagerAdapter.removeFace(position);
            ICrushIFlushApp.getInstance().storeFaces(faces);
        }
        resetViewPagerState();
        updateActionButtons();
    }

    @Override
    public void onBackPressed() {
        if (isSlidingPaneOpen()) {
            slideBottomPanel.hidePanel();
        } else if (detailsMode) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof ProfileFragment && fragment.isAdded()
                    && ((ProfileFragment) fragment).isMoreVisible()) {
                if (((ProfileFragment) fragment).scrollToTop()) {
                    ((ProfileFragment) fragment).toggleDetailsView();
                }
            } else {
                resetViewPagerState();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 205 && resultCode == RESULT_OK) {
            cashInHand = PrefsStore.getLong("cashInHand");
            totalCfText.setText(AppUtils.formatCrushPoints(cashInHand) + AppUtils.getCreditsSuffix());
            updateGiftTotals();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        AppUtils.dismissProgressDialog();
        if (error instanceof TimeoutError) {
            AppUtils2.checkServer(this, false);
        }
        if (requestCode == 6) {
            AdHelper.showAlert(this, "Oops something went wrong");
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        AppUtils.dismissProgressDialog();

        if (response == null) {
            Toast.makeText(this, "Oops something went wrong.", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 24) {
            CrushFlushResponse resp = (CrushFlushResponse) response;

            if (lastAction == 1) {
                ICrushIFlushApp.getInstance().setCrushFlag(true);
            } else if (lastAction == 2) {
                ICrushIFlushApp.getInstance().setFlushFlag(true);
            }

            if (resp.isMutual()) {
                ICrushIFlushApp.getInstance().decrementCrushSent(this);
                AppUtils.openUpdateNotification(this, resp.getToUserId(), resp.getImages(), resp.getName());
            }
        } else if (requestCode == 6) {
            SendGiftResponseModel resp = (SendGiftResponseModel) response;
            if (resp.isStatus()) {
                ICrushIFlushApp.getInstance().setMutualFlag(true);

                long remainingCash = cashInHand - giftTotal;
                PrefsStore.putLong("cashInHand", remainingCash);
                totalCfText.setText(AppUtils.formatCrushPoints(remainingCash) + AppUtils.getCreditsSuffix());

                if (resp.isMutual()) {
                    ICrushIFlushApp.getInstance().setContestFlag(true);
                    ICrushIFlushApp.getInstance().decrementCrushSentWithGift(this);
                    AppUtils.openUpdateNotification(this, resp.getToUserId(), resp.getImages(), resp.getName());
                }

                slideBottomPanel.hidePanel();
                animateCrushFlush(true);
            }
        }
    }

    @Override
    public void onResponse(Map map, int requestCode) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firstFbNativeAd != null) {
            firstFbNativeAd.destroy();
        }
        if (secondFbNativeAd != null) {
            secondFbNativeAd.destroy();
        }
    }
}
