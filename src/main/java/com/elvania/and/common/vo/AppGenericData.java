/*
 * Holds one flat set of settings, feature switches, account details and coordinates as private
 * fields. Every field has one getter that returns it and one setter that overwrites it, with no
 * checks, conversion or link between fields. Data enters only through the setters and leaves
 * through the getters, so the only order that matters is setting a value before reading it.
 * Sixteen string fields start as "N", "" or "JAVA"; the other strings start as null and every
 * number starts at zero. It extends CommonData and so also inherits whatever that type declares.
 */
package com.elvania.and.common.vo;

public class AppGenericData extends CommonData {

	/**
	 * These numeric settings have no initializer, so they read 0 (or 0.0) until set. A zero passed
	 * in by a caller looks the same as a value never set, and the setters accept negative numbers
	 * too.
	 */
	private float maxDistForVehicleSearch;
	private float proximityAlertDist;
	private float locCaptureFreq;
	private int cleanupAccurecy;
	private int cleanupSatCount;
	private int forceUpgradeVersion;
	
	/**
	 * From here on, a String field with no initializer is null until its setter runs, so calling
	 * equals or length on it directly throws a NullPointerException. Putting the literal first, as
	 * in "Y".equals(getUserType()), avoids that.
	 */
	private String userType;
	private String serverUrl;
	private String appLoginId;
	/**
	 * Stored and returned as the exact String passed in; this class does no encoding or masking of
	 * it.
	 */
	private String appPassword;
	/**
	 * Starts as "" so it is not null unless a caller sets null. AppState declares its own
	 * appRegKey, and setting one does not change the other.
	 */
	private String appRegKey = "";
	private String xmppLoginId = "";
	private String debugMode;
	private String communicationModule;
	private String showPhotosToSub;
	/**
	 * routeId is separate from AppState.currentRouteId; neither class copies one into the other.
	 */
	private int routeId;
	private int mapColor;
	private int carrierId;
	
	private String emergencyContact;
	private String facilityName;
	private int userId;
	private String linkedCarrierName;
	private int vehicleId;	
	private String organizationType;
	private String instantLocPlottingSubApp;
	/**
	 * Each coordinate is a separate double defaulting to 0.0, so moving a point takes two setter
	 * calls. A point that was never set reads as (0.0, 0.0).
	 */
	private double busLat;
	private double busLng;
	private double subLat;
	private double subLng;
	
	private String dateTimeFormat;
	private String alternateBusinessPhone;
	private String businessPhone;
	private int subAppLocPollingFreq;
	
	//Active hours of Subscriber
	private int startTrackHr;
	/**
	 * Together with startTrackHr above, these hold a start and an end time as separate hour and
	 * minute ints. Nothing here checks their range or that the end comes after the start, so an
	 * end of 6:00 with a start of 18:00 is stored as is.
	 */
	private int endTrackHr;
	private int startTrackMin;
	private int endTrackMin;
	
	/**
	 * Plain long values, 0 until set; no conversion between these and the hour and minute fields
	 * above happens here.
	 */
	private long actStartTime;
	private long actEndTime;
	private int subscriberPersonId;
	private String etaSupport = "N";
	/**
	 * The full name is its own field and is not built from subscriberPersonFName and
	 * subscriberPersonLName below. Setting the first and last names leaves this one unchanged.
	 */
	private String subscriberPersonName = "";
	private String subscriberPersonPhone = "";
	private String speedReporting;
	private String saturdayTracking;
	private String sundayTracking;
	private String featureGeofence;
	/**
	 * Starts as "JAVA" rather than null, so a caller that never sets it still reads that text.
	 */
	private String imageUploadType = "JAVA";
	private String readOnlySubscriber;
	private String groupSub;
	private String subscriberPersonFName = "";
	private String subscriberPersonLName = "";
	private String etsBusinessType;
	
