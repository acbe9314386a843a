/*
 * Receives an ad-click link and only logs its full URI; the intent must carry data, and the
 * activity neither sets a layout nor finishes itself.
 */
package com.app.icrushiflushapp.activities;

import logging.core.AppLogger;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HandleAkiraAdClicks extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uriData = intent.getData();
        String value = uriData.toString();
        AppLogger.log("Url Clicked: " + value);
    }
}
