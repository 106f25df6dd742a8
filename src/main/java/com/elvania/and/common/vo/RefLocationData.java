/*
 * Holds one point's id, coordinates and the route id it belongs to, with CommonData's
 * organization, facility and status; every value is stored unchanged.
 */
package com.elvania.and.common.vo;

/**
 * A point of a route's reference path. createdTime comes from CommonData.
 */
public class RefLocationData extends CommonData {
	
	/**
	 * The location id is a long while routeId is an int, so callers must not narrow it to int.
	 */
	private long locationId;
	private double lattitude;
	private double longitude;
	private int routeId;
	
	public long getLocationId() {
		return locationId;
	}
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}
	public double getLattitude() {
		return lattitude;
	}
	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
}
