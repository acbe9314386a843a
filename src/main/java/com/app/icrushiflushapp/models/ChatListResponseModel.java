/*
 * Wraps a chat list reply: the chatListData array of conversation rows and the server's
 * currentTime string. compareTo ranks every instance equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class ChatListResponseModel implements ComparableModel<ChatListResponseModel> {

	@SerializedName("chatListData")
	private ChatListModel[] chatListData;

	@SerializedName("currentTime")
	private String currentTime;

	public String getCurrentTime() {
		return currentTime;
	}

	public List<ChatListModel> getMessageList() {

		// Arrays.asList gives a fixed-size view backed by the array, and throws
		// NullPointerException when chatListData is missing.
		return Arrays.asList(chatListData);

	}

	@Override
	public int compareTo(ChatListResponseModel another) {
		return 0;
	}

	public String getCompareField() {
		return null;
	}

}
