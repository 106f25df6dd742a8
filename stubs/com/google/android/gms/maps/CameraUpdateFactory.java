// Stand-in for the Google Maps SDK class com.google.android.gms.maps.CameraUpdateFactory (not the real library).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(GoogleMap map, CameraPosition current) {
				return new CameraPosition(latLng, current.zoom);
			}
		});
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(GoogleMap map, CameraPosition current) {
				return new CameraPosition(latLng, zoom);
			}
		});
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(GoogleMap map, CameraPosition current) {
				return new CameraPosition(current.target, zoom);
			}
		});
	}

	/** Fits the bounds, less padding on each side, into the map's view less the map's padding; the view must have been laid out. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(GoogleMap map, CameraPosition current) {
				if (map.getViewWidth() == 0 || map.getViewHeight() == 0) {
					throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
				}
				int[] p = map.getPadding();
				return fit(bounds, map.getViewWidth() - p[0] - p[2], map.getViewHeight() - p[1] - p[3], padding, map.getDensity());
			}
		});
	}

	/** Fits the bounds, less padding on each side, into a width x height box in the middle of the map. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(GoogleMap map, CameraPosition current) {
				return fit(bounds, width, height, padding, map.getDensity());
			}
		});
	}

	/** The highest zoom at which the bounds fit, centred on the middle of the bounds in Mercator. */
	private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
		double south = Projection.y(bounds.southwest.latitude);
		double north = Projection.y(bounds.northeast.latitude);
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0) {
			lngSpan += 360;
		}
		double zoomX = Math.log(Math.max(1, width - 2 * padding) / (256.0 * density * lngSpan / 360.0)) / Math.log(2);
		double zoomY = Math.log(Math.max(1, height - 2 * padding) / (256.0 * density * (south - north))) / Math.log(2);
		LatLng target = new LatLng(Projection.latitude((south + north) / 2), bounds.getCenter().longitude);
		return new CameraPosition(target, (float) Math.min(zoomX, zoomY));
	}
}
