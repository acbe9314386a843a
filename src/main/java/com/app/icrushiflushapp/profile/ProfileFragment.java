/*
 * Displays one user's profile from a FacesModel read from the fragment arguments. The layout has
 * an image pager with a tappable thumbnail strip, name, age and location fields, and a details
 * panel with a mutual-friends list, all inside a pull-to-zoom scroll view. onViewCreated reads the
 * model, and initViews wires the views and hands the shared profileImages and mutualFriends lists
 * to their adapters. bindUserData then refills those lists in place and builds the thumbnails.
 * Each chosen image goes through showProfileImage, which shows it and sets a blurred backdrop. A
 * tap on the pager, once the scroll view is at the top, calls toggleDetailsView, which animates
 * between the main and more layouts. The host activity must be a HomeActivity.
 */
package com.app.icrushiflushapp.profile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.adapters.MutualFriendsAdapter;
import com.app.icrushiflushapp.adapters.ProfileImagesPagerAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.custom.CirclePageIndicator;
import com.app.icrushiflushapp.custom.RoundedImageView;
import com.app.icrushiflushapp.custom.UnscrollableViewPager;
import com.app.icrushiflushapp.custom.pull_to_zoom.PullToZoomScrollViewEx;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.MutualFriendsModel;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.app.icrushiflushapp.utils.BlurCache;
import com.app.icrushiflushapp.utils.BlurUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Profile fragment showing the user details. This involves three main views - Profile Images, Details Views and Mutual
 * friends horizontal list.
 * The view switches between two modes - the main layout and the more layout.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ProfileFragment.class.getSimpleName();
    private ImageView profilePic;
    private LinearLayout imagesGallery;
    private ImageView backgroundImage;
    /**
     * Thumbnail views in the same order as profileImages. Each thumbnail's view id is its index,
     * so thumbnails.get(i) and profileImages.get(i) describe the same image.
     */
    private List<RoundedImageView> thumbnails = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    /**
     * URL of the image last chosen by a thumbnail tap. The asynchronous Target reads it when its
     * bitmap arrives, so the blur cache key is taken from the value at that moment.
     */
    private String currentImageUrl;
    private TextView nameText;
    private TextView ageText;
    private TextView locationText;
    /**
     * initPager hands this exact list instance to ProfileImagesPagerAdapter. bindUserData
     * therefore refills it with clear and addAll, and the adapter sees the new items after
     * notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    private List<ProfileImagesModel> profileImages;
    private UnscrollableViewPager imagePager;
    private CirclePageIndicator pageIndicator;
    private View imagesView;
    private String userId;
    /**
     * URL of the image flagged isProfileImage(). It stays null when no image is flagged, because
     * the first-image fallback in populateThumbnails does not set it.
     */
    private String profileImageUrl;
    private ImageView homeBackground;
    private ImageView headerImage;
    private View rootView;
    private PullToZoomScrollViewEx scrollView;
    private RelativeLayout moreLayout;
    private LinearLayout mainLayout;
    private View zoomView;
    private View contentView;
    /**
     * Starts true. It is false while toggleDetailsView animates and is set back to true only by
     * the last phase's end listener. The pager's tap handler checks it, so taps during a
     * transition do not start another one.
     */
    private boolean transitionDone = true;
    /**
     * Profile picture height minus HomeActivity.bottomPanelOffsetPx, measured after the first
     * layout pass.
     */
    private int headerHeight;
    private TextView mutualCountText;
    private TextView userNameText;
    private TextView statusText;
    private TextView userAgeText;
    private TextView lastSeenText;
    /**
     * Same list instance that MutualFriendsAdapter wraps; bindUserData refills it in place.
     */
    private List<MutualFriendsModel> mutualFriends;
    private RecyclerView friendsRecycler;
    private MutualFriendsAdapter adapter;
    private RelativeLayout layoutDetails;
    private ImageView fullImage;
    private FacesModel profileModel;
    private ImageView patchView;
    private TextView friendCountText;
    private ImageView locationIcon;
    private ImageView friendsIcon;
    private LinearLayout connectionLayout;
    /**
     * Looked up again from rootView on each toggleDetailsView call.
     */
    RelativeLayout bottomView;

    private int selectedPosition = -1;

    /**
     * Duration in milliseconds used by the animations in toggleDetailsView.
     */
    final int animationDuration = 300;
    /**
     * URL of the image shown first: the flagged profile image, or else the first image. The
     * Picasso onSuccess callbacks read it when the load finishes.
     */
    private String selectedImageUrl;

    /**
     * Null until bindUserData runs with a non-null model.
     */
    public String getUserId() {
        return userId;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    /**
     * The list is created here, before any view exists, so initDetailViews can hand it to the
     * adapter.
     */
    public ProfileFragment() {
        mutualFriends = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Copies the blurred bitmap currently held by fullImage into HomeActivity's gifting image. It
     * does nothing when fullImage holds no BitmapDrawable, for example before the first blur is
     * set. Any exception, such as a host that is not a HomeActivity, is caught and printed.
     */
    public void updateHomeBackground(){
        try {
            if (fullImage.getDrawable() != null && fullImage.getDrawable() instanceof BitmapDrawable) {
                ((HomeActivity)getActivity()).getFullGiftingImage().setImageBitmap(((BitmapDrawable)fullImage.getDrawable()).getBitmap());
            }
        }catch (Exception  e){
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. The result is kept in rootView, which initViews and
        // toggleDetailsView later search.
        rootView = inflater.inflate(R.layout.fragment_face_new2, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are optional. Without them profileModel stays null and bindUserData leaves
        // every field empty.
        if (getArguments() != null) {
            profileModel = (FacesModel) getArguments().getSerializable("PROFILE_MODEL");
        }
        initViews(rootView);
    }

    /**
     * The order matters. profileImages must exist before initDetailViews, because initPager hands
     * it to the pager adapter. scrollView must be found before initDetailViews sets its zoom and
     * content views. bindUserData runs last, since it writes into all of these views and adapters.
     */
    private void initViews(View view) {
        backgroundImage = (ImageView) view.findViewById(R.id.background);
        profilePic = (ImageView) view.findViewById(R.id.img_profile_pic);
        moreLayout = (RelativeLayout) view.findViewById(R.id.layoutMore);
        imagesView = view.findViewById(R.id.layoutImages);
        mainLayout = (LinearLayout) view.findViewById(R.id.layoutMain);

        // The header layout is inflated but not attached here. headerImage only receives images
        // when a thumbnail is tapped.
        View listhead = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header, null);
        headerImage = (ImageView) listhead.findViewById(R.id.imgProfileLarge);
        fullImage = (ImageView) view.findViewById(R.id.layoutFull);
        patchView = (ImageView) view.findViewById(R.id.layoutPatch);

        nameText = (TextView) view.findViewById(R.id.txt_profile_person_name);
        ageText = (TextView) view.findViewById(R.id.txt_profile_person_age);
        locationText = (TextView) view.findViewById(R.id.txt_profile_person_location);
        AppUtils.applyRegularFont(getActivity(), nameText);
        AppUtils.applyRegularFont(getActivity(), ageText);
        AppUtils.applyRegularFont(getActivity(), locationText);

        // Casting the activity requires the host to be a HomeActivity.
        homeBackground = (ImageView) ((HomeActivity) getActivity()).getDetailsBottomView();

        imagesGallery = (LinearLayout) view.findViewById(R.id.gallery_profile_images);
        profileImages = new ArrayList<>();

        scrollView = (PullToZoomScrollViewEx) view
                .findViewById(R.id.scroll_view);

        initDetailViews();
        // Posted so it runs after layout, when profilePic has a real height; before layout
        // getHeight() returns 0. For example, a 1200px picture and a 200px bottomPanelOffsetPx
        // give headerHeight 1000. On a 1920px-tall display, homeBackground is then sized to 920px.
        profilePic.post(new Runnable() {
            @Override
            public void run() {
                // The catch absorbs failures when the fragment or its views are gone by the time
                // the posted task runs.
                try {
                    headerHeight = profilePic.getHeight() - HomeActivity.bottomPanelOffsetPx;
                    scrollView.setHeaderViewHeight(headerHeight);
                    if (getResources() != null) {
                        homeBackground.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels - headerHeight;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        bindUserData(profileModel);
    }

    /**
     * Builds the two children of the pull-to-zoom view. The zoom view holds the image pager and
     * the content view holds the details and the mutual-friends list. friendsIcon, locationIcon
     * and friendCountText come from rootView, not contentView, because they sit in the main
     * layout.
     */
    private void initDetailViews() {
        zoomView = LayoutInflater.from(getActivity()).inflate(
                R.layout.profile_zoom_view, null, false);
        initPager(zoomView);
        contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.profile_content_view, null, false);
        // expandImage is declared further down the class. bindUserData shows it when there are
        // mutual friends or a long status.
        expandImage = (ImageView) contentView.findViewById(R.id.imgExpand);
        layoutDetails = (RelativeLayout) contentView.findViewById(R.id.layoutDetails);

        friendsIcon = (ImageView) rootView.findViewById(R.id.imgFrnds);
        locationIcon = (ImageView) rootView.findViewById(R.id.imgLoc);
        friendCountText = (TextView) rootView.findViewById(R.id.txtFrndCount);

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
        // The adapter wraps the shared mutualFriends list, so the refill in bindUserData needs
        // only notifyDataSetChanged.
        adapter = new MutualFriendsAdapter(getActivity(), mutualFriends);
        friendsRecycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        friendsRecycler.setLayoutManager(layoutManager);

        // The pager becomes the zoom view that stretches when the user pulls down, and parallax
        // moves it at a different rate from the content while scrolling.
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        scrollView.setParallax(true);
    }

    /**
     * Sets up the image pager, its dot indicator and its touch handling. Page changes call
     * selectImage, which keeps the thumbnail highlight and the blurred backdrop matched to the
     * visible page.
     */
    private void initPager(View view) {
        imagePager = (UnscrollableViewPager) view.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        // Given the child fragment manager, so any page fragments the adapter creates are nested
        // under this fragment.
        pagerAdapter = new ProfileImagesPagerAdapter(getChildFragmentManager(), profileImages);
        imagePager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(imagePager);

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Also fires when showPage moves the pager to a different page in code, so
                // thumbnail taps and page changes both go through selectImage.
                selectImage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupPagerTouch();
    }

    /**
     * Populates horizontal list of thumbnails and sets user profile image with the primary profile image.
     *
     * @param profileImages
     */
    private void populateThumbnails(List<ProfileImagesModel> profileImages) {
        // Called from bindUserData with the profileImages field itself, so the parameter and
        // this.profileImages are the same list; the body indexes the field.
        for (int i = 0; i < profileImages.size(); i++) {
            View itemView = getActivity().getLayoutInflater().inflate(
                    R.layout.layout_list_item, null);
            final RoundedImageView thumb = (RoundedImageView) itemView.findViewById(R.id.imgThumb);
            // The view id is the image's index (0 to n-1). The click handler below uses it to find
            // its image in profileImages.
            thumb.setId(i);

            thumbnails.add(thumb);

            ICrushIFlushApp.getPicasso().load(this.profileImages.get(i).getImageUrl4()).placeholder(AppUtils.getFaceTransDrawable(getActivity())).into(thumb);

            thumb.setTag(this.profileImages.get(i).getImageUrl4());
            // Each flagged image marks its thumbnail and overwrites these URLs. If more than one
            // image is flagged, the last one sets the fields and several thumbnails stay
            // highlighted.
            if (this.profileImages.get(i).isProfileImage()) {
                Log.e("selected ", "jordan get selected position item " + i+profileModel.getNickName());

                thumb.setSelected(true);
                profileImageUrl = this.profileImages.get(i).getImageUrl4();
                selectedImageUrl = this.profileImages.get(i).getImageUrl4();
                currentImageUrl = selectedImageUrl;

                // onSuccess reads the loaded drawable as a BitmapDrawable and blurs it under
                // selectedImageUrl. onError does nothing, so profilePic keeps the placeholder and
                // no backdrop is set.
                ICrushIFlushApp.getPicasso().load(this.profileImages.get(i).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(getActivity())).into(profilePic,new Callback() {
                    @Override
                    public void onSuccess() {
                        showProfileImage(((BitmapDrawable)profilePic.getDrawable()).getBitmap(), selectedImageUrl);

                    }

                    @Override
                    public void onError() {

                    }
                });
                // Moves the pager to the flagged image's page.
                showPage(thumb.getId());
            }
            // Overwritten on each pass, so after the loop it holds the last image's URL. The block
            // after the loop sets it back to selectedImageUrl when a flagged image exists.
            profilePic.setTag(this.profileImages.get(i).getImageUrl4());
            imagesGallery.addView(itemView);

            // The click listener is attached from a posted task, so it is active only once the
            // message queue has run that task.
            thumb.post(new Runnable() {
                @Override
                public void run() {

                    thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            AnalyticsTracker.trackEvent(getString(R.string.log_click_thumbnail_faces), false);
                            try {
                                // In details mode with the more layout hidden, the activity's
                                // pager state is reset before the image changes. A failed cast or
                                // call is printed and the tap still continues.
                                if (((HomeActivity) getActivity()).isDetailsMode() && !isMoreVisible()) {
                                    AppUtils.logMessage(TAG, "Ajeeb state");
                                    ((HomeActivity) getActivity()).resetViewPagerState();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Clears every highlight first, so only the tapped thumbnail stays
                            // selected.
                            deselectThumbnails();
                            // The thumbnail's view id, set above, is its index into profileImages.
                            currentImageUrl =  ProfileFragment.this.profileImages.get(thumb.getId()).getImageUrl4();
                            clickedView.setSelected(true);
                            profilePic.setTag(ProfileFragment.this.profileImages.get(thumb.getId()).getImageUrl4());
                            // Loads the full bitmap and passes it to showProfileImage. The blur
                            // cache key comes from currentImageUrl as it stands when the bitmap
                            // arrives.
                            ICrushIFlushApp.getPicasso().load(ProfileFragment.this.profileImages.get(thumb.getId()).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(getActivity())).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    showProfileImage(bitmap,currentImageUrl);
                                }

                                @Override
                                public void onPrepareLoad(Drawable drawable) {

                                }

                                @Override
                                public void onBitmapFailed(Drawable drawable) {

                                }
                            });
                            // The same image is also loaded into the unattached list header image.
                            ICrushIFlushApp.getPicasso().load(ProfileFragment.this.profileImages.get(thumb.getId()).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(getActivity())).into(headerImage);
                            // If this changes the pager's page, onPageSelected also calls
                            // selectImage for the same index.
                            showPage(thumb.getId());
                        }
                    });
                }
            });
        }

        // When an image was flagged, profilePic's tag is restored to that image's URL, replacing
        // the loop's last write.
        if (selectedImageUrl != null) {
            profilePic.setTag(selectedImageUrl);
        } else {
            // Fallback when no image is flagged: the first image is highlighted and shown. With no
            // images at all, nothing is selected and profilePic keeps its layout content.
            if (thumbnails != null && thumbnails.size() > 0) {
                thumbnails.get(0).setSelected(true);
                selectedImageUrl = this.profileImages.get(0).getImageUrl4();
                currentImageUrl = selectedImageUrl;

                ICrushIFlushApp.getPicasso().load(this.profileImages.get(0).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(getActivity())).into(profilePic,new Callback() {
                    @Override
                    public void onSuccess() {
                        showProfileImage(((BitmapDrawable) profilePic.getDrawable()).getBitmap(), selectedImageUrl);

                    }

                    @Override
                    public void onError() {

                    }
                });
                showPage(0);
            }
        }
    }

    /**
     * position must be a valid index in both thumbnails and profileImages. It comes from
     * onPageSelected, so the pager's page count must match the thumbnails built from the same
     * list.
     */
    private void selectImage(final int position) {

        deselectThumbnails();

        thumbnails.get(position).setSelected(true);

        // position is final, so the callback blurs the bitmap under the URL of the page that asked
        // for it, even if another page is selected meanwhile.
        ICrushIFlushApp.getPicasso().load(profileImages.get(position).getImageUrl4()).placeholder(AppUtils.getFaceDrawable(getActivity())).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                Log.e("position ", "jordan : item position 1 " );

                showProfileImage(bitmap, profileImages.get(position).getImageUrl4());
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }
        });
    }

    /**
     * Notifies the adapter before jumping, so the pager's item count matches the refilled list
     * when setCurrentItem runs.
     */
    private void showPage(int page) {
        pagerAdapter.notifyDataSetChanged();
        imagePager.setCurrentItem(page);
    }

    /**
     * Fills every view from the model and then builds the thumbnails. A null model leaves
     * everything unchanged, including userId.
     */
    private void bindUserData(FacesModel model) {
        Log.d(TAG, "Setting user data !!!");

        if (model != null) {
            userId = model.getUserId();
            profileModel = model;

            // The friend list is replaced only when the array is non-empty; a null or empty array
            // leaves the current list as it is.
            if (this.profileModel.getLstMutualFriends() != null && this.profileModel.getLstMutualFriends().length > 0) {
                mutualFriends.clear();
                mutualFriends.addAll(Arrays.asList(profileModel.getLstMutualFriends()));
                adapter.notifyDataSetChanged();
            }

            // Images are replaced under the same rule. The dot indicator is hidden when fewer than
            // two images exist, because a single page needs no indicator.
            if (model.getLstProfileImages() != null && model.getLstProfileImages().length > 0) {
                profileImages.clear();
                profileImages.addAll(Arrays.asList(model.getLstProfileImages()));
                pagerAdapter.notifyDataSetChanged();

                if (profileImages.size() < 2) {
                    pageIndicator.setVisibility(View.GONE);
                }
            }

            // Names longer than the R.integer.maximum resource are cut to that many characters and
            // followed by "...". For example, with a maximum of 10, the 15-character name
            // "abcdefghijklmno" shows as "abcdefghij...".
            if (profileModel.getNickName() != null && profileModel.getNickName().length() > getActivity().getResources().getInteger(R.integer.maximum)) {
                // When the stored vipChar string occurs in the long name, the cut prefix has that
                // marker removed. The result is then wrapped as marker + prefix + "..." + marker.
                if (PrefsStore.getString("vipChar") != null && profileModel.getNickName().contains(PrefsStore.getString("vipChar"))) {
                    AppUtils.logMessage("Vip", "removing vip char");
                    String name = AppUtils.removeVipChar(profileModel.getNickName().substring(0, getActivity().getResources().getInteger(R.integer.maximum)));
                    AppUtils.logMessage("Vip", "Name =  " + PrefsStore.getString("vipChar") + name + "..." + PrefsStore.getString("vipChar"));
                    nameText.setText(PrefsStore.getString("vipChar") + name + "..." + PrefsStore.getString("vipChar"));
                    userNameText.setText(PrefsStore.getString("vipChar") + name + "..." + PrefsStore.getString("vipChar"));
                } else {

                    AppUtils.logMessage("Vip", "no vip char");
                    nameText.setText(profileModel.getNickName().substring(0, getActivity().getResources().getInteger(R.integer.maximum)) + "...");
                    userNameText.setText(profileModel.getNickName().substring(0, getActivity().getResources().getInteger(R.integer.maximum)) + "...");
                }
            } else {

                nameText.setText(profileModel.getNickName());
                userNameText.setText(profileModel.getNickName());
            }

            // Age and last-seen come pre-formatted from the model. Age goes to both the main view
            // and the details view.
            ageText.setText(profileModel.getAppendedAge());
            userAgeText.setText(profileModel.getAppendedAge());
            lastSeenText.setText(profileModel.getAppnededLastSeen());

            // The status is set only when about-me is non-empty, otherwise the view keeps its
            // layout text. It shows at most 8 lines.
            if (!TextUtils.isEmpty(profileModel.getAboutMe())) {
                statusText.setText(profileModel.getAboutMe());
                statusText.setMaxLines(8);
            }

            // INVISIBLE rather than GONE, so the hidden icon still holds its place in the layout.
            if (!TextUtils.isEmpty(profileModel.getLocation())) {
                locationText.setText(profileModel.getLocation());
                locationIcon.setVisibility(View.VISIBLE);
            } else {
                locationIcon.setVisibility(View.INVISIBLE);
            }

            // With mutual friends, the connection section, the count in both places and the expand
            // image are shown, and the friends icon is enabled.
            if (profileModel.getCountMutualFriends() > 0) {
                connectionLayout.setVisibility(View.VISIBLE);
                mutualCountText.setText(String.valueOf(profileModel.getCountMutualFriends()));
                friendCountText.setText(String.valueOf(profileModel.getCountMutualFriends()));
                friendsIcon.setVisibility(View.VISIBLE);
                friendsIcon.setEnabled(true);
                expandImage.setVisibility(View.VISIBLE);
            } else {
                // With no mutual friends, the count shows "0" and the icon stays visible but
                // disabled. Scrolling depends on the status length. A 150-character status shows
                // the expand image and enables scrolling. An 80-character status disables
                // scrolling.
                friendCountText.setText("0");
                friendsIcon.setEnabled(false);
                friendsIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(statusText.getText()) && statusText.getText().length() > 120) {
                    expandImage.setVisibility(View.VISIBLE);
                    scrollView.enableScroll();
                    scrollView.setEnabled(true);
                } else {
                    scrollView.setEnabled(false);
                    // Returning true consumes every touch on the scroll view, so it cannot be
                    // dragged while disabled.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            Log.d(TAG, "ScrollView Touched");
                            return true;
                        }
                    });
                    scrollView.disableScroll();
                }
            }
            // Thumbnails are built last, after the pager adapter has the new images, because
            // populateThumbnails calls showPage and reads the model's nickname.
            populateThumbnails(profileImages);
        }
    }

    public boolean isMoreVisible() {
        return (moreLayout.getVisibility() == View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        if (((HomeActivity) getActivity()).isSlidingPaneOpen()) {
        }

    }

    /**
     * Returns true when the scroll view is already at the top. Otherwise it animates scrollY to 0
     * over 200ms and returns false, so the caller treats the touch as spent on scrolling. For
     * example, a scrollY of 600 animates from 600 to 0, and the touch does not count as a tap.
     */
    public boolean scrollToTop() {
        if (!scrollView.isScrolledToTop()) {
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(scrollView.getPullRootView().getScrollY(), 0);
            valueAnimator.setDuration(200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    scrollView.getPullRootView().setScrollY((Integer) animator.getAnimatedValue());
                }
            });
            valueAnimator.start();
            return false;
        }
        return true;
    }

    private ImageView expandImage;

    /**
     * Switches HomeActivity's mode, then picks the direction by mainLayout's visibility. Each
     * direction runs two animation phases, swapping the layouts between them, and only the second
     * phase's end sets transitionDone back to true.
     */
    public void toggleDetailsView() {

        transitionDone = false;
        ((HomeActivity) getActivity()).toggleMode();
        final View actionsLayout  =  ((HomeActivity)getActivity()).getActionsLayout();

        bottomView = (RelativeLayout) rootView.findViewById(R.id.bottomView);
        final ImageView blurImage = (ImageView) rootView.findViewById(R.id.blurrImage);

        // A 20dp offset converted to pixels, such as 60px at density 3. Going to the more layout,
        // fullImage, patchView and blurImage slide down by this amount, and going back they return
        // to 0.
        final float offset = AppUtils2.dpToPx(20, getActivity());
        // from the main layout to the more layout
        if (mainLayout.getVisibility() == View.VISIBLE) {
            final int viewBottom = ((ViewGroup) bottomView.getParent()).getHeight() - bottomView.getTop();

            // Distance that puts imagesView's top level with the top of the actions layout. For
            // example, a 1800px parent, 300px actions layout and 1200px top give 300px.
            final int imagesYDown = ((ViewGroup) imagesView.getParent()).getHeight() - actionsLayout.getHeight() - imagesView.getTop();

            AnimatorSet set = new AnimatorSet();

            // First phase toward the more layout: the images slide down and fade out while the
            // backdrop views shift down by the offset.
            set.playTogether(ObjectAnimator.ofFloat(imagesView, "translationY", 0, imagesYDown).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(imagesView, "alpha", 1f, 0f).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(fullImage, "translationY", 0, offset).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(patchView, "translationY", 0, offset).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(blurImage, "translationY", 0, offset).setDuration(animationDuration));
            final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            ValueAnimator animator =
                    ValueAnimator.ofInt(layout.height, layout.height-(int)AppUtils2.dpToPx(20, getActivity())).setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layout.height = (Integer) animation.getAnimatedValue();
                    bottomView.requestLayout();
                    Log.e("layoyt height", "jordan lee :  layout height " + layout.height);
                    bottomView.invalidate();
                    bottomView.setLayoutParams(layout);
                }});
            set.start();
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    zoomView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // Layouts are swapped only after the first phase ends, so the more layout
                    // appears once the images have left.
                    mainLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                    blurImage.setVisibility(View.VISIBLE);
                    homeBackground.setVisibility(View.VISIBLE);

                    // Start offset that places layoutDetails at the top of the actions layout. It
                    // then rises to its laid-out position while fading in from half opacity.
                    final int detailsTop = ((ViewGroup) layoutDetails.getParent()).getHeight() - actionsLayout.getHeight() - layoutDetails.getTop();

                    AnimatorSet set = new AnimatorSet();

                    set.playTogether(ObjectAnimator.ofFloat(layoutDetails, "translationY", detailsTop, 0).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(layoutDetails, "alpha", 0.5f, 1f).setDuration(animationDuration));

                    set.setInterpolator(new DecelerateInterpolator());
                    set.start();

                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // End of the whole forward transition; pager taps can toggle again.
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
        } else { // from the more layout back to the main layout

            AnimatorSet set = new AnimatorSet();
            // First phase back toward the main layout: the details drop 120px and fade out through
            // half opacity.
            set.playTogether(ObjectAnimator.ofFloat(layoutDetails, "translationY", 0, 120).setDuration(animationDuration),
                    ObjectAnimator.ofFloat(layoutDetails, "alpha", 1f, 0.5f, 0f).setDuration(animationDuration));

            set.setInterpolator(new DecelerateInterpolator());
            set.start();

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // Layouts are swapped back only after the details have faded.
                    moreLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    blurImage.setVisibility(View.GONE);


                    final int viewBottom = ((ViewGroup) bottomView.getParent()).getHeight() - bottomView.getTop();

                    // Measured again here, after the swap, so the images start from the same
                    // offset they left to and rise back to 0.
                    final int imagesYDown = ((ViewGroup) imagesView.getParent()).getHeight() - actionsLayout.getHeight() - imagesView.getTop();

                    AnimatorSet set = new AnimatorSet();
                    // Second phase: the images rise and fade in from half opacity while the
                    // backdrop views return from the offset to 0.
                    set.playTogether(ObjectAnimator.ofFloat(imagesView, "translationY", imagesYDown, 0).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(imagesView, "alpha", 0.5f, 1f).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(blurImage, "translationY", offset, 0f).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(fullImage, "translationY", offset, 0f).setDuration(animationDuration),
                            ObjectAnimator.ofFloat(patchView, "translationY", offset, 0f).setDuration(animationDuration));


                    set.setInterpolator(new DecelerateInterpolator());
                    set.start();

                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // End of the whole return transition; pager taps can toggle again.
                            transitionDone = true;

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();

                    ValueAnimator sizeAnimator = null;
                    try {
                        // If converting 20dp with the application context throws, 20 raw pixels is
                        // used instead.
                        sizeAnimator = ValueAnimator.ofInt(layout.height, layout.height + (int) AppUtils2.dpToPx(20, ICrushIFlushApp.getInstance()));

                    } catch (Exception e) {
                        sizeAnimator = ValueAnimator.ofInt(layout.height, layout.height + 20);

                    }

                    sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            layout.height = (Integer) animation.getAnimatedValue();

                            bottomView.requestLayout();
                            bottomView.invalidate();
                            bottomView.setLayoutParams(layout);
                        }
                    });
                    blurImage.setVisibility(View.VISIBLE);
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

    /**
     * Clears the selected state of every thumbnail built so far.
     */
    private void deselectThumbnails() {
        for (ImageView thumbnail : thumbnails) {
            thumbnail.setSelected(false);
        }
    };

    /**
     * TargetApi only silences the lint check for setBackground. The runtime SDK check below calls
     * the older setBackgroundDrawable on earlier versions.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showProfileImage(Bitmap bitmap, String path) {
        profilePic.setImageBitmap(bitmap);
        // The blur cache key is the last '/'-separated segment of the path; for example,
        // "a/b/c.jpg" gives "c.jpg". A path with no '/' is used whole, and images sharing a file
        // name in different folders share one cache entry.
        String filename = path.split("/")[path.split("/").length - 1];
        Log.e("jordan", " jordan file path "+filename);
        BlurCache.initCache();
        // On a cache hit the stored blur is used directly for fullImage and the content
        // background, and no new blur is made.
        if(BlurCache.hasBitmap(filename)){
            Bitmap blurBitmap = BlurCache.loadBitmap(filename);
            fullImage.setImageBitmap(blurBitmap);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                contentView.setBackgroundDrawable(new BitmapDrawable(ICrushIFlushApp.getInstance().getResources(), blurBitmap));
            } else {
                contentView.setBackground(new BitmapDrawable(ICrushIFlushApp.getInstance().getResources(), blurBitmap));
            }
        }else {
            // On a miss, the bitmap is drawn into backgroundImage and that view's drawing cache is
            // used as the blur source. The drawing cache is null when the view has no size, so the
            // raw bitmap is used instead. The source is passed through
            // AppUtils2.cropBottomThirdAlt before blurring.
            backgroundImage.setImageBitmap(bitmap);

                // Get the View's bitmap
            backgroundImage.buildDrawingCache();
            Bitmap cache = backgroundImage.getDrawingCache();


            // BlurUtils receives the file name along with the target views.
            BlurUtils.setBlurredBackground(AppUtils2.cropBottomThirdAlt(cache != null ? cache : bitmap), fullImage, contentView, filename);
        }

    }

    /**
     * Treats a touch as a tap when the up point lies strictly within 50px of the down point on
     * both axes. For example, a down at (100,200) and an up at (140,230) differ by 40 and 30,
     * which counts as a tap and toggles the details. An up at (160,200) is 60px away, so the event
     * goes back to the pager.
     */
    private void setupPagerTouch() {
        imagePager.setOnTouchListener(new View.OnTouchListener() {
            private int threshold = 50;
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // scrollToTop runs on every event. While the content is scrolled down, it starts
                // scrolling back and the event is not checked as a tap.
                if (scrollToTop()) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = motionEvent.getX();
                            downY = motionEvent.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            boolean inRangeX = downX + threshold > motionEvent.getX() && downX - threshold < motionEvent.getX();
                            boolean inRangeY = downY + threshold > motionEvent.getY() && downY - threshold < motionEvent.getY();

                            // a tap that stayed within the threshold toggles the details view
                            if (inRangeX && inRangeY) {
                                AppUtils.logMessage("Home", " Change " + transitionDone);
                                if (transitionDone) {
                                    toggleDetailsView();
                                }
                                // The tap's up event is consumed even when a transition is still
                                // running and no toggle starts.
                                return true;
                            }
                            break;
                        }
                    }
                }
                // Down, move and non-tap up events are not consumed, so the pager still handles
                // them.
                return false;
            }
        });
    }
}
