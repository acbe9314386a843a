/*
 * Displays one of three fixed web pages (FAQ, privacy policy, terms) in a WebView, chosen by the
 * integer extra stored under EXTRA_TYPE. onCreate sets the matching action-bar title and URL,
 * loads it, and hides the progress overlay once the page finishes. The home button and Back both
 * leave with the back transition, and onStart and onStop open and close the analytics sessions.
 */
package com.app.icrushiflushapp.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class StaticPagesActivity extends BaseActivity {

    private int pageType;
    private LinearLayout progressLayout;
    /**
     * Callers put one of these values into the intent under EXTRA_TYPE; any other value matches no
     * page.
     */
    public static int FAQ_TYPE = 1;
    public static int PRIVACY_TYPE = 2;
    public static int TERMS_TYPE = 3;
    public static String EXTRA_TYPE = "type";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A missing extra gives 0, which matches no type. The URL then stays null, nothing
            // loads, and onPageFinished never hides the progress overlay.
            pageType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        }

        WebView webView = (WebView) findViewById(R.id.webContent);
        WebSettings webSettings = webView.getSettings();
        // The annotation above silences the lint warning for enabling JavaScript here.
        webSettings.setJavaScriptEnabled(true);
        progressLayout = (LinearLayout) findViewById(R.id.progressBar);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pg);
        // Tints the indeterminate spinner's drawable with the purple brand colour using SRC_IN.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_primary_purple), PorterDuff.Mode.SRC_IN);
        String urlToLoad = null;
        if (pageType == FAQ_TYPE) {
            setActionBarTitleRes(R.string.title_faq);
            urlToLoad = "https://www.datingapp.example/mobile/faq_new.html";
        } else if (pageType == PRIVACY_TYPE) {
            setActionBarTitleRes(R.string.title_privacy);
            urlToLoad = "https://www.datingapp.example/mobile/privacypolicy_new.html";
        } else if (pageType == TERMS_TYPE) {
            setActionBarTitleRes(R.string.title_terms);
            urlToLoad = "https://www.datingapp.example/mobile/termsandcondition_new.html";
        }

        if (urlToLoad != null) {
            webView.loadUrl(urlToLoad);
        }
        // Page callbacks arrive later on the UI thread, so this client still receives them
        // although it is set after loadUrl. Returning the default from shouldOverrideUrlLoading
        // keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden on the first finished page and never shown again, so later in-page
                // navigations show no progress.
                progressLayout.setVisibility(View.GONE);

            }
        });
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_primary_pink)));

        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean consumed = false;
        switch (menuItem.getItemId()) {
            // The toolbar home arrow is treated as Back so it gets the same back transition.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(menuItem);
                break;
        }
        return consumed;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_static_pages;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is applied after super.onBackPressed has started finishing the activity.
        AppUtils.applyBackTransition(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
