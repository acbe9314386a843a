/*
 * Holds the data part of a contest reply: one contest object and a contestBonusStatus flag. It has
 * getters and setters, and compareTo ranks all instances equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class ContestDataModel implements ComparableModel<ContestDataModel> {

    /**
     * The JSON key is "contestList" but it maps to a single ContestModel, so the reply must hold
     * an object under that key, not an array.
     */
    @SerializedName("contestList")
    private ContestModel contest;

    @SerializedName("contestBonusStatus")
    private boolean contestBonusStatus;

    public boolean isContestBonusStatus() {
        return contestBonusStatus;
    }

    public void setContestBonusStatus(boolean contestBonusStatus) {
        this.contestBonusStatus = contestBonusStatus;
    }

    public ContestModel getContest() {
        return contest;
    }

    public void setContest(ContestModel contest) {
        this.contest = contest;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ContestDataModel another) {
        return 0;
    }
}
