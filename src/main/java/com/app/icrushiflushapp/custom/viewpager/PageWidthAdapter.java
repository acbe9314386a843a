/*
 * Adds a public computePageWidth that returns whatever getPageWidth gives, which here is the
 * PagerAdapter default width.
 */
package com.app.icrushiflushapp.custom.viewpager;

import android.support.v4.view.PagerAdapter;

public abstract class PageWidthAdapter extends PagerAdapter {
    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    public float computePageWidth(int position) {
        return getPageWidth(position);
    }
}
