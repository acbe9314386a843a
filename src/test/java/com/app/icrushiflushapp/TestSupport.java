/*
 * Helpers for Robolectric tests that drive the app against a stub HTTP server. waitFor pumps the
 * main looper while network replies arrive on other threads. post sends form-encoded requests
 * straight to the server and returns the reply body, and reset and the sign-in helpers use it.
 * newUser, signIn and signInLoaded build on one another: a server account, then that account
 * stored in PrefsStore, then the profile saved and the gift list awaited. startNext turns an
 * intent the app started into a running activity, and volleyThreads counts live Volley dispatcher
 * threads.
 */
package com.app.icrushiflushapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.models.Model_User;
import com.app.icrushiflushapp.models.UserAuthModel;
import com.app.icrushiflushapp.utils.PrefsStore;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting on the main looper, talking to the stub server, signing a user in. */
public class TestSupport {

    public static final String API = "http://api.server.example:8082/api-rest/index.php/";

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is fixed at 15 seconds; with a 20 ms sleep per round, that is at most about
        // 750 polls.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Queued main-looper tasks run before each check, so callbacks posted from Volley
            // threads have taken effect when the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the deadline, so a timeout fails the test with
        // this message instead of returning quietly.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static String post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            // keyValues alternate key and value, and only values are URL-encoded: ("accessToken",
            // "a b") gives "accessToken=a+b". An odd count throws on the last key, and the error
            // comes back wrapped in a RuntimeException.
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            // A full URL is used as given; any other path is appended to API, so
            // "userprofile/loginuser" becomes API followed by that path.
            HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : API + path).openConnection();
            // With no pairs, no body is written and the connection keeps HttpURLConnection's
            // default GET; reset and the profile fetch go out that way.
            if (keyValues.length > 0) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // A status of 400 or above is read from the error stream, so the caller gets the
            // server's body rather than an IOException.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                // The bytes are decoded as UTF-8, the same charset the request body was encoded
                // in.
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Clears the stub server's state. */
    public static void reset() {
        post("http://api.server.example:8082/stub/reset");
    }

    /** A user signed in on the server, as the Facebook stand-in and BlankActivity do. */
    public static UserAuthModel newUser(String name, String gender) {
        // The token has the layout FacebookActivity returns: local, name and gender, then 32 hex
        // characters from a UUID with its dashes removed, so every call sends a different token.
        String token = "local:" + name + ":" + gender + ":" + UUID.randomUUID().toString().replace("-", "");
        // The login reply is parsed straight into UserAuthModel; a reply that is not valid JSON
        // makes Gson throw.
        return new Gson().fromJson(post("userprofile/loginuser", "accessToken", token), UserAuthModel.class);
    }

    /** A user signed in on the server and on this app, past onboarding. */
    public static UserAuthModel signIn(String name, String gender) {
        UserAuthModel user = newUser(name, gender);
        PrefsStore.putString("userId", user.getUserId());
        PrefsStore.putString("TOKEN", user.getToken());
        PrefsStore.putBoolean("isUserBoarding", false);
        return user;
    }

    /** signIn, then the profile and the gift list as ProfileLoadingActivity loads them. */
    public static UserAuthModel signInLoaded(String name, String gender) {
        UserAuthModel user = signIn(name, gender);
        // The profile is fetched by the id the login returned and saved into the app singleton
        // before the gifts are requested.
        Model_User profile = new Gson().fromJson(post("userprofile/selectuserprofilebyid/" + user.getUserId()), Model_User.class);
        ICrushIFlushApp.getInstance().saveUser(RuntimeEnvironment.getApplication(), profile);
        ICrushIFlushApp.getInstance().fetchGifts();
        // fetchGifts answers asynchronously, so this polls getGifts until it is non-null and fails
        // the test after 15 seconds.
        waitFor(() -> ICrushIFlushApp.getInstance().getGifts(RuntimeEnvironment.getApplication()) != null);
        return user;
    }

    /** Builds and starts the activity the app asked for last. */
    public static Activity startNext() {
        // This takes and removes the oldest started intent not yet consumed, so repeated calls
        // step through the app's starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            // The intent needs an explicit component, or getComponent gives null; asSubclass
            // throws ClassCastException if the class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible before the activity is
            // returned.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** How many Volley network dispatcher threads are running. */
    public static long volleyThreads() {
        // Volley's NetworkDispatcher extends Thread, so this counts the live threads of that
        // class.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
