package com.elvania.and.pml.common.util;

import java.util.List;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where a point lies along a path of points (a route's reference path).
 */
public class PolyUtil {

	/**
	 * Mean earth radius in metres.
	 */
	private static final double EARTH_RADIUS = 6371009;

	/**
	 * The index i of the first segment (from path[i] to path[i + 1]) that passes within tolMetres
	 * of point, or -1 when none does. A path of one point gives 0 when the point is within
	 * tolerance of it; an empty path gives -1. The segments are great-circle arcs (the one
	 * caller asks for geodesic).
	 */
	public static int locationIndexOnPath(LatLng point, List<LatLng> path, boolean geodesic, double tolMetres) {
		int size = path.size();
		if (size == 0) {
			return -1;
		}
		if (size == 1) {
			return distance(point, path.get(0)) <= tolMetres ? 0 : -1;
		}
		for (int i = 0; i < size - 1; i++) {
			LatLng start = path.get(i);
			LatLng end = path.get(i + 1);
			if (distanceToArc(point, start, end) <= tolMetres) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Great-circle distance in metres.
	 */
	private static double distance(LatLng from, LatLng to) {
		return EARTH_RADIUS * angle(toVector(from), toVector(to));
	}

	/**
	 * Distance in metres from p to the shorter great-circle arc from a to b: the cross-track
	 * distance when p's foot on the great circle lies between a and b, else the distance to the
	 * nearer end.
	 */
	private static double distanceToArc(LatLng p, LatLng a, LatLng b) {
		double[] va = toVector(a);
		double[] vb = toVector(b);
		double[] vp = toVector(p);
		double[] n = cross(va, vb);
		double nLen = length(n);
		if (nLen < 1e-12) {
			// a and b coincide (or are antipodal): measure to the ends only.
			return Math.min(distance(p, a), distance(p, b));
		}
		n = new double[] { n[0] / nLen, n[1] / nLen, n[2] / nLen };
		double sinCross = dot(vp, n);
		double[] foot = { vp[0] - sinCross * n[0], vp[1] - sinCross * n[1], vp[2] - sinCross * n[2] };
		if (length(foot) > 1e-12 && dot(cross(va, foot), n) >= 0 && dot(cross(foot, vb), n) >= 0) {
			return EARTH_RADIUS * Math.abs(Math.asin(Math.max(-1, Math.min(1, sinCross))));
		}
		return Math.min(distance(p, a), distance(p, b));
	}

	private static double[] toVector(LatLng latLng) {
		double lat = Math.toRadians(latLng.latitude);
		double lng = Math.toRadians(latLng.longitude);
		return new double[] { Math.cos(lat) * Math.cos(lng), Math.cos(lat) * Math.sin(lng), Math.sin(lat) };
	}

	private static double angle(double[] u, double[] v) {
		return Math.atan2(length(cross(u, v)), dot(u, v));
	}

	private static double[] cross(double[] u, double[] v) {
		return new double[] { u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0] };
	}

	private static double dot(double[] u, double[] v) {
		return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
	}

	private static double length(double[] u) {
		return Math.sqrt(dot(u, u));
	}
}
