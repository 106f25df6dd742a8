/*
 * Stores the subscriber's login, licence activation window and server-sent feature settings in one
 * SQLite table, and returns them as an AppGenericData. onCreate builds the whole table from
 * TABLE_DDL. onUpgrade brings an older table forward by adding each later column, so both paths
 * must end with the same set of columns. createSubscriberUser writes a row from an AppGenericData,
 * and getSubscriberUserDetails reads the first row back by column name. The update methods change
 * one or a few columns with no WHERE clause, so they touch every row. Most methods reach the
 * database through PMLAppDBUtil's shared instance and log and swallow their own failures.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

/**
 * Database handler for the SUBSCRIBER_CONFIG table, built on CommonDBHandler. The table is used as
 * a single-record store: reads take only the first row, and updates and deletes apply to the whole
 * table. That means a second inserted row would be changed by every update but never read.
 */
public class SubscriberConfigDBHandler extends CommonDBHandler{

	/**
	 * Prefix put in front of every log message this class writes, so its errors can be told apart
	 * in the log.
	 */
	private static final String CLASS_ID = "SubscriberConfigDBHandler";
	
	/**
	 * Public so that other code can refer to the table by the same name this handler creates and
	 * queries.
	 */
	public static final String TABLE_NAME = "SUBSCRIBER_CONFIG";
	
	/**
	 * Fresh installs get every column from this statement through onCreate. Any column added here
	 * also needs a matching ALTER in onUpgrade, or upgraded databases will lack it. Under SQLite
	 * type affinity, DOUBLE and FLOAT columns get REAL affinity and LONG columns get NUMERIC
	 * affinity, so stored values keep their numeric form. The tab characters in the USER_MODE line
	 * are only whitespace to SQLite.
	 */
	private static final  String TABLE_DDL="CREATE TABLE SUBSCRIBER_CONFIG "+
			                           "(USER_TYPE TEXT,"+
			                           "USER_ID INTEGER,"+
			                           "OBJECT_ID INTEGER,"+
			                           "LOGIN_ID TEXT,"+
			                           "ACT_CODE TEXT,"+
			                           "ACT_START_TIME LONG,"+			                           
			                           "ACT_END_TIME LONG,"+			                           			                           			                           
									   "PASSWORD TEXT,"+
									   "LAST_LOC_POLLED_TIME LONG,"+
									   "TIME_ZONE TEXT,"+
									   "DATE_TIME_FORMAT TEXT,"+
									   "CLEANUP_ACCURACY INTEGER,"+
									   "CLEANUP_SAT_COUNT INTEGER,"+
									   "AUTO_SYNC_STATUS TEXT,"+
									   "AUTO_SYNC_INTERVAL INTEGER,"+
									   "SPEED_REPORTING TEXT,"+
									   "FEATURE_LOC_TRACKING TEXT,"+
									   "FEATURE_IMG_TRACKING TEXT,"+
									   "FEATURE_PICKUPDROP TEXT,"+
									   "FEATURE_PMTRECOVERY TEXT,"+
									   "FEATURE_GEOFENCE TEXT,"+
									   "FEATURE_INQUIRY TEXT,"+
									   "FEATURE_VISIT_REPORTING TEXT,"+
									   "COMMUNICATION_MODULE TEXT,"+
									   "BUS_LAT DOUBLE,"+
									   "BUS_LNG DOUBLE,"+
									   "SUBSCRIBER_PERSON_PHONE TEXT,"+
									   "SHOW_PHOTO_TO_SUBSCRIBER TEXT,"+
									   "FEATURE_SMS_COMMUNICATION TEXT,"+
									   "TRACK_START_HR INTEGER,"+
									   "TRACK_END_HR INTEGER,"+
									   "TRACK_START_MN INTEGER,"+
									   "TRACK_END_MN INTEGER,"+
									   "SATURDAY_TRACKING TEXT,"+
									   "SUNDAY_TRACKING TEXT,"+
									   
									   "SUB_PER_NAME TEXT,"+
									   "APP_REG_KEY TEXT,"+
									   "XMPP_LOGIN_ID TEXT,"+
									   
									   "ALLOW_SUB_ATTENDANCE TEXT,"+
									   
									   "FORCE_UPGRADE_VERSION INTEGER,"+
									   "FORCE_APP_MSG TEXT,"+
									   
									    "PROXIMITY_ALERT_DIST FLOAT,"+
									    
									    "SUB_PER_FNAME TEXT,"+
									    "SUB_PER_LNAME TEXT,"+
									    "SUB_LAT DOUBLE,"+
									    "SUB_LNG DOUBLE,"+
									    "LOC_CAPTURE_FREQ FLOAT,"+
									    
