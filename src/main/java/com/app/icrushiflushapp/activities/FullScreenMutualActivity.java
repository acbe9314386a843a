/*
 * Shows a full-screen pager of images passed in the intent, starting at a given position, with a
 * dot indicator that is hidden when there is exactly one image. The inner adapter inflates one
 * page per image and loads it through the app's Picasso instance. When clickedWhat is 500, each
 * page also shows a credits label. Tapping an image, or pressing back, closes the screen with the
 * same scale and zoom exit animation.
 */
package com.app.icrushiflushapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.custom.CirclePageIndicator;
import com.app.icrushiflushapp.custom.DepthPageTransformer;
import com.app.icrushiflushapp.models.ImageDataModel;
import com.app.icrushiflushapp.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

public class FullScreenMutualActivity extends FragmentActivity {

    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private List<ImageDataModel> images;
    private int startPosition;
    /**
     * 500 selects the page style with an earned-credits label; any other value shows a plain image
     * with a face placeholder.
     */
    private int clickedWhat;
    private String toUserId;
    private String toUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.full_screen_images_activity);

        // All pager setup depends on an intent. A missing IMAGES extra leaves images null, and the
        // adapter then reports zero pages.
        if (getIntent() != null) {
            clickedWhat = getIntent().getIntExtra("clickedWhat", 0);
            startPosition = getIntent().getIntExtra("POSITION", 0);
            toUserId = getIntent().getStringExtra("toUserId");
            toUserName = getIntent().getStringExtra("toUserName");
            images = getIntent().getParcelableArrayListExtra("IMAGES");

            viewPager = (ViewPager) findViewById(R.id.pager);
            // Ten pixels separate pages, and the depth transformer animates each swipe.
            viewPager.setPageMargin(10);
            viewPager.setPageTransformer(false, new DepthPageTransformer());
            adapter = new ImagePagerAdapter(this, images, startPosition);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(startPosition);

            CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            circlePageIndicator.setViewPager(viewPager);
            AppUtils.styleCirclePageIndicator(this, circlePageIndicator);

            // Only a single image hides the indicator; a null or empty list leaves it visible.
            if (images != null && images.size() == 1) {
                circlePageIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the closing transition replaces the default one.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.zoom_exit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(FullScreenMutualActivity.this);

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Each page view is returned as its own page key, which isViewFromObject and destroyItem rely
     * on.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private List<ImageDataModel> imageModels;
        private FragmentActivity hostActivity;
        /**
         * When true, pages come from resourceIds instead of imageModels.
         */
        boolean useLocalResources;
        private ArrayList<Integer> resourceIds;

        public ImagePagerAdapter(FragmentActivity hostActivity, List<ImageDataModel> imageModels, int startPosition) {
            this.hostActivity = hostActivity;
            this.imageModels = imageModels;
        }

        @Override
        public int getCount() {
            // A null or empty imageModels yields 0 pages rather than an exception.
            if (useLocalResources) {
                return resourceIds.size();
            } else {
                if (imageModels != null && imageModels.size() > 0) {
                    return imageModels.size();
                } else {
                    return 0;
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

            ImageView img = (ImageView) view.findViewById(R.id.imgDisplay);
            LinearLayout giftLayout = (LinearLayout) view.findViewById(R.id.layoutBottom);

            TextView txtLeft = (TextView) view.findViewById(R.id.txtLeftLabel);
            TextView txtRight = (TextView) view.findViewById(R.id.txtRightLabel);

            if (useLocalResources) {
                img.setBackgroundResource(resourceIds.get(position));
            } else {

                // For 500, the right label is the earned credits plus the AppUtils suffix, and the
                // left label gets gift_earned when that text is non-empty. Other values load the
                // image with a face placeholder.
                if (clickedWhat == 500) {
                    ICrushIFlushApp.getPicasso().load(imageModels.get(position).getImage()).placeholder(R.drawable.ic_gift_loading).into(img);

                    giftLayout.setVisibility(View.VISIBLE);
                    txtRight.setText(imageModels.get(position).getEarnedCf() + AppUtils.getCreditsSuffix());

                    try {
                        if (!TextUtils.isEmpty(txtRight.getText())) {
                            txtLeft.setText(getString(R.string.gift_earned));
                        }
                    } catch (NumberFormatException e) {
                        txtLeft.setText("");
                    }
                } else {
                    ICrushIFlushApp.getPicasso().load(imageModels.get(position).getImage()).placeholder(AppUtils.getFaceDrawable(FullScreenMutualActivity.this)).into(img);
                }

                // Tapping the image closes the screen with the same animation as back;
                // local-resource pages get no such listener.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FullScreenMutualActivity.this.finish();
                        overridePendingTransition(R.anim.activity_open_scale, R.anim.zoom_exit);
                    }
                });

            }

            // The page must be added to the container here; destroyItem removes it again, casting
            // it to RelativeLayout, so the layout's root view has to be one.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

    }

}
