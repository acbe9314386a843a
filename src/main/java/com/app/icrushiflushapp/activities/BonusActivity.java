package com.app.icrushiflushapp.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.utils.AppUtils;

/**
 * Shows a contest bonus: extras "title", "image" (URL) and "desc"; the button closes it.
 */
public class BonusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICrushIFlushApp.getInstance().setNotificationId(getIntent().getIntExtra("EXTRA_NOTI", 0));

        TextView titleText = (TextView) findViewById(R.id.txtBonusTitle);
        TextView descText = (TextView) findViewById(R.id.txtBonusDesc);
        titleText.setText(getIntent().getStringExtra("title"));
        descText.setText(getIntent().getStringExtra("desc"));
        AppUtils.applyHeadingFont(this, titleText);
        AppUtils.applyRegularFont(this, descText);

        String image = getIntent().getStringExtra("image");
        if (!TextUtils.isEmpty(image)) {
            ICrushIFlushApp.getPicasso().load(image).into((ImageView) findViewById(R.id.imgBonus));
        }

        findViewById(R.id.btnBonusOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bonus;
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification there is no screen below, so the app starts at the splash.
        if (isTaskRoot()) {
            AppUtils.restartToSplash(this);
        } else {
            finish();
        }
    }
}
