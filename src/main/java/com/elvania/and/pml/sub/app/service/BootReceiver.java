/*
 * Reacts to boot, reboot and app-update broadcasts, but only once a subscriber configuration is
 * cached. After a boot or reboot it starts the subscriber's main services. After the app package
 * is replaced it clears caches and cookies, marks a refresh as required, resets the
 * instant-location plotting setting, starts an app refresh task and deletes the person ext list.
 * When ETA support is on and no subscription list is stored locally, it also fetches subscriptions
 * from the server and schedules ETA service alarms. Any Throwable is reported to Crashlytics
 * instead of escaping onReceive.
 */
package com.elvania.and.pml.sub.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class BootReceiver extends BroadcastReceiver { 

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			AppGenericData config = PMLAppCache.getSubscriberConfig(context);
			// A null config means no subscriber is set up, so every action is ignored.
			if(config!=null){
				if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction()) || Intent.ACTION_REBOOT.equalsIgnoreCase(intent.getAction())){
					new AndroidServiceManager(context).startSubscriberMainServices(false);
				}else if(Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(intent.getAction())){
					AndroidAppUtil.clearAppCacheAndCookies(context.getApplicationContext());
					new AppService(context).updateRefreshRequiredStatus(1);
					new SubscriberUserService(context).updateInstantLocPlottingSetting("");
					// Running on the thread pool lets this refresh proceed in parallel with other
					// AsyncTasks rather than queuing behind them.
					new AppRefreshService(context.getApplicationContext(), false, "SUB", true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					new SubscriberPersonService(context.getApplicationContext()).deletePersonExtList();
					// The config is read again here, and "Y" must match exactly, while the actions
					// above are compared ignoring case.
					if("Y".equals(PMLAppCache.getSubscriberConfig(context).getEtaSupport())) {
						if (new SubscriberUserService(context.getApplicationContext()).getSubscriptionListFromAppDB() == null) {
							// This fetch runs synchronously inside onReceive, before the alarms
							// can be set from its result.
							ArrayList<SubscriptionData> list = new SubscriberUserService(context.getApplicationContext()).getSubscriptionListFromServer();
							AndroidServiceManager androidServiceManager = new AndroidServiceManager(context.getApplicationContext());
							androidServiceManager.setEtaServiceStartAlarms(list);
						}
					}
				}
			}
		}catch(Throwable ex){
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

}
