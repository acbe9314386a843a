/*
 * Shows one large profile image from the URL in the "images" argument and, inside a
 * ChatProfileActivity, tells the activity when the image has loaded. cacheProfileImage takes a
 * snapshot of the drawn image on the next frame. It then sets a blurred, faded version of that
 * snapshot, after cropping, as the background of the activity's full image view.
 */
package com.app.icrushiflushapp.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.ChatProfileActivity;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseFragment;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.app.icrushiflushapp.utils.BlurUtils;

public class ProfileImageFragment extends BaseFragment {

    ImageView profileImage;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, null);
        profileImage = (ImageView) view.findViewById(R.id.imgProfileLarge);
        if (getArguments() != null) {
            // Loaded through the shared Picasso instance with a face placeholder; without
            // arguments the view is returned with no image requested.
            ICrushIFlushApp.getPicasso().load(getArguments().getString("images")).placeholder(AppUtils.getFaceDrawable(getActivity())).into(profileImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The check skips the refresh when the fragment is detached, or hosted by
                    // another activity, by the time the load finishes.
                    if(getActivity() != null && getActivity() instanceof ChatProfileActivity){
                        ((ChatProfileActivity) getActivity()).refreshCurrentPage();
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
        return view;
    }

    public void cacheProfileImage() {
        // A one-shot pre-draw listener: it removes itself on its first call, so the snapshot is
        // taken once, just before the next draw when the image is laid out.
        profileImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                profileImage.getViewTreeObserver().removeOnPreDrawListener(this);
                profileImage.buildDrawingCache();
                final Bitmap bmp = profileImage.getDrawingCache();
                if (bmp != null) {
                    try {
                        // The drawing-cache bitmap goes through AppUtils2.cropBottomThird and then
                        // BlurUtils. If the host is not a ChatProfileActivity, the cast throws
                        // into the catch.
                        Bitmap croppedImage = AppUtils2.cropBottomThird(bmp);

                        BlurUtils.setBlurredBackgroundFaded(croppedImage, ((ChatProfileActivity)getActivity()).getFullImageView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true lets the pending draw continue.
                return true;
            }
        });
    }


}
