package com.app.icrushiflushapp.models;

import com.android.volley.a.d;
import com.google.gson.a.b_2;

/**
 * Holder for update flags, subscription ids, counters and nested ad and popup models. Unset
 * primitives read as false or 0 and object fields as null, so callers must null-check nested
 * getters.
 */
public class UpdatesModel implements d<UpdatesModel> {

    @b_2(a = "age")
    private int age;

    @b_2(a = "paymentOptionAge")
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
     * Always 0; all instances compare equal.
     */
    @Override
    public int compareTo(UpdatesModel alarmTriggerModel) {
        return 0;
    }

    /**
     * Always null.
     */
    public String getCompareField() {
        return null;
    }

    @b_2(a = "pollingStatus")
    private boolean pollingStatus;

    @b_2(a = "userSubscriptionEligible")
    private boolean userSubscriptionEligible;

    @b_2(a = "freeSubsStatus")
    private boolean freeSubsStatus;

    @b_2(a = "subscriptionId1")
    private String subscriptionId1;

    @b_2(a = "subscriptionId2")
    private String subscriptionId2;

    @b_2(a = "subscriptionId3")
    private String subscriptionId3;

    public boolean isPollingStatus() {
        return pollingStatus;
    }

    public void setPollingStatus(boolean pollingStatus) {
        this.pollingStatus = pollingStatus;
    }

    /**
     * Spelled freeSubs, unlike freeSubStatus in SuccessModel; the two are separate fields.
     */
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

    @b_2(a = "pollingInterval")
    private int pollingInterval;

    public boolean isPaytmStatus() {
        return paytmStatus;
    }

    public void setPaytmStatus(boolean paytmStatus) {
        this.paytmStatus = paytmStatus;
    }

    @b_2(a = "paytmStatus")
    private boolean paytmStatus;

    public AdItemResponseModel getChatSubscription() {
        return chatSubscription;
    }

    public void setChatSubscription(AdItemResponseModel chatSubscription) {
        this.chatSubscription = chatSubscription;
    }

    @b_2(a = "subscriptionStatus")
    private boolean subscriptionStatus;

    @b_2(a = "userSubscriptionStatus")
    private boolean userSubscriptionStatus;

    public UpdatesModel() {
    }

    public AdOrderModel getAdOrder() {
        return adOrder;
    }

    public void setAdOrder(AdOrderModel adOrder) {
        this.adOrder = adOrder;
    }

    @b_2(a = "adOrder")
    private AdOrderModel adOrder;

    @b_2(a = "chatSubscription")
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

    public int getChatAdInterval() {
        return chatAdInterval;
    }

    /**
     * Separate field from chatAdInterval; neither is derived from the other here, so the two can
     * disagree.
     */
    public long getChatAdIntervalInSecs() {
        return chatAdIntervalInSecs;
    }

    @b_2(a = "chatAdInterval")
    private int chatAdInterval;

    @b_2(a = "chatAdIntervalInSecs")
    private long chatAdIntervalInSecs;

    @b_2(a = "crushPoints")
    private int crushPoints;

    /**
     * The annotation string is all lower case, unlike the camel-case field name.
     */
    @b_2(a = "contestactive")
    private boolean contestActive;

    @b_2(a = "contestmessage")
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
     * Holds a String although its annotation string reads like a flag; null when unset.
     */
    @b_2(a = "isVipChatacter")
    private String vipChar;

    /**
     * Stored as an int and true only for exactly 1: 2 or -1 both give false, while setIsInviteVip
     * keeps the raw value.
     */
    public boolean getIsInviteVip() {
        return this.isInviteVip==1;
    }

    public void setIsInviteVip(int isInviteVip) {
        this.isInviteVip= isInviteVip;
    }

    @b_2(a = "isInviteVip")
    private int isInviteVip;

    public PopupModel getPopupModel() {
        return popupModel;
    }

    public void setPopupModel(PopupModel popupModel) {
        this.popupModel = popupModel;
    }

    @b_2(a = "updatePopUp")
    private PopupModel popupModel;

    public AdsModel getAddDetails() {
        return addDetails;
    }

    public void setAddDetails(AdsModel addDetails) {
        this.addDetails = addDetails;
    }

    @b_2(a = "addDetails")
    private AdsModel addDetails;

    @b_2(a = "showRatings")
    private boolean showRatings;

    /**
     * Named without the is prefix, the same as the field it returns.
     */
    public boolean showRatings() {
        return showRatings;
    }

    @b_2(a = "flushPoints")
    private int flushPoints;

    public int getFlushPoints() {
        return flushPoints;
    }

    @b_2(a = "giftUpdate")
    private boolean giftUpdate;
    public boolean isGiftUpdate() { return giftUpdate; }

    @b_2(a = "countNewCrushRecievedWithGift")
    private int countNewCrushRecievedWithGift;

    public int getCountNewCrushRecievedWithGift() { return countNewCrushRecievedWithGift; }

    /**
     * Any positive count is true, so 3 gives true; 0 and negative counts give false.
     */
    public boolean isCountNewCrushRecievedWithGift() { return countNewCrushRecievedWithGift > 0; }

    @b_2(a = "newMutualCrush")
    private int newMutualCrush;

    public int getNewMutualCrush() { return newMutualCrush; }

    /**
     * Stricter than the gift check above: only exactly 1 counts, so a count of 2 returns false
     * here while getNewMutualCrush() returns 2.
     */
    public boolean isNewMutualCrush() { return newMutualCrush == 1; }

    @b_2(a = "bonusStatus")
    private boolean bonusStatus;

    @b_2(a = "bonusList")
    private NotificationModel[] bonusList;

    /**
     * Own copy of cash in hand, independent of any other model's value.
     */
    @b_2(a = "cashInHand")
    private long cashInHand;

    @b_2(a = "totalCrushSent")
    private int totalCrushSent;

    @b_2(a = "totalFlushSent")
    private int totalFlushSent;

    @b_2(a = "totalCrushSentWithGift")
    private int totalCrushSentWithGift;

    @b_2(a = "totalMutualCrushesCount")
    private int totalMutualCrushesCount;

    @b_2(a = "totalCrushRecievedWithGift")
    private int totalCrushRecievedWithGift;

    @b_2(a = "totalNewChatCount")
    private int totalNewChatCount;

    public boolean isBonusStatus() { return bonusStatus; }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen by later
     * calls; null when never set.
     */
    public NotificationModel[] getBonusList() { return bonusList; }

    public long getCashInHand() { return cashInHand; }

    public int getTotalCrushSent() { return totalCrushSent; }

    public int getTotalFlushSent() { return totalFlushSent; }

    public int getTotalCrushSentWithGift() { return totalCrushSentWithGift; }

    /**
     * Tests the sent-with-gift total, not the received one; true for any value above 0.
     */
    public boolean isNewCrushWithGift() { return totalCrushSentWithGift > 0; }

    public int getTotalMutualCrushesCount() { return totalMutualCrushesCount; }

    public int getTotalCrushRecievedWithGift() { return totalCrushRecievedWithGift; }

    public int getTotalNewChatCount() { return totalNewChatCount; }
}
