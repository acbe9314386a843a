/*
 * Models a JSON message block with a title, message, header, description, inbox and sharable text,
 * and an image. Further blocks of the same type nest under the key body, and each field has a
 * plain getter and setter. compareTo treats all instances as equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class ImageChatModel implements ComparableModel<ImageChatModel>
{
    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("image")
    private ImageImageModel imageModel;

    /**
     * This field is recursive: each element of body is another ImageChatModel with its own
     * optional body. getData returns this array itself, and it is null when the key is absent.
     */
    @SerializedName("body")
    private ImageChatModel data[];

    @SerializedName("header")
    private String header;

    @SerializedName("inboxMessage")
    private String inboxMessage;

    @SerializedName("description")
    private String description;

    /**
     * This flag is not annotated, so Gson reads and writes it under the key dataAdded. It stays
     * false unless the JSON or setDataAdded sets it.
     */
    private boolean dataAdded;

    @SerializedName("sharableMessage")
    private String sharableMessage;


    public String getSharableMessage() {
        return sharableMessage;
    }

    public void setSharableMessage(String sharableMessage) {
        this.sharableMessage = sharableMessage;
    }

    public boolean isDataAdded() {
        return dataAdded;
    }

    public void setDataAdded(boolean dataAdded) {
        this.dataAdded = dataAdded;
    }


    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInboxMessage() {
        return inboxMessage;
    }

    public void setInboxMessage(String inboxMessage) {
        this.inboxMessage = inboxMessage;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ImageImageModel getImageModel()
    {
        return imageModel;
    }

    public void setImageModel(ImageImageModel imageModel) {
        this.imageModel = imageModel;
    }

    public ImageChatModel[] getData()
    {
        return data;
    }

    public void setData(ImageChatModel[] data) {
        this.data = data;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(ImageChatModel another) {
        return 0;
    }
}
