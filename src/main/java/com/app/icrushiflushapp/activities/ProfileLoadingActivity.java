package com.app.icrushiflushapp.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.i;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CircleImageView;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.ChatListModel;
import com.app.icrushiflushapp.models.ChatListResponseModel;
import com.app.icrushiflushapp.models.ContestDataModel;
import com.app.icrushiflushapp.models.ContestModel;
import com.app.icrushiflushapp.models.ContestResponseModel;
import com.app.icrushiflushapp.models.FacesArrayModel;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.NotificationModel;
import com.app.icrushiflushapp.models.PopupModel;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.models.UpdatesModel;
import com.app.icrushiflushapp.touch.AppDataRequests;
import com.app.icrushiflushapp.touch.ContestRequests;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.app.icrushiflushapp.utils.GcmHelper;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.w;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import debug.log.DebugLog;

public class ProfileLoadingActivity extends BaseActivity implements i.a_2, i.b_2,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = ProfileLoadingActivity.class.getSimpleName();
    protected GoogleApiClient googleApiClient;
    private ICrushIFlushApp app = ICrushIFlushApp.getInstance();
    private TextView messageText;
    private String userId;
    private int loadingStep;
    private boolean allFacesLoaded;
    private LocationRequest locationRequest;
    private Location lastLocation;

    private ImageView imageOne, imageTwo, imageThree;


    private int loadedImages = 0;
    private int totalImages;

    private CircleImageView profileImage;
    private com.android.volley.a.a_2<UpdatesModel> updatesRequest;
    private com.android.volley.a.a_2<Model_User> profileRequest;
    private com.android.volley.a.a_2<FacesArrayModel> facesRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(getString(R.string.ga_loading));
        com.flurry.android.a_2.a(this);
        if (PrefsStore.getBoolean("purchasedSuccessfully")) {
            syncPurchases();
        }

        imageOne = (ImageView) findViewById(R.id.imageView1);
        imageTwo = (ImageView) findViewById(R.id.imageView2);
        imageThree = (ImageView) findViewById(R.id.imageView3);

        imageThree.post(new Runnable() {
            @Override
            public void run() {
                animateLogos();
            }
        });

        DebugLog.log("Start");
        profileImage = (CircleImageView) findViewById(R.id.imgview_heart_profile_pic);
        loadingStep = 0;
        messageText = (TextView) findViewById(R.id.txtMsgs);
        messageText.setText(ICrushIFlushApp.getInstance().getLoadingMessage(this));
        AppUtils.applyTextStyle(this, messageText);
        userId = PrefsStore.getString("userId");
        AppUtils.loadProfileImage(this, profileImage, "profImg");

        if (!PrefsStore.getBoolean("showRating") && PrefsStore.getInt("maxRating") == 0) {
            PrefsStore.put("maxRating", 2);
            PrefsStore.put("ratingCounter", PrefsStore.getInt("ratingCounter") + 1);
        }

        if (!PrefsStore.getBoolean("showVip")) {
            if (PrefsStore.getInt("maxVip") == 0) {
                PrefsStore.put("maxVip", 2);
                PrefsStore.put("vipCounter", PrefsStore.getInt("vipCounter") + 1);
            } else {
                PrefsStore.put("vipCounter", PrefsStore.getInt("vipCounter") + 1);
            }
        } else {
            DebugLog.log("Else VIP");
        }

        if (userId != null) {
            if (AdHelper.isNetworkConnected(this)) {
                if (ICrushIFlushApp.getInstance().getGifts(this) == null
                        || ICrushIFlushApp.getInstance().getGifts(this).size() == 0) {
                    GcmHelper.clearRegistration(this);
                    fetchProfile(userId);
                } else {
                    loadUpdates();
                }

            } else {
                AdHelper.showAlert(this, getString(R.string.no_internet));
                messageText.setText(getString(R.string.no_internet));
            }
        } else {
            AdHelper.showAlert(this, "Oops something went wrong!");
        }
    }

    private void animateLogos() {
        final AnimatorSet set1 = new AnimatorSet(), set2 = new AnimatorSet(), set3 = new AnimatorSet();
        set1.playTogether(
                ObjectAnimator.ofFloat(imageThree, "alpha", .5f, 1f, .5f).setDuration(600),
                ObjectAnimator.ofFloat(imageThree, "scaleX", 1, 1.1f, 1).setDuration(600),
                ObjectAnimator.ofFloat(imageThree, "scaleY", 1, 1.1f, 1).setDuration(600)

        );

        set2.playTogether(
                ObjectAnimator.ofFloat(imageTwo, "alpha", .5f, 1f, .5f).setDuration(600),
                ObjectAnimator.ofFloat(imageTwo, "scaleX", 1, 1.2f, 1).setDuration(600),
                ObjectAnimator.ofFloat(imageTwo, "scaleY", 1, 1.2f, 1).setDuration(600)

        );

        set3.playTogether(
                ObjectAnimator.ofFloat(imageOne, "alpha", .5f, 1f, .5f).setDuration(600),
                ObjectAnimator.ofFloat(imageOne, "scaleX", 1, 1.1f, 1).setDuration(600),
                ObjectAnimator.ofFloat(imageOne, "scaleY", 1, 1.1f, 1).setDuration(600)

        );

        imageThree.setVisibility(View.VISIBLE);

        set1.start();

        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageThree.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageThree.setVisibility(View.INVISIBLE);
                set2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageTwo.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageTwo.setVisibility(View.INVISIBLE);
                set3.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageOne.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageOne.setVisibility(View.INVISIBLE);
                set1.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_loading;
    }


    protected void startLocationUpdates() {
        if (googleApiClient != null)
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        com.google.android.gms.analytics.a_2.a((Context) this).a(this);
    }

    private void saveLocation(Location location) {
        PrefsStore.put("lattitude", String.valueOf(location.getLatitude()));
        PrefsStore.put("longitude", String.valueOf(location.getLongitude()));
    }

    private void loadUpdates() {
        DebugLog.log("Get updates: updatelist");
        String url = "http://api.service.example:8082/api-rest/index.php/userprofile/updatelist/"
                + ICrushIFlushApp.getInstance().getAppVersion() + "/" + PrefsStore.getString("userId");
        updatesRequest = new com.android.volley.a.a_2<UpdatesModel>(0, url, this, this, 7,
                UpdatesModel.class);
        AppUtils.setRetryPolicy(updatesRequest);
        ICrushIFlushApp.getInstance().getRequestQueue().a(updatesRequest);
        AnalyticsTracker.trackEvent(getString(R.string.log_update_faces), false);
    }

    private void syncPurchases() {
        if (AdHelper.isNetworkConnected(this)) {
            DebugLog.log("Google Wallet -- Syncing purchases !!");
            com.android.volley.a.a_2<SuccessModel> successModelInboxRequest =
                    new com.android.volley.a.a_2<SuccessModel>(1,
                            "http://api.service.example:8082/api-rest/index.php/useraction/purchasecredits/",
                            this, this, 28, SuccessModel.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("creditId", PrefsStore.getString("creditId"));
            params.put("userId", PrefsStore.getString("userId"));
            successModelInboxRequest.a(params);
            AppUtils.setRetryPolicy(successModelInboxRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().a(successModelInboxRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    private void fetchProfile(String id) {

        if (AdHelper.isNetworkConnected(this)) {
            String url = "http://api.service.example:8082/api-rest/index.php/userprofile/selectuserprofilebyid/" + id;
            profileRequest = new com.android.volley.a.a_2<Model_User>(0, url,
                    this, this, 2, Model_User.class);
            AppUtils.setRetryPolicy(profileRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().a(profileRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    private void loadFaces() {

        if (ICrushIFlushApp.getInstance().hasStoredFaces()) {
            ArrayList<FacesModel> facesModels = ICrushIFlushApp.getInstance().getStoredFaces();
            DebugLog.log("Faces Already Available -- Stored faces size -- " + facesModels.size());
            ICrushIFlushApp.getInstance().faces.clear();
            ICrushIFlushApp.getInstance().faces.addAll(facesModels);
            ICrushIFlushApp.getInstance().storeFaces(facesModels);
            totalImages = 0;
            preloadProfileImages(totalImages);
        } else {
            if (AdHelper.isNetworkConnected(this)) {
                DebugLog.log("Fetching new faces");
                String url = "http://api.service.example:8082/api-rest/index.php/userprofile/selectrecommedationbyidandcount/"
                        + userId + "/" + 15 + "/0/" + AnalyticsTracker.getLatitude() + "/" +
                        AnalyticsTracker.getLongitude() + "/" + 0 + "/Android";
                DebugLog.log("URL for fetching faces: " + url);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Latitude", AnalyticsTracker.getLatitude());
                params.put("Longitude", AnalyticsTracker.getLongitude());
                AnalyticsTracker.trackEventWithParams(getString(R.string.log_geo_location), params, false);
                facesRequest = new com.android.volley.a.a_2<FacesArrayModel>(0, url,
                        this, this, 3, FacesArrayModel.class);
                AppUtils.setRetryPolicy(facesRequest);
                ICrushIFlushApp.getInstance().getRequestQueue().a(facesRequest);
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void a(VolleyError volleyError, final int requestCode) {
        try {
            if (volleyError instanceof TimeoutError) {
                new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.error_timeout)+"Tap to retry.")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // retry the request that timed out: 3 faces, 7 updates, 2 profile
                                if (requestCode == 3) {
                                    loadFaces();
                                } else if (requestCode == 7) {
                                    loadUpdates();
                                } else if (requestCode == 2) {
                                    fetchProfile(userId);
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
            }
            AppUtils2.checkServer(this, false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Oops something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean isCoolDownActive() {
        long remaining = AppUtils.getCoolDownRemaining();
        return remaining > 0;
    }

    @Override
    public void a(Object response, int requestCode) {
        Model_User userProfile;
        if (response == null) {
            Toast.makeText(this, "Oops something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (requestCode == 37) {
            DebugLog.log("Contest received -- Launching HomeActivity");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            PrefsStore.put("contestDone", false);
            ContestResponseModel contestResponseModel;
            contestResponseModel = (ContestResponseModel) response;
            if (contestResponseModel != null) {
                PrefsStore.put("contestDoneTime", contestResponseModel.getLastApiCalledTime());
            }
            if (contestResponseModel != null && contestResponseModel.isContestActive()) {
                ICrushIFlushApp.getInstance().contestStatus = 1;
            } else {
                ICrushIFlushApp.getInstance().contestStatus = 0;
            }
            if (contestResponseModel != null && contestResponseModel.isContestActive()) {
                ContestDataModel contestData = contestResponseModel.getContestData();
                if (contestData != null && contestData.isContestBonusStatus()) {
                    ContestModel contest = contestData.getContest();
                    if (contest != null) {
                        Intent bonusIntent = new Intent(this, BonusActivity.class);
                        bonusIntent.putExtra("title", contest.getTitle());
                        bonusIntent.putExtra("image", contest.getImageUrl());
                        bonusIntent.putExtra("desc", contest.getMessage());
                        bonusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(bonusIntent);
                    } else {
                        DebugLog.log("Contest received -- was null");
                    }
                }
            }
            finish();
        } else if (requestCode == 28) {
            SuccessModel successModel = (SuccessModel) response;
            if (successModel.getSuccessStatus()) {
                DebugLog.log("Google Wallet Purchase -- SUCCESS");
                app.setCashInHands(successModel.getCashInHands());
                app.saveUserData();
            } else {
                Log.d(TAG, "Google Wallet Purchase -- FAILED");
            }
        } else if (requestCode == 2) {
            userProfile = (Model_User) response;
            if (userProfile == null) {
                fetchProfile(userId);
            } else {
                app.saveUser(this, userProfile);
                AppDataRequests.requestAppData(this, app, app);
                if (PrefsStore.getBoolean("coolDownTimeEndStarted")) {
                    if (isCoolDownActive()) {
                        openContestOrHome();
                    } else {
                        app.cancelCoolDownNotification(this);
                        loadFaces();
                    }
                } else {
                    loadFaces();
                }
                app.fetchGifts();
            }

        } else if (requestCode == 3) {
            FacesArrayModel allFaces = (FacesArrayModel) response;
            ICrushIFlushApp.getInstance().faces.clear();
            if (allFaces != null) {
                if (allFaces.getFacesModelList() != null && allFaces.getFacesModelList().size() > 0) {
                    ICrushIFlushApp.getInstance().faces.addAll(allFaces.getFacesModelList());
                    ICrushIFlushApp.getInstance().storeFaces(allFaces.getFacesModelList());
                    totalImages = 0;
                    preloadProfileImages(totalImages);
                } else {
                    if (!PrefsStore.getBoolean("coolDownTimeEndStarted")) {
                        PrefsStore.put("coolDownTimeEndStarted", true);
                        app.startCoolDownNotification(this);
                    }
                    openContestOrHome();
                }
            } else {
                if (!PrefsStore.getBoolean("coolDownTimeEndStarted")) {
                    PrefsStore.put("coolDownTimeEndStarted", true);
                    app.startCoolDownNotification(this);
                }
                openContestOrHome();
            }

        } else if (requestCode == 7) {
            UpdatesModel updates = (UpdatesModel) response;
            if (updates != null) {
                PrefsStore.put("age", updates.getAge());
                PrefsStore.put("paymentAge", updates.getPaymentOptionAge());
                app.setAdDetails(updates.getAddDetails());
                app.setChatSubscription(updates.getChatSubscription());
                app.setAdOrder(updates.getAdOrder());
                app.applyUpdates(updates);
                PopupModel popupModel = updates.getPopupModel();
                if (popupModel != null && popupModel.showUpdatePopUp() && !PrefsStore.getBoolean("showUpdatePopUp") &&
                        PrefsStore.getInt("updatePopUpType") != popupModel.getUpdatePopUpType()) {
                    DebugLog.log("Popup: " + popupModel.showUpdatePopUp());
                    PrefsStore.put("showUpdatePopUp", popupModel.showUpdatePopUp());
                    PrefsStore.put("showPopUpLeftButton", popupModel.showPopUpLeftButton());
                    PrefsStore.put("updatePopUpType", popupModel.getUpdatePopUpType());
                    PrefsStore.put("updatePopUpRightButtonValue", popupModel.getUpdatePopUpRightButtonValue());
                    PrefsStore.put("updatePopUpLeftButtonValue", popupModel.getUpdatePopUpLeftButtonValue());
                    PrefsStore.put("updatePopUpText", popupModel.getUpdatePopUpText());
                    PrefsStore.put("updatePopUpLeftButtonText", popupModel.getUpdatePopUpLeftButtonText());
                    PrefsStore.put("updatePopUpRightButtonText", popupModel.getUpdatePopUpRightButtonText());
                    PrefsStore.put("updatePopUpRightButtonUrl", popupModel.getUpdatePopUpRightButtonUrl());
                    PrefsStore.put("forceUpdateVersion", popupModel.getUpdateVersion());
                }
            }
            if (updates.showRatings()) {
                Log.e("Rating", updates.showRatings() + "");
                if (!PrefsStore.getBoolean("showRating")) {
                    if (PrefsStore.getInt("maxRating") == 0) {
                        PrefsStore.put("maxRating", 5);
                    }
                    PrefsStore.put("ratingCounter", PrefsStore.getInt("ratingCounter") + 1);
                }
            }
            ICrushIFlushApp.getInstance().setUpdates(updates);
            if (updates.isBonusStatus()) {
                NotificationModel[] bonus = updates.getBonusList();

                if (bonus.length > 0) {
                    PrefsStore.put("hasBonus", true);
                    for (int i = 0; i < bonus.length; i++) {
                        if (bonus[i].getAction() == AppUtils.requestCode) {
                            app.setForceUpdate(this, true);
                            if (PrefsStore.getBoolean("forceUpdate")) {
                                if (("1410855333535567").equalsIgnoreCase(PrefsStore.getString("forceUpdateVersion"))) {
                                    startActivity(new Intent(this, UpdateActivity.class));
                                    finish();
                                    AppUtils.hasStoragePermission(this);
                                    return;
                                }
                            }
                        }
                    }
                    ICrushIFlushApp.getInstance().setNotifications(Arrays.asList(bonus));
                    for (NotificationModel imageUrl : ICrushIFlushApp.getInstance().getNotifications()) {
                        Picasso.a(this).a(imageUrl.getImageUrl());
                    }
                }
            }
            if (updates.isNewMutualCrush()) {
                PrefsStore.put("hasMutual", true);
            }

            PrefsStore.put("crushWithGiftCount", updates.getCountNewCrushRecievedWithGift());
            if (updates.isCountNewCrushRecievedWithGift()) {
                PrefsStore.put("crushWithGiftCount", updates.getCountNewCrushRecievedWithGift());
                PrefsStore.put("hasCrushWithGifts", true);
            }

            if (updates.isGiftUpdate()) {
                ICrushIFlushApp.getInstance().setUpdateTime(AppUtils.currentTimeSeconds());
                PrefsStore.put("hasGifts", true);
                app.fetchGifts();
                if (PrefsStore.getBoolean("coolDownTimeEndStarted")) {
                    if (isCoolDownActive()) {
                        openContestOrHome();
                    } else {
                        app.cancelCoolDownNotification(this);
                        loadFaces();
                    }
                } else {
                    loadFaces();
                }
            } else {
                if (ICrushIFlushApp.getInstance().getGifts(this) == null) {
                    app.fetchGifts();
                } else {
                    for (GiftModel smallThumb : app.getGifts(this)) {
                        ImageView image = new ImageView(this);
                        ICrushIFlushApp.getPicasso().a(smallThumb.getGiftLargeThumb()).a(image);
                    }
                }
                if (PrefsStore.getBoolean("coolDownTimeEndStarted")) {
                    if (isCoolDownActive()) {
                        openContestOrHome();
                    } else {
                        app.cancelCoolDownNotification(this);
                        loadFaces();
                    }
                } else {
                    loadFaces();
                }
            }
        } else if (requestCode == 21) {
            ChatListResponseModel model = (ChatListResponseModel) response;
            for (ChatListModel chatModel : model.getMessageList()) {
                chatModel.setLastMessage("");
                chatModel.setLastMessageTime("");
                chatModel.setUnreadMessagesCount(0);
            }
            app.setChatList(model.getMessageList());
            try {
                app.setChatUpdateTime(AppUtils.currentTimeSeconds());
            } catch (Exception e) {

            }
        }
    }

    private void preloadProfileImages(int imageApi) {
        totalImages = 0;
        int loadImages;
        if (app.faces.size() <= 5) {
            loadImages = app.faces.size();
        } else {
            loadImages = 5;
        }
        for (int i = 0; i < loadImages; i++) {
            if (app.faces.size() > i) {
                ProfileImagesModel[] models = app.faces.get(i).getLstProfileImages();
                if (models != null) {
                    totalImages += models.length;
                }
            }
        }

        for (final FacesModel model : app.faces) {
            if (app.faces.indexOf(model) < loadImages) {
                ProfileImagesModel[] images = model.getLstProfileImages();
                if (images != null) {
                    for (int i = 0; i < images.length; i++) {
                        ImageView image = new ImageView(this);
                        if (images[i].getImageUrl1() == null) { // getting empty images
                            break;
                        }
                        Picasso.a(this).a(images[i].getImageUrl1()).a(new w() {
                            @Override
                            public void a(Bitmap bitmap, Picasso.LoadedFrom from) {

                            }

                            @Override
                            public void a(Drawable errorDrawable) {
                                loadedImages = loadedImages + 1;
                                if (loadedImages >= totalImages) {
                                    Log.e("Counter", "outside");
                                    allFacesLoaded = true;
                                    openContestOrHome();
                                }
                            }

                            @Override
                            public void b(Drawable placeHolderDrawable) {

                            }
                        });
                    }
                }
            } else {
                if (!allFacesLoaded) {
                    openContestOrHome();
                }
                break;
            }
        }
    }

    private void openContestOrHome() {
        PrefsStore.put("faceOff", false);
        if (ICrushIFlushApp.getInstance().shouldCallContest(this)) {
            DebugLog.log("Calling -- Contest API");
            ContestRequests.createContestRequest(this, this, this);
        } else {
            DebugLog.log("Not Calling contest -- HomeActivity being called !!");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void a(Map map, int requestCode) {

    }

    @Override
    public void onBackPressed() {
        AppUtils.cancelRequest(updatesRequest);
        AppUtils.cancelRequest(profileRequest);
        AppUtils.cancelRequest(facesRequest);
        super.onBackPressed();
        AnalyticsTracker.trackEvent(getString(R.string.log_loading_closed), false);
    }

    @Override
    protected void onDestroy() {
        AppUtils.cancelRequest(updatesRequest);
        AppUtils.cancelRequest(profileRequest);
        AppUtils.cancelRequest(facesRequest);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        com.flurry.android.a_2.b(this);
        com.google.android.gms.analytics.a_2.a((Context) this).c(this);
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            saveLocation(lastLocation);
        }
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    protected void stopLocationUpdates() {
        if (googleApiClient != null)
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        saveLocation(lastLocation);
        stopLocationUpdates();
    }
}
