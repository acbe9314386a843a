/*
 * Displays a chat partner's profile in a pull-to-zoom layout, with an image pager as the zoom
 * header and a details panel below it showing name, age, last-seen time and about text. onCreate
 * builds every view first, then reads the chat name and user id extras. It either binds a cached
 * FacesModel at once or posts a request whose success callback stores the result in profile and
 * calls bindProfile. bindProfile writes into the views and into the profileImages list created in
 * setupContent, which the pager adapter also holds. The pending request is kept in a field so that
 * onStop and onBackPressed can cancel it.
 */
package com.app.icrushiflushapp.activities;

import com.android.volley.request.GsonRequest;
import logging.core.AppLogger;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.ProfileImagesPagerAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CirclePageIndicator;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.custom.UnscrollableViewPager;
import com.app.icrushiflushapp.custom.pull_to_zoom.PullToZoomScrollViewEx;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.FacesModel;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.profile.ProfileImageFragment;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows another user's profile from a chat. The profile comes from the app-wide face cache when
 * present, otherwise from a network request. This activity receives that request's error and
 * success callbacks through the onErrorResponse(...) and onResponse(...) overrides below.
 */
public class ChatProfileActivity extends BaseActivity implements RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener<FacesModel> {

	private LinearLayout progressBar;
	private PullToZoomScrollViewEx scrollView;
	private View zoomView, contentView;

	private UnscrollableViewPager imagePager;
	private CirclePageIndicator pageIndicator;
	private PagerAdapter pagerAdapter;
	/**
	 * The adapter is handed this list instance in setupPager; bindProfile refills this same
	 * instance and then notifies the adapter, rather than assigning a new list.
	 */
	private List<ProfileImagesModel> profileImages;

	private TextView userNameText, userAgeText, lastSeenText, statusText, mutualCountText;
	private LinearLayout connectionLayout;
	private RecyclerView friendsList;
	private ImageView fullImageView;

	private String chatName, otherUserId;
	private FacesModel profile;
	/**
	 * Kept so onStop and onBackPressed can cancel it; it stays null when the profile came from the
	 * cache or there was no network, and that null is then what AppUtils.cancelRequest receives.
	 */
	private GsonRequest<FacesModel> profileRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLogger.log("Chat is starting");

