/*
 * Builds one profile page per entry of the grid list for a view pager, creating a fresh fragment
 * each time the pager asks for a position. A page's face model comes from the app-wide face cache
 * when it is there. Otherwise, if the device is online, a GET request is queued whose response is
 * cached and pushed into the fragment that was already returned; if offline, a no-internet alert
 * is shown. The fragment always receives `clickedWhat` and a face that may be null, so it must
 * cope with a null model first and a later `bindFaceModel` call.
 */
package com.app.icrushiflushapp.adapters;

import com.android.volley.request.GsonRequest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.profile.ProfileFragment2;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.List;
import java.util.Map;

public class FacesPagerAdapter2 extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, not copied, so `getCount` follows later changes to the caller's list; the
     * pager expects `notifyDataSetChanged` after any such change.
     */
    private List<GridFacesModel> grid;
    /**
     * Passed unchanged into every page's arguments under the "clickedWhat" key.
     */
    private int clickedWhat;
    private boolean refreshable = true;

    public FacesPagerAdapter2(FragmentManager fm, List<GridFacesModel> grid, int clickedWhat) {
        super(fm);

        this.grid = grid;
        this.clickedWhat = clickedWhat;
    }

    // Force pages to be recreated whenever the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(final int position) {

        final ProfileFragment2 fragment = new ProfileFragment2();
        FacesModel face;

        // Cache hit: the model goes straight into the arguments and no request is made.
        if (ICrushIFlushApp.getInstance().hasFace(grid.get(position).getUserId())) {
            face = ICrushIFlushApp.getInstance().getFace(grid.get(position).getUserId());
        } else {

            if (AdHelper.isNetworkConnected(ICrushIFlushApp.getInstance())) {
                // The path joins the signed-in user's stored "userId" with the page user's id, so
                // the profile is fetched relative to the current user.
                String url = "http://api.example:8082/rest/index.php/userprofile/selectmutualcrushesuserprofilebyid/"
                        + PrefsStore.getString("userId") + "/" + grid.get(position).getUserId();

                GsonRequest<FacesModel> request = new GsonRequest<>(Request.Method.GET,
                        url, new com.android.volley.RequestCodeListeners.Listener<FacesModel>() {
                    @Override
                    public void onResponse(FacesModel response, int requestCode) {
                        // The listener holds the fragment built above, so a late response fills
                        // that same page. Caching it means the next `getItem` for this user takes
                        // the cache path instead of asking again.
                        if (response != null) {
                            ICrushIFlushApp.getInstance().putFace(response);
                            fragment.bindFaceModel(response);
                        }
                    }

                    @Override
                    public void onResponse(Map<String, String> rawResponse, int requestCode) {

                    }
                }, new com.android.volley.RequestCodeListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error, int requestCode) {
                    }
                }, 14, FacesModel.class);
                ICrushIFlushApp.getInstance().getRequestQueue().add(request);
                // The response arrives asynchronously, so the page is returned now with a null
                // model and filled in when the request completes.
                face = null;
            } else {
                // Offline pages are still created, with a null model, so the pager's count and
                // positions stay consistent.
                AdHelper.showAlert(ICrushIFlushApp.getInstance(),
                        ICrushIFlushApp.getInstance().getResources().getString(R.string.no_internet));
                face = null;
            }

        }

        // Arguments are attached before the fragment is returned, while it is not yet added to the
        // manager.
        Bundle args = new Bundle();
        args.putInt("clickedWhat", clickedWhat);
        args.putSerializable("PROFILE_MODEL", face);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return grid.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + position;
    }
}
