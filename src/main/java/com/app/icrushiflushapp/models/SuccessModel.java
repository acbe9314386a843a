/*
 * Holds one server reply as Gson fills it from JSON, with each field bound to a key by its
 * SerializedName annotation. Most values come back through getters, and some also have setters.
 * isServerDown turns the numeric serverstatus code into a yes-or-no answer. The ComparableModel
 * methods are constant: compareTo always returns 0 and getCompareField always returns null, so
 * these objects carry no ordering.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class SuccessModel implements ComparableModel<SuccessModel> {
    /**
     * The JSON key status lands here and is read through getSuccessStatus, not getStatus.
     */
    @SerializedName("status")
    private boolean successStatus;
    @SerializedName("containerId")
    private int containerId;

    @SerializedName("uploadStatus")
    private boolean uploadStatus;

    /**
     * getStatus returns this field, which Gson fills from the key updateStatus, so the getter name
     * does not match the JSON key.
     */
    @SerializedName("updateStatus")
    private boolean status;

    @SerializedName("success")
    private boolean success;

    @SerializedName("chatFrequency")
    private int chatFrequency;
    @SerializedName("swipeFrequency")
    private int swipeFrequency;
    @SerializedName("flushFrequency")
    private int flushFrequency;
    @SerializedName("crushFrequency")
    private int crushFrequency;

    /**
     * The key is spelled all in lower case and must stay that way to bind. The field is read only
     * through isServerDown and has no getter of its own.
     */
    @SerializedName("serverstatus")
    private int serverStatus;

    @SerializedName("imageUrl4")
    private String imageUrl4;

    /**
     * This field is read through getCashInHands and has no setter, so only deserialization sets
     * it.
     */
    @SerializedName("cashInHand")
    private long cashInHand;

    @SerializedName("points")
    private long points;

    @SerializedName("sessionTime")
    private int sessionTime;

    /**
     * Holds the one serverstatus value that isServerDown treats as down.
     */
    private final int CODE_SERVER_DOWN=500;

    @SerializedName("frequency")
    private int frequency;

    @SerializedName("pollingStatus")
    private boolean pollingStatus;

    @SerializedName("pollingInterval")
    private int pollingInterval;

    @SerializedName("freeTrialPollStart")
    private long freeTrialPollStart;

    @SerializedName("freeTrialPollEnd")
    private long freeTrialPollEnd;

    @SerializedName("freeSubStatus")
    private boolean freeSubStatus;

    @SerializedName("appSharePoints")
    private long appSharePoints;

    /**
     * This key uses snake case, unlike the other keys in this class.
     */
    @SerializedName("points_added")
    private int pointsAdded;

    public boolean isPollingStatus() {
        return pollingStatus;
    }

    public void setPollingStatus(boolean pollingStatus) {
        this.pollingStatus = pollingStatus;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public long getFreeTrialPollStart() {
        return freeTrialPollStart;
    }

    public void setFreeTrialPollStart(long freeTrialPollStart) {
        this.freeTrialPollStart = freeTrialPollStart;
    }

    public long getFreeTrialPollEnd() {
        return freeTrialPollEnd;
    }

    public void setFreeTrialPollEnd(long freeTrialPollEnd) {
        this.freeTrialPollEnd = freeTrialPollEnd;
    }

    public boolean isFreeSubStatus() {
        return freeSubStatus;
    }

    public void setFreeSubStatus(boolean freeSubStatus) {
        this.freeSubStatus = freeSubStatus;
    }

    public long getAppSharePoints() {
        return appSharePoints;
    }

    public void setAppSharePoints(long appSharePoints) {
        this.appSharePoints = appSharePoints;
    }
    public int getPointsAdded() {
        return pointsAdded;
    }
    public void setPointsAdded(int pointsAdded) {
        this.pointsAdded = pointsAdded;
    }

    public int getCrushFrequency() {
        return crushFrequency;
    }

    public void setCrushFrequency(int crushFrequency) {
        this.crushFrequency = crushFrequency;
    }

    public int getFlushFrequency() {
        return flushFrequency;
    }

    public void setFlushFrequency(int flushFrequency) {
        this.flushFrequency = flushFrequency;
    }

    public int getSwipeFrequency() {
        return swipeFrequency;
    }

    public void setSwipeFrequency(int swipeFrequency) {
        this.swipeFrequency = swipeFrequency;
    }

    public int getChatFrequency() {
        return chatFrequency;
    }

    public void setChatFrequency(int chatFrequency) {
        this.chatFrequency = chatFrequency;
    }

    /**
     * Gives true only for an exact match, for example serverstatus 500. A value of 200, or 0 when
     * the key is absent, gives false.
     */
    public boolean isServerDown() {
        return serverStatus==CODE_SERVER_DOWN;
    }

    /**
     * Has no SerializedName, so Gson binds it to the JSON key imageId, the field name itself.
     */
    private String imageId;
    public String getImageId() {
        return imageId;
    }
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(int sessionTime) {
        this.sessionTime = sessionTime;
    }
    /**
     * Returns the field bound to the key spelled sequecnce. Renaming that annotation would stop
     * the value from binding, and the getter would then return 0.
     */
    public long getSequence() {
        return sequecnce;
    }

    @SerializedName("sequecnce")
    private long sequecnce;

    public long getCashInHands() {
        return cashInHand;
    }

    public long getPoints() {
        return points;
    }

    public int getContainerId() {
        return containerId;
    }

    public String getImageUrl4() {
        return imageUrl4;
    }

    /**
     * These boolean getters use a get prefix instead of is, and they have no setters.
     */
    public boolean getUploadStatus() {
        return uploadStatus;
    }

    public boolean getStatus() {
        return status;
    }

    public boolean getSuccessStatus() {
        return successStatus;
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     * Returns 0 for every pair, so all instances compare as equal.
     */
    @Override
    public int compareTo(SuccessModel another) {
        return 0;
    }

    /**
     * Returns null for every instance, so a caller gets no field to compare on.
     */
    public String getCompareField() {
        return null;
    }
}
