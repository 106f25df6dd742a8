/*
 * Handles push payloads for the subscriber app: processRequest parses a '#'-separated list of
 * key=value pairs, reads the _subAction key and runs the one matching branch. Branches raise
 * notifications, start a background refresh, update or clear the stored subscriber, reschedule ETA
 * alarms through AndroidServiceManager, open the theft alert screen, or store an incoming message
 * and notify. Config flags come from PMLAppCache, and per-route ETA deltas and the last
 * notification time are kept through SharedPreferenceUtil. The method is synchronized, so
 * concurrent calls on one instance run one after another, and every Throwable is recorded to
 * Crashlytics rather than thrown.
 */
package com.elvania.and.pml.common.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elvania.and.common.vo.NotificationData;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.common.vo.VehicleData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.service.AppRefreshService;
import com.elvania.and.pml.sub.app.ui.TheftAlertActivity;
import com.elvania.and.pml.sub.db.handler.CommonConfigDBHandler;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.CommunicationService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SubscriberAppSyncProcessor {

	/**
	 * Context given at construction; several branches use its application context for storage and
	 * for starting the theft activity.
	 */
	Context context;
	 
	public SubscriberAppSyncProcessor(Context context) {
		super();
		this.context = context;
	}

	
	public synchronized void processRequest(String payload, String requestSource) {
        
		try {

			Map<String, String> keyPairs = new HashMap<String, String>();
			// A null payload throws here and lands in the outer catch, so no branch runs.
			String tokens[] = payload.split("#");
			for (String token : tokens) {
				// Example: "_subAction=s1600#id=42" gives {_subAction=s1600, id=42}; the limit of
				// 2 splits only at the first '=', so values may contain '='. Tokens without '='
				// are dropped, and a repeated key keeps its last value.
				String keyPair[] = token.split("=", 2);
				if (keyPair.length >= 2) {
					keyPairs.put(keyPair[0], keyPair[1]);
				}
			}

			// A missing or unknown action matches no branch, so the call does nothing.
			String action = keyPairs.get("_subAction");
			
			//If new version of ispoton is available
			if("s1308".equals(action)) {
			
				AndroidAppUtil.createNotificationForAppUpdate(context, "iSpot4u " + "New Version is Available.", AndroidAppConstants.NOTIFICATION_ID_APP_UPDATE, true, AndroidAppUtil.getRingtoneUri(context));
				
			//Refresh the subscriber app data
			} else if("s1120".equals(action)) {
				
				AppRefreshService appRefreshService = new AppRefreshService(context, false, "SUB", true);
		   		// THREAD_POOL_EXECUTOR lets the refresh run in parallel instead of queueing behind
		   		// other AsyncTasks on the default serial executor.
		   		appRefreshService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		   		
			//If subscriber password is changed
			} else if("s1449".equals(action)) {
				
				String pwd = keyPairs.get("pwd");
				SubscriberUserService subscriberUserService = new SubscriberUserService(context);
				subscriberUserService.updateSubscriberPassword(pwd);
				
			//Subscriber logout: clear local data and user
			} else if("s1464".equals(action)) {
				
				// The remote logout has its own try so that a failure there still lets the local
				// database, common config and stored user be cleared below, in that order.
				try {
					new SubscriberUserService(context.getApplicationContext()).processSubscriberLogout(context.getApplicationContext());
				} catch (Throwable e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
				new SubscriberUserService(context.getApplicationContext()).clearSubscriberDatabase(context.getApplicationContext());
				new CommonConfigDBHandler(context.getApplicationContext()).deleteCommonAppProp();
				new SubscriberUserService(context.getApplicationContext()).deleteSubscriberUser();
				
			//Reload the subscriptions from server
			} else if("s1374".equals(action)) {
				
				// ETA alarms are rescheduled from the freshly fetched server list only for
				// subscribers whose config has ETA support "Y".
				if(AndroidAppUtil.isSubcriber(PMLAppCache.getSubscriberConfig(context))){
					
					ArrayList<SubscriptionData> subscriptionDataList = new SubscriberUserService(context.getApplicationContext()).getSubscriptionListFromServer();
			    	if("Y".equals(PMLAppCache.getSubscriberConfig(context).getEtaSupport())) {
			    		new AndroidServiceManager(context).setEtaServiceStartAlarms(subscriptionDataList);
			    	}
				}
				
			//Updating the ETA delta of a Route
			} else if("s1499".equals(action)) {
				
				// Nothing is stored unless the user is a subscriber and ETA support is "Y".
				if(!AndroidAppUtil.isSubcriber(PMLAppCache.getSubscriberConfig(context))
						|| !"Y".equals(PMLAppCache.getSubscriberConfig(context).getEtaSupport())) {
					return;
				} else {
				
					// The delta is saved as a long under "eta" plus the route id, so rId=12 with
					// dlta=300 stores 300 under key "eta12".
					int delta = AppUtil.parseInt(keyPairs.get("dlta"));
					int routeId = AppUtil.parseInt(keyPairs.get("rId"));
					
					//Save the delta in SharedPreference
					SharedPreferenceUtil.putLong(context.getApplicationContext(), "eta"+routeId, delta);
					
					//If etaservice is not running then will start it
					if(!new AndroidServiceManager(context).etaService_running()) {
						// Unlike the reload branch, this schedules alarms from
						// getSubscriptionListFromAppDB rather than the server list.
						ArrayList<SubscriptionData> subscriptionDataList = new SubscriberUserService(context.getApplicationContext()).getSubscriptionListFromAppDB();
						new AndroidServiceManager(context).setEtaServiceStartAlarms(subscriptionDataList);
					}
				}
			
			//Theft alert for a vehicle in anti-theft mode
			} else if("s1583".equals(action)) {
				
				String msg = keyPairs.get("msg");
	            int vehicleId = AppUtil.parseInt(keyPairs.get("vehId"));
	            
	            // The theft screen opens only when the immobilization feature is "Y" in config and
	            // the vehicle record exists with antiTheftMode "Y".
	            if("Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureImmobilization())) {
	            	
	            	VehicleData vehicleData = new SubscriberPersonService(context).getVehicleData(vehicleId);
	            	if (vehicleData != null && "Y".equals(vehicleData.getAntiTheftMode())) {
	            		
	            		Intent theftIntent = new Intent(context.getApplicationContext(), TheftAlertActivity.class);
	            		theftIntent.putExtra("vehId", vehicleId);
	            		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from the
	            		// application context, which is not an Activity.
	            		theftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		context.getApplicationContext().startActivity(theftIntent);
	            	}
	            }
			
			//When ticket status is updated
			} else if("s1600".equals(action)) {
				
				int id = AppUtil.parseInt(keyPairs.get("id"));
				// For id 42 the notification text is "Ticket 42 status has been updated."
				String msg = "Ticket "+id+" status has been updated.";
				AndroidAppUtil.createNotificationForTicket(context, msg, AndroidAppConstants.NOTIFICATION_ID_TICKET, true, AndroidAppUtil.getRingtoneUri(context), id);
				
			//Received a message
			} else if("s1628".equals(action)) {
				
				try {
					String msg = keyPairs.get("msg");
					String from = keyPairs.get("frm");
					// The value goes straight into Date, so it is read as epoch milliseconds.
					long timevalue = AppUtil.parseLong(keyPairs.get("time"));
					Date time = new Date(timevalue);
					int carrierId = AppUtil.parseInt(keyPairs.get("carId"));
					String to = new CommunicationService(context).getXmppLoginId();
					

					// Create Notification Data
					NotificationData cData = new NotificationData();
					// The message is saved to the local database before the notification check, so
					// it is kept even when the notification is suppressed below.
					cData.setFrmObjectXMPPId(from);
					cData.setMessage(msg);
					cData.setCreatedTime(time);
					cData.setToObjectXMPPId(to);
					cData.setPacketId("");
					cData.setStatus("N");
					cData.setCarrierId(carrierId);
					
					//Insert Message in local database
					new CommunicationService(context).createCommInAppDB(cData);
					
					//Create the Notification for User
					long lastNotifTime = SharedPreferenceUtil.getLong(context, "lastNotifTime");
					// One notification is raised only if the interval from
					// AndroidAppUtil.getTime(5, UNIT_SECOND) has passed since lastNotifTime, and
					// only then is lastNotifTime moved to now. A burst of messages inside that
					// window thus gives one notification while every message is still stored.
					long curTime = (new Date()).getTime();
					long diffTime = curTime-lastNotifTime;
					if(diffTime >= AndroidAppUtil.getTime(5, AndroidAppConstants.UNIT_SECOND)) {
						new CommunicationService(context).createNotification(msg, AndroidAppConstants.NOTIFICATION_ID_MESSAGE, from, carrierId, AndroidAppUtil.getRingtoneUri(context));
						SharedPreferenceUtil.putLong(context, "lastNotifTime", curTime);
					}
					
				} catch (Throwable e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
			
			
		} catch (Throwable e) {
			// Any failure, including a null payload or a failing service call, is recorded to
			// Crashlytics and swallowed, so callers never see an exception.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
}
