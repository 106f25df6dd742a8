/*
 * Stores and reads per-trip attendance audit rows in the ATTENDANCE_REPORT_DATA SQLite table, with
 * onCreate and onUpgrade defining its schema. Each data method opens a connection, runs SQL on the
 * shared database from PMLAppDBUtil, then cleans up in finally: closeDBConnection after writes,
 * releaseResources(cursor) after reads. Reads map rows into PersonExtnAuditData sorted by student
 * name, then creation time. Failures are swallowed: the insert logs a fixed message, reads return
 * what was gathered so far (an empty list or false), and the delete does nothing.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.PersonExtnAuditData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;

import java.util.ArrayList;
import java.util.Date;

public class AttendanceReportDBHandler extends CommonDBHandler {
	public static final String TABLE_NAME = "ATTENDANCE_REPORT_DATA";

	private static final String CLASS_ID = "AttendanceReportDBHandler";

	/**
	 * CREATED_TIME holds epoch milliseconds taken from Date.getTime() in createAttendanceInAppDB;
	 * SQLite gives the LONG type name numeric affinity and DOUBLE real affinity.
	 */
	private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME
			+ " (TRIP_ID INTEGER,"
			+ "STUDENT_NAME TEXT,"
			+ "CREATED_TIME LONG,"
			+ "LATITUDE DOUBLE,"
			+ "LONGITUDE DOUBLE,"
			+ "EVENT_INFORMATION TEXT);";

	public AttendanceReportDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < DB_VERSION_30) {
			db.execSQL(TABLE_DDL);
		}

		// Databases from before version 33 get the two coordinate columns added through the
		// inherited execSQL helper rather than db.execSQL; for example, upgrading from 31 skips
		// the create and only runs these two ALTERs.
		if(oldVersion < DB_VERSION_33) {
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD LATITUDE DOUBLE" );
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD LONGITUDE DOUBLE" );
		}
	}

	/**
	 * Values are bound as parameters in the same order as the column list. A null created time
	 * makes getTime() throw, which is caught and logged with a fixed text that leaves out the
	 * exception.
	 */
	public void createAttendanceInAppDB(PersonExtnAuditData personExtnAuditData) {
		try {
			openDBConnection();
			StringBuilder query = new StringBuilder();
			query.append("INSERT INTO ")
					.append(TABLE_NAME)
					.append(" (TRIP_ID,STUDENT_NAME,CREATED_TIME,LATITUDE,LONGITUDE,EVENT_INFORMATION) VALUES (?,?,?,?,?,?);");

			PMLAppDBUtil.getInstance(context).getDabase()
					.execSQL(query.toString(), new Object[] {
							personExtnAuditData.getTripId(),
							personExtnAuditData.getPersonDesc(),
							personExtnAuditData.getCreatedTime().getTime(),
							personExtnAuditData.getLattitude(),
							personExtnAuditData.getLongitude(),
							personExtnAuditData.getAuditEvent() });

		} catch (Exception iException) {
			AppLoggingUtility.logError(context, CLASS_ID + ": "
					+ "Error creating attendance audit.");
		} finally {

			closeDBConnection();
		}
	}

	/**
	 * A tripId of 0 returns every trip; any other value, negatives included, filters on it, e.g.
	 * 12 gives "SELECT * FROM ATTENDANCE_REPORT_DATA WHERE TRIP_ID = 12 ORDER BY
	 * STUDENT_NAME,CREATED_TIME".
	 */
	public ArrayList<PersonExtnAuditData> getTripAttendanceDataFromAppDB(
			int tripId) {

		String queryStr = "";

		Cursor cursor = null;

		PersonExtnAuditData attendanceData = null;
		ArrayList<PersonExtnAuditData> attendanceDataList = new ArrayList<PersonExtnAuditData>();
		try {
			openDBConnection();

			if (tripId != 0) {
				queryStr = "SELECT * FROM " + TABLE_NAME + " WHERE TRIP_ID = "
						+ tripId;

			} else {
				queryStr = "SELECT * FROM " + TABLE_NAME;
			}

			queryStr += " ORDER BY STUDENT_NAME,CREATED_TIME";

			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(queryStr, null);

			// moveToFirst is false on an empty result, so the list stays empty.
			if (cursor.moveToFirst()) {

				do {
					attendanceData = new PersonExtnAuditData();
					attendanceData.setTripId(cursor.getInt(cursor
							.getColumnIndex("TRIP_ID")));
					attendanceData.setPersonDesc(cursor.getString(cursor
							.getColumnIndex("STUDENT_NAME")));
					attendanceData.setCreatedTime(new Date(cursor.getLong(cursor
							.getColumnIndex("CREATED_TIME"))));
					attendanceData.setAuditEvent(cursor.getString(cursor
							.getColumnIndex("EVENT_INFORMATION")));
					attendanceData.setLattitude(cursor.getDouble(cursor
							.getColumnIndex("LATITUDE")));
					attendanceData.setLongitude(cursor.getDouble(cursor
							.getColumnIndex("LONGITUDE")));
					attendanceDataList.add(attendanceData);
				} while (cursor.moveToNext());

			}

		} catch (Exception e) {

		} finally {
			// cursor is still null here if the query never ran.
			releaseResources(cursor);

		}

		return attendanceDataList;
	}
	
	/**
	 * Returns true as soon as one row exists for the trip; unlike the list query, tripId 0 is not
	 * special and only matches rows stored with TRIP_ID 0. The returns inside try still run the
	 * finally cleanup.
	 */
	public boolean isTripAttendanceAvailable(int tripId) {
		Cursor cursor = null;

		String queryStr = "";

		try {
			openDBConnection();

			queryStr = "SELECT * FROM " + TABLE_NAME + " WHERE TRIP_ID="
					+ tripId;

			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(queryStr, null);

			if (cursor.moveToFirst()) {

				return true;

			}

			return false;

		} catch (Exception e) {
			return false;

		} finally {
			releaseResources(cursor);

		}

	}

	public void deleteTripAttendanceData(int tripId, long endTime) {
		try {
			openDBConnection();

			String queryStr = "";

			// "WHERE 1=1" lets each optional filter be added as a plain "AND" clause.
			queryStr = "DELETE FROM " + TABLE_NAME + " WHERE 1=1";
			// A tripId or endTime of zero or less skips that filter, so calling with both at zero
			// deletes every row; tripId 7 with endTime 1000 gives "... WHERE 1=1 AND TRIP_ID = 7
			// AND CREATED_TIME < 1000".
			if (tripId > 0) {
				queryStr += " AND TRIP_ID = " + tripId;

			}

			if (endTime > 0) {
				queryStr += " AND CREATED_TIME < " + endTime;

			}

			PMLAppDBUtil.getInstance(context).getDabase()
					.execSQL(queryStr);

		} catch (Exception e) {
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Same mapping and sort as getTripAttendanceDataFromAppDB, but keeps only pickup and drop
	 * events.
	 */
	public ArrayList<PersonExtnAuditData> getAttendanceAudit4PickupDropLocation(int tripId) {

		String queryStr = "";

		Cursor cursor = null;

		PersonExtnAuditData attendanceData = null;
		ArrayList<PersonExtnAuditData> attendanceDataList = new ArrayList<PersonExtnAuditData>();
		try {
			openDBConnection();

			if (tripId != 0) {
				queryStr = "SELECT * FROM " + TABLE_NAME + " WHERE TRIP_ID = "
						+ tripId;

			} else {
				// The "WHERE 1=1" here lets the event filter below attach with AND in both
				// branches.
				queryStr = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1";
			}

			// Event texts must match these literals exactly as they were stored through
			// createAttendanceInAppDB.
			queryStr += " AND EVENT_INFORMATION IN ('Student picked up','Dropped at destination')";
			queryStr += " ORDER BY STUDENT_NAME,CREATED_TIME";

			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(queryStr, null);

			if (cursor.moveToFirst()) {

				do {
					attendanceData = new PersonExtnAuditData();
					attendanceData.setTripId(cursor.getInt(cursor.getColumnIndex("TRIP_ID")));
					attendanceData.setPersonDesc(cursor.getString(cursor.getColumnIndex("STUDENT_NAME")));
					attendanceData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
					attendanceData.setAuditEvent(cursor.getString(cursor.getColumnIndex("EVENT_INFORMATION")));
					attendanceData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
					attendanceData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
					attendanceDataList.add(attendanceData);
				} while (cursor.moveToNext());
			}
			
		} catch (Exception e) {

		} finally {
			releaseResources(cursor);
		}

		return attendanceDataList;
	}

}
