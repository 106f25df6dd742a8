/*
 * Tracks the expected arrival time of one route and posts ETA notifications as it approaches.
 * onStartCommand copies the route details from the intent into fields and resets the stored
 * minutes for that route. onCreate starts a Handler loop that first fires after 20 seconds and
 * then once per UNIT_MIN; each tick launches a CarrierDeltaSyncTask. That task fetches a map of
 * route id to delta text in the background. On the main thread it adjusts the expected time,
 * computes the minutes left, notifies and records messages, and stops the service once arrival is
 * well past. A later start command overwrites the fields, so one instance tracks only the most
 * recent route.
 */
package com.elvania.and.pml.sub.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.elvania.and.common.service.AndroidCommonStickyService;
import com.elvania.and.common.vo.NotificationData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.service.CommunicationService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;

import java.util.Date;
import java.util.HashMap;

public class ETAService extends AndroidCommonStickyService {

    private static final String CLASS_ID = "ETAService:";


    /**
     * Defaults to 0 when the intent has no routeId extra.
     */
    int routeId;
    String tripType;
    long expectedTime;
    String routeName;
    String routePointName;
    Handler mHandler = null;

    Runnable mRunnable = null;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reposting itself before launching the task schedules the next tick, so the
                    // loop keeps running until onDestroy removes the callback.
                    mHandler.postDelayed(this, AndroidAppConstants.UNIT_MIN);
                    new CarrierDeltaSyncTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            };
            // The first tick comes 20 seconds after creation; later ticks are one UNIT_MIN apart.
            mHandler.postDelayed(mRunnable, 20000);
        } catch (Throwable t) {

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // If the intent is null, this throws and the catch swallows it, so the fields keep
            // their earlier values.
            routeId = intent.getIntExtra("routeId", 0);
            tripType = intent.getStringExtra("tripType");
            expectedTime = intent.getLongExtra("expectedTime", 0);
            routeName = intent.getStringExtra("routeName");
            routePointName = intent.getStringExtra("routePointName");
            // Resets the minutes stored for this route to 0 until the first sync writes a real
            // value.
            SharedPreferenceUtil.putLong(this, "eta" + routeId, 0);
        } catch (Throwable t) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }


    /**
     * An inner class, so onPostExecute reads the service's current routeId and expectedTime at the
     * moment it runs.
     */
    public class CarrierDeltaSyncTask extends AsyncTask<Void, String, Void> {

        Context appContext;
        /**
         * Stays null when there is no internet or the fetch throws, which sends onPostExecute to
         * its timeout branch.
         */
        HashMap<Integer, String> map = null;

        public CarrierDeltaSyncTask(Context appContext) {
            this.appContext = appContext;
        }

        protected Void doInBackground(Void... params) {
            try {
                if (AndroidAppUtil.isInternetAvailable(appContext)) {
                    map = new SubscriberPersonService(appContext).getCarrierDelta_Sync();
                }
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                if (map != null && map.get(routeId) != null) {
                    int routeoffset = 0;
                    String carrierDeltaInfo = map.get(routeId);
                    // Splitting "x-7" gives two parts and an offset of +7. Splitting "x--7" gives
                    // ["x", "", "7"], and the sign is restored to -7 below. Any other part count
                    // leaves the offset at 0. The offset is added straight to expectedTime, so it
                    // uses the same unit.
                    String[] vals = carrierDeltaInfo.split("-");
                    if (vals.length >= 2) {
                        if (vals.length == 2) {
                            routeoffset = AppUtil.parseInt(vals[1]);


                        } else {
                            if (vals.length == 3)
                                routeoffset = AppUtil.parseInt(vals[2]) * -1;
                        }
                    }

                    // Notifies 5 minutes ahead unless the config holds a non-zero value.
                    int etaDiff = 5;
                    int configvalue = PMLAppCache.getSubscriberConfig(appContext).getEtaNotificationConfig();
                    if (configvalue != 0) {
                        etaDiff = configvalue;
                    }
                    long expTime = expectedTime + routeoffset;
                    
                    // Integer division truncates toward zero: 5 min 59 s left gives 5, and 90 s
                    // past gives -1.
                    int mins = (int) ((expTime - new Date().getTime()) / AndroidAppConstants.UNIT_MIN);

                    // With etaDiff 5, a value of 5 posts a notification with the ringtone, values
                    // 4 down to 1 post silent ones, and 0 or below posts nothing.
                    if (etaDiff == mins) {
                        AndroidAppUtil.createNotificationForETA(
                            appContext, "Vehicle is on the way. ETA - " + mins + " min",
                            routeId, true, AndroidAppUtil.getRingtoneUri(appContext));

                        NotificationData notificationData = new NotificationData();
                        notificationData.setFrmObjectXMPPId(new CommunicationService(appContext).getXmppLoginId());
                        notificationData.setMessage("Vehicle is on the way. Estimated time of arrival is - " + mins + " mins");
                        notificationData.setCreatedTime(new Date());
                        notificationData.setToObjectXMPPId(new CommunicationService(appContext).getXmppLoginId());
                        // The minute count doubles as the packet id of the stored message.
                        notificationData.setPacketId(mins + "");
                        notificationData.setStatus("N");
                        new CommunicationService(appContext).createCommInAppDB(notificationData);
                    }else if (mins < etaDiff && mins > 0){
                        AndroidAppUtil.createNotificationWithoutSound(appContext, "Vehicle is on the way. ETA - " + mins + " min", routeId, true);

                        NotificationData notificationData = new NotificationData();
                        notificationData.setFrmObjectXMPPId(new CommunicationService(appContext).getXmppLoginId());
                        notificationData.setMessage("Vehicle is on the way. ETA - "+mins+" min");
                        notificationData.setCreatedTime(new Date());
                        notificationData.setToObjectXMPPId(new CommunicationService(appContext).getXmppLoginId());
                        notificationData.setPacketId(mins+"");
                        notificationData.setStatus("N");
                        new CommunicationService(appContext).createCommInAppDB(notificationData);
                    }
                    // Stored on every tick, including negative values after the expected time.
                    SharedPreferenceUtil.putLong(appContext, "eta" + routeId, mins);
                    // Stops once the adjusted arrival time is at least 10 minutes past.
                    if(mins<=-10){
                        ETAService.this.stopSelf();
                    }
                } else {
                    // Without a delta, lateness is measured from the unadjusted expectedTime; for
                    // example, 6 minutes late gives 6 and stops the service.
                    int timediff = (int)((new Date().getTime() - expectedTime) / AndroidAppConstants.UNIT_MIN);

                    if (timediff > 5) {
                        ETAService.this.stopSelf();
                    }
                }

            } catch (Throwable t) {
            }
        }
    }

}
