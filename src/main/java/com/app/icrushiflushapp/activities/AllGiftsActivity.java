package com.app.icrushiflushapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.adapters.FragmentTitleAdapter;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.models.GridFacesModel;
import com.app.icrushiflushapp.profile.ReceivedGiftsFragment;
import com.app.icrushiflushapp.profile.SentGiftsFragment;
import com.app.icrushiflushapp.utils.AppUtils;

import java.util.List;

/**
 * Gifts received and sent, one tab each; the toolbar's search field filters both lists, and its
 * search key opens SearchedGiftsActivity for the tab on screen (received 500, sent 400).
 */
public class AllGiftsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.title_my_gift);

        if (savedInstanceState == null) {
            // A fresh screen loads both lists from their first page.
            ICrushIFlushApp app = ICrushIFlushApp.getInstance();
            app.clearMyGiftsFirstPage();
            app.clearMyGiftsSecondPage();
            app.myGiftsFirstPage = true;
            app.myGiftsSecondPage = true;
        }

        ViewPager pager = (ViewPager) findViewById(R.id.giftsPager);
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager());
        adapter.addFragment(new ReceivedGiftsFragment(), getString(R.string.tab_1));
        adapter.addFragment(new SentGiftsFragment(), getString(R.string.tab_2));
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        EditText searchEdit = (EditText) findViewById(R.id.edtSearch);
        AppUtils.applyRegularFont(this, searchEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterGifts(s.toString());
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return false;
                }
                Intent intent = new Intent(AllGiftsActivity.this, SearchedGiftsActivity.class);
                intent.putExtra("clickedWhat", pager.getCurrentItem() == 0 ? 500 : 400);
                intent.putExtra("SEARCH_TEXT", text);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_gifts;
    }

    private void filterGifts(String text) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment == null || fragment.getView() == null) {
                continue;
            }
            if (fragment instanceof ReceivedGiftsFragment) {
                ((ReceivedGiftsFragment) fragment).filterGifts(text);
            } else if (fragment instanceof SentGiftsFragment) {
                ((SentGiftsFragment) fragment).filterGifts(text);
            }
        }
    }

    /**
     * Opens the full profile pager on this user; type is 500 (received) or 400 (sent).
     */
    public void openGiftPager(String userId, int type) {
        Intent intent = new Intent(this, PagerTestActivity.class);
        intent.putExtra("clickedWhat", type);
        List<GridFacesModel> faces = ICrushIFlushApp.getInstance().getFacesForPage(type);
        for (int i = 0; i < faces.size(); i++) {
            if (userId.equalsIgnoreCase(faces.get(i).getUserId())) {
                intent.putExtra("POSITION", i);
                break;
            }
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
