/*
 * Runs the invite-and-share screen. On creation it posts a request for the user's share details,
 * caches the returned bonus figures in PrefsStore and shows them, builds the text to share, and
 * may open a shout-out popup whose content depends on whether the server reports an active invite.
 * Every network reply comes back through the single onResponse, which routes it by id: 49 for
 * share details, 50 for invited friends who joined, and 53 for the share-bonus result. Tapping a
 * share label launches a text share and sets the shareAward flag, which onActivityResult checks
 * before asking for the bonus. Any error reply closes the screen.
 */
package com.app.icrushiflushapp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.FriendsAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.touch.AppDataRequests;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.models.FriendsModel;
import com.app.icrushiflushapp.models.FriendsResponseModel;
import com.app.icrushiflushapp.models.ShareAppModel;
import com.app.icrushiflushapp.models.ShareAppResponseModel;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.HtmlListTagHandler;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity implements OnClickListener, RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {
    private Toolbar toolbar;
    private boolean shoutOutEnabled = true;
    private boolean helpShown = false;
    private boolean invitePending = false;
    private boolean shareAwardPending = false;
    private LinearLayout progressLayout;
    private LinearLayout tapDetailsLayout;
    private TextView whatsappView;
    private TextView facebookView;
    private TextView shareTitleView;
    private TextView referralEarnedView;
    private TextView friendCountView;
    private TextView bonusEarnedView;
    private FrameLayout successButton;
    private WeakReference<ShareActivity> activityRef;
    private FriendsAdapter friendsAdapter;
    private List<FriendsModel> friendsList = new ArrayList<>();
    /**
     * A single reply of any request type is taken to be fatal, because onErrorResponse finishes
     * the activity whichever request failed.
     */
    private int counter = 0;
    private String shareText;
    private TextView dialogTitleView;
    private GsonRequest<ShareAppResponseModel> shareAppRequest;
    private GsonRequest<FriendsResponseModel> friendsRequest;
    /**
     * Stays false unless a share-details reply both flags the invite as active and carries a
     * non-empty invite message. It selects which content showShoutOutPopup puts in the dialog.
     */
    private boolean inviteActive;
    private ImageView bellImageView;
    private ImageView bellRingImageView;
    /**
     * Set from the "isCompulsory" intent extra. When true, the popup is shown without asking the
     * app-level shouldShowShoutOut check.
     */
    private boolean compulsory = false;
    /**
     * Set from the "dontShow" intent extra. It swallows exactly one call to showShoutOutPopup and
     * then clears itself, so later calls can show the popup.
     */
    private boolean suppressPopup = false;
    private Dialog friendsDialog;
    private TextView shoutOutHeaderView;
    private TextView shoutOutTextView;
    private TextView shoutOutFooterView;
    private FrameLayout gotItButton;
    private Dialog shoutOutDialog;

    public boolean getInviteActive() {
        return inviteActive;
    }

    public void setInviteActive(boolean inviteActive) {
        this.inviteActive = inviteActive;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held weakly so that the asynchronous share-details reply can check whether the activity
        // still exists and is not finishing before it opens the popup.
        activityRef = new WeakReference(this);

        SpannableString title = new SpannableString(getString(R.string.title_share));
        // Spans the whole title, from 0 to its length, so every character of the toolbar title
        // uses the custom Roboto typeface.
        title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_yellow)));

        setNavigationIconRes(R.drawable.ic_black_arrow);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both flags only ever switch on here. A missing extra defaults to false and leaves the
        // field defaults unchanged.
        if (getIntent().getBooleanExtra("isCompulsory", false)) {
            compulsory = true;
        }
        if (getIntent().getBooleanExtra("dontShow", false)) {
            suppressPopup = true;
        }
        // Order matters. The views must be bound before the share-details reply writes to them,
        // and shoutOutDialog must exist before that reply reaches showShoutOutPopup.
        bindViews();
        loadShareDetails();
        initShoutOutDialog();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void loadFriends() {
        // When offline, only an alert is shown and the spinner stays hidden, so no friends dialog
        // appears.
        if (AdHelper.isNetworkConnected(this)) {
            progressLayout.setVisibility(View.VISIBLE);
            // The id 50 passed here is what onResponse uses to send the reply to the
            // friends-dialog branch.
            friendsRequest =
                    new GsonRequest<FriendsResponseModel>(Request.Method.POST, "http://api.service.example:8082/app-rest/index.php/userfunctions/invitedfriendsjoined",
                            this,
                            this,
                            50, FriendsResponseModel.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", PrefsStore.getString("userId"));
            friendsRequest.setParams(params);

            AppUtils.setRetryPolicy(friendsRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(friendsRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // friendsRequest stays null unless the details row was tapped. Cancelling both requests
        // keeps replies from reaching views of a destroyed activity.
        AppUtils.cancelRequest(friendsRequest);
        AppUtils.cancelRequest(shareAppRequest);
    }

    private void loadShareDetails() {
        if (AdHelper.isNetworkConnected(this)) {
            // Id 49 routes the reply to the share-details branch of onResponse. The userId and
            // applicationType are sent as POST form parameters.
            shareAppRequest =
                    new GsonRequest<ShareAppResponseModel>(Request.Method.POST, "http://api.service.example:8082/app-rest/index.php/userfunctions/getappsharedetails",
                            this,
                            this,
                            49, ShareAppResponseModel.class);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", PrefsStore.getString("userId"));
            params.put("applicationType", "ANDROID");
            shareAppRequest.setParams(params);
            AppUtils.setRetryPolicy(shareAppRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(shareAppRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    private String[] sharingApps = {
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.google.android.talk",
            "com.bsb.hike",
            "com.tencent.mm",
            "com.viber.voip",
            "jp.naver.line.android",
            "com.google.android.apps.docs",
            "com.google.android.gm"};

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back key, including its analytics event. The item is
        // then still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    private void bindViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progressBar);
        tapDetailsLayout = (LinearLayout) findViewById(R.id.layoutTap4Details);
        whatsappView = (TextView) findViewById(R.id.txtWhatsapp);
        facebookView = (TextView) findViewById(R.id.txtFb);
        whatsappView.setOnClickListener(this);
        facebookView.setOnClickListener(this);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pg);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_yellow), PorterDuff.Mode.SRC_IN);
        shareTitleView = (TextView) findViewById(R.id.txtShareTitle);
        referralEarnedView = (TextView) findViewById(R.id.txtReferalEarned);
        friendCountView = (TextView) findViewById(R.id.txtFrndCount);
        bonusEarnedView = (TextView) findViewById(R.id.txtBonusEarned);
        AppUtils.applyRegularFont(this, shareTitleView);
        AppUtils.applyRegularFont(this, friendCountView);
        AppUtils.applyRegularFont(this, bonusEarnedView);
        AppUtils.applyRegularFont(this, referralEarnedView);
        // Fills the labels from values cached by an earlier visit, so the last known figures show
        // before the network reply arrives. If there is no cached invite bonus, the labels keep
        // their layout text.
        if (!TextUtils.isEmpty(PrefsStore.getString("inviteBonus"))) {
            try {
                shareTitleView.setText(PrefsStore.getString("inviteBonus") + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            friendCountView.setText(PrefsStore.getString("invitedFriends") + "");
            bonusEarnedView.setText(PrefsStore.getString("inviteBonusEarned") + "");
        }
        tapDetailsLayout.setOnClickListener(this);
    }

    /**
     * max is the number of joined friends the server counts toward the goal. Each call inflates a
     * new view and builds a new Dialog.
     */
    private void showFriendsDialog(int max) {
        View view = getLayoutInflater().inflate(R.layout.dialog_frnds, null);
        dialogTitleView = (TextView) view.findViewById(R.id.lblTitle);
        AppUtils.applyHeadingFont(this, dialogTitleView);
        friendsDialog = new Dialog(this, R.style.PauseDialog);
        friendsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        friendsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        friendsDialog.setContentView(view);
        friendsDialog.setCanceledOnTouchOutside(false);


        ListView friendsListView = (ListView) view.findViewById(R.id.lstFrnds);
        View emptyView = view.findViewById(android.R.id.empty);
        friendsListView.setEmptyView(emptyView);
        View header = new View(this);
        // An empty view is added as the list header.
        friendsListView.addHeaderView(header);
        getResources().getStringArray(R.array.welcome_msgs);
        // The adapter holds the same list object that the id 50 reply clears and refills in place.
        friendsAdapter = new FriendsAdapter(this, friendsList);
        friendsListView.setAdapter(friendsAdapter);
        // The footer only appears while the goal is unmet. For example, with max 5 and 3 friends,
        // createFooterView gets 2 and shows "2 more to go!".
        if (friendsList.size() < max) {
            View footer = createFooterView(max - friendsList.size());
            friendsListView.addFooterView(footer);
        }

        successButton = ((FrameLayout) view.findViewById(R.id.btnSuccess));
        successButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        friendsDialog.dismiss();
                    }
                });

        // Cancelling, for example with the back key, goes through the success button's click, so
        // both ways close the dialog through one dismiss. Taps outside are ignored because
        // setCanceledOnTouchOutside is false.
        friendsDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        successButton.performClick();
                    }
                });


        friendsDialog.show();
    }

    private View createFooterView(int remaining) {
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_freinds, null, false);
        TextView textView = (TextView) footer.findViewById(R.id.txtFooter);
        textView.setText(remaining + " more to go!");
        return footer;
    }

    /**
     * Caches the server figures as strings and refreshes the three labels from the cache. The
     * earned total adds pointsEarned to the server's joined-friends points: "120" plus 30 is
     * stored as "150".
     */
    private void applyShareData(ShareAppModel model, long pointsEarned) {
        PrefsStore.putString("inviteBonus", model.getFriendJoiningPoints() + "");
        PrefsStore.putString("invitedFriends", model.getNoOfFriendsJoined() + "");
        // Precondition: getFriendsJoinedPointsEarned must be a decimal integer string.
        // Integer.parseInt is not wrapped in a try here, so a parse failure leaves onResponse.
        PrefsStore.putString("inviteBonusEarned", (Integer.parseInt(model.getFriendsJoinedPointsEarned()) + pointsEarned) + "");
        // The invite URL cached here is read by setShareText, which is why onResponse calls
        // applyShareData first.
        PrefsStore.putString("shareUrl", model.getInviteUrl() + "");

        try {
            shareTitleView.setText(PrefsStore.getString("inviteBonus") + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        friendCountView.setText(PrefsStore.getString("invitedFriends") + "");
        bonusEarnedView.setText(PrefsStore.getString("inviteBonusEarned"));
        AppUtils.logMessage("9Apps", model.getFriendsJoinedPointsEarned() + " -- " + pointsEarned + " -- " + PrefsStore.getString("inviteBonusEarned"));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15204: returning from a share started by shareViaWhatsapp/shareViaFacebook
        if ((requestCode == 15204) && PrefsStore.getBoolean("shareAward")) {
            AppUtils.logMessage("Updates", "Updating user share cf");
            progressLayout.setVisibility(View.VISIBLE);
            AppDataRequests.sendShareBonus(this, this, this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int code) {
        progressLayout.setVisibility(View.GONE);
        AdHelper.showAlert(this, "Oops something went wrong");
        finish();
    }

    /**
     * Builds the shared text as the message, " - " and the cached share URL. A null or empty
     * message falls back to the default string resource. A non-empty one is also cached under
     * "sharableText". For example, "Join me" gives "Join me - " followed by the stored URL.
     */
    private void setShareText(String text) {
        if (TextUtils.isEmpty(text)) {
            shareText = getString(R.string.lbl_sharable_text) + " - " + PrefsStore.getString("shareUrl");
        } else {
            PrefsStore.putString("sharableText", text);
            shareText = text + " - " + PrefsStore.getString("shareUrl");
        }
    }

    @Override
    public void onResponse(Object response, int id) {
        progressLayout.setVisibility(View.GONE);
        // A null reply is treated like an error, whichever request it answers.
        if (response == null) {
            AdHelper.showAlert(this, "Oops something went wrong");
            finish();
            return;
        }
        if (id == 49) {
            ShareAppResponseModel resp = (ShareAppResponseModel) response;
            if (resp != null) {
                try {
                    // Wrapped in a try so that a failure to store the share value does not stop
                    // the labels and share text from updating.
                    PrefsStore.putObject("sharecF", resp.getShareCf());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShareAppModel model = resp.getShareData();

                if (model != null) {
                    // applyShareData must run before setShareText, because it stores the share URL
                    // that the text appends.
                    applyShareData(model, resp.getAppSharePoints());
                    setShareText(resp.getShoutoutText());

                    if (resp.isInviteActive()) {
                        // loadingDone is what lets a bell tap open the popup. The three invite
                        // strings are kept on the app instance, where showShoutOutPopup later
                        // reads them.
                        ICrushIFlushApp.getInstance().loadingDone = true;
                        ICrushIFlushApp.getInstance().lastOrder = resp.getInviteMessage();
                        ICrushIFlushApp.getInstance().lastSender = resp.getInviteHead();
                        ICrushIFlushApp.getInstance().lastTitle = resp.getInviteFooter();

                        showBell();

                        // An active invite with an empty message leaves inviteActive false, so the
                        // popup shows the fixed VIP explanation instead.
                        if (!TextUtils.isEmpty(resp.getInviteMessage())) {
                            setInviteActive(resp.isInviteActive());
                        }
                        // The reply can arrive after the user has left, and showing a dialog on a
                        // finishing activity is avoided by this check.
                        if ((activityRef.get() != null) && !activityRef.get().isFinishing()) {
                            showShoutOutPopup(false);
                        }
                    } else {
                        // With loadingDone false, bell taps in onClick are ignored.
                        ICrushIFlushApp.getInstance().loadingDone = false;

                        hideBell();
                    }
                }
            }
        } else if (id == 50) {

            // A null array leaves the current list as it is and opens no dialog. A non-null one
            // replaces the list contents in place, so the adapter sees the new entries.
            FriendsModel[] friendsArray = ((FriendsResponseModel) response).getData();
            if (friendsArray != null) {
                friendsList.clear();
                friendsList.addAll(Arrays.asList(friendsArray));
                showFriendsDialog(((FriendsResponseModel) response).getVip_condition_count());
            }
        } else if (id == 53) {
            AppUtils.logMessage("Updates", "Updated user share cf");
            SuccessModel resp = (SuccessModel) response;
            // On success, the points added are summed onto the cached earned total, for example
            // "150" plus 20 gives "170". The award flag is cleared so that a later share can earn
            // again. A non-numeric cached total is caught, and the label then keeps its old text.
            if (resp.getSuccessStatus()) {
                ICrushIFlushApp.getInstance().setCashInHands(resp.getCashInHands());
                PrefsStore.putObject("sharecF", resp.getPointsAdded());
                PrefsStore.putBoolean("shareAward", false);
                try {
                    PrefsStore.putString("inviteBonusEarned", (Long.parseLong(PrefsStore.getString("inviteBonusEarned")) + resp.getPointsAdded()) + "");
                    bonusEarnedView.setText(PrefsStore.getString("inviteBonusEarned") + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(Map response, int id) {


    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBell:
                // A bell tap forces the popup past the suppress and shouldShowShoutOut checks, but
                // only after an active-invite reply has set loadingDone.
                if (ICrushIFlushApp.getInstance().loadingDone) {
                    showShoutOutPopup(true);
                    stopBellAnimation();
                }
                break;
            case R.id.txtWhatsapp:
                shareViaWhatsapp();
                break;
            case R.id.txtFb:
                shareViaFacebook();
                break;
            case R.id.layoutTap4Details:
                loadFriends();
                break;
        }

    }

    public void onBackPressed() {
        // super is called first, so the activity is already finishing when the back event is
        // tracked.
        super.onBackPressed();
        AppUtils.getAndroidId(this);
        AnalyticsTracker.trackEvent(this.getString(R.string.log_shout_out_back), false);
    }

    private void hideBell() {
        if (bellImageView != null) {
            bellImageView.setVisibility(View.INVISIBLE);
            bellRingImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * If setting the visibility throws, for example a NullPointerException when bellImageView is
     * null, the options menu is invalidated and the visibility is retried only when the view is
     * non-null.
     */
    private void showBell() {
        try {
            bellImageView.setVisibility(View.VISIBLE);
            bellRingImageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            invalidateOptionsMenu();
            if (bellImageView != null) {
                bellImageView.setVisibility(View.VISIBLE);
                bellRingImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showShoutOutPopup(boolean showForced) {
        // The gates run in order. First a pending "dontShow" suppression consumes this call. Then
        // the popup needs compulsory, a forced call or the app-level check. Finally the content
        // depends on inviteActive.
        if (shoutOutEnabled) {
            if (suppressPopup) {
                suppressPopup = false;
            } else {
                if (compulsory || showForced || (ICrushIFlushApp.getInstance().shouldShowShoutOut())) {

                    if (getInviteActive()) {
                        startBellAnimation();
                        // Each server string replaces the matching view's text only when
                        // non-empty, so an empty field keeps whatever the dialog showed before.
                        // The message is parsed with HtmlListTagHandler so its list tags are
                        // handled.
                        if (!TextUtils.isEmpty(ICrushIFlushApp.getInstance().lastOrder)) {
                            this.shoutOutTextView.setText(Html.fromHtml(ICrushIFlushApp.getInstance().lastOrder, null, new HtmlListTagHandler()));
                        }
                        if (!TextUtils.isEmpty(ICrushIFlushApp.getInstance().lastSender)) {
                            this.shoutOutHeaderView.setText(Html.fromHtml(ICrushIFlushApp.getInstance().lastSender));
                        }
                        if (!TextUtils.isEmpty(ICrushIFlushApp.getInstance().lastTitle)) {
                            this.shoutOutFooterView.setText(Html.fromHtml(ICrushIFlushApp.getInstance().lastTitle));
                        }
                        shoutOutDialog.show();
                        AnalyticsTracker.trackEvent(getResources().getString(R.string.log_shout_popup), false);
                        // Both branches record "showShoutOut" as true after showing the dialog.
                        PrefsStore.putBoolean("showShoutOut", true);
                    } else {
                        AppUtils.logMessage("Vip", compulsory + "");
                        startBellAnimation();
                        this.shoutOutHeaderView.setText(Html.fromHtml(getString(R.string.shoutoutHeader)));
                        // Fixed HTML used when no active invite message exists. The &nbsp; runs
                        // indent the bullet lines, because Html.fromHtml collapses plain spaces.
                        String text = "<b>1) What is VIP?</b>" + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Your profile will be shown frequently to users to potential matches<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Receive bonus coins to send more gifts to potential matches<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Increase chance of getting a match to over 98%<br/><br/>" + "<b>2) How to become a VIP?</b>" + "<br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;- Invite your friends to join &amp; when 5 of them register, you will become a VIP";
                        this.shoutOutTextView.setText(Html.fromHtml(text));
                        this.shoutOutFooterView.setText(Html.fromHtml(getString(R.string.shoutoutFooter)));
                        shoutOutDialog.show();
                        AnalyticsTracker.trackEvent(getResources().getString(R.string.log_shout_popup), false);
                        PrefsStore.putBoolean("showShoutOut", true);
                    }
                }
            }
        }
    }

    /**
     * Builds the shout-out dialog once. Every later showShoutOutPopup call only rewrites its three
     * texts and shows it again.
     */
    private void initShoutOutDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_help_custom_yellow, null);
        shoutOutHeaderView = (TextView) view.findViewById(R.id.txtCustomHeader);
        shoutOutTextView = (TextView) view.findViewById(R.id.txtCustomText);
        shoutOutFooterView = (TextView) view.findViewById(R.id.txtCustomFooter);
        gotItButton = (FrameLayout) view.findViewById(R.id.btnGotIt);
        // LinkMovementMethod makes links in the HTML set by showShoutOutPopup respond to taps.
        shoutOutHeaderView.setMovementMethod(LinkMovementMethod.getInstance());
        shoutOutTextView.setMovementMethod(LinkMovementMethod.getInstance());
        shoutOutFooterView.setMovementMethod(LinkMovementMethod.getInstance());

        shoutOutDialog = new Dialog(this, R.style.PauseDialog);
        shoutOutDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        shoutOutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shoutOutDialog.setContentView(view);
        shoutOutDialog.setCanceledOnTouchOutside(false);
        AppUtils.applyHeadingFont(this, shoutOutFooterView);
        AppUtils.applyHeadingFont(this, shoutOutHeaderView);
        gotItButton.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        shoutOutDialog.dismiss();
                    }
                });
        // A cancel is routed through the "got it" click, so there is one close path, as in the
        // friends dialog.
        shoutOutDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        gotItButton.performClick();
                    }
                });
    }

    /**
     * Does nothing when bellImageView is null. Otherwise the ring image fades in over one second
     * and repeats without end until stopBellAnimation clears it.
     */
    public void startBellAnimation() {
        if (bellImageView != null) {
            bellImageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_in);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            // With fill off at both ends, the ring returns to its normal look once the animation
            // is removed, instead of holding a faded frame.
            animation.setFillAfter(false);
            animation.setFillBefore(false);
            bellRingImageView.setVisibility(View.VISIBLE);
            bellRingImageView.startAnimation(animation);
        }
    }

    public void stopBellAnimation() {
        // Clearing the animation with null and hiding the ring stops the endless fade started in
        // startBellAnimation.
        bellRingImageView.setAnimation(null);
        bellRingImageView.setVisibility(View.INVISIBLE);
    }

    public void shareViaWhatsapp() {
        try {
            // Sends plain text restricted to one package. shareText is null until a share-details
            // reply has run setShareText.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            AnalyticsTracker.trackEvent(ShareActivity.this.getString(R.string.log_shout_out_send), false);
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("SharedVia", "com.whatsapp");
            AnalyticsTracker.trackEventWithParams(ShareActivity.this.getString(R.string.log_shout_out_send), eventParams, false);

            // The flag is set before launching, so when the share returns with request code 15204,
            // onActivityResult asks for the bonus. An ActivityNotFoundException, thrown when no
            // activity in that package accepts the send, is caught and only printed.
            PrefsStore.putBoolean("shareAward", true);
            startActivityForResult(intent, 15204);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareViaFacebook() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Same flow as shareViaWhatsapp, but aimed at a different package. It also tracks the
            // send event with the package name and sets the award flag before launching with code
            // 15204.
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            AnalyticsTracker.trackEvent(ShareActivity.this.getString(R.string.log_shout_out_send), false);
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("SharedVia", "com.facebook.katana");
            AnalyticsTracker.trackEventWithParams(ShareActivity.this.getString(R.string.log_shout_out_send), eventParams, false);
            PrefsStore.putBoolean("shareAward", true);
            startActivityForResult(intent, 15204);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
