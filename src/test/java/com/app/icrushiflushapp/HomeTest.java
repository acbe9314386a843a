/*
 * Follows a signed-in user from the loading screen into Home and checks Home against the server
 * reached through TestSupport. It covers the faces and their order, the crush, flush and gift
 * actions and the credits they change, the menu, details mode, ad pages, the popups of later
 * starts and the cool-down when no faces are left. setUp pauses the Choreographer, so animation
 * frames advance only as await moves the main looper on in 20 ms steps. loadHome is the common way
 * in, while page, indexOf and list read back what Home shows and what the server stored.
 */
package com.app.icrushiflushapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ViewFlipper;
import android.widget.TextView;

import com.app.icrushiflushapp.activities.AllGiftsActivity;
import com.app.icrushiflushapp.activities.ChatActivity;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.activities.MyGirdCrushesActivity;
import com.app.icrushiflushapp.activities.NotificationActivity;
import com.app.icrushiflushapp.activities.PointsHistoryActivity;
import com.app.icrushiflushapp.activities.SettingsActivity;
import com.app.icrushiflushapp.activities.ShareActivity;
import com.app.icrushiflushapp.activities.UserProfileActivity;
import com.app.icrushiflushapp.activities.ProfileLoadingActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.FacesArrayModel;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.profile.FbAdsFragment;
import com.app.icrushiflushapp.profile.ProfileFragment;
import com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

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
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // the loading screen pulses for ever: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        TestSupport.reset();
    }

    /** Waits while the clock moves on, so animations and delayed posts run. */
    private static void await(BooleanSupplier condition) {
        // Each check first idles the main looper for 20 ms, so frames and delayed posts advance
        // between checks instead of the clock standing still.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Starts the app's loading screen for a signed-in user and follows it to Home. */
    private static HomeActivity loadHome() {
        // The loading screen is only built; its started intent is peeked first so its target can
        // be checked before startNext takes it.
        Robolectric.buildActivity(ProfileLoadingActivity.class).setup();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        HomeActivity home = (HomeActivity) TestSupport.startNext();
        // Home counts as ready when either no faces came back or the first face's page has a view.
        await(() -> ICrushIFlushApp.getInstance().faces.isEmpty() || page(home, 0) != null);
        return home;
    }

    /** The face page of the face at a position of the app's list, once it is made. */
    private static ProfileFragment page(HomeActivity home, int position) {
        // Throws if position is past the end of the app's list. Returns null until a page for that
        // user has a view, so callers wait on it.
        String userId = ICrushIFlushApp.getInstance().faces.get(position).getUserId();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment && userId.equals(((ProfileFragment) f).getUserId()) && f.getView() != null)
                return (ProfileFragment) f;
        return null;
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** The user flushes the first faces the server offers, as another device of theirs would. */
    private static void flushOnServer(UserAuthModel me, int count) {
        FacesArrayModel faces = new Gson().fromJson(TestSupport.post("userprofile/selectrecommedationbyidandcount/"
                + me.getUserId() + "/15/0/0/0/0/Android"), FacesArrayModel.class);
        // count goes down only for faces that are not ads, so with count 3 the first three real
        // faces are posted and every later one is skipped.
        for (FacesModel face : faces.getFacesModelList())
            if (!face.isAdd() && count-- > 0)
                TestSupport.post("useraction/performaction", "fromUserId", me.getUserId(), "toUserId", face.getUserId(), "actionType", "2");
    }

    @Test
    public void loadingReachesHomeWithTheServersFacesAndTheirDistance() {
        // Permission and a simulated GPS fix let the app report these coordinates. The second
        // server query below repeats them so the expected list matches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.2958);
        here.setLongitude(76.6394);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        UserAuthModel priya = TestSupport.newUser("Priya", "female");
        UserAuthModel me = TestSupport.signIn("Ravi", "male");
        flushOnServer(me, 3); // three faces and an ad page are left: the loader waits for their pictures

        HomeActivity home = loadHome();

        List<String> shown = new ArrayList<>(), served = new ArrayList<>();
        for (FacesModel face : ICrushIFlushApp.getInstance().faces) shown.add(face.isAdd() ? "ad" : face.getUserId());
        FacesArrayModel server = new Gson().fromJson(TestSupport.post("userprofile/selectrecommedationbyidandcount/"
                + me.getUserId() + "/15/0/12.2958/76.6394/0/Android"), FacesArrayModel.class);
        for (FacesModel face : server.getFacesModelList()) served.add(face.isAdd() ? "ad" : face.getUserId());
        // Home's list must match the server's order exactly, ad entries included.
        assertEquals(served, shown);
        assertTrue(shown.contains(priya.getUserId()));
        ProfileFragment first = page(home, 0);
        assertEquals(server.getFacesModelList().get(0).getNickName(), text(first, R.id.txt_profile_person_name));
        // the server reckons the distance from where the app says the device is
        assertTrue(text(first, R.id.txt_profile_person_location).endsWith(" km away"));
        assertEquals(server.getFacesModelList().get(0).getLocation(), text(first, R.id.txt_profile_person_location));
    }

    private static int indexOf(String userId) {
        List<FacesModel> faces = ICrushIFlushApp.getInstance().faces;
        for (int i = 0; i < faces.size(); i++) if (userId.equals(faces.get(i).getUserId())) return i;
        return -1;
    }

    /** The user ids on one of a user's lists on the server (100 crushes, 200 flushes, 300 mutual, 400 gifts sent). */
    private static String list(UserAuthModel user, int type) {
        return TestSupport.post("useractiondetails/actionwiselist", "userId", user.getUserId(), "type", String.valueOf(type));
    }

    /** Taps a button of Home once the double-tap guard (1 s) has passed. */
    private static void tap(HomeActivity home, int id) {
        // Moving the clock on 1.1 s first gets past the guard even when taps follow each other
        // closely.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        home.findViewById(id).performClick();
    }

    private static Intent started(Class<?> type) {
        // Intents of other classes are taken off the queue and skipped until one of the wanted
        // class turns up.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void crushIsRecordedAndACrushBackOpensTheMatch() {
        UserAuthModel me = TestSupport.signIn("Ravi", "male");
        UserAuthModel priya = TestSupport.newUser("Priya", "female");
        // The other user has already acted on this user on the server, so the crush back puts them
        // on the mutual list (300) and opens NotificationActivity.
        TestSupport.post("useraction/performaction", "fromUserId", priya.getUserId(), "toUserId", me.getUserId(), "actionType", "1");
        HomeActivity home = loadHome();
        int at = indexOf(priya.getUserId());
        ((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(at);
        await(() -> page(home, at) != null);

        tap(home, R.id.img_btn_icrush);

        // The updates extra must be 223; if it is missing, it reads as 0.
        assertEquals(223, started(NotificationActivity.class).getIntExtra("updates", 0));
        assertTrue(list(me, 300).contains("\"" + priya.getUserId() + "\""));
        // The matched face then leaves Home's list.
        await(() -> indexOf(priya.getUserId()) < 0);
    }

    @Test
    public void flushIsRecordedAndTheNextFaceComes() {
        UserAuthModel me = TestSupport.signIn("Ravi", "male");
        HomeActivity home = loadHome();
        FacesModel first = ICrushIFlushApp.getInstance().faces.get(0), second = ICrushIFlushApp.getInstance().faces.get(1);

        tap(home, R.id.img_btn_iflush);

        // The flushed face leaves the list and the next face becomes page 0.
        await(() -> indexOf(first.getUserId()) < 0 && page(home, 0) != null);
        assertEquals(second.getNickName(), text(page(home, 0), R.id.txt_profile_person_name));
        assertTrue(list(me, 200).contains("\"" + first.getUserId() + "\""));
        // A flush starts no screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }

    @Test
    public void aCrushAndAFlushRaiseTheGiftPanelsBalanceAsOnTheServer() {
        UserAuthModel me = TestSupport.signIn("Ravi", "male");
        HomeActivity home = loadHome();
        FacesModel first = ICrushIFlushApp.getInstance().faces.get(0), second = ICrushIFlushApp.getInstance().faces.get(1);

        tap(home, R.id.img_btn_icrush);
        await(() -> indexOf(first.getUserId()) < 0 && page(home, 0) != null);
        tap(home, R.id.img_btn_iflush);
        await(() -> indexOf(second.getUserId()) < 0 && page(home, 0) != null);
        tap(home, R.id.img_btn_send_gift);

        // The panel's balance after both actions is 30 above the 500 a new user has, and the
        // server's stored balance must match it.
        assertEquals("530 cF", ((TextView) home.findViewById(R.id.txtTotalCf)).getText().toString());
        assertTrue(TestSupport.post("userprofile/selectuserprofilebyid/" + me.getUserId()).contains("\"cashInHand\":530"));
    }

    /** Ticks a gift in the gift panel's grid. */
    private static void tick(HomeActivity home, String price) {
        // Waits for the grid to lay out, then clicks the select area of every visible gift with
        // that price.
        GridView grid = home.findViewById(R.id.grid_view);
        await(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (price.equals(((TextView) grid.getChildAt(i).findViewById(R.id.txtGiftPrice)).getText().toString()))
                grid.getChildAt(i).findViewById(R.id.layoutSelectGift).performClick();
    }

    @Test
    public void giftsBeyondTheCreditsFlipToBuyAndAffordableOnesAreSent() {
        UserAuthModel me = TestSupport.signIn("Ravi", "male");
        HomeActivity home = loadHome();
        FacesModel face = ICrushIFlushApp.getInstance().faces.get(0);
        tap(home, R.id.img_btn_send_gift);
        ViewFlipper flipper = home.findViewById(R.id.flipGifts);

        tick(home, "1000"); // more than the 500 cF a new user has
        // The ticked gift costs more than the balance, so the flipper shows the buy view instead
        // of send.
        assertEquals(R.id.imgBuyCf, flipper.getCurrentView().getId());
        tap(home, R.id.imgBuyCf);
        // BUYTYPE must be present and false, since its absence would read as true.
        assertEquals(false, started(GoogleWalletActivity.class).getBooleanExtra("BUYTYPE", true));

        // Ticking 1000 again must clear it, leaving only the 50 gift. The flipper then shows send,
        // and 500 - 50 = 450 credits remain.
        tick(home, "1000");
        tick(home, "50");
        assertEquals(R.id.imgGiftSend, flipper.getCurrentView().getId());
        tap(home, R.id.imgGiftSend);
        await(() -> indexOf(face.getUserId()) < 0);
        assertTrue(list(me, 400).contains("\"" + face.getUserId() + "\""));
        assertEquals(450, PrefsStore.getLong("cashInHand"));
    }

    @Test
    public void aProgressBackedOutOfOnAClosedScreenGivesWayToTheNextScreens() {
        // A progress dialog cancelled on an activity that is then destroyed must not stop
        // showProgressDialog on a new activity from showing its own message.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        AppUtils.showProgressDialog(first.get(), "Sending gifts");
        ShadowDialog.getLatestDialog().cancel(); // the user backs out of it
        first.pause().stop().destroy();
        AppUtils.showProgressDialog(Robolectric.buildActivity(Activity.class).setup().get(), "Syncing");
        assertEquals("Syncing", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        AppUtils.dismissProgressDialog();
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        TestSupport.signIn("Ravi", "male");
        HomeActivity home = loadHome();
        // Each row holds a menu item, the screen it must start and its clickedWhat extra; 0 also
        // matches an absent extra.
        Object[][] items = {{R.id.action_my_crushes, MyGirdCrushesActivity.class, 100},
                {R.id.action_my_flushes, MyGirdCrushesActivity.class, 200}, {R.id.action_mutual, MyGirdCrushesActivity.class, 300},
                {R.id.action_gifts, AllGiftsActivity.class, 0}, {R.id.action_chats, ChatActivity.class, 0},
                {R.id.action_points, PointsHistoryActivity.class, 0}, {R.id.action_my_profile, UserProfileActivity.class, 0},
                {R.id.action_settings, SettingsActivity.class, 0}, {R.id.action_share, ShareActivity.class, 0}};
        for (Object[] item : items) {
            // clickMenuItem returns false when no handler took the item.
            assertTrue(shadowOf(home).clickMenuItem((Integer) item[0]));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            assertEquals(item[2], intent.getIntExtra("clickedWhat", 0));
        }
    }

    @Test
    public void tappingAFaceShowsItsDetailsAndBackHidesThem() {
        TestSupport.signIn("Ravi", "male");
        HomeActivity home = loadHome();
        ProfileFragment face = page(home, 0);
        View photos = face.getView().findViewById(R.id.pager);

        // A short tap: down and up 80 ms apart and a few pixels apart, sent to the photo pager.
        long now = SystemClock.uptimeMillis();
        photos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photos.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 110, 105, 0));
        await(face::isMoreVisible);
        assertTrue(home.isDetailsMode());

        // Back leaves details mode without finishing Home.
        home.onBackPressed();
        await(() -> !face.isMoreVisible());
        assertFalse(home.isDetailsMode());
        assertFalse(home.isFinishing());
    }

    @Test
    public void adPagesShowTheLocalAdsAndTheirCallToActionOpensTheAd() {
        TestSupport.newUser("Priya", "female"); // six faces: an ad page after the third and the sixth
        TestSupport.signIn("Ravi", "male");
        HomeActivity home = loadHome();
        ViewPager pager = home.findViewById(R.id.homePager);
        TextView action = home.getAdButton();
        List<FacesModel> faces = ICrushIFlushApp.getInstance().faces;
        int facebook = -1, inMobi = -1;
        // Scanning from the end leaves each index at the first ad of its kind.
        for (int i = faces.size() - 1; i >= 0; i--)
            if (faces.get(i).isAdd() && faces.get(i).getWhichAd() == FacesModel.ADD_IN_MOBI) inMobi = i;
            else if (faces.get(i).isAdd()) facebook = i;

        pager.setCurrentItem(facebook);
        await(() -> "Learn more".equals(action.getText().toString()) && action.getVisibility() == View.VISIBLE);
        // On an ad page, the face action buttons are hidden.
        assertEquals(View.GONE, home.getActionsLayout().getVisibility());

        pager.setCurrentItem(inMobi);
        await(() -> "Install".equals(action.getText().toString()));
        action.performClick();
        // Clicking the call to action opens the ad's link as a view intent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost/local-ad", open.getDataString());
    }

    @Test
    public void aFacebookAdPageTheSystemRestoresShowsTheAdsTexts() {
        TestSupport.signIn("Ravi", "male");
        Robolectric.buildActivity(ProfileLoadingActivity.class).setup();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        List<FacesModel> faces = ICrushIFlushApp.getInstance().faces;
        // ad ends at the first ad page that is not ADD_IN_MOBI; the loop throws if there is none.
        int ad = 0;
        while (!faces.get(ad).isAdd() || faces.get(ad).getWhichAd() == FacesModel.ADD_IN_MOBI) ad++;
        ((ViewPager) home.get().findViewById(R.id.homePager)).setCurrentItem(ad);
        // True once an FbAdsFragment with a view shows the local ad's title.
        Predicate<HomeActivity> shown = screen -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof FbAdsFragment && f.getView() != null) return "Local Ad".equals(text(f, R.id.nativeAdTitle));
            return false;
        };
        await(() -> shown.test(home.get()));

        // the system rebuilds the screen from its saved state, as after the device is turned
        Bundle state = new Bundle();
        // State is saved between pause and stop, as the system does, and the new Home is built
        // from the same intent and bundle.
        home.pause().saveInstanceState(state).stop().destroy();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
        await(() -> shown.test(again));
    }

    @Test
    public void laterRunsShowThePopupTheUpdatesListAsksFor() {
        TestSupport.signIn("Ravi", "male");
        // Waiting for the gifts makes sure the first start's fetches have finished before the
        // check that no dialog appeared.
        loadHome().finish();
        await(() -> ICrushIFlushApp.getInstance().getGifts(RuntimeEnvironment.getApplication()) != null
                && !ICrushIFlushApp.getInstance().getGifts(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The second start shows the update popup; declining it hides the popup and stores
        // showUpdatePopUp as false.
        loadHome();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("A new version of the app is out.", ((TextView) popup.findViewById(R.id.txtMsg)).getText().toString());
        popup.findViewById(R.id.txtNo).performClick();
        assertFalse(popup.isShowing());
        assertFalse(PrefsStore.getBoolean("showUpdatePopUp"));
    }

    @Test
    public void aUserWhoseInvitedFriendsReachedTheTargetSeesTheVipDialogAfterTheNextStart() {
        UserAuthModel me = TestSupport.signInLoaded("Ravi", "male");
        // The target count comes from the server rather than being fixed.
        int target = JsonParser.parseString(TestSupport.post("userfunctions/invitedfriendsjoined", "userId", me.getUserId()))
                .getAsJsonObject().get("vip_condition_count").getAsInt();
        for (int i = 0; i < target; i++) { // friends install from his invite and sign in
            // Each friend posts a referral with the code IC plus the user's id from one device id,
            // and then a new user is registered with that same device id.
            TestSupport.post("userfunctions/addreferrerdata", "code", "IC" + me.getUserId(), "deviceId", "friend-" + i);
            TestSupport.post("userprofile/devicedetails", "userId", TestSupport.newUser("Friend", "female").getUserId(),
                    "registrationId", "r" + i, "deviceId", "friend-" + i);
        }
        loadHome().finish();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick(); // this start's update popup

        loadHome();
        String vip = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtVip)).getText().toString();
        assertTrue(vip.startsWith("CONGRATULATIONS Ravi"));
        // his own profile says so too, with the server's VIP mark around his name
        Robolectric.buildActivity(UserProfileActivity.class).setup();
        // The mark is whatever the server stored in vipChar; it must be non-empty and wrap the
        // name on both sides.
        String mark = PrefsStore.getString("vipChar");
        assertTrue(!mark.isEmpty() && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtVip)).getText()
                .toString().startsWith("CONGRATULATIONS " + mark + "Ravi" + mark));
    }

    @Test
    public void noFacesLeftStartsTheCoolDownAndHomeSaysSo() {
        UserAuthModel me = TestSupport.signIn("Ravi", "male");
        // Flushing all fifteen recommendations leaves the server nothing to offer.
        flushOnServer(me, 15);

        HomeActivity home = loadHome();

        // Loading with no faces sets the cool-down flag, shows the no-faces text and hides the
        // actions.
        assertTrue(ICrushIFlushApp.getInstance().faces.isEmpty());
        assertTrue(PrefsStore.getBoolean("coolDownTimeEndStarted"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNoFaces).getVisibility());
        assertEquals(View.GONE, home.getActionsLayout().getVisibility());
    }

    @Test
    public void flushingEveryFaceOnHomeLeavesTheNextStartToTheCoolDown() {
        TestSupport.signIn("Ravi", "male");
        HomeActivity home = loadHome();
        // Loops over a copy because flushing removes faces from the app's list; each face is
        // looked up again because indices shift as faces go.
        for (FacesModel face : new ArrayList<>(ICrushIFlushApp.getInstance().faces)) {
            if (face.isAdd()) continue;
            int at = indexOf(face.getUserId());
            ((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(at);
            await(() -> page(home, at) != null);
            tap(home, R.id.img_btn_iflush);
            await(() -> indexOf(face.getUserId()) < 0);
        }
        home.finish();

        HomeActivity next = loadHome(); // only the ad pages were left: the server is asked and has no one
        assertEquals(View.VISIBLE, next.findViewById(R.id.txtNoFaces).getVisibility());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The scheduled alarm must trigger exactly at the stored coolDownTime.
        assertEquals(PrefsStore.getLong("coolDownTime"), alarm.triggerAtTime);
    }
}
