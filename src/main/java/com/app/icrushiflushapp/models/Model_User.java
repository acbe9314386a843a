/*
 * Holds a user profile as Gson reads it: identity, birth date and age, gender, cash, notification
 * switches, distance and seeking preferences, profile images, and counts of crushes and flushes.
 * Each field has a getter and a setter. Several Java names differ from their JSON keys, so the
 * annotations decide what is read, not the names. It can be Java-serialized, and compareTo reports
 * every pair as equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Model_User implements ComparableModel<Model_User>, Serializable
{
    /**
     * Keeps the serialization stream version fixed; changing it makes earlier serialized instances
     * fail to read back.
     */
    private static final long serialVersionUID = 7526472266622776147L;
    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("dob")
    private String dob;

    @SerializedName("age")
    private int age;

    @SerializedName("gender")
    private String gender;

    /**
     * Cash is a long, so values beyond the int range parse without overflow.
     */
    @SerializedName("cashInHand")
    private long cashInHand;

    @SerializedName("notification")
    private boolean notification;

    /**
     * Starts as true. Gson builds instances through the public no-argument constructor, so a
     * response without giftnotification leaves this flag true.
     */
    @SerializedName("giftnotification")
    private boolean notificationGifts = true;

    /**
     * Same as notificationGifts, under the lowercase key chatnotification.
     */
    @SerializedName("chatnotification")
    private boolean notificationChat = true;

    @SerializedName("noFbFriends")
    private boolean noFbFriends;

    /**
     * Arrives as an array; getLstProfileImages returns it directly and gives null when the key is
     * absent.
     */
    @SerializedName("lstProfileImages")
    private ProfileImagesModel[] lstProfileImages;

    public void setLstProfileImages(ProfileImagesModel[] lstProfileImages) {
        this.lstProfileImages = lstProfileImages;
    }


    /**
     * Filled from the JSON key distance, and read and written through getDesiredDistance and
     * setDesiredDistance.
     */
    @SerializedName("distance")
    private int distance;

    /**
     * aboutMe is filled from the JSON key status.
     */
    @SerializedName("status")
    private String aboutMe;

    @SerializedName("seekingGender")
    private String seekingGender;

    public String getSeekingAge() {
        return seekingAge;
    }

    @SerializedName("seekingAge")
    private String seekingAge;

    /**
     * The Java names start with toal, while the keys start with total; for example, totalCrushSent
     * feeds toalCrushSent.
     */
    @SerializedName("totalCrushSent")
    private int toalCrushSent;

    @SerializedName("totalFlushSent")
    private int toalFlushSent;

    @SerializedName("totalMutualCrushes")
    private int totalMutualCrushes;

    @SerializedName("totalCrushSentWithGift")
    private int toalCrushSentWithGift;

    /**
     * The key spells Recieved, while the field and its accessors spell Received.
     */
    @SerializedName("totalCrushRecievedWithGift")
    private int toalCrushReceivedWithGift;


    public ProfileImagesModel[] getLstProfileImages()
    {
        return lstProfileImages;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getUserId() {
        return userId;
    }


    public String getName() {
        return name;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getDob() {
        return dob;
    }

    /**
     * Replaces every slash with a space, so "a/b" becomes "a b". dob must be non-null, or replace
     * throws NullPointerException.
     */
    public String getFormattedDob(){return dob.replace("/", " ");}

    public int getAge()
    {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public long getCashInHand() {
        return cashInHand;
    }

    public int getToalCrushSent() {
        return toalCrushSent;
    }

    public int getToalFlushSent() {
        return toalFlushSent;
    }

    public int getTotalMutualCrushes() {
        return totalMutualCrushes;
    }

    public int getToalCrushSentWithGift() {
        return toalCrushSentWithGift;
    }

    public int getToalCrushReceivedWithGift() {
        return toalCrushReceivedWithGift;
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isNotificationGifts()
    {
        return notificationGifts;
    }

    public boolean isNotificationChat()
    {
        return notificationChat;
    }

    public boolean isNoFbFriends() {
        return noFbFriends;
    }

    public int getDesiredDistance() {
        return distance;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getSeekingGender() {
        return seekingGender;
    }


    @Override
    public int compareTo(Model_User another)
    {
        return 0;
    }

    public String getCompareField()
    {
        return null;
    }

    /**
     * Gson uses this no-argument constructor when it is present, so the true defaults of the two
     * notification flags apply.
     */
    public Model_User() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }



    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }



    public void setCashInHand(long cashInHand) {
        this.cashInHand = cashInHand;
    }

    public void setToalCrushSent(int toalCrushSent) {
        this.toalCrushSent = toalCrushSent;
    }

    public void setToalFlushSent(int toalFlushSent) {
        this.toalFlushSent = toalFlushSent;
    }

    public void setTotalMutualCrushes(int totalMutualCrushes) {
        this.totalMutualCrushes = totalMutualCrushes;
    }

    public void setToalCrushSentWithGift(int toalCrushSentWithGift) {
        this.toalCrushSentWithGift = toalCrushSentWithGift;
    }

    public void setToalCrushReceivedWithGift(int toalCrushReceivedWithGift) {
        this.toalCrushReceivedWithGift = toalCrushReceivedWithGift;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    /**
     * The parameter is named notification, but it writes only notificationChat and leaves the
     * notification field unchanged.
     */
    public void setNotificationChat(boolean notification) {
        this.notificationChat = notification;
    }

    /**
     * Likewise, this writes only notificationGifts.
     */
    public void setNotificationGifts(boolean notification) {
        this.notificationGifts = notification;
    }

    public void setNoFbFriends(boolean noFbFriends) {
        this.noFbFriends = noFbFriends;
    }

    /**
     * Stores into distance, the field behind the JSON key distance.
     */
    public void setDesiredDistance(int desiredDistance) {
        this.distance = desiredDistance;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setSeekingGender(String seekingGender) {
        this.seekingGender = seekingGender;
    }

    public void setSeekingAge(String seekingAge) {
        this.seekingAge = seekingAge;
    }


}
