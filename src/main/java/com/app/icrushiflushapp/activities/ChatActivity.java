package com.app.icrushiflushapp.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.profile.ChatListFragment;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;

/**
 * Chat inbox: hosts ChatListFragment; the toolbar's search field filters it by name.
 */
public class ChatActivity extends BaseActivity {

    private static final String CHAT_LIST_TAG = "ChatListFragment";
    private boolean isRootTask;
    /**
     * Set when Back starts leaving, so a second press does nothing; cleared when the inbox
     * resumes.
     */
    private boolean backPressHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRootTask = getIntent().getBooleanExtra("isRootTask", isTaskRoot());
        ICrushIFlushApp.getInstance().setNotificationId(getIntent().getIntExtra("EXTRA_NOTI", 0));
        if (isRootTask) {
            AnalyticsTracker.trackEvent(getString(R.string.log_app_invoke), false);
        }
        setActionBarTitleRes(R.string.title_chats);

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
                ChatListFragment fragment = (ChatListFragment) getSupportFragmentManager()
                        .findFragmentByTag(CHAT_LIST_TAG);
                if (fragment != null && fragment.getView() != null) {
                    fragment.search(s.toString());
                }
            }
        });

        if (savedInstanceState == null) {
            replaceFragment(R.id.frameContainer, new ChatListFragment(), CHAT_LIST_TAG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    public void resetBackPressHandled() {
        backPressHandled = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (backPressHandled) {
            return;
        }
        backPressHandled = true;
        // Opened from a notification there is no screen below, so the app starts at the splash.
        if (isRootTask) {
            AppUtils.restartToSplash(this);
        } else {
            super.onBackPressed();
        }
    }
}
