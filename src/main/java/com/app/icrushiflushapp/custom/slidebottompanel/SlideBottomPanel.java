/*
 * Treats its last child as the panel, and the panelShowing and animating flags decide where it
 * sits. onLayout keeps a closed panel pushed down by its own height and invisible. showPanel and
 * hidePanel animate translationY between that offset and 0, and the listener hears of each move
 * only when its animation ends. openPanel, closePanel and isPanelOpen forward to the show, hide
 * and showing methods.
 */
package com.app.icrushiflushapp.custom.slidebottompanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose last child is a panel that slides up from the bottom. The panel starts
 * hidden. While it shows, a touch above it hides it; while hidden, touches pass through.
 */
public class SlideBottomPanel extends FrameLayout {

    public interface OnPanelSlideListener {
        void onPanelOpened();

        void onPanelClosed();
    }

    /**
     * Length of both slide animations, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 250;

    private boolean panelShowing;
    private boolean animating;
    private OnPanelSlideListener panelSlideListener;

    public SlideBottomPanel(Context context) {
        super(context);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getPanel() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public void setPanelHeight(int height) {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        // The cast relies on the panel being a direct child of this FrameLayout. BOTTOM gravity
        // anchors the panel to the bottom edge, so the hidden offset equals its height.
        LayoutParams params = (LayoutParams) panel.getLayoutParams();
        params.height = height;
        params.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(params);
    }

    public void setOnPanelSlideListener(OnPanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    public void showPanel() {
        View panel = getPanel();
        if (panelShowing || panel == null) {
            return;
        }
        // panelShowing is set before the animation starts, so repeated calls during the slide
        // return at once.
        panelShowing = true;
        animating = true;
        panel.setVisibility(View.VISIBLE);
        panel.animate().translationY(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelOpened();
                }
            }
        }).start();
    }

    public void hidePanel() {
        final View panel = getPanel();
        if (!panelShowing || panel == null) {
            return;
        }
        panelShowing = false;
        animating = true;
        panel.animate().translationY(panel.getHeight()).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                panel.setVisibility(View.INVISIBLE);
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelClosed();
                }
            }
        }).start();
    }

    public boolean isPanelOpen() {
        return isPanelShowing();
    }

    public void openPanel() {
        showPanel();
    }

    public void closePanel() {
        hidePanel();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        // Skipped while animating, so a layout pass in mid-slide does not snap the panel to the
        // hidden offset.
        if (panel != null && !panelShowing && !animating) {
            panel.setTranslationY(panel.getHeight());
            panel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = getPanel();
        // Returning false while the panel is closed lets the touch go to the views behind this
        // layout.
        if (!panelShowing || panel == null) {
            return false;
        }
        // The panel's drawn top is its layout top plus its current translation, and a DOWN above
        // that line closes the panel. Every event is consumed while the panel shows.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getY() < panel.getTop() + panel.getTranslationY()) {
            hidePanel();
        }
        return true;
    }
}
