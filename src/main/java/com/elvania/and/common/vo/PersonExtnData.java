/*
 * Holds one person's extended record as a mutable bean extending CommonData: names, phone numbers,
 * address parts, route point, position, several status flags and timing values. Every accessor
 * stores or returns its field unchanged, with no validation, so callers must keep fields such as
 * routeId and routePointId consistent. Four String fields start with defaults: absentStatus and
 * activationStatus as "N", and comment and Division as the empty string. Other Strings start null
 * and numbers start at 0.
 */
package com.elvania.and.common.vo;

public class PersonExtnData extends CommonData {

	private int personExtnId;
	private int personId;
	private String personFName;
	private String personLName;
	private String personDisp;
	/**
	 * routePointId and routePointSeq are separate ints; nothing here ties the sequence number to
	 * the id or keeps it unique.
	 */
	private int routePointId;
	private String phoneNo;
	private String personType;
	private int routePointSeq;
	private int routeId;
	/**
	 * Coordinates are plain doubles with no range check; an unset position reads as 0.0, 0.0.
	 */
	private double longitude;
	private double lattitude;
	private String extnMemberName;
	private String noShowStatus;
	private String passcode;
	private String routePointDesc;
	/**
	 * The pickup, offboard, onboard and drop statuses start null, while absentStatus below starts
	 * as "N", so code reading these must handle both null and a set value.
	 */
	private String pickupStatus;
	private String offboardStatus;
	private String onboardStatus;
	private String dropStatus;
	/**
	 * Defaults to "N" for every new object until setAbsentStatus changes it.
	 */
	private String absentStatus = "N";
	/**
	 * attendanceTime and expectedTime are longs stored as given; this class applies no unit and
	 * does not compare them.
	 */
	private long attendanceTime;
	/**
	 * Starts empty, so an unset comment reads "" and can be joined into text without a null check.
	 */
	private String comment = "";
	private String extnMemberUID;
	/**
	 * Held as an int, unlike the other address parts, which are Strings; an unset value reads 0.
	 */
	private int pin;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String area;
    /**
     * Capitalised field name; setDivision assigns it directly and getDivision returns it. It
     * starts as the empty string rather than null.
     */
    private String Division = "";
    private String state;
    private String city;    
    private String bloodGroup;
	/**
	 * phoneNoDrop is a second phone String kept apart from phoneNo; each has its own accessor
	 * pair, and neither falls back to the other.
	 */
	private String phoneNoDrop;
	/**
	 * Starts as "N" until setActivationStatus changes it.
	 */
	private String activationStatus = "N";
	private String email;
	private long expectedTime;
	/**
	 * Declared without private, so classes in the same package can read or write it directly as
	 * well as through getDivisionId and setDivisionId; it is separate from the Division String.
	 */
	int divisionId;
	private String photoURL;

	public int getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(int divisionId) {
		this.divisionId = divisionId;
	}
	public String getNoShowStatus() {
		return noShowStatus;
	}
	public void setNoShowStatus(String noShowStatus) {
		this.noShowStatus = noShowStatus;
	}

	public long getAttendanceTime() {
		return attendanceTime;
	}
	public void setAttendanceTime(long attendanceTime) {
		this.attendanceTime = attendanceTime;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getExpectedTime() {
		return expectedTime;
	}
	public void setExpectedTime(long expectedTime) {
		this.expectedTime = expectedTime;
	}
	public String getPhoneNoDrop() {
		return phoneNoDrop;
	}
	public void setPhoneNoDrop(String phoneNoDrop) {
		this.phoneNoDrop = phoneNoDrop;
	}
	
	public String getActivationStatus() {
		return activationStatus;
	}
	public void setActivationStatus(String activationStatus) {
		this.activationStatus = activationStatus;
	}
	public String getPersonType() {
		return personType;
	}
	public void setPersonType(String personType) {
		this.personType = personType;
	}
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLattitude() {
		return lattitude;
	}
	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}
	public String getPasscode() {
		return passcode;
	}
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}
	public String getRoutePointDesc() {
		return routePointDesc;
	}
	public void setRoutePointDesc(String routePointDesc) {
		this.routePointDesc = routePointDesc;
	}
	public String getPickupStatus() {
		return pickupStatus;
	}
	public void setPickupStatus(String pickupStatus) {
		this.pickupStatus = pickupStatus;
	}
	public String getOffboardStatus() {
		return offboardStatus;
	}
	public void setOffboardStatus(String offboardStatus) {
		this.offboardStatus = offboardStatus;
	}
	public String getOnboardStatus() {
		return onboardStatus;
	}
	public void setOnboardStatus(String onboardStatus) {
		this.onboardStatus = onboardStatus;
	}
	public String getDropStatus() {
		return dropStatus;
	}
	public void setDropStatus(String dropStatus) {
		this.dropStatus = dropStatus;
	}
	public String getAbsentStatus() {
		return absentStatus;
	}
	public void setAbsentStatus(String absentStatus) {
		this.absentStatus = absentStatus;
	}
	public int getRoutePointSeq() {
		return routePointSeq;
	}
	public void setRoutePointSeq(int routePointSeq) {
		this.routePointSeq = routePointSeq;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public int getRoutePointId() {
		return routePointId;
	}
	public void setRoutePointId(int routePointId) {
		this.routePointId = routePointId;
	}
	public int getPersonExtnId() {
		return personExtnId;
	}
	public void setPersonExtnId(int personExtnId) {
		this.personExtnId = personExtnId;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}

	public String getExtnMemberName() {
		return extnMemberName;
	}
	public void setExtnMemberName(String extnMemberName) {
		this.extnMemberName = extnMemberName;
	}
	public String getPersonDisp() {
		return personDisp;
	}
	public void setPersonDisp(String personDisp) {
		this.personDisp = personDisp;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}
	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}
	/**
	 * @return the personFName
	 */
	public String getPersonFName() {
		return personFName;
	}
	/**
	 * @param personFName the personFName to set
	 */
	public void setPersonFName(String personFName) {
		this.personFName = personFName;
	}
	/**
	 * @return the personLName
	 */
	public String getPersonLName() {
		return personLName;
	}
	/**
	 * @param personLName the personLName to set
	 */
	public void setPersonLName(String personLName) {
		this.personLName = personLName;
	}
	/**
	 * @return the division
	 */
	public String getDivision() {
		return Division;
	}
	/**
	 * @param division the division to set
	 */
	public void setDivision(String division) {
		// No this. prefix is needed because the field Division and the parameter division differ
		// in case.
		Division = division;
	}
	/**
	 * @return the addressLine1
	 */
	public String getAddressLine1() {
		return addressLine1;
	}
	/**
	 * @param addressLine1 the addressLine1 to set
	 */
	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}
	/**
	 * @return the addressLine2
	 */
	public String getAddressLine2() {
		return addressLine2;
	}
	/**
	 * @param addressLine2 the addressLine2 to set
	 */
	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}
	/**
	 * @return the addressLine3
	 */
	public String getAddressLine3() {
		return addressLine3;
	}
	/**
	 * @param addressLine3 the addressLine3 to set
	 */
	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}
	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}
	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * @return the pin
	 */
	public int getPin() {
		return pin;
	}
	/**
	 * @param pin the pin to set
	 */
	public void setPin(int pin) {
		this.pin = pin;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

}
