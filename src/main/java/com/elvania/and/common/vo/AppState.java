/*
 * Holds the app's changing runtime state in private fields with plain getters and setters; its
 * only logic is the no-argument constructor that sets starting values. Most flags start as "N",
 * but showHelpDialog, notificationSound and pwdEncrypted start as "Y". Counters, times, ids and
 * coordinates start at zero, text fields start at "", and no string field starts as null.
 */
package com.elvania.and.common.vo;

public class AppState {

    /**
     * Fields without an initializer get their starting value only from the constructor. Those with
     * one are set first by the initializer and then again by the constructor.
     */
    private String emergencyInProgress;
    private long lastActivityTime;
    private int currentRouteId;
    private String showHelpDialog;
    private String attendantPhoneNo;
    private String notificationSound;
    private long lastXmppMsgTime;
    private String lastXmppMsg;
    private long lastLocId;
    private String pwdEncrypted;
    private double tripBaseLat;
    private double tripBaseLng;
    private long createDateTime = 0;
    private String antiTheftMode = "N";
    private double refreshRequiredStatus = 0;
    private String appVersionChanged = "N";
    private int currentAppVersionCode = 0;
    private String customRingtoneUri = "";
    private long notifChannelId = 0;
    
    /**
     * The constructor does not touch lastNotifSyncTime or appRegKey, so they keep the Java default
     * 0 and the initializer value "" respectively.
     */
    private long lastNotifSyncTime;
	private String appRegKey = "";
    
    /**
     * Runs after every field initializer, so for a field set in both places, such as
     * antiTheftMode, the constructor's value is the one that remains. Changing such a default
     * therefore means changing it here.
     */
    public AppState() {
    	createDateTime = 0;
        emergencyInProgress = "N";
        currentRouteId = 0;
        showHelpDialog = "Y";
        attendantPhoneNo = "";
        notificationSound = "Y";
        lastXmppMsgTime = 0;
        lastXmppMsg = "";
        lastLocId = 0;
        pwdEncrypted = "Y";
        tripBaseLat = 0;
        tripBaseLng = 0;
        antiTheftMode = "N";
        refreshRequiredStatus = 0;
        appVersionChanged = "N"; 
        currentAppVersionCode = 0;
        customRingtoneUri = "";
        notifChannelId = 0;
    }
    
    public double getRefreshRequiredStatus() {
		return refreshRequiredStatus;
	}
	public void setRefreshRequiredStatus(double refreshRequiredStatus) {
		this.refreshRequiredStatus = refreshRequiredStatus;
	}

	public String getAntiTheftMode() {
		return antiTheftMode;
	}

	public void setAntiTheftMode(String antiTheftMode) {
		this.antiTheftMode = antiTheftMode;
	}

	public long getLastNotifSyncTime() {
		return lastNotifSyncTime;
	}
	public void setLastNotifSyncTime(long lastNotifSyncTime) {
		this.lastNotifSyncTime = lastNotifSyncTime;
	}

	public String getAppRegKey() {
		return appRegKey;
	}

	/**
	 * Separate from the appRegKey in AppGenericData; updating one leaves the other unchanged.
	 */
	public void setAppRegKey(String appRegKey) {
		this.appRegKey = appRegKey;
	}

	public long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(long createDateTime) {
		this.createDateTime = createDateTime;
	}

	public String getAppVersionChanged() {
        return appVersionChanged;
    }

    public void setAppVersionChanged(String appVersionChanged) {
        this.appVersionChanged = appVersionChanged;
    }

    public String getEmergencyInProgress() {
        return emergencyInProgress;
    }
    public void setEmergencyInProgress(String emergencyInProgress) {
        this.emergencyInProgress = emergencyInProgress;
    }
    public int getCurrentRouteId() {
        return currentRouteId;
    }
    public void setCurrentRouteId(int currentRouteId) {
        this.currentRouteId = currentRouteId;
    }
    public String getShowHelpDialog() {
        return showHelpDialog;
    }
    public void setShowHelpDialog(String showHelpDialog) {
        this.showHelpDialog = showHelpDialog;
    }
    public String getAttendantPhoneNo() {
        return attendantPhoneNo;
    }
    public void setAttendantPhoneNo(String attendantPhoneNo) {
        this.attendantPhoneNo = attendantPhoneNo;
    }
    public String getNotificationSound() {
        return notificationSound;
    }
    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }
	public long getLastXmppMsgTime() {
		return lastXmppMsgTime;
	}
	public void setLastXmppMsgTime(long lastXmppMsgTime) {
		this.lastXmppMsgTime = lastXmppMsgTime;
	}
	public String getLastXmppMsg() {
		return lastXmppMsg;
	}
	public void setLastXmppMsg(String lastXmppMsg) {
		this.lastXmppMsg = lastXmppMsg;
	}

	public long getLastLocId() {
		return lastLocId;
	}

	public void setLastLocId(long lastLocId) {
		this.lastLocId = lastLocId;
	}

	/**
	 * Declared among the methods but still set to "N" before the constructor body runs, because
	 * Java runs all field initializers first wherever they appear. The constructor does not set
	 * it.
	 */
	private String powerBtnEmergency = "N";

    public String getPowerBtnEmergency() {
		return powerBtnEmergency;
	}

	public void setPowerBtnEmergency(String powerBtnEmergency) {
		this.powerBtnEmergency = powerBtnEmergency;
	}

	public String getPwdEncrypted() {
		return pwdEncrypted;
	}

	/**
	 * The constructor starts this flag as "Y"; the setter only records the string and does not
	 * encrypt or decode anything.
	 */
	public void setPwdEncrypted(String pwdEncrypted) {
		this.pwdEncrypted = pwdEncrypted;
	}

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

	public long getLastActivityTime() {
		return lastActivityTime;
	}

	/**
	 * lastActivityTime has neither an initializer nor a constructor assignment, so it reads 0
	 * until set.
	 */
	public void setLastActivityTime(long lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	public int getCurrentAppVersionCode() {
		return currentAppVersionCode;
	}

	public void setCurrentAppVersionCode(int currentAppVersionCode) {
		this.currentAppVersionCode = currentAppVersionCode;
	}

	public String getCustomRingtoneUri() {
		return customRingtoneUri;
	}

	public void setCustomRingtoneUri(String customRingtoneUri) {
		this.customRingtoneUri = customRingtoneUri;
	}

	public long getNotifChannelId() {
		return notifChannelId;
	}

	public void setNotifChannelId(long notifChannelId) {
		this.notifChannelId = notifChannelId;
	}
	
	
	
}
