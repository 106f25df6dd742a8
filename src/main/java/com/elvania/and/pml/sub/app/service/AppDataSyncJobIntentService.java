package com.elvania.and.pml.sub.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.FuelSlipService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.VehicleMeterReadingService;

/**
 * Sends the locally stored data to the server. Extra "SyncDataType": 0 all, 1 meter readings,
 * 2 drivers and vehicles, 3 fuel slips (an alarm's intent has none, so 0). Extra "showToast":
 * tell the user how it ended. When offline or on a failure the sync is tried again in 10 minutes.
 * The "mrSynced" local broadcast tells the meter reading list to reload.
 */
public class AppDataSyncJobIntentService extends JobIntentService implements AndroidAppConstants {

	private static final String CLASS_ID = "AppDataSyncJobIntentService:";

	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, AppDataSyncJobIntentService.class, REQUEST_CODE_AppDataSyncService, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		final Context context = getApplicationContext();
		int syncDataType = intent.getIntExtra("SyncDataType", 0);
		boolean showToast = intent.getBooleanExtra("showToast", false);
		boolean synced = false;
		try {
			if (AndroidAppUtil.isInternetAvailable(context)) {
				if (syncDataType == 0 || syncDataType == SYNC_DATA_MeterReading) {
					new VehicleMeterReadingService(context).syncMeterReadingsToCloud(true);
				}
				if (syncDataType == 0 || syncDataType == SYNC_DATA_VehicleDriverInfo) {
					new SubscriberPersonService(context).syncDriverVehicleInfo(SharedPreferenceUtil.getLong(context, "lstdvSyncTime"));
				}
				if (syncDataType == 0 || syncDataType == SYNC_DATA_FuelSlip) {
					new FuelSlipService(context).syncFuelSlipDataToCloud(true);
				}
				synced = true;
			}
		} catch (Throwable t) {
			AppLoggingUtility.logError(context, CLASS_ID + "Error in sync. " + t.getMessage());
		}

		if (!synced) {
			new AndroidServiceManager(context).appDataSyncService_start();
		}

		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_MeterReadingSynced));

		if (showToast) {
			final String msg = synced ? "Data synced successfully." : "Error occurred while syncing data.";
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AndroidAppUtil.showToast(context, msg);
				}
			});
		}
	}
}
