/*
 * Runs the onboarding screen where the user confirms a nickname, status, contact number, a
 * family-notification switch and which of four picture slots is the profile picture. When the app
 * has a cached user, onCreate wires the views and onPostCreate fills them; otherwise a profile GET
 * (request code 2) arrives in onResponse and does the same three steps. An empty slot leads to
 * pick, crop, a preview dialog and a base64 JPEG upload (request code 27); a filled slot is ticked
 * as the profile picture. The finish button compares the form with stored preferences and either
 * posts an update (request code 4) or moves straight to ProfileLoadingActivity. selectedThumbnail,
 * capturedBitmap and profileImageContainer carry state between these asynchronous steps, and the
 * "isUserBoarding" preference stays true until the screen is left through goToProfileLoading.
 */
package com.app.icrushiflushapp.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.soundcloud.android.crop.Crop;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnBoardActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {

    /**
     * Log tag for this screen's debug messages.
     */
    private final String tag = OnBoardActivity.class.getSimpleName();
    private EditText userNameEdit, statusEdit, contactEdit;
    private SwitchCompat notifyFamilySwitch;
    private TextView finishButton;
    /**
     * uploadDialog is recreated for every upload in uploadImage and dismissed either by the upload
     * reply or by onErrorResponse.
     */
    private ProgressDialog loadingDialog, uploadDialog;
    private LinearLayout progressLayout;
    /**
     * Whether this is non-null in onCreate decides whether the views are wired at once or only
     * after the profile fetch returns.
     */
    private Model_User currentUser;
    /**
     * Carries the user id and app version code for every field-change event logged in
     * submitProfile; it is built in initViews, so it exists only after the views have been wired.
     */
    private Bundle analyticsParams;
    private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4;
    private ImageView overlayImage1, overlayImage2, overlayImage3, overlayImage4;
    private ScrollView scrollView;
    private FrameLayout overlayLayout1, overlayLayout2, overlayLayout3, overlayLayout4;
    /**
     * Slot number 1 to 4 of the chosen profile picture. It starts from the stored "profImgCont",
     * is changed only by selectProfileContainer, is sent as setProfileImage and is compared with
     * the stored value to detect a change.
     */
    private int profileImageContainer;
    /**
     * Image capture and upload related properties
     */
    protected static final float MAX_WIDTH = 500;

    /**
     * Both limits are 500 and bound the crop output, the decode size in decodeScaledBitmap and the
     * scale applied in uploadBitmap.
     */
    protected static final float MAX_HEIGHT = 500;

    /**
     * In the code shown, this path and the URI below are only written to and read from the
     * instance-state bundle.
     */
    private String currentPhotoPath = null;
    private Uri capturedImageUri = null;

    /**
     * Preview dialog built in showCaptureDialog; a successful upload reply dismisses it.
     */
    private AlertDialog captureDialog;

    /**
     * Slot last tapped or long-pressed; it picks the container id in uploadBitmap and tells the
     * upload reply which overlay to clear.
     */
    private ImageView selectedThumbnail;
    /**
     * Bitmap shown in the preview dialog, copied into the slot once the upload succeeds and
     * recycled in onDestroy.
     */
    private Bitmap capturedBitmap;
    /**
     * Maps slot numbers to thumbnail views so saveProfileToPrefs can find the chosen picture's
     * bitmap.
     */
    private Map<Integer, ImageView> thumbnailsByIndex;
    private GsonRequest<SuccessModel> updateRequest, uploadRequest;
    /**
     * uploading gates the upload dialog's cancel listener and is reset only when an upload reply
     * counts as a success.
     */
    private boolean updating, uploading;
    private GsonRequest<Model_User> userRequest;
    /**
     * Same four thumbnails as the map, in slot order, filled by initViews.
     */
    private ArrayList<ImageView> thumbnails = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(getString(R.string.ga_onBoarding));
        // init Flurry
        FlurryAgent.onStartSession(this);

        // Neither an up arrow nor a home icon is shown in the toolbar on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getToolbar().setBackgroundColor(getResources().getColor(R.color.color_primary_pink));
        // The whole title is spanned with the Roboto regular typeface, from index 0 to its full
        // length.
        SpannableString title = new SpannableString(getString(R.string.title_just_to_confirm));
        title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);
        // Marks onboarding as in progress; goToProfileLoading writes false just before finishing.
        PrefsStore.putBoolean("isUserBoarding", true);
        // Baseline for change detection: submitProfile treats a differing profileImageContainer as
        // an edit worth sending.
        profileImageContainer = PrefsStore.getInt("profImgCont");
        currentUser = ICrushIFlushApp.getInstance().getUser(this);
        progressLayout = (LinearLayout) findViewById(R.id.progressBar);
        // With a cached user the views are wired here and filled in onPostCreate; otherwise the
        // request-code-2 reply in onResponse runs initViews, loadProfileImages and
        // populateProfileFields itself.
        if (currentUser != null) {
            Log.d(tag, "User present and hence initialising the class ");
            initViews();
        } else fetchProfile();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onboard;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Filling happens after onCreate has finished, under the same check, because the view
        // fields are set only when initViews has run.
        super.onPostCreate(savedInstanceState);
        if (currentUser != null) {
            loadProfileImages();
            populateProfileFields();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Save the Bundle values before onDestroy methods
     *
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only non-null values are stored, so onRestoreInstanceState's containsKey checks leave
        // the fields null otherwise.
        if (currentPhotoPath != null) savedInstanceState.putString("mCurrentPhotoPath", currentPhotoPath);
        if (capturedImageUri != null) savedInstanceState.putString("mCapturedImageURI", capturedImageUri.toString());
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The keys must match those written in onSaveInstanceState.
        if (savedInstanceState.containsKey("mCurrentPhotoPath")) currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        if (savedInstanceState.containsKey("mCapturedImageURI")) capturedImageUri = Uri.parse(savedInstanceState.getString("mCapturedImageURI"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    //========================================================================================================
    //================= Capture Image and Upload it to the Server Methods Start ==============================
    //========================================================================================================

    /**
     * Uploads the base64 encoded image into the given profile image container
     *
     */
    private void uploadImage(String encodedImage, int containerId) {
        // Without a connection only an alert is shown; no dialog, request or change to the
        // uploading flag happens.
        if (AdHelper.isNetworkConnected(this)) {
            // Touches outside cannot close the dialog, so a cancel can only come from the back
            // key, which triggers the listener below.
            uploadDialog = new ProgressDialog(this);
            uploadDialog.setMessage("Uploading image...");
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.show();
            uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // The listener does nothing once a successful reply has set uploading back to
                    // false.
                    if (uploading) {
                        uploadDialog.dismiss();
                        AdHelper.showAlert(OnBoardActivity.this, "Cancelled!");
                        AppUtils.cancelRequest(uploadRequest);
                    }
                }
            });


            // Set before queuing so that a cancel arriving before the reply finds the flag already
            // true.
            uploading = true;
            // Request code 27 routes the reply to the upload branch of onResponse; the activity
            // serves as both the success and the error listener.
            uploadRequest = new GsonRequest<SuccessModel>(Request.Method.POST,
                    "http://api.server.example:8082/api-rest/index.php/profileimage/uploadimage", this, this, 27, SuccessModel.class);
            Map<String, String> params = new HashMap<String, String>();

            // Posted as form fields: the user id, the slot number 1 to 4 and the base64 JPEG
            // produced in uploadBitmap.
            params.put("userId", PrefsStore.getString("userId"));
            params.put("containerId", String.valueOf(containerId));
            params.put("image", encodedImage);
            uploadRequest.setParams(params);
            // A 10000 ms timeout with one retry; in standard Volley the retry's timeout becomes
            // 10000 + 10000 × 1.0 = 20000 ms.
            uploadRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
            ICrushIFlushApp.getInstance().getRequestQueue().add(uploadRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * The add-photo icon set here is the marker that onClick and setTickOverlay compare against to
     * recognise an empty slot; hiding the overlay also clears the drawable so later checks see
     * null.
     */
    private void setPlaceholderOverlay(FrameLayout overlay, ImageView overlayImageView, boolean show) {
        if (show) {
            overlay.setVisibility(View.VISIBLE);
            overlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_photo));
        } else {
            overlayImageView.setImageDrawable(null);
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Removing a tick never hides an overlay that still shows the add-photo placeholder, so
     * deselecting slots keeps empty slots visibly empty; a null drawable counts as not a
     * placeholder and is hidden.
     */
    private void setTickOverlay(FrameLayout overlay, ImageView overlayImageView, boolean show) {
        if (show) {
            overlay.setVisibility(View.VISIBLE);
            overlayImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick));
        } else if (overlayImageView.getDrawable() == null || !overlayImageView.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * For each slot 1 to 4, a stored container image means the placeholder is dropped, the locally
     * saved "profImgN" picture is loaded and, if the slot equals the stored profile container, it
     * is selected and ticked; with no stored image the add-photo placeholder is shown.
     */
    private void loadProfileImages() {
        if (ICrushIFlushApp.getInstance().getContainerImage(this, 1) != null) {
            setPlaceholderOverlay(overlayLayout1, overlayImage1, false);
            AppUtils.loadImageInto(this, thumbnail1, "profImg1");
            if (PrefsStore.getInt("profImgCont") == 1) {
                selectProfileContainer(1);
                setTickOverlay(overlayLayout1, overlayImage1, true);
            }
        } else setPlaceholderOverlay(overlayLayout1, overlayImage1, true);

        if (ICrushIFlushApp.getInstance().getContainerImage(this, 2) != null) {
            setPlaceholderOverlay(overlayLayout2, overlayImage2, false);
            AppUtils.loadImageInto(this, thumbnail2, "profImg2");
            if (PrefsStore.getInt("profImgCont") == 2) {
                selectProfileContainer(2);
                setTickOverlay(overlayLayout2, overlayImage2, true);
            }
        } else setPlaceholderOverlay(overlayLayout2, overlayImage2, true);

        if (ICrushIFlushApp.getInstance().getContainerImage(this, 3) != null) {
            setPlaceholderOverlay(overlayLayout3, overlayImage3, false);
            AppUtils.loadImageInto(this, thumbnail3, "profImg3");
            if (PrefsStore.getInt("profImgCont") == 3) {
                selectProfileContainer(3);
                setTickOverlay(overlayLayout3, overlayImage3, true);
            }
        } else setPlaceholderOverlay(overlayLayout3, overlayImage3, true);

        if (ICrushIFlushApp.getInstance().getContainerImage(this, 4) != null) {
            setPlaceholderOverlay(overlayLayout4, overlayImage4, false);
            AppUtils.loadImageInto(this, thumbnail4, "profImg4");
            if (PrefsStore.getInt("profImgCont") == 4) {
                selectProfileContainer(4);
                setTickOverlay(overlayLayout4, overlayImage4, true);
            }
        } else setPlaceholderOverlay(overlayLayout4, overlayImage4, true);
    }

    //========================================================================================================
    //================= Capture Image and Upload it to the Server Methods End ==============================
    //========================================================================================================

    private void initViews() {

        scrollView = (ScrollView) findViewById(R.id.scroll);
        thumbnail1 = (ImageView) findViewById(R.id.imgThumb1);
        thumbnail2 = (ImageView) findViewById(R.id.imgThumb2);
        thumbnail3 = (ImageView) findViewById(R.id.imgThumb3);
        thumbnail4 = (ImageView) findViewById(R.id.imgThumb4);
        overlayImage1 = (ImageView) findViewById(R.id.imgOverlay1);
        overlayImage2 = (ImageView) findViewById(R.id.imgOverlay2);
        overlayImage3 = (ImageView) findViewById(R.id.imgOverlay3);
        overlayImage4 = (ImageView) findViewById(R.id.imgOverlay4);
        overlayLayout1 = (FrameLayout) findViewById(R.id.layoutOverlay1);
        overlayLayout2 = (FrameLayout) findViewById(R.id.layoutOverlay2);
        overlayLayout3 = (FrameLayout) findViewById(R.id.layoutOverlay3);
        overlayLayout4 = (FrameLayout) findViewById(R.id.layoutOverlay4);
        finishButton = (TextView) findViewById(R.id.btnFinish);
        // The map and the list hold the same four views; the map gives lookup by slot number.
        thumbnailsByIndex = new HashMap<Integer, ImageView>();
        thumbnailsByIndex.put(1, thumbnail1);
        thumbnailsByIndex.put(2, thumbnail2);
        thumbnailsByIndex.put(3, thumbnail3);
        thumbnailsByIndex.put(4, thumbnail4);
        thumbnails.add(thumbnail1);
        thumbnails.add(thumbnail2);
        thumbnails.add(thumbnail3);
        thumbnails.add(thumbnail4);
        // Taps go to onClick, which tells empty slots from filled ones; long presses go to
        // onLongClick, which always opens the picker.
        thumbnail1.setOnClickListener(this);
        thumbnail2.setOnClickListener(this);
        thumbnail3.setOnClickListener(this);
        thumbnail4.setOnClickListener(this);

        thumbnail1.setOnLongClickListener(this);
        thumbnail2.setOnLongClickListener(this);
        thumbnail3.setOnLongClickListener(this);
        thumbnail4.setOnLongClickListener(this);

        // The finish button is given only this touch listener, constructed with the activity.
        finishButton.setOnTouchListener(new TouchScaleListener(this, this, false));

        userNameEdit = (EditText) findViewById(R.id.edtUserName);
        statusEdit = (EditText) findViewById(R.id.edtUserStatus);
        contactEdit = (EditText) findViewById(R.id.edtUserContact);

        AppUtils.applyRegularFont(this, userNameEdit);
        AppUtils.applyRegularFont(this, statusEdit);
        AppUtils.applyRegularFont(this, contactEdit);

        AppUtils.applyRegularFont(this, finishButton);

        AppUtils.applyRegularFont(this, findViewById(R.id.lblHide));
        AppUtils.applyRegularFont(this, findViewById(R.id.txtDisplay));

        AppUtils.applyRegularFont(this, findViewById(R.id.lblMy));
        AppUtils.applyRegularFont(this, findViewById(R.id.lblLong));
        AppUtils.applyRegularFont(this, findViewById(R.id.txtHintProfile));

        // Built here, so submitProfile relies on initViews having run before the finish button can
        // be used.
        analyticsParams = new Bundle();
        analyticsParams.putString("SUBS_USER_ID", PrefsStore.getString("userId"));
        analyticsParams.putString("SUBS_VERSION_CODE", AppUtils.getAppVersionCode(this));

        // disabling warning animation when error
        userNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the error on every change removes the "Name cannot be blank" marker as
                // soon as the user types.
                userNameEdit.setError(null);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Down and up events are consumed, so the default EditText handling never places the
        // cursor; instead the cursor always goes to the end of the text, the field takes focus and
        // the keyboard opens. Other actions return false and fall through to the default handling.
        userNameEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                    consumed = true;
                    userNameEdit.setSelection(userNameEdit.getText().length());
                    userNameEdit.requestFocus();
                    AppUtils.showKeyboard(OnBoardActivity.this, userNameEdit);
                }
                return consumed;
            }
        });

        // Bound last; populateProfileFields and submitProfile both read this switch.
        notifyFamilySwitch = (SwitchCompat) findViewById(R.id.toggleNotifyFamily);
    }

    private void populateProfileFields() {
        // Reads the same keys that submitProfile compares against and saveProfileToPrefs writes;
        // the family switch defaults to on when nothing is stored.
        notifyFamilySwitch.setChecked(PrefsStore.getBooleanOrTrue("notificationFamily"));
        userNameEdit.setText(PrefsStore.getString("nickName"));
        statusEdit.setText(PrefsStore.getString("status"));
        contactEdit.setText(PrefsStore.getString("contact"));
    }

    @Override
    public void onClick(View v) {
        // selectedThumbnail is recorded before branching so that both the picker path and the
        // selection path know which slot was tapped. A slot whose overlay is visible and shows the
        // add-photo icon opens the picker; any other slot is made the profile picture. For
        // example, tapping a filled slot 2 sets profileImageContainer to 2 and ticks it while
        // removing ticks from the other slots.
        if (v.getId() == R.id.imgThumb1 || v.getId() == R.id.imgThumb2 || v.getId() == R.id.imgThumb3 || v.getId() == R.id.imgThumb4) {
            selectedThumbnail = (ImageView) v;
            if (v.getId() == R.id.imgThumb1 && overlayLayout1.getVisibility() == View.VISIBLE && overlayImage1.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {
                Crop.pickImage(this);
            } else if (v.getId() == R.id.imgThumb2 && overlayLayout2.getVisibility() == View.VISIBLE && overlayImage2.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {
                Crop.pickImage(this);
            } else if (v.getId() == R.id.imgThumb3 && overlayLayout3.getVisibility() == View.VISIBLE && overlayImage3.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {
                Crop.pickImage(this);
            } else if (v.getId() == R.id.imgThumb4 && overlayLayout4.getVisibility() == View.VISIBLE && overlayImage4.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {
                Crop.pickImage(this);
            } else if (v.getId() == R.id.imgThumb1) {
                selectProfileContainer(1);
            } else if (v.getId() == R.id.imgThumb2) {
                selectProfileContainer(2);
            } else if (v.getId() == R.id.imgThumb3) {
                selectProfileContainer(3);
            } else if (v.getId() == R.id.imgThumb4) {
                selectProfileContainer(4);
            }
        } else if (v.getId() == R.id.btnFinish) {
            submitProfile();
        }
    }

    /**
     * Checks run in order: network, a blank nickname, then change detection against stored
     * preferences.
     */
    private void submitProfile() {
        Log.d(tag, "Lets Go Button hit");
        if (AdHelper.isNetworkConnected(this)) {
            if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
                userNameEdit.setError("Name cannot be blank");
            } else {
                boolean isUpdated = false;
                // analytics for change in params
                if (!TextUtils.isEmpty(userNameEdit.getText().toString()) && !userNameEdit.getText().toString().equalsIgnoreCase(PrefsStore.getString("nickName"))) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_profile_name_changed), false);
                    ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("NameChanged", analyticsParams);
                    isUpdated = true;
                }
                // An emptied field never counts as a change because of the isEmpty test, so
                // clearing only the contact leads straight to goToProfileLoading without an
                // update.
                if (!TextUtils.isEmpty(contactEdit.getText().toString()) && !contactEdit.getText().toString().equalsIgnoreCase(PrefsStore.getString("contact"))) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_profile_number_changed), false);
                    ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("NumberChanged", analyticsParams);
                    isUpdated = true;
                }
                if (!TextUtils.isEmpty(statusEdit.getText().toString()) && !statusEdit.getText().toString().equalsIgnoreCase(PrefsStore.getString("status"))) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_profile_name_changed), false);
                    ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("StatusChanged", analyticsParams);
                    isUpdated = true;
                }
                // A different slot chosen through selectProfileContainer counts as an update even
                // when no text has changed.
                if (!(PrefsStore.getInt("profImgCont") == profileImageContainer)) isUpdated = true;

                if (notifyFamilySwitch.isChecked() != PrefsStore.getBooleanOrTrue("notificationFamily")) isUpdated = true;

                // When nothing differs from the stored values, the network is skipped and the user
                // moves on directly.
                if (isUpdated) {
                    progressLayout.setVisibility(View.VISIBLE);
                    updating = true;
                    // Request code 4 routes the reply to the update branch of onResponse.
                    updateRequest = new GsonRequest<SuccessModel>(Request.Method.POST,
                            "http://api.server.example:8082/api-rest/index.php/userprofile/updateprofile", this, this, 4, SuccessModel.class);

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userId", PrefsStore.getString("userId"));
                    // The nickname is trimmed; status and contact are always sent, as empty
                    // strings when blank, so the server always receives those keys.
                    params.put("nickName", userNameEdit.getText().toString().trim());
                    if (!TextUtils.isEmpty(statusEdit.getText().toString()))
                        params.put("status", statusEdit.getText().toString().trim() + "");
                    else
                        params.put("status", "");
                    if (!TextUtils.isEmpty(contactEdit.getText().toString()))
                        params.put("contact", contactEdit.getText().toString().trim() + "");
                    else
                        params.put("contact", "");
                    // The switch state is sent as "true" or "false" under noFbFriends.
                    params.put("noFbFriends", String.valueOf(notifyFamilySwitch.isChecked()));
                    params.put("setProfileImage", String.valueOf(profileImageContainer));

                    // A 5000 ms timeout with one retry.
                    updateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
                    updateRequest.setParams(params);
                    AppUtils.logMessage("OnBoard", params + "");
                    ICrushIFlushApp.getInstance().getRequestQueue().add(updateRequest);

                } else {
                    goToProfileLoading();
                }
            }
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // One handler serves request codes 2, 4 and 27, so every progress indicator is hidden
        // regardless of which request failed.
        progressLayout.setVisibility(View.GONE);
        AppUtils.dismissProgressDialog();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }

        // Timeouts get their own message; every other failure gets the generic one.
        if (error instanceof TimeoutError) {
            AdHelper.showAlert(this, getString(R.string.error_timeout));
        } else {
            AdHelper.showAlert(this, "Oops something went wrong. Please try again.");
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {

        AppUtils.dismissProgressDialog();
        // Replies are dispatched by request code: 4 is the profile update, 27 the image upload and
        // 2 the profile fetch.
        if (response == null) {
            AdHelper.showAlert(this, "Oops something went wrong");
        } else if (requestCode == 4) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            SuccessModel successModel = (SuccessModel) response;
            // Preferences are written and the screen left only on success; a failure leaves the
            // user on the form with the edits kept.
            if (successModel.getStatus()) {
                updating = false;
                saveProfileToPrefs();
                goToProfileLoading();
            } else {
                AdHelper.showAlert(OnBoardActivity.this, "Update failed, Please try again");
            }
        } else if (requestCode == 27) {

            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }

            SuccessModel successModel = (SuccessModel) response;
            // An upload counts as successful when imageUrl4 is non-null; the status flag is not
            // consulted.
            if (successModel.getImageUrl4() != null) {
                uploading = false;
                AdHelper.showAlert(this, "Updated Successfully");
                // The URL is stored under the container id that the server returns, so
                // getContainerImage for that slot becomes non-null and later loads treat the slot
                // as filled.
                ICrushIFlushApp.getInstance().saveContainerImage(this, successModel.getContainerId(), successModel.getImageUrl4());
                // Both values come from the pick-and-preview flow; without them only the URL is
                // stored and no slot is redrawn.
                if(selectedThumbnail != null && capturedBitmap != null) {
                    if (selectedThumbnail.getId() == R.id.imgThumb1) {
                        // Hiding the overlay removes the add-photo placeholder, so the next tap on
                        // this slot selects it instead of opening the picker; the tick returns
                        // only when this slot is the stored profile container.
                        overlayLayout1.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 1) {
                            selectProfileContainer(1);
                            setTickOverlay(overlayLayout1, overlayImage1, true);
                        }
                    } else if (selectedThumbnail.getId() == R.id.imgThumb2) {
                        overlayLayout2.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 2) {
                        selectProfileContainer(2);
                        setTickOverlay(overlayLayout2, overlayImage2, true);
                    }
                    } else if (selectedThumbnail.getId() == R.id.imgThumb3) {
                        overlayLayout3.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 3) {
                            selectProfileContainer(3);
                            setTickOverlay(overlayLayout3, overlayImage3, true);
                        }
                    } else if (selectedThumbnail.getId() == R.id.imgThumb4) {
                        overlayLayout4.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 4) {
                        selectProfileContainer(4);
                        setTickOverlay(overlayLayout4, overlayImage4, true);
                    }
                }
                    // The preview bitmap is shown directly in the slot instead of reloading the
                    // uploaded image.
                    selectedThumbnail.setImageBitmap(capturedBitmap);
                }
                if(captureDialog != null && captureDialog.isShowing()){
                    captureDialog.dismiss();
                }
            } else {
                AdHelper.showAlert(OnBoardActivity.this, "Update failed, Please try again");
            }
        } else if (requestCode == 2) {
            // Caches the fetched user and then runs the three setup steps that onCreate and
            // onPostCreate run for a cached user; a null user leaves none of the views wired.
            Model_User user = (Model_User) response;

            if (user != null) {
                ICrushIFlushApp.getInstance().saveUser(this, user);
                initViews();
                loadProfileImages();
                populateProfileFields();
            }
        }
    }

    public void goToProfileLoading() {
        // Reached both after a successful update and when nothing had changed.
        AnalyticsTracker.trackEvent(getString(R.string.log_lets_go), false);

        Bundle bundle = new Bundle();
        bundle.putString("SUBS_USER_ID", PrefsStore.getString("userId"));
        bundle.putString("SUBS_VERSION_CODE", AppUtils.getAppVersionCode(this));

        ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("StartProfileLoading", bundle);

        Intent intent = new Intent(getApplicationContext(), ProfileLoadingActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Onboarding is marked finished before finish(), so the flag is false once this screen is
        // gone.
        PrefsStore.putBoolean("isUserBoarding", false);
        finish();
    }

    @Override
    public void onResponse(Map response, int requestCode) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the inline progress layout whenever the screen stops; the Google Analytics stop
        // pairs with the start in onStart.
        progressLayout.setVisibility(View.GONE);
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the four thumbnails register this listener, so the cast holds. The picker opens
        // even for a filled slot, replacing its picture, and returning true keeps a click from
        // also firing.
        selectedThumbnail = (ImageView) v;
        Crop.pickImage(OnBoardActivity.this);
        return true;
    }

    /**
     * Records the choice, ticks the chosen slot and removes ticks from the others whose overlay is
     * visible; setTickOverlay leaves add-photo placeholders alone. For container 3: a ticked slot
     * 2 has its overlay hidden, an empty slot 1 keeps its placeholder and slot 3 gets the tick.
     */
    private void selectProfileContainer(int container) {
        profileImageContainer = container;
        if (container == 1) {
            setTickOverlay(overlayLayout1, overlayImage1, true);
            if (overlayLayout2.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout2, overlayImage2, false);
            }
            if (overlayLayout3.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout3, overlayImage3, false);
            }
            if (overlayLayout4.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout4, overlayImage4, false);
            }
        } else if (container == 2) {
            if (overlayLayout1.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout1, overlayImage1, false);
            }
            setTickOverlay(overlayLayout2, overlayImage2, true);
            if (overlayLayout3.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout3, overlayImage3, false);
            }
            if (overlayLayout4.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout4, overlayImage4, false);
            }
        } else if (container == 3) {
            if (overlayLayout1.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout1, overlayImage1, false);
            }
            if (overlayLayout2.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout2, overlayImage2, false);
            }
            setTickOverlay(overlayLayout3, overlayImage3, true);
            if (overlayLayout4.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout4, overlayImage4, false);
            }
        } else if (container == 4) {
            if (overlayLayout1.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout1, overlayImage1, false);
            }
            if (overlayLayout2.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout2, overlayImage2, false);
            }
            if (overlayLayout3.getVisibility() == View.VISIBLE) {
                setTickOverlay(overlayLayout3, overlayImage3, false);
            }
            setTickOverlay(overlayLayout4, overlayImage4, true);
        }
    }

    @Override
    public void onBackPressed() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Both in-flight requests are cancelled before leaving so that their replies do not drive
        // dialogs and views of a finishing screen.
        AppUtils.cancelRequest(updateRequest);
        AppUtils.cancelRequest(uploadRequest);
        super.onBackPressed();
        // The back transition is applied only when other activities lie below this one in the
        // task.
        if (!isTaskRoot()) {
            AppUtils.applyBackTransition(this);
        }
    }

    @Override
    protected void onDestroy() {
        AppUtils.cancelRequest(updateRequest);
        AppUtils.cancelRequest(uploadRequest);
        // The preview bitmap is released once the screen is destroyed, after the requests that
        // could still display it are cancelled.
        if (capturedBitmap != null) capturedBitmap.recycle();
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

    private void saveProfileToPrefs() {
        SharedPreferences.Editor prefsEditor = PrefsStore.getEditor();
        // Writes exactly the values submitProfile compares against, so an unchanged form on the
        // next visit sends no update.
        prefsEditor.putString("nickName", userNameEdit.getText().toString());
        if (!TextUtils.isEmpty(statusEdit.getText().toString()))
            prefsEditor.putString("status", statusEdit.getText().toString());
        else
            prefsEditor.putString("status", "");
        if (!TextUtils.isEmpty(contactEdit.getText().toString()))
            prefsEditor.putString("contact", contactEdit.getText().toString());
        else
            prefsEditor.putString("contact", "");
        prefsEditor.putBoolean("notificationFamily", notifyFamilySwitch.isChecked());
        // Stores the image URL of the chosen slot as the profile image, next to the slot number
        // itself.
        prefsEditor.putString("profImg", ICrushIFlushApp.getInstance().getContainerImage(this, profileImageContainer));
        prefsEditor.putInt("profImgCont", profileImageContainer);
        // commit writes synchronously, so the values are on disk before the next activity starts
        // reading them.
        prefsEditor.commit();
        ICrushIFlushApp.getInstance().setProfileContainer(this, profileImageContainer);
        // The chosen slot's bitmap is saved locally as "profImg" only when its drawable is a
        // BitmapDrawable; other drawable types are skipped.
        ImageView profileThumbnail = thumbnailsByIndex.get(profileImageContainer);
        if (profileThumbnail != null && profileThumbnail.getDrawable() instanceof BitmapDrawable) {
            AppUtils.saveImageToStorage(this, ((BitmapDrawable) profileThumbnail.getDrawable()).getBitmap(), "profImg");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image goes straight into cropping; a cancelled pick does nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            startCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }

    }

    //=================================================== field uploaded as base64 encoded =======================================================
    /**
     * Scales the bitmap down when it is larger than the requested size.
     *
     * @param bitmap
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int toWidth, int toHeight) {
        // With the 500 × 500 limits used here, an image larger on either side is stretched to
        // exactly 500 × 500 with independent scales, so the aspect ratio is not kept; for 1000 ×
        // 800 the scales are 0.5 and 0.625. Smaller images are returned as the same object.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > toWidth || height > toWidth) {
            float newwidth = toHeight;
            float newheight = toWidth;
            float scaleWidth = newwidth / width;
            float scaleHeight = newheight / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);
            // "RECREATE" THE NEW BITMAP
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }
        return bitmap;
    }

    /**
     * Scales the bitmap, encodes it as base64 JPEG and uploads it into the
     * container of the selected thumbnail.
     *
     * @param bitmap
     */
    private void uploadBitmap(Bitmap bitmap) {
        // The crop step already limits output to 500 × 500, so this scaling usually returns the
        // bitmap unchanged.
        Bitmap scaledBitmap = scaleBitmap(bitmap, (int) MAX_WIDTH, (int) MAX_HEIGHT);
        if (scaledBitmap != null) {
            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
            // Quality 100 JPEG; Base64.DEFAULT wraps the encoded text with line breaks.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream);
            String base64Image = Base64.encodeToString(jpegStream.toByteArray(), Base64.DEFAULT);
            // Slot 1 is the fallback when no thumbnail was recorded.
            int containerId = 1;
            if (selectedThumbnail != null && selectedThumbnail.getId() == R.id.imgThumb1) {
                containerId = 1;
            } else if (selectedThumbnail != null && selectedThumbnail.getId() == R.id.imgThumb2) {
                containerId = 2;
            } else if (selectedThumbnail != null && selectedThumbnail.getId() == R.id.imgThumb3) {
                containerId = 3;
            } else if (selectedThumbnail != null && selectedThumbnail.getId() == R.id.imgThumb4) {
                containerId = 4;
            }
            uploadImage(base64Image, containerId);
        } else {
            AdHelper.showAlert(this, "Error uploading image. Please try again.");
        }

    }

    /**
     * The preview is decoded through decodeScaledBitmap, and the upload button sends the exact
     * bitmap shown in the dialog.
     */
    private void showCaptureDialog(final Uri imageUri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnBoardActivity.this);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent because the dialog supplies the container.
        final View view = inflater.inflate(R.layout.fragment_dialog_capture_image, null);
        builder.setView(view);
        final ImageView capturedImage = (ImageView) view.findViewById(R.id.imgCaptured);
        if (imageUri != null) {
            capturedImage.setImageBitmap(decodeScaledBitmap(imageUri.toString()));
        } else {
            AdHelper.showAlert(OnBoardActivity.this, "Oops something went wrong picking image. Please try again!");
            captureDialog.dismiss();
        }
        TextView cancelButton = (TextView) view.findViewById(R.id.txtCancel);
        TextView uploadButton = (TextView) view.findViewById(R.id.txtUpload);
        ImageView closeButton = (ImageView) view.findViewById(R.id.imgClose);

        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captureDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                captureDialog.dismiss();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (capturedImage.getDrawable() != null && ((BitmapDrawable) capturedImage.getDrawable()).getBitmap() != null) {
                    uploadBitmap(((BitmapDrawable) capturedImage.getDrawable()).getBitmap());
                } else {
                    AdHelper.showAlert(OnBoardActivity.this, "Error uploading image. Please try again");
                }
            }
        });
        // Kept so that the upload reply can place the same bitmap into the slot; this cast
        // requires the preview drawable to be a BitmapDrawable.
        capturedBitmap = ((BitmapDrawable) capturedImage.getDrawable()).getBitmap();
        captureDialog = builder.create();
        captureDialog.show();
    }

    private void startCrop(Uri sourceUri) {
        // Every crop writes to the same "cropped" file in the cache directory, overwriting the
        // previous result.
        Uri outputUri = Uri.fromFile(new File(this.getCacheDir(), "cropped"));
        // The crop is forced square with a 1:1 aspect and an output of at most 500 × 500.
        Crop.of(sourceUri, outputUri).withAspect((int) MAX_WIDTH, (int) MAX_HEIGHT).withMaxSize((int) MAX_WIDTH, (int) MAX_HEIGHT).asSquare().start(OnBoardActivity.this);
    }

    private void handleCropResult(int resultCode, Intent result) {
        // A cancelled crop, which is neither OK nor an error, does nothing.
        if (resultCode == RESULT_OK) {
            showCaptureDialog(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //=========================================================================================================================================

    private void fetchProfile() {
        if (AdHelper.isNetworkConnected(this)) {
            // The user id from preferences is appended to the path of a GET request; request code
            // 2 routes the reply to onResponse's profile branch.
            String url = "http://api.server.example:8082/api-rest/index.php/userprofile/selectuserprofilebyid/" + PrefsStore.getString("userId");
            userRequest = new GsonRequest<Model_User>(Request.Method.GET, url, this, this, 2,
                    Model_User.class);
            AppUtils.setRetryPolicy(userRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(userRequest);
        } else {
            // Without a connection only an alert is shown, so none of the views are wired.
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Gets the file path from the bundle for decoding to bitmap
     *
     * @param uriString
     * @return
     */
    private String resolveFilePath(String uriString) {
        // When the resolver returns a cursor, the path is read from the DATA column of its first
        // row; when it returns none, the URI's own path is used.
        Uri uri = Uri.parse(uriString);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String path = null;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(dataColumn);
        }
        return path;
    }

    /**
     * The method decodes the image file to avoid out of memory issues and
     * returns the scaled, correctly rotated bitmap.
     *
     * @param uriString
     * @return
     */
    public Bitmap decodeScaledBitmap(String uriString) {
        // Decoding runs in two passes: bounds only, then a sampled decode, followed by scaling
        // onto a canvas of the target size and rotation from EXIF.
        String filePath = resolveFilePath(uriString);
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // By setting this field as true, the actual bitmap pixels are not
        // loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // These are the full image dimensions, because the first pass decodes bounds only.
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // max Height and width values of the compressed image is taken as
        // 500x500
        float maxHeight = MAX_HEIGHT;
        float maxWidth = MAX_WIDTH;
        float imgRatio = actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;
        // width and height values are set maintaining the aspect ratio of the
        // image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // setting inSampleSize value allows to load a scaled down version of
        // the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;
        // this options allow android to claim the bitmap memory if it runs low
        // on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16 * 1024];
        try {
            // load the bitmap from its path
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            // Blank canvas of exactly the target size; the decoded image is drawn onto it below.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the second decode, outWidth and outHeight hold the sampled size, so these ratios
        // stretch the decoded bitmap to exactly the target size. For a 500 × 250 decode against a
        // 500 × 250 target both are 1.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        // Scaling around the centre while drawing the bitmap centred on that same point makes the
        // result fill the canvas edge to edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(
                Paint.FILTER_BITMAP_FLAG));

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            // Only 90, 180 and 270 degree orientations rotate; every other value leaves an
            // identity matrix, and the bitmap is copied with filtering.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);

            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Computes the sampleSize rate of the bitmap depending on the maxwidth and
     * maxHeight
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1 when the image already fits within the requested size.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee a final image with both dimensions larger than or
            // equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we should be more
        // aggressive with sample down the image (=larger inSampleSize).
        final float totalPixels = width * height;
        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Continuing that example: the cap is 20,000 pixels; 200,000 / 4 = 50,000 and 200,000 / 9
        // ≈ 22,222 both exceed it, while 200,000 / 16 = 12,500 does not, so the result is 4.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
