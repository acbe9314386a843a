package com.app.icrushiflushapp.models;

import com.google.gson.a.b_2;

import java.util.ArrayList;

/**
 * Public fields with no accessors. Numeric-looking values such as age, cashInHand and distance are
 * Strings here, unlike the int and long in Model_User, so callers parse them themselves.
 */
public class MyProfileDetails
{

	//My Profile Details
	@b_2(a = "userId")
	public String userId;

	@b_2(a = "emailId")
	public String emailId;

	@b_2(a = "firstName")
	public String firstName;

	@b_2(a = "lastName")
	public String lastName;

	@b_2(a = "name")
	public String name;

	@b_2(a = "nickName")
	public String nickName;

	@b_2(a = "height")
	public String height;

	@b_2(a = "dob")
	public String dob;
	@b_2(a = "lastLogIn")
	public String lastLogIn;

	@b_2(a = "age")
	public String age;

	@b_2(a = "gender")
	public String gender;

	@b_2(a = "education")
	public String education;

	@b_2(a = "occupation")
	public String occupation;

	@b_2(a = "ethnicity")
	public String ethnicity;

	@b_2(a = "lstHobbies")
	public String lstHobbies;

	@b_2(a = "cashInHand")
	public String cashInHand;

	@b_2(a = "locationId")
	public String locationId;

	@b_2(a = "locationName")
	public String locationName;

	@b_2(a = "homeTownId")
	public String homeTownId;


	@b_2(a = "homeTownName")
	public String homeTownName;

	//Seeking Details
	@b_2(a = "seekingGender")
	public String seekingGender;

	@b_2(a = "seekingAge")
	public String seekingAge;

	@b_2(a = "distance")
	public String distance;

	@b_2(a = "relationshipStatus")
	public String relationshipStatus;

	@b_2(a = "religion")
	public String religion;

	@b_2(a = "city")
	public String city;

	@b_2(a = "status")
	public String status;

	//other details

	@b_2(a = "toalCrushSent")
	public String toalCrushSent;

	@b_2(a = "toalCrushReceivedWithGiftFromUser")
	public String toalCrushReceivedWithGiftFromUser;

	@b_2(a = "toalCrushSentWithGift")
	public String toalCrushSentWithGift;

	@b_2(a = "toalCrushReceivedWithGift")
	public String toalCrushReceivedWithGift;

	@b_2(a = "distanceFromUser")
	public String distanceFromUser;

	@b_2(a = "toalMutualFriends")
	public String toalMutualFriends;

	@b_2(a = "toalCrushReceived")
	public String toalCrushReceived;

	@b_2(a = "toalFlushSent")
	public String toalFlushSent;

	@b_2(a = "toalMutualCrushes")
	public String toalMutualCrushes;


	/**
	 * Holds UsersDetails entries, while Model_User holds ProfileImagesModel under the same
	 * lstProfileImages name.
	 */
	@b_2(a = "lstProfileImages")
	public ArrayList<UsersDetails> arrUsersDetails;


	/**
	 * This list and the next are package-private, so only classes in this package can read them.
	 */
	@b_2(a = "lstIntrestedIn")
	ArrayList<String> arraylstIntrestedIn;

	@b_2(a = "lstSeekingRelationshipStatus")
	ArrayList<String> arraylstSeekingRelationshipStatus;

}
