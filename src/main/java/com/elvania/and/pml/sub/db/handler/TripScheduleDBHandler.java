/*
 * Stores trip schedules in the SQLite table SCHEDULE_MASTER and maps its rows to and from
 * ScheduleData objects. onCreate builds the full table for a new database, while onUpgrade runs
 * each step the old version lacks, either creating the table or adding columns. Every data method
 * calls openDBConnection first and, in a finally block, calls either closeDBConnection or
 * releaseResources with its cursor, working on the database from
 * PMLAppDBUtil.getInstance(context). The read methods treat EXCEPTION_SCHEDULE_DATE 0 as a regular
 * schedule and a value above 0 as an exception schedule.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.ScheduleData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is used for managing trip schedule table data.
 */

public class TripScheduleDBHandler extends CommonDBHandler {

	/**
	 * Prefix put in front of the error messages this handler logs.
	 */
	private static final String CLASS_ID = "TripScheduleDBHandler";
	
	public static final String TABLE_NAME = "SCHEDULE_MASTER";
	/**
	 * Used both by onCreate and by the version 26 step of onUpgrade, so a column added here also
	 * needs a matching ALTER TABLE step for databases that already exist.
	 */
	private static final String TABLE_DDL =  
		"CREATE TABLE "+TABLE_NAME+" (" +
		"ROUTE_ID INTEGER," +		
		"ROUTE_NAME TEXT," +
		"START_TIME LONG," +	
		"TRIP_TYPE TEXT," +
		"UPDATED_TIME LONG," +
		"CREATED_TIME LONG," +
		"EXCEPTION_SCHEDULE_DATE LONG," +
		"ATTENDANT_ID INTEGER," + //since version 61 
		"ATTENDANT_NAME TEXT," +  //since version 61
		"TRIP_BASE_LAT DOUBLE," + //since version 65
		"TRIP_BASE_LNG DOUBLE," + //since version 65
		"STATUS TEXT)";
	
	
	public TripScheduleDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// The steps are separate if blocks in ascending version order, so a database several
		// versions behind runs every later step; for example, oldVersion 45 runs the 50, 61 and 65
		// steps and skips the 26, 40 and 41 steps.
		if(oldVersion < DB_VERSION_26) {
			//<26: new table added
			db.execSQL(TABLE_DDL);
		}
		
		if (oldVersion < DB_VERSION_40){
		    execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD UPDATED_TIME LONG");
		}
		
		if (oldVersion < DB_VERSION_41){
            execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD EXCEPTION_SCHEDULE_DATE LONG");
        }
		
		if (oldVersion < DB_VERSION_50) {
            execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD CREATED_TIME LONG");
        }
		
		if (oldVersion < DB_VERSION_61) {
            execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD ATTENDANT_ID INTEGER");
            execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD ATTENDANT_NAME TEXT");
        }
		
