package com.app.icrushiflushapp.models;

import com.google.gson.a.b_2;

/**
 * Public fields with no accessors. Every value, including uploadDate and accessible, is a String
 * and null until assigned.
 */
public class UsersDetails {
    @b_2(a = "profileImagesId")
    public String profileImagesId;
    @b_2(a= "userId")
    public String userId;
    @b_2(a= "imageUrl1")
    public String imageUrl1;
    @b_2(a= "imageUrl2")
    public String imageUrl2;
    @b_2(a= "imageUrl3")
    public String imageUrl3;
    @b_2(a= "imageUrl4")
    public String imageUrl4;
    @b_2(a= "profileImage")
    public String profileImage;
    @b_2(a= "accessible")
    public String accessible;
    @b_2(a= "uploadDate")
    public String uploadDate;
}
