/*
 * Turns the messageList array of a chat reply into ChatModel entries, keeping their order. Entries
 * without a giftId are copied into plain ChatModel objects. Gift entries are kept as they are and
 * get the large thumbnail of the matching gift from the app's gift list.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatResponseModel implements ComparableModel<ChatResponseModel> {

	@SerializedName("messageList")
	private GiftChatModel[] messageList;

	public List<ChatModel> getMessageList() {

		ArrayList<ChatModel> allMessage = new ArrayList<ChatModel>();

		List<GiftModel> allGiftList ;

		// A missing messageList yields an empty list, not null.
		if (messageList != null) {
			for (GiftChatModel giftChatModel : messageList) {


				if (giftChatModel.getGiftId() == null || giftChatModel.getGiftId().length() == 0) {

					// Only five fields are copied, so the new message keeps messageType 0, a null
					// messageId and the default isSent of true.
					ChatModel chatModel = new ChatModel();

					chatModel.setFromUserId(giftChatModel.getFromUserId());
					chatModel.setInsertedTime(giftChatModel.getInsertedTime());
					chatModel.setLastSequence(giftChatModel.getLastSequence());
					chatModel.setMessage(giftChatModel.getMessage());
					chatModel.setReadStatus(giftChatModel.getReadStatus());

					allMessage.add(chatModel);

				} else {

					allMessage.add(giftChatModel);

					//iterate the gift list
					allGiftList = ICrushIFlushApp.getInstance().buildGiftList(ICrushIFlushApp.getInstance());

					// buildGiftList is called once for each gift entry. When no gift id matches,
					// giftUrl stays unset.
					for(GiftModel giftModel : allGiftList){
						if(giftModel.getGiftId().equals(giftChatModel.getGiftId())){

							giftChatModel.setGiftUrl(giftModel.getGiftLargeThumb());
							giftChatModel.setSent(true);
						}
					}

				}
			}
		}

		return allMessage;

	}

	public String getCompareField() {
		return null;
	}

	@Override
	public int compareTo(ChatResponseModel another) {
		return 0;
	}

}