									    "ETA_SUPPORT TEXT,"+
  									    "ETA_NOTIF_CONFIG INTEGER,"+
									    
  									    "ROLE_ID TEXT,"+
  									    									    
  									    "GROUP_SUB TEXT,"+
  									    "READ_ONLY_SUB TEXT,"+
  									    
  									    "FEATURE_SCHEDULING TEXT,"+
  									    
  									    "INSTANT_LOC_PLOTTING TEXT,"+
  									    "LOC_POLLING_FREQ INTEGER,"+

  									    "FEATURE_IMMOBILIZATION TEXT,"+
  									    "FEATURE_FEES TEXT,"+
  									    "ETS_BUSINESS_TYPE TEXT,"+

  									    "MAX_DIST_VEHICLE_SEARCH FLOAT,"+
  									    "FEATURE_FUEL_MANAGEMENT TEXT,"+
  									    "FEATURE_DOC_MANAGEMENT TEXT,"+
  									    "FEATURE_VEH_MAINTENANCE TEXT,"+
  									    "FILE_PROCESSING_URL TEXT,"+
  									    "IMAGE_UPLOAD_TYPE TEXT,"+
  									    "USER_MODE \t\tTEXT,"+

  										"MAP_PATH_COLOR INTEGER,"+
  										"OTP_BASED_ATTENDANCE TEXT,"+
									    "USE_WEB_SOCKET TEXT,"+
									    "SUB_APP_VIEW TEXT)";
  									    