		getToolbar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient));

		// Views must exist before the extras are read, because the cache branch below calls
		// setLoading and bindProfile straight away.
		bindViews();

		// Without extras nothing is requested or bound, and otherUserId stays null.
		if (getIntent().getExtras() != null) {
			chatName = getIntent().getStringExtra("chatName");
			if (!TextUtils.isEmpty(chatName)) {
				SpannableString title = new SpannableString(chatName);
				title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getToolbar().setTitle(title);
			}

			otherUserId = getIntent().getStringExtra("userID");

			// The cache is filled by onResponse through putFace, so after one successful request
			// for a user, opening that user's profile again is served from here without a network
			// call.
			if (ICrushIFlushApp.getInstance().hasFace(otherUserId)) {
				profile = ICrushIFlushApp.getInstance().getFace(otherUserId);
				setLoading(false);
				bindProfile();
			} else {
				requestProfile();
			}

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chat_profile_new;
	}

	/**
	 * Posts the profile lookup with both user ids as form params. This activity is passed as both
	 * listeners, so the result arrives in onResponse(FacesModel, int) or onErrorResponse. With no
	 * connection it alerts and closes the activity instead.
	 */
	private void requestProfile() {
		if (AdHelper.isNetworkConnected(this)) {
			setLoading(true);

			// The 33 is the request code echoed back to both callbacks; neither callback here
			// reads it.
			profileRequest = new GsonRequest<>(Request.Method.POST, "http://api.dating.example:8082/app-rest/index.php/userprofile/userprofileonchat", this, this, 33, FacesModel.class);

			Map<String, String> params = new HashMap<>();
			params.put("toUserId", otherUserId);
			params.put("fromUserId", PrefsStore.getString("userId"));
			profileRequest.setParams(params);

			// Retry behaviour comes from AppUtils.setRetryPolicy; a timeout that outlasts it
			// reaches onErrorResponse as a TimeoutError, which offers a manual retry.
			AppUtils.setRetryPolicy(profileRequest);
			ICrushIFlushApp.getInstance().getRequestQueue().add(profileRequest);
		} else {
			AdHelper.showAlert(this, getString(R.string.no_internet));
			setLoading(false);
			finish();
		}
	}

	private void setLoading(boolean loading) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * scrollView must be assigned before setupContent, which installs the zoom and content views
	 * into it.
	 */
	private void bindViews() {
		progressBar = (LinearLayout) findViewById(R.id.progressBar);
		fullImageView = (ImageView) findViewById(R.id.layoutFull);

		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		setupContent();
	}

	/**
	 * Inflates the zoom header (the image pager) and the scrollable details panel, keeps the text
	 * views that bindProfile fills, and hands both views to the scroll view. The connection
	 * section starts hidden, and nothing in this class shows it again.
	 */
	private void setupContent() {

		// Created before setupPager so that the adapter receives this exact list.
		profileImages = new ArrayList<>();

		zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
		setupPager(zoomView);

		contentView = LayoutInflater.from(this).inflate(R.layout.mutual_content_view, null, false);
		View headerView = contentView.findViewById(R.id.layoutDetails);

		mutualCountText = (TextView) contentView.findViewById(R.id.txtMutualCount);
		userNameText = (TextView) contentView.findViewById(R.id.txtUserName);
		userAgeText = (TextView) contentView.findViewById(R.id.txtUserAge);
		statusText = (TextView) contentView.findViewById(R.id.txtUserStatus);
		statusText.setMaxLines(3);
		lastSeenText = (TextView) contentView.findViewById(R.id.txtLastSeen);

		AppUtils.applyRegularFont(this, userNameText);
		AppUtils.applyRegularFont(this, userAgeText);
		AppUtils.applyRegularFont(this, statusText);
		AppUtils.applyRegularFont(this, lastSeenText);

		connectionLayout = (LinearLayout) contentView.findViewById(R.id.layoutConnection);
		friendsList = (RecyclerView) contentView.findViewById(R.id.recyclerFriends);
		friendsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		scrollView.setParallax(false);

		connectionLayout.setVisibility(View.GONE);

		// headerView has not been measured yet at this point, so the resize is deferred until
		// after layout.
		scheduleHeaderResize(headerView);
	}

	/**
	 * Wires the pager to the shared image list, the dot indicator and the page listener that asks
	 * each shown image fragment to cache its image.
	 */
	private void setupPager(View zoomView) {
		imagePager = (UnscrollableViewPager) zoomView.findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) zoomView.findViewById(R.id.indicator);

		pagerAdapter = new ProfileImagesPagerAdapter(getSupportFragmentManager(), profileImages);
		imagePager.setAdapter(pagerAdapter);

		pageIndicator.setViewPager(imagePager);
		imagePager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Replays the page-selected handling only while page 0 is showing, so the first image's
	 * fragment can cache its image without a swipe; on other pages it does nothing.
	 */
	public void refreshCurrentPage() {
		if (imagePager.getCurrentItem() == 0) {
			pageChangeListener.onPageSelected(0);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Uses the pager's current item, not the position argument, so both a real selection
			// and the replay from refreshCurrentPage act on the visible page. Only a
			// ProfileImageFragment is asked to cache its image.
			Fragment fragment = (Fragment) pagerAdapter.instantiateItem(imagePager, imagePager.getCurrentItem());
			if (fragment != null) {
				if (fragment instanceof ProfileImageFragment) {
					((ProfileImageFragment) fragment).cacheProfileImage();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Public so other components holding this activity can reach the full-size image view.
	 */
	public ImageView getFullImageView() {
		return fullImageView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow goes through onBackPressed, so the pending profile request is
		// cancelled as well.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);

		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		super.onStop();
		// Cancels the pending profile request whenever the activity leaves the screen, whether or
		// not it is finishing.
		AppUtils.cancelRequest(profileRequest);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppUtils.cancelRequest(profileRequest);
		AppUtils.getAndroidId(this);
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		setLoading(false);
		if (error instanceof TimeoutError) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(getString(R.string.error_timeout) + "Tap to retry.")
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							requestProfile();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							finish();
						}
					})
					.create()
					.show();
		} else {
			AdHelper.showAlert(this, "Oops something went wrong. Please try again.");
			setLoading(false);
			finish();
		}
	}

	@Override
	public void onResponse(FacesModel response, int requestCode) {
		setLoading(false);

		if (response == null) {
			AdHelper.showAlert(this, "Oops something went wrong. Please try again.");
			finish();
		} else {
			ICrushIFlushApp.getInstance().putFace(response);
			profile = response;
			bindProfile();
		}
	}

	@Override
	public void onResponse(Map<String, String> map, int i) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Fills the pager and text views from profile, which must be non-null. The image list is
	 * refreshed only when the response carries images, so a null or empty array leaves the pager
	 * as it was.
	 */
	private void bindProfile() {
		if (profile.getLstProfileImages() != null && profile.getLstProfileImages().length > 0) {
			profileImages.clear();
			profileImages.addAll(Arrays.asList(profile.getLstProfileImages()));
			pagerAdapter.notifyDataSetChanged();
		}

		// Nicknames longer than R.integer.maximum are cut to that many characters plus "...". For
		// example, with a maximum of 10, a 14-character name shows its first 10 characters
		// followed by "...". When the stored vipChar occurs in the name, it is stripped from the
		// cut text and placed around the result instead, as vipChar + text + "..." + vipChar.
		if (profile.getNickName() != null && profile.getNickName().length() > getResources().getInteger(R.integer.maximum)) {
			userNameText.setText(profile.getNickName().substring(0, getResources().getInteger(R.integer.maximum)) + "...");

			if (PrefsStore.getString("vipChar") != null && profile.getNickName().contains(PrefsStore.getString("vipChar"))) {
				String shortName = profile.getNickName().substring(0, getResources().getInteger(R.integer.maximum));
				shortName = AppUtils.removeVipChar(shortName);
				userNameText.setText(PrefsStore.getString("vipChar") + shortName + "..." + PrefsStore.getString("vipChar"));
			} else {
				userNameText.setText(profile.getNickName().substring(0, getResources().getInteger(R.integer.maximum)) + "...");
			}

		} else {
			userNameText.setText(profile.getNickName());
		}

		// The toolbar title switches from the chat name extra to the displayed, possibly
		// shortened, nickname whenever that text is non-empty.
		if (!TextUtils.isEmpty(userNameText.getText().toString())) {
			getToolbar().setTitle(userNameText.getText().toString());
		}
		userAgeText.setText(profile.getAppendedAge());
		lastSeenText.setText(profile.getLastSeen());
		// Empty about text hides the status view instead of leaving a blank gap.
		if (!TextUtils.isEmpty(profile.getAboutMe())) {
			statusText.setText(profile.getAboutMe());
			statusText.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the zoom header so that the header plus the details block fills the screen, less 50
	 * px. For example, with a 1920 px screen and a 400 px details header, setHeaderViewHeight gets
	 * 1920 - (400 + 50) = 1470.
	 */
	private void scheduleHeaderResize(final View headerView) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final int screenHeight = displaymetrics.heightPixels;

		// The posted runnable runs after the view is laid out, so getHeight returns the measured
		// height.
		headerView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.setHeaderViewHeight(screenHeight - (headerView.getHeight() + 50));
			}
		});
	}
}
