package com.app.icrushiflushapp.base;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.Toast;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.activities.HomeActivity;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.socket.ChatManager;
import com.app.icrushiflushapp.socket.DataCallBack;
import com.app.icrushiflushapp.socket.SocketIO;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements DataCallBack {

    private Toolbar toolbar;
    private static BaseActivity currentActivity;
    private String userId, token;
    private IntentFilter updateChatFilter;
    protected BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentActivity instanceof HomeActivity) ((HomeActivity) currentActivity).refreshLayoutMode();
            if (intent != null && intent.getBooleanExtra("SHOW_MSG", false) && intent.getStringExtra("CHAT_MSG") != null) {
                TypedValue tv = new TypedValue();
                int actionBarHeight = 0;
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
                AdHelper.showAlertTimed(BaseActivity.this, intent.getStringExtra("CHAT_MSG"), actionBarHeight);
            }

        }
    };
    private IntentFilter contestFilter;
    private ContestActionReceiver contestReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setNavigationIconRes(R.drawable.ic_back);
        }
        currentActivity = this;
        updateChatFilter = new IntentFilter("UPDATE_CHAT");
        contestReceiver = new ContestActionReceiver();
        contestFilter = new IntentFilter("com.icif.android.CONTEST_ACTION");

    }

    public static class ContestActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setNavigationIconRes(int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    public void setActionBarTitleRes(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    protected abstract int getLayoutId();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void replaceFragment(int containerViewId, Fragment fragment, String fragmentTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(containerViewId, fragment, fragmentTag);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrefsStore.putBoolean("paused", true);
        unregisterReceiver(contestReceiver);
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsStore.putBoolean("paused", false);
        AppUtils.showAdIfAllowed(this);
        try {
            registerReceiver(contestReceiver, contestFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(104);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        if (ChatManager.getInstance().isSocketConnected()) {
            ChatManager.getInstance().sendStatus(ChatManager.STATUS_ONLINE);
        }
        SocketIO.getSingleton().setCallBack(this);
        try {
            registerReceiver(messageReceiver, updateChatFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!SocketIO.getSingleton().isConnected()) {
            connectSocket();
        }
    }

    public void connectSocket() {
        userId = PrefsStore.getString("userId");
        token = PrefsStore.getString("TOKEN");
        if (userId != null && token != null) {
            // the socket token is the absolute difference of the numeric user id and stored token
            token = "" + Math.abs(Long.valueOf(userId) - Long.valueOf(token));
            SocketIO.getSingleton().start("http://chat.service.example:7072", "userid=" + userId + "&token=" + token);
        }

    }

    @Override
    public void onData(String event, String data) {
        try {
            if (event.equalsIgnoreCase("typing")) {
                ChatManager.getInstance().onJson(event, new JSONObject(data));
            } else {
                ChatManager.getInstance().onJSON(new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChange(int status) {
        if (status == SocketIO.CONNECTED) {
            ChatManager.getInstance().sendPendingMessages();
        }
    }
}
