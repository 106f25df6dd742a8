/*
 * Runs a one-shot end-of-day sync on creation. When online it launches a license check, syncs code
 * types, deletes older location and trip data, and fetches carriers. stopSelf in the finally block
 * stops the service right away, while the two AsyncTasks keep running on the thread pool. The
 * license task stores the activation window on success. If the current time falls outside that
 * window, it deletes the subscriber user and stops the lifecycle alarms; on failure it only logs
 * an error.
 */
package com.elvania.and.pml.sub.app.service;

import android.os.AsyncTask;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.AndroidCommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.CodeTypeCodeValueService;
import com.elvania.and.pml.sub.service.SubscriberLocationService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.and.pml.sub.service.TripReportService;

import java.util.Date;

public class SubscriberEODSyncService extends AndroidCommonService {

	private static final String CLASS_ID = "SubscriberEODSyncService:";
	
    @Override
    public void onCreate() {
        super.onCreate();
        try{
        	AppLoggingUtility.logInfo(this, CLASS_ID+"Started");
        	
        	// When offline, the service only logs and stops.
        	if(AndroidAppUtil.isInternetAvailable(getApplicationContext())){
        		AppGenericData config = PMLAppCache.getSubscriberConfig(getApplicationContext());
        		// A null config throws here, and the catch below logs it.
        		new GetLicenseDetailTask(config.getSubscriberPersonId(), config.getUserType()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            	new CodeTypeCodeValueService(this).syncCodeTypeCodeValuesFromServer(null);
            	new SubscriberLocationService(this).deleteOlderData();
                new TripReportService(this).deleteOlderTripData();
                new CarrierAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	}
    	}catch(Throwable t){
    		AppLoggingUtility.logError(this, CLASS_ID+"Error in onCreate");
        }finally{
        	// Runs on success and on failure, so the service always stops at once, while the
        	// AsyncTasks already launched keep running.
        	stopSelf();
        }
    }
        
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLoggingUtility.logInfo(this, CLASS_ID+"Stopped");
    }
    
    private class GetLicenseDetailTask extends AsyncTask<Void, Void, Void> {
        /**
         * status is 0 before the task runs, 1 after a valid response and 2 on any failure;
         * onPostExecute treats anything other than 1 as failure.
         */
        int objectId, status;
        long startTime, endTime;
        String objectType;
        public GetLicenseDetailTask(int objectId, String objectType) {
            this.objectId = objectId;
            this.objectType = objectType;
        }

        protected Void doInBackground(Void... params) {
            try {
                ResponseVO responseVO  = new SubscriberUserService(getApplicationContext()).getSubscriberLicenseDetail(objectId, objectType);
                // A missing "status" key throws, which the catch turns into status 2, as does any
                // value other than exactly "Y".
                if(responseVO.getTable() != null && responseVO.getTable().size() > 0 && responseVO.getTable().get(0).get("status").equals("Y")){
                    // A non-numeric time throws NumberFormatException and also ends as status 2.
                    startTime = Long.valueOf(responseVO.getTable().get(0).get("startTime"));
                    endTime = Long.valueOf(responseVO.getTable().get(0).get("endTime"));
                    status = 1;
                }else {
                    status = 2;
                }
            } catch (ApplicationException ae) {
                status = 2;
            } catch (Exception e) {
                status = 2;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (status == 1){
                // The window is stored even when it has already expired.
                new SubscriberUserService(getApplicationContext()).updateLicenseActivationStartEndTime(startTime, endTime);
                long currentTime = new Date().getTime();
                // Both bounds are exclusive: with start 1000 and end 2000, a current time of 1500
                // keeps the user, while 2000 or 2500 deletes the user and stops the alarms.
                if(!(currentTime > startTime && currentTime < endTime)){
                    new SubscriberUserService(getApplicationContext()).deleteSubscriberUser();
                    new AndroidServiceManager(getApplicationContext()).stopAllSubscriberLifeCycleAlarms(true);
                }
            }else{
                AppLoggingUtility.logError(getApplicationContext(), "GetLicenseDetailTask : Error in getting subscriber activation details.");
            }
        }
    }


    private class CarrierAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                AppGenericData config = PMLAppCache.getSubscriberConfig(getApplicationContext());
                // Any exception from the fetch is logged and the task ends without retrying.
                new SubscriberUserService(getApplicationContext()).getCarriersAssiciatedWithSubFromServer(config);
            } catch (Exception e) {
                AppLoggingUtility.logError(getApplicationContext(), e, "Error in " + "CarrierAsyncTask");
            }
            return null;
        }
    }

}
