package com.elvania.and.pml.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept outside the database (last sync times, ETA minutes per route, the rate-us
 * time, ...), in the app's own preferences file.
 */
public class SharedPreferenceUtil {

	private static final String PREFS_NAME = "pmlPreferences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 0 when the key was never stored.
	 */
	public static long getLong(Context context, String key) {
		return getPreferences(context).getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	public static void clearAllPreferences(Context context) {
		getPreferences(context).edit().clear().apply();
	}
}
