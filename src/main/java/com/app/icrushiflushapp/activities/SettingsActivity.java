/*
 * Runs a settings screen with three notification switches, links to static pages and the app tour,
 * an about dialog and logout. Switches start from shared preferences, and the save action posts
 * only changed values to the server. A successful reply writes them back to preferences and leaves
 * the screen. Every network reply arrives in the shared onResponse or onErrorResponse and is
 * routed by an integer tag: 2 loads the profile, 4 saves settings and 27 handles an image reply.
 * One dialog field is shared by the logout and about dialogs, and back or destroy cancels any
 * queued requests.
 */
package com.app.icrushiflushapp.activities;

import com.android.volley.request.GsonRequest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.RequestCodeListeners;
import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.SuccessModel;
import com.app.icrushiflushapp.socket.SocketIO;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself is the click, switch and Volley callback target, so each request passes this
 * twice plus a tag that onResponse uses to tell replies apart.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestCodeListeners.ErrorListener, RequestCodeListeners.Listener {

	/** The switch to toggle notifications on or off */
	private SwitchCompat notifySwitch;
	/**
	 * Stored in preferences under "notificationGift" and sent to the server as "giftnotification".
	 */
	private SwitchCompat giftSwitch;
	/**
	 * Stored in preferences under "notificationChat" and sent to the server as "chatnotification".
	 */
	private SwitchCompat chatSwitch;

	/**
	 * A single slot shared by the logout and about dialogs; showing either replaces the reference,
	 * so dismissDialog acts on whichever was shown last.
	 */
	private Dialog dialog;

	private TextView privacyText, termsText;
	private LinearLayout faqLayout;
	private LinearLayout tourLayout;
	private ImageView logoutButton;
	private LinearLayout aboutLayout;

	/**
	 * Kept across recreation by onSaveInstanceState and onRestoreInstanceState under the key
	 * "mCurrentPhotoPath".
	 */
	private String photoPath = null;
	/**
	 * Saved as a string under "mCapturedImageURI" and parsed back into a Uri on restore.
	 */
	private Uri capturedImageUri = null;

	private Model_User user;
	/**
	 * The GET sent by loadProfile with tag 2.
	 */
	private GsonRequest<Model_User> userRequest;
	private LinearLayout progressLayout;

	private ArrayList<ImageView> imageViews = new ArrayList<>();

	/**
	 * updateDialog covers the settings save; uploadDialog is only dismissed here, in both
	 * callbacks when it is showing.
	 */
	private ProgressDialog updateDialog, uploadDialog;
	/**
	 * Kept so the cancel listener, onBackPressed and onDestroy can cancel the save request.
	 */
	private GsonRequest<SuccessModel> updateRequest;
	private GsonRequest<SuccessModel> pendingRequest;


	/**
	 * Set true just before the save request is queued and cleared only on a successful tag 4
	 * reply; the cancel listener acts only while it is true.
	 */
	private boolean updateInProgress;
	private boolean imageUploadPending;
	/**
	 * Set when any switch differs from its stored preference and decides whether saveSettings
	 * sends a request or just leaves.
	 */
	private boolean changesPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsTracker.trackScreen(getString(R.string.ga_settings));

		FlurryAgent.onStartSession(this);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_pink)));
		SpannableString title = new SpannableString(getString(R.string.title_profile));
		// The span covers the whole title, from 0 to its length, so every character uses the
		// Roboto font.
		title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(title);

		user = ICrushIFlushApp.getInstance().getUser(this);

		// Looked up before loadProfile runs, because loadProfile makes it visible and both
		// callbacks hide it.
		progressLayout = (LinearLayout) findViewById(R.id.progressBar);

		if (user != null) {
			bindViews();
			applyPreferences();
		} else {
			bindViews();
			applyPreferences();
			loadProfile();
		}

	}

	@Override
	protected int getLayoutId() {
		// Supplies the settings layout to the base class.
		return R.layout.activity_settings;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean callSuper = true;
		if (item.getItemId() == R.id.action_save) {
			saveSettings();
			callSuper = false;
		}
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			callSuper = false;
		}
		return callSuper ? super.onOptionsItemSelected(item) : true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the user's current photo path
		if (photoPath != null) {
			// Only non-null values are written, so restore finds a key only when there was
			// something to keep.
			savedInstanceState.putString("mCurrentPhotoPath", photoPath);
		}
		// Save the image URI if available
		if (capturedImageUri != null) {
			savedInstanceState.putString("mCapturedImageURI", capturedImageUri.toString());
		}

		// Super runs after the custom keys are added.
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the user's photo path from bundle
		if (savedInstanceState.containsKey("mCurrentPhotoPath")) {
			photoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}

		// Restore the image URI only if available
		if (savedInstanceState.containsKey("mCapturedImageURI")) {
			capturedImageUri = Uri.parse(savedInstanceState.getString("mCapturedImageURI"));
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Bind views to fields and attach listeners.
	 */
	private void bindViews() {

		faqLayout = (LinearLayout) findViewById(R.id.txtFaq);
		termsText = (TextView) findViewById(R.id.txtTerms);
		privacyText = (TextView) findViewById(R.id.txtPrivacy);

		AppUtils.applyRegularFont(this, termsText);
		AppUtils.applyRegularFont(this, privacyText);

		AppUtils.applyRegularFont(this, findViewById(R.id.lblChat));
		AppUtils.applyRegularFont(this, findViewById(R.id.lblGift));
		AppUtils.applyRegularFont(this, findViewById(R.id.lblGen));
		AppUtils.applyRegularFont(this, findViewById(R.id.lblApp));

		AppUtils.applyRegularFont(this, findViewById(R.id.lblAbout));
		AppUtils.applyRegularFont(this, findViewById(R.id.txtFaq));

		faqLayout.setOnTouchListener(new TouchScaleListener(this, this, false));
		termsText.setOnTouchListener(new TouchScaleListener(this, this, false));
		privacyText.setOnTouchListener(new TouchScaleListener(this, this, false));

		logoutButton = (ImageView) findViewById(R.id.txtLogout);
		logoutButton.setOnTouchListener(new TouchScaleListener(this, this, false));

		aboutLayout = (LinearLayout) findViewById(R.id.layoutAbout);

		tourLayout = (LinearLayout) findViewById(R.id.appTour);
		tourLayout.setOnTouchListener(new TouchScaleListener(this, this, false));

		notifySwitch = (SwitchCompat) findViewById(R.id.toggleNotify);
		giftSwitch = (SwitchCompat) findViewById(R.id.toggleNotifyGift);
		chatSwitch = (SwitchCompat) findViewById(R.id.toggleNotifyChat);

		notifySwitch.setOnCheckedChangeListener(this);
		giftSwitch.setOnCheckedChangeListener(this);
		chatSwitch.setOnCheckedChangeListener(this);

		aboutLayout.setOnTouchListener(new TouchScaleListener(this, this, false));
	}

	/**
	 * Read settings from Shared Preferences and apply them to the correct views.
	 */
	private void applyPreferences() {
		// A missing key reads as true, so on a first run all three switches show on.
		notifySwitch.setChecked(PrefsStore.getBooleanOrTrue("notification"));
		chatSwitch.setChecked(PrefsStore.getBooleanOrTrue("notificationChat"));
		giftSwitch.setChecked(PrefsStore.getBooleanOrTrue("notificationGift"));
	}

	private void openStaticPage(int pageType) {
		// pageType travels as EXTRA_TYPE, and the slide transition is applied after startActivity
		// so it animates that launch.
		Intent intent = new Intent(this, StaticPagesActivity.class);
		intent.putExtra(StaticPagesActivity.EXTRA_TYPE, pageType);
		startActivity(intent);
		AppUtils.applyRightToLeftTransition(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the highlight that onClick set before leaving, so views are not still selected on
		// return; the null check on faqLayout stands for all five, since bindViews assigns them
		// together.
		if (faqLayout != null) {
			faqLayout.setSelected(false);
			termsText.setSelected(false);
			privacyText.setSelected(false);
			tourLayout.setSelected(false);
			logoutButton.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id; every branch except about marks its view selected first. The tour
		// opens with isTutorial true, while logout opens it with false.
		if (v.getId() == R.id.txtLogout) {
			logoutButton.setSelected(true);
			showLogoutDialog();

		} else if (v.getId() == R.id.layoutAbout)
			showAboutDialog();
		else if (v.getId() == R.id.txtFaq) {
			faqLayout.setSelected(true);

			openStaticPage(StaticPagesActivity.FAQ_TYPE);

		} else if (v.getId() == R.id.txtTerms) {
			termsText.setSelected(true);
			openStaticPage(StaticPagesActivity.TERMS_TYPE);

		} else if (v.getId() == R.id.txtPrivacy) {
			privacyText.setSelected(true);
			openStaticPage(StaticPagesActivity.PRIVACY_TYPE);

		} else if (v.getId() == R.id.appTour) {
			tourLayout.setSelected(true);
			Intent intent = new Intent(this, AppTourActivity.class);
			intent.putExtra("isTutorial", true);
			startActivity(intent);
		}
	}

	/**
	 * Send changed notification settings to the server.
	 */
	private void saveSettings() {

		// Offline, only an alert is shown and nothing changes.
		if (AdHelper.isNetworkConnected(this)) {

			// Compares each stored value with its switch. For example, stored notification true
			// with the switch now off sets changesPending, and the request later sends "0".
			if (PrefsStore.getBoolean("notification") != notifySwitch.isChecked())
				changesPending = true;

			if (PrefsStore.getBoolean("notificationChat") != chatSwitch.isChecked())
				changesPending = true;

			if (PrefsStore.getBoolean("notificationGift") != giftSwitch.isChecked())
				changesPending = true;


			if (changesPending) {
				updateDialog = new ProgressDialog(this);
				updateDialog.setMessage("Updating changes...");
				updateDialog.setCanceledOnTouchOutside(false);
				updateDialog.show();

				// setCanceledOnTouchOutside(false) blocks only outside taps, so the back key can
				// still cancel; the listener then dismisses, alerts and cancels updateRequest.
				updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (updateInProgress) {
							updateDialog.dismiss();
							AdHelper.showAlert(SettingsActivity.this, "Cancelled!");
							AppUtils.cancelRequest(updateRequest);
						}
					}
				});

				updateInProgress = true;


				String url = "http://api.service.example:8082/app-rest/index.php/userprofile/updateprofile";

				// tag 4: profile update
				updateRequest = new GsonRequest<>(Request.Method.POST, url, this, this, 4, SuccessModel.class);

				Map<String, String> params = new HashMap<>();
				params.put("userId", PrefsStore.getString("userId"));
				// The server expects flags as "1" or "0" rather than booleans.
				params.put("notification", notifySwitch.isChecked() ? "1" : "0");
				params.put("chatnotification", chatSwitch.isChecked() ? "1" : "0");
				params.put("giftnotification", giftSwitch.isChecked() ? "1" : "0");

				// A 5000 ms initial timeout, at most one retry and a backoff multiplier of 1.0.
				updateRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
				updateRequest.setParams(params);
				ICrushIFlushApp.getInstance().getRequestQueue().add(updateRequest);
			} else
				onBackPressed();

		} else {
			AdHelper.showAlert(this, getString(R.string.no_internet));
		}

	}

	@Override
	public void onErrorResponse(VolleyError error, int tag) {
		// Every progress indicator is cleared whatever the tag, because the error callback does
		// not check which request failed.
		AppUtils.dismissProgressDialog();
		progressLayout.setVisibility(View.GONE);

		if(updateDialog != null && updateDialog.isShowing())
			updateDialog.dismiss();

		if(uploadDialog != null && uploadDialog.isShowing())
			uploadDialog.dismiss();

		// Timeouts get their own message; every other failure shows the same generic alert.
		if (error instanceof TimeoutError)
			AdHelper.showAlert(this, getString(R.string.error_timeout));
		else
			AdHelper.showAlert(this, "Upload failed. Please try again.");
	}

	@Override
	public void onResponse(Object response, int tag) {
		// Indicators are hidden before the null check so a null reply does not leave a spinner
		// showing.
		progressLayout.setVisibility(View.GONE);
		AppUtils.dismissProgressDialog();

		if (response == null) {
			AdHelper.showAlert(this, "Oops something went wrong");
			return;
		}


		// On status true the flag clears, preferences are written and the screen closes; on false
		// the screen stays and updateInProgress remains true.
		if (tag == 4) {

			if (updateDialog != null && updateDialog.isShowing())
				updateDialog.dismiss();

			SuccessModel successModel = (SuccessModel) response;

			if (successModel.getStatus()) {
				updateInProgress = false;
				AdHelper.showAlert(this, "Updated Successfully");
				persistSettings();

				onBackPressed();

			} else
				AdHelper.showAlert(this, "Update failed, Please try again");
		} else if (tag == 27) {
			if(uploadDialog != null && uploadDialog.isShowing())
				uploadDialog.dismiss();

			SuccessModel successModel = (SuccessModel) response;
			// Success here is judged by a non-null getImageUrl4, which is then saved against the
			// reply's container id.
			if(successModel.getImageUrl4() != null) {
				imageUploadPending = false;
				AdHelper.showAlert(this, "Updated Successfully");
				ICrushIFlushApp.getInstance().saveContainerImage(this, successModel.getContainerId(), successModel.getImageUrl4());
			} else
				AdHelper.showAlert(this, "Update failed, Please try again");

		} else if (tag == 2) {

			// The fetched user is cached in the app object, then views and switches are bound
			// again.
			Model_User loadedUser = (Model_User) response;
			if (loadedUser != null) {
				ICrushIFlushApp.getInstance().saveUser(this, loadedUser);

				bindViews();
				applyPreferences();
			}
		}

	}

	@Override
	public void onResponse(Map response, int tag) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes a logout or about dialog still showing when the activity stops; the analytics
		// stop call pairs with reportActivityStart in onStart.
		dismissDialog();

		FlurryAgent.onEndSession(this);

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		// Called both by the user and by saveSettings after success or when nothing changed;
		// queued requests are cancelled before leaving so their callbacks do not reach this
		// screen.
		if (updateDialog != null && updateDialog.isShowing())
			updateDialog.dismiss();

		AppUtils.cancelRequest(updateRequest);
		AppUtils.cancelRequest(pendingRequest);

		super.onBackPressed();
		AppUtils.applyBackTransition(this);
	}

	@Override
	protected void onDestroy() {

		// Cancelled before super so no reply is delivered to a destroyed activity.
		AppUtils.cancelRequest(updateRequest);
		AppUtils.cancelRequest(pendingRequest);

		FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	/**
	 * Persist settings to shared preferences.
	 */
	private void persistSettings() {
		// Runs only after the server reports success, so the preferences that saveSettings
		// compares against match what the server accepted; commit writes synchronously.
		SharedPreferences.Editor editor = PrefsStore.getEditor();

		editor.putBoolean("notification", notifySwitch.isChecked());
		editor.putBoolean("notificationChat", chatSwitch.isChecked());
		editor.putBoolean("notificationGift", giftSwitch.isChecked());

		editor.commit();
	}

	private void loadProfile() {
		// The user id is appended to the path; the reply carries tag 2 and the spinner stays
		// visible until either callback hides it.
		if (AdHelper.isNetworkConnected(this)) {

			progressLayout.setVisibility(View.VISIBLE);

			String url = "http://api.service.example:8082/app-rest/index.php/userprofile/selectuserprofilebyid/" + PrefsStore.getString("userId");
			// tag 2: profile lookup
			userRequest = new GsonRequest<>(Request.Method.GET, url, this, this, 2, Model_User.class);
			AppUtils.setRetryPolicy(userRequest);

			ICrushIFlushApp.getInstance().getRequestQueue().add(userRequest);
		} else {
			AdHelper.showAlert(this, getString(R.string.no_internet));
		}
	}

	/**
	 * Logout from profile.
	 */
	private void logout() {

		// Steps run in order: the socket is stopped before chat data is cleared, and markLogged
		// runs before the tour is launched.
		AnalyticsTracker.trackEvent(getString(R.string.log_logout), false);
		ICrushIFlushApp.getInstance().logOutFacebook();

		SocketIO.getSingleton().stop();
		ICrushIFlushApp.getInstance().clearChatList();

		ICrushIFlushApp.getInstance().clearChatIds(this);
		ICrushIFlushApp.getInstance().clearChatMaps();

		ICrushIFlushApp.getInstance().markLogged();

		Intent intent = new Intent(this, AppTourActivity.class);
		// NEW_TASK with CLEAR_TASK empties the back stack, so back from the tour cannot return to
		// this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isLoggedOut", true);
		intent.putExtra("isTutorial", false);
		startActivity(intent);
		finish();
		AppUtils.applyBackTransition(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}


	/**
	 * Dismiss the activity's dialog.
	 */
	private void dismissDialog() {
		// Safe to call when no dialog was ever shown or it is already closed.
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Not cancelable, so only Yes or No closes it; both buttons go through dialogClickListener.
	 */
	private void showLogoutDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.dialog_yes_no, null);
		TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMsg);

		FrameLayout btnYes = (FrameLayout) dialogView.findViewById(R.id.btnYes);
		FrameLayout btnNo = (FrameLayout) dialogView.findViewById(R.id.btnNo);

		AppUtils.applyRegularFont(this, txtMsg);

		txtMsg.setGravity(Gravity.CENTER);

		btnYes.setOnClickListener(dialogClickListener);
		btnNo.setOnClickListener(dialogClickListener);

		dialog = new Dialog(this, R.style.PauseDialog);
		dialog.setContentView(dialogView);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Also not cancelable; only the OK button closes it, through dismissDialog.
	 */
	private void showAboutDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.dialog_about, null);

		AppUtils.applyRegularFont(this, dialogView.findViewById(R.id.lblTitle));
		AppUtils.applyRegularFont(this, dialogView.findViewById(R.id.lblCopy));
		AppUtils.applyRegularFont(this, dialogView.findViewById(R.id.lblVersion));

		FrameLayout btnOk = (FrameLayout) dialogView.findViewById(R.id.btnSuccess);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		dialog = new Dialog(this, R.style.PauseDialog);
		dialog.setContentView(dialogView);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		dialog.show();

	}

	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both axes scale 1.0 to 1.15 and back to 1.0 over 800 ms, easing out.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.15f, 1.0f).setDuration(800),
					ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.15f, 1.0f).setDuration(800));

			set.setInterpolator(new DecelerateInterpolator());
			set.start();

			// No just closes the dialog; Yes closes it and then runs logout.
			if (view.getId() == R.id.btnNo)
				dismissDialog();

			else if (view.getId() == R.id.btnYes) {
				dismissDialog();
				logout();
			}
		}
	};

}
