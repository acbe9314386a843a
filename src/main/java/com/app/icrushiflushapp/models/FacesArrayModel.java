/*
 * Serializable page of faces parsed from JSON: the lstFaceUsers array, ad details in addDetails
 * and a noFaces code. A getter exposes the faces array as a list.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FacesArrayModel implements ComparableModel<FacesArrayModel>, Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("lstFaceUsers")
    private FacesModel[] facesModels;

    @SerializedName("addDetails")
    private AdsModel addDetails;

    @SerializedName("noFaces")
    private int noFaces;

    /**
     * Only the code 2 means no faces are available. The default 0 from a missing key, and any
     * other value, read as false.
     */
    public boolean isNoFacesAvailable() {
        return noFaces == 2;
    }

    public AdsModel getAddDetails() {
        return addDetails;
    }

    public void setAddDetails(AdsModel addDetails) {
        this.addDetails = addDetails;
    }

    public FacesModel[] getFacesModels() {
        return facesModels;
    }


    public List<FacesModel> getFacesModelList() {

        // Arrays.asList returns a fixed-size view backed by the array, so add and remove throw
        // UnsupportedOperationException. Returns null when lstFaceUsers is absent.
        if (facesModels != null)
            return Arrays.asList(facesModels);
        else
            return null;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(FacesArrayModel another) {
        return 0;
    }
}
