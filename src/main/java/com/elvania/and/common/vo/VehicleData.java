/*
 * Holds one vehicle's id, number, device SIM, creation time, meter reading and its date, and
 * anti-theft mode as a mutable bean whose accessors read and write fields directly. Unlike the
 * other value classes here it does not extend CommonData, and its fields are package-private.
 */
package com.elvania.and.common.vo;

public class VehicleData {
	
	String deviceSim;
	int vehicleId;
	long createdTime;
	String vehicleNumber;
	int lastMeterReading;
	/**
	 * SubscriberAppSyncProcessor opens the theft alert screen only when this value equals "Y"
	 * exactly, so "y" or null does not trigger it.
	 */
	String antiTheftMode;
	long lastMeterReadingDate;
	
	public String getAntiTheftMode() {
		return antiTheftMode;
	}
	public void setAntiTheftMode(String antiTheftMode) {
		this.antiTheftMode = antiTheftMode;
	}
	public String getDeviceSim() {
		return deviceSim;
	}
	public void setDeviceSim(String deviceSim) {
		this.deviceSim = deviceSim;
	}
	public int getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	public String getVehicleNumber() {
		return vehicleNumber;
	}
	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}
	public int getLastMeterReading() {
		return lastMeterReading;
	}
	public void setLastMeterReading(int lastMeterReading) {
		this.lastMeterReading = lastMeterReading;
	}
	public long getLastMeterReadingDate() {
		return lastMeterReadingDate;
	}
	public void setLastMeterReadingDate(long lastMeterReadingDate) {
		this.lastMeterReadingDate = lastMeterReadingDate;
	}
	
}
