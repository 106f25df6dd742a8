// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.BitmapDescriptorFactory (not the real library).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory() {
	}

	/**
	 * Unlike the Maps SDK, whose factory methods throw until the maps service is initialized, this
	 * stub builds a descriptor at any time and never checks the resource id.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null, Float.NaN);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image, Float.NaN);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, null, hue);
	}
}
