/*
 * Runs the loading screen that prepares user data before the home screen opens, while three logo
 * images pulse in a loop. A cached gift list decides the first call: with gifts it fetches server
 * updates, without them it fetches the user profile. Either reply then leads to the face list,
 * unless a cool-down is still running. Every network reply comes back through the shared
 * onResponse or onErrorResponse, sorted by an integer request code. The first batch of face images
 * is preloaded through Picasso, and a counter of finished images decides when to go on to the
 * contest check or to HomeActivity. A fused location client runs alongside and saves one position
 * fix to preferences.
 */
package com.app.icrushiflushapp.activities;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.flurry.android.FlurryAgent;
import com.android.volley.request.GsonRequest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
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
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;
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
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import logging.core.AppLogger;

/**
 * Serves as the Volley listener for every request it starts, including the contest request made
 * from openContestOrHome, and as the Google API client's connection and location callback, so all
 * asynchronous results land back in this one activity.
 */
public class ProfileLoadingActivity extends BaseActivity implements RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = ProfileLoadingActivity.class.getSimpleName();
    protected GoogleApiClient googleApiClient;
    /**
     * Holds the same application singleton that most methods also fetch again through
     * getInstance(); both names reach the shared faces list and gift cache.
     */
    private ICrushIFlushApp app = ICrushIFlushApp.getInstance();
    private TextView messageText;
    /**
     * Read once in onCreate from preferences; it is used in the profile and face URLs and in the
     * profile retry, so a null value stops the whole loading chain before any request goes out.
     */
    private String userId;
    private int loadingStep;
    /**
     * Set when the screen has moved on to openContestOrHome after preloading, so later image
     * callbacks and the final check inside preloadProfileImages cannot navigate a second time.
     */
    private boolean allFacesLoaded;
    private LocationRequest locationRequest;
    /**
     * Most recent fix from the fused location client; it is only copied to preferences and is
     * never read when building the face request.
     */
    private Location lastLocation;

    private ImageView imageOne, imageTwo, imageThree;


    /**
     * Counts preload callbacks that have finished, whether they succeeded or failed; this value is
     * compared with totalImages to decide when preloading is over.
     */
    private int loadedImages = 0;
    /**
     * Number of images that preloadProfileImages expects to finish. It is reset to zero there,
     * raised for each image of the first faces and lowered for images it skips.
     */
    private int totalImages;
    private final ArrayList<Target> preloadTargets = new ArrayList<>();

    private CircleImageView profileImage;
    /**
     * Kept in fields only so that onBackPressed and onDestroy can cancel the three main requests;
     * the purchase and contest requests are not held anywhere.
     */
    private GsonRequest<UpdatesModel> updatesRequest;
    private GsonRequest<Model_User> profileRequest;
    private GsonRequest<FacesArrayModel> facesRequest;

    /**
     * Sets up tracking, the logo animation, the location client and the saved preference counters,
     * then starts the first network call. The order matters because every later step is driven by
     * the reply to that first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(getString(R.string.ga_loading));
        FlurryAgent.onStartSession(this);
        // A purchase flagged in preferences is sent to the server before anything else; its reply
        // arrives as request code 28 and only updates the cash balance, so it does not hold up the
        // rest of the loading.
        if (PrefsStore.getBoolean("purchasedSuccessfully")) {
            syncPurchases();
        }

        imageOne = (ImageView) findViewById(R.id.imageView1);
        imageTwo = (ImageView) findViewById(R.id.imageView2);
        imageThree = (ImageView) findViewById(R.id.imageView3);

        // Posting to the view delays the animation until the view is attached and laid out, so the
        // animators work on views that are ready to draw.
        imageThree.post(new Runnable() {
            @Override
            public void run() {
                animateLogos();
            }
        });

        AppLogger.log("Start");
        // The client is only built here; onStart connects it, and location updates begin in
        // onConnected once the connection exists.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        locationRequest = LocationRequest.create();
        profileImage = (CircleImageView) findViewById(R.id.imgview_heart_profile_pic);
        loadingStep = 0;
        messageText = (TextView) findViewById(R.id.txtMsgs);
        messageText.setText(ICrushIFlushApp.getInstance().getLoadingMessage(this));
        AppUtils.applyRegularFont(this, messageText);
        userId = PrefsStore.getString("userId");
        AppUtils.loadImageInto(this, profileImage, "profImg");

        // Sets up the rating prompt counter the first time: when rating is not shown yet and no
        // limit is stored, the limit becomes 2 and the counter goes up by one. For example,
        // counter 0 and limit 0 become counter 1 and limit 2.
        if (!PrefsStore.getBoolean("showRating") && PrefsStore.getInt("maxRating") == 0) {
            PrefsStore.putInt("maxRating", 2);
            PrefsStore.putInt("ratingCounter", PrefsStore.getInt("ratingCounter") + 1);
        }

        // Each launch that is not yet showing the VIP offer raises vipCounter by one, and the
        // first such launch also stores maxVip = 2. A launch with vipCounter 3 leaves it at 4 and
        // keeps the stored limit.
        if (!PrefsStore.getBoolean("showVip")) {
            if (PrefsStore.getInt("maxVip") == 0) {
                PrefsStore.putInt("maxVip", 2);
                PrefsStore.putInt("vipCounter", PrefsStore.getInt("vipCounter") + 1);
            } else {
                PrefsStore.putInt("vipCounter", PrefsStore.getInt("vipCounter") + 1);
            }
        } else {
            AppLogger.log("Else VIP");
        }

        // Without a stored user id, or without a network connection, only an alert is shown and no
        // request is made, so the screen stays on its loading message.
        if (userId != null) {
            if (AdHelper.isNetworkConnected(this)) {
                // Both null and an empty gift list count as no cached gifts. In that case the GCM
                // registration is cleared and a full profile fetch is done, which registers again
                // in the code 2 reply; otherwise the shorter updates path runs.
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

    /**
     * Builds three animator sets, one for each logo. Each set fades from 0.5 to 1 and back and
     * scales up and down over 600 ms; imageTwo grows to 1.2 and the other two to 1.1. The end
     * listeners chain set1 to set2 to set3 and back to set1, so one cycle takes 1800 ms and
     * repeats for as long as the activity lives. Each image is visible only while its own set
     * runs.
     */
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

        // Starting before the listener is attached still works, because the listener is in place
        // long before the 600 ms animation ends and fires onAnimationEnd.
        set1.start();

        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                imageThree.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageThree.setVisibility(View.INVISIBLE);
                // Hiding this image before the next set starts makes sure only one logo is visible
                // at a time.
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
                // Starting the first set again closes the loop; no call in this class cancels it.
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


    /**
     * Does nothing until the client is connected, so the call from onResume before onConnected has
     * no effect and onConnected starts the updates itself.
     */
    protected void startLocationUpdates() {
        if (googleApiClient != null)
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start and disconnecting in onStop ties the location client to the
        // visible lifetime of the activity.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Writes the coordinates as strings under the keys "lattitude" and "longitude"; other code
     * that reads them must use the same key spelling.
     */
    private void saveLocation(Location location) {
        PrefsStore.putString("lattitude", String.valueOf(location.getLatitude()));
        PrefsStore.putString("longitude", String.valueOf(location.getLongitude()));
    }

    /**
     * Sends a GET request (Volley method 0) with request code 7; the app version and the stored
     * user id form the last two path segments. The reply sets flags and preferences in onResponse
     * and then continues to loading faces.
     */
    private void loadUpdates() {
        AppLogger.log("Get updates: updatelist");
        String url = "http://api.service.example:8082/api-rest/index.php/userprofile/updatelist/"
                + ICrushIFlushApp.getInstance().getAppVersion() + "/" + PrefsStore.getString("userId");
        updatesRequest = new GsonRequest<UpdatesModel>(0, url, this, this, 7,
                UpdatesModel.class);
        AppUtils.setRetryPolicy(updatesRequest);
        ICrushIFlushApp.getInstance().getRequestQueue().add(updatesRequest);
        AnalyticsTracker.trackEvent(getString(R.string.log_update_faces), false);
    }

    /**
     * Sends a POST request (method 1) with request code 28, carrying creditId and userId as form
     * parameters. When there is no network only an alert is shown, and the saved purchase flag
     * stays as it is.
     */
    private void syncPurchases() {
        if (AdHelper.isNetworkConnected(this)) {
            AppLogger.log("Google Wallet -- Syncing purchases !!");
            GsonRequest<SuccessModel> successModelGsonRequest =
                    new GsonRequest<SuccessModel>(1,
                            "http://api.service.example:8082/api-rest/index.php/useraction/purchasecredits/",
                            this, this, 28, SuccessModel.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("creditId", PrefsStore.getString("creditId"));
            params.put("userId", PrefsStore.getString("userId"));
            successModelGsonRequest.setParams(params);
            AppUtils.setRetryPolicy(successModelGsonRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(successModelGsonRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Sends a GET request with request code 2 for the given id. It is also called from the timeout
     * retry dialog and again when a profile reply is null.
     */
    private void fetchProfile(String id) {

        if (AdHelper.isNetworkConnected(this)) {
            String url = "http://api.service.example:8082/api-rest/index.php/userprofile/selectuserprofilebyid/" + id;
            profileRequest = new GsonRequest<Model_User>(0, url,
                    this, this, 2, Model_User.class);
            AppUtils.setRetryPolicy(profileRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(profileRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Either reuses faces stored by the application or fetches new ones. Both routes fill the
     * shared faces list and then call preloadProfileImages, so HomeActivity finds a ready list.
     */
    private void loadFaces() {

        // On the stored path the list is cleared before the stored items are added, so faces left
        // over from an earlier run are not duplicated. The same faces are then stored again.
        if (ICrushIFlushApp.getInstance().hasStoredFaces()) {
            ArrayList<FacesModel> facesModels = ICrushIFlushApp.getInstance().getStoredFaces();
            AppLogger.log("Faces Already Available -- Stored faces size -- " + facesModels.size());
            ICrushIFlushApp.getInstance().faces.clear();
            ICrushIFlushApp.getInstance().faces.addAll(facesModels);
            ICrushIFlushApp.getInstance().storeFaces(facesModels);
            totalImages = 0;
            preloadProfileImages(totalImages);
        } else {
            if (AdHelper.isNetworkConnected(this)) {
                AppLogger.log("Fetching new faces");
                // The coordinates in this URL come from AnalyticsTracker and not from the location
                // saved by this activity; the other path segments are fixed values. The reply
                // arrives as request code 3.
                String url = "http://api.service.example:8082/api-rest/index.php/userprofile/selectrecommedationbyidandcount/"
                        + userId + "/" + 15 + "/0/" + AnalyticsTracker.getLatitude() + "/" +
                        AnalyticsTracker.getLongitude() + "/" + 0 + "/Android";
                AppLogger.log("URL for fetching faces: " + url);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Latitude", AnalyticsTracker.getLatitude());
                params.put("Longitude", AnalyticsTracker.getLongitude());
                AnalyticsTracker.trackEventWithParams(getString(R.string.log_geo_location), params, false);
                facesRequest = new GsonRequest<FacesArrayModel>(0, url,
                        this, this, 3, FacesArrayModel.class);
                AppUtils.setRetryPolicy(facesRequest);
                ICrushIFlushApp.getInstance().getRequestQueue().add(facesRequest);
            } else {
                // Without a network only a short toast appears and no navigation follows, so the
                // user stays on the loading screen.
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only timeouts get a dialog; its Retry button calls the method that matches the failed
     * request code again, and Cancel closes the activity. For any error, a server check runs
     * afterwards.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, final int requestCode) {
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
            // Runs for every error type, not only timeouts, and right after the dialog is shown.
            AppUtils2.checkServer(this, false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Oops something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A cool-down counts as active only while the remaining time is above zero; a value of 0 or
     * below means it has run out. For example, a remaining time of 120 is active, and 0 is not.
     */
    private boolean isCoolDownActive() {
        long remaining = AppUtils.getCouponCoolDownDiff();
        return remaining > 0;
    }

    /**
     * Sends each reply to its branch by request code: 37 is contest, 28 is purchase, 2 is profile,
     * 3 is faces, 7 is updates and 21 is chat list. A null reply of any kind ends the screen right
     * away, so the null checks inside the branches are never reached.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        Model_User userProfile;
        if (response == null) {
            Toast.makeText(this, "Oops something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // HomeActivity is started first and a bonus screen may be started after it, so the bonus
        // screen opens on top. The loading screen then finishes in every case.
        if (requestCode == 37) {
            AppLogger.log("Contest received -- Launching HomeActivity");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            PrefsStore.putBoolean("contestDone", false);
            ContestResponseModel contestResponseModel = (ContestResponseModel) response;
            if (contestResponseModel != null) {
                // The time is stored from the reply as given, and contestDone is reset to false;
                // both are written before the contest state is decided.
                PrefsStore.putString("contestDoneTime", contestResponseModel.getLastApiCalledTime());
            }
            // contestStatus on the application is 1 only when the reply marks the contest active;
            // every other case, including an inactive contest, stores 0.
            if (contestResponseModel != null && contestResponseModel.isContestActive()) {
                ICrushIFlushApp.getInstance().contestStatus = 1;
            } else {
                ICrushIFlushApp.getInstance().contestStatus = 0;
            }
            if (contestResponseModel != null && contestResponseModel.isContestActive()) {
                ContestDataModel contestData = contestResponseModel.getContestData();
                // The bonus screen needs an active contest, the bonus flag and a non-null contest,
                // all three. When the contest is null only a log line is written.
                if (contestData != null && contestData.isContestBonusStatus()) {
                    ContestModel contest = contestData.getContest();
                    if (contest != null) {
                        Intent bonusIntent = new Intent(this, BonusActivity.class);
                        bonusIntent.putExtra("title", contest.getTitle());
                        bonusIntent.putExtra("image", contest.getImageUrl());
                        bonusIntent.putExtra("desc", contest.getMessage());
                        // NEW_TASK together with EXCLUDE_FROM_RECENTS opens the bonus screen in a
                        // new task that does not appear in the recent apps list.
                        bonusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(bonusIntent);
                    } else {
                        AppLogger.log("Contest received -- was null");
                    }
                }
            }
            finish();
        } else if (requestCode == 28) {
            // Only a successful purchase changes the cash balance and saves user data; a failed
            // one is just logged.
            SuccessModel successModel = (SuccessModel) response;
            if (successModel.getSuccessStatus()) {
                AppLogger.log("Google Wallet Purchase -- SUCCESS");
                app.setCashInHands(successModel.getCashInHands());
                app.saveUserData();
            } else {
                Log.d(TAG, "Google Wallet Purchase -- FAILED");
            }
        } else if (requestCode == 2) {
            // A profile reply saves the user, registers for push and sends app details, then
            // decides between faces and contest or home. Gifts are fetched in either case.
            userProfile = (Model_User) response;
            if (userProfile == null) {
                fetchProfile(userId);
            } else {
                app.saveUser(this, userProfile);
                GcmHelper.register(this, userId);
                AppDataRequests.sendAppDetails(this, app, app);
                // While a cool-down started earlier is still running, faces are skipped. Once it
                // has run out, the pending cool-down notification is cancelled and faces are
                // loaded again.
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
            // A face reply always clears the shared list first. A non-empty list is stored and
            // preloaded; an empty or missing list starts the cool-down instead and moves straight
            // on.
            FacesArrayModel allFaces = (FacesArrayModel) response;
            ICrushIFlushApp.getInstance().faces.clear();
            if (allFaces != null) {
                if (allFaces.getFacesModelList() != null && allFaces.getFacesModelList().size() > 0) {
                    ICrushIFlushApp.getInstance().faces.addAll(allFaces.getFacesModelList());
                    ICrushIFlushApp.getInstance().storeFaces(allFaces.getFacesModelList());
                    totalImages = 0;
                    preloadProfileImages(totalImages);
                } else {
                    // The cool-down flag and notification are set only once; an empty list while
                    // the flag is already true does not start a second notification.
                    if (!PrefsStore.getBoolean("coolDownTimeEndStarted")) {
                        PrefsStore.putBoolean("coolDownTimeEndStarted", true);
                        app.startCoolDownNotification(this);
                    }
                    openContestOrHome();
                }
            } else {
                if (!PrefsStore.getBoolean("coolDownTimeEndStarted")) {
                    PrefsStore.putBoolean("coolDownTimeEndStarted", true);
                    app.startCoolDownNotification(this);
                }
                openContestOrHome();
            }

        } else if (requestCode == 7) {
            // An updates reply copies age limits, ad settings and subscription data into
            // preferences and the application, works out the popup, rating, bonus and gift flags,
            // and ends by choosing between faces and contest or home.
            UpdatesModel updates = (UpdatesModel) response;
            if (updates != null) {
                PrefsStore.putInt("age", updates.getAge());
                PrefsStore.putInt("paymentAge", updates.getPaymentOptionAge());
                app.setAdDetails(updates.getAddDetails());
                app.setChatSubscription(updates.getChatSubscription());
                app.setAdOrder(updates.getAdOrder());
                app.applyUpdates(updates);
                PopupModel popupModel = updates.getPopupModel();
                // A popup is stored only if the server asks for it, no popup is already pending,
                // and its type differs from the stored type. For example, stored type 3 and new
                // type 3 is skipped, while new type 4 replaces every stored popup field.
                if (popupModel != null && popupModel.showUpdatePopUp() && !PrefsStore.getBoolean("showUpdatePopUp") &&
                        PrefsStore.getInt("updatePopUpType") != popupModel.getUpdatePopUpType()) {
                    AppLogger.log("Popup: " + popupModel.showUpdatePopUp());
                    PrefsStore.putBoolean("showUpdatePopUp", popupModel.showUpdatePopUp());
                    PrefsStore.putBoolean("showPopUpLeftButton", popupModel.showPopUpLeftButton());
                    PrefsStore.putInt("updatePopUpType", popupModel.getUpdatePopUpType());
                    PrefsStore.putInt("updatePopUpRightButtonValue", popupModel.getUpdatePopUpRightButtonValue());
                    PrefsStore.putInt("updatePopUpLeftButtonValue", popupModel.getUpdatePopUpLeftButtonValue());
                    PrefsStore.putString("updatePopUpText", popupModel.getUpdatePopUpText());
                    PrefsStore.putString("updatePopUpLeftButtonText", popupModel.getUpdatePopUpLeftButtonText());
                    PrefsStore.putString("updatePopUpRightButtonText", popupModel.getUpdatePopUpRightButtonText());
                    PrefsStore.putString("updatePopUpRightButtonUrl", popupModel.getUpdatePopUpRightButtonUrl());
                    PrefsStore.putInt("forceUpdateVersion", popupModel.getUpdateVersion());
                }
            }
            if (updates.showRatings()) {
                Log.e("Rating", updates.showRatings() + "");
                // When the server asks for a rating and the prompt is not showing yet, the counter
                // goes up by one. The limit becomes 5 only if none is stored.
                if (!PrefsStore.getBoolean("showRating")) {
                    if (PrefsStore.getInt("maxRating") == 0) {
                        PrefsStore.putInt("maxRating", 5);
                    }
                    PrefsStore.putInt("ratingCounter", PrefsStore.getInt("ratingCounter") + 1);
                }
            }
            ICrushIFlushApp.getInstance().setUpdates(updates);
            if (updates.isBonusStatus()) {
                NotificationModel[] bonus = updates.getBonusList();

                // An empty bonus list leaves hasBonus and the notification list unchanged.
                if (bonus.length > 0) {
                    PrefsStore.putBoolean("hasBonus", true);
                    for (int i = 0; i < bonus.length; i++) {
                        // A bonus with the force update action marks force update on the
                        // application. The update screen opens only when the forceUpdate
                        // preference is set and the stored version string equals the fixed value
                        // below; in that case nothing after this point runs, including the faces
                        // step.
                        if (bonus[i].getAction() == AppUtils.FORCE_UPDATE_ACTION) {
                            app.setForceUpdate(this, true);
                            if (PrefsStore.getBoolean("forceUpdate")) {
                                if (("1410855333535567").equalsIgnoreCase(PrefsStore.getString("forceUpdateVersion"))) {
                                    startActivity(new Intent(this, UpdateActivity.class));
                                    finish();
                                    AppUtils.checkPermissionWriteStorage(this);
                                    return;
                                }
                            }
                        }
                    }
                    // The whole bonus list, including a force update item that did not open the
                    // update screen, becomes the application's notification list.
                    ICrushIFlushApp.getInstance().setNotifications(Arrays.asList(bonus));
                    for (NotificationModel notification : ICrushIFlushApp.getInstance().getNotifications()) {
                        Picasso.with(this).load(notification.getImageUrl());
                    }
                }
            }
            if (updates.isNewMutualCrush()) {
                PrefsStore.putBoolean("hasMutual", true);
            }

            PrefsStore.putInt("crushWithGiftCount", updates.getCountNewCrushRecievedWithGift());
            if (updates.isCountNewCrushRecievedWithGift()) {
                PrefsStore.putInt("crushWithGiftCount", updates.getCountNewCrushRecievedWithGift());
                PrefsStore.putBoolean("hasCrushWithGifts", true);
            }

            // When gifts changed, the update time is stored and the gift list is fetched again
            // before going on. The same cool-down choice as in the profile branch follows.
            if (updates.isGiftUpdate()) {
                ICrushIFlushApp.getInstance().setUpdateTime(AppUtils.getCurrentTimeSeconds());
                PrefsStore.putBoolean("hasGifts", true);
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
                // With no cached gift list a new fetch starts. Otherwise a Picasso load is started
                // for each large thumbnail into a new ImageView that is never added to the layout.
                if (ICrushIFlushApp.getInstance().getGifts(this) == null) {
                    app.fetchGifts();
                } else {
                    for (GiftModel gift : app.getGifts(this)) {
                        ImageView image = new ImageView(this);
                        ICrushIFlushApp.getPicasso().load(gift.getGiftLargeThumb()).into(image);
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
            // A chat list reply has its last message, time and unread count cleared before it is
            // stored, so the stored entries carry no preview data. Any failure while saving the
            // inbox time is ignored.
            ChatListResponseModel model = (ChatListResponseModel) response;
            for (ChatListModel chatModel : model.getMessageList()) {
                chatModel.setLastMessage("");
                chatModel.setLastMessageTime("");
                chatModel.setUnreadMessagesCount(0);
            }
            app.setChatList(model.getMessageList());
            try {
                app.setInboxUpdateTime(AppUtils.getCurrentTimeSeconds());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Works out how many images the first five faces hold and starts one Picasso load per image.
     * Each finished load, successful or not, moves the counter on, and the screen leaves once
     * every expected image has finished. The argument is not read.
     */
    private void preloadProfileImages(int imageApi) {
        totalImages = 0;
        int facesToPreload;
        // Caps preloading at five faces. With 3 faces all 3 are used, and with 12 faces only the
        // first 5.
        if (app.faces.size() <= 5) {
            facesToPreload = app.faces.size();
        } else {
            facesToPreload = 5;
        }
        // For example, five faces with 3, 2, null, 4 and 1 images give totalImages = 10.
        for (int i = 0; i < facesToPreload; i++) {
            if (app.faces.size() > i) {
                ProfileImagesModel[] models = app.faces.get(i).getLstProfileImages();
                if (models != null) {
                    totalImages += models.length;
                }
            }
        }

        for (final FacesModel model : app.faces) {
            // indexOf returns the first equal position, so the check compares each face by where
            // it first appears in the list.
            if (app.faces.indexOf(model) < facesToPreload) {
                ProfileImagesModel[] images = model.getLstProfileImages();
                if (images != null) {
                    for (int i = 0; i < images.length; i++) {
                        ImageView image = new ImageView(this);
                        // The first image with a null URL stops loading for this face, and the
                        // images not yet started are subtracted from the total. For example, four
                        // images with a null URL at index 2 take 2 off the total.
                        if (images[i].getImageUrl1() == null) { // getting empty images
                            totalImages -= images.length - i; // counted above, never loaded
                            break;
                        }
                        // Each image gets its own Target, which is added to preloadTargets before
                        // loading starts so it stays referenced until Picasso calls it.
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // A loaded image and a failed one are counted the same way, so one
                                // broken URL cannot stop the screen from moving on.
                                onBitmapFailed(null);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                loadedImages = loadedImages + 1;
                                // The allFacesLoaded check makes sure that only the first callback
                                // to reach the total navigates, even if more callbacks arrive
                                // afterwards.
                                if (loadedImages >= totalImages && !allFacesLoaded) {
                                    Log.e("Counter", "outside");
                                    allFacesLoaded = true;
                                    openContestOrHome();
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        };
                        preloadTargets.add(target); // Picasso holds targets weakly
                        Picasso.with(this).load(images[i].getImageUrl1()).into(target);
                    }
                }
            } else {
                // When the list holds more than five faces, the first face past the cap navigates
                // at once without waiting for the image callbacks, and the loop stops there.
                if (!allFacesLoaded) {
                    allFacesLoaded = true;
                    openContestOrHome();
                }
                break;
            }
        }
        // With no faces, or with only empty image lists, the total stays 0, so the screen moves on
        // here without any callback.
        if (loadedImages >= totalImages && !allFacesLoaded) { // nothing left to wait for
            allFacesLoaded = true;
            openContestOrHome();
        }
    }

    /**
     * Last step of every loading path. It either asks for contest data, whose reply comes back as
     * request code 37 and opens home, or opens HomeActivity directly and finishes.
     */
    private void openContestOrHome() {
        // faceOff is reset to false on both paths before the next screen is chosen.
        PrefsStore.putBoolean("faceOff", false);
        if (ICrushIFlushApp.getInstance().shouldCallContest(this)) {
            AppLogger.log("Calling -- Contest API");
            ContestRequests.createContestRequest(this, this, this);
        } else {
            AppLogger.log("Not Calling contest -- HomeActivity being called !!");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The map-based reply callback is required by the listener interface but does nothing here;
     * every request in this class is handled by the object-based onResponse.
     */
    @Override
    public void onResponse(Map map, int requestCode) {

    }

    /**
     * Cancels the three tracked requests before the activity finishes, so none of their replies
     * can start navigation afterwards.
     */
    @Override
    public void onBackPressed() {
        AppUtils.cancelRequest(updatesRequest);
        AppUtils.cancelRequest(profileRequest);
        AppUtils.cancelRequest(facesRequest);
        super.onBackPressed();
        AnalyticsTracker.trackEvent(getString(R.string.log_loading_closed), false);
    }

    /**
     * Cancels the same requests when the activity is destroyed by any route, not only by the back
     * button.
     */
    @Override
    protected void onDestroy() {
        AppUtils.cancelRequest(updatesRequest);
        AppUtils.cancelRequest(profileRequest);
        AppUtils.cancelRequest(facesRequest);
        super.onDestroy();
    }

    /**
     * Disconnecting the client here matches the connect in onStart; the analytics session is
     * closed before super.onStop.
     */
    @Override
    protected void onStop() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Saves the last known location if one exists and asks for new updates. This is the first
     * point at which startLocationUpdates can succeed.
     */
    @Override
    public void onConnected(Bundle bundle) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            saveLocation(lastLocation);
        }
        startLocationUpdates();
    }

    /**
     * Reconnects straight away; onConnected then asks for location updates again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Location updates stop while the screen is paused and start again in onResume when the client
     * is connected.
     */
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

    /**
     * Saves the first fix that arrives and then stops the updates, so only one position is written
     * for each run of updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        saveLocation(lastLocation);
        stopLocationUpdates();
    }
}
