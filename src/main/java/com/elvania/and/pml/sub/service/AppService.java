/*
 * Wraps the app-state record kept through AppStateDBHandler: getAppState reads it and creates a
 * default one on first use. Each update method writes one field through the handler and then calls
 * PMLAppCache.reinitializeAppState, so cached reads see the new value. logInfo2Crashlytics
 * separately copies the logged-in user's identity fields into Crashlytics custom keys for crash
 * reports.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.AppState;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.AppStateDBHandler;
import com.elvania.common.util.AppUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

public class AppService extends CommonService {
	
	public AppService(Context context) {
		super(context);
	}
	
	public AppState getAppState() {
		AppState appState = null;
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		appState = dbHandler.getAppState();
		// A null from the handler means no record exists yet; a fresh AppState stamped with the
		// installed version code is stored and returned, so this method never returns null.
		if (appState == null) {
			appState = new AppState();
			int versionCode = AndroidAppUtil.getAppVersionCode(context);
			appState.setCurrentAppVersionCode(versionCode);
			dbHandler.createAppState(appState);
		}
		return appState;
	}
	
	public void deleteAppState() {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.deleteAppState();
		// The cache is reloaded after the delete so cached reads reflect it.
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateEmergencyState(String status) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		// Database first, cache reload second: the reverse order would reload the old value. Every
		// update method below keeps the same order.
		dbHandler.updateEmmergencyState(status);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateAppVersionChangedStatus(String status) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateAppVersionChangedStatus(status);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateNotificationSoundSetting(String notifSoundSetting) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateNotificationSoundSetting(notifSoundSetting);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateLastXmppMsg(String msg) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateLastXmppMsg(msg);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateLastXmppMsgTime(long time) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateLastXmppMsgTime(time);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateShowHelpFlag(String showHelpFlag) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateShowHelpFlag(showHelpFlag);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateAntiTheftMode(String antiTheftMode) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateAntiTheftMode(antiTheftMode);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateAppRegKey(String appRegKey) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateAppRegKey(appRegKey);
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateAppVersionCode(int versionCode) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateAppVersionCode(versionCode);
		PMLAppCache.reinitializeAppState(context);
	}
	

	public void updateLastActivityTime(){
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		// Stores the current wall-clock time in milliseconds.
		dbHandler.updateLastActivityTime(new Date().getTime());
		PMLAppCache.reinitializeAppState(context);
	} 
	
	public void updateLastNotifSyncTime(){
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateLastNotifSyncTime(new Date().getTime());
		PMLAppCache.reinitializeAppState(context);
	}
	
	public void updateRefreshRequiredStatus(int refreshRequired) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateRefreshRequiredStatus(refreshRequired);
		PMLAppCache.reinitializeAppState(context);
	}
	
	
	public void logInfo2Crashlytics() {
		try {
			// Keys are set only for a logged-in user; otherwise userLoggedIn is false and the user
			// id is a fixed placeholder string.
			boolean isLoggedIn = PMLAppCache.isSubscriberLoggedIn(context);
			if (isLoggedIn) {
				AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
				
				// Subscribers are named by first and last name; other users by their person name,
				// or "Admin" when that is blank.
				if (AndroidAppUtil.isSubcriber(subscriberConfig)) {
					FirebaseCrashlytics.getInstance().setCustomKey("UserName", subscriberConfig.getSubscriberPersonFName()+" "+subscriberConfig.getSubscriberPersonLName());
				} else {
					if (AppUtil.isNotBlank(subscriberConfig.getSubscriberPersonName())) {
						FirebaseCrashlytics.getInstance().setCustomKey("UserName", subscriberConfig.getSubscriberPersonName());
					} else {
						FirebaseCrashlytics.getInstance().setCustomKey("UserName", "Admin");
					}
				}
				
				FirebaseCrashlytics.getInstance().setCustomKey("SubPersonId", subscriberConfig.getSubscriberPersonId());
				FirebaseCrashlytics.getInstance().setCustomKey("UserId", subscriberConfig.getUserId());
				FirebaseCrashlytics.getInstance().setCustomKey("UserType", subscriberConfig.getUserType());
				FirebaseCrashlytics.getInstance().setCustomKey("UserMode", subscriberConfig.getUserMode());
				FirebaseCrashlytics.getInstance().setCustomKey("FacilityName", subscriberConfig.getFacilityName());

				// The phone number goes through maskStringByXXXX before it is set as a key.
				String mobileNo = AndroidAppUtil.maskStringByXXXX(subscriberConfig.getSubscriberPersonPhone());
				FirebaseCrashlytics.getInstance().setCustomKey("MobNo", mobileNo);
				// The Crashlytics user id is the config's user id as text.
				FirebaseCrashlytics.getInstance().setUserId(String.valueOf(subscriberConfig.getUserId()));

			} else {
				FirebaseCrashlytics.getInstance().setCustomKey("userLoggedIn", false);
				FirebaseCrashlytics.getInstance().setUserId("No LoggedIn User");
			}
		} catch(Throwable t) {
			// Any Throwable here is recorded as a non-fatal exception instead of propagating.
			FirebaseCrashlytics.getInstance().recordException(t);
		}
	}



	public void updateCustomRingtoneUri(String uri) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateCustomRingtoneUri(uri);
		PMLAppCache.reinitializeAppState(context);
	}

	public void updateNotifChannelId(long channelId) {
		AppStateDBHandler dbHandler = new AppStateDBHandler(context);
		dbHandler.updateNotifChannelId(channelId);
		PMLAppCache.reinitializeAppState(context);
	}
}
