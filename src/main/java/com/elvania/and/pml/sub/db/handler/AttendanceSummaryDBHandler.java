/*
 * Keeps snapshots of attendance counts in the ATTENDANCE_SUMMARY table, adding one auto-numbered
 * row per createSummaryData call, stamped with the current time. updateSummaryData rewrites the
 * counts of a row found by the SUMMARY_ID that the insert returned. getLastAttendanceSummary reads
 * back the row with the latest CREATED_TIME, and deleteAttendanceSummaryData empties the table.
 * Insert and update log and swallow exceptions, while the read and the delete let them propagate
 * after cleanup.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.AttendanceSummaryData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.Date;

public class AttendanceSummaryDBHandler extends CommonDBHandler {
	public static final String TABLE_NAME = "ATTENDANCE_SUMMARY";
	
	/**
	 * SUMMARY_ID is an INTEGER PRIMARY KEY, so it aliases the rowid that insert returns, and
	 * AUTOINCREMENT starts it at 1.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "
			+ TABLE_NAME
			+ " (SUMMARY_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PLANNED_COUNT INTEGER,"
			+ "ABSENTEE_MARKED_COUNT INTEGER,"
			+ "NO_SHOW_COUNT INTEGER,"
			+ "ATTENDANCE_COUNT INTEGER,"
			+ "AVAILABILITY_PERCENTAGE INTEGER,"
			+ "CREATED_TIME LONG)";
	
	private static final String CLASS_ID = "AttendanceSummaryDBHandler";

	public AttendanceSummaryDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table first appears at version 70, so only older databases need it created.
		if(oldVersion<DB_VERSION_70) {
			db.execSQL(TABLE_DDL);
		}
	}
	
	/**
	 * Returns the new SUMMARY_ID. Failure shows as -1 when insert itself fails or 0 when an
	 * exception is caught, and since ids start at 1 neither is a real row.
	 */
	public long createSummaryData(AttendanceSummaryData summaryData) {
		try {
			openDBConnection();
			
			ContentValues newValues = new ContentValues();
			newValues.put("PLANNED_COUNT", summaryData.getPlannedCount()); 
			newValues.put("ABSENTEE_MARKED_COUNT", summaryData.getAbsenteeMarkedCount());
			newValues.put("NO_SHOW_COUNT", summaryData.getNoShowCount());
			newValues.put("ATTENDANCE_COUNT", summaryData.getAttendanceCount());
			newValues.put("AVAILABILITY_PERCENTAGE", summaryData.getAvailabilityPercentage());
			// The timestamp is the moment of insertion, not a value from summaryData;
			// getLastAttendanceSummary relies on it to find the newest row.
			newValues.put("CREATED_TIME", new Date().getTime());

			return PMLAppDBUtil.getInstance(context).getDabase()
					.insert(TABLE_NAME, null, newValues);
		} catch (Exception ce) {
			AppLoggingUtility.logError(context,ce,
					CLASS_ID + ": " +AndroidAppUtil.getString(context, R.string.errorCreatingAppState));
		} finally {
			closeDBConnection();
		}
		
		return 0;
	}
	
	/**
	 * Only the four count columns change; PLANNED_COUNT and CREATED_TIME keep their inserted
	 * values. A SUMMARY_ID that matches no row updates nothing and raises no error.
	 */
	public void updateSummaryData(AttendanceSummaryData data) {
		try {
			openDBConnection();
			
			StringBuilder query = new StringBuilder();
			query.append("UPDATE ").append(TABLE_NAME)
			.append(" SET ABSENTEE_MARKED_COUNT = ")
			.append(data.getAbsenteeMarkedCount())
			.append(", NO_SHOW_COUNT = ")
			.append(data.getNoShowCount())
			.append(", ATTENDANCE_COUNT = ")
			.append(data.getAttendanceCount())
			.append(", AVAILABILITY_PERCENTAGE = ")
			.append(data.getAvailabilityPercentage())
			.append(" WHERE SUMMARY_ID = ")
			.append(data.getSummaryId());
			
			PMLAppDBUtil.getInstance(context).getDabase()
			.execSQL(query.toString());
			
		} catch (Exception ce) {
			AppLoggingUtility.logError(context,ce,
					CLASS_ID + ": Error in update noshow status");
		} finally {
			closeDBConnection();
		}
	}

	/**
	 * Returns null when the table is empty; rows sharing the same CREATED_TIME millisecond leave
	 * the pick among them to SQLite. With no catch, query errors reach the caller after
	 * releaseResources runs.
	 */
	public AttendanceSummaryData getLastAttendanceSummary() {
		Cursor cursor = null;
		AttendanceSummaryData summary = null;
		try {
			openDBConnection();

			StringBuilder query = new StringBuilder();
			query.append("SELECT ")
					.append(" * FROM ")
					.append(TABLE_NAME)
					.append(" ORDER BY CREATED_TIME DESC");

			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(query.toString(), null);

			if (cursor.moveToFirst()) {
				summary = new AttendanceSummaryData();
				summary.setSummaryId(cursor.getInt(cursor.getColumnIndex("SUMMARY_ID")));
				summary.setPlannedCount(cursor.getInt(cursor.getColumnIndex("PLANNED_COUNT")));
				summary.setAbsenteeMarkedCount(cursor.getInt(cursor.getColumnIndex("ABSENTEE_MARKED_COUNT")));
				summary.setNoShowCount(cursor.getInt(cursor.getColumnIndex("NO_SHOW_COUNT")));
				summary.setAttendanceCount(cursor.getInt(cursor.getColumnIndex("ATTENDANCE_COUNT")));
				summary.setAvailabilityPercentage(cursor.getInt(cursor.getColumnIndex("AVAILABILITY_PERCENTAGE")));
				summary.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
			}
		} finally {
			releaseResources(cursor);
		}

		return summary;
	}	
	
	public void deleteAttendanceSummaryData() {
		try {
			openDBConnection();
						
			// A null where clause deletes all rows.
			PMLAppDBUtil.getInstance(context).getDabase()
					.delete(TABLE_NAME, null, null);
			
		} finally {
			closeDBConnection();
		}
	}

}
