/*
 * Shows the signed-in user's name, status, age and profile picture, with a blurred background
 * built from that picture. The user comes from ICrushIFlushApp.getUser; if none is stored, a
 * Volley GsonRequest with request id 2 fetches it by the stored userId, and onResponse saves it
 * and refreshes the views, while an error closes the screen. BitmapLoaderTask reads the picture
 * file off the main thread, or downloads it with Picasso from the URL stored under the same key
 * and saves it. Both paths then call setBlurredBackground. onResume reloads the user and calls
 * refreshUi so edits made elsewhere appear on return.
 */
package com.app.icrushiflushapp.activities;

import com.android.volley.request.GsonRequest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.app.icrushiflushapp.utils.BlurUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Callback;

import java.util.Map;

import logging.core.AppLogger;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener, RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener<Model_User> {

    private static final String TAG = UserProfileActivity.class.getSimpleName();
    private TextView nameText, statusText, ageText;
    private ImageView profilePicture;
    private ImageView editButton, logoutButton;
    private GsonRequest<Model_User> request;
    private Model_User user;
    private RelativeLayout profileLayout;
    private ImageView fullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppLogger.debug("Timber - onCreate");
        getToolbar().setBackgroundResource(R.drawable.gradient);
        SpannableString spannableString = new SpannableString(getString(R.string.title_profile));
        CustomTypefaceSpan font = new CustomTypefaceSpan(this, "RobotoRegular.ttf");
        spannableString.setSpan(font, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableString);

        user = ICrushIFlushApp.getInstance().getUser(this);

        // The fetch starts before initViews, but its callback arrives asynchronously after
        // onCreate returns, so the views exist by the time refreshUi runs.
        if (user == null) {
            AppLogger.debug("mUser is null");
            fetchUserProfile(PrefsStore.getString("userId"));
        }
        initViews();
        if (user != null) {
            AppLogger.debug("mUser is not null");
            // A cached background bitmap, if any, is shown at once while the picture loads.
            if (ICrushIFlushApp.getInstance().getProfileBackground() != null) {
                fullImage.setImageBitmap(ICrushIFlushApp.getInstance().getProfileBackground());
            }
            // The key profImg names both the local file (userId_profImg plus extension) and the
            // PrefsStore entry holding the picture URL used as fallback.
            new BitmapLoaderTask(this, profilePicture, "profImg", false).execute();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_profile;
    }

    @Override
    protected void onStart() {

        super.onStart();
        AnalyticsTracker.trackScreen(getString(R.string.ga_my_profile));
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void fetchUserProfile(String userId) {

        if (AdHelper.isNetworkConnected(this)) {
            String url = "http://api.datingapp.example:8082/app-rest/index.php/userprofile/selectuserprofilebyid/" + userId;
            // GET request, answered with request id 2
            request = new GsonRequest<>(0, url,this,this, 2, Model_User.class);
            ICrushIFlushApp.getInstance().getRequestQueue().add(request);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    private void initViews() {
        Log.d("Tobin", "Inside Init");
        editButton = (ImageView) findViewById(R.id.btnEdit);
        logoutButton = (ImageView) findViewById(R.id.btnLogOut);
        nameText = (TextView) findViewById(R.id.txt_profile_name);
        statusText = (TextView) findViewById(R.id.txt_status_text);
        ageText = (TextView) findViewById(R.id.txt_profile_person_age);
        AppUtils.applyThinFont(this, nameText);
        AppUtils.applyThinFont(this, statusText);
        AppUtils.applyThinFont(this, ageText);
        profilePicture = (ImageView) findViewById(R.id.img_profile_pic);
        fullImage = (ImageView) findViewById(R.id.layoutFull);
        fullImage.setTag(200);
        profileLayout = (RelativeLayout) findViewById(R.id.layoutProfile);
        // The activity is passed as click listener so TouchScaleListener's clicks reach onClick,
        // which dispatches by view id.
        editButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        logoutButton.setOnTouchListener(new TouchScaleListener(this, this, false));
    }

    private void refreshUi() {
        // The picture is reloaded only when the app flags it as changed, which avoids re-reading
        // the file on every resume.
        if (ICrushIFlushApp.getInstance().isProfileImageChanged()) {
            new BitmapLoaderTask(this, profilePicture, "profImg", false).execute();
        }
        if (user != null) {
            String userName = AppUtils.removeVipChar(user.getNickName());
            // VIP users get vipChar on both sides of a non-empty name; for example nickname Sam
            // with vipChar * shows *Sam*.
            if (PrefsStore.getBoolean("isVip") && !TextUtils.isEmpty(userName)) {
                nameText.setText(PrefsStore.getString("vipChar") + userName + PrefsStore.getString("vipChar"));
            } else
                nameText.setText(userName + "");
            if (ICrushIFlushApp.getInstance().pendingVipDialog) {
                // The flag is cleared before showing, so the VIP dialog appears once per pending
                // request.
                ICrushIFlushApp.getInstance().pendingVipDialog = false;
                AppUtils.logMessage("VIP", "I am vip");
                AppUtils.showVipDialog(this, nameText.getText().toString());
            }
            AppUtils.logMessage("VIP", "I am vip " + user.getNickName());
            statusText.setText( user.getAboutMe() + "");
            // Prefixed with a comma so it reads after the name; age 25 shows as ", 25".
            ageText.setText(", " + user.getAge());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes saved by EditActivity are shown when returning.
        user = ICrushIFlushApp.getInstance().getUser(this);
        refreshUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean consumed = false;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(menuItem);
                break;
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnEdit) {
            startActivity(new Intent(this, EditActivity.class));
            AppUtils.applyRightToLeftTransition(this);
        } else if (v.getId() == R.id.btnLogOut) {
            startActivity(new Intent(this, SettingsActivity.class));
            AppUtils.applyRightToLeftTransition(this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {

        // Only the profile request (id 2) is handled; the screen closes because it has no user to
        // display.
        if (requestId == 2) {
            AdHelper.showAlert(this, "Network error please try again");
            finish();
        }
    }

    @Override
    public void onResponse(Model_User user, int requestId) {

        AppLogger.debug("Timber", "Inside onResponse: " + user);
        Log.d("Tobin Profile", "Inside onResponse");
        // A null body closes the screen, and the id check below also requires a non-null user, so
        // nothing else runs in that case.
        if (user == null) {
            finish();
        }
        if (requestId == 2 && user != null) {
            // Saved through the app singleton so the next getUser in onResume returns this user
            // without another request.
            ICrushIFlushApp.getInstance().saveUser(this, user);
            this.user = user;
            refreshUi();
        }
    }

    @Override
    public void onResponse(Map<String, String> map, int i) {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        AppUtils.applyBackTransition(this);

    }

    /**
     * Loads one stored image for a view: doInBackground reads the file, and onPostExecute shows it
     * or falls back to a download.
     */
    public class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {

        boolean ready = false;
        ImageView imageView;
        String imageKey;
        Context context;

        public BitmapLoaderTask(Context context, ImageView imageView, String imageKey, boolean ready) {

            this.context = context;
            this.imageView = imageView;
            this.imageKey = imageKey;
        }


        @Override
        protected Bitmap doInBackground(Void... params) {

            AppLogger.debug("Inside doInBackground of BitmapLoaderTask");
            // Builds the file name from userId, key and extension; for example userId 42 with key
            // profImg gives 42_profImg followed by the extension from getImageExtension.
            String imageFileName = PrefsStore.getString("userId") + "_" + imageKey + AppUtils.getImageExtension();
            return AppUtils.loadBitmapFromFile(imageFileName);
        }

        protected void showBitmap(Bitmap result) {
            if (imageView != null) {
                // With no file and a network connection, the URL stored under imageKey is loaded
                // with the default placeholder. On success the shown bitmap is saved under
                // imageKey so later loads find the file. With no file and no network the view is
                // left unchanged.
                if (result == null) {
                    if (AdHelper.isNetworkConnected(context)) {
                        ICrushIFlushApp.getPicasso().load(PrefsStore.getString(imageKey)).placeholder(R.drawable.ic_male_default).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                AppUtils.saveImageToStorage(context, ((BitmapDrawable) imageView.getDrawable()).getBitmap(), imageKey);
                                setBlurredBackground();
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                } else {
                    Log.d(TAG, "Tobin -- BitmapUserTask Returned null !!");
                    imageView.setImageBitmap(result);
                    setBlurredBackground();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }
    }

    private void setBlurredBackground() {

        // Waits for the next pre-draw so the picture is laid out with its new image before its
        // drawing cache is read. The listener removes itself first so it runs only once, and
        // returning true lets the frame draw. A null cache is skipped; otherwise the bitmap is
        // passed through AppUtils2.cropBottomThirdAlt into BlurUtils for fullImage.
        profilePicture.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                profilePicture.getViewTreeObserver().removeOnPreDrawListener(this);
                profilePicture.buildDrawingCache();
                Bitmap bitmap = profilePicture.getDrawingCache();
                if (null != bitmap) {
                    BlurUtils.setBlurredBackgroundFaded(AppUtils2.cropBottomThirdAlt(bitmap), fullImage);
                }
                return true;
            }
        });

    }
}
