/*
 * Drives the points and purchase screens under Robolectric against the test server that
 * TestSupport talks to, checking both what the screens show and the cashInHand the server holds
 * afterward. Each test resets state and signs in a user, then walks from Home's menu to the points
 * history and from its Buy button to GoogleWalletActivity, which openPoints and openWallet chain
 * in that order. Payment outcomes come from the BillingService and PaytmPGService test switches,
 * which tearDown sets back after every test so one test's success does not carry into the next.
 * The last tests cover the chat paywall and the contest push message.
 */
package com.app.icrushiflushapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.android.volley.RequestQueue;
import com.app.icrushiflushapp.activities.BonusActivity;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.activities.PointsHistoryActivity;
import com.app.icrushiflushapp.activities.ShareActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.receiver.GcmBroadcastReceiver;
import com.app.icrushiflushapp.touch.AppDataRequests;
import com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.gson.JsonParser;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /**
     * Runs after every test, pass or fail; the unpaid-purchase test sets neither switch and relies
     * on this reset so its payment does not go through.
     */
    @After
    public void tearDown() {
        BillingService.testReset();
        PaytmPGService.testSucceedNext(false);
    }

    /**
     * Sends a press and a release at the view's origin with one timestamp, so the view's own touch
     * handling sees a whole gesture, which performClick would bypass.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Reads the balance from the server's profile reply rather than from a screen, so tests can
     * compare what is shown with what was stored; getAsLong throws if the reply lacks a numeric
     * cashInHand.
     */
    private static long serverCash(UserAuthModel user) {
        String json = TestSupport.post("userprofile/selectuserprofilebyid/" + user.getUserId());
        return JsonParser.parseString(json).getAsJsonObject().get("cashInHand").getAsLong();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getLatestDialog keeps returning the last dialog even after it is dismissed, so the isShowing
     * check turns a closed dialog into null and lets waits for a new one work.
     */
    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Points history opened from Home's menu, balance loaded. */
    private static PointsHistoryActivity openPoints() {
        // setup runs the whole create-to-resume lifecycle, so Home's options menu exists before
        // the points item is selected.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_points));
        PointsHistoryActivity points = (PointsHistoryActivity) TestSupport.startNext();
        // The history counts as loaded once txtCrush has any text; callers read its other fields
        // only after this.
        TestSupport.waitFor(() -> text(points, R.id.txtCrush).length() > 0);
        return points;
    }

    /** The buy screen opened from the points history's Buy button, its packs loaded. */
    private static GoogleWalletActivity openWallet(PointsHistoryActivity points) {
        tap(points.findViewById(R.id.btnBuyCF));
        // peek leaves the started request in place, so a later getNextStartedActivityForResult on
        // the history still finds this same request, which the paid purchase test uses.
        TestSupport.waitFor(() -> shadowOf(points).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(points).peekNextStartedActivityForResult().intent;
        assertEquals(GoogleWalletActivity.class.getName(), intent.getComponent().getClassName());
        // The wallet is built from the exact intent the history started, so whatever extras the
        // history passes reach it.
        GoogleWalletActivity wallet = Robolectric.buildActivity(GoogleWalletActivity.class, intent).setup().get();
        // parentGoogle turning visible marks the packs as loaded; rows are clicked only after
        // that.
        TestSupport.waitFor(() -> wallet.findViewById(R.id.parentGoogle).getVisibility() == View.VISIBLE);
        return wallet;
    }

    @Test
    public void pointsHistoryShowsTheServersBalance() {
        TestSupport.reset();
        TestSupport.signIn("Asha", "female");
        PointsHistoryActivity points = openPoints();
        // The server holds 500 for a newly signed-in user, which the later purchase tests also
        // start from.
        assertEquals("500", text(points, R.id.txtTotalCash));
    }

    @Test
    public void aRecreatedPointsHistoryHoldsOneHistory() {
        TestSupport.reset();
        TestSupport.signIn("Asha", "female");
        ActivityController<PointsHistoryActivity> points = Robolectric.buildActivity(PointsHistoryActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change would, and get()
        // afterward returns the rebuilt instance.
        points.recreate();
        TestSupport.waitFor(() -> text(points.get(), R.id.txtCrush).length() > 0);
        // Exactly one child shows the rebuilt screen did not add its history view a second time
        // beside the restored one.
        assertEquals(1, ((ViewGroup) points.get().findViewById(R.id.frameContainer)).getChildCount());
    }

    @Test
    public void runningContestShowsItsHelpOnThePointsHistory() {
        TestSupport.reset();
        TestSupport.signIn("Asha", "female");
        // Stores a running contest on the stub server; the history later shows its message and
        // head in its help dialog.
        TestSupport.post("http://api.server.example:8082/stub/contest", "title", "Crush week",
                "message", "Most crushes wins", "head", "Crush week", "footer", "Ends Sunday");
        // the history's answer comes after the toolbar's menu (the bell) is made, as on a device
        RequestQueue queue = ICrushIFlushApp.getInstance().getRequestQueue();
        queue.stop();
        Robolectric.buildActivity(PointsHistoryActivity.class).setup();
        queue.start();
        TestSupport.waitFor(() -> showingDialog() != null);
        // The contest's head and title are both set to the same text, so the header check alone
        // does not tell which of the two fills it.
        assertEquals("Most crushes wins", ((TextView) showingDialog().findViewById(R.id.txtCustomText)).getText().toString());
        assertEquals("Crush week", ((TextView) showingDialog().findViewById(R.id.txtCustomHeader)).getText().toString());
    }

    @Test
    public void unpaidPurchasePostsNothingAndTheBalanceStays() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Asha", "female");
        GoogleWalletActivity wallet = openWallet(openPoints());
        // Selecting the row only picks the silver pack; nothing is charged until the payment
        // button below is clicked.
        wallet.findViewById(R.id.layoutSilver).performClick();
        wallet.findViewById(R.id.txtGoogleWallet).performClick();
        TestSupport.waitFor(() -> showingDialog() != null);
        // A dialog still appears but has no txtSuccessMsg, so it is not the success dialog; the
        // server and screen balances stay at 500 and the wallet stays open.
        assertEquals(null, showingDialog().findViewById(R.id.txtSuccessMsg));
        assertEquals(500, serverCash(user));
        assertEquals("500", text(wallet, R.id.txtTotalCash));
        assertFalse(wallet.isFinishing());
    }

    @Test
    public void shoutOutTileOpensTheShareScreen() {
        TestSupport.reset();
        TestSupport.signIn("Asha", "female");
        GoogleWalletActivity wallet = openWallet(openPoints());
        tap(wallet.findViewById(R.id.btnShoutOut));
        TestSupport.waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that the wait above only peeked at.
        assertEquals(ShareActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidPurchaseRaisesTheBalanceByThePack() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Asha", "female");
        // Makes the billing stub's purchase succeed; tearDown turns this off again.
        BillingService.testPurchaseSucceeds(true);
        PointsHistoryActivity points = openPoints();
        GoogleWalletActivity wallet = openWallet(points);
        wallet.findViewById(R.id.layoutSilver).performClick();
        wallet.findViewById(R.id.txtGoogleWallet).performClick();
        // Waiting for btnGotIt, not just any showing dialog, settles on the success dialog.
        TestSupport.waitFor(() -> showingDialog() != null && showingDialog().findViewById(R.id.btnGotIt) != null);
        // Worked numbers: 500 before plus the silver pack's 500 gives 1000 on the server, which
        // the wallet shows with grouping as "1,000".
        assertEquals(1000, serverCash(user));
        assertEquals("1,000", text(wallet, R.id.txtTotalCash));
        showingDialog().findViewById(R.id.btnGotIt).performClick();
        // Got it finishes the wallet with RESULT_OK, which the history needs to receive before it
        // refreshes.
        assertTrue(wallet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        // This consumes the request openWallet only peeked at, and receiveResult hands the OK
        // result back to the history as if the wallet had returned.
        Intent request = shadowOf(points).getNextStartedActivityForResult().intent;
        shadowOf(points).receiveResult(request, Activity.RESULT_OK, null);
        // After the result the history reloads: txtBuycF shows the 500 just bought and
        // txtTotalCash the new 1,000.
        TestSupport.waitFor(() -> text(points, R.id.txtBuycF).equals("500"));
        assertEquals("1,000", text(points, R.id.txtTotalCash));
    }

    @Test
    public void paidPaytmPaymentRaisesTheBalanceByThePack() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Asha", "female");
        PaytmPGService.testSucceedNext(true);
        GoogleWalletActivity wallet = openWallet(openPoints());
        wallet.findViewById(R.id.layoutGold).performClick();
        wallet.findViewById(R.id.txtPaytm).performClick();
        TestSupport.waitFor(() -> showingDialog() != null && showingDialog().findViewById(R.id.btnGotIt) != null);
        // The gold pack paid through the gateway stub adds 1200 to the starting 500, giving 1700.
        assertEquals(1700, serverCash(user));
    }

    @Test
    public void eachPacksRowShowsTheAmountATapOnItBuys() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Asha", "female");
        GoogleWalletActivity wallet = openWallet(openPoints());
        // All six packs are bought in turn in the same wallet, so each purchase starts from the
        // balance the previous one left.
        for (int id : new int[] {R.id.layoutSilver, R.id.layoutGold, R.id.layoutPlatinum, R.id.layoutDiamond,
                R.id.layoutBonanza, R.id.layoutDynamite}) {
            // The shown balance is kept first so the wait below can tell when this purchase's new
            // balance has arrived.
            String balance = text(wallet, R.id.txtTotalCash);
            long before = serverCash(user);
            // Set before every purchase, not once, so each of the six payments is made to succeed.
            PaytmPGService.testSucceedNext(true);
            wallet.findViewById(id).performClick();
            wallet.findViewById(R.id.txtPaytm).performClick();
            TestSupport.waitFor(() -> !text(wallet, R.id.txtTotalCash).equals(balance));
            ViewGroup row = wallet.findViewById(id);
            // For row texts A and 1,200 this builds "|A|1,200|"; searching for "|1,200|" matches a
            // whole text only, so a text such as 11,200 would not pass.
            String shown = "|";
            for (int i = 0; i < row.getChildCount(); i++)
                if (row.getChildAt(i) instanceof TextView) shown += ((TextView) row.getChildAt(i)).getText() + "|";
            // The real increase on the server, formatted with US grouping like the screen, so 1200
            // becomes "1,200".
            String bought = String.format(Locale.US, "%,d", serverCash(user) - before);
            assertTrue(shown + " buys " + bought, shown.contains("|" + bought + "|"));
        }
    }

    /** A chat opened with the subscription state of the server's update list (as the app's poll gets it). */
    private static PersonalChatActivity openChat() {
        // The chat partner is made as its own user on the server, separate from the one signed in
        // next.
        UserAuthModel other = TestSupport.newUser("Ravi", "male");
        TestSupport.signIn("Asha", "female");
        PrefsStore.putString("seekingGender", "male");
        ICrushIFlushApp app = ICrushIFlushApp.getInstance();
        // Fetches the update list as the app's poll does; the chat is built only after subsOne has
        // been stored, so its subscription check sees the server's state.
        AppDataRequests.fetchUpdates(app, app, app);
        TestSupport.waitFor(() -> PrefsStore.getString("subsOne") != null);
        Intent intent = new Intent(app, PersonalChatActivity.class).putExtra("toUserID", other.getUserId())
                .putExtra("toUserName", "Ravi");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.edtMsg)).setText("hello");
        // Sending a typed message runs the subscription check; callers see its outcome as either
        // the buy dialog or a cleared text box.
        chat.findViewById(R.id.imgSend).performClick();
        return chat;
    }

    @Test
    public void chatPaywallOpensTheBuyDialogAndTheMessageIsNotSent() {
        TestSupport.reset();
        PersonalChatActivity chat = openChat();
        TestSupport.waitFor(() -> showingDialog() != null);
        assertTrue(showingDialog().findViewById(R.id.txtSubscribe) != null);
        // The text box still holds the message, so nothing was sent.
        assertEquals("hello", text(chat, R.id.edtMsg));
    }

    @Test
    public void freeTrialLetsTheMessageThroughAndSchedulesThePoll() {
        TestSupport.reset();
        PersonalChatActivity chat = openChat();
        TestSupport.waitFor(() -> showingDialog() != null);
        // The free credit is chosen before Subscribe is pressed.
        showingDialog().findViewById(R.id.imgCreditFree).performClick();
        showingDialog().findViewById(R.id.txtSubscribe).performClick();
        TestSupport.waitFor(() -> PrefsStore.getBoolean("pollingFreeStatus"));
        AlarmManager alarms = (AlarmManager) chat.getSystemService(Context.ALARM_SERVICE);
        // The trial schedules an alarm for the poll, which the shadow alarm service records.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
        chat.findViewById(R.id.imgSend).performClick();
        // With the trial on, the second send goes through and clears the text box.
        assertEquals("", text(chat, R.id.edtMsg));
    }

    @Test
    public void contestBonusOpensTheBonusScreenWithItsTitle() {
        TestSupport.reset();
        UserAuthModel user = TestSupport.signIn("Asha", "female");
        // Names the signed-in user as the contest's winner with 300 points; the bonus screen reads
        // the contest title from this.
        TestSupport.post("http://api.server.example:8082/stub/contest", "title", "Crush week", "message", "m",
                "head", "h", "footer", "f", "winner", user.getUserId(), "points", "300");
        Context app = RuntimeEnvironment.getApplication();
        // The receiver looks at the top activity of the running tasks; this fake task puts
        // HomeActivity there.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Delivers the push straight to the receiver with its message text and parameters value.
        new GcmBroadcastReceiver().onReceive(app, new Intent().putExtra("message", "The contest is over")
                .putExtra("parameters", "107"));
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // startNext builds the activity the receiver started, which must be the bonus screen
        // showing the contest title.
        Activity bonus = TestSupport.startNext();
        assertTrue(bonus instanceof BonusActivity);
        assertEquals("Crush week", text(bonus, R.id.txtBonusTitle));
    }
}
