/*
 * Message text and list type of one update, set on the device through setters; no ordering is
 * defined.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;

/**
 * An update shown on the updates screens; notiType is the list it belongs to (101, 102 or 103).
 */
public class NotificationUpdateModel implements ComparableModel<NotificationUpdateModel> {

    private String notiMsg;

    /**
     * Write-only here: there is a setter but no getter.
     */
    private int notiType;

    public String getNotiMsg() {
        return notiMsg;
    }

    public void setNotiMsg(String notiMsg) {
        this.notiMsg = notiMsg;
    }

    public void setNotiType(int notiType) {
        this.notiType = notiType;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(NotificationUpdateModel another) {
        return 0;
    }
}
