/*
 * Shows one notification from the application-wide list, picked by the POSITION argument, as a
 * title, a message and a background image. onCreate looks the notification up and backs out of the
 * screen when the lookup throws or returns null. onCreateView then fills fragment_bonus from that
 * notification. Tapping txtCool asks the hosting NotificationActivity to show its next page, so
 * the fragment must be hosted by that activity.
 */
package com.app.icrushiflushapp.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.NotificationActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.models.NotificationModel;
import com.squareup.picasso.Callback;

public class NotificationDetailFragment extends BaseFragment {

    /**
     * Stays null when there are no arguments or the lookup fails; onCreateView checks for this
     * before touching any field.
     */
    private NotificationModel notification;
    private int position;
    private ImageView backgroundImage;
    private TextView coolTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            position = getArguments().getInt("POSITION");
            // An index out of range, or any other failure in the lookup, pops back and stops
            // onCreate here.
            try {
                notification = ICrushIFlushApp.getInstance().getNotifications().get(position);
            } catch (Exception e) {
                getActivity().onBackPressed();
                return;
            }
            if (null == notification) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_bonus, null);
        // onCreate has already backed out when there is no notification.
        if (notification == null) {
            return rootView;
        }
        coolTextView = (TextView) rootView.findViewById(R.id.txtCool);
        // The title block is hidden only when both title and message are empty. Otherwise each
        // non-empty field fills its own text view, and an empty one keeps its layout text.
        if (TextUtils.isEmpty(notification.getTitle()) && TextUtils.isEmpty(notification.getMessage())) {
            rootView.findViewById(R.id.layoutTitle).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.layoutTitle).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(notification.getTitle())) {
                TextView txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
                txtTitle.setText(notification.getTitle());
            }
            if (!TextUtils.isEmpty(notification.getMessage())) {
                TextView txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
                txtDescription.setText(notification.getMessage());
            }

        }
        backgroundImage = (ImageView) rootView.findViewById(R.id.imgBonusBackground);

        // The loading drawable shows while the image loads. If loading fails, the same drawable is
        // also set as the view's background.
        ICrushIFlushApp.getPicasso()
                .load(notification.getImageUrl())
                .placeholder(R.drawable.ic_bonus_liading)
                .into(backgroundImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        backgroundImage.setBackgroundResource(R.drawable.ic_bonus_liading);
                    }
                });

        coolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cast throws ClassCastException if the host activity is not a
                // NotificationActivity.
                NotificationActivity activity = (NotificationActivity) getActivity();
                activity.showNextPage();
            }
        });

        return rootView;
    }
}
