/*
 * Plain holder of ids and two descriptions: each setter stores its argument as given and each
 * getter returns it, with no checks or links between the fields.
 */
package com.elvania.and.common.vo;

/**
 * Ids stored with a location (device, vehicle, person, route), or one entry of the carrier list.
 */
public class CarrierAuditData {
	
	/**
	 * The int fields read 0 and the strings null until their setter runs.
	 */
	private int carrierId;
	private String carrierDesc;
	private String vehicleDesc;
	private int deviceId;
	private int vehicleId;
	private int personId;
	private int routeId;
	
	public void setCarrierId(int carrierId) {
		this.carrierId = carrierId;
	}
	public void setCarrierDesc(String carrierDesc) {
		this.carrierDesc = carrierDesc;
	}
	public void setVehicleDesc(String vehicleDesc) {
		this.vehicleDesc = vehicleDesc;
	}
	/**
	 * Getters return the last stored value; nothing here is derived from another field.
	 */
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public int getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
}
