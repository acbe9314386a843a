/*
 * Holds the server's reply to sending a gift: success status, a mutual flag, sender and recipient
 * ids, a name and the attached images. Images are kept as an array for Gson and exposed as an
 * ArrayList through getImages and setImages.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SendGiftResponseModel implements ComparableModel<SendGiftResponseModel>{


    @SerializedName("imageData")
    private ImageDataModel[] imageData;

    @SerializedName("isMutual")
    private int isMutual;

    @SerializedName("status")
    private boolean status;

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    @SerializedName("toUserId")
    private String toUserId;

    @SerializedName("fromUserId")
    private String fromUserId;

    /**
     * Returns null, not an empty list, when imageData was absent. Otherwise it returns a new list
     * holding the same element references, and an empty array gives an empty list.
     */
    public ArrayList<ImageDataModel> getImages(){

        ArrayList<ImageDataModel> data = new ArrayList<ImageDataModel>();

        if(imageData == null){
            data = null;
        } else {

            for (int i=0; i<imageData.length; i++) {
                data.add(imageData[i]);
            }
        }

        return data;
    }

    public void setImages(ArrayList<ImageDataModel> imageModel) {

        // imageModel must be non-null, because size is called on it; the array is rebuilt to
        // exactly that size.
        imageData = new ImageDataModel[imageModel.size()];

        for (int i=0; i< imageModel.size(); i++) {
            imageData[i] = imageModel.get(i);
        }
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * True only for the value 1; 0, a missing key or any other number gives false.
     */
    public boolean isMutual() {
        return isMutual == 1;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getToUserId() {
       return  toUserId;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(SendGiftResponseModel another) {
        return 0;
    }
}
