/*
 * Holds the ad switches and counts that Gson parses from the server, in two parallel sets: plain
 * fields, and the same names with an fb_ prefix whose accessors end in Fb instead. Each switch is
 * stored as the raw int from the JSON. Its boolean getter returns true only for exactly 1, while
 * its setter stores the int unchanged. The two frequency fields are returned as plain ints. Being
 * Serializable, an instance can be put whole into a Bundle or Intent, and toString gives a
 * labelled dump of the getter values.
 */
package com.app.icrushiflushapp.models;

import android.util.Log;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson writes the fields directly by their SerializedName keys, so the setters only matter for
 * code that builds or edits a model by hand.
 */
public class AdsModel implements ComparableModel<AdsModel>, Serializable {


    @SerializedName(value = "fb_frequency_bucketad")
    private int fb_frequency_bucketad;

    /**
     * The fb_ counterpart of frequencyFacesAd, read through getFrequencyFacesAdFb as a plain int.
     */
    @SerializedName(value = "fb_frequencyFacesAd")
    private int fb_frequencyFacesAd;

    /**
     * A count rather than a switch: its getter returns the int as it is, so 0 when the key is
     * absent.
     */
    @SerializedName(value = "frequencyFacesAd")
    private int frequencyFacesAd;


    /**
     * A switch: 1 turns it on, while 0, a missing key or any other value such as 2 reads as off.
     */
    @SerializedName(value = "facesAd")
    private int facesAd;

    @SerializedName(value = "showAd")
    private int showAd;

    @SerializedName(value = "loadingAd")
    private int loadingAd;

    @SerializedName(value = "timerAd")
    private int timerAd;


    /**
     * The three bucket switches, crush, flush and mutual, each have a plain getter and an Fb
     * getter using the same test.
     */
    @SerializedName(value = "crushBucketAd")
    private int crushBucketAd;

    @SerializedName(value = "flushBucketAd")
    private int flushBucketAd;

    @SerializedName(value = "mutualBucketAd")
    private int mutualBucketAd;


    /**
     * The JSON key keeps the spelling Recieved; changing the string would stop Gson from filling
     * the field.
     */
    @SerializedName(value = "crushRecievedWithGiftAd")
    private int crushRecievedWithGiftAd;

    @SerializedName(value = "crushSentWithGiftAd")
    private int crushSentWithGiftAd;

    @SerializedName(value = "chatInboxAd")
    private int chatInboxAd;


    /**
     * From here the fb_ switches mirror the plain ones above, with the same rule that only 1 means
     * on.
     */
    @SerializedName(value = "fb_facesAd")
    private int fb_facesAd;

    @SerializedName(value = "fb_loadingAd")
    private int fb_loadingAd;

    @SerializedName(value = "fb_timerAd")
    private int fb_timerAd;


    @SerializedName(value = "fb_crushBucketAd")
    private int fb_crushBucketAd;

    @SerializedName(value = "fb_flushBucketAd")
    private int fb_flushBucketAd;

    @SerializedName(value = "fb_mutualBucketAd")
    private int fb_mutualBucketAd;


    @SerializedName(value = "fb_crushRecievedWithGiftAd")
    private int fb_crushRecievedWithGiftAd;

    @SerializedName(value = "fb_crushSentWithGiftAd")
    private int fb_crushSentWithGiftAd;

    @SerializedName(value = "fb_chatInboxAd")
    private int fb_chatInboxAd;

    /**
     * This field belongs to neither set; it has only the unsuffixed accessor pair.
     */
    @SerializedName(value = "showAdAfterRating")
    private int showAdAfterRating;

    /**
     * The setter and getter types differ: after setShowAdAfterRating(2) this returns false, since
     * only 1 counts.
     */
    public boolean getShowAdAfterRating() {
        return showAdAfterRating == 1;
    }

    public void setShowAdAfterRating(int showAdAfterRating) {
        this.showAdAfterRating = showAdAfterRating;
    }

    public int getFrequencyFacesAd() {
        return frequencyFacesAd;
    }

    public void setFrequencyFacesAd(int frequencyFacesAd) {
        this.frequencyFacesAd = frequencyFacesAd;
    }


