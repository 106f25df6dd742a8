// Stand-in for the Google Maps SDK class com.google.android.gms.maps.CameraUpdate (not the real library).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move made by CameraUpdateFactory; GoogleMap.moveCamera/animateCamera apply it. */
public final class CameraUpdate {

	interface Change {
		CameraPosition apply(GoogleMap map, CameraPosition current);
	}

	final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}
}
