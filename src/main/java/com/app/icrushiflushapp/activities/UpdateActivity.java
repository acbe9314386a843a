/*
 * Shows a blocking screen in one of two modes, chosen by the SERVER_DOWN boolean extra. In
 * server-down mode the update button is hidden and checkServerRunnable is posted once after delay;
 * onPause removes it. Otherwise the screen asks for a forced update, and the button opens the
 * store listing. Back in server-down mode jumps to HomeActivity with FINISH set instead of
 * returning to the previous screen.
 */
package com.app.icrushiflushapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.AppUtils2;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 *  Shown when the app must be updated from the store or when the server is down.
 */
public class UpdateActivity extends BaseActivity {

    private TextView messageText;
    private Button updateButton;
    private Handler handler;
    /**
     * Milliseconds before the single server check; nothing in this class posts it again, so a
     * pause before it fires means no check until the activity is recreated.
     */
    private final long delay = 2000;
    private ImageView noFacesImage;
    private boolean serverDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        noFacesImage = (ImageView) findViewById(R.id.imgNoFaces);
        updateButton = (Button) findViewById(R.id.txtCool);
        messageText = (TextView) findViewById(R.id.txtCustomText);
        try {
            // Any failure while choosing or setting the image is printed and ignored so the
            // message still shows.
            noFacesImage.setImageResource(AppUtils.getSoakDrawable(UpdateActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent() != null && getIntent().getBooleanExtra("SERVER_DOWN", false)) {
            serverDown = true;
            messageText.setText(getString(R.string.error_server_down));
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            updateButton.setVisibility(View.INVISIBLE);
            handler.postDelayed(checkServerRunnable, delay);
        } else {
            serverDown = false;
            messageText.setText(getString(R.string.error_force_update));
            updateButton.setText("Update now");
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // Tries the store app's market URI first. finish is reached only if that
                    // starts, because a missing handler throws before it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appPackageName)));
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    // Fallback when no app handles the market URI: the web store page opens and
                    // this activity stays open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update;
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(checkServerRunnable);
    }

    /**
     * Posted only from onCreate in server-down mode and removed in onPause; it passes this
     * activity and true to AppUtils2.checkServer.
     */
    private Runnable checkServerRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils2.checkServer(UpdateActivity.this,true);
        }
    };

    @Override
    public void onBackPressed() {
        // In server-down mode Back opens HomeActivity with FINISH set to true and closes this
        // screen, rather than popping back.
        if (serverDown) {
            Intent intent = new Intent(UpdateActivity.this, HomeActivity.class);
            intent.putExtra("FINISH", true);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
