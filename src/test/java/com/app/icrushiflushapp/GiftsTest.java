/*
 * Checks AllGiftsActivity's gift lists against gifts recorded on the server through ListsTest.act.
 * It covers the sent tab with its per-user counts, ad banner and search filter, the received tab
 * seen as the other user, and the search key that opens SearchedGiftsActivity. Both tests end by
 * clicking a row and using ListsTest.pagerOn to check that the pager opened on that user.
 */
package com.app.icrushiflushapp;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.icrushiflushapp.activities.AllGiftsActivity;
import com.app.icrushiflushapp.activities.SearchedGiftsActivity;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.profile.ReceivedGiftsFragment;
import com.app.icrushiflushapp.profile.SentGiftsFragment;
import com.app.icrushiflushapp.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 6: the received and sent gift lists. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    /**
     * Looks for the tab among the fragments the activity's fragment manager holds and returns its
     * list. The fragment's view must already exist, and the test fails if the tab was never added.
     */
    private static ListView rows(AllGiftsActivity gifts, Class<? extends Fragment> tab) {
        for (Fragment fragment : gifts.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return fragment.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * Reads a text field from a laid-out row, so the index counts visible children only.
     */
    private static String row(ListView rows, int i, int field) {
        return ((TextView) rows.getChildAt(i).findViewById(field)).getText().toString();
    }

    @Test
    public void sentAndReceivedTabsShowTheGiftFilterAndOpenThePager() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        UserAuthModel anna = TestSupport.newUser("Anna", "female");
        // Two gifts to one user and one to another give two sent rows; the user with two gifts is
        // at row 1 with count 2.
        ListsTest.act(me, anna, "3", "lstGifts", "1,2");
        ListsTest.act(me, TestSupport.newUser("Bea", "female"), "3", "lstGifts", "1");
        // With both flags on, the sent tab's banner area must end with an ad view.
        PrefsStore.putBoolean("showAds", true);
        PrefsStore.putBoolean("fb_showGiftSentAd", true);

        AllGiftsActivity gifts = Robolectric.buildActivity(AllGiftsActivity.class).setup().get();
        ListView sent = rows(gifts, SentGiftsFragment.class);
        TestSupport.waitFor(() -> sent.getChildCount() == 2);
        assertEquals("Anna", row(sent, 1, R.id.txtName));
        assertEquals("2", row(sent, 1, R.id.txtGiftsCount));
        ViewGroup banner = ((ViewGroup) sent.getParent().getParent()).findViewById(R.id.layoutAds);
        assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof com.facebook.ads.AdView);

        ((EditText) gifts.findViewById(R.id.edtSearch)).setText("ann");
        // The filter gets 100 ms to apply before the rows are counted.
        ListsTest.settle(100);
        assertEquals(1, sent.getChildCount());
        sent.performItemClick(sent.getChildAt(0), 0, 0);
        ListsTest.pagerOn("Anna");

        // Changing the stored user id makes a newly built activity load the other user's lists,
        // where the sender shows once under received.
        PrefsStore.putString("userId", anna.getUserId());
        AllGiftsActivity theirs = Robolectric.buildActivity(AllGiftsActivity.class).setup().get();
        ListView received = rows(theirs, ReceivedGiftsFragment.class);
        TestSupport.waitFor(() -> received.getChildCount() == 1);
        assertEquals("Max", row(received, 0, R.id.txtName));
    }

    @Test
    public void searchKeyFindsTheOneMatchingSenderAndOpensItsProfile() {
        TestSupport.reset();
        UserAuthModel me = TestSupport.signInLoaded("Max", "male");
        for (String name : new String[]{"Anna", "Bea"}) ListsTest.act(TestSupport.newUser(name, "female"), me, "3", "lstGifts", "1");
        AllGiftsActivity gifts = Robolectric.buildActivity(AllGiftsActivity.class).setup().get();
        TestSupport.waitFor(() -> rows(gifts, ReceivedGiftsFragment.class).getChildCount() == 2);

        ListsTest.search(gifts, "anna");
        ListView found = ((SearchedGiftsActivity) TestSupport.startNext()).findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> found.getChildCount() == 1);
        assertEquals("Anna", row(found, 0, R.id.txtName));
        found.performItemClick(found.getChildAt(0), 0, 0);
        ListsTest.pagerOn("Anna");
    }
}
