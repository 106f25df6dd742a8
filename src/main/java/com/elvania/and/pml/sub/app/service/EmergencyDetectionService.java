/*
 * Registers a runtime receiver for screen on/off broadcasts and a phone-state listener that shares
 * counters with it. Each screen event counts as a power button press. Three presses, each within
 * 1.5 seconds of the previous one, trigger an emergency when the feature is enabled and none is
 * already in progress. While a call rings or is active, events are ignored and the count is
 * cleared. Both listeners are registered in onCreate and removed in onDestroy.
 */
package com.elvania.and.pml.sub.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elvania.and.common.service.AndroidCommonStickyService;
import com.elvania.and.pml.common.util.AppFeatureUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.AppService;

import java.util.Calendar;

/**
 * EmergencyDetectionService is a service which would be started as a
 * sticky service and will exist all time.This service detects number of consecutive 
 * ON/OFF of screen or power button using BroadcastReceivers and checks for emergency.
 * If emergency detected , then it will start the emergency service.
 *
 */
public class EmergencyDetectionService extends AndroidCommonStickyService {

	//BroadcastReceiver which would detects number of consecutive ON/OFF of screen or power button
	BroadcastReceiver receiver = null;
	IntentFilter filter = null;
	/**
	 * Number of consecutive screen events in the current sequence.
	 */
	int powerButtonClickCount = 0;
	/**
	 * Time of the last counted event in milliseconds; 0 means no sequence is under way.
	 */
	long time = 0;
	TelephonyManager tm = null;
    CallStateListener callStateListener = null;
    /**
     * True while a call is ringing or off-hook; set only by CallStateListener.
     */
    boolean callState = false;

	@Override
	public void onCreate() {
		super.onCreate();
		try{
		    callStateListener = new CallStateListener();
        	tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	try{
        		// This has its own try block so that, if listening fails, the receiver is still
        		// registered; callState then stays false and counting is never suppressed.
        		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        	}catch(Throwable e){
        	}
	        
			receiver = new BroadcastReceiver() {

                                public void onReceive(Context context, Intent intent) {
                                    // Returns before touching the counters, so presses during a
                                    // call never count.
                                    if(callState) return;

                                    if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(intent.getAction())
                                            || Intent.ACTION_SCREEN_ON.equalsIgnoreCase(intent.getAction())){
                                        long currentTime = Calendar.getInstance().getTimeInMillis();
                                    	// With the feature disabled, events leave the count and
                                    	// time unchanged.
                                    	if(AppFeatureUtil.featureEnabled_Emergency(getApplicationContext())){
                                            if (time == 0) {
                                                time = currentTime;
                                                powerButtonClickCount++;
                                            } else if ((currentTime - time) < 1500) {
                                                time = currentTime;
                                                powerButtonClickCount++;
                                            } else {
                                                time = currentTime;
                                                powerButtonClickCount = 1;
                                            }
                                            if (powerButtonClickCount == 3) {
                                                triggerEmergency();
                                                // Resetting both values makes the next press start a
                                                // new sequence instead of adding to the one that
                                                // just fired.
                                                time = 0;
                                                powerButtonClickCount = 0;
                                            }
                                        }
                                    }
                                }

								public void triggerEmergency() {
										// Setting the state to "Y" before starting means further
										// triggers are skipped while it stays "Y"; a null state
										// also skips the trigger.
										if("N".equalsIgnoreCase(PMLAppCache.getAppState(getApplicationContext()).getEmergencyInProgress())){
		                					new AppService(getApplicationContext()).updateEmergencyState("Y");
		                                    AndroidServiceManager serviceMgr =new AndroidServiceManager(getApplicationContext());
											serviceMgr.emmergenyService_start(0);
										}
								}
			};
			filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
	        // Screen on/off broadcasts are only delivered to receivers registered at runtime, so
	        // they must be registered here rather than in the manifest.
	        registerReceiver(receiver, filter);
		}catch(Throwable t){
		}
	}

        @Override
        public void onDestroy() {
            try{
                // If onCreate failed before registering, this throws and tm.listen is skipped;
                // super.onDestroy still runs after the catch.
                unregisterReceiver(receiver);
                tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }catch (Exception e){}
            super.onDestroy();
        }

        private class CallStateListener extends PhoneStateListener {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:

                        // Returning to idle resumes counting but does not reset the counters.
                        callState = false;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Clearing the count stops presses made before a call from combining with
                        // presses made after it.
                        powerButtonClickCount = 0;
                        callState = true;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        powerButtonClickCount = 0;
                        callState = true;
                        break;
                }
            }
        }

}//EmergencyDetectionService
