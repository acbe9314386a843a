/*
 * One credit pack from the server, with an id, a points count and two prices, amount and
 * paytmAmount. Getters format the points and the amount as display strings.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class CreditsModel implements ComparableModel<CreditsModel> {

	@SerializedName("creditId")
	private String creditId;

	@SerializedName("points")
	private long points;

	@SerializedName("amount")
	private float amount;
	
	@SerializedName("paytmAmount")
	private float paytmAmount;



	public float getPaytmAmount() {
		return paytmAmount;
	}

	public void setPaytmAmount(float paytmAmount) {
		this.paytmAmount = paytmAmount;
	}

	public String getCreditId() {
		return creditId;
	}

	public long getPoints() {
		return points;
	}

	public String getAppendedPoints() {
		return String.valueOf(points);
	}

	public float getAmount() {
		return amount;
	}

	public String getAppendedAmount() {
		// Uses float-to-string conversion, so 4.99f gives "$4.99" and 5f gives "$5.0". paytmAmount
		// has no formatted getter.
		return "$" + String.valueOf(amount);
	}

	public String getCompareField() {
		return null;
	}

	@Override
	public int compareTo(CreditsModel another) {
		return 0;
	}

}
