/*
 * Read-only holder for the image part of a rich chat message. Gson fills every field from the key
 * named in its annotation, and there are no setters. height and width stay 0 when their keys are
 * absent.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

/**
 * The "image" object of a rich chat message (ImageChatModel).
 */
public class ImageImageModel implements ComparableModel<ImageImageModel> {

    @SerializedName("height")
    private int height;

    @SerializedName("width")
    private int width;

    @SerializedName("imageSource")
    private String imageSource;

    @SerializedName("message")
    private String message;

    @SerializedName("urlAction")
    private String urlAction;

    @SerializedName("imageUrl")
    private String imageUrl;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getImageSource() {
        return imageSource;
    }

    public String getMessage() {
        return message;
    }

    public String getUrlAction() {
        return urlAction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ImageImageModel another) {
        // Always 0, so no two images are ordered; getCompareField likewise gives null.
        return 0;
    }
}
