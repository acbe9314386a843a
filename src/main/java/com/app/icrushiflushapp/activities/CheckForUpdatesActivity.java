/*
 * Shows one prompt about pending updates held in three app-wide lists and then finishes. onCreate
 * builds a fallback message from the intent, then checks updatesPage, updatesPageTwo and
 * updatesPageThree in that order. It shows a yes/no dialog tagged 102, 103 or 101 for the first
 * list that is non-empty; if every list is empty, it shows a timed alert and finishes. Yes opens
 * NotificationActivity with the current type; No goes through onBackPressed, which for types 102
 * and 103 clears that list and prompts for the next non-empty one. The dialog's dismiss listener
 * finishes the activity unless a button caused the dismissal.
 */
package com.app.icrushiflushapp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.icrushiflushapp.R;
import com.app.icrushiflushapp.app.ICrushIFlushApp;
import com.app.icrushiflushapp.feedback.AdHelper;
import com.app.icrushiflushapp.touch.TouchScaleListener;
import com.app.icrushiflushapp.utils.AppUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class CheckForUpdatesActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Starts as the intent's UPDATE_MSG or a per-type default, and is overwritten by a summary
     * whenever one of the lists has entries.
     */
    private String updateMessage;
    /**
     * Type of the list behind the visible dialog; onBackPressed and the Yes button both read it.
     */
    private int updateType;
    private Dialog updateDialog;
    /**
     * Set just before a button dismisses the dialog so the dismiss listener does not finish the
     * activity itself; reset each time a dialog is shown.
     */
    private boolean dismissedByUser = false;
    /**
     * Ensures onCreate shows at most one dialog even when several lists have entries; the later
     * checks still overwrite updateMessage after the first dialog has received its text.
     */
    private boolean notificationShown = false;

    /**
     * Offset passed to the timed alert; it stays 0 when the theme resolves no actionBarSize.
     */
    private int actionBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to be called before the window content is created, hence before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            updateType = getIntent().getIntExtra("UPDATE_TYPE", 0);
            updateMessage = getIntent().getStringExtra("UPDATE_MSG");
        }

        // Defaults apply only when the intent carries no message; for example, UPDATE_TYPE 103
        // without UPDATE_MSG yields the gifts text.
        if (updateMessage == null) {
            if (updateType == 102) {
                updateMessage = "You have received bonus";
            } else if (updateType == 103) {
                updateMessage = "You have received gifts";
            } else if (updateType == 101) {
                updateMessage = "You have received mutual";
            } else if (updateType == 104) {
                updateMessage = "You have received a message";
            } else {
                updateMessage = "You have received an update";
            }
        }

        TypedValue typedValue = new TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        // A list with two or more entries is summarised as its count plus a string resource, so 3
        // entries give "3 " followed by summary_bonuses. A single entry shows its own notification
        // text.
        if (ICrushIFlushApp.getInstance().updatesPage.size() > 0) {
            if (ICrushIFlushApp.getInstance().updatesPage.size() > 1) {
                updateMessage = ICrushIFlushApp.getInstance().updatesPage.size() + " " + getString(R.string.summary_bonuses);
            } else {
                updateMessage = ICrushIFlushApp.getInstance().updatesPage.get(0).getNotiMsg();
            }

            if (!notificationShown) {
                notificationShown = true;
                showUpdateMessage(102, updateMessage);
            }
        }

        if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 0) {
            if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 1) {
                updateMessage = ICrushIFlushApp.getInstance().updatesPageTwo.size() + " " + getString(R.string.summary_gifts);
            } else {
                updateMessage = ICrushIFlushApp.getInstance().updatesPageTwo.get(0).getNotiMsg();
            }

            if (!notificationShown) {
                notificationShown = true;
                showUpdateMessage(103, updateMessage);
            }
        }

        if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 0) {
            if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 1) {
                updateMessage = ICrushIFlushApp.getInstance().updatesPageThree.size() + " " + getString(R.string.summary_crushes);
            } else {
                updateMessage = ICrushIFlushApp.getInstance().updatesPageThree.get(0).getNotiMsg();
            }

            if (!notificationShown) {
                notificationShown = true;
                showUpdateMessage(101, updateMessage);
            }
        }



        // No list has entries, so the message is shown briefly and the activity finishes without a
        // dialog.
        if (!notificationShown) {
            if (updateType == 104) {
                AdHelper.showAlertTimed(this, updateMessage, actionBarHeight);
                finish();
            } else {
                AdHelper.showAlertTimed(this, updateMessage, actionBarHeight);
                finish();
            }
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so onStop and onClick can both
     * call it.
     */
    private void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.showAdIfAllowed(this);
    }

    /**
     * Passes the current type to NotificationActivity as the "updates" extra, then runs the
     * write-storage permission check.
     */
    private void openNotifications(int type) {
        Intent intent = new Intent(CheckForUpdatesActivity.this, NotificationActivity.class);
        intent.putExtra("updates", type);
        startActivity(intent);

        AppUtils.checkPermissionWriteStorage(this);

    }


    /**
     * Records the type before showing, so onBackPressed and onClick act on the list this dialog
     * belongs to.
     */
    private void showUpdateMessage(int type, String message) {
        updateType = type;
        showUpdateDialog(message);
    }

    @Override
    public void onBackPressed() {
        // Advances through the lists in order: from 102 to 103 or else 101, and from 103 to 101,
        // clearing the list just dismissed before showing the next. When no list follows, the
        // normal back action runs. Any exception ends in finish().
        try {
            if (updateType == 102) {
                if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 0) {
                    updateType = 103;
                    ICrushIFlushApp.getInstance().updatesPage.clear();
                    String msg;
                    if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 1) {
                        msg = ICrushIFlushApp.getInstance().updatesPageTwo.size() + " " + getString(R.string.summary_gifts);
                    } else {
                        msg = ICrushIFlushApp.getInstance().updatesPageTwo.get(0).getNotiMsg();
                    }
                    showUpdateMessage(103, msg);
                } else if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 0) {
                    updateType = 101;
                    ICrushIFlushApp.getInstance().updatesPage.clear();
                    String msg;
                    if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 1) {
                        msg = ICrushIFlushApp.getInstance().updatesPageThree.size() + " " + getString(R.string.summary_crushes);
                    } else {
                        msg = ICrushIFlushApp.getInstance().updatesPageThree.get(0).getNotiMsg();
                    }
                    showUpdateMessage(101, msg);
                } else {
                    super.onBackPressed();
                }
            } else if (updateType == 103) {
                if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 0) {
                    updateType = 101;
                    ICrushIFlushApp.getInstance().updatesPageTwo.clear();
                    String msg;
                    if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 1) {
                        msg = ICrushIFlushApp.getInstance().updatesPageThree.size() + " " + getString(R.string.summary_crushes);
                    } else {
                        msg = ICrushIFlushApp.getInstance().updatesPageThree.get(0).getNotiMsg();
                    }
                    showUpdateMessage(101, msg);
                } else {
                    super.onBackPressed();
                }
            } else {
                // Types other than 102 and 103 reach here; this branch builds a message without
                // showing a dialog, then always falls through to the normal back action.
                if (ICrushIFlushApp.getInstance().updatesPage.size() > 0) {

                    if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 0) {
                        ICrushIFlushApp.getInstance().updatesPage.clear();
                    }

                    String msg;
                    if (ICrushIFlushApp.getInstance().updatesPage.size() > 1) {
                        msg = ICrushIFlushApp.getInstance().updatesPage.size() + " " + getString(R.string.summary_bonuses);
                    } else {
                        msg = ICrushIFlushApp.getInstance().updatesPage.get(0).getNotiMsg();
                    }
                } else if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 0) {
                    String msg;
                    if (ICrushIFlushApp.getInstance().updatesPageTwo.size() > 1) {
                        msg = ICrushIFlushApp.getInstance().updatesPageTwo.size() + " " + getString(R.string.summary_gifts);
                    } else {
                        msg = ICrushIFlushApp.getInstance().updatesPageTwo.get(0).getNotiMsg();
                    }
                } else if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 0) {
                    String msg;
                    if (ICrushIFlushApp.getInstance().updatesPageThree.size() > 1) {
                        msg = ICrushIFlushApp.getInstance().updatesPageThree.size() + " " + getString(R.string.summary_crushes);
                    } else {
                        msg = ICrushIFlushApp.getInstance().updatesPageThree.get(0).getNotiMsg();
                    }
                }

                super.onBackPressed();
            }
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(CheckForUpdatesActivity.this);

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        dismissUpdateDialog();
    }

    /**
     * Builds the yes/no dialog from dialog_yes_no with the message centred, and routes both
     * buttons' touches to onClick. The dialog ignores back presses and outside taps, so it closes
     * only through a button or the dismiss in onStop.
     */
    private void showUpdateDialog(String message) {
        dismissedByUser = false;

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yes_no, null);
        TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);

        FrameLayout btnYes = (FrameLayout) view.findViewById(R.id.btnYes);
        FrameLayout btnNo = (FrameLayout) view.findViewById(R.id.btnNo);

        AppUtils.applyRegularFont(this, txtMsg);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setText(message);

        btnYes.setOnTouchListener(new TouchScaleListener(this, this, false));
        btnNo.setOnTouchListener(new TouchScaleListener(this, this, false));

        updateDialog = new Dialog(this, R.style.PauseDialog);
        updateDialog.setContentView(view);
        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();

        // A dismiss that no button caused, such as the one from onStop, finishes the activity.
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!dismissedByUser)
                    finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // No marks the dismissal as user-driven and reuses onBackPressed to advance or leave. Yes
        // also resets notificationShown, opens the notifications screen for the current type and
        // finishes.
        if (view.getId() == R.id.btnNo) {
            dismissedByUser = true;
            dismissUpdateDialog();
            onBackPressed();
        } else if (view.getId() == R.id.btnYes) {
            dismissedByUser = true;
            dismissUpdateDialog();
            notificationShown = false;
            openNotifications(updateType);
            finish();
        }
    }
}
