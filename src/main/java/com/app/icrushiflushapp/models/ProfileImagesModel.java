/*
 * Describes one profile image slot for a user, read from JSON by Gson and also implementing
 * Serializable. It links a container number, the image record id and the user id to two image
 * URLs. It also carries a flag saying whether this image is the profile picture.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileImagesModel implements ComparableModel<ProfileImagesModel>, Serializable{

    /**
     * With a fixed id, Java serialization checks this number instead of one computed from the
     * fields; changing it makes instances serialized earlier fail to load.
     */
    private static final long serialVersionUID = 4L;

    /**
     * An int slot number with no range check here.
     */
    @SerializedName("imageContainer")
    private int imageContainer;

    public int getImageContainer() {
        return imageContainer;
    }

    public void setImageContainer(int imageContainer) {
        this.imageContainer = imageContainer;
    }

    @SerializedName("profileImagesId")
    private String profileImagesId;

    public String getProfileImagesId() {
        return profileImagesId;
    }

    public void setProfileImagesId(String profileImagesId) {
        this.profileImagesId = profileImagesId;
    }

    @SerializedName("userId")
    private String userId;

    @SerializedName("imageUrl1")
    private String imageUrl1;

    @SerializedName("imageUrl4")
    private String imageUrl4;

    @SerializedName("profileImage")
    private boolean profileImage;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setImageUrl1(String imageUrl) {
        this.imageUrl1 = imageUrl;
    }

    public void setImageUrl4(String imageUrl) {
        this.imageUrl4 = imageUrl;
    }

    public void setProfileImage(boolean profileImage) {
        this.profileImage = profileImage;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public String getImageUrl4() {
        return imageUrl4;
    }

    public boolean isProfileImage() {
        return profileImage;
    }



    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ProfileImagesModel another) {
        return 0;
    }
}
