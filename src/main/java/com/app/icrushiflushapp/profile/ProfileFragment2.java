/*
 * Shows one user's profile inside a PagerTestActivity host, built from a FacesModel that comes
 * either from the "PROFILE_MODEL" argument or from a later bindFaceModel call. onViewCreated runs
 * bindViews, which looks up the views and sets up a pull-to-zoom scroll view: its zoom header
 * holds an image pager and its content holds the detail texts and a horizontal mutual-friends
 * list. populateProfile fills the texts and the shared image and friend lists, then addThumbnails
 * builds a thumbnail row and picks the starting image. Pager swipes and thumbnail clicks both end
 * in setBackgroundImage, which shows the picture with a cached blurred background. A tap on the
 * pager while scrolled to the top calls toggleDetails, which animates between the main layout and
 * the details layout.
 */
package com.app.icrushiflushapp.profile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.PagerTestActivity;
import com.app.icrushiflushapp.adapters.MutualFriendsAdapter;
import com.app.icrushiflushapp.adapters.ProfileImagesPagerAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.custom.CirclePageIndicator;
import com.app.icrushiflushapp.custom.RoundedImageView;
import com.app.icrushiflushapp.custom.UnscrollableViewPager;
import com.app.icrushiflushapp.custom.pull_to_zoom.PullToZoomScrollViewEx;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.MutualFriendsModel;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.app.icrushiflushapp.utils.BlurCache;
import com.app.icrushiflushapp.utils.BlurUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host must be a PagerTestActivity, because onAttach, bindViews and toggleDetails all cast to
 * it; inflating views with hostActivity also needs onAttach to have run first.
 */
public class ProfileFragment2 extends BaseFragment {

    private static final String TAG = ProfileFragment2.class.getSimpleName();

    /**
     * Header height in pixels, set once after layout in setupHeaderHeight and passed to the
     * pull-to-zoom view.
     */
    private int headerHeight;

    private UnscrollableViewPager imagePager;
    private CirclePageIndicator pageIndicator;
    /**
     * Built in setupPager over the same profileImages list instance, so populateProfile must call
     * notifyDataSetChanged after changing that list.
     */
    private android.support.v4.view.PagerAdapter pagerAdapter;

    private ImageView expandImage;

    /**
     * zoomView is the pull-to-zoom header holding the pager and indicator; imagesLayout is the
     * thumbnail strip that toggleDetails slides away.
     */
    private View imagesLayout,zoomView;

    private LinearLayout mainLayout,connectionLayout;

    /**
     * spacerImage is not part of this fragment's layout; it is taken from the host activity.
     * setupHeaderHeight sizes it and toggleDetails shows it.
     */
    private ImageView profilePic, spacerImage, fullImage, patchImage, friendsIcon, locationIcon,backgroundImage,largeProfileImage;

    private PullToZoomScrollViewEx pullToZoomView;

    private TextView nameText, ageText, locationText,friendCountText;

    /**
     * Backs MutualFriendsAdapter. populateProfile clears and refills it in place, so the adapter
     * keeps a valid reference to it.
     */
    private List<MutualFriendsModel> mutualFriends = new ArrayList<MutualFriendsModel>();

    private MutualFriendsAdapter mutualFriendsAdapter;

    private LinearLayout galleryLayout,progressLayout;

    /**
     * Entry i matches profileImages entry i and also has view id i; selectImage indexes this list
     * by pager position.
     */
    private List<RoundedImageView> thumbnailViews = new ArrayList<RoundedImageView>();

    /**
     * Assigned in bindViews before initDetailViews so the pager adapter receives this instance;
     * after that it is only changed in place.
     */
    private List<ProfileImagesModel> profileImages;

    private int selectedIndex = -1;

    /**
     * profileImageUrl is the URL of the image flagged as the profile image, currentImageUrl is the
     * image first shown, and selectedImageUrl is the one picked by a thumbnail click.
     */
    private String profileImageUrl, selectedImageUrl, userId, currentImageUrl;


    /**
     * dataLoaded becomes true once a non-null model is bound; viewCreated is true from the end of
     * bindViews until onDestroyView.
     */
    boolean dataLoaded = false, viewCreated = false;

    /**
     * Scroll content of the pull-to-zoom view; setBackgroundImage puts the blurred image on its
     * background.
     */
    private View contentView;

    private FacesModel faceModel;

    private View rootView;

    /**
     * Read from the "clickedWhat" argument (default 0). It selects the progress tint, the host
     * callback in notifyActivityPage and the analytics branch for thumbnail clicks.
     */
    private int clickedWhat;

