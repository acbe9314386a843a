/*
 * Runs a swipeable pager of profile faces where the user can crush, flush, gift, report or chat
 * with the face on screen. Each action is posted through the app's shared request queue, and
 * replies are handled by the request code each request was built with. facesList is seeded from
 * the app-wide grid list for clickedWhat and backs every FacesPagerAdapter2 built here. A crush or
 * flush marks the current face, animates, and pages to a neighbour; when the pager settles, the
 * page-state listener removes the marked face and rebuilds the adapter. viewState and
 * applyViewState set toolbar items and paging, and the sliding bottom panel hosts the gift grid.
 */
package com.app.icrushiflushapp.activities;

import com.flurry.android.FlurryAgent;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.FacesPagerAdapter2;
import com.app.icrushiflushapp.adapters.GiftAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.custom.DepthPageTransformer;
import com.app.icrushiflushapp.custom.VerticalDepthPageTransformer;
import com.app.icrushiflushapp.custom.UnscrollableViewPager;
import com.app.icrushiflushapp.custom.slidebottompanel.SlideBottomPanel;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.CrushFlushResponse;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.GridFacesArrayModel;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.models.NotificationModel;
import com.app.icrushiflushapp.models.SendGiftResponseModel;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.profile.ProfileFragment2;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.app.icrushiflushapp.utils.DurationScroller;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagerTestActivity extends BaseActivity implements View.OnClickListener,
        RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {

    private static final String LOG_TAG = PagerTestActivity.class.getSimpleName();
    private String currentUserId, currentUserImage;
    private ImageView pointsAction, chatsAction, icrushButton,
            noFacesImage, iflushButton, homeAction, flagAction, sendGiftButton,
            giftSentImage, crushedImage, profilePicImage, fullGiftingImage,
            giftSendImage, buyCoinsImage;
    private TextView nickNameText, ageText, chatCountText,
            totalCfText, earnedPointsText, messagesText, noFacesHelpText, stopWatchText;
    private GsonRequest<GridFacesArrayModel> gridFacesRequest, gridFacesRetryRequest;
    private GsonRequest<SuccessModel> reportRequest;
    private GsonRequest<FacesModel> facesRequest;
    private GsonRequest<CrushFlushResponse> crushFlushRequest;
    /**
     * Page size passed to getFacePagePosition when a page of grid faces arrives in onResponse.
     */
    private final int facesPageSize = 8;
    private LinearLayout iflushLayout, icrushLayout, actionsLayout, giftSliderLayout, stopWatchLayout;
    private RelativeLayout chatLayout, giftBottomLayout;
    /**
     * isScrolling is true while the pager is dragging or settling, and it blocks taps, menu items
     * and clicks until the pager goes idle; every network reply and error also resets it to false.
     * isPendingReset is set when the gift-sent image is clicked and cleared after a marked face is
     * removed.
     */
    private boolean isLoadingFaces = false, isScrolling = false, isPendingReset = false;
    /**
     * Static, so its value outlives this activity and is shared with any other instance. It starts
     * at -1, so in a fresh process the first idle page always differs from it and counts toward
     * adCounter.
     */
    public static int lastPageIndex = -1;
    private FrameLayout loadingLayout, mainLayout, reportYesButton, reportNoButton;
    /**
     * Faces shown by the pager; only grid entries with type 0 are copied in. The same list object
     * is handed to each FacesPagerAdapter2 created here. Every removal in the page-state listener
     * is followed by notifyDataSetChanged or a new adapter.
     */
    private ArrayList<GridFacesModel> facesList;
    /**
     * clickedWhat comes from the launching intent (default 0). It selects button behaviour,
     * analytics events and which app-wide grid list is read and trimmed. position is the requested
     * start page (default -1). lastAction becomes 1 after a crush click and 2 after a flush click,
     * and it picks which app flag is set when the action completes.
     */
    private int clickedWhat, position, lastAction = 0;
    private String userId, matchUserId, matchUserImage;
    private UnscrollableViewPager homePager;
    private FacesPagerAdapter2 pagerAdapter;
    private Toolbar toolbar;
    private Dialog reportDialog;
    private EditText reportReasonInput;
    private GridView giftGrid;
    private GiftAdapter giftAdapter;
    /**
     * cashInHand is the balance read from preferences when the gift panel opens or a purchase
     * returns. giftTotal and giftCount are recomputed by updateGiftTotals from the gifts currently
     * marked as added.
     */
    private long cashInHand, giftTotal, giftCount;
    private IntentFilter chatFilter;
    /**
     * Time of the last accepted click on the elapsed-realtime clock; onClick drops any click that
     * comes within 1000 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * isAnimating is set while a crush or flush runs and cleared once the marked face is removed.
     * isIcrushAnimation records which of the two was started last.
     */
    private boolean isAnimating, isIcrushAnimation;
    /**
     * Counts settled page changes and forward removals. onPageSelected shows an interstitial and
     * resets it to 0 once it reaches the facesFreq preference.
     */
    private int adCounter;
    private ImageView flushedImage;
    private View divider, coinImage;
    private ViewFlipper giftFlipper;
    private TextView timerText, giftCountText, giftAmountText;
    private int screenHeight;
    private List<GiftModel> giftList;
    /**
     * isDeletingLast is set when the face being removed sits on the last page. In that case the
     * pager moves backwards, so the settle handler must look one page ahead of the current item
     * instead of one behind.
     */
    private boolean isTouchLocked = false, isDeletingLast = false;
    /**
     * Selects the toolbar layout applied by applyViewState; 104, 105 and 106 are the only values
     * it handles, and the activity starts at 104.
     */
    public int viewState = 104;
    private InterstitialAd interstitialAd;
    /**
     * Candidate interstitial unit ids, filled in initAds; one of them is picked at random for each
     * activity instance.
     */
    public List<String> adUnitIds;
    private SlideBottomPanel slideBottomPanel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pager;
    }

    /**
     * The launch extras are read before the FINISH check, so an intent that only closes the
     * activity still sets clickedWhat, position and userId. In the FINISH case no view, adapter or
     * listener is set up for this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "On Create of PagerTestActivity");

        AnalyticsTracker.trackScreen(getString(R.string.ga_home));

        // Stores what AppUtils2.dpToPx returns for 180 and this context in the static field, so
        // the value is refreshed on every create and can be read without an instance.
        bottomPanelOffsetPx = (int) AppUtils2.dpToPx(180, this);

        clickedWhat = this.getIntent().getIntExtra("clickedWhat", 0);
        position = this.getIntent().getIntExtra("POSITION", -1);
        userId = PrefsStore.getString("userId");

        if (this.getIntent() != null && this.getIntent().getBooleanExtra("FINISH", false)) {
            finish();
        } else {
            FlurryAgent.onStartSession(this);

            chatFilter = new IntentFilter("UPDATE_CHAT");

            userId = PrefsStore.getString("userId");

            // The gift list is fetched before initViews because the GiftAdapter, the selection
            // totals and sendGifts all iterate it.
            giftList = ICrushIFlushApp.getInstance().getGifts(this);

            initViews();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    /**
     * true returns the gift bottom layout and false the action buttons; animateSwapViews uses this
     * to pick the incoming and outgoing views.
     */
    private View getActiveView(boolean isGift) {
        return isGift ? giftBottomLayout : actionsLayout;
    }

    /**
     * Order matters here. The pager adapter is built over the still-empty facesList, so each face
     * copied in is followed by refreshFaces, and the start page is set only after the list is
     * filled. initToolbarViews runs last because updateActionButtons reads the face at the current
     * item.
     */
    private void initViews() {
        facesList = new ArrayList<>();
        slideBottomPanel = (SlideBottomPanel) findViewById(R.id.sbv);
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Deferred with post so the height is applied after the current setup pass. The height is
        // 70% of the screen; a 2000 px tall screen gives 1400 px.
        slideBottomPanel.post(new Runnable() {
            @Override
            public void run() {
                slideBottomPanel.setPanelHeight((int) (screenHeight * 0.70));
            }
        });
        giftBottomLayout = (RelativeLayout) findViewById(R.id.gift_bottom_layout);
        stopWatchText = (TextView) findViewById(R.id.txtStopWatch);
        timerText = (TextView) findViewById(R.id.txtTimer);
        AppUtils.applyThinFont(this, timerText);
        noFacesHelpText = (TextView) findViewById(R.id.txtNoFacesHelp);
        messagesText = (TextView) findViewById(R.id.txtMsgs);
        noFacesImage = (ImageView) findViewById(R.id.imgNoFaces);
        profilePicImage = (ImageView) findViewById(R.id.imgview_heart_profile_pic);
        mainLayout = (FrameLayout) findViewById(R.id.layoutMain);
        loadingLayout = (FrameLayout) findViewById(R.id.layoutLoading);
        stopWatchLayout = (LinearLayout) findViewById(R.id.layoutStopWatch);
        actionsLayout = (LinearLayout) findViewById(R.id.layoutActions);
        iflushButton = (ImageView) findViewById(R.id.img_btn_iflush);
        icrushButton = (ImageView) findViewById(R.id.img_btn_icrush);
        sendGiftButton = (ImageView) findViewById(R.id.img_btn_send_gift);
        giftSentImage = (ImageView) findViewById(R.id.imgGiftSent);
        divider = findViewById(R.id.divider);
        coinImage = findViewById(R.id.imgCoin);
        // Every button gets a TouchScaleListener built with this activity, which is also the
        // View.OnClickListener. Only sendGiftButton and giftSentImage also get setOnClickListener
        // directly.
        iflushButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        icrushButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        sendGiftButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        giftSentImage.setOnTouchListener(new TouchScaleListener(this, this, false));
        sendGiftButton.setOnClickListener(this);
        giftSentImage.setOnClickListener(this);

        earnedPointsText = (TextView) findViewById(R.id.txtEarnedPoints);

        iflushLayout = (LinearLayout) findViewById(R.id.img_ifrush);
        crushedImage = (ImageView) findViewById(R.id.imgCrushed);
        flushedImage = (ImageView) findViewById(R.id.imgFlushed);
        icrushLayout = (LinearLayout) findViewById(R.id.img_icrush);
        nickNameText = (TextView) findViewById(R.id.txtGiftUserName);
        ageText = (TextView) findViewById(R.id.txtGiftUserAge);

        AppUtils.applyRegularFont(this, nickNameText);
        AppUtils.applyRegularFont(this, ageText);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // When the panel opens with the action buttons showing, viewState is recomputed from
        // whether paging is on, then applied. When the gift layout is showing instead, only paging
        // is switched off. In both cases the gift grid is scrolled back to its first item on a
        // later queue pass.
        slideBottomPanel.setOnPanelSlideListener(new SlideBottomPanel.OnPanelSlideListener() {
            @Override
            public void onPanelOpened() {
                if(actionsLayout.getVisibility() == View.VISIBLE) {
                    if (homePager.getPagingEnabled()) {
                        viewState = 104;
                    } else {
                        viewState = 105;
                    }
                    applyViewState();
                }
                else {
                    homePager.setPagingEnabled(false);
                }

                giftGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        giftGrid.smoothScrollToPosition(0);
                    }
                });
            }

            @Override
            public void onPanelClosed() {
            }
        });

        // Starts in the browsing layout. applyViewState is not called here but at the end of
        // initToolbarViews, once the toolbar views exist.
        viewState = 104;

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        homePager = (UnscrollableViewPager) findViewById(R.id.homePager);
        // While the bottom panel is open every touch is consumed, so the pager cannot move
        // underneath it. Otherwise the listener returns false, so the pager still handles swipes
        // while this listener only watches for taps.
        homePager.setOnTouchListener(new View.OnTouchListener() {

            private float downX;
            private float downY;
            // Fixed pixel tolerance, not scaled by density: a touch that lifts within 50 px of
            // where it went down on both axes counts as a tap.
            private int touchSlop = 50;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isSlidePanelExpanded()) {
                    return true;
                } else {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            // A tap (no real movement) toggles the profile details
                            boolean willShowDetailsX = downX + touchSlop > motionEvent.getX() &&
                                    downX - touchSlop < motionEvent.getX();
                            boolean willShowDetailsY = downY + touchSlop > motionEvent.getY() &&
                                    downY - touchSlop < motionEvent.getY();

                            // Example: down at (100, 200) and up at (130, 240) is a tap, since
                            // both moves are under 50. Up at (160, 200) is a 60 px move and is
                            // ignored. Taps during a scroll, or with no faces, are ignored too.
                            // Details are toggled only on a ProfileFragment2 that is added and
                            // visible.
                            if (willShowDetailsX && willShowDetailsY && facesList.size() > 0 && !isScrolling) {

                                BaseFragment fragment =
                                        (BaseFragment) pagerAdapter.instantiateItem
                                                (homePager, homePager.getCurrentItem());

                                if (fragment instanceof ProfileFragment2 && fragment != null && fragment.isAdded() &&
                                        fragment.isVisible()) {
                                    ((ProfileFragment2) fragment).toggleDetails();
                                }
                            }
                            break;
                    }
                    return false;
                }
            }
        });

        // The adapter is attached to facesList while the list is still empty; the copy loop below
        // fills the same list.
        pagerAdapter = new FacesPagerAdapter2(getSupportFragmentManager(), facesList, clickedWhat);

        homePager.addOnPageChangeListener(pageChangeListener);
        homePager.setAdapter(pagerAdapter);
        // The app-wide grid list for clickedWhat is read here. It is later trimmed in step with
        // facesList whenever a face is removed.
        ArrayList<GridFacesModel> gridList = ICrushIFlushApp.getInstance().getGridFaces(clickedWhat);

        if (gridList != null && gridList.size() > 0) {
            facesList.clear();
            boolean hasDeletedOnce = false;
            for (int i = 0; i < gridList.size(); i++) {
                // Only entries of type 0 become pages. refreshFaces runs after each add so the
                // adapter's count follows the list as it grows.
                if (gridList.get(i) != null && gridList.get(i).getType() == 0) {
                    facesList.add(gridList.get(i));
                    refreshFaces();
                } else {
                    // Items that are not faces are skipped, so shift the start position accordingly
                    if (position >= MyGirdCrushesActivity.firstAdPosition) {
                        // Each non-face entry met while position is at or past firstAdPosition
                        // lowers position by one, until the lowered value drops below
                        // secondAdPosition; after that, hasDeletedOnce blocks further shifts.
                        // Example: position at firstAdPosition + 3 becomes firstAdPosition + 2. If
                        // that is below secondAdPosition, later non-face entries leave it alone.
                        if (!hasDeletedOnce) {
                            position--;
                        }

                        if (position < MyGirdCrushesActivity.secondAdPosition) {
                            hasDeletedOnce = true;
                        }
                    }
                    AppUtils.logMessage("GridFaces", "Else");
                }
            }
        }

        homePager.setPageTransformer(true, new DepthPageTransformer());

        // Only a position larger than the list size falls back to page 0. A value of -1, or one
        // equal to the size, is passed to setCurrentItem unchanged.
        if (position > facesList.size()) {
            homePager.setCurrentItem(0);
        } else {
            homePager.setCurrentItem(position);
        }

        giftFlipper = (ViewFlipper) findViewById(R.id.flipGifts);
        fullGiftingImage = (ImageView) findViewById(R.id.layoutFullGifting);
        giftFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        giftFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        giftSendImage = (ImageView) findViewById(R.id.imgGiftSend);
        buyCoinsImage = (ImageView) findViewById(R.id.imgBuyCf);

        giftSendImage.setOnClickListener(this);
        buyCoinsImage.setOnClickListener(this);

        giftCountText = (TextView) findViewById(R.id.txtGiftCount);
        giftAmountText = (TextView) findViewById(R.id.txtGiftAmount);

        AppUtils.applyRegularFont(this, giftCountText);
        AppUtils.applyRegularFont(this, giftAmountText);

        giftGrid = (GridView) findViewById(R.id.grid_view);
        giftSliderLayout = (LinearLayout) findViewById(R.id.layoutGiftSlider);

        // Registered before the grid adapter is set; the listener fixes the slider height at 70%
        // of the screen on the first global layout pass.
        adjustSliderHeight();

        giftAdapter = new GiftAdapter(this, giftList);
        giftGrid.setAdapter(giftAdapter);

        // Tapping a gift only flips its isAdded flag and redraws the grid. Totals and the send
        // button are recomputed separately by updateGiftTotals.
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                giftList.get(position).setIsAdded(!giftList.get(position).getIsAdded());
                giftAdapter.notifyDataSetChanged();
            }
        });

        initToolbarViews();

        // Ads load only when both showAds and showFaceAd are set. If showAdsAfterRating is also
        // set, showRating must be set as well.
        if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("showFaceAd")) {
            if (PrefsStore.getBoolean("showAdsAfterRating")) {
                if (PrefsStore.getBoolean("showRating")) {
                    initAds();
                }
            } else {
                initAds();
            }
        }
    }

    /**
     * Picks one of five unit ids at random for this activity's interstitial. After an ad is
     * closed, the listener logs the close and preloads the next ad for the following trigger. A
     * tap that leaves the app is reported with the unit id and the stored user id.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);

        adUnitIds = new ArrayList<>();
        adUnitIds.add(getString(R.string.ad_faces_loading_unit_id));
        adUnitIds.add(getString(R.string.ad_faces_loading_unit_id_2));
        adUnitIds.add(getString(R.string.ad_faces_loading_unit_id_3));
        adUnitIds.add(getString(R.string.ad_faces_loading_unit_id_4));
        adUnitIds.add(getString(R.string.ad_faces_loading_unit_id_5));

        interstitialAd.setAdUnitId(AppUtils.pickRandomFromList(adUnitIds));

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_faces_inter_close), false);
                loadInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdHelper.trackAdClick(interstitialAd.getAdUnitId(), PrefsStore.getString("userId"), PagerTestActivity.this);
            }
        });

        loadInterstitialAd();
    }

    /**
     * A request starts only when the ad exists and is neither loading nor loaded, so repeated
     * calls do not stack requests. Targeting is applied to the builder before build, and any
     * exception is printed and swallowed.
     */
    private void loadInterstitialAd() {
        try {
            if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
                AppUtils.applyAdTargeting(adRequestBuilder);
                com.google.android.gms.ads.AdRequest adRequest = adRequestBuilder.build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int bottomPanelOffsetPx;

    /**
     * Shown only when the ad object exists and reports loaded or loading; the show event is logged
     * right after the call.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && (interstitialAd.isLoaded() || interstitialAd.isLoading())) {
            interstitialAd.show();
            AnalyticsTracker.trackEvent(getString(R.string.log_ad_faces_inter_show), false);
        }
    }

    /**
     * Does nothing until the adapter exists. initViews calls this from its copy loop only after
     * the adapter has been set.
     */
    private void refreshFaces() {
        if(pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the toolbar's own views and hides the flag at first. It then applies the button rules
     * for the current face, and applyViewState shows the flag again for layout 104. It must run
     * after homePager and facesList are ready.
     */
    private void initToolbarViews() {

        chatCountText = (TextView) toolbar.findViewById(R.id.txtChatCount);
        totalCfText = (TextView) toolbar.findViewById(R.id.txtTotalCf);
        chatLayout = (RelativeLayout) toolbar.findViewById(R.id.layoutChat);
        pointsAction = (ImageView) toolbar.findViewById(R.id.action_points);
        chatsAction = (ImageView) toolbar.findViewById(R.id.action_chats);
        flagAction = (ImageView) toolbar.findViewById(R.id.action_flag);
        flagAction.setVisibility(View.GONE);
        homeAction = (ImageView) toolbar.findViewById(R.id.home);

        AppUtils.applyRegularFont(this, chatCountText);

        AppUtils.applyRegularFont(this, totalCfText);

        flagAction.setOnTouchListener(new TouchScaleListener(this, this, false));
        pointsAction.setOnTouchListener(new TouchScaleListener(this, this, false));
        chatsAction.setOnTouchListener(new TouchScaleListener(this, this, false));
        homeAction.setOnTouchListener(new TouchScaleListener(this, this, false));

        updateActionButtons();
        applyViewState();
    }

    /**
     * The listener removes itself on its first call, so the height is set only once. The
     * JELLY_BEAN check picks the removal method available on that API level. The new height is 70%
     * of the screen, the same ratio used for the panel.
     */
    private void adjustSliderHeight() {
        giftSliderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                 ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                     @Override
                                                                                     public void onGlobalLayout() {
                                                                                         try {
                                                                                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                                                                 giftSliderLayout.getViewTreeObserver().removeOnGlobalLayoutListener
                                                                                                         (this);
                                                                                             else {
                                                                                                 giftSliderLayout.getViewTreeObserver().removeGlobalOnLayoutListener
                                                                                                         (this);
                                                                                             }

                                                                                             giftSliderLayout.getLayoutParams().height = (int) (screenHeight * 0.70);

                                                                                         } catch (Exception e) {
                                                                                             e.printStackTrace();
                                                                                         }
                                                                                     }
                                                                                 }
        );
    }

    /**
     * Nicknames longer than the R.integer.maximum limit are cut to that length and followed by
     * three dots. When the stored vipChar occurs in the full name, the marker is stripped from the
     * cut prefix and put back on both ends. Example with a limit of 5 and no marker: a 9-character
     * name shows its first 5 characters plus "...". An index outside facesList throws, the
     * exception is swallowed, and the old text stays.
     */
    private void showNickName(int pageIndex) {
        try {
            if (facesList.get(pageIndex) != null) {
                if (facesList.get(pageIndex).getNickName() != null &&
                        facesList.get(pageIndex).getNickName().length() >
                                getResources().getInteger(R.integer.maximum)) {

                    if (PrefsStore.getString("vipChar") != null && facesList.get(pageIndex).getNickName().contains(PrefsStore.getString("vipChar"))) {
                        String nick = AppUtils.removeVipChar(facesList.get(pageIndex).getNickName().substring(0,
                                getResources().getInteger(R.integer.maximum)));

                        nickNameText.setText(PrefsStore.getString("vipChar") + nick + "..." + PrefsStore.getString("vipChar"));
                    } else {
                        nickNameText.setText(facesList.get(pageIndex).getNickName().substring(0,
                                getResources().getInteger(R.integer.maximum)) + "...");
                    }
                } else {
                    nickNameText.setText(facesList.get(pageIndex).getNickName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on homePager before the adapter is set. It drives interstitials, button states
     * and the removal of faces marked by animateCrushFlush.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Shows an interstitial once adCounter has reached facesFreq, then resets the counter. The
        // action buttons are refreshed only when the adapter has pages, since updateActionButtons
        // reads facesList at the current item.
        @Override
        public void onPageSelected(int position) {
            if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("showFaceAd")) {
                if (adCounter >= PrefsStore.getInt("facesFreq")) {
                    adCounter = 0;
                    showInterstitialAd();
                }
            }

            if (pagerAdapter.getCount() > 0) {
                updateActionButtons();
            }
        }

        // isScrolling mirrors the drag and settle states. Removal runs only on an idle state after
        // animateCrushFlush has set the vertical-scrolling flag; ordinary swipes take the last
        // branch instead.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                isScrolling = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) isScrolling = true;
            else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isScrolling = true;
            }
            int currentItem = homePager.getCurrentItem();

            if (homePager.isVerticalScrolling() && state == ViewPager.SCROLL_STATE_IDLE) {
                homePager.setIsVerticalScrolling(false);
                // Last-page case: animateCrushFlush moved the pager back one page, so the marked
                // face sits at currentItem + 1.
                if (isDeletingLast) {
                    isDeletingLast = false;

                    if (facesList.get(currentItem + 1).shouldDelete()) {

                        // Resetting the pager values
                        try {
                            // Reflection swaps ViewPager's private mScroller for a 200 ms
                            // DurationScroller with a fast-out-slow-in curve, replacing the 400 ms
                            // linear one that animateCrushFlush installed. If the field cannot be
                            // found or set, the old scroller stays.
                            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                            scrollerField.setAccessible(true);
                            DurationScroller scroller = new DurationScroller(homePager.getContext(), new FastOutSlowInInterpolator());
                            scroller.setDuration(200);
                            scrollerField.set(homePager, scroller);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }

                        // The marked face is removed from the app-wide grid list first, then from
                        // facesList, keeping both aligned. A failure on the app list is printed,
                        // and the local removal still runs.
                        if (currentItem <= facesList.size() - 1) {
                            try {
                                ICrushIFlushApp.getInstance().getGridFaces(clickedWhat).remove(facesList.get(currentItem + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            facesList.remove(currentItem + 1);

                            pagerAdapter.notifyDataSetChanged();

                            // The adapter is replaced, not just notified, and faceCount is the new
                            // size, one past the last index. Example: 5 faces with index 4 marked.
                            // The pager settles on 3, index 4 is removed, faceCount is 4, and
                            // setCurrentItem(4) is asked for across the 4 remaining pages.
                            if (pagerAdapter.getCount() > 0) {
                                int faceCount = pagerAdapter.getCount();

                                pagerAdapter = new FacesPagerAdapter2(getSupportFragmentManager(),
                                        facesList, clickedWhat);
                                homePager.setAdapter(pagerAdapter);

                                homePager.destroyDrawingCache();

                                homePager.setCurrentItem(faceCount);
                            } else {
                                homePager.setCurrentItem(currentItem);
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }

                        if (isPendingReset) {
                            isPendingReset = false;
                        }

                        // The depth transformer is restored for horizontal browsing, since
                        // animateCrushFlush switched to the vertical one. resetToBrowseState then
                        // hides both overlays and turns paging back on.
                        homePager.setPageTransformer(true, new DepthPageTransformer());

                        isAnimating = false;

                        resetToBrowseState();
                    }
                } else {
                    // Forward case: animateCrushFlush moved the pager to the next page, so the
                    // marked face is one behind the current item. At index 0, the current item
                    // itself is checked.
                    if (facesList.get(currentItem > 0 ? currentItem - 1 : currentItem)
                            .shouldDelete()) {
                        // Resetting the pager values
                        try {
                            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                            scrollerField.setAccessible(true);
                            DurationScroller scroller = new DurationScroller(homePager.getContext(), new FastOutSlowInInterpolator());
                            scroller.setDuration(200);
                            scrollerField.set(homePager, scroller);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }

                        if (currentItem <= facesList.size() - 1) {

                            GridFacesModel deletedFace;
                            // Example: 5 faces with index 2 marked. The pager settles on 3, index
                            // 2 is removed, and after the adapter is rebuilt, setCurrentItem(2)
                            // shows the face that was at 3, now shifted down by one.
                            if (currentItem > 0) {
                                deletedFace = facesList.remove(currentItem - 1);
                            } else {
                                deletedFace = facesList.remove(currentItem);
                            }

                            try {
                                ICrushIFlushApp.getInstance().getGridFaces(clickedWhat).remove(deletedFace);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            pagerAdapter.notifyDataSetChanged();

                            if (currentItem > 0) {
                                pagerAdapter = new FacesPagerAdapter2(getSupportFragmentManager(),
                                        facesList, clickedWhat);
                                homePager.setAdapter(pagerAdapter);

                                homePager.destroyDrawingCache();

                                homePager.setCurrentItem(currentItem - 1);
                            } else {
                                homePager.setCurrentItem(currentItem);
                                pagerAdapter.notifyDataSetChanged();
                            }
                        }

                        if (isPendingReset) {
                            isPendingReset = false;
                        }

                        // Only a forward removal counts toward the interstitial frequency; the
                        // last-page case leaves adCounter unchanged.
                        adCounter++;

                        homePager.setPageTransformer(true, new DepthPageTransformer());

                        isAnimating = false;

                        resetToBrowseState();
                    }
                }
            } else {
                // A plain swipe counts once per distinct settled page, so settling back on the
                // page already counted does not increment adCounter. Every state change in this
                // branch, not just idle, logs a swipe event.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (lastPageIndex != currentItem) {
                        adCounter++;

                        lastPageIndex = currentItem;
                    }
                }
                AnalyticsTracker.trackEvent(getString(R.string.log_swipes), true);
            }
        }
    };

    public boolean isSlidePanelExpanded() {
        return slideBottomPanel.isPanelShowing();
    }

    public void collapseSlidePanel() {
        slideBottomPanel.hidePanel();
    }

    /**
     * Returns to browsing after a crush, flush or failed action: both overlays are hidden, paging
     * is on, and layout 104 is applied.
     */
    public void resetToBrowseState() {
        iflushLayout.setVisibility(View.GONE);
        icrushLayout.setVisibility(View.GONE);
        viewState = 104;
        homePager.setPagingEnabled(true);
        applyViewState();
    }

    /**
     * Flips between layouts 104 and 105 and inverts paging. applyViewState then sets paging
     * explicitly for either state, so the final value always follows viewState.
     */
    public void toggleDetailState() {
        // Toggle between details state and browsing state
        if (viewState == 104) {
            viewState = 105;
        } else {
            viewState = 104;
        }

        homePager.setPagingEnabled(!homePager.getPagingEnabled());
        applyViewState();
    }

    /**
     * Every state puts the back icon on the home action. 104 shows only the flag and enables
     * paging. 105 hides chat, points, flag and balance and disables paging. 106 shows balance and
     * points and leaves paging as it is. Any other value changes nothing.
     */
    private void applyViewState() {
        if (viewState == 106) {
            homeAction.setImageResource(R.drawable.ic_back);
            chatLayout.setVisibility(View.GONE);
            flagAction.setVisibility(View.GONE);
            totalCfText.setVisibility(View.VISIBLE);
            pointsAction.setVisibility(View.VISIBLE);
        } else if (viewState == 105) {
            homeAction.setImageResource(R.drawable.ic_back);
            chatLayout.setVisibility(View.GONE);
            pointsAction.setVisibility(View.GONE);
            flagAction.setVisibility(View.GONE);
            totalCfText.setVisibility(View.GONE);
            homePager.setPagingEnabled(false);
        } else if (viewState == 104) {
            homePager.setPagingEnabled(true);
            homeAction.setImageResource(R.drawable.ic_back);
            chatLayout.setVisibility(View.GONE);
            pointsAction.setVisibility(View.GONE);
            flagAction.setVisibility(View.VISIBLE);
            totalCfText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Menu events are ignored while the pager is moving, and consume stays true then. Home goes to
     * onBackPressed. Chats and points open their screens and then return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;

        int id = item.getItemId();

        if (!isScrolling) {
            if (id == android.R.id.home) {
                onBackPressed();
            } else {
                if (id == R.id.action_chats) {
                    openChats();
                } else if (id == R.id.action_points) {
                    openPointsHistory();
                }
                consume = super.onOptionsItemSelected(item);
            }
        }
        return consume;
    }

    /**
     * Needs a connection. It resets the app's contestStatus to 0 before starting the points
     * history screen.
     */
    private void openPointsHistory() {
        if (AdHelper.isNetworkConnected(this)) {
            Intent pointsIntent = new Intent(this, PointsHistoryActivity.class);
            ICrushIFlushApp.getInstance().contestStatus = 0;
            startActivity(pointsIntent);
            AppUtils.getAppVersionCode(this);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Opens chats without a connection check and resets the app's ratingCounter to 0 first.
     */
    private void openChats() {
        Intent chatsIntent = new Intent(this, ChatActivity.class);
        ICrushIFlushApp.getInstance().ratingCounter = 0;
        startActivity(chatsIntent);
        AppUtils.getAppVersionCode(this);
    }

    /**
     * Nothing is handled while the pager is scrolling. Home goes straight to onBackPressed. Chats,
     * points and flag act before the 1000 ms debounce, then fall through it to a switch with no
     * case for them, so they still update lastClickTime. The report Yes and No buttons return
     * before the debounce.
     */
    @Override
    public void onClick(View v) {
        if (!isScrolling) {
            if (v.getId() == R.id.home) {
                onBackPressed();
            } else {
                if (v.getId() == R.id.action_chats) {
                    openChats();
                } else if (v.getId() == R.id.action_points) {
                    openPointsHistory();
                } else if (v.getId() == R.id.action_flag) {
                    showReportDialog();
                } else if (v.getId() == R.id.btnYes) {
                    // A report is sent only when the reason is non-empty and the current item is
                    // inside facesList. It targets the face on screen, and the dialog is hidden
                    // right after the request is queued.
                    if (!TextUtils.isEmpty(reportReasonInput.getText().toString()) && homePager.getCurrentItem() < facesList.size()) {
                        reportUser(facesList.get(homePager.getCurrentItem()).getUserId(), reportReasonInput.getText().toString());
                        dismissReportDialog();
                    } else {
                        AdHelper.showAlert(this, "Please enter a reason");
                    }
                    return;
                } else if (v.getId() == R.id.btnNo) {
                    dismissReportDialog();
                    return;
                }

                // Example: a click at 5000 ms of elapsed time followed by one at 5600 ms drops the
                // second. A click at 6000 ms or later is accepted and becomes the new reference.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                switch (v.getId()) {
                    case R.id.img_btn_iflush:

                        // Posted to the main-thread queue, so it runs after the current click
                        // handling returns. With a connection it passes 20 to addPointsForAction,
                        // queues action type 2 for the face on screen, and starts the flush
                        // animation. An exception in either of the last two is printed, and steps
                        // already done stay done.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (AdHelper.isNetworkConnected(PagerTestActivity.this)) {
                                    lastAction = 2;
                                    if (clickedWhat == 100) {
                                        AnalyticsTracker.trackEvent(getString(R.string.log_mc_flush), true);
                                    } else if (clickedWhat == 400) {
                                        AnalyticsTracker.trackEvent(getString(R.string.log_cwg_flush), true);
                                    } else if (clickedWhat == 300) {
                                        AnalyticsTracker.trackEvent(getString(R.string.log_mm_flush), true);
                                    } else if (clickedWhat == 500) {
                                        AnalyticsTracker.trackEvent(getString(R.string.log_crg_flush), true);
                                    }

                                    ICrushIFlushApp.getInstance().addPointsForAction(PagerTestActivity.this, 20);
                                    try {
                                        performAction("2", facesList.get(homePager.getCurrentItem()).getUserId());
                                        animateCrushFlush(iflushLayout, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    AdHelper.showAlert(PagerTestActivity.this, "Please connect to internet");
                                }
                            }
                        });
                        break;
                    case R.id.img_btn_icrush:
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                lastAction = 1;
                                // For clickedWhat 300, or for a mutual face, the crush button
                                // opens a personal chat with that face instead of crushing; the
                                // picture extra is added only when the face has one. Otherwise the
                                // crush follows the flush path, passing 10 to addPointsForAction
                                // with action type 1. lastAction is 1 in both cases.
                                if (clickedWhat == 300 || facesList.get(homePager.getCurrentItem()).isMutual()) {
                                    Intent messageIntent = new Intent(PagerTestActivity.this, PersonalChatActivity.class);
                                    messageIntent.putExtra("startChat", true);
                                    messageIntent.putExtra("fromUserID", PrefsStore.getString("userId"));
                                    messageIntent.putExtra("toUserID", facesList.get(homePager.getCurrentItem()).getUserId());
                                    if (facesList.get(homePager.getCurrentItem()).getPicture() != null) {
                                        messageIntent.putExtra("toUserImage", facesList.get(homePager.getCurrentItem()).getPicture());
                                    }
                                    messageIntent.putExtra("toUserName", facesList.get(homePager.getCurrentItem()).getNickName());
                                    messageIntent.putExtra("others", true);
                                    messageIntent.putExtra("fromUserName", PrefsStore.getString("nickName"));
                                    startActivity(messageIntent);
                                    AppUtils.getAppVersionCode(PagerTestActivity.this);
                                } else {
                                    if (AdHelper.isNetworkConnected(PagerTestActivity.this)) {
                                        if (clickedWhat == 200) {
                                            AnalyticsTracker.trackEvent(getString(R.string.log_mf_crush), true);
                                        } else if (clickedWhat == 500) {
                                            AnalyticsTracker.trackEvent(getString(R.string.log_crg_crush), true);
                                        }
                                        ICrushIFlushApp.getInstance().addPointsForAction(PagerTestActivity.this, 10);
                                        try {
                                            performAction("1", facesList.get(homePager.getCurrentItem()).getUserId());
                                            animateCrushFlush(icrushLayout, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        AdHelper.showAlert(PagerTestActivity.this, getString(R.string.no_internet));
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.img_btn_send_gift: {
                        openGiftPanel();
                        break;
                    }
                    // Opens the purchase screen with request code 205. When it returns RESULT_OK,
                    // onActivityResult reloads the balance and gift totals.
                    case R.id.imgBuyCf: {
                        AnalyticsTracker.trackEvent(getString(R.string.log_buy_from_gifts), true);
                        Intent buyCoinsIntent = new Intent(PagerTestActivity.this, GoogleWalletActivity.class);
                        buyCoinsIntent.putExtra("BUYTYPE", false);
                        buyCoinsIntent.putExtra("clickedWhat", 12);
                        startActivityForResult(buyCoinsIntent, 205);
                        AppUtils.getAppVersionCode(PagerTestActivity.this);
                        break;
                    }
                    // Sends every selected gift to the face currently on screen; the reply arrives
                    // in onResponse under code 6.
                    case R.id.imgGiftSend:
                        sendGifts(facesList.get(homePager.getCurrentItem()).getUserId());
                        break;

                    // Runs the crush animation on the current face, sets isPendingReset, and swaps
                    // the gift layout out for the action buttons over 150 ms.
                    case R.id.imgGiftSent:
                        animateCrushFlush(icrushLayout, true);
                        isPendingReset = true;
                        animateSwapViews(false, 150);
                        break;
                }
            }
        }
    }

    public View getActionsLayout() {
        return actionsLayout;
    }

    /**
     * isGift picks the view to bring in: true brings in giftBottomLayout and sends actionsLayout
     * out, and false does the reverse. The outgoing view slides down by its parent's height minus
     * its own top while fading. When that ends, the incoming view slides up from the matching
     * offset. Example: a 300 px parent with the view's top at 220 gives an 80 px slide. A duration
     * of 0 makes the swap immediate.
     */
    private void animateSwapViews(boolean isGift, final int duration) {
        final View viewForward = getActiveView(isGift);
        final View viewReverse = getActiveView(!isGift);

        AnimatorSet animSetOut = new AnimatorSet();

        float viewHeight = ((ViewGroup) viewReverse.getParent()).getHeight() -
                viewReverse.getTop();

        animSetOut.playTogether(
                ObjectAnimator.ofFloat(viewReverse, "translationY", 0, viewHeight).setDuration
                        (duration),
                ObjectAnimator.ofFloat(viewReverse, "alpha", 1, 0).setDuration
                        (duration)
        );

        animSetOut.setInterpolator(new DecelerateInterpolator());
        viewReverse.setVisibility(View.VISIBLE);
        animSetOut.start();

        animSetOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                viewReverse.setVisibility(View.INVISIBLE);

                AnimatorSet animSetIn = new AnimatorSet();
                float viewHeightIn = ((ViewGroup) viewForward.getParent()).getHeight() -
                        viewForward.getTop();

                viewForward.setVisibility(View.VISIBLE);

                animSetIn.playTogether(
                        ObjectAnimator.ofFloat(viewForward, "translationY", viewHeightIn, 0).
                                setDuration(duration),

                        ObjectAnimator.ofFloat(viewForward, "alpha", 0, 1).setDuration
                                (duration)
                );

                animSetIn.setInterpolator(new DecelerateInterpolator());
                animSetIn.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Switches to layout 106, reloads the balance from preferences, clears any earlier selection
     * and shows the current face's nickname before opening the panel. When the current fragment is
     * an added, visible ProfileFragment2, it blurs the background and records that profile's user
     * id and image, which the gift reply later uses for the mutual notification.
     */
    private void openGiftPanel() {
        viewState = 106;
        applyViewState();

        cashInHand = PrefsStore.getLong("cashInHand");
        totalCfText.setText(AppUtils.formatCrushPoints(cashInHand));
        clearGiftSelection();
        showNickName(homePager.getCurrentItem());

        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(homePager, homePager.getCurrentItem());

        if (fragment instanceof ProfileFragment2) {
            ProfileFragment2 profileFragment = (ProfileFragment2) fragment;
            if (profileFragment != null && fragment.isAdded() && profileFragment.isVisible()) {
                profileFragment.applyBlurToActivity();

                matchUserId = profileFragment.getUserId();
                matchUserImage = profileFragment.getProfileImageUrl();
            }
        }

        slideBottomPanel.showPanel();
    }

    /**
     * Looked up by id on every call rather than cached in a field.
     */
    public View getDetailsBottomLayout() {
        return findViewById(R.id.details_bottom);
    }

    /**
     * Back closes in layers: first the open panel, then the gift layout, then an expanded profile
     * section, and only after those the screen itself. The gift layout closes by clicking the
     * gift-sent image, so its onClick path runs subject to the scroll check and the debounce. An
     * expanded profile toggles its details only when scrollToTop returns true.
     */
    @Override
    public void onBackPressed() {
        if (isSlidePanelExpanded()) {
            collapseSlidePanel();
        } else if (giftBottomLayout.getVisibility() == View.VISIBLE) {
            giftSentImage.performClick();
            giftBottomLayout.setVisibility(View.INVISIBLE);
            actionsLayout.setVisibility(View.VISIBLE);
        }
        else {
            try {
                // If the fragment lookup or any call on it throws, the catch still falls back to
                // the default back handling.
                Fragment fragment = (Fragment) pagerAdapter.instantiateItem(homePager, homePager.getCurrentItem());
                if (fragment instanceof ProfileFragment2) {
                    ProfileFragment2 profileFragment = (ProfileFragment2) fragment;
                    if (profileFragment != null && fragment.isAdded() && profileFragment.isVisible()
                            && profileFragment.isMoreLayoutVisible()) {
                        if (profileFragment.scrollToTop()) {
                            profileFragment.toggleDetails();
                        }
                    } else {
                        finishWithCleanup(true);
                        super.onBackPressed();
                    }
                } else {
                    finishWithCleanup(false);
                    super.onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                super.onBackPressed();
            }
        }
    }

    /**
     * 205 matches the purchase launch in onClick. The balance may have changed there, so the
     * totals, the send button and the insufficient-cash flipper are all rerun.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 205 && resultCode == RESULT_OK) {
            cashInHand = PrefsStore.getLong("cashInHand");
            totalCfText.setText(AppUtils.formatCrushPoints(cashInHand));
            updateGiftTotals();
        }
    }

    /**
     * Passes each request field to AppUtils.cancelRequest before running the default back
     * handling.
     */
    private void finishWithCleanup(boolean finishAll) {
        AppUtils.cancelRequest(gridFacesRequest);
        AppUtils.cancelRequest(gridFacesRetryRequest);
        AppUtils.cancelRequest(facesRequest);
        AppUtils.cancelRequest(crushFlushRequest);
        super.onBackPressed();

        AppUtils.getAndroidId(this);
    }

    /**
     * Starts a crush or flush removal. It sets the pager's vertical-scrolling flag so the settle
     * handler removes a face, installs a 400 ms linear scroller and the vertical transformer, and
     * pulses the matching overlay. When the 250 ms pulse ends, the current face is marked for
     * deletion and the pager moves to the next face, or to the previous one with isDeletingLast
     * set. If only one face is left, the screen finishes instead.
     */
    public void animateCrushFlush(LinearLayout layout, final boolean isCrush) {
        isAnimating = true;

        homePager.setIsVerticalScrolling(true);

        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(homePager.getContext(),
                    new LinearInterpolator(), true);
            scroller.setDuration(400);
            scrollerField.set(homePager, scroller);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        homePager.setPageTransformer(true, new VerticalDepthPageTransformer(this));

        isIcrushAnimation = isCrush;
        layout.setVisibility(View.VISIBLE);

        crushedImage.setVisibility(View.VISIBLE);
        flushedImage.setVisibility(View.VISIBLE);
        AnimatorSet animSet = new AnimatorSet();
        // Alpha goes from 1 to 0.75, and scale goes from 0.75 through 1 to 1.3, all over 250 ms,
        // on whichever overlay matches isCrush.
        animSet.playTogether(
                ObjectAnimator.ofFloat(isCrush ? crushedImage : flushedImage, "alpha", 1, 0.75f)
                        .setDuration(250),
                ObjectAnimator.ofFloat(isCrush ? crushedImage : flushedImage, "scaleX", .75f, 1f, 1.3f)
                        .setDuration(250),
                ObjectAnimator.ofFloat(isCrush ? crushedImage : flushedImage, "scaleY", .75f, 1f, 1.3f)
                        .setDuration(250)
        );

        animSet.start();

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                layout.setVisibility(View.VISIBLE);

                if (isCrush) {
                    crushedImage.setVisibility(View.VISIBLE);
                } else {
                    flushedImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = true;
                if (isCrush) {
                    crushedImage.setVisibility(View.INVISIBLE);
                } else {
                    flushedImage.setVisibility(View.INVISIBLE);
                }

                facesList.get(homePager.getCurrentItem()).setDelete(true);

                Log.e("inside ", " inside animation part ");
                // The face is on the last page when currentItem is at least size - 1. Example:
                // with 3 faces, index 2 moves back to 1 and sets isDeletingLast, and index 0 moves
                // forward to 1. A single face at index 0 ends the screen.
                if (homePager.getCurrentItem() >= facesList.size() - 1) {
                    // We have reached the end of the pager list

                    if (facesList.size() > 1) {
                        // Change position to previous

                        isDeletingLast = true;
                        homePager.setCurrentItem(homePager.getCurrentItem() - 1, true);

                    } else {
                        // The last remaining face. Cannot slide to next.

                        if (clickedWhat == 500) {
                            // Picks the same flag that onResponse sets for a code 24 reply: gift
                            // or chat for clickedWhat 500, crush or flush otherwise, according to
                            // lastAction.
                            if (lastAction == 1) {
                                ICrushIFlushApp.getInstance().setGiftFlag(true);
                            } else if (lastAction == 2) {
                                ICrushIFlushApp.getInstance().setChatFlag(true);
                            }
                        } else {
                            if (lastAction == 1) {
                                ICrushIFlushApp.getInstance().setCrushFlag(true);
                            } else if (lastAction == 2) {
                                ICrushIFlushApp.getInstance().setFlushFlag(true);
                            }
                        }

                        facesList.clear();
                        // The app-wide grid list for clickedWhat is emptied along with facesList
                        // before the activity finishes.
                        ICrushIFlushApp.getInstance().getGridFaces(clickedWhat).clear();
                        finish();
                    }
                } else {
                    // Change position to next.

                    homePager.setCurrentItem(homePager.getCurrentItem() + 1, true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Posts with method code 1, which is POST in Volley's Request.Method, and request code 24. It
     * sends the userId read in onCreate as sender, the target id, and the action type, which
     * onClick passes as 1 for a crush and 2 for a flush. The reply is handled in onResponse.
     * Without a connection, only an alert is shown.
     */
    public void performAction(String type, String toUserId) {
        if (AdHelper.isNetworkConnected(this)) {
            GsonRequest<CrushFlushResponse> request = new GsonRequest<>(1,
                    "http://api.service.example:8082/api-rest/index.php/useraction/performaction", this,
                    this, 24, CrushFlushResponse.class);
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
     * Every failure clears isScrolling, and a timeout also triggers AppUtils2.checkServer. Code 3
     * restores the scroller, transformer and browsing state and starts the app cool-down. Code 6,
     * the gift send, closes its progress dialog and alerts. Failures with other codes, including
     * 24, get no further handling here.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        isScrolling = false;
        if (error instanceof TimeoutError) {
            AppUtils2.checkServer(this, false);
        }
        if (requestCode == 3) {
            homePager.setIsVerticalScrolling(false);
            resetPageScroller();
            ICrushIFlushApp.getInstance().startCoolDown(this);
        } else if (requestCode == 6) {
            AppUtils.dismissProgressDialog();
            AdHelper.showAlert(this, "Oops something went wrong");
        }
    }

    /**
     * Same restore as the settle handler: a 200 ms fast-out-slow-in scroller installed through
     * reflection, the depth transformer, and the browsing state.
     */
    private void resetPageScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(homePager.getContext(),
                    new FastOutSlowInInterpolator());
            scroller.setDuration(200);
            scrollerField.set(homePager, scroller);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        homePager.setPageTransformer(true, new DepthPageTransformer());

        resetToBrowseState();
    }

    /**
     * Dispatches on the code each request was built with. The progress dialog is dismissed for
     * every reply, not only gift sends, and a null reply shows a toast and stops.
     */
    @Override
    public void onResponse(Object response, int requestId) {
        isScrolling = false;
        AppUtils.dismissProgressDialog();

        if(response == null) {
            Toast.makeText(this, "Oops something went wrong.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Replies under these codes are cast to FacesModel. A face is stored in the app only when
        // no face with that user id is already present, so duplicates are skipped.
        if (requestId == 15 || requestId == 10 || requestId == 14 || requestId == 20) {
            FacesModel model = (FacesModel) response;

            if (!ICrushIFlushApp.getInstance().hasFace(model.getUserId())) {
                ICrushIFlushApp.getInstance().putFace(model);
                pagerAdapter.notifyDataSetChanged();
            }
        } else if (requestId == 24) {
            // Code 24 is the crush or flush reply. For clickedWhat 500, lastAction 1 sets the gift
            // flag and 2 the chat flag; otherwise 1 sets the crush flag and 2 the flush flag.
            CrushFlushResponse resp = (CrushFlushResponse) response;

            if (clickedWhat == 500) {
                if (lastAction == 1) {
                    ICrushIFlushApp.getInstance().setGiftFlag(true);
                } else if (lastAction == 2) {
                    ICrushIFlushApp.getInstance().setChatFlag(true);
                }
            } else {
                if (lastAction == 1) {
                    ICrushIFlushApp.getInstance().setCrushFlag(true);
                } else if (lastAction == 2) {
                    ICrushIFlushApp.getInstance().setFlushFlag(true);
                }
            }

            // The notification path for clickedWhat 500 needs both currentUserImage and
            // currentUserId to be non-null. It replaces the app's notifications with a single type
            // 223 entry, sets hasMutual, and opens NotificationActivity. Otherwise, a mutual reply
            // opens the update notification with the reply's target, images and name.
            if (clickedWhat == 500 && currentUserImage != null && currentUserId != null) {
                ICrushIFlushApp.getInstance().decrementCrushSent(this);
                NotificationModel nextModel = new NotificationModel();
                nextModel.setType(223);
                nextModel.setName(resp.getName());
                nextModel.setUserId(currentUserId);
                nextModel.setImageUrl(currentUserImage);
                nextModel.setImages(resp.getImages());
                ArrayList<NotificationModel> nextModels = new ArrayList<>();
                nextModels.add(nextModel);

                ICrushIFlushApp.getInstance().clearNotificationFlags(this);
                ICrushIFlushApp.getInstance().notifications.clear();
                PrefsStore.putBoolean("hasMutual", true);
                ICrushIFlushApp.getInstance().addChatNotifications(nextModels);

                Intent notificationIntent = new Intent(this, NotificationActivity.class);
                notificationIntent.putExtra("CRUSHMUTUAL", true);

                startActivity(notificationIntent);
            } else {
                if (resp.isMutual()) {
                    ICrushIFlushApp.getInstance().decrementCrushSent(this);
                    AppUtils.openUpdateNotification(this, resp.getToUserId(), resp.getImages(), resp.getName());
                }
            }
        } else if (requestId == 19 || requestId == 9 || requestId == 12 || requestId == 11 || requestId == 13) {
            // Pages of grid faces: the page position for clickedWhat is advanced by one, and each
            // face is added to the app store before the adapter is notified. An empty or missing
            // page clears the first-launch flag instead. isLoadingFaces is cleared in both cases.
            isLoadingFaces = false;
            GridFacesArrayModel model = (GridFacesArrayModel) response;
            if(model != null && model.getLstGridFaces() != null && model.getLstGridFaces().length > 0) {
                if (model.getLstGridFaces().length > 0) {
                    int facePagePosition = ICrushIFlushApp.getInstance().getFacePagePosition(facesPageSize, clickedWhat);
                    ICrushIFlushApp.getInstance().setFacePagePosition(facePagePosition + 1, clickedWhat);
                    for (GridFacesModel face : Arrays.asList(model.getLstGridFaces())) {
                        ICrushIFlushApp.getInstance().addFaceToPage(face, clickedWhat);
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
            } else {
                ICrushIFlushApp.getInstance().setFirstLaunch(false);
            }
        } else if (requestId == 6) {
            // Code 6 is the gift reply, and nothing below runs unless its status is true.
            SendGiftResponseModel resp = (SendGiftResponseModel) response;
            if (resp.isStatus()) {
                if (clickedWhat == 500) {
                    ICrushIFlushApp.getInstance().setInterstitialFlag(true);
                } else {
                    ICrushIFlushApp.getInstance().setMutualFlag(true);
                }
                if (clickedWhat == 100) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_mc_gift), true);
                } else if (clickedWhat == 200) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_mf_gift), true);
                } else if (clickedWhat == 400) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_cwg_gift), true);
                } else if (clickedWhat == 300) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_mm_gift), true);
                } else if (clickedWhat == 500) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_crg_gift), true);
                }

                // The balance is reduced locally by the selected total rather than read from the
                // reply. Example: cashInHand 500 with gifts of 120 and 50 selected stores and
                // shows 330.
                long remainingCash = cashInHand - giftTotal;
                PrefsStore.putLong("cashInHand", remainingCash);
                totalCfText.setText(AppUtils.formatCrushPoints(remainingCash));

                // matchUserId and matchUserImage are set only by openGiftPanel when the page was a
                // visible ProfileFragment2, so this branch depends on that step having run.
                if (clickedWhat == 500 && matchUserId != null && matchUserImage != null) {
                    ICrushIFlushApp.getInstance().decrementCrushSentWithGift(this);

                    if (resp.isMutual()) {
                        ICrushIFlushApp.getInstance().setContestFlag(true);
                        ICrushIFlushApp.getInstance().incrementMutualCrushes(this);
                        NotificationModel nextModel = new NotificationModel();
                        nextModel.setType(223);
                        nextModel.setUserId(matchUserId);
                        nextModel.setName(resp.getName());
                        nextModel.setImageUrl(matchUserImage);
                        nextModel.setImages(resp.getImages());
                        ArrayList<NotificationModel> nextModels = new ArrayList<NotificationModel>();
                        nextModels.add(nextModel);

                        ICrushIFlushApp.getInstance().clearNotificationFlags(this);
                        ICrushIFlushApp.getInstance().notifications.clear();
                        PrefsStore.putBoolean("hasMutual", true);
                        ICrushIFlushApp.getInstance().addChatNotifications(nextModels);

                        Intent notificationIntent = new Intent(this, NotificationActivity.class);
                        notificationIntent.putExtra("CRUSHMUTUAL", true);

                        startActivity(notificationIntent);
                    }
                } else if (clickedWhat != 300 && resp.isMutual()) {
                    ICrushIFlushApp.getInstance().setContestFlag(true);
                    ICrushIFlushApp.getInstance().decrementCrushSentWithGift(this);
                    AppUtils.openUpdateNotification(this, resp.getToUserId(), resp.getImages(), resp.getName());
                }

                if (clickedWhat == 300) {
                    ICrushIFlushApp.getInstance().setContestFlag(true);
                }

                // After 100 ms, the panel closes and the gift layout replaces the action buttons
                // with a zero-length swap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        collapseSlidePanel();
                        animateSwapViews(true, 0);
                    }
                }, 100);

            }
        } else if (requestId == 44) {
            // Code 44 is the report reply. The alert and the analytics event keyed by clickedWhat
            // need a non-null reply with a true success flag.
            SuccessModel resp = (SuccessModel) response;
            if (resp != null && resp.getSuccess()) {
                AdHelper.showAlert(this, "Reported!");

                if (clickedWhat == 100) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_mc_ra), false);
                } else if (clickedWhat == 200) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_mf_ra), false);
                } else if (clickedWhat == 400) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_gs_ra), false);
                } else if (clickedWhat == 300) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_mm_ra), false);
                } else if (clickedWhat == 500) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_gr_ra), false);
                }
            }
        }
    }

    @Override
    public void onResponse(Map map, int requestId) {

    }

    /**
     * Unselects every gift and recomputes the totals, which also resets the send button and the
     * flipper.
     */
    public void clearGiftSelection() {
        for(GiftModel model: giftList) {
            model.setIsAdded(false);
        }

        updateGiftTotals();
    }

    /**
     * Sums the prices of the selected gifts. Each price string is parsed as a long, so a
     * non-numeric price throws NumberFormatException out of this method. Example: selected prices
     * "120" and "50" give giftTotal 170 and giftCount 2, and the amount, divider and coin are
     * shown. With nothing selected they are hidden.
     */
    public void updateGiftTotals() {
        giftTotal = 0;
        giftCount = 0;

        for (GiftModel model : giftList) {
            if (model.getIsAdded()) {
                giftTotal += Long.parseLong(model.getGiftPrice());
                giftCount++;
            }
        }
        /**
         * Update ui with new counts
         */
        giftCountText.setText(String.valueOf(giftCount));
        giftAmountText.setText(String.valueOf(giftTotal));

        if(giftCount > 0) {
            giftAmountText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            coinImage.setVisibility(View.VISIBLE);
        } else {
            giftAmountText.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            coinImage.setVisibility(View.INVISIBLE);
        }
        updateSendButton();
    }

    /**
     * The send button is enabled and selected only when at least one gift is chosen. If the total
     * exceeds the balance, the flipper shows child 1; a total equal to the balance still counts as
     * enough. Otherwise the flipper shows child 0, and hidden action buttons are swapped back in
     * for the gift layout. Example: a balance of 100 with a total of 170 shows child 1.
     */
    public void updateSendButton() {
        boolean isEnable = (giftCount > 0);

        // update state of send gift button
        giftSendImage.setEnabled(isEnable);
        giftSendImage.setSelected(isEnable);


        if(hasInsufficientCash()) {
            if (giftFlipper.getDisplayedChild() != 1)
                giftFlipper.setDisplayedChild(1);
        } else {
            if (giftFlipper.getDisplayedChild() != 0)
                giftFlipper.setDisplayedChild(0);

            if(actionsLayout.getVisibility() != View.VISIBLE) {
                giftBottomLayout.setVisibility(View.INVISIBLE);
                actionsLayout.setVisibility(View.VISIBLE);
            }
        }
        giftAdapter.notifyDataSetChanged();
    }

    private boolean hasInsufficientCash() {
        return giftTotal > cashInHand;
    }

    /**
     * Call api to send all selected gifts
     */
    private void sendGifts(String toUserId) {
        if (AdHelper.isNetworkConnected(this)) {

            AppUtils.showProgressDialog(this, getString(R.string.progress_sending_gifts));

            // Gift sends use the same action endpoint with action type 3 and request code 6. They
            // are queued without the retry policy the other requests set.
            GsonRequest<SendGiftResponseModel> request = new GsonRequest<>(1,
                    "http://api.service.example:8082/api-rest/index.php/useraction/performaction", this,
                    this, 6, SendGiftResponseModel.class);
            Map<String, String> params = new HashMap<>();

            params.put("toUserId", toUserId);
            params.put("fromUserId", PrefsStore.getString("userId"));
            params.put("actionType", "3");

            // Each selected gift id is followed by a comma, so ids 3 and 7 give "3,7,". The list
            // is passed through AppUtils.formatX before it is sent as lstGifts.
            StringBuilder giftIds = new StringBuilder();

            int giftsSent = 0;
            for (GiftModel model : giftList) {
                if (model.getIsAdded()) {
                    giftsSent++;
                    giftIds.append(model.getGiftId()).append(",");
                }
            }

            HashMap<String, String> eventParams = new HashMap<>();
            AnalyticsTracker.trackEventWithParams(getString(R.string.log_total_gift), eventParams, false);

            params.put("lstGifts", AppUtils.formatX(giftIds.toString()));
            request.setParams(params);
            ICrushIFlushApp.getInstance().getRequestQueue().add(request);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Hides the report dialog and any progress dialog whenever the activity stops, including when
     * it opens chats or the purchase screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissReportDialog();
        AppUtils.dismissProgressDialog();
    }

    /**
     * Queues the abuse report under code 44, with the stored user as sender and the reason as
     * comment; the request is kept in reportRequest.
     */
    private void reportUser(String reportedUserId, String message) {
        if (AdHelper.isNetworkConnected(this)) {

            reportRequest = new GsonRequest<>(1,
                    "http://api.service.example:8082/api-rest/index.php/userprofile/reportabuse/", this,
                    this, 44, SuccessModel.class);
            Map<String, String> params = new HashMap<>();

            params.put("fromUserId", PrefsStore.getString("userId"));
            params.put("toUserId", reportedUserId);
            params.put("comment", message);

            reportRequest.setParams(params);
            AppUtils.setRetryPolicy(reportRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(reportRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }

    }

    public ImageView getFullGiftingImage() {
        return fullGiftingImage;
    }

    /**
     * Sets the crush and flush buttons from clickedWhat and the current face. 100 enables crush
     * only for mutual faces; 200 disables flush; 300 turns crush into an enabled chat button. 400
     * and 500 do the same for mutual faces and otherwise restore the crush image, with 400 also
     * disabling it. A lookup error in 400 or 500 falls back to the crush image. Any other failure,
     * such as an empty facesList with clickedWhat 100, alerts and finishes the screen.
     */
    private void updateActionButtons() {
        try {
            if (clickedWhat == 100) {
                enableCrushIfMutual();
            } else if (clickedWhat == 200) {
                disableFlush();
            } else if (clickedWhat == 300) {
                enableCrushChat();
            } else if (clickedWhat == 400) {
                try {
                    if (facesList.get(homePager.getCurrentItem()).isMutual()) {
                        enableCrushChat();
                    } else {
                        icrushButton.setImageDrawable(getResources().getDrawable
                                (R.drawable.selector_btn_crush));
                        icrushButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    icrushButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_btn_crush));
                    icrushButton.setEnabled(false);
                }
            } else if (clickedWhat == 500) {
                try {
                    if (facesList.get(homePager.getCurrentItem()).isMutual()) {
                        enableCrushChat();
                    } else {
                        icrushButton.setImageDrawable(getResources().getDrawable
                                (R.drawable.selector_btn_crush));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    icrushButton.setImageDrawable(getResources().getDrawable
                            (R.drawable.selector_btn_crush));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdHelper.showAlert(this, "Oops something went wrong");
            finish();
        }
    }

    public void enableCrushIfMutual() {
        if(facesList.get(homePager.getCurrentItem()).isMutual()) {
            icrushButton.setEnabled(true);
        } else {
            icrushButton.setEnabled(false);
        }
    }

    public void disableFlush() {
        iflushButton.setEnabled(false);
    }

    public void enableCrushChat() {
        icrushButton.setEnabled(true);
        icrushButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_chat));
    }

    /**
     * Inflates a new dialog on every call and replaces the dialog, button and input fields;
     * onClick reads reportReasonInput from the latest one. The Yes and No buttons are wired only
     * through TouchScaleListener with this activity. Touches outside do not cancel the dialog, and
     * the background is not dimmed.
     */
    private void showReportDialog() {
        View reportDialogView = getLayoutInflater().inflate(R.layout.dialog_report_user, null);

        AppUtils.applyRegularFont(this, reportDialogView.findViewById(R.id.txtTitle));
        AppUtils.applyRegularFont(this, reportDialogView.findViewById(R.id.txtReport));
        AppUtils.applyRegularFont(this, reportDialogView.findViewById(R.id.edtReason));

        reportYesButton = (FrameLayout) reportDialogView.findViewById(R.id.btnYes);
        reportNoButton = (FrameLayout) reportDialogView.findViewById(R.id.btnNo);

        reportReasonInput = (EditText) reportDialogView.findViewById(R.id.edtReason);

        reportYesButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        reportNoButton.setOnTouchListener(new TouchScaleListener(this, this, false));

        reportDialog = new Dialog(this, R.style.PauseDialog);
        reportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(reportDialogView);
        reportDialog.setCanceledOnTouchOutside(false);
        reportDialog.getWindow().clearFlags(WindowManager.LayoutParams
                .FLAG_DIM_BEHIND);
        reportDialog.show();
    }

    /**
     * Hides rather than dismisses the dialog, and only when one exists and is showing, so calling
     * it before any report was opened does nothing.
     */
    private void dismissReportDialog() {
        if(reportDialog != null && reportDialog.isShowing()) {
            reportDialog.hide();
        }
    }

}
