// Stand-in for the Google Maps SDK class com.google.android.gms.maps.Projection (not the real library).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between map and screen points for the camera at the time GoogleMap.getProjection was
 * called, in Web Mercator with 256 dp tiles; the camera target sits in the middle of the padded view.
 */
public final class Projection {

	private final CameraPosition camera;
	private final float centreX;
	private final float centreY;
	private final double worldSize;

	Projection(CameraPosition camera, float centreX, float centreY, float density) {
		this.camera = camera;
		this.centreX = centreX;
		this.centreY = centreY;
		this.worldSize = worldSize(camera.zoom, density);
	}

	public Point toScreenLocation(LatLng location) {
		double dx = x(location.longitude) - x(camera.target.longitude);
		dx -= Math.floor(dx + 0.5);
		double dy = y(location.latitude) - y(camera.target.latitude);
		return new Point((int) Math.round(centreX + dx * worldSize), (int) Math.round(centreY + dy * worldSize));
	}

	public LatLng fromScreenLocation(Point point) {
		double wx = x(camera.target.longitude) + (point.x - centreX) / worldSize;
		double wy = y(camera.target.latitude) + (point.y - centreY) / worldSize;
		return new LatLng(latitude(wy), wx * 360.0 - 180.0);
	}

	/** The world's width in pixels at a zoom level. */
	static double worldSize(float zoom, float density) {
		return 256.0 * density * Math.pow(2, zoom);
	}

	/** Longitude as a fraction of the world's width, 0 at -180. */
	static double x(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude as a fraction of the world's height, 0 at the top. */
	static double y(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
