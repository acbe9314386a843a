/*
 * Wraps a credits reply: the lstCredits array of CreditsModel entries and an integer
 * paymentThrough code, both returned unconverted.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class CreditsArrayModel implements ComparableModel<CreditsArrayModel> {

	@SerializedName("lstCredits")
	private CreditsModel[] lstCredits;

	@SerializedName("paymentThrough")
	private int paymentThrough;
	
	

	public int getPaymentThrough() {
		return paymentThrough;
	}

	public void setPaymentThrough(int paymentThrough) {
		this.paymentThrough = paymentThrough;
	}

	/**
	 * Returns the parsed array itself, so changes to it show in this model. Returns null when
	 * lstCredits is absent.
	 */
	public CreditsModel[] getLstCredits() {
		return lstCredits;
	}

	public String getCompareField() {
		return null;
	}

	@Override
	public int compareTo(CreditsArrayModel another) {
		return 0;
	}

}
