/*
 * Holds one trip's id, carrier, route, tag and start and end times as a mutable bean on top of
 * CommonData, with every accessor reading or writing its field directly.
 */
package com.elvania.and.common.vo;

public class TripData extends CommonData {
	private int tripId;
	private int carrierId;
	/**
	 * Start and end times are plain longs; nothing here checks that the end comes after the start.
	 */
	private long startTime;
	private long endTime;
	private String tripTag;
	private int routeId;
	
	public int getTripId() {
		return tripId;
	}
	public void setTripId(int tripId) {
		this.tripId = tripId;
	}
	public int getCarrierId() {
		return carrierId;
	}
	public void setCarrierId(int carrierId) {
		this.carrierId = carrierId;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getTripTag() {
		return tripTag;
	}
	public void setTripTag(String tripTag) {
		this.tripTag = tripTag;
	}
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	
}
