/*
 * Wraps the lstGifts array of GiftModel entries from JSON, which getGiftsList returns as is.
 * compareTo ranks all instances equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class GiftArrayModel implements ComparableModel<GiftArrayModel> {

	@SerializedName("lstGifts")
	private GiftModel[] lstGifts;

	public GiftModel[] getGiftsList() {
		return lstGifts;
	}

	public String getCompareField() {
		return null;
	}

	@Override
	public int compareTo(GiftArrayModel another) {
		return 0;
	}

}
