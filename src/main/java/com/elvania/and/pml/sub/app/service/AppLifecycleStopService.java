package com.elvania.and.pml.sub.app.service;

import com.elvania.and.common.service.AndroidCommonService;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.service.AndroidServiceManager;

/**
 * One-shot service that the daily alarm starts at the end of the tracking hours. It stops what
 * AppLifecycleStartService started, then stops itself.
 */
public class AppLifecycleStopService extends AndroidCommonService {

	private static final String CLASS_ID = "AppLifecycleStopService:";

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			AndroidServiceManager mgr = new AndroidServiceManager(getApplicationContext());
			mgr.stopMinimalSubscriberServices(false);
			mgr.receiver_stop(NetworkConnectivityReceiver.class.getName());
		} catch (Throwable t) {
			AppLoggingUtility.logError(this, CLASS_ID + "Error in onCreate");
		} finally {
			stopSelf();
		}
	}
}
