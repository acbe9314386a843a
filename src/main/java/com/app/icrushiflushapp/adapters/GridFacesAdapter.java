/*
 * Fills a RecyclerView grid from GridFacesModel entries, binding ordinary entries as picture cells
 * and entries of type 1 as native Facebook ad cells. Face cells load a picture, shorten long
 * nicknames and open PagerTestActivity at the clicked face's index when tapped. Ad cells take the
 * first or second NativeAd from the hosting activity, add an AdChoices badge once per row, and
 * fill text, images and a call-to-action styled by buttonStyle. The fields nativeAd, firstAdShown
 * and secondAdShown are shared by all bind calls, so the last selected ad and whether each ad was
 * already shown carry over between rows.
 */
package com.app.icrushiflushapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.MyGirdCrushesActivity;
import com.app.icrushiflushapp.activities.PagerTestActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of face cells mixed with native ad cells. The context must be a FragmentActivity, and it
 * must be a MyGirdCrushesActivity whenever an ad row is bound.
 */
public class GridFacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Selects the call-to-action background (100, 200 or 300) and is also sent to
	 * PagerTestActivity and used to look up that page's face list.
	 */
	private int buttonStyle;
	private FragmentActivity activity;
	private boolean adDisplayed = false;
	private NativeAd nativeAd = null;
	private AdChoicesView adChoicesView;
	private List<GridFacesModel> faces;
	private boolean firstAdShown = false, secondAdShown = false;

	public GridFacesAdapter(Context context, List<GridFacesModel> faces, int buttonStyle) {
		// The cast throws ClassCastException at construction if the context is not a
		// FragmentActivity.
		this.activity = (FragmentActivity) context;
		this.faces = faces;
		this.buttonStyle = buttonStyle;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		// getItemViewType returns only 0 or 1, so every non-zero type gets the ad layout.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_face_item, parent, false);
			viewHolder = new FaceViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer_progress, parent, false);
			viewHolder = new AdViewHolder(view);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final GridFacesModel face = faces.get(position);

		if (holder instanceof FaceViewHolder) {
			FaceViewHolder faceViewHolder = (FaceViewHolder) holder;
			ICrushIFlushApp.getPicasso().load(face.getPicture())
					.placeholder(AppUtils.getGenderFaceDrawable(activity)).resize(160, 160).centerCrop().into(faceViewHolder.faceImage);

			// Example: with a limit of 8, a 12-character nickname is cut to its first 8 characters
			// plus "..."; if it contains the vipChar preference, the marker is removed from that
			// prefix and put back at both ends, so the marker stays visible after cutting.
			if (face.getNickName() != null && face.getNickName().length() > activity.getResources().getInteger(R.integer.maximum)) {
				if (PrefsStore.getString("vipChar") != null && face.getNickName().contains(PrefsStore.getString("vipChar"))) {
					String shortName = AppUtils.removeVipChar(
							face.getNickName().substring(0, activity.getResources().getInteger(R.integer.maximum)));
					faceViewHolder.nameText
							.setText(PrefsStore.getString("vipChar") + shortName + "..." + PrefsStore.getString("vipChar"));
				} else {
					faceViewHolder.nameText.setText(
							face.getNickName().substring(0, activity.getResources().getInteger(R.integer.maximum)) + "...");
				}
			} else {
				faceViewHolder.nameText.setText(face.getNickName());
			}
			faceViewHolder.ageText.setText(face.getAge());

			faceViewHolder.faceImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, PagerTestActivity.class);
					intent.putExtra("clickedWhat", buttonStyle);
					// Searches the app's face list for this buttonStyle by user id, ignoring case;
					// if no id matches, no POSITION extra is added.
					for (int i = 0; i < ICrushIFlushApp.getInstance().getFacesForPage(buttonStyle).size(); i++) {
						if (face.getUserId().equalsIgnoreCase(
								ICrushIFlushApp.getInstance().getFacesForPage(buttonStyle).get(i).getUserId())) {
							intent.putExtra("POSITION", i);
							break;
						}
					}
					if (activity instanceof MyGirdCrushesActivity) {
						((MyGirdCrushesActivity) activity).onFaceClicked();
					}
					activity.startActivity(intent);
					AppUtils.getAppVersionCode(activity);
				}
			});
		} else {
			AdViewHolder adViewHolder = (AdViewHolder) holder;

			// Values other than 1 or 2 leave nativeAd as whatever the previous ad bind set, which
			// may still be null.
			if (face.getNativeAd() == 1) {
				nativeAd = ((MyGirdCrushesActivity) activity).getFirstNativeAd();
			} else if (face.getNativeAd() == 2) {
				nativeAd = ((MyGirdCrushesActivity) activity).getSecondNativeAd();
			}

			try {
				// Recycled ad rows already hold an AdChoicesView, so one is added only when the
				// container is empty. The loop recolors its text children to the secondary text
				// color; any failure here is printed and the row binding continues.
				if (adViewHolder.adChoicesContainer.getChildCount() == 0) {
					adChoicesView = new AdChoicesView(activity, nativeAd);
					for (int i = 0; i < adChoicesView.getChildCount(); i++) {
						if (adChoicesView.getChildAt(i) instanceof TextView) {
							AppUtils.logMessage("GridFaces", "Got it");
							((TextView) adChoicesView.getChildAt(i)).setTextColor(activity.getResources().getColor(R.color.color_secondary_text));
						}
					}
					adViewHolder.adChoicesContainer.addView(adChoicesView, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each ad binds at most once per adapter because its flag is set on first bind and not
			// cleared in this class; a later bind of the same ad leaves the row's views as they
			// are.
			if (nativeAd != null) {
				//Ad1
				if (nativeAd == ((MyGirdCrushesActivity) activity).getFirstNativeAd() && !firstAdShown) {
					bindFirstAd(adViewHolder, position);
				}
				//Ad2
				if (nativeAd == ((MyGirdCrushesActivity) activity).getSecondNativeAd() && !secondAdShown) {
					bindSecondAd(adViewHolder);
				}
			}
		}
	}

	private void bindFirstAd(AdViewHolder adViewHolder, int position) {
		//Unregister last ad
		AppUtils.logMessage("GridFaces", "First Ad");
		// The flag is set before any SDK call, so even a bind that throws counts as shown.
		firstAdShown = true;
		nativeAd.unregisterView();
		// loadAdImages registers adContainer, so the unregisterView above lets the ad attach to
		// this row's container.
		loadAdImages(adViewHolder);
		adViewHolder.adTitle.setText(nativeAd.getAdTitle());
		adViewHolder.adSocialContext.setText(nativeAd.getAdSocialContext());
		adViewHolder.adBody.setText(nativeAd.getAdBody());

		try {
			adViewHolder.callToAction.setText(nativeAd.getAdCallToAction());
			adViewHolder.callToAction.setVisibility(View.VISIBLE);
			// Styles other than 100, 200 and 300 keep the layout's default background; errors
			// while setting the call-to-action are printed and skipped.
			if (buttonStyle == 100) {
				adViewHolder.callToAction.setBackgroundResource(R.drawable.shape_install);
			} else if (buttonStyle == 300) {
				adViewHolder.callToAction.setBackgroundResource(R.drawable.shape_install_green);
			} else if (buttonStyle == 200) {
				adViewHolder.callToAction.setBackgroundResource(R.drawable.shape_button_rect_blue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindSecondAd(AdViewHolder adViewHolder) {
		AppUtils.logMessage("GridFaces", "Second Ad");
		secondAdShown = true;
		nativeAd.unregisterView();
		// An ad with no title hides the whole ad container instead of showing an empty card.
		if (TextUtils.isEmpty(nativeAd.getAdTitle())) {
			AppUtils.logMessage("GridFaces", "Empty Titiel");
			adViewHolder.adContainer.setVisibility(View.GONE);
		} else {
			loadAdImages(adViewHolder);
			adViewHolder.adTitle.setText(nativeAd.getAdTitle());
			adViewHolder.adSocialContext.setText(nativeAd.getAdSocialContext());
			adViewHolder.adBody.setText(nativeAd.getAdBody());
			try {
				adViewHolder.callToAction.setText(nativeAd.getAdCallToAction());
				adViewHolder.callToAction.setVisibility(View.VISIBLE);
				if (buttonStyle == 100) {
					adViewHolder.callToAction.setBackgroundResource(R.drawable.shape_install);
				} else if (buttonStyle == 300) {
					adViewHolder.callToAction.setBackgroundResource(R.drawable.shape_install_green);
				} else if (buttonStyle == 200) {
					adViewHolder.callToAction.setBackgroundResource(R.drawable.shape_button_rect_blue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadAdImages(AdViewHolder adViewHolder) {
		try {
			// The icon is always requested; the cover image and its sizing only when the ad has
			// one.
			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adViewHolder.adIcon);
			NativeAd.Image mediaImage = nativeAd.getAdCoverImage();
			if (mediaImage != null) {
				NativeAd.downloadAndDisplayImage(mediaImage, adViewHolder.adMedia);
				int imageWidth = mediaImage.getWidth();
				int imageHeight = mediaImage.getHeight();
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				// Scales the cover to the full screen width keeping its aspect ratio, capped at a
				// third of the screen height (integer division). Example: a 1200x628 cover on a
				// 1080x1920 screen gives ratio 0.9, scaled height 565.2 and cap 640, so the view
				// becomes 1080x565.
				double ratio = (double) screenWidth / (double) imageWidth;
				double scaledHeight = ratio * imageHeight;
				double maximumHeight = screenHeight / 3;
				int scaledHeightInt = (int) Math.min(scaledHeight, maximumHeight);
				adViewHolder.adMedia.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, scaledHeightInt));
			}
			// Only adContainer is registered, so a tap anywhere in it counts as the ad's click;
			// any exception in this method is printed and the row stays as far as it got.
			List<View> viewList = new ArrayList<>();
			viewList.add(adViewHolder.adContainer);
			nativeAd.registerViewForInteraction(adViewHolder.adContainer, viewList);
		} catch (NullPointerException e) {
			AppUtils.logMessage("GridFaces", "NullPointerException");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return faces.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 1 yields the ad view type; every other type, including unknown ones, is
		// treated as a face.
		int viewType = faces.get(position).getType();
		if (viewType == 1) {
			return 1;
		}
		return 0;
	}

	class FaceViewHolder extends RecyclerView.ViewHolder {
		private ImageView faceImage;
		private TextView nameText, ageText;

		public FaceViewHolder(View view) {
			super(view);
			faceImage = (ImageView) view.findViewById(R.id.backroundFaces);
			nameText = (TextView) view.findViewById(R.id.txt_profile_person_name);
			ageText = (TextView) view.findViewById(R.id.txt_profile_person_age);
			// The font is applied when the holder is created, so recycled cells keep it without
			// reapplying.
			AppUtils.applyRegularFont(activity, ageText);
			AppUtils.applyRegularFont(activity, nameText);
		}

	}

	/**
	 * Static so it holds no reference to the adapter; its fields are read directly by the bind
	 * methods.
	 */
	public static class AdViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout adContainer, adChoicesContainer;
		private ImageView adIcon, adMedia;
		private TextView adTitle, adSocialContext, adBody, callToAction;

		public AdViewHolder(View itemView) {
			super(itemView);
			adContainer = (LinearLayout) itemView.findViewById(R.id.nativeAdContainer);
			adIcon = (ImageView) itemView.findViewById(R.id.nativeAdIcon);
			adTitle = (TextView) itemView.findViewById(R.id.nativeAdTitle);
			adMedia = (ImageView) itemView.findViewById(R.id.nativeAdMedia);
			adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.adChoices);
			adSocialContext = (TextView) itemView.findViewById(R.id.nativeAdShortDescription);
			adBody = (TextView) itemView.findViewById(R.id.nativeAdDescription);
			callToAction = (TextView) itemView.findViewById(R.id.txtCallToAction);
		}
	}

}
