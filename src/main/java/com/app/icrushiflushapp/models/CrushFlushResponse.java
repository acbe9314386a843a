/*
 * Result of a crush or flush action parsed from JSON. It holds status and error fields, the two
 * user ids, a mutual flag, a name, images and a points value. Images are kept as an array for Gson
 * and offered to callers as an ArrayList, with getImages and setImages copying between the two
 * forms.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CrushFlushResponse implements ComparableModel<CrushFlushResponse> {

	@SerializedName("status")
	private boolean status;

	@SerializedName("errorMessage")
	private String errorMessage;

	@SerializedName("errorStatus")
	private boolean errorStatus;

	@SerializedName("fromUserId")
	private String fromUserId;

	@SerializedName("toUserId")
	private String toUserId;

	@SerializedName("isMutual")
	private int isMutual;

	@SerializedName("name")
	private String name;

	@SerializedName("imageData")
	private ImageDataModel[] imageData;

	@SerializedName("points")
	private long points;

	public boolean isErrorStatus() {
		return errorStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}


	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public ImageDataModel[] getImageData() {
		return imageData;
	}

	public void setImageData(ImageDataModel[] imageData) {
		this.imageData = imageData;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}


	/**
	 * A null imageData gives null, not an empty list. Otherwise the result is a new list holding
	 * the same element objects in array order.
	 */
	public ArrayList<ImageDataModel> getImages() {
		ArrayList<ImageDataModel> imagesList = null;
		if (imageData == null)
			imagesList = null;
		else {
			imagesList = new ArrayList<ImageDataModel>();
			for (int i = 0; i < imageData.length; i++)
				imagesList.add(imageData[i]);
		}
		return imagesList;
	}

	public void setImages(ArrayList<ImageDataModel> imagesArraylist) {
		// Replaces imageData with a new array of the list's size. An empty list gives an empty
		// array, and a null list throws NullPointerException.
		imageData = new ImageDataModel[imagesArraylist.size()];
		for (int i = 0; i < imagesArraylist.size(); i++)
			imageData[i] = imagesArraylist.get(i);
	}

	public boolean isStatus() {
		return status;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public boolean isMutual() {
		// Only the value 1 counts as mutual.
		return (isMutual == 1);
	}

	public long getPoints() {
		return points;
	}

	public String getCompareField() {
		return null;
	}

	@Override
	public int compareTo(CrushFlushResponse another) {
		return 0;
	}
}
