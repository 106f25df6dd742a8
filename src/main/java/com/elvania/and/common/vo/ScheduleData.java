/*
 * Holds one trip schedule as a mutable bean extending CommonData: carrier, route, attendant, start
 * time, status, trip type and a base position. The accessors store and return values unchanged,
 * without validation. startTime is a java.util.Date while updatedTime and exceptionScheduleDate
 * are longs, so callers handle the two time forms differently.
 */
package com.elvania.and.common.vo;

import java.util.Date;

public class ScheduleData extends CommonData {

    private int carrierId;
    /**
     * getStartTime returns this stored Date itself, so changing the returned object also changes
     * this schedule's start time.
     */
    private Date startTime;
    private String scheduleStatus;
    private String tripType;
    private int routeId;
    private int attendantId;
    /**
     * Starts empty, so an unset attendant name reads "" rather than null.
     */
    private String attendantName = "";
    /**
     * Declared without private, so classes in the same package can access it directly as well as
     * through the accessors.
     */
    String routeName;
    private long updatedTime;
    private long exceptionScheduleDate;
    /**
     * Base latitude and longitude start at 0.0 and stay there unless set.
     */
    private double tripBaseLat = 0.0;
    private double tripBaseLng = 0.0;
    
    

    public double getTripBaseLat() {
		return tripBaseLat;
	}
	public void setTripBaseLat(double tripBaseLat) {
		this.tripBaseLat = tripBaseLat;
	}
	public double getTripBaseLng() {
		return tripBaseLng;
	}
	public void setTripBaseLng(double tripBaseLng) {
		this.tripBaseLng = tripBaseLng;
	}
	public int getAttendantId() {
		return attendantId;
	}
	public void setAttendantId(int attendantId) {
		this.attendantId = attendantId;
	}
	public String getAttendantName() {
		return attendantName;
	}
	public void setAttendantName(String attendantName) {
		this.attendantName = attendantName;
	}
	public long getExceptionScheduleDate() {
		return exceptionScheduleDate;
	}
	public void setExceptionScheduleDate(long exceptionScheduleDate) {
		this.exceptionScheduleDate = exceptionScheduleDate;
	}
	public long getUpdatedTime() {
        return updatedTime;
    }
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
    public String getRouteName() {
        return routeName;
    }
    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
    public int getCarrierId() {
        return carrierId;
    }
    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }
    public Date getStartTime() {
        return startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public String getScheduleStatus() {
        return scheduleStatus;
    }
    public void setScheduleStatus(String scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }
    public String getTripType() {
		return tripType;
	}
	public void setTripType(String tripType) {
		this.tripType = tripType;
	}
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
    
}
