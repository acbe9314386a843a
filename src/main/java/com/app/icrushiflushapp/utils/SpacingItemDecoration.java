/*
 * Gives every RecyclerView item the same offset on all four sides. Neighbouring items are
 * therefore separated by twice the value while the outer edges get it once: a spacing of 8 leaves
 * 16 between items and 8 at the edges.
 */
package com.app.icrushiflushapp.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	
	private int spacing;

    
    public SpacingItemDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view,
                               final RecyclerView parent, final RecyclerView.State state) {
        outRect.top = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }

}
