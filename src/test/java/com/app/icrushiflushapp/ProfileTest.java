/*
 * Exercises the profile, edit, settings, share, update and chat interstitial screens under
 * Robolectric, checking both their views and what the test server stores. Most tests reset state,
 * sign in, build a screen, act on it through taps or menu clicks, then wait for a server reply or
 * the next started activity before asserting. Screens whose pulse animation keeps rescheduling
 * itself run with the Choreographer paused and are driven by waitWithFrames, which moves the main
 * looper's clock in small steps instead of idling it until empty. Started activities are read from
 * the application shadow, where each read consumes the intent.
 */
package com.app.icrushiflushapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.icrushiflushapp.activities.AppTourActivity;
import com.app.icrushiflushapp.activities.ChatActivity;
import com.app.icrushiflushapp.activities.ChatInterstitialActivity;
import com.app.icrushiflushapp.activities.EditActivity;
import com.app.icrushiflushapp.activities.HandleAkiraAdClicks;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.activities.SettingsActivity;
import com.app.icrushiflushapp.activities.ProfileLoadingActivity;
import com.app.icrushiflushapp.activities.ShareActivity;
import com.app.icrushiflushapp.activities.StaticPagesActivity;
import com.app.icrushiflushapp.activities.UpdateActivity;
import com.app.icrushiflushapp.activities.UserProfileActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.custom.rangebar.RangeBar;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.socket.SocketIO;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.app.icrushiflushapp.TestSupport.post;
import static com.app.icrushiflushapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Fetches the stored profile anew on every call, so a test can read a value before and after
     * an action and compare them.
     */
    private static JsonObject profile(String userId) {
        return JsonParser.parseString(post("userprofile/selectuserprofilebyid/" + userId)).getAsJsonObject();
    }

    /** A press and release, as the screens' TouchScaleListener buttons want. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs the click work the release posted to the main looper, so its effects are
        // visible as soon as tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the intent: a second call returns the activity started after it, or null.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * As TestSupport.waitFor for the loading screens, whose pulse restarts itself forever: frames
     * run only as the clock moves (ShadowChoreographer paused before the screen starts).
     */
    private static void waitWithFrames(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each step below moves the main looper's own clock
        // by 20 ms; a condition met after three steps returns with 60 ms of looper time passed.
        long end = System.currentTimeMillis() + 15000;
        boolean met;
        // The condition is checked before every step and its last result kept in met, so a
        // condition that turns true right at the deadline still passes.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not met in time", met);
    }

    @Test
    public void ownProfileOpensEditWhichRefusesAnEmptyNameAndSendsANewNameAndAgeRange() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Asha", "female");
        ActivityController<UserProfileActivity> own = Robolectric.buildActivity(UserProfileActivity.class).setup();
        UserProfileActivity profile = own.get();
        TextView name = profile.findViewById(R.id.txt_profile_name);
        // The name view holding the signed-in name marks the profile as loaded.
        waitFor(() -> "Asha".equals(name.getText().toString()));

        tap(profile.findViewById(R.id.btnEdit));
        EditActivity edit = (EditActivity) TestSupport.startNext();
        EditText nameEdit = edit.findViewById(R.id.edtUserName);
        assertEquals("Asha", nameEdit.getText().toString());
        nameEdit.setText("");
        // Saving with an empty name sets an error on the field and leaves the screen open.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("Name cannot be blank", String.valueOf(nameEdit.getError()));
        assertFalse(edit.isFinishing());

        nameEdit.setText("Ravi");
        ((RangeBar) edit.findViewById(R.id.mSeekBarAge)).setRangePinsByValue(25, 40);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(edit::isFinishing);
        JsonObject saved = profile(user.getUserId());
        assertEquals("Ravi", saved.get("nickName").getAsString());
        assertEquals("25 - 40", saved.get("seekingAge").getAsString());
        // Pausing and resuming makes the profile pick up the new name in the same TextView read
        // before.
        own.pause().resume();
        assertEquals("Ravi", name.getText().toString());
    }

    @Test
    public void settingsSwitchesSavedReachTheServer() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Meera", "female");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // On the profile, the button with id btnLogOut opens SettingsActivity.
        tap(profile.findViewById(R.id.btnLogOut));
        SettingsActivity settings = (SettingsActivity) TestSupport.startNext();
        // The chat switch is checked once settings have loaded the user; the click then turns it
        // off.
        waitFor(() -> ((SwitchCompat) settings.findViewById(R.id.toggleNotifyChat)).isChecked());
        settings.findViewById(R.id.toggleNotifyChat).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save);
        waitFor(settings::isFinishing);
        JsonObject saved = profile(user.getUserId());
        assertFalse(saved.get("chatnotification").getAsBoolean());
        // Only the chat switch was flipped, so the general and gift flags stay true on the server.
        assertTrue(saved.get("notification").getAsBoolean());
        assertTrue(saved.get("giftnotification").getAsBoolean());
    }

    @Test
    public void settingsOpenedOfflineWithNoUserLoadedSaveOnceOnline() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Lena", "female");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network during setup the screen starts with no user loaded; the network
        // comes back before the toggle, so the save can still reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        settings.findViewById(R.id.toggleNotifyChat).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save);
        waitFor(settings::isFinishing);
        assertFalse(profile(user.getUserId()).get("chatnotification").getAsBoolean());
    }

    @Test
    public void eachStaticPageIsGivenItsOwnUrl() {
        TestSupport.reset();
        TestSupport.signIn("Tara", "female");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> ICrushIFlushApp.getInstance().getUser(settings) != null);
        // Parallel arrays: the button at index i must lead to the page name at index i.
        int[] buttons = {R.id.txtFaq, R.id.txtTerms, R.id.txtPrivacy};
        String[] pages = {"faq_new", "termsandcondition_new", "privacypolicy_new"};
        for (int i = 0; i < buttons.length; i++) {
            tap(settings.findViewById(buttons[i]));
            // Each tap starts a new StaticPagesActivity, and its WebView's last loaded URL shows
            // which page it was given.
            StaticPagesActivity page = (StaticPagesActivity) TestSupport.startNext();
            WebView web = page.findViewById(R.id.webContent);
            assertEquals("https://www.datingapp.example/mobile/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void theShareBonusRaisesCashInHandByTheServersBonus() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Kiran", "male");
        long before = profile(user.getUserId()).get("cashInHand").getAsLong();
        // The bonus is read from the server rather than fixed, so the expected balance is before
        // plus whatever the server pays, for example 500 plus 100 giving 600.
        long bonus = JsonParser.parseString(post("userfunctions/getappsharedetails", "userId", user.getUserId()))
                .getAsJsonObject().get("appSharePoints").getAsLong();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        TextView title = share.findViewById(R.id.txtShareTitle);
        waitFor(() -> title.getText().length() > 0);

        share.findViewById(R.id.txtWhatsapp).performClick();
        // Clicking the share target starts a send intent for a result; its package and the invite
        // link in its text are checked before the result comes back.
        Intent sent = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.datingapp.example/invite/"));
        // Even a canceled result from the share target earns the bonus.
        shadowOf(share).receiveResult(sent, Activity.RESULT_CANCELED, null);
        // The shareAward pref falling back to false marks the award as done; only then are the
        // local and server balances compared.
        waitFor(() -> !PrefsStore.getBoolean("shareAward"));
        assertEquals(before + bonus, PrefsStore.getLong("cashInHand"));
        assertEquals(before + bonus, profile(user.getUserId()).get("cashInHand").getAsLong());
    }

    @Test
    public void serverDownShowsUpdateActivityWithItsMessage() {
        TestSupport.reset();
        TestSupport.signIn("Dev", "male");
        // Paused frames keep the loading screen's endless pulse from running until waitWithFrames
        // moves the clock.
        ShadowChoreographer.setPaused(true);
        // Puts the alert server into its down state before the loading screen asks it.
        post("http://api.server.example:9092/alert/setdown");
        UpdateActivity update;
        try {
            // what Splash opens for a signed-in user
            ProfileLoadingActivity loading = Robolectric.buildActivity(ProfileLoadingActivity.class).setup().get();
            waitWithFrames(() -> shadowOf(loading).peekNextStartedActivity() != null);
            assertTrue(loading.isFinishing());
            update = (UpdateActivity) TestSupport.startNext();
        } finally {
            // Runs even when an assertion above fails, so the server is back up for later tests.
            post("http://api.server.example:9092/alert/setup");
        }
        assertEquals(update.getString(R.string.error_server_down),
                ((TextView) update.findViewById(R.id.txtCustomText)).getText().toString());
        // Beside the server-down message, txtCool is INVISIBLE rather than shown.
        assertEquals(View.INVISIBLE, update.findViewById(R.id.txtCool).getVisibility());
    }

    @Test
    public void theChatInterstitialWalksTheAdsAndEndsInThePersonalChat() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Nila", "female");
        // the user as ProfileLoadingActivity keeps it, the ad order as the update list gives it
        ICrushIFlushApp.getInstance().saveUser(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(profile(user.getUserId()), Model_User.class));
        // The order in which the interstitial walks the ad networks.
        PrefsStore.putString("orderChat", "GOOGLE,FB,INMOBI");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatInterstitialActivity.class)
                .putExtra("toUserID", "1234").putExtra("toUserName", "Arun").putExtra("goingTo", 102);
        ShadowChoreographer.setPaused(true);
        // Tells the interstitial stub to tap the next ad it shows, which the app then records as a
        // click.
        InterstitialAd.tapNextShown();
        Robolectric.buildActivity(ChatInterstitialActivity.class, intent).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumed, since nextIntent
        // would not return the same start twice.
        waitWithFrames(() -> (next[0] = nextIntent()) != null);
        assertEquals(PersonalChatActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1234", next[0].getStringExtra("toUserID"));
        // showChatInter is true once the interstitial has run.
        assertTrue(PrefsStore.getBoolean("showChatInter"));
        // the tap on the Google interstitial is recorded as this user's ad click
        waitFor(() -> post("http://api.server.example:8082/stub/adclicks")
                .contains("\"userId\":\"" + user.getUserId() + "\""));
    }

    @Test
    public void anAdLinkOfTheChatOpensHandleAkiraAdClicks() {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.icrushiflush.example/offer?code=42"));
        // Resolving through the package manager checks that the manifest's intent filter routes
        // this link to HandleAkiraAdClicks.
        android.content.pm.ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(HandleAkiraAdClicks.class.getName(), handler.activityInfo.name);
        // The screen stays open after handling the link.
        assertFalse(Robolectric.buildActivity(HandleAkiraAdClicks.class, link).setup().get().isFinishing());
    }

    @Test
    public void anUnknownOrMissingAdOrderStillEndsInTheChat() {
        ShadowChoreographer.setPaused(true);
        // Both an unknown network name and no order at all must skip past the ads and still open
        // the chat.
        for (String order : new String[]{"UNKNOWN", null}) {
            PrefsStore.putString("orderChat", order);
            // Built without extras, so the screen ends in ChatActivity rather than a personal
            // chat.
            Robolectric.buildActivity(ChatInterstitialActivity.class).setup();
            Intent[] next = new Intent[1];
            waitWithFrames(() -> (next[0] = nextIntent()) != null);
            assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        }
    }

    @Test
    public void theChatInterstitialsPulseStopsOnceItIsDestroyed() {
        ShadowChoreographer.setPaused(true);
        PrefsStore.putString("orderChat", null);
        ActivityController<ChatInterstitialActivity> controller = Robolectric.buildActivity(ChatInterstitialActivity.class).setup();
        View[] pulse = {controller.get().findViewById(R.id.imageView1), controller.get().findViewById(R.id.imageView2),
                controller.get().findViewById(R.id.imageView3)};
        // 100 ms of looper time lets the pulse start and the chat open before the screen is torn
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the chat opened at once, so the finished screen goes
        controller.pause().stop().destroy();
        // A further 100 steps of 20 ms, two seconds of looper time, give any leftover pulse
        // callbacks the chance to show the images again.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // All three images invisible means no pulse step ran after destroy.
        for (View image : pulse) assertEquals(View.INVISIBLE, image.getVisibility());
    }

    @Test
    public void logOutReturnsToTheAppTourWithTheUsersPrefsCleared() {
        TestSupport.reset();
        TestSupport.signIn("Zoya", "female");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> ICrushIFlushApp.getInstance().getUser(settings) != null);
        tap(settings.findViewById(R.id.txtLogout));
        // The confirm dialog's yes button does the log-out at once, so the next intent is read
        // without waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Intent next = nextIntent();
        assertEquals(AppTourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLoggedOut", false));
        assertNull(PrefsStore.getString("userId"));
        assertNull(PrefsStore.getString("TOKEN"));
        // Besides the cleared prefs, the shared socket is disconnected and settings finish.
        assertFalse(SocketIO.getSingleton().isConnected());
        assertTrue(settings.isFinishing());
    }
}
