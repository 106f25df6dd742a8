// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.MarkerOptions (not the real library).
package com.google.android.gms.maps.model;

/** Chainable settings for GoogleMap.addMarker; the ones that only matter to drawing are accepted and dropped. */
public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions zIndex(float zIndex) {
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		return this;
	}
}
