/*
 * Shows a splash screen, restores app-wide state, then after a two-second delay sends the user on
 * to another screen. The choice depends on network availability, the current Facebook access token
 * and flags stored in PrefsStore. onPostCreate loads session, settings, user state, cached data
 * and preferences through the ICrushIFlushApp singleton, clears notifications and wires a
 * tap-to-retry. onResume posts proceedRunnable on the handler and onStop removes it, so leaving
 * within two seconds cancels the pending navigation. proceed either hands off to
 * navigateWithAccessToken or shows offline feedback, and each retry path calls proceed again.
 */
package com.app.icrushiflushapp.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.facebook.AccessToken;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import logging.core.AppLogger;

public class SplashActivity extends BaseActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();
    private RelativeLayout mainLayout;
    /**
     * Created while the activity is constructed on the main thread, so proceedRunnable later runs
     * on the UI thread where it may start activities and touch views.
     */
    private Handler handler=new Handler();
    private TextView noInternetText;
    /**
     * Kept as one shared instance because removeCallbacks in onStop only cancels the exact
     * runnable object that onResume posted.
     */
    Runnable proceedRunnable=new Runnable() {
        @Override
        public void run() {
            proceed();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.debug("OnCreate !! ");
        super.onCreate(savedInstanceState);

        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        noInternetText=(TextView)findViewById(R.id.txtNoInternet);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppUtils.applyThinFont(this,noInternetText);

        // These loads run in onPostCreate, which comes before onResume posts the delayed proceed,
        // so app state is in place before any routing reads PrefsStore or the user model.
        ICrushIFlushApp.getInstance().restoreSession(this);
        ICrushIFlushApp.getInstance().loadSettings(this);
        ICrushIFlushApp.getInstance().loadUserState(this);
        ICrushIFlushApp.getInstance().loadCachedData(this);
        ICrushIFlushApp.getInstance().loadPreferences(this);
        //To cancel all ongoing notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, since the app is now being opened.
        notificationManager.cancelAll();
        //generate hash key
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // For each signing certificate, the SHA digest of its bytes is Base64-encoded with
            // flag 0 (DEFAULT) and written to the error log; any failure is only logged so startup
            // continues.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                AppLogger.error(new String(Base64.encode(md.digest(), 0)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error(e.toString());
        } catch (NoSuchAlgorithmException e) {
            AppLogger.error(e.toString());
        } catch (Exception e) {
            AppLogger.error(e.toString());
        }
        // A tap on the offline text retries at once instead of waiting for another delay.
        noInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume so an earlier offline message does not linger while the new
        // delayed check is pending.
        noInternetText.setVisibility(View.INVISIBLE);
        // Runs proceed after 2000 ms; if the activity stops first, onStop removes the callback,
        // and the next resume schedules it again.
        handler.postDelayed(proceedRunnable,2000);
    }

    private void proceed(){
        // When offline, three signals appear together (Snackbar with a retry action, the visible
        // text and an alert); the Snackbar action and the text tap both loop back here with no
        // delay.
        if (AdHelper.isNetworkConnected(this)) {
            navigateWithAccessToken(AccessToken.getCurrentAccessToken());
        } else {
            Snackbar.make(mainLayout, getString(R.string.snack_no_internet), Snackbar.LENGTH_LONG).setAction(R.string.snack_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceed();
                }
            }).show();
            noInternetText.setText(getString(R.string.no_internet_splash));
            noInternetText.setVisibility(View.VISIBLE);
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }

    }

    private void navigateWithAccessToken(AccessToken accessToken) {
        // With a token and both userId and TOKEN stored, isUserBoarding chooses OnBoard versus
        // ProfileLoadingActivity; with a token but either value missing, BlankActivity receives
        // the token string. Every branch finishes the splash so Back does not return to it.
        if (accessToken != null) {
            AppLogger.debug("Access Token is not null");
            if (PrefsStore.getString("userId") != null&&PrefsStore.getString("TOKEN")!=null) {
                AppLogger.debug("Access Token available and is assigned to a user");
                if(PrefsStore.getBoolean("isUserBoarding")){
                    openOnBoarding(accessToken.getToken());
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), ProfileLoadingActivity.class));
                    finish();
                }
            } else {
                AppLogger.debug("Assign Current Access token to a user");
                Intent intent =new Intent(this, BlankActivity.class);
                intent.putExtra("accessToken",accessToken.getToken());
                startActivity(intent);
                finish();
            }

        } else {
            Log.d(TAG, "Access Token from FB not available. Show login Screen");
            // Both branches open AppTourActivity; a stored logged flag only adds the fade
            // transition.
            if(PrefsStore.getBoolean("logged")) {
                Intent intent = new Intent(this, AppTourActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();

            }else{
                startActivity(new Intent(this, AppTourActivity.class));
                finish();
            }
        }
    }

    private void openOnBoarding(String accessToken){
        // With a stored auth model, the profile images are flattened into parallel string lists
        // that share index order, so the image at index 2 supplies the third entry of each saved
        // list.
        UserAuthModel user=ICrushIFlushApp.getInstance().getUserAuthModel();
        if(user!=null){
        ProfileImagesModel[] proImgs=user.getLstProfileImages();
        if(proImgs!=null&&proImgs.length>0) {
            ArrayList<String> imgUrllst = new ArrayList<>();
            ArrayList<String> imgIsProfile = new ArrayList<>();
            ArrayList<String> profImgIds = new ArrayList<>();
            ArrayList<String> thumbImgUrls = new ArrayList<>();
            ArrayList<String> lstUserIds = new ArrayList<>();
            ArrayList<String> lstImgCont = new ArrayList<>();
            for (int i = 0; i < proImgs.length; i++) {
                profImgIds.add(proImgs[i].getProfileImagesId());
                imgIsProfile.add(String.valueOf(proImgs[i].isProfileImage()));
                thumbImgUrls.add(proImgs[i].getImageUrl1());
                imgUrllst.add(proImgs[i].getImageUrl4());
                lstUserIds.add(proImgs[i].getUserId());
                lstImgCont.add(String.valueOf(proImgs[i].getImageContainer()));
                // Every image is saved into its container; if more than one is flagged as profile
                // image, the last one wins for profImgCont and profImg.
                ICrushIFlushApp.getInstance().saveContainerImage(this, proImgs[i].getImageContainer(), proImgs[i].getImageUrl4());
                if (proImgs[i].isProfileImage()) {
                    PrefsStore.putInt("profImgCont", proImgs[i].getImageContainer());
                    PrefsStore.putString("profImg", proImgs[i].getImageUrl4());
                }

            }
            ICrushIFlushApp.getInstance().saveStringList("profileImage", imgUrllst);
            ICrushIFlushApp.getInstance().saveStringList("profileImageThumb", thumbImgUrls);
            ICrushIFlushApp.getInstance().saveStringList("profileImageTrue", imgIsProfile);
            ICrushIFlushApp.getInstance().saveStringList("profileImageIds", profImgIds);
            ICrushIFlushApp.getInstance().saveStringList("profileImageContainer", lstImgCont);
        }
            // Runs whenever the auth model exists, even with a null or empty image array, in which
            // case nothing is saved first.
            Intent intent=new Intent(getApplicationContext(), OnBoardActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

        }else {
            // With no auth model the token is handed to BlankActivity instead. Unlike the caller's
            // branches, this method does not finish, and the caller finishes afterwards.
            Intent intent = new Intent(this, BlankActivity.class);
            intent.putExtra("accessToken", accessToken);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the Flurry session with the key from resources; onStop ends it.
        FlurryAgent.onStartSession(this, getString(R.string.key_flurry));
        AnalyticsTracker.trackScreen(getString(R.string.ga_splash));
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        AnalyticsTracker.trackEvent(getString(R.string.log_app_invoke), false);
        if (getIntent() != null) {
            // EXTRA_NOTI defaults to 0, so a launch not coming from a notification records 0.
            ICrushIFlushApp.getInstance().setNotificationId(getIntent().getIntExtra("EXTRA_NOTI", 0));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        handler.removeCallbacks(proceedRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after super.onBackPressed has already begun finishing the activity.
        AnalyticsTracker.trackEvent(getString(R.string.log_splash_closed), false);
    }
}
