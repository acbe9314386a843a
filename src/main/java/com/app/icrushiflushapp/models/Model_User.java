package com.app.icrushiflushapp.models;

import com.android.volley.a.d;
import com.google.gson.a.b_2;

import java.io.Serializable;

/**
 * Java-serializable user. Serializing it also serializes lstProfileImages, so ProfileImagesModel
 * must be serializable too, or writing throws NotSerializableException.
 */
public class Model_User implements d<Model_User>, Serializable
{
    /**
     * Changing this value makes previously serialized users fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 7526472266622776147L;
    @b_2(a = "userId")
    private String userId;

    @b_2(a = "name")
    private String name;

    @b_2(a = "nickName")
    private String nickName;

    @b_2(a = "dob")
    private String dob;

    @b_2(a = "age")
    private int age;

    @b_2(a = "gender")
    private String gender;

    @b_2(a = "cashInHand")
    private long cashInHand;

    @b_2(a = "notification")
    private boolean notification;

    /**
     * Gift and chat notifications start true on construction, while notification starts false.
     */
    @b_2(a = "giftnotification")
    private boolean notificationGifts = true;

    @b_2(a = "chatnotification")
    private boolean notificationChat = true;

    @b_2(a = "noFbFriends")
    private boolean noFbFriends;

    @b_2(a = "lstProfileImages")
    private ProfileImagesModel[] lstProfileImages;

    public void setLstProfileImages(ProfileImagesModel[] lstProfileImages) {
        this.lstProfileImages = lstProfileImages;
    }


    /**
     * Read and written through getDesiredDistance and setDesiredDistance.
     */
    @b_2(a = "distance")
    private int distance;

    @b_2(a = "status")
    private String aboutMe;

    @b_2(a = "seekingGender")
    private String seekingGender;

    public String getSeekingAge() {
        return seekingAge;
    }

    @b_2(a = "seekingAge")
    private String seekingAge;

    @b_2(a = "totalCrushSent")
    private int toalCrushSent;

    @b_2(a = "totalFlushSent")
    private int toalFlushSent;

    @b_2(a = "totalMutualCrushes")
    private int totalMutualCrushes;

    @b_2(a = "totalCrushSentWithGift")
    private int toalCrushSentWithGift;

    @b_2(a = "totalCrushRecievedWithGift")
    private int toalCrushReceivedWithGift;


    /**
     * Returns the held array itself, and setLstProfileImages keeps the caller's array, so both
     * sides share it.
     */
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
     * Replaces every slash with a space, so "a/b/c" gives "a b c". Throws NullPointerException
     * when dob is null.
     */
    public String getFormattedDob(){return dob.replace("/", " ");}

    public int getAge()
    {
        return age;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Held as a long here, while MyProfileDetails holds its cashInHand field as a String.
     */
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

    public void setNotificationChat(boolean notification) {
        this.notificationChat = notification;
    }

    public void setNotificationGifts(boolean notification) {
        this.notificationGifts = notification;
    }

    public void setNoFbFriends(boolean noFbFriends) {
        this.noFbFriends = noFbFriends;
    }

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
