/*
 * Wraps the lstUsers array of a JSON reply as CrushesModel entries. compareTo ranks all instances
 * equal.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class CrushesArrayList implements ComparableModel<CrushesArrayList> {

	@SerializedName("lstUsers")
	private CrushesModel[] lstrCrushes;

	public CrushesModel[] getLstrCrushes() {
		return lstrCrushes;
	}

	public String getCompareField() {
		return null;
	}

	@Override
	public int compareTo(CrushesArrayList another) {
		return 0;
	}
}
