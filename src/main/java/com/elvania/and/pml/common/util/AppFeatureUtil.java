/*
 * Reports whether each app feature is switched on by reading the subscriber configuration from
 * PMLAppCache and checking the matching flag. All eight checks follow the same rule: true only
 * when the flag is exactly "Y". A missing configuration, a null flag, "y" and "N" all give false.
 * The configuration is fetched again on every call, so each result reflects what the cache holds
 * at that moment.
 */
package com.elvania.and.pml.common.util;

import android.content.Context;

import com.elvania.and.common.vo.AppGenericData;

public class AppFeatureUtil {
	
	
	public static boolean featureEnabled_Emergency(Context context){
		boolean isEnabled = false;
		AppGenericData genericData = getAppConfigData(context);
		if(genericData != null){
			String feature = genericData.getFeatureEmergency();
			// With the constant on the left, equals returns false for a null flag instead of
			// throwing, so an incomplete configuration simply disables the feature.
			if("Y".equals(feature)){
				isEnabled = true;
			}
		} 
		return isEnabled;
	}
	
	public static boolean featureEnabled_PickupDrop(Context context){
		boolean isEnabled = false;
		AppGenericData genericData = getAppConfigData(context);
		if(genericData != null){
			String feature = genericData.getFeaturePickupDrop();
			if("Y".equals(feature)){
				isEnabled = true;
			}
		} 
		return isEnabled;
	}
	
	public static boolean featureEnabled_ImageCapture(Context context){
		boolean isEnabled = false;
		AppGenericData genericData = getAppConfigData(context);
		if(genericData != null){
			// The image capture check reads the image tracking flag.
			String feature = genericData.getFeatureImgTracking();
			if("Y".equals(feature)){
				isEnabled = true;
			}
		} 
		return isEnabled;
	}
	
	public static boolean featureEnabled_Communication(Context context){
		boolean isEnabled = false;
		AppGenericData genericData = getAppConfigData(context);
		if(genericData != null){
			// The communication check reads the communication module flag.
			String feature = genericData.getCommunicationModule();
			if("Y".equals(feature)){
				isEnabled = true;
			}
		} 
		return isEnabled;
	}
	
	public static boolean featureEnabled_Xmpp(Context context){
		boolean isEnabled = false;
		AppGenericData genericData = getAppConfigData(context);
		if(genericData != null){
			String feature = genericData.getFeatureXmpp();
			if("Y".equals(feature)){
				isEnabled = true;
			}
		} 
		return isEnabled;
	}
	
	public static boolean featureEnabled_LocationTracking(Context context){
		boolean isEnabled = false;
		AppGenericData genericData = getAppConfigData(context);
		if(genericData != null){
			String feature = genericData.getFeatureLocTracking();
			if("Y".equals(feature)){
				isEnabled = true;
			}
		} 
		return isEnabled;
	}
	
    public static boolean featureEnabled_FuelMgmt(Context context){
    	boolean isEnabled = false;
    	AppGenericData genericData = getAppConfigData(context);
    	if(genericData != null){
    		String feature = genericData.getFeatureFuelMgmt();
    		if("Y".equals(feature)){
    			isEnabled = true;
    		}
    	} 
    	return isEnabled;
	}
    
    public static boolean featureEnabled_DocCompliance(Context context){
    	boolean isEnabled = false;
    	AppGenericData genericData = getAppConfigData(context);
    	if(genericData != null){
    		String feature = genericData.getFeatureDocCompliance();
    		if("Y".equals(feature)){
    			isEnabled = true;
    		}
    	} 
    	return isEnabled;
	}
    
    /**
     * The one place where the configuration source is chosen. Changing it changes every feature
     * check in this class.
     */
    private static AppGenericData getAppConfigData(Context context){
		return PMLAppCache.getSubscriberConfig(context);
    }
}
