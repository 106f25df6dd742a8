/*
 * Holds one trip's id and display strings for driver, vehicle, route, times, duration and the maid
 * and attendant names, as the server sends them; setters store and getters return each value
 * unchanged.
 */
package com.elvania.and.common.vo;

/**
 * Summary of one trip as the server reports it; every value except the trip id is display text.
 */
public class TripSummaryData {
	
	/**
	 * The only numeric field; it reads 0 until set.
	 */
	private int tripId;
	private String driverName;
	private String vehicleName;
	private String routeName;
	/**
	 * Start, end and duration are strings, so they cannot be compared or summed without parsing,
	 * and no parsing happens here.
	 */
	private String startTime;
	private String endTime;
	private String duration;
	/**
	 * Either name may stay null when not set, so display code has to handle null.
	 */
	private String maidName;
	private String attendantName;
	
	public int getTripId() {
		return tripId;
	}
	public void setTripId(int tripId) {
		this.tripId = tripId;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getVehicleName() {
		return vehicleName;
	}
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getMaidName() {
		return maidName;
	}
	public void setMaidName(String maidName) {
		this.maidName = maidName;
	}
	public String getAttendantName() {
		return attendantName;
	}
	public void setAttendantName(String attendantName) {
		this.attendantName = attendantName;
	}
}
