/*
 * Mutable bean of one carrier's profile: every setter stores and every getter returns its value
 * unchanged, with no validation, so the caller keeps the fields consistent.
 */
package com.elvania.and.common.vo;

/**
 * One carrier (a tracked member or vehicle) of the organization, with its login and tracking hours.
 */
public class CarrierProfileData {
	
	private int carrierId;
	private String name;
	private String phone;
	/**
	 * Login id and password are kept exactly as the strings passed in; no encoding or check
	 * happens here.
	 */
	private String loginId;
	private String password;
	/**
	 * Status is free text; nothing here limits it to particular codes.
	 */
	private String status;
	/**
	 * The start and end of the tracking hours are four separate ints stored without range checks,
	 * so 25 or -1 would be kept as given, and an end before the start is not rejected.
	 */
	private int startHr;
	private int startMin;
	private int endHr;
	private int endMin;
	/**
	 * Stored as given; it reads 0 until set.
	 */
	private int locCaptFreq;
	private int carrierPersonId;
	private int vehicleId;
	
	public int getCarrierId() {
		return carrierId;
	}
	public void setCarrierId(int carrierId) {
		this.carrierId = carrierId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getStartHr() {
		return startHr;
	}
	public void setStartHr(int startHr) {
		this.startHr = startHr;
	}
	public int getStartMin() {
		return startMin;
	}
	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}
	public int getEndHr() {
		return endHr;
	}
	public void setEndHr(int endHr) {
		this.endHr = endHr;
	}
	public int getEndMin() {
		return endMin;
	}
	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}
	public int getLocCaptFreq() {
		return locCaptFreq;
	}
	public void setLocCaptFreq(int locCaptFreq) {
		this.locCaptFreq = locCaptFreq;
	}
	public int getCarrierPersonId() {
		return carrierPersonId;
	}
	public void setCarrierPersonId(int carrierPersonId) {
		this.carrierPersonId = carrierPersonId;
	}
	public int getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
}
