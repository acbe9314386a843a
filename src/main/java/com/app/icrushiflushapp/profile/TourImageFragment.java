/*
 * Shows one page of an app tour. The position stored by newInstance picks a tour image and a
 * description image, and the description stays hidden until it slides in. Page 0 starts its own
 * slide-and-fade once laid out; other pages wait for the host to call animateDescription. A static
 * flag is raised while the page-0 animation runs, and animateDescription does nothing until it
 * ends.
 */
package com.app.icrushiflushapp.profile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.app.icrushiflushapp.R;

public class TourImageFragment extends Fragment {
    private View rootView;
    private ImageView descriptionView;
    int position;

    /**
     * Static, so one page's running animation blocks animateDescription on every page.
     */
    static boolean animating = false;

    /**
     * Stores the position under the key val, which onCreate reads back.
     */
    public static TourImageFragment newInstance(int position) {
        TourImageFragment fragment = new TourImageFragment();
        Bundle args = new Bundle();
        args.putInt("val", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the page falls back to position 0 and its animated layout.
        position = getArguments() != null ? getArguments().getInt("val") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View view) {
        descriptionView = (ImageView) view.findViewById(R.id.imgDescription);
        ImageView tourImage = (ImageView) view.findViewById(R.id.imgDisplay);
        // Hiding first keeps the description out of sight until one of the animations makes it
        // visible.
        hideDescription();
        // Positions other than 0, 1 and 2 match no case and set no drawables.
        switch (position) {
            case 0:
                descriptionView.setBackgroundResource(R.drawable.app_desc_1);
                tourImage.setBackgroundResource(R.drawable.app_tour_1);

                // Posting defers the work until after layout, when the parent's width and the
                // view's left edge hold their laid-out values rather than 0.
                tourImage.post(new Runnable() {
                    @Override
                    public void run() {
                        descriptionView.setVisibility(View.VISIBLE);
                        // With a parent 1080 wide and a left edge of 40, width is 1040 and the
                        // slide starts at 4160.
                        int width = ((ViewGroup) descriptionView.getParent()).getWidth() - descriptionView.getLeft();
                        Log.e("inside", " inside animation ");
                        AnimatorSet set = new AnimatorSet();
                        // The alpha keyframes 0, 0, 0, 1 are spread evenly, so the view stays
                        // fully transparent for two thirds of the animated fraction and fades in
                        // over the last third as it slides to 0.
                        set.playTogether(
                                ObjectAnimator.ofFloat(descriptionView, View.TRANSLATION_X, width * 4, 0)
                                        .setDuration(800),
                                ObjectAnimator.ofFloat(descriptionView, View.ALPHA, 0, 0, 0, 1)
                                        .setDuration(800)
                        );
                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                animating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                animating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        set.start();
                    }
                });

                break;
            case 1:
                // Page 1 pairs app_desc_3 with app_tour_2 and page 2 pairs app_desc_2 with
                // app_tour_3; neither page animates here.
                descriptionView.setBackgroundResource(R.drawable.app_desc_3);
                tourImage.setBackgroundResource(R.drawable.app_tour_2);

                break;
            case 2:
                descriptionView.setBackgroundResource(R.drawable.app_desc_2);
                tourImage.setBackgroundResource(R.drawable.app_tour_3);
                break;
        }
    }

    public void hideDescription() {
        try {
            // Before onCreateView has bound the view, descriptionView is null; the exception is
            // caught and printed instead of thrown.
            descriptionView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing before the view is bound or while the page-0 animation runs. A direction of 1 slides
     * in from the left and any other value from the right; a width of 1040 starts at -2080 or
     * 2080, over 400 ms.
     */
    public void animateDescription(int direction) {
        if (!animating && descriptionView != null) {
            descriptionView.setVisibility(View.VISIBLE);
            int width = ((ViewGroup) descriptionView.getParent()).getWidth() - descriptionView.getLeft();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(descriptionView, View.TRANSLATION_X, direction == 1 ? -width * 2 : width * 2, 0)
                    .setDuration(400);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.start();
        }
    }


}
