/*
 * One listed user with userId, nickName and location strings, filled by Gson and read-only.
 * compareTo returns 0 and getCompareField returns null, so these give no ordering.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class CrushesModel implements ComparableModel<CrushesModel> {

	@SerializedName("userId")
	private String userId;

	@SerializedName("nickName")
	private String nickName;

	@SerializedName("location")
	private String location;


	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getLocation() {
		return location;
	}

	public String getCompareField() {
		return null;
	}

	@Override
	public int compareTo(CrushesModel another) {
		return 0;
	}
}
