/*
 * Reads the same three subscription flags under the same keys as SubsResponseModel and adds three
 * id strings, subscriptionId1 to subscriptionId3. The flags stay false and the ids null when their
 * keys are missing, and no method combines or checks them.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class SubscriptionModel implements ComparableModel<SubscriptionModel>{

    @SerializedName("subscriptionStatus")
    private boolean subscriptionStatus;

    /**
     * Reflects the subscriptionStatus key alone and is read independently of the two user-level
     * flags.
     */
    public boolean isSubscriptionStatus(){
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(boolean subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    @SerializedName("userSubscriptionStatus")
    private boolean userSubscriptionStatus;

    public boolean isUserSubscriptionStatus() {
        return userSubscriptionStatus;
    }

    public void setUserSubscriptionStatus(boolean userSubscriptionStatus) {
        this.userSubscriptionStatus = userSubscriptionStatus;
    }

    @SerializedName("userSubscriptionEligible")
    private boolean userSubscriptionEligible;

    public boolean isUserSubscriptionEligible() {
        return userSubscriptionEligible;
    }

    public void setUserSubscriptionEligible(boolean userSubscriptionEligible) {
        this.userSubscriptionEligible = userSubscriptionEligible;
    }

    /**
     * Three separate fields rather than a list, so Gson ignores any further id key unless a field
     * is added for it.
     */
    @SerializedName("subscriptionId1")
    private String subscriptionId1;

    @SerializedName("subscriptionId2")
    private String subscriptionId2;

    @SerializedName("subscriptionId3")
    private String subscriptionId3;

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

    public String getCompareField() {
        return null;
    }

    /**
     * Returns 0 for every pair, and getCompareField returns null, so a stable sort keeps a list of
     * these in its existing order.
     */
    @Override
    public int compareTo(SubscriptionModel another) {
        return 0;
    }
}
