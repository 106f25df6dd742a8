/*
 * Keeps trip records, each holding trip and route ids, start and end times and a tag, in the
 * TRIP_MASTER SQLite table through the shared connection of CommonDBHandler and PMLAppDBUtil. Each
 * method opens the connection first and closes it or releases its cursor in finally. Only
 * createTripRecordInAppDb catches exceptions; the query, delete and presence-check methods let
 * them reach the caller after cleanup. Trips are read back by time window, and a presence check
 * only counts a trip once it has an end time.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.TripData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class TripReportDBHandler extends CommonDBHandler {

	private static final String CLASS_ID = "TripScheduledSHCLDBHandler";

	/* Fields for TRIP_MASTER table */
	public static final String TABLE_NAME = "TRIP_MASTER";

	private static final String TABLE_DDL = "CREATE TABLE "+TABLE_NAME+" ("
		+ "TRIP_ID INTEGER," + "ROUTE_ID INTEGER," + "START_TIME LONG," + "END_TIME LONG,"+ "TRIP_TAG TEXT)";
		
	
	public TripReportDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// These are separate ifs, not else-ifs, so an upgrade from an old version runs every step
		// whose threshold it is below, in the order written.
		if (oldVersion < DB_VERSION_30) {
			database.execSQL(TABLE_DDL);
		}
		
		if (oldVersion < DB_VERSION_36) {
			execSQL(database, "ALTER TABLE " + TABLE_NAME + " ADD ROUTE_ID INTEGER");  			
		}
	}

	public long createTripRecordInAppDb(TripData tripData) {
		// Stays 0 when an exception is caught; insert itself returns -1 on an error it handles, so
		// callers can see 0, -1 or the new row id.
		long rowId=0;
		try {
			openDBConnection();
			ContentValues cv = new ContentValues();
			cv.put("TRIP_ID", tripData.getTripId());
			cv.put("ROUTE_ID", tripData.getRouteId());
			cv.put("START_TIME", tripData.getStartTime());
			cv.put("END_TIME", tripData.getEndTime());
			cv.put("TRIP_TAG", tripData.getTripTag());
			
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			rowId = dbUtil.getDabase().insert(TABLE_NAME, null, cv);
			
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, ex, CLASS_ID + ": " + 
					AndroidAppUtil.getString(context, R.string.errorCreatingAppState));
		} finally {
			closeDBConnection();
		}
		
		return rowId;
	}

	public ArrayList<TripData> getTripRecordsInAppDb(long startTimeFrom, long endTimeFrom) {
		Cursor cursor = null;
		ArrayList<TripData> tripDataList = new ArrayList<TripData>();
		try {
			openDBConnection();

			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM " + TABLE_NAME);
			// Both bounds are inclusive and apply to different columns. With 1000 and 5000, a trip
			// from 2000 to 4000 is returned, while 900 to 4000 or 2000 to 6000 is not.
			query.append(" WHERE START_TIME >= " + startTimeFrom);
			query.append(" AND END_TIME" + " <= " + endTimeFrom);
			query.append(" ORDER BY START_TIME DESC");

			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			cursor = dbUtil.getDabase().rawQuery(query.toString(), null);
			if (cursor.moveToFirst()) {
				do {
					TripData tripData = new TripData();
					tripData.setTripId(cursor.getInt(cursor.getColumnIndex("TRIP_ID")));
					tripData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
					tripData.setStartTime(cursor.getLong(cursor.getColumnIndex("START_TIME")));
					tripData.setEndTime(cursor.getLong(cursor.getColumnIndex("END_TIME")));
					tripData.setTripTag(cursor.getString(cursor.getColumnIndex("TRIP_TAG")));
					tripDataList.add(tripData);
				} while (cursor.moveToNext());
			}
		} finally {
			releaseResources(cursor);
		}
		return tripDataList;
	}

	
	public void deleteTripReportDb() {
		try {
			openDBConnection();
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			// A null where clause deletes every row; the table itself stays.
			dbUtil.getDabase().delete(TABLE_NAME, null, null);

		} finally {
			closeDBConnection();
		}
	}

	public boolean isTripPresentInDB(int tripId) {
		boolean isTripDataPreset = false;
		Cursor cursor = null;
		try {
			openDBConnection();
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM " + TABLE_NAME);
			query.append(" WHERE TRIP_ID = " + tripId);
			// A row whose END_TIME is 0 does not match, so a trip stored without an end time
			// reports false.
			query.append(" AND END_TIME > " + 0);	
			

			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			cursor = dbUtil.getDabase().rawQuery(query.toString(), null);
			if (cursor.moveToFirst()) {
				isTripDataPreset = true;
			}
		} finally {
			releaseResources(cursor);
		}
		return isTripDataPreset;
	}
	
}
