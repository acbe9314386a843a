/*
 * Shows a mutual-crush match from the app's notification list: the user's own picture beside the
 * crush's first image, with actions to view the crush's profile, move to the next page, or start a
 * chat. onCreate looks up the notification by the "POSITION" argument and adds the crush to the
 * chat inbox list through ChatManager. On missing arguments or a failed lookup it shows an alert
 * and backs out. The host must be a NotificationActivity, because onCreate casts the activity to
 * it and the swipe action calls its showNextPage.
 */
package com.app.icrushiflushapp.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.ChatProfileActivity;
import com.app.icrushiflushapp.activities.NotificationActivity;
import com.app.icrushiflushapp.activities.PersonalChatActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.models.ChatListModel;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.NotificationModel;
import com.app.icrushiflushapp.models.ProfileImagesModel;
import com.app.icrushiflushapp.socket.ChatManager;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class MutualCrushFragment extends BaseFragment implements View.OnClickListener {

    private TextView swipeText, chatText;
    private ImageView myPic, crushPic;
    private List<ProfileImagesModel> images;
    private Model_User currentUser;
    private NotificationModel notification;
    /**
     * Index into ICrushIFlushApp's notifications; it stays 0 when there are no arguments.
     */
    private int position = 0;
    private NotificationActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(getString(R.string.ga_mutual));
        activity = ((NotificationActivity)getActivity());
        currentUser = ICrushIFlushApp.getInstance().getUser(activity);
        images = new ArrayList<>();
        if (getArguments() != null) {
            position = getArguments().getInt("POSITION");
            try {
                // An index past the end of the list throws into the outer catch, which backs out
                // and shows the alert.
                notification = ICrushIFlushApp.getInstance().getNotifications().get(position);
                if (notification == null) {
                    AdHelper.showAlert(activity, "Oops something went wrong.");
                    activity.onBackPressed();
                }

                try {
                    // Builds an inbox row from the notification's user id, name and image URL. Any
                    // failure here is printed and ignored, so the screen still opens.
                    ChatListModel model = new ChatListModel();
                    model.setUserId2(notification.getUserId());
                    model.setUserName2(notification.getName());
                    model.setImageUrl1(notification.getImageUrl());
                    ChatManager.getInstance().insertInboxList(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                activity.onBackPressed();
                AdHelper.showAlert(activity, "Oops something went wrong.");
            }
        } else {
            AdHelper.showAlert(activity, "Oops something went wrong.");
            activity.onBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the root XML element are not applied.
        View view = inflater.inflate(R.layout.fragment_mutual_crush, null);
        chatText = (TextView) view.findViewById(R.id.txtChat);
        swipeText = (TextView) view.findViewById(R.id.txtSwipe);
        myPic = (ImageView) view.findViewById(R.id.imgMyPic);
        crushPic = (ImageView) view.findViewById(R.id.imgCrushPic);

        AppUtils.applyRegularFont(getActivity(), chatText);
        AppUtils.applyRegularFont(getActivity(), swipeText);
        crushPic.setOnClickListener(this);
        swipeText.setOnTouchListener(new TouchScaleListener(getActivity(), MutualCrushFragment.this, false));
        chatText.setOnTouchListener(new TouchScaleListener(getActivity(), MutualCrushFragment.this, false));
        // A bitmap already loaded under the "profImg" key is shown directly. Otherwise Picasso
        // loads the URL stored under the same preference key, with the opposite-face placeholder.
        Bitmap bitmap = AppUtils.loadBitmapForView(activity, myPic, "profImg");
        if (bitmap == null) {
            ICrushIFlushApp.getPicasso().load(PrefsStore.getString("profImg")).placeholder(AppUtils.getOppositeFaceTransDrawable(activity)).into(myPic);
        } else {
            myPic.setImageBitmap(bitmap);
        }

        try {
            // Only the first of the crush's images is shown; with none, the ImageView keeps its
            // XML content.
            if (notification != null && notification.getImages() != null && notification.getImages().size() > 0) {
                ICrushIFlushApp.getPicasso().load(notification.getImages().get(0).getImage()).placeholder(AppUtils.getFaceTransDrawable(activity)).into(crushPic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tracked on every view creation, so recreating this fragment's view counts again.
        AnalyticsTracker.trackEvent(getString(R.string.log_mutual), true);
        return view;
    }

    private void openProfile() {
        // Does nothing when the crush has no images.
        if (notification.getImages() != null && notification.getImages().size() > 0) {
            Intent intent = new Intent(getActivity(), ChatProfileActivity.class);
            intent.putExtra("userID", notification.getUserId());
            intent.putExtra("chatName", notification.getName());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.zoom_enter, R.anim.activity_close_scale);
        }
    }

    @Override
    public void onClick(View view) {
        // The three checks are independent ifs keyed on view id; any other id does nothing.
        if (view.getId() == R.id.imgCrushPic) {
            openProfile();
        }
        if (view.getId() == R.id.txtSwipe) {
            AnalyticsTracker.trackEvent(getString(R.string.log_click_swiping_mutual), true);
            activity.showNextPage();
        }
        if (view.getId() == R.id.txtChat) {
            // Opens a chat as the current user. The sender's id and nickname come from
            // preferences, and the recipient's id, name and first image come from the
            // notification.
            Intent intent = new Intent(activity, PersonalChatActivity.class);
            intent.putExtra("startChat", true);
            intent.putExtra("fromUserID", PrefsStore.getString("userId"));
            intent.putExtra("toUserID", notification.getUserId());
            intent.putExtra("others", true);
            if (notification.getImages() != null && notification.getImages().size() > 0) {
                intent.putExtra("toUserImage", notification.getImages().get(0).getImage());
            }
            intent.putExtra("toUserName", notification.getName());
            intent.putExtra("fromUserName", PrefsStore.getString("nickName"));
            startActivity(intent);
            AppUtils.getAppVersionCode(activity);
        }
    }
}
