/*
 * Stores support tickets in the single SQLite table TICKET_MASTER, using the shared database
 * reached through CommonDBHandler and PMLAppDBUtil. Each public method opens the connection first
 * and cleans up in a finally block: writes call closeDBConnection, and reads pass their cursor to
 * releaseResources. Every method catches and logs its errors through AppLoggingUtility instead of
 * throwing, so on failure a caller gets an empty list, null, false or zero. Tickets are added with
 * createTicketRecord, changed with updateTicket matched on TICKET_ID, and read back as TicketData
 * objects.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.TicketData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;

import java.util.ArrayList;
import java.util.Date;

public class TicketDBHandler extends CommonDBHandler {

	private static final String CLASS_ID = "TicketDBHandler";

	/* Fields for TICKET_MASTER table */
	public static final String TABLE_NAME = "TICKET_MASTER";

	/**
	 * No column is declared as a key or unique, so SQLite accepts several rows with the same
	 * TICKET_ID; isDataAvailable can be used to check for one first.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "+TABLE_NAME+" ("
		+ "TICKET_ID INTEGER," + "TICKET_STATUS TEXT," + "CREATED_TIME LONG," + "SUBJECT TEXT,"+ "DESCRIPTION TEXT," + "RESOLUTION TEXT)";
		  
	
	public TicketDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// The table is created here only when upgrading from a version below DB_VERSION_77; at or
		// above it the CREATE TABLE is skipped, because running it again on an existing table
		// makes SQLite raise an error.
		if (oldVersion < DB_VERSION_77) {
			database.execSQL(TABLE_DDL);
		}
	}

	public void createTicketRecord(TicketData ticketData) {
		final String METHOD_ID = "createTicketRecord";
		try {
			openDBConnection();
			ContentValues cv = new ContentValues();
			cv.put("TICKET_ID", ticketData.getTicketId());
			cv.put("TICKET_STATUS", ticketData.getTicketStatus());
			// A created time of 0 means unset and is replaced by the current epoch milliseconds,
			// so such a ticket still gets a real position in getTicketList's ordering.
			cv.put("CREATED_TIME", ticketData.getCreatedTime()==0?(new Date()).getTime():ticketData.getCreatedTime());
			cv.put("SUBJECT", ticketData.getSubject());
			cv.put("DESCRIPTION", ticketData.getDescription());
			cv.put("RESOLUTION", ticketData.getResolution());
			
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			// The row id returned by insert is discarded, and the method returns nothing in either
			// case.
			dbUtil.getDabase().insert(TABLE_NAME, null, cv);
			
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, METHOD_ID + " " + ex.getMessage());
		} finally {
			closeDBConnection();
		}
	}

	public ArrayList<TicketData> getTicketList() {
		final String METHOD_ID = "getTicketList";
		// Created before the try so the method returns an empty list, not null, when the table has
		// no rows or the query fails.
		ArrayList<TicketData> ticketDataList = new ArrayList<TicketData>();
		Cursor cursor = null;
		try {
			openDBConnection();
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM " + TABLE_NAME);
			// Newest first: larger epoch-millisecond CREATED_TIME values sort to the top.
			query.append(" ORDER BY CREATED_TIME DESC");
			
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			cursor = dbUtil.getDabase().rawQuery(query.toString(), null);
			// moveToFirst returns false on an empty result, so the do-while body runs only when at
			// least one row exists; each pass maps the current row into a new TicketData.
			if (cursor.moveToFirst()) {
				do {
					TicketData ticketData = new TicketData();
					ticketData.setTicketId(cursor
							.getInt(cursor.getColumnIndex("TICKET_ID")));
					ticketData.setTicketStatus(cursor.getString(cursor
							.getColumnIndex("TICKET_STATUS")));
					ticketData.setCreatedTime(cursor.getLong(cursor
							.getColumnIndex("CREATED_TIME")));
					ticketData.setSubject(cursor.getString(cursor
							.getColumnIndex("SUBJECT")));
					ticketData.setDescription(cursor.getString(cursor
							.getColumnIndex("DESCRIPTION")));
					ticketData.setResolution(cursor.getString(cursor
							.getColumnIndex("RESOLUTION")));
					
					ticketDataList.add(ticketData);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, METHOD_ID + " " + ex.getMessage());
		} finally {
			// The cursor is passed even while still null, which happens when openDBConnection or
			// rawQuery failed.
			releaseResources(cursor);
		}
		return ticketDataList;
	}

	public TicketData getTicketData(int ticketId) {
		final String METHOD_ID = "getTicketList";
		// Stays null when no row has the given id or the query fails, so callers must check for
		// null.
		TicketData ticketData = null;
		Cursor cursor = null;
		try {
			openDBConnection();
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM " + TABLE_NAME);
			query.append(" WHERE TICKET_ID =" + ticketId);
			
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			cursor = dbUtil.getDabase().rawQuery(query.toString(), null);
			// Only the first matching row is read; if several rows share the TICKET_ID, the rest
			// are ignored.
			if (cursor.moveToFirst()) {
				ticketData = new TicketData();
				ticketData.setTicketId(cursor.getInt(cursor
						.getColumnIndex("TICKET_ID")));
				ticketData.setTicketStatus(cursor.getString(cursor
						.getColumnIndex("TICKET_STATUS")));
				ticketData.setCreatedTime(cursor.getLong(cursor
						.getColumnIndex("CREATED_TIME")));
				ticketData.setSubject(cursor.getString(cursor
						.getColumnIndex("SUBJECT")));
				ticketData.setDescription(cursor.getString(cursor
						.getColumnIndex("DESCRIPTION")));
				ticketData.setResolution(cursor.getString(cursor
						.getColumnIndex("RESOLUTION")));
			}
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, METHOD_ID + " " + ex.getMessage());
		} finally {
			releaseResources(cursor);
		}
		return ticketData;
	}
	
	public boolean isDataAvailable(int ticketId) {
		final String METHOD_ID = "isDataAvailable";
		Cursor cursor = null;
		// False is also the result when the query throws, so an error looks the same as a missing
		// ticket.
		boolean status = false;
		try {
			openDBConnection();
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM " + TABLE_NAME);
			query.append(" WHERE TICKET_ID =" + ticketId);
			
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			cursor = dbUtil.getDabase().rawQuery(query.toString(), null);
			if (cursor.moveToFirst()) {
				status = true;
			}
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, METHOD_ID + " " + ex.getMessage());
		} finally {
			releaseResources(cursor);
		}
		return status;
	}
	
	public void updateTicket(TicketData ticketData) {
		final String METHOD_ID = "updateTicket";
		try {
			openDBConnection();
			
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE " + TABLE_NAME + " SET ");

			// text values are bound as arguments so quotes in them cannot break the statement
			sql.append(" TICKET_STATUS = ?,");
			sql.append(" SUBJECT = ?,");
			sql.append(" DESCRIPTION = ?,");
			sql.append(" RESOLUTION = ?");
			// The id is an int and is appended directly. CREATED_TIME is not in the SET list, so
			// an update keeps the original creation time and the ticket's place in getTicketList;
			// if no row matches, nothing changes and nothing is logged.
			sql.append(" WHERE TICKET_ID = "+ticketData.getTicketId());
			
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			// The array order must match the placeholders above: status, subject, description,
			// resolution.
			dbUtil.getDabase().execSQL(sql.toString(), new Object[] {
					ticketData.getTicketStatus(),
					ticketData.getSubject(),
					ticketData.getDescription(),
					ticketData.getResolution() });
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, METHOD_ID + " " + ex.getMessage());
		} finally
		{
			closeDBConnection();
		}
	} 
	
	
	/**
	 * Removes every row but keeps the table, returning the number deleted, or 0 if the delete
	 * threw.
	 */
	public long deleteTicketDatabase() {
		int count = 0;
		try {
			openDBConnection();
			PMLAppDBUtil dbUtil = PMLAppDBUtil.getInstance(context);
			count = dbUtil.getDabase().delete(TABLE_NAME, null, null);

		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + e.getMessage());
		} finally {
			closeDBConnection();
		}
		return count;
	}
}
