/*
 * Shows a custom dialog with three choices, and each choice dismisses the dialog and finishes the
 * host activity. One choice dials a fixed support number, one opens SubscriptionListActivity with
 * a fade transition, and one only closes. The view and dialog are built again on every showDialog
 * call and kept in fields so the click listeners can reach them.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.pml.user.ui.R;

public class NoLocationAvailableDialog implements AndroidAppConstants {
	Activity activity;
	View view;
	AlertDialog dialog;
	
	public NoLocationAvailableDialog(Activity activity){
		this.activity = activity;
	}
	
	public void showDialog(){
		view = activity.getLayoutInflater().inflate(R.layout.dialog_nolocavailable, null);
		dialog = new AlertDialog.Builder(activity).create();
		// The four zero spacing values put the custom layout flush against the dialog frame with
		// no padding.
		dialog.setView(view, 0, 0, 0, 0);
		
		View tvCall = view.findViewById(R.id.tvCallSupport);
		tvCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:5550100000"));
				activity.startActivity(intent);
				dialog.dismiss();
				// The dial screen is started before the host is finished, so the user returns to
				// whatever was below the host rather than to it.
				activity.finish();
			}
		});
		
		View tvDiy = view.findViewById(R.id.tvDoItYourself);
		tvDiy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent subIntent = new Intent(activity, com.elvania.and.pml.sub.app.ui.SubscriptionListActivity.class);
				activity.startActivity(subIntent);
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				dialog.dismiss();
				activity.finish();
			}
		});
		
		View tvCancel = view.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		
		// Showing a dialog on a finishing activity can fail with a bad window token, so the dialog
		// is only shown while the host is still alive; otherwise it is built but never displayed.
		if (!activity.isFinishing()) {
			// The keyboard stays hidden when the dialog opens, and the window resizes if the
			// keyboard does appear.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			dialog.show();
		}
	}

}
