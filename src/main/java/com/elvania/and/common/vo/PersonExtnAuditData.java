/*
 * Holds a trip id, a person description, an event name and the position of one event, with
 * CommonData's organization, facility and status; values are stored as given.
 */
package com.elvania.and.common.vo;

/**
 * One attendance event of a trip (pick-up, drop, ...) with where it happened. createdTime comes from CommonData.
 */
public class PersonExtnAuditData extends CommonData {
	
	private int tripId;
	private String personDesc;
	/**
	 * The event is a free string; no set of allowed events is enforced here.
	 */
	private String auditEvent;
	/**
	 * Both coordinates read 0.0 until set.
	 */
	private double lattitude;
	private double longitude;
	
	public int getTripId() {
		return tripId;
	}
	public void setTripId(int tripId) {
		this.tripId = tripId;
	}
	public String getPersonDesc() {
		return personDesc;
	}
	public void setPersonDesc(String personDesc) {
		this.personDesc = personDesc;
	}
	public String getAuditEvent() {
		return auditEvent;
	}
	public void setAuditEvent(String auditEvent) {
		this.auditEvent = auditEvent;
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
}
