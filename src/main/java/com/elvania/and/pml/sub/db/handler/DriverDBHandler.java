/*
 * Keeps drivers, each an id, a name and a creation time, in one SQLite table and converts between
 * its rows and DriverData. The table is built by onCreate on a fresh database and by onUpgrade
 * when the stored version is older than DB_VERSION_72. Each data method opens the connection first
 * and uses the database from PMLAppDBUtil. Each ends in a finally block that closes the connection
 * or, for reads, releases the cursor. Lookups go by name rather than id, and the two name-based
 * reads catch exceptions without logging them.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.DriverData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class DriverDBHandler extends CommonDBHandler {

	private static final String CLASS_ID = "DriverDBHandler";

    public static final String TABLE_NAME = "DRIVER_MASTER";

    /**
     * There is no key or unique constraint, so ids and names may repeat across rows.
     */
    private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME + 
    		" (DRIVER_ID INTEGER," +
    		"DRIVER_NAME TEXT," +
    		"CREATED_TIME LONG)";

    public DriverDBHandler(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_DDL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases at DB_VERSION_72 or later already have the table and are left alone.
		if (oldVersion < DB_VERSION_72) {
			db.execSQL(TABLE_DDL);
		}
    }

    /**
     * Adds a row on each call without checking for an existing driver with the same id or name.
     */
    public void createDriverData(DriverData driverData) {
        try {
            openDBConnection();

            ContentValues values = new ContentValues();

            values.put("DRIVER_ID", driverData.getDriverId());
            values.put("DRIVER_NAME", driverData.getDriverName());
            values.put("CREATED_TIME", driverData.getCreatedTime());

            PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + ": "+AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
        } finally {
            closeDBConnection();
        }
    }

    public void updateDriverData(DriverData driverData) {
        try {
            openDBConnection();


            // Only the name is a bound argument; the creation time and id are written into the SQL
            // text. All rows with the given DRIVER_ID are updated, and no row is created when the
            // id is missing.
            String updateSQL = "UPDATE "+TABLE_NAME + 
            		" SET DRIVER_NAME = ?" + 
            		", CREATED_TIME = "+driverData.getCreatedTime()+"" +
            		" WHERE DRIVER_ID = "+driverData.getDriverId();

            PMLAppDBUtil.getInstance(context).getDabase().execSQL(updateSQL,
                    new Object[]{String.valueOf(driverData.getDriverName())});

        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": Error in update");
        } finally {
            closeDBConnection();
        }
    }

    public ArrayList<DriverData> getDriverList() {
    	ArrayList<DriverData> driverList = new ArrayList<DriverData>();
        Cursor cursor = null;

        try {
            openDBConnection();

            // Sorted by name; an empty table gives an empty list, and a failure midway keeps the
            // drivers already read.
            String sql = "SELECT * FROM "+TABLE_NAME+" ORDER BY DRIVER_NAME";

            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                	DriverData driverData = new DriverData();
                	driverData.setDriverId(cursor.getInt(cursor.getColumnIndex("DRIVER_ID")));
                	driverData.setDriverName(cursor.getString(cursor.getColumnIndex("DRIVER_NAME")));
                	driverData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));
                	driverList.add(driverData);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + ": "+ AndroidAppUtil.getString(context, R.string.errorReadingServerUrl));
        } finally {
            releaseResources(cursor);
        }

        return driverList;
    }

    /**
     * DISTINCT collapses repeated names, so two rows named "A" and one named "B" give ["A", "B"];
     * a failure returns whatever names were collected, with nothing logged.
     */
    public ArrayList<String> getDriverNameList() {
    	ArrayList<String> driverNameList = new ArrayList<String>();
        Cursor cursor = null;

        try {
            openDBConnection();

            String sql = "SELECT DISTINCT DRIVER_NAME FROM "+TABLE_NAME+" ORDER BY DRIVER_NAME";

            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                	driverNameList.add(cursor.getString(cursor.getColumnIndex("DRIVER_NAME")));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            releaseResources(cursor);
        }

        return driverNameList;
    }

    /**
     * Finds a driver by exact name; null is returned when no row matches or when any exception
     * occurs, and no error is logged in either case.
     */
    public DriverData getDriverData(String driverName) {
        Cursor cursor = null;
        DriverData driverData = null;

        try {
            openDBConnection();

            String selectQuery = "SELECT * FROM "+TABLE_NAME+" WHERE DRIVER_NAME = ?";
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery,
                    new String[]{String.valueOf(driverName)});

            // With repeated names only the first row SQLite returns is used, as the query has no
            // ORDER BY.
            if (cursor.moveToFirst()) {
            	driverData = new DriverData();
            	driverData.setDriverId(cursor.getInt(cursor.getColumnIndex("DRIVER_ID")));
            	driverData.setDriverName(cursor.getString(cursor.getColumnIndex("DRIVER_NAME")));
            	driverData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));
            }

        } catch (Exception e) {
        } finally {
            releaseResources(cursor);
        }

        return driverData;
    }
    
    /**
     * Empties the table without dropping it and returns what delete reported, or 0 after a logged
     * exception.
     */
    public long deleteDriverDb() {
        long rslt = 0;

        try {
            openDBConnection();

            rslt = PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": "+e.getMessage());
        } finally {
            closeDBConnection();
        }

        return rslt;
    }
}
