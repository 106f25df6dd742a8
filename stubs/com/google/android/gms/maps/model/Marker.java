// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.Marker (not the real library).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a stand-in GoogleMap. It keeps its position, title, snippet, visibility and tag;
 * remove() takes it off the map's marker list. Icon, z-index and rotation only matter to drawing.
 */
public final class Marker {

	private final GoogleMap map;
	private LatLng position;
	private String title;
	private String snippet;
	private boolean visible = true;
	private Object tag;

	/** Called by the stand-in GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setZIndex(float zIndex) {
	}

	public void setRotation(float rotation) {
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** Asks the map's InfoWindowAdapter for the window's view, as the real map does. */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (visible && adapter != null && adapter.getInfoWindow(this) == null) {
			adapter.getInfoContents(this);
		}
	}

	public void hideInfoWindow() {
	}

	public void remove() {
		map.getMarkers().remove(this);
	}
}
