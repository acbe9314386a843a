/*
 * Holds a periodic status payload that Gson fills from JSON. It covers polling settings,
 * subscription flags and IDs, ad and popup settings as nested models, contest data, and crush,
 * flush and chat counters. Some boolean views are derived from integer fields by comparing them
 * with 1 or 0. Many count fields have getters and no setters, so only deserialization sets them.
 * compareTo always returns 0 and getCompareField always returns null, so these objects carry no
 * ordering.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class UpdatesModel implements ComparableModel<UpdatesModel> {

    /**
     * age and paymentOptionAge are plain ints with no checks. Each is 0 when its key is absent.
     */
    @SerializedName("age")
    private int age;

    @SerializedName("paymentOptionAge")
    private int paymentOptionAge;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getPaymentOptionAge() {
        return paymentOptionAge;
    }

    public void setPaymentOptionAge(int paymentOptionAge) {
        this.paymentOptionAge = paymentOptionAge;
    }

    /**
     * Returns 0 for every pair, so all instances compare as equal.
     */
    @Override
    public int compareTo(UpdatesModel another) {
        return 0;
    }

    /**
     * Returns null for every instance, so a caller gets no field to compare on.
     */
    public String getCompareField() {
        return null;
    }

    @SerializedName("pollingStatus")
    private boolean pollingStatus;

    @SerializedName("userSubscriptionEligible")
    private boolean userSubscriptionEligible;

    @SerializedName("freeSubsStatus")
    private boolean freeSubsStatus;

    @SerializedName("subscriptionId1")
    private String subscriptionId1;

    @SerializedName("subscriptionId2")
    private String subscriptionId2;

    @SerializedName("subscriptionId3")
    private String subscriptionId3;

    public boolean isPollingStatus() {
        return pollingStatus;
    }

    public void setPollingStatus(boolean pollingStatus) {
        this.pollingStatus = pollingStatus;
    }

    public boolean isFreeSubsStatus() {
        return freeSubsStatus;
    }

    public void setFreeSubsStatus(boolean freeSubsStatus) {
        this.freeSubsStatus = freeSubsStatus;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    /**
     * Although this field is declared below its accessors, Gson binds it by its annotation, so its
     * position in the class does not matter.
     */
    @SerializedName("pollingInterval")
    private int pollingInterval;

    public boolean isPaytmStatus() {
        return paytmStatus;
    }

    public void setPaytmStatus(boolean paytmStatus) {
        this.paytmStatus = paytmStatus;
    }

    @SerializedName("paytmStatus")
    private boolean paytmStatus;

    /**
     * Returns the nested chatSubscription object. It is null if the key was absent, since Gson
     * leaves unmatched fields unset.
     */
    public AdItemResponseModel getChatSubscription() {
        return chatSubscription;
    }

    public void setChatSubscription(AdItemResponseModel chatSubscription) {
        this.chatSubscription = chatSubscription;
    }

    @SerializedName("subscriptionStatus")
    private boolean subscriptionStatus;

    @SerializedName("userSubscriptionStatus")
    private boolean userSubscriptionStatus;

    /**
     * Gson can create instances through this no-argument constructor, so every field starts at its
     * Java default until a matching key overwrites it.
     */
    public UpdatesModel() {
    }

    public AdOrderModel getAdOrder() {
        return adOrder;
    }

    public void setAdOrder(AdOrderModel adOrder) {
        this.adOrder = adOrder;
    }

    /**
     * adOrder and chatSubscription are nested objects that Gson builds from sub-objects in the
     * JSON, not flat values.
     */
    @SerializedName("adOrder")
    private AdOrderModel adOrder;

    @SerializedName("chatSubscription")
    private AdItemResponseModel chatSubscription;

    public String getSubscriptionId1() {
        return subscriptionId1;
    }

    public void setSubscriptionId1(String subscriptionId1) {
        this.subscriptionId1 = subscriptionId1;
    }

    public String getSubscriptionId2() {
        return subscriptionId2;
    }

    public void setSubscriptionId2(String subscriptionId2) {
        this.subscriptionId2 = subscriptionId2;
    }

    public String getSubscriptionId3() {
        return subscriptionId3;
    }

    public void setSubscriptionId3(String subscriptionId3) {
        this.subscriptionId3 = subscriptionId3;
    }

    public boolean isUserSubscriptionEligible() {
        return userSubscriptionEligible;
    }

    public void setUserSubscriptionEligible(boolean userSubscriptionEligible) {
        this.userSubscriptionEligible = userSubscriptionEligible;
    }

    public boolean isSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(boolean subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public boolean isUserSubscriptionStatus() {
        return userSubscriptionStatus;
    }

    public void setUserSubscriptionStatus(boolean userSubscriptionStatus) {
        this.userSubscriptionStatus = userSubscriptionStatus;
    }

    /**
     * chatAdInterval and chatAdIntervalInSecs come from two separate keys, one an int and one a
     * long. Neither is converted from the other here.
     */
    public int getChatAdInterval() {
        return chatAdInterval;
    }

    public long getChatAdIntervalInSecs() {
        return chatAdIntervalInSecs;
    }

    @SerializedName("chatAdInterval")
    private int chatAdInterval;

    @SerializedName("chatAdIntervalInSecs")
    private long chatAdIntervalInSecs;

    @SerializedName("crushPoints")
    private int crushPoints;

    /**
     * The keys contestactive and contestmessage are all lower case, while the field names are
     * camel case.
     */
    @SerializedName("contestactive")
    private boolean contestActive;

    @SerializedName("contestmessage")
    private String contestMessage;

    public int getCrushPoints() {
        return crushPoints;
    }

    public boolean isContestActive() {
        return contestActive;
    }

    public String getContestMessage() {
        return contestMessage;
    }

    public String getVipChar() {
        return vipChar;
    }

    public void setVipChar(String vipChar) {
        this.vipChar = vipChar;
    }

    /**
     * Bound to the key spelled isVipChatacter. The value is a String, not a boolean, and is
     * returned as is.
     */
    @SerializedName("isVipChatacter")
    private String vipChar;

    /**
     * True only when the stored int is exactly 1. A value of 0, 2, or 0 from an absent key gives
     * false.
     */
    public boolean getIsInviteVip() {
        return this.isInviteVip==1;
    }

    /**
     * Stores the raw int, so only a value of 1 makes getIsInviteVip return true.
     */
    public void setIsInviteVip(int isInviteVip) {
        this.isInviteVip= isInviteVip;
    }

    @SerializedName("isInviteVip")
    private int isInviteVip;

    public PopupModel getPopupModel() {
        return popupModel;
    }

    public void setPopupModel(PopupModel popupModel) {
        this.popupModel = popupModel;
    }

    /**
     * Filled from the key updatePopUp, so the JSON key differs from the field name.
     */
    @SerializedName("updatePopUp")
    private PopupModel popupModel;

    public AdsModel getAddDetails() {
        return addDetails;
    }

    public void setAddDetails(AdsModel addDetails) {
        this.addDetails = addDetails;
    }

    @SerializedName("addDetails")
    private AdsModel addDetails;

    @SerializedName("showRatings")
    private boolean showRatings;

    /**
     * This accessor shares the field's name and has no is or get prefix. There is no setter.
     */
    public boolean showRatings() {
        return showRatings;
    }

    @SerializedName("flushPoints")
    private int flushPoints;

    public int getFlushPoints() {
        return flushPoints;
    }

    @SerializedName("giftUpdate")
    private boolean giftUpdate;
    public boolean isGiftUpdate() { return giftUpdate; }

    @SerializedName("countNewCrushRecievedWithGift")
    private int countNewCrushRecievedWithGift;

    public int getCountNewCrushRecievedWithGift() { return countNewCrushRecievedWithGift; }

    /**
     * Uses a greater-than-zero test, so a count of 3 gives true, while 0 or any negative count
     * gives false.
     */
    public boolean isCountNewCrushRecievedWithGift() { return countNewCrushRecievedWithGift > 0; }

    @SerializedName("newMutualCrush")
    private int newMutualCrush;

    public int getNewMutualCrush() { return newMutualCrush; }

    /**
     * Uses an exact match with 1, so a value of 2 gives false even though it is nonzero.
     */
    public boolean isNewMutualCrush() { return newMutualCrush == 1; }

    @SerializedName("bonusStatus")
    private boolean bonusStatus;

    /**
     * Null when the key is absent. getBonusList returns this same array, so writing into the
     * result changes the array held by the model.
     */
    @SerializedName("bonusList")
    private NotificationModel[] bonusList;

    /**
     * Here the getter is getCashInHand, while SuccessModel reads the same key through
     * getCashInHands.
     */
    @SerializedName("cashInHand")
    private long cashInHand;

    @SerializedName("totalCrushSent")
    private int totalCrushSent;

    @SerializedName("totalFlushSent")
    private int totalFlushSent;

    @SerializedName("totalCrushSentWithGift")
    private int totalCrushSentWithGift;

    @SerializedName("totalMutualCrushesCount")
    private int totalMutualCrushesCount;

    @SerializedName("totalCrushRecievedWithGift")
    private int totalCrushRecievedWithGift;

    @SerializedName("totalNewChatCount")
    private int totalNewChatCount;

    public boolean isBonusStatus() { return bonusStatus; }

    public NotificationModel[] getBonusList() { return bonusList; }

    public long getCashInHand() { return cashInHand; }

    public int getTotalCrushSent() { return totalCrushSent; }

    public int getTotalFlushSent() { return totalFlushSent; }

    public int getTotalCrushSentWithGift() { return totalCrushSentWithGift; }

    /**
     * Reads totalCrushSentWithGift, not countNewCrushRecievedWithGift. For example, a value of 1
     * gives true and 0 gives false.
     */
    public boolean isNewCrushWithGift() { return totalCrushSentWithGift > 0; }

    public int getTotalMutualCrushesCount() { return totalMutualCrushesCount; }

    public int getTotalCrushRecievedWithGift() { return totalCrushRecievedWithGift; }

    public int getTotalNewChatCount() { return totalNewChatCount; }
}
