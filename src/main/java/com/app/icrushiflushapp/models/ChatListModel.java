/*
 * Holds one conversation row of the chat list, filled by Gson from JSON and partly stored by
 * ORMLite in the table named ChatListModel. Getters turn raw codes into display values: the
 * flushed code becomes a boolean, and a gift message is replaced by a fixed sentence that depends
 * on which side sent it. compareTo orders rows by their numeric lastMessageTime so the list can be
 * sorted.
 */
package com.app.icrushiflushapp.models;

import android.text.TextUtils;

import com.android.volley.model.ComparableModel;
import com.app.icrushiflushapp.socket.ChatManager;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ChatListModel")
public class ChatListModel implements ComparableModel<ChatListModel>, Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("userId1")
	private String userId1;

	@SerializedName("userId2")
	@DatabaseField(id =true)
	private String userId2;

	@SerializedName("userName2")
	@DatabaseField
	private String userName2;

	@SerializedName("imageUrl1")
	@DatabaseField
	private String imageUrl1;

	@SerializedName("unreadMessagesCount")
	private int unreadMessagesCount;

	@SerializedName("lastMessage")
	private String lastMessage;

	@SerializedName("lastMessageTime")
	@DatabaseField
	private String lastMessageTime;

	@SerializedName("isFlushed")
	private int isFlushed;

	@SerializedName("lastSequence")
	private long lastSequence;

	@SerializedName("messageType")
	private int messageType;

	/**
	 * isFlushed() returns true only when isFlushed equals this value, 1. Any other number,
	 * including the default 0, reads as not flushed.
	 */
	public static int IS_FLUSHED = 1;

	long sequenceCounter = 0;

	public void setUserId1(String userId1) {
		this.userId1 = userId1;
	}

	public void setUserId2(String userId2) {
		this.userId2 = userId2;

	}

	public void setUserName2(String userName2) {
		this.userName2 = userName2;
	}

	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setLastMessageTime(String lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setIsFlushed(int isFlushed) {
		this.isFlushed = isFlushed;
	}

	public void setLastSequence(long lastSequence) {
		this.lastSequence = lastSequence;
	}

	public int getMessageType() {
		return messageType;
	}

	public boolean isFlushed() {
		return (isFlushed == IS_FLUSHED);
	}

	public long getLastSequence() {
		return lastSequence;
	}

	public String getUserId1() {
		return userId1;
	}

	public String getLastMessage() {

		// message type 1 is a gift
		if (messageType == ChatManager.TYPE_GIFT) {
			// For gift messages the stored text is ignored. userId1 is compared case-insensitively
			// with the string stored under "userId" in PrefsStore, so userId1 must not be null
			// here.
			if (userId1.equalsIgnoreCase(PrefsStore.getString("userId")))
				return "You have sent a gift!";

			else
				return "You have received a gift!";

		}

		return lastMessage;

	}

	public String getLastMessageTime() {
		return lastMessageTime;
	}

	public String getUserImg() {
		return imageUrl1;
	}

	public String getUserId2() {
		return userId2;
	}

	public String getUserName2() {
		return userName2;
	}

	public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public void clearUnreadMessagesCount() {
		unreadMessagesCount = 0;
	}

	public String getCompareField() {
		return null;
	}

	// newest first; entries without a time go last
	@Override
	public int compareTo(ChatListModel another) {

		// Trace: this row has "200" and another has "100". Long 100 compared with 200 gives -1, so
		// this row sorts first. Non-empty times must be numeric strings, since Long.valueOf throws
		// NumberFormatException otherwise.
		if (TextUtils.isEmpty(another.getLastMessageTime())) {
			if (!TextUtils.isEmpty(getLastMessageTime())) {
				return -1;
			} else {
				return 0;
			}
		} else {
			if (TextUtils.isEmpty(getLastMessageTime()))
				return 1;
			else
				return Long.valueOf(another.getLastMessageTime())
						.compareTo(Long.valueOf(getLastMessageTime()));
		}

	}

}
