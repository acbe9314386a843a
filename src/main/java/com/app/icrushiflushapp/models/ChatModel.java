/*
 * Represents one chat message parsed by Gson, plus local state for the chat view: send status,
 * manual insertion, selection and a share counter. insertedToken starts at the creation time in
 * milliseconds.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class ChatModel implements ComparableModel<ChatModel> {

	/**
	 * Gson uses the no-argument constructor when one exists, so this start value and isSent = true
	 * also apply to parsed messages unless they are changed later.
	 */
	private long insertedToken = System.currentTimeMillis();

	@SerializedName("fromUserId")
	private String fromUserId;

	@SerializedName("message")
	private String message;

	@SerializedName("readStatus")
	private long readStatus;

	@SerializedName("insertedTime")
	private String insertedTime;

	@SerializedName("messageType")
	private int messageType;

	/**
	 * The JSON key "sequence" fills lastSequence, so the key and the field name differ.
	 */
	@SerializedName("sequence")
	private long lastSequence;

	private String messageId;

	private boolean isSent = true;

	private boolean isManuallyAdded = false;

	private int showShare;

	private boolean selected;

	/**
	 * Returns true only while the counter is 0. Increments and decrements must balance, and
	 * reSetShowShare forces the counter back to 0.
	 */
	public boolean showShare() {
		return showShare == 0;
	}

	public void reSetShowShare() {
		showShare = 0;
	}
	
	public void incrementShowShare(){
		showShare++;
	}
	
	public void decrementShowShare(){
		showShare--;
	}

	public ChatModel() {

	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public long getLastSequence() {
		return lastSequence;
	}

	public long getInsertedToken() {
		return insertedToken;
	}

	public boolean isSent() {
		return isSent;
	}

	public void setSent(boolean isSent) {
		this.isSent = isSent;
	}

	public void setManuallyAdded() {
		isManuallyAdded = true;
	}

	public boolean getManuallyAdded() {
		return isManuallyAdded;
	}

	public void setLastSequence(long lastSequence) {
		this.lastSequence = lastSequence;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReadStatus(long readStatus) {
		this.readStatus = readStatus;
	}

	public void setInsertedTime(String insertedTime) {
		this.insertedTime = insertedTime;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getMessage() {
		return message;
	}

	public long getReadStatus() {
		return readStatus;
	}

	/**
	 * A readStatus of 0 counts as read. Any other value counts as unread.
	 */
	public boolean isMessageRead() {
		return (readStatus == 0);
	}

	public String getInsertedTime() {
		return insertedTime;
	}

	// appends AM/PM based on the hour before the first ':'; unparsable times are returned as is
	public String getAppendedInsertedTime() {
		// Trace: "14:30" splits to "14", which is 12 or more, so the result is "14:30 PM". "09:05"
		// gives "09:05 AM". The hour is not converted to 12-hour form, and a null insertedTime
		// throws inside the try and comes back as null.
		String appendedTime = insertedTime;
	    try {
			String[] parts = insertedTime.split(":");
			if (parts != null && parts.length > 0) {
				int hour = Integer.parseInt(parts[0]);
				if (hour < 12) {
					appendedTime += " AM";
				} else {
					appendedTime += " PM";
				}
			}
		}catch(Exception e){}

		return appendedTime;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setInsertedToken(long insertedToken) {
		this.insertedToken = insertedToken;
	}

	public void setManuallyAdded(boolean isManuallyAdded) {
		this.isManuallyAdded = isManuallyAdded;
	}

	public String getCompareField() {
		return null;
	}

	/**
	 * Every pair compares equal, so a stable sort keeps messages in their current order.
	 */
	@Override
	public int compareTo(ChatModel another) {
		return 0;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
