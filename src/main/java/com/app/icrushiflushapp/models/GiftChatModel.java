/*
 * Gift message model: Gson fills giftId from the "imageId" key, while giftUrl has no mapping of
 * its own and stays null until it is set on the device.
 */
package com.app.icrushiflushapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message that carries a gift. The gift id comes from the server under "imageId", the
 * same name the app posts it with; the URL is filled in on the device from the gift catalogue.
 */
public class GiftChatModel extends ChatModel {

	@SerializedName("imageId")
	private String giftId;

	/**
	 * Has no SerializedName, so Gson maps it only from a key named giftUrl.
	 */
	private String giftUrl;

	public GiftChatModel() {

	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftUrl() {
		return giftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}
}
