/*
 * Holds the lstUsers array of a JSON response as GridFacesModel entries, and the getter returns
 * that array itself, so changes made through it reach this object.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

public class GridFacesArrayModel implements ComparableModel<GridFacesArrayModel>
{

    @SerializedName("lstUsers")
    private GridFacesModel[] lstGridFaces;

    public GridFacesModel[] getLstGridFaces()
    {
        return lstGridFaces;
    }

    @Override
    public int compareTo(GridFacesArrayModel another) {
        return 0;
    }

    public String getCompareField() {
        return null;
    }
}
