/*
 * Writes to the Android log under one tag, DIALOGBOX_CAPTION. Error output depends only on having
 * something to log, while debug and info output are gated by flags from AndroidAppUtil.
 */
package com.elvania.and.pml.common.util;

import android.content.Context;
import android.util.Log;

public class AppLoggingUtility {
	
	final static String TAG = AndroidAppConstants.DIALOGBOX_CAPTION;

	/**
	 * Logs only when an exception is given. A message passed with a null exception is dropped.
	 */
	public static void logError(Context context, Exception e, String msg) {
		if(e != null) {
			Log.e(TAG, msg, e);
		}
	}

	public static void logError(Context context, String msg) {
		if(msg != null) {
			Log.e(TAG, msg);
		}
	}

	public static void logDebug(Context context, String msg) {
		// Debug lines pass when either the debug or the info flag is set, so info mode also
		// produces debug output.
		if(AndroidAppUtil.isDebug(context) || AndroidAppUtil.isInfo(context)) {
			Log.d(TAG, msg);
		}
	}

	public static void logInfo(Context context, String msg) {
		if(AndroidAppUtil.isInfo(context)) {
			Log.i(TAG, msg);
		}
	}
}