    public boolean getFacesAd() {
        return facesAd == 1;
    }

    public void setFacesAd(int facesAd) {
        this.facesAd = facesAd;
    }

    /**
     * Same rule as every switch getter here: a showAd of 1 gives true, anything else gives false.
     */
    public boolean getShowAd() {
        return showAd == 1;
    }

    public void setShowAd(int showAd) {
        this.showAd = showAd;
    }

    public boolean getLoadingAd() {
        return loadingAd == 1;
    }

    public void setLoadingAd(int loadingAd) {
        this.loadingAd = loadingAd;
    }

    public boolean getTimerAd() {
        return timerAd == 1;
    }

    public void setTimerAd(int timerAd) {
        this.timerAd = timerAd;
    }

    public boolean getCrushBucketAd() {
        return crushBucketAd == 1;
    }

    public void setCrushBucketAd(int crushBucketAd) {
        this.crushBucketAd = crushBucketAd;
    }

    public boolean getFlushBucketAd() {
        return flushBucketAd == 1;
    }

    public void setFlushBucketAd(int flushBucketAd) {
        this.flushBucketAd = flushBucketAd;
    }

    public boolean getMutualBucketAd() {
        return mutualBucketAd == 1;
    }

    public void setMutualBucketAd(int mutualBucketAd) {
        this.mutualBucketAd = mutualBucketAd;
    }

    public boolean getCrushRecievedWithGiftAd() {
        return crushRecievedWithGiftAd == 1;
    }

    public void setCrushRecievedWithGiftAd(int crushRecievedWithGiftAd) {
        this.crushRecievedWithGiftAd = crushRecievedWithGiftAd;
    }

    public boolean getCrushSentWithGiftAd() {
        return crushSentWithGiftAd == 1;
    }

    public void setCrushSentWithGiftAd(int crushSentWithGiftAd) {
        this.crushSentWithGiftAd = crushSentWithGiftAd;
    }

    public boolean getChatInboxAd() {
        return chatInboxAd == 1;
    }

    public void setChatInboxAd(int chatInboxAd) {
        this.chatInboxAd = chatInboxAd;
    }


    /**
     * The Fb accessors move the fb_ prefix to a suffix in the method names, so
     * getFrequencyFacesAdFb reads fb_frequencyFacesAd.
     */
    public int getFrequencyFacesAdFb() {
        return fb_frequencyFacesAd;
    }

    public void setFrequencyFacesAdFb(int frequencyFacesAd) {
        this.fb_frequencyFacesAd = frequencyFacesAd;
    }

    /**
     * Each call writes an info log line with the raw value, including the call that toString
     * makes.
     */
    public boolean getFacesAdFb() {
        Log.i("Faces Ad", "FB Faces AD Value Get Funct : " + String.valueOf(fb_facesAd));
        return fb_facesAd == 1;
    }

    /**
     * Logs the incoming int before storing it, so every assignment through this setter shows up in
     * the log.
     */
    public void setFacesAdFb(int facesAdFb) {
        Log.i("FB Faces Ad", "Set FB Faces Ad: " + String.valueOf(facesAdFb));
        this.fb_facesAd = facesAdFb;
    }

    public boolean getLoadingAdFb() {
        return fb_loadingAd == 1;
    }

    public void setLoadingAdFb(int loadingAd) {
        this.fb_loadingAd = loadingAd;
    }

    public boolean getTimerAdFb() {
        return fb_timerAd == 1;
    }

    public void setTimerAdFb(int timerAd) {
        this.fb_timerAd = timerAd;
    }

    public boolean getCrushBucketAdFb() {
        return fb_crushBucketAd == 1;
    }

    public void setCrushBucketAdFb(int crushBucketAd) {
        this.fb_crushBucketAd = crushBucketAd;
    }

    public boolean getFlushBucketAdFb() {
        return fb_flushBucketAd == 1;
    }

    public void setFlushBucketAdFb(int flushBucketAd) {
        this.fb_flushBucketAd = flushBucketAd;
    }

