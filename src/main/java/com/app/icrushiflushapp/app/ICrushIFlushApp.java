/*
 * Keeps process-wide state that every screen reaches through the static instance set in onCreate.
 * Most values exist twice: once in a field and once as JSON under a preference key, written by
 * write and filled back lazily by read whenever the field is null. The grid lists are handed out
 * as live, shared lists, so a change made by one screen shows in every screen that holds them. The
 * app is also the Volley listener for requests it starts itself, such as gifts and the referrer
 * postback, and sorts their answers by response type. The cool-down ties a stored end time to an
 * AlarmManager alarm and a notification id.
 */
package com.app.icrushiflushapp.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.BonusActivity;
import com.app.icrushiflushapp.activities.SplashActivity;
import com.app.icrushiflushapp.models.AdItemResponseModel;
import com.app.icrushiflushapp.models.AdOrderModel;
import com.app.icrushiflushapp.models.AdsModel;
import com.app.icrushiflushapp.models.ChatListModel;
import com.app.icrushiflushapp.models.ChatModel;
import com.app.icrushiflushapp.models.ContestDataModel;
import com.app.icrushiflushapp.models.ContestResponseModel;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.GiftArrayModel;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.MyGiftsModel;
import com.app.icrushiflushapp.models.NotificationModel;
import com.app.icrushiflushapp.models.NotificationUpdateModel;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.models.UpdatesModel;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.receiver.InAppNotificationReceiver;
import com.app.icrushiflushapp.touch.ReferrerPostback;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.BlurCache;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.app.icrushiflushapp.utils.VolleyQueueFactory;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.core.AppLogger;

/**
 * The application: the session (user, token), the caches the screens share (faces, gifts, chats,
 * notifications) kept in memory and in the "MyPrefs" preferences, and the request queue.
 */
public class ICrushIFlushApp extends Application implements RequestCodeListeners.Listener, RequestCodeListeners.ErrorListener {

    /**
     * Called with GET by fetchGifts; the answer comes back to onResponse as a GiftArrayModel.
     */
    private static final String GIFTS_URL = "http://api.service.example:8082/api-rest/index.php/useraction/showgifts";
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours.
     */
    private static final long COOL_DOWN_MS = 6 * 60 * 60 * 1000L;
    /**
     * Serves both as the PendingIntent request code of the cool-down alarm and as the notification
     * id that endCoolDown cancels.
     */
    private static final int COOL_DOWN_NOTIFICATION = 316;

    /**
     * Set in onCreate, which Android runs before any activity or receiver of the app, so
     * getInstance is null only before that.
     */
    private static ICrushIFlushApp instance;
    private static Tracker tracker;
    /**
     * Static so shouldShowChatInterstitial can read it without the instance; showNextChatAd writes
     * it.
     */
    private static boolean nextChatAd;
    /**
     * Static and never written to preferences, so the help counts as shown only for the life of
     * the process.
     */
    public static boolean helpShown;

    private final Gson gson = new Gson();
    private RequestQueue requestQueue;

    public int contestStatus;
    public int unreadChatCount;
    public int ratingCounter;
    public boolean pendingVipDialog;
    public boolean helpAvailable;
    public boolean loadingDone;
    public boolean myGiftsFirstPage = true;
    public boolean myGiftsSecondPage = true;
    public String helpText, helpHeader, helpFooter;
    public String lastOrder, lastSender, lastTitle;
    /**
     * Filled from "storedFaces" by loadCachedData, and only when it is still empty.
     */
    public List<FacesModel> faces = new ArrayList<>();
    public List<NotificationModel> notifications = new ArrayList<>();
    public List<NotificationUpdateModel> updatesPage = new ArrayList<>();
    public List<NotificationUpdateModel> updatesPageTwo = new ArrayList<>();
    public List<NotificationUpdateModel> updatesPageThree = new ArrayList<>();

