/*
 * Holds the lstUsers array of a JSON response, read as MyGiftsModel entries that each carry their
 * own gift list; getGiftsList returns the array itself.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class MyGiftsArrayModel implements ComparableModel<MyGiftsArrayModel>
{

    @SerializedName("lstUsers")
    private MyGiftsModel lstGifts[];

    public MyGiftsModel[] getGiftsList() {
        return lstGifts;
    }


    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(MyGiftsArrayModel another) {
        return 0;
    }
}
