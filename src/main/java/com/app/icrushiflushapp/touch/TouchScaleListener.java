package com.app.icrushiflushapp.touch;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class TouchScaleListener implements View.OnTouchListener {

    private final String tag = getClass().getSimpleName();
    private long pressTime = 0L;
    private Context context;
    private AnimatorSet pressAnimator;
    private AnimatorSet releaseAnimator;
    private View.OnClickListener clickListener;
    private SparseArray<Integer> pressStates;
    private boolean scaleOnPress;

    private static long lastTouchTime = 0;

    public static boolean suppressClick = false;

    public TouchScaleListener(Context context, View.OnClickListener clickListener, boolean scaleOnPress) {
        this.context = context;
        this.clickListener = clickListener;
        pressStates = new SparseArray<>();
        this.scaleOnPress = scaleOnPress;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                suppressClick = false;
                pressAnimator = new AnimatorSet();
                pressAnimator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.15f).setDuration(400),
                        ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.15f).setDuration(400));
                pressAnimator.setInterpolator(new DecelerateInterpolator());
                pressAnimator.start();
                break;

            case MotionEvent.ACTION_UP:
                new Handler().post(new Runnable() { // deliver the click on a later pass of the message loop
                    @Override
                    public void run() {
                        clickListener.onClick(view);
                    }
                });
                if (pressAnimator.isRunning()) {
                    pressAnimator.cancel();
                }
                float currentVal = view.getScaleX();
                releaseAnimator = new AnimatorSet();
                releaseAnimator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", currentVal, 1.0f).setDuration(400),
                        ObjectAnimator.ofFloat(view, "scaleY", currentVal, 1.0f).setDuration(400));
                releaseAnimator.setInterpolator(new DecelerateInterpolator());
                releaseAnimator.start();
                break;
        }
        return true;
    }
}
