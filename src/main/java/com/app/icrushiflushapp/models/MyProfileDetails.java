/*
 * Maps a full profile response onto public fields that Gson fills directly, with no accessors.
 * Every scalar value is kept as a String, including age, cash, distance and the counts, so callers
 * parse numbers themselves, and absent keys leave fields null. Profile images parse into a list of
 * UsersDetails, and two string lists have package access only.
 */
package com.app.icrushiflushapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyProfileDetails
{

	//My Profile Details
	@SerializedName("userId")
	public String userId;

	@SerializedName("emailId")
	public String emailId;

	@SerializedName("firstName")
	public String firstName;

	@SerializedName("lastName")
	public String lastName;

	@SerializedName("name")
	public String name;

	@SerializedName("nickName")
	public String nickName;

	@SerializedName("height")
	public String height;

	@SerializedName("dob")
	public String dob;
	@SerializedName("lastLogIn")
	public String lastLogIn;

	@SerializedName("age")
	public String age;

	@SerializedName("gender")
	public String gender;

	@SerializedName("education")
	public String education;

	@SerializedName("occupation")
	public String occupation;

	@SerializedName("ethnicity")
	public String ethnicity;

	/**
	 * lstHobbies is a single String, not a list, unlike the lst keys at the end.
	 */
	@SerializedName("lstHobbies")
	public String lstHobbies;

	@SerializedName("cashInHand")
	public String cashInHand;

	@SerializedName("locationId")
	public String locationId;

	@SerializedName("locationName")
	public String locationName;

	@SerializedName("homeTownId")
	public String homeTownId;


	@SerializedName("homeTownName")
	public String homeTownName;

	//Seeking Details
	@SerializedName("seekingGender")
	public String seekingGender;

	@SerializedName("seekingAge")
	public String seekingAge;

	@SerializedName("distance")
	public String distance;

	@SerializedName("relationshipStatus")
	public String relationshipStatus;

	@SerializedName("religion")
	public String religion;

	@SerializedName("city")
	public String city;

	/**
	 * status is the JSON key that Model_User reads into aboutMe; here it keeps its own name.
	 */
	@SerializedName("status")
	public String status;

	//other details

	@SerializedName("toalCrushSent")
	public String toalCrushSent;

	/**
	 * The keys here spell toal and are read under that same spelling, whereas Model_User reads
	 * keys that start with total.
	 */
	@SerializedName("toalCrushReceivedWithGiftFromUser")
	public String toalCrushReceivedWithGiftFromUser;

	@SerializedName("toalCrushSentWithGift")
	public String toalCrushSentWithGift;

	@SerializedName("toalCrushReceivedWithGift")
	public String toalCrushReceivedWithGift;

	@SerializedName("distanceFromUser")
	public String distanceFromUser;

	@SerializedName("toalMutualFriends")
	public String toalMutualFriends;

	@SerializedName("toalCrushReceived")
	public String toalCrushReceived;

	@SerializedName("toalFlushSent")
	public String toalFlushSent;

	@SerializedName("toalMutualCrushes")
	public String toalMutualCrushes;


	/**
	 * The field name arrUsersDetails differs from its key, lstProfileImages; Gson fills it as an
	 * ArrayList of UsersDetails.
	 */
	@SerializedName("lstProfileImages")
	public ArrayList<UsersDetails> arrUsersDetails;


	@SerializedName("lstIntrestedIn")
	ArrayList<String> arraylstIntrestedIn;

	@SerializedName("lstSeekingRelationshipStatus")
	ArrayList<String> arraylstSeekingRelationshipStatus;

}
