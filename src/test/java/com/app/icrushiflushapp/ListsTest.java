/*
 * Robolectric tests for the crush, flush and gift lists, the full-profile pager, gifts, reports
 * and searches. Each test calls TestSupport.reset(), signs a user in, seeds actions on the server
 * with act(), and only then opens a screen, because the list loads what the server already holds.
 * openList builds the list screen and waits for its grid. openProfile or pagerOn take the pager
 * the app started and wait until its visible page shows the expected name. settle and tap advance
 * the main looper's clock. Results are checked both on screen and on the server, through list() or
 * TestSupport.post.
 */
package com.app.icrushiflushapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.icrushiflushapp.activities.ChatActivity;
import com.app.icrushiflushapp.activities.MyGirdCrushesActivity;
import com.app.icrushiflushapp.activities.PagerTestActivity;
import com.app.icrushiflushapp.activities.SearchResultActivity;
import com.app.icrushiflushapp.activities.SearchedGiftsActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity;
import com.app.icrushiflushapp.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: my lists, the full profile pager and the searches. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Builds the key/value array for useraction/performaction: six fixed entries, then any extra
     * pairs. For example, more = {"lstGifts", "1"} gives eight entries.
     */
    static void act(UserAuthModel from, UserAuthModel to, String type, String... more) {
        String[] kv = new String[6 + more.length];
        // Without a matching user id the action would be recorded for the wrong pair, so both ids
        // come from the models passed in.
        System.arraycopy(new String[]{"fromUserId", from.getUserId(), "toUserId", to.getUserId(), "actionType", type}, 0, kv, 0, 6);
        System.arraycopy(more, 0, kv, 6, more.length);
        TestSupport.post("useraction/performaction", kv);
        try {
            Thread.sleep(5); // the lists are newest first: each action gets its own time
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper's clock run (animations, delayed posts). */
    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger press and release, as the app's TouchScaleListener buttons need. */
    static void tap(View view) {
        // Lets over a second of pending main-looper work run before the press, so animations or
        // posts queued by the previous step do not overlap the gesture.
        settle(1100);
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, with the up event 50 ms later, both at (1, 1) and with
        // no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the release posted, such as the click handler, before the caller checks
        // the result.
        settle(50);
    }

    /**
     * Looks only at direct children of the content frame for a TextView whose text is the message
     * preceded by a newline. Returns false if none matches.
     */
    static boolean alertShown(Activity activity, String message) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals("\n" + message)) return true;
        }
        return false;
    }

    /** The list screen as Home's menu opens it, once its grid shows the given number of cells. */
    static MyGirdCrushesActivity openList(int clickedWhat, int cells) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGirdCrushesActivity.class);
        intent.putExtra("clickedWhat", clickedWhat);
        MyGirdCrushesActivity list = Robolectric.buildActivity(MyGirdCrushesActivity.class, intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.lstFaces);
        // Waits for both the adapter count and the laid-out child count. Cells below the screen
        // never become children, which is why the six- and seven-cell tests raise the screen
        // height with Config qualifiers.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == cells && grid.getChildCount() == cells);
        return list;
    }

    static String cellName(RecyclerView grid, int i) {
        // The index is a child index, which matches the adapter position only while the grid is
        // not scrolled.
        return ((TextView) grid.getChildAt(i).findViewById(R.id.txt_profile_person_name)).getText().toString();
    }

    /** Taps the named cell of a face grid and waits for the full profile to show that user. */
    static PagerTestActivity openProfile(Activity host, String name) {
        // The list screen's grid is lstFaces; any other host, such as the search result screen,
        // uses lstSearchedFaces.
        RecyclerView grid = host.findViewById(host instanceof MyGirdCrushesActivity ? R.id.lstFaces : R.id.lstSearchedFaces);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Clicks every laid-out cell whose name matches, not just the first one.
            if (cellName(grid, i).equals(name)) grid.getChildAt(i).findViewById(R.id.backroundFaces).performClick();
        }
        return pagerOn(name);
    }

    /** The pager the app started last, once its current page shows the named user. */
    static PagerTestActivity pagerOn(String name) {
        PagerTestActivity pager = (PagerTestActivity) TestSupport.startNext();
        // name.equals(null) is false, so the wait continues while no page is visible or laid out
        // yet.
        TestSupport.waitFor(() -> name.equals(shownName(pager)));
        return pager;
    }

    /** The name on the pager's current page (the fragment the pager shows to the user). */
    static String shownName(PagerTestActivity pager) {
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            // Among the fragments the pager keeps, only the current page carries the user-visible
            // hint. A page without a view is skipped, and null is returned if none qualifies.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return ((TextView) page.getView().findViewById(R.id.txt_profile_person_name)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Reads the first page of up to 20 entries of one list. In these tests, action type 1 lands in
     * list 100, type 2 in list 200 and type 3 in list 500.
     */
    static String list(UserAuthModel user, int type) {
        return TestSupport.post("useractiondetails/actionwiselist", "userId", user.getUserId(), "type", "" + type,
                "page", "0", "count", "20");
    }

    static void search(Activity list, String text) {
        EditText search = list.findViewById(R.id.edtSearch);
        search.setText(text);
        // Fires the search action on the field without a keyboard, reaching its editor-action
        // listener.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void crushListShowsItsFacesAndOpensAFullProfile() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        UserAuthModel anna = TestSupport.newUser("Anna", "female");
        UserAuthModel bea = TestSupport.newUser("Bea", "female");
        // Cleo has no action from Max, so the grid must show two cells, not three.
        TestSupport.newUser("Cleo", "female");
        act(me, anna, "1");
        act(me, bea, "1");

        MyGirdCrushesActivity list = openList(100, 2);
        RecyclerView grid = list.findViewById(R.id.lstFaces);
        // Newest first: Bea's action came after Anna's, so Bea fills cell 0.
        assertEquals("Bea", cellName(grid, 0));
        assertEquals("Anna", cellName(grid, 1));

        PagerTestActivity pager = openProfile(list, "Anna");
        // Anna sits at grid position 1 and opens on pager page 1.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.homePager)).getCurrentItem());
    }

    @Test
    public void tappingTheShownProfileOpensItsOwnDetails() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        act(me, TestSupport.newUser("Anna", "female"), "1");
        act(me, TestSupport.newUser("Bea", "female"), "1");
        PagerTestActivity pager = openProfile(openList(100, 2), "Anna");
        View shown = null;
        // The shown page's view is captured before the tap so its blur view can be checked
        // afterwards.
        for (Fragment page : pager.getSupportFragmentManager().getFragments())
            if (page.getUserVisibleHint() && page.getView() != null) shown = page.getView();

        tap(pager.findViewById(R.id.homePager));
        View blur = shown.findViewById(R.id.blurrImage);
        // Polls for up to 100 frames of 16 ms each, about 1.6 seconds, for the blur to appear.
        for (int i = 0; i < 100 && blur.getVisibility() != View.VISIBLE; i++) settle(16);
        assertEquals(View.VISIBLE, blur.getVisibility());
    }

    @Test
    @Config(qualifiers = "h1400dp") // all six cells on screen
    public void gridShowsANativeAdCellAndTheFaceAfterItOpensThatFace() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        // Acted in this order, the grid shows newest first: Bea, Cleo, Dora, Eve, the ad cell,
        // then Fay, which makes six cells.
        for (String name : new String[]{"Fay", "Eve", "Dora", "Cleo", "Bea"}) act(me, TestSupport.newUser(name, "female"), "1");

        RecyclerView grid = openList(100, 6).findViewById(R.id.lstFaces);
        assertEquals("Local Ad", ((TextView) grid.getChildAt(4).findViewById(R.id.nativeAdTitle)).getText().toString());
        grid.getChildAt(5).findViewById(R.id.backroundFaces).performClick();
        // The pager has no ad page, so Fay's grid position 5 becomes page 4.
        assertEquals(4, ((ViewPager) pagerOn("Fay").findViewById(R.id.homePager)).getCurrentItem());
    }

    @Test
    public void flushFromThePagerRemovesThePageAndTheServerRecordsIt() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        UserAuthModel anna = TestSupport.newUser("Anna", "female");
        UserAuthModel bea = TestSupport.newUser("Bea", "female");
        act(me, anna, "1");
        act(me, bea, "1");
        // Bea, the newest crush, is pager page 0, so flushing her leaves Anna.
        PagerTestActivity pager = openProfile(openList(100, 2), "Bea");

        tap(pager.findViewById(R.id.img_btn_iflush));
        ViewPager faces = pager.findViewById(R.id.homePager);
        // frames: the screen is never drawn here, so the pager's scroll is stepped as a draw would
        for (int i = 0; i < 100 && faces.getAdapter().getCount() != 1; i++) {
            settle(16);
            faces.computeScroll();
        }
        assertEquals(1, faces.getAdapter().getCount());
        TestSupport.waitFor(() -> "Anna".equals(shownName(pager)));
        // The quoted name matches a JSON string value exactly. After the flush, Bea must appear in
        // list 200 and be gone from list 100.
        TestSupport.waitFor(() -> list(me, 200).contains("\"Bea\""));
        assertFalse(list(me, 100).contains("\"Bea\""));
    }

    @Test
    @Config(qualifiers = "h2000dp") // all seven cells on screen
    public void flushingAFaceAfterTheAdCellRemovesThatFaceFromTheList() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        // Newest first gives Bea, Cleo, Dora, Eve, the ad, Fay, Gia: seven cells, with Fay at
        // position 5.
        for (String name : new String[]{"Gia", "Fay", "Eve", "Dora", "Cleo", "Bea"}) act(me, TestSupport.newUser(name, "female"), "1");
        ((RecyclerView) openList(100, 7).findViewById(R.id.lstFaces)).getChildAt(5).findViewById(R.id.backroundFaces).performClick();
        PagerTestActivity pager = pagerOn("Fay");

        tap(pager.findViewById(R.id.img_btn_iflush));
        ViewPager faces = pager.findViewById(R.id.homePager);
        // Six pages before the flush, so the loop stops when five remain.
        for (int i = 0; i < 100 && faces.getAdapter().getCount() != 5; i++) {
            settle(16);
            faces.computeScroll();
        }
        TestSupport.waitFor(() -> "Gia".equals(shownName(pager)));
        List<GridFacesModel> cells = ICrushIFlushApp.getInstance().getGridFaces(100);
        assertEquals(1, cells.get(4).getType()); // the ad cell keeps its place
        // With Fay gone, Gia moves up into position 5, directly after the ad.
        assertEquals("Gia", cells.get(5).getNickName());
    }

    @Test
    public void giftWithEnoughCreditsLowersCashAndReachesTheReceiver() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        UserAuthModel anna = TestSupport.newUser("Anna", "female");
        act(me, anna, "1");
        PagerTestActivity pager = openProfile(openList(100, 1), "Anna");

        tap(pager.findViewById(R.id.img_btn_send_gift));
        pickGift(pager, "200");
        // Gifts add up: 200 + 50 shows 250 as the amount.
        pickGift(pager, "50");
        assertEquals("250", ((TextView) pager.findViewById(R.id.txtGiftAmount)).getText().toString());
        tap(pager.findViewById(R.id.imgGiftSend));
        // Waits for the stored cashInHand to read 250 after the send.
        TestSupport.waitFor(() -> PrefsStore.getLong("cashInHand") == 250);
        String received = TestSupport.post("useractiondetails/getallreceivedgift", "userId", anna.getUserId(),
                "page", "0", "count", "10");
        // Two gifts were picked, so the receiver's record must show Max with totalGifts 2; the
        // full reply is the failure message.
        assertTrue(received, received.contains("\"name\":\"Max\",") && received.contains("\"totalGifts\":2"));
    }

    @Test
    public void aGiftTheServerFailsClosesTheSendingDialog() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        act(me, TestSupport.newUser("Anna", "female"), "1");
        PagerTestActivity pager = openProfile(openList(100, 1), "Anna");

        tap(pager.findViewById(R.id.img_btn_send_gift));
        pickGift(pager, "50");
        TestSupport.reset(); // the server no longer knows either user: it answers with an error
        tap(pager.findViewById(R.id.imgGiftSend));
        // Taken right after the tap, this is the sending dialog the tap opened.
        android.app.Dialog sending = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> alertShown(pager, "Oops something went wrong"));
        assertFalse(sending.isShowing());
    }

    @Test
    public void tooFewCreditsFlipsToBuy() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        act(me, TestSupport.newUser("Anna", "female"), "1");
        PagerTestActivity pager = openProfile(openList(100, 1), "Anna");

        tap(pager.findViewById(R.id.img_btn_send_gift));
        ViewFlipper flip = pager.findViewById(R.id.flipGifts);
        pickGift(pager, "500");
        // With 500 picked, the flipper still shows the gift panel (child 0).
        assertEquals(0, flip.getDisplayedChild());
        pickGift(pager, "50");
        // Adding 50 for 550 in total flips to the buy panel (child 1).
        assertEquals(1, flip.getDisplayedChild());
        tap(pager.findViewById(R.id.imgBuyCf));
        // The buy screen must be started for a result, or it would not show up here.
        ShadowActivity.IntentForResult buy = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(GoogleWalletActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(205, buy.requestCode);
    }

    /** Ticks the gift of that price in the pager's gift panel. */
    static void pickGift(PagerTestActivity pager, String price) {
        GridView gifts = pager.findViewById(R.id.grid_view);
        // Lets the gift panel open and lay out before its cells are read. Only laid-out cells are
        // searched, and a price with no cell throws an AssertionError naming it.
        settle(100);
        for (int i = 0; i < gifts.getChildCount(); i++) {
            View cell = gifts.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.txtGiftPrice)).getText().toString().equals(price)) {
                cell.findViewById(R.id.layoutSelectGift).performClick();
                return;
            }
        }
        throw new AssertionError("no gift costs " + price);
    }

    @Test
    public void reportNeedsAReasonAndReachesTheServer() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        act(me, TestSupport.newUser("Anna", "female"), "1");
        PagerTestActivity pager = openProfile(openList(100, 1), "Anna");

        View flag = pager.findViewById(R.id.action_flag);
        // The flag must be visible on another user's full profile.
        assertEquals(View.VISIBLE, flag.getVisibility());
        tap(flag);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Yes with an empty reason must only raise the reason alert.
        tap(dialog.findViewById(R.id.btnYes));
        assertTrue(alertShown(pager, "Please enter a reason"));
        ((EditText) dialog.findViewById(R.id.edtReason)).setText("fake profile");
        // The same dialog, now with a reason, sends the report; the test waits for the success
        // alert.
        tap(dialog.findViewById(R.id.btnYes));
        TestSupport.waitFor(() -> alertShown(pager, "Reported!"));
    }

    @Test
    public void searchFindsTheOneMatchingNameAndOpensItsProfile() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        // Type 2 actions fill list 200. Lowercase "bea" must match Bea alone, not Anna or Joanna.
        for (String name : new String[]{"Anna", "Bea", "Joanna"}) act(me, TestSupport.newUser(name, "female"), "2");
        MyGirdCrushesActivity list = openList(200, 3);

        search(list, "bea");
        SearchResultActivity result = (SearchResultActivity) TestSupport.startNext();
        RecyclerView grid = result.findViewById(R.id.lstSearchedFaces);
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Bea", cellName(grid, 0));
        openProfile(result, "Bea");
    }

    @Test
    public void aSearchStoppedWhileLoadingRunsAgainOnReturn() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        act(me, TestSupport.newUser("Bea", "female"), "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("clickedWhat", 200).putExtra("SEARCH_TEXT", "bea");
        ActivityController<SearchResultActivity> screen = Robolectric.buildActivity(SearchResultActivity.class, intent);
        // Stopped before the main looper runs, so the search has not been answered when the screen
        // leaves the foreground.
        screen.create().start().stop(); // the user switches away before the answer
        screen.restart().resume().visible();
        RecyclerView grid = screen.get().findViewById(R.id.lstSearchedFaces);
        // After restart and resume, the grid must still fill with the one match.
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Bea", cellName(grid, 0));
    }

    @Test
    public void aLongNameIsCutInMyFlushesAndTheInboxBeforeTheUpdateListCame() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male"); // no update list yet: no vipChar
        UserAuthModel meera = TestSupport.newUser("Meera Krishnamurthy", "female");
        // A message from Meera gives the inbox exactly one row.
        TestSupport.post("useraction/send_message", "fromUserId", meera.getUserId(), "toUserId", me.getUserId(), "message", "hi");
        act(me, meera, "2");

        // The 19-character name keeps its first 14 characters plus "...".
        assertEquals("Meera Krishnam...", cellName(openList(200, 1).findViewById(R.id.lstFaces), 0));
        ListView inbox = Robolectric.buildActivity(ChatActivity.class, new Intent()).setup().get().findViewById(R.id.lstChat);
        TestSupport.waitFor(() -> inbox.getChildCount() == 1);
        assertEquals("Meera Krishnam...", ((TextView) inbox.getChildAt(0).findViewById(R.id.txtChatName)).getText().toString());
    }

    @Test
    public void giftSearchFindsTheOneMatchingRowAndOpensItsProfile() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        // Each woman acts on Max with type 3 plus the lstGifts pair, so they fill his list 500.
        for (String name : new String[]{"Anna", "Bea", "Joanna"}) act(TestSupport.newUser(name, "female"), me, "3", "lstGifts", "1");
        MyGirdCrushesActivity list = openList(500, 3);

        search(list, "bea");
        SearchedGiftsActivity result = (SearchedGiftsActivity) TestSupport.startNext();
        ListView rows = result.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Bea", ((TextView) rows.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        // Clicking row 0 must open the pager on Bea.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        pagerOn("Bea");
    }
}
