/*
 * Draws one circle per adapter page of a ViewPager in a single row, with centres three radii
 * apart, filling the current page's circle and outlining every circle. Nothing shows until
 * setViewPager is called. It reads the current page and hooks a page-change listener that keeps it
 * updated. It registers an adapter observer only if the adapter is already set, so that data
 * changes remeasure and redraw. Sizes start at a 3 dp radius and a 1 dp outline.
 */
package com.app.icrushiflushapp.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the attached ViewPager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean centered = true;
    private ViewPager viewPager;
    private int currentPage;

    /**
     * The page count drives both the measured width and the drawing, so an adapter change needs a
     * new layout as well as a redraw.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(dataSetObserver);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The radius sets the measured size, so layout is redone, not only the drawing.
        requestLayout();
        invalidate();
    }

    /**
     * Returns zero when no pager or adapter is attached, which makes onDraw draw nothing.
     */
    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The width is the circles plus one-radius gaps plus both outlines. For example, 5 pages
        // with radius 3, stroke 1 and no padding give 30 + 12 + 1 + 2 = 45 px.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + (count - 1) * radius + 1 + strokePaint.getStrokeWidth() * 2);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1
                + strokePaint.getStrokeWidth() * 2);
        // With no pages the sum can fall below zero, so it is clamped to 0. For example, radius 6
        // and stroke 1 give -6 + 1 + 2 = -3.
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, 0), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The count may have shrunk since the last page selection, so the highlight is kept on the
        // last circle.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        float step = radius * 3;
        float contentWidth = count * 2 * radius + (count - 1) * radius;
        float startX = getPaddingLeft() + radius + strokePaint.getStrokeWidth();
        if (centered) {
            // Splits the leftover width evenly. For example, width 45 and content 42 give 1.5 + 3,
            // which puts centres at 4.5, 13.5, 22.5, 31.5 and 40.5.
            startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f + radius;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            // The fill goes first so the outline sits on top. A zero width is skipped because
            // Paint would draw it as a hairline.
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
    }
}