	/**
	 * These five switches start as "N", so they read that value, not null, until a setter replaces
	 * them. Other feature fields further down have no initializer and start as null.
	 */
	private String featureImmobilization = "N";
	private String featureFees= "N";
	private String featureFuelMgmt= "N";
	private String featureDocCompliance= "N";
	private String featureVehMaintenance= "N";
	
	/**
	 * actCode starts as "", and no method here ties it to actStartTime or actEndTime.
	 */
	private String actCode = "";
	private String userMode;
	private String allowSubAttendance;
	private int etaNotificationConfig;
	private String featureScheduling;	
	private String roleId;
	private String featureInquiry;
	
	/**
	 * isHttps and fileProcessingUrl have defaults while serverUrl above starts as null. Nothing
	 * here builds an address from them or checks their format.
	 */
	private String isHttps = "N";
	private String fileProcessingUrl = "";
	private String timeZoneProp;
	private String featureLocTracking;
	private String featureImgTracking;
	private String forceAppMsg;
	private String featurePickupDrop;
	private String featureEmergency;
	private String featurePmtRecovery;
	private String featureXmpp;
	private String featureSmsComm;
	private String featureVisitReporting;
	private String marketMember;
	
	/**
	 * The last three strings have no default and stay null until set.
	 */
	private String subAppView;
	private String useWebSocket;
	private String otpBasedAttendance;
	
