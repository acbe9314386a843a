/*
 * Shows a mutual-match screen that pairs the current user's own profile picture with the matched
 * user's first picture. The match's images, id and name all arrive through the launching Intent's
 * extras. The chat label opens a personal chat carrying both users' ids and names, tapping the
 * match's picture opens a full-screen view of all its images, and the swipe label only closes the
 * screen. On creation the match is also logged to the app's analytics tracker and to Firebase
 * Analytics.
 */
package com.app.icrushiflushapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.ImageDataModel;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class NewMutualActivity extends FragmentActivity {
    private TextView chatButton;
    private TextView swipeButton;
    private ImageView myPicView;
    private ImageView crushPicView;
    /**
     * Images of the matched user from the MUTUAL_IMAGE extra; the extra may be missing or empty,
     * which is why every use checks both null and size before reading index 0.
     */
    private ArrayList<ImageDataModel> mutualImages;
    /**
     * The empty defaults are always overwritten in onCreate, so these become null when the
     * launcher omits MUTUAL_ID or MUTUAL_NAME.
     */
    private String mutualId = "";
    private String mutualName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mutual_crush);

        mutualImages = getIntent().getParcelableArrayListExtra("MUTUAL_IMAGE");
        mutualId = getIntent().getStringExtra("MUTUAL_ID");
        mutualName = getIntent().getStringExtra("MUTUAL_NAME");
        chatButton = (TextView) findViewById(R.id.txtChat);
        swipeButton = (TextView) findViewById(R.id.txtSwipe);
        myPicView = (ImageView) findViewById(R.id.imgMyPic);
        crushPicView = (ImageView) findViewById(R.id.imgCrushPic);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sender details come from stored preferences and recipient details from this
                // match; the recipient image extra is added only when at least one picture exists,
                // so the chat screen receives no image key for an empty list.
                Intent intent = new Intent(NewMutualActivity.this, PersonalChatActivity.class);
                intent.putExtra("startChat", true);
                intent.putExtra("fromUserID", PrefsStore.getString("userId"));
                intent.putExtra("toUserID", mutualId);
                intent.putExtra("others", true);

                if (mutualImages != null && mutualImages.size() > 0)
                    intent.putExtra("toUserImage", mutualImages.get(0).getImage());
                intent.putExtra("toUserName", mutualName);
                intent.putExtra("fromUserName", PrefsStore.getString("nickName"));
                startActivity(intent);

                AppUtils.applyRightToLeftTransition(NewMutualActivity.this);
            }
        });

        crushPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no images the tap does nothing, because the full-screen view needs at least
                // one image to show.
                if (mutualImages != null && mutualImages.size() > 0) {
                    Intent intent = new Intent(NewMutualActivity.this, FullScreenMutualActivity.class);
                    intent.putExtra("toUserId", mutualId);
                    intent.putExtra("toUserName", mutualName);
                    intent.putParcelableArrayListExtra("IMAGES", mutualImages);
                    startActivity(intent);
                    // Called right after startActivity so the zoom animations replace the default
                    // transition for this launch.
                    overridePendingTransition(R.anim.zoom_enter, R.anim.activity_close_scale);
                }
            }
        });

        swipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A bitmap already available for the profImg key is shown directly; only when none is
        // returned is the stored URL fetched through Picasso, with the opposite-face drawable as a
        // placeholder while it loads.
        Bitmap preview = AppUtils.loadBitmapForView(NewMutualActivity.this, myPicView, "profImg");
        if (preview == null) {
            ICrushIFlushApp.getPicasso().load(PrefsStore.getString("profImg")).
                    placeholder(AppUtils.getOppositeFaceTransDrawable(NewMutualActivity.this)).
                    into(myPicView, new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            myPicView.setImageBitmap(preview);
        }

        // Only the first image is shown here; when the list is missing or empty the view keeps its
        // layout default.
        if (mutualImages != null && mutualImages.size() > 0) {
            ICrushIFlushApp.getPicasso().
                    load(mutualImages.
                            get(0).
                            getImage()).placeholder(
                    AppUtils.getFaceTransDrawable(NewMutualActivity.this)).
                    into(crushPicView, new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        AnalyticsTracker.trackEvent(getString(R.string.log_mutual), true);

        // The event carries the match id, the current user id and the app version code, so one
        // match can be tied to both users.
        Bundle bundle = new Bundle();
        bundle.putString("TO_USER_ID", mutualId);
        bundle.putString("SUBS_USER_ID", PrefsStore.getString("userId"));
        bundle.putString("SUBS_VERSION_CODE", AppUtils.getAppVersionCode(NewMutualActivity.this));
        ICrushIFlushApp.getInstance().getFirebaseAnalytics().logEvent("MutualMatch", bundle);

    }


}
