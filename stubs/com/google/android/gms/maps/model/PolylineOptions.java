// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.PolylineOptions (not the real library).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Chainable settings for GoogleMap.addPolyline. */
public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xff000000;
	float width = 10;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