    private UserAuthModel userAuthModel;
    private Model_User user;
    private List<GiftModel> gifts;
    private UpdatesModel updates;
    private AdsModel adDetails;
    private AdItemResponseModel adItemResponse;
    private AdOrderModel adOrder;
    /**
     * Faces keyed by user id, filled by putFace and emptied by markLogged.
     */
    private final Map<String, FacesModel> faceCache = new HashMap<>();
    /**
     * One list per key (the grid screen uses its 100–500 kind). getGridFaces always returns the
     * same list object for a key.
     */
    private final Map<Integer, ArrayList<GridFacesModel>> pageFaces = new HashMap<>();
    /**
     * A saved position per key, removed whenever that key's list is cleared.
     */
    private final Map<Integer, Integer> facePagePositions = new HashMap<>();
    private final List<MyGiftsModel> myGiftsFirst = new ArrayList<>();
    private final List<MyGiftsModel> myGiftsSecond = new ArrayList<>();
    private List<ChatListModel> chatList = new ArrayList<>();
    /**
     * Cached messages per chat user id; markChatFlushed removes an entry.
     */
    private final Map<String, List<ChatModel>> chatMessages = new HashMap<>();
    private final Set<String> flushedChats = new HashSet<>();
    /**
     * A name that was never set reads as false.
     */
    private final Map<String, Boolean> flags = new HashMap<>();
    private int notificationId;
    /**
     * Grows with every welcome message, and nextWelcomeMessage wraps it with a modulo.
     */
    private int welcomeIndex;
    private boolean searchSettingsChanged, profileImageChanged, firstLaunch;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ICrushIFlushApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Picasso getPicasso() {
        return Picasso.with(instance);
    }

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            // Synchronized, so two first calls at the same moment still create a single tracker.
            tracker = GoogleAnalytics.getInstance(instance).newTracker("local");
        }
        return tracker;
    }

    public static void initFlurry(Context context) {
        FlurryAgent.onStartSession(context, context.getString(R.string.key_flurry));
    }

    public static boolean shouldShowChatInterstitial() {
        return nextChatAd;
    }

    public void showNextChatAd(boolean show) {
        nextChatAd = show;
    }

    // ---- requests

    public synchronized RequestQueue getRequestQueue() {
        // Created once on first use; synchronized, so concurrent callers share one queue.
        if (requestQueue == null) {
            requestQueue = VolleyQueueFactory.createRequestQueue(this);
        }
        return requestQueue;
    }


    public void addToRequestQueue(Request request, String tag) {
        // Untagged requests get the tag "ICrushIFlushApp".
        request.setTag(tag == null ? "ICrushIFlushApp" : tag);
        getRequestQueue().add(request);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    /** Answers of the requests the app itself makes or is handed as listener: gifts, app details, contest. */
    @Override
    public void onResponse(Object response, int requestCode) {
        // Answers are told apart by response type, not by requestCode. Other types are ignored.
        if (response instanceof UpdatesModel) {
            setChatSubscription(((UpdatesModel) response).getChatSubscription());
            saveSubscriptionStatus((UpdatesModel) response);
        } else if (response instanceof GiftArrayModel && ((GiftArrayModel) response).getGiftsList() != null) {
            // A gift answer without a list leaves the cached gifts untouched. Otherwise the list
            // is copied into a changeable list and saved as JSON, so getGifts can restore it after
            // a restart.
            gifts = new ArrayList<>(Arrays.asList(((GiftArrayModel) response).getGiftsList()));
            PrefsStore.putString("gifts", gson.toJson(gifts));
        } else if (response instanceof ContestResponseModel) {
            onContestResponse((ContestResponseModel) response);
        }
    }

    @Override
    public void onResponse(Map response, int requestCode) {
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Failures are only logged, with their request code; no cached state changes.
        AppLogger.log("ICrushIFlushApp", "request " + requestCode + " failed: " + error);
    }

    // ---- session

    public void restoreSession(Context context) {
        // Reads nothing but the stored session; a missing key leaves it null.
        userAuthModel = read("userAuth", UserAuthModel.class);
    }

    public void loadSettings(Context context) {
        updates = read("updates", UpdatesModel.class);
        adDetails = read("adDetails", AdsModel.class);
        adItemResponse = read("adItemResponse", AdItemResponseModel.class);
        adOrder = read("adOrder", AdOrderModel.class);
    }

    public void loadUserState(Context context) {
        user = read("user", Model_User.class);
    }

    public void loadCachedData(Context context) {
        gifts = getGifts(context);
        // Stored faces are loaded only when memory is empty and at least one stored entry is not
        // an ad; ad entries are still copied along with the faces.
        if (faces.isEmpty() && hasStoredFaces()) faces.addAll(getStoredFaces());
    }

    public void loadPreferences(Context context) {
        ratingCounter = PrefsStore.getInt("ratingCounter");
    }

    public UserAuthModel getUserAuthModel() {
        // Read lazily, so it still works if restoreSession was never called.
        if (userAuthModel == null) userAuthModel = read("userAuth", UserAuthModel.class);
        return userAuthModel;
    }

    public void setUserAuthModel(UserAuthModel model) {
        userAuthModel = model;
        // Passing null also deletes the stored session.
        write("userAuth", model);
    }

    /** The user as the server gave it, with the name and status the profile editors saved since. */
    public Model_User getUser(Context context) {
        if (user == null) user = read("user", Model_User.class);
        // The cached user is changed in place: the name and status saved by the profile editors
        // replace the server's values whenever a nickName preference exists.
        if (user != null && PrefsStore.getString("nickName") != null) {
            user.setNickName(PrefsStore.getString("nickName"));
            user.setAboutMe(PrefsStore.getString("status"));
        }
        return user;
    }

    /** Keeps the user and the own-profile prefs the profile screens fill their forms from. */
    public void saveUser(Context context, Model_User model) {
        user = model;
        write("user", model);
        // A null model clears the stored user and leaves every profile preference as it was.
        if (model == null) return;
        // All profile values go out in one editor commit; a null about-me text is stored as an
        // empty string.
        PrefsStore.getEditor().putLong("cashInHand", model.getCashInHand())
                .putString("nickName", model.getNickName())
                .putString("status", model.getAboutMe() == null ? "" : model.getAboutMe())
                .putString("seekingGender", model.getSeekingGender())
                .putString("seekingAge", model.getSeekingAge())
                .putInt("distanceFromOtherUser", model.getDesiredDistance())
                .putBoolean("notificationFamily", model.isNoFbFriends())
                .putBoolean("notification", model.isNotification())
                .putBoolean("notificationChat", model.isNotificationChat())
                .putBoolean("notificationGift", model.isNotificationGifts())
                .commit();
        if (model.getLstProfileImages() == null) return;
        for (ProfileImagesModel image : model.getLstProfileImages()) {
            // Each photo's URL is saved to its slot first, so setProfileContainer reads the fresh
            // URL for the photo flagged as the profile picture.
            saveContainerImage(context, image.getImageContainer(), image.getImageUrl4());
            if (image.isProfileImage()) setProfileContainer(context, image.getImageContainer());
        }
    }

    public void saveUserData() {
        // Stores the in-memory user as it is, including changes made to it in place.
        write("user", user);
    }

    public void setCashInHands(long cash) {
        PrefsStore.putLong("cashInHand", cash);
        // Keeps the stored balance and the cached user the same.
        if (user != null) user.setCashInHand(cash);
    }

    public void saveCreditId(String creditId) {
        PrefsStore.putString("creditId", creditId);
        PrefsStore.putBoolean("purchasedSuccessfully", true);
    }

    public void clearPurchaseState() {
        PrefsStore.remove("creditId");
        PrefsStore.putBoolean("purchasedSuccessfully", false);
    }

    public void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /** Signs the user out of the app: the session and every cache of the signed-in user go. */
    public void markLogged() {
        // Wipes every preference first, then sets "logged" so that value survives the wipe.
        PrefsStore.getEditor().clear().commit();
        PrefsStore.putBoolean("logged", true);
        userAuthModel = null;
        user = null;
        gifts = null;
        // Of the in-memory caches, only these three are cleared here.
        faces.clear();
        faceCache.clear();
        pageFaces.clear();
    }

    public String getAppVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Returns the version code as text, for example "42"; "1" is used if the package
            // lookup fails.
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "1";
        }
    }

    public String getLoadingMessage(Context context) {
        // Shares the welcome counter, so each call moves through the same sequence of messages.
        return nextWelcomeMessage(context);
    }

    public String nextWelcomeMessage(Context context) {
        String[] messages = context.getResources().getStringArray(R.array.welcome_msgs);
        // With 3 messages, calls return messages 0, 1, 2, 0, 1 and so on.
        return messages[welcomeIndex++ % messages.length];
    }

    public ResolveInfo getWhatsAppResolveInfo() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
        // Null when no installed activity handles a text share sent to the package set on the
        // intent.
        return infos.isEmpty() ? null : infos.get(0);
    }

    public void saveStringList(String key, List<String> values) {
        write(key, values);
    }

    public void setNotificationId(int id) {
        notificationId = id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setFirstLaunch(boolean first) {
        firstLaunch = first;
    }

    public void setSearchSettingsChanged(boolean changed) {
        searchSettingsChanged = changed;
    }

    public boolean isProfileImageChanged() {
        return profileImageChanged;
    }

    public void setProfileImageChanged(boolean changed) {
        profileImageChanged = changed;
    }

    // ---- own photos: four slots (containers 1-4), each with its image URL under "profImg<slot>",
    // the name the slots' thumbnails load (AppUtils.loadImageInto)

    public String getContainerImage(Context context, int container) {
        // Slot 2, for example, is read from "profImg2".
        return PrefsStore.getString("profImg" + container);
    }

    public void saveContainerImage(Context context, int container, String url) {
        PrefsStore.putString("profImg" + container, url);
    }


    public void setProfileContainer(Context context, int container) {
        PrefsStore.putInt("profImgCont", container);
        // Copies the slot's URL that is stored now, so that slot must be saved before this call.
        PrefsStore.putString("profImg", getContainerImage(context, container));
    }

    public Bitmap getProfileBackground() {
        return BlurCache.loadBitmap("profileBackground");
    }

    // ---- faces

    public boolean hasFace(String userId) {
        // Looks only at faceCache, never at the grid lists; use the overload that takes a page for
        // those.
        return faceCache.containsKey(userId);
    }

    public boolean hasFace(String userId, int page) {
        for (GridFacesModel model : getFacesForPage(page)) {
            // Cells without a user id, such as ad rows built without one, never match.
            if (model.getUserId() != null && model.getUserId().equals(userId)) return true;
        }
        return false;
    }

    public FacesModel getFace(String userId) {
        return faceCache.get(userId);
    }

    public void putFace(FacesModel face) {
        if (face != null) faceCache.put(face.getUserId(), face);
    }

    public ArrayList<GridFacesModel> getGridFaces(int page) {
        ArrayList<GridFacesModel> list = pageFaces.get(page);
        // A missing list is created and stored right away, so later callers get the same object.
        if (list == null) {
            list = new ArrayList<>();
            pageFaces.put(page, list);
        }
        return list;
    }

    public List<GridFacesModel> getFacesForPage(int page) {
        return getGridFaces(page);
    }

    public void addFaceToPage(GridFacesModel face, int page) {
        // Appends without checking for duplicates.
        getGridFaces(page).add(face);
    }

    public void clearFacesForPage(int page) {
        getGridFaces(page).clear();
        // The saved position goes too, so a refilled list starts again at 0.
        facePagePositions.remove(page);
    }

    public int getFacePagePosition(int pageSize, int page) {
        Integer position = facePagePositions.get(page);
        // The page size is not used; a key with no saved position gives 0.
        return position == null ? 0 : position;
    }

    public void setFacePagePosition(int position, int page) {
        facePagePositions.put(page, position);
    }

    public boolean hasStoredFaces() {
        // Parses the stored JSON on every call.
        for (FacesModel face : getStoredFaces()) if (!face.isAdd()) return true; // ad pages left alone are no faces
        return false;
    }

    public ArrayList<FacesModel> getStoredFaces() {
        ArrayList<FacesModel> stored = gson.fromJson(PrefsStore.getString("storedFaces"),
                new TypeToken<ArrayList<FacesModel>>() { }.getType());
        // When nothing is stored, the parse yields null and an empty list is returned instead.
        return stored == null ? new ArrayList<FacesModel>() : stored;
    }

    public void storeFaces(List<FacesModel> list) {
        PrefsStore.putString("storedFaces", gson.toJson(list));
    }

    public void clearFacePrefs() {
        PrefsStore.remove("storedFaces");
    }

    public void addPointsForAction(Context context, int points) {
        // 20 points count as flush points and any other amount as crush points; either way the
        // balance rises too. For example, 20 adds 20 to "flushPoints" and 20 to "cashInHand".
        String key = points == 20 ? "flushPoints" : "crushPoints";
        PrefsStore.putInt(key, PrefsStore.getInt(key) + points);
        setCashInHands(PrefsStore.getLong("cashInHand") + points);
    }

    public void decrementCrushSent(Context context) {
        // Never drops below 0: a stored 0 stays 0.
        PrefsStore.putInt("totalCrushSent", Math.max(0, PrefsStore.getInt("totalCrushSent") - 1));
    }

    public void decrementCrushSentWithGift(Context context) {
        // Never drops below 0, the same as decrementCrushSent.
        PrefsStore.putInt("totalCrushSentWithGift", Math.max(0, PrefsStore.getInt("totalCrushSentWithGift") - 1));
    }

    public void incrementMutualCrushes(Context context) {
        // Counts locally until applyUpdates writes the server's total over it.
        PrefsStore.putInt("totalMutualCrushes", PrefsStore.getInt("totalMutualCrushes") + 1);
    }

    // ---- cool-down: no more faces for a while, a notification when it ends

    public void startCoolDown(Context context) {
        PrefsStore.putBoolean("coolDownTimeEndStarted", true);
        // The end time is now plus six hours.
        PrefsStore.putLong("coolDownTime", System.currentTimeMillis() + COOL_DOWN_MS);
    }

    /** At the end of the cool-down InAppNotificationReceiver tells that faces are available again. */
    public void startCoolDownNotification(Context context) {
        // Must run first, because the alarm time is read from the "coolDownTime" value it stores.
        startCoolDown(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at that wall-clock time but does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, PrefsStore.getLong("coolDownTime"), coolDownAlarm(context));
    }

    public void cancelCoolDownNotification(Context context) {
        // Clears the stored cool-down and the notification, then cancels the alarm.
        endCoolDown(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(coolDownAlarm(context));
    }

    private PendingIntent coolDownAlarm(Context context) {
        Intent intent = new Intent(context, InAppNotificationReceiver.class);
        // Rebuilding it with the same request code and target gives a PendingIntent that matches
        // the one set, which is what lets cancel find the alarm.
        return PendingIntent.getBroadcast(context, COOL_DOWN_NOTIFICATION, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void endCoolDown(Context context) {
        PrefsStore.putBoolean("coolDownTimeEndStarted", false);
        // Removing the end time along with the flag means no end time is left stored.
        PrefsStore.remove("coolDownTime");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(COOL_DOWN_NOTIFICATION);
    }

    // ---- gifts

    public List<GiftModel> getGifts(Context context) {
        if (gifts == null) {
            // Stays null when the gifts were never stored; callers must check for that.
            gifts = gson.fromJson(PrefsStore.getString("gifts"), new TypeToken<ArrayList<GiftModel>>() { }.getType());
        }
        return gifts;
    }

    /** A fresh copy of the gift list, so each screen keeps its own selection. */
    public ArrayList<GiftModel> buildGiftList(Context context) {
        ArrayList<GiftModel> list = new ArrayList<>();
        if (getGifts(context) != null) {
            // Each gift is copied through a JSON round trip, so a screen's changes to its copy
            // never reach the shared list. With no gifts the result is an empty list.
            for (GiftModel gift : gifts) list.add(gson.fromJson(gson.toJson(gift), GiftModel.class));
        }
        return list;
    }

    public void fetchGifts() {
        // The app is both the listener and the error listener; request code 8 reaches onResponse,
        // which does not use it.
        getRequestQueue().add(new GsonRequest<>(Request.Method.GET, GIFTS_URL, this, this, 8, GiftArrayModel.class));
    }

    public List<MyGiftsModel> getMyGiftsFirstPage() {
        return myGiftsFirst;
    }

    public List<MyGiftsModel> getMyGiftsSecondPage() {
        return myGiftsSecond;
    }

    public void addMyGiftsFirstPage(List<MyGiftsModel> list) {
        // Appends without checking for duplicates; the set methods below clear first and then add.
        myGiftsFirst.addAll(list);
    }

    public void addMyGiftsSecondPage(List<MyGiftsModel> list) {
        myGiftsSecond.addAll(list);
    }

    public void clearMyGiftsFirstPage() {
        myGiftsFirst.clear();
    }

    public void clearMyGiftsSecondPage() {
        myGiftsSecond.clear();
    }

    public void setSentGifts(List<MyGiftsModel> list) {
        myGiftsFirst.clear();
        myGiftsFirst.addAll(list);
    }

    public void setReceivedGifts(List<MyGiftsModel> list) {
        myGiftsSecond.clear();
        myGiftsSecond.addAll(list);
    }

    // ---- flags of what is new since the last look

    private boolean flag(String name) {
        Boolean value = flags.get(name);
        // A missing or unset name reads as false.
        return value != null && value;
    }

    public void setGiftFlag(boolean set) { flags.put("gift", set); }

    public void setChatFlag(boolean set) { flags.put("chat", set); }

    public void setCrushFlag(boolean set) { flags.put("crush", set); }

    public void setFlushFlag(boolean set) { flags.put("flush", set); }

    public void setMutualFlag(boolean set) { flags.put("mutual", set); }

    public void setInterstitialFlag(boolean set) { flags.put("interstitial", set); }

    public void setBonusFlag(boolean set) { flags.put("bonus", set); }

    public void setContestFlag(boolean set) { flags.put("contest", set); }

    public boolean isGiftFlagSet() { return flag("gift"); }

    public boolean isChatFlagSet() { return flag("chat"); }

    public boolean isCrushFlagSet() { return flag("crush"); }

    public boolean isFlushFlagSet() { return flag("flush"); }

    public boolean isMutualFlagSet() { return flag("mutual"); }

    public boolean isInterstitialFlagSet() { return flag("interstitial"); }

    // ---- notifications: ids of the pushes stacked per type, and the update pages

    private Collection<String> ids(String key) {
        // Returns a copy, so callers can change it without touching the stored set.
        return new ArrayList<>(PrefsStore.getPreferences().getStringSet(key, new HashSet<String>()));
    }

    private void addId(String key, String id) {
        // A new set is built because the set returned by getStringSet must not be changed in
        // place; adding an id that is already there changes nothing.
        Set<String> set = new HashSet<>(PrefsStore.getPreferences().getStringSet(key, new HashSet<String>()));
        set.add(id);
        // commit writes to storage synchronously before returning.
        PrefsStore.getEditor().putStringSet(key, set).commit();
    }

    public void addCrushId(Context context, String id) { addId("crushIds", id); }

    public void addGiftId(Context context, String id) { addId("giftIds", id); }

    public void addOnlineId(Context context, String id) { addId("onlineIds", id); }

    public void addChatId(Context context, String id) { addId("chatIds", id); }

    public void addBonusId(Context context, String id) { addId("bonusIds", id); }

    public Collection<String> getCrushIds(Context context) { return ids("crushIds"); }

    public Collection<String> getGiftIds(Context context) { return ids("giftIds"); }

    public Collection<String> getOnlineIds(Context context) { return ids("onlineIds"); }

    public Collection<String> getChatIds(Context context) { return ids("chatIds"); }

    public Collection<String> getBonusIds(Context context) { return ids("bonusIds"); }

    public void clearOnlineIds(Context context) { PrefsStore.remove("onlineIds"); }

    public void clearChatIds(Context context) { PrefsStore.remove("chatIds"); }

    public List<NotificationModel> getNotifications() {
        return notifications;
    }

    /** The bonuses of the update list. */
    public void setNotifications(List<NotificationModel> list) {
        // Assigns a new list, so a list obtained earlier from getNotifications keeps its old
        // content.
        notifications = new ArrayList<>(typed(list, NotificationModel.TYPE_BONUS));
    }

    /** Mutual matches (also the single type-223 match entry), shown by MutualCrushFragment. */
    public void addChatNotifications(List<NotificationModel> list) {
        notifications.addAll(typed(list, NotificationModel.TYPE_MUTUAL));
    }

    /** Bonuses of the update list, shown by NotificationDetailFragment. */
    public void addCrushNotifications(List<NotificationModel> list) {
        notifications.addAll(typed(list, NotificationModel.TYPE_BONUS));
    }

    /** Crushes that came with gifts, shown by ReceivedGiftFragment. */
    public void addBonusNotifications(List<NotificationModel> list) {
        notifications.addAll(typed(list, NotificationModel.TYPE_GIFTS));
    }

    /** The pager picks each page's fragment by type, which the server's lists do not carry. */
    private static List<NotificationModel> typed(List<NotificationModel> list, int type) {
        // The type is set on the caller's own objects, and the same list is returned.
        for (NotificationModel model : list) model.setType(type);
        return list;
    }

    public void clearNotificationFlags(Context context) {
        // Clears the four "has..." flags and leaves the stored ids alone.
        PrefsStore.putBoolean("hasBonus", false);
        PrefsStore.putBoolean("hasMutual", false);
        PrefsStore.putBoolean("hasCrushWithGifts", false);
        PrefsStore.putBoolean("hasGifts", false);
    }

    public String getUpdateTime() {
        String time = PrefsStore.getString("updateTime");
        // "0" is returned when no update time has been stored.
        return time == null ? "0" : time;
    }

    public void setUpdateTime(String time) {
        PrefsStore.putString("updateTime", time);
    }

    // ---- chat caches

    public List<ChatListModel> getChatList() {
        return chatList;
    }

    public void setChatList(List<ChatListModel> list) {
        // Keeps a copy, so later changes to the caller's list do not show here.
        chatList = new ArrayList<>(list);
    }

    public void clearChatList() {
        chatList.clear();
    }

    public void clearChatMaps() {
        chatMessages.clear();
        flushedChats.clear();
    }

    public boolean hasChatMessages(String userId) {
        return chatMessages.containsKey(userId);
    }

    public List<ChatModel> getChatMessages(String userId) {
        return chatMessages.get(userId);
    }

    public void putChatMessages(String userId, List<ChatModel> messages) {
        chatMessages.put(userId, messages);
    }

    public void markChatFlushed(String userId) {
        flushedChats.add(userId);
        // The entry is dropped as well, so hasChatMessages now returns false for this user.
        chatMessages.remove(userId);
    }

    public String getInboxUpdateTime() {
        String time = PrefsStore.getString("inboxUpdateTime");
        return time == null ? "0" : time;
    }

    public void setInboxUpdateTime(String time) {
        PrefsStore.putString("inboxUpdateTime", time);
    }

    // ---- updates, ads and the chat subscription as the server's update list gives them

    public void setUpdates(UpdatesModel model) {
        updates = model;
        write("updates", model);
    }


    public void applyUpdates(UpdatesModel model) {
        // A missing VIP character keeps the one already stored.
        if (model.getVipChar() != null) PrefsStore.putString("vipChar", model.getVipChar());
        // The dialog is queued only when VIP turns from false to true: a stored false followed by
        // an invite gives true, while a VIP already stored gives no dialog.
        if (model.getIsInviteVip() && !PrefsStore.getBoolean("isVip")) pendingVipDialog = true;
        PrefsStore.putBoolean("isVip", model.getIsInviteVip());
        // The server's counts overwrite any local changes made by addPointsForAction and the
        // counters above.
        PrefsStore.putLong("cashInHand", model.getCashInHand());
        PrefsStore.putInt("crushPoints", model.getCrushPoints());
        PrefsStore.putInt("flushPoints", model.getFlushPoints());
        PrefsStore.putInt("totalCrushSent", model.getTotalCrushSent());
        PrefsStore.putInt("totalCrushSentWithGift", model.getTotalCrushSentWithGift());
        PrefsStore.putInt("totalMutualCrushes", model.getTotalMutualCrushesCount());
        saveSubscriptionStatus(model);
    }

    public void saveSubscriptionStatus(UpdatesModel model) {
        PrefsStore.putBoolean("subscriptionStatus", model.isSubscriptionStatus());
        PrefsStore.putBoolean("greedPurchased", model.isUserSubscriptionStatus());
        PrefsStore.putBoolean("userSubscriptionEligible", model.isUserSubscriptionEligible());
        PrefsStore.putBoolean("showPaytm", model.isPaytmStatus());
        // Ids arrive only when present; an absent id keeps the one stored before.
        if (model.getSubscriptionId1() != null) PrefsStore.putString("subsOne", model.getSubscriptionId1());
        if (model.getSubscriptionId2() != null) PrefsStore.putString("subsTwo", model.getSubscriptionId2());
        if (model.getSubscriptionId3() != null) PrefsStore.putString("subsThree", model.getSubscriptionId3());
    }

    /**
     * True while chatting needs a subscription: the server runs one, the user must have it and has none. "greedPurchased"
     * holds whether the user has one: the server's word at each update, or a purchase or free trial made since.
     */
    public boolean checkSubscriptionActive() {
        return PrefsStore.getBoolean("subscriptionStatus") && PrefsStore.getBoolean("userSubscriptionEligible")
                && !PrefsStore.getBoolean("greedPurchased");
    }

    public void setAdDetails(AdsModel model) {
        adDetails = model;
        write("adDetails", model);
    }


    public void setChatSubscription(AdItemResponseModel model) {
        adItemResponse = model;
        write("adItemResponse", model);
    }


    public AdItemResponseModel getAdItemResponse() {
        return adItemResponse;
    }

    public void setAdOrder(AdOrderModel model) {
        adOrder = model;
        write("adOrder", model);
        // "orderChat" is written only when the order has a chat value, and a null order also
        // removes the stored "adOrder".
        if (model != null && model.getChat() != null) PrefsStore.putString("orderChat", model.getChat());
    }


    public void setForceUpdate(Context context, boolean force) {
        // Stored only; this method takes no other action on it.
        PrefsStore.putBoolean("forceUpdate", force);
    }

    // ---- contest, help, sharing

    public boolean isContestDone(Context context) {
        return PrefsStore.getBoolean("contestDone");
    }

    public boolean shouldCallContest(Context context) {
        // False until updates have been loaded or set.
        return updates != null && updates.isContestActive();
    }

    /**
     * The contest answer asked for on resume once a contest ended (push 107): as at profile loading, the ask is done
     * and a won bonus opens BonusActivity.
     */
    private void onContestResponse(ContestResponseModel response) {
        PrefsStore.putBoolean("contestDone", false);
        // The server's time of the last call is kept under "contestDoneTime".
        PrefsStore.putString("contestDoneTime", response.getLastApiCalledTime());
        // Stored as 1 while the contest runs and 0 otherwise.
        contestStatus = response.isContestActive() ? 1 : 0;
        ContestDataModel data = response.getContestData();
        // BonusActivity opens only for a running contest whose data reports a bonus and includes
        // contest details.
        if (response.isContestActive() && data != null && data.isContestBonusStatus() && data.getContest() != null) {
            Intent bonusIntent = new Intent(this, BonusActivity.class);
            bonusIntent.putExtra("title", data.getContest().getTitle());
            bonusIntent.putExtra("image", data.getContest().getImageUrl());
            bonusIntent.putExtra("desc", data.getContest().getMessage());
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            bonusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(bonusIntent);
        }
    }

    public boolean shouldShowHelp() {
        // Needs help content from the server and no help shown yet in this process.
        return helpAvailable && !helpShown;
    }

    public void markHelpShown() {
        helpShown = true;
    }

    public boolean shouldShowShoutOut() {
        // True until "showShoutOut" has been stored as true.
        return !PrefsStore.getBoolean("showShoutOut");
    }

    public void setShareSubject(String subject) {
        PrefsStore.putString("shareSubject", subject);
    }

    public void setShareText(String text) {
        PrefsStore.putString("sharableText", text);
    }

    /** Hands the install referrer's invite code to the server for this device. */
    public void sendOptimiseInvite() {
        AppLogger.log("Referrer", "invite code " + PrefsStore.getString("codeToSend"));
        // The app is passed as context, listener and error listener, so any reply goes through
        // onResponse or onErrorResponse.
        ReferrerPostback.sendReferrerData(this, this, this);
    }

    // ---- preferences as JSON

    private <T> T read(String key, Class<T> clazz) {
        String json = PrefsStore.getString(key);
        // Null when the key is absent; otherwise the JSON is parsed into the given class.
        return json == null ? null : gson.fromJson(json, clazz);
    }

    private void write(String key, Object value) {
        // Null removes the key, so a later read returns null rather than parsing a stored "null".
        if (value == null) PrefsStore.remove(key);
        else PrefsStore.putString(key, gson.toJson(value));
    }
}
