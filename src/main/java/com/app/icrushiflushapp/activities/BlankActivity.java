package com.app.icrushiflushapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the Facebook access token (extra "accessToken") in to the server, stores the user and
 * goes on to onboarding (new user) or profile loading. On an error it returns to the app tour.
 */
public class BlankActivity extends BaseActivity implements RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener<UserAuthModel> {

    private final Handler handler = new Handler();
    private GsonRequest<UserAuthModel> loginRequest;
    private final Runnable backToTour = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(BlankActivity.this, AppTourActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdHelper.isNetworkConnected(this)) {
            loginUser(getIntent().getStringExtra("accessToken"));
        } else {
            showErrorAndReturn(getString(R.string.no_internet));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blank;
    }

    private void loginUser(String accessToken) {
        loginRequest = new GsonRequest<>(Request.Method.POST,
                "http://api.server.example:8082/api-rest/index.php/userprofile/loginuser", this, this, 1,
                UserAuthModel.class);
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        loginRequest.setParams(params);
        AppUtils.setRetryPolicy(loginRequest);
        ICrushIFlushApp.getInstance().getRequestQueue().add(loginRequest);
    }

    @Override
    public void onResponse(UserAuthModel user, int requestCode) {
        if (user == null || user.getUserId() == null) {
            showErrorAndReturn("Error while logging in.");
            return;
        }
        PrefsStore.putString("userId", user.getUserId());
        PrefsStore.putString("TOKEN", user.getToken());
        PrefsStore.putString("nickName", user.getNickName());
        PrefsStore.putBoolean("isUserBoarding", user.isNewUser());
        ICrushIFlushApp.getInstance().setUserAuthModel(user);
        if (PrefsStore.getBoolean("isUserBoarding")) {
            openOnBoarding(user);
        } else {
            startActivity(new Intent(this, ProfileLoadingActivity.class));
        }
        finish();
    }

    /**
     * As SplashActivity.openOnBoarding: the photo slots and the profile photo OnBoardActivity reads.
     */
    private void openOnBoarding(UserAuthModel user) {
        ProfileImagesModel[] images = user.getLstProfileImages();
        if (images != null) {
            for (ProfileImagesModel image : images) {
                ICrushIFlushApp.getInstance().saveContainerImage(this, image.getImageContainer(), image.getImageUrl4());
                if (image.isProfileImage()) {
                    PrefsStore.putInt("profImgCont", image.getImageContainer());
                    PrefsStore.putString("profImg", image.getImageUrl4());
                }
            }
        }
        startActivity(new Intent(this, OnBoardActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResponse(Map<String, String> response, int requestCode) {
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        showErrorAndReturn(error instanceof TimeoutError ? getString(R.string.error_timeout)
                : "Error while logging in.");
    }

    /**
     * The alert shows on this screen for a moment before the tour opens again.
     */
    private void showErrorAndReturn(String message) {
        AdHelper.showAlert(this, message);
        handler.postDelayed(backToTour, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(backToTour);
        AppUtils.cancelRequest(loginRequest);
        super.onDestroy();
    }
}
