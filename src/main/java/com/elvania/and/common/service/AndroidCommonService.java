package com.elvania.and.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's started (not bound) services that need not be restarted by the system when
 * their process is killed.
 */
public abstract class AndroidCommonService extends Service {

	public AndroidCommonService() {
		super();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
