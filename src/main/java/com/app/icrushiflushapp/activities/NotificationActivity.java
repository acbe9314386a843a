/*
 * Presents a pager of notification cards in which the user cannot swipe, each card rendered by a
 * fragment chosen from its type (1, 2 or 3). The Intent's updates code decides how the list is
 * filled: from the notifications already held by the application object, or from network requests.
 * Request responses arrive in onResponse tagged with the numeric type given when each request was
 * built. Each response is stored on the application object and appended to this activity's list,
 * then the adapter is refreshed and the screen closes if nothing was gathered. Back presses jump
 * to the first card of the next type; when none remains they clear the notification flags, start a
 * summary screen for any pending update list, close and check the location permission.
 */
package com.app.icrushiflushapp.activities;

import com.android.volley.request.GsonRequest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.custom.VerticalDepthPageTransformer;
import com.app.icrushiflushapp.custom.UnscrollableViewPager;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.GiftRecArrayModel;
import com.app.icrushiflushapp.models.MutualArrayModel;
import com.app.icrushiflushapp.models.NotificationModel;
import com.app.icrushiflushapp.models.UpdatesModel;
import com.app.icrushiflushapp.profile.MutualCrushFragment;
import com.app.icrushiflushapp.profile.NotificationDetailFragment;
import com.app.icrushiflushapp.profile.ReceivedGiftFragment;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.DurationScroller;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends BaseActivity implements RequestCodeListeners.ErrorListener,
        RequestCodeListeners.Listener {

    public static final String TAG = NotificationActivity.class.getSimpleName();
    private NotificationPagerAdapter pagerAdapter;
    private UnscrollableViewPager viewPager;
    /**
     * Cards backing the pager; the adapter reads this list directly by position, so every change
     * must be followed by notifyDataSetChanged.
     */
    private List<NotificationModel> notifications;
    private LinearLayout progressBar;
    /**
     * Set only when the reflection in onCreate succeeds; the back-press jumps change its duration
     * around each setCurrentItem call.
     */
    private DurationScroller scroller;
    /**
     * Replaced in onCreate by the Intent's updates code, or 0 when the extra is absent, which
     * selects the loading path in onCreate and onResponse; onBackPressed later reuses it to hold
     * the card type it is searching for.
     */
    private int notificationType = 1;
    private boolean loading = false;
    /**
     * Kept so onDestroy can cancel pending mutual and gift requests.
     */
    private GsonRequest<MutualArrayModel> mutualRequest;
    private GsonRequest<GiftRecArrayModel> giftRequest;
    private GsonRequest<UpdatesModel> updatesRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.onStartSession(this);

        notifications = new ArrayList<>();
        pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager());
        viewPager = (UnscrollableViewPager) findViewById(R.id.pager);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new VerticalDepthPageTransformer(this));
        viewPager.setAdapter(pagerAdapter);

        progressBar = (LinearLayout) findViewById(R.id.mProgressBar);

        // Swap the pager's scroller to control the page transition speed
        try {
            Field scrollerField;
            // Depends on ViewPager keeping a private field named mScroller; any of the caught
            // exceptions leaves the default scroller in place.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new DurationScroller(viewPager.getContext(), new AccelerateInterpolator());
            // 300 ms is the normal page transition; onBackPressed drops to 200 ms for its jumps
            // and then restores this value.
            scroller.setDuration(300);
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        if (getIntent() != null) {
            // Defaults to 0, so a missing extra falls through to the final else branch.
            notificationType = getIntent().getIntExtra("updates", 0);
            Log.v("Noti type", notificationType + "");
        }
        // Code 223 shows the application's stored notifications directly without any request.
        if (notificationType == 223) {
            progressBar.setVisibility(View.GONE);
            notifications.addAll(ICrushIFlushApp.getInstance().getNotifications());
            pagerAdapter.notifyDataSetChanged();
            // finish does not return, so onCreate continues to the log line below before the
            // activity closes.
            if (notifications.size() <= 0) {
                finish();

            }

            Log.v("Noti type", "its a amatch");
        } else if (notificationType == 102 ||
                notificationType == 103) {
            // Codes 102 and 103 fetch the general updates list first (request type 7); 101 goes
            // straight to the mutual list (type 25).
            requestUpdates();
        } else if (notificationType == 101) {
            requestMutualUpdates();
        }
        // Served by Bonus and Gift
        else {
            if (ICrushIFlushApp.getInstance().getNotifications() != null) {
                for (NotificationModel noti : ICrushIFlushApp.getInstance().getNotifications()) {
                    Picasso.with(NotificationActivity.this).load(noti.getImageUrl());
                }
            }
            //Serve only bonus
            Log.v("Mutual", "Else" + PrefsStore.getBoolean("hasBonus") + PrefsStore.getBoolean("hasCrushWithGifts") + PrefsStore.getBoolean("hasMutual"));
            // Preference flags pick what else to fetch: bonus alone needs nothing more, gifts take
            // priority over mutual, and when both gifts and mutual are set the mutual request is
            // chained from the type-26 response.
            if (PrefsStore.getBoolean("hasBonus") &&
                    !PrefsStore.getBoolean("hasMutual") &&
                    !PrefsStore.getBoolean("hasCrushWithGifts")) {

                Log.v("Mutual", "Else bonus");
                notifications.addAll(ICrushIFlushApp.getInstance().getNotifications());
                pagerAdapter.notifyDataSetChanged();
                if (notifications.size() <= 0) {

                    finish();
                }
                progressBar.setVisibility(View.GONE);
            } else {
                //bonus and gift
                notifications.addAll(ICrushIFlushApp.getInstance().getNotifications());
                pagerAdapter.notifyDataSetChanged();
                //if bonus and gift and mutual crushes
                if (PrefsStore.getBoolean("hasCrushWithGifts")) {
                    requestGiftUpdates(PrefsStore.getInt("crushWithGiftCount"));
                    Log.v("Mutual", "Got a gift");
                } else if (PrefsStore.getBoolean("hasMutual")) {
                    Log.v("Mutual", "Got a mutual Match");
                    requestMutualUpdates();
                } else {
                    // No flag asks for more data, so the stored notifications are the final list.
                    progressBar.setVisibility(View.GONE);
                    if (notifications.size() <= 0) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * The path is built from the application's update time, the stored user id and the app version
     * code; the answer comes back through onResponse as type 7.
     */
    private void requestUpdates() {
        String updateUrl = "http://api.service.example:8082/app-rest/index.php/userprofile/updatelist/" +
                ICrushIFlushApp.getInstance().getUpdateTime() +
                "/" + PrefsStore.getString("userId") +
                "/" + AppUtils.getAppVersionCode(NotificationActivity.this);
        Log.d(TAG, "Get updates: updatelist");
        updatesRequest = new GsonRequest<>(Request.Method.GET,
                updateUrl, this, this, 7, UpdatesModel.class);
        ICrushIFlushApp.getInstance().getRequestQueue().add(updatesRequest);
    }

    /**
     * The request is queued only when a connection is reported; otherwise an alert is shown and no
     * response follows.
     */
    private void requestMutualUpdates() {
        if (AdHelper.isNetworkConnected(NotificationActivity.this)) {
            String mutualUrl = "http://api.service.example:8082/app-rest/index.php/useractiondetails/mutualcrushupdateslist/" +
                    PrefsStore.getString("userId");
            this.mutualRequest = new GsonRequest<>(Request.Method.GET,
                    mutualUrl, this, this, 25, MutualArrayModel.class);
            ICrushIFlushApp.getInstance().getRequestQueue().add(this.mutualRequest);
        } else {
            AdHelper.showAlert(NotificationActivity.this, getString(R.string.no_internet));
        }
    }

    /**
     * Same pattern as requestMutualUpdates, but for the gift list, answered with request type 26.
     */
    private void requestGiftUpdates(int receivedCount) {
        if (AdHelper.isNetworkConnected(NotificationActivity.this)) {
            String giftUrl = "http://api.service.example:8082/app-rest/index.php/useractiondetails/giftrecievedupdateslist/" + PrefsStore.getString("userId");
            this.giftRequest = new GsonRequest<>(Request.Method.GET,
                    giftUrl, this, this, 26, GiftRecArrayModel.class);
            ICrushIFlushApp.getInstance().getRequestQueue().add(this.giftRequest);
        } else {
            AdHelper.showAlert(NotificationActivity.this, getString(R.string.no_internet));
        }
    }

    /**
     * Advances one card or, on the last card, runs the back-press logic so both end the same way;
     * with 3 cards at index 2, the check 2 < 2 fails and onBackPressed runs.
     */
    public void showNextPage() {
        try {
            if (viewPager.getCurrentItem() < this.notifications.size() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                this.onBackPressed();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves to the first card whose type is one higher than the current card's; if none exists it
     * tries the type after that, and types stop at 3. Example: on a type-1 card in a list holding
     * types 1 and 3 only, notificationType becomes 2, the scan reaches the last index without a
     * match, the value becomes 3, and the inner scan jumps to the first type-3 card. From a type-3
     * card the value 4 exceeds 3 and the screen closes at once.
     */
    @Override

    public void onBackPressed() {

        if (notifications != null && notifications.size() > 0) {
            notificationType = notifications.get(viewPager.getCurrentItem()).getType();
            notificationType += 1;
            if (notificationType > 3) {
                ICrushIFlushApp.getInstance().clearNotificationFlags(NotificationActivity.this);
                notifyPendingUpdates();
                finish();
                checkLocationPermission();
                return;
            }
            boolean nextTabFound = false;
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).getType() == notificationType) {
                    nextTabFound = true;
                    // Shortens the transition to 200 ms for this jump, then returns it to 300 for
                    // ordinary paging.
                    scroller.setDuration(200);
                    viewPager.setCurrentItem(i);
                    scroller.setDuration(300);
                    break;
                }
                // Runs only after the last index failed to match, so the type-plus-two search
                // happens at most once; its break leaves only the inner loop, but the outer loop
                // ends anyway because i is already the last index.
                if (i == notifications.size() - 1 && !nextTabFound) {
                    notificationType += 1;
                    if (notificationType <= 3) {
                        for (int j = 0; j < notifications.size(); j++) {
                            if (notifications.get(j).getType() == notificationType) {
                                nextTabFound = true;
                                scroller.setDuration(200);
                                viewPager.setCurrentItem(j);
                                scroller.setDuration(300);
                                break;
                            }
                        }
                    }
                }
            }
            // Neither search found a card, so the same closing steps run as when the type passes
            // 3.
            if (!nextTabFound) {
                ICrushIFlushApp.getInstance().clearNotificationFlags(NotificationActivity.this);
                notifyPendingUpdates();
                finish();
                checkLocationPermission();
            }
        } else {
            // With no cards, back performs the same closing steps directly.
            ICrushIFlushApp.getInstance().clearNotificationFlags(NotificationActivity.this);
            notifyPendingUpdates();
            finish();
            checkLocationPermission();
        }
    }

    private void checkLocationPermission() {
        AppUtils.checkPermissionLocation(NotificationActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flags are cleared here as well, so they are reset even when the activity ends without a
        // back press.
        ICrushIFlushApp.getInstance().clearNotificationFlags(NotificationActivity.this);
        AppUtils.cancelRequest(mutualRequest);
        AppUtils.cancelRequest(giftRequest);
    }

    /**
     * A failure of any of the three request types shows an alert and closes the screen.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        AppUtils.dismissProgressDialog();
        AdHelper.showAlert(NotificationActivity.this, "User Data not found");
        finish();
    }

    @Override
    public void onResponse(Object response, int requestType) {
        // A null body is treated as nothing to show.
        if (response == null) {
            progressBar.setVisibility(View.GONE);
            finish();
            return;
        }

        // Stores the whole updates object on the application and, when the bonus status is set and
        // the list is non-empty, adds the bonuses to the stored notifications and preloads their
        // images into temporary views.
        if (requestType == 7) {
            UpdatesModel updates = (UpdatesModel) response;
            ICrushIFlushApp.getInstance().setUpdates(updates);
            if (updates.isBonusStatus()) {
                NotificationModel[] bonuses = updates.getBonusList();
                if (bonuses.length > 0) {
                    ICrushIFlushApp.getInstance().addCrushNotifications(Arrays.asList(bonuses));
                    for (NotificationModel noti : ICrushIFlushApp.getInstance().getNotifications()) {
                        Picasso.with(NotificationActivity.this).load(noti.getImageUrl()).into(new ImageView(this));
                    }
                }
            }
            // On the 102/103 path, with no gifted crushes the stored notifications are shown now;
            // otherwise the mutual flag and gift count are saved and a gift request follows, so
            // the pager fills only when the type-26 response arrives.
            if (notificationType == 102 ||
                    notificationType == 103) {
                if (!updates.isCountNewCrushRecievedWithGift()) {
                    //New crush without gift
                    ICrushIFlushApp.getInstance().updatesPage.clear();
                    notifications.addAll(ICrushIFlushApp.getInstance().getNotifications());
                    pagerAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    if (notifications.size() <= 0) {

                        finish();
                    }
                } else {
                    if (updates.isNewMutualCrush()) {
                        PrefsStore.putBoolean("hasMutual", true);
                    }
                    PrefsStore.putInt("crushWithGiftCount", updates.getCountNewCrushRecievedWithGift());
                    if (updates.isCountNewCrushRecievedWithGift()) {
                        PrefsStore.putInt("crushWithGiftCount", updates.getCountNewCrushRecievedWithGift());
                        PrefsStore.putBoolean("hasCrushWithGifts", true);
                        requestGiftUpdates(updates.getCountNewCrushRecievedWithGift());
                    }
                }
            }
        } else if (requestType == 25) {
            MutualArrayModel mutual = (MutualArrayModel) response;
            // With the CRUSHMUTUAL extra the mutual list is not added anywhere; only the third
            // update page is cleared and the cards already present are shown.
            if (getIntent() != null && getIntent().getBooleanExtra("CRUSHMUTUAL", false)) {
                Log.v("Mutal", "Response Crushflush");
                ICrushIFlushApp.getInstance().updatesPageThree.clear();
                pagerAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                if (notifications.size() <= 0) {

                    finish();
                }
            } else {
                // Mutual entries go both to the application's chat notifications and to this
                // pager; clearing updatesPageThree keeps notifyPendingUpdates from offering them
                // again.
                ICrushIFlushApp.getInstance().addChatNotifications(mutual.getMutualList());

                Log.v("Mutal", "Response - " + mutual.getMutualList().size());

                for (NotificationModel noti : mutual.getMutualList()) {
                    Picasso.with(NotificationActivity.this).load(noti.getImageUrl());
                }

                ICrushIFlushApp.getInstance().updatesPageThree.clear();
                notifications.addAll(mutual.getMutualList());
                pagerAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                if (notifications.size() <= 0) {


                    finish();
                }
            }
        } else if (requestType == 26) {
            GiftRecArrayModel bonusWithGifts = (GiftRecArrayModel) response;
            // Gift entries are stored on the application as bonus notifications, and
            // updatesPageTwo is cleared so no gift summary is offered on close.
            ICrushIFlushApp.getInstance().addBonusNotifications(bonusWithGifts.getLstGiftRecWithCrush());

            for (NotificationModel noti : bonusWithGifts.getLstGiftRecWithCrush()) {
                Picasso.with(NotificationActivity.this).load(noti.getImageUrl());
            }

            Log.v("Gifts ", "Response - " +
                    bonusWithGifts.
                            getLstGiftRecWithCrush().
                            size());
            //Replace this list with new updates
            ICrushIFlushApp.getInstance().updatesPageTwo.clear();
            // On the 102/103 path the pager is filled from the application's stored notifications.
            // On the other paths only the gift entries are appended, and when mutual is flagged
            // the mutual request follows and its response hides the progress bar.
            if (notificationType == 102 ||
                    notificationType == 103) {
                progressBar.setVisibility(View.GONE);
                ICrushIFlushApp.getInstance().updatesPageTwo.clear();

                notifications.addAll(ICrushIFlushApp.getInstance().getNotifications());
                pagerAdapter.notifyDataSetChanged();
                if (notifications.size() <= 0) {


                    finish();
                }

            } else if (PrefsStore.getBoolean("hasMutual")) {
                ICrushIFlushApp.getInstance().updatesPageTwo.clear();

                notifications.addAll(bonusWithGifts.getLstGiftRecWithCrush());
                pagerAdapter.notifyDataSetChanged();
                requestMutualUpdates();
            } else {

                ICrushIFlushApp.getInstance().updatesPageTwo.clear();
                notifications.addAll(bonusWithGifts.getLstGiftRecWithCrush());
                pagerAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
                if (notifications.size() <= 0) {


                    finish();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Ends the analytics sessions begun in onCreate and onStart, then checks the location
        // permission again.
        FlurryAgent.onEndSession(this);

        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        super.onStop();
        checkLocationPermission();
    }

    /**
     * Builds a new fragment for each position from the card's type: 1 gives the detail fragment, 2
     * the received-gift fragment and 3 the mutual-crush fragment. Only the POSITION argument is
     * passed, not the card itself.
     */
    class NotificationPagerAdapter extends FragmentStatePagerAdapter {
        public NotificationPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            if (notifications.get(position).getType() == 1) {
                fragment = new NotificationDetailFragment();
            } else if (notifications.get(position).getType() == 3) {
                fragment = new MutualCrushFragment();
            } else if (notifications.get(position).getType() == 2) {
                fragment = new ReceivedGiftFragment();
            }

            Bundle args = new Bundle();
            args.putInt("POSITION", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the live list, so the count changes as soon as cards are appended and
            // notifyDataSetChanged is called.
            return notifications.size();
        }

    }


    /**
     * The summary screen receives only the update code and the message text.
     */
    private void startUpdatesActivity(int updateType, String updateMsg) {
        Intent intent = new Intent(getApplicationContext(), CheckForUpdatesActivity.class);
        intent.putExtra("UPDATE_TYPE", updateType);
        intent.putExtra("UPDATE_MSG", updateMsg);
        startActivity(intent);
    }

    /**
     * Checks the three pending lists in order and starts the summary only for the first non-empty
     * one. A single entry shows its own message, while more show the count and a label; for
     * example, 3 entries in updatesPageTwo give "3 " followed by the gifts summary string, with
     * code 103.
     */
    private void notifyPendingUpdates() {
        if (ICrushIFlushApp.getInstance().updatesPage.size() > 0) {
            startUpdatesActivity(102,
                    ICrushIFlushApp.getInstance().updatesPage.size() > 1 ?
                            ICrushIFlushApp.getInstance().updatesPage.size() + " " + getString(R.string.summary_bonuses) :
                            ICrushIFlushApp.getInstance().updatesPage.get(0).getNotiMsg());
        } else if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 0) {
            startUpdatesActivity(103,
                    ICrushIFlushApp.getInstance().updatesPageTwo.size() > 1 ?
                            ICrushIFlushApp.getInstance().updatesPageTwo.size() + " " + getString(R.string.summary_gifts) :
                            ICrushIFlushApp.getInstance().updatesPageTwo.get(0).getNotiMsg());
        } else if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 0) {
            startUpdatesActivity(101,
                    ICrushIFlushApp.getInstance().updatesPageThree.size() > 1 ?
                            ICrushIFlushApp.getInstance().updatesPageThree.size() + " " + getString(R.string.summary_crushes) :
                            ICrushIFlushApp.getInstance().updatesPageThree.get(0).getNotiMsg());
        }
    }

    /**
     * Map responses are ignored; every handled response comes through the Object overload.
     */
    @Override
    public void onResponse(Map map, int requestType) {
    }
}