    private TextView statusText, userNameText, userAgeText, lastSeenText, mutualCountText;

    private RelativeLayout detailsLayout, moreLayout;

    RelativeLayout bottomLayout;

    private RecyclerView friendsRecycler;

    /**
     * Set to false when toggleDetails starts and to true when its last animation phase ends.
     */
    private boolean transitionDone;

    private PagerTestActivity hostActivity;

    /**
     * Milliseconds used for every toggleDetails animation.
     */
    final int animationDuration = 300;

    public ProfileFragment2() {
    }

    public String getUserId() {
        // Null until populateProfile has run with a non-null model.
        return userId;
    }

    public String getProfileImageUrl() {
        // Null until addThumbnails finds an image flagged as the profile image.
        return profileImageUrl;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        hostActivity = (PagerTestActivity) activity;
    }

    /**
     * Public entry point for delivering the profile after the view exists. It touches
     * progressLayout and the text views, so it must not run before bindViews. A null model shows
     * an alert instead, and the progress layout is hidden in both cases.
     */
    public void bindFaceModel(final FacesModel facesModel) {
        this.faceModel = facesModel;
        if (getArguments() != null) {
            // When arguments exist, their value, or 0 if the key is absent, replaces any value set
            // earlier through setClickedWhat.
            this.clickedWhat = getArguments().getInt("clickedWhat", 0);
        }
        if (faceModel == null) {
            AdHelper.showAlert(hostActivity, "No data found for this user!");
        } else {
            populateProfile(faceModel);
            dataLoaded = true;
        }
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root layout's own layout params from XML are not
        // applied. Keeping it in rootView lets bindViews and toggleDetails reach it later.
        rootView = inflater.inflate(R.layout.fragment_face_new2, null);
        return rootView;
    }

    /**
     * Stores the value and immediately tells the host activity which actions to enable or disable.
     */
    public void setClickedWhat(int clickedWhat) {
        this.clickedWhat = clickedWhat;
        notifyActivityPage();
    }

