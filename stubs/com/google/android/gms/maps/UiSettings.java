// Stand-in for the Google Maps SDK class com.google.android.gms.maps.UiSettings (not the real library).
package com.google.android.gms.maps;

/** The map's control and gesture switches: the stand-in draws no controls and takes no gestures, so it only accepts them. */
public final class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
