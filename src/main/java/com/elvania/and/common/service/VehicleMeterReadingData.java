/*
 * Holds one vehicle meter reading record, along with the vehicle name and the previous reading and
 * its date, and lets Android pass it between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same eleven fields in the same order. CREATOR calls that
 * constructor to rebuild instances.
 */
package com.elvania.and.common.service;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleMeterReadingData implements Parcelable{
	
	private int appId;
	private int vehicleMeterReadingId;
	private int vehicleId;
	private int driverId;
	private int meterReading;
	private long reportDate;
	private long createdTime;
	/**
	 * New instances start with "N"; the parcel constructor overwrites it with whatever was
	 * written, which may be null.
	 */
	private String sentStatus = "N";
	private String vehicleName;
	private int lastMeterReading;
	private long lastMeterReadingDate;
	public VehicleMeterReadingData() { }
	

	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public int getVehicleMeterReadingId() {
		return vehicleMeterReadingId;
	}
	public void setVehicleMeterReadingId(int vehicleMeterReadingId) {
		this.vehicleMeterReadingId = vehicleMeterReadingId;
	}
	public int getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	public int getDriverId() {
		return driverId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	public int getMeterReading() {
		return meterReading;
	}
	public void setMeterReading(int meterReading) {
		this.meterReading = meterReading;
	}
	public long getReportDate() {
		return reportDate;
	}
	public void setReportDate(long reportDate) {
		this.reportDate = reportDate;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getSentStatus() {
		return sentStatus;
	}
	public void setSentStatus(String sentStatus) {
		this.sentStatus = sentStatus;
	}
	public String getVehicleName() {
		return vehicleName;
	}
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
	public int getLastMeterReading() {
		return lastMeterReading;
	}
	public void setLastMeterReading(int lastMeterReading) {
		this.lastMeterReading = lastMeterReading;
	}
	public long getLastMeterReadingDate() {
		return lastMeterReadingDate;
	}
	public void setLastMeterReadingDate(long lastMeterReadingDate) {
		this.lastMeterReadingDate = lastMeterReadingDate;
	}

	/*Parcelling related code*/
    public static final Parcelable.Creator<VehicleMeterReadingData> CREATOR = new Parcelable.Creator<VehicleMeterReadingData>() {
        // Android finds this factory through the public static CREATOR field when rebuilding
        // objects; this method hands the parcel to the Parcel constructor.
        public VehicleMeterReadingData createFromParcel(Parcel in) {
            return new VehicleMeterReadingData(in);
        }

        public VehicleMeterReadingData[] newArray(int size) {
            return new VehicleMeterReadingData[size];
        }
    };

    /**
     * Reads fields strictly in writeToParcel's order. Adding, removing or reordering a field on
     * only one side shifts every later read onto the wrong bytes.
     */
    protected VehicleMeterReadingData(Parcel in) {
    	appId = in.readInt();
    	vehicleMeterReadingId = in.readInt();
		vehicleId = in.readInt();
		driverId = in.readInt();
		meterReading = in.readInt();
		reportDate = in.readLong();
		createdTime = in.readLong();
		sentStatus = in.readString();
		vehicleName = in.readString();
		lastMeterReading= in.readInt();
		lastMeterReadingDate = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor, and each field must keep
        // its int, long or String type on both sides so later positions stay aligned.
        dest.writeInt(appId);
        dest.writeInt(vehicleMeterReadingId);
        dest.writeInt(vehicleId);
        dest.writeInt(driverId);
        dest.writeInt(meterReading);
        dest.writeLong(reportDate);
        dest.writeLong(createdTime);
        dest.writeString(sentStatus);
        dest.writeString(vehicleName);
        dest.writeInt(lastMeterReading);
        dest.writeLong(lastMeterReadingDate);
    }	
}