    /**
     * Values 100 and 400 both call enableCrushIfMutual, 200 calls disableFlush and 300 calls
     * enableCrushChat. Any other value, or a detached fragment, does nothing.
     */
    private void notifyActivityPage(){
        if (hostActivity != null) {
            if (clickedWhat == 100) {
                hostActivity.enableCrushIfMutual();
            } else if (clickedWhat == 200) {
                hostActivity.disableFlush();
            }else if (clickedWhat == 300) {
                hostActivity.enableCrushChat();
            }
            else if (clickedWhat == 400) {
                hostActivity.enableCrushIfMutual();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are required here; a fragment created without them fails with a
        // NullPointerException at this line.
        this.clickedWhat = getArguments().getInt("clickedWhat", 0);
        faceModel = (FacesModel) getArguments().getSerializable("PROFILE_MODEL");
        if (faceModel!=null){
            dataLoaded = true;
        }
        // Uses the rootView field kept from onCreateView, which is the same view as the parameter.
        bindViews(rootView);
    }

    /**
     * The order of steps is load-bearing. progressLayout, the text views and pullToZoomView must
     * be found before initDetailViews attaches the zoom and content views to pullToZoomView.
     * profileImages must exist before setupPager builds its adapter. Only then are the host
     * notified and the model bound.
     */
    private void bindViews(View rootView) {
        backgroundImage = (ImageView) rootView.findViewById(R.id.background);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.mProgressProfile);
        progressLayout.setVisibility(View.VISIBLE);

        // Tints the progress spinner by clickedWhat; 400, 500 and any other value keep the default
        // tint.
        if (clickedWhat == 100) {
            ProgressBar pg = ((ProgressBar) rootView.findViewById(R.id.pg));
            pg.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_pink), android.graphics.PorterDuff.Mode.SRC_IN);
        } else if (clickedWhat  == 200) {
            ProgressBar pg = ((ProgressBar) rootView.findViewById(R.id.pg));
            pg.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_blue), android.graphics.PorterDuff.Mode.SRC_IN);
        }else if (clickedWhat == 300){
            ProgressBar pg = ((ProgressBar) rootView.findViewById(R.id.pg));
            pg.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_green), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (clickedWhat == 100) {
            ProgressBar pg = ((ProgressBar) rootView.findViewById(R.id.pg));
            pg.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_purple), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        profilePic = (ImageView) rootView.findViewById(R.id.img_profile_pic);
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMore);
        imagesLayout = rootView.findViewById(R.id.layoutImages);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.layoutMain);

        // Taken from a separately inflated header layout with hostActivity as context; thumbnail
        // clicks load the chosen image into it.
        largeProfileImage = (ImageView)LayoutInflater.from(hostActivity).inflate(R.layout.listview_header,null).findViewById(R.id.imgProfileLarge);

        //Header View XMl......
        friendsIcon = (ImageView) rootView.findViewById(R.id.imgFrnds);
        locationIcon= (ImageView) rootView.findViewById(R.id.imgLoc);
        friendCountText  = (TextView) rootView.findViewById(R.id.txtFrndCount);
        fullImage = (ImageView) rootView.findViewById(R.id.layoutFull);
        patchImage = (ImageView) rootView.findViewById(R.id.layoutPatch);
        nameText = (TextView) rootView.findViewById(R.id.txt_profile_person_name);
        ageText = (TextView) rootView.findViewById(R.id.txt_profile_person_age);
        locationText = (TextView) rootView.findViewById(R.id.txt_profile_person_location);
        AppUtils.applyRegularFont(getActivity(), friendCountText);
        AppUtils.applyRegularFont(getActivity(), nameText);
        AppUtils.applyRegularFont(getActivity(), ageText);
        AppUtils.applyRegularFont(getActivity(), locationText);

        // Cast to ImageView; the host's details bottom layout must therefore be an ImageView.
        spacerImage = (ImageView) ((PagerTestActivity)getActivity()).getDetailsBottomLayout();

        galleryLayout = (LinearLayout) rootView.findViewById(R.id.gallery_profile_images);

        profileImages = new ArrayList<ProfileImagesModel>();
        pullToZoomView = (PullToZoomScrollViewEx) rootView.findViewById(R.id.scroll_view);

        initDetailViews();

        setClickedWhat(clickedWhat);

        // With a model from the arguments, bindFaceModel fills the views and hides the progress
        // layout. Without one, populateProfile(null) below does nothing and the progress layout
        // stays visible until bindFaceModel is called later.
        if(faceModel!=null){
            bindFaceModel(faceModel);
        }

        viewCreated = true;

        if(!dataLoaded){
            populateProfile(faceModel);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because profilePic is found in bindViews during onViewCreated, which comes
        // before onActivityCreated.
        setupHeaderHeight();
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * Builds the two pieces the pull-to-zoom view needs. The zoom view gets the image pager first,
     * then the content view is inflated and its text views, fonts and friends list are set up.
     * Both are then handed to pullToZoomView. The friends icon, location icon and count text are
     * looked up again in rootView, returning the same views bindViews found.
     */
    private void initDetailViews() {
        zoomView = LayoutInflater.from(hostActivity).inflate(R.layout.profile_zoom_view, null, false);
        setupPager(zoomView);
        contentView = LayoutInflater.from(hostActivity).inflate(R.layout.profile_content_view, null, false);
        expandImage = (ImageView) contentView.findViewById(R.id.imgExpand);
        detailsLayout = (RelativeLayout) contentView.findViewById(R.id.layoutDetails);
        friendsIcon = (ImageView) rootView.findViewById(R.id.imgFrnds);
        locationIcon = (ImageView) rootView.findViewById(R.id.imgLoc);
        friendCountText  = (TextView) rootView.findViewById(R.id.txtFrndCount);
        userNameText = (TextView) contentView.findViewById(R.id.txtUserName);
        userAgeText = (TextView) contentView.findViewById(R.id.txtUserAge);
        statusText = (TextView) contentView.findViewById(R.id.txtUserStatus);
        lastSeenText = (TextView) contentView.findViewById(R.id.txtLastSeen);
        mutualCountText = (TextView) contentView.findViewById(R.id.txtMutualCount);
        AppUtils.applyRegularFont(getActivity(), userNameText);
        AppUtils.applyRegularFont(getActivity(), userAgeText);
        AppUtils.applyRegularFont(getActivity(), statusText);
        AppUtils.applyRegularFont(getActivity(), lastSeenText);
        AppUtils.applyRegularFont(getActivity(), friendCountText);
        AppUtils.applyRegularFont(getActivity(), mutualCountText);

        connectionLayout = (LinearLayout) contentView.findViewById(R.id.layoutConnection);
        friendsRecycler = (RecyclerView) contentView.findViewById(R.id.recyclerFriends);
        // The adapter gets the mutualFriends list itself, so later refills only need
        // notifyDataSetChanged.
        mutualFriendsAdapter = new MutualFriendsAdapter(hostActivity, mutualFriends);
        friendsRecycler.setAdapter(mutualFriendsAdapter);
        // Horizontal list, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        friendsRecycler.setLayoutManager(layoutManager);



        pullToZoomView.setZoomView(zoomView);
        pullToZoomView.setScrollContentView(contentView);
        // Parallax makes the zoom header move at a different speed from the content while
        // scrolling.
        pullToZoomView.setParallax(true);
    }

    /**
     * Connects the pager, its circle indicator and the thumbnails. The adapter uses the child
     * fragment manager and the shared profileImages list. A page change is routed to selectImage
     * so the thumbnail highlight and blurred background follow the pager. The tap-to-toggle touch
     * handling is installed last.
     */
    private void setupPager(View zoomView) {
        imagePager = (UnscrollableViewPager) zoomView.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) zoomView.findViewById(R.id.indicator);
        pagerAdapter = new ProfileImagesPagerAdapter(getChildFragmentManager(), profileImages);
        imagePager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(imagePager);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectImage indexes thumbnailViews by this position, so it relies on
                // addThumbnails having built one thumbnail per page.
                selectImage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupTouchListener();
    }

    private void setupHeaderHeight() {
        // Waits for a layout pass so profilePic has a real height; the listener removes itself in
        // finally, so it runs once even if the body throws.
        profilePic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                try {
                    // Example: a 900 px picture with bottomPanelOffsetPx 150 gives headerHeight 750. On a
                    // 1920 px screen the spacer then becomes 1170 px tall.
                    headerHeight = profilePic.getHeight() - PagerTestActivity.bottomPanelOffsetPx;
                    pullToZoomView.setHeaderViewHeight(headerHeight);

                    // The spacer gets whatever screen height the header leaves, written straight
                    // into its existing layout params.
                    if (getResources() != null) {
                        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                        int height = displaymetrics.heightPixels;
                        int detailsHeight = height - headerHeight;
                        spacerImage.getLayoutParams().height = detailsHeight;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older releases
                    // only have the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        profilePic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        profilePic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Adds one thumbnail per image to galleryLayout and thumbnailViews. It reads
     * profileImages.get(i) while looping over images, so the argument must be profileImages.
     * Earlier thumbnails are cleared first, so a second call does not append another set.
     */
    private void addThumbnails(List<ProfileImagesModel> images) {
        thumbnailViews.clear();
        galleryLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View view = hostActivity.getLayoutInflater().inflate(R.layout.layout_list_item, null);
            final RoundedImageView thumbnail = (RoundedImageView) view.findViewById(R.id.imgThumb);
            // The view id stores the list index; the click handler and setSelectedItem read it
            // back to find the matching image and pager page.
            thumbnail.setId(i);

            thumbnailViews.add(thumbnail);
            // The click listener is attached from a posted Runnable rather than inside the loop,
            // so a thumbnail accepts clicks only after that Runnable has run on the main thread.
            thumbnail.post(new Runnable() {
                @Override
                public void run() {
                    thumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {

                            // Every listed value from 100 to 500 logs the same event; any other
                            // clickedWhat logs nothing.
                            if (clickedWhat == 100) {
                                AnalyticsTracker.trackEvent(getString(R.string.log_click_thumbnail_faces), false);
                            } else if (clickedWhat == 200) {
                                AnalyticsTracker.trackEvent(getString(R.string.log_click_thumbnail_faces), false);
                            }
                            else if (clickedWhat == 400) {
                                AnalyticsTracker.trackEvent(getString(R.string.log_click_thumbnail_faces), false);
                            }
                            else if (clickedWhat == 300) {
                                AnalyticsTracker.trackEvent(getString(R.string.log_click_thumbnail_faces), false);
                            }
                            else if (clickedWhat == 500) {
                                AnalyticsTracker.trackEvent(getString(R.string.log_click_thumbnail_faces), false);
                            }
                            // Highlights only the clicked thumbnail, then loads its image twice.
                            // The first load goes into a Target whose callback applies the picture
                            // and blur. The second goes into largeProfileImage. Finally the pager
                            // moves to the same index.
                            clearThumbnailSelection();
                            selectedImageUrl = profileImages.get(thumbnail.getId()).getImageUrl4();
                            clickedView.setSelected(true);

                            profilePic.setTag(profileImages.get(thumbnail.getId()).getImageUrl4());
                            ICrushIFlushApp.getPicasso().load(profileImages.get(thumbnail.getId()).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(hostActivity)).into(new Target() {

                                @Override
                                public void onPrepareLoad(Drawable drawable) {
                                }

                                @Override
                                public void onBitmapFailed(Drawable drawable) {
                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Log.e("position ","jordan : item position 1 ");
                                    // Reads selectedImageUrl when the bitmap arrives, not when the
                                    // click happened, so the blur cache key follows the most
                                    // recent click.
                                    setBackgroundImage(bitmap,selectedImageUrl);
                                }
                            });

                            ICrushIFlushApp.getPicasso().load(profileImages.get(thumbnail.getId()).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(hostActivity)).into(largeProfileImage);
                            setSelectedItem(thumbnail.getId());
                        }
                    });
                }
            });

            // Thumbnails use the translucent face placeholder while loading, and each thumbnail's
            // tag holds its image URL.
            ICrushIFlushApp.getPicasso().load(profileImages.get(i).getImageUrl4()).placeholder(AppUtils.getFaceTransDrawable(hostActivity)).into(thumbnail);
            thumbnail.setTag(profileImages.get(i).getImageUrl4());

            // When several images are flagged as the profile image, each is marked selected, and
            // the last one wins for profileImageUrl, currentImageUrl and the pager position.
            if (profileImages.get(i).isProfileImage()) {
                // faceModel must be non-null here, since its nickname is read for the log.
                Log.e("selected ","jordan get selected position item "+ i + faceModel.getNickName());
                thumbnail.setSelected(true);
                profileImageUrl = profileImages.get(i).getImageUrl4();
                currentImageUrl = profileImages.get(i).getImageUrl4();

                ICrushIFlushApp.getPicasso().load(profileImages.get(i).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(hostActivity)).into(profilePic, new com.squareup.picasso.Callback() {

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                        // Assumes Picasso left a BitmapDrawable in profilePic; any other drawable
                        // type throws ClassCastException inside this callback.
                        setBackgroundImage(((BitmapDrawable) profilePic.getDrawable()).getBitmap(),currentImageUrl);
                    }
                });
                setSelectedItem(thumbnail.getId());
            }
            // Overwritten on every pass; the block after the loop sets the final tag.
            profilePic.setTag(profileImages.get(i).getImageUrl4());
            galleryLayout.addView(view);
        }

        // After the loop: if a URL is known, it becomes profilePic's tag. Otherwise the first
        // thumbnail is selected and image 0 is loaded. With no images neither branch runs.
        // currentImageUrl is not reset at the start, so a value left from an earlier call also
        // takes the first branch.
        if (currentImageUrl != null) {
            profilePic.setTag(currentImageUrl);
        } else if (thumbnailViews != null && thumbnailViews.size() >0) {
            (thumbnailViews.get(0)).setSelected(true);
            currentImageUrl = profileImages.get(0).getImageUrl4();
            ICrushIFlushApp.getPicasso().load(profileImages.get(0).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(getActivity())).into(profilePic, new com.squareup.picasso.Callback() {

                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                    setBackgroundImage(((BitmapDrawable) profilePic.getDrawable()).getBitmap(),currentImageUrl);
                }
            });
            setSelectedItem(0);
        }

    }

    /**
     * Shows the bitmap as profile picture and sets a blurred copy of it, cached by file name, as background.
     *
     * @param bitmap the loaded image
     * @param currentImageUrl url of the image, its last path segment is the cache key
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundImage(Bitmap bitmap,String currentImageUrl) {
        profilePic.setImageBitmap(bitmap);
        try {
            // Example: "a/b/pic.jpg" splits into "a", "b" and "pic.jpg", so the cache key is
            // "pic.jpg". A URL with no slash is its own key.
            String[] segments = currentImageUrl.split("/");
            String filePath = segments[segments.length-1];
            Log.e("jordan"," jordan file path "+filePath);
            // Called before every lookup, so the cache is ready even on the first image.
            BlurCache.initCache();
            // Cache hit: the stored blurred bitmap goes into fullImage and onto contentView's
            // background; setBackgroundDrawable is the pre-API-16 equivalent of setBackground.
            if(BlurCache.hasBitmap(filePath)){
                Bitmap cache = BlurCache.loadBitmap(filePath);
                fullImage.setImageBitmap(cache);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    contentView.setBackgroundDrawable(new BitmapDrawable(ICrushIFlushApp.getInstance().getResources(), cache));
                } else {
                    contentView.setBackground(new BitmapDrawable(ICrushIFlushApp.getInstance().getResources(), cache));
                }
            }else{
                // Cache miss: the bitmap is drawn into backgroundImage to get its drawing cache.
                // The raw bitmap is used if that cache is null. The result is passed through
                // cropBottomThirdAlt, then BlurUtils blurs it into both views under the same key.
                backgroundImage.setImageBitmap(bitmap);
                backgroundImage.buildDrawingCache();
                Bitmap drawingCache = backgroundImage.getDrawingCache();
                if (drawingCache == null)
                    drawingCache = bitmap;
                Bitmap newBitmap = AppUtils2.cropBottomThirdAlt(drawingCache);

                BlurUtils.setBlurredBackground(newBitmap, fullImage, contentView, filePath);
            }
        } catch (Exception ignored) {
            BlurUtils.setBlurredBackgroundFaded(bitmap, fullImage);
            BlurUtils.setBlurredBackgroundFaded(bitmap, contentView);
        }
    }

    /**
     * Called for pager page changes. It highlights thumbnail position only, loads that image and
     * applies it with the URL of the same position. A position beyond thumbnailViews throws
     * IndexOutOfBoundsException.
     */
    private void selectImage(final int position) {
        clearThumbnailSelection();

        (thumbnailViews.get(position)).setSelected(true);

        ICrushIFlushApp.getPicasso().load(profileImages.get(position).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(hostActivity)).into(new Target() {

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.e("position ","jordan : item position 1 ");
                setBackgroundImage(bitmap,profileImages.get(position).getImageUrl4());
            }
        });
    }

    /**
     * Notifies the adapter before setCurrentItem so the pager sees the current page count; the
     * position should be below that count. faceModel must be non-null for the log line.
     */
    private void setSelectedItem(int position) {
        Log.e("setSelectedItem ","jordan get selected position item "+ position + faceModel.getNickName());
        pagerAdapter.notifyDataSetChanged();
        imagePager.setCurrentItem(position);
    }

    /**
     * A null model does nothing. The friend and image lists are replaced only when the model's
     * arrays are non-null and non-empty, so an empty array leaves earlier contents in place. With
     * fewer than two images the page indicator is hidden.
     */
    private void populateProfile(FacesModel facesModel) {
        if (facesModel != null) {
            userId = facesModel.getUserId();
            faceModel = facesModel;


            if (faceModel.getLstMutualFriends() != null && faceModel.getLstMutualFriends().length > 0) {
                mutualFriends.clear();
                mutualFriends.addAll(Arrays.asList(faceModel.getLstMutualFriends()));
                mutualFriendsAdapter.notifyDataSetChanged();
            }
            if (faceModel.getLstProfileImages() != null && faceModel.getLstProfileImages().length > 0) {
                profileImages.clear();
                profileImages.addAll(Arrays.asList(faceModel.getLstProfileImages()));
                pagerAdapter.notifyDataSetChanged();

                if (profileImages.size() < 2) {
                    pageIndicator.setVisibility(View.GONE);
                }
            }
            // Names longer than R.integer.maximum are cut to that many characters and followed by
            // "...". For example, with a maximum of 10, a 14-character nickname shows its first 10
            // characters plus "...". When the nickname contains the stored "vipChar" preference,
            // the cut prefix is passed through removeVipChar and wrapped in that character on both
            // sides.
            if (faceModel.getNickName() != null && faceModel.getNickName().length() > hostActivity.getResources().getInteger(R.integer.maximum)) {
                if (PrefsStore.getString("vipChar") != null && faceModel.getNickName().contains(PrefsStore.getString("vipChar"))) {
                    AppUtils.logMessage("Vip","removing vip char");
                    String name = AppUtils.removeVipChar(faceModel.getNickName().substring(0, getActivity().getResources().getInteger(R.integer.maximum)));AppUtils.logMessage("Vip","Name =  "+PrefsStore.getString("vipChar")+name+"..."+PrefsStore.getString("vipChar"));
                    nameText.setText(PrefsStore.getString("vipChar")+name+"..."+PrefsStore.getString("vipChar"));
                    userNameText.setText(PrefsStore.getString("vipChar")+name+"..."+PrefsStore.getString("vipChar"));
                } else {
                    AppUtils.logMessage("Vip","no vip char");
                    nameText.setText(faceModel.getNickName().substring(0, getActivity().getResources().getInteger(R.integer.maximum)) + "...");
                    userNameText.setText(faceModel.getNickName().substring(0,  getActivity().getResources().getInteger(R.integer.maximum)) + "...");
                }
            } else {
                nameText.setText(faceModel.getNickName());
                userNameText.setText(faceModel.getNickName());
            }
            ageText.setText(faceModel.getAppendedAge());
            userAgeText.setText(faceModel.getAppendedAge());
            lastSeenText.setText(faceModel.getLastSeen());
            statusText.setText(faceModel.getAboutMe());
            // Text is set only for a non-empty location; otherwise the icon becomes INVISIBLE,
            // which keeps its space, and locationText keeps its previous text.
            if(!TextUtils.isEmpty(faceModel.getLocation())){
            locationText.setText(faceModel.getLocation());
                locationIcon.setVisibility(View.VISIBLE);
            }else{
                locationIcon.setVisibility(View.INVISIBLE);
            }
            // With mutual friends, the connection layout, both counts, an enabled friends icon and
            // the expand arrow are shown. With none, the count reads "0" and the icon stays
            // visible but disabled. The expand arrow then appears only when the status set just
            // above is longer than 120 characters.
            if (faceModel.getCountMutualFriends() > 0) {
                connectionLayout.setVisibility(View.VISIBLE);
                mutualCountText.setText(String.valueOf(faceModel.getCountMutualFriends()));
                friendCountText.setText(String.valueOf(faceModel.getCountMutualFriends()));
                friendsIcon.setVisibility(View.VISIBLE);
                friendsIcon.setEnabled(true);
                expandImage.setVisibility(View.VISIBLE);
            }
            else{
                friendCountText.setText("0");
                friendsIcon.setEnabled(false);
                friendsIcon.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(statusText.getText()) && statusText.getText().length()>120){
                    expandImage.setVisibility(View.VISIBLE);
                }
            }
            // Runs even when the model had no images, rebuilding the thumbnails from whatever
            // profileImages already holds.
            addThumbnails(profileImages);
        }
    }

    public boolean isMoreLayoutVisible(){
        // moreLayout is visible after toggleDetails has opened the details state.
        return moreLayout.getVisibility()==View.VISIBLE;
    }

    // Animates the scroll view back to the top; returns true only if it was already there.
    public boolean scrollToTop() {
        boolean scrollAtTop = false;

        if(!pullToZoomView.isScrolledToTop()) {


            ValueAnimator move;
            View currentView = pullToZoomView.getPullRootView();
            int start = currentView.getScrollY();
            int end = 0;
            // Animates the pull root's scrollY from its current value to 0 over 200 ms. The method
            // returns false meanwhile, so the touch listener ignores touches until the view is
            // already at the top.
            move = ValueAnimator.ofInt(start,end);
            move.setDuration(200);

            ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {


                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    pullToZoomView.getPullRootView().setScrollY((Integer) valueAnimator.getAnimatedValue());
                }
            };
            move.addUpdateListener(animatorUpdateListener);
            move.start();
        } else {
            scrollAtTop = true;
        }

        return scrollAtTop;
    }

    /**
     * Switches between two states depending on whether mainLayout is visible. Opening slides and
     * fades the thumbnail strip down, moves the blurred images down by a 20 dp offset, then swaps
     * mainLayout for moreLayout and slides detailsLayout up from below. Closing slides
     * detailsLayout down, then swaps the layouts back and reverses the strip and image moves. The
     * host's detail state is toggled first in both cases.
     */
    public void toggleDetails() {
        transitionDone = false;

        hostActivity.toggleDetailState();

        final View actionsLayout = ((PagerTestActivity)getActivity()).getActionsLayout();

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomView);
        final ImageView blurrImage = (ImageView) rootView.findViewById(R.id.blurrImage);

        // 20 dp converted to pixels by AppUtils2.dpToPx; the blurred background images move by
        // this amount in both directions.
        final float offset = AppUtils2.dpToPx(20f, getActivity());
        if (mainLayout.getVisibility() == View.VISIBLE) {
            int bottomBarYDown = ((ViewGroup) bottomLayout.getParent()).getHeight() - bottomLayout.getTop();
            // Distance that takes the strip to the top of the actions bar. For example, with a
            // parent height of 1800, an actions layout of 200 and a strip top of 1400, the strip
            // moves down by 200 px.
            int imagesYDown = ((ViewGroup) imagesLayout.getParent()).getHeight() - actionsLayout.getHeight() - imagesLayout.getTop();

            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(imagesLayout, "translationY", 0, imagesYDown).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(imagesLayout, "alpha", 1, 0).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(fullImage, "translationY", 0, offset).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(patchImage, "translationY", 0, offset).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(blurrImage, "translationY", 0, offset).setDuration(animationDuration));

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            ValueAnimator sizeAnimator = ValueAnimator.ofInt(layoutParams.height, layoutParams.height - (int)AppUtils2.dpToPx(20f, getActivity()));
            sizeAnimator.setDuration(animationDuration);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                    bottomLayout.requestLayout();
                    Log.e("layoyt height","jordan lee :  layout height " + layoutParams.height );
                    bottomLayout.invalidate();
                    bottomLayout.setLayoutParams(layoutParams);
                }
            });

            set.start();
            set.setInterpolator(new DecelerateInterpolator());

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The zoom header is made visible as soon as the opening animation starts.
                    zoomView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Layouts are swapped only after the strip has left, so the details state
                    // appears once the first phase ends.
                    mainLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);

                    blurrImage.setVisibility(View.VISIBLE);
                    spacerImage.setVisibility(View.VISIBLE);


                    // The distance from detailsLayout's top to its parent's bottom; starting at
                    // that offset puts it just below the parent before it slides up into place
                    // while fading from 0.5 to 1.
                    int detailsYUp = ((ViewGroup) detailsLayout.getParent()).getHeight() - detailsLayout.getTop();
                    AnimatorSet set2 = new AnimatorSet();
                    set2.playTogether(
                            ObjectAnimator.ofFloat(detailsLayout, "translationY", detailsYUp, 0).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(detailsLayout, "alpha", 0.5f, 1).setDuration(animationDuration));
                    set2.setInterpolator(new DecelerateInterpolator());
                    set2.start();
                    set2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Opening counts as done only after the second phase finishes.
                            transitionDone = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            // Closing uses the same distance in reverse, moving detailsLayout from its place to
            // just below the parent.
            int detailsYDown = ((ViewGroup) detailsLayout.getParent()).getHeight() - detailsLayout.getTop();
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(detailsLayout, "translationY", 0, detailsYDown).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(detailsLayout, "alpha", 0.5f, 1).setDuration(animationDuration));
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Closing is marked done at the end of its first phase, before the strip has
                    // slid back.
                    transitionDone = true;
                    moreLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);

                    blurrImage.setVisibility(View.GONE);
                    int bottomBarYDown = ((ViewGroup) bottomLayout.getParent()).getHeight() - bottomLayout.getTop();
                    // Measured after mainLayout is visible again, so the strip's return distance
                    // uses its current layout.
                    int imagesYDown = ((ViewGroup) imagesLayout.getParent()).getHeight() - actionsLayout.getHeight() - imagesLayout.getTop();

                    AnimatorSet set2 = new AnimatorSet();
                    set2.playTogether(
                            ObjectAnimator.ofFloat(imagesLayout, "translationY", imagesYDown, 0).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(imagesLayout, "alpha", 0.5f, 1).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(blurrImage, "translationY", offset, 0).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(fullImage, "translationY", offset, 0).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(patchImage, "translationY", offset, 0).setDuration(animationDuration));
                    set2.setInterpolator(new DecelerateInterpolator());
                    set2.start();

                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    ValueAnimator sizeAnimator = ValueAnimator.ofInt(layoutParams.height, layoutParams.height + (int)AppUtils2.dpToPx(20f, getActivity()));
                    sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                            bottomLayout.requestLayout();
                            bottomLayout.invalidate();
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    });

                    blurrImage.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }


    }

    private void clearThumbnailSelection() {
        // Clears the highlight on every thumbnail; callers then select exactly one.
        for (ImageView imageView : thumbnailViews) {
            imageView.setSelected(false);
        }
    }


    /**
     * Turns a short tap on the pager into toggleDetails. scrollToTop runs on every event, so a
     * touch while the view is scrolled starts the scroll-up animation and is not handled. At the
     * top, a down then up counts as a tap only when both axes moved less than 50 px. For example,
     * down at (100,200) and up at (140,230) toggles, while up at (160,200) does not. Returning
     * false for anything else leaves swipes to the pager.
     */
    private void setupTouchListener() {
        imagePager.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            private int threshold = 50;


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = false;
                if (scrollToTop()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            boolean inRangeX = startX + threshold > event.getX() && startX - threshold < event.getX();
                            boolean inRangeY = startY + threshold > event.getY() && startY - threshold < event.getY();
                            if (inRangeX && inRangeY) {
                                toggleDetails();
                                handled = true;
                            }
                            break;
                    }
                }
                return handled;
            }
        });
    }


    /**
     * Copies the blurred bitmap from fullImage into the host's full gifting image when it is a
     * BitmapDrawable. Exceptions, such as calling this while detached, are printed and otherwise
     * ignored.
     */
    public void applyBlurToActivity(){
        try {
        if(fullImage.getDrawable()!=null && fullImage.getDrawable()instanceof BitmapDrawable) {
            ((PagerTestActivity) getActivity()).getFullGiftingImage().setImageBitmap(
                    ((BitmapDrawable) fullImage.getDrawable()).getBitmap());
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
