/*
 * Shows the user's points totals. On view creation it binds the views, shows the cash value cached
 * in PrefsStore, then sends a GET request with code 17. Its response fills the totals, writes a
 * positive cash total back to the cache, and copies contest help text into the ICrushIFlushApp
 * singleton before telling the host activity whether help applies. The host must be a
 * PointsHistoryActivity, cast in onAttach. The buy button opens GoogleWalletActivity with code
 * 205, and a RESULT_OK return clears the totals and reloads them.
 */
package com.app.icrushiflushapp.profile;

import com.android.volley.request.GsonRequest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.PointsHistoryActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.PointHistoryModel;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.trivialdrivesample.GoogleWalletActivity;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.Map;

public class PointsHistoryFragment extends BaseFragment implements View.OnClickListener, com.android.volley.RequestCodeListeners.ErrorListener,
		com.android.volley.RequestCodeListeners.Listener {

	/**
	 * Host activity kept from onAttach; it serves as the Context for alerts, fonts and the network
	 * check, and is finished when loading fails.
	 */
	private PointsHistoryActivity pointsActivity;
	private TextView cashText, crushPointsText, flushPointsText, giftsSentText, giftsReceivedText, buyCfText, bonusText;
	private ImageView cashImage;
	private GsonRequest<PointHistoryModel> historyRequest;
	private PointHistoryModel historyModel;
	private TextView buyCfButton;
	private LinearLayout progressLayout;
	private LinearLayout contentLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		pointsActivity = (PointsHistoryActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.activity_point_history, null);
		bindViews(view);
		// Order matters: bindViews must fill cashText before refreshCachedCash writes to it, and
		// the cached value stays on screen until the history response replaces it.
		refreshCachedCash();
		loadHistory();

		// Tracking

		AnalyticsTracker.trackEvent(this.getString(R.string.log_point_history), false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Re-reads the cached cash on every resume so a value stored meanwhile shows up; a
			// failure while reading or formatting is only logged.
			cashText.setText(AppUtils.formatCrushPoints(PrefsStore.getLong("cashInHand")));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void bindViews(View view) {

		cashText = (TextView) view.findViewById(R.id.txtTotalCash);
		contentLayout = (LinearLayout) view.findViewById(R.id.layout);


		// progress bar

		progressLayout = (LinearLayout) view.findViewById(R.id.progressBar);
		ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.pg);
		// SRC_IN keeps the spinner drawable's shape but replaces its colour with the primary
		// yellow.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_yellow), PorterDuff.Mode.SRC_IN);


		cashImage = (ImageView) view.findViewById(R.id.imgCash);
		crushPointsText = (TextView) view.findViewById(R.id.txtCrush);
		flushPointsText = (TextView) view.findViewById(R.id.txtFlush);
		giftsSentText = (TextView) view.findViewById(R.id.txtGift);
		giftsReceivedText = (TextView) view.findViewById(R.id.txtGiftReceived);
		buyCfText = (TextView) view.findViewById(R.id.txtBuycF);
		bonusText = (TextView) view.findViewById(R.id.txtInvite);

		// Applying Regular to headers

		AppUtils.applyRegularFont(getActivity(), view.findViewById(R.id.lblCrushes));
		AppUtils.applyRegularFont(getActivity(), view.findViewById(R.id.lblFlushes));
		AppUtils.applyRegularFont(getActivity(), view.findViewById(R.id.lblSent));
		AppUtils.applyRegularFont(getActivity(), view.findViewById(R.id.lblRec));
		AppUtils.applyRegularFont(getActivity(), view.findViewById(R.id.lblBonus));
		AppUtils.applyRegularFont(getActivity(), view.findViewById(R.id.lblBuy));

		buyCfButton = (TextView) view.findViewById(R.id.btnBuyCF);
		// TouchScaleListener is given this fragment as its click target, so taps on the buy button
		// reach onClick below.
		buyCfButton.setOnTouchListener(new TouchScaleListener(getActivity(), this, false));


		// TRACKER

		AnalyticsTracker.trackScreen(getString(R.string.ga_point_history));
	}

	private void loadHistory() {

		if (AdHelper.isNetworkConnected(pointsActivity)) {

			// The URL ends with the stored user id.
			String historyUrl = "http://api.service.example:8082/service-rest/index.php/pointshistory/allhistorynew/" + PrefsStore.getString("userId");

			// This fragment is both success and error listener; code 17 lets onResponse recognise
			// the reply, which Gson parses into PointHistoryModel.
			historyRequest = new GsonRequest<PointHistoryModel>(Request.Method.GET, historyUrl, this, this, 17,
					PointHistoryModel.class);

			AppUtils.setRetryPolicy(historyRequest);

			// Kept in historyRequest so onDetach can cancel it.
			ICrushIFlushApp.getInstance().getRequestQueue().add(historyRequest);
		} else {

			AdHelper.showAlert(pointsActivity, getString(R.string.no_internet));
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {

		// Any failure hides the spinner, shows an alert and closes the whole history screen.
		progressLayout.setVisibility(View.GONE);

		AdHelper.showAlert(pointsActivity, "Oops something went wrong");
		pointsActivity.finish();
	}

	@Override
	public void onResponse(Object response, int requestCode) {

		progressLayout.setVisibility(View.GONE);

		// A null body is treated like an error: the user is alerted and the activity is finished.
		if(response == null){
			AdHelper.showAlert(pointsActivity, "Oops something went wrong");
			pointsActivity.finish();
			return;
		}


		if (requestCode == 17) {

			this.historyModel = (PointHistoryModel) response;
			if(historyModel != null ) {
				// Only a positive total replaces the cache. Example: cached 500 and server total 0
				// leaves 500 stored, while bindHistory still shows the server's string.
				if (historyModel.getTotalCashInHand() > 0)
					PrefsStore.putLong("cashInHand", historyModel.getTotalCashInHand());

				bindHistory(historyModel);
			}


			// When the contest is inactive only the flag is cleared, so the earlier help text
			// stays in the singleton.
			if(historyModel.isContestActive()) {
				ICrushIFlushApp.getInstance().helpAvailable = true;
				ICrushIFlushApp.getInstance().helpText = historyModel.getContestMessage();
				ICrushIFlushApp.getInstance().helpHeader = historyModel.getContestHead();
				ICrushIFlushApp.getInstance().helpFooter = historyModel.getContestFooter();
			}else{

				ICrushIFlushApp.getInstance().helpAvailable = false;
			}

			// The help button state and the help dialog both follow isContestActive.
			pointsActivity.setHelpEnabled(historyModel.isContestActive());

			if(historyModel.isContestActive()) {                            // if Contest is active then show dialog
				((PointsHistoryActivity)getActivity()).showHelpDialog(true);
			}
			else{
				((PointsHistoryActivity)getActivity()).showHelpDialog(false);
			}
		}
	}

	private void bindHistory(PointHistoryModel model) {

		// The server's preformatted strings are shown here instead of formatCrushPoints; the
		// gifts-sent value is wrapped in parentheses, e.g. "(40)".
		cashText.setText(model.getStringTotalCashInHand());
		crushPointsText.setText(model.getStringTotalMyCrushPoints());
		flushPointsText.setText(model.getStringTotalMyFlushPoints());
		giftsSentText.setText("("+model.getStringTotalGiftsSentPoints()+")");
		giftsReceivedText.setText(model.getStringtotalGiftsRecievedPoints());
		buyCfText.setText(model.getStringTotalBuyCf());
		bonusText.setText(model.getStringTotalBonusPoints());

		AppUtils.applyThinFont(pointsActivity, cashText);
		AppUtils.applyThinFont(pointsActivity, crushPointsText);
		AppUtils.applyThinFont(pointsActivity, flushPointsText);
		AppUtils.applyThinFont(pointsActivity, giftsSentText);
		AppUtils.applyThinFont(pointsActivity, giftsReceivedText);
		AppUtils.applyThinFont(pointsActivity, buyCfText);
		AppUtils.applyThinFont(pointsActivity, bonusText);
	}

	/**
	 * Shows the cached cash before any network reply; the thin font is applied even when reading
	 * the cache fails.
	 */
	private void refreshCachedCash() {

		try {

			cashText.setText(AppUtils.formatCrushPoints(PrefsStore.getLong("cashInHand")));
		}catch(Exception e){
			e.printStackTrace();
		}

		// Applying font

		AppUtils.applyThinFont(pointsActivity, cashText);
	}

	/**
	 * Map-typed callback required by the listener interface; the history reply arrives through the
	 * Object overload instead.
	 */
	@Override
	public void onResponse(Map response, int requestCode) {

	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cancels the pending history request when the fragment leaves its activity.
		AppUtils.cancelRequest(historyRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 205 is the request code used in onClick. After a successful purchase the totals are
		// blanked and the spinner is shown until fresh values arrive.
		if (requestCode == 205 && resultCode == Activity.RESULT_OK) {

			crushPointsText.setText("");
			flushPointsText.setText("");
			giftsSentText.setText("");
			giftsReceivedText.setText("");
			buyCfText.setText("");
			bonusText.setText("");

			progressLayout.setVisibility(View.VISIBLE);
			loadHistory();

		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btnBuyCF) {

			AnalyticsTracker.trackEvent(this.getString(R.string.log_buy_from_history), true);

			Intent intent = new Intent(pointsActivity, GoogleWalletActivity.class);
			// These extras are passed unchanged to GoogleWalletActivity.
			intent.putExtra("BUYTYPE", false);
			intent.putExtra("clickedWhat",11);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(intent, 205);
			AppUtils.getAppVersionCode(getActivity());

		}
	}
}
