/*
 * Robolectric tests for the app's push, alarm, referrer and device-registration paths, run against
 * the server that TestSupport talks to. setUp resets state, fixes the device's ANDROID_ID and
 * signs Ann in before each test. Helpers then control what the device reports as its top task,
 * deliver pushes as broadcasts and drain the main looper, so receivers and the activities they
 * start are visible through the shadows. Assertions read the started-activity queue, posted
 * notifications, scheduled alarms, preferences and server replies. Asynchronous answers are polled
 * with waitFor, and on the loading screen the clock is moved on one frame at a time.
 */
package com.app.icrushiflushapp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.icrushiflushapp.activities.ChatInterstitialActivity;
import com.app.icrushiflushapp.activities.CheckForUpdatesActivity;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.activities.NewMutualActivity;
import com.app.icrushiflushapp.activities.NotificationActivity;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.activities.ProfileLoadingActivity;
import com.app.icrushiflushapp.activities.SplashActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.PollReceiver;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.touch.AppDataRequests;
import com.app.icrushiflushapp.touch.ContestRequests;
import com.app.icrushiflushapp.utils.GcmHelper;
import com.app.icrushiflushapp.utils.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static com.app.icrushiflushapp.TestSupport.newUser;
import static com.app.icrushiflushapp.TestSupport.post;
import static com.app.icrushiflushapp.TestSupport.reset;
import static com.app.icrushiflushapp.TestSupport.signIn;
import static com.app.icrushiflushapp.TestSupport.startNext;
import static com.app.icrushiflushapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The one application every helper uses, so each shadowOf(app) reads the same recorded
     * broadcasts and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp; every gift is sent to this user, and the server checks look for her userId.
     */
    private UserAuthModel ann;

    @Before
    public void setUp() {
        // reset runs before signIn, so the user and preferences written after it are the only ones
        // this test sees.
        reset();
        // The referrer tests post "device-ann" as the deviceId, so this value ties their server
        // records to this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-ann");
        ann = signIn("Ann", "female");
        // as loading her profile leaves it
        PrefsStore.putString("seekingGender", "male");
    }

    /** What the device reports as the top screen, which the receivers check. */
    private void onTop(String packageName, String className) {
        // Replaces the shadow's task list with exactly one entry whose top activity is the given
        // component. If no test calls this, the list stays empty, which is the case
        // pushWithNoRunningTaskPostsItsNotification covers.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void inFront() {
        // This package's HomeActivity on top counts as the app being in front.
        onTop(app.getPackageName(), HomeActivity.class.getName());
    }

    private void inBackground() {
        // Another package's launcher on top counts as the app being in the background.
        onTop("com.android.launcher3", "com.android.launcher3.Launcher");
    }

    /** A push as the device's push service hands it on. */
    private void push(String message, int type, String... extras) {
        // The receive action of the push service, limited to this package. The type travels as a
        // string, so 103 becomes "103".
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", message).putExtra("parameters", String.valueOf(type));
        // Extras are read as key and value pairs, so ("toUserId", "1234", "toUserName", "Bob")
        // adds two extras; the count must be even.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Sending only queues the broadcast.
        app.sendBroadcast(intent);
        // Idling runs the receiver and whatever it posts, so notifications and started activities
        // are in place when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        // Sends DOWN and then UP 50 ms later at the same point. Views that react to touch, not
        // only to performClick, then see a whole tap, and the idle that follows runs what the tap
        // posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the pager's page at a position. */
    private static View page(NotificationActivity pager, int position) {
        // Pages are matched by their "POSITION" argument, not by list index, because the fragment
        // list holds only the pages the pager has created so far. A page not yet created fails
        // with an AssertionError.
        for (Fragment f : pager.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("POSITION") == position) return f.getView();
        throw new AssertionError("no page " + position);
    }

    /**
     * The loading screen after sign-in. Its logo animation runs for ever, so frames come only as
     * the clock moves on (see frame()).
     */
    private static ActivityController<ProfileLoadingActivity> loadProfile() {
        // With the choreographer paused, the endless animation cannot keep the looper busy, so
        // idle() can settle; frames come only through frame().
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(ProfileLoadingActivity.class).setup();
    }

    /** Lets a frame's worth of time pass, so the screen's drawing lets the answers waiting behind it through. */
    private static boolean frame() {
        // 20 ms is longer than one 60 Hz frame (about 16.7 ms), so each call runs at least one
        // frame and the messages queued behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Always true, so frame() can stand at the head of a waitFor condition joined with &&.
        return true;
    }

    private static int current(NotificationActivity pager) {
        return ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem();
    }

    private void giftFrom(UserAuthModel from) {
        // Posts one action from the given user to Ann with lstGifts "1". The tests below expect
        // one gift page for each sender.
        post("useraction/performaction", "fromUserId", from.getUserId(), "toUserId", ann.getUserId(),
                "actionType", "3", "lstGifts", "1");
    }

    private Notification notification(int id) {
        // The notification posted under this id, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Intent tapIntent(Notification n) {
        // The intent saved in the notification's PendingIntent, meaning what tapping the
        // notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushInFrontAsksThenOpensTheGiftPages() {
        giftFrom(newUser("Bob", "male"));
        inFront();
        // Two pushes of the same type while in front; each one starts an overlay.
        push("Bob sent you gifts", 103);
        push("Bob sent you gifts", 103);
        shadowOf(app).getNextStartedActivity(); // the first push's overlay, now under the second's
        // Starts the second overlay. Its dialog text is a count followed by summary_gifts, here "2
        // …" after two pushes.
        startNext();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2 " + app.getString(R.string.summary_gifts),
                ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());

        // Yes starts NotificationActivity and carries the push type in "updates".
        tap(dialog.findViewById(R.id.btnYes));
        NotificationActivity pager = (NotificationActivity) startNext();
        assertEquals(103, pager.getIntent().getIntExtra("updates", 0));
        // Pages arrive from the server asynchronously; two means the welcome page at 0 and Bob's
        // gifts at 1.
        waitFor(() -> ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount() == 2);
        assertEquals("Welcome bonus", ((TextView) page(pager, 0).findViewById(R.id.txtTitle)).getText().toString());

        // Cool on the welcome page moves the pager on to the next page.
        page(pager, 0).findViewById(R.id.txtCool).performClick();
        assertEquals(1, current(pager));
        View gifts = page(pager, 1);
        assertEquals("Bob", ((TextView) gifts.findViewById(R.id.txtCrushName)).getText().toString());

        // On the last page, Cool finishes the pager. With the queued push already answered,
        // nothing else is started.
        tap(gifts.findViewById(R.id.txtCool));
        assertTrue(pager.isFinishing());
        // the gifts shown leave nothing queued to ask about again
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chatPushInFrontIsBroadcastOnlyToThisApp() {
        inFront();
        push("Bob: hi", 104);
        Intent update = null;
        // Keeps the last UPDATE_CHAT broadcast that was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) if ("UPDATE_CHAT".equals(sent.getAction())) update = sent;
        // A broadcast with a package set reaches only that package's receivers.
        assertEquals(app.getPackageName(), update.getPackage());
    }

    @Test
    public void acceptingAGiftCrushMakesTheMatchAndGoesOnToTheNextPage() {
        // Carl sends first and Bob second; the asserts below find Bob on page 1 and Carl on page
        // 2.
        giftFrom(newUser("Carl", "male"));
        UserAuthModel bob = newUser("Bob", "male");
        giftFrom(bob);
        Intent updates = new Intent(app, NotificationActivity.class).putExtra("updates", 103);
        // Builds the screen from the same intent that Yes would send, skipping the push and the
        // dialog.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class, updates).setup();
        NotificationActivity pager = screen.get();
        // Three pages: the welcome page plus one for each of the two senders.
        waitFor(() -> ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount() == 3);
        page(pager, 0).findViewById(R.id.txtCool).performClick();
        View gifts = page(pager, 1);
        assertEquals("Bob", ((TextView) gifts.findViewById(R.id.txtCrushName)).getText().toString());

        tap(gifts.findViewById(R.id.txtAccept));
        // Accepting starts NewMutualActivity only after a server reply, hence the wait on the
        // started queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        NewMutualActivity match = (NewMutualActivity) startNext();
        // The match screen receives Bob's id, his name and a non-empty image list as extras.
        assertEquals(bob.getUserId(), match.getIntent().getStringExtra("MUTUAL_ID"));
        assertEquals("Bob", match.getIntent().getStringExtra("MUTUAL_NAME"));
        assertFalse(match.getIntent().getParcelableArrayListExtra("MUTUAL_IMAGE").isEmpty());
        // one step on, to Carl's gifts: the pager is still open
        assertEquals(2, current(pager));
        assertFalse(pager.isFinishing());
        assertEquals("Carl", ((TextView) page(pager, 2).findViewById(R.id.txtCrushName)).getText().toString());

        // Chat starts PersonalChatActivity addressed to Bob through the "toUserID" extra.
        match.findViewById(R.id.txtChat).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getUserId(), chat.getStringExtra("toUserID"));
        // Swipe only closes the match screen; the pager behind it stays on Carl.
        match.findViewById(R.id.txtSwipe).performClick();
        assertTrue(match.isFinishing());
        // the match is on the server: Bob now has Ann among his mutual matches
        assertTrue(post("useractiondetails/actionwiselist", "userId", bob.getUserId(), "type", "300")
                .contains("\"userId\":\"" + ann.getUserId() + "\""));

        // Carl's is the last page, so Cool finishes the pager.
        tap(page(pager, 2).findViewById(R.id.txtCool));
        assertTrue(pager.isFinishing());
        // Runs the rest of the lifecycle so the activity is torn down before the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void giftPagesNameTheGiftShownAndPagesRestoredWithoutTheirListLeave() {
        // One sender with two gifts, "1,2", gives a single gift page that shows them one at a
        // time.
        post("useraction/performaction", "fromUserId", newUser("Bob", "male").getUserId(), "toUserId", ann.getUserId(),
                "actionType", "3", "lstGifts", "1,2");
        Intent updates = new Intent(app, NotificationActivity.class).putExtra("updates", 103);
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class, updates).setup();
        NotificationActivity pager = screen.get();
        waitFor(() -> ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount() == 2);
        page(pager, 0).findViewById(R.id.txtCool).performClick();
        View gifts = page(pager, 1);
        assertEquals("Rose", ((TextView) gifts.findViewById(R.id.txtGiftName)).getText().toString());
        // Swiping right shows the next gift on the same page; the idle lets the change post.
        gifts.findViewById(R.id.imgSwipeRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chocolate", ((TextView) gifts.findViewById(R.id.txtGiftName)).getText().toString());

        // the process was gone: the system restores the pages, but the app's list is empty
        ICrushIFlushApp.getInstance().setNotifications(new ArrayList<>());
        // recreate() saves state and rebuilds the activity from it. With the app's list emptied,
        // the rebuilt pager finishes straight away.
        assertTrue(screen.recreate().get().isFinishing());
    }

    @Test
    public void pushInBackgroundPostsANotificationThatOpensByType() {
        inBackground();
        push("Bob sent you gifts", 103);
        // The notification id is the push type, here 103.
        Notification gift = notification(103);
        assertEquals("Bob sent you gifts", gift.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping this notification goes through SplashActivity.
        assertEquals(SplashActivity.class.getName(), tapIntent(gift).getComponent().getClassName());

        // For a type 110 push, the tap intent is ChatInterstitialActivity, and the push's
        // "toUserId" is copied into its "toUserID" extra.
        push("Bob is online", 110, "toUserId", "1234", "toUserName", "Bob");
        Intent chat = tapIntent(notification(110));
        assertEquals(ChatInterstitialActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1234", chat.getStringExtra("toUserID"));
    }

    @Test
    public void pushWithNoRunningTaskPostsItsNotification() {
        // the app is closed: the device reports no task at all
        push("Bob sent you gifts", 103);
        // onTop was never called, so the task list is empty, and the push still posts its
        // notification.
        assertEquals("Bob sent you gifts", notification(103).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void afterAChatInterstitialTheNextPollBringsItBack() {
        inBackground();
        // the interstitial was shown, as ChatInterstitialActivity records it
        PrefsStore.putBoolean("showChatInter", true);
        // Records the interstitial as shown and schedules the next poll. While "showChatInter" is
        // set, a 110 notification opens PersonalChatActivity directly.
        PollReceiver.onInterstitialShown(app);
        push("Bob is online", 110, "toUserId", "1234", "toUserName", "Bob");
        assertEquals(PersonalChatActivity.class.getName(), tapIntent(notification(110)).getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm poll = alarms.getNextScheduledAlarm();
        // The poll is due more than 23 h ahead: 23 × 3,600,000 ms = 82,800,000 ms past now.
        assertTrue(poll.triggerAtTime > System.currentTimeMillis() + 23 * 3600_000L);
        try {
            // Firing the alarm's PendingIntent by hand runs the poll now instead of waiting a day.
            poll.operation.send();
        } catch (Exception e) {
            // send() throws a checked exception, which is rethrown unchecked so the test fails
            // with its cause.
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        push("Bob is online", 110, "toUserId", "1234", "toUserName", "Bob");
        // After the poll, a 110 push opens the interstitial again.
        assertEquals(ChatInterstitialActivity.class.getName(), tapIntent(notification(110)).getComponent().getClassName());
    }

    @Test
    public void coolDownEndsWithTheFacesHintInBackground() {
        // no one else to browse: the users the server starts with are flushed, so loading ends in the cool-down
        com.app.icrushiflushapp.models.FacesArrayModel faces = new com.google.gson.Gson().fromJson(post(
                "userprofile/selectrecommedationbyidandcount/" + ann.getUserId() + "/15/0/0/0/0/Android"),
                com.app.icrushiflushapp.models.FacesArrayModel.class);
        // Posts actionType "2" from Ann for every recommended user that has a userId; entries with
        // a null id are skipped.
        for (com.app.icrushiflushapp.models.FacesModel face : faces.getFacesModelList()) {
            if (face.getUserId() != null) post("useraction/performaction", "fromUserId", ann.getUserId(), "toUserId", face.getUserId(), "actionType", "2");
        }
        ActivityController<ProfileLoadingActivity> loading = loadProfile();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each check moves the clock on one frame, so the loading screen keeps taking server
        // answers until the cool-down alarm is scheduled.
        waitFor(() -> frame() && alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is due exactly at the stored coolDownTime.
        assertEquals(PrefsStore.getLong("coolDownTime"), alarm.triggerAtTime);
        // The loading screen is torn down and the launcher set on top, so the alarm fires with the
        // app in the background.
        loading.pause().stop().destroy();
        inBackground();
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The hint is posted under id 0. setUp stores seekingGender "male", and the expected text
        // is the male-faces hint.
        Notification hint = notification(0);
        assertEquals(app.getString(R.string.hint_male_faces_are_available),
                hint.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), tapIntent(hint).getComponent().getClassName());
    }

    @Test
    public void registrationPostsTheDeviceAndKeepsItsIdForAWeek() {
        // this device was installed from Ivy's invite
        UserAuthModel ivy = newUser("Ivy", "female");
        // The invite code is "IC" followed by the inviter's userId, filed on the server for the
        // deviceId that setUp gave this device.
        post("userfunctions/addreferrerdata", "code", "IC" + ivy.getUserId(), "deviceId", "device-ann");
        loadProfile();
        // Frames are moved on until Ivy's joined list on the server names Ann.
        waitFor(() -> frame() && post("userfunctions/invitedfriendsjoined", "userId", ivy.getUserId())
                .contains("\"toUserId\":\"" + ann.getUserId() + "\""));
        // The stored id defaults to "" if it is missing, so the startsWith check then fails.
        String id = app.getSharedPreferences("gcm_id", Context.MODE_PRIVATE).getString("registration_id", "");
        assertTrue(id.startsWith("local-"));
        // Registering again returns the stored id rather than a new one.
        assertEquals(id, GcmHelper.register(app, ann.getUserId()));
    }

    @Test
    public void appDetailsAndContestGoOutOnTheAppsOwnQueue() {
        ICrushIFlushApp own = ICrushIFlushApp.getInstance();
        // Creates the app's own queue first, so its threads are already counted in before.
        own.getRequestQueue();
        long before = TestSupport.volleyThreads();
        AppDataRequests.sendAppDetails(app, own, own);
        ContestRequests.createContestRequest(app, own, own);
        // The count from volleyThreads is unchanged, so neither request started threads of its
        // own.
        assertEquals(before, TestSupport.volleyThreads());
    }

    @Test
    public void referrerWithABareParameterStillStoresItsCode() {
        // "utm_medium" has no "=" value, yet the other parameters around it must still be read.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=IC7&utm_medium&utm_campaign=spring"));
        shadowOf(Looper.getMainLooper()).idle();
        // utm_source is stored as codeToSend and utm_campaign as ssKey.
        assertEquals("IC7", PrefsStore.getString("codeToSend"));
        assertEquals("spring", PrefsStore.getString("ssKey"));
    }

    @Test
    public void referrerBroadcastStoresItsCodeAndTellsTheServer() {
        UserAuthModel ivy = newUser("Ivy", "female");
        // this device registered Ann earlier
        post("userprofile/devicedetails", "userId", ann.getUserId(), "registrationId", "earlier", "deviceId", "device-ann");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=IC" + ivy.getUserId() + "&utm_campaign=spring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IC" + ivy.getUserId(), PrefsStore.getString("codeToSend"));
        assertEquals("spring", PrefsStore.getString("ssKey"));
        // The server call is asynchronous, so the test polls until Ivy's joined list names Ann.
        waitFor(() -> post("userfunctions/invitedfriendsjoined", "userId", ivy.getUserId())
                .contains("\"toUserId\":\"" + ann.getUserId() + "\""));
    }
}
