/*
 * Runs a one-to-one chat screen. It loads the stored conversation with another user from
 * ChatManager, sends text and gift messages, shows the other side's typing and last-seen status,
 * and puts a subscription purchase, through Google Play in-app billing or Paytm, in front of
 * sending. Chat callbacks arrive through ChatManager.ChatMessageListener and are handed to Handler
 * objects, so list and toolbar changes run on the main looper. Every Volley GsonRequest uses this
 * activity as both listeners, and onResponse branches on the integer request id each request was
 * built with. The single messages list is shared by ChatAdapter, the handlers, both AsyncTasks and
 * the application-level cache, so it is only ever changed in place.
 */
package com.app.icrushiflushapp.activities;

import com.flurry.android.FlurryAgent;
import com.android.volley.request.GsonRequest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.ChatAdapter;
import com.app.icrushiflushapp.adapters.GiftAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.base.PollReceiver;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.custom.slidebottompanel.SlideBottomPanel;
import com.app.icrushiflushapp.custom.swipe_layout.SwipyRefreshLayout;
import com.app.icrushiflushapp.custom.swipe_layout.SwipyRefreshLayoutDirection;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.AdItemModel;
import com.app.icrushiflushapp.models.ApiErrorModel;
import com.app.icrushiflushapp.models.ChatListModel;
import com.app.icrushiflushapp.models.ChatModel;
import com.app.icrushiflushapp.models.ChatResponseModel;
import com.app.icrushiflushapp.models.CrushFlushResponse;
import com.app.icrushiflushapp.models.GiftChatModel;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.ImageDataModel;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.models.UpdatesModel;
import com.app.icrushiflushapp.socket.ChatManager;
import com.app.icrushiflushapp.touch.AppDataRequests;
import com.app.icrushiflushapp.touch.SelectionHelper;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity;
import logging.core.AppLogger;
import com.app.icrushiflushapp.trivialdrivesample.util.IabHelper;
import com.app.icrushiflushapp.trivialdrivesample.util.IabResult;
import com.app.icrushiflushapp.trivialdrivesample.util.Inventory;
import com.app.icrushiflushapp.trivialdrivesample.util.Purchase;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.BlurUtils;
import com.app.icrushiflushapp.utils.PrefsStore;


