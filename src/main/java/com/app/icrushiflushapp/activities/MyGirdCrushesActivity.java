/*
 * Shows one of the user's lists as a two-column grid, filled page by page from the server into the
 * list ICrushIFlushApp keeps for that kind. onCreate sets the title, colour and analytics for the
 * kind, binds the adapter directly to the shared list and requests page 0. Scrolling requests the
 * next page while more pages are expected and no request is running. Each answer is appended to
 * the shared list, or replaces it on page 0, before ad rows are inserted and the grid is redrawn.
 * Two native ads load at the same time as the faces, and both the ad callback and the face answer
 * call placeAdRows, so the rows appear whichever arrives last.
 */
package com.app.icrushiflushapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.android.volley.request.GsonRequest;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.EndlessGridScrollListener;
import com.app.icrushiflushapp.adapters.GridFacesAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.GridFacesArrayModel;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.app.icrushiflushapp.utils.SpacingItemDecoration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of my crushes (100), flushes (200), mutual crushes (300), gifts sent (400) or received
 * (500), by the "clickedWhat" extra, loaded page by page into the app's face cache for that kind.
 */
public class MyGirdCrushesActivity extends BaseActivity implements RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener<GridFacesArrayModel> {

    /**
     * Sent as "count" with every request; an answer holding exactly this many faces is taken to
     * mean another page may follow.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Grid positions of the two native-ad rows, placed once their ad has loaded and faces follow;
     * PagerTestActivity skips them.
     */
    public static int firstAdPosition = 4, secondAdPosition = 11;

    /**
     * The list kind: it picks the title and colour, it is the key of the app's cached list, and it
     * is sent to the server as "type".
     */
    private int clickedWhat;
    private GridFacesAdapter adapter;
    private GsonRequest<GridFacesArrayModel> listRequest;
    private LinearLayout progressLayout;
    private TextView emptyView;
    /**
     * Page of the request in flight, or of the last one sent; onResponse reads it to decide
     * whether the answer replaces the cached list.
     */
    private int requestedPage;
    /**
     * loading stops the scroll listener from sending a second request while one is running;
     * hasMorePages turns false once a short page arrives; faceClicked asks onResume for one
     * redraw.
     */
    private boolean loading, hasMorePages = true, faceClicked;
    private NativeAd firstNativeAd, secondNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the screen shows crushes (100), which is also the fallback in
        // applyType.
        clickedWhat = getIntent().getIntExtra("clickedWhat", 100);
        applyType();

