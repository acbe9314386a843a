/*
 * Shows an InMobi native ad held by the host HomeActivity by parsing its JSON content into an
 * InMobiResponseModel. It fills a title, description, icon and screenshot, and relabels the
 * activity's shared ad button with the call to action. onCreateView finds the views and takes the
 * ad from the activity, and onViewCreated tries to bind it. onResume and onPause forward the
 * fragment's lifecycle to the ad object. The host must be a HomeActivity, as the activity is cast
 * to it.
 */
package com.app.icrushiflushapp.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.models.InMobiResponseModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.inmobi.ads.InMobiNative;

public class InMobiAdsFragment extends BaseFragment {

    /**
     * Null when HomeActivity has no ad; each use checks for null first.
     */
    private InMobiNative inMobiNative;
    private LinearLayout adContainer;
    private ImageView adIcon;
    private TextView adTitle;
    private ImageView adMedia;
    private TextView adDescription;
    private TextView adMoreText;
    private LinearLayout adChoicesContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_mobi_ads, container, false);
        adContainer = (LinearLayout) view.findViewById(R.id.nativeAdContainer);
        adIcon = (ImageView) view.findViewById(R.id.nativeAdIcon);
        adTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        adMedia = (ImageView) view.findViewById(R.id.nativeAdMedia);
        adChoicesContainer = (LinearLayout) view.findViewById(R.id.adChoices);
        adDescription = (TextView) view.findViewById(R.id.nativeAdDescription);
        adMoreText = (TextView) view.findViewById(R.id.nativeAdMore);
        inMobiNative = ((HomeActivity) getActivity()).getInMobiNativeAd();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded so the InMobi object follows the fragment's lifecycle;
        // both are skipped when no ad was supplied.
        if (inMobiNative != null) {
            inMobiNative.resume();
        }
        refreshAd();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (inMobiNative != null) {
            inMobiNative.pause();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAd(inMobiNative);

    }

    private void bindAd(final InMobiNative ad) {
        // Binding needs the fragment visible as well as a non-null ad, and either one missing logs
        // "Ad was null". A non-null ad whose content is null is skipped without a log.
        if (isVisible() && ad != null) {
            AppUtils.logMessage("FbNativeAds", "inmobi native - " + ad.getAdContent());
            if(ad.getAdContent() != null) {
                // The ad content is turned into a string and read back with Gson, so the fields
                // arrive through the JSON names mapped in InMobiResponseModel.
                final InMobiResponseModel inMobiResponse = new com.google.gson.GsonBuilder().create()
                        .fromJson(ad.getAdContent().toString(), InMobiResponseModel.class);

                adTitle.setText(inMobiResponse.getTitle());
                adDescription.setText(inMobiResponse.getDescription());

                // These are the same analytics events the Facebook native fragment uses; true from
                // isUsingSecondFbAd picks the log_ad_facebook_native_show event.
                if (((HomeActivity) getActivity()).isUsingSecondFbAd()) {
                    AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_native_show), false);
                } else {
                    AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_native2_show), false);
                }
                try {
                    ((HomeActivity) getActivity()).getAdButton().setText(inMobiResponse.getCta());
                    ((HomeActivity) getActivity()).getAdButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                ad.reportAdClick(null);
                                // The landing URL is percent-decoded before parsing. A missing
                                // URL, or no app to handle the view intent, ends in the catch
                                // below.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(inMobiResponse.getLandingURL())));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Icon and screenshot load asynchronously through the app's shared Picasso
                // instance.
                ICrushIFlushApp.getPicasso().load(inMobiResponse.getIcon().getUrl()).into(adIcon);
                ICrushIFlushApp.getPicasso().load(inMobiResponse.getScreenshots().getUrl()).into(adMedia);
                AppUtils.logMessage("FbNativeAds", "inmobi native - " + inMobiResponse.getLandingURL());

            }
        } else {
            AppUtils.logMessage("FbNativeAds", "Ad was null");
        }
    }

    private void refreshAd() {
        if (isVisible()) {

        }
    }


}
