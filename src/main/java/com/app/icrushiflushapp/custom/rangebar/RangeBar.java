/*
 * Keeps two tick indices, leftIndex and rightIndex, and maps them to x positions spread evenly
 * between the padded bar ends. Setters and touch both change the indices and then call
 * onPinsChanged. That method redraws and reports the indices and their tick values as strings. In
 * seek mode (isRangeBar false) only rightIndex moves, leftIndex stays 0, and the filled line
 * starts at the bar's left end.
 */
package com.app.icrushiflushapp.custom.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks from tickStart to tickEnd (step 1) with two thumbs, or one thumb when used as a
 * seek bar (setSeekPinBy*). The range comes from android:min and android:max in the layout
 * (default 0 to 1000). Dragging a thumb, or setting the pins, reports the pin indices and values
 * to the listener.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                            String leftPinValue, String rightPinValue);
    }

    /**
     * obtainStyledAttributes returns values in this array's order, so index 0 read below is max
     * and index 1 is min.
     */
    private static final int[] RANGE_ATTRS = {android.R.attr.max, android.R.attr.min};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint connectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    private int tickStart = 0;
    private int tickEnd = 1000;
    private int tickInterval = 1;
    private boolean isRangeBar = true;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, RANGE_ATTRS);
            tickEnd = attributes.getInt(0, tickEnd);
            tickStart = attributes.getInt(1, tickStart);
            attributes.recycle();
        }
        // The thumbs start at the two ends. For the default range 0 to 1000 there are 1001 ticks,
        // so the right thumb starts at index 1000.
        rightIndex = getTickCount() - 1;
        barPaint.setColor(0xFFCCCCCC);
        barPaint.setStrokeWidth(2 * density);
        connectPaint.setColor(0xFF33B5E5);
        connectPaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(0xFF33B5E5);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSeekPinByIndex(int index) {
        isRangeBar = false;
        leftIndex = 0;
        // An out-of-range index is clamped to the first or last tick, not rejected.
        rightIndex = clampIndex(index);
        onPinsChanged();
    }

    public void setSeekPinByValue(float value) {
        setSeekPinByIndex(indexOf(value));
    }

    public void setRangePinsByValue(float leftValue, float rightValue) {
        isRangeBar = true;
        leftIndex = clampIndex(indexOf(leftValue));
        // The right pin is never placed below the left, so setRangePinsByValue(700, 300) puts both
        // pins on the tick for 700.
        rightIndex = Math.max(leftIndex, clampIndex(indexOf(rightValue)));
        onPinsChanged();
    }

    private int getTickCount() {
        return (tickEnd - tickStart) / tickInterval + 1;
    }

    private int indexOf(float value) {
        // Rounds to the nearest tick; with the default range, 250.6 gives index 251.
        return Math.round((value - tickStart) / tickInterval);
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(getTickCount() - 1, index));
    }

    private String getPinValue(int index) {
        return String.valueOf(tickStart + index * tickInterval);
    }

    private void onPinsChanged() {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftIndex, rightIndex, getPinValue(leftIndex), getPinValue(rightIndex));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(int index) {
        // Uses at least one segment, so a single-tick bar does not divide by zero.
        int segments = Math.max(1, getTickCount() - 1);
        return barLeft() + index * (barRight() - barLeft()) / segments;
    }

    private int nearestIndex(float x) {
        int segments = Math.max(1, getTickCount() - 1);
        float width = barRight() - barLeft();
        // Before layout, or when padding leaves no room, the bar has no width and every touch maps
        // to the first tick.
        if (width <= 0) {
            return 0;
        }
        return clampIndex(Math.round((x - barLeft()) * segments / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four thumb radii (40dp) plus the vertical padding; the parent's height spec may
        // override this.
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 4 * thumbRadius);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(barLeft(), cy, barRight(), cy, barPaint);
        float leftX = isRangeBar ? xOf(leftIndex) : barLeft();
        float rightX = xOf(rightIndex);
        canvas.drawLine(leftX, cy, rightX, cy, connectPaint);
        if (isRangeBar) {
            canvas.drawCircle(leftX, cy, thumbRadius, thumbPaint);
        }
        canvas.drawCircle(rightX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = nearestIndex(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag until the finger lifts or
                    // the gesture is cancelled.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Picks the thumb nearer the touch. On a tie, or in seek mode, the right thumb is
                // dragged.
                draggingLeft = isRangeBar
                        && Math.abs(event.getX() - xOf(leftIndex)) < Math.abs(event.getX() - xOf(rightIndex));
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(int index) {
        if (draggingLeft) {
            // Each thumb stops at the other, so leftIndex never exceeds rightIndex. The listener
            // fires only when an index actually changes.
            index = Math.min(index, rightIndex);
            if (index != leftIndex) {
                leftIndex = index;
                onPinsChanged();
            }
        } else {
            index = Math.max(index, isRangeBar ? leftIndex : 0);
            if (index != rightIndex) {
                rightIndex = index;
                onPinsChanged();
            }
        }
    }
}
