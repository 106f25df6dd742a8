/*
 * Sends emergency SMS messages through SubscriberUserService from an AsyncTask. The background
 * step sends a map link built by createUrl, and the UI-thread step then sends the decoded address
 * or a fallback notice. After the address step, AppService is asked to set the emergency state to
 * "N" even when sending failed. createUrlForMarker separately builds a geo: URI that marks a point
 * with an optional label.
 */
package com.elvania.and.common.service;

import android.content.Context;
import android.os.AsyncTask;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;

public class GoogleServiceManager {

	Context context;
		
	public GoogleServiceManager(Context context) {
		this.context = context;
	}	

	public String createUrl(double latitude, double longitude) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("http://maps.google.com/maps?q=");
        urlString.append( latitude );
        urlString.append( "," );
        urlString.append(longitude);
		return urlString.toString();
	}		
	
	/**
	 * This class only ever sets the flag to true, so after one address message, later calls from
	 * any instance skip that message.
	 */
	public static boolean geoCodeMessageSent = false;
	
	public void getAddressAndSendMsg(final double latitude,final double longitude, final boolean accurateLocation) {
		AsyncTask<java.lang.Void,java.lang.Void,java.lang.String> task = new AsyncTask<java.lang.Void,java.lang.Void,java.lang.String>() {

			@Override
			protected String doInBackground(java.lang.Void... params) {
				String mesageToSend = null;
				
		        // Errors while sending the link are swallowed so that address decoding below still
		        // runs.
		        try {
					// A link is sent only for a non-zero longitude. Address decoding below checks
					// for a non-zero latitude instead.
					if (longitude != 0 ){
						mesageToSend = createUrl(latitude,longitude);
				    }
		        	if (mesageToSend != null) {
		        		StringBuffer sb = new StringBuffer();
		        		if (!accurateLocation) {
		        			sb.append("Approximate link for map to reach emergency site:\n");
		        		} else {
		        			sb.append("Link for map to reach emergency site:\n");
		        		}

		        		sb.append(mesageToSend);
		        		SubscriberUserService subscriberUserService = new SubscriberUserService(context);
		        		subscriberUserService.sendEmergencySmsFromServer(sb.toString());
		        	}		        
			        
				}catch (Throwable e) {}		
			
	        	// Returns null for a zero latitude, which onPostExecute turns into the
	        	// could-not-get-address message.
	        	if (latitude != 0 ){
	        		return AndroidAppUtil.decodeAddress(context, latitude, longitude);
	        	}else{ 
	        		return null;
	        	}
			}
			
			@Override
			protected void onPostExecute(String decodedAddress) {
				// Runs on the UI thread after doInBackground; the finally block makes sure the
				// state reset is attempted whether the message was sent, skipped or failed.
				try {
					if (!geoCodeMessageSent) {				
						StringBuffer sb = new StringBuffer();
						if(decodedAddress != null){
							if (!accurateLocation) {
								sb.append("Approximate address of emergency location:\n");
			        		} else {
			        			sb.append("Address of emergency location:\n");
			        		}							
							sb.append(decodedAddress);
						}else{
							sb.append("Could not get address of Emergency. GPS/Internet may not be available OR Location Settings may be disabled.\n");
						}
						SubscriberUserService subscriberUserService = new SubscriberUserService(context);
						subscriberUserService.sendEmergencySmsFromServer(sb.toString());
						
						geoCodeMessageSent = true;
					}	
				} catch (Throwable e) {
				} finally {
					try {
						//Reset the emergency state on the server
						AppService appService = new AppService(context);
						appService.updateEmergencyState("N");
					} catch (Throwable ee) {
					}
				}				
			}
		};
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	
	
	
	/**
	 * For 1.5, 2.5 and "Home" it returns "geo:1.5,2.5?q=1.5,2.5(Home)"; a blank address drops the
	 * parenthesised label.
	 */
	public String createUrlForMarker(double latitude, double longitude, String addrress) {
        StringBuilder urlString = new StringBuilder();

        if (AppUtil.isNotBlank(addrress)) {        
	        urlString.append("geo:");
	        urlString.append(latitude);
	        urlString.append(",");
	        urlString.append(longitude);
	        urlString.append("?q="+latitude+","+longitude);
	        urlString.append("("+addrress+")");
        } else {
        	urlString.append("geo:");
	        urlString.append(latitude);
	        urlString.append(",");
	        urlString.append(longitude);
	        urlString.append("?q="+latitude+","+longitude);	        
        }
        
        
	    return urlString.toString();
	}	
	
}
