/*
 * Represents one notification item read by Gson, with text, an action code, points, gifts, images,
 * a mutual flag, user details and an image link. A type field with no annotation holds one of the
 * TYPE constants. getTitle and getMessage never return null, while the gift and image getters
 * return null when their arrays are absent.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationModel implements ComparableModel<NotificationModel>
{
    /**
     * These are the values for setType and getType; the default of 0 matches none of them.
     */
    public static final int TYPE_BONUS = 1;
    public static final int TYPE_GIFTS = 2;
    public static final int TYPE_MUTUAL = 3;
    @SerializedName("title")
    private String title;
    
    public String getTitle() 
    {
		// Null becomes an empty string, so callers can show or compare the value directly.
		return title == null ? "" : title;
	}
    
    public void setTitle(String title) {
		this.title = title;
	}
    
    public String getMessage() 
    {
		return message == null ? "" : message; 
	}
    
    public void setMessage(String message) {
		this.message = message;
	}
    
    public String getContest() {
		return contest;
	}
    
    public void setContest(String contest) {
		this.contest = contest;
	}
    
    public boolean isMutual() {
		return isMutual;
	}
    
    public void setMutual(boolean isMutual) {
		this.isMutual = isMutual;
	}
    
    public void setUserId(String userId) {
		this.userId = userId;
	}
    
    public void setName(String name) {
		this.name = name;
	}

	@SerializedName("message")
    private String message;
    
	@SerializedName("contest")
    private String contest;

	@SerializedName("action")
	private int action;

    @SerializedName("points")
    private String points;

	@SerializedName("lstGifts")    	
	private GiftModel lstGifts[];

	@SerializedName("imageData")
	private ImageDataModel imageData[];

	@SerializedName("appVersion")
	private String appVersion;
	
    @SerializedName("isMutual")    	
	private boolean isMutual;
	
    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private String name;

	public int getAction() {
		return action;
	}

	public String getAppVersion() {
		return appVersion;
	}
    
	public List<GiftModel> getLstGifts()
	{
		// Returns a fixed-size list backed by the array, or null when no lstGifts key arrived.
		return lstGifts == null ? null : Arrays.asList(lstGifts);
	}

	/**
	 * Copies the list into a new array in the same order. A null list leaves the earlier images in
	 * place, while an empty list replaces them with an empty array.
	 */
	public void setImages(ArrayList<ImageDataModel> images)
	{
		if(null != images)
		{
			imageData = new ImageDataModel[images.size()];
			for(int i=0 ;i<images.size(); i++)
			{
				imageData[i] = images.get(i);
			}
		}
	}

	public ArrayList<ImageDataModel> getImages()
	{
		ArrayList<ImageDataModel> lstImages = new ArrayList<ImageDataModel>();
		// Gives null, not an empty list, when imageData is absent; otherwise it returns a new list
		// of all elements in order.
		if (imageData == null)
			lstImages = null;
		else
		for(int i=0;i<imageData.length;i++)
			lstImages.add(imageData[i]);

		return lstImages;
	}


	public String getUserId() {
		return userId;
	}

	public String getName() 
	{
		return name;
	}

    /**
     * This field has no SerializedName, so Gson maps it under the key type.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
	public int compareTo(NotificationModel another)
	{
		return 0;
	}

	public String getCompareField() 
	{
		return null;
	}
	
}
