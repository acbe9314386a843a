/*
 * Robolectric tests for sign-in and onboarding: from the splash screen through the four-page app
 * tour's login, the Facebook login result and BlankActivity's server sign-in, to OnBoardActivity's
 * form, photo slots and Finish button. Each test walks from screen to screen by reading the next
 * started activity or for-result request from the shadows, then building or starting that screen
 * itself. Server replies and image loads are awaited with TestSupport.waitFor, sometimes while the
 * looper clock is moved on. Results are checked in PrefsStore, the app object, saved files and the
 * server's stored profile.
 */
package com.app.icrushiflushapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.activities.AppTourActivity;
import com.app.icrushiflushapp.activities.BlankActivity;
import com.app.icrushiflushapp.activities.OnBoardActivity;
import com.app.icrushiflushapp.activities.ProfileLoadingActivity;
import com.app.icrushiflushapp.activities.SplashActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.facebook.FacebookActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static void tap(View view) {
        // DOWN and then UP 50 ms later at (1, 1), followed by an idle, so views that handle touch
        // see a whole tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent peekNext() {
        // Only peeks, so a later startNext still finds the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static boolean showsAlert(Activity activity, String text) {
        // Checks only the direct children of the content view for a TextView whose trimmed text
        // matches. An alert nested deeper or shown in a dialog is not found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().trim().equals(text)) return true;
        }
        return false;
    }

    /** Splash → app tour → its login page, with the Facebook login started by a tap. */
    private AppTourActivity tapLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // Started with the launcher intent, as the system would start it.
        Robolectric.buildActivity(SplashActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // Two seconds of looper time let the splash screen's delayed start of the tour run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTourActivity tour = (AppTourActivity) TestSupport.startNext();
        ViewPager pager = tour.findViewById(R.id.tourPager);
        // Four tour pages, with the login button on the last one at index 3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        tap(tour.findViewById(R.id.imgLogin));
        // Removes the tap's start from the application's queue, so peekNext in callers sees only
        // later starts. The tour's own for-result record stays for the callers to read.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return tour;
    }

    /** Onboarding as BlankActivity opens it for a user signed in on the server. */
    private OnBoardActivity onBoard(UserAuthModel user) {
        // Stores the nickname the way BlankActivity leaves it before onboarding opens.
        PrefsStore.putString("nickName", user.getNickName());
        OnBoardActivity activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        // The user is loaded asynchronously; onboarding's fields depend on it.
        TestSupport.waitFor(() -> ICrushIFlushApp.getInstance().getUser(activity) != null);
        return activity;
    }

    private static JsonObject serverUser(String userId) {
        // Parsed as a generic JsonObject so tests can read single fields of the stored profile.
        return new Gson().fromJson(TestSupport.post("userprofile/selectuserprofilebyid/" + userId), JsonObject.class);
    }

    @Test
    public void tourSignInReachesOnboardingWithTheUserStored() {
        TestSupport.reset();
        AppTourActivity tour = tapLogin();
        ShadowActivity.IntentForResult login = shadowOf(tour).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login intent, with a name and gender added, drives FacebookActivity; its result
        // intent is handed back to the tour as RESULT_OK.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class,
                login.intent.putExtra("name", "Mia").putExtra("gender", "female")).setup().get();
        shadowOf(tour).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(facebook).getResultIntent());

        assertTrue(tour.isFinishing());
        // When the tour finishes, no TOKEN is stored yet; BlankActivity is what signs in.
        assertNull(PrefsStore.getString("TOKEN"));
        assertEquals(BlankActivity.class.getName(), peekNext().getComponent().getClassName());
        TestSupport.startNext();
        // BlankActivity signs in on the server asynchronously before it starts onboarding.
        TestSupport.waitFor(() -> peekNext() != null);
        assertEquals(OnBoardActivity.class.getName(), peekNext().getComponent().getClassName());
        UserAuthModel user = ICrushIFlushApp.getInstance().getUserAuthModel();
        assertEquals("Mia", user.getNickName());
        assertEquals(user.getUserId(), PrefsStore.getString("userId"));
        assertEquals(user.getToken(), PrefsStore.getString("TOKEN"));
        assertTrue(PrefsStore.getBoolean("isUserBoarding"));
        // By then the server has set photo slot 1 for the new user.
        assertNotNull(ICrushIFlushApp.getInstance().getContainerImage(tour, 1));

        OnBoardActivity onBoard = (OnBoardActivity) TestSupport.startNext();
        EditText name = onBoard.findViewById(R.id.edtUserName);
        ImageView slot1 = onBoard.findViewById(R.id.imgThumb1);
        // The name field is filled asynchronously.
        TestSupport.waitFor(() -> name.getText().toString().equals("Mia"));
        // Picasso's dispatcher delivers its batch 200 ms later on the looper clock, so the clock moves on
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return slot1.getDrawable() != null;
        });
        assertEquals(user.getUserId(), ICrushIFlushApp.getInstance().getUser(onBoard).getUserId());
    }

    @Test
    public void cancelledLoginShowsAlertAndStaysOnTheTour() {
        AppTourActivity tour = tapLogin();
        ShadowActivity.IntentForResult login = shadowOf(tour).getNextStartedActivityForResult();
        // A cancelled login returns no data.
        shadowOf(tour).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // The tour shows a "Cancelled" alert, stays open and starts nothing.
        assertTrue(showsAlert(tour, "Cancelled"));
        assertFalse(tour.isFinishing());
        assertNull(peekNext());
    }

    @Test
    public void refusedServerSignInShowsErrorAndReturnsToTheTour() {
        TestSupport.reset();
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class,
                new Intent().putExtra("accessToken", " ")).setup().get();
        TestSupport.waitFor(() -> showsAlert(blank, "Error while logging in."));
        // Two seconds of looper time let the delayed return to the tour run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AppTourActivity.class.getName(), peekNext().getComponent().getClassName());
        // No userId is stored after a refused sign-in.
        assertNull(PrefsStore.getString("userId"));
    }

    @Test
    public void emptyNameShowsErrorAndPostsNothing() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Ben", "male");
        OnBoardActivity activity = onBoard(user);
        ((EditText) activity.findViewById(R.id.edtUserName)).setText("");
        ((EditText) activity.findViewById(R.id.edtUserStatus)).setText("Here for coffee");
        tap(activity.findViewById(R.id.btnFinish));
        // An empty name sets an error on the field, keeps the progress bar hidden and starts
        // nothing.
        assertEquals("Name cannot be blank", ((EditText) activity.findViewById(R.id.edtUserName)).getError().toString());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(peekNext());
        // The server's status is still "", so the status typed in was never posted.
        assertEquals("", serverUser(user.getUserId()).get("status").getAsString());
    }

    @Test
    public void filledFormReachesProfileLoadingAndTheServerHoldsTheName() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Cal", "male");
        OnBoardActivity activity = onBoard(user);
        ((EditText) activity.findViewById(R.id.edtUserName)).setText("Callum");
        ((EditText) activity.findViewById(R.id.edtUserStatus)).setText("Hi there");
        tap(activity.findViewById(R.id.btnFinish));
        TestSupport.waitFor(() -> peekNext() != null);
        assertEquals(ProfileLoadingActivity.class.getName(), peekNext().getComponent().getClassName());
        // Finishing onboarding clears isUserBoarding and stores the edited name locally.
        assertFalse(PrefsStore.getBoolean("isUserBoarding"));
        assertEquals("Callum", PrefsStore.getString("nickName"));
        // The server holds both the edited name and the status.
        JsonObject stored = serverUser(user.getUserId());
        assertEquals("Callum", stored.get("nickName").getAsString());
        assertEquals("Hi there", stored.get("status").getAsString());
    }

    @Test
    public void switchTurnedOnAloneIsSentAndSaved() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Gus", "male");
        OnBoardActivity activity = onBoard(user);
        SwitchCompat notify = activity.findViewById(R.id.toggleNotifyFamily);
        // The switch starts off; turning it on is the only change made before Finish.
        assertFalse(notify.isChecked());
        notify.setChecked(true);
        tap(activity.findViewById(R.id.btnFinish));
        TestSupport.waitFor(() -> peekNext() != null);
        // The switch is sent as noFbFriends and stored locally as notificationFamily.
        assertTrue(serverUser(user.getUserId()).get("noFbFriends").getAsBoolean());
        assertTrue(PrefsStore.getBoolean("notificationFamily"));
    }

    @Test
    public void theKeptProfileSlotsImageIsSavedAsTheProfileImage() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Fay", "female");
        OnBoardActivity activity = onBoard(user);
        ImageView slot1 = activity.findViewById(R.id.imgThumb1);
        // Waits for slot 1's picture while moving the clock, as in the first test.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return slot1.getDrawable() != null;
        });
        // a long press on the empty second slot opens the picker, which the user leaves; slot 1 stays the profile
        activity.findViewById(R.id.imgThumb2).performLongClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        ((EditText) activity.findViewById(R.id.edtUserName)).setText("Faye");
        tap(activity.findViewById(R.id.btnFinish));
        TestSupport.waitFor(() -> peekNext() != null);
        // The profile image is saved as "<userId>_profImg.jpg" in the files directory. Widths are
        // compared because JPEG coding changes pixels but not size.
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), user.getUserId() + "_profImg.jpg").getPath());
        assertEquals(((BitmapDrawable) slot1.getDrawable()).getBitmap().getWidth(), saved.getWidth());
    }

    @Test
    public void uploadedPhotoFillsItsSlotFromTheServer() throws Exception {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Dee", "female");
        OnBoardActivity activity = onBoard(user);
        activity.findViewById(R.id.imgThumb2).performClick();
        // A tap on an empty slot starts the picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9162, pick.requestCode);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // The picked photo is 800 × 600; the crop must produce the 500 × 500 image written below.
        writeImage(picked, 800, 600);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        // The crop request names its output file in EXTRA_OUTPUT, and the test writes the cropped
        // image there itself.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(output.getPath()), 500, 500);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // Upload is a button in the dialog shown after cropping.
        View upload = ShadowDialog.getLatestDialog().findViewById(R.id.txtUpload);
        upload.performClick();
        // The slot's URL is set only once the upload completes.
        TestSupport.waitFor(() -> ICrushIFlushApp.getInstance().getContainerImage(activity, 2) != null);
        String url = ICrushIFlushApp.getInstance().getContainerImage(activity, 2);
        assertTrue(url, url.startsWith("http://api.server.example:8082/images/"));
        try (InputStream in = new URL(url).openStream()) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the server returns the uploaded
            // bytes as a JPEG.
            assertTrue(in.read() == 0xFF && in.read() == 0xD8);
        }
        assertTrue(serverUser(user.getUserId()).get("lstProfileImages").toString().contains(url));
        // After the upload, slot 2's overlay is hidden and the slot shows the photo.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutOverlay2).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgThumb2)).getDrawable());
        // back leaves the uploaded photo whole while the slot still shows it
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgThumb2)).getDrawable()).getBitmap();
        activity.onBackPressed();
        assertFalse(shown.isRecycled());
    }

    @Test
    public void backWithoutAnUploadLeavesOnboarding() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Eve", "female");
        OnBoardActivity activity = onBoard(user);
        // With nothing uploaded, back finishes onboarding.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void writeImage(File file, int width, int height) throws Exception {
        // A solid-colour image compressed as JPEG at quality 90, so decoders read a real file of
        // the given size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
