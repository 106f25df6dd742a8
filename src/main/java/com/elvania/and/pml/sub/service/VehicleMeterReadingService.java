/*
 * Stores vehicle meter readings locally and keeps them in step with the server.
 * addVehicleMeterReading inserts or updates a local row and records the reading on the vehicle.
 * syncMeterReadingsToCloud uploads the rows the handler returns for "N", one by one, through
 * syncMeterReadingToCloud, which marks each accepted row as sent and stores its server id.
 * downloadMeterReadingFromCloud pulls today's readings, upserts them by server id, and then passes
 * the received ids to deleteRecords. The listing and cleanup methods use local midnight of the
 * current day as their date bound.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.service.VehicleMeterReadingData;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.VehicleDBHandler;
import com.elvania.and.pml.sub.db.handler.VehicleMeterReadingDBHandler;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class VehicleMeterReadingService extends CommonService {
	
	
	public VehicleMeterReadingService(Context context) {
		super(context);
	}

	/**
	 * An appId of 0 or below marks a reading not yet saved locally, so it is inserted; a positive
	 * appId updates that row. Either way, the vehicle's last reading is then set, stamped with the
	 * current time.
	 */
	public void addVehicleMeterReading(VehicleMeterReadingData vehicleMeterReadingData) {
		long appId = vehicleMeterReadingData.getAppId();
		
		if(appId <= 0) { 
			VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
			meterReadingDBHandler.createRecord(vehicleMeterReadingData);
		} else {
			VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
			meterReadingDBHandler.updateRecord(vehicleMeterReadingData);
		}
		
		VehicleDBHandler vehicleDBHandler = new VehicleDBHandler(context);
		vehicleDBHandler.updateLastMeterReading(vehicleMeterReadingData.getVehicleId(), 
				vehicleMeterReadingData.getMeterReading(), new Date().getTime());
	}
	
	public boolean isUnsentMeterReadingDataAvailable() {
		VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
		return meterReadingDBHandler.isUnsentMeterReadingDataAvailable();
	}	
	
	
	/**
	 * Midnight today in the device time zone is the date bound; at 15:20 the bound is 00:00:00.000
	 * of the same day.
	 */
	public ArrayList<VehicleMeterReadingData> getVehicleMeterReadingList(String vehicleNumber) {
		Calendar dateCal = Calendar.getInstance();
		dateCal.set(Calendar.HOUR_OF_DAY, 0);
		dateCal.set(Calendar.MINUTE, 0);
		dateCal.set(Calendar.SECOND, 0);
		dateCal.set(Calendar.MILLISECOND, 0);
		
		VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
		return meterReadingDBHandler.getVehicleMeterReadingList(dateCal.getTimeInMillis(), vehicleNumber);
	}
	
	/**
	 * Uses the same midnight bound as getVehicleMeterReadingList, so the listing and the cleanup
	 * share one notion of today.
	 */
	public void cleanUpOldData() {
		Calendar dateCal = Calendar.getInstance();
		dateCal.set(Calendar.HOUR_OF_DAY, 0);
		dateCal.set(Calendar.MINUTE, 0);
		dateCal.set(Calendar.SECOND, 0);
		dateCal.set(Calendar.MILLISECOND, 0);

		VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
		meterReadingDBHandler.deleteOldMeterReadings(dateCal.getTimeInMillis());		
	}
	
	/**
	 * Each row is sent separately. A failure is logged and, when raiseException is true, rethrown,
	 * which skips the rows after it; with false the loop carries on past failures.
	 */
	public void syncMeterReadingsToCloud(boolean raiseException) throws ApplicationException {
		VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
		ArrayList<VehicleMeterReadingData> list = meterReadingDBHandler.getVehicleMeterReadingList("N");
		
		for (VehicleMeterReadingData vmData :list) {
			try {
				syncMeterReadingToCloud(vmData);
			} catch(ApplicationException ae) {
				AppLoggingUtility.logError(context, ae.getMessage());
				if(raiseException) {
					throw ae;
				}
			}
		}
	}
	
	/**
	 * The request runs in sync mode. A reply counts as accepted only when its first response row
	 * has a status equal to "Y", ignoring case.
	 */
	private ResponseVO syncMeterReadingToCloud(VehicleMeterReadingData vmData) throws ApplicationException {
		AppGenericData appConfigData = PMLAppCache.getSubscriberConfig(context);

		Map<String, String> serviceInput = createRequestObject(appConfigData);
		serviceInput.put("vehicleMeterReadingId", String.valueOf(vmData.getVehicleMeterReadingId()));
		serviceInput.put("vehicleId", String.valueOf(vmData.getVehicleId()));
		serviceInput.put("driverId", String.valueOf(vmData.getDriverId()));
		serviceInput.put("meterReading", String.valueOf(vmData.getMeterReading()));		
		serviceInput.put("reportDate", String.valueOf(vmData.getReportDate()));
		serviceInput.put("userId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getUserId()));

		ResponseVO responseVO = processServerRequestInSyncMode(serviceInput, "a2002", "s003");
		RowVO headerRow = null;
		if(responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) {
			headerRow = responseVO.getTable().get(0);
		}
		
		if(headerRow != null && "Y".equalsIgnoreCase(headerRow.get("status"))) {
			// The server's id replaces the local one and the row is flagged "Y". On any other
			// response the local row is left as it was.
			vmData.setVehicleMeterReadingId(AppUtil.parseInt(headerRow.get("vehicleMeterReadingId")));
			vmData.setSentStatus("Y");
			VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
			meterReadingDBHandler.updateSentStatus(vmData);
		}
		
		return responseVO;
	}

	
	
	public void downloadMeterReadingFromCloud() throws ApplicationException {
		AppGenericData appConfigData = PMLAppCache.getSubscriberConfig(context);

		Map<String, String> serviceInput = createRequestObject(appConfigData);
		// Users for whom isFaAdminOrOrgAdmin is true get no userId filter; everyone else is
		// limited to their own userId.
		if(!AndroidAppUtil.isFaAdminOrOrgAdmin(PMLAppCache.getSubscriberConfig(context))) { 
			serviceInput.put("userId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getUserId()));
		}
		
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.HOUR_OF_DAY, 0);  
	    cal.set(Calendar.MINUTE, 0);  
	    cal.set(Calendar.SECOND, 0);  
	    // The window starts one millisecond past midnight. The end keeps the current millisecond
	    // because endCal's MILLISECOND is never set.
	    cal.set(Calendar.MILLISECOND, 1);
	    
	    Calendar endCal = Calendar.getInstance();
	    endCal.set(Calendar.HOUR_OF_DAY, 23);  
	    endCal.set(Calendar.MINUTE, 59);  
	    endCal.set(Calendar.SECOND, 59);
		    
	    serviceInput.put("startDate", String.valueOf(cal.getTimeInMillis()));
	    serviceInput.put("endDate", String.valueOf(endCal.getTimeInMillis()));

		ResponseVO responseVO = processServerRequestInSyncMode(serviceInput, "a2002", "s1646");
		RowVO headerRow = null;
		if(responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) {
			headerRow = responseVO.getTable().get(0);
		}

		if(headerRow != null && "Y".equalsIgnoreCase(headerRow.get("status"))) {
			// Removing status leaves every remaining key as one reading, with '~'-separated id,
			// vehicle, driver, reading and report date.
			headerRow.remove("status");
			Iterator<String> it = headerRow.keySet().iterator();
			VehicleMeterReadingDBHandler meterReadingDBHandler = new VehicleMeterReadingDBHandler(context);
			String delVal = "";
			StringBuilder sb = new StringBuilder();
			while (it.hasNext()) {
				String lValue = headerRow.get(it.next());
				String[] lColumns = lValue.split("~");

				final VehicleMeterReadingData vmData = new VehicleMeterReadingData();
				vmData.setVehicleMeterReadingId(AndroidAppUtil.getIntValAtIndex(lColumns, 0));
				vmData.setVehicleId(AndroidAppUtil.getIntValAtIndex(lColumns, 1));
				vmData.setDriverId(AndroidAppUtil.getIntValAtIndex(lColumns, 2));
				vmData.setMeterReading(AndroidAppUtil.getIntValAtIndex(lColumns, 3));
				vmData.setReportDate(AndroidAppUtil.getLongValAtIndex(lColumns, 4));
				vmData.setSentStatus("Y");

				// The row matching the server id is updated; when the handler reports 0 or fewer
				// rows updated, a new row is created instead.
				long updatedValue = meterReadingDBHandler.updateRecordByServerId(vmData);
                if(updatedValue <= 0) {
                    meterReadingDBHandler.createRecord(vmData);
                }
				// Builds a comma-separated list of server ids, such as "5,9,12". If the response
				// held no readings, the string passed to deleteRecords is empty.
				sb.append(delVal).append(vmData.getVehicleMeterReadingId());
				delVal = ",";
			}
			
			meterReadingDBHandler.deleteRecords(sb.toString());

		}
	}
}
