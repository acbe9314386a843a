// Stand-in for the Facebook SDK's com.facebook.FacebookActivity: signs in a local user on this machine.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;

public class FacebookActivity extends Activity {

    public static final String EXTRA_TOKEN = "com.facebook.stub.token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        String gender = getIntent().getStringExtra("gender");
        if (name == null) {
            name = "Local User";
        }
        if (!"female".equals(gender)) {
            gender = "male";
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        Intent data = new Intent();
        // The token is made here from the extras and random hex; the SDK's activity obtains one
        // through Facebook login.
        data.putExtra(EXTRA_TOKEN, "local:" + name + ":" + gender + ":" + hex);
        setResult(RESULT_OK, data);
        finish();
    }
}
