/*
 * Returns the location the system last cached for the GPS provider, without requesting a new fix.
 */
package com.elvania.and.pml.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
    
    public static Location getLastBestGPSLocation(Context ctx,boolean isFusedProviderEnabled){

    	LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    	// Returns null when the GPS provider has no cached fix, and throws SecurityException if
    	// the app lacks location permission, so callers must handle both.
    	return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
