package com.elvania.and.pml.common.util;

import android.content.Context;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.AppState;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberUserService;

/**
 * Process-wide cache of the logged-in subscriber's configuration and of the app state. Both are
 * read from the database on first use; writers reset them after each change so the next read
 * loads the stored values again. No lock is taken (the database layer itself reads this cache),
 * so two threads may both load a value; either result is the stored one.
 */
public class PMLAppCache {

	private static volatile AppGenericData subscriberConfig;
	private static volatile AppState appState;

	/**
	 * The subscriber's configuration merged with the common app properties, or null when no
	 * subscriber is logged in. A null result is not cached, so a login is seen at the next call.
	 */
	public static AppGenericData getSubscriberConfig(Context context) {
		AppGenericData config = subscriberConfig;
		if (config == null) {
			config = new SubscriberUserService(context).getSubscriberUser();
			subscriberConfig = config;
		}
		return config;
	}

	/**
	 * Never null: AppService creates and stores a default state when none exists.
	 */
	public static AppState getAppState(Context context) {
		AppState state = appState;
		if (state == null) {
			state = new AppService(context).getAppState();
			appState = state;
		}
		return state;
	}

	/**
	 * Drops the cached app state; the next getAppState reads it from the database again.
	 */
	public static void reinitializeAppState(Context context) {
		appState = null;
	}

	/**
	 * Drops the cached configuration; the next getSubscriberConfig reads it from the database again.
	 */
	public static void resetSubscriberProperties() {
		subscriberConfig = null;
	}

	public static boolean isSubscriberLoggedIn(Context context) {
		return getSubscriberConfig(context) != null;
	}
}
