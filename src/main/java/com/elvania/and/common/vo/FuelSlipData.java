/*
 * Holds one fuel slip as a mutable bean extending CommonData: every field is set and read through
 * plain accessors that store values unchanged. Four String fields start with fixed defaults, so a
 * fresh object returns those instead of null. comments, fuelType and vehicleName start null, and
 * all numbers start at 0. Quantity, rate and amount are kept as independent float values, and
 * nothing here computes one from the others.
 */
package com.elvania.and.common.vo;

public class FuelSlipData extends CommonData {
	private  int  id;
	private  int  fuelSlipId;
	private  int  vehicleId;
	private long fuelSlipDate;
	private String fuelType;
	private int  meterReading;
	/**
	 * Starts as the empty string, so an unset receipt number reads "" rather than null;
	 * setReceiptNo can still store null.
	 */
	private String  receiptNo = "";
	private String comments;
	private double lattitude;
	private double longitude;
	/**
	 * Stored as float, so a value such as 12.34 keeps only about seven significant digits; amount
	 * is not derived from quantity times fuelRate in this class.
	 */
	private float  quantity;
	private float  fuelRate;
	private float  amount;
	private String vehicleName;
	/**
	 * Defaults to the empty string, like receiptNo and createdByDesc, so unset values read as "".
	 */
	private String imagePath = "";
	private int  driverId;
	/**
	 * Starts as "N" for every new slip until setSentStatus replaces it.
	 */
	private String sentStatus = "N";
	private int  fuelLimit;
	private String createdByDesc = "";
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public float getQuantity() {
		return quantity;
	}
	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}
	public float getAmount() {
		return amount;
	}
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFuelSlipId() {
		return fuelSlipId;
	}
	public void setFuelSlipId(int fuelSlipId) {
		this.fuelSlipId = fuelSlipId;
	}
	public int getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	public long getFuelSlipDate() {
		return fuelSlipDate;
	}
	public void setFuelSlipDate(long fuelSlipDate) {
		this.fuelSlipDate = fuelSlipDate;
	}
	public String getFuelType() {
		return fuelType;
	}
	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}
	public int getMeterReading() {
		return meterReading;
	}
	public void setMeterReading(int meterReading) {
		this.meterReading = meterReading;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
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
	public String getVehicleName() {
		return vehicleName;
	}
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
	public float getFuelRate() {
		return fuelRate;
	}
	public void setFuelRate(float fuelRate) {
		this.fuelRate = fuelRate;
	}
	public int getDriverId() {
		return driverId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	public String getSentStatus() {
		return sentStatus;
	}
	public void setSentStatus(String sentStatus) {
		this.sentStatus = sentStatus;
	}
	public String getReceiptNo() {
		return receiptNo;
	}
	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}
	/**
	 * @return the createdByDesc
	 */
	public String getCreatedByDesc() {
		return createdByDesc;
	}
	/**
	 * @param createdByDesc the createdByDesc to set
	 */
	public void setCreatedByDesc(String createdByDesc) {
		this.createdByDesc = createdByDesc;
	}
	/**
	 * @return the fuelLimit
	 */
	public int getFuelLimit() {
		return fuelLimit;
	}
	/**
	 * @param fuelLimit the fuelLimit to set
	 */
	public void setFuelLimit(int fuelLimit) {
		this.fuelLimit = fuelLimit;
	}  

}
