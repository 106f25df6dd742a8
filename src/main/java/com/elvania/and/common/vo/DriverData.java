package com.elvania.and.common.vo;

/**
 * A driver of the organization. Like VehicleData it keeps its creation time as epoch milliseconds.
 */
public class DriverData {
	
	private int driverId;
	private String driverName;
	private long createdTime;
	
	public int getDriverId() {
		return driverId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
}
