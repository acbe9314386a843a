/*
 * Holds three subscription flags from the server: a general subscription status, the user's own
 * status, and whether the user is eligible. Each is a boolean that stays false when its key is
 * missing, with a plain getter and setter.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class SubsResponseModel implements ComparableModel<SubsResponseModel>{

    /**
     * Kept separate from userSubscriptionStatus; this class never combines the two.
     */
    @SerializedName("subscriptionStatus")
    private boolean subscriptionStatus;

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

    public String getCompareField() {
        return null;
    }

    /**
     * Always 0, so every instance compares equal; getCompareField returns null.
     */
    @Override
    public int compareTo(SubsResponseModel another) {
        return 0;
    }
}
