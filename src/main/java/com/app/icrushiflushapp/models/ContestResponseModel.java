/*
 * Top-level contest reply parsed by Gson. It holds the success and contestactive flags, the data
 * object with the contest details, and the server's last_api_called_time string. Every field has a
 * setter, and compareTo ranks all instances equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class ContestResponseModel implements ComparableModel<ContestResponseModel> {

    @SerializedName("success")
    private boolean success;

    /**
     * The JSON key "contestactive" is all lower case, unlike the field name. Gson matches keys by
     * exact case, so the annotation value must stay as it is.
     */
    @SerializedName("contestactive")
    private boolean contestActive;

    @SerializedName("data")
    private ContestDataModel contestData;

    @SerializedName("last_api_called_time")
    private String lastApiCalledTime;

    public String getLastApiCalledTime() {
        return lastApiCalledTime;
    }

    public void setLastApiCalledTime(String lastApiCalledTime) {
        this.lastApiCalledTime = lastApiCalledTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isContestActive() {
        return contestActive;
    }

    public void setContestActive(boolean contestActive) {
        this.contestActive = contestActive;
    }

    public ContestDataModel getContestData() {
        return contestData;
    }

    public void setContestData(ContestDataModel contestData) {
        this.contestData = contestData;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ContestResponseModel another) {
        return 0;
    }
}
