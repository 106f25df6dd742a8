/*
 * Schedules, cancels and checks the app's background work: repeating AlarmManager alarms for the
 * lifecycle start and stop services and the daily sync service, one-shot ETA alarms per trip, and
 * a delayed data-sync broadcast. It also starts and stops the emergency, detection, EOD and
 * connection services directly, and switches manifest components on and off. Each alarm hangs on a
 * PendingIntent identified by its target class, request code and, for broadcasts, action, so each
 * matching _stop or _running method rebuilds that identity to cancel it or look it up. Bundling
 * methods such as startSubscriberMainServices and stopAllSubscriberLifeCycleAlarms combine these
 * by login state, all through the Context given to the constructor.
 */
package com.elvania.and.pml.sub.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.elvania.and.common.service.GoogleServiceManager;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.AppState;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppFeatureUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.service.AppDataSyncJobIntentService;
import com.elvania.and.pml.sub.app.service.AppLifecycleStartService;
import com.elvania.and.pml.sub.app.service.AppLifecycleStopService;
import com.elvania.and.pml.sub.app.service.BootReceiver;
import com.elvania.and.pml.sub.app.service.ETAService;
import com.elvania.and.pml.sub.app.service.EmergencyDetectionService;
import com.elvania.and.pml.sub.app.service.EmergencyService;
import com.elvania.and.pml.sub.app.service.ServiceAlarmReceiver;
import com.elvania.and.pml.sub.app.service.SubscriberEODSyncService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AndroidServiceManager implements AndroidAppConstants {
	/**
	 * Prefix put on log messages written by this class.
	 */
	private static final String CLASS_ID = "ASM:";
	/**
	 * Context used for every system-service lookup, PendingIntent and service start in this class.
	 */
	Context context;

	public AndroidServiceManager(Context context) {
		this.context = context;
	}

	// ------------------------------------------------------------------------------
	// App LifeCycle Start Service
	// ------------------------------------------------------------------------------
	private void appLifecycleStartServiceAlarm_start(AppGenericData subscriberConfig) {
		// Start and end come from the subscriber config; the alarm first fires at the start time
		// and repeats every UNIT_DAY.
		long startTimeLong = AndroidAppUtil.getStartTime(subscriberConfig);
		long endTimeLong = AndroidAppUtil.getEndTime(subscriberConfig);
		int interval = UNIT_DAY; // 24 Hours

		// When the lifecycle is active now and the window crosses midnight (end earlier than
		// start), the start moves one UNIT_DAY back so the first trigger lies in the window
		// already under way; e.g. start 22:00 and end 06:00 give a first trigger at 22:00 the day
		// before, which AlarmManager fires at once because it is in the past.
		if (AndroidAppUtil.isLifecycleActive(context, subscriberConfig)) {
			if (endTimeLong < startTimeLong) {
				startTimeLong = startTimeLong - UNIT_DAY;
			}
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AppLifecycleStartService.class);
		// Request code 0 plus the AppLifecycleStartService intent identify this PendingIntent;
		// FLAG_UPDATE_CURRENT reuses it, so calling again reschedules the same alarm instead of
		// adding a second one.
		PendingIntent appLifecycleStartPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTimeLong, interval, appLifecycleStartPendingIntent);
	}

	private void appLifecycleStartServiceAlarm_stop() {
		try {
			AlarmManager alarmManager = (AlarmManager) context
			.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AppLifecycleStartService.class);
			// FLAG_NO_CREATE only looks up the PendingIntent made by the start method; if none
			// exists it returns null, the cancel calls throw, and the empty catch swallows that,
			// so stopping with nothing scheduled does nothing.
			PendingIntent appLifecycleStartPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(appLifecycleStartPendingIntent);
			// Cancelling the PendingIntent itself, not only the alarm, is what makes
			// appLifecycleStartServiceAlarm_running report false afterwards.
			appLifecycleStartPendingIntent.cancel();
			
		} catch (Exception e) {}
	}
	
	public boolean appLifecycleStartServiceAlarm_running() {
	    Intent serviceIntent = new Intent(context, AppLifecycleStartService.class);
	    // Checks for the PendingIntent rather than asking AlarmManager, so this turns false only
	    // once the stop method has cancelled that token.
	    boolean alarmUp = (PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE) != null);
	    if (alarmUp){
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	// ------------------------------------------------------------------------------
	// App LifeCycle Stop Service
	// ------------------------------------------------------------------------------

	private void appLifecycleStopServiceAlarm_start(AppGenericData subscriberConfig) {
		// Fires AppLifecycleStopService at the configured end time and every UNIT_DAY after;
		// unlike the start alarm, no midnight adjustment is made.
		long endTimeLong = AndroidAppUtil.getEndTime(subscriberConfig);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AppLifecycleStopService.class);
		PendingIntent appLifecyclePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		int interval = UNIT_DAY; // 24 Hours
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endTimeLong, interval, appLifecyclePendingIntent);
	}

	private void appLifeCycleStopServiceAlarm_stop() {
		try {
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AppLifecycleStopService.class);
			// Same lookup-and-cancel pattern as the start alarm's stop: a missing PendingIntent is
			// null, throws, and is caught.
			PendingIntent appLifecyclePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(appLifecyclePendingIntent);
			appLifecyclePendingIntent.cancel();
		} catch (Exception e) {}
	}

	// ------------------------------------------------
	// Receivers: Boot
	// ------------------------------------------------

	public void bootReceiver_start() {
		AppLoggingUtility.logInfo(context, CLASS_ID + "Starting Boot Receiver");
		String packageName = context.getPackageName();
		PackageManager pm = context.getApplicationContext().getPackageManager();
		ComponentName compName = new ComponentName(packageName,
				BootReceiver.class.getName());
		// Enables the manifest-declared BootReceiver; DONT_KILL_APP keeps the running process
		// alive while the component state changes.
		pm.setComponentEnabledSetting(compName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	public void bootReceiver_stop() {
		try {
			String packageName = context.getPackageName();
			PackageManager pm = context.getApplicationContext().getPackageManager();
			ComponentName compName = new ComponentName(packageName, BootReceiver.class.getName());
			// Once disabled, the receiver gets no broadcasts until bootReceiver_start enables it
			// again.
			pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		} catch(Exception e) {
			AppLoggingUtility.logError(context, "Boot Receiver stop = "+e.getMessage());
		}
	}

	/*************************************************************************************
	 * ******************************** Generic Methods ***********************************
	 * ****************************************************************************************
	 * Methods handling for the case when subscriber login/logout
	 */
	public void startSubscriberMainServices(boolean isSubscriberLoggedIn) {
		// Both lifecycle alarms are rescheduled from the cached config on every call; the boot
		// receiver is enabled only for a logged-in subscriber.
		AppGenericData subscriberConfig = PMLAppCache
				.getSubscriberConfig(context);

		appLifecycleStopServiceAlarm_start(subscriberConfig);
		appLifecycleStartServiceAlarm_start(subscriberConfig);
		if (isSubscriberLoggedIn) {
			bootReceiver_start();
		}
	}

	
	public void stopAllSubscriberLifeCycleAlarms(boolean isSubscriberLoggedIn) {
		// Stops the sync alarm and detection service first, then cancels both lifecycle alarms;
		// each helper catches its own failures, so one missing alarm does not block the rest.
		stopMinimalSubscriberServices(isSubscriberLoggedIn);
		
		appLifeCycleStopServiceAlarm_stop();
		appLifecycleStartServiceAlarm_stop();
	}
	
	public void stopMinimalSubscriberServices(boolean isSubscriberLoggedIn) {
		// Cancels the daily 23:30 sync alarm, not a running service.
		codeValueSyncService_stop();
		emergencyDetectionService_stop();
		if (isSubscriberLoggedIn) {
			bootReceiver_stop();
		}
	}

	public void startMinimalSubscriberServices() {
		// Starts nothing unless the checks inside emergencyDetectionService_start all pass.
		emergencyDetectionService_start();
	}

	public void subEODService_start() {
		String packageName = context.getPackageName();
		ComponentName comp = new ComponentName(packageName, SubscriberEODSyncService.class.getName());
		// An explicit component intent starts SubscriberEODSyncService right away, apart from the
		// daily alarm set in codseValueSyncService_start.
		Intent daemon = new Intent().setComponent(comp);
		context.startService(daemon);
	}

	public void subEODService_stop() {
		try {
			String packageName = context.getPackageName();
			ComponentName comp = new ComponentName(packageName, SubscriberEODSyncService.class.getName());
			Intent daemon = new Intent().setComponent(comp);
			context.stopService(daemon);
		} catch(Exception e) {
			AppLoggingUtility.logError(context, "subEODService_stop = "+e.getMessage());
		}
	}

	public boolean subEODService_running() {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans the services ActivityManager reports as running and matches on the fully qualified
		// class name.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SubscriberEODSyncService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	public void codseValueSyncService_start() {
		// Today's date at 23:30:00; if that time has already passed, the repeating alarm fires at
		// once and then daily.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 0);

		/* Repeating daily at 23:30 */
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SubscriberEODSyncService.class);
		// Request code 0 with the SubscriberEODSyncService intent is the identity that
		// codeValueSyncService_stop and codeValueSyncService_running rebuild.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	public void codeValueSyncService_stop() {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, SubscriberEODSyncService.class);
			// Rebuilds the start method's PendingIntent and cancels both the alarm and the token;
			// errors are ignored.
			PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			am.cancel(pi);
			pi.cancel();
			
		} catch(Exception e) {}
	}
	
	public boolean codeValueSyncService_running() {
	    Intent serviceIntent = new Intent(context, SubscriberEODSyncService.class);
	    // Looks up, without creating, the PendingIntent made by codseValueSyncService_start.
	    boolean alarmUp = (PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE) != null);
	    
	    if (alarmUp){
	    	return true;
	    } else {
	    	return false;
	    }
	}
	

	// ------------------------------------------------
	// Emmergency Service
	// ------------------------------------------------
	public void emmergenyService_start(int trigger) {
		// Does nothing unless the emergency feature is enabled.
		if (!AppFeatureUtil.featureEnabled_Emergency(context)) {return;}
		
		// Each emergency starts with the address message not yet sent.
		GoogleServiceManager.geoCodeMessageSent = false;
		// Notification sound, addressed as an android.resource URI inside this package.
		Uri alarmSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131558400");
		
		AndroidAppUtil.createNotification(context, "Emergency Triggered", NOTIFICATION_ID_EMERGENCY, false, alarmSoundUri);

		// The first emergency message is sent synchronously with the given trigger before
		// EmergencyService itself is started.
		new EmergencyService(context).sendFirstEmmergencyMsg(trigger);
		String packageName = context.getPackageName();
		ComponentName comp = new ComponentName(packageName,
				EmergencyService.class.getName());
		Intent daemon = new Intent().setComponent(comp);
		context.startService(daemon);
	}

	public void emmergenyService_stop() {
		try {
			// Removes the notification posted under NOTIFICATION_ID_EMERGENCY by
			// emmergenyService_start; any exception in this method is ignored.
			AndroidAppUtil.removeNotification(context, NOTIFICATION_ID_EMERGENCY);
			// This clears the static geoCodeMessageSent flag too; an emergency that finishes by
			// itself never comes here, so emmergenyService_start clears it as well.
			GoogleServiceManager.geoCodeMessageSent = false;
			
			String packageName = context.getPackageName();
			ComponentName comp = new ComponentName(packageName,
					EmergencyService.class.getName());
			Intent daemon = new Intent().setComponent(comp);
			context.stopService(daemon);
		} catch(Exception e) {}
	}

	public void receiver_start(String classId) {
		try {
			String packageName = context.getPackageName();
			PackageManager pm = context.getApplicationContext()
					.getPackageManager();

			ComponentName compName = new ComponentName(packageName,
					classId);
			// COMPONENT_ENABLED_STATE_DEFAULT returns the component to the state declared in the
			// manifest, unlike bootReceiver_start, which forces ENABLED; classId is taken as a
			// class inside this package, and every Throwable is swallowed.
			pm.setComponentEnabledSetting(compName,
					PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
					PackageManager.DONT_KILL_APP);
		} catch (Throwable e) {
		}
	}

	public void receiver_stop(String classId) {
		try {
			String packageName = context.getPackageName();
			PackageManager pm = context.getApplicationContext()
					.getPackageManager();

			ComponentName compName = new ComponentName(packageName,
					classId);
			// Forces the named component disabled until receiver_start or another enable call
			// changes it.
			pm.setComponentEnabledSetting(compName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

		} catch (Throwable e) {
		}
	}
	

	public void emergencyDetectionService_start() {
		// EmergencyDetectionService starts only when all four checks hold: feature enabled,
		// subscriber logged in, organization type "OFFC", and power-button emergency "Y" in the
		// app state; otherwise the method returns quietly.
		if (!AppFeatureUtil.featureEnabled_Emergency(context)) {return;}
		boolean isLoggedIn = PMLAppCache.isSubscriberLoggedIn(context);
		if (isLoggedIn) {
			AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
			if ("OFFC".equals(subscriberConfig.getOrganizationType())) {
				AppState appState = PMLAppCache.getAppState(context);
				if ("Y".equals(appState.getPowerBtnEmergency())) {
					String packageName = context.getPackageName();
					ComponentName comp = new ComponentName(packageName, EmergencyDetectionService.class.getName());
					Intent daemon = new Intent().setComponent(comp);
					context.startService(daemon);
				}
			}
		}
	}

	public void emergencyDetectionService_stop() {
		try {
			String packageName = context.getPackageName();
			ComponentName comp = new ComponentName(packageName,
					EmergencyDetectionService.class.getName());
			Intent daemon = new Intent().setComponent(comp);
			context.stopService(daemon);
		} catch(Exception e) {}
	}

	public boolean emergencyDetectionService_running() {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (EmergencyDetectionService.class.getName()
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------
	// XMPP Connection Service
	// ------------------------------------------------
	public void xmppConnectionService_start() {
		// An implicit intent by action, limited to this package, so whichever of the app's
		// services handles ACTION_CONNECT is started.
		Intent daemon = new Intent(ACTION_CONNECT);
		daemon.setPackage(context.getPackageName());
		context.startService(daemon);
	}

	public void xmppConnectionService_stop() {
		try {
			// Disconnect goes out as an ACTION_DISCONNECT start command rather than stopService,
			// so the handling service receives it as a command instead of being stopped.
			Intent daemon = new Intent(ACTION_DISCONNECT);
			daemon.setPackage(context.getPackageName());
			context.startService(daemon);
		} catch(Exception e) {}
	}

	public boolean xmppConnectionService_running() {
		Intent daemon = new Intent(ACTION_CONNECT);
		daemon.setPackage(context.getPackageName());
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Resolves which services in this package handle ACTION_CONNECT, then returns true if any
		// of them appears among the running services.
		for (ResolveInfo info : context.getPackageManager().queryIntentServices(daemon, 0)) {
			for (RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (info.serviceInfo.name.equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	public void setEtaServiceAlarm(long eta, int routeId, String tripType, long expectedTime, int requestCode) {
		AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
		// Alarms are set only for a non-admin subscriber whose config has ETA support "Y"; a null
		// config sets nothing.
		if (subscriberConfig != null && !AndroidAppUtil.isAdmin(subscriberConfig) 
				&& "Y".equals(subscriberConfig.getEtaSupport())) {
			Intent intent = new Intent(context, ETAService.class);
			// Trip data rides as extras; requestCode is also the PendingIntent request code, so
			// each code holds its own alarm and a repeat call with the same code replaces its
			// extras and time.
			intent.putExtra("routeId", routeId);
			intent.putExtra("tripType", tripType);
			intent.putExtra("expectedTime", expectedTime);
			intent.putExtra("requestCode", requestCode);
			
			// Exact one-shot alarm where isKitkatAndAbove is true, plain set otherwise; an eta
			// already in the past fires at once.
			if (AndroidAppUtil.isKitkatAndAbove()) {
				Calendar cal = Calendar.getInstance();
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, eta, PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
			} else {
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, eta, PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
			}
		}
	}

	public void stopEtaServiceAlarm() {
		Intent intent = new Intent(context, ETAService.class);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		// Cancels request codes 5000 through 5009, the range setEtaServiceStartAlarms hands out
		// from 5001 upward; without FLAG_NO_CREATE each PendingIntent is created if needed, so
		// there is always one to cancel.
		for (int eachIndex = 5000; eachIndex < 5010; eachIndex++){
			PendingIntent appLifecyclePendingIntent = PendingIntent.getService(context,eachIndex, intent, PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(appLifecyclePendingIntent);
			appLifecyclePendingIntent.cancel();
		}
	}

	public boolean etaServiceAlarm_running() {
	    Intent serviceIntent = new Intent(context, ETAService.class);
	    // Only request code 5001, the first trip scheduled by setEtaServiceStartAlarms, is
	    // checked.
	    boolean alarmUp = (PendingIntent.getService(context, 5001, serviceIntent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE) != null);
	    
	    if (alarmUp){
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
	public boolean etaService_running() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ETAService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void setEtaServiceStartAlarms(ArrayList<SubscriptionData> subscriptionDataList) {
		if (subscriptionDataList == null || subscriptionDataList.size() == 0){
			return;
		}

		// Sorted latest expected time first, so among trips already passed the latest one is met
		// first and is the one kept.
		Collections.sort(subscriptionDataList, new Comparator<SubscriptionData>() {
			@Override
			public int compare(SubscriptionData subscriptionData1, SubscriptionData subscriptionData2) {
				return Long.valueOf(subscriptionData2.getExpectedTime()).compareTo(subscriptionData1.getExpectedTime());
			}
		});

		AndroidServiceManager androidServiceManager = new AndroidServiceManager(context);
		// Every existing ETA alarm is cleared before the list is rescheduled.
		androidServiceManager.stopEtaServiceAlarm();

		long currentTimeMillis = new Date().getTime();
		Calendar calendar = Calendar.getInstance();
		Date expectedTime_date;
		int requestCode = 5000;
		boolean dateChecked = false;
		for (SubscriptionData subscriptionData : subscriptionDataList){
			
			// Trips with no expected time are skipped before a request code is used; the first
			// code used is 5001.
			if (subscriptionData.getExpectedTime() == 0) { continue; }
			requestCode = requestCode + 1;
			expectedTime_date = new Date(subscriptionData.getExpectedTime());
			// Only the time of day is used
			calendar.set(Calendar.HOUR_OF_DAY, expectedTime_date.getHours());
			calendar.set(Calendar.MINUTE, expectedTime_date.getMinutes());
			calendar.set(Calendar.SECOND, 0);

			long time15MinBeforeNow = currentTimeMillis - 900000L;
			// A trip is scheduled if its time today is at most 15 minutes (900000 ms) in the past;
			// e.g. at 08:10 the cut-off is 07:55, so a 07:58 trip passes and a 07:50 trip does
			// not.
			if (time15MinBeforeNow <= calendar.getTimeInMillis()) {
				// Only one already passed trip within the last 15 minutes gets an alarm
				if (currentTimeMillis >= calendar.getTimeInMillis()) {
					// dateChecked records that the one passed trip has been taken; later passed
					// trips are skipped, though each has already used up a request code.
					if (dateChecked) {
						continue;
					}
					dateChecked = true;
				}
				// The ETA alarm fires 20 minutes (1200000 ms) before the trip; e.g. a 09:00 trip
				// gets 08:40, while a passed 08:00 trip gets 07:40, which is in the past and fires
				// at once.
				long eta = calendar.getTimeInMillis() - 1200000L;
				
				// The trip time on today's date, not the stored expected time, is passed on as
				// expectedTime.
				androidServiceManager.setEtaServiceAlarm(eta, subscriptionData.getRouteId(),
						subscriptionData.getTripType(), calendar.getTimeInMillis(), requestCode);
			} 
		}
	}

	// ------------------------------------------------
	// AppDataSync Service
	// ------------------------------------------------
	public void appDataSyncService_start(int refreshDataType, boolean showToast) {
		Intent intent = new Intent();
		// The sync type and toast flag reach AppDataSyncJobIntentService as extras; enqueueWork
		// hands the intent to that job service.
		intent.putExtra("SyncDataType", refreshDataType);
		// The caller's showToast value travels under the "showToast" key.
		intent.putExtra("showToast", showToast);
		AppDataSyncJobIntentService.enqueueWork(context, intent);
	}

	public void appDataSyncService_start() {
		// Fires 10 minutes (600000 ms) from now as a broadcast to ServiceAlarmReceiver, not as a
		// direct service start.
		long triggerTime = new Date().getTime() + 600000L;
		PendingIntent pendingIntent = getPendingIntent(REQUEST_CODE_AppDataSyncService, INTENT_ACTION_AppDataSyncService);
		setAlarmService(pendingIntent, triggerTime);
	}
	
	private PendingIntent getPendingIntent(int requestCode, String action) {
		// Request code and action together identify the broadcast PendingIntent; with
		// FLAG_UPDATE_CURRENT a repeat call reuses it, so the new alarm replaces the pending one,
		// and the receiver can read the request code back from the extra.
		Intent intent = new Intent(context, ServiceAlarmReceiver.class);
		intent.putExtra("requestCode", requestCode);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
	}
	
	private void setAlarmService(PendingIntent pendingIntent, long time) {
		try {
			AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Picks the alarm call by API level: below 19 plain set, 19 to 22 setExact, 31 and up
			// without exact-alarm permission the inexact setAndAllowWhileIdle, since an exact call
			// would be refused there, otherwise setExactAndAllowWhileIdle so it can fire during
			// Doze.
			if (Build.VERSION.SDK_INT < 19) {
				alarmService.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			} else if (Build.VERSION.SDK_INT < 23) {
				alarmService.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmService.canScheduleExactAlarms()) {
				alarmService.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			} else {
				alarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
		} catch(Throwable t) {
			// Failures are only logged; the caller gets no sign that no alarm was set.
			AppLoggingUtility.logError(context, t.getMessage());
		} 
	}
	
}