	public float getMaxDistForVehicleSearch() {
		return maxDistForVehicleSearch;
	}
	/**
	 * Like every setter in this class, it overwrites the field with the argument and returns
	 * nothing, so a later call simply replaces an earlier one.
	 */
	public void setMaxDistForVehicleSearch(float maxDistForVehicleSearch) {
		this.maxDistForVehicleSearch = maxDistForVehicleSearch;
	}
	public String getFeatureFees() {
		return featureFees;
	}
	public void setFeatureFees(String featureFees) {
		this.featureFees = featureFees;
	}
	public String getEtsBusinessType() {
		return etsBusinessType;
	}
	public void setEtsBusinessType(String etsBusinessType) {
		this.etsBusinessType = etsBusinessType;
	}
	public String getFeatureImmobilization() {
		return featureImmobilization;
	}
	/**
	 * Passing null here replaces the "N" default, after which the getter returns null.
	 */
	public void setFeatureImmobilization(String featureImmobilization) {
		this.featureImmobilization = featureImmobilization;
	}
	public int getSubAppLocPollingFreq() {
		return subAppLocPollingFreq;
	}
	public void setSubAppLocPollingFreq(int subAppLocPollingFreq) {
		this.subAppLocPollingFreq = subAppLocPollingFreq;
	}
	public String getInstantLocPlottingSubApp() {
		return instantLocPlottingSubApp;
	}
	public void setInstantLocPlottingSubApp(String instantLocPlottingSubApp) {
		this.instantLocPlottingSubApp = instantLocPlottingSubApp;
	}
	public String getFeatureScheduling() {
		return featureScheduling;
	}
	public void setFeatureScheduling(String featureScheduling) {
		this.featureScheduling = featureScheduling;
	}
	public float getProximityAlertDist() {
		return proximityAlertDist;
	}
	public void setProximityAlertDist(float proximityAlertDist) {
		this.proximityAlertDist = proximityAlertDist;
	}
	public String getGroupSub() {
		return groupSub;
	}
	public void setGroupSub(String groupSub) {
		this.groupSub = groupSub;
	}
	public String getReadOnlySubscriber() {
		return readOnlySubscriber;
	}
	public void setReadOnlySubscriber(String readOnlySubscriber) {
		this.readOnlySubscriber = readOnlySubscriber;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public int getEtaNotificationConfig() {
		return etaNotificationConfig;
	}
	public void setEtaNotificationConfig(int etaNotificationConfig) {
		this.etaNotificationConfig = etaNotificationConfig;
	}
	public String getEtaSupport() {
		return etaSupport;
	}
	public void setEtaSupport(String etaSupport) {
		this.etaSupport = etaSupport;
	}
	public double getSubLat() {
		return subLat;
	}
	public void setSubLat(double subLat) {
		this.subLat = subLat;
	}
	public double getSubLng() {
		return subLng;
	}
	public void setSubLng(double subLng) {
		this.subLng = subLng;
	}
	public float getLocCaptureFreq() {
		return locCaptureFreq;
	}
	public void setLocCaptureFreq(float locCaptureFreq) {
		this.locCaptureFreq = locCaptureFreq;
	}
	public String getSubscriberPersonFName() {
		return subscriberPersonFName;
	}
	/**
	 * Updates only the first-name field; subscriberPersonName keeps whatever it held before.
	 */
	public void setSubscriberPersonFName(String subscriberPersonFName) {
		this.subscriberPersonFName = subscriberPersonFName;
	}
	public String getSubscriberPersonLName() {
		return subscriberPersonLName;
	}
	public void setSubscriberPersonLName(String subscriberPersonLName) {
		this.subscriberPersonLName = subscriberPersonLName;
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	public String getForceAppMsg() {
		return forceAppMsg;
	}
	public void setForceAppMsg(String forceAppMsg) {
		this.forceAppMsg = forceAppMsg;
	}
	/**
	 * Returns the stored int as is; no comparison with any version number happens here.
	 */
	public int getForceUpgradeVersion() {
		return forceUpgradeVersion;
	}
	public void setForceUpgradeVersion(int forceUpgradeVersion) {
		this.forceUpgradeVersion = forceUpgradeVersion;
	}
	public String getIsHttps() {
		return isHttps;
	}

	public void setIsHttps(String isHttps) {
		this.isHttps = isHttps;
	}

	public String getAllowSubAttendance() {
		return allowSubAttendance;
	}

	public void setAllowSubAttendance(String allowSubAttendance) {
		this.allowSubAttendance = allowSubAttendance;
	}

	public String getSubscriberPersonName() {
		return subscriberPersonName;
	}

	/**
	 * Sets the full name alone; the first and last name fields are not split out of it.
	 */
	public void setSubscriberPersonName(String subscriberPersonName) {
		this.subscriberPersonName = subscriberPersonName;
	}

	public String getXmppLoginId() {
		return xmppLoginId;
	}

	public void setXmppLoginId(String xmppLoginId) {
		this.xmppLoginId = xmppLoginId;
	}

	public String getFeatureXmpp() {
		return featureXmpp;
	}

	public void setFeatureXmpp(String featureXmpp) {
		this.featureXmpp = featureXmpp;
	}

	public String getFeatureSmsComm() {
		return featureSmsComm;
	}

	public void setFeatureSmsComm(String featureSmsComm) {
		this.featureSmsComm = featureSmsComm;
	}

	public String getShowPhotosToSub() {
		return showPhotosToSub;
	}

	public void setShowPhotosToSub(String showPhotosToSub) {
		this.showPhotosToSub = showPhotosToSub;
	}

	public String getSubscriberPersonPhone() {
		return subscriberPersonPhone;
	}

	public void setSubscriberPersonPhone(String subscriberPersonPhone) {
		this.subscriberPersonPhone = subscriberPersonPhone;
	}

	public String getFeatureVisitReporting() {
		return featureVisitReporting;
	}

	public void setFeatureVisitReporting(String featureVisitReporting) {
		this.featureVisitReporting = featureVisitReporting;
	}

	public String getLinkedCarrierName() {
		return linkedCarrierName;
	}

	public void setLinkedCarrierName(String linkedCarrierName) {
		this.linkedCarrierName = linkedCarrierName;
	}

	public int getMapColor() {
		return mapColor;
	}

	public void setMapColor(int mapColor) {
		this.mapColor = mapColor;
	}

	public String getMarketMember() {
		return marketMember;
	}

	public void setMarketMember(String marketMember) {
		this.marketMember = marketMember;
	}

	public String getEmergencyContact() {
		return emergencyContact;
	}

	public void setEmergencyContact(String emergencyContact) {
		this.emergencyContact = emergencyContact;
	}

	public int getCleanupAccurecy() {
		return cleanupAccurecy;
	}

	public void setCleanupAccurecy(int cleanupAccurecy) {
		this.cleanupAccurecy = cleanupAccurecy;
	}

	public int getCleanupSatCount() {
		return cleanupSatCount;
	}

	public void setCleanupSatCount(int cleanupSatCount) {
		this.cleanupSatCount = cleanupSatCount;
	}

	public String getFeatureInquiry() {
		return featureInquiry;
	}

	public void setFeatureInquiry(String featureInquiry) {
		this.featureInquiry = featureInquiry;
	}

	public int getSubscriberPersonId() {
		return subscriberPersonId;
	}

	public void setSubscriberPersonId(int subscriberPersonId) {
		this.subscriberPersonId = subscriberPersonId;
	}
	
	public String getSaturdayTracking() {
		return saturdayTracking;
	}

	public void setSaturdayTracking(String saturdayTracking) {
		this.saturdayTracking = saturdayTracking;
	}

	public String getSundayTracking() {
		return sundayTracking;
	}

	public void setSundayTracking(String sundayTracking) {
		this.sundayTracking = sundayTracking;
	}

	public String getAppRegKey() {
		return appRegKey;
	}

	/**
	 * Overwrites only this object's key; an AppState key set elsewhere stays as it was.
	 */
	public void setAppRegKey(String appRegKey) {
		this.appRegKey = appRegKey;
	}
	
	public double getBusLat() {
		return busLat;
	}
	/**
	 * Sets the latitude alone; call setBusLng too, or the pair mixes an old value with a new one.
	 */
	public void setBusLat(double busLat) {
		this.busLat = busLat;
	}
	public double getBusLng() {
		return busLng;
	}
	public void setBusLng(double busLng) {
		this.busLng = busLng;
	}
	
	public String getFeatureGeofence() {
		return featureGeofence;
	}

	public void setFeatureGeofence(String featureGeofence) {
		this.featureGeofence = featureGeofence;
	}
	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	
	public String getDateTimeFormat() {
		return dateTimeFormat;
	}

	public void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}
	
	public String getFeatureLocTracking() {
		return featureLocTracking;
	}

	public void setFeatureLocTracking(String featureLocTracking) {
		this.featureLocTracking = featureLocTracking;
	}
	
	public String getFeatureImgTracking() {
		return featureImgTracking;
	}

	public void setFeatureImgTracking(String featureImgTracking) {
		this.featureImgTracking = featureImgTracking;
	}
	
	public String getFeaturePickupDrop() {
		return featurePickupDrop;
	}
	
	public void setFeaturePickupDrop(String featurePickupDrop) {
		this.featurePickupDrop = featurePickupDrop;
	}
	
	public String getFeatureEmergency() {
		return featureEmergency;
	}

	public void setFeatureEmergency(String featureEmergency) {
		this.featureEmergency = featureEmergency;
	}	
	
	public String getFeaturePmtRecovery() {
		return featurePmtRecovery;
	}

	public void setFeaturePmtRecovery(String featurePmtRecovery) {
		this.featurePmtRecovery = featurePmtRecovery;
	}	

	public String getAlternateBusinessPhone() {
		return alternateBusinessPhone;
	}

	public void setAlternateBusinessPhone(String alternateBusinessPhone) {
		this.alternateBusinessPhone = alternateBusinessPhone;
	}
	
	public String getSpeedReporting() {
		return speedReporting;
	}

	public void setSpeedReporting(String speedReporting) {
		this.speedReporting = speedReporting;
	}

	public String getTimeZoneProp() {
		return timeZoneProp;
	}

	public void setTimeZoneProp(String timeZoneProp) {
		this.timeZoneProp = timeZoneProp;
	}
	
	public String getCommunicationModule() {
		return communicationModule;
	}

	public void setCommunicationModule(String communicationModule) {
		this.communicationModule = communicationModule;
	}
	

	public String getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}