		if (oldVersion < DB_VERSION_65) {
            execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD TRIP_BASE_LAT DOUBLE");
            execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD TRIP_BASE_LNG DOUBLE");
        }
		
		
	}
	
	/**
	 * Returns the row id that SQLiteDatabase.insert gives, which is -1 if the insert fails, or 0
	 * if an exception is thrown and logged.
	 */
	public long createTripScheduleRecord(ScheduleData tripScheduleData) {
		long rows = 0l;
		try{
			openDBConnection();
			
			ContentValues values = new ContentValues();
			values.put("ROUTE_ID"		, tripScheduleData.getRouteId());
			values.put("ROUTE_NAME"		, tripScheduleData.getRouteName());
			// getTime is called on the start time, so a null start time throws, the error is
			// logged and no row is written.
			values.put("START_TIME"		, tripScheduleData.getStartTime().getTime());
			values.put("TRIP_TYPE"		, tripScheduleData.getTripType());
			values.put("STATUS"		    , tripScheduleData.getScheduleStatus());
			values.put("UPDATED_TIME"	, tripScheduleData.getUpdatedTime());
			values.put("EXCEPTION_SCHEDULE_DATE"	   , tripScheduleData.getExceptionScheduleDate());
			// CREATED_TIME is stamped with the current time in milliseconds instead of being read
			// from the data object; updateScheduleRecordCreationTime can change it later.
			values.put("CREATED_TIME"	, (new Date()).getTime());
			values.put("ATTENDANT_ID"	, tripScheduleData.getAttendantId());
			values.put("ATTENDANT_NAME"	, tripScheduleData.getAttendantName());
			values.put("TRIP_BASE_LAT"	, tripScheduleData.getTripBaseLat());
                        values.put("TRIP_BASE_LNG"	, tripScheduleData.getTripBaseLng());
			rows = PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);
			
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, ex, CLASS_ID + ": "+ AndroidAppUtil.getString(context,R.string.errorCreatingAppState));
		} finally {
			// Runs even when the insert throws, so the connection opened above is always closed.
			closeDBConnection();
		}
		return rows;
	}
	
	/**
	 * This method is used to get trip schedule data from DB.
	 */
	public ArrayList<ScheduleData> getScheduleDataFromDB(String tripType, long fromDate, long toDate, boolean isNotModified){
		// An empty list comes back when no row matches; exceptions are not caught here and reach
		// the caller.
		ArrayList<ScheduleData> scheduleDataList = new ArrayList<ScheduleData>();
		Cursor mCursor = null;
		try{
			openDBConnection();
			// WHERE 1=1 lets each later filter be appended with AND whether or not an earlier
			// filter was added.
			String sql = "SELECT * FROM "+TABLE_NAME +" WHERE 1=1 ";
			String[] args = null;
			if(tripType != null){
			    // A null tripType returns every trip type; otherwise the type is bound as a
			    // parameter.
			    sql = "SELECT * FROM "+TABLE_NAME +" WHERE 1=1 "+" AND TRIP_TYPE = ?";
			    args = new String[]{tripType};
			}
			// When isNotModified is true, no date filter applies, so regular and exception
			// schedules both come back. Otherwise a range with both ends above 0 selects exception
			// schedules dated inside it, ends included, and any other range selects only regular
			// schedules; for example, fromDate 1000 with toDate 0 takes the date 0 branch.
			if(!isNotModified){
                            if(fromDate > 0l && toDate > 0l){
                                sql = sql +" AND EXCEPTION_SCHEDULE_DATE >= "+fromDate+" AND  EXCEPTION_SCHEDULE_DATE <= "+toDate;
                            }else{
                                sql = sql +" AND EXCEPTION_SCHEDULE_DATE = 0";
                            }
                        }
			// Rows come back in ascending start time order.
			sql = sql + " ORDER BY START_TIME";
			mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, args);
			if (mCursor.moveToFirst()) {
				do {
				    ScheduleData scheduelDataObj = new ScheduleData();
					scheduelDataObj.setRouteId(mCursor.getInt(mCursor.getColumnIndex("ROUTE_ID")));
					scheduelDataObj.setRouteName(mCursor.getString(mCursor.getColumnIndex("ROUTE_NAME")));
					scheduelDataObj.setStartTime(new Date(mCursor.getLong(mCursor.getColumnIndex("START_TIME"))));
					scheduelDataObj.setTripType(mCursor.getString(mCursor.getColumnIndex("TRIP_TYPE")));
					scheduelDataObj.setScheduleStatus(mCursor.getString(mCursor.getColumnIndex("STATUS")));
					scheduelDataObj.setUpdatedTime(mCursor.getLong(mCursor.getColumnIndex("UPDATED_TIME")));
					scheduelDataObj.setExceptionScheduleDate(mCursor.getLong(mCursor.getColumnIndex("EXCEPTION_SCHEDULE_DATE")));
					scheduelDataObj.setCreatedTime(new Date(mCursor.getLong(mCursor.getColumnIndex("CREATED_TIME"))));
					scheduelDataObj.setAttendantId(mCursor.getInt(mCursor.getColumnIndex("ATTENDANT_ID")));
					scheduelDataObj.setAttendantName(mCursor.getString(mCursor.getColumnIndex("ATTENDANT_NAME")));
					scheduelDataObj.setTripBaseLat(mCursor.getDouble(mCursor.getColumnIndex("TRIP_BASE_LAT")));
                                        scheduelDataObj.setTripBaseLng(mCursor.getDouble(mCursor.getColumnIndex("TRIP_BASE_LNG")));
					scheduleDataList.add(scheduelDataObj);
				} while (mCursor.moveToNext());
			}
		}finally {
			// Runs even when the query throws, so the cursor is always handed to releaseResources.
			releaseResources(mCursor);
		}
		return scheduleDataList;
	}
	
	/**
	 * This method is used to delete all trip schedule records from DB.
	 */
	public void deleteTripScheduleData(){
		// A null where clause deletes every row; exceptions are not caught and reach the caller
		// after the connection is closed.
		try{
			openDBConnection();
			
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
			db.delete(TABLE_NAME, null, null);

		}finally {
			closeDBConnection();
		}
	}	
	

	/**
	 * This method is used to get trip schedule data from DB for exception trip.
	 */
	public ScheduleData getExceptionScheduleDataFromDB(String tripType, int routeId, long fromDate, long toDate){
	    // Returns null when no row matches; when several rows match, only the first row the cursor
	    // yields is used, and with no ORDER BY, SQLite chooses which row that is.
	    ScheduleData scheduelDataObj = null;
        Cursor mCursor = null;
        try{
            openDBConnection();
            String sql = "SELECT * FROM "+TABLE_NAME +" WHERE TRIP_TYPE = ?";
            sql = sql + " AND ROUTE_ID = "+routeId;
            // Unlike getScheduleDataFromDB, both range ends are applied as given, with no check
            // that they are above 0.
            sql = sql +" AND EXCEPTION_SCHEDULE_DATE >= "+fromDate+" AND  EXCEPTION_SCHEDULE_DATE <= "+toDate;
            // String.valueOf turns a null tripType into the text "null", which is then matched
            // against TRIP_TYPE.
            mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, new String[]{String.valueOf(tripType)});
            if (mCursor.moveToFirst()) {
                scheduelDataObj = new ScheduleData();
                scheduelDataObj.setRouteId(mCursor.getInt(mCursor.getColumnIndex("ROUTE_ID")));
                scheduelDataObj.setRouteName(mCursor.getString(mCursor.getColumnIndex("ROUTE_NAME")));
                scheduelDataObj.setStartTime(new Date(mCursor.getLong(mCursor.getColumnIndex("START_TIME"))));
                scheduelDataObj.setTripType(mCursor.getString(mCursor.getColumnIndex("TRIP_TYPE")));
                scheduelDataObj.setScheduleStatus(mCursor.getString(mCursor.getColumnIndex("STATUS")));
                scheduelDataObj.setUpdatedTime(mCursor.getLong(mCursor.getColumnIndex("UPDATED_TIME")));
                scheduelDataObj.setExceptionScheduleDate(mCursor.getLong(mCursor.getColumnIndex("EXCEPTION_SCHEDULE_DATE")));
                scheduelDataObj.setCreatedTime(new Date(mCursor.getLong(mCursor.getColumnIndex("CREATED_TIME"))));
                scheduelDataObj.setAttendantId(mCursor.getInt(mCursor.getColumnIndex("ATTENDANT_ID")));
                scheduelDataObj.setAttendantName(mCursor.getString(mCursor.getColumnIndex("ATTENDANT_NAME")));
                scheduelDataObj.setTripBaseLat(mCursor.getDouble(mCursor.getColumnIndex("TRIP_BASE_LAT")));
                scheduelDataObj.setTripBaseLng(mCursor.getDouble(mCursor.getColumnIndex("TRIP_BASE_LNG")));
            }
        }finally {
            releaseResources(mCursor);
        }
        return scheduelDataObj;
	}
	
	public void deleteTripRecords(int routeId){
		try {
			openDBConnection();
			// Removes every row for the route, whatever its trip type, regular and exception
			// schedules alike.
			String sql = "DELETE FROM "+TABLE_NAME+" WHERE ROUTE_ID = "+routeId;
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		}catch (Exception ex) {
		} finally {
			closeDBConnection();
		}
		
	}
	
	/**
	 * This method is used to get trip data from DB by route id and trip type.
	 * A non-blank isExceptional selects exception schedules instead of regular ones.
	 */
	public ScheduleData getTripDataFromDB(int routeId, String tripType,String isExceptional){
		// Returns null when no row matches.
		ScheduleData scheduelDataObj = null;
		Cursor mCursor = null;
		try{
			openDBConnection();
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE ROUTE_ID = "+routeId;
			String[] args = null;
			if(tripType != null){
				sql = sql +" AND TRIP_TYPE = ?";
				args = new String[]{tripType};
			}
			if(AppUtil.isNotBlank(isExceptional)){
				sql = sql+" AND EXCEPTION_SCHEDULE_DATE > 0";
			}else{
				sql = sql+" AND EXCEPTION_SCHEDULE_DATE = 0";
			}
			
			mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, args);
			if (mCursor.moveToFirst()) {
				do {
                    // Each pass replaces the object, so with several matching rows the result is
                    // built from the last row the cursor visits; no ORDER BY is given.
                    scheduelDataObj = new ScheduleData();
					scheduelDataObj.setRouteId(mCursor.getInt(mCursor.getColumnIndex("ROUTE_ID")));
					scheduelDataObj.setRouteName(mCursor.getString(mCursor.getColumnIndex("ROUTE_NAME")));
					scheduelDataObj.setStartTime(new Date(mCursor.getLong(mCursor.getColumnIndex("START_TIME"))));
					scheduelDataObj.setTripType(mCursor.getString(mCursor.getColumnIndex("TRIP_TYPE")));
					scheduelDataObj.setScheduleStatus(mCursor.getString(mCursor.getColumnIndex("STATUS")));
					scheduelDataObj.setUpdatedTime(mCursor.getLong(mCursor.getColumnIndex("UPDATED_TIME")));
					scheduelDataObj.setExceptionScheduleDate(mCursor.getLong(mCursor.getColumnIndex("EXCEPTION_SCHEDULE_DATE")));
					scheduelDataObj.setCreatedTime(new Date(mCursor.getLong(mCursor.getColumnIndex("CREATED_TIME"))));
					scheduelDataObj.setAttendantId(mCursor.getInt(mCursor.getColumnIndex("ATTENDANT_ID")));
					scheduelDataObj.setAttendantName(mCursor.getString(mCursor.getColumnIndex("ATTENDANT_NAME")));
					scheduelDataObj.setTripBaseLat(mCursor.getDouble(mCursor.getColumnIndex("TRIP_BASE_LAT")));
                                        scheduelDataObj.setTripBaseLng(mCursor.getDouble(mCursor.getColumnIndex("TRIP_BASE_LNG")));
					
				} while (mCursor.moveToNext());
			}
		}finally {
			releaseResources(mCursor);
		}
		return scheduelDataObj;
	}
	
	/**
	 * This method is used to update scheduler status.
	 */
	public void updateTripScheduleStatus(int routeId, String tripType, String status, long updatedTime){
		 // Updates every row with this route and trip type, regular and exception schedules alike;
		 // errors are logged, not thrown.
		 try {
			openDBConnection();
			String sql = "UPDATE "+TABLE_NAME +" SET STATUS = ?, UPDATED_TIME = "+updatedTime +" WHERE ROUTE_ID = "+routeId+" AND TRIP_TYPE = ?";
			// The two bound values fill the two ? placeholders in order: status first, then trip
			// type.
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[]{String.valueOf(status), String.valueOf(tripType)});
		 } catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": error updating trip schedule status");
		 } finally {
			closeDBConnection();
		}
	}
	
	
	public void resetTripScheduleStatus() { 
		try {
	        openDBConnection();
	        // Applies to every row across all routes and trip types, setting status 'N' and
	        // UPDATED_TIME 0.
	        PMLAppDBUtil.getInstance(context).getDabase().execSQL("UPDATE "+TABLE_NAME +" SET STATUS ='N' , UPDATED_TIME=0");
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": error resetting trip schedule status");
		} finally {
			closeDBConnection();
		}
	}
	
	/**
    * This method is used to update scheduler creation time.
    */
   public void updateScheduleRecordCreationTime(int routeId, String tripType, long creationTime){
	    // Overwrites the CREATED_TIME that createTripScheduleRecord stamped, for all rows of this
	    // route and trip type; errors are logged, not thrown.
	    try {
	           openDBConnection();
	           String sql = "UPDATE "+TABLE_NAME +" SET CREATED_TIME = "+creationTime +" WHERE ROUTE_ID = "+routeId+" AND TRIP_TYPE = ?";
	           PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[]{String.valueOf(tripType)});
	   } catch (Exception e) {
	           AppLoggingUtility.logError(context, e, CLASS_ID + ": error updating schedule creation time");
	   } finally {
	          closeDBConnection();
	   }
   }
	
}
