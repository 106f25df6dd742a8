/*
 * Collects location fixes for 30 seconds from the network provider, and from GPS when available,
 * keeping the most accurate fix from each. When the timer ends it picks GPS first, then the
 * location-client fix, then network, and falls back to 0,0. It hands the result to
 * GoogleServiceManager to look up the address and send the message, then stops itself. Separately,
 * sendFirstEmmergencyMsg sends a text alert with the person's name, phone and emergency type, and
 * shows a toast on success. Without fine location permission the service stops without collecting
 * anything.
 */
package com.elvania.and.pml.sub.app.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.core.content.ContextCompat;

import com.elvania.and.common.service.AndroidCommonService;
import com.elvania.and.common.service.GoogleServiceManager;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;

/**
 * EmergencyService collects the best available location and
 * sends emergency alert messages to the server.
 *
 */
public class EmergencyService extends AndroidCommonService implements
		AndroidAppConstants{

	LocationManager manager = null;
	private Location gpsBestLocation = null;
    private Location nwBestLocation = null;
    private Location locClientBestLocation = null;
	/**
	 * These type codes pick the extra reason line in EmergencyAsyncTask; any other value adds no
	 * reason line.
	 */
	public static final int EMERGENCY_HEALTH = 1;
    public static final int EMERGENCY_ACCIDDENT = 2;
    public static final int EMERGENCY_OTHER = 3;
    CountDownTimer timer = null;
    /**
     * Set by the one-argument constructor or by onCreate; processEmergency, the timer and the
     * AsyncTask all read it.
     */
    Context context;

    public EmergencyService(){
    	super();
    }
    
    public EmergencyService(Context context){
    	this.context = context;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
		try {
			// Must be assigned before processEmergency, which uses context for the permission
			// check and the location manager.
			context = this;
			processEmergency();
		} catch (Throwable t) {
			// Any setup failure stops the service, and onDestroy then cancels whatever was set up.
			stopSelf();
		}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try{
    		// timer and manager stay null if permission was denied or setup failed, so each is
    		// checked separately.
    		if (timer != null) {
    			timer.cancel();
    		}
    		if (manager != null) {
    			manager.removeUpdates(listener);
    		}
    	}catch(Exception e){
    	}
    }
    
    public void sendFirstEmmergencyMsg(int emergencyType){
    	new EmergencyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{emergencyType});
    }
    
    /**
     * Collects location updates for 30 seconds, then sends the best
     * location found together with the emergency message.
     *
     */
    public void processEmergency(){
    	if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
    			manager =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		        if(AndroidAppUtil.isGpsProviderAvailable(context)){
		        	// A minimum time and distance of 0 ask for every update the provider produces.
		        	manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		        }
				// Requested even without GPS; if the provider does not exist the call throws, and
				// onCreate's catch stops the service.
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);

				// Runs 30 s in total; onTick does nothing, so only onFinish matters.
				timer=new CountDownTimer(30000, 15000) {
		     		public void onTick(long millisUntilFinished) {
		     		}
		     		public void onFinish() {
		     			// If the subscriber logged out during the 30 s, nothing is sent.
		     			if (!PMLAppCache.isSubscriberLoggedIn(context)) {
		     				stopSelf();
		     				return;
		     			}
		     			// Stays 0,0 with loactionFromGPS false when no fix arrived at all.
		     			double lat = 0;
		     			double lng = 0;
		     			boolean loactionFromGPS = false;
		     			if(gpsBestLocation!=null){
		     				lat = gpsBestLocation.getLatitude();
		     				lng = gpsBestLocation.getLongitude();
		     				loactionFromGPS = true;
		     			}else if(locClientBestLocation!=null){
		     				lat = locClientBestLocation.getLatitude();
		     				lng = locClientBestLocation.getLongitude();
		     			}else if(nwBestLocation!=null){
		     				lat = nwBestLocation.getLatitude();
		     				lng = nwBestLocation.getLongitude();
		     			}
		     			
		     			new GoogleServiceManager(context.getApplicationContext()).getAddressAndSendMsg(lat, lng, loactionFromGPS);
		     			
		     			// Stopping leads to onDestroy, which removes the location updates.
		     			stopSelf();
		     		}
		       }.start();
    	} else {
    		stopSelf();
    	}
    }
    LocationListener listener=new LocationListener() {
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		public void onProviderEnabled(String provider) {
		}
		
		public void onProviderDisabled(String provider) {
		}
		
		public void onLocationChanged(Location location) {
			if(location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)){
				// Lower accuracy values mean a smaller error radius; with <=, a newer fix of equal
				// accuracy replaces the older one.
				if(gpsBestLocation==null || location.getAccuracy() <= gpsBestLocation.getAccuracy()){
					gpsBestLocation = location;
				}
			}else if(location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)){
				if(nwBestLocation==null || location.getAccuracy() <= nwBestLocation.getAccuracy()){
					nwBestLocation = location;
				}
			}
		}
	};
	
	private class EmergencyAsyncTask extends AsyncTask<Integer, Void, Boolean> {
		
		protected Boolean doInBackground(Integer... params) {
			try {
				int emergencyType = params[0];
				Boolean isSuccess = Boolean.FALSE;
				String pname = "";
				// The name and phone are included only for a logged-in subscriber.
				if (PMLAppCache.isSubscriberLoggedIn(context)) {
					pname = PMLAppCache.getSubscriberConfig(context).getSubscriberPersonName();
					if(AppUtil.isNotBlank(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonPhone())) {
						pname += " " + PMLAppCache.getSubscriberConfig(context).getSubscriberPersonPhone();
					}
				}
				// A name "A" with phone "1" yields "A 1: Emergency Situation - Need Help !!!". The
				// prefix is dropped when pname is blank or the literal text "null".
				String str = ((AppUtil.isNotBlank(pname) && !"null".equals(pname)) ? (pname + ": "): "")+"Emergency Situation - Need Help !!!";
				if(emergencyType == EMERGENCY_ACCIDDENT){
					str += ("\n" + "Emergency due to Accident.");
				}else if(emergencyType == EMERGENCY_HEALTH){
					str += ("\n" + "Emergency due to Health Issue.");
				}else if(emergencyType == EMERGENCY_OTHER){
					str += ("\n" + "Emergency due to other possibilities.");
				}
				str += "\n" + "More details are in subsequent messages.";
				new SubscriberUserService(context).sendEmergencySmsFromServer(str);
				isSuccess = Boolean.TRUE;
				return isSuccess;
			}catch(Exception e){
			}
			// Reached only when an exception was caught, so no toast is shown.
			return Boolean.FALSE;
		}

		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (isSuccess) {
				AndroidAppUtil.showToast(context, "Emergency Message Successfully Sent");
			}
		}
	}
}
