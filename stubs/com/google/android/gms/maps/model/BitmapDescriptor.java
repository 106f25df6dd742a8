// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.BitmapDescriptor (not the real library).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: a drawable resource, a bitmap or the default pin in a hue. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;
	private final float hue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.hue = hue;
	}

	@Override
	public String toString() {
		return "BitmapDescriptor{resourceId=" + resourceId + ", bitmap=" + bitmap + ", hue=" + hue + "}";
	}
}
