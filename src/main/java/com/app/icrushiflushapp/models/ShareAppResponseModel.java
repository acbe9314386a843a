/*
 * Holds the server's reply for sharing the app: points per share, shout-out text, an invite code,
 * a share amount, the nested ShareAppModel under the data key, and an invite contest's flag,
 * message, header and footer. Most fields are plain get and set pairs. getShareCf is the only
 * getter that changes its value.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class ShareAppResponseModel implements ComparableModel<ShareAppResponseModel>{

    @SerializedName("appSharePoints")
    private long appSharePoints;

    public long getAppSharePoints() {
        return appSharePoints;
    }

    public void setAppSharePoints(long appSharePoints) {
        this.appSharePoints = appSharePoints;
    }

    @SerializedName("shoutoutText")
    private String shoutoutText;

    public String getShoutoutText() {
        return shoutoutText;
    }

    public void setShoutoutText(String shoutoutText) {
        this.shoutoutText = shoutoutText;
    }

    @SerializedName("inviteCode")
    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    @SerializedName("shareCf")
    private int shareCf;

    // falls back to 100 when the server sent no value
    public int getShareCf() {
        // Gson leaves a missing int at 0, and an explicit 0 is treated the same way. So
        // setShareCf(0) followed by getShareCf() gives 100, while 40 stays 40.
        return shareCf == 0 ? 100: shareCf;
    }

    public void setShareCf(int shareCf) {
        this.shareCf = shareCf;
    }

    /**
     * Null when the data key is absent, so callers must check it before reading the nested fields.
     */
    @SerializedName("data")
    private ShareAppModel shareData;

    public ShareAppModel getShareData() {
        return shareData;
    }

    public void setShareData(ShareAppModel shareData) {
        this.shareData = shareData;
    }

    /**
     * The contest fields use shorter Java names than their keys: inviteActive, inviteMessage,
     * inviteHead and inviteFooter come from inviteContestActive, inviteContestMessage,
     * inviteContestHeader and inviteContestFooter.
     */
    @SerializedName("inviteContestActive")
    private boolean inviteActive;

    public boolean isInviteActive() {
        return inviteActive;
    }

    public void setInviteActive(boolean inviteActive) {
        this.inviteActive = inviteActive;
    }

    @SerializedName("inviteContestMessage")
    private String inviteMessage;

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    @SerializedName("inviteContestHeader")
    private String inviteHead;

    public String getInviteHead() {
        return inviteHead;
    }

    public void setInviteHead(String inviteHead) {
        this.inviteHead = inviteHead;
    }

    @SerializedName("inviteContestFooter")
    private String inviteFooter;

    public String getInviteFooter() {
        return inviteFooter;
    }

    public void setInviteFooter(String inviteFooter) {
        this.inviteFooter = inviteFooter;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ShareAppResponseModel another) {
        return 0;
    }
}
