/*
 * Searches the user's gifts in one direction, lists them, and opens a profile pager at the tapped
 * person. The direction comes from the clickedWhat extra as 500 or 400 and sets both the title and
 * giftType. The adapter, the item click and the face cache per page all key on giftType.
 * requestSearch posts the SEARCH_TEXT query with request code 45. onResponse rebuilds the list,
 * stores the gifts on the app singleton and turns each gift into a GridFacesModel added under
 * giftType, which openProfile later scans to find the pager position.
 */
package com.app.icrushiflushapp.activities;

import com.android.volley.request.GsonRequest;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.MyGiftsAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.models.MyGiftsArrayModel;
import com.app.icrushiflushapp.models.MyGiftsModel;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchedGiftsActivity extends BaseActivity implements RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {
    /**
     * Copied from clickedType in onCreate, and it stays 0 when the intent has no extras.
     * setupViews passes it to the adapter, so it must be set before setupViews runs.
     */
    private int giftType;
    private String searchText;

    private TextView emptyView;
    private LinearLayout progressLayout;
    private ListView listView;
    private MyGiftsAdapter giftsAdapter;
    private ArrayList<MyGiftsModel> gifts;
    private GsonRequest<MyGiftsArrayModel> giftsRequest;
    /**
     * Holds the raw extra value, which is sent as the request's type. It is 500 when extras exist
     * but clickedWhat is absent.
     */
    private int clickedType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is purple for both directions, matching the progress tint set in
        // setupViews.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_purple)));
        SpannableString screenTitle = new SpannableString(getString(R.string.title_my_gift));
        screenTitle.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, screenTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (getIntent() != null && getIntent().getExtras() != null) {
            clickedType = getIntent().getIntExtra("clickedWhat", 500);
            searchText = getIntent().getStringExtra("SEARCH_TEXT");
            SpannableString tabTitle = null;
            // 500 takes the first tab's title and 400 the second's, and each sets giftType to the
            // same number.
            if (clickedType == 500) {
                tabTitle = new SpannableString(getString(R.string.tab_1));
                giftType = 500;
            } else if (clickedType == 400) {
                tabTitle = new SpannableString(getString(R.string.tab_2));
                giftType = 400;
            }
            tabTitle.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, tabTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(tabTitle);
        }

        // Views are set up after giftType is known and before requestSearch, which hides
        // progressLayout when offline.
        setupViews();
        if (!TextUtils.isEmpty(searchText)) {
            requestSearch(searchText);
        }
        handleSearchIntent(getIntent());
    }

    private void setupViews() {

        listView = (ListView) findViewById(R.id.recyclerView);
        emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setText("No Result Found!");
        AppUtils.applyRegularFont(this, emptyView);
        // The ListView shows emptyView by itself whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        progressLayout = (LinearLayout) findViewById(R.id.progressBar);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pg);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_purple), PorterDuff.Mode.SRC_IN);
        gifts = new ArrayList<>();
        giftsAdapter = new MyGiftsAdapter(gifts, this, giftType);
        listView.setAdapter(giftsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // gifts is read at click time, so the row matches the latest response's list.
                MyGiftsModel model = gifts.get(position);
                // Received gifts open the sender, sent gifts the receiver
                if (giftType == 500) {
                    openProfile(model.getFromUserId());
                } else {
                    openProfile(model.getToUserId());
                }

            }

        });

    }

    /**
     * getChildAt indexes only the rows currently laid out, so for a position off screen the view
     * argument can be null. The listener above uses only the position.
     */
    public void performItemClick(int position) {
        listView.performItemClick(listView.getChildAt(position), position,
                listView.getItemIdAtPosition(position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_searched_gifts;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleSearchIntent(intent);
    }

    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed for the back transition, and the value returned is
            // still the superclass's result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.applyBackTransition(this);
    }

    /**
     * The pager gets giftType as clickedWhat, and POSITION as the index of the first cached face
     * whose user id matches ignoring case. With no match, POSITION is left unset. For example,
     * cached ids [A, B, C] with userId "b" give POSITION 1.
     */
    public void openProfile(String userId) {
        Intent intent = new Intent(this, PagerTestActivity.class);
        intent.putExtra("clickedWhat", giftType);
        List<GridFacesModel> faces = new ArrayList<>();
        faces.addAll(ICrushIFlushApp.getInstance().getFacesForPage(giftType));
        for (int i = 0; i < faces.size(); i++) {
            GridFacesModel model = faces.get(i);
            if (userId.equalsIgnoreCase(model.getUserId())) {
                intent.putExtra("POSITION", i);
                break;
            }
        }
        startActivity(intent);
        AppUtils.applyRightToLeftTransition(this);
    }

    /**
     * This method never shows the progress layout; its starting visibility comes from the layout.
     * It is hidden when offline and on every response or error.
     */
    private void requestSearch(String text) {
        if (AdHelper.isNetworkConnected(this)) {
            giftsRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.app.example:8082/rest/index.php/useractiondetails/searchactiongifts/", this,
                    this, 45, MyGiftsArrayModel.class);
            AppUtils.setRetryPolicy(giftsRequest);
            HashMap<String, String> param = new HashMap<>();
            param.put("userId", PrefsStore.getString("userId"));
            param.put("name", text);
            // Sends the raw clickedType as text; for example, 400 becomes "400".
            param.put("type", String.valueOf(clickedType));

            giftsRequest.setParams(param);
            ICrushIFlushApp.getInstance().getRequestQueue().add(giftsRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
            progressLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // On error, the progress is hidden and the current rows stay as they were.
        progressLayout.setVisibility(View.GONE);
        if (error instanceof TimeoutError) {
            AdHelper.showAlert(this, getString(R.string.error_timeout));
        } else {
            AdHelper.showAlert(this, "Oops something went wrong");
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        progressLayout.setVisibility(View.GONE);
        if (response == null) {
            showToast("Oops something went wrong");
            finish();
        }
        // Only request code 45 is parsed. A null or empty gift list leaves the current rows and
        // caches untouched.
        if (requestCode == 45) {
            MyGiftsArrayModel giftsModel = (MyGiftsArrayModel) response;
            if (giftsModel != null && giftsModel.getGiftsList() != null && giftsModel.getGiftsList().length > 0) {
                gifts.clear();
                gifts.addAll(Arrays.asList(giftsModel.getGiftsList()));
                // A new adapter is set on each result over the same gifts list, with the current
                // giftType.
                giftsAdapter = new MyGiftsAdapter(gifts, this, giftType);
                listView.setAdapter(giftsAdapter);
                // Received gifts (500) are cached under the sender's id and sent gifts under the
                // receiver's. That matches the id the item click passes to openProfile.
                if (giftType == 500) {
                    ICrushIFlushApp.getInstance().setReceivedGifts(gifts);
                    for (MyGiftsModel model : gifts) {
                        GridFacesModel face = new GridFacesModel();
                        face.setNickName(model.getName());
                        face.setUserId(model.getFromUserId());
                        face.setPicture(model.getProfileImage());
                        face.setIsMutual(model.isMutual());
                        ICrushIFlushApp.getInstance().addFaceToPage(face, giftType);
                    }

                } else {
                    ICrushIFlushApp.getInstance().setSentGifts(gifts);
                    for (MyGiftsModel model : gifts) {
                        GridFacesModel face = new GridFacesModel();
                        face.setNickName(model.getName());
                        face.setUserId(model.getToUserId());
                        face.setIsMutual(model.isMutual());
                        face.setPicture(model.getProfileImage());
                        ICrushIFlushApp.getInstance().addFaceToPage(face, giftType);
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(Map response, int requestCode) {
    }
}
