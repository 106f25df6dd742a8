/*
 * Shows a rate-the-app dialog and records the user's answer in the "rateUsTime" preference. "No
 * thanks" stores -1, "Remind" stores the current time, and other dismissals may store a time set
 * back by one day. "Rate now" opens the store listing without closing the dialog.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.pml.user.ui.R;

import java.util.Date;

public class RateUsDialog implements AndroidAppConstants {

    AlertDialog dialog;
    View view;
    Activity activity;

    public RateUsDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        view = this.activity.getLayoutInflater().inflate(R.layout.dialog_rateus, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        dialog = builder.create();

        dialog.setView(view, 0, 0, 0, 0);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A stored -1 is left alone. A stored 0, or a time older than the two-day span
                // from getTime, is replaced by now minus one day. "No thanks" and "Remind" store
                // their value before dismissing, so this listener then sees -1 or a fresh time and
                // keeps it.
                long rateUsTime = SharedPreferenceUtil.getLong(activity, "rateUsTime");
                if (-1L != rateUsTime && (0 == rateUsTime || (new Date().getTime() - rateUsTime) > (AndroidAppUtil.getTime(2, UNIT_DAY)))) {
                    rateUsTime = (new Date().getTime()) - (AndroidAppUtil.getTime(1, UNIT_DAY));
                    SharedPreferenceUtil.putLong(activity, "rateUsTime", rateUsTime );
                }
            }
        });

        view.findViewById(R.id.textViewNoThanks).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // -1 is the value the dismiss listener never overwrites.
                SharedPreferenceUtil.putLong(activity, "rateUsTime", -1L);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.textViewRemind).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SharedPreferenceUtil.putLong(activity, "rateUsTime", new Date().getTime());
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.textViewRateNow).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog stays open after the store is opened. A later dismissal still runs
                // the listener above.
                AndroidAppUtil.gotoAppPlaystore(activity);
            }
        });

        // No dialog is shown for a finishing activity, so nothing is shown or recorded in that
        // case.
        if(!activity.isFinishing()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
        }
    }
}
