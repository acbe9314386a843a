/*
 * Represents one chat message both as an ORMLite row in the PayLoad table and as a Gson object
 * keyed by the SerializedName values. The full constructor fills the content fields, takes the
 * sender from the stored preferences and stamps the platform. setChat attaches a ChatPacket and
 * copies its message id. So messageId stays null until setChat or setMessageId runs, and sent
 * stays false unless the caller passes or sets true.
 */
package com.app.icrushiflushapp.models;

import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PayLoad")
public class PayLoad {

    /**
     * ORMLite assigns this key when the row is inserted, so a new instance reads 0 until it has
     * been saved.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @SerializedName("messageId")
    @DatabaseField
    String messageId = null;

    @SerializedName("sent")
    @DatabaseField
    boolean sent = false;

    @SerializedName("message")
    @DatabaseField
    private String message;

    @SerializedName("imageId")
    @DatabaseField
    String imageId;

    @SerializedName("fromUserName")
    @DatabaseField
    String fromUserName;

    @SerializedName("insertedToken")
    @DatabaseField
    String insertedToken;

    @SerializedName("messageType")
    @DatabaseField
    int  messageType;


    /**
     * Has no DatabaseField, so it is not a column; only the full constructor sets it, and rows
     * that ORMLite loads through the no-argument constructor leave it null.
     */
    String OS;

    /**
     * Kept in memory only, with no column, and filled through setChat.
     */
    private ChatPacket chat;

    public PayLoad() {

    }

    public PayLoad(String message, String imageId, String fromUserName, String insertedToken,int messageType,boolean sent) {

        this.message = message;
        this.imageId = imageId;
        // the sender name is always taken from the stored nickname
        this.fromUserName = PrefsStore.getString("nickName");
        this.insertedToken = insertedToken;
        this.messageType = messageType;
        this.sent = sent;
        this.OS= "ANDROID";
    }

    public ChatPacket getChat() {
        return chat;
    }

    public void setChat(ChatPacket chat) {
        this.chat = chat;
        // chat must be non-null, because its message id is read here; the call also overwrites any
        // id set earlier through setMessageId.
        this.messageId = chat.getMessageid();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getInsertedToken() {
        return insertedToken;
    }

    public void setInsertedToken(String insertedToken) {
        this.insertedToken = insertedToken;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
