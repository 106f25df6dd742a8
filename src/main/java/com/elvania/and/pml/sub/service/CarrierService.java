/*
 * Gives access to locally stored carrier profiles through one CarrierProfileDBHandler built in the
 * constructor, with most methods passing calls straight to it. updateCarrierData differs: it first
 * sends the change to the server in sync mode and writes the local record only after the server
 * answers with status "Y".
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CarrierProfileData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.CarrierProfileDBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CarrierService extends CommonService {
	private static final String CLASS_ID = "CarrierService: ";
	/**
	 * Shared by every method; built from the constructor's context.
	 */
	CarrierProfileDBHandler dbHandler = null;
	
	public CarrierService(Context context) {
		super(context);
		dbHandler = new CarrierProfileDBHandler(context);
	}
	
	public long createCarrier(CarrierProfileData carrierProfileData) {
		return dbHandler.createCarrierRecord(carrierProfileData);
	}
	
	public ArrayList<CarrierProfileData> getAllCarriers() {
		return dbHandler.getAllCarrierDetails();
	} 
	
	public int getDriverId4Vehicle(int vehicleId){
		return dbHandler.getDriverId4Vehicle(vehicleId);
	}
	public ArrayList<CarrierProfileData> getAllCarrierNames() {
		return dbHandler.getAllCarrierNames();
	} 
	
	public long deleteAllCarrierRecords() {
		return dbHandler.deleteAllCarrierRecords();
	}
	
	public CarrierProfileData getCarrierData(int carrierId) {
		return dbHandler.getCarrierProfileData(carrierId);
	}
	
	public long updateCarrierData(CarrierProfileData carrierProfileData, boolean updateTrackSettings) {
		long carrierRecordId = 0; 
		try {
			AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
			Map<String, String> paramsMap = new HashMap<String, String>();
			// Organization and facility ids come from the cached subscriber config, the carrier id
			// from the profile being saved.
			paramsMap.put("organizationId", String.valueOf(subscriberConfig.getOrganizationId()));
			paramsMap.put("facilityId", String.valueOf(subscriberConfig.getFacilityId()));
			paramsMap.put("carrierId", String.valueOf(carrierProfileData.getCarrierId()));
			
			String actionName = null;
			ResponseVO responseVO = null;
			// updateTrackSettings picks what is sent under "a1019": "s1144" carries the tracking
			// start and end hour and minute plus capture frequency, "s1143" the carrier name and
			// phone.
			if (updateTrackSettings) {
				actionName = "s1144";
				paramsMap.put("startTrackHr", String.valueOf(carrierProfileData.getStartHr()));
				paramsMap.put("startTrackMin", String.valueOf(carrierProfileData.getStartMin()));
				paramsMap.put("endTrackHr", String.valueOf(carrierProfileData.getEndHr()));
				paramsMap.put("endTrackMin", String.valueOf(carrierProfileData.getEndMin()));
				paramsMap.put("locCaptureFrequency", String.valueOf(carrierProfileData.getLocCaptFreq()));
				CommonService commonService = new CommonService(context);
				responseVO = commonService.processServerRequestInSyncMode(paramsMap, "a1019", actionName);
			} else {
				actionName = "s1143";
				paramsMap.put("carrierName", carrierProfileData.getName());
				paramsMap.put("carrierPhone", carrierProfileData.getPhone());
				CommonService commonService = new CommonService(context);
				responseVO = commonService.processServerRequestInSyncMode(paramsMap, "a1019", actionName);
			}
			
			if (responseVO != null) {
				TableVO tableVO =  responseVO.getTable();
				// Only the first row is read, and only if it has at least one key; its status must
				// equal "Y", ignoring case, before the local record is updated.
				if (!tableVO.isEmpty()) {
					RowVO rowVO =  tableVO.getRow(0);
					Set<?> set = rowVO.keySet();
					Iterator<?> it = set.iterator();
					if (it.hasNext()) {
						String responseStatus = rowVO.get("status");
						if ("Y".equalsIgnoreCase(responseStatus)) {
							// The handler's result becomes the return value; every other path,
							// including a null response, a status other than "Y" or an exception,
							// returns 0.
							carrierRecordId = dbHandler.updateCarrierData(carrierProfileData);
						} 
					} 
				} 
			} 
		} catch(Exception e) {
			// Errors are logged with the class prefix and swallowed.
			AppLoggingUtility.logError(context, e, CLASS_ID + e.getMessage());
		}
		return carrierRecordId;
	}
	
}
