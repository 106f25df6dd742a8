package com.elvania.and.pml.common.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.elvania.pml.user.ui.R;

/**
 * The "Please wait" spinner of PMLCommonTask. It shows as soon as it is created, on the calling
 * (UI) thread, and stays until stop().
 */
public class PMLProgressBar {

	private ProgressDialog progressDialog;

	public PMLProgressBar(Context context) {
		progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(AndroidAppUtil.getString(context, R.string.pleaseWaitWaitingBox));
		progressDialog.show();
	}

	/**
	 * Dismisses the spinner; a second call does nothing.
	 */
	public void stop() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
