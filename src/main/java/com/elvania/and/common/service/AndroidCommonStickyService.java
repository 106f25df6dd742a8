package com.elvania.and.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's started (not bound) services that the system restarts after killing their
 * process.
 */
public abstract class AndroidCommonStickyService extends Service {

	public AndroidCommonStickyService() {
		super();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