    public boolean getMutualBucketAdFb() {
        return fb_mutualBucketAd == 1;
    }

    public void setMutualBucketAdFb(int mutualBucketAd) {
        this.fb_mutualBucketAd = mutualBucketAd;
    }

    public boolean getCrushRecievedWithGiftAdFb() {
        return fb_crushRecievedWithGiftAd == 1;
    }

    public void setCrushRecievedWithGiftAdFb(int crushRecievedWithGiftAd) {
        this.fb_crushRecievedWithGiftAd = crushRecievedWithGiftAd;
    }

    public boolean getCrushSentWithGiftAdFb() {
        return fb_crushSentWithGiftAd == 1;
    }

    public void setCrushSentWithGiftAdFb(int crushSentWithGiftAd) {
        this.fb_crushSentWithGiftAd = crushSentWithGiftAd;
    }

    public boolean getChatInboxAdFb() {
        return fb_chatInboxAd == 1;
    }

    public void setChatInboxAdFb(int chatInboxAd) {
        this.fb_chatInboxAd = chatInboxAd;
    }


    /**
     * No compare field; together with compareTo returning 0, every instance sorts as equal to
     * every other.
     */
    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(AdsModel adsModel) {
        return 0;
    }

    /**
     * Builds one line of labels and values in a fixed order, with CompareField printed as null;
     * with chatInboxAd 0 and fb_chatInboxAd 1 it begins Chat Inbox Adfalse -- ChatInboxAdFB
     * --true.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Chat Inbox Ad");
        builder.append(getChatInboxAd());
        builder.append(" -- " + "ChatInboxAdFB -" + "-");
        builder.append(getChatInboxAdFb());

        builder.append(" -- " + "CompareField -" + "-");
        builder.append(getCompareField());

        builder.append(" -- " + "CrushBucketAd -- ");
        builder.append(getCrushBucketAd());


        builder.append(" -- " + "CrushRecievedWithGiftAd -" + "-");
        builder.append(getCrushRecievedWithGiftAd());
        builder.append(" -- " + "CrushRecievedWithGiftAdFb -- ");
        builder.append(getCrushRecievedWithGiftAdFb());
        builder.append(" -- " + "CrushSentWithGiftAd -- ");
        builder.append(getCrushSentWithGiftAd());
        builder.append(" -- " + "CrushSentWithGiftAdFb -" + "-");
        builder.append(getCrushSentWithGiftAdFb());
        builder.append(" -- " + "FacesAd -" + "-");
        builder.append(getFacesAd());
        builder.append(" -- " + "FacesAdFb -" + "-");
        // Calling getFacesAdFb here also writes that getter's log line each time the model is
        // printed.
        builder.append(getFacesAdFb());
        builder.append(" --" + "FlushBucketAd -- ");
        builder.append(getFlushBucketAd());
        builder.append(" -- " + "FlushBucketAdFb -" + "-");
        builder.append(getFlushBucketAdFb());

        builder.append(" -- " + "FrequencyFacesAd -" + "-");
        // The frequency values print as numbers, unlike the switches, which print true or false.
        builder.append(getFrequencyFacesAd());

        builder.append(" -- " + "FrequencyFacesAdFb -" + "-");
        builder.append(getFrequencyFacesAdFb());



        builder.append(" -- " + "LoadingAd -- ");
        builder.append(getLoadingAd());

        builder.append(" -- " + "LoadingAdFb -- ");
        builder.append(getLoadingAdFb());



        builder.append(" -- " + "MutualBucketAd -" + "-");
        builder.append(getMutualBucketAd());
        builder.append(" -- " + "MutualBucketAdFb -" + "-");
        builder.append(getMutualBucketAdFb());
        builder.append(" -- " + "ShowAd -" + "-");
        builder.append(getShowAd());
        builder.append(" -- " + "ShowAdAfterRating -" + "-");
        builder.append(getShowAdAfterRating());
        builder.append(" -- " + "TimerAd -" + "-");
        builder.append(getTimerAd());
        builder.append(" -- " + "TimerAdFb -" + "-");
        builder.append(getTimerAdFb());
        return builder.toString();
    }
}
