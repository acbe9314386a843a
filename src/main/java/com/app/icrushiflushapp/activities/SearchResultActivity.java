/*
 * Runs a typed user search and shows the matching faces in a two-column grid. The type comes from
 * the clickedWhat extra and sets the screen's title and colors. The query comes from the
 * SEARCH_TEXT extra or an ACTION_SEARCH intent, and runSearch posts it through Volley with this
 * activity as both listener and error listener. A response refills the list the adapter reads and
 * registers each new face on the app singleton under the type. setViewState switches between
 * progress, grid and empty text, and the progress layout's visibility also marks a search in
 * flight, which onRestart and onBackPressed check.
 */
package com.app.icrushiflushapp.activities;

import com.android.volley.request.GsonRequest;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.GridFacesAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.GridFacesArrayModel;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.app.icrushiflushapp.utils.SpacingItemDecoration;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SearchResultActivity extends BaseActivity implements RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {
    /**
     * These are the view states passed to setViewState; any other value leaves every visibility as
     * it was.
     */
    private static int STATE_RESULTS = 1;
    private static int STATE_EMPTY = 2;
    private static int STATE_LOADING = 3;
    private final int spanCount = 8;
    private int unusedCount = 0;
    /**
     * Taken from the clickedWhat extra. When it is 0 or missing, onCreate shows an alert and skips
     * all view setup. applyTypeStyle picks the title from 100, 200, 300, 400 or 500.
     */
    private int searchType;
    private String searchText;
    private TextView emptyView;
    /**
     * This backing list is shared with facesAdapter. onResponse changes it in place and then
     * notifies the adapter.
     */
    private ArrayList<GridFacesModel> faces;
    private RecyclerView recyclerView;
    private GridFacesAdapter facesAdapter;
    /**
     * Holds the latest request so that onStop and onBackPressed can cancel it. It stays null until
     * the first search is posted.
     */
    private GsonRequest<GridFacesArrayModel> searchRequest;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private View overlayView;
    /**
     * Set only on Lollipop and later, and applyTypeStyle uses it only under the same version
     * check.
     */
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            // Drawing system bar backgrounds, with the translucent status flag cleared, lets
            // setStatusBarColor in applyTypeStyle take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {

            searchType = getIntent().getIntExtra("clickedWhat", 0);
            searchText = getIntent().getStringExtra("SEARCH_TEXT");

        }

        // With no type, the views are never looked up and the view fields stay null. onRestart and
        // onBackPressed check progressLayout for null before using it.
        if (searchType == 0) {
            AdHelper.showAlert(this, "Oops something went wrong!");
        } else {
            emptyView = (TextView) findViewById(R.id.mEmptyTextView);
            AppUtils.applyRegularFont(this, emptyView);
            faces = new ArrayList<>();
            recyclerView = (RecyclerView) findViewById(R.id.lstSearchedFaces);
            progressLayout = (LinearLayout) findViewById(R.id.progressSearch);
            progressBar = (ProgressBar) findViewById(R.id.pg);
            overlayView = AppUtils.inflateBlankLayout(this);
            emptyView.setText("No Result Found!");
            applyTypeStyle(searchType);
            // The screen starts in the empty state and stays there until a search moves it to
            // loading.
            setViewState(STATE_EMPTY);
            recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(4)));
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            facesAdapter = new GridFacesAdapter(this, faces, searchType);
            recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(4)));
            recyclerView.setAdapter(facesAdapter);
            // A query passed in the extras runs at once. handleSearchIntent then runs another
            // search if the launching intent's action is ACTION_SEARCH.
            if (!TextUtils.isEmpty(searchText)) {
                runSearch(searchText);
            }
            handleSearchIntent(getIntent());
        }
    }

    /**
     * Types 100, 200 and 300 each set a title, a screen-tracking event, status bar and action bar
     * colors, and a progress tint. Type 400 sets only the title and tracking, and 500 only the
     * title. The font span is applied after the branches to whichever title string was chosen.
     */
    private void applyTypeStyle(int searchType) {
        SpannableString title = null;
        if (searchType == 100) {
            AnalyticsTracker.trackScreen(getString(R.string.ga_my_crushes));
            title = new SpannableString(getString(R.string.title_crushes));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark_pink));
            }
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_pink)));
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_pink), PorterDuff.Mode.SRC_IN);
        } else if (searchType == 200) {
            AnalyticsTracker.trackScreen(getString(R.string.ga_my_flushes));
            title = new SpannableString(getString(R.string.title_flushes));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark_blue));
            }
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_blue)));
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_blue), PorterDuff.Mode.SRC_IN);
        } else if (searchType == 400) {
            AnalyticsTracker.trackScreen(getString(R.string.ga_my_crush_sent_with_gift));
            title = new SpannableString(getString(R.string.title_gifts_sent));
        } else if (searchType == 300) {
            AnalyticsTracker.trackScreen(getString(R.string.ga_my_mutual));
            title = new SpannableString(getString(R.string.title_mutual));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark_green));
            }
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_green)));
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_green), PorterDuff.Mode.SRC_IN);
        } else if (searchType == 500) {

            title = new SpannableString(getString(R.string.title_gifts_crush_rec));
        }
        title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);

        // Makes the options menu be rebuilt after the type change.
        invalidateOptionsMenu();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the new intent's query is run. getIntent keeps returning the starting intent,
        // because setIntent is not called.
        handleSearchIntent(intent);
    }


    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            runSearch(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    /**
     * Posts the current user id, the query and searchType; when offline no request is made and the
     * empty state is shown. The query is kept, so onRestart can run a search that onStop cancelled.
     */
    private void runSearch(String query) {
        searchText = query;
        if (AdHelper.isNetworkConnected(this)) {
            // The loading state is set before the request is queued. onRestart later reads that
            // state to decide whether to run the search again.
            setViewState(STATE_LOADING);
            // Request code 32 is handed back to both callbacks, which do not check it here.
            searchRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.app.example:8082/rest/index.php/useraction/actionwisesearch", this,
                    this, 32, GridFacesArrayModel.class);
            AppUtils.setRetryPolicy(searchRequest);
            HashMap<String, String> param = new HashMap<>();
            param.put("userId", PrefsStore.getString("userId"));
            param.put("name", query);
            // The numeric type is sent as text; for example, 300 becomes "300".
            param.put("type", String.valueOf(searchType));
            searchRequest.setParams(param);
            ICrushIFlushApp.getInstance().getRequestQueue().add(searchRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
            setViewState(STATE_EMPTY);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // A timeout gets its own message and any other error gets a generic one. Both end in the
        // empty state, which also hides the progress layout.
        if (error instanceof TimeoutError) {
            AdHelper.showAlert(this, getString(R.string.error_timeout));
        } else {

            AdHelper.showAlert(this, "Oops something went wrong");
        }
        setViewState(STATE_EMPTY);
    }


    @Override
    public void onResponse(Object response, int requestCode) {
        // Progress is hidden first, so even the null path below leaves no spinner behind.
        progressLayout.setVisibility(View.GONE);
        // A null body closes the screen after a toast instead of showing an empty grid.
        if (response == null) {
            showToast("Oops something went wrong");
            finish();
            return;
        }
        GridFacesArrayModel facesModel = (GridFacesArrayModel) response;
        // An empty array shows the empty text and leaves the previous results hidden but still in
        // the list.
        if (facesModel.getLstGridFaces().length > 0) {
            setViewState(STATE_RESULTS);
            // Each search's results replace the previous search's.
            faces.clear();
            faces.addAll(Arrays.asList(facesModel.getLstGridFaces()));
            facesAdapter.notifyDataSetChanged();
            for (GridFacesModel model : faces) {
                // A face is added to the app's page for this type only if that user id is not
                // there yet. Repeating the same search therefore adds no duplicates.
                if (!ICrushIFlushApp.getInstance().hasFace(model.getUserId(), searchType)) {
                    ICrushIFlushApp.getInstance().addFaceToPage(model, searchType);
                }
            }
        } else {
            setViewState(STATE_EMPTY);
        }
    }

    @Override
    public void onResponse(Map response, int requestCode) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Start Flurry Analytics
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A search still loading when onStop cancelled it runs again.
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            // searchText still holds the last query that runSearch saved, so the same search is
            // posted again.
            runSearch(searchText);
        }
    }

    @Override
    protected void onStop() {
        // The pending request is cancelled while the progress layout stays visible, and onRestart
        // reads that visibility as its cue to rerun the search.
        AppUtils.cancelRequest(searchRequest);
        //End Flurry Session
        FlurryAgent.onEndSession(this);
        super.onStop();
        AppUtils.applyBackTransition(this);
    }

    @Override
    public void onBackPressed() {
        // While a search is loading, the first back press only cancels it and shows the empty
        // text; a second press leaves the screen.
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            // Remove Request from queue
            AppUtils.cancelRequest(searchRequest);
            setViewState(STATE_EMPTY);
        } else {
            // Remove Request from queue
            AppUtils.cancelRequest(searchRequest);
            super.onBackPressed();
            AppUtils.applyBackTransition(this);
        }
    }


    /**
     * Each of the three known states leaves exactly one of progress, grid and empty text visible.
     */
    private void setViewState(int state) {
        if (state == STATE_EMPTY) {
            progressLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else if (state == STATE_RESULTS) {
            progressLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (state == STATE_LOADING) {
            progressLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

}
