package com.elvania.and.pml.sub.app.service;

import com.elvania.and.common.service.AndroidCommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.service.AndroidServiceManager;

import java.util.Date;

/**
 * One-shot service that the daily alarm starts at the beginning of the tracking hours. Inside the
 * hours it starts the subscriber's services, the 23:30 end-of-day alarm and the connectivity
 * receiver, and stores today's day of the month as "lifecycle". It then stops itself.
 */
public class AppLifecycleStartService extends AndroidCommonService {

	private static final String CLASS_ID = "AppLifecycleStartService:";

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			AppGenericData config = PMLAppCache.getSubscriberConfig(getApplicationContext());
			if (config != null && AndroidAppUtil.isLifecycleActive(getApplicationContext(), config)) {
				AndroidServiceManager mgr = new AndroidServiceManager(getApplicationContext());
				mgr.startMinimalSubscriberServices();
				mgr.codseValueSyncService_start();
				mgr.receiver_start(NetworkConnectivityReceiver.class.getName());
				SharedPreferenceUtil.putLong(getApplicationContext(), "lifecycle", new Date().getDate());
			}
		} catch (Throwable t) {
			AppLoggingUtility.logError(this, CLASS_ID + "Error in onCreate");
		} finally {
			stopSelf();
		}
	}
}
