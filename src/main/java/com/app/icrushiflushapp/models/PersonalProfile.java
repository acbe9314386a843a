/*
 * Holds a user's session and profile details, such as token, status, four image URLs, coordinates
 * and times, all as public Strings with no conversion.
 */
package com.app.icrushiflushapp.models;

public class PersonalProfile {

	public String loginTime;
	public String responseText;
	public String tokenId;
	public String statusText;
	public String nickName;
	public String userId;
	public String newUser;
	public String logoutTime;
	public String statusCode;
	public String imageUrl1;
	public String imageUrl2;
	public String imageUrl3;
	public String imageUrl4;
	public String latitude;
	public String longitude;
	public String applicationType;

}
