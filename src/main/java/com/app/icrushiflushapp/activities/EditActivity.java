/*
 * Lets the signed-in user edit their profile: nickname, status, the gender and age range they are
 * seeking, search distance, a family-notification switch, and four photo slots, one of which is
 * marked as the profile image. On start it uses the cached user; if there is none, it fetches the
 * profile (request code 2) and builds the form when the response arrives. A photo runs from
 * tapping an empty slot or long-pressing any slot, through image pick, crop and a preview dialog,
 * to a base64 upload (code 27) that fills the slot on success. Saving compares the form with the
 * values in PrefsStore and sends only when something differs (code 4); the stored values are
 * rewritten only after the server confirms. All three requests report to the same onResponse and
 * onErrorResponse, and the integer code tells them apart.
 */
package com.app.icrushiflushapp.activities;

import android.annotation.SuppressLint;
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
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import com.app.icrushiflushapp.custom.rangebar.RangeBar;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EditActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        SeekBar.OnSeekBarChangeListener,
        RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener, RangeBar.OnRangeBarChangeListener {

    /**
     * Cached profile from the app singleton. When it is null at creation, no views are bound until
     * the profile fetch returns.
     */
    private Model_User user;

    private AppCompatEditText nameEdit, statusEdit;
    private ImageView overlayImage1, overlayImage2, overlayImage3, overlayImage4;
    private SwitchCompat notifyFamilySwitch;

    /**
     * Bitmap shown in the preview dialog. After a successful upload it is drawn into the chosen
     * thumbnail, and it is recycled when the screen is left.
     */
    private Bitmap capturedBitmap;

    private FrameLayout layoutOverlay1, layoutOverlay2, layoutOverlay3, layoutOverlay4;

    /**
     * The requests are kept in fields so the cancel listeners and the exit paths can cancel them.
     */
    private GsonRequest<Model_User> userRequest;
    private GsonRequest<SuccessModel> updateRequest, uploadRequest;

    private ArrayList<ImageView> thumbList = new ArrayList<ImageView>();

    private android.app.AlertDialog captureDialog;
    private ProgressDialog updateDialog, uploadDialog;

    private LinearLayout progressLayout;
    /**
     * Thumbnail last tapped or long-pressed. It decides the container id of the next upload and
     * which slot the uploaded bitmap fills, so it must be set before the picker opens.
     */
    private ImageView selectedThumb;


    private TextView desiredAgeText, distanceText;

    private ScrollView scrollView;
    private ImageView thumbImage1, thumbImage2, thumbImage3, thumbImage4;


    /**
     * Keys are the container numbers 1–4 that the server and PrefsStore use for photo slots.
     */
    private HashMap<Integer, ImageView> thumbViews;

    private final String TAG = EditActivity.class.getSimpleName();


    private RadioButton radioMale, radioFemale;
    private RangeBar distanceBar, ageBar;

    /**
     * Both values go into the instance state bundle and are read back from it, so they survive
     * recreation of the activity.
     */
    private String currentPhotoPath = null;
    private Uri capturedUri = null;


    /**
     * Each flag is set to true when its request is queued. The cancel listeners act only while it
     * is true, and a successful response clears it.
     */
    private boolean updating, uploading;
    /**
     * Raw search distance from PrefsStore or from the distance bar. It can lie outside 200–1000;
     * only the displayed and pinned values are clamped.
     */
    private int distance;
    /**
     * Slot 1–4 currently marked as the profile image. It starts from "profImgCont", is changed by
     * setActiveSlot, and saveProfile compares it with the stored value.
     */
    private int selectedContainer;

    /**
     * Scrolls the scroll view to the bottom 200 ms after a layout pass, then unregisters itself so
     * the scroll happens only once.
     */
    ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            scrollView.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    // Before Jelly Bean only removeGlobalOnLayoutListener exists; later levels use
                    // removeOnGlobalLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(scrollLayoutListener);
                    } else {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollLayoutListener);
                    }
                }
            }, 200);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackScreen(getString(R.string.ga_edit_profile));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_purple)));

        SpannableString title = new SpannableString(getString(R.string.title_center));
        title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);


        // Selected slot and distance are read before any views exist, so populateForm and the save
        // comparison start from the stored values.
        selectedContainer = PrefsStore.getInt("profImgCont");
        user = ICrushIFlushApp.getInstance().getUser(this);
        progressLayout = findViewById(R.id.progressBar);

        thumbViews = new HashMap<Integer, ImageView>();
        distance = PrefsStore.getInt("distanceFromOtherUser");

        // With a cached user the form is built at once. Otherwise loadProfile queues the fetch,
        // and the request-code-2 branch of onResponse later calls initViews.
        if (user != null) {
            initViews();
        } else {
            loadProfile();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs the same validation and compare-then-send path as the finish button. Home
        // behaves like the back key, so pending requests are cancelled.
        boolean result = true;
        if (item.getItemId() == R.id.action_save) {
            saveProfile();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profile;
    }

    /**
     * Runs after onCreate, so the slot overlays and the form are filled once all views are bound.
     * Without a cached user this waits for the profile response, which does the same work.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (user != null) {
            refreshPhotoSlots();
            populateForm();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(EditActivity.this).reportActivityStart(EditActivity.this); // Google Analytics
    }

    /**
     * The photo path and captured URI are stored only when set, so restore checks for each key
     * before reading it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (currentPhotoPath != null) {
            savedInstanceState.putString("mCurrentPhotoPath", currentPhotoPath);
        }
        if (capturedUri != null) {
            savedInstanceState.putString("mCapturedImageURI", capturedUri.toString());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restores the values that onSaveInstanceState wrote, under the same keys.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("mCurrentPhotoPath")) {
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        if (savedInstanceState.containsKey("mCapturedImageURI")) {
            capturedUri = Uri.parse(savedInstanceState.getString("mCapturedImageURI"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Shows a cancellable progress dialog, marks the upload as running, and POSTs the user id, the
     * container id and the encoded image with request code 27. With no network it only shows an
     * alert and queues nothing.
     */
    private void uploadImage(final String encodedImage, int containerId) {
        if (AdHelper.isNetworkConnected(EditActivity.this)) {
            uploadDialog = new ProgressDialog(EditActivity.this);
            uploadDialog.setMessage("Uploading image...");
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.show();

            // Cancelling while the upload is running dismisses the dialog, tells the user, and
            // cancels the queued request, so its response never reaches onResponse.
            uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (uploading) {
                        uploadDialog.dismiss();
                        AdHelper.showAlert(EditActivity.this, "Cancelled!");
                        com.app.icrushiflushapp.utils.AppUtils.cancelRequest(uploadRequest);
                    }
                }
            });
            uploading = true;

            String url = "http://api.datingapp.example:8082/app-rest/index.php/profileimage/uploadimage";
            // The value 27 comes back as "from" in onResponse and onErrorResponse and selects the
            // upload branch there.
            uploadRequest = new GsonRequest<SuccessModel>(Request.Method.POST, url, EditActivity.this, EditActivity.this, 27, SuccessModel.class);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", PrefsStore.getString("userId"));
            params.put("containerId", String.valueOf(containerId));
            params.put("image", encodedImage);
            uploadRequest.setParams(params);
            // Volley gives the first attempt 10000 ms. With one retry and a multiplier of 1, the
            // retry gets 10000 + 10000 × 1 = 20000 ms.
            uploadRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
            ICrushIFlushApp.getInstance().getRequestQueue().add(uploadRequest);

        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }


    /**
     * For each of the four containers, asks the app singleton for a stored image. If there is one,
     * it hides the add-photo overlay and loads the thumbnail from the matching "profImgN" key. If
     * that slot equals the saved "profImgCont", it also marks the slot active with the tick
     * overlay. An empty container shows the add-photo overlay instead. For example, with images in
     * 1 and 3 and profImgCont 3, slots 2 and 4 show the add icon, slot 1 shows only its photo, and
     * slot 3 shows the tick.
     */
    private void refreshPhotoSlots() {
        if (ICrushIFlushApp.getInstance().getContainerImage(EditActivity.this, 1) != null) {
            showAddSlot(layoutOverlay1, overlayImage1, false);
            com.app.icrushiflushapp.utils.AppUtils.loadImageInto(EditActivity.this, thumbImage1, "profImg1");

            // The tick is set from the stored container, not from selectedContainer, so a choice
            // made in this session but not yet saved is not shown after a refresh.
            if (PrefsStore.getInt("profImgCont") == 1) {
                setActiveSlot(1);
                showTickSlot(layoutOverlay1, overlayImage1, true);
            }
        } else {
            showAddSlot(layoutOverlay1, overlayImage1, true);
        }

        if (ICrushIFlushApp.getInstance().getContainerImage(EditActivity.this, 2) != null) {
            showAddSlot(layoutOverlay2, overlayImage2, false);
            com.app.icrushiflushapp.utils.AppUtils.loadImageInto(EditActivity.this, thumbImage2, "profImg2");

            if (PrefsStore.getInt("profImgCont") == 2) {
                setActiveSlot(2);
                showTickSlot(layoutOverlay2, overlayImage2, true);
            }
        } else {
            showAddSlot(layoutOverlay2, overlayImage2, true);
        }

        if (ICrushIFlushApp.getInstance().getContainerImage(EditActivity.this, 3) != null) {
            showAddSlot(layoutOverlay3, overlayImage3, false);
            com.app.icrushiflushapp.utils.AppUtils.loadImageInto(EditActivity.this, thumbImage3, "profImg3");

            if (PrefsStore.getInt("profImgCont") == 3) {
                setActiveSlot(3);
                showTickSlot(layoutOverlay3, overlayImage3, true);
            }
        } else {
            showAddSlot(layoutOverlay3, overlayImage3, true);
        }

        if (ICrushIFlushApp.getInstance().getContainerImage(EditActivity.this, 4) != null) {
            showAddSlot(layoutOverlay4, overlayImage4, false);
            com.app.icrushiflushapp.utils.AppUtils.loadImageInto(EditActivity.this, thumbImage4, "profImg4");

            if (PrefsStore.getInt("profImgCont") == 4) {
                setActiveSlot(4);
                showTickSlot(layoutOverlay4, overlayImage4, true);
            }
        } else {
            showAddSlot(layoutOverlay4, overlayImage4, true);
        }
    }

    /**
     * Records the slot as the profile choice and puts the tick on it, then tries to hide the
     * overlays of the other visible slots. showTickSlot with false leaves an overlay in place when
     * it shows the add-photo icon, so empty slots keep their prompt. For example, choosing 2 while
     * 4 is empty removes the tick from 1 but leaves 4 showing the add icon.
     */
    private void setActiveSlot(int slot) {
        selectedContainer = slot;
        if (slot == 1) {
            showTickSlot(layoutOverlay1, overlayImage1, true);
            // Only visible overlays are touched; an overlay that is already gone needs no change.
            if (layoutOverlay2.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay2, overlayImage2, false);
            }
            if (layoutOverlay3.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay3, overlayImage3, false);
            }
            if (layoutOverlay4.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay4, overlayImage4, false);
            }

        } else if (slot == 2) {
            if (layoutOverlay1.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay1, overlayImage1, false);
            }
            showTickSlot(layoutOverlay2, overlayImage2, true);
            if (layoutOverlay3.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay3, overlayImage3, false);
            }
            if (layoutOverlay4.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay4, overlayImage4, false);
            }
        } else if (slot == 3) {
            if (layoutOverlay1.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay1, overlayImage1, false);
            }
            if (layoutOverlay2.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay2, overlayImage2, false);
            }
            showTickSlot(layoutOverlay3, overlayImage3, true);
            if (layoutOverlay4.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay4, overlayImage4, false);
            }
        } else if (slot == 4) {
            if (layoutOverlay1.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay1, overlayImage1, false);
            }
            if (layoutOverlay2.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay2, overlayImage2, false);
            }
            if (layoutOverlay3.getVisibility() == View.VISIBLE) {
                showTickSlot(layoutOverlay3, overlayImage3, false);
            }
            showTickSlot(layoutOverlay4, overlayImage4, true);
        }
    }

    /**
     * Binds every view, registers the tap, long-press and range listeners, applies the regular
     * font, and finishes by filling the form. It runs once, from onCreate with a cached user or
     * from the profile response, because thumbList.add would add duplicates on a second call.
     */
    private void initViews() {

        scrollView = findViewById(R.id.scroll);

        thumbImage1 = findViewById(R.id.imgThumb1);
        thumbImage2 = findViewById(R.id.imgThumb2);
        thumbImage3 = findViewById(R.id.imgThumb3);
        thumbImage4 = findViewById(R.id.imgThumb4);

        // The map keys match the container ids used by refreshPhotoSlots and uploadBitmap.
        thumbViews.put(1, thumbImage1);
        thumbViews.put(2, thumbImage2);
        thumbViews.put(3, thumbImage3);
        thumbViews.put(4, thumbImage4);

        overlayImage1 = findViewById(R.id.imgOverlay1);
        overlayImage2 = findViewById(R.id.imgOverlay2);
        overlayImage3 = findViewById(R.id.imgOverlay3);
        overlayImage4 = findViewById(R.id.imgOverlay4);

        layoutOverlay1 = findViewById(R.id.layoutOverlay1);
        layoutOverlay2 = findViewById(R.id.layoutOverlay2);
        layoutOverlay3 = findViewById(R.id.layoutOverlay3);
        layoutOverlay4 = findViewById(R.id.layoutOverlay4);

        radioMale = findViewById(R.id.radioMale);
        radioFemale = findViewById(R.id.radioFemale);

        distanceBar = findViewById(R.id.seekDistance);
        ageBar = findViewById(R.id.mSeekBarAge);


        // Both range bars call the single onRangeChanged, which tells them apart by view id.
        distanceBar.setOnRangeBarChangeListener(this);
        ageBar.setOnRangeBarChangeListener(this);

        thumbList.add(thumbImage1);
        thumbList.add(thumbImage2);
        thumbList.add(thumbImage3);
        thumbList.add(thumbImage4);

        // A tap opens the picker for an empty slot or marks a filled slot as the profile image;
        // see onClick.
        thumbImage1.setOnClickListener(this);
        thumbImage2.setOnClickListener(this);
        thumbImage3.setOnClickListener(this);
        thumbImage4.setOnClickListener(this);

        // A long press always opens the picker, so a filled slot can be replaced.
        thumbImage1.setOnLongClickListener(this);
        thumbImage2.setOnLongClickListener(this);
        thumbImage3.setOnLongClickListener(this);
        thumbImage4.setOnLongClickListener(this);


        nameEdit = findViewById(R.id.edtUserName);
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, nameEdit);

        statusEdit = findViewById(R.id.edtUserStatus);
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, statusEdit);

        distanceText = findViewById(R.id.txtDistanceValue);
        desiredAgeText = findViewById(R.id.txtDesiredAge);


        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, distanceText);
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, desiredAgeText);
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditAge));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditDesired));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditDist));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditGender));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditLong));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditHide));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditLong));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditMy));
        com.app.icrushiflushapp.utils.AppUtils.applyRegularFont(this, findViewById(R.id.lblEditMyPro));

        notifyFamilySwitch = findViewById(R.id.toggleNotifyFamily);
        // onPostCreate calls populateForm again with a cached user; the second call only repeats
        // the same assignments.
        populateForm();
    }


    /**
     * Clamps the distance to the range 200 to 1000: 150 becomes 200, 450 stays 450, and 1500
     * becomes 1000.
     */
    private int getClampedDistance() {
        return distance >= 200 ? (distance > 1000 ? 1000 : distance) : 200;
    }


    /**
     * Shows the clamped distance followed by the unit string, then moves the bar pin to match.
     */
    private void updateDistanceText() {
        distanceText.setText(getClampedDistance() + com.app.icrushiflushapp.utils.AppUtils.getDistanceUnit());
        updateDistanceBar();
    }

    private int getDistance() {
        return distance;
    }


    /**
     * The pin index is the clamped distance minus 200, so 450 gives index 250. The pin is then
     * also set by the value 450 itself.
     */
    private void updateDistanceBar() {
        distanceBar.setSeekPinByIndex(getClampedDistance() - 200);
        distanceBar.setSeekPinByValue((float) (getClampedDistance()));
    }


    /**
     * Fills the controls from PrefsStore. "seekingAge" must hold two integers joined by "-", or
     * the parse and the second array access throw. Spaces are removed before the split, and the
     * minimum is raised to 18. For example, "16 - 40" becomes "16-40", then ["16","40"], giving 18
     * and 40, and the text shows "18 - 40".
     */
    private void populateForm() {

        int minAge = 18;

        // Any stored value other than "female" (case ignored), including an empty one, checks the
        // male button.
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("female")) {
            radioFemale.setChecked(true);
        } else {
            radioMale.setChecked(true);
        }

        updateDistanceText();

        notifyFamilySwitch.setChecked(PrefsStore.getBooleanOrTrue("notificationFamily"));
        nameEdit.setText(com.app.icrushiflushapp.utils.AppUtils.removeVipChar(PrefsStore.getString("nickName")));

        String status = PrefsStore.getString("status");

        if (status != null && status.length() > 0) {
            status = status.replace("'", "\'");
        }
        statusEdit.setText(status);
        statusEdit.setSelection(statusEdit.getText().toString().length());

        // The age text is written back as "min - max", the same form saveProfile compares and
        // savePreferences stores.
        String[] seekingAgeArr = PrefsStore.getString("seekingAge").replace(" ", "").split("-");

        // The first element is parsed twice, once for the test and once for the value; 18 is the
        // lowest minimum the form shows.
        minAge = Integer.parseInt(seekingAgeArr[0]) >= 18 ? Integer.parseInt(seekingAgeArr[0]) : 18;
        int maxAge = Integer.parseInt(seekingAgeArr[1]);

        ageBar.setRangePinsByValue(minAge, maxAge);
        desiredAgeText.setText(minAge + " - " + maxAge);
    }

    /**
     * The add-photo icon on a visible overlay is what marks a slot as empty. onClick and
     * showTickSlot detect an empty slot by comparing against that icon's constant state.
     */
    private void showAddSlot(FrameLayout layout, ImageView view, boolean show) {
        if (show) {
            layout.setVisibility(View.VISIBLE);
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_photo));
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing puts the tick icon on the overlay. Hiding is skipped when the overlay shows the
     * add-photo icon, so an empty slot never loses its prompt.
     */
    private void showTickSlot(FrameLayout layout, ImageView view, boolean show) {
        if (show) {
            layout.setVisibility(View.VISIBLE);
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick));
        } else {

            // Drawables inflated from the same resource share a constant state, so equality here
            // means the overlay is showing the add-photo icon.
            if (view.getDrawable() != null && view.getDrawable().getConstantState().equals(getResources()
                    .getDrawable(R.drawable.ic_add_photo).getConstantState())) {

            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the tick like showTickSlot, and also writes the given bitmap to storage under the user
     * id followed by "_profImg". Hiding follows the same keep-the-add-prompt rule as showTickSlot.
     */
    private void showPhotoSlot(FrameLayout layout, ImageView view, boolean show, Bitmap capturedBitmap) {
        if (show) {
            layout.setVisibility(View.VISIBLE);
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick));

            if (view != null && view.getDrawable() != null) {
                Log.d(TAG, "Robin -- Change profile Image, new image being saved !!! ");

                BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
                Bitmap currentImage = drawable.getBitmap();
                // The bitmap saved is the one passed in, not the overlay's tick drawable.
                com.app.icrushiflushapp.utils.AppUtils.saveImageToStorage(EditActivity.this, capturedBitmap, PrefsStore.getString("userId") + "_profImg");

            }
        } else {
            if (view.getDrawable() != null && view.getDrawable().getConstantState().equals(getResources()
                    .getDrawable(R.drawable.ic_add_photo).getConstantState())) {

            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a thumbnail whose overlay is visible and shows the add-photo icon, opens the picker. Any
     * other thumbnail tap marks that slot as the profile image. The finish button saves.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgThumb1 ||
                view.getId() == R.id.imgThumb2 ||
                view.getId() == R.id.imgThumb3 ||
                view.getId() == R.id.imgThumb4) {

            // Stored before the picker opens, so the crop result and the upload later go to this
            // slot.
            selectedThumb = (ImageView) view;

            // An empty slot needs both checks: the overlay is visible and its drawable is the
            // add-photo icon. A tick overlay also counts as visible, so the icon comparison is
            // what decides.
            if (view.getId() == R.id.imgThumb1 && layoutOverlay1.getVisibility() == View.VISIBLE && overlayImage1.getDrawable().getConstantState()
                    .equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {

                Crop.pickImage(this);

            } else if (view.getId() == R.id.imgThumb2 && layoutOverlay2.getVisibility() == View.VISIBLE && overlayImage2.getDrawable().getConstantState()
                    .equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {

                Crop.pickImage(this);
            } else if (view.getId() == R.id.imgThumb3 && layoutOverlay3.getVisibility() == View.VISIBLE && overlayImage3.getDrawable().getConstantState()
                    .equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {

                Crop.pickImage(this);
            } else if (view.getId() == R.id.imgThumb4 && layoutOverlay4.getVisibility() == View.VISIBLE && overlayImage4.getDrawable().getConstantState()
                    .equals(getResources().getDrawable(R.drawable.ic_add_photo).getConstantState())) {

                Crop.pickImage(this);

            } else {

                // A filled slot only changes selectedContainer here; the server hears of it
                // through the save request's setProfileImage field.
                if (view.getId() == R.id.imgThumb1) {
                    setActiveSlot(1);
                } else if (view.getId() == R.id.imgThumb2) {
                    setActiveSlot(2);
                } else if (view.getId() == R.id.imgThumb3) {
                    setActiveSlot(3);
                } else if (view.getId() == R.id.imgThumb4) {
                    setActiveSlot(4);
                }
            }

        } else if (view.getId() == R.id.btnFinish) {
            saveProfile();
        }
    }

    /**
     * Validates, then compares each field with its stored value and sends one update only when
     * something differs. With nothing changed the screen simply closes. Changes to distance,
     * gender or age also raise the app's search-settings-changed flag.
     */
    private void saveProfile() {
        if (AdHelper.isNetworkConnected(EditActivity.this)) {
            // An empty nickname blocks saving and shows the error on the field.
            if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                nameEdit.setError("Name cannot be blank");
            } else if (!TextUtils.isEmpty(statusEdit.getText().toString()) && statusEdit.getText().toString().length() > 150) {
                statusEdit.setError("Status is too big!");
            } else {

                boolean anyDataChanged = false;

                // The comparison ignores case, so changing "ABC" to "abc" does not count as a
                // change. A changed name has the VIP character removed before it is sent.
                if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !nameEdit.getText().toString().equalsIgnoreCase(PrefsStore.getString("nickName"))) {
                    nameEdit.setText(com.app.icrushiflushapp.utils.AppUtils.removeVipChar(nameEdit.getText().toString()));
                    anyDataChanged = true;
                }

                // An empty status is never counted as a change here, so clearing the status alone
                // does not trigger a request.
                if (!TextUtils.isEmpty(statusEdit.getText().toString()) && !PrefsStore.getString("status").equalsIgnoreCase(statusEdit.getText().toString())) {
                    AnalyticsTracker.trackEvent(EditActivity.this.getString(R.string.log_edit_status), false);
                    anyDataChanged = true;
                }

                try {
                    // The raw distance is compared, not the clamped one, so a stored 150 against a
                    // bar value of 200 counts as changed.
                    if ((getDistance()) != PrefsStore.getInt("distanceFromOtherUser")) {
                        AnalyticsTracker.trackEvent(EditActivity.this.getString(R.string.log_profile_dist_changed), false);
                        anyDataChanged = true;
                        ICrushIFlushApp.getInstance().setSearchSettingsChanged(true);
                        AnalyticsTracker.trackEvent(EditActivity.this.getString(R.string.log_profile_dist_changed), false);
                        anyDataChanged = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // getSeekingGender always returns "Male" or "Female", so the empty check never
                // fails. The stored value is compared without regard to case.
                if (!TextUtils.isEmpty(getSeekingGender().toLowerCase(Locale.getDefault())) && !getSeekingGender().toLowerCase(Locale.getDefault()).equalsIgnoreCase(PrefsStore.getString("seekingGender"))) {
                    ICrushIFlushApp.getInstance().setSearchSettingsChanged(true);
                    anyDataChanged = true;
                }

                try {
                    // Compares the "min - max" text with the stored string after trimming. A
                    // stored "18-40" would not match "18 - 40" and would count as changed.
                    if (!TextUtils.isEmpty(desiredAgeText.getText().toString().trim()) && !desiredAgeText.getText().toString().trim().equalsIgnoreCase(PrefsStore.getString("seekingAge").trim())) {
                        ICrushIFlushApp.getInstance().setSearchSettingsChanged(true);
                        anyDataChanged = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Choosing a different profile slot also tells the app that the profile image
                // changed.
                if (PrefsStore.getInt("profImgCont") != selectedContainer) {
                    ICrushIFlushApp.getInstance().setProfileImageChanged(true);
                    anyDataChanged = true;
                }

                if ((PrefsStore.getBoolean("notificationFamily") != notifyFamilySwitch.isChecked())) {
                    anyDataChanged = true;
                }

                // No change leads straight to onBackPressed, with no request.
                if (anyDataChanged) {

                    updateDialog = new ProgressDialog(EditActivity.this);
                    updateDialog.setMessage("Updating changes...");
                    updateDialog.setCanceledOnTouchOutside(false);
                    updateDialog.show();
                    // The cancel listener is attached after show(). It acts only while updating is
                    // true, and it cancels the queued update.
                    updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (updating) {
                                updateDialog.dismiss();
                                AdHelper.showAlert(EditActivity.this, "Cancelled!");
                                com.app.icrushiflushapp.utils.AppUtils.cancelRequest(updateRequest);
                            }
                        }
                    });

                    updating = true;

                    String url = "http://api.datingapp.example:8082/app-rest/index.php/userprofile/updateprofile";
                    // The value 4 selects the update branch in onResponse.
                    updateRequest = new GsonRequest<SuccessModel>(Request.Method.POST, url, EditActivity.this, EditActivity.this, 4, SuccessModel.class);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", PrefsStore.getString("userId"));
                    params.put("nickName", nameEdit.getText().toString());
                    params.put("distance", String.valueOf(getDistance()));
                    params.put("seekingGender", getSeekingGender().toLowerCase(Locale.getDefault()));
                    params.put("seekingAge", desiredAgeText.getText().toString());

                    // The server field "noFbFriends" carries the switch as "1" when checked and
                    // "0" otherwise.
                    params.put("noFbFriends", notifyFamilySwitch.isChecked() ? "1" : "0");

                    if (TextUtils.isEmpty(statusEdit.getText().toString())) {
                        params.put("status", "");
                    } else {
                        params.put("status", statusEdit.getText().toString().trim());
                    }

                    // The chosen profile slot is sent as its container number, 1 to 4.
                    params.put("setProfileImage", String.valueOf(selectedContainer));
                    // The first attempt gets 5000 ms and the single retry gets 10000 ms.
                    updateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
                    updateRequest.setParams(params);
                    ICrushIFlushApp.getInstance().getRequestQueue().add(updateRequest);
                } else {
                    onBackPressed();
                }
            }
        } else {
            AdHelper.showAlert(EditActivity.this, getString(R.string.no_internet));
        }
    }

    /**
     * Shared by all three requests. It hides the shared progress dialog, the inline spinner and
     * whichever of the two dialogs is showing, then chooses the message by error type.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int from) {
        com.app.icrushiflushapp.utils.AppUtils.dismissProgressDialog();
        progressLayout.setVisibility(View.GONE);

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }

        // A timeout gets its own message; every other error shows the upload-failed text, even for
        // the update and profile requests.
        if (volleyError instanceof TimeoutError) {
            AdHelper.showAlert(EditActivity.this, getString(R.string.error_timeout));
        } else {
            AdHelper.showAlert(EditActivity.this, "Upload failed. Please try again.");
        }
    }

    /**
     * Hides the shared progress UI, then branches on the request code: 4 for the profile update,
     * 27 for the image upload, and 2 for the profile fetch.
     */
    @Override
    public void onResponse(Object response, int from) {
        progressLayout.setVisibility(View.GONE);
        com.app.icrushiflushapp.utils.AppUtils.dismissProgressDialog();

        // A null body shows a generic alert and leaves every flag and dialog as it was.
        if (response == null) {
            AdHelper.showAlert(EditActivity.this, "Oops something went wrong");
        } else if (from == 4) {

            try {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a true status stores the new values and closes the screen. On false the form
            // stays filled so the user can try again.
            if (((SuccessModel) response).getStatus()) {
                updating = false;
                AdHelper.showAlert(EditActivity.this, "Updated Successfully");
                savePreferences();
                onBackPressed();
            } else {
                AdHelper.showAlert(EditActivity.this, "Update failed, Please try again");
            }

        } else if (from == 27) {

            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }

            // The upload counts as successful when the response carries the fourth image URL; the
            // container id and that URL are then stored.
            if (((SuccessModel) response).getImageUrl4() != null) {
                SuccessModel successModel = (SuccessModel) response;
                uploading = false;

                AnalyticsTracker.trackEvent(EditActivity.this.getString(R.string.log_edit_photo), false);
                AdHelper.showAlert(EditActivity.this, "Updated Successfully");

                // Show the uploaded bitmap in the selected slot
                if (selectedThumb != null && capturedBitmap != null) {
                    // Hides the selected slot's overlay. If that slot is the stored profile
                    // container, it puts the tick back and saves the bitmap. Finally it draws the
                    // uploaded bitmap into the thumbnail.
                    if (selectedThumb.getId() == R.id.imgThumb1) {
                        layoutOverlay1.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 1) {
                            setActiveSlot(1);
                            showPhotoSlot(layoutOverlay1, overlayImage1, true, capturedBitmap);
                        }
                    } else if (selectedThumb.getId() == R.id.imgThumb2) {
                        layoutOverlay2.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 2) {
                            setActiveSlot(2);
                            showPhotoSlot(layoutOverlay2, overlayImage2, true, capturedBitmap);
                        }
                    } else if (selectedThumb.getId() == R.id.imgThumb3) {
                        layoutOverlay3.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 3) {
                            setActiveSlot(3);
                            showPhotoSlot(layoutOverlay3, overlayImage3, true, capturedBitmap);
                        }
                    } else if (selectedThumb.getId() == R.id.imgThumb4) {
                        layoutOverlay4.setVisibility(View.GONE);
                        if (PrefsStore.getInt("profImgCont") == 4) {
                            setActiveSlot(4);
                            showPhotoSlot(layoutOverlay4, overlayImage4, true, capturedBitmap);
                        }
                    }
                    selectedThumb.setImageBitmap(capturedBitmap);
                }
                // Recording the URL for the container lets refreshPhotoSlots treat the slot as
                // filled from now on.
                ICrushIFlushApp.getInstance().saveContainerImage(EditActivity.this, successModel.getContainerId(), successModel.getImageUrl4());
                //Close dialog
                if (captureDialog != null && captureDialog.isShowing()) {
                    captureDialog.dismiss();
                }
            } else {
                AdHelper.showAlert(EditActivity.this, "Update failed, Please try again");
            }

        } else if (from == 2) {

            // Caches the fetched user, then binds the views, fills the slots and the form; this is
            // the deferred half of onCreate.
            Model_User userResponse = (Model_User) response;

            if (userResponse != null) {
                ICrushIFlushApp.getInstance().saveUser(EditActivity.this, userResponse);
                initViews();
                refreshPhotoSlots();
                populateForm();
            }
        }
    }

    @Override
    public void onResponse(Map map, int from) {
    }

    /**
     * Range changes arrive through onRangeChanged; these SeekBar callbacks do nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Ends the analytics session and reports the stop to Google Analytics, matching the report in
     * onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Google Analytics
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(EditActivity.this).reportActivityStop(EditActivity.this);
    }


    /**
     * Every long press opens the picker, whatever the slot holds. Returning true consumes the
     * event, so onClick does not also fire.
     */
    @Override
    public boolean onLongClick(View view) {

        selectedThumb = (ImageView) view;
        Crop.pickImage(this);
        return true;
    }

    private String getSeekingGender() {
        return radioMale.isChecked() ? "Male" : "Female";
    }

    /**
     * Dismisses the update dialog and cancels both requests, so no callback runs against the
     * finishing activity. It then recycles the preview bitmap and closes with the back transition.
     */
    @Override
    public void onBackPressed() {

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        // The requests stay null until their first use, so cancelRequest can be called with null
        // here.
        com.app.icrushiflushapp.utils.AppUtils.cancelRequest(updateRequest);
        com.app.icrushiflushapp.utils.AppUtils.cancelRequest(uploadRequest);
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
        }
        finish();
        com.app.icrushiflushapp.utils.AppUtils.applyBackTransition(this);

    }


    /**
     * Repeats the request cancellation and the bitmap recycling, because the activity can be
     * destroyed without a back press.
     */
    @Override
    protected void onDestroy() {
        com.app.icrushiflushapp.utils.AppUtils.cancelRequest(updateRequest);
        com.app.icrushiflushapp.utils.AppUtils.cancelRequest(uploadRequest);
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
        }
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }


    /**
     * Called only after the server confirms the update. It writes the form values to PrefsStore,
     * so the next saveProfile comparison treats them as unchanged. It then records the profile
     * container and saves the selected thumbnail's bitmap as "profImg".
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = PrefsStore.getEditor();

        editor.putString("nickName", nameEdit.getText().toString());
        editor.putInt("distanceFromOtherUser", getDistance());
        editor.putString("seekingGender", getSeekingGender());
        editor.putString("seekingAge", desiredAgeText.getText().toString());

        editor.putBoolean("notificationFamily", notifyFamilySwitch.isChecked());

        if (!TextUtils.isEmpty(statusEdit.getText().toString())) {
            editor.putString("status", statusEdit.getText().toString().trim());
        }
        // Of the two status writes, this later, untrimmed one is what commit stores.
        editor.putString("status", statusEdit.getText().toString());
        // "profImg" receives the stored image for the chosen container, and "profImgCont" receives
        // its number.
        editor.putString("profImg", ICrushIFlushApp.getInstance().getContainerImage(EditActivity.this, selectedContainer));
        editor.putInt("profImgCont", selectedContainer);
        editor.commit();

        ICrushIFlushApp.getInstance().setProfileContainer(EditActivity.this, selectedContainer);


        // The cast requires the thumbnail to hold a bitmap drawable, which holds after a thumbnail
        // has been loaded or set with setImageBitmap.
        if (selectedThumb != null && selectedThumb.getDrawable() != null) {
            BitmapDrawable drawable = (BitmapDrawable) selectedThumb.getDrawable();
            Bitmap currentImage = drawable.getBitmap();
            com.app.icrushiflushapp.utils.AppUtils.saveImageToStorage(EditActivity.this, currentImage, "profImg");
        }
    }


    /**
     * A successful pick starts the crop. Every crop result, including a cancellation, goes to
     * handleCropResult, which ignores the cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            startCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }

    }

    /**
     * Scales both axes independently to reqWidth by reqHeight, so the aspect ratio is not kept.
     * For example, 800×600 with 500 and 500 becomes 500×500, while 400×300 is returned unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqHeight, int reqWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The size test uses reqHeight for both sides.
        if (width > reqHeight || height > reqHeight) {
            float scaleWidth = ((float) reqWidth) / width;
            float scaleHeight = ((float) reqHeight) / height;
            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bitmap
            matrix.postScale(scaleWidth, scaleHeight);
            // recreate the new Bitmap
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } else
            return bitmap;
    }

    /**
     * Shrinks the bitmap to at most 500×500, encodes it as JPEG at quality 100, then as base64
     * text. It picks the container from selectedThumb, falling back to 1 when no thumbnail
     * matches.
     */
    private void uploadBitmap(Bitmap bitmap) {
        bitmap = scaleBitmap(bitmap, 500, 500);

        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail but gives the largest payload; base64 then adds
            // about a third.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            String image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

            // 1 is the fallback when selectedThumb is null or is none of the four thumbnails.
            int containerId = 1;

            if (selectedThumb != null && selectedThumb.getId() == R.id.imgThumb1) {
                containerId = 1;
            } else if (selectedThumb != null && selectedThumb.getId() == R.id.imgThumb2) {
                containerId = 2;
            } else if (selectedThumb != null && selectedThumb.getId() == R.id.imgThumb3) {
                containerId = 3;
            } else if (selectedThumb != null && selectedThumb.getId() == R.id.imgThumb4) {
                containerId = 4;
            }

            uploadImage(image, containerId);
        } else {
            AdHelper.showAlert(EditActivity.this, "Error uploading image. Please try again.");
        }

    }

    /**
     * Builds the preview dialog for the cropped image. It decodes the file through
     * loadScaledBitmap, wires close and cancel to dismiss the dialog, and wires upload to send the
     * shown bitmap. The preview bitmap is kept in capturedBitmap for use after the upload.
     */
    private void showCaptureDialog(Uri fileUri) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(EditActivity.this);
        final View dialogView = LayoutInflater.from(EditActivity.this).inflate(R.layout.fragment_dialog_capture_image, null);

        dialogBuilder.setView(dialogView);

        final ImageView capturedImage = (ImageView) dialogView.findViewById(R.id.imgCaptured);

        // A null URI means the crop gave no output, so the user sees an alert.
        if (fileUri != null) {
            capturedImage.setImageBitmap(loadScaledBitmap(fileUri.toString()));
        } else {
            AdHelper.showAlert(EditActivity.this, "Oops something went wrong picking image. Please try again!");
            captureDialog.dismiss();
        }

        TextView txtCancel = (TextView) dialogView.findViewById(R.id.txtCancel);
        TextView txtUpload = (TextView) dialogView.findViewById(R.id.txtUpload);
        ImageView imgClose = (ImageView) dialogView.findViewById(R.id.imgClose);

        // These listeners are replaced by the anonymous ones below; a view keeps only its last
        // click listener.
        txtCancel.setOnClickListener(EditActivity.this);
        txtUpload.setOnClickListener(EditActivity.this);


        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captureDialog.dismiss();
            }
        });


        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captureDialog.dismiss();
            }
        });


        txtUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (capturedImage.getDrawable() != null && ((BitmapDrawable) capturedImage.getDrawable()).getBitmap() != null) {
                    uploadBitmap(((BitmapDrawable) capturedImage.getDrawable()).getBitmap());
                } else {
                    AdHelper.showAlert(EditActivity.this, "Error uploading image. Please try again");
                }
            }
        });

        // The preview bitmap is kept so the upload response can draw it into the selected slot.
        capturedBitmap = ((BitmapDrawable) capturedImage.getDrawable()).getBitmap();

        // The dialog stays open while the upload runs, and a successful upload response dismisses
        // it.
        captureDialog = dialogBuilder.create();

        captureDialog.show();
    }

    /**
     * Crops to a square at most 500×500. The output goes to one fixed file, "cropped", in the
     * cache directory, and each crop overwrites it.
     */
    private void startCrop(Uri uri) {
        String destinationFileName = "cropped";

        // A file URI has no content provider, so getFilePathFromUri later falls back to its path.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));

        Crop.of(uri, destinationUri).withAspect(500, 500).withMaxSize(500, 500).start(EditActivity.this);
    }

    /**
     * On success the preview dialog opens. On a crop error the library's message is shown as a
     * toast; a cancellation does nothing.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            showCaptureDialog(Crop.getOutput(result));

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the inline spinner and GETs the user's profile with request code 2. onResponse then
     * caches the user and builds the form.
     */
    private void loadProfile() {

        if (AdHelper.isNetworkConnected(EditActivity.this)) {

            progressLayout.setVisibility(View.VISIBLE);

            String url = "http://api.datingapp.example:8082/app-rest/index.php/userprofile/selectuserprofilebyid/" + PrefsStore.getString("userId");
            userRequest = new GsonRequest<Model_User>(Request.Method.GET, url, EditActivity.this, EditActivity.this, 2, Model_User.class);
            com.app.icrushiflushapp.utils.AppUtils.setRetryPolicy(userRequest);

            ICrushIFlushApp.getInstance().getRequestQueue().add(userRequest);
        } else {
            AdHelper.showAlert(EditActivity.this, getString(R.string.no_internet));
        }

    }


    /**
     * Resolves a URI to a file path. The content resolver returns null for a file URI that has no
     * provider, and then the URI's own path is used. Otherwise the first row's DATA column holds
     * the path.
     */
    private String getFilePathFromUri(String uriString) {
        String filePath = null;
        Uri uri = Uri.parse(uriString);
        Cursor cursor = EditActivity.this.getContentResolver().query(uri, null, null, null, null);


        // The cursor path assumes at least one row and a DATA column.
        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            cursor.moveToFirst();
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.getString(dataColumn);
        }
        return filePath;
    }

    /**
     * Two-pass decode. It first reads only the bounds, fits the target size inside 500×500, and
     * picks a sample size. It then decodes, draws the result centred and scaled onto a bitmap of
     * the target size, and finally rotates that bitmap by the file's EXIF orientation.
     */
    public Bitmap loadScaledBitmap(String uriString) {


        String filePath = getFilePathFromUri(uriString);

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        bmOptions.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);

        float maxWidth = 500.0f;
        float maxHeight = 500.0f;

        int originalHeight = bmOptions.outHeight;
        int originalWidth = bmOptions.outWidth;

        int scaledWidth = originalWidth;
        int scaledHeight;

        // The width is divided by the height in integers before the result becomes a float:
        // 1000/500 gives 2, and 500/1000 gives 0.
        float imageOriginalRatio = originalWidth / originalHeight;
        float imageScaledRatio = maxWidth / maxHeight;

        // A landscape 1000×500 has ratio 2, above 1, so it becomes 500 wide and 500/1000×500 = 250
        // high. A portrait 500×1000 has ratio 0, so it becomes 500 high and 250 wide. A 400×400
        // image keeps its size.
        if (originalHeight > maxHeight || originalWidth > maxWidth) {
            if (imageOriginalRatio < imageScaledRatio) {
                scaledHeight = (int) maxHeight;
                scaledWidth = (int) (originalWidth * (maxHeight / originalHeight));
            } else if (imageOriginalRatio > imageScaledRatio) {
                scaledWidth = (int) maxWidth;
                scaledHeight = (int) (maxWidth / originalWidth * originalHeight);
            } else {
                scaledHeight = (int) maxHeight;
                scaledWidth = (int) maxWidth;
            }
        } else scaledHeight = originalHeight;

        // Determine how much to scale down the image
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, scaledWidth, scaledHeight);

        // The second pass decodes real pixels, reduced by the chosen sample size.
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        bmOptions.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // After the second decode, outWidth and outHeight hold the sampled size. For example,
        // 2000×1000 with sample 4 decodes to 500×250, and a 500×250 target gives ratios of 1.
        float ratioX = scaledWidth / (float) bmOptions.outWidth;
        float ratioY = scaledHeight / (float) bmOptions.outHeight;
        float middleX = scaledWidth / 2.0f;
        float middleY = scaledHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre of the target keeps the centred draw below inside the canvas.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Places the decoded bitmap's centre on the target's centre; the canvas matrix then scales
        // it to fill the target.
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // Only the three rotation orientations change the matrix. Normal, undefined and
            // mirrored values leave it as the identity, so the copy below is unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // For 90 or 270 degrees the copy swaps width and height; filtering smooths the rotated
            // pixels.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        return scaledBitmap;
    }


    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the value until
     * the sampled pixel count is at most twice the requested area. For example, 2000×600 with
     * 500×250 gives ratios 2 and 4, so 2. But 1,200,000/4 = 300,000 exceeds 250,000, so it rises
     * to 3, where 1,200,000/9 ≈ 133,333 fits.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee a final image
            // with both dimensions larger than or equal to the requested height
            // and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we should inSampleSize
        // even more You can estimate the target, total pixels with a function
        // of inSampleSize.
        // This is done by calculating an 'area', which is the original width
        // multiplied by original height. The target total pixels should fit in
        // requestedWidth multiplied by requestedHeight * 2 (for an ARGB
        // formatted file).
        int totalPixels = width * height;
        // Anything more than 2x the requested pixels we'll sample down further
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Each step raises the sample size by one, not by a power of two.
        while ((float) totalPixels / (float) (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * For the age bar it shows the pins as "left - right", capping the right value at 100 in the
     * text. For the distance bar it stores the right pin as the new distance and shows it
     * unclamped with the unit.
     */
    @Override
    public void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        if (rangeBar.getId() == R.id.mSeekBarAge) {

            try {
                // A right pin of "120" shows as "18 - 100" when the left pin is 18. A value that
                // does not parse is shown unchanged.
                if (Integer.parseInt(rightPinValue) > 100) {
                    rightPinValue = "100";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            desiredAgeText.setText(leftPinValue + " - " + rightPinValue);
        } else if (rangeBar.getId() == R.id.seekDistance) {
            // The distance bar's right pin must be an integer string, or parseInt throws here.
            distance = Integer.parseInt(rightPinValue);
            distanceText.setText(rightPinValue + com.app.icrushiflushapp.utils.AppUtils.getDistanceUnit());
        }
    }
}
