// Stand-in for the Firebase Crashlytics class com.google.firebase.crashlytics.FirebaseCrashlytics (not the real library).
package com.google.firebase.crashlytics;

import android.util.Log;

/** Sends nothing anywhere: each call is written to the device log under the tag "Crashlytics". */
public class FirebaseCrashlytics {

	private static final String TAG = "Crashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable throwable) {
		Log.w(TAG, "recordException", throwable);
	}

	public void log(String message) {
		Log.i(TAG, message);
	}

	public void setCustomKey(String key, String value) {
		Log.i(TAG, key + " = " + value);
	}

	public void setCustomKey(String key, int value) {
		Log.i(TAG, key + " = " + value);
	}

	public void setCustomKey(String key, boolean value) {
		Log.i(TAG, key + " = " + value);
	}

	public void setUserId(String identifier) {
		Log.i(TAG, "userId = " + identifier);
	}
}
