/*
 * Holds one user's profile-image record that Gson fills from JSON into public String fields. It
 * has no accessors or logic, so callers read and write the fields directly.
 */
package com.app.icrushiflushapp.models;

import com.google.gson.annotations.SerializedName;

public class UsersDetails {
    @SerializedName("profileImagesId")
    public String profileImagesId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("imageUrl1")
    public String imageUrl1;
    @SerializedName("imageUrl2")
    public String imageUrl2;
    @SerializedName("imageUrl3")
    public String imageUrl3;
    @SerializedName("imageUrl4")
    public String imageUrl4;
    @SerializedName("profileImage")
    public String profileImage;
    /**
     * Even accessible and uploadDate are kept as raw Strings and are not parsed into a boolean or
     * a date.
     */
    @SerializedName("accessible")
    public String accessible;
    @SerializedName("uploadDate")
    public String uploadDate;
}
