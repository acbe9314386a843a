/*
 * Hosts a PointsHistoryFragment under a styled action bar title, with a bell in the options menu
 * that opens a help dialog. The dialog's texts, the help-available flag and the shown-once flags
 * live on the ICrushIFlushApp singleton. The bell image and the btnBell menu item both turn on
 * helpEnabled when help is available, then call showHelpDialog with isBellClicked true and stop
 * the dot animation. The bell and dot views exist only after onCreateOptionsMenu, so
 * startBellAnimation and stopBellAnimation need the menu to have been created first. onStart and
 * onStop open and close the analytics sessions, and onStop also dismisses any help dialog that is
 * still showing.
 */
package com.app.icrushiflushapp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.base.BaseActivity;
import com.app.icrushiflushapp.custom.CustomTypefaceSpan;
import com.app.icrushiflushapp.profile.PointsHistoryFragment;
import com.app.icrushiflushapp.utils.AnalyticsTracker;
import com.app.icrushiflushapp.utils.AppUtils;
import com.app.icrushiflushapp.utils.HtmlListTagHandler;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class PointsHistoryActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView headerText, customText, footerText;
    private FrameLayout gotItButton;
    private ImageView bellIcon, dotIcon;
    /**
     * Holds the most recently built help dialog. The Got it listener and onStop both act on
     * whatever this field holds when they run.
     */
    private Dialog dialog;

    /**
     * This flag gates the dialog in showHelpDialog. Only the bell handlers and setHelpEnabled
     * change it, and the bell handlers only ever set it to true.
     */
    private boolean helpEnabled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setNavigationIconRes(R.drawable.ic_black_arrow);

        // log if app is invoked
        if (isTaskRoot()) {
            // isTaskRoot is true when no other activity of the task sits below this one.
            // onBackPressed uses the same check to choose between restarting at the splash screen
            // and finishing.
            AnalyticsTracker.trackEvent(getString(R.string.log_app_invoke), false);
        }
        SpannableString title = new SpannableString(getString(R.string.title_my_points));
        // The span runs from 0 to title.length(), so the whole title is drawn in the RobotoRegular
        // face.
        title.setSpan(new CustomTypefaceSpan(this, "RobotoRegular.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added into frameContainer once; a recreated activity gets it back from
        // its saved state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frameContainer, new PointsHistoryFragment());
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_point, menu);
        // The bell's action view is forced visible before its children are looked up.
        // hideBellIndicators then hides the bell and dot images inside it until startBellAnimation
        // shows them.
        menu.findItem(R.id.action_bell).getActionView().setVisibility(View.VISIBLE);
        LinearLayout layoutBell = (LinearLayout) menu.findItem(R.id.action_bell).getActionView();
        bellIcon = (ImageView) layoutBell.findViewById(R.id.imgBell);
        // Taps on the bell image reach onClick below, which does the same as selecting btnBell in
        // onOptionsItemSelected.
        bellIcon.setOnClickListener(this);
        dotIcon = (ImageView) layoutBell.findViewById(R.id.imgDot);
        hideBellIndicators();

        return true;
    }

    private void hideBellIndicators() {
        bellIcon.setVisibility(View.INVISIBLE);
        dotIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_layout_points;
    }

    public boolean isHelpEnabled() {
        return helpEnabled;
    }

    public void setHelpEnabled(boolean helpEnabled) {
        this.helpEnabled = helpEnabled;
    }


    /**
     * With isBellClicked true, the helpShown and shouldShowHelp checks are skipped entirely. An
     * automatic call returns early if either check says no. Otherwise it marks both the static
     * flag and the stored preference before helpEnabled is tested, so it uses up its one showing
     * even when helpEnabled is false.
     */
    public void showHelpDialog(boolean isBellClicked) {
        // Shown automatically only once per session, unless the bell was tapped
        if (!isBellClicked) if (ICrushIFlushApp.helpShown || !ICrushIFlushApp.getInstance().shouldShowHelp()) {
            return;
        } else {
            ICrushIFlushApp.helpShown = true;
            ICrushIFlushApp.getInstance().markHelpShown();
        }
        // The dot starts pulsing each time the dialog is built. After an automatic call it keeps
        // pulsing; the bell handlers stop it right after this method returns.
        if (isHelpEnabled()) {
            startBellAnimation();
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_help_custom, null);
            headerText = (TextView) dialogView.findViewById(R.id.txtCustomHeader);
            customText = (TextView) dialogView.findViewById(R.id.txtCustomText);
            footerText = (TextView) dialogView.findViewById(R.id.txtCustomFooter);

            headerText.setMovementMethod(LinkMovementMethod.getInstance());
            customText.setMovementMethod(LinkMovementMethod.getInstance());
            footerText.setMovementMethod(LinkMovementMethod.getInstance());
            // Each of the three texts keeps its layout default when the app's string is null or
            // empty. Only the body is parsed with an HtmlListTagHandler, which fromHtml calls for
            // tags it does not handle itself.
            if (!TextUtils.isEmpty(ICrushIFlushApp.getInstance().helpText)) {
                customText.setText(Html.fromHtml(ICrushIFlushApp.getInstance().helpText, null,
                        new HtmlListTagHandler()));
            }
            if (!TextUtils.isEmpty(ICrushIFlushApp.getInstance().helpHeader)) {
                headerText.setText(Html.fromHtml(ICrushIFlushApp.getInstance().helpHeader));
            }
            if (!TextUtils.isEmpty(ICrushIFlushApp.getInstance().helpFooter)) {
                footerText.setText(Html.fromHtml(ICrushIFlushApp.getInstance().helpFooter));
            }
            // Link styling is applied to the header and footer. All three views take link taps
            // through LinkMovementMethod.
            AppUtils.styleLinks(footerText);
            AppUtils.styleLinks(headerText);
            gotItButton = (FrameLayout) dialogView.findViewById(R.id.btnGotIt);
            gotItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is read when the button is clicked, so it refers to the Dialog
                    // assigned just below.
                    dialog.dismiss();
                }
            });
            // A new Dialog is created on every call and replaces the field.
            dialog = new Dialog(this, R.style.PauseDialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Android requires requestWindowFeature to be called before setContentView, or it
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            // The width is written straight into the window's attributes object before show.
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Cancelling with the back key is routed through the Got it button's click, so both
            // paths end in the same dismiss.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    gotItButton.performClick();
                }
            });
            dialog.show();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        //Start Flurry Analytics
        FlurryAgent.onStartSession(this);
        //Start Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismiss dialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        //End Flurry Session
        FlurryAgent.onEndSession(this);
        //End Google Analytics Session
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it gets the same splash-or-finish
            // choice and back transition.
            onBackPressed();
        } else if (item.getItemId() == R.id.btnBell) {
            if (ICrushIFlushApp.getInstance().helpAvailable) {
                helpEnabled = true;
            }
            showHelpDialog(true);
            stopBellAnimation();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void startBellAnimation() {
        // The bell stays visible after stopBellAnimation, which hides only the dot.
        bellIcon.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // A one-second fade-in repeated without end, so the dot keeps blinking until
        // stopBellAnimation clears the animation.
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(false);
        animation.setFillBefore(false);
        dotIcon.setVisibility(View.VISIBLE);
        dotIcon.setAnimation(animation);
    }

    public void stopBellAnimation() {
        // The animation is cleared before the dot is hidden, so the repeating fade no longer
        // drives the view.
        dotIcon.setAnimation(null);
        dotIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only imgBell is registered with this listener, in onCreateOptionsMenu.
        switch (v.getId()) {
            case R.id.imgBell:
                if (ICrushIFlushApp.getInstance().helpAvailable) {
                    helpEnabled = true;
                }
                showHelpDialog(true);
                stopBellAnimation();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // A task-root activity has no app screen beneath it, so back restarts at the splash
            // flow instead of leaving the app. Any exception on that path falls back to finish.
            // The back transition runs in every case.
            if (isTaskRoot()) {
                AppUtils.restartToSplash(this);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } finally {
            AppUtils.applyBackTransition(this);
        }
    }
}