	/**
	 * Hands the context to CommonDBHandler. The context field that the methods below use for
	 * database access and logging comes from there.
	 */
	public SubscriberConfigDBHandler(Context context) {
		super(context);
	}

	
    /**
     * Writes the registration key into APP_REG_KEY, which createSubscriberUser leaves unset. With
     * no WHERE clause, the key lands in every row, and on an empty table it changes nothing. The
     * key is passed as a bound argument rather than joined into the SQL, so any quotes inside it
     * need no escaping.
     */
    public void saveAppRegistrationId(String regKey){		
		try{
			openDBConnection();	
			String updQry = "UPDATE "+TABLE_NAME+" SET APP_REG_KEY = ?;";
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(updQry, new Object[]{regKey});	
		}catch(Exception e){
			// A failed update is only logged. The caller gets no signal, and the stored key keeps
			// its old value.
			AppLoggingUtility.logError(context,e,CLASS_ID+": Error while updating APP_REG_KEY");
			
		}finally{
			// Runs on success and on failure, so each openDBConnection above is always paired with
			// this close.
			closeDBConnection();			
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates the table with every current column at once. That is why a new install never
		// runs the ALTER statements in onUpgrade.
		db.execSQL(TABLE_DDL);		
	}

	/**
	 * Each block compares only oldVersion against its own version constant, so the blocks are
	 * independent. An older database runs every block whose constant exceeds its version, top to
	 * bottom. A database already past all of them runs none except the MAP_PATH_COLOR check at the
	 * end. Keep new blocks in order and never edit a released block, because databases that
	 * already ran it will not run it again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Add the columns introduced after the installed schema version
		if(oldVersion < DB_VERSION_27){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN FEATURE_LOC_TRACKING TEXT");	
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN FEATURE_IMG_TRACKING TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN FEATURE_PICKUPDROP TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN FEATURE_PMTRECOVERY TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN FEATURE_GEOFENCE TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN FEATURE_INQUIRY TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN FEATURE_VISIT_REPORTING TEXT");	
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN COMMUNICATION_MODULE TEXT");
		}
		
		if(oldVersion < DB_VERSION_33){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN BUS_LAT DOUBLE");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN BUS_LNG DOUBLE");			
		}
		
		if(oldVersion < DB_VERSION_38){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD COLUMN SUBSCRIBER_PERSON_PHONE TEXT");
		}

		if(oldVersion < DB_VERSION_40){
			// The COLUMN keyword is optional in SQLite's ALTER TABLE ADD, so this form and the
			// form above add columns in the same way.
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SHOW_PHOTO_TO_SUBSCRIBER TEXT");
		}
		
		if(oldVersion < DB_VERSION_43){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FEATURE_SMS_COMMUNICATION TEXT");
		}
		
		if(oldVersion < DB_VERSION_45){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD TRACK_START_HR INTEGER");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD TRACK_END_HR INTEGER");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD TRACK_START_MN INTEGER");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD TRACK_END_MN INTEGER");
		}
		
		if(oldVersion < DB_VERSION_47){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SATURDAY_TRACKING TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SUNDAY_TRACKING TEXT");
		}
		
		if(oldVersion < DB_VERSION_53){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD APP_REG_KEY TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD XMPP_LOGIN_ID TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SUB_PER_NAME TEXT");
		}
		
		if(oldVersion < DB_VERSION_55){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD ALLOW_SUB_ATTENDANCE TEXT");
		}
		
		if(oldVersion < DB_VERSION_66){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FORCE_UPGRADE_VERSION INTEGER");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FORCE_APP_MSG TEXT");			
		}
		
		if(oldVersion < DB_VERSION_68){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD LOC_CAPTURE_FREQ FLOAT");
		}
		
		if(oldVersion < DB_VERSION_69){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SUB_PER_FNAME TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SUB_PER_LNAME TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SUB_LAT DOUBLE");			
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SUB_LNG DOUBLE");
			
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD ETA_SUPPORT TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD ETA_NOTIF_CONFIG INTEGER");			
		}
		
		if(oldVersion < DB_VERSION_70){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD ROLE_ID TEXT");			
		}		
		
		if(oldVersion < DB_VERSION_71){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD GROUP_SUB TEXT");			
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD READ_ONLY_SUB TEXT");
			
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD PROXIMITY_ALERT_DIST FLOAT");
			
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FEATURE_SCHEDULING TEXT");
		}		
		
		if(oldVersion < DB_VERSION_72){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD INSTANT_LOC_PLOTTING TEXT");
		}		
		
		if(oldVersion < DB_VERSION_73){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD LOC_POLLING_FREQ INTEGER");
		}				

		if(oldVersion < DB_VERSION_75){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FEATURE_IMMOBILIZATION TEXT");	
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD ETS_BUSINESS_TYPE TEXT");
		}
		
		if(oldVersion < DB_VERSION_78){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FEATURE_FEES TEXT");	
		}
		
		if(oldVersion < DB_VERSION_79){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD MAX_DIST_VEHICLE_SEARCH FLOAT");
		}
		
		if(oldVersion < DB_VERSION_80){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FEATURE_FUEL_MANAGEMENT TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FEATURE_DOC_MANAGEMENT TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FEATURE_VEH_MAINTENANCE TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD FILE_PROCESSING_URL TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD IMAGE_UPLOAD_TYPE TEXT");
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD USER_MODE TEXT");		
		}
		if(oldVersion < DB_VERSION_82){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD OTP_BASED_ATTENDANCE TEXT");
		}
		if(oldVersion < DB_VERSION_83){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD USE_WEB_SOCKET TEXT");
		}
		if(oldVersion < DB_VERSION_84){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD SUB_APP_VIEW TEXT");
		}
		// MAP_PATH_COLOR has no version gate. Instead, the live schema is checked on every upgrade
		// and the column is added only when it is missing. This makes the step safe to repeat and
		// covers databases at any version that lack the column.
		if(!hasColumn(db, "MAP_PATH_COLOR")){
			execSQL(db,"ALTER TABLE "+ TABLE_NAME +" ADD MAP_PATH_COLOR INTEGER");
		}
	}
	
	private boolean hasColumn(SQLiteDatabase db, String column){
		Cursor c = db.rawQuery("PRAGMA table_info("+TABLE_NAME+")", null);
		try{
			while(c.moveToNext()){
				if(column.equalsIgnoreCase(c.getString(c.getColumnIndex("name")))){
					return true;
				}
			}
			return false;
		}finally{
			// Closes the cursor on both the early return of true and the fall-through return of
			// false.
			c.close();
		}
	}
	
	/**
	 * Inserts one subscriber row built from subscriberData. It returns the new row ID, or -1 if
	 * SQLiteDatabase.insert fails. No existing row is removed first, so callers that want a single
	 * record must call deleteSubscriberUser beforehand. Exceptions are not caught here; they
	 * propagate after the finally block closes the connection.
	 */
	public long createSubscriberUser(AppGenericData subscriberData,SQLiteDatabase db){		
		try{
			// The inherited connection is opened even when the caller supplies its own db, so the
			// finally block always has a matching open to close.
			openDBConnection();	
			
			ContentValues insertValues = new ContentValues();
			insertValues.put("USER_TYPE", subscriberData.getUserType());
			insertValues.put("OBJECT_ID", subscriberData.getSubscriberPersonId());			
			insertValues.put("USER_ID", subscriberData.getUserId());
			insertValues.put("LOGIN_ID", subscriberData.getAppLoginId());
			insertValues.put("ACT_CODE", subscriberData.getActCode());
			insertValues.put("ACT_START_TIME", subscriberData.getActStartTime());
			insertValues.put("ACT_END_TIME", subscriberData.getActEndTime());		
			insertValues.put("PASSWORD", subscriberData.getAppPassword());
			// Starts every new row with a polled time of 0, an empty AUTO_SYNC_STATUS and an
			// interval of 0. These three values are not taken from subscriberData.
			insertValues.put("LAST_LOC_POLLED_TIME",0);
			insertValues.put("TIME_ZONE", subscriberData.getTimeZoneProp());
			
			// Replaces the literal text "null", in any letter case, with the default pattern
			// dd/MM/yyyy HH:mm. For example, "NULL" is stored as that default, while "yyyy-MM-dd"
			// is stored as given. A real null format throws here, because equalsIgnoreCase is
			// called on it.
			if(subscriberData.getDateTimeFormat().equalsIgnoreCase("null"))
				insertValues.put("DATE_TIME_FORMAT", "dd/MM/yyyy HH:mm");
			else
				insertValues.put("DATE_TIME_FORMAT", subscriberData.getDateTimeFormat());
			
			insertValues.put("CLEANUP_ACCURACY", subscriberData.getCleanupAccurecy());
			insertValues.put("CLEANUP_SAT_COUNT", subscriberData.getCleanupSatCount());		
			insertValues.put("AUTO_SYNC_STATUS", "");
			insertValues.put("AUTO_SYNC_INTERVAL",0);		
			
			insertValues.put("SPEED_REPORTING", subscriberData.getSpeedReporting());
			// MAP_PATH_COLOR is put into the insert even though it is the last column that
			// onUpgrade adds. The hasColumn check there makes sure upgraded tables have it before
			// this insert runs.
			insertValues.put("MAP_PATH_COLOR", subscriberData.getMapColor());
			
			insertValues.put("FEATURE_INQUIRY", subscriberData.getFeatureInquiry());
			insertValues.put("FEATURE_VISIT_REPORTING", subscriberData.getFeatureVisitReporting());
			insertValues.put("FEATURE_LOC_TRACKING", subscriberData.getFeatureLocTracking());
			insertValues.put("FEATURE_IMG_TRACKING", subscriberData.getFeatureImgTracking());
			insertValues.put("FEATURE_PICKUPDROP", subscriberData.getFeaturePickupDrop());
			insertValues.put("FEATURE_PMTRECOVERY", subscriberData.getFeaturePmtRecovery());
			insertValues.put("FEATURE_GEOFENCE", subscriberData.getFeatureGeofence());
			insertValues.put("COMMUNICATION_MODULE", subscriberData.getCommunicationModule());
			insertValues.put("BUS_LAT", subscriberData.getBusLat());
			insertValues.put("BUS_LNG", subscriberData.getBusLng());
			insertValues.put("SUBSCRIBER_PERSON_PHONE", subscriberData.getSubscriberPersonPhone());
			insertValues.put("SHOW_PHOTO_TO_SUBSCRIBER", subscriberData.getShowPhotosToSub());
			insertValues.put("FEATURE_SMS_COMMUNICATION", subscriberData.getFeatureSmsComm());
			insertValues.put("TRACK_START_HR", subscriberData.getStartTrackHr());
			insertValues.put("TRACK_START_MN", subscriberData.getStartTrackMin());
			insertValues.put("TRACK_END_HR", subscriberData.getEndTrackHr());
			insertValues.put("TRACK_END_MN", subscriberData.getEndTrackMin());
			insertValues.put("SATURDAY_TRACKING", subscriberData.getSaturdayTracking());
			insertValues.put("SUNDAY_TRACKING", subscriberData.getSundayTracking());		
			
			insertValues.put("SUB_PER_NAME", subscriberData.getSubscriberPersonName());
			// APP_REG_KEY is not set here, so it stays null until saveAppRegistrationId writes it.
			insertValues.put("XMPP_LOGIN_ID", subscriberData.getXmppLoginId());
			
			insertValues.put("ALLOW_SUB_ATTENDANCE", subscriberData.getAllowSubAttendance());

			insertValues.put("FORCE_UPGRADE_VERSION", subscriberData.getForceUpgradeVersion());	
			insertValues.put("FORCE_APP_MSG", subscriberData.getForceAppMsg());
			
			insertValues.put("LOC_CAPTURE_FREQ", subscriberData.getLocCaptureFreq());
			
			insertValues.put("SUB_PER_FNAME", subscriberData.getSubscriberPersonFName());
			insertValues.put("SUB_PER_LNAME", subscriberData.getSubscriberPersonLName());
			insertValues.put("SUB_LAT", subscriberData.getSubLat());
			insertValues.put("SUB_LNG", subscriberData.getSubLng());	
			
			insertValues.put("ETA_SUPPORT", subscriberData.getEtaSupport());
			insertValues.put("ETA_NOTIF_CONFIG", subscriberData.getEtaNotificationConfig());		
			
			insertValues.put("ROLE_ID", subscriberData.getRoleId());			
			
			insertValues.put("GROUP_SUB", subscriberData.getGroupSub());			
			insertValues.put("READ_ONLY_SUB", subscriberData.getReadOnlySubscriber());
			insertValues.put("PROXIMITY_ALERT_DIST", subscriberData.getProximityAlertDist());
			
			insertValues.put("FEATURE_SCHEDULING", subscriberData.getFeatureScheduling());
			
			insertValues.put("INSTANT_LOC_PLOTTING", subscriberData.getInstantLocPlottingSubApp());
			
			insertValues.put("LOC_POLLING_FREQ", subscriberData.getSubAppLocPollingFreq());
			
			insertValues.put("FEATURE_IMMOBILIZATION", subscriberData.getFeatureImmobilization());
			insertValues.put("ETS_BUSINESS_TYPE", subscriberData.getEtsBusinessType());
			insertValues.put("FEATURE_FEES", subscriberData.getFeatureFees());
			
			insertValues.put("MAX_DIST_VEHICLE_SEARCH", subscriberData.getMaxDistForVehicleSearch());
			
			insertValues.put("FEATURE_FUEL_MANAGEMENT", subscriberData.getFeatureFuelMgmt());
			insertValues.put("FEATURE_DOC_MANAGEMENT", subscriberData.getFeatureDocCompliance());
			insertValues.put("FEATURE_VEH_MAINTENANCE", subscriberData.getFeatureVehMaintenance());
			insertValues.put("FILE_PROCESSING_URL", subscriberData.getFileProcessingUrl());
			insertValues.put("IMAGE_UPLOAD_TYPE", subscriberData.getImageUploadType());
			insertValues.put("USER_MODE", subscriberData.getUserMode());
			
			insertValues.put("OTP_BASED_ATTENDANCE", subscriberData.getOtpBasedAttendance());

			insertValues.put("USE_WEB_SOCKET",subscriberData.getUseWebSocket());

			insertValues.put("SUB_APP_VIEW",subscriberData.getSubAppView());

			
			
			// When the caller passes no database, the shared PMLAppDBUtil instance is used;
			// otherwise the row goes through the handle the caller already holds. Both branches
			// insert the same ContentValues into the same table.
			if (db == null) {
				return   (PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME,null,insertValues));	
			} else {
				return (db.insert(TABLE_NAME,null,insertValues));
			}
		}finally{
			closeDBConnection();
		}
		
	}
	
