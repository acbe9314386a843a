/*
 * Robolectric tests that start the app through its launcher intent and check where the splash
 * screen sends the user. With no signed-in user it starts the app tour; with no active network it
 * shows the no-internet text and starts nothing. Both tests go through launch(), which lets two
 * seconds of main-looper time run so delayed navigation has happened before anything is checked.
 */
package com.app.icrushiflushapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.icrushiflushapp.activities.AppTourActivity;
import com.app.icrushiflushapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private SplashActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry no longer resolves to SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs every main-looper task due within two seconds, so a delayed start from the splash
        // has already fired when the caller looks for the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void withoutSignInGoesToTheAppTour() {
        launch();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppTourActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineShowsNoInternetAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared before launch so the splash sees no active network on its first check.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        TextView text = splash.findViewById(R.id.txtNoInternet);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(splash.getString(R.string.no_internet_splash), text.getText().toString());
        // Null means the splash started no activity during the two idle seconds.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