	public String getActCode() {
		return actCode;
	}

	public void setActCode(String actCode) {
		this.actCode = actCode;
	}

	public long getActEndTime() {
		return actEndTime;
	}

	/**
	 * Stores the long as given without checking it against actStartTime.
	 */
	public void setActEndTime(long actEndTime) {
		this.actEndTime = actEndTime;
	}

	public long getActStartTime() {
		return actStartTime;
	}

	public void setActStartTime(long actStartTime) {
		this.actStartTime = actStartTime;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getFacilityName() {
		return facilityName;
	}

	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}
	
	public int getCarrierId() {
		return carrierId;
	}
	public void setCarrierId(int carrierId) {
		this.carrierId = carrierId;
	}
	
	public String getOrganizationType() {
		return organizationType;
	}

	public void setOrganizationType(String organizationType) {
		this.organizationType = organizationType;
	}
	
	public String getBusinessPhone() {
		return businessPhone;
	}

	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}
	
	public int getStartTrackHr() {
		return startTrackHr;
	}
	/**
	 * Accepts any int, including negative values or values above 23, with no clamping.
	 */
	public void setStartTrackHr(int startTrackHr) {
		this.startTrackHr = startTrackHr;
	}
	public int getEndTrackHr() {
		return endTrackHr;
	}
	public void setEndTrackHr(int endTrackHr) {
		this.endTrackHr = endTrackHr;
	}
	public int getStartTrackMin() {
		return startTrackMin;
	}
	public void setStartTrackMin(int startTrackMin) {
		this.startTrackMin = startTrackMin;
	}
	public int getEndTrackMin() {
		return endTrackMin;
	}
	public void setEndTrackMin(int endTrackMin) {
		this.endTrackMin = endTrackMin;
	}	
	
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	
	public String getAppLoginId() {
		return appLoginId;
	}
	public void setAppLoginId(String appLoginId) {
		this.appLoginId = appLoginId;
	}
	public String getAppPassword() {
		return appPassword;
	}
	/**
	 * Keeps the reference it is given, so getAppPassword returns that same String object.
	 */
	public void setAppPassword(String appPassword) {
		this.appPassword = appPassword;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public String getFeatureFuelMgmt() {
		return featureFuelMgmt;
	}
	public void setFeatureFuelMgmt(String featureFuelMgmt) {
		this.featureFuelMgmt = featureFuelMgmt;
	}
	
	public String getFeatureDocCompliance() {
		return featureDocCompliance;
	}
	public void setFeatureDocCompliance(String featureDocCompliance) {
		this.featureDocCompliance = featureDocCompliance;
	}
	
	public String getFeatureVehMaintenance() {
		return featureVehMaintenance;
	}
	public void setFeatureVehMaintenance(String featureVehMaintenance) {
		this.featureVehMaintenance = featureVehMaintenance;
	}
	public String getFileProcessingUrl() {
		return fileProcessingUrl;
	}
	public void setFileProcessingUrl(String fileProcessingUrl) {
		this.fileProcessingUrl = fileProcessingUrl;
	}

	public String getImageUploadType() {
		return imageUploadType;
	}
	/**
	 * A null argument replaces the "JAVA" default, and the getter then returns null.
	 */
	public void setImageUploadType(String imageUploadType) {
		this.imageUploadType = imageUploadType;
	}

	public String getUserMode() {
		return userMode;
	}

	public void setUserMode(String userMode) {
		this.userMode = userMode;
	}

	public String getOtpBasedAttendance() {
		return otpBasedAttendance;
	}

	public void setOtpBasedAttendance(String otpBasedAttendance) {
		this.otpBasedAttendance = otpBasedAttendance;
	}

	public String getUseWebSocket() {
		return useWebSocket;
	}

	public void setUseWebSocket(String useWebSocket) {
		this.useWebSocket = useWebSocket;
	}
	
	public String getSubAppView() {
		return subAppView;
	}

	/**
	 * All fields are private, so a field added to this class can only be reached from outside
	 * through a getter and setter of its own.
	 */
	public void setSubAppView(String subAppView) {
		this.subAppView = subAppView;
	}

	
}
