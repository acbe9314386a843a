/*
 * Builds one vertical LinearLayout inside the ScrollView, with a header frame over a content frame
 * that setZoomView and setScrollContentView fill. While the scroll position is 0 and the finger
 * moves down, touch handling grows the header frame instead of scrolling. On release, springBack
 * animates the height back. lastY, pullOffset, pullStartHeight and zooming carry one gesture's
 * state between events.
 */
package com.app.icrushiflushapp.custom.pull_to_zoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView holding a header (the zoom view) above the content view. Pulling down while
 * scrolled to the top stretches the header by half the pull; releasing springs it back. With
 * parallax on, the zoom view scrolls at half speed. The view makes its own single child, so
 * layouts give it no children.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    private View zoomView;
    private boolean parallax = true;
    private boolean scrollEnabled = true;
    /**
     * Resting header height in pixels from setHeaderViewHeight. When it is 0, the laid-out height
     * or WRAP_CONTENT is used instead.
     */
    private int headerHeight;
    /**
     * Header height when the current pull began. pullOffset / 2 is added to it, and springBack
     * animates back to it.
     */
    private int pullStartHeight;
    private float lastY;
    private float pullOffset;
    private boolean zooming;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        LinearLayout rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootContainer.addView(contentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootContainer, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View view) {
        zoomView = view;
        headerContainer.removeAllViews();
        headerContainer.addView(view);
    }

    public void setScrollContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
        if (!parallax && zoomView != null) {
            zoomView.setTranslationY(0f);
        }
    }

    public void setHeaderViewHeight(int height) {
        headerHeight = height;
        setHeaderContainerHeight(height);
    }

    public void enableScroll() {
        scrollEnabled = true;
    }

    public void disableScroll() {
        scrollEnabled = false;
    }

    public boolean isScrolledToTop() {
        return getScrollY() == 0;
    }

    public View getPullRootView() {
        return this;
    }

    /**
     * The header frame always has LayoutParams, given when the constructor added it to the root
     * container, so params is not null here.
     */
    private void setHeaderContainerHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallax && zoomView != null) {
            // Scrolling by t moves the content up by t, and shifting the zoom view down by t / 2
            // leaves it moving up at half that rate. At t = 200 it is translated by 100 px.
            zoomView.setTranslationY(t / 2f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Y is recorded here too because a child may consume ACTION_DOWN. In that case
        // onTouchEvent first sees a MOVE and needs a starting point for dy.
        lastY = ev.getY();
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Once zooming, MOVEs keep coming here even when the finger goes back up (dy < 0),
                // so pushing back shrinks the header before any scrolling happens.
                if (isScrolledToTop() && (dy > 0 || zooming)) {
                    if (!zooming) {
                        zooming = true;
                        pullOffset = 0;
                        pullStartHeight = headerHeight > 0 ? headerHeight : headerContainer.getHeight();
                    }
                    // From a 300 px header, a total pull of 100 px gives 300 + 50 = 350 px.
                    // Pushing back 100 px returns pullOffset to 0 and the header to 300 px, and
                    // ends zooming so later moves scroll normally.
                    pullOffset = Math.max(0, pullOffset + dy);
                    setHeaderContainerHeight(pullStartHeight + (int) (pullOffset / 2));
                    if (pullOffset == 0) {
                        zooming = false;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    springBack();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void springBack() {
        // Animates from the header's current laid-out height to the height at pull start over 200
        // ms, updating the layout params on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getHeight(), pullStartHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderContainerHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the height becomes headerHeight if one was set; otherwise it goes
                // back to WRAP_CONTENT, so the header again sizes to its content.
                setHeaderContainerHeight(headerHeight > 0 ? headerHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animator.start();
    }
}
