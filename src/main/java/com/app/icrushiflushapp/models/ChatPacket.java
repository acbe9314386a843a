/*
 * Holds one packet's fields for two mappers at once. Gson uses the SerializedName keys, and
 * ORMLite stores only the fields marked DatabaseField. service has only a JSON key, so it travels
 * over the socket but is never stored.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One chat packet: the Gson object sent and received over the chat socket, and a row of the
 * ChatPacket table. The payload is not a column; it is stored in the PayLoad table and found
 * again by message id.
 */
@DatabaseTable(tableName = "ChatPacket")
public class ChatPacket implements ComparableModel<ChatPacket> {

    /**
     * Row id that ORMLite assigns on insert. It has no SerializedName, so Gson maps it under the
     * key sortId.
     */
    @DatabaseField(generatedId = true)
    private int sortId;

    /**
     * The columns are named frm and toUser while the JSON keys stay from and to; FROM is an SQL
     * keyword.
     */
    @SerializedName("from")
    @DatabaseField(columnName = "frm")
    private String from;

    @SerializedName("to")
    @DatabaseField(columnName = "toUser")
    private String to;

    @SerializedName("messageid")
    @DatabaseField
    private String messageid;

    @SerializedName("service")
    private String service;

    @SerializedName("timestamp")
    @DatabaseField
    private String timestamp;

    @SerializedName("payload")
    private PayLoad payload;

    public ChatPacket() {

    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public PayLoad getPayload() {
        return payload;
    }

    public void setPayload(PayLoad payload) {
        this.payload = payload;
    }

    public String getCompareField() {
        return null;
    }

    /**
     * Every packet compares equal, so a stable sort such as Collections.sort leaves the list in
     * its original order.
     */
    @Override
    public int compareTo(ChatPacket another) {
        return 0;
    }
}
