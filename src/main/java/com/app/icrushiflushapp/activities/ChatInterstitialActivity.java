/*
 * Shows a full-screen interstitial ad from one of several ad networks while a pulsing loading
 * screen plays, then opens either a group chat or a one-to-one chat screen. Networks are tried in
 * the comma-separated order stored under "orderChat" in PrefsStore. Each network's listener calls
 * loadNextAd(false) when its ad fails, which advances to the next network, and the Google and
 * Facebook listeners call launchNextActivity when their ad is closed. When the order runs out,
 * loadNextAd records the skip and opens the chat without an ad. The callbacks share the adOrder
 * list, the adIndex cursor and the recipient extras read in onCreate, while the pulse animation
 * runs on its own, separate from ad loading.
 */
package com.app.icrushiflushapp.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.base.PollReceiver;
import de.hdodenhof.circleimageview.CircleImageView;
import com.app.icrushiflushapp.feedback.AdHelper;
import logging.core.AppLogger;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


public class ChatInterstitialActivity extends BaseActivity {

    /**
     * Three images that pulse one at a time; each animator set makes its image visible at start
     * and hides it again at end.
     */
    private ImageView pulseImageOne, pulseImageTwo, pulseImageThree;
    private CircleImageView profileImage;
    private TextView messageText;

    /**
     * Recipient details are read from the launching intent in onCreate and forwarded only when the
     * personal chat is opened; getStringExtra may replace these "" defaults with null, which
     * launchNextActivity handles through TextUtils.isEmpty.
     */
    private String toUserId = "";
    private String toUserName = "";
    private String toUserImage = "";

    /**
     * Chooses the screen opened after the ad: 102 opens PersonalChatActivity, and any other value,
     * including the default 101 used when the extra is absent, opens ChatActivity.
     */
    private int destinationCode;
    private InMobiInterstitial inMobiAd;

    private InterstitialAd googleAd;
    private com.facebook.ads.InterstitialAd facebookAd;

    /**
     * Rebuilt on every loadGoogleAd call and used only to pick that call's unit id.
     */
    private List<String> adUnitIds;

