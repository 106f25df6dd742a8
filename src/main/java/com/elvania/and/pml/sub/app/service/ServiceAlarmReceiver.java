/*
 * Handles alarm broadcasts whose action is "appDataSync", ignoring case. It enqueues the intent as
 * JobIntentService work and also asks AndroidServiceManager to start the app data sync service.
 * Other actions do nothing, and any Throwable is reported to Crashlytics.
 */
package com.elvania.and.pml.sub.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ServiceAlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Created before the action check, so it is built for every broadcast.
            AndroidServiceManager serviceMgr =new AndroidServiceManager(context);
            if("appDataSync".equalsIgnoreCase(intent.getAction())){
                AppDataSyncJobIntentService.enqueueWork(context,intent);
                serviceMgr.appDataSyncService_start();
            }
        }catch(Throwable ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

}
