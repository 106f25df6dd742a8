/*
 * Stores the app's runtime state in the APP_STATE_DATA SQLite table and maps it to and from an
 * AppState object. onCreate builds the full schema for new databases, and onUpgrade adds, version
 * by version, the columns older databases lack, so both paths end with the same column set.
 * createAppState inserts a row, getAppState reads back the first row found, and the update methods
 * rewrite one column each through two private helpers. Every public operation opens the connection
 * itself and closes or releases it in a finally block, so callers need not open it first.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.AppState;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.Date;

/**
 * Uses the context field, the DB_VERSION constants and the openDBConnection, closeDBConnection,
 * releaseResources and execSQL helpers from CommonDBHandler.
 */
public class AppStateDBHandler extends CommonDBHandler {

	/**
	 * Public so other code can name the table; TABLE_DDL repeats the literal, so a rename must
	 * change both.
	 */
	public static final String TABLE_NAME  = "APP_STATE_DATA";
	/**
	 * Prefix for every error message this class logs.
	 */
	private static final String CLASS_ID = "AppStateDBHandler";

	/**
	 * Schema for fresh databases only; every column here must also be added by an onUpgrade block,
	 * or on upgraded databases getColumnIndex in getAppState returns -1 for it. There is no key or
	 * constraint, so nothing limits the table to one row.
	 */
	private static final String TABLE_DDL = "CREATE TABLE APP_STATE_DATA (" + 
	"TRIP_ID INTEGER,"+
	"CAMERA_ID INTEGER,"+
	"APP_STATE TEXT,"+
	"EVENT_STATE INTEGER,"+
	"ROUTE_POINT_LAST_SEQ INTEGER,"+
	"LAST_CAP_LOC LONG,"+
	"LAST_CAP_LAT DOUBLE,"+
	"LAST_CAP_LNG DOUBLE,"+
	"LAST_CAP_ACCURACY FLOAT,"+
	"LAST_CAP_NO_OF_SAT INTEGER,"+
	"LAST_CAP_PROVIDER TEXT,"+
	"LAST_CAP_RESTART_TIME LONG,"+
	"LAST_NON_ZERO_SPEED_LOC_TIME LONG,"+
	"HALT_ALERT_SENT_STATUS TEXT,"+
	"ROUTE_GEOFENCE_STATUS TEXT,"+
	"APP_VERSION_CHANGED TEXT,"+
	"GEOFENCE_FAIL_TIME LONG,"+
	"PROVIDER_DISABLE_STATUS TEXT,"+
	"INTERNET_USAGE_START LONG,"+
	"INTERNET_USAGE_UNSENT LONG,"+
	"INTERNET_USAGE_BASE LONG,"+
	"NETWORK_PROVIDER_DISABLE_STATUS TEXT,"+
	"CREATED_DATE LONG,"+
	"APPWATCH_SERVICE_COUNTER INTEGER,"+
	"BATTERY_NOTIF_SENT_TIME LONG,"+
	"EMERGENCY_IN_PROGRESS TEXT,"+
	"POWER_DISCONNECT_TIME LONG,"+
	"CURRENT_ROUTE_ID INTEGER,"+
	"ADHOC_IMAGE_CAPTURE_COUNT INTEGER,"+
	"PICKUP_DROP_ACTION_TIME LONG,"+
	"LAST_RESTART_TIME_INT_UNVLBL LONG,"+
	"LAST_INT_AVLBL_TIME LONG,"+
	"DEV_RESTART_NO_LOC LONG,"+
	"SHOW_HELP TEXT,"+
	"ATTENDANT_PHONE_NO TEXT,"+
	"ON_POWER_NOTF_SENT_TIME LONG,"+
	"IS_TRACKING_SUSPENDED TEXT,"+
	"NOTIFICATION_SOUND TEXT,"+
	"LAST_XMPP_MSG_TIME LONG,"+
	"LAST_XMPP_MSG TEXT,"+
	"IMAGE_FAILURE_COUNT INTEGER,"+
	"LAST_LOC_ID LONG,"+
	"LAST_TRP_ACCPT_NOTIF_TIME LONG,"+
	"FIRST_TRIP_TIME LONG,"+
	"LAST_AUDIT_SENT_TIME LONG,"	+
	"PICKUP_END_TRIGGER_TIME LONG,"+
	"POWER_BTN_EMERGENCY TEXT,"+
	"LAST_LOC_SPEED FLOAT,"+
	"LAST_ATTN_TIME LONG,"+
	"DRIVER_MODE TEXT,"+
	"PWD_ENCRYPTED TEXT,"+
	"TRIP_BASE_LAT DOUBLE,"+
	"ANTI_THEFT_MODE TEXT,"+
	"TRIP_BASE_LNG DOUBLE,"+
	"ONGOING_VISIT LONG,"+
	"SPEED_ALERT_SENT_STATUS TEXT,"+ 
	"CURRENT_APP_VERSION_CODE INTEGER,"+ 
	"CUSTOM_RINGTONE_URI TEXT,"+
	"NOTIF_CHANNEL_ID LONG)";

