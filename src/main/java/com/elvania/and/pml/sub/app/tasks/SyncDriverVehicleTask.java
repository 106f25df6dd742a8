/*
 * Rebuilds the local driver and vehicle data from the server in the background and shows a toast
 * with the outcome.
 */
package com.elvania.and.pml.sub.app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.service.SubscriberPersonService;

import java.util.Date;

public class SyncDriverVehicleTask extends PMLCommonTask {
    public SyncDriverVehicleTask(AppCompatActivity actContext) {
        super(actContext, true);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            SubscriberPersonService subService = new SubscriberPersonService(actContext);
            // The driver store is cleared before both syncs, each of which is passed 0L; if a sync
            // throws, the store stays as the steps before it left it.
            subService.deleteDriverDb();
            subService.syncDriverListWithServer(0L);
            subService.syncVehicleListWithServer(0L);

            // The time saved under lstdvSyncTime is written only after both syncs succeed; on
            // failure only the exception message is logged.
            SharedPreferenceUtil.putLong(actContext, "lstdvSyncTime", new Date().getTime());
            status = 1;
        } catch (Exception e) {
            status = 2;
            AppLoggingUtility.logError(actContext, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        String msg = (status == 1 ? "Driver and Vehicle list synced successfully.": "Error occurred while syncing Driver and Vehicle list.");
        AndroidToastUtil.showToast(actContext, msg);
    }
}
