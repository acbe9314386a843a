package com.app.icrushiflushapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CirclePageIndicator;
import com.app.icrushiflushapp.profile.LoginFragment;
import com.app.icrushiflushapp.profile.TourImageFragment;
import com.app.icrushiflushapp.utils.AppUtils;

/**
 * App tour: three tour pages and, unless opened as a tutorial from Settings, the login page.
 * After a log out it opens on the login page.
 */
public class AppTourActivity extends BaseActivity {

    private Fragment[] pages;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTutorial = getIntent().getBooleanExtra("isTutorial", false);
        boolean isLoggedOut = getIntent().getBooleanExtra("isLoggedOut", false);

        pages = new Fragment[isTutorial ? 3 : 4];
        for (int i = 0; i < 3; i++) {
            pages[i] = TourImageFragment.newInstance(i);
        }
        if (!isTutorial) {
            pages[3] = LoginFragment.newInstance(3);
        }

        final ViewPager pager = (ViewPager) findViewById(R.id.tourPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        if (isLoggedOut && !isTutorial) {
            currentPage = pages.length - 1;
            pager.setCurrentItem(currentPage);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int previous = currentPage;
                currentPage = position;
                if (pages[previous] instanceof TourImageFragment) {
                    ((TourImageFragment) pages[previous]).hideDescription();
                }
                // 1 slides the description in from the left (going back), 2 from the right.
                if (pages[position] instanceof TourImageFragment) {
                    ((TourImageFragment) pages[position]).animateDescription(position < previous ? 1 : 2);
                }
            }
        });

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.tourIndicator);
        indicator.setViewPager(pager);
        AppUtils.styleCirclePageIndicator(this, indicator);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_tour;
    }

    /**
     * The Facebook login is started for result from this activity, so its result arrives here;
     * LoginFragment hands it to its CallbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