	public AppStateDBHandler(Context context) {
		super(context);
	}

	/**
	 * Runs only when the database is first created, so the table gets every column at once and
	 * none of the ALTER statements apply.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_DDL);
	}

	/**
	 * The checks are separate ifs, not else-ifs, so an old database runs every block whose
	 * constant is above oldVersion, top to bottom. For example, if oldVersion is at least
	 * DB_VERSION_75 and every earlier constant but below DB_VERSION_81 and DB_VERSION_83, only the
	 * last two blocks run, adding CURRENT_APP_VERSION_CODE, CUSTOM_RINGTONE_URI and
	 * NOTIF_CHANNEL_ID.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		// A new column needs both an entry in TABLE_DDL and a new block here under a new version
		// constant; SQLite rejects ADD COLUMN for a name the table already has.
		if(oldVersion<DB_VERSION_9){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN NETWORK_PROVIDER_DISABLE_STATUS TEXT");
		}
		if(oldVersion<DB_VERSION_10){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN SPEED_ALERT_SENT_STATUS TEXT");
		}	
		if(oldVersion<DB_VERSION_11){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN EMERGENCY_IN_PROGRESS TEXT");
		}
		if(oldVersion<DB_VERSION_12){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN BATTERY_NOTIF_SENT_TIME LONG");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN APPWATCH_SERVICE_COUNTER INTEGER");
		}
		if(oldVersion<DB_VERSION_24){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN POWER_DISCONNECT_TIME LONG");
		}
		if(oldVersion<DB_VERSION_26){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN CURRENT_ROUTE_ID INTEGER");
		}
		if(oldVersion<DB_VERSION_27){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN ADHOC_IMAGE_CAPTURE_COUNT INTEGER");
		}
		if(oldVersion<DB_VERSION_28){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN PICKUP_DROP_ACTION_TIME LONG");
		}
		if(oldVersion<DB_VERSION_29){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN LAST_RESTART_TIME_INT_UNVLBL LONG");
		}
		if(oldVersion<DB_VERSION_31){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN LAST_INT_AVLBL_TIME LONG");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN DEV_RESTART_NO_LOC LONG");
		}
		// SQLite accepts ADD with or without the COLUMN keyword, so these statements work the same
		// as the earlier ADD COLUMN form.
		if(oldVersion<DB_VERSION_34){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD ATTENDANT_PHONE_NO TEXT");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD SHOW_HELP TEXT");
		}
		if(oldVersion<DB_VERSION_40){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD ON_POWER_NOTF_SENT_TIME LONG");
		}
		if(oldVersion<DB_VERSION_44){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD IS_TRACKING_SUSPENDED TEXT");
		}
		if(oldVersion<DB_VERSION_45){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD NOTIFICATION_SOUND TEXT");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_XMPP_MSG_TIME LONG");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_XMPP_MSG TEXT");
		}
		if(oldVersion<DB_VERSION_50){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD IMAGE_FAILURE_COUNT INTEGER");
		}
		if(oldVersion<DB_VERSION_55){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_LOC_ID LONG");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_TRP_ACCPT_NOTIF_TIME LONG");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD FIRST_TRIP_TIME LONG");
		}
		if(oldVersion<DB_VERSION_56){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_AUDIT_SENT_TIME LONG");
		}
		if(oldVersion<DB_VERSION_57){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD PICKUP_END_TRIGGER_TIME LONG");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD POWER_BTN_EMERGENCY TEXT");
		}
		if(oldVersion<DB_VERSION_59){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_LOC_SPEED FLOAT");
		}
		if(oldVersion<DB_VERSION_60){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_ATTN_TIME LONG");
		}
		if(oldVersion<DB_VERSION_61){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD DRIVER_MODE TEXT");
		}
		if(oldVersion<DB_VERSION_63){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD PWD_ENCRYPTED TEXT");
		}	
		if(oldVersion<DB_VERSION_65){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD TRIP_BASE_LAT DOUBLE");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD TRIP_BASE_LNG DOUBLE");
		}		
		if(oldVersion<DB_VERSION_66){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD ONGOING_VISIT LONG");
		}	
		if(oldVersion<DB_VERSION_75){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD ANTI_THEFT_MODE TEXT");
		}	
		if(oldVersion<DB_VERSION_81){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD CURRENT_APP_VERSION_CODE INTEGER");
		}	
		
		if(oldVersion<DB_VERSION_83){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD CUSTOM_RINGTONE_URI TEXT");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD NOTIF_CHANNEL_ID LONG");
		}	
		
	}

	/**
	 * Inserts a new row and leaves existing rows alone, so a second call adds a second row, which
	 * getAppState need not return; deleteAppState empties the table first if a fresh row is
	 * wanted.
	 */
	public void createAppState(AppState appState){
		try{
			openDBConnection();

			// Epoch milliseconds at insert time, later read back as the AppState creation time.
			long createTime = new Date().getTime();
			ContentValues insertValues = new ContentValues();
			// Columns with no AppState source start as 0 or the empty string rather than NULL.
			insertValues.put("TRIP_ID", 			0);
			insertValues.put("CAMERA_ID", 			0);
			// Column names differ from the fields they hold: APP_STATE holds the registration key,
			// EVENT_STATE the refresh-required status, LAST_CAP_LOC the last notification sync
			// time, and LAST_ATTN_TIME the last activity time; getAppState and the update methods
			// use the same pairs.
			insertValues.put("APP_STATE", 			appState.getAppRegKey());
			insertValues.put("EVENT_STATE", 		appState.getRefreshRequiredStatus());
			insertValues.put("ROUTE_POINT_LAST_SEQ",0);
			insertValues.put("LAST_CAP_LOC", 		appState.getLastNotifSyncTime());
			insertValues.put("LAST_CAP_LAT", 		0);
			insertValues.put("LAST_CAP_LNG", 		0);
			insertValues.put("LAST_CAP_ACCURACY", 	0);
			insertValues.put("LAST_CAP_NO_OF_SAT", 	0);
			insertValues.put("LAST_CAP_PROVIDER", 	"");
			insertValues.put("LAST_CAP_RESTART_TIME", 0);
			insertValues.put("LAST_NON_ZERO_SPEED_LOC_TIME", 0);
			insertValues.put("HALT_ALERT_SENT_STATUS", "");
			insertValues.put("ROUTE_GEOFENCE_STATUS", "");
			insertValues.put("APP_VERSION_CHANGED", appState.getAppVersionChanged());
			insertValues.put("GEOFENCE_FAIL_TIME", 	0);
			insertValues.put("PROVIDER_DISABLE_STATUS", "");
			insertValues.put("INTERNET_USAGE_START", 	0);
			insertValues.put("INTERNET_USAGE_UNSENT", 	0);
			insertValues.put("INTERNET_USAGE_BASE", 	0);
			insertValues.put("NETWORK_PROVIDER_DISABLE_STATUS", 	"");
			insertValues.put("CREATED_DATE", 				createTime);
			insertValues.put("APPWATCH_SERVICE_COUNTER",	0);
			insertValues.put("BATTERY_NOTIF_SENT_TIME",		0);
			insertValues.put("EMERGENCY_IN_PROGRESS",		appState.getEmergencyInProgress());
			insertValues.put("POWER_DISCONNECT_TIME",		0);
			insertValues.put("CURRENT_ROUTE_ID",			appState.getCurrentRouteId());
			insertValues.put("ADHOC_IMAGE_CAPTURE_COUNT",	0);
			insertValues.put("PICKUP_DROP_ACTION_TIME",		0);
			insertValues.put("LAST_RESTART_TIME_INT_UNVLBL", 0);
			insertValues.put("LAST_INT_AVLBL_TIME",			 0);
			insertValues.put("DEV_RESTART_NO_LOC",			 0);
			insertValues.put("SHOW_HELP",					appState.getShowHelpDialog());
			insertValues.put("ATTENDANT_PHONE_NO",			appState.getAttendantPhoneNo());
			insertValues.put("ON_POWER_NOTF_SENT_TIME", 	0);
			insertValues.put("IS_TRACKING_SUSPENDED", 		"");
			insertValues.put("NOTIFICATION_SOUND", 			appState.getNotificationSound());
			insertValues.put("LAST_XMPP_MSG_TIME", 			appState.getLastXmppMsgTime());
			insertValues.put("LAST_XMPP_MSG", 				appState.getLastXmppMsg());
			insertValues.put("IMAGE_FAILURE_COUNT", 		0);
			insertValues.put("LAST_LOC_ID", 				appState.getLastLocId());
			insertValues.put("LAST_TRP_ACCPT_NOTIF_TIME", 	0);
			insertValues.put("FIRST_TRIP_TIME", 			0);
			insertValues.put("LAST_AUDIT_SENT_TIME", 		0);
			insertValues.put("PICKUP_END_TRIGGER_TIME", 	0);
			insertValues.put("POWER_BTN_EMERGENCY", 		appState.getPowerBtnEmergency());
			insertValues.put("LAST_LOC_SPEED", 				0);
			insertValues.put("LAST_ATTN_TIME", 				appState.getLastActivityTime());
			insertValues.put("DRIVER_MODE", 				"");
			insertValues.put("PWD_ENCRYPTED", 				appState.getPwdEncrypted());
			insertValues.put("TRIP_BASE_LAT", 				appState.getTripBaseLat());
			insertValues.put("ANTI_THEFT_MODE",             appState.getAntiTheftMode());
			insertValues.put("TRIP_BASE_LNG", 				appState.getTripBaseLng());
			insertValues.put("ONGOING_VISIT", 				0);
			insertValues.put("SPEED_ALERT_SENT_STATUS",     "");
			insertValues.put("CURRENT_APP_VERSION_CODE",    appState.getCurrentAppVersionCode());
			insertValues.put("CUSTOM_RINGTONE_URI",         appState.getCustomRingtoneUri());
			insertValues.put("NOTIF_CHANNEL_ID",            appState.getNotifChannelId());
			
			// Any exception thrown here or while reading appState is logged by the catch and not
			// rethrown, so the caller gets no signal; the finally still closes the connection.
			PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, insertValues);
		}catch(Exception ex){
			AppLoggingUtility.logError(context, ex, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorCreatingAppState));
		}finally{
			closeDBConnection();
		}
	}

	/**
	 * Returns null when the table is empty; otherwise an AppState filled from exactly the columns
	 * createAppState takes from AppState, plus CREATED_DATE, while the columns seeded with 0 or
	 * empty text are not read back. There is no catch, so an exception reaches the caller after
	 * the finally runs.
	 */
	public AppState getAppState(){
		AppState appState = null;
		Cursor cursor = null;
		try{
			openDBConnection();

			// No ORDER BY, so if several rows exist, which one comes first is up to SQLite.
			String selectQuery = "SELECT * FROM "+TABLE_NAME;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, null);

			// moveToFirst is false on an empty result, which leaves appState null.
			if (cursor.moveToFirst()) {
				appState = new AppState();
				// Columns are found by name, so it does not matter that upgraded databases hold
				// the ALTER-added columns in a different order from TABLE_DDL.
				appState.setCreateDateTime(cursor.getLong(cursor.getColumnIndex("CREATED_DATE")));
				appState.setAppRegKey(cursor.getString(cursor.getColumnIndex("APP_STATE")));
				appState.setAppVersionChanged(cursor.getString(cursor.getColumnIndex("APP_VERSION_CHANGED")));
				appState.setEmergencyInProgress(cursor.getString(cursor.getColumnIndex("EMERGENCY_IN_PROGRESS")));
				appState.setCurrentRouteId(cursor.getInt(cursor.getColumnIndex("CURRENT_ROUTE_ID")));
				appState.setShowHelpDialog(cursor.getString(cursor.getColumnIndex("SHOW_HELP")));
				appState.setAttendantPhoneNo(cursor.getString(cursor.getColumnIndex("ATTENDANT_PHONE_NO")));
				appState.setNotificationSound(cursor.getString(cursor.getColumnIndex("NOTIFICATION_SOUND")));
				appState.setLastXmppMsgTime(cursor.getLong(cursor.getColumnIndex("LAST_XMPP_MSG_TIME")));
				appState.setLastXmppMsg(cursor.getString(cursor.getColumnIndex("LAST_XMPP_MSG")));
				appState.setLastLocId(cursor.getLong(cursor.getColumnIndex("LAST_LOC_ID")));
				appState.setPowerBtnEmergency(cursor.getString(cursor.getColumnIndex("POWER_BTN_EMERGENCY")));
				appState.setLastActivityTime(cursor.getLong(cursor.getColumnIndex("LAST_ATTN_TIME")));
				appState.setPwdEncrypted(cursor.getString(cursor.getColumnIndex("PWD_ENCRYPTED")));
				appState.setTripBaseLat(cursor.getDouble(cursor.getColumnIndex("TRIP_BASE_LAT")));
				appState.setTripBaseLng(cursor.getDouble(cursor.getColumnIndex("TRIP_BASE_LNG")));
				appState.setLastNotifSyncTime(cursor.getLong(cursor.getColumnIndex("LAST_CAP_LOC")));
				appState.setAntiTheftMode(cursor.getString(cursor.getColumnIndex("ANTI_THEFT_MODE")));
				appState.setRefreshRequiredStatus(cursor.getInt(cursor.getColumnIndex("EVENT_STATE")));
				appState.setCurrentAppVersionCode(cursor.getInt(cursor.getColumnIndex("CURRENT_APP_VERSION_CODE")));
				appState.setCustomRingtoneUri(cursor.getString(cursor.getColumnIndex("CUSTOM_RINGTONE_URI")));
				appState.setNotifChannelId(cursor.getLong(cursor.getColumnIndex("NOTIF_CHANNEL_ID")));
			}
		}finally{
			// The cursor is still null here if openDBConnection or rawQuery threw.
			releaseResources(cursor);
		}

		return appState;
	}

	/**
	 * The public update methods each map one AppState field to its column: numbers go through
	 * updateColNumber and text through updateColString. Here the activity time goes to
	 * LAST_ATTN_TIME.
	 */
	public void updateLastActivityTime(long lastVisit){
    	updateColNumber("LAST_ATTN_TIME", lastVisit);
    }
	
	/**
	 * Writes LAST_CAP_LOC, the column createAppState and getAppState use for the notification sync
	 * time.
	 */
	public void updateLastNotifSyncTime(long lastNotif){
    	updateColNumber("LAST_CAP_LOC", lastNotif);
    }
	
	public void updateLastXmppMsg(String msg){
    	updateColString("LAST_XMPP_MSG", msg);
    }
	
	public void updateLastXmppMsgTime(long time){
    	updateColNumber("LAST_XMPP_MSG_TIME", time);
    }
	
	public void updateAntiTheftMode(String mode){
    	updateColString("ANTI_THEFT_MODE", mode);
    }
	
	public void updateShowHelpFlag(String flag){
    	updateColString("SHOW_HELP", flag);
    }
	
	public void updateNotificationSoundSetting(String flag){
    	updateColString("NOTIFICATION_SOUND", flag);
    }
	
	public void updateEmmergencyState(String emrgInProgress){
    	updateColString("EMERGENCY_IN_PROGRESS", emrgInProgress);
    }
	
	public void updateAppVersionChangedStatus(String flag){
    	updateColString("APP_VERSION_CHANGED", flag);
    }


    /**
     * The int is widened to long for updateColNumber and written to EVENT_STATE.
     */
    public void updateRefreshRequiredStatus(int status){
    	updateColNumber("EVENT_STATE", status);
    }
    
    /**
     * APP_STATE is the column that holds the registration key.
     */
    public void updateAppRegKey(String key){
    	updateColString("APP_STATE", key);
    }
    
    public void updateAppVersionCode(int versionCode){
    	updateColNumber("CURRENT_APP_VERSION_CODE", versionCode);
    }
    
    /**
     * There is no WHERE clause, so every row in the table gets the value. The number is appended
     * as text: updateNotifChannelId(42) runs "UPDATE APP_STATE_DATA SET NOTIF_CHANNEL_ID = 42".
     * The column name is appended too, so only the fixed names the wrappers pass belong here.
     */
    private void updateColNumber(String columnName, long value){
    	try{
    		openDBConnection();
    		String sql = "UPDATE "+TABLE_NAME  +" SET "+columnName+" = "+value;
    	
    		PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
    	}catch(Exception ex){
    		// The error is logged and swallowed, so the caller cannot tell whether the column
    		// changed; the finally still closes the connection.
    		AppLoggingUtility.logError(context, ex, CLASS_ID+": Error occured updating value for "+columnName);
    	}finally{
    		closeDBConnection();
    	}
    }
    
    /**
     * Like updateColNumber, this updates every row and appends the column name, so columnName must
     * be one of the fixed names the wrappers pass.
     */
    private void updateColString(String columnName, String value){
    	try{
    		openDBConnection();
    		// value is bound as an argument so quotes in it cannot break the statement
    		String sql = "UPDATE "+TABLE_NAME  +" SET "+columnName+" = ?";
    	
    		PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[]{value});
    	}catch(Exception ex){
    		AppLoggingUtility.logError(context, ex, CLASS_ID+": Error occured updating value for "+columnName);
    	}finally{
    		closeDBConnection();
    	}
    }
	
	/**
	 * Removes every row, after which getAppState returns null until createAppState runs again.
	 * There is no catch here, so a failure reaches the caller once the finally has closed the
	 * connection.
	 */
	public void deleteAppState() {
		try {
		openDBConnection();
			PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Stores the ringtone URI string as bound text through updateColString.
	 */
	public void updateCustomRingtoneUri(String toneUri){
    	updateColString("CUSTOM_RINGTONE_URI", toneUri);
    }
	
	/**
	 * Stores the channel id through updateColNumber, which writes it into the SQL as a decimal
	 * literal.
	 */
	public void updateNotifChannelId(long notifChannel){
    	updateColNumber("NOTIF_CHANNEL_ID", notifChannel);
    }
	

}
