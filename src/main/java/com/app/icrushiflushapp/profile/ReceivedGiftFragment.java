/*
 * Shows one received-crush notification that carries gifts. onCreate takes the "POSITION"
 * argument, picks that notification from the ICrushIFlushApp list and copies its gifts; if the
 * notification or its gifts are missing, the host goes back. onCreateView loads the sender's photo
 * with a blurred copy as background and pages through the gifts with arrow buttons. It shows
 * either a single Cool button when the crush is already mutual, or Keep Swiping plus Accept
 * otherwise. Accept posts a crush action with code 24, and every handled reply advances the
 * NotificationActivity host to its next page, as Cool does; a mutual match also opens
 * NewMutualActivity first.
 */
package com.app.icrushiflushapp.profile;

import com.android.volley.request.GsonRequest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.ChatProfileActivity;
import com.app.icrushiflushapp.activities.NewMutualActivity;
import com.app.icrushiflushapp.activities.NotificationActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import de.hdodenhof.circleimageview.CircleImageView;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.CrushFlushResponse;
import com.app.icrushiflushapp.models.GiftModel;
import com.app.icrushiflushapp.models.ImageDataModel;
import com.app.icrushiflushapp.models.NotificationModel;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.BlurUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceivedGiftFragment extends BaseFragment implements View.OnClickListener, com.android.volley.RequestCodeListeners.ErrorListener,
		com.android.volley.RequestCodeListeners.Listener<CrushFlushResponse> {


	private TextView giftNameText,giftPriceText, crushNameText;
	private ImageView profileImage, fullBackground;
	/**
	 * Sender's name, passed to the chat profile screen; it starts empty so it is not null before
	 * onCreate sets it.
	 */
	private String crushName="";
	/**
	 * Sender's id; when it is empty or null, both the profile tap and Accept do nothing.
	 */
	private String crushUserId;
	private TextView coolButton, acceptButton;
	private NotificationModel notification;
	private GsonRequest<CrushFlushResponse> crushRequest;
	private ImageView swipeLeftButton, swipeRightButton;
	private LinearLayout progressLayout;
	private TextView acceptToMutualText;
	/**
	 * One ImageDataModel per gift, holding its icon and earned points, built in onCreate.
	 */
	private ArrayList<ImageDataModel> giftImages;
	private ViewPager giftPager;
	private GiftPagerAdapter pagerAdapter;
	/**
	 * Own copy of the notification's gifts and the pager's page count; it stays null when onCreate
	 * backs out, which onCreateView checks.
	 */
	private List<GiftModel> gifts;
	private int pageIndex = 0;
	/**
	 * Index into the app's notification list, read from the "POSITION" argument.
	 */
	private int position;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt("POSITION");

			try{
				// An out-of-range index or a failing list lookup is caught, and the host goes
				// back.
				notification = ICrushIFlushApp.getInstance().getNotifications().get(position);
			}catch(Exception e){
				getActivity().onBackPressed();
			}

			if (notification != null && notification.getLstGifts() != null && notification.getLstGifts().size() > 0) {

				this.crushUserId = notification.getUserId();
				this.crushName = notification.getName();

				gifts = new ArrayList<GiftModel>();
				// The gifts are copied into a new list, so later changes to the notification's
				// list do not change the page count.
				gifts.addAll(notification.getLstGifts());
				giftImages = new ArrayList<ImageDataModel>();
				if (gifts != null) {
					for (int x=0;x<gifts.size();x++) {
						ImageDataModel model = new ImageDataModel(gifts.get(x).getGiftIcon());
						model.setEarnedCf(gifts.get(x).getPointsEarned());
						giftImages.add(model);
					}
				}

			} else {
				getActivity().onBackPressed();
			}

		}

		// Set on every creation, including when the fragment is backing out.
		ICrushIFlushApp.getInstance().setBonusFlag(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The accept request is cancelled here and again in onStop, so leaving the screen drops a
		// pending accept.
		AppUtils.cancelRequest(crushRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppUtils.cancelRequest(crushRequest);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_received_crush_with_gft, null);
		// onCreate has already backed out when there is no notification with gifts.
		if (gifts == null)
			return view;

		progressLayout = (LinearLayout) view.findViewById(R.id.progressBar);
		fullBackground = (ImageView) view.findViewById(R.id.layoutFull);
		profileImage = (ImageView) view.findViewById(R.id.img_crush_profile_pic);

		// Tapping the photo opens the sender's profile, but only when the sender's id is known.
		profileImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!TextUtils.isEmpty(crushUserId)) {

					openChatProfile(crushUserId,crushName);
				}
			}
		});

		crushNameText = (TextView) view.findViewById(R.id.txtCrushName);

		giftPriceText = (TextView) view.findViewById(R.id.txtGiftPoints);
		giftNameText = (TextView) view.findViewById(R.id.txtGiftName);

		acceptToMutualText = (TextView) view.findViewById(R.id.txtAcceptToMutual);

		AppUtils.applyRegularFont(getActivity(), view.findViewById(R.id.txtMsg));
		AppUtils.applyRegularFont(getActivity(), crushNameText);
		AppUtils.applyRegularFont(getActivity(), giftNameText);
		AppUtils.applyThinFont(getActivity(), acceptToMutualText);
		AppUtils.applyThinFont(getActivity(), giftPriceText);

		// Every branch below sets the plain name, so gift count and mutual state do not change
		// this text.
		if (notification != null && !TextUtils.isEmpty(notification.getName())) {

			if(gifts.size() > 1) {
				if (notification != null && notification.isMutual())
					crushNameText.setText("" + notification.getName());
				else
					crushNameText.setText("" + notification.getName());
			}
			else{
				if (notification != null && notification.isMutual())
					crushNameText.setText("" + notification.getName());
				else
					crushNameText.setText("" + notification.getName());
			}
		}

		// On success the loaded bitmap is blurred into the full-screen background; if the drawable
		// is not a BitmapDrawable, the cast fails and is only logged.
		ICrushIFlushApp.getPicasso().load(notification.getImageUrl()).placeholder(AppUtils.getFaceDrawable(getActivity())).into(profileImage,new com.squareup.picasso.Callback() {
			@Override
			public void onSuccess() {
				try {
					BlurUtils.setBlurredBackgroundFaded(((BitmapDrawable) profileImage.getDrawable()).getBitmap(), fullBackground);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError() {
			}
		});

		coolButton = (TextView) view.findViewById(R.id.txtCool);
		acceptButton = (TextView) view.findViewById(R.id.txtAccept);

		AppUtils.applyRegularFont(getActivity(), coolButton);
		AppUtils.applyRegularFont(getActivity(), acceptButton);

		// Gifts

		giftPager = (ViewPager) view.findViewById(R.id.pager);
		swipeLeftButton = (ImageView) view.findViewById(R.id.imgSwipeLeft);
		swipeRightButton = (ImageView) view.findViewById(R.id.imgSwipeRight);

		swipeLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The arrows keep the page within 0..count-1. Example: with 3 gifts, the right
				// arrow stops at index 2 and the left arrow at 0.
				if (giftPager.getCurrentItem() > 0)
					giftPager.setCurrentItem(giftPager.getCurrentItem() - 1);
			}
		});

		swipeRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (giftPager.getCurrentItem() < (pagerAdapter.getCount() - 1))
					giftPager.setCurrentItem(giftPager.getCurrentItem() + 1);
			}
		});


		pagerAdapter = new GiftPagerAdapter();
		giftPager.setAdapter(pagerAdapter);
		giftPager.setCurrentItem(0);

		// Both arrows start hidden; only the right one is shown when there is more than one gift,
		// and the left one appears once the user moves off page 0.
		swipeLeftButton.setVisibility(View.INVISIBLE);
		swipeRightButton.setVisibility(View.INVISIBLE);

		if (pagerAdapter != null && pagerAdapter.getCount() > 1)
			swipeRightButton.setVisibility(View.VISIBLE);

		giftPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pagePosition) {

				// Traced with 3 gifts: page 1 shows both arrows, page 2 hides the right arrow, and
				// page 0 hides the left one.
				if (gifts != null && gifts.size() > 0) {

					giftNameText.setText(""+gifts.get(pagePosition).getGiftName());
					giftPriceText.setText(" "+gifts.get(pagePosition).getAppendedGiftPrice());
					swipeLeftButton.setVisibility(View.VISIBLE);
					swipeRightButton.setVisibility(View.VISIBLE);
				}

				if (pagePosition == 0) {

					swipeLeftButton.setVisibility(View.INVISIBLE);
				} else if (pagePosition >= (pagerAdapter.getCount() - 1)) {

					swipeRightButton.setVisibility(View.INVISIBLE);

				}
			}
		});

		coolButton.setOnTouchListener(new TouchScaleListener(getActivity(), this, false));
		acceptButton.setOnTouchListener(new TouchScaleListener(getActivity(), this, false));

		// TRACKER

		AnalyticsTracker.trackEvent(this.getString(R.string.log_gift_received), true);
		AnalyticsTracker.trackScreen(this.getString(R.string.ga_my_crush_rec_with_gift));


		// Mutual crush: no accept prompt and one green "Cool" button. Otherwise a pink "Keep
		// Swiping" button is shown beside Accept.
		if (notification != null && notification.isMutual()) {

			acceptToMutualText.setVisibility(View.INVISIBLE);

			acceptButton.setVisibility(View.GONE);
			coolButton.setText("Cool");
			coolButton.setBackgroundResource(R.drawable.selector_green);
		} else {

			acceptToMutualText.setVisibility(View.VISIBLE);

			acceptButton.setVisibility(View.VISIBLE);
			coolButton.setText("Keep Swiping");
			coolButton.setBackgroundResource(R.drawable.selector_pink);

		}

		return view;
	}


	/**
	 * Builds one page per gift on demand and removes pages that fall out of range; the count is
	 * read live from gifts.
	 */
	public class GiftPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Context context = container.getContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent and added to the container by hand below.
			View viewLayout = inflater.inflate(R.layout.layout_gift_grid_item, null);


			CircleImageView giftIcon = (CircleImageView) viewLayout.findViewById(R.id.imgGiftIcon);

			ICrushIFlushApp.getPicasso().load(gifts.get(position).getGiftIcon()).placeholder(R.drawable.ic_gift_loading).into(giftIcon);

			// Fills the caption for the current page when its view is built; this covers the first
			// gift before any page change is reported.
			if (position == giftPager.getCurrentItem()) {
				giftNameText.setText(""+gifts.get(position).getGiftName());
				giftPriceText.setText(" "+gifts.get(position).getAppendedGiftPrice());
			}

			container.addView(viewLayout);
			return viewLayout;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public int getCount() {

			return gifts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Each page's key object is its own view, so a view matches only itself.
			return (view == object);
		}
	}


	/**
	 * Open profile page of user
	 * 
	 * @param userId
	 *            UserId of the user
	 * @param chatName
	 *            chat name
	 */
	private void openChatProfile(String userId, String chatName) {

		// The chat profile screen receives the sender's id and name as extras.
		Intent intent = new Intent(getActivity(), ChatProfileActivity.class);
		intent.putExtra("userID", userId);
		intent.putExtra("chatName", chatName);
		startActivity(intent);
		AppUtils.getAppVersionCode(getActivity());
	}

	@Override
	public void onClick(View view) {


		// Accept needs a sender id. Cool or Keep Swiping only advances the host, which must be a
		// NotificationActivity.
		if (view.getId() == R.id.txtAccept) {

			if (!TextUtils.isEmpty(crushUserId)) {

				AnalyticsTracker.trackEvent(this.getString(R.string.log_click_accept_gift), true);
				sendCrush();
			}


		} else if (view.getId() == R.id.txtCool) {

			AnalyticsTracker.trackEvent(this.getString(R.string.log_click_swiping_gift), true);
			((NotificationActivity)getActivity()).showNextPage();
		}
	}

	public void sendCrush(){

		// When offline only an alert is shown and no spinner appears.
		if(AdHelper.isNetworkConnected(getActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			String crushUrl = "http://api.service.example:8082/service-rest/index.php/useraction/performaction";

			AnalyticsTracker.trackEvent(this.getString(R.string.log_crush), true);

			// Code 24 ties the reply to the check in onResponse; the params are set before the
			// request is queued.
			crushRequest = new GsonRequest<CrushFlushResponse>(Request.Method.POST, crushUrl, this, this, 24, CrushFlushResponse.class);

			Map<String, String> params = new HashMap<String, String>();
			params.put("fromUserId", PrefsStore.getString("userId"));
			params.put("toUserId", crushUserId);

			// The action type is sent as given, together with the from and to user ids.
			params.put("actionType", "1");


			crushRequest.setParams(params);

			AppUtils.setRetryPolicy(crushRequest);
			ICrushIFlushApp.getInstance().getRequestQueue().add(crushRequest);
		}
		else{
			AdHelper.showAlert(getActivity(),getString(R.string.no_internet));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		progressLayout.setVisibility(View.GONE);

		// A timeout gets its own message; in both cases the spinner is hidden and the page stays,
		// so Accept can be tapped again.
		if(error instanceof TimeoutError){
			AdHelper.showAlert(getActivity(),getString(R.string.error_timeout));
		}
		else{
			AdHelper.showAlert(getActivity(), "Oops something went wrong");
		}
	}

	@Override
	public void onResponse(CrushFlushResponse response, int requestCode) {

		progressLayout.setVisibility(View.GONE);

		// There is no return here: with code 24 the block below then calls a method on null, the
		// catch logs the NullPointerException, and the page does not advance.
		if(response == null){
			AdHelper.showAlert(getActivity(), "Oops something went wrong");
		}


		if (requestCode == 24) {

			try {

				// Only a successful mutual match opens NewMutualActivity with the id, name and
				// images; every branch then advances the host to its next page.
				if (response.isStatus() && response.isMutual()) {

					Intent intent = new Intent(getActivity(), NewMutualActivity.class);
					intent.putExtra("MUTUAL_ID", response.getToUserId());
					intent.putExtra("MUTUAL_NAME", response.getName());
					intent.putParcelableArrayListExtra("MUTUAL_IMAGE", response.getImages());
					startActivity(intent);
					((NotificationActivity)getActivity()).showNextPage();

				} else if (response.isErrorStatus()) {

					((NotificationActivity)getActivity()).showNextPage();

				} else {
					((NotificationActivity)getActivity()).showNextPage();
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResponse(Map<String, String> response, int requestCode) {

	}
}
