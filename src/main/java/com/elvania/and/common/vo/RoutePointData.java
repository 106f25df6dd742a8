/*
 * Holds one point on a route as a mutable bean extending CommonData: ids, sequence, description,
 * coordinates and several status strings. The accessors store values unchanged, without checks.
 * processedNotification, currentProximityStatus and exitFenceStatus start as "N" and tripType as
 * the empty string. processedRoutePoint and the other Strings start null, so readers must allow
 * for both.
 */
package com.elvania.and.common.vo;

public class RoutePointData extends CommonData {

	private int routePointId;
	private String routeName;
	private int routeId;
	/**
	 * sequenceId is stored as given; nothing here orders points or keeps sequence values unique
	 * within a route.
	 */
	private int  sequenceId;
	private int pointId;
	private String pointDesc;
	private double lattitude;
	private double longitude;
	/**
	 * Unlike the status fields below, processedRoutePoint has no default and reads null until set.
	 */
	private String processedRoutePoint;
	private String processedNotification = "N";
	private String currentProximityStatus ="N";
	/**
	 * personExtnIds and personIds are single Strings; this class stores them as given and does not
	 * split, parse or check them.
	 */
	private String personExtnIds;
	private String personIds;
	private String exitFenceStatus ="N";
	/**
	 * Starts empty, so getTripType never returns null unless null is set explicitly.
	 */
	private String tripType ="";
	
	
	
	public String getTripType() {
		return tripType;
	}
	public void setTripType(String tripType) {
		this.tripType = tripType;
	}
	public String getExitFenceStatus() {
		return exitFenceStatus;
	}
	public void setExitFenceStatus(String exitFenceStatus) {
		this.exitFenceStatus = exitFenceStatus;
	}
	public String getCurrentProximityStatus() {
		return currentProximityStatus;
	}
	public void setCurrentProximityStatus(String currentProximityStatus) {
		this.currentProximityStatus = currentProximityStatus;
	}
	public String getProcessedNotification() {
		return processedNotification;
	}
	public void setProcessedNotification(String processedNotification) {
		this.processedNotification = processedNotification;
	}
	public String getProcessedRoutePoint() {
		return processedRoutePoint;
	}
	public void setProcessedRoutePoint(String processedRoutePoint) {
		this.processedRoutePoint = processedRoutePoint;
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
	public String getPointDesc() {
		return pointDesc;
	}
	public void setPointDesc(String pointDesc) {
		this.pointDesc = pointDesc;
	}
	public int getRoutePointId() {
		return routePointId;
	}
	public void setRoutePointId(int routePointId) {
		this.routePointId = routePointId;
	}
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	public int getPointId() {
		return pointId;
	}
	public void setPointId(int pointId) {
		this.pointId = pointId;
	}
	public int getSequenceId() {
	    return sequenceId;
	}
	public void setSequenceId(int sequenceId) {
	    this.sequenceId = sequenceId;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getPersonExtnIds() {
		return personExtnIds;
	}
	public void setPersonExtnIds(String personExtnIds) {
		this.personExtnIds = personExtnIds;
	}
	public String getPersonIds() {
		return personIds;
	}
	public void setPersonIds(String personIds) {
		this.personIds = personIds;
	}
}
