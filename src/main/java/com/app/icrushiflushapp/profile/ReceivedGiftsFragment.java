/*
 * Shows the gifts other users sent to the current user in a searchable, paged list, with optional
 * Facebook and AdMob banners. Pages of 10 are fetched by POST and appended to a list kept on the
 * ICrushIFlushApp singleton. Because of that cache, a recreated view redraws at once and fetches
 * more only while myGiftsSecondPage is true. Each response copies the whole cache into allGifts
 * and displayedGifts and rebuilds the face list under key 500, the same key openGiftPager
 * receives. filterGifts narrows displayedGifts by name without touching allGifts, and onResume
 * discards everything and reloads from page 0 when one of three app flags is set.
 */
package com.app.icrushiflushapp.profile;

import com.android.volley.request.GsonRequest;
import android.os.Bundle;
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

public class ReceivedGiftsFragment extends BaseFragment
implements com.android.volley.RequestCodeListeners.ErrorListener, com.android.volley.RequestCodeListeners.Listener{
	private ListView giftList;
	private MyGiftsAdapter adapter;
	/**
	 * Kept so onStop can cancel the request still in flight.
	 */
	private GsonRequest<MyGiftsArrayModel> giftRequest;
	/**
	 * allGifts mirrors every page loaded so far, and its size drives paging. displayedGifts is the
	 * list the adapter shows: either all of allGifts or the filter hits.
	 */
	private ArrayList<MyGiftsModel> allGifts,displayedGifts;
	/**
	 * Shown only while the first page loads; later pages load without it.
	 */
	private LinearLayout progressLayout;
	private TextView emptyView;
    /**
     * Stays null unless the AdMob banner was set up in onCreateView, which is why the lifecycle
     * methods check it.
     */
    private AdView adMobView;
    /**
     * Created only when the Facebook banner switch is on.
     */
    private com.facebook.ads.AdView facebookAdView;
    private FrameLayout adContainer;
    private String logTag = ReceivedGiftsFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View receivedView=inflater.inflate(R.layout.fragment_recycler_gift_rec,container,false);
		giftList=(ListView) receivedView.findViewById(R.id.recyclerView);
		emptyView=(TextView) receivedView.findViewById(android.R.id.empty);
		emptyView.setText(getString(R.string.no_gifts_rec));
		AppUtils.applyRegularFont(getActivity(),emptyView);
		// The list shows emptyView by itself whenever the adapter has no rows, including before
		// the first response arrives.
		giftList.setEmptyView(emptyView);
		progressLayout=(LinearLayout) receivedView.findViewById(R.id.progressBar);
		ProgressBar pg=(ProgressBar) receivedView.findViewById(R.id.pg);
		pg.getIndeterminateDrawable().setColorFilter(getResources().getColor(
				R.color.color_primary_purple),
				android.graphics.PorterDuff.Mode.SRC_IN);
		
		allGifts=new ArrayList<MyGiftsModel>();
		displayedGifts=new ArrayList<>();
		
		// Fires as the user nears the bottom. With 23 gifts loaded, 23 % 10 = 3, so no request is
		// made.
		giftList.setOnScrollListener(new EndlessScrollListener() {			
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// only a full page of 10 means more gifts may follow
				if(allGifts.size()>0 && allGifts.size()%10==0)
				loadGifts();

			}
	    });
		// The adapter shares displayedGifts, so clearing and refilling that list and then calling
		// setGifts updates the rows. The 500 matches the key used for the face list.
		adapter=new MyGiftsAdapter(displayedGifts, getActivity(),500,this);
		giftList.setAdapter(adapter);
		giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes displayedGifts, not allGifts, so a tap on a filtered row opens the
				// sender of that row.
				MyGiftsModel giftModel=	displayedGifts.get(position);
				((AllGiftsActivity)getActivity()).openGiftPager(giftModel.getFromUserId(), 500);
			}
		});
		// Redraws at once from the gifts cached on the app singleton, so pages already fetched are
		// not requested again when returning here.
		if(ICrushIFlushApp.getInstance().getMyGiftsSecondPage().size()>0)
		{
			progressLayout.setVisibility(View.GONE);
			allGifts.clear();
			allGifts.addAll(ICrushIFlushApp.getInstance().getMyGiftsSecondPage());			
			displayedGifts.clear();
			displayedGifts.addAll(allGifts);
			adapter.setGifts(displayedGifts);
		}
		// The flag is switched off once a page with fewer than 10 gifts, or none, arrives. While
		// it is on, the next page is requested.
		if(ICrushIFlushApp.getInstance().myGiftsSecondPage)
		loadGifts();
		// Each banner needs showAds and its own per-screen switch. When showAdsAfterRating is set
		// it also needs showRating; otherwise it is set up regardless.
		if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("showGiftRecAd")) {
		    if (PrefsStore.getBoolean("showAdsAfterRating")) {
		        if (PrefsStore.getBoolean("showRating")) {
		            loadAdMobBanner(receivedView);
		        }
		    } else {
		        loadAdMobBanner(receivedView);
		    }
		}
        // Gated the same way but by its own switch, so both banners can be set up; setAdVisibility
        // later decides which one shows.
        if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("fb_showGiftRecAd")) {
		    if (PrefsStore.getBoolean("showAdsAfterRating")) {
		        if (PrefsStore.getBoolean("showRating")) {
		            loadFacebookAd(receivedView);
		        }
		    } else {
		        loadFacebookAd(receivedView);
		    }
		}
		return receivedView;
	}

    @Override
    public void onPause() {
        // Paused before the fragment pauses; onResume resumes it.
        if (adMobView != null) {
            adMobView.pause();
        }

        super.onPause();
    }


    /**
     * Shows one banner and hides the other. Either may be null when its switch was off, hence the
     * checks.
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
        // Built in code and added to the layoutAds frame, whereas the AdMob banner already sits in
        // the layout as ad_view.
        facebookAdView = new com.facebook.ads.AdView(getActivity(), getString(R.string.ad_facebook_gift_rec_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // On failure the Facebook banner is hidden and the AdMob banner is asked for an
                // ad. This only has an effect if AdMob was set up, since refreshAdMobBanner skips
                // a null view.
                setAdVisibility(false);
                AppUtils.logMessage("FacebookAds", "onError" + adError.getErrorMessage());
                if (PrefsStore.getBoolean("showAds") && PrefsStore.getBoolean("showGiftRecAd")) {
                    refreshAdMobBanner();
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Ad loaded callback
                setAdVisibility(true);
                AppLogger.log("FacebookAds", "onAdLoaded");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_gr_show), false);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                // Ad clicked callback
                AppUtils.logMessage("FacebookAds", "onAdClicked");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_gr_click), false);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(logTag, "Inside on Logging Impressions fbAdView");

            }
        });
        adContainer = (FrameLayout) view.findViewById(R.id.layoutAds);
        adContainer.addView(facebookAdView);
        // The listener is attached before loadAd so no callback is missed.
        facebookAdView.loadAd();
    }
    private void loadAdMobBanner(View view) {
        // Only finds the banner and attaches a listener; no ad is requested here. This banner
        // loads only through refreshAdMobBanner after a Facebook error.
        adMobView = (AdView) view.findViewById(R.id.ad_view);
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_gr_close), false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // A click is counted when the ad takes the user out of the app.
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_gr_click), false);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
        
                super.onAdLoaded();
                AppLogger.log("FacebookAds", "mAdView onAdLoaded");
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_gr_show), false);
            }
        });
    }
    // falls back to the AdMob banner when the Facebook ad fails
    private void refreshAdMobBanner() {
        // Builds a fresh request, with the app's targeting applied, on every call.
        if (adMobView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            AppUtils.applyAdTargeting(builder);
            AdRequest adRequest = builder.build();
            adMobView.loadAd(adRequest);
        }
    }

	@Override
    public void onDestroy() {
        // Releases both banners. The Facebook one is also nulled, so setAdVisibility ignores it
        // afterwards.
        if (adMobView != null) {
            adMobView.destroy();
        }
        if (facebookAdView != null) {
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
    	// Reloads only when rows were already shown and one of the three flags is set. Only the
    	// first set flag, in the order interstitial, gift, chat, is cleared, so if two were set
    	// the next resume reloads again.
    	if(displayedGifts.size()>0 && (ICrushIFlushApp.getInstance().isInterstitialFlagSet() || ICrushIFlushApp.getInstance().isChatFlagSet() || ICrushIFlushApp.getInstance().isGiftFlagSet()))
    	{
    		if(ICrushIFlushApp.getInstance().isInterstitialFlagSet())
    			ICrushIFlushApp.getInstance().setInterstitialFlag(false);
    		else if(ICrushIFlushApp.getInstance().isGiftFlagSet())
    			ICrushIFlushApp.getInstance().setGiftFlag(false);
    		else if(ICrushIFlushApp.getInstance().isChatFlagSet())
    			ICrushIFlushApp.getInstance().setChatFlag(false);
    		// Cache, both lists and adapter are emptied first, so loadGifts computes page 0 and
    		// shows the spinner.
    		ICrushIFlushApp.getInstance().clearMyGiftsSecondPage();
    		displayedGifts.clear();
			allGifts.clear();
			adapter.clear();
    		loadGifts();
    	}
	}
	@Override
    public void onStop() {
        super.onStop();
		// Cancels the pending page so its response does not arrive after the fragment stops.
		AppUtils.cancelRequest(giftRequest);
    }
	public void clickItem(int position)
	{
		// Simulates a tap, so the item click listener opens the gift pager.
		giftList.performItemClick(giftList.getChildAt(position),position,giftList.getItemIdAtPosition(position));
	}
	public void filterGifts(String queryText)
	{
		// A non-empty query filters the list; null or empty restores every loaded gift.
		if(!TextUtils.isEmpty(queryText))
			applyFilter(queryText);
		else
		{
			displayedGifts.clear();
			displayedGifts.addAll(allGifts);
			adapter.setGifts(displayedGifts);
		}
	}
	private void applyFilter(CharSequence query)
	{
		displayedGifts.clear();
		for(MyGiftsModel gift:allGifts)
		{
			try{
				// Case-insensitive substring match on the name using the default locale, so the
				// query "an" keeps "Anna" and "Diana". A gift whose name check throws, such as one
				// with a null name, is left out.
				if(gift.getName().toLowerCase(Locale.getDefault()).contains(query.toString()
						.toLowerCase(Locale.getDefault())))
					displayedGifts.add(gift);
			}catch(Exception e)
			{
				
			}
		}
		adapter.setGifts(displayedGifts);
	}
	private void loadGifts()
	{
		// Without a network only an alert is shown and no state changes, so a later scroll can try
		// again.
		if(AdHelper.isNetworkConnected(getActivity()))
		{
			if(allGifts.size()==0)
			progressLayout.setVisibility(View.VISIBLE);
			// reference 42 = received gifts
			giftRequest = new GsonRequest<MyGiftsArrayModel>(Request.Method.POST,
					"http://api.giftservice.example:8082/app-rest/index.php/useractiondetails/getallreceivedgift/", this,
					this, 42, MyGiftsArrayModel.class);
			Map<String,String> params=new HashMap<String, String>();
			params.put("userId",PrefsStore.getString("userId"));
			// The page index is the loaded count / 10, so 20 gifts loaded requests page 2. The
			// scroll check calls this only at multiples of 10, so the division is exact.
			params.put("page",""+(allGifts.size()>0?(allGifts.size()/10):0));
			params.put("count","10");
			giftRequest.setParams(params);
            AppUtils.setRetryPolicy(giftRequest);
			// The result arrives in onResponse or onErrorResponse, carrying the reference given in
			// the constructor.
			ICrushIFlushApp.getInstance().getRequestQueue().add(giftRequest);	
		}
		else
			AdHelper.showAlert(getActivity(), getString(R.string.no_internet));
	}
	@Override
	public void onErrorResponse(VolleyError error, int reference) {
		// Errors only hide the spinner; the lists and the paging flag are left as they were.
		progressLayout.setVisibility(View.GONE);

	}
	@Override
	public void onResponse(Map map, int reference) {
		
	}
	@Override
	public void onResponse(Object response, int reference) {
		progressLayout.setVisibility(View.GONE);
		if(reference==42)
		{
			MyGiftsArrayModel result=(MyGiftsArrayModel) response;

			if(result!=null && result.getGiftsList()!=null && result.getGiftsList().length>0)
			{
				// A page shorter than 10 is the last one, so the flag is turned off.
				if(result.getGiftsList().length!=10)
					ICrushIFlushApp.getInstance().myGiftsSecondPage=false;
				// Appends to the shared cache, which then holds every page so far.
				ICrushIFlushApp.getInstance().addMyGiftsSecondPage(Arrays.asList(result.getGiftsList()));
				
			}
			else
				ICrushIFlushApp.getInstance().myGiftsSecondPage=false;
			if(ICrushIFlushApp.getInstance().getMyGiftsSecondPage().size()>0)
			{
					// Rebuilt from the whole cache rather than appended to, which also drops any
					// active filter.
					allGifts.clear();
					allGifts.addAll(ICrushIFlushApp.getInstance().getMyGiftsSecondPage());
				
				displayedGifts.clear();
				displayedGifts.addAll(allGifts);
				adapter.setGifts(displayedGifts);
				// The face list for key 500 is cleared and rebuilt from every cached gift using
				// the sender id, in the same order as the rows.
				ICrushIFlushApp.getInstance().clearFacesForPage(500);
				for(MyGiftsModel gift:ICrushIFlushApp.getInstance().getMyGiftsSecondPage())
				{
					GridFacesModel faceModel=new GridFacesModel();
					faceModel.setNickName(gift.getName());
					faceModel.setUserId(gift.getFromUserId());
					faceModel.setPicture(gift.getProfileImage());
					faceModel.setIsMutual(gift.isMutual());
					ICrushIFlushApp.getInstance().addFaceToPage(faceModel, 500);
				}

			}
			else
			{
				//means 1st page came empty
				if(allGifts.size()==0 && displayedGifts.size()==0)
				{
					// Reached when nothing is cached and nothing was shown, so the empty view
					// remains.
					ICrushIFlushApp.getInstance().clearMyGiftsSecondPage();
					adapter.clear();
				}
			}
			
			
		}
	}

}