	/**
	 * Removes every row and returns how many were removed, widened from delete's int to long. On
	 * an empty table it returns 0. Errors are not caught; they propagate after the connection is
	 * closed.
	 */
	public long deleteSubscriberUser(){		
		try{
			openDBConnection();	
			return  PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME,null,null);				
		}finally{
			closeDBConnection();			
		}		
	}	

	/**
	 * Builds an AppGenericData from the first row of the table. It returns null when the table is
	 * empty or when the query itself fails. Exceptions are caught and logged, so the declared
	 * SQLException does not reach callers from inside this block.
	 */
	public AppGenericData getSubscriberUserDetails() throws SQLException {
		Cursor cursor = null;
		// Stays null unless at least one row is found. Because it is assigned before the fields
		// are read, an exception partway through still returns an object with only the earlier
		// fields filled in.
		AppGenericData empUser = null;
		try {
			openDBConnection();
			// Columns are then looked up by name with getColumnIndex, so the different column
			// order of a fresh table and an upgraded one does not matter.
			String sql = "SELECT * FROM "+TABLE_NAME+";";
			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(sql, null);
			
			// The null check and the count guard mean an empty table returns null rather than an
			// empty object. Only the first row is read, even if more exist.
			if(cursor!=null && cursor.getCount()>0){
				empUser = new AppGenericData();
				// Moves to the first row before any read. The cursor starts before the first row,
				// and a get call there would fail.
				cursor.moveToFirst();			
				empUser.setAppLoginId(cursor.getString(cursor.getColumnIndex("LOGIN_ID")));
				empUser.setAppPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
				empUser.setUserType(cursor.getString(cursor.getColumnIndex("USER_TYPE")));
				empUser.setActCode(cursor.getString(cursor.getColumnIndex("ACT_CODE")));
				empUser.setActStartTime(cursor.getLong(cursor.getColumnIndex("ACT_START_TIME")));
				empUser.setActEndTime(cursor.getLong(cursor.getColumnIndex("ACT_END_TIME")));
				// The table's OBJECT_ID column feeds the subscriber person ID, mirroring how
				// createSubscriberUser stores it.
				empUser.setSubscriberPersonId(cursor.getInt(cursor.getColumnIndex("OBJECT_ID")));
				empUser.setTimeZoneProp(cursor.getString(cursor.getColumnIndex("TIME_ZONE")));
				empUser.setDateTimeFormat(cursor.getString(cursor.getColumnIndex("DATE_TIME_FORMAT")));		
				empUser.setCleanupAccurecy(cursor.getInt(cursor.getColumnIndex("CLEANUP_ACCURACY")));
				empUser.setCleanupSatCount(cursor.getInt(cursor.getColumnIndex("CLEANUP_SAT_COUNT")));
				empUser.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
				empUser.setMapColor(cursor.getInt(cursor.getColumnIndex("MAP_PATH_COLOR")));
				empUser.setSpeedReporting(cursor.getString(cursor.getColumnIndex("SPEED_REPORTING")));
				empUser.setFeatureImgTracking(cursor.getString(cursor.getColumnIndex("FEATURE_IMG_TRACKING")));
				empUser.setFeatureLocTracking(cursor.getString(cursor.getColumnIndex("FEATURE_LOC_TRACKING")));
				empUser.setFeaturePickupDrop(cursor.getString(cursor.getColumnIndex("FEATURE_PICKUPDROP")));
				empUser.setFeaturePmtRecovery(cursor.getString(cursor.getColumnIndex("FEATURE_PMTRECOVERY")));
				empUser.setCommunicationModule(cursor.getString(cursor.getColumnIndex("COMMUNICATION_MODULE")));	
				empUser.setFeatureInquiry(cursor.getString(cursor.getColumnIndex("FEATURE_INQUIRY")));	
				empUser.setFeatureGeofence(cursor.getString(cursor.getColumnIndex("FEATURE_GEOFENCE")));	
				empUser.setFeatureVisitReporting(cursor.getString(cursor.getColumnIndex("FEATURE_VISIT_REPORTING")));		
				
				empUser.setBusLat(cursor.getDouble(cursor.getColumnIndex("BUS_LAT")));	
				empUser.setBusLng(cursor.getDouble(cursor.getColumnIndex("BUS_LNG")));		
				empUser.setSubscriberPersonPhone(cursor.getString(cursor.getColumnIndex("SUBSCRIBER_PERSON_PHONE")));
				empUser.setShowPhotosToSub(cursor.getString(cursor.getColumnIndex("SHOW_PHOTO_TO_SUBSCRIBER")));
				empUser.setFeatureSmsComm(cursor.getString(cursor.getColumnIndex("FEATURE_SMS_COMMUNICATION")));
				
				empUser.setStartTrackHr(cursor.getInt(cursor.getColumnIndex("TRACK_START_HR")));		
				empUser.setStartTrackMin(cursor.getInt(cursor.getColumnIndex("TRACK_START_MN")));	
				empUser.setEndTrackHr(cursor.getInt(cursor.getColumnIndex("TRACK_END_HR")));		
				empUser.setEndTrackMin(cursor.getInt(cursor.getColumnIndex("TRACK_END_MN")));	
				empUser.setSaturdayTracking(cursor.getString(cursor.getColumnIndex("SATURDAY_TRACKING")));
				empUser.setSundayTracking(cursor.getString(cursor.getColumnIndex("SUNDAY_TRACKING")));		
				
				empUser.setSubscriberPersonName(cursor.getString(cursor.getColumnIndex("SUB_PER_NAME")));	
				// Reads APP_REG_KEY, which is null for a row that saveAppRegistrationId has not
				// yet updated.
				empUser.setAppRegKey(cursor.getString(cursor.getColumnIndex("APP_REG_KEY")));
				empUser.setXmppLoginId(cursor.getString(cursor.getColumnIndex("XMPP_LOGIN_ID")));
				
				empUser.setAllowSubAttendance(cursor.getString(cursor.getColumnIndex("ALLOW_SUB_ATTENDANCE")));
				
				empUser.setForceUpgradeVersion(cursor.getInt(cursor.getColumnIndex("FORCE_UPGRADE_VERSION")));
				empUser.setForceAppMsg(cursor.getString(cursor.getColumnIndex("FORCE_APP_MSG")));
				
				empUser.setLocCaptureFreq(cursor.getFloat(cursor.getColumnIndex("LOC_CAPTURE_FREQ")));
				
				empUser.setSubscriberPersonFName(cursor.getString(cursor.getColumnIndex("SUB_PER_FNAME")));	
				empUser.setSubscriberPersonLName(cursor.getString(cursor.getColumnIndex("SUB_PER_LNAME")));		
				empUser.setSubLat(cursor.getDouble(cursor.getColumnIndex("SUB_LAT")));	
				empUser.setSubLng(cursor.getDouble(cursor.getColumnIndex("SUB_LNG")));
								
				empUser.setEtaSupport(cursor.getString(cursor.getColumnIndex("ETA_SUPPORT")));
				empUser.setEtaNotificationConfig(cursor.getInt(cursor.getColumnIndex("ETA_NOTIF_CONFIG")));	
				
				empUser.setRoleId(cursor.getString(cursor.getColumnIndex("ROLE_ID")));

				empUser.setGroupSub(cursor.getString(cursor.getColumnIndex("GROUP_SUB")));
				empUser.setReadOnlySubscriber(cursor.getString(cursor.getColumnIndex("READ_ONLY_SUB")));
				
				empUser.setProximityAlertDist(cursor.getFloat(cursor.getColumnIndex("PROXIMITY_ALERT_DIST")));
				
				empUser.setFeatureScheduling(cursor.getString(cursor.getColumnIndex("FEATURE_SCHEDULING")));
			
				empUser.setInstantLocPlottingSubApp(cursor.getString(cursor.getColumnIndex("INSTANT_LOC_PLOTTING")));

				empUser.setSubAppLocPollingFreq(cursor.getInt(cursor.getColumnIndex("LOC_POLLING_FREQ")));
				
				empUser.setFeatureImmobilization(cursor.getString(cursor.getColumnIndex("FEATURE_IMMOBILIZATION")));
				empUser.setEtsBusinessType(cursor.getString(cursor.getColumnIndex("ETS_BUSINESS_TYPE")));
				empUser.setFeatureFees(cursor.getString(cursor.getColumnIndex("FEATURE_FEES")));	
				
				empUser.setMaxDistForVehicleSearch(cursor.getFloat(cursor.getColumnIndex("MAX_DIST_VEHICLE_SEARCH")));
				
				empUser.setFeatureFuelMgmt(cursor.getString(cursor.getColumnIndex("FEATURE_FUEL_MANAGEMENT")));
				empUser.setFeatureDocCompliance(cursor.getString(cursor.getColumnIndex("FEATURE_DOC_MANAGEMENT")));
				empUser.setFeatureVehMaintenance(cursor.getString(cursor.getColumnIndex("FEATURE_VEH_MAINTENANCE")));
				empUser.setFileProcessingUrl(cursor.getString(cursor.getColumnIndex("FILE_PROCESSING_URL")));
				empUser.setImageUploadType(cursor.getString(cursor.getColumnIndex("IMAGE_UPLOAD_TYPE")));
				empUser.setUserMode(cursor.getString(cursor.getColumnIndex("USER_MODE")));		
								
				empUser.setOtpBasedAttendance(cursor.getString(cursor.getColumnIndex("OTP_BASED_ATTENDANCE")));
				
				empUser.setUseWebSocket(cursor.getString(cursor.getColumnIndex("USE_WEB_SOCKET")));

				empUser.setSubAppView(cursor.getString(cursor.getColumnIndex("SUB_APP_VIEW")));

			}
		} catch (Exception e) {
			// The message text comes from a string resource, so the log line follows the app's
			// resource strings rather than a fixed literal.
			AppLoggingUtility.logError(context, e, CLASS_ID
					+ ": "+AndroidAppUtil.getString(context, R.string.errorReadingTechProp));
		} finally {
			// Runs whether or not a row was found or an error occurred, and receives the cursor
			// even when it is still null because the query never ran.
			releaseResources(cursor);
		}
		// Returned after the finally block, so the caller gets null, a full object, or a partly
		// filled object if an exception hit midway.
		return empUser;
	}
	
	/**
	 * Sets PASSWORD on every row, since the WHERE clause and its arguments are both null. On an
	 * empty table nothing changes and no error is raised.
	 */
	public void updateSubscriberPassword(String pass){
		try{
			ContentValues updValues = new ContentValues();
			updValues.put("PASSWORD", pass);
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, updValues, 
																null,
																null);		
		}catch (Exception e) {
			// Only the exception message is logged, joined directly to CLASS_ID. The caller cannot
			// tell whether the password was saved.
			AppLoggingUtility.logError(context,CLASS_ID+e.getMessage());	
		}
	}
	
	/**
	 * Stores the new value in ETA_NOTIF_CONFIG for every row. getSubscriberUserDetails later reads
	 * this column back with getInt.
	 */
	public void updateEtaNotificationTime(int time){
		try{
			ContentValues updValues = new ContentValues();
			updValues.put("ETA_NOTIF_CONFIG", time);
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, updValues, 
																null,
																null);		
		}catch (Exception e) {
			// Failures are logged and swallowed, so the old value remains and the caller sees a
			// normal return.
			AppLoggingUtility.logError(context,CLASS_ID+e.getMessage());	
		}
	}
	
	/**
	 * Overwrites INSTANT_LOC_PLOTTING in all rows with the given setting string, stored exactly as
	 * passed.
	 */
	public void updateInstantLocPlottingSetting(String setting){
		try{
			ContentValues updValues = new ContentValues();
			updValues.put("INSTANT_LOC_PLOTTING", setting);
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, updValues, 
																null,
																null);		
		}catch (Exception e) {
			// Failures are logged and swallowed, leaving the previous setting in place.
			AppLoggingUtility.logError(context,CLASS_ID+e.getMessage());	
		}
	}

	
	/**
	 * Replaces only SUBSCRIBER_PERSON_PHONE in every row. Unlike updateSubscriberPersonDetails, it
	 * leaves the name columns unchanged.
	 */
	public void updateSubscriberPhone(String phone){
		try{
			ContentValues updValues = new ContentValues();
			updValues.put("SUBSCRIBER_PERSON_PHONE", phone);
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, updValues, 
																null,
																null);		
		}catch (Exception e) {
			// Failures are logged and swallowed, so the previous phone number stays in place.
			AppLoggingUtility.logError(context,CLASS_ID+e.getMessage());	
		}
	}
	
	/**
	 * Writes the phone, first name and last name exactly as given, then derives SUB_PER_NAME from
	 * the two names so that all four columns are updated together in one statement.
	 */
	public void updateSubscriberPersonDetails(AppGenericData vo){
		try{
			ContentValues updValues = new ContentValues();
			
			updValues.put("SUBSCRIBER_PERSON_PHONE", vo.getSubscriberPersonPhone());
			updValues.put("SUB_PER_FNAME", vo.getSubscriberPersonFName());
			updValues.put("SUB_PER_LNAME", vo.getSubscriberPersonLName());
			
			// The full name starts as an empty string, so when both names are blank an empty
			// string is stored rather than null.
			String fullName  = "";
			// The branches join only the parts that are not blank. First "A" and last "B" give "A
			// B". First "A" with a blank last name gives "A". A blank first name with last "B"
			// gives "B". The raw first and last names are still stored as passed, even when blank.
			if(AppUtil.isNotBlank(vo.getSubscriberPersonFName()) && 
					AppUtil.isNotBlank(vo.getSubscriberPersonLName())){
				fullName = vo.getSubscriberPersonFName()+" "+
							vo.getSubscriberPersonLName();
			}else if(AppUtil.isNotBlank(vo.getSubscriberPersonFName())){
				fullName = vo.getSubscriberPersonFName();
			}else if(AppUtil.isNotBlank(vo.getSubscriberPersonLName())){
				fullName = vo.getSubscriberPersonLName();
			}
			updValues.put("SUB_PER_NAME", fullName);
						
			// A single update covers all four columns in every row, so the stored full name is
			// always derived from the names written in the same call.
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, updValues, 
														null,
														null);		
		}catch (Exception e) {
			// Errors are logged by message only, and none of the four columns changes if the
			// update fails.
			AppLoggingUtility.logError(context,CLASS_ID+e.getMessage());	
		}
	}
	
	/**
	 * Sets the activation start and end times together in one update, so the two never disagree
	 * after a successful call. The values are stored as given, with no check that start comes
	 * before end.
	 */
	public void updateLicenseActivationStartEndTime(long startTime, long endTime){
		try{
			ContentValues updValues = new ContentValues();
			updValues.put("ACT_START_TIME", startTime);
			updValues.put("ACT_END_TIME", endTime);

			// With no WHERE clause, every row gets the same activation window.
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, updValues, 
																null,
																null);		
		}catch (Exception e) {
			// A failed update is logged and swallowed, leaving both previous times unchanged.
			AppLoggingUtility.logError(context,CLASS_ID+e.getMessage());	
		}
	}
}
