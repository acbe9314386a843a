/*
 * Static helpers for an Android app: permission and package checks, dp and pixel conversion,
 * device and version info, activity transitions, time formatting, ad targeting, drawable and font
 * choice, keyboard control, and builders for several dialogs. Much of the behaviour reads
 * PrefsStore by string key, so results depend on what other code has stored, such as
 * "seekingGender", "dob" or the update-popup texts. The only shared mutable state is the static
 * ProgressDialog, which showProgressDialog creates and dismissProgressDialog releases. Several
 * helpers cast the given Context to FragmentActivity, BaseActivity or HomeActivity, so callers
 * should pass an activity of that kind. createUpdatePopup and createRatingDialog return an unshown
 * dialog for the caller to show, while showVipDialog and showThanksRatingDialog show their own.
 */
package com.app.icrushiflushapp.utils;

import com.android.volley.request.GsonRequest;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.activities.NotificationActivity;
import com.app.icrushiflushapp.activities.SplashActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CirclePageIndicator;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.ImageDataModel;
import com.app.icrushiflushapp.models.NotificationModel;
import com.app.icrushiflushapp.models.NotificationUpdateModel;
import com.app.icrushiflushapp.touch.ContestRequests;
import com.app.icrushiflushapp.tasks.ProfileImageTask;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import logging.core.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member declared here is static, including the nested ClipboardHelper, so all calls go
 * through the class name.
 */
public final class AppUtils {

    /** The bonus action that asks for a forced update. */
    public static final int FORCE_UPDATE_ACTION = 9;

    /**
     * Used as the log tag in saveImageToStorage.
     */
    private static final String logTag = AppUtils.class.getSimpleName();
    /**
     * Null until the first showProgressDialog call. It keeps the Context it was built with until
     * dismissProgressDialog clears it.
     */
    private static ProgressDialog progressDialog;