import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.emoji.Emojicon;
import github.ankushsachdeva.emojicon.EmojiconsPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalChatActivity extends BaseActivity implements ActionMode.Callback, View.OnClickListener, View.OnLongClickListener, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener, ChatManager.ChatMessageListener {
    /**
     * Plan SKU ids read from the subsOne, subsTwo and subsThree preferences in initBilling.
     * selectedSkuId holds the plan currently picked in the buy dialog; initBuyDialog sets it to
     * the second plan, CreditClickListener changes it, and both purchase paths read it.
     */
    public String subscriptionOneId, subscriptionTwoId, subscriptionThreeId;
    public String selectedSkuId;
    /**
     * LAST_SEEN_INTERVAL_MS is the repost period of lastSeenRunnable. TYPING_TIMEOUT_MS is both
     * the repost period of the two typing runnables and the quiet gap after which typing counts as
     * stopped. Both are static and not final, so assigning either one changes the timing for every
     * instance.
     */
    public static int LAST_SEEN_INTERVAL_MS = 5000, TYPING_TIMEOUT_MS = 3000;
    private String TAG = PersonalChatActivity.class.getSimpleName();
    private LinearLayout rootLayout, giftSliderLayout, pointsLayout;
    /**
     * lastSeenStatus is the toolbar subtitle that stopTypingIndicator restores once a typing
     * indicator ends. lastSeenTime is the raw millisecond string. While lastSeenTime is empty or
     * null, the loaders take it from the newest message the other user sent.
     */
    private String currentUserId = null, otherUserId = null, currentUserName = null, otherUserName = null, lastSeenStatus = null, lastSeenTime = null, otherUserImage = null;
    private EmojiconEditText messageInput;
    private GsonRequest<SuccessModel> sendMessageRequest;
    private GsonRequest<SuccessModel> subscriptionStatusRequest;
    private GsonRequest<ChatResponseModel> chatHistoryRequest;
    private GsonRequest<ChatResponseModel> chatMessagesRequest;
    private ImageView sendButton, smileyButton, emptyProfileImage, chatAvatar, giftSendButton, buyCfButton, fullGiftingImage;
    private TextView emptyMessageText, chatNameText, lastSeenText, selectedCountText;
    /**
     * oldestSequence is the argument RecentMessagesTask passes to getLimitedMessages, and this
     * class never changes it from 0. cashInHand mirrors the cashInHand preference whenever the
     * gift panel opens or a credit purchase returns. selectedGiftTotal and selectedGiftCount are
     * recomputed from scratch by updateGiftTotals.
     */
    private long lastSequence = 1, selectedGiftTotal, selectedGiftCount, cashInHand, oldestSequence = 0;
    /**
     * Read from the unread extra in onCreate and raised to at least 20 there.
     */
    private int unreadCount = 0;
    private EmojiconsPopup emojiPopup;
    private SlideBottomPanel slidePanel;
    private LinearLayout emptyLayout, nineAppsLayout, paytmLayout, googleLayout, freeLayout;
    private LinearLayout mainLayout, progressLayout;
    private View blankView, giftButton, freeView;
    /**
     * The messages instance is passed to the ChatAdapter constructor, so it is cleared and
     * refilled in place and never reassigned; reassigning it would detach the list the adapter
     * draws.
     */
    private List<ChatModel> messages, pendingMessages, historyMessages;
    private List<GiftModel> gifts;
    private GiftAdapter giftAdapter;
    private GridView giftGrid;
    private Dialog confirmDialog;
    private TextView totalCashText, giftUserNameText, giftCountText, giftAmountText, headerText;
    private TextView creditTitleFirst, creditTitleSecond, creditTitleThird, creditTitleFourth, creditTitleFifth, creditTitleFree, creditPriceFree, creditPriceFirst, creditPriceSecond, creditPriceThird, creditPriceFifth;
    private TextView subscribeButton;
    private ImageView closeButton, creditImageFirst, creditImageSecond, creditImageThird, creditImageFree, creditImageFourth, creditImageFifth;
    private ActionMode actionMode;
    private ChatAdapter chatAdapter;
    private ViewFlipper giftFlipper;
    /**
     * Built with the default constructor while the activity is created, so it posts onto the main
     * looper. It drives lastSeenRunnable and both typing runnables, and onPause and the stop
     * helpers remove those callbacks from it.
     */
    private Handler handler = new Handler();
    private ListView chatList;
    private int screenHeight, actionBarHeight, selectedCount = 0;
    private SwipyRefreshLayout refreshLayout;
    private Dialog deleteMessagesDialog, paytmDialog, buyDialog;
    /**
     * emojiKeyboardPending marks an emoji popup requested before the soft keyboard was open.
     * fromOthers makes the first request-23 response append every message. clearOnNextLoad makes
     * the next request-30 response replace the list. isRootTask chooses the back behaviour and
     * analytics events.
     */
    private boolean emojiKeyboardPending, giftsReceived, isLoading = true, noMoreHistory, fromOthers, clearOnNextLoad, isRootTask;
    /**
     * Each locally sent gift appends the list size after its message was added. A successful
     * request-22 response passes the list to SelectionHelper.removeSelected.
     */
    private List<Integer> giftPositions = new ArrayList<>();
    private Bundle analyticsBundle;
    private boolean historyFetchedFlag = false;
    public int requestCode = 105;

    /**
     * Appends ChatManager's stored messages for this user, derives the last-seen text if none is
     * known yet, redraws and acknowledges the messages as seen.
     */
    private Runnable loadMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            messages.addAll(ChatManager.getInstance().getMessages(otherUserId));
            // Walks from the newest message back and stops at the first one the other user sent.
            // For [me, other@t1, me, other@t2] the scan starts at index 3, so t2 becomes
            // lastSeenTime and its relative text becomes lastSeenStatus.
            if (messages.size() > 0 && TextUtils.isEmpty(getLastSeenTime())) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).getFromUserId().equalsIgnoreCase(otherUserId)) {
                        lastSeenStatus = AppUtils.getRelativeLastSeen(messages.get(i).getInsertedTime());
                        lastSeenTime = messages.get(i).getInsertedTime();
                        break;
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
            markMessagesSeen();
        }
    };

    /**
     * Asks ChatManager for the other user's last seen, then reposts itself every
     * LAST_SEEN_INTERVAL_MS. onResume starts the loop and onPause removes it; without that removal
     * the loop would keep running after the screen leaves the foreground.
     */
    private Runnable lastSeenRunnable = new Runnable() {
        @Override
        public void run() {
            ChatManager.getInstance().sendLastSeen(otherUserId);
            handler.postDelayed(this, LAST_SEEN_INTERVAL_MS);
        }
    };

    /**
     * Receives incoming messages that onChatMessage has already filtered to this conversation. It
     * runs on the main looper, so changing the shared list and the adapter here stays on one
     * thread.
     */
    Handler incomingMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messages != null && chatAdapter != null) {
                // The empty layout is switched off before the first message is added, because
                // setEmptyState(true) leaves the list invisible.
                if (messages.size() <= 0) {
                    setEmptyState(false);
                }
                messages.add((ChatModel) msg.obj);
                // An incoming gift credits the receiver with half of the gift's price through
                // addGiftEarnings.
                if (msg.obj instanceof GiftChatModel) {
                    addGiftEarnings((ChatModel) msg.obj);
                }
                // Only messages the current user did not write are acknowledged, both as a
                // whole-list pass and as this single message.
                if (!((ChatModel) msg.obj).getFromUserId().equalsIgnoreCase(currentUserId)) {
                    markMessagesSeen();
                    ChatManager.getInstance().markMessageSeen((ChatModel) msg.obj);
                }
                // Any arriving message is taken as proof the other user is online. Setting
                // lastSeenTime to now also keeps the loaders from deriving an older time from the
                // message list.
                lastSeenStatus = "Online   ";
                lastSeenTime = String.valueOf(System.currentTimeMillis());
                chatAdapter.notifyDataSetChanged();
                // setSelection jumps to the last row at once, and smoothScrollToPosition then
                // animates any remaining offset.
                chatList.setSelection(messages.size() - 1);
                chatList.smoothScrollToPosition(messages.size() - 1);
            }
            // A real message ends the other side's typing state, and stopTypingIndicator puts
            // lastSeenStatus back into the subtitle.
            stopTypingIndicator();
            markMessagesSeen();
        }
    };

    /**
     * Writes the String in msg.obj into the toolbar subtitle. onLastSeen and typingTimeoutRunnable
     * both post here, so subtitle changes from either source reach the view in posting order.
     */
    Handler statusTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setLastSeenText(String.valueOf(msg.obj));
            chatAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Delivery receipts from updateMessageStatus land here. The scan runs from the newest message
     * back, sets read status 1 on the first matching id and stops; an id that is not in the list
     * changes nothing, but the adapter still redraws.
     */
    Handler readStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Mark the matching message as read
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMessageId().equalsIgnoreCase(((ChatModel) msg.obj).getMessageId())){
                    messages.get(i).setReadStatus(1L);
                    break;
                }
            }
            chatAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Started by updateTypingStatus. Each run either ends the indicator, when no typing event came
     * within TYPING_TIMEOUT_MS, or shows "typing..." and checks again one timeout later. With an
     * event at 0 and the run at 3000, 3000 - 0 >= 3000 ends it. With a second event at 2000, the
     * check at 3000 sees 1000 and keeps it, and the check at 6000 sees 4000 and stops.
     */
    private Runnable typingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastTypingReceived >= TYPING_TIMEOUT_MS) {
                stopTypingIndicator();
            } else {
                Message msg = new Message();
                msg.obj = "typing...";
                statusTextHandler.sendMessage(msg);
                handler.postDelayed(this, TYPING_TIMEOUT_MS);
            }
        }
    };
    /**
     * Time of the most recent typing event from the other user. 0 means no typing session is
     * running, and updateTypingStatus uses that to decide whether to start typingTimeoutRunnable.
     */
    private long lastTypingReceived = 0L;
    /**
     * The text watcher compares against this value. In this class it is only ever reset to an
     * empty string, so non-empty edits go to the branch that records the time and posts
     * typingSendRunnable.
     */
    private String lastTypedText = "";
    /**
     * Time of the user's latest keystroke. typingSendRunnable keeps sending typing notices until
     * TYPING_TIMEOUT_MS passes without a newer keystroke, and stopTypingNotify resets it to 0.
     */
    private long lastTypingSent;
    /**
     * Sends a typing notice to the other user every TYPING_TIMEOUT_MS while keystrokes keep
     * coming. It stops itself once the last keystroke is at least one timeout old, and onPause or
     * clearing the input also stops it through stopTypingNotify.
     */
    private Runnable typingSendRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastTypingSent >= TYPING_TIMEOUT_MS) {
                stopTypingNotify();
            } else {
                ChatManager.getInstance().sendTyping(otherUserId);
                handler.postDelayed(this, TYPING_TIMEOUT_MS);
            }
        }
    };
    /**
     * True while a typing session from the other user is shown. onLastSeen returns early while it
     * is set, so a last-seen update cannot overwrite "typing...".
     */
    private boolean isOtherTyping = false;
    private View coinImage;
    private View giftDivider;

    /**
     * Serves both buttons of the clear-conversation dialog. Both buttons pulse to 1.15 times their
     * size and back over 800 ms before the branch runs. Yes deletes the stored conversation, and a
     * count above 0 from clearConversation counts as success.
     */
    private View.OnClickListener clearConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator());
            final ObjectAnimator growX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.15f, 1f).setDuration(800);
            final ObjectAnimator growY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.15f, 1f).setDuration(800);
            animatorSet.playTogether(growX, growY);
            animatorSet.start();
            if (v.getId() == R.id.btnNo) {
                dismissConfirmDialog();
            } else if (v.getId() == R.id.btnYes) {
                dismissConfirmDialog();
                // The local list is emptied only after the stored conversation reports deleted
                // rows. On 0 or less the list on screen is left as it was and a failure toast is
                // shown.
                if (ChatManager.getInstance().clearConversation(otherUserId) > 0) {
                    messages.clear();
                    chatAdapter.notifyDataSetChanged();
                    showToast(getString(R.string.success_delete_chat));
                    ICrushIFlushApp.getInstance().markChatFlushed(otherUserId);
                    // The list is empty after the clear, so this shows the empty layout and
                    // disables pull-to-refresh.
                    setEmptyState(!(messages.size() > 0));
                } else {
                    showToast(getString(R.string.failure_delete_chat));
                }
            }
        }
    };
    /**
     * Serves both buttons of the flush dialog. Yes only sends the flush request (id 24); the inbox
     * entry, the toast and leaving the screen all wait for that response in onResponse.
     */
    private View.OnClickListener flushConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnimatorSet animatorSet = new AnimatorSet();
            final ObjectAnimator growX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.15f, 1f).setDuration(800);
            final ObjectAnimator growY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.15f, 1f).setDuration(800);
            animatorSet.playTogether(growX, growY);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();
            if (v.getId() == R.id.btnNo) {
                dismissConfirmDialog();
            } else if (v.getId() == R.id.btnYes) {
                dismissConfirmDialog();
                sendFlushAction();
            }
        }
    };

    private IabHelper iabHelper;
    private Inventory inv;

    /**
     * Receives the inventory query started after billing setup in initBilling. A missing helper or
     * a failed query shows an alert, turns off the buy prompt for this activity and closes the
     * dialog. On success it looks through skuList for a purchase in state 0, records the first one
     * found as bought but not consumed, and then fills the dialog prices.
     */
    IabHelper.QueryInventoryListener mGotInventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (iabHelper == null) {
                AdHelper.showAlert(PersonalChatActivity.this, "Problem occured setting Google Wallet. Please try again");
                dontShowSubscription = true;
                dismissBuyDialog();
            } else {
                if (result.isFailure()) {
                    AdHelper.showAlert(PersonalChatActivity.this, "Problem occured setting Google Wallet. Please try again");
                    dontShowSubscription = true;
                    dismissBuyDialog();
                } else {
                    inv = inventory;
                    if (inv != null) {
                        // skuList holds the three plan ids followed by any previous ids. Stopping
                        // at the first owned purchase means only that SKU's price and id are kept
                        // in the preferences.
                        for (String sku : skuList) {
                            Log.d(TAG, "Sku Details for " + sku + " -- " + inv.getSkuDetails(sku));
                            Log.d(TAG, "Order ID will be printed");
                            if (inv.getPurchase(sku) != null && inv.getPurchase(sku).getPurchaseState() == 0) {
                                AppLogger.log("9Apps", "You have subscribed to - " + sku);
                                Log.d(TAG, "Order ID:: " + inv.getPurchase(sku).getOrderId());
                                dontShowSubscription = true;
                                PrefsStore.putBoolean("greedPurchasedButNotConsumed", true);
                                PrefsStore.putString("greedPurchasedButNotConsumedPrice", inv.getSkuDetails(sku).getPrice());
                                PrefsStore.putString("greedPurchasedButNotConsumedId", sku);
                                PrefsStore.putBoolean("greedPurchased", true);
                                break;
                            }
                        }
                    }
                    // Called even when the inventory is null; updatePrices itself does nothing
                    // without inv, so the dialog keeps its progress view.
                    updatePrices();
                }
            }
        }
    };

    /**
     * The listener removal method was renamed at API level 16. This picks the old name below 16
     * and the new one from 16 up, so one call works on every supported level.
     */
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Replaces the action bar overflow icon. The overflow button is found by its content
     * description after a global layout; until it exists the listener stays registered and tries
     * again on the next layout. Once found it is cast to AppCompatImageView, given
     * R.drawable.dots, and the listener removes itself so the search does not repeat.
     */
    public static void applyOverflowIcon(final Activity activity) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<>();
                rootView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setImageResource(R.drawable.dots);
                removeLayoutListener(rootView, this);
            }
        });
    }

    /**
     * Sets up the screen: toolbar colours, analytics, intent data, views, the typing watcher, the
     * gift panel and billing. Views are looked up only after super.onCreate. Messages are not
     * loaded here; onResume loads them.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.log("Inside onCreate -- from ChatInterstitialActivity !!");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_green)));

        // The isRootTask extra overrides the value when present; otherwise the activity's own
        // task-root state is used.
        isRootTask = getIntent().getBooleanExtra("isRootTask", isTaskRoot());

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_chat, null));
            } else {
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_chat));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyOverflowIcon(this);

        FlurryAgent.onStartSession(this);

        // extrasFrom values 100 and 101 choose between two notification-open events. The first
        // check uses isRootTask, which the extra can override, while the second asks isTaskRoot()
        // directly.
        if (isRootTask && getIntent().getIntExtra("extrasFrom", 0) == 100) {
            AnalyticsTracker.trackEvent(getResources().getString(R.string.log_akira_noti_open), false);
        } else if (isTaskRoot() && getIntent().getIntExtra("extrasFrom", 0) == 101) {
            AnalyticsTracker.trackEvent(getResources().getString(R.string.log_online_noti_open), false);
        }

        if (isRootTask) {
            AnalyticsTracker.trackEvent(getString(R.string.log_app_invoke), false);
        }
        AnalyticsTracker.trackScreen(getString(R.string.ga_chat));

        ICrushIFlushApp.getInstance().clearOnlineIds(this);
        rootLayout = (LinearLayout) findViewById(R.id.rootView);

        emojiPopup = new EmojiconsPopup(rootLayout, this);

        // Resolves the theme's action bar height in pixels. It is later used as the offset for
        // timed alerts, and it stays 0 if the attribute does not resolve.
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // The three lists are created before the adapter is built, because ChatAdapter receives
        // the messages instance itself.
        messages = new ArrayList<>();
        pendingMessages = new ArrayList<>();
        historyMessages = new ArrayList<>();

        if (getIntent() != null) {
            currentUserId = PrefsStore.getString("userId");
            otherUserId = getIntent().getStringExtra("toUserID");
            // One fixed user id gets an extra analytics event when its chat opens.
            if (!TextUtils.isEmpty(otherUserId) && otherUserId.equalsIgnoreCase("9999")) {
                AnalyticsTracker.trackEvent(getResources().getString(R.string.log_akira_chat_open), false);
            }
            currentUserName = PrefsStore.getString("nickName");
            otherUserName = getIntent().getStringExtra("toUserName");
            otherUserImage = getIntent().getStringExtra("toUserImage");
            lastSequence = getIntent().getLongExtra("lastSequence", 1);
            unreadCount = getIntent().getIntExtra("unread", 20);
            fromOthers = getIntent().getBooleanExtra("others", false);
            // When the others extra is true, an inbox entry holding this user's id, name and image
            // is inserted through ChatManager.insertInboxList before any message is loaded.
            if (fromOthers) {
                ChatListModel chat = new ChatListModel();
                chat.setUserId2(otherUserId);
                chat.setUserName2(otherUserName);
                chat.setImageUrl1(otherUserImage);
                ChatManager.getInstance().insertInboxList(chat);
            }

            // The unread count is raised to at least 20. An extra of 5 becomes 20, while 35 stays
            // 35.
            if (unreadCount < 20) {
                unreadCount = 20;
            }
        }

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.lstPullToRefresh);

        // toolbar with the contact picture and name
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        chatAvatar = (ImageView) mToolbar.findViewById(R.id.imgChatImg);
        chatNameText = (TextView) mToolbar.findViewById(R.id.txtChatName);

        // Names longer than R.integer.maximum characters are cut to that length and followed by
        // "...". If the name contains the stored vipChar, the cut part goes through
        // AppUtils.removeVipChar and the marker is placed at both ends, as vipChar + cut + "..." +
        // vipChar. setGiftUserName uses the same rule for the gift panel.
        if (otherUserName != null && otherUserName.length() > getResources().getInteger(R.integer.maximum)) {
            if (PrefsStore.getString("vipChar") != null && otherUserName.contains(PrefsStore.getString("vipChar"))) {
                String normalName = otherUserName.substring(0, getResources().getInteger(R.integer.maximum));
                normalName = AppUtils.removeVipChar(normalName);
                chatNameText.setText(PrefsStore.getString("vipChar") + normalName + "..." + PrefsStore.getString("vipChar"));
            } else {
                chatNameText.setText(otherUserName.substring(0, getResources().getInteger(R.integer.maximum)) + "...");
            }
        } else {
            chatNameText.setText("" + otherUserName);
        }
        lastSeenText = (TextView) mToolbar.findViewById(R.id.txtLastSeen);

        chatNameText.setOnClickListener(this);
        chatAvatar.setOnClickListener(this);
        lastSeenText.setOnClickListener(this);

        AppUtils.applyRegularFont(this, chatNameText);
        AppUtils.applyRegularFont(this, lastSeenText);

        chatProgressLayout = (LinearLayout) findViewById(R.id.mChatProgress);
        chatProgressLayout.setVisibility(View.GONE);
        emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);
        chatProgressLayout.setVisibility(View.GONE);
        AppUtils.applyRegularFont(this, findViewById(R.id.txtEmptyHint));
        emptyProfileImage = (ImageView) findViewById(R.id.imgEmptyProfilePic);
        chatList = (ListView) findViewById(R.id.lstPersonalChat);
        chatList.setOnItemClickListener(this);
        chatList.setOnItemLongClickListener(this);
        // The avatar is loaded only when an image URL came in the intent, with the face drawable
        // as placeholder until it loads.
        if (otherUserImage != null) {
            ICrushIFlushApp.getPicasso().load(otherUserImage).placeholder(AppUtils.getFaceDrawable(this)).fit().into(chatAvatar);
        }

        blankView = AppUtils.inflateBlankLayout(this);

        // This text starts as "No conversations found". Message-list responses with no items
        // change it to "Chat history not found".
        emptyMessageText = (TextView) blankView.findViewById(R.id.txtBlankMsg);
        emptyMessageText.setTextColor(Color.BLACK);

        emptyMessageText.setText("No conversations found");
        AppUtils.applyRegularFont(this, emptyMessageText);

        chatAdapter = new ChatAdapter(this, messages);
        chatList.setAdapter(chatAdapter);
        // Created in code rather than from the layout. It becomes the custom title view of the
        // action mode and shows the "N selected" count.
        selectedCountText = new TextView(this);
        messageInput = (EmojiconEditText) findViewById(R.id.edtMsg);
        sendButton = (ImageView) findViewById(R.id.imgSend);
        AppUtils.applyRegularFont(this, messageInput);
        smileyButton = (ImageView) findViewById(R.id.imgSendSmiley);
        smileyButton.setOnClickListener(this);
        giftButton = findViewById(R.id.imgAttachGift);
        giftButton.setOnClickListener(this);
        // The gift list is built once and shared with GiftAdapter. Each GiftModel's isAdded flag
        // is the selection state that updateGiftTotals and the send button read.
        gifts = ICrushIFlushApp.getInstance().buildGiftList(PersonalChatActivity.this);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // Pulling to refresh loads older messages off the main thread. The current message
                // count is passed as the task's argument, and the result is put in front of the
                // list.
                new OlderMessagesTask().execute((long) messages.size());
            }
        });
        // Keeps the send button's selected look in step with whether the input has text, and
        // drives the outgoing typing notices.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    sendButton.setSelected(true);
                } else {
                    sendButton.setSelected(false);
                }
                // Clearing the input, including the clear after a send, ends the typing notices.
                // Non-empty text records the keystroke time, and the last branch also posts
                // typingSendRunnable.
                if (TextUtils.isEmpty(s)) {
                    lastTypedText = "";
                    stopTypingNotify();
                } else if (!TextUtils.isEmpty(lastTypedText) && !lastTypedText.equals(s)) {
                    lastTypingSent = System.currentTimeMillis();
                } else {
                    lastTypingSent = System.currentTimeMillis();
                    handler.post(typingSendRunnable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton.setOnClickListener(this);
        analyticsBundle = new Bundle();

        AnalyticsTracker.trackEvent(getString(R.string.log_Chat), true);

        // The gift panel views must exist before initBilling. Billing callbacks can call
        // dismissBuyDialog and updatePrices, which use the dialog views that initBuyDialog
        // creates.
        setupGiftPanelLayout();
        initBilling();

        // When a subscription check is active and a purchase is still recorded as bought but not
        // consumed, the stored price and SKU are sent to the server again. A successful request-52
        // response clears that flag, so the resend stops once the server has accepted it.
        if (ICrushIFlushApp.getInstance().checkSubscriptionActive()) {
            AppLogger.log("Buying");
            if (PrefsStore.getBoolean("greedPurchasedButNotConsumed")) {
                updateSubscription(true, PrefsStore.getString("greedPurchasedButNotConsumedPrice"), PrefsStore.getString("greedPurchasedButNotConsumedId"), "1");
            }
        } else {
            AppLogger.log("Not Buying");
        }
    }

    /**
     * Runs after a billing consume call. On success, a purchase that failed earlier is launched
     * again for the current selectedSkuId, and pendingPurchaseRetry is cleared first so it is
     * launched only once. On failure an error dialog is shown and the retry flag is set.
     */
    IabHelper.ConsumeFinishedListener purchaseNineAppsSyncListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (iabHelper != null) {
                if (result.isSuccess()) {
                    // retry the purchase that failed before the sync
                    if (pendingPurchaseRetry) {
                        pendingPurchaseRetry = false;
                        iabHelper.launchPurchaseFlow(PersonalChatActivity.this, selectedSkuId, RC_BUY, mNineAppsPurchaseFinishedListener, "");
                    }
                } else {
                    logBillingError("Error while syncing.");
                    pendingPurchaseRetry = true;
                }
            }
        }
    };

    /**
     * Result of the subscription flow launched with RC_BUY. A failure is logged and tracked, and
     * the Paytm dialog is offered when the showPaytm preference is on and the age rule did not
     * already allow Paytm. A successful purchase must pass verifyPurchase and match selectedSkuId
     * before it is recorded locally and sent to the server.
     */
    IabHelper.PurchaseFinishedListener mNineAppsPurchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (iabHelper == null) {
                Log.d(TAG, "IAB Helper class is not instantiated");
            } else if (result.isFailure()) {
                // Handle error
                Log.d(TAG, "Buyer :: Error Purchasing: Error Code: " + result.getResponse());
                AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_error), false);
                if (PrefsStore.getBoolean("showPaytm") && !canPayViaPaytm) {
                    showPaytmDialog();
                }
            } else if (verifyPurchase(purchase)) {
                AppLogger.log("Buyer", "Purchase successful.");
                if (purchase.getSku().equals(selectedSkuId)) {
                    AppLogger.log("Buyer", "Purchase successful 2. " + purchase.getPurchaseTime() + " Time " + purchase.getPurchaseTime());
                    // The purchase is first recorded in the preferences as bought but not
                    // consumed. If the server update below never arrives, onCreate sends it again
                    // from these values.
                    PrefsStore.putBoolean("greedPurchasedButNotConsumed", true);
                    PrefsStore.putString("greedPurchasedButNotConsumedPrice", inv.getSkuDetails(selectedSkuId).getPrice());
                    PrefsStore.putString("greedPurchasedButNotConsumedId", selectedSkuId);
                    PrefsStore.putBoolean("greedPurchased", true);
                    dismissBuyDialog();
                    if (selectedSkuId == subscriptionOneId) {
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_success_one), false);
                    } else if (selectedSkuId == subscriptionTwoId) {
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_success_two), false);
                    } else if (selectedSkuId == subscriptionThreeId) {
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_success_three), false);
                    }
                    dontShowSubscription = true;

                    Bundle bundle = new Bundle();
                    // The price keeps only its digits for the analytics value. A price string of
                    // 49.00 with a currency sign becomes "4900". The currency is always reported
                    // as INR, whatever the price string holds.
                    bundle.putString("value", inv.getSkuDetails(selectedSkuId).getPrice().replaceAll("[^0-9]", ""));
                    bundle.putString("currency", "INR");
                    bundle.putString("item_name", "Google Subscription");
                    bundle.putString("item_category", "New");
                    ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("ecommerce_purchase", bundle);

                    // Sends the order id and purchase token to the server as request 52. Its
                    // success response stores the polling settings and clears the
                    // bought-but-not-consumed flag.
                    updatePurchaseSubscription(true, inv.getSkuDetails(selectedSkuId).getPrice(), selectedSkuId, "1", purchase);
                }
            }
        }
    };

    /**
     * Set when a consume fails. The next successful consume in purchaseNineAppsSyncListener
     * launches the purchase flow again and clears it.
     */
    private boolean pendingPurchaseRetry;

    private AdItemModel selectedAdItem = null;

    /**
     * Logs the message under the GoogleWallet tag and shows it in a modal alert.
     */
    void logBillingError(String errorMessage) {
        Log.e("GoogleWallet", "**** TrivialDrive Error: " + errorMessage);
        showAlert("Error: " + errorMessage);
    }

    /**
     * Builds a plain dialog whose only button, OK, has no listener and just closes it.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        AlertDialog alertDialog = bld.create();
        alertDialog.show();
    }

    /**
     * Request code for the billing purchase flow. onActivityResult gives every result to
     * iabHelper.handleActivityResult first, which is how the purchase listener receives this
     * flow's outcome.
     */
    private static final int RC_BUY = 10001;

    /**
     * Without a subsOne preference no subscription prompt is shown at all. Otherwise it reads the
     * three plan ids, builds the buy dialog, lists the SKUs to query in the order one, three, two
     * followed by any previous ids, and starts billing setup. The inventory query runs only after
     * setup succeeds.
     */
    private void initBilling() {
        AppLogger.log("Initialising google play");
        if (TextUtils.isEmpty(PrefsStore.getString("subsOne"))) {
            dontShowSubscription = true;
        } else {
            subscriptionOneId = PrefsStore.getString("subsOne");
            subscriptionTwoId = PrefsStore.getString("subsTwo");
            subscriptionThreeId = PrefsStore.getString("subsThree");
            initBuyDialog();

            skuList = new ArrayList<>();
            skuList.add(subscriptionOneId);
            skuList.add(subscriptionThreeId);
            skuList.add(subscriptionTwoId);
            if (ICrushIFlushApp.getInstance().getAdItemResponse() != null &&
                    !TextUtils.isEmpty(ICrushIFlushApp.getInstance().getAdItemResponse().getPreviousIds())) {
                // Previous ids are split on commas with any whitespace around them, so "a, b ,c"
                // becomes [a, b, c]. They are only queried for ownership and never offered in the
                // dialog.
                previousIds = Arrays.asList(ICrushIFlushApp.getInstance().getAdItemResponse().getPreviousIds().split("\\s*,\\s*"));
                for (String id : previousIds) {
                    skuList.add(id);
                }
            }

            for (String ids : skuList) {
                AppLogger.log("Possible Itmes available: " + ids);
            }

            String base64EncodedPublicKey = getString(R.string.wallet_key);

            iabHelper = new IabHelper(this, base64EncodedPublicKey);

            iabHelper.enableDebugLogging(false);

            // If startSetup throws, the exception is only logged. inv then stays null,
            // updatePrices does nothing, and the dialog keeps showing its progress view.
            try {
                iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        AppLogger.log("Initialising the IABHelperClass.");
                        if (!result.isSuccess()) {
                            AdHelper.showAlert(PersonalChatActivity.this, "Problem occurred setting Google Wallet. Please try again");
                        } else {
                            if (iabHelper == null) {
                                AdHelper.showAlert(PersonalChatActivity.this, "Problem occurred setting Google Wallet. Please try again");
                            } else {
                                iabHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                AppLogger.log("Google", "" + e.getMessage(), "Levels");
            }
        }
    }

    /**
     * Empty mode disables pull-to-refresh, so no older-message load can start on an empty list,
     * and shows the empty layout in place of the list. Non-empty mode reverses all three.
     */
    private void setEmptyState(boolean empty) {
        if (empty) {
            refreshLayout.setEnabled(false);
            emptyLayout.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.INVISIBLE);
        } else {
            refreshLayout.setEnabled(true);
            emptyLayout.setVisibility(View.INVISIBLE);
            chatList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the bottom gift panel. Its height is set to 70 percent of the screen height inside
     * post(), after the panel has been laid out; on a 1920-pixel screen that is 1344.
     */
    private void setupGiftPanelLayout() {
        slidePanel = (SlideBottomPanel) findViewById(R.id.sbv);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        slidePanel.post(new Runnable() {
            @Override
            public void run() {
                slidePanel.setPanelHeight((int) (screenHeight * 0.7));
            }
        });

        // Child 0 of the flipper is shown while the selected gifts fit the balance and child 1
        // while they do not; updateGiftButtons switches between them with fade animations.
        giftFlipper = (ViewFlipper) findViewById(R.id.flipGifts);
        giftFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        giftFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        giftSendButton = (ImageView) findViewById(R.id.imgGiftSend);
        buyCfButton = (ImageView) findViewById(R.id.imgBuyCf);
        giftSendButton.setOnClickListener(this);
        buyCfButton.setOnTouchListener(new TouchScaleListener(this, this, false));
        giftCountText = (TextView) findViewById(R.id.txtGiftCount);
        giftAmountText = (TextView) findViewById(R.id.txtGiftAmount);
        giftUserNameText = (TextView) findViewById(R.id.txtGiftUserName);
        giftGrid = (GridView) findViewById(R.id.grid_view);

        giftSliderLayout = (LinearLayout) findViewById(R.id.layoutGiftSlider);
        fullGiftingImage = (ImageView) findViewById(R.id.layoutFullGifting);
        fitGiftSliderHeight();
        pointsLayout = (LinearLayout) findViewById(R.id.layoutPoints);
        totalCashText = (TextView) findViewById(R.id.txtTotalCf);
        giftDivider = findViewById(R.id.divider);
        coinImage = findViewById(R.id.imgCoin);
        giftAdapter = new GiftAdapter(this, gifts);
        giftGrid.setAdapter(giftAdapter);
        // A tap only flips the gift's isAdded flag and redraws the grid. The totals and send
        // button change only when updateGiftTotals runs.
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gifts.get(position).setIsAdded(!gifts.get(position).getIsAdded());
                giftAdapter.notifyDataSetChanged();
            }
        });
        // When the panel finishes opening, the points header is animated away and the grid scrolls
        // back to its first gift after the next layout pass.
        slidePanel.setOnPanelSlideListener(new SlideBottomPanel.OnPanelSlideListener() {
            @Override
            public void onPanelOpened() {
                animatePointsPanel(false);
                giftGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        giftGrid.smoothScrollToPosition(0);
                    }
                });
            }

            @Override
            public void onPanelClosed() {
            }
        });
    }

    public void logShareClick() {
        AnalyticsTracker.trackEvent(ICrushIFlushApp.getInstance().getString(R.string.log_akira_share_msg), false);
    }

    /**
     * Sets the gift slider to 70 percent of the screen height on the first layout pass. The
     * listener removes itself first, because changing the height starts another layout that would
     * otherwise call it again; any exception is printed and the height is left as it was.
     */
    private void fitGiftSliderHeight() {
        giftSliderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        giftSliderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        giftSliderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    giftSliderLayout.getLayoutParams().height = (int) (screenHeight * 0.7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the typed text as a chat message. Blank or whitespace-only input does nothing. When a
     * subscription check is active and the prompt is not suppressed, nothing is sent: the buy
     * dialog opens, or, if a purchase is still waiting for the server, only a log line is written.
     * In both cases the text stays in the input.
     */
    private void sendMessage() {
        AppLogger.log("Inside Send Message");
        if (messageInput.getText() != null && messageInput.getText().toString().trim().length() > 0) {
            AppLogger.log("shouldShowBuy: " + ICrushIFlushApp.getInstance().checkSubscriptionActive());
            AppLogger.log("dontShowSubscription: " + dontShowSubscription);
            if (ICrushIFlushApp.getInstance().checkSubscriptionActive() && !dontShowSubscription) {
                if (PrefsStore.getBoolean("greedPurchasedButNotConsumed")) {
                    AppLogger.log("HAS GREED NO CONSUME");
                } else {
                    showBuyDialog();
                }
            } else {
                AnalyticsTracker.trackEvent(getString(R.string.log_msg_send), false);
                if (!TextUtils.isEmpty(otherUserId) && otherUserId.equalsIgnoreCase("9999")) {
                    AnalyticsTracker.trackEvent(getResources().getString(R.string.log_akira_chat_send), false);
                }
                setEmptyState(false);
                // Each message gets a new id from ChatManager.getUniqueId and the current time in
                // milliseconds as a string.
                String messageId = "" + ChatManager.getUniqueId();
                String insertedTime = String.valueOf(System.currentTimeMillis());
                boolean socketConnected = ChatManager.getInstance().isSocketConnected();
                String tagStatus = "";

                ChatModel chatModel = new ChatModel();

                chatModel.setFromUserId(currentUserId);
                chatModel.setInsertedTime(insertedTime);
                chatModel.setMessage(messageInput.getText().toString().trim());
                chatModel.setMessageId(messageId);
                chatModel.setMessageType(ChatManager.TYPE_TEXT);
                // The local copy gets read status and token 1 when the socket is connected and 2
                // when it is not, and the same value goes to sendTextChat as the tag status.
                if (socketConnected) {
                    chatModel.setReadStatus(1L);
                    chatModel.setInsertedToken(1L);
                    tagStatus = String.valueOf(1);
                } else {
                    chatModel.setReadStatus(2L);
                    chatModel.setInsertedToken(2L);
                    tagStatus = String.valueOf(2);
                }

                ChatManager.getInstance().sendTextChat(messageId,
                        messageInput.getText().toString(),
                        otherUserId,
                        currentUserId, tagStatus, insertedTime, socketConnected);

                // The message is added to the list right after handing it to ChatManager, so it
                // appears at once without waiting for any acknowledgement.
                messages.add(chatModel);

                chatAdapter.notifyDataSetChanged();
                chatList.setSelection(messages.size() - 1);
                chatList.smoothScrollToPosition(messages.size() - 1);
                markMessagesSeen();
                // Clearing the input fires the text watcher with empty text, which also stops the
                // outgoing typing notices.
                messageInput.setText("");

                AppLogger.log("Polling: " + PrefsStore.getLong("pollingStartTime") + " -- " + System.currentTimeMillis() + " -- " + PrefsStore.getBoolean("pollingStatus") + " -- " + PrefsStore.getBoolean("pollingFreeStatus") + " -- " + (PrefsStore.getLong("pollingStartTime") <= System.currentTimeMillis()));

                // While polling and its free-trial mode are on and the stored start time has
                // passed, every sent message adds one to pollingChatCount. When the new count
                // reaches pollingINterval a status request (id 54) is sent, and its response
                // resets the count to 0. With an interval of 5 and a stored count of 4, this send
                // stores 5 and sends the request.
                if (PrefsStore.getBoolean("pollingStatus")) {
                    if (PrefsStore.getBoolean("pollingFreeStatus") && PrefsStore.getLong("pollingStartTime") <= System.currentTimeMillis()) {
                        int chatCount = PrefsStore.getInt("pollingChatCount");
                        PrefsStore.putInt("pollingChatCount", chatCount + 1);
                        AppLogger.log("Polling Interval - " + (chatCount + 1));
                        if ((chatCount + 1) >= PrefsStore.getInt("pollingINterval")) {
                            AppLogger.log("Polling -- Exiting");
                            requestSubscriptionStatus();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_chat;
    }

    /**
     * Registers for chat callbacks, may show a chat interstitial, and resets the rating counter.
     * It then shows any messages cached from an earlier visit at once, before RecentMessagesTask
     * reloads from storage. Last-seen polling starts now when the socket is connected and after
     * 10000 ms when it is not.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ChatManager.getInstance().addMessageListener(this);

        // The ad is shown when shouldShowChatInterstitial allows it or when the showChatInter
        // preference is false, and any exception from showing it is only printed.
        if (ICrushIFlushApp.shouldShowChatInterstitial() || !PrefsStore.getBoolean("showChatInter")) {
            try {
                ICrushIFlushApp.getInstance().showNextChatAd(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(ICrushIFlushApp.getInstance().ratingCounter > 0){
            ICrushIFlushApp.getInstance().ratingCounter = 0;
        }


        // The cached list is copied into a new list before replaceMessages clears messages,
        // because the cache may hold the same instance that is about to be cleared.
        if (ICrushIFlushApp.getInstance().hasChatMessages(otherUserId)) {
            ArrayList<ChatModel> previousLoadedMessages = new ArrayList<>();
            previousLoadedMessages.addAll(ICrushIFlushApp.getInstance().getChatMessages(otherUserId));
            replaceMessages(previousLoadedMessages);
        }

        new RecentMessagesTask().execute();

        if (ChatManager.getInstance().isSocketConnected()) {
            handler.post(lastSeenRunnable);
        } else {
            handler.postDelayed(lastSeenRunnable, 10000);
        }
    }

    /**
     * Replaces the list contents in place and stores them in the application cache. A null or
     * empty argument leaves the current list untouched, but the empty state is still set from
     * whatever the list holds afterwards.
     */
    public void replaceMessages(List<ChatModel> replacements) {
        if (replacements != null && replacements.size() > 0) {
            messages.clear();
            messages.addAll(replacements);
            chatAdapter.notifyDataSetChanged();
            ICrushIFlushApp.getInstance().putChatMessages(otherUserId, messages);
        }
        setEmptyState(!(messages.size() > 0));
    }

    /**
     * The chat listener is removed first, so no new callbacks arrive while the last-seen and
     * typing runnables are being removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ChatManager.getInstance().removeMessageListener(this);
        if (handler != null) {
            handler.removeCallbacks(lastSeenRunnable);
        }
        stopTypingNotify();
        stopTypingIndicator();
    }

    /**
     * Cancels the history, send and message-list requests when the screen is no longer visible, so
     * their responses do not reach the activity after it has stopped.
     */
    @Override
    public void onStop() {
        AppUtils.cancelRequest(chatHistoryRequest);
        AppUtils.cancelRequest(sendMessageRequest);
        AppUtils.cancelRequest(chatMessagesRequest);
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * Map responses need no handling here.
     */
    @Override
    public void onResponse(Map map, int requestId) {

    }

    /**
     * A failed request only clears the loading flag; no alert is shown.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        isLoading = false;
    }

    /**
     * Posts the user id (method 1, which is POST in Volley) as request 54. Nothing happens when
     * the device is offline, so the polling count stays where it is and the next send tries again.
     */
    public void requestSubscriptionStatus() {
        if (AdHelper.isNetworkConnected(PersonalChatActivity.this)) {
            subscriptionStatusRequest = new GsonRequest<>(1,
                    "http://api.chatapp.example:8082/rest/index.php/userfunctions/chatsubscriptionstatus", this, this, 54, SuccessModel.class);

            Map<String, String> params = new HashMap<>();
            params.put("userId", PrefsStore.getString("userId"));
            subscriptionStatusRequest.setParams(params);
            AppUtils.setRetryPolicy(subscriptionStatusRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(subscriptionStatusRequest);
        }
    }

    /**
     * Shared result handler for every GsonRequest this activity sends, chosen by request id. A
     * null response shows an alert and closes the screen, and refreshing is stopped before
     * returning. Every other path ends by stopping the refresh indicator at the bottom.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        chatProgressLayout.setVisibility(View.GONE);
        isLoading = false;
        if (response == null) {
            AdHelper.showAlert(this, "Oops something went wrong");
            finish();
            refreshLayout.setRefreshing(false);
            return;
        }
        // Status poll: the sent-message count is reset to 0 whatever the outcome, and on success
        // the app's updates are fetched again through AppDataRequests.fetchUpdates.
        if (requestCode == 54) {
            SuccessModel chatResponseModel = (SuccessModel) response;
            PrefsStore.putInt("pollingChatCount", 0);
            if (chatResponseModel.getSuccessStatus()) {
                AppDataRequests.fetchUpdates(this, this, this);
                AppLogger.log("Polling -- Status::" + chatResponseModel.getSuccessStatus());
            }
        } else if (requestCode == 52) {
            SuccessModel subscriptionUpdateModel = (SuccessModel) response;
            if (subscriptionUpdateModel.getSuccessStatus()) {
                try {
                    PrefsStore.putBoolean("pollingStatus", subscriptionUpdateModel.isPollingStatus());
                    PrefsStore.putBoolean("pollingFreeStatus", subscriptionUpdateModel.isFreeSubStatus());
                    PrefsStore.putInt("pollingINterval", subscriptionUpdateModel.getPollingInterval());
                    PrefsStore.putLong("pollingStartTime", subscriptionUpdateModel.getFreeTrialPollStart());
                    Log.d("Polling", "Polling to allow chatting: " + subscriptionUpdateModel.getFreeTrialPollStart());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PrefsStore.putBoolean("greedPurchasedButNotConsumed", false);
                AppLogger.log("9Apps", "Successfully updated");
            }
        } else if (requestCode == 24) {
            CrushFlushResponse model = (CrushFlushResponse) response;
            if (model.isStatus()) {
                ChatListModel chatListModel = new ChatListModel();
                chatListModel.setUserId2(otherUserId);
                chatListModel.setUserName2(otherUserName);
                chatListModel.setImageUrl1(otherUserImage);
                chatListModel.setIsFlushed(ChatListModel.IS_FLUSHED);
                ChatManager.getInstance().insertInboxList(chatListModel);

                showToast("User has been flushed");
                onBackPressed();
            }
        } else if (requestCode == 23) {
            ChatResponseModel model = (ChatResponseModel) response;
            if (model != null && model.getMessageList() != null) {
                long newCashInHand = PrefsStore.getLong("cashInHand");
                List<ChatModel> list = model.getMessageList();

                // Mark local messages up to the first received token as sent
                if (list != null && list.size() > 0) {
                    ChatModel oldestLoaded = list.get(0);
                    for (ChatModel item : messages) {
                        // Every local message whose inserted token is at most the first received
                        // item's token is marked sent. If that token is 7, local items with tokens
                        // 1 to 7 become sent.
                        if (item.getInsertedToken() <= oldestLoaded.getInsertedToken()) {
                            item.setSent(true);
                        }
                    }
                    // The balance is written after every item, so the stored value is a running
                    // total. Starting at 100 and receiving gifts priced 50 and 21 stores 125 and
                    // then 135, because 21 / 2 is 10 in integer division.
                    for (final ChatModel item : model.getMessageList()) {

                        if (item instanceof GiftChatModel && item.getMessageType() == ChatManager.TYPE_GIFT &&
                                !item.getFromUserId().equalsIgnoreCase(PrefsStore.getString("userId"))) {
                            for (GiftModel giftInLoop : ICrushIFlushApp.getInstance().buildGiftList(PersonalChatActivity.this)) {
                                if (((GiftChatModel) item).getGiftId().equalsIgnoreCase(giftInLoop.getGiftId())) {
                                    PrefsStore.getLong("cashInHand");
                                    newCashInHand = newCashInHand + Long.parseLong(giftInLoop.getGiftPrice()) / 2;
                                    break;
                                }
                            }
                        }
                        PrefsStore.putLong("cashInHand", newCashInHand);
                    }

                    boolean shouldSelectLastItem = false;
                    // The first load for a chat opened with the others flag appends both sides'
                    // messages. After that, messages the current user sent are skipped and only
                    // logged.
                    if (fromOthers) {
                        messages.addAll(model.getMessageList());
                        fromOthers = false;
                    } else {
                        for (final ChatModel item : model.getMessageList()) {
                            if (!item.getFromUserId().equalsIgnoreCase(PrefsStore.getString("userId"))) {
                                messages.add(item);
                                shouldSelectLastItem = true;
                            } else {
                                AppLogger.log("Chat -- backward" + item.getFromUserId());
                            }
                        }
                    }

                    chatAdapter.notifyDataSetChanged();
                    ICrushIFlushApp.getInstance().putChatMessages(otherUserId, messages);

                    // The list jumps to the bottom only when at least one message from the other
                    // user was appended.
                    if (model.getMessageList().size() > 0 && shouldSelectLastItem) {
                        chatList.setSelection(messages.size() - 1);
                    }
                    if (model.getMessageList().size() == 0) {
                        emptyMessageText.setText("Chat history not found");
                    }
                    isLoading = false;
                }
            }
        } else if (requestCode == 30) {
            ChatResponseModel model = (ChatResponseModel) response;
            if (model != null && model.getMessageList() != null) {

                long current = messages.size() > 0 ? messages.get(0).getLastSequence() : 0;
                if (clearOnNextLoad) {
                    clearOnNextLoad = false;
                    messages.clear();
                }
                messages.addAll(0, model.getMessageList());
                chatAdapter.notifyDataSetChanged();
                ICrushIFlushApp.getInstance().putChatMessages(otherUserId, messages);
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getLastSequence() == current) {
                        chatList.setSelection(messages.size() - 1);
                        break;
                    }
                }
                if (model.getMessageList().size() == 0) {
                    emptyMessageText.setText("Chat history not found");
                }
                if (messages.size() > 0 && messages.get(0).getLastSequence() <= 1) {
                    noMoreHistory = true;
                }
                isLoading = false;
            }
        } else if (requestCode == 22) {
            SuccessModel model = (SuccessModel) response;
            if (model.getSuccess()) {
                SelectionHelper.removeSelected(giftPositions, chatAdapter);
            }
        } else if (requestCode == 7) {
            UpdatesModel updatesModel = (UpdatesModel) response;
            if (updatesModel != null) {
                ICrushIFlushApp.getInstance().setAdOrder(updatesModel.getAdOrder());
                ICrushIFlushApp.getInstance().setChatSubscription(updatesModel.getChatSubscription());
                ICrushIFlushApp.getInstance().saveSubscriptionStatus(updatesModel);
                ICrushIFlushApp.getInstance().setAdDetails(updatesModel.getAddDetails());
                ICrushIFlushApp.getInstance().setUpdates(updatesModel);
                PrefsStore.putBoolean("freeTrial", true);
                buyDialog = null;
            }
        } else if (requestCode == 55) {
            ApiErrorModel errorModel = (ApiErrorModel) response;
            if (errorModel != null) {
                AdHelper.showAlert(PersonalChatActivity.this, getString(R.string.failure_transaction));
            }
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Back closes, in order, the emoji popup and then the gift panel, each press consuming the
     * event. After that a root task restarts at the splash screen, falling back to normal back
     * handling if that throws, and anything else uses normal back handling. Any exception finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d("Google", "onBackPress");

        try {
            if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                return;
            }
            if (slidePanel.isPanelOpen()) {
                slidePanel.closePanel();
                return;
            }
            if (isRootTask) {
                try {
                    AnalyticsTracker.trackEvent(getString(R.string.log_online_chat_back), false);
                    AppUtils.restartToSplash(this);
                } catch (Exception e) {
                    super.onBackPressed();
                    AppUtils.getAndroidId(this);
                }
            } else {
                super.onBackPressed();
                AppUtils.getAndroidId(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Retries an unsent gift over HTTP as request 22, with messageType "1" and the gift id as
     * imageId. Returning true means only that the request was queued; when offline it shows an
     * alert and returns false.
     */
    private boolean sendGiftMessage(final GiftChatModel giftMessage) {

        if (AdHelper.isNetworkConnected(PersonalChatActivity.this)) {
            sendMessageRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.chatapp.example:8082/rest/index.php/useraction/send_message/", this, this, 22, SuccessModel.class);

            Map<String, String> params = new HashMap<>();
            params.put("fromUserId", currentUserId);
            params.put("toUserId", otherUserId);
            params.put("fromUserName", currentUserName);
            params.put("toUserName", otherUserName);
            params.put("messageType", "1");
            params.put("imageId", giftMessage.getGiftId());
            sendMessageRequest.setParams(params);
            AppUtils.setRetryPolicy(sendMessageRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(sendMessageRequest);
        } else {
            AdHelper.showAlert(PersonalChatActivity.this, getString(R.string.no_internet));
            return false;
        }
        return true;
    }

    /**
     * Shows the same three chat actions as the options menu, clear, flush and view profile, in a
     * popup anchored to the given view.
     */
    public void showPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_chat_overflow, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.menuClear:
                        if (messages != null && messages.size() > 0) {
                            showClearDialog();
                        } else {
                            showToast(getString(R.string.no_messages_delete));
                        }
                        break;
                    case R.id.menuFlush:
                        showFlushDialog();
                        break;
                    case R.id.menuView:
                        openChatProfile();
                        break;
                    default:
                        result = false;
                }
                return result;
            }
        });
        popup.show();
    }

    /**
     * Every menu title is wrapped in a CustomTypefaceSpan over its full length, so the items use
     * the regular Roboto font.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString title = new SpannableString(item.getTitle().toString());
            title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(title);
        }
        return true;
    }

    /**
     * Click dispatcher for the send, emoji, gift, toolbar profile, gift-send and buy-credits
     * views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSend:
                sendMessage();
                break;
            case R.id.imgSendSmiley:
                // Toggle between the text keyboard and the emoji keyboard (popup)
                emojiPopup.setSizeForSoftKeyboard();
                // Runs before the popup is toggled below, so it sets the icon for the state the
                // popup is about to enter: the keyboard icon when the popup is about to show.
                updateEmojiIcon();
                // These three listeners are set again on every tap, replacing the earlier ones.
                // The emoji listener appends the emoji at the end of the input, not at the cursor.
                emojiPopup.setOnEmojiconClickedListener(new github.ankushsachdeva.emojicon.EmojiconGridView.OnEmojiconClickedListener() {
                    @Override
                    public void onEmojiconClicked(Emojicon emojicon) {
                        messageInput.append(emojicon.getEmoji());
                    }
                });
                emojiPopup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
                    @Override
                    public void onEmojiconBackspaceClicked(View view) {
                        // Sends a delete key event to the input, so the popup's backspace acts
                        // like the soft keyboard's delete key.
                        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 0x00000006);
                        messageInput.dispatchKeyEvent(event);
                    }
                });

                // Listen to the soft keyboard opening and closing
                emojiPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
                    @Override
                    public void onKeyboardOpen(int keyBoardHeight) {
                        // When the popup was requested before the keyboard opened, the pending
                        // flag is consumed here and the icon is refreshed once the keyboard is up.
                        if (emojiKeyboardPending) {
                            emojiKeyboardPending = false;
                            updateEmojiIcon();
                        } else if (emojiPopup.isShowing()) {
                            smileyButton.setImageResource(R.drawable.ic_action_keyboard);
                        } else {
                            smileyButton.setImageResource(R.drawable.selector_emoji);
                        }
                    }

                    @Override
                    public void onKeyboardClose() {
                        smileyButton.setImageResource(R.drawable.selector_emoji);
                        if (emojiPopup.isShowing()) {
                            emojiPopup.dismiss();
                        }
                    }
                });

                // With the keyboard open the popup simply toggles. With it closed, the popup is
                // queued with showAtBottomPending, the input takes focus and the keyboard is
                // opened, and onKeyboardOpen finishes the switch.
                if (emojiPopup.isKeyBoardOpen()) {
                    if (!emojiPopup.isShowing()) {
                        emojiPopup.showAtBottom();

                    } else {
                        emojiPopup.dismiss();
                    }
                } else {
                    if (!emojiPopup.isShowing()) {
                        // show the emoji popup after opening the software keyboard
                        emojiPopup.setSizeForSoftKeyboard();
                        emojiPopup.showAtBottomPending();

                        emojiKeyboardPending = true;

                        messageInput.requestFocus();
                        AppUtils.showKeyboard(this, messageInput);
                    } else {
                        emojiPopup.dismiss();
                    }
                }
                break;
            case R.id.imgAttachGift:
                // Uses the same gate as sendMessage: with an active subscription check and prompts
                // allowed, the buy dialog opens unless a purchase is waiting for the server, in
                // which case nothing happens. Otherwise the gift panel opens.
                AppLogger.log("FreeTrial", "" + ICrushIFlushApp.getInstance().checkSubscriptionActive() + " -- " + !dontShowSubscription);
                if (ICrushIFlushApp.getInstance().checkSubscriptionActive() && !dontShowSubscription) {
                    if (!PrefsStore.getBoolean("greedPurchasedButNotConsumed")) {
                        showBuyDialog();
                    }
                } else {
                    openGiftPanel();
                }
                break;
            case R.id.imgChatImg:
            case R.id.txtChatName:
            case R.id.txtLastSeen:
                openProfileImage();
                break;
            // Collects the ids of every gift flagged in the grid, in grid order, and sends them as
            // chat gifts.
            case R.id.imgGiftSend:
                ArrayList<String> idList = new ArrayList<>();
                for (GiftModel model : gifts) {
                    if (model.getIsAdded()) {
                        idList.add(model.getGiftId());
                    }
                }
                sendGiftsFromList(idList);
                break;
            // Opens the credit purchase screen with request code 205; onActivityResult refreshes
            // the balance and gift totals when it returns RESULT_OK.
            case R.id.imgBuyCf:
                AnalyticsTracker.trackEvent(getString(R.string.log_buy_from_gifts), true);
                Intent openBuy = new Intent(this, GoogleWalletActivity.class);
                openBuy.putExtra("BUYTYPE", false);
                openBuy.putExtra("clickedWhat", 12);
                startActivityForResult(openBuy, 205);
                AppUtils.applyRightToLeftTransition(this);
                break;
            default:
                break;

        }
    }

    /**
     * The billing helper gets every result first, and only results it does not handle reach super.
     * A result for 205 refreshes the shown balance. RESULT_OK for request 4 sends each gift id
     * from the ids extra, 500 ms later, in the same way sendGiftsFromList does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (iabHelper != null) {
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 205 && resultCode == RESULT_OK) {
            cashInHand = PrefsStore.getLong("cashInHand");
            totalCashText.setText(AppUtils.formatCrushPoints(cashInHand));
            updateGiftTotals();
        } else {
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case 4:
                            giftsReceived = true;
                            Log.e("Chat", "got gifts");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (String giftId : data.getStringArrayListExtra("ids")) {
                                        for (GiftModel model : ICrushIFlushApp.getInstance().buildGiftList(PersonalChatActivity.this)) {
                                            if (model.getGiftId().equals(giftId)) {
                                                Log.e("Chat", "gifts id found");

                                                String messageId = "" + ChatManager.getUniqueId();
                                                String insertedTime = String.valueOf(System.currentTimeMillis());
                                                boolean socketConnected = ChatManager.getInstance().isSocketConnected();
                                                String tagStatus = "";

                                                GiftChatModel chatModel = new GiftChatModel();
                                                chatModel.setGiftId(giftId);
                                                chatModel.setGiftUrl(model.getGiftLargeThumb());
                                                chatModel.setMessageId(messageId);
                                                chatModel.setMessageType(3);
                                                chatModel.setFromUserId(currentUserId);
                                                chatModel.setInsertedTime(insertedTime);

                                                if (socketConnected) {
                                                    chatModel.setReadStatus(1L);
                                                    tagStatus = String.valueOf(1);
                                                } else {
                                                    chatModel.setReadStatus(2L);
                                                    tagStatus = String.valueOf(2);
                                                }

                                                ChatManager.getInstance().sendGiftChat(messageId, chatModel.getGiftId(),
                                                        otherUserId, currentUserId, tagStatus, insertedTime, socketConnected);

                                                chatModel.setSent(true);

                                                // The full gift price is deducted from the stored
                                                // balance on the device as each gift is sent.
                                                long newCashInHand = PrefsStore.getLong("cashInHand") - Long.parseLong(model.getGiftPrice());
                                                PrefsStore.putLong("cashInHand", newCashInHand);
                                                Log.e("Chat", newCashInHand + ".,...");

                                                messages.add(chatModel);
                                                // Records the list size after the append; a gift
                                                // that lands at index 3 records 4.
                                                giftPositions.add(messages.size());
                                                chatAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                    chatAdapter.notifyDataSetChanged();
                                    markMessagesSeen();
                                }
                            }, 500);
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sends each selected gift id as a gift message after a 500 ms delay, while the panel closes
     * and the empty layout is switched off at once. Each id is matched against a freshly built
     * gift list, and ids with no match are skipped. Each match builds a local GiftChatModel marked
     * sent, sends it through ChatManager, deducts its full price and appends it.
     */
    private void sendGiftsFromList(final ArrayList<String> idList) {
        Log.e("Chat", "got gifts");
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String giftId : idList) {
                    for (GiftModel model : ICrushIFlushApp.getInstance().buildGiftList(PersonalChatActivity.this)) {
                        if (model.getGiftId().equals(giftId)) {
                            Log.e("Chat", "gifts id found");
                            String messageId = "" + ChatManager.getUniqueId();
                            String insertedTime = String.valueOf(System.currentTimeMillis());
                            boolean socketConnected = ChatManager.getInstance().isSocketConnected();
                            String tagStatus = "";

                            GiftChatModel chatModel = new GiftChatModel();
                            chatModel.setGiftId(giftId);
                            chatModel.setGiftUrl(model.getGiftLargeThumb());
                            chatModel.setMessageId(messageId);
                            chatModel.setFromUserId(currentUserId);
                            chatModel.setInsertedTime(insertedTime);
                            chatModel.setMessageType(ChatManager.TYPE_GIFT);

                            if (socketConnected) {
                                chatModel.setReadStatus(1L);
                                tagStatus = String.valueOf(1);
                            } else {
                                chatModel.setReadStatus(2L);
                                tagStatus = String.valueOf(2);
                            }

                            ChatManager.getInstance().sendGiftChat(messageId, chatModel.getGiftId(),
                                    otherUserId, currentUserId, tagStatus, insertedTime, socketConnected);

                            chatModel.setSent(true);

                            long newCashInHand = PrefsStore.getLong("cashInHand") - Long.parseLong(model.getGiftPrice());
                            PrefsStore.putLong("cashInHand", newCashInHand);
                            Log.e("Chat", newCashInHand + ".,...");

                            messages.add(chatModel);
                            giftPositions.add(messages.size());
                            chatAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                chatAdapter.notifyDataSetChanged();
                markMessagesSeen();
                AnalyticsTracker.trackEvent(getString(R.string.log_gift_sent_in_chat), false);
            }
        }, 500);
        slidePanel.closePanel();
        setEmptyState(false);
    }

//----------------------------------AbsListView.MultiChoiceModeListener Callbacks-------------------------------------------------------

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

    }

//----------------------------------AdapterView.OnItemClickListener Callbacks-------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside selection mode, tapping an unsent message retries it, and tapping a sent gift
        // from the other user opens it full screen with the credits earned from it. Inside
        // selection mode the tap toggles the message's selection and updates the count.
        if (actionMode == null) {
            chatList.clearChoices();

            try {
                if (!chatAdapter.getChat(position).isSent()) {
                    boolean sent;
                    // Gifts are retried over HTTP through sendGiftMessage and text through
                    // sendTextMessage. Only a queued text retry clears the retry icon and restores
                    // full opacity on the row.
                    if (chatAdapter.getChat(position) instanceof GiftChatModel) {
                        // if it is a gift, send it
                        sent = sendGiftMessage((GiftChatModel) chatAdapter.getChat(position));
                    } else {
                        sent = sendTextMessage(chatAdapter.getChat(position));
                        if (sent) {
                            view.findViewById(R.id.imgRetry).setVisibility(View.GONE);
                            view.setAlpha(1.0f);
                        }
                    }
                    // The sent flag follows whether the retry request was queued, not whether the
                    // server accepted it.
                    chatAdapter.getChat(position).setSent(sent);
                } else if (chatAdapter.getChat(position) instanceof GiftChatModel &&
                        !(chatAdapter.getChat(position - chatList.getHeaderViewsCount()).getFromUserId()
                                .equalsIgnoreCase(PrefsStore.getString("userId")))) {

                    // Looks for the gift's icon and half price. Only a gift found in the list with
                    // a non-empty icon URL opens FullScreenMutualActivity.
                    ArrayList<ImageDataModel> list = new ArrayList<>();
                    for (GiftModel giftModel : ICrushIFlushApp.getInstance().buildGiftList(this)) {
                        if (!giftModel.getGiftId().equals(((GiftChatModel) chatAdapter.getChat(position - chatList.getHeaderViewsCount())).getGiftId())) {
                            continue;
                        }
                        String url = giftModel.getGiftIcon();
                        if (!TextUtils.isEmpty(url)) {
                            ImageDataModel model = new ImageDataModel(url);
                            model.setEarnedCf(giftModel.getHalfGiftPrice());
                            list.add(model);
                        }
                        break;
                    }

                    if (list.size() > 0) {
                        Intent chatContentIntent = new Intent(this, FullScreenMutualActivity.class);
                        chatContentIntent.putParcelableArrayListExtra("IMAGES", list);
                        chatContentIntent.putExtra("POSITION", 0);
                        chatContentIntent.putExtra("clickedWhat", 500);
                        startActivity(chatContentIntent);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.activity_close_scale);
                    }
                    return;
                }
            } catch (Exception e) {
                AppLogger.log("Error:: " + e.getMessage());
            }
        } else {
            if (chatAdapter.getChat(position).getMessageType() == 3) {
                // Gifts cannot be selected
                return;
            }
            // Deselecting drops the count, and when it reaches 0 the action mode finishes, which
            // clears all selection state in onDestroyActionMode.
            if (chatAdapter.getChat(position).isSelected()) {
                selectedCount -= 1;
                if (selectedCount > 0) {
                    selectedCountText.setText(selectedCount + " selected");
                } else {
                    actionMode.finish();
                }
                chatAdapter.getChat(position).setSelected(false);
                chatAdapter.notifyDataSetChanged();
            } else {
                selectedCount += 1;
                selectedCountText.setText(selectedCount + " selected");
                chatAdapter.getChat(position).setSelected(true);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copy joins the selected non-gift messages with newlines and drops the final newline, so
     * "hi\nbye\n" becomes "hi\nbye"; nothing is copied when none qualify. Delete builds the prompt
     * text: one own message gives "Delete message", one from the other user adds their name, and
     * several give "Delete N messages".
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.copy:
                ClipboardManager clip = AppUtils.ClipboardHelper.getClipboardManager(this);
                StringBuilder sb = new StringBuilder();
                for (ChatModel model : chatAdapter.getMessages()) {
                    if (model instanceof GiftChatModel) {
                        continue;
                    }
                    if (model.isSelected()) {
                        sb.append(model.getMessage()).append("\n");
                    }
                }
                if (sb.length() > 0) {
                    clip.setPrimaryClip(ClipData.newPlainText("text", sb.toString().subSequence(0, sb.toString().lastIndexOf("\n"))));
                    AdHelper.showAlertTimed(this, "Copied", actionBarHeight);
                }
                mode.finish();
                break;
            case R.id.delete:
                final List<ChatModel> deleteList = new ArrayList<>();
                for (ChatModel model : chatAdapter.getMessages()) {
                    if (model.isSelected()) {
                        deleteList.add(model);
                    }
                }
                String message = deleteList.size() == 1 ? deleteList.get(0).getFromUserId().equalsIgnoreCase(currentUserId) ? "Delete message" : "Delete message from " + otherUserName : "Delete " + deleteList.size() + " messages";
                showDeleteConfirm(deleteList, message, mode);
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // showMenuItems is changed by animatePointsPanel followed by invalidateOptionsMenu. While
        // the gift panel header is shown, the clear, view and flush items and the back arrow are
        // hidden.
        getMenuInflater().inflate(R.menu.menu_chat_overflow, menu);
        if (showMenuItems) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            menu.findItem(R.id.menuClear).setVisible(true);
            menu.findItem(R.id.menuView).setVisible(true);
            menu.findItem(R.id.menuFlush).setVisible(true);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(android.R.color.transparent);
            menu.findItem(R.id.menuClear).setVisible(false);
            menu.findItem(R.id.menuView).setVisible(false);
            menu.findItem(R.id.menuFlush).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Home triggers the back logic here and then also falls into the switch's default, which
        // passes it to super.onOptionsItemSelected.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        switch (item.getItemId()) {

            case R.id.menuClear:
                if (messages != null && messages.size() > 0) {
                    showClearDialog();
                } else {
                    showToast(getString(R.string.no_messages_delete));
                }
                break;
            case R.id.menuFlush:
                showFlushDialog();
                break;
            case R.id.menuView:
                openChatProfile();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

//----------------------------------ActionMode.Callback Callbacks-------------------------------------------------------

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Storing the mode in actionMode is what switches onItemClick into selection handling. The
        // selection counter is shown as the mode's custom title.
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.person_chat_menu, menu);

        selectedCountText.setTextColor(getResources().getColor(android.R.color.white));
        actionMode.setCustomView(selectedCountText);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu did not change.
        return false;
    }

    /**
     * Ends selection mode: resets the counter and field, clears the selected flag on every message
     * and turns the list's choice mode off.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectedCount = 0;
        actionMode = null;
        chatList.clearChoices();
        for (ChatModel model : chatAdapter.getMessages()) {
            model.setSelected(false);
        }
        chatAdapter.notifyDataSetChanged();
        chatList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    /**
     * Long-pressing a non-gift message starts selection mode with that message as the first
     * selected item and hides the keyboard. The event is always consumed, so no item click follows
     * the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            if (chatAdapter.getChat(position).getMessageType() != 3) {
                AppUtils.hideKeyboard(this, messageInput);
                selectedCount = 0;
                startActionMode(this);
                chatAdapter.getChat(position).setSelected(true);
                chatAdapter.notifyDataSetChanged();
                selectedCount += 1;
                selectedCountText.setText(selectedCount + " selected");
                chatList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            }
            return true;
        }
        return true;
    }

//----------------------------------View.OnLongClickListener Callbacks-------------------------------------------------------

    @Override
    public boolean onLongClick(View v) {

        // A long press on the input replaces its whole text with the first clipboard item.
        // Returning false lets the view's own long-press handling run as well.
        ClipboardManager clip;

        if (v.equals(messageInput)) {
            EditText inputBox = (EditText) v;
            clip = AppUtils.ClipboardHelper.getClipboardManager(this);
            if (clip.hasPrimaryClip()) {
                ClipData clipData = clip.getPrimaryClip();
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence copiedText = item.getText();
                inputBox.setText(copiedText);
            }
        }
        return false;
    }

    /**
     * Once true, this activity instance no longer puts the buy dialog in front of sending or
     * gifting. It is set when billing is unavailable, a purchase is already owned, no plans are
     * configured, or a purchase succeeds.
     */
    private boolean dontShowSubscription;

    /**
     * Retries an unsent text over HTTP as request 22 with both users' ids and names. Returning
     * true means only that the request was queued; when offline it shows an alert and returns
     * false.
     */
    private boolean sendTextMessage(ChatModel textMessage) {
        if (AdHelper.isNetworkConnected(PersonalChatActivity.this)) {
            sendMessageRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.chatapp.example:8082/rest/index.php/useraction/send_message/", this, this, 22, SuccessModel.class);

            Map<String, String> params = new HashMap<>();
            params.put("fromUserId", currentUserId);
            params.put("toUserId", otherUserId);
            params.put("fromUserName", currentUserName);
            params.put("toUserName", otherUserName);
            params.put("message", textMessage.getMessage());
            sendMessageRequest.setParams(params);
            AppUtils.setRetryPolicy(sendMessageRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(sendMessageRequest);
        } else {
            AdHelper.showAlert(PersonalChatActivity.this, getString(R.string.no_internet));
            return false;
        }
        return true;
    }

    /**
     * Shows the keyboard icon while the popup is hidden and the emoji selector while it is shown.
     * The emoji click handler calls it before toggling, so the icon matches the state after the
     * toggle.
     */
    private void updateEmojiIcon() {
        if (!emojiPopup.isShowing()) {
            smileyButton.setImageResource(R.drawable.ic_action_keyboard);
        } else {
            smileyButton.setImageResource(R.drawable.selector_emoji);
        }

    }

    @Override
    public void onChatMessage(final ChatModel msg) {
        // Only messages from the user this screen is chatting with are forwarded; messages from
        // anyone else are ignored here.
        if (msg.getFromUserId().equalsIgnoreCase(otherUserId)) {
            Message data = new Message();
            data.obj = msg;
            incomingMessageHandler.sendMessage(data);
        }
    }

    /**
     * Credits the receiver with half the gift's price in integer division, so a price of 25 adds
     * 12. A failed cast or number parse is only printed, and nothing is stored because the write
     * comes last.
     */
    private void addGiftEarnings(final ChatModel chatModel) {
        try {
            long newCashInHand = PrefsStore.getLong("cashInHand");
            for (GiftModel giftInLoop : ICrushIFlushApp.getInstance().buildGiftList(PersonalChatActivity.this)) {
                if (((GiftChatModel) chatModel).getGiftId().equalsIgnoreCase(giftInLoop.getGiftId())) {
                    newCashInHand = newCashInHand + Long.parseLong(giftInLoop.getGiftPrice()) / 2;
                    break;
                }
            }
            PrefsStore.putLong("cashInHand", newCashInHand);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChatMessage(ChatListModel msg) {

    }

    /**
     * Builds a new yes/no dialog on every call. It cannot be dismissed with back or by tapping
     * outside, so only flushConfirmListener closes it.
     */
    private void showFlushDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yes_no, null);

        TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
        FrameLayout btnYes = (FrameLayout) view.findViewById(R.id.btnYes);
        FrameLayout btnNo = (FrameLayout) view.findViewById(R.id.btnNo);

        txtMsg.setText("Are you sure you want to flush " + this.otherUserName + "?");
        txtMsg.setGravity(Gravity.CENTER);
        btnYes.setOnClickListener(flushConfirmListener);
        btnNo.setOnClickListener(flushConfirmListener);

        confirmDialog = new Dialog(this, R.style.PauseDialog);
        confirmDialog.setContentView(view);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Builds a new yes/no dialog for clearing the conversation. It is not cancelable, so only
     * clearConfirmListener closes it.
     */
    private void showClearDialog() {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_yes_no, null);

            TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
            FrameLayout btnYes = (FrameLayout) view.findViewById(R.id.btnYes);
            FrameLayout btnNo = (FrameLayout) view.findViewById(R.id.btnNo);

            txtMsg.setText("Are you sure you want to clear conversation?");
            txtMsg.setGravity(Gravity.CENTER);
            btnYes.setOnClickListener(clearConfirmListener);
            btnNo.setOnClickListener(clearConfirmListener);

            confirmDialog = new Dialog(this, R.style.PauseDialog);
            confirmDialog.setContentView(view);
            confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private void dismissPaytmDialog() {
        if (paytmDialog != null && paytmDialog.isShowing()) {
            paytmDialog.dismiss();
        }
    }

    /**
     * The buy dialog is closed first so the two dialogs never show together. The Paytm dialog is
     * built once and reused; Yes starts payWithPaytm with whatever plan selectedSkuId holds at
     * that moment, and both buttons log analytics.
     */
    private void showPaytmDialog() {
        dismissBuyDialog();
        if (paytmDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_contact_us, null);

            TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
            FrameLayout btnYes = (FrameLayout) view.findViewById(R.id.btnYes);
            FrameLayout btnNo = (FrameLayout) view.findViewById(R.id.btnNo);

            txtMsg.setGravity(Gravity.CENTER);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPaytmDialog();
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_open), false);
                    payWithPaytm();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPaytmDialog();
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_close), false);
                }
            });

            paytmDialog = new Dialog(this, R.style.PauseDialog);
            paytmDialog.setContentView(view);
            paytmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            paytmDialog.setCancelable(true);
            paytmDialog.setCanceledOnTouchOutside(false);
        }
        AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm), false);
        paytmDialog.show();
    }

    /**
     * Yes deletes the selected messages from storage, and any return other than -1 removes them
     * from the list. The action mode is finished whether deletion succeeded or failed, while No
     * only closes the dialog and leaves the selection in place.
     */
    private void showDeleteConfirm(final List<ChatModel> deleteList, String message, final ActionMode mode) {

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_yes_no, null);

            TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
            FrameLayout btnYes = (FrameLayout) view.findViewById(R.id.btnYes);
            FrameLayout btnNo = (FrameLayout) view.findViewById(R.id.btnNo);

            txtMsg.setText(message);
            txtMsg.setGravity(Gravity.CENTER);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ChatManager.getInstance().deleteMsgs(deleteList) != -1) {
                        messages.removeAll(deleteList);
                        chatAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_delete_msg));
                        ICrushIFlushApp.getInstance().markChatFlushed(otherUserId);
                    } else {
                        showToast(getString(R.string.failure_delete_msg));
                    }
                    mode.finish();
                    dismissDeleteDialog();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDeleteDialog();
                }
            });

            deleteMessagesDialog = new Dialog(this, R.style.PauseDialog);
            deleteMessagesDialog.setContentView(view);
            deleteMessagesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteMessagesDialog.setCancelable(false);

        deleteMessagesDialog.show();
    }

    private void dismissDeleteDialog() {
        if (deleteMessagesDialog != null && deleteMessagesDialog.isShowing()) {
            deleteMessagesDialog.dismiss();
        }
    }

    /**
     * Ignored while the other user is typing. An empty value hides the subtitle, a value of 1
     * shows "Online" and stamps lastSeenTime with the current time, and any other value is shown
     * as a relative time. A non-numeric value makes Long.parseLong throw.
     */
    @Override
    public void onLastSeen(String lastSeenTime) {
        if (isOtherTyping) {
            return;
        }
        if (TextUtils.isEmpty(lastSeenTime)) {
            hideLastSeen();
        } else {
            Message msg = new Message();

            if (Long.parseLong(lastSeenTime) == 1) {
                msg.obj = "Online   ";
                lastSeenStatus = "Online   ";
                PersonalChatActivity.this.lastSeenTime = String.valueOf(System.currentTimeMillis());
            } else {
                msg.obj = AppUtils.getRelativeLastSeen(lastSeenTime);
                lastSeenStatus = String.valueOf(msg.obj);
                PersonalChatActivity.this.lastSeenTime = lastSeenTime;
            }
            statusTextHandler.sendMessage(msg);
        }
    }

    /**
     * Empty or null text hides the subtitle instead of showing an empty line.
     */
    public void setLastSeenText(String lastSeenTime) {
        if (!TextUtils.isEmpty(lastSeenTime)) {
            lastSeenText.setVisibility(View.VISIBLE);
            lastSeenText.setText("" + lastSeenTime);
        } else {
            hideLastSeen();
        }
    }

    public void hideLastSeen() {
        lastSeenText.setVisibility(View.GONE);
    }

    public String getLastSeenTime() {
        return lastSeenTime;
    }

    /**
     * Passes the whole list to ChatManager, which is why it is called after every change that adds
     * messages.
     */
    private void markMessagesSeen() {
        ChatManager.getInstance().markMessageSeen(messages);
    }

    /**
     * Only receipts for this conversation are forwarded to readStatusHandler, and any exception on
     * the way is printed and dropped.
     */
    @Override
    public void updateMessageStatus(ChatModel chatModel, String otherUserId) {
        try {
            if (otherUserId != null && otherUserId.equalsIgnoreCase(this.otherUserId)) {
                Message msg = new Message();
                msg.obj = chatModel;
                readStatusHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTypingStatus(String otherUserId) {
        // The first typing event of a session records the time and starts typingTimeoutRunnable;
        // later events only move the timestamp forward, which keeps that runnable's check from
        // ending the indicator.
        if (!TextUtils.isEmpty(otherUserId) && otherUserId.equalsIgnoreCase(this.otherUserId)) {
            isOtherTyping = true;
            if (lastTypingReceived == 0) {
                lastTypingReceived = System.currentTimeMillis();
                handler.post(typingTimeoutRunnable);
            } else {
                lastTypingReceived = System.currentTimeMillis();
            }
        }
    }

    /**
     * Removing the runnable and zeroing the time ends the outgoing typing notices until the next
     * keystroke starts them again.
     */
    private void stopTypingNotify() {
        if (handler != null) {
            handler.removeCallbacks(typingSendRunnable);
        }
        lastTypingSent = 0;
    }

    /**
     * Resetting lastTypingReceived to 0 makes the next typing event start a new session, and the
     * subtitle goes back to the saved last-seen text or is hidden when that is empty.
     */
    private void stopTypingIndicator() {
        if (handler != null) {
            handler.removeCallbacks(typingTimeoutRunnable);
        }
        lastTypingReceived = 0;
        isOtherTyping = false;
        setLastSeenText(lastSeenStatus);
    }

    /**
     * Posts the flush action for this pair of users as request 24 with actionType "2". When
     * offline it only shows an alert.
     */
    public void sendFlushAction() {
        if (AdHelper.isNetworkConnected(this)) {
            GsonRequest<CrushFlushResponse> flushRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.chatapp.example:8082/rest/index.php/useraction/performaction", this, this, 24, CrushFlushResponse.class);

            Map<String, String> params = new HashMap<>();
            params.put("fromUserId", "" + currentUserId);
            params.put("toUserId", "" + otherUserId);
            params.put("actionType", "2");
            flushRequest.setParams(params);
            AppUtils.setRetryPolicy(flushRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(flushRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Loads the older page off the main thread and puts it in front of the list on the main
     * thread. A null result shows "No more messages to load", an empty result adds nothing, and
     * the refresh indicator is stopped in every case.
     */
    class OlderMessagesTask extends AsyncTask<Long, Void, List<ChatModel>> {

        protected List<ChatModel> loadOlderMessages(Long... params) {
            long nextSequence = params[0];
            return ChatManager.getInstance().getLimitedMessages(otherUserId, false, nextSequence);
        }

        protected void handleOlderMessages(List<ChatModel> result) {
            super.onPostExecute(result);
            if (result == null) {
                AdHelper.showAlertTimed(PersonalChatActivity.this, "No more messages to load", actionBarHeight);
            }
            if (result != null && result.size() > 0) {
                messages.addAll(0, result);
                chatAdapter.notifyDataSetChanged();
                ICrushIFlushApp.getInstance().putChatMessages(otherUserId, messages);
            }
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected List<ChatModel> doInBackground(Long... params) {
            return loadOlderMessages(params);
        }

        @Override
        protected void onPostExecute(List<ChatModel> result) {
            handleOlderMessages(result);
        }
    }

    /**
     * Loads the latest stored messages off the main thread, using the true flag and
     * oldestSequence, and replaces the list with them.
     */
    class RecentMessagesTask extends AsyncTask<Long, Void, List<ChatModel>> {

        protected List<ChatModel> loadRecentMessages(Long... params) {
            return ChatManager.getInstance().getLimitedMessages(otherUserId, true, oldestSequence);
        }

        protected void handleRecentMessages(List<ChatModel> result) {
            super.onPostExecute(result);

            // With no result, replaceMessages(null) keeps the current list and only sets the empty
            // state. The refresh indicator is not touched on this path.
            if (result == null || result.size() == 0) {
                replaceMessages(null);
            } else {
                // The last seen is derived from the list as it was before this result replaces it,
                // that is the cached list from onResume or the previous contents.
                if (result.size() > 0 && messages.size() > 0 && TextUtils.isEmpty(getLastSeenTime())) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getFromUserId().equalsIgnoreCase(otherUserId)) {
                            lastSeenStatus = AppUtils.getRelativeLastSeen(messages.get(i).getInsertedTime());
                            lastSeenTime = messages.get(i).getInsertedTime();
                            break;
                        }
                    }
                    setLastSeenText(lastSeenStatus);
                }
                replaceMessages(result);
                markMessagesSeen();
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected List<ChatModel> doInBackground(Long... params) {
            return loadRecentMessages(params);
        }

        @Override
        protected void onPostExecute(List<ChatModel> result) {
            handleRecentMessages(result);
        }
    }

    /**
     * Nothing opens when the intent carried no image. Otherwise the single image opens full screen
     * with "CHAT" as the clickedWhat extra.
     */
    private void openProfileImage() {
        if (otherUserImage == null) {
            return;
        }
        ArrayList<ImageDataModel> list = new ArrayList<>();
        list.add(new ImageDataModel(otherUserImage));
        Intent slideIntent = new Intent(this, FullScreenMutualActivity.class);
        slideIntent.putParcelableArrayListExtra("IMAGES", list);
        slideIntent.putExtra("clickedWhat", "CHAT");
        startActivity(slideIntent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.activity_close_scale);
    }


    /**
     * Opens the other user's chat profile with their id and name.
     */
    private void openChatProfile() {
        Intent intent = new Intent(this, ChatProfileActivity.class);
        intent.putExtra("userID", otherUserId);
        intent.putExtra("chatName", otherUserName);
        startActivity(intent);
        AppUtils.applyRightToLeftTransition(this);
    }

    /**
     * Read by onCreateOptionsMenu and set by animatePointsPanel; false hides the chat menu items
     * while the gift header is shown.
     */
    private boolean showMenuItems = true;
    private Toolbar mToolbar;
    private LinearLayout chatProgressLayout;

    /**
     * Showing slides the points header from -200 pixels into place while fading it from half to
     * full opacity over 600 ms. Hiding reverses both in 100 ms. The view stays VISIBLE in both
     * cases and is only moved and faded, and the options menu is rebuilt to match.
     */
    private void animatePointsPanel(boolean open) {
        pointsLayout.setVisibility(View.VISIBLE);
        showMenuItems = !open;
        invalidateOptionsMenu();

        if (open) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator translate = ObjectAnimator.ofFloat(pointsLayout, "translationY", -200f, 0f).setDuration(600);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(pointsLayout, "alpha", 0.5f, 1f).setDuration(600);
            set.playTogether(translate, alpha);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
        } else {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator translate = ObjectAnimator.ofFloat(pointsLayout, "translationY", 0f, -200f).setDuration(100);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(pointsLayout, "alpha", 1f, 0.5f).setDuration(100);
            set.playTogether(translate, alpha);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.start();
        }
    }

    /**
     * The balance is read before clearGiftSelection, because updateGiftTotals compares the
     * selection against cashInHand to pick the flipper child. The panel opens 300 ms later, after
     * the keyboard has been asked to hide.
     */
    private void openGiftPanel() {
        animatePointsPanel(true);
        AppUtils.hideKeyboard(this, messageInput);
        cashInHand = PrefsStore.getLong("cashInHand");
        totalCashText.setText(AppUtils.formatCrushPoints(cashInHand));
        clearGiftSelection();
        setGiftUserName();
        setupBlurredBackgroundFrame();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slidePanel.openPanel();
            }
        }, 300);
    }

    /**
     * Captures the avatar's drawing cache just before the next draw and blurs it into the gift
     * panel's full-size background. The listener removes itself so this runs once per call, and
     * returning true lets that draw go ahead.
     */
    private void setupBlurredBackgroundFrame() {
        chatAvatar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                chatAvatar.getViewTreeObserver().removeOnPreDrawListener(this);
                chatAvatar.buildDrawingCache();
                Bitmap bitmap = chatAvatar.getDrawingCache();
                if (bitmap != null) {
                    BlurUtils.setBlurredBackgroundFaded(bitmap, fullGiftingImage);
                }
                return true;
            }
        });
    }

    /**
     * Uses the same truncation and marker rule as the toolbar title. An empty name leaves the
     * previous text unchanged.
     */
    private void setGiftUserName() {
        try {
            if (!TextUtils.isEmpty(otherUserName)) {
                if (otherUserName != null && otherUserName.length() > getResources().getInteger(R.integer.maximum)) {
                    if (PrefsStore.getString("vipChar") != null && otherUserName.contains(PrefsStore.getString("vipChar"))) {
                        String normalName = otherUserName.substring(0, getResources().getInteger(R.integer.maximum));
                        normalName = AppUtils.removeVipChar(normalName);
                        giftUserNameText.setText(PrefsStore.getString("vipChar") + normalName + "..." + PrefsStore.getString("vipChar"));
                    } else {
                        giftUserNameText.setText(otherUserName.substring(0, getResources().getInteger(R.integer.maximum)) + "...");
                    }
                } else {
                    giftUserNameText.setText(otherUserName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearGiftSelection() {
        for (GiftModel model : gifts) {
            model.setIsAdded(false);
        }
        updateGiftTotals();
    }

    /**
     * Sums the prices of the flagged gifts; two gifts priced 10 and 25 give a total of 35 and a
     * count of 2. A non-numeric price makes Long.parseLong throw. The amount, divider and coin
     * stay invisible until something is selected.
     */
    public void updateGiftTotals() {
        selectedGiftTotal = 0;
        selectedGiftCount = 0;
        for (GiftModel model : gifts) {
            if (model.getIsAdded()) {
                selectedGiftTotal += Long.parseLong(model.getGiftPrice());
                selectedGiftCount += 1;
            }
        }
        giftCountText.setText(String.valueOf(selectedGiftCount));
        giftAmountText.setText(String.valueOf(selectedGiftTotal));
        AppUtils.applyRegularFont(this, giftCountText);
        AppUtils.applyRegularFont(this, giftAmountText);
        if (selectedGiftCount > 0) {
            giftAmountText.setVisibility(View.VISIBLE);
            giftDivider.setVisibility(View.VISIBLE);
            coinImage.setVisibility(View.VISIBLE);
        } else {
            giftAmountText.setVisibility(View.INVISIBLE);
            giftDivider.setVisibility(View.INVISIBLE);
            coinImage.setVisibility(View.INVISIBLE);
        }

        updateGiftButtons();
    }

    /**
     * The send button is enabled only with at least one gift selected. With a balance of 30 and a
     * selection of 35, the flipper shows child 1; a selection of exactly 30 still shows child 0.
     */
    public void updateGiftButtons() {
        boolean shouldSelect = selectedGiftCount > 0;
        giftSendButton.setEnabled(shouldSelect);
        giftSendButton.setSelected(shouldSelect);
        if (exceedsCashInHand()) {
            if (giftFlipper.getDisplayedChild() != 1) {
                giftFlipper.setDisplayedChild(1);
            }
        } else if (giftFlipper.getDisplayedChild() != 0) {
            giftFlipper.setDisplayedChild(0);
        }
        giftAdapter.notifyDataSetChanged();
    }

    /**
     * A strict comparison, so a selection that costs exactly the balance counts as affordable.
     */
    private boolean exceedsCashInHand() {
        return selectedGiftTotal > cashInHand;
    }

//==============Subscription purchase==========

    private List<AdItemModel> adItems;
    /**
     * SKUs queried for ownership in initBilling: the three plans first, then any previous ids.
     */
    private List<String> skuList;
    /**
     * The SKU id meaning the free plan. populateAdItems replaces the default with the app store id
     * of the first free ad item.
     */
    public String freeSkuId = "free";
    /**
     * Set only by initBuyDialog's age rule, and never reset within this activity instance.
     */
    public boolean canPayViaPaytm = false;
    private List<String> previousIds;

    /**
     * Builds the buy dialog once and binds its plan and payment views. When the stored age is at
     * or below paymentAge, the Paytm option is shown, preselected and set as the payment method;
     * otherwise it is hidden. The second plan starts selected, and the progress view stays until
     * updatePrices has inventory.
     */
    private void initBuyDialog() {
        if (buyDialog == null) {
            Log.d(TAG, "Creating fresh buy dialog..");
            buyDialog = new Dialog(this, R.style.CustomDialogTheme);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_buy, null, false);

            progressLayout = (LinearLayout) v.findViewById(R.id.progressBar);
            mainLayout = (LinearLayout) v.findViewById(R.id.layoutMain);
            freeLayout = (LinearLayout) v.findViewById(R.id.layoutFree);
            freeView = v.findViewById(R.id.viewFree);
            nineAppsLayout = (LinearLayout) v.findViewById(R.id.layoutNine);
            googleLayout = (LinearLayout) v.findViewById(R.id.layoutGoogle);
            paytmLayout = (LinearLayout) v.findViewById(R.id.layoutPaytm);
            buyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            buyDialog.setContentView(v);
            buyDialog.setCanceledOnTouchOutside(false);

            buyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            headerText = (TextView) v.findViewById(R.id.txtHeader);
            creditTitleFirst = (TextView) v.findViewById(R.id.txtCreditTitleFirst);
            creditTitleSecond = (TextView) v.findViewById(R.id.txtCreditTitleSecond);
            creditTitleThird = (TextView) v.findViewById(R.id.txtCreditTitleThird);
            creditTitleFree = (TextView) v.findViewById(R.id.txtCreditTitleFree);
            creditTitleFourth = (TextView) v.findViewById(R.id.txtCreditTitleFourth);
            creditTitleFifth = (TextView) v.findViewById(R.id.txtCreditTitleFifth);
            creditPriceFirst = (TextView) v.findViewById(R.id.txtCreditPriceFirst);
            creditPriceSecond = (TextView) v.findViewById(R.id.txtCreditPriceSecond);
            creditPriceThird = (TextView) v.findViewById(R.id.txtCreditPriceThird);
            creditPriceFifth = (TextView) v.findViewById(R.id.txtCreditPriceFifth);
            creditPriceFree = (TextView) v.findViewById(R.id.txtCreditPriceFree);
            closeButton = (ImageView) v.findViewById(R.id.imgClose);
            subscribeButton = (TextView) v.findViewById(R.id.txtSubscribe);
            creditImageFirst = (ImageView) v.findViewById(R.id.imgCreditFirst);
            creditImageSecond = (ImageView) v.findViewById(R.id.imgCreditSecond);
            creditImageThird = (ImageView) v.findViewById(R.id.imgCreditThird);
            creditImageFree = (ImageView) v.findViewById(R.id.imgCreditFree);
            creditImageFourth = (ImageView) v.findViewById(R.id.imgCreditFourth);
            creditImageFifth = (ImageView) v.findViewById(R.id.imgCreditFifth);


            // With an age of 20 and a paymentAge of 25, Paytm is offered and preselected.
            if (PrefsStore.getInt("age") <= PrefsStore.getInt("paymentAge")) {
                canPayViaPaytm = true;
                nineAppsLayout.setVisibility(View.VISIBLE);
                creditImageFifth.setSelected(true);
                paymentMethod = 1;
            } else {
                nineAppsLayout.setVisibility(View.GONE);
            }

            selectedSkuId = subscriptionTwoId;
            creditImageSecond.setSelected(true);
            setProgressVisible(true);
            creditImageFirst.setOnClickListener(new CreditClickListener());
            creditImageSecond.setOnClickListener(new CreditClickListener());
            creditImageThird.setOnClickListener(new CreditClickListener());
            creditImageFree.setOnClickListener(new CreditClickListener());
            creditImageFourth.setOnClickListener(new CreditClickListener());
            creditImageFifth.setOnClickListener(new CreditClickListener());
            creditTitleFirst.setOnClickListener(new CreditClickListener());
            creditPriceFirst.setOnClickListener(new CreditClickListener());
            creditTitleSecond.setOnClickListener(new CreditClickListener());
            creditPriceSecond.setOnClickListener(new CreditClickListener());
            creditTitleThird.setOnClickListener(new CreditClickListener());
            creditPriceThird.setOnClickListener(new CreditClickListener());
            creditTitleFree.setOnClickListener(new CreditClickListener());
            creditPriceFree.setOnClickListener(new CreditClickListener());
            creditTitleFourth.setOnClickListener(new CreditClickListener());
            creditTitleFifth.setOnClickListener(new CreditClickListener());
            creditPriceFifth.setOnClickListener(new CreditClickListener());
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBuyDialog();
                }
            });

            // A payment method of 2 starts the Google subscription flow and 1 starts Paytm; any
            // other value makes the button do nothing.
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("InitializingSubscription", null);
                    if (paymentMethod == 2) {
                        startGooglePurchase(selectedSkuId);
                    } else if (paymentMethod == 1) {
                        payWithPaytm();
                    }
                }
            });

            // Cancelling through back logs the closed event here, and dismissBuyDialog logs it
            // again only if the dialog is still showing.
            buyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_closed), false);
                    dismissBuyDialog();
                }
            });
            populateAdItems();
            updatePrices();
        }
    }

    /**
     * 1 for Paytm and 2 for Google Play, as the subscribe button reads it. It is also sent as
     * subscribedThrough in every subscription request.
     */
    private int paymentMethod;


    private void setProgressVisible(boolean shouldBeVisible) {
        if (shouldBeVisible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The free plan row is hidden unless the ad response has a free item; the first free item
     * wins. A free item's hours are stored as freeTrialFreq, or 24 when hours is 0 or less.
     */
    private void populateAdItems() {
        if (ICrushIFlushApp.getInstance().getAdItemResponse() != null) {
            adItems = new ArrayList<>();
            adItems.addAll(Arrays.asList(ICrushIFlushApp.getInstance().getAdItemResponse().getItems()));
            if (!TextUtils.isEmpty(ICrushIFlushApp.getInstance().getAdItemResponse().getHeader())) {
                headerText.setText(ICrushIFlushApp.getInstance().getAdItemResponse().getHeader());
            }

            freeLayout.setVisibility(View.GONE);
            freeView.setVisibility(View.GONE);
            for (AdItemModel model : adItems) {
                if (model.isFree()) {
                    if (model.getHours() > 0) {
                        PrefsStore.putInt("freeTrialFreq", model.getHours());
                    } else {
                        PrefsStore.putInt("freeTrialFreq", 24);
                    }
                    freeSkuId = model.getAppStoreId();
                    freeLayout.setVisibility(View.VISIBLE);
                    freeView.setVisibility(View.VISIBLE);
                    creditTitleFree.setText(model.getTitle());
                    creditPriceFree.setText(model.getCost());
                    creditImageFree.setEnabled(model.isEnabled());
                    creditTitleFree.setEnabled(model.isEnabled());
                    creditPriceFree.setEnabled(model.isEnabled());
                    break;
                }
            }
        } else {
            freeLayout.setVisibility(View.GONE);
            freeView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the three plan rows from the billing inventory and hides the progress view. A fixed
     * suffix is removed from each title and each price is passed through AppUtils.trimNum. With no
     * inventory nothing changes.
     */
    public void updatePrices() {
        if (inv != null) {
            Log.d("Google", "" + inv.getSkuDetails(subscriptionOneId).getTitle() + " -- " + inv.getSkuDetails(subscriptionOneId).getPrice());
            Log.d("Google", "" + inv.getSkuDetails(subscriptionTwoId).getTitle() + " -- " + inv.getSkuDetails(subscriptionTwoId).getPrice());
            Log.d("Google", "" + inv.getSkuDetails(subscriptionThreeId).getTitle() + " -- " + inv.getSkuDetails(subscriptionThreeId).getPrice() + " -- " + inv.getSkuDetails(subscriptionThreeId).getDescription());
            setProgressVisible(false);
            creditTitleFirst.setText(inv.getSkuDetails(subscriptionOneId).getTitle().replace(" (ChatApp)", ""));
            creditPriceFirst.setText(AppUtils.trimNum(inv.getSkuDetails(subscriptionOneId).getPrice()));
            creditTitleSecond.setText(inv.getSkuDetails(subscriptionTwoId).getTitle().replace(" (ChatApp)", ""));
            creditPriceSecond.setText(AppUtils.trimNum(inv.getSkuDetails(subscriptionTwoId).getPrice()));
            creditTitleThird.setText(inv.getSkuDetails(subscriptionThreeId).getTitle().replace(" (ChatApp)", ""));
            creditPriceThird.setText(AppUtils.trimNum(inv.getSkuDetails(subscriptionThreeId).getPrice()));
        }
    }

    /**
     * Builds the dialog if needed and resets the payment method on every showing: Paytm when the
     * age rule allowed it, Google otherwise. A payment choice made during an earlier showing is
     * not kept.
     */
    private void showBuyDialog() {
        Log.d(TAG, "Showing Buy Dialog!!!");
        if (buyDialog == null) {
            initBuyDialog();
        }
        clearLowerCreditSelection();

        if (canPayViaPaytm) {
            Log.d(TAG, "SKU_FROM = PAYTM");
            creditImageFifth.setSelected(true);
            paymentMethod = 1;

        } else {
            Log.d(TAG, "SKU_FROM = GOOGLE");
            paymentMethod = 2;

        }
        AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_opened), false);
        buyDialog.show();
    }

    /**
     * Deselects the plan images only; the payment method images keep their state.
     */
    private void clearCreditSelection() {
        creditImageThird.setSelected(false);
        creditImageSecond.setSelected(false);
        creditImageFirst.setSelected(false);
        creditImageFree.setSelected(false);
    }

    /**
     * Deselects the two payment method images; the plan selection is left alone.
     */
    private void clearLowerCreditSelection() {
        creditImageFourth.setSelected(false);
        creditImageFifth.setSelected(false);
    }

    /**
     * The closed event is logged only when a showing dialog is actually dismissed, so repeated
     * calls log it once.
     */
    private void dismissBuyDialog() {
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
            AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_closed), false);
        }
    }

    /**
     * The free plan skips billing: it is recorded as bought, polling is scheduled when
     * freeTrialFreq is above 0, and the server is told through updateSubscription. Paid plans
     * launch the billing subscription flow with RC_BUY, and its result arrives in
     * mNineAppsPurchaseFinishedListener.
     */
    public void startGooglePurchase(String skuId) {
        Log.d(TAG, "Start purchase via Google !!!");
        if (selectedSkuId == subscriptionOneId) {
            AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_one), false);
        } else if (selectedSkuId == subscriptionTwoId) {
            AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_two), false);
        } else if (selectedSkuId == subscriptionThreeId) {
            AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_three), false);
        } else if (selectedSkuId == freeSkuId) {
            AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_free), false);
        }
        // The free plan is looked up in adItems by app store id, ignoring case; with no matching
        // item nothing is recorded and the dialog stays open.
        if (selectedSkuId == freeSkuId) {
            for (AdItemModel model : adItems) {
                if (model.getAppStoreId().equalsIgnoreCase(selectedSkuId)) {
                    PrefsStore.putBoolean("greedPurchasedButNotConsumed", true);
                    PrefsStore.putString("greedPurchasedButNotConsumedPrice", model.getCost());
                    PrefsStore.putString("greedPurchasedButNotConsumedId", selectedSkuId);

                    AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_success_free), false);
                    PrefsStore.putBoolean("greedPurchased", true);
                    if (PrefsStore.getInt("freeTrialFreq") > 0) {
                        PollReceiver.schedulePolling(this);
                    }
                    updateSubscription(true, model.getCost(), selectedSkuId, "1");
                    dismissBuyDialog();
                    break;
                }
            }
        } else {
            Log.d("Google", selectedSkuId);
            iabHelper.launchSubscriptionPurchaseFlow(PersonalChatActivity.this, selectedSkuId, RC_BUY, mNineAppsPurchaseFinishedListener, "");
        }
    }

    /**
     * The free plan takes the same local path as startGooglePurchase. A paid plan closes the
     * dialog, finds its ad item by app store id and starts a Paytm payment for that item's Paytm
     * price. Each callback reports the outcome to the server, and success records the purchase
     * locally before sending it with the order id.
     */
    public void payWithPaytm() {
        if (selectedSkuId == freeSkuId) {
            for (AdItemModel model : adItems) {
                if (model.getAppStoreId().equalsIgnoreCase(selectedSkuId)) {
                    PrefsStore.putBoolean("greedPurchasedButNotConsumed", true);
                    PrefsStore.putString("greedPurchasedButNotConsumedPrice", model.getCost());
                    PrefsStore.putString("greedPurchasedButNotConsumedId", selectedSkuId);
                    AnalyticsTracker.trackEvent(getString(R.string.log_subsribe_success_free), false);
                    PrefsStore.putBoolean("greedPurchased", true);
                    if (PrefsStore.getInt("freeTrialFreq") > 0) {
                        PollReceiver.schedulePolling(this);
                    }
                    updateSubscription(true, model.getCost(), selectedSkuId, "1");
                    dismissBuyDialog();
                    break;
                }
            }
        } else {
            dismissBuyDialog();
            for (final AdItemModel model : adItems) {
                if (model.getAppStoreId().equalsIgnoreCase(selectedSkuId)) {
                    selectedAdItem = model;
                    break;
                }
            }
            if (selectedAdItem != null) {
                paymentMethod = 1;

                final com.paytm.pgsdk.PaytmPGService Service = com.paytm.pgsdk.PaytmPGService.getProductionService();

                String custId = ("" + PrefsStore.getString("TOKEN"));
                Map<String, String> paramMap = new HashMap<String, String>();
                //these are mandatory parameters
                final String orderId = "" + System.currentTimeMillis();
                // The order id is the current time in milliseconds, and the same value goes to
                // every status report from the callbacks below.
                paramMap.put("ORDER_ID", orderId);
                paramMap.put("MID", "YOUR_PAYTM_MID");
                paramMap.put("CUST_ID", custId);
                paramMap.put("CHANNEL_ID", "WAP");
                paramMap.put("INDUSTRY_TYPE_ID", "Retail");
                paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
                paramMap.put("TXN_AMOUNT", "" + selectedAdItem.getPaytmPrice());
                paramMap.put("THEME", "merchant");

                com.paytm.pgsdk.PaytmOrder Order = new com.paytm.pgsdk.PaytmOrder(paramMap);

                com.paytm.pgsdk.PaytmMerchant Merchant = new com.paytm.pgsdk.PaytmMerchant(
                        "https://www.chatapp.example/third_party/paytm/generateChecksum.php",//for checksum generation (on your server)
                        "https://www.chatapp.example/third_party/paytm/verifyChecksum.php");//for checksum verification (on your server)

                Service.initialize(Order, Merchant, null);
                Log.d("LOG", "Payment Transaction started " + selectedSkuId);

                Service.startPaymentTransaction(PersonalChatActivity.this, true, true, new com.paytm.pgsdk.PaytmPaymentTransactionCallback() {
                    @Override
                    public void networkNotAvailable() {

                    }

                    // Authentication failures, failed transactions, page load errors and
                    // back-cancellations are all reported through updateSubscriptionStatus as
                    // request 55. UI errors and a missing network only show a toast or do nothing.
                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                        // called when the response validation has failed
                        updateSubscriptionStatus(true, "0", selectedSkuId, "1", orderId, inErrorMessage);
                        Toast.makeText(getBaseContext(), "Authentication failed. Please try again", Toast.LENGTH_LONG).show();
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + inErrorMessage, false);
                    }

                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                        Toast.makeText(getApplicationContext(), "Unknown error occurred. Please try again", Toast.LENGTH_LONG).show();
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + inErrorMessage, false);
                    }

                    @Override
                    public void onTransactionSuccess(Bundle inResponse) {
                        Log.d("LOG", "Payment Transaction is successful " + inResponse);
                        Toast.makeText(getApplicationContext(), "Payment Transaction is successful ", Toast.LENGTH_LONG).show();
                        // A successful payment stops the buy prompt for this activity and records
                        // the purchase as bought but not consumed, so it can be sent again from
                        // onCreate if the request-52 update never arrives.
                        dontShowSubscription = true;
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_success), false);
                        PrefsStore.putBoolean("greedPurchasedButNotConsumed", true);
                        PrefsStore.putString("greedPurchasedButNotConsumedPrice", selectedAdItem.getPaytmPrice());
                        PrefsStore.putString("greedPurchasedButNotConsumedId", selectedSkuId);
                        PrefsStore.putBoolean("greedPurchased", true);

                        Bundle bundle = new Bundle();
                        bundle.putString("value", selectedAdItem.getPaytmPrice().replaceAll("[^0-9]", ""));
                        bundle.putString("currency", "INR");
                        bundle.putString("item_name", "PayTm Subscription");
                        bundle.putString("item_category", "New");
                        ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("ecommerce_purchase", bundle);

                        updateSubscriptionWithOrder(true, selectedAdItem.getPaytmPrice(), selectedSkuId, "1", orderId);
                    }

                    @Override
                    public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                        Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                        updateSubscriptionStatus(true, selectedAdItem.getPaytmPrice(), selectedSkuId, "1", orderId, inErrorMessage);
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + inErrorMessage, false);
                        ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("FailedPayTmSubscription", inResponse);
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                        Toast.makeText(getBaseContext(), "Error loading payment page. Please try again", Toast.LENGTH_LONG).show();
                        updateSubscriptionStatus(true, "0", selectedSkuId, "1", orderId, inErrorMessage);
                        AnalyticsTracker.trackEvent(getString(R.string.log_subsricption_paytm_failed) + " - Reason - " + inErrorMessage, false);
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        Toast.makeText(getBaseContext(), "Cancelled by pressing back button", Toast.LENGTH_LONG).show();
                        updateSubscriptionStatus(true, "0", selectedSkuId, "1", orderId, "Back button pressed");
                    }
                });
            }
        }
    }

    /**
     * Accepts a purchase only when its signature verifies.
     */
    boolean verifyPurchase(Purchase purchase) {
        return purchase.verifySignature();
    }

    /**
     * Handles two independent choices. Plan views (first, second, third and free) clear the other
     * plan images and set selectedSkuId. Payment views set paymentMethod, 2 for the fourth and 1
     * for the fifth. The image, title and price of a row all make the same choice.
     */
    private class CreditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgCreditFirst:
                case R.id.txtCreditPriceFirst:
                case R.id.txtCreditTitleFirst:
                    clearCreditSelection();
                    creditImageFirst.setSelected(true);
                    selectedSkuId = subscriptionOneId;
                    break;
                case R.id.imgCreditSecond:
                case R.id.txtCreditPriceSecond:
                case R.id.txtCreditTitleSecond:
                    clearCreditSelection();
                    creditImageSecond.setSelected(true);
                    selectedSkuId = subscriptionTwoId;
                    break;
                case R.id.imgCreditThird:
                case R.id.txtCreditPriceThird:
                case R.id.txtCreditTitleThird:
                    clearCreditSelection();
                    creditImageThird.setSelected(true);
                    selectedSkuId = subscriptionThreeId;
                    break;
                case R.id.imgCreditFourth:
                case R.id.txtCreditTitleFourth:
                    clearLowerCreditSelection();
                    creditImageFourth.setSelected(true);
                    paymentMethod = 2;
                    break;
                case R.id.imgCreditFifth:
                case R.id.txtCreditPriceFifth:
                case R.id.txtCreditTitleFifth:
                    clearLowerCreditSelection();
                    creditImageFifth.setSelected(true);
                    paymentMethod = 1;
                    break;
                case R.id.imgCreditFree:
                case R.id.txtCreditTitleFree:
                case R.id.txtCreditPriceFree:
                    clearCreditSelection();
                    creditImageFree.setSelected(true);
                    selectedSkuId = freeSkuId;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports a Google Play purchase to the server as request 52, adding the order id and purchase
     * token. The freeTrial preference is turned off before the request is queued; when offline
     * only an alert is shown.
     */
    private void updatePurchaseSubscription(final boolean status, final String subscribedAmount, final String subscribedId, final String freq, final Purchase shoppingData) {
        if (AdHelper.isNetworkConnected(this)) {
            PrefsStore.putBoolean("freeTrial", false);
            subscriptionRequest = new GsonRequest<>(1,
                    "http://api.chatapp.example:8082/rest/index.php/subscription/updatesubscription/", this, this, 52, SuccessModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("userId", PrefsStore.getString("userId"));
            params.put("subscribedId", "" + subscribedId);
            params.put("subscribedAmount", "" + subscribedAmount);
            params.put("subscribeStatus", "" + status);
            params.put("subscribeType", freq);
            params.put("subscribedThrough", "" + paymentMethod);
            params.put("orderId", "" + shoppingData.getOrderId());
            params.put("purchaseToken", shoppingData.getToken());
            subscriptionRequest.setParams(params);
            AppUtils.setRetryPolicy(subscriptionRequest);

            AppLogger.log("" + params.keySet());
            ICrushIFlushApp.getInstance().addToRequestQueue(subscriptionRequest, null);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }


    /**
     * Reports a subscription without order details as request 52. It is used for the free plan and
     * for the resend in onCreate.
     */
    private void updateSubscription(final boolean status, final String subscribedAmount, final String subscribedId, final String freq) {
        if (AdHelper.isNetworkConnected(this)) {
            PrefsStore.putBoolean("freeTrial", false);
            subscriptionRequest = new GsonRequest<>(1,
                    "http://api.chatapp.example:8082/rest/index.php/subscription/updatesubscription/", this, this, 52, SuccessModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("userId", PrefsStore.getString("userId"));
            params.put("subscribedId", "" + subscribedId);
            params.put("subscribedAmount", "" + subscribedAmount);
            params.put("subscribeStatus", "" + status);
            params.put("subscribeType", freq);
            params.put("subscribedThrough", "" + paymentMethod);
            subscriptionRequest.setParams(params);
            AppUtils.setRetryPolicy(subscriptionRequest);

            AppLogger.log("Params of updatePurchaseCreditRequest: " + params.toString());
            ICrushIFlushApp.getInstance().addToRequestQueue(subscriptionRequest, null);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Reports a Paytm subscription as request 52. The order id and customer token are added only
     * when the payment method is 1.
     */
    private void updateSubscriptionWithOrder(final boolean status, final String subscribedAmount, final String subscribedId, final String freq, final String orderId) {
        if (AdHelper.isNetworkConnected(this)) {
            PrefsStore.putBoolean("freeTrial", false);
            subscriptionRequest = new GsonRequest<>(1,
                    "http://api.chatapp.example:8082/rest/index.php/subscription/updatesubscription/", this, this, 52, SuccessModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("userId", PrefsStore.getString("userId"));
            params.put("subscribedId", "" + subscribedId);
            params.put("subscribedAmount", "" + subscribedAmount);
            params.put("subscribeStatus", "" + status);
            params.put("subscribeType", freq);
            params.put("subscribedThrough", "" + paymentMethod);
            if (paymentMethod == 1) {
                params.put("orderId", orderId);
                params.put("custId", PrefsStore.getString("TOKEN"));
            }
            subscriptionRequest.setParams(params);
            AppUtils.setRetryPolicy(subscriptionRequest);

            AppLogger.log("" + params.keySet());
            ICrushIFlushApp.getInstance().addToRequestQueue(subscriptionRequest, null);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Reports a payment outcome, including its error text as statusDetails, to a separate status
     * endpoint as request 55. A response holding an error model shows the transaction-failure
     * alert in onResponse.
     */
    private void updateSubscriptionStatus(final boolean status, final String subscribedAmount, final String subscribedId, final String freq, final String orderId, final String statusDetails) {
        if (AdHelper.isNetworkConnected(this)) {
            errorStatusRequest = new GsonRequest<>(1,
                    "http://api.chatapp.example:8082/rest/index.php/subscription/subscriptionstatus", this, this, 55, ApiErrorModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("userId", PrefsStore.getString("userId"));
            params.put("subscribedId", "" + subscribedId);
            params.put("subscribedAmount", "" + subscribedAmount);
            params.put("subscribeStatus", "" + status);
            params.put("subscribeType", freq);
            params.put("subscribedThrough", "" + paymentMethod);
            params.put("orderId", orderId);
            params.put("custId", PrefsStore.getString("TOKEN"));
            params.put("statusDetails", statusDetails);
            errorStatusRequest.setParams(params);
            AppUtils.setRetryPolicy(errorStatusRequest);
            ICrushIFlushApp.getInstance().addToRequestQueue(errorStatusRequest, null);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
        }
    }

    /**
     * Shared by the three subscription update methods, so each call replaces the reference to the
     * previous request.
     */
    private GsonRequest<SuccessModel> subscriptionRequest;
    GsonRequest<ApiErrorModel> errorStatusRequest;
}
