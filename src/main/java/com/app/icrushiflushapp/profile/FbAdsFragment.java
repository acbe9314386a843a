/*
 * Shows a Facebook native ad that the host HomeActivity already holds. The layout has an icon,
 * title, media, body, social-context text and an AdChoices slot. onCreateView finds the views and
 * fetches the ad, onViewCreated binds the texts and analytics, and registerAdViews, called from
 * both bindAd and onResume, loads the icon, sizes the media and registers clicks once the fragment
 * is visible. The host must be a HomeActivity, since every activity access casts to it. The
 * activity's shared ad button is both relabelled with the call to action and registered as a
 * clickable view.
 */
package com.app.icrushiflushapp.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class FbAdsFragment extends BaseFragment{

    /**
     * Taken from HomeActivity in onCreateView and may be null, in which case bindAd only logs and
     * registerAdViews does nothing.
     */
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private ImageView adIcon;
    private TextView adTitle;
    private MediaView adMedia;
    private TextView adDescription;
    private TextView adMoreText;
    /**
     * Stays null until the first visible registration. registerAdViews uses it as a once-only
     * flag, so the AdChoices view is added and the ad registered at most once per fragment
     * instance.
     */
    private AdChoicesView adChoicesView;
    private LinearLayout adChoicesContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fb_ads, container, false);
        adContainer = (LinearLayout) view.findViewById(R.id.nativeAdContainer);
        adIcon = (ImageView) view.findViewById(R.id.nativeAdIcon);
        adTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        adMedia = (MediaView) view.findViewById(R.id.nativeAdMedia);
        adChoicesContainer = (LinearLayout) view.findViewById(R.id.adChoices);
        adDescription = (TextView) view.findViewById(R.id.nativeAdDescription);
        adMoreText = (TextView) view.findViewById(R.id.nativeAdMore);
        nativeAd = ((HomeActivity)getActivity()).getActiveFbNativeAd();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerAdViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The texts are set here even before the view is attached to a window. registerAdViews
        // needs isVisible(), so when it is false here onResume registers the views later.
        bindAd(nativeAd);

    }

    private void bindAd(NativeAd ad) {
        if (ad != null) {
            // Drops any view registration the ad already holds before its texts are rebound.
            ad.unregisterView();

            adTitle.setText(ad.getAdTitle());
            adDescription.setText(ad.getAdBody());
            adMoreText.setText(ad.getAdSocialContext());

            // When isUsingSecondFbAd returns true the log_ad_facebook_native_show event is
            // tracked, otherwise the native2 event; both calls pass false as the tracker's second
            // argument.
            if(((HomeActivity)getActivity()).isUsingSecondFbAd()){
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_native_show), false);
                Log.i("FbAds", "Showing facebook native ad 1");
            }else {
                AnalyticsTracker.trackEvent(getString(R.string.log_ad_facebook_native2_show), false);
            }
            // A failure reaching or relabelling the activity's ad button is printed and skipped,
            // so the rest of the binding still runs.
            try {
                ((HomeActivity)getActivity()).getAdButton().setText(ad.getAdCallToAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
            registerAdViews();
            AppUtils.logMessage("FbNativeAds", "Cover - " + ad.getAdCoverImage());
        } else {
            AppUtils.logMessage("FbNativeAds", "Ad was null");
        }
    }

    private void registerAdViews() {
        // isVisible() is false until the view is attached and shown, so the call from bindAd can
        // return early and the later call from onResume then completes the work.
        if (isVisible() && nativeAd != null) {
            // The icon is downloaded on every visible call, outside the once-only block.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
            if(adChoicesView == null) {
                adChoicesView = new AdChoicesView(getActivity(), nativeAd);
                adChoicesContainer.addView(adChoicesView, 0);
                // Any failure in this block, such as a null cover image, leaves adMedia with its
                // layout params from the XML; setNativeAd and click registration below still run.
                try {
                    NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                    int width = adCoverImage.getWidth();
                    int height = adCoverImage.getHeight();
                    Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                    // Example: a 1080x1920 screen and a 1200x628 cover give 1080/1200*628 = 565.2,
                    // cast to 565, which is below 1920/3 = 640, so the media is 1080x565. A cover
                    // width of 0 makes the double division infinite, the int cast yields
                    // Integer.MAX_VALUE, and the min clamps it to 640.
                    int displayWidth = displayMetrics.widthPixels;
                    int displayHeight = displayMetrics.heightPixels;
                    // Full screen width, height from the cover's aspect ratio, at most a third of the screen
                    adMedia.setLayoutParams(new LinearLayout.LayoutParams(displayWidth,
                            Math.min((int) ((double) displayWidth / width * height), displayHeight / 3)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adMedia.setNativeAd(nativeAd);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(((HomeActivity)getActivity()).getAdButton());
                clickableViews.add(adMedia);
                clickableViews.add(adTitle);
                clickableViews.add(adDescription);
                clickableViews.add(adMoreText);
                clickableViews.add(adIcon);
                // Registers the container for impressions and makes every listed view, including
                // the activity's ad button, respond to taps as the ad.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }
        }
    }
}
