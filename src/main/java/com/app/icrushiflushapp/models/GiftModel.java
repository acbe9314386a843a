/*
 * Holds one gift as Gson reads it from JSON: sender and receiver ids, a count, name, price, image
 * links and earned points, plus an added flag. Prices and points arrive as strings, and two
 * helpers parse and halve them for display. It can be Java-serialized, and compareTo reports every
 * pair as equal.
 */
package com.app.icrushiflushapp.models;

import android.text.TextUtils;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftModel implements ComparableModel<GiftModel>, Serializable
{
    /**
     * Fixes the serialization stream version, so instances written earlier read back only while
     * this value stays the same.
     */
    private static final long serialVersionUID = 7;

    @SerializedName("count")
    private int count;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    @SerializedName("fromUserId")
    private String fromUserId;
    @SerializedName("toUserId")
    private String toUserId;

    public String getPointsEarned() {
        return pointsEarned;
    }

    @SerializedName("pointsEarned")
    private String pointsEarned;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftPrice(String giftPrice) {
        this.giftPrice = giftPrice;
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public void setGiftLargeThumb(String giftLargeThumb) {
        this.giftLargeThumb = giftLargeThumb;
    }

    /**
     * The JSON key is giftsId, not giftId, so the annotation decides what is parsed.
     */
    @SerializedName("giftsId")
    private String giftId;

    @SerializedName("name")
    private String giftName;

    @SerializedName("pointsReqd")
    private String giftPrice;

    @SerializedName("imageUrl")
    private String giftIcon;

    @SerializedName("imageThumbUrl")
    private String giftLargeThumb;

    /**
     * This field has no SerializedName, so Gson maps it under the key isAdded; setAdded and
     * setIsAdded both write it.
     */
    private boolean isAdded;

    public void setAdded(boolean added)
    {
        isAdded = added;
    }

    public void setIsAdded(boolean added)
    {
        isAdded = added;
    }

    public boolean getIsAdded(){return isAdded;}

    public String getGiftId()
    {
        return this.giftId;
    }

    public String getGiftName()
    {
        return this.giftName;
    }

    public String getGiftPrice()
    {
        return this.giftPrice;
    }

    /**
     * Halves the price with integer division, so "25" gives "12". An empty, null, zero or negative
     * price gives an empty string, and a non-numeric one makes Long.parseLong throw
     * NumberFormatException.
     */
    public String getHalfGiftPrice()
    {
        if (!TextUtils.isEmpty(this.giftPrice))

        {
            if (Long.parseLong(this.giftPrice) > 0) {
                return String.valueOf(Long.parseLong(giftPrice) / 2);
            }
        }

        return "";
    }

    /**
     * Reads pointsEarned, not giftPrice, so "30" gives " Earn 15" and "7" gives " Earn 3". The
     * leading space lets callers append the result to other text, and an empty, null or
     * non-positive value gives an empty string.
     */
    public String getAppendedGiftPrice()
    {
        if (!TextUtils.isEmpty(this.pointsEarned)) {
            if (Long.parseLong(this.pointsEarned) > 0) {
                return " Earn " + Long.parseLong(this.pointsEarned) / 2;
            }
        }
        return "";
    }

    public String getGiftIcon()
    {
        return this.giftIcon;
    }

    public String getGiftLargeThumb()
    {
        return this.giftLargeThumb;
    }

    @Override
    public int compareTo(GiftModel another)
    {
        return 0;
    }

    public String getCompareField()
    {
        return null;
    }

}
