/*
 * Extends LocationData with vehicle, person, address, route number, phone and vehicle number
 * fields for one location fix; the accessors store values unchanged, and unset Strings stay null.
 */
package com.elvania.and.common.vo;

public class LocationExtnData extends LocationData {
	
	private int vehicleId;
	private int personId;
	private String vehicleDesc;
	private String personDesc;
	private String address;
	private String routeNumber;
	private String phone1;
	/**
	 * Shadows the routeId of LocationData. Because getRouteId and setRouteId below override the
	 * base methods, calls made through a LocationData reference still read and write this field,
	 * not the base one.
	 */
	private int routeId;
	private String  vehicleNumber;

	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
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
	public String getVehicleDesc() {
		return vehicleDesc;
	}
	public void setVehicleDesc(String vehicleDesc) {
		this.vehicleDesc = vehicleDesc;
	}
	public String getPersonDesc() {
		return personDesc;
	}
	public void setPersonDesc(String personDesc) {
		this.personDesc = personDesc;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRouteNumber() {
		return routeNumber;
	}
	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}
	public String getPhone1() {
		return phone1;
	}
	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}
	public String getVehicleNumber() {
		return vehicleNumber;
	}
	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

}
