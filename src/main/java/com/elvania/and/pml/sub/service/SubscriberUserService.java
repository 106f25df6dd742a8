/*
 * Keeps the signed-in subscriber's account on the device and talks to the server on its behalf.
 * Login data from the server is copied into a stored config record, and subscriptions, carriers,
 * cameras and tickets are mirrored into local tables. Most server methods build a parameter map,
 * usually seeded by createRequestObject from the config cached in PMLAppCache. They call
 * processServerRequestInSyncMode with a pair of codes and read the first row of the returned
 * table, where status "Y" means success. Most methods that change the subscriber record then call
 * PMLAppCache.resetSubscriberProperties so that later config reads reload from the database. Login
 * checks the user type before full authentication and data sync, and logout deactivates on the
 * server before local data is removed.
 */
package com.elvania.and.pml.sub.service;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.exception.ValidationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CameraData;
import com.elvania.and.common.vo.CarrierProfileData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.common.vo.TicketData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.service.AppRefreshService;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.db.handler.CameraDBHandler;
import com.elvania.and.pml.sub.db.handler.CommonConfigDBHandler;
import com.elvania.and.pml.sub.db.handler.SubscriberConfigDBHandler;
import com.elvania.and.pml.sub.db.handler.SubscriptionDBHandler;
import com.elvania.and.pml.sub.db.handler.TicketDBHandler;
import com.elvania.and.pml.sub.db.handler.VehicleMeterReadingDBHandler;
import com.elvania.common.util.AppUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SubscriberUserService extends CommonService {
	
	/**
	 * Handler for the subscriber config table, made once in the constructor and shared by the
	 * methods that read or change the subscriber record.
	 */
	SubscriberConfigDBHandler dbHandler = null;

	/**
	 * Stores the context in the inherited field as well as passing it to super, so the handlers
	 * and services created later in this class can use it.
	 */
	public SubscriberUserService(Context context){
		super(context);
		this.context = context;
		dbHandler = new SubscriberConfigDBHandler(context);
	}

	/**
	 * Method to delete the subscriber user saved in app db.
	 */
	public void deleteSubscriberUser(){
		// The cache is reset after the row is deleted so that the cached config does not keep
		// returning the removed user.
		dbHandler.deleteSubscriberUser();
		PMLAppCache.resetSubscriberProperties();
	}
	
	/**
	 * Method to create the subscriber user and common app properties in app db.
	 * @throws ValidationException 
	 */
	public void saveSubConfigs(RowVO userData, String emailAddress, String password) throws ValidationException{
		long actStartTime = AppUtil.parseLong(userData.get("actStartTime"));
		long actEndTime = AppUtil.parseLong(userData.get("actEndTime"));
		String userType = userData.get("objectType");
		AppGenericData appGenericData = new AppGenericData();
		appGenericData.setActCode(userData.get("actCode") == null ? "": userData.get("actCode"));
		appGenericData.setActStartTime(actStartTime);
		appGenericData.setActEndTime(actEndTime);
		appGenericData.setAppLoginId(emailAddress);
		appGenericData.setAppPassword(password);
		appGenericData.setUserType(userType);
		appGenericData.setOrganizationId(AppUtil.parseInt(userData.get("organizationId")));
		appGenericData.setOrganizationType(userData.get("organizationType"));
		appGenericData.setFacilityId(AppUtil.parseInt(userData.get("facilityId")));
		appGenericData.setFacilityName(userData.get("facilityName"));
		appGenericData.setBusinessPhone(userData.get("businessPhone"));
		appGenericData.setAlternateBusinessPhone(userData.get("alternateBusinessPhone"));
		appGenericData.setDebugMode(userData.get("debugMode"));
		appGenericData.setFeatureEmergency(userData.get("featureEmergency"));
		appGenericData.setEmergencyContact(userData.get("emergencyContact"));
		appGenericData.setSubscriberPersonId(AppUtil.parseInt(userData.get("objectId")));
		String dateTimeFormat = userData.get("dateTimeFormat");
		// A blank format from the server falls back to day/month/year with 24-hour time.
		if (AppUtil.isBlank(dateTimeFormat)){
			dateTimeFormat = "dd/MM/yyyy HH:mm";
		}
		appGenericData.setUserId(AppUtil.parseInt(userData.get("userId")));
		appGenericData.setDateTimeFormat(dateTimeFormat);
		appGenericData.setTimeZoneProp(userData.get("timeZoneProp"));
		appGenericData.setCleanupAccurecy(AppUtil.parseInt(userData.get("cleanupAccurecy")));
		appGenericData.setCleanupSatCount(AppUtil.parseInt(userData.get("cleanupSatCount")));
		appGenericData.setMarketMember(userData.get("marketMember"));		
		appGenericData.setSpeedReporting(userData.get("speedReporting"));		
		appGenericData.setLinkedCarrierName(userData.get("linkedCarrierName"));
		appGenericData.setFeatureImgTracking(userData.get("featureImgTracking"));		
		appGenericData.setFeatureLocTracking(userData.get("featureLocTracking"));
		appGenericData.setFeaturePickupDrop(userData.get("featurePickupDrop"));
		appGenericData.setFeaturePmtRecovery(userData.get("featurePmtRecovery"));
		appGenericData.setFeatureInquiry(userData.get("featureInquiry"));
		appGenericData.setFeatureGeofence(userData.get("featureGeofence"));
		appGenericData.setCommunicationModule(userData.get("communicationModule"));
		appGenericData.setFeatureVisitReporting(userData.get("featureVisitReporting"));
		appGenericData.setBusLat(AppUtil.parseDouble(userData.get("busLat")));
		appGenericData.setBusLng(AppUtil.parseDouble(userData.get("busLng")));
		appGenericData.setSubscriberPersonPhone(userData.get("subscriberPersonPhone"));
		appGenericData.setShowPhotosToSub(userData.get("showPhotosToSub"));
		appGenericData.setFeatureSmsComm(userData.get("featureSmsComm"));
		appGenericData.setStartTrackHr(AppUtil.parseInt(userData.get("startTrackHr")));
		appGenericData.setStartTrackMin(AppUtil.parseInt(userData.get("startTrackMin")));
		appGenericData.setEndTrackHr(AppUtil.parseInt(userData.get("endTrackHr")));
		appGenericData.setEndTrackMin(AppUtil.parseInt(userData.get("endTrackMin")));
		appGenericData.setFeatureXmpp(userData.get("featureXmpp"));		
		appGenericData.setSaturdayTracking(userData.get("saturdayTracking"));		
		appGenericData.setSundayTracking(userData.get("sundayTracking"));		
		appGenericData.setSubscriberPersonName(userData.get("subscriberPersonName"));
		appGenericData.setXmppLoginId(userData.get("xmppLoginId"));
		appGenericData.setAllowSubAttendance(userData.get("allowSubAttendance"));
		appGenericData.setIsHttps(userData.get("isHttps"));
		appGenericData.setServerUrl(userData.get("serverUrl"));
		
        // Index 1 of the stored server address tokens acts as a flag. When it is "Y" the stored
        // address is left alone. Otherwise a non-blank serverUrl from the response replaces it and
        // is saved with the flag "N". A non-null tokens array must have at least two entries for
        // this check.
        String[] serverAddressTokens= new MiscService(context).getServerAddress();
        boolean isDefaultServer = AppUtil.isNotBlank(appGenericData.getServerUrl()) && serverAddressTokens != null && !("Y".equals(serverAddressTokens[1]));
        if (isDefaultServer)
        	new MiscService(context).saveServerURLTokens(appGenericData.getServerUrl(), "N");
        
        appGenericData.setForceUpgradeVersion(AppUtil.parseInt(userData.get("forceUpgradeVersion")));
        appGenericData.setForceAppMsg(userData.get("forceAppMsg"));
        appGenericData.setLocCaptureFreq(AppUtil.parseFloat(userData.get("locCaptureFreq")));
        appGenericData.setSubscriberPersonFName(userData.get("subscriberPersonFName"));
        appGenericData.setSubscriberPersonLName(userData.get("subscriberPersonLName"));
        appGenericData.setSubLat(AppUtil.parseDouble(userData.get("subLat")));
        appGenericData.setSubLng(AppUtil.parseDouble(userData.get("subLng")));
        
		// Only on a re-save while logged in are these carried over from the cached config, with a
		// stored ETA value of 0 replaced by 5. On a first login both stay at whatever
		// AppGenericData starts with.
		if (PMLAppCache.isSubscriberLoggedIn(context)){
			appGenericData.setAppRegKey(PMLAppCache.getSubscriberConfig(context).getAppRegKey());
			appGenericData.setEtaNotificationConfig(PMLAppCache.getSubscriberConfig(context).getEtaNotificationConfig() == 0 ? 5 : PMLAppCache.getSubscriberConfig(context).getEtaNotificationConfig());
		}
		
		appGenericData.setEtaSupport(userData.get("etaSupport"));	
		String roleId = userData.get("roleId");
		// A blank roleId, or the text "null" in any letter case, is stored as an empty string.
		// groupSub and readOnlySubscriber below follow the same rule.
		if (AppUtil.isBlank(roleId) || "null".equalsIgnoreCase(roleId)){
			roleId = "";
		}
		appGenericData.setRoleId(roleId);
		
		String groupSub = userData.get("groupSub");
		if (AppUtil.isBlank(groupSub) || "null".equalsIgnoreCase(groupSub)){
			groupSub = "";
		}
		appGenericData.setGroupSub(groupSub);
		
		String  readOnlySubscriber = userData.get("readOnlySubscriber");
		if (AppUtil.isBlank(readOnlySubscriber) || "null".equalsIgnoreCase(readOnlySubscriber)){
			readOnlySubscriber = "";
		}
		appGenericData.setReadOnlySubscriber(readOnlySubscriber);
		
		appGenericData.setProximityAlertDist(AppUtil.parseFloat(userData.get("proximityAlertDist")));	
		appGenericData.setFeatureScheduling(userData.get("featureScheduling"));
		
		// When logged in, the cached setting is kept unless it is blank or "null". It then
		// comes from the response, with a blank or "null" response value becoming "N".
		if (PMLAppCache.isSubscriberLoggedIn(context)){
			String instantLocPlottingSubApp = PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp();
			if (AppUtil.isBlank(instantLocPlottingSubApp) || "null".equalsIgnoreCase(instantLocPlottingSubApp)){
				instantLocPlottingSubApp = userData.get("instantLocPlottingSubApp");
				if (AppUtil.isBlank(instantLocPlottingSubApp) || "null".equalsIgnoreCase(instantLocPlottingSubApp)){
					instantLocPlottingSubApp = "N";
				}
			}
			appGenericData.setInstantLocPlottingSubApp(instantLocPlottingSubApp);
		}else{
			String instantLocPlottingSubApp = userData.get("instantLocPlottingSubApp");
			if (AppUtil.isBlank(instantLocPlottingSubApp) || "null".equalsIgnoreCase(instantLocPlottingSubApp)){
				instantLocPlottingSubApp = "N";
			}
			appGenericData.setInstantLocPlottingSubApp(instantLocPlottingSubApp);
		}
		
		// A polling frequency that parses to 0 falls back to 30. For example, a missing field
		// stores 30, while "45" stores 45.
		int subAppLocPollingFreq = AppUtil.parseInt(userData.get("subAppLocPollingFreq"));
		if (subAppLocPollingFreq == 0){
			subAppLocPollingFreq = 30;
		}
		appGenericData.setSubAppLocPollingFreq(subAppLocPollingFreq);
		
		appGenericData.setFeatureImmobilization(userData.get("featureImmobilization"));
		appGenericData.setEtsBusinessType(userData.get("etsBusinessType"));
		appGenericData.setFeatureFees(userData.get("featureFees"));
		appGenericData.setMaxDistForVehicleSearch(AppUtil.parseFloat(userData.get("maxDistForVehicleSearch")));
		
		appGenericData.setFeatureFuelMgmt(userData.get("featureFuelMgmt"));
		appGenericData.setFeatureDocCompliance(userData.get("featureDocCompliance"));
		appGenericData.setFeatureVehMaintenance(userData.get("featureVehMaintenance"));
		appGenericData.setFileProcessingUrl(userData.get("fileProcessingUrl"));
		appGenericData.setImageUploadType(userData.get("imageUploadType"));
		appGenericData.setUserMode(userData.get("userMode"));		
		appGenericData.setOtpBasedAttendance(userData.get("otpBasedAttendance"));
		appGenericData.setUseWebSocket(userData.get("useWebSocket"));
		appGenericData.setSubAppView(userData.get("subAppView"));
		
		// Both tables are cleared before the new rows are inserted, so each holds only this user's
		// record. The cache reset must come after the inserts so that the next read sees the new
		// rows and not the old cached values.
		dbHandler.deleteSubscriberUser();
		
		new CommonConfigDBHandler(context).deleteCommonAppProp();
		
		new CommonConfigDBHandler(context).createCommonAppProperties(appGenericData, null);
		dbHandler.createSubscriberUser(appGenericData, null);
		
		PMLAppCache.resetSubscriberProperties();
	}
	
	/**
	 * Reads the subscriber row first, then loads the common app properties into that same object.
	 * It returns null when no subscriber row exists, and in that case the common properties are
	 * not read.
	 */
	public AppGenericData getSubscriberUser(){
		AppGenericData appGeneriData = dbHandler.getSubscriberUserDetails();
		
		if (appGeneriData != null)
			appGeneriData = new CommonConfigDBHandler(context).getCommonAppProperties(null, appGeneriData);
		
		return appGeneriData;
	}
	
	/**
	 * Clears locations, code values, persons, attendance summaries and subscriptions. The
	 * subscriber user record and common properties are left in place; deleteSubscriberUser removes
	 * those.
	 */
	public void deleteAllSubscriberData() {
		new SubscriberLocationService(context).deleteAllLocationData();
		new CodeTypeCodeValueService(context).deleteAllCodeValueData(null);
		new SubscriberPersonService(context).deletePersonDb();
		new SubscriberPersonService(context).deleteAttendanceSummaryData();
		deleteSubscriptionsDb();
	}
	
	/**
	 * Fetches the carriers linked to this subscriber and replaces the local carrier table with
	 * them. Row 0 maps each carrier id, as the key, to a "~"-separated string whose fields 1 to 11
	 * are read and whose field 0 is skipped. For "x~Name~Phone~login~pw~7~30~18~0~5", tracking
	 * runs from 7:30 to 18:00 with capture frequency 5. Any exception is caught, so callers get no
	 * signal of failure.
	 */
	public void getCarriersAssiciatedWithSubFromServer(AppGenericData appGenericData){
		try{	        
	        Map<String, String> parms = new HashMap<String, String>();
	        parms.put("organizationId", String.valueOf(appGenericData.getOrganizationId()));
	        parms.put("facilityId", String.valueOf(appGenericData.getFacilityId()));
	        parms.put("objectId", String.valueOf(appGenericData.getSubscriberPersonId()));
	        parms.put("objectType",AndroidAppUtil.getUserType(appGenericData));
	        
	        ResponseVO response = this.processServerRequestInSyncMode(parms, "a1019", "s1142");
	        if (response != null){
	        	TableVO table = response.getTable();
	        	if (!table.isEmpty()){
	        		ArrayList<CarrierProfileData> carriers = new ArrayList<CarrierProfileData>();
	        		RowVO rowVO = table.getRow(0);
	        		Iterator<String> it = rowVO.keySet().iterator();
	        		while(it.hasNext()){
	        			String key = it.next();
	        			String infoStr = rowVO.get(key);	        			
	        			String[] info=infoStr.split("~");
	        			CarrierProfileData carrierProfileData = new CarrierProfileData();
	        			carrierProfileData.setCarrierId(AppUtil.parseInt(key));
	        			carrierProfileData.setName(info[1]);
	        			carrierProfileData.setPhone(info[2]);
	        			carrierProfileData.setLoginId(info[3]);
	        			carrierProfileData.setPassword(info[4]);
	        			carrierProfileData.setStartHr(AppUtil.parseInt(info[5]));
	        			carrierProfileData.setStartMin(AppUtil.parseInt(info[6]));
	        			carrierProfileData.setEndHr(AppUtil.parseInt(info[7]));
	        			carrierProfileData.setEndMin(AppUtil.parseInt(info[8]));
	        			carrierProfileData.setLocCaptFreq(AppUtil.parseInt(info[9]));
	        			carrierProfileData.setVehicleId(AndroidAppUtil.getIntValAtIndex(info, 10));
	        			carrierProfileData.setCarrierPersonId(AndroidAppUtil.getIntValAtIndex(info, 11));
	        			// Carriers fetched this way always start with status "N".
	        			carrierProfileData.setStatus("N");

		        		carriers.add(carrierProfileData);
	        		}
	        		// Deletion happens only after every entry has parsed. An exception part way
	        		// through the loop therefore leaves the existing carrier records untouched.
	        		new CarrierService(context).deleteAllCarrierRecords();
	        		for (CarrierProfileData carrier : carriers)
		        		new CarrierService(context).createCarrier(carrier);
	        	} 	        	
	        	
	        } 
		}catch(Exception ex){
		}
	}
	
	/**
	 * Sends only the login id and returns the raw response, leaving the caller to read the result.
	 */
	public ResponseVO forgotUserPassword(String emailAdd) throws ApplicationException{
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("loginId", emailAdd);
        return this.processServerRequestInSyncMode(userInfo, "a1002", "s1008");		
    }
	
	/**
	 * Returns the raw license response. The caller can pass activation times to
	 * updateLicenseActivationStartEndTime.
	 */
	public ResponseVO getSubscriberLicenseDetail(int personId, String userType) throws ApplicationException{
		Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("objectId", String.valueOf(personId));
        userInfo.put("userType", userType);
        return this.processServerRequestInSyncMode(userInfo, "a1019", "s1153");
        
	}
	
	public void updateLicenseActivationStartEndTime(long actStartTime, long actEndTime){
		dbHandler.updateLicenseActivationStartEndTime(actStartTime, actEndTime);
		PMLAppCache.resetSubscriberProperties();
		
	}
	
	public void updateEtaNotificationTime(int etaNotificationTime) {
		dbHandler.updateEtaNotificationTime(etaNotificationTime);
		PMLAppCache.resetSubscriberProperties();
	}

	public void updateInstantLocPlottingSetting(String instantLocPlottingSubApp) {
		dbHandler.updateInstantLocPlottingSetting(instantLocPlottingSubApp);
		PMLAppCache.resetSubscriberProperties();
	}

	public void updateSubscriberPassword(String newPassword){
		dbHandler.updateSubscriberPassword(newPassword);
		PMLAppCache.resetSubscriberProperties();
	}	
	
	public void updateSubscriberPhone(String phone){
		dbHandler.updateSubscriberPhone(phone);
		PMLAppCache.resetSubscriberProperties();
	}
	
	/**
	 * The emergency phone is kept in the common properties table, not the subscriber table. The
	 * subscriber cache is still reset because the cached config holds common properties too, as
	 * getSubscriberUser shows.
	 */
	public void updateSubscriberEmergencyPhone(String emgPhone){
		new CommonConfigDBHandler(context).updateEmergencyPhone(emgPhone);
		PMLAppCache.resetSubscriberProperties();
	}
	
	public void updateSubscriberPersonDetails(AppGenericData appGenericData){
		dbHandler.updateSubscriberPersonDetails(appGenericData);
		PMLAppCache.resetSubscriberProperties();
	}
	
	public ResponseVO validateEmailIdWithServer(String emailId) throws ApplicationException{
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("emailId", emailId);
        return this.processServerRequestInSyncMode(userInfo, "a1019", "s1156");
	}
	
	/**
	 * Builds the deactivation request entirely from the cached config, with activationStatus "N".
	 * The person id is added only for user types "SUB" and "VND", matched case-sensitively.
	 */
	public ResponseVO processSubscriberDeActivationWithWebServer() throws ApplicationException{
        Map<String, String> userData = new HashMap<String, String>();
        userData.put("activationStatus", "N");
        String userType = PMLAppCache.getSubscriberConfig(context).getUserType();
        userData.put("objectType", userType);
        userData.put("appRegKey", PMLAppCache.getSubscriberConfig(context).getAppRegKey());
        userData.put("xmppLoginId", PMLAppCache.getSubscriberConfig(context).getXmppLoginId());
        userData.put("facilityId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getFacilityId()));
        if ("SUB".equals(userType) || "VND".equals(userType)){
        	userData.put("subscriberPersonId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
        }
        return this.processServerRequestInSyncMode(userData, "a1002", "s1184");		
	}
	
	/**
	 * Uses its own handler instance instead of the field. Unlike the other update methods, it does
	 * not reset PMLAppCache afterwards.
	 */
	public void saveAppRegistrationId(String appRegid){
		SubscriberConfigDBHandler dbHandler = new SubscriberConfigDBHandler(context);
		dbHandler.saveAppRegistrationId(appRegid);
	}
	
	/**
	 * Changes the phones on the server only; the local copies change through updateSubscriberPhone
	 * and updateSubscriberEmergencyPhone. It returns true only when row 0 has status exactly "Y".
	 * A null response, a missing or empty table, or any other status gives false.
	 */
	public boolean changeUserPhone(String newPhone, String newEmgPhone) throws ApplicationException{
		Map<String, String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
		paramData.put("newPhone", newPhone);
		paramData.put("newEmergencyPhone", newEmgPhone);
		String userType = PMLAppCache.getSubscriberConfig(context).getUserType();
		paramData.put("userType", userType);
        // The person id is sent as userId for "SUB" or "VND" in any letter case.
        if ("SUB".equalsIgnoreCase(userType) || "VND".equalsIgnoreCase(userType)){ 
        	paramData.put("userId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
        } 
        ResponseVO response = processServerRequestInSyncMode( paramData, "a1002", "s1271");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0){
        	rowVO = response.getTable().get(0);
	    }
        String status = rowVO != null ? rowVO.get("status") : null;
        return "Y".equals(status);		
	}
	
	/**
	 * Logs out only after the server confirms deactivation. Boolean.parseBoolean counts only
	 * "true", in any case, as confirmed; "Y", a missing value or anything else leads to the
	 * ApplicationException. On success, meter readings and fuel slips are pushed to the cloud
	 * before the user record is deleted. The lifecycle alarms are stopped, and the notification
	 * with id 1000 is cancelled.
	 */
	public void processSubscriberLogout(Context context) throws ApplicationException{
		boolean statusUpdated = Boolean.parseBoolean(new SubscriberUserService(context).processSubscriberDeActivationWithWebServer().getTable().getRow(0).get("ACTIVATION_STATUS_UPDATED"));
		if (statusUpdated){
			new VehicleMeterReadingService(this.context).syncMeterReadingsToCloud(true);
			new FuelSlipService(this.context).syncFuelSlipDataToCloud(true);
			new AndroidServiceManager(context).stopAllSubscriberLifeCycleAlarms(true);
			new SubscriberUserService(context).deleteSubscriberUser();//Delete data from device
			PMLAppCache.resetSubscriberProperties();

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	nm.cancel(1000);
		}else{
			throw new ApplicationException("Error occurred in device deactivation!!!");
		}		
	}
	
	/**
	 * Wipes the local tables for app state, carriers, subscriber data, trips, messages, routes,
	 * vehicles, drivers, cameras, meter readings and tickets. The subscriber user record and
	 * common properties are not deleted here.
	 */
	public void clearSubscriberDatabase(Context context){
		new AppService(context).deleteAppState();
		new CarrierService(context).deleteAllCarrierRecords();
		new SubscriberUserService(context).deleteAllSubscriberData();
		new TripReportService(context).deleteTripReportDb();
		new TripReportService(context).deleteTripLocationData(0, 0);
		new TripReportService(context).deleteTripAttendanceData(0, 0);
		new TripReportService(context).deleteTripImageDB(0, 0);
		new TripReportService(context).deleteTripSummaryFromDB(0, 0);
		new CommunicationService(context).deleteAppMessage(0);
		new RouteService(context).deleteRouteInfoData();
		new SubscriberPersonService(context).deleteVehicleDb();
		new SubscriberPersonService(context).deleteDriverDb();
		new SubscriberUserService(context).deleteCameraDatabase();
		new VehicleMeterReadingDBHandler(context).deleteAllRecords();
		deleteTicketDatabase();
	}
	
	/**
	 * Sends the message for a route with evt set to the current epoch milliseconds. It returns
	 * true only when row 0 has status "Y".
	 */
	public boolean sendSmsRequestToServer(int routeId, String text) throws ApplicationException{
		Map<String, String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
		paramData.put("routeId", String.valueOf(routeId));
        paramData.put("message", text);
        paramData.put("evt", String.valueOf(new Date().getTime()));
        
        ResponseVO response = processServerRequestInSyncMode( paramData, "a1022", "s1259");
        RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0)
        	rowVO = response.getTable().get(0);
        
        return rowVO != null && "Y".equals(rowVO.get("status")) ? true:false;
	}
	
	/**
	 * Marks attendance for the cached subscriber person on the given route, sent as "ri", stamped
	 * with the current time. Success requires status "Y" in row 0.
	 */
	public boolean markSubscriberAttendanceWithServer(int routeId) throws ApplicationException{
		Map<String, String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(this.context));
		paramData.put("evt", String.valueOf(new Date().getTime()));
		paramData.put("ri", String.valueOf(routeId));
		paramData.put("personId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
	    ResponseVO response = processServerRequestInSyncMode( paramData, "a1022", "s1354");
        RowVO rowVO = null;
	    if (response!= null && response.getTable() != null && response.getTable().size() > 0)
            rowVO = response.getTable().get(0);
	    return rowVO != null && "Y".equals(rowVO.get("status")) ? true:false;
	}
	
	/**
	 * Reads the subscriptions stored by getSubscriptionListFromServer and updateSubscription.
	 */
	public ArrayList<SubscriptionData> getSubscriptionListFromAppDB(){
		return new SubscriptionDBHandler(context).getSubscriptionList();
	}
	
	public ArrayList<SubscriptionData> getSubscriptionListHavingSchedule(){
		return new SubscriptionDBHandler(context).getSubscriptionListHavingSchedule();
	}
	
	public void updateSubscriptionData(SubscriptionData subscriptionData){
		new SubscriptionDBHandler(context).updateSubscriptionData(subscriptionData);
	}

	public ArrayList<SubscriptionData> getSubscriptionListFor(String tripType, int personExtId){
		return new SubscriptionDBHandler(context).getSubscriptionListFor(tripType, personExtId);
	}
	
	public boolean isSubscriptionAvailable(String tripType, int personExtId){
		return new SubscriptionDBHandler(context).isSubscriptionAvailable(tripType, personExtId);
	}
	
	public SubscriptionData getSubscriptionData(long id) {
		return new SubscriptionDBHandler(context).getSubscriptionData(id);
	}
	
	/**
	 * Removes every stored subscription. deleteAllSubscriberData calls this as well.
	 */
	public void deleteSubscriptionsDb() {
		new SubscriptionDBHandler(context).deleteSubscriptions();
	}
	
	
	/**
	 * Downloads the subscriber's subscriptions and replaces the local table with them, returning
	 * the parsed list. Row 0 maps each subscription id to "~"-separated fields: route name, point
	 * name, vehicle, expected time, trip time, trip type, person name, person ext name, ext id,
	 * route id, and an optional route point id at index 11. Any Throwable is caught, and the list
	 * built so far is returned.
	 */
	public ArrayList<SubscriptionData> getSubscriptionListFromServer() {
		ArrayList<SubscriptionData> subscriptionList = new ArrayList<SubscriptionData>();
		try {
			AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
			Map<String, String> paramData = createRequestObject(subscriberConfig);
			paramData.put("personId", String.valueOf(subscriberConfig.getSubscriberPersonId()));

			ResponseVO response = processServerRequestInSyncMode(paramData, "a1019", "s1374");

			TableVO table = response.getTable();
			if (!table.isEmpty()) {
				SubscriptionDBHandler subscriptionDBHandler = new SubscriptionDBHandler(context);

				RowVO rowVO = table.getRow(0);
				Iterator<String> iterator = rowVO.keySet().iterator();
				// One Calendar, taken once at the current moment, is reused for every entry. Each
				// time below therefore keeps today's date and the current seconds and
				// milliseconds. Only the hour and minute, read in the device's time zone, come
				// from the server's timestamp.
				Calendar calendar = Calendar.getInstance();

				Date now = new Date();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String infoStr = rowVO.get(key);
					String[] info = infoStr.split("~");
					
					// Entries whose route point name is "null" in any case are dropped and never
					// stored.
					if ("null".equalsIgnoreCase(info[1]))
						continue;
					
					SubscriptionData subscriptionData = new SubscriptionData();
					subscriptionData.setSubscriberId(AppUtil.parseLong(key));
					subscriptionData.setRouteName(info[0]);
					subscriptionData.setRoutePointName(info[1]);
					subscriptionData.setVehicleNumber(info[2]);

					// Only a positive timestamp is moved onto today. A server time of 08:15 on any
					// date becomes 08:15 today, while 0 or an unparsable value stores 0.
					if (AppUtil.parseLong(info[3]) > 0) {
						Date expectedTime = new Date(AppUtil.parseLong(info[3]));
						calendar.set(Calendar.HOUR_OF_DAY, expectedTime.getHours());
						calendar.set(Calendar.MINUTE, expectedTime.getMinutes());
						subscriptionData.setExpectedTime(calendar.getTimeInMillis());
					} else {
						subscriptionData.setExpectedTime(0);
					}

					if (AppUtil.parseLong(info[4]) > 0) {
						Date tripTime = new Date(AppUtil.parseLong(info[4]));
						calendar.set(Calendar.HOUR_OF_DAY, tripTime.getHours());
						calendar.set(Calendar.MINUTE, tripTime.getMinutes());
						subscriptionData.setTripTime(calendar.getTimeInMillis());
					} else {
						subscriptionData.setTripTime(0);
					}

					subscriptionData.setTripType(info[5]);
					subscriptionData.setPersonName(info[6]);
					if (!"null".equalsIgnoreCase(info[7]))
						subscriptionData.setPersonExtName(info[7]);
					else
						subscriptionData.setPersonExtName("");
					subscriptionData.setPersonExtId(AppUtil.parseInt(info[8]));
					subscriptionData.setRouteId(AppUtil.parseInt(info[9]));
					// The route point id is read only when the split produced at least twelve
					// fields. Otherwise it keeps the SubscriptionData default.
					if (info.length > 11)
						subscriptionData.setRoutePointId(AppUtil.parseInt(info[11]));
					subscriptionData.setCreatedTime(now);
					subscriptionList.add(subscriptionData);
				}
				// The local table is cleared only after the whole loop completes. A failure while
				// parsing leaves the previous subscriptions stored.
				subscriptionDBHandler.deleteSubscriptions();
				for (SubscriptionData subscriptionData : subscriptionList)
					subscriptionDBHandler.createSubscriptionDataInAppDB(subscriptionData);
			}

		} catch (Throwable e) {
		}
		return subscriptionList;
	}
	
	/**
	 * Sends pickup fields with the "p" prefix and every other trip type with the "d" prefix. On
	 * status "Y" it clears the vehicle number and saves the subscription locally, creating it when
	 * its id is 0 and updating it otherwise. It returns the server's result string, or null for an
	 * empty table or another status.
	 */
	public String updateSubscription(SubscriptionData subscriptionData) throws ApplicationException{
		AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
		Map<String, String> paramData = createRequestObject(subscriberConfig);
		paramData.put("pId", String.valueOf(subscriberConfig.getSubscriberPersonId()));
		paramData.put("peId", String.valueOf(subscriptionData.getPersonExtId()));
        
		if ("pickup".equals(subscriptionData.getTripType())){
			paramData.put("psId", String.valueOf(subscriptionData.getSubscriberId()));
	        paramData.put("prId", String.valueOf(subscriptionData.getRouteId()));
	        paramData.put("prpId", String.valueOf(subscriptionData.getRoutePointId()));
		}else{
			paramData.put("dsId", String.valueOf(subscriptionData.getSubscriberId()));
	        paramData.put("drId", String.valueOf(subscriptionData.getRouteId()));
	        paramData.put("drpId", String.valueOf(subscriptionData.getRoutePointId()));			
		}
		
		ResponseVO response = this.processServerRequestInSyncMode(paramData, "a1019", "s004");
		TableVO table = response.getTable();
		if (!table.isEmpty()) {
			RowVO rowVO = table.getRow(0);

			
			if (rowVO != null && "Y".equals(rowVO.get("status"))) {
				String result =  rowVO.get("result");
				subscriptionData.setVehicleNumber("");
				if (subscriptionData.getSubscriberId() == 0){
					// For a new subscription the result has the form "a-b". The first token is
					// used when it parses above 0, otherwise the second. For "0-45" the id becomes
					// 45, and for "31-0" it becomes 31.
					String[] tokens = (rowVO.get("result")).split("-");
					subscriptionData.setSubscriberId(AppUtil.parseInt(AppUtil.parseInt(tokens[0]) > 0 ? tokens[0]:tokens[1]));
					subscriptionData.setCreatedTime(new Date());
					new SubscriptionDBHandler(context).createSubscriptionDataInAppDB(subscriptionData);
				} else {
					updateSubscriptionData(subscriptionData);
				}
				
				return result;
			}
		}
		return null;
	}

	/**
	 * Updates the stored subscriptions on the given route with the new vehicle number and route
	 * name. No server call is made.
	 */
	public void updateSubscriptionDetails(int routeId, String vehicleNumber, String routeName) {
		new SubscriptionDBHandler(context).updateSubscriptionDetails(routeId, vehicleNumber, routeName);
	}
	
	/**
	 * Sends the login id, password and user type, and returns the raw response.
	 */
	public ResponseVO simpleAuthentication(String emailAddress, String password, String userType) throws ApplicationException{
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("loginId", emailAddress);
        userInfo.put("password", password);
        userInfo.put("userType", userType);
        return this.processServerRequestInSyncMode(userInfo, "a1002", "s1076");
    	
	}
	
	/**
	 * Changes the password on the server only; updateSubscriberPassword changes the stored copy.
	 * It returns true only for status "Y" in row 0.
	 */
	public boolean changeUserPassword(int userId, String newPassword) throws ApplicationException{
		Map<String, String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
		paramData.put("userId", String.valueOf(userId));
        paramData.put("newPassword", newPassword);
        
	    ResponseVO response = processServerRequestInSyncMode( paramData, "a1002", "s1150");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0){
        	rowVO = response.getTable().get(0);
	    }
        String status = rowVO != null ? rowVO.get("status") : null;
        return "Y".equals(status);
	}
	
	/**
	 * Runs the whole login. The password is encrypted once, and that encrypted value is used both
	 * for the user-type lookup and for full authentication. Only object type "SUB" continues. "FA"
	 * and every other value end in a ValidationException with a message for the matching app. When
	 * caller is null, progress messages are skipped.
	 */
	public void getCarrierSubscriberInfoAndLogin(Context context, String emailAddress, String password, PMLCommonTask caller) throws ValidationException, ApplicationException{	
		 String encPwd = AndroidAppUtil.getEncryptedPassword(password);
		 String userType = "SUB"; 

		 if (caller != null)
			 caller.showProgress("User Authentication in process _2131231359_0");

	     SubscriberUserService subscriberUserService = new SubscriberUserService(context);
	     // The array comes from getUserTypeInfo, where index 3 holds userObjType. A null array
	     // means the server returned no row for this login.
	     String[] userTypeArray = subscriberUserService.getUserTypeInfo(emailAddress, encPwd);
	     if (userTypeArray == null)
	    	 throw new ValidationException("Unable to find the user type for this login.");
	          
	     if (caller != null)
	    	 caller.showProgress("Authentication successful _2131231359_1");

         String objectType = userTypeArray[3];
         String caEmailAddress = AppUtil.isBlank(userTypeArray[1])?"":userTypeArray[1];
         String caPassword =  AppUtil.isBlank(userTypeArray[2])?"":userTypeArray[2];

         if ("SUB".equals(objectType)){
        	 if (caller != null)
        		 caller.showProgress("Syncing user information _2131231370_0");
        	 
 	         boolean isXmppLoginNeeded = true;
 	  		 // The config returned by full authentication decides, below, whether subscriptions
 	  		 // are fetched.
 	  		 AppGenericData appGenericData = new AppRefreshService(context, false, "CAR", isXmppLoginNeeded).fullAuthenticationinSyncMode(context, emailAddress, encPwd, userType, "");
 	  		 
 	  		 if (caller != null)
        		 caller.showProgress("Syncing user information _2131231370_1");
 	  		 
	  		// Failures in code-value sync, subscription fetch or alarm setup are caught, so the
	  		// login already completed above still counts as successful.
	  		try{
	  			if (caller != null)
	  				caller.showProgress("Syncing application data _2131231369_0");

	  			
	  			new CodeTypeCodeValueService(context).syncCodeTypeCodeValuesFromServer();
	  			
		     	// Subscriptions are fetched and ETA service alarms set only for a subscriber whose
		     	// etaSupport is "Y".
		     	if (AndroidAppUtil.isSubcriber(appGenericData) && "Y".equals(appGenericData.getEtaSupport())){
			     	ArrayList<SubscriptionData> list = new SubscriberUserService(this.context.getApplicationContext()).getSubscriptionListFromServer();
			     	new AndroidServiceManager(this.context).setEtaServiceStartAlarms(list);
		     	}	
		     	
		     	if (caller != null)
		    		 caller.showProgress("Syncing application data _2131231369_1");
	     	}catch (Exception e) {}
	  		 
	  		if (caller != null)
	    		 caller.showProgress("Login successful... _2131231363_1");
         }else{
        	 if ("FA".equals(objectType))
        		 throw new ValidationException("To login as Admin, please install iSpot4u Admin app from Google Play Store.");
        	 else
        		 throw new ValidationException("To login as Carrier, please install iSpot4u Carrier app from Google Play Store.");
         }
	}
	
	/**
	 * Returns four strings in a fixed order: userType, caLgnId, caPwd and userObjType. It returns
	 * null when the table is null or empty. An ApplicationException from the request is rethrown
	 * as a ValidationException with the same message.
	 */
	public String[] getUserTypeInfo(String emailAddress, String password) throws ValidationException {
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("loginId", emailAddress);
        userInfo.put("password", password);

        try{
	        ResponseVO response = this.processServerRequestInSyncMode(userInfo, "a1002", "s1147");
	        RowVO rowVO = null;
	        if (response.getTable() != null && response.getTable().size() > 0){
	        	rowVO = response.getTable().get(0);
		    }
		    return (rowVO != null) ? new String[] { rowVO.get("userType"), rowVO.get("caLgnId"), rowVO.get("caPwd") , rowVO.get("userObjType")}:null;
		} catch(ApplicationException e){
			throw new ValidationException(e.getMessage());
		}
	
	}

	/**
	 * Builds the activation request. The registration key comes from the cached app state, not the
	 * subscriber config, and the device id comes from Settings.Secure.ANDROID_ID. Version name and
	 * code come from indexes 0 and 1 of the app version info. newCaApp is "Y" only when this app's
	 * package name matches the one checked below.
	 */
	public ResponseVO authenticateUser4Activation(String emailAddress, String password, String userType, String xmppLoginId) throws ApplicationException{
		String appRegKey = PMLAppCache.getAppState(context).getAppRegKey();
		
		String carrierUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		String[] appVerisonInfo = AndroidAppUtil.getAppVersionInfo(context);

        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("loginId", emailAddress);
        userInfo.put("password", password);
        userInfo.put("userType", userType);
        userInfo.put("activationStatus", "Y");
        userInfo.put("carrierUID", carrierUID);
        userInfo.put("versionName", appVerisonInfo[0]);
        userInfo.put("versionCode", appVerisonInfo[1]);
        userInfo.put("appRegKey", appRegKey);
        userInfo.put("xmppLogin", xmppLoginId);
        userInfo.put("newCaApp", "com.elvania.pml.ca".equals(context.getPackageName()) ? "Y":"N");
        
        return this.processServerRequestInSyncMode(userInfo, "a1002", "s1001");
	}
	
	/**
	 * Fills the passed object and returns that same object. When row 0 exists, its code becomes
	 * the status, its otp becomes the activation code, the phone becomes the login id, and pwd
	 * becomes the password. With no row, the object is returned unchanged.
	 */
	public AppGenericData validatePhoneAndGenerateOTP(String phoneNumber, AppGenericData appGenericData) throws ApplicationException{
		Map<String, String> userInfo = new HashMap<String, String>();

        userInfo.put("phNo", phoneNumber);
        
	    ResponseVO response = this.processServerRequestInSyncMode(userInfo, "a1002", "s1482");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0){
        	rowVO = response.getTable().get(0);
        	
        	String pwd = rowVO.get("pwd");
        	String otp = rowVO.get("otp");	
        	
        	appGenericData.setStatus(rowVO.get("code"));
    		appGenericData.setActCode(otp);
    		appGenericData.setAppLoginId(phoneNumber);
    		appGenericData.setAppPassword(pwd);
        	
	    }
        return appGenericData;

	}
	
	/**
	 * Sends the phone and OTP with subapp "Y". It returns true only for status "Y" in row 0.
	 */
	public boolean resendOTP(String phoneNumber, String otp) throws ApplicationException{
		Map<String, String> userInfo = new HashMap<String, String>();

        userInfo.put("phNo", phoneNumber);
        userInfo.put("otp", otp);
        userInfo.put("subapp", "Y");
        
        ResponseVO response = this.processServerRequestInSyncMode(userInfo, "a1002", "s1483");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0)
        	rowVO = response.getTable().get(0);
        	
	    return rowVO != null ? "Y".equals(rowVO.get("status")) : false;
	}
	
	/**
	 * Sends the camera id, stream URL and request id. It returns true only for status "Y" in row
	 * 0.
	 */
	public boolean processStartCameraRequest(CameraData cameraData) throws ApplicationException{
		Map<String, String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
        paramData.put("cameraId", cameraData.getCameraId());
        paramData.put("rtspURL", cameraData.getRtspURL());
        paramData.put("requestId", cameraData.getRequestId());
        
	    ResponseVO response = processServerRequestInSyncMode(paramData, "a1019", "s1573");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0)
        	rowVO = response.getTable().get(0);
	    return rowVO != null && "Y".equals(rowVO.get("status")) ? true:false;
	}
	
	/**
	 * Same parameters as the start request, sent with the stop code. Success again needs status
	 * "Y".
	 */
	public boolean processStopCameraRequest(CameraData cameraData) throws ApplicationException{
		Map<String, String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
        paramData.put("cameraId", cameraData.getCameraId());
        paramData.put("rtspURL", cameraData.getRtspURL());
        paramData.put("requestId", cameraData.getRequestId());

		
	    ResponseVO response = processServerRequestInSyncMode(paramData, "a1019", "s1574");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0)
        	rowVO = response.getTable().get(0);
	    return rowVO != null && "Y".equals(rowVO.get("status")) ? true:false;
	}
	
	/**
	 * The response is not read. Only an ApplicationException from the request tells the caller the
	 * send failed.
	 */
	public void sendEmergencySmsFromServer(String msgString) throws ApplicationException{
		AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
		Map<String, String> paramData = createRequestObject(subscriberConfig);
        paramData.put("message", msgString);
        paramData.put("personId", String.valueOf(subscriberConfig.getSubscriberPersonId()));

        processServerRequestInSyncMode(paramData, "a1022", "s1276");
	}
	
	public void createCameraRecord(CameraData cameraData) {
		new CameraDBHandler(context).createCameraRecord(cameraData);
	}

	public ArrayList<String> getCameraNames() {
		return new CameraDBHandler(context).getCameraNames();
	}

	public ArrayList<CameraData> getCameraList() {
		return new CameraDBHandler(context).getCameraList();
	}

	public CameraData getCameraData(String selectedCamera) {
		return new CameraDBHandler(context).getCameraData(selectedCamera);
	}
	
	/**
	 * Returns whatever count the camera handler reports for the deletion.
	 */
	public long deleteCameraDatabase(){
		return new CameraDBHandler(context).deleteCameraDatabase();
	}
	
	/**
	 * Raises a ticket on the server and stores it locally with the id from row 0. The local record
	 * is created whenever a row comes back, even when the id parses to 0. The method returns true
	 * only for a positive id.
	 */
	public boolean processRaiseTicketRequest(TicketData ticketData) throws ApplicationException{
		AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
		Map<String,String> paramData = createRequestObject(subscriberConfig);
        paramData.put("sub", ticketData.getSubject());
        paramData.put("desc", ticketData.getDescription());
        paramData.put("objType", AndroidAppUtil.getObjectType(subscriberConfig));
        // A subscriber is tagged with first and last name joined by one space, so "A" and "B" give
        // "A B". Other users get their person name, or "Admin" when that name is blank.
        String userTag = AndroidAppUtil.isSubcriber(subscriberConfig) ? subscriberConfig.getSubscriberPersonFName() + " " + subscriberConfig.getSubscriberPersonLName() : (AppUtil.isNotBlank(subscriberConfig.getSubscriberPersonName()) ? subscriberConfig.getSubscriberPersonName():"Admin");
		paramData.put("usrTag", userTag);

		
	    ResponseVO response = processServerRequestInSyncMode(paramData, "a1011", "s1595");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0)
        	rowVO = response.getTable().get(0);
        
        if (rowVO != null){
        	int ticketId = AppUtil.parseInt(rowVO.get("id"));
        	ticketData.setTicketId(ticketId);
        	createTicketRecord(ticketData);
        	
        	return ticketId > 0;
        }
        
        return false;
	}

	/**
	 * Updates the ticket on the server only; updateTicket changes the local copy. It returns true
	 * when row 0 carries a positive id.
	 */
	public boolean processUpdateTicket(TicketData ticketData) throws ApplicationException {
		Map<String,String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
        paramData.put("sub", ticketData.getSubject());
        paramData.put("desc", ticketData.getDescription());
        paramData.put("ticketId", String.valueOf(ticketData.getTicketId()));
		
	    ResponseVO response = processServerRequestInSyncMode(paramData, "a1011", "s1602");
	    RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0)
        	rowVO = response.getTable().get(0);
        
        if (rowVO != null){
        	int ticketId = AppUtil.parseInt(rowVO.get("id"));
        	return ticketId > 0;
        }
	    
		return false;
	}
	
	public void createTicketRecord(TicketData ticketData) {
		new TicketDBHandler(context).createTicketRecord(ticketData);
	}
	public ArrayList<TicketData> getTicketList() {
		return new TicketDBHandler(context).getTicketList();
	}
	public void updateTicket(TicketData ticketData){
		new TicketDBHandler(context).updateTicket(ticketData);
	}
	/**
	 * Lets getTicketListFromServer choose between updating an existing ticket and creating a new
	 * one.
	 */
	public boolean isDataAvailable(int id){
		return new TicketDBHandler(context).isDataAvailable(id);
	}
	public TicketData getTicketData(int ticketId){
		return new TicketDBHandler(context).getTicketData(ticketId);
	}
	public long deleteTicketDatabase(){
		return new TicketDBHandler(context).deleteTicketDatabase();
	}
	/**
	 * Downloads tickets changed since the given time and upserts them by id. Row 0 maps each
	 * ticket id to "~"-separated subject, description, resolution, created time and status. It
	 * returns true once all entries are processed, including an empty table. It returns false on
	 * any exception, and tickets written before the failure stay stored.
	 */
	public boolean getTicketListFromServer(long updatedSinceMilli) {
		try {
			AppGenericData subscriberConfig = PMLAppCache.getSubscriberConfig(context);
			Map<String, String> paramData = createRequestObject(subscriberConfig);
			paramData.put("uTime", String.valueOf(updatedSinceMilli));
			paramData.put("objType", AndroidAppUtil.getObjectType(subscriberConfig));
			ResponseVO response = processServerRequestInSyncMode(paramData, "a1011", "s1601");
			TableVO table = response.getTable();
			if (!table.isEmpty()) {
				RowVO rowVO = table.getRow(0);
				Iterator<String> it = rowVO.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String infoStr = rowVO.get(key);
					String[] info = infoStr.split("~");

					TicketData ticketData = new TicketData();
					ticketData.setTicketId(AppUtil.parseInt(key));
					// The three text fields are URL-decoded as UTF-8, so "Bus%20late" or
					// "Bus+late" becomes "Bus late". If any decode throws, all three fields are
					// reset to their raw text, including those already decoded.
					try {
						ticketData.setSubject(URLDecoder.decode(info[0], "UTF-8"));
						ticketData.setDescription(URLDecoder.decode(info[1], "UTF-8"));
						ticketData.setResolution(URLDecoder.decode(info[2], "UTF-8"));
					}catch (Exception e) {
						ticketData.setSubject(info[0]);
						ticketData.setDescription(info[1]);
						ticketData.setResolution(info[2]);
					}
					ticketData.setCreatedTime(AppUtil.parseLong(info[3]));
					ticketData.setTicketStatus(info[4]);

					if (isDataAvailable(ticketData.getTicketId())){
						updateTicket(ticketData);
					} else {
						createTicketRecord(ticketData);
					}
				}
			}
			return true;
		}catch (Exception e){
			return false;
		}
	}
	/**
	 * Sends the new registration token. It returns true whenever row 0 exists, without checking
	 * any status field.
	 */
	public boolean processUpdateAppRegKey(String appToken) throws ApplicationException{
		Map<String,String> paramData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
        paramData.put("key", appToken);

        ResponseVO response = processServerRequestInSyncMode(paramData, "a1002", "s1609");
        RowVO rowVO = null;
        if (response!= null && response.getTable() != null && response.getTable().size() > 0)
        	rowVO = response.getTable().get(0);
        
        return rowVO != null;
	}

}