        progressLayout = (LinearLayout) findViewById(R.id.progressBar);
        emptyView = (TextView) findViewById(R.id.mEmptyTextView);
        AppUtils.applyRegularFont(this, emptyView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.lstFaces);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows (view type 1) take both columns and face cells take one. The lookup
                // reads the adapter field, which is assigned before the layout ever asks.
                return adapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(4)));
        // The adapter shows the cached list itself, so changes made by the profile pager show here.
        adapter = new GridFacesAdapter(this, ICrushIFlushApp.getInstance().getFacesForPage(clickedWhat), clickedWhat);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessGridScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The listener's page number is ignored; the next page is always the last
                // requested page plus one. For example, once page 0 has been sent, scrolling asks
                // for page 1.
                if (hasMorePages && !loading) {
                    loadFaces(requestedPage + 1);
                }
            }
        });

        final EditText searchEdit = (EditText) findViewById(R.id.edtSearch);
        AppUtils.applyRegularFont(this, searchEdit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = searchEdit.getText().toString().trim();
                // An empty query returns false, so the keyboard action is left to its default
                // handling instead of opening a search.
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                Intent intent = new Intent(MyGirdCrushesActivity.this,
                        clickedWhat == 400 || clickedWhat == 500 ? SearchedGiftsActivity.class : SearchResultActivity.class);
                intent.putExtra("clickedWhat", clickedWhat);
                intent.putExtra("SEARCH_TEXT", text);
                startActivity(intent);
                return true;
            }
        });

        // Both ads are requested before the faces. Each ad's onAdLoaded places its row later, once
        // faces are present.
        firstNativeAd = loadNativeAd(R.string.ad_facebook_native_unit_id);
        secondNativeAd = loadNativeAd(R.string.ad_facebook_native_unit_id_2);
        loadFaces(0);
    }

    /**
     * Starts loading and returns at once; the listener fires on whichever comes first, ad or
     * faces, and handles both orders.
     */
    private NativeAd loadNativeAd(final int adUnitId) {
        NativeAd nativeAd = new NativeAd(this, getString(adUnitId));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed ad is only logged; isAdLoaded stays false, so placeAdRows never inserts
                // a row for it.
                AppUtils.logMessage("GridFaces", "Facebook native failed - " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                placeAdRows();
                refreshGrid();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicks are reported together with the ad unit and the stored user id.
                AdHelper.trackAdClick(getString(adUnitId), PrefsStore.getString("userId"), MyGirdCrushesActivity.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
        return nativeAd;
    }

    /** Puts each loaded ad's row at its position once a face follows it there. */
    private void placeAdRows() {
        List<GridFacesModel> cells = ICrushIFlushApp.getInstance().getGridFaces(clickedWhat);
        // Index 1 or 2 marks an ad row already in the list, so repeated calls never add it twice.
        // Every face cell lands on index 0, which is never read.
        boolean[] placed = new boolean[3];
        for (GridFacesModel cell : cells) {
            placed[cell.getType() == 1 ? cell.getNativeAd() : 0] = true;
        }
        for (int which = 1; which <= 2; which++) {
            int position = which == 1 ? firstAdPosition : secondAdPosition;
            NativeAd nativeAd = which == 1 ? firstNativeAd : secondNativeAd;
            // The row needs a face after it: with 4 faces the size is not greater than 4, so the
            // first row waits. With 5 faces it goes in at index 4, before the fifth face.
            if (nativeAd.isAdLoaded() && !placed[which] && cells.size() > position) {
                GridFacesModel adRow = new GridFacesModel();
                adRow.setType(1);
                adRow.setNativeAd(which);
                // This edits the list the adapter shows, so every caller runs refreshGrid
                // afterwards.
                cells.add(position, adRow);
            }
        }
    }

    private void applyType() {
        int title, color, screen;
        // Any kind outside 200–500 falls through to the crushes title, pink colour and screen
        // name.
        if (clickedWhat == 200) {
            title = R.string.title_flushes;
            color = R.color.color_primary_blue;
            screen = R.string.ga_my_flushes;
        } else if (clickedWhat == 300) {
            title = R.string.title_mutual;
            color = R.color.color_primary_green;
            screen = R.string.ga_my_mutual;
        } else if (clickedWhat == 400) {
            title = R.string.title_gifts_sent;
            color = R.color.color_primary_purple;
            screen = R.string.ga_my_crush_sent_with_gift;
        } else if (clickedWhat == 500) {
            title = R.string.title_gifts_crush_rec;
            color = R.color.color_primary_purple;
            screen = R.string.ga_my_crush_rec_with_gift;
        } else {
            title = R.string.title_crushes;
            color = R.color.color_primary_pink;
            screen = R.string.ga_my_crushes;
        }
        setActionBarTitleRes(title);
        getToolbar().setBackgroundColor(getResources().getColor(color));
        AnalyticsTracker.trackScreen(getString(screen));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_grid_crushes;
    }

    private void loadFaces(int page) {
        // Without a network connection an alert is shown and the grid is redrawn, and loading
        // stays unchanged, so a later scroll can try again.
        if (AdHelper.isNetworkConnected(this)) {
            loading = true;
            // Recorded before sending, because onResponse uses it to tell a first page from a
            // later one.
            requestedPage = page;
            // The spinner shows only while the grid has nothing; later pages load without it.
            if (ICrushIFlushApp.getInstance().getFacesForPage(clickedWhat).isEmpty()) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            listRequest = new GsonRequest<>(Request.Method.POST,
                    "http://api.service.example:8082/api-rest/index.php/useractiondetails/actionwiselist", this,
                    this, 31, GridFacesArrayModel.class);
            Map<String, String> params = new HashMap<>();
            params.put("userId", PrefsStore.getString("userId"));
            params.put("type", String.valueOf(clickedWhat));
            // Pages are numbered from 0, the value sent by the first call in onCreate.
            params.put("page", String.valueOf(page));
            params.put("count", String.valueOf(PAGE_SIZE));
            listRequest.setParams(params);
            AppUtils.setRetryPolicy(listRequest);
            ICrushIFlushApp.getInstance().getRequestQueue().add(listRequest);
        } else {
            AdHelper.showAlert(this, getString(R.string.no_internet));
            refreshGrid();
        }
    }

    @Override
    public void onResponse(GridFacesArrayModel response, int requestCode) {
        loading = false;
        progressLayout.setVisibility(View.GONE);
        // A null response is handled like an empty page.
        GridFacesModel[] faces = response != null ? response.getLstGridFaces() : null;
        if (requestedPage == 0) {
            // Page 0 replaces the whole list, ad rows included, and also drops the stored pager
            // position; placeAdRows then adds the rows again.
            ICrushIFlushApp.getInstance().clearFacesForPage(clickedWhat);
        }
        if (faces != null) {
            for (GridFacesModel face : faces) {
                ICrushIFlushApp.getInstance().addFaceToPage(face, clickedWhat);
            }
        }
        // For example, 20 faces keeps paging on, while 13 faces or no answer stops the scroll
        // listener from requesting more.
        hasMorePages = faces != null && faces.length == PAGE_SIZE;
        // Ads are placed after the faces are added, because a row needs faces after its position.
        placeAdRows();
        refreshGrid();
    }

    @Override
    public void onResponse(Map<String, String> response, int requestCode) {
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Clearing loading lets a later scroll send a new request; a timeout gets its own message.
        loading = false;
        progressLayout.setVisibility(View.GONE);
        AdHelper.showAlert(this, error instanceof TimeoutError ? getString(R.string.error_timeout)
                : "Oops something went wrong");
        refreshGrid();
    }

    private void refreshGrid() {
        // Redraws the whole grid, then shows the empty text only while the shared list has no
        // cells at all.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(ICrushIFlushApp.getInstance().getFacesForPage(clickedWhat).isEmpty()
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by GridFacesAdapter when a face opens the profile pager, which may remove faces from
     * the cached list; the grid is redrawn when this screen resumes.
     */
    public void onFaceClicked() {
        faceClicked = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid is redrawn only after a face was opened, not on every resume.
        if (faceClicked) {
            faceClicked = false;
            refreshGrid();
        }
    }

    public NativeAd getFirstNativeAd() {
        // Ad rows marked 1 in placeAdRows stand for this ad.
        return firstNativeAd;
    }

    public NativeAd getSecondNativeAd() {
        // Ad rows marked 2 in placeAdRows stand for this ad.
        return secondNativeAd;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Any list request still pending is cancelled, and both ads are destroyed before the base
        // class is torn down.
        AppUtils.cancelRequest(listRequest);
        firstNativeAd.destroy();
        secondNativeAd.destroy();
        super.onDestroy();
    }
}
