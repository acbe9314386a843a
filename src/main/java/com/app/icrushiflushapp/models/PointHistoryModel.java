/*
 * Holds one period of a user's point history as read by Gson, with a raw long total and a
 * formatted String getter for each kind of points. Every getString method passes its raw value
 * through AppUtils.formatCrushPoints, so display formatting is set in one place. The contest
 * header, footer, active flag and message come along with each entry.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.app.icrushiflushapp.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

public class PointHistoryModel implements ComparableModel<PointHistoryModel> {

    public String getContestHead() {
        return contestHead;
    }

    public void setContestHead(String contestHead) {
        this.contestHead = contestHead;
    }

    public String getContestFooter() {
        return contestFooter;
    }

    public void setContestFooter(String contestFooter) {
        this.contestFooter = contestFooter;
    }

    /**
     * The contest keys are all lower case and must match the server exactly; the Java field names
     * can change freely because SerializedName fixes the key.
     */
    @SerializedName("contesthead")
    private String contestHead;

    @SerializedName("contestfooter")
    private String contestFooter;

    /**
     * Stays false when the key is absent, since Gson leaves an unset primitive at its default.
     */
    @SerializedName("contestactive")
    private boolean contestActive;

    @SerializedName("contestmessage")
    private String contestMessage;

    @SerializedName("month")
    private String month;

    public String getMonth() {
        return month;
    }


    /**
     * The Java name differs from the key: totalBuyCf is filled from cfBought.
     */
    @SerializedName("cfBought")
    private long totalBuyCf;

    public long getTotalBuyCf() {
        return totalBuyCf;
    }

    public String getStringTotalBuyCf(){
        return AppUtils.formatCrushPoints(totalBuyCf);
    }

    @SerializedName("totalCashInHand")
    private long totalCashInHand;

    public long getTotalCashInHand() {
        return totalCashInHand;
    }

    public String getStringTotalCashInHand(){
        return AppUtils.formatCrushPoints(totalCashInHand);
    }


    @SerializedName("totalMyCrushPoints")
    private long totalMyCrushPoints;

    public long getTotalMyCrushPoints() {
        return totalMyCrushPoints;
    }

    public String getStringTotalMyCrushPoints(){
        return AppUtils.formatCrushPoints(totalMyCrushPoints);
    }

    @SerializedName("totalMyFlushPoints")
    private long totalMyFlushPoints;

    public long getTotalMyFlushPoints() {
        return totalMyFlushPoints;
    }

    public String getStringTotalMyFlushPoints(){
        return AppUtils.formatCrushPoints(totalMyFlushPoints);
    }


    @SerializedName("totalGiftsSentPoints")
    private long totalGiftsSentPoints;

    public long getTotalGiftsSentPoints() {
        return totalGiftsSentPoints;
    }

    public String getStringTotalGiftsSentPoints(){
        return AppUtils.formatCrushPoints(totalGiftsSentPoints);
    }


    @SerializedName("totalGiftsRecievedPoints")
    private long totalGiftsRecievedPoints;

    public long getTotalGiftsRecievedPoints() {
        return totalGiftsRecievedPoints;
    }

    public String getStringtotalGiftsRecievedPoints(){
        return AppUtils.formatCrushPoints(totalGiftsRecievedPoints);
    }


    /**
     * Two bonus totals come from different keys: totalBonusPointsNew is filled from
     * totalBonusPoints, and totalBonusPoints from bonus. So the getter names do not match the JSON
     * names.
     */
    @SerializedName("totalBonusPoints")
    private long totalBonusPointsNew;

    public long getTotalBonusPointsNew() {
        return totalBonusPointsNew;
    }

    public String getStringTotalBonusPointsNew(){
        return AppUtils.formatCrushPoints(totalBonusPointsNew);
    }






    @SerializedName("bonus")
    private long totalBonusPoints;

    public long getTotalBonusPoints() {
        return totalBonusPoints;
    }

    public String getStringTotalBonusPoints(){
        return AppUtils.formatCrushPoints(totalBonusPoints);
    }







    /**
     * Returns null, and compareTo always returns 0, so every entry compares equal and a stable
     * sort such as Collections.sort leaves the server order unchanged.
     */
    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(PointHistoryModel another) {
        return 0;
    }

    public boolean isContestActive() {
        return contestActive;
    }

    public String getContestMessage() {
        return contestMessage;
    }
}
