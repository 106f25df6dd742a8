/*
 * Holds one location fix as a mutable bean extending CommonData, with coordinates, altitude,
 * speed, accuracy, the provider name and linking ids. All accessors store and return values
 * unchanged, with no range checks on latitude or longitude. LocationExtnData extends this class
 * and overrides the routeId accessors, so on such objects those calls reach the subclass field
 * instead of the one declared here.
 */
package com.elvania.and.common.vo;

public class  LocationData extends CommonData {

    /**
     * Kept as long, unlike tripId and routeId, so ids above the int limit of 2147483647 still fit;
     * serverLocationId is also a long.
     */
    private long locationId;
    private int carrierId;
    private double longitude;
    private double lattitude;
    private double altitude;
    private float speed;
    private float accuracy;
    private String provider;
    private long serverLocationId;
    private int tripId;
    private int noOfSatUsed;
    /**
     * Starts as "N", so an unset fix reads "N" rather than null; other Strings such as provider
     * start null.
     */
    private String passiveLoc ="N";
    private int routeId;
    
    public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	public long getServerLocationId() {
		return serverLocationId;
	}
	public void setServerLocationId(long serverLocationId) {
		this.serverLocationId = serverLocationId;
	}
	public int getTripId() {
		return tripId;
	}
	public void setTripId(int tripId) {
		this.tripId = tripId;
	}

	public int getNoOfSatUsed() {
		return noOfSatUsed;
	}
	public void setNoOfSatUsed(int noOfSatUsed) {
		this.noOfSatUsed = noOfSatUsed;
	}
	
	public String getPassiveLoc() {
		return passiveLoc;
	}
	
	public void setPassiveLoc(String passiveLoc) {
		this.passiveLoc = passiveLoc;
	}
	
	public float getSpeed() {
        return speed;
    }
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    public long getLocationId() {
        return locationId;
    }
    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }
    public int getCarrierId() {
        return carrierId;
    }
    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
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
    public double getAltitude() {
        return altitude;
    }
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
    
    public void setProvider(String provider) {
        this.provider = provider;
    }
    public String getProvider() {
        return provider;
    }
	public float getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

}
