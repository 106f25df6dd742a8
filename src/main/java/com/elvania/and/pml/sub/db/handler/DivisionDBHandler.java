/*
 * Keeps division and subdivision pairs, each with a numeric id and a creation time in
 * milliseconds, in one SQLite table. Callers insert rows one at a time, prune rows older than a
 * cutoff or clear the table, and read rows back as DivisionData objects, as joined text, or by id
 * or by name pair. Every method opens the shared connection first and, in finally, closes it or
 * releases its cursor.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvania.and.common.vo.DivisionData;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;

import java.util.ArrayList;
import java.util.Date;

public class DivisionDBHandler extends CommonDBHandler {

	public static final String TABLE_NAME = "DIVISION_MASTER";
	/**
	 * DIVISION_ID is not a key, so duplicate ids can be stored and the single-row lookups return
	 * the first match.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "+ TABLE_NAME
                                            +" ("
                                            +"DIVISION_ID INTEGER,"
										    +"DIVISION TEXT,"
										    +"SUBDIVISION TEXT,"
                                            +"CREATED_TIME LONG"
										    +")";
        
	public DivisionDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table exists only from version 69 on, so older databases get it created here.
		if( oldVersion < DB_VERSION_69) {
			db.execSQL(TABLE_DDL);
		}
	}
	/**
	 * The id and timestamp are concatenated as numbers while the two texts are bound. Failures,
	 * including a null created time, are dropped without logging, so the caller cannot tell
	 * whether the row was written.
	 */
	public void createDivisionDataInAppDB(DivisionData data) {
		try {
			openDBConnection();

			String sql = "INSERT INTO " + TABLE_NAME
             + " (DIVISION_ID,DIVISION,SUBDIVISION,CREATED_TIME) VALUES (" 
				+ data.getDivisionId() + ","                           
				+ "?,"
				+ "?,"				
                                + data.getCreatedTime().getTime() 
				+ ");";
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[] { data.getDivision(), String.valueOf(data.getSubDivision()) });
		} catch (Exception e) {
		} finally {
			closeDBConnection();
		}
	}
        
        /**
         * deleteBefore > 0 removes only rows created strictly before that time, so a cutoff of
         * 1000 keeps a row created at 1000 and drops one created at 999; 0 or less empties the
         * table.
         */
        public void deleteDivisionDatabase(long deleteBefore) {
		try {
			openDBConnection();
			String sql = "DELETE FROM " + DivisionDBHandler.TABLE_NAME;
                        if(deleteBefore>0){
                            sql = sql + " WHERE CREATED_TIME < " + deleteBefore;
                        }
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		} catch (Exception e) {
			Log.e("DivisionDBHandler", "Failed to delete division rows", e);
		} finally {
			closeDBConnection();
		}
	}
        /**
         * Returns every row in storage order; exceptions are not caught and propagate after the
         * cursor is released.
         */
        public ArrayList<DivisionData> getDivisionList() {
		ArrayList<DivisionData> dataList = new ArrayList<DivisionData>();

		Cursor cursor = null;
		try {
			openDBConnection();
			String sql = "SELECT * FROM " + TABLE_NAME ;

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					DivisionData data = new DivisionData();
					data.setDivisionId(cursor.getInt(cursor.getColumnIndex("DIVISION_ID")));
					data.setDivision(cursor.getString(cursor.getColumnIndex("DIVISION")));
					data.setSubDivision(cursor.getString(cursor.getColumnIndex("SUBDIVISION")));                                        
					data.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));

					dataList.add(data);
				} while (cursor.moveToNext());
			}
		} finally {
			releaseResources(cursor);
		}
		return dataList;
	}
        /**
         * Returns the first row with this id, or null when none matches.
         */
        public DivisionData getDivision(int divisionId) {
		DivisionData data = null;
		Cursor cursor = null;

		try {
			openDBConnection();
			String sql = "SELECT * FROM " + DivisionDBHandler.TABLE_NAME
					+ " WHERE DIVISION_ID = " + divisionId;

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
					data = new DivisionData();
					data.setDivisionId(cursor.getInt(cursor.getColumnIndex("DIVISION_ID")));
					data.setDivision(cursor.getString(cursor.getColumnIndex("DIVISION")));
					data.setSubDivision(cursor.getString(cursor.getColumnIndex("SUBDIVISION")));                                        
					data.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
			}
		}  finally {
			releaseResources(cursor);
		}

		return data;
	}
        
        public ArrayList<String> getDivisionListForSpinner() {

        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor = null;
        try {

            openDBConnection();
			String sql = "SELECT * FROM " + DivisionDBHandler.TABLE_NAME ;

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {

                    // Joins the two texts with a hyphen, so division "North" and subdivision "A"
                    // give "North-A"; a NULL column appears as "null".
                    String div_Subdiv = cursor.getString(cursor.getColumnIndex("DIVISION")) + "-" + cursor.getString(cursor.getColumnIndex("SUBDIVISION")) ;
                    dataList.add(div_Subdiv);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DivisionDBHandler", "Failed to read division list for spinner", e);
        } finally {
            releaseResources(cursor);
        }
        return dataList;
    }
        /**
         * Looks up by the exact division and subdivision text and returns the first match, or null
         * if none. A null argument becomes the text "null" and matches only rows storing that
         * text.
         */
        public DivisionData getDivisionWith(String division, String subDivision) {
		DivisionData data = null;
		Cursor cursor = null;

		try {
			openDBConnection();
			String sql = "SELECT * FROM " + DivisionDBHandler.TABLE_NAME
					+ " WHERE DIVISION = ?"
                                        + " AND SUBDIVISION = ?";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, new String[] { String.valueOf(division), String.valueOf(subDivision) });
			if (cursor.moveToFirst()) {
					data = new DivisionData();
					data.setDivisionId(cursor.getInt(cursor.getColumnIndex("DIVISION_ID")));
					data.setDivision(cursor.getString(cursor.getColumnIndex("DIVISION")));
					data.setSubDivision(cursor.getString(cursor.getColumnIndex("SUBDIVISION")));                                        
					data.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
			}
		}  finally {
			releaseResources(cursor);
		}
		return data;
	}
}
