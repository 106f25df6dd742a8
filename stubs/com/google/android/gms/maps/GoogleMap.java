// Stand-in for the Google Maps SDK class com.google.android.gms.maps.GoogleMap (not the real library).
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing but keeps what the app puts on it: markers, polylines, camera, map
 * type, padding, style, UI settings and listeners. Camera changes apply at once (animateCamera
 * too); the camera-change and map-loaded listeners are called later on the main looper, as the
 * real map calls them after it has drawn. getMarkers, getPolylines, getPadding,
 * getInfoWindowAdapter and clickMarker are for tests.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Fragment owner;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private final int[] padding = new int[4];
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private int mapType = MAP_TYPE_NORMAL;
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(Fragment owner) {
		this.owner = owner;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			marker.remove();
		}
		polylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.change.apply(this, camera);
		camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(camera);
				}
			}
		});
	}

	/** Moves at once; the stand-in does not animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		float centreX = padding[0] + (getViewWidth() - padding[0] - padding[2]) / 2f;
		float centreY = padding[1] + (getViewHeight() - padding[1] - padding[3]) / 2f;
		return new Projection(camera, centreX, centreY, getDensity());
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	/** For tests: left, top, right, bottom. */
	public int[] getPadding() {
		return padding.clone();
	}

	/** The stand-in draws nothing, so a style has nothing to change. */
	public boolean setMapStyle(MapStyleOptions style) {
		return true;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	/** The stand-in has no my-location layer, so there is never a fix. */
	public Location getMyLocation() {
		return null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/** The stand-in has no my-location button and takes no taps, so these listeners are never called. */
	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** For tests and Marker: the adapter last set, or null. */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	/** For tests and Marker/Polyline: the markers on the map now, in the order added (the live list). */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** For tests and Polyline: the polylines on the map now, in the order added (the live list). */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/**
	 * For tests: a tap on a marker. The click listener goes first; unless it returns true, the
	 * map does what the real one does by default: shows the info window and centres on the marker.
	 */
	public boolean clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		marker.showInfoWindow();
		animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		return false;
	}

	int getViewWidth() {
		View view = owner.getView();
		return view == null ? 0 : view.getWidth();
	}

	int getViewHeight() {
		View view = owner.getView();
		return view == null ? 0 : view.getHeight();
	}

	float getDensity() {
		View view = owner.getView();
		return view == null ? 1f : view.getResources().getDisplayMetrics().density;
	}
}