    public static int performClick = 199;

    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is currently granted. saveImageToStorage calls it to
     * decide whether ImageSaver writes to external storage.
     */
    public static boolean checkPermissionWriteStorage(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports whether ACCESS_FINE_LOCATION is currently granted.
     */
    public static boolean checkPermissionLocation(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Scales by the screen's measured horizontal pixels per inch (xdpi) divided by 160, not by the
     * density bucket that dipToPixels uses. Math.round then rounds to the nearest pixel. For
     * example, xdpi 320 gives a factor of 2, so 10 dp becomes 20 px.
     */
    public static final int dpToPx(final int dp) {
        return Math.round(dp
                * (ICrushIFlushApp.getInstance().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Removes every ".00" in the string, not only a trailing one. For example, "12.00" becomes
     * "12" and "3.00 of 5.00" becomes "3 of 5". Null or empty input comes back unchanged.
     */
    public static String trimNum(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                str = str.replace(".00", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return str;
    }

    /**
     * Convert DIP to pixels int.
     *
     * @param dipValue the dip value
     * @return the int
     */
    public static final int dipToPixels(final int dipValue) {
        // applyDimension multiplies by metrics.density and the cast truncates. At density 1.5, 10
        // dip gives 15, and 3 dip gives 4.5, which becomes 4.
        DisplayMetrics metrics = ICrushIFlushApp.getInstance().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public static String getCurrentTimeSeconds() {
        // Integer division drops the milliseconds, so 1234567 ms gives "1234".
        long millis = System.currentTimeMillis();
        return String.valueOf(millis / 1000);
    }

    public static String getAppVersionCode(Context context) {
        // Returned as is only when the package lookup below throws; otherwise it is replaced by
        // the installed versionCode.
        String appVersionCode = "106";
        try {
            appVersionCode = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersionCode;
    }

    /**
     * The prefix check is case-sensitive. With manufacturer "maker" and model "maker x1", only the
     * model is used, giving "Maker x1". With model "X1", the result is "Maker X1", and the model
     * itself is never capitalized in that branch.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is. Null or empty input gives
     * "".
     */
    private static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        char first = text.charAt(0);
        if (Character.isUpperCase(first)) {
            return text;
        } else {
            return Character.toUpperCase(first) + text.substring(1);
        }
    }

    /**
     * Uses the application instance rather than a passed context. Returns "" when the package
     * lookup fails.
     */
    public static String getAppVersionName() {
        String appVersionName = "";
        try {
            appVersionName = ICrushIFlushApp.getInstance().getPackageManager()
                    .getPackageInfo(ICrushIFlushApp.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static void setRetryPolicy(Request request) {
        // 60 s timeout, one retry and backoff multiplier 1.0. Volley grows the timeout by timeout
        // × multiplier on each retry, so the single retry waits up to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
    }

    public static void saveImageToStorage(final Context context, Bitmap bitmap, String fileName) {

        // Builds "<userId>_<fileName>.jpg"; userId "42" and fileName "7" give "42_7.jpg".
        // loadBitmapForUser builds the same name, which is how a saved image is found again.
        final String imageName = PrefsStore.getString("userId") + "_" + fileName + getImageExtension();

        ImageSaver imageSaver = new ImageSaver(context);
        // External storage is chosen only while write permission is granted. Otherwise ImageSaver
        // keeps its own default location.
        if (checkPermissionWriteStorage(ICrushIFlushApp.getInstance())) {
            Log.e(logTag, "Tamsin -- store in external");
            imageSaver.setUseExternalStorage(true);
        }
        imageSaver.setFileName(imageName);
        Log.e("ImageSaver", "Saving " + imageName);
        imageSaver.saveBitmap(bitmap);
    }

    /**
     * Both the save and the load paths take the extension from here, so changing it changes both
     * sides together.
     */
    public static String getImageExtension() {
        return ".jpg";
    }

    public static void loadImageInto(final Context context, ImageView imageView, String fileName) {
        // Delegates to ProfileImageTask with the given file name and a false flag; the loading
        // work happens in that task.
        new ProfileImageTask(context, imageView, fileName, false).execute();
    }

    public static void downloadAndSaveImage(final Context context, String url, final String filename) {

        // The ImageView is never attached to a window. It only gives Picasso a target so the
        // decoded bitmap can be read back in onSuccess.
        final ImageView iv = new ImageView(context);

        Picasso.with(context).load(url).into(iv, new Callback() {
            @Override
            public void onSuccess() {
                // Assumes Picasso left a BitmapDrawable in the view. When loading fails, onError
                // runs instead and nothing is saved.
                saveImageToStorage(context, ((BitmapDrawable) iv.getDrawable()).getBitmap(), filename);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * A null request is ignored, so callers may pass a request that was never created.
     */
    public static void cancelRequest(GsonRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * This and the next four helpers set the enter and exit animations through
     * overridePendingTransition. That call affects only the transition that immediately follows,
     * so it must come right after startActivity or finish.
     */
    public static void applySlideUpTransition(FragmentActivity activity) {
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.activity_close_scale);
    }

    public static void applySlideDownTransition(FragmentActivity activity) {
        activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.slide_out_bottom);
    }

    public static void applyRightToLeftTransition(FragmentActivity activity) {
        activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.activity_close_scale);
    }

    public static void applyLeftToRightTransition(FragmentActivity activity) {
        activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.left_to_right_out);
    }

    public static void applyBackTransition(FragmentActivity activity) {
        activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.right_to_left_out);
    }

    public static void restartToSplash(Context context) {
        // clear back stack and start the splash screen

        try {
            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task before the
            // splash starts, so pressing back afterwards cannot return to an older screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // Runs after the activity has already started. When context is not a FragmentActivity,
            // the cast throws and is caught below, so the splash still opens without the custom
            // transition.
            applyLeftToRightTransition((FragmentActivity) context);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * timestamp is epoch seconds. Empty, non-numeric, zero or negative input counts as not today
     * and returns true.
     */
    public static boolean isNotTodayTimestamp(String timestamp) {

        boolean result = true;

        try {
            if (TextUtils.isEmpty(timestamp)) {
                return result;
            }
            // Parsing happens here only to reject bad input early. The value is parsed again below
            // for the date check.
            Long seconds = Long.valueOf(timestamp);

            if (seconds <= 0) {
                return result;
            }
        } catch (NumberFormatException e) {
            return result;
        }

        try {
            // Seconds are converted to milliseconds for DateUtils.isToday, which compares against
            // the current day in the device time zone. Any failure leaves result at true.
            result = !DateUtils.isToday(Long.valueOf(timestamp) * 1000);
        } catch (Exception e) {

        }
        return result;
    }

    public static long getCouponCoolDownDiff() {
        // The stored value is treated as the end of the cool-down in epoch milliseconds.
        long start = PrefsStore.getLong("coolDownTime");
        Calendar calendar = Calendar.getInstance();
        long current = calendar.getTimeInMillis();
        // minutes and seconds are computed only for the log line. minutes here counts minutes
        // since the epoch, not the remaining time.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(current);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(current) - TimeUnit.MINUTES
                .toSeconds(TimeUnit.MILLISECONDS.toMinutes(current));
        String hms = String.format("%02d min, %02d sec", minutes, seconds);
        AppLogger.log("Current Time " + hms);

        // Returns the remaining milliseconds while the end lies in the future, and 0 once it has
        // passed. A stored value of now + 90000 returns 90000.
        long diff = start - current;
        if (diff > 0) {
            return diff;
        }
        return 0;
    }

    public static String getCouponCoolDownDiffFormated(long diffMillis) {
        // Hours are total hours, not wrapped at 24, while minutes and seconds are what remains
        // inside the hour and the minute. 3,725,000 ms gives "01:02:05", and 90,000 ms gives
        // "00:01:30".
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(diffMillis),
                TimeUnit.MILLISECONDS.toMinutes(diffMillis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diffMillis)),
                TimeUnit.MILLISECONDS.toSeconds(diffMillis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diffMillis))
        );
        System.out.println(hms);
        return hms;
    }

    public static String getCreditsSuffix() {
        return " cF";
    }

    public static String formatCrushPoints(long points) {
        try {
            // US grouping is fixed whatever the device locale, so 1234567 gives "1,234,567". If
            // formatting throws, the plain digits are returned.
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            return formatter.format(points);
        } catch (Exception e) {
            return String.valueOf(points);
        }
    }

    /**
     * The name is used exactly as given. loadBitmapForUser adds the userId prefix and the
     * extension before calling this.
     */
    public static Bitmap loadBitmapFromFile(String name) {

        AppLogger.log("Tamsin - FileName: " + name);
        ImageSaver imageSaver = new ImageSaver(ICrushIFlushApp.getInstance());
        imageSaver.setFileName(name);
        return imageSaver.loadBitmap();
    }

    public static String pickRandomFromList(List<String> list) {
        // A new Random is made on each call. An empty list makes nextInt(0) throw
        // IllegalArgumentException.
        Random random = new Random();
        return list.get(random.nextInt(list.size()));
    }

    /**
     * Each of the three setters catches its own exceptions, so a bad birthday or location does not
     * stop the others from applying.
     */
    public static void applyAdTargeting(com.google.android.gms.ads.AdRequest.Builder builder) {
        setBirthdayTargeting(builder);
        setGenderTargeting(builder);
        setLocationTargeting(builder);
    }

    /**
     * mo is zero-based, as Calendar months are. The current date is read before the same calendar
     * is overwritten with the birth date, so that order is required. For a birth year 30 years
     * back with the birth month one after the current month, the result is 30 − 1 = 29.
     */
    public static int calculateAge(int yr, int mo, int da) {
        java.util.Calendar calendar = new GregorianCalendar();
        int yearnow = calendar.get(java.util.Calendar.YEAR);
        int monthnow = calendar.get(java.util.Calendar.MONTH);
        int daynow = calendar.get(java.util.Calendar.DATE);
        // Calendar is lenient by default, so out-of-range values roll over. For example, month 12
        // becomes January of the next year.
        calendar.set(yr, mo, da);
        int age = yearnow - calendar.get(java.util.Calendar.YEAR);
        if ((monthnow < calendar.get(java.util.Calendar.MONTH)) || ((monthnow == calendar.get(java.util.Calendar.MONTH)) && (daynow < calendar.get(Calendar.DATE)))) {
            --age;
        }
        // A birth date later in the current year than today gives −1 and throws.
        if (age < 0) {
            throw new IllegalArgumentException("Age < 0");
        }
        return age;
    }

    public static void setGenderTargeting(com.google.android.gms.ads.AdRequest.Builder builder) {
        try {
            // Passes 2 when the stored seeking gender is "male", ignoring case, and 1 for any
            // other value, including empty. Any exception is printed and leaves the gender unset.
            if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
                builder.setGender(2);
            } else {
                builder.setGender(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFacesAvailableHint(Context context) {
        // The female hint is the default; the male hint replaces it only when the stored seeking
        // gender is "male".
        String hint = context.getResources().getString(R.string.hint_female_faces_are_available);
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
            hint = context.getResources().getString(R.string.hint_male_faces_are_available);
        }

        return hint;
    }

    public static void setBirthdayTargeting(com.google.android.gms.ads.AdRequest.Builder builder) {

        try {
            String birthDate = PrefsStore.getString("dob");
            if (TextUtils.isEmpty(birthDate)) {
                return;
            }
            // The stored value is expected as "mm/dd/yyyy". Fewer than three parts, or non-numeric
            // parts, throw and are swallowed, so no birthday is set. mm counts from 1, so it is
            // lowered by one for GregorianCalendar, whose month counts from 0.
            String[] parts = birthDate.split("/");
            int mm = Integer.parseInt(parts[0]);
            int dd = Integer.parseInt(parts[1]);
            int yyyy = Integer.parseInt(parts[2]);
            // Zero or negative parts end the method without a birthday. Larger values such as
            // month 13 pass this check and roll over through the lenient calendar.
            if (yyyy <= 0 || dd <= 0 || mm <= 0) {
                return;
            }
            java.util.Calendar cal = new GregorianCalendar(yyyy, mm - 1, dd);
            builder.setBirthday(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLocationTargeting(com.google.android.gms.ads.AdRequest.Builder builder) {
        try {
            // Both coordinates come from AnalyticsTracker as strings. If either is empty, no
            // location is set, and a parse failure is caught below.
            String latStr = AnalyticsTracker.getLatitude();
            String lngStr = AnalyticsTracker.getLongitude();
            if (TextUtils.isEmpty(latStr) || TextUtils.isEmpty(lngStr)) {
                return;
            }
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(latStr));
            location.setLongitude(Double.parseDouble(lngStr));
            builder.setLocation(location);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logMessage(String tag, String message) {
    }

    /**
     * This and the following drawable getters pick a resource from the stored seeking gender,
     * compared ignoring case, with the female variant as the default. getSoakDrawable also checks
     * for an empty value first.
     */
    public static int getFaceDrawable(Context context) {
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
            return R.drawable.ic_face_male;
        }

        return R.drawable.ic_face_female;
    }

    public static int getSoakDrawable(Context context) {
        if (!TextUtils.isEmpty(PrefsStore.getString("seekingGender"))) {
            if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
                return R.drawable.soak_male;
            }
        }
        return R.drawable.soak_female;
    }

    public static int getFaceTransDrawable(Context context) {
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
            return R.drawable.ic_face_male_trans;
        }
        return R.drawable.ic_face_female_trans;
    }

    /**
     * This is the reverse of getFaceTransDrawable: seeking "male" gives the female drawable.
     */
    public static int getOppositeFaceTransDrawable(Context context) {
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
            return R.drawable.ic_face_female_trans;
        }
        return R.drawable.ic_face_male_trans;
    }

    public static int getGenderFaceDrawable(Context context) {
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
            return R.drawable.ic_face_male;
        }
        return R.drawable.ic_face_female;
    }

    public static int getChatFromBackground(Context context) {
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
        }
        return R.drawable.bg_from_chat;
    }

    public static int getChatToBackground(Context context) {
        if (PrefsStore.getString("seekingGender").equalsIgnoreCase("male")) {
        }
        return R.drawable.bg_to_chat;
    }

    public static void applyThinFont(Context context, View view) {

        // The font is loaded from assets on every call. EditText and Button both extend TextView,
        // so the first branch handles all three kinds, and any other view is left unchanged.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "RobotoThin.ttf");
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(typeface);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(typeface);
        }

    }

    public static void applyRegularFont(Context context, View view) {

        // Same pattern as applyThinFont, using the regular asset.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "RobotoRegular.ttf");
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(typeface);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(typeface);
        }

    }

    /**
     * Adds getLeft at each level up the parent chain until the parent is the root view, so the
     * root's own offset is excluded. A view at left 10 in a parent at left 30 whose parent is the
     * root gives 40. Scroll and translation are not included.
     */
    public static int getAbsoluteLeft(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        } else {
            return myView.getLeft() + getAbsoluteLeft((View) myView.getParent());
        }
    }

    /**
     * Same walk as getAbsoluteLeft, using getTop.
     */
    public static int getAbsoluteTop(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        } else {
            return myView.getTop() + getAbsoluteTop((View) myView.getParent());
        }
    }

    /**
     * One ProgressDialog is shared app-wide. Its context and message are fixed when it is created.
     * A call while it is showing leaves it as it is; a call while none is showing creates it anew
     * for the given context and message.
     */
    public static void showProgressDialog(Context context, String msg) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // The shared instance is released only while it is showing. A dialog that was created but
        // is hidden is kept until the next showProgressDialog replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static String formatX(String distance) {
        // Removes a single trailing 'x': "3x" becomes "3" and "3xx" becomes "3x". Null or empty
        // input is returned as is.
        if (distance != null && distance.length() > 0 && distance.charAt(distance.length() - 1) == 'x') {
            distance = distance.substring(0, distance.length() - 1);
        }
        return distance;
    }

    public static void openUpdateIfAvailable(Context context) {
        // Opens the updates screen when any one of the three flags is set. The context must be a
        // FragmentActivity for the transition cast.
        if (PrefsStore.getBoolean("hasBonus") || PrefsStore.getBoolean("hasMutual") || PrefsStore.getBoolean("hasCrushWithGifts")) {
            Intent updatesIntent = new Intent(context, NotificationActivity.class);
            context.startActivity(updatesIntent);
            AppUtils.applySlideUpTransition((FragmentActivity) context);
        }
    }

    /**
     * Shows "+<stored total>", pink from crushPoints when diamondUp is true, otherwise blue from
     * flushPoints. It drops from 90 dp to 20 dp below the view's bottom while fading over 450 ms,
     * then is hidden at the end.
     */
    public static void animateDiamonds(final Context context, final View view, final TextView txtPointsFeedback, boolean diamondUp) {

        AnimationUtils.loadAnimation(context, R.anim.shake);


        if (txtPointsFeedback != null) {
            long crushPoints;
            if (!diamondUp) {
                txtPointsFeedback.setTextColor(context.getResources().getColor(R.color.flat_blue));
                // Both branches show the stored total for the chosen colour, not a per-event
                // amount.
                crushPoints = PrefsStore.getLong("flushPoints");
            } else {
                txtPointsFeedback.setTextColor(context.getResources().getColor(R.color.flat_pink));
                crushPoints = PrefsStore.getLong("crushPoints");
            }

            txtPointsFeedback.setTypeface(null, Typeface.BOLD);
            txtPointsFeedback.setText("+" + crushPoints);

            float startX = 0;
            float startY = 0;
            if (view != null) {
                startX = AppUtils.getAbsoluteLeft(view);
                startY = AppUtils.getAbsoluteTop(view) + 150;
            }

            txtPointsFeedback.setVisibility(View.VISIBLE);

            AnimatorSet animatorSet = new AnimatorSet();

            // (right + left) / 2 is integer arithmetic before it becomes a float, so left 10 and
            // right 25 give 17. translationX runs from this value to itself, which pins the text
            // horizontally during the drop.
            float centerX = view == null ? 0 : (view.getRight() + view.getLeft()) / 2;
            float bottom = view == null ? 0 : view.getBottom();
            // translationY is measured from the view's layout position. It starts 90 dp below the
            // reference view's bottom and ends 20 dp below it; a null view uses 0 as the bottom.
            ObjectAnimator drop = ObjectAnimator.ofFloat(txtPointsFeedback, "translationY", bottom + AppUtils2.dpToPx(90.0F, context), bottom + AppUtils2.dpToPx(20.0F, context)).setDuration(450);
            ObjectAnimator fade = ObjectAnimator.ofFloat(txtPointsFeedback, "alpha", 1f, 0f).setDuration(450);
            ObjectAnimator position = ObjectAnimator.ofFloat(txtPointsFeedback, "translationX", centerX, centerX).setDuration(450);

            animatorSet.playTogether(drop,
                    fade,
                    position
            );
            animatorSet.setInterpolator(new DecelerateInterpolator());

            animatorSet.start();

            // Registered after start(). The end callback still fires when the 450 ms run finishes,
            // which hides the text again.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    txtPointsFeedback.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    txtPointsFeedback.setVisibility(View.GONE);
                    if (view != null) {
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public static String removeVipChar(String text) {
        // Empty input gives "". When no vipChar is stored, the text comes back unchanged.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        if (TextUtils.isEmpty(PrefsStore.getString("vipChar"))) {
            return text;
        }

        AppUtils.logMessage("Vip", "Before " + text);
        // Removes every occurrence of the stored marker. With vipChar "*", "*abc*" becomes "abc".
        text = text.replace(PrefsStore.getString("vipChar"), "");
        AppUtils.logMessage("Vip", "After " + text);
        return text;
    }

    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding uses the view's window token, so any view in the same window works.
            // Exceptions, including a null service or view, are printed and ignored.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Flags 0 asks for an ordinary, non-forced show.
            imm.showSoftInput(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyHeadingFont(Context context, View view) {

        // Same TextView pattern as the other font helpers, using the heading asset.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "BebasNeue.otf");

        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(typeface);
        } else if (view instanceof Button) {
            ((Button) view).setTypeface(typeface);
        }

    }

    public static String getPurchaseMessage(long cFs) {
        // 500 gives "Congratulations\nYou have successfully purchased.\n500 cF has been
        // deposited".
        return "Congratulations\n" + "You have successfully purchased.\n"
                + cFs + getCreditsSuffix() + " has been deposited";
    }

    public static String getDistanceUnit() {
        return " km";
    }

    public static View inflateBlankLayout(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout's own root layout parameters are not applied until the
        // caller adds the view to a parent.
        return inflater.inflate(R.layout.layout_blank, null);
    }

    public static void showAdIfAllowed(Context context) {
        // The contest request is made only when the app reports the contest as done and a network
        // connection exists. The app instance is passed for both of the trailing arguments.
        if (ICrushIFlushApp.getInstance().isContestDone(context) && AdHelper.isNetworkConnected(context)) {
            ContestRequests.createContestRequest(context, ICrushIFlushApp.getInstance(), ICrushIFlushApp.getInstance());
        }
    }

    public static class ClipboardHelper  {
        public static ClipboardManager getClipboardManager(Context context) {
            // Returns the android.content ClipboardManager from the context's system services.
            return (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    public static void styleCirclePageIndicator(Context context, CirclePageIndicator indicator) {
        indicator.setFillColor(context.getResources().getColor(R.color.color_white_trans));
        indicator.setStrokeColor(context.getResources().getColor(R.color.color_white_more_trans));
        indicator.setCentered(true);
        indicator.setStrokeWidth(3f);
        // The radius comes from a dimension resource in pixels, while the stroke width is a fixed
        // 3 pixels.
        indicator.setRadius(context.getResources().getDimension(R.dimen.dp8));
    }

    /**
     * timestamp is epoch ms. Unlike formatTimeStamp, empty or non-numeric input throws
     * NumberFormatException from parseLong. Today gives "Last Seen: Today 09:05 am"; any other day
     * gives "Last Seen: 09:05 am, dd/MM/yyyy", and the yesterday branch builds the same text as
     * the last branch.
     */
    public static String getRelativeLastSeen(String timestamp) {
        String lastSeen = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(timestamp));

        if (isSameDay(calendar)) {
            lastSeen = "Last Seen: " + "Today " + formatTimeStamp(timestamp);
        } else if (isYesterday(calendar)) {
            lastSeen = "Last Seen: " + formatTimeStamp(timestamp) + ", " + sdf.format(calendar.getTime());
        } else {
            lastSeen = "Last Seen: " + formatTimeStamp(timestamp) + ", " + sdf.format(calendar.getTime());
        }
        return lastSeen;

    }

    /**
     * Compares year, month and day of month in the device time zone.
     */
    public static boolean isSameDay(Calendar date) {
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True only when year and month match and the day of month is exactly one less than today's.
     */
    public static boolean isYesterday(Calendar date) {
        Calendar today = Calendar.getInstance();
        return (today.get(Calendar.YEAR) == date.get(Calendar.YEAR))
                &&
                (today.get(Calendar.MONTH) == date.get(Calendar.MONTH))
                &&
                ((today.get(Calendar.DATE) - 1) == date.get(Calendar.DATE));

    }


    /**
     * timestamp is epoch ms. Empty, non-numeric, zero or negative input gives "".
     */
    public static String formatTimeStamp(String timestamp) {
        String time = "";
        try {
            if (TextUtils.isEmpty(timestamp)) {
                return time;
            }
            Long millis = Long.valueOf(timestamp);

            if (millis <= 0) {
                return time;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(timestamp));

                // Both HOUR and HOUR_OF_DAY are passed so formatHour can tell noon from midnight.
                // The minute is zero-padded and the suffix carries its own leading space.
                time = formatHour(calendar.get(Calendar.HOUR), calendar.get(Calendar.HOUR_OF_DAY)).trim()
                        + ":"
                        + padWithZero(calendar.get(Calendar.MINUTE)).trim()
                        + getAmOrPm(calendar.get(Calendar.HOUR_OF_DAY));
            }
        } catch (NumberFormatException e) {
            return time;
        }

        return time;
    }

    public static String formatHour(final int hour, final int hourOfDay) {
        String formattedHour = "";

        // Calendar.HOUR is 0 at both midnight and noon. An hour of day (hourOfDay) of 12 or more
        // picks noon, which is shown as "12".
        if (hour == 0 && hourOfDay >= 12) {
            return "12";
        }

        // The padding is decided by hourOfDay but applied to the 12-hour value. 9:05 gives "09",
        // 21:05 gives "9", 10:30 gives "10", and midnight gives "00".
        if (hourOfDay >= 10) {
            formattedHour = hour + "";
        } else {
            formattedHour = "0" + hour;
        }
        return formattedHour;
    }

    public static String padWithZero(final int value) {
        // Values 0 to 9 get a leading zero, so 5 gives "05" and 42 gives "42".
        if (value >= 10) {
            return String.valueOf(value);
        }
        return "0" + value;
    }

    public static String getAmOrPm(int hour) {
        // The leading space lets the result be appended directly to the minutes. 11 gives " am"
        // and 12 gives " pm".
        if (hour < 12) {
            return " am";
        }
        return " pm";

    }

    /**
     * The annotation only silences the lint check. The runtime phone-state permission still
     * decides whether getDeviceId succeeds.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        TelephonyManager telephonyManager = ((TelephonyManager) ICrushIFlushApp.getInstance().
                getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }

    public static Bitmap loadBitmapForView(Context context, ImageView imageView, String userId) {
        // The ImageView is not used; only userId is passed on as the file name part.
        return loadBitmapForUser(context, userId);
    }

    public static Bitmap loadBitmapForUser(Context context, String filename) {
        // Builds the same "<userId>_<filename>.jpg" name that saveImageToStorage writes.
        return loadBitmapFromFile(PrefsStore.getString("userId") + "_" + filename + getImageExtension());
    }

    public static String getGiftThumbUrl(String giftId) {
        // The gift list is rebuilt on every call and searched in order, ignoring case. The large
        // thumb of the first match is returned, or null when no gift id matches.
        ArrayList<GiftModel> giftModelArrayList = ICrushIFlushApp.getInstance().buildGiftList(ICrushIFlushApp.getInstance());
        for (int i = 0; i < giftModelArrayList.size(); i++) {
            if (giftModelArrayList.get(i).getGiftId().equalsIgnoreCase(giftId)) {
                return giftModelArrayList.get(i).getGiftLargeThumb();
            }
        }
        return null;
    }

    public static void openUpdateNotification(BaseActivity context, String userID, ArrayList<ImageDataModel> imageDataModels, String userName) {

        // The mutual-crush count and the contest flag are updated before the notification is
        // built, and these run on every call.
        ICrushIFlushApp.getInstance().incrementMutualCrushes(context);
        ICrushIFlushApp.getInstance().setContestFlag(true);

        NotificationModel notificationModel = new NotificationModel();
        notificationModel.setType(223);
        notificationModel.setUserId(userID);
        notificationModel.setImages(imageDataModels);
        notificationModel.setName(userName);
        ArrayList<NotificationModel> notificationModels = new ArrayList<NotificationModel>();
        notificationModels.add(notificationModel);
        // Notification flags and the notifications list are cleared before the single new model is
        // added, so the updates screen opens with only this entry.
        ICrushIFlushApp.getInstance().clearNotificationFlags(context);
        ICrushIFlushApp.getInstance().notifications.clear();
        ICrushIFlushApp.getInstance().addChatNotifications(notificationModels);

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("updates", 223);
        // NEW_TASK is added only when the caller is already a NotificationActivity.
        if (context instanceof NotificationActivity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        applySlideUpTransition(context);
    }


    public static Dialog createUpdatePopup(final Context context) {
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog_popup, null);
        // A Flurry session is started here. The dialog's buttons do not end it.
        FlurryAgent.onStartSession(context, context.getString(R.string.key_flurry));
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature has to come before setContentView, which Android requires, so this
        // order must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialoglayout);
        dialog.setCanceledOnTouchOutside(false);

        final TextView txtMessage = (TextView) dialoglayout.findViewById(R.id.txtMsg);
        final TextView txtNo = (TextView) dialoglayout.findViewById(R.id.txtNo);
        final TextView txtYes = (TextView) dialoglayout.findViewById(R.id.txtYes);
        final FrameLayout layoutNo = (FrameLayout) dialoglayout.findViewById(R.id.layoutNo);
        final View divider = dialoglayout.findViewById(R.id.divider);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Back or any other cancel is routed through the "No" handler, so it gets the same
                // tracking, preference update and follow-up popup check.
                txtNo.performClick();
            }
        });


        txtMessage.setText(PrefsStore.getString("updatePopUpText"));
        txtYes.setText(PrefsStore.getString("updatePopUpRightButtonText"));

        // The left-button setting also decides whether back can cancel: shown means cancelable,
        // hidden means not.
        if (PrefsStore.getBoolean("showPopUpLeftButton")) {
            layoutNo.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            txtNo.setText(PrefsStore.getString("updatePopUpLeftButtonText"));
            dialog.setCancelable(true);
        } else {
            dialog.setCancelable(false);
            layoutNo.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // Popup type 2 makes the dialog non-cancelable even when the left button is shown.
        if (PrefsStore.getInt("updatePopUpType") == 2) {
            dialog.setCancelable(false);
        }

        applyRegularFont(context, txtMessage);
        applyRegularFont(context, txtNo);
        applyRegularFont(context, txtYes);

        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackEvent(context.getString(R.string.log_update_popup_yes), false);
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(PrefsStore.getString("updatePopUpRightButtonUrl")));
                context.startActivity(browse);

                // For type 2 the dialog stays open and showUpdatePopUp stays unchanged after the
                // link opens. Other types turn the popup off and dismiss it.
                if (PrefsStore.getInt("updatePopUpType") != 2) {
                    PrefsStore.putBoolean("showUpdatePopUp", false);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Only a HomeActivity can chain the next popup. Any other context throws a
                // ClassCastException, which is printed and ignored.
                try {
                    ((HomeActivity) context).showPopupIfNeeded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        txtNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackEvent(context.getString(R.string.log_update_popup_no), false);
                // Only a left-button value of 2 stops the popup from showing again, but the dialog
                // is dismissed either way.
                if (PrefsStore.getInt("updatePopUpLeftButtonValue") == 2) {
                    PrefsStore.putBoolean("showUpdatePopUp", false);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    ((HomeActivity) context).showPopupIfNeeded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return dialog;
    }

    public static Dialog createRatingDialog(final Context context) {
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog_rating, null);
        // A Flurry session is started here; every button handler below ends it, but cancelling
        // does not.
        FlurryAgent.onStartSession(context, context.getString(R.string.key_flurry));
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialoglayout);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling resets the same two counters as "Later", so the rating prompt can
                // come back.
                PrefsStore.putInt("maxRating", 5);
                PrefsStore.putInt("ratingCounter", 0);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        final Button btnFiveStar = (Button) dialoglayout.findViewById(R.id.btnFiveStar);
        final Button btnOneStar = (Button) dialoglayout.findViewById(R.id.btnOneStar);
        final Button btnLater = (Button) dialoglayout.findViewById(R.id.btnLater);
        final Button btnNever = (Button) dialoglayout.findViewById(R.id.btnNever);

        applyRegularFont(context, btnFiveStar);
        applyRegularFont(context, btnOneStar);
        applyRegularFont(context, btnLater);
        applyRegularFont(context, btnNever);

        applyRegularFont(context, dialoglayout.findViewById(R.id.lblHi));
        applyRegularFont(context, dialoglayout.findViewById(R.id.lblHope));

        btnNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Never" sets the same showRating flag as the star buttons.
                PrefsStore.putBoolean("showRating", true);
                AnalyticsTracker.trackEvent(context.getString(R.string.log_rating_thanks), false);
                FlurryAgent.onEndSession(context);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        btnFiveStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = context.getPackageName();
                try {
                    // Tries the store app URI first and falls back to the web store page when no
                    // app can handle it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                PrefsStore.putBoolean("showRating", true);
                AnalyticsTracker.trackEvent(context.getString(R.string.log_rating_five), false);
                FlurryAgent.onEndSession(context);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        btnOneStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thanks dialog is shown before this rating dialog is dismissed.
                AppUtils.showThanksRatingDialog(context);
                PrefsStore.putBoolean("showRating", true);
                AnalyticsTracker.trackEvent(context.getString(R.string.log_rating_one), false);
                FlurryAgent.onEndSession(context);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.putInt("maxRating", 5);
                PrefsStore.putInt("ratingCounter", 0);
                AnalyticsTracker.trackEvent(context.getString(R.string.log_rating_remind), false);
                FlurryAgent.onEndSession(context);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });


        return dialog;
    }

    public static void showVipDialog(final Context context, String userName) {
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog_vip, null);
        TextView txtVip = (TextView) dialoglayout.findViewById(R.id.txtVip);
        // No separator is added after userName, so any spacing must come from the vipText
        // resource.
        txtVip.setText("CONGRATULATIONS " + userName + context.getResources().getString(R.string.vipText));
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialoglayout);
        dialog.setCanceledOnTouchOutside(false);
        // Shown right away. The button and cancel listeners are attached afterwards and take
        // effect for later clicks.
        dialog.show();

        final FrameLayout btnSuccess = (FrameLayout) dialoglayout.findViewById(R.id.btnSuccess);

        btnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling runs the same dismissal as tapping the success button.
                btnSuccess.performClick();
            }
        });
    }

    public static void showThanksRatingDialog(final Context context) {
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog_thanks_rating, null);
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialoglayout);
        dialog.setCanceledOnTouchOutside(false);
        // Shown right away. The button only dismisses it, and back cancels it as for any default
        // dialog.
        dialog.show();
        FrameLayout btnGotIt = (FrameLayout) dialoglayout.findViewById(R.id.btnGotIt);

        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public static int getSessionTime(Context context) {
        int sessionTime = PrefsStore.getInt("sessionTime");
        // A missing, zero or negative stored value becomes 100. The result is multiplied by 1000,
        // so the default returns 100000.
        if (sessionTime <= 0) {
            sessionTime = 100;
        }
        return sessionTime * 1000;
    }

    public static int getFrequency(Context context) {
        int frequency = PrefsStore.getInt("frequency");
        // A missing, zero or negative stored value becomes 1.
        if (frequency <= 0) {
            frequency = 1;
        }
        return frequency;
    }

    public static void setSessionTime(Context context, int sessionTime) {
        // Stored as given; the getters apply their defaults only when reading, so storing 0 reads
        // back as 100000 and 1.
        PrefsStore.putInt("sessionTime", sessionTime);
    }

    public static void setFrequency(Context context, int frequency) {
        PrefsStore.putInt("frequency", frequency);
    }


    public static void addNotificationUpdate(String notiMsg, int notificationStatus) {
        NotificationUpdateModel updateModel = new NotificationUpdateModel();
        updateModel.setNotiMsg(notiMsg);
        updateModel.setNotiType(notificationStatus);


        // Bonuses (102), gifts (103) and crushes (101) go to the first, second and third updates
        // lists, as CheckForUpdatesActivity and NotificationActivity read them. Any other status
        // is dropped silently.
        if (notificationStatus == 102) {
            ICrushIFlushApp.getInstance().updatesPage.add(updateModel);
        } else if (notificationStatus == 103) {
            ICrushIFlushApp.getInstance().updatesPageTwo.add(updateModel);
        } else if (notificationStatus == 101) {
            ICrushIFlushApp.getInstance().updatesPageThree.add(updateModel);
        }
    }

    public static void styleLinks(TextView textRules) {
        // Linkify.ALL covers web, email, phone and map patterns. The mask applies when text is
        // next set, so call this before setText.
        textRules.setAutoLinkMask(Linkify.ALL);
        textRules.setLinkTextColor(ICrushIFlushApp.getInstance().getResources().getColor(R.color.color_primary_dark_blue));
    }

    public static boolean isJSONValid(String test) {
        // Tries an object first and then an array. "[1,2]" fails as an object but passes as an
        // array, so it returns true, while "abc" returns false.
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // not an object, it may still be a valid array
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static String replaceSlash(String line) {
        if (TextUtils.isEmpty(line)) {
            return "";
        } else {
            // Turns each two-character backslash-n sequence into a real line break; null or empty
            // input gives "".
            line = line.replace("\\n", "\n");
        }
        return line;
    }

    public static int scaleImageToScreen(float oldSize) {
        logMessage("ImageImage", "Old - " + oldSize);
        float scale = ICrushIFlushApp.getInstance().getResources().getDisplayMetrics().density;
        // Multiplies by the display density and truncates, so 24 at density 2.625 gives 63.
        int newSize = (int) (oldSize * scale);
        logMessage("ImageImage", "New - " + newSize + " -- " + scale);
        return newSize;
    }

    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = ICrushIFlushApp.getInstance().getPackageManager();
        try {
            // A NameNotFoundException from the lookup means the package is not visible to the app,
            // and false is returned.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getShareText() {
        // With no stored sharableText, the two string resources are joined with " - ". Otherwise
        // the stored text and the stored shareUrl are joined, and shareUrl is not checked for
        // emptiness.
        return TextUtils.isEmpty(PrefsStore.getString("sharableText"))
                ? ICrushIFlushApp.getInstance().getString(R.string.lbl_sharable_text) + " - " + ICrushIFlushApp.getInstance().getString(R.string.lbl_sharable_url) :
                PrefsStore.getString("sharableText") + " - " + PrefsStore.getString("shareUrl");
    }

}
