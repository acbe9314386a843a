/*
 * Shows the gifts the current user has sent, as a searchable list loaded 10 at a time, with
 * optional Facebook and AdMob banners. Fetched pages are appended to a list on the ICrushIFlushApp
 * singleton. A recreated view draws from that cache and requests more only while myGiftsFirstPage
 * is true. After each response, sentGifts and displayedGifts are refilled from the whole cache,
 * and the face list under key 400 is rebuilt from recipient ids, so it matches what openGiftPager
 * opens. onResume throws everything away and reloads from page 0 when the mutual, crush or flush
 * flag is set.
 */
package com.app.icrushiflushapp.profile;

import com.android.volley.request.GsonRequest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.AllGiftsActivity;
import com.app.icrushiflushapp.adapters.EndlessScrollListener;
import com.app.icrushiflushapp.adapters.MyGiftsAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.models.MyGiftsArrayModel;
import com.app.icrushiflushapp.models.MyGiftsModel;
import logging.core.AppLogger;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SentGiftsFragment extends BaseFragment implements
		com.android.volley.RequestCodeListeners.ErrorListener, com.android.volley.RequestCodeListeners.Listener {
	private ListView giftList;
	private MyGiftsAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Held so onStop can cancel whatever page is still pending.
	 */
	private GsonRequest<MyGiftsArrayModel> giftRequest;
	/**
	 * sentGifts holds every loaded gift, and its size picks the next page. displayedGifts backs
	 * the adapter and holds either all of sentGifts or the names matching the filter.
	 */
	private ArrayList<MyGiftsModel> sentGifts, displayedGifts;
	/**
	 * Visible only while the first page loads.
	 */
	private LinearLayout progressLayout;
	private TextView emptyView;
    /**
     * Null unless the AdMob banner was set up, so the lifecycle methods test it first.
     */
    private AdView adMobView;
    private com.facebook.ads.AdView facebookAdView;
    private FrameLayout adContainer;
    private String logTag = SentGiftsFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View giftView = inflater.inflate(R.layout.fragment_recycler_gift,
				container, false);
		giftList = (ListView) giftView.findViewById(R.id.recyclerView);
		emptyView = (TextView) giftView.findViewById(android.R.id.empty);
		emptyView.setText(getString(R.string.no_gifts));
		// While the adapter is empty the list shows emptyView instead of rows.
		giftList.setEmptyView(emptyView);
		progressLayout = (LinearLayout) giftView.findViewById(R.id.progressBar);
		ProgressBar pg = (ProgressBar) giftView.findViewById(R.id.pg);
		pg.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.color_primary_purple),
				android.graphics.PorterDuff.Mode.SRC_IN);
		
		sentGifts = new ArrayList<MyGiftsModel>();
		displayedGifts = new ArrayList<>();
		layoutManager = new LinearLayoutManager(getActivity());
		// Called as the list nears its end. With 30 gifts loaded, 30 % 10 = 0, so page 3 is
		// requested; with 27 nothing happens.
		giftList.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// only a full page of 10 means more gifts may follow
				if (sentGifts.size() > 0 && sentGifts.size() % 10 == 0)
					loadGifts();
			}
		});
		// The adapter shares displayedGifts, so refilling that list and calling setGifts redraws
		// it. The 400 is the same key the face list uses.
		adapter = new MyGiftsAdapter(displayedGifts, getActivity(),400,this);
		giftList.setAdapter(adapter);
		giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads displayedGifts, so a tap on a filtered row opens the recipient of that
				// row.
				MyGiftsModel giftModel = displayedGifts.get(position);
				((AllGiftsActivity) getActivity()).openGiftPager(
						giftModel.getToUserId(), 400);
			}
		});
		// Shows the cached gifts straight away, so pages already fetched are not requested again.
		if (ICrushIFlushApp.getInstance().getMyGiftsFirstPage().size() > 0) {
			progressLayout.setVisibility(View.GONE);

			sentGifts.clear();
			sentGifts.addAll(ICrushIFlushApp.getInstance().getMyGiftsFirstPage());
			displayedGifts.clear();
			displayedGifts.addAll(sentGifts);
			adapter.setGifts(displayedGifts);
		}
		// Stays true until a short or empty page arrives, so another page is requested.
		if (ICrushIFlushApp.getInstance().myGiftsFirstPage)
			loadGifts();

        // An enabled banner also needs showRating when showAdsAfterRating is set; otherwise
        // showAds plus its own switch suffice.
        if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("showGiftSentAd")) {
		    if (PrefsStore.getBoolean("showAdsAfterRating")) {
		        if (PrefsStore.getBoolean("showRating")) {
		            loadAdMobBanner(giftView);
		        }
		    } else {
		        loadAdMobBanner(giftView);
		    }
		}
        // The Facebook banner has its own switch, so both banners may exist; setAdVisibility picks
        // the visible one.
        if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("fb_showGiftSentAd")) {
		    if (PrefsStore.getBoolean("showAdsAfterRating")) {
		        if (PrefsStore.getBoolean("showRating")) {
                    loadFacebookAd(giftView);
		        }
		    } else {
		        loadFacebookAd(giftView);
		    }
		}
		return giftView;
	}

    /**
     * Makes exactly one banner visible. Each one is null-checked because its switch may have been
     * off.
     */
    private void setAdVisibility(boolean facebookView){
        if (facebookView) {
            if (facebookAdView != null) {
                facebookAdView.setVisibility(View.VISIBLE);
            }
            if (adMobView != null) {
                adMobView.setVisibility(View.GONE);
            }
        } else {
            if (facebookAdView != null) {
                facebookAdView.setVisibility(View.GONE);
            }
            if (adMobView != null) {
                adMobView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void loadFacebookAd(View view) {

        // Created in code and placed in the layoutAds frame before its listener is set and loadAd
        // is called.
        facebookAdView = new com.facebook.ads.AdView(getActivity(), getString(R.string.ad_facebook_gift_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adContainer = (FrameLayout) view.findViewById(R.id.layoutAds);
        adContainer.addView(facebookAdView);

        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // Hides the Facebook banner and asks the AdMob one for an ad. Nothing loads if
                // AdMob was never set up, because refreshAdMobBanner skips a null view.
                setAdVisibility(false);
                AppUtils.logMessage("FacebookAds", "onError" + adError.getErrorMessage());
                if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("showGiftSentAd")) {
                    refreshAdMobBanner();
                }
            }
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Ad loaded callback
                setAdVisibility(true);
                AppLogger.log("FacebookAds", "fbAdView onAdLoaded");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_gs_show), false);
            }
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                // Ad clicked callback
                AppUtils.logMessage("FacebookAds", "onAdClicked");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_gs_click), false);
            }
            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(logTag, "Inside on Logging Impressions Native Ad 1");
            }
        });
        facebookAdView.loadAd();
    }
    // falls back to the AdMob banner when the Facebook ad fails
    private void refreshAdMobBanner() {
        // Each call builds a new request with the app's targeting applied.
        if (adMobView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            AppUtils.applyAdTargeting(builder);
            AdRequest adRequest = builder.build();
            adMobView.loadAd(adRequest);
        }
    }

    private void loadAdMobBanner(View view) {
        // Binds the ad_view banner from the layout and attaches listeners only. Its ad is
        // requested solely by refreshAdMobBanner.
        adMobView = (AdView) view.findViewById(R.id.ad_view);
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_gs_close), false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Counted as a click once the ad sends the user out of the app.
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_gs_click), false);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppLogger.log("FacebookAds", "mAdView onAdLoaded");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_gs_show), false);
            }
        });
    }

    @Override
    public void onPause() {
        // Paused before super.onPause; onResume resumes it.
        if (adMobView != null) {
            adMobView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adMobView != null) {
            adMobView.destroy();
        }
        if (facebookAdView != null) {
            // Nulled after destroy so setAdVisibility ignores it later.
            facebookAdView.destroy();
            facebookAdView = null;
        }
        super.onDestroy();
    }

	@Override
    public void onResume() {
        super.onResume();
        if (adMobView != null) {
            adMobView.resume();
        }
    	// Needs rows already shown and at least one flag set. Only the first set flag, in the
    	// order mutual, crush, flush, is cleared, so another set flag triggers a reload on the
    	// next resume too.
    	if (displayedGifts.size() > 0 && (ICrushIFlushApp.getInstance().isMutualFlagSet()
				|| ICrushIFlushApp.getInstance().isFlushFlagSet() || ICrushIFlushApp.getInstance().isCrushFlagSet()))
		{
			if (ICrushIFlushApp.getInstance().isMutualFlagSet())
				ICrushIFlushApp.getInstance().setMutualFlag(false);
			else if (ICrushIFlushApp.getInstance().isCrushFlagSet())
				ICrushIFlushApp.getInstance().setCrushFlag(false);
			else if (ICrushIFlushApp.getInstance().isFlushFlagSet())
				ICrushIFlushApp.getInstance().setFlushFlag(false);
			// Emptied before loading so the page index becomes 0 and the spinner shows.
			ICrushIFlushApp.getInstance().clearMyGiftsFirstPage();
			sentGifts.clear();
			displayedGifts.clear();
			adapter.clear();
			loadGifts();
		}
	}

	public void clickItem(int position) {
		// Triggers the item click listener as if the row were tapped.
		giftList.performItemClick(giftList.getChildAt(position), position,
				giftList.getItemIdAtPosition(position));
	}

	public void filterGifts(String queryText) {
		// Null or empty text restores every loaded gift.
		if (!TextUtils.isEmpty(queryText))
			applyFilter(queryText);
		else {
			displayedGifts.clear();
			displayedGifts.addAll(sentGifts);
			adapter.setGifts(displayedGifts);
		}
	}

	private void applyFilter(CharSequence query) {
		displayedGifts.clear();
		for (MyGiftsModel gift : sentGifts) {
			try {
				// Matches any name containing the query, ignoring case under the default locale,
				// so "ma" keeps "Mark" and "Emma". Names that throw during the check are skipped.
				if (gift.getName()
						.toLowerCase(Locale.getDefault())
						.contains(
								query.toString().toLowerCase(Locale.getDefault())))
					displayedGifts.add(gift);
			} catch (Exception e) {

			}
		}
		adapter.setGifts(displayedGifts);
	}

	private void loadGifts() {
		// With no network an alert is the only effect, and a later scroll can retry.
		if (AdHelper.isNetworkConnected(getActivity())) {
			if (sentGifts.size() == 0)
				progressLayout.setVisibility(View.VISIBLE);
			// reference 41 = sent gifts
			giftRequest = new GsonRequest<MyGiftsArrayModel>(
					Request.Method.POST, "http://api.giftservice.example:8082/app-rest/index.php/useractiondetails/getallsentgift/", this, this,
					41, MyGiftsArrayModel.class);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", PrefsStore.getString("userId"));
			// Page is the loaded count / 10, so 10 loaded asks for page 1. Loads happen only at
			// multiples of 10, so the result is whole.
			params.put("page", "" + (sentGifts.size() > 0 ? (sentGifts.size() / 10) : 0));
			params.put("count", "10");
			giftRequest.setParams(params);
            AppUtils.setRetryPolicy(giftRequest);
			// The response comes back to this fragment with the reference set in the constructor.
			ICrushIFlushApp.getInstance().getRequestQueue().add(giftRequest);
		} else
			AdHelper.showAlert(getActivity(), getString(R.string.no_internet));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the pending page so no response reaches a stopped fragment.
		AppUtils.cancelRequest(giftRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error, int reference) {
		// Failures only hide the spinner; the lists and the flag stay as they were.
		progressLayout.setVisibility(View.GONE);

	}

	@Override
	public void onResponse(Map map, int reference) {

	}

	@Override
	public void onResponse(Object response, int reference) {
		progressLayout.setVisibility(View.GONE);
		if (reference == 41) {
			MyGiftsArrayModel result = (MyGiftsArrayModel) response;
			if (result != null && result.getGiftsList() != null
					&& result.getGiftsList().length > 0) {
				// Fewer than 10 gifts marks the last page, so no further load starts on create.
				if (result.getGiftsList().length != 10)
					ICrushIFlushApp.getInstance().myGiftsFirstPage = false;
				// Appended to the cache, which then holds every page fetched so far.
				ICrushIFlushApp.getInstance().addMyGiftsFirstPage(Arrays.asList(result.getGiftsList()));

			} else
				ICrushIFlushApp.getInstance().myGiftsFirstPage = false;

			if (ICrushIFlushApp.getInstance().getMyGiftsFirstPage().size() > 0) {
				// Refilled from the full cache, which also drops any active filter.
				sentGifts.clear();
				sentGifts.addAll(ICrushIFlushApp.getInstance().getMyGiftsFirstPage());
				displayedGifts.clear();
				displayedGifts.addAll(sentGifts);
				adapter.setGifts(displayedGifts);

			} else {
				// means 1st page came empty
				if (sentGifts.size() == 0 && displayedGifts.size() == 0) {
					// Nothing was cached and nothing was shown, so the empty view stays.
					ICrushIFlushApp.getInstance().clearMyGiftsFirstPage();
					adapter.clear();
				}
			}
			// Runs on every response, even when the cache is empty, so key 400 always mirrors the
			// cache, keyed by recipient id.
			ICrushIFlushApp.getInstance().clearFacesForPage(400);
			for (MyGiftsModel gift : ICrushIFlushApp.getInstance()
					.getMyGiftsFirstPage()) {
				GridFacesModel faceModel = new GridFacesModel();
				faceModel.setNickName(gift.getName());
				faceModel.setUserId(gift.getToUserId());
				faceModel.setPicture(gift.getProfileImage());
				faceModel.setIsMutual(gift.isMutual());
				ICrushIFlushApp.getInstance().addFaceToPage(faceModel, 400);

			}

		}
	}

}
