/*
 * Carries one image link, read by Gson from the key imageUrl4, and an earnedCf string, so the pair
 * can pass between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the two strings in the same order.
 */
package com.app.icrushiflushapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class ImageDataModel implements Parcelable, ComparableModel<ImageDataModel> {
    @SerializedName("imageUrl4")
    private String imageUrl4;


    public String getEarnedCf() {
        return earnedCf;
    }

    public void setEarnedCf(String earnedCf) {
        this.earnedCf = earnedCf;
    }

    private String earnedCf;


    public String getImage() {
        return imageUrl4;
    }

    public void setImage(String image) {
        this.imageUrl4 = image;
    }

    @Override
    public int compareTo(ImageDataModel another) {
        return 0;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes imageUrl4 and then earnedCf, matching the reads in the Parcel constructor;
        // changing the order on either side swaps the two values.
        dest.writeString(this.imageUrl4);
        dest.writeString(this.earnedCf);
    }

    public static final Creator<ImageDataModel> CREATOR = new Creator<ImageDataModel>() {
        public ImageDataModel createFromParcel(Parcel source) {
            return new ImageDataModel(source);
        }

        public ImageDataModel[] newArray(int size) {
            return new ImageDataModel[size];
        }
    };

    private ImageDataModel(Parcel in) {
        this.imageUrl4 = in.readString();
        this.earnedCf = in.readString();
    }

    /**
     * Leaves earnedCf null until setEarnedCf is called.
     */
    public ImageDataModel(String photo) {
        this.imageUrl4 = photo;
    }
}
