/*
 * Carries one subscription's route, route point, vehicle, driver, person, location and timing
 * values as a mutable bean extending CommonData. The accessors read and write each field directly
 * with no checks. getTripTypeStr turns the stored trip type code into a display label.
 * SubscriberAppSyncProcessor gets lists of these from SubscriberUserService and passes them to
 * AndroidServiceManager to schedule ETA alarms.
 */
package com.elvania.and.common.vo;

import com.elvania.common.util.AppUtil;

public class SubscriptionData extends CommonData { 
	private int routeId;
	private String RouteName;
	private int routePointId;
	private long subscriberId;
	private String VehicleNumber;
	private String DriverName;
	private int personExtId;
	private String personExtName;
	/**
	 * Coordinates are kept as doubles with no range check, so any value set is returned unchanged.
	 */
	private double lattitude;
	private double longitude;
	private long tripTime;
	private long expectedTime;
	private String personName;
	private String tripType;
	private String RoutePointName;
	
	public int getRoutePointId() {
		return routePointId;
	}
	public void setRoutePointId(int routePointId) {
		this.routePointId = routePointId;
	}
	public long getSubscriberId() {
		return subscriberId;
	}
	public void setSubscriberId(long subscriberId) {
		this.subscriberId = subscriberId;
	}
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	public int getPersonExtId() {
		return personExtId;
	}
	public void setPersonExtId(int personExtId) {
		this.personExtId = personExtId;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getPersonExtName() {
		return personExtName;
	}
	public void setPersonExtName(String personExtName) {
		this.personExtName = personExtName;
	}
	public String getRouteName() {
		return RouteName;
	}
	public void setRouteName(String routeName) {
		RouteName = routeName;
	}
	public String getRoutePointName() {
		return RoutePointName;
	}
	public void setRoutePointName(String routePointName) {
		RoutePointName = routePointName;
	}
	public String getVehicleNumber() {
		return VehicleNumber;
	}
	public void setVehicleNumber(String vehicleNumber) {
		VehicleNumber = vehicleNumber;
	}
	public String getDriverName() {
		return DriverName;
	}
	public void setDriverName(String driverName) {
		DriverName = driverName;
	}
	public String getTripType() {
		return tripType;
	}
	public void setTripType(String tripType) {
		this.tripType = tripType;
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
	public long getTripTime() {
		return tripTime;
	}
	public void setTripTime(long tripTime) {
		this.tripTime = tripTime;
	}
	public long getExpectedTime() {
		return expectedTime;
	}
	public void setExpectedTime(long expectedTime) {
		this.expectedTime = expectedTime;
	}
	/**
	 * Matching ignores case and checks the short codes before the full words, so "P" and "PICKUP"
	 * both give "Pickup", while "d" and "Drop" both give "Drop".
	 */
	public String getTripTypeStr() {
		if("p".equalsIgnoreCase(tripType)) {
			return "Pickup";
		} else if("d".equalsIgnoreCase(tripType)) {
			return "Drop";
		} else if("pickup".equalsIgnoreCase(tripType)) {
			return "Pickup";
		} else if("drop".equalsIgnoreCase(tripType)) {
			return "Drop";
		} else if(!AppUtil.isBlank(tripType) && !"null".equalsIgnoreCase(tripType)) {
			return tripType;
		} 
		return "";
	}


}