    /**
     * Set only by the InMobi display callback and cleared on the first dismissal after it, so a
     * repeated dismissal callback cannot advance adIndex twice.
     */
    private boolean interstitialShown = false;
    /**
     * Position in adOrder of the network currently being tried; loadNextAd(true) resets it to 0
     * and each loadNextAd(false) adds one.
     */
    private int adIndex = 0;
    /**
     * Network names parsed from preferences; it stays empty when no order is stored, and then no
     * ad is requested at all.
     */
    private List<String> adOrder = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toUserId = getIntent().getStringExtra("toUserID");
        toUserName = getIntent().getStringExtra("toUserName");
        toUserImage = getIntent().getStringExtra("toUserImage");
        // A missing "goingTo" extra falls back to 101, which sends the user to ChatActivity.
        destinationCode = getIntent().getIntExtra("goingTo", 101);
        setupViews();
    }

    private void setupViews() {

        // The split pattern trims whitespace around each comma, so "GOOGLE , FB" gives ["GOOGLE",
        // "FB"]; those names must then match the cases in loadNextAd exactly.
        if (!TextUtils.isEmpty(PrefsStore.getString("orderChat"))) {
            adOrder.addAll(Arrays.asList(PrefsStore.getString("orderChat").split("\\s*,\\s*")));
        }
        // Ad loading starts before the views are looked up; with an empty order this call already
        // opens the chat and finishes the activity, and the rest of this method still runs.
        loadNextAd(true);

        pulseImageOne = (ImageView) findViewById(R.id.imageView1);
        pulseImageTwo = (ImageView) findViewById(R.id.imageView2);
        pulseImageThree = (ImageView) findViewById(R.id.imageView3);
        // Posting to the view queues the animation start on the UI thread, so it begins after this
        // setup returns.
        pulseImageThree.post(new Runnable() {
            @Override
            public void run() {
                startPulseAnimation();
            }
        });
        profileImage = (CircleImageView) findViewById(R.id.imgview_heart_profile_pic);
        messageText = (TextView) findViewById(R.id.txtMsgs);
        messageText.setText(ICrushIFlushApp.getInstance().nextWelcomeMessage(ChatInterstitialActivity.this));
        AppUtils.applyRegularFont(ChatInterstitialActivity.this, messageText);
        // The profile picture is loaded by AppUtils under the "profImg" key into the round image
        // view.
        AppUtils.loadImageInto(ChatInterstitialActivity.this, profileImage, "profImg");
    }

    private void loadGoogleAd() {

        AppLogger.log("ChatAds", "Initializing google chat interstitial ad");

        // Each call builds a new ad object with its own listener, so an earlier attempt's
        // callbacks are not reused.
        googleAd = new InterstitialAd(ChatInterstitialActivity.this);

        // All five entries read the same string resource, so the random pick below always yields
        // that one unit id.
        adUnitIds = new ArrayList<>();
        adUnitIds.add(getString(R.string.ad_chat_inter_google));
        adUnitIds.add(getString(R.string.ad_chat_inter_google));
        adUnitIds.add(getString(R.string.ad_chat_inter_google));
        adUnitIds.add(getString(R.string.ad_chat_inter_google));
        adUnitIds.add(getString(R.string.ad_chat_inter_google));

        googleAd.setAdUnitId(AppUtils.pickRandomFromList(adUnitIds));
        googleAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_google_chat_inter_closed), false);
                // Closing the ad is the normal way out of this screen and opens the chosen chat.
                launchNextActivity();
                AppLogger.log("ChatAds", "google chat interstitial ad closed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // The click is reported with the ad's unit id and the stored user id.
                AdHelper.trackAdClick(googleAd.getAdUnitId(), PrefsStore.getString("userId"), ChatInterstitialActivity.this);
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_google_chat_inter_clicked), false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_google_chat_inter_no_fill), false);
                AppLogger.log("ChatAds", "Error loading google chat interstitial ad");
                // A load failure hands control back to loadNextAd, which moves to the next network
                // in the order.
                loadNextAd(false);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Every network's display callback writes the "showChatInter" flag and notifies
                // PollReceiver in the same way; the no-ad path in loadNextAd writes the flag too
                // but calls onInterstitialSkipped instead.
                PrefsStore.putBoolean("showChatInter", true);
                PollReceiver.onInterstitialShown(ChatInterstitialActivity.this);
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_google_chat_inter_show), false);
                AppLogger.log("Chat Ads - google chat interstitial ad opened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it loads, over the loading screen, with no user
                // action needed.
                googleAd.show();
                AppLogger.log("Chat Ads - Load google chat interstitial ad");
            }
        });

        try {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AppUtils.applyAdTargeting(adRequestBuilder);
            googleAd.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadFacebookAd() {
        AppLogger.log("ChatAds", "Initializing chat interstitial ad 2");
        // The Facebook placement id comes from a string resource, unlike the InMobi id, which is a
        // literal.
        facebookAd = new com.facebook.ads.InterstitialAd(ChatInterstitialActivity.this, getString(R.string.ad_facebook_chat_interstitial));
        facebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AppLogger.log("Displayed chat interstitial ad 2");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_chat_inter_show), false);
                PrefsStore.putBoolean("showChatInter", true);
                PollReceiver.onInterstitialShown(ChatInterstitialActivity.this);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AppLogger.log("Dismissed chat interstitial ad 2");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_chat_inter_clicked_no), false);
                // Dismissal opens the chosen chat, matching Google's onAdClosed.
                launchNextActivity();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                AppLogger.log("Chat Ads - onError " + adError.getErrorMessage());
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_chat_inter_no_fill), false);
                // An error moves on to the next network, the same as a Google load failure.
                loadNextAd(false);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AppLogger.log("ChatAds - Loaded chat interstitial ad 2");
                // The ad is shown immediately on load, as with Google.
                facebookAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                AppLogger.log("Clicked chat interstitial ad 2");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_chat_inter_clicked_yes), false);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AppLogger.log("ChatAds -- Inside On Logging Impressions Ad 2");
            }
        });
        try {
            if (facebookAd != null) {
                AppUtils.logMessage("ChatAds", "Loading chat ads");
                facebookAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three animator sets whose end listeners start each other in a ring; only the first
     * set is started here.
     */
    private void startPulseAnimation() {
        final AnimatorSet pulseSetThree = new AnimatorSet();
        final AnimatorSet pulseSetTwo = new AnimatorSet();
        final AnimatorSet pulseSetOne = new AnimatorSet();

        // Three, Two and One pulse one after another for 600 ms each, and the end of One restarts
        // Three, giving an 1800 ms cycle that runs until the activity is destroyed. Two grows to
        // 1.2x, the other two to 1.1x.
        pulseSetThree.playTogether(
                ObjectAnimator.ofFloat(pulseImageThree, "alpha", 0.5f, 1f, 0.5f).setDuration(600),
                ObjectAnimator.ofFloat(pulseImageThree, "scaleX", 1f, 1.1f, 1f).setDuration(600),
                ObjectAnimator.ofFloat(pulseImageThree, "scaleY", 1f, 1.1f, 1f).setDuration(600)
        );
        pulseSetTwo.playTogether(
                ObjectAnimator.ofFloat(pulseImageTwo, "alpha", 0.5f, 1f, 0.5f).setDuration(600),
                ObjectAnimator.ofFloat(pulseImageTwo, "scaleX", 1f, 1.2f, 1f).setDuration(600),
                ObjectAnimator.ofFloat(pulseImageTwo, "scaleY", 1f, 1.2f, 1f).setDuration(600)
        );
        pulseSetOne.playTogether(
                ObjectAnimator.ofFloat(pulseImageOne, "alpha", 0.5f, 1f, 0.5f).setDuration(600),
                ObjectAnimator.ofFloat(pulseImageOne, "scaleX", 1f, 1.1f, 1f).setDuration(600),
                ObjectAnimator.ofFloat(pulseImageOne, "scaleY", 1f, 1.1f, 1f).setDuration(600)
        );
        // Image three is made visible here as well as in its start listener, because that listener
        // is attached only after this first start.
        pulseImageThree.setVisibility(View.VISIBLE);
        pulseSetThree.start();

        pulseSetThree.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pulseImageThree.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulseImageThree.setVisibility(View.INVISIBLE);
                // The isDestroyed check breaks the ring once the activity is gone, so no further
                // sets start on the views of a destroyed activity.
                if (!isDestroyed()) pulseSetTwo.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        pulseSetTwo.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pulseImageTwo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulseImageTwo.setVisibility(View.INVISIBLE);
                if (!isDestroyed()) pulseSetOne.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        pulseSetOne.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pulseImageOne.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulseImageOne.setVisibility(View.INVISIBLE);
                if (!isDestroyed()) pulseSetThree.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Builds the intent for the chosen chat screen, starts it and finishes this activity; the lint
     * suppression covers the raw integer passed to setFlags.
     */
    @SuppressLint("WrongConstant")
    private void launchNextActivity() {
        Intent nextActivity;
        if (destinationCode == 102) {
            AppUtils.logMessage("ChatAds", "personal");
            nextActivity = new Intent(ChatInterstitialActivity.this, PersonalChatActivity.class);
            // Recipient extras are copied only when an id is present; with a null or empty id the
            // personal chat opens without them.
            if (!TextUtils.isEmpty(toUserId)) {
                nextActivity.putExtra("toUserID", toUserId);
                nextActivity.putExtra("toUserName", toUserName);
                nextActivity.putExtra("toUserImage", toUserImage);
            }
        } else {
            AppUtils.logMessage("ChatAds", "chat");
            nextActivity = new Intent(ChatInterstitialActivity.this, ChatActivity.class);
        }
        nextActivity.setFlags(67108880);
        // Passes on whether this activity was the root of its task when it left.
        nextActivity.putExtra("isRootTask", isTaskRoot());
        startActivity(nextActivity);
        // Finishing removes the loading screen from the back stack, so Back from the chat does not
        // return here.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session and the Google Analytics activity report started here are ended in
        // onStop.
        FlurryAgent.onStartSession(ChatInterstitialActivity.this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // A notification-open event is tracked only when this activity is the task root, and then
        // only for "extrasFrom" values 100 or 101, each with its own event.
        if (isTaskRoot() && (getIntent().getIntExtra("extrasFrom", 0) == 100)) {
            AnalyticsTracker.trackEvent(this.getResources().getString(R.string.log_akira_noti_open), false);
        } else if (isTaskRoot() && (getIntent().getIntExtra("extrasFrom", 0) == 101)) {
            AnalyticsTracker.trackEvent(this.getResources().getString(R.string.log_online_noti_open), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(ChatInterstitialActivity.this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Facebook ad is destroyed and the field cleared when the activity ends.
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }
    }

    private void loadInMobiAd() {
        // The InMobi ad is created once, with a literal placement id, and reused; later calls only
        // load it again.
        if (inMobiAd == null) {
            inMobiAd = new InMobiInterstitial(ChatInterstitialActivity.this, 1474687368789L, new InMobiInterstitial.InterstitialAdListener() {

                @Override
                public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    AppUtils.logMessage("TestAds inMObi", "onAdRewardActionCompleted");
                }

                @Override
                public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                    AppUtils.logMessage("TestAds inMObi", "onAdDisplayed");
                    // Marks that a display happened so the dismissal callback below will advance
                    // the order.
                    interstitialShown = true;
                    AnalyticsTracker.trackEvent(getString(R.string.log_ad_inmobi_inter_show), false);
                    PrefsStore.putBoolean("showChatInter", true);
                    PollReceiver.onInterstitialShown(ChatInterstitialActivity.this);
                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    AppUtils.logMessage("TestAds inMObi", "onAdDismissed");
                    AnalyticsTracker.trackEvent(getString(R.string.log_ad_inmobi_inter_closed), false);
                    // A dismissal with no display before it is tracked but otherwise ignored.
                    if (interstitialShown) {
                        interstitialShown = false;
                        loadNextAd(false);
                    }
                }

                @Override
                public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    AppUtils.logMessage("TestAds inMObi", "onAdInteraction");
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                    AppUtils.logMessage("TestAds inMObi", "onAdLoadSucceeded");
                    AppLogger.log("TestAds inMObi", "onAdLoadSucceeded");
                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    AppUtils.logMessage("Yo TestAds inMObi", "Yo onAdLoadFailed - " + inMobiAdRequestStatus.getMessage());
                    AppLogger.log("TestAds inMObi", "Yo onAdLoadFailed - " + inMobiAdRequestStatus.getMessage());
                    // A failed InMobi load moves on to the next network before the no-fill event
                    // is tracked.
                    loadNextAd(false);
                    AnalyticsTracker.trackEvent(getString(R.string.log_ad_inmobi_inter_no_fill), false);
                }

                @Override
                public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                    AppUtils.logMessage("TestAds inMObi", "onUserLeftApplication");
                    AnalyticsTracker.trackEvent(getString(R.string.log_ad_inmobi_inter_clicked), false);
                }
            });
        }

        if (inMobiAd != null) {
            inMobiAd.load();
            AppUtils.logMessage("TestAds inMObi", "mInMobiInterstitialAd is loading");
            AppLogger.log("TestAds inMObi", "mInMobiInterstitialAd is loading");
        } else {
            AppUtils.logMessage("TestAds inMObi", "mInMobiInterstitialAd is null");
        }
    }

    // Tries the next ad network from the configured order; opens the chat once all have been tried.
    private void loadNextAd(boolean isFirst) {

        // The first call starts from the beginning of the order; every later call comes from a
        // failure callback and moves one step on.
        if (isFirst) {
            adIndex = 0;
        } else {
            adIndex++;
        }

        // With the order ["GOOGLE", "FB"], a Google failure gives index 1 and loads FB; an FB
        // failure gives index 2, which equals the size, so this branch runs. An empty order
        // reaches it on the first call with index 0.
        if (adIndex >= adOrder.size()) {
            PrefsStore.putBoolean("showChatInter", true);
            PollReceiver.onInterstitialSkipped(this);
            launchNextActivity();
            AppUtils.logMessage("TestAds Native Ads adTobeShown", "Returning -- " + adIndex);
            return;
        }

        try {

            String adName = adOrder.get(adIndex);
            AppUtils.logMessage("TestAds Loading Ads adTobeShown", adName + " -- " + adIndex);
            AppLogger.log("TestAds Loading Ads adTobeShown", "" + adName);

            // Names are matched case-sensitively; any other entry, such as "google", falls to
            // default and is skipped by recursing with the next index. The recursion ends because
            // each call raises adIndex by one until it reaches the size.
            switch (adName) {
                case "GOOGLE":
                    loadGoogleAd();
                    break;
                case "FB":
                    loadFacebookAd();
                    break;
                case "INMOBI":
                    loadInMobiAd();
                    break;
                default:
                    loadNextAd(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
