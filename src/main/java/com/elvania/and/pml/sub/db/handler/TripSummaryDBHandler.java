/*
 * Keeps trip summaries in the SQLite table TRIP_SUMMARY_DATA, with every column except TRIP_ID
 * stored as text. onCreate creates the table for a new database, and onUpgrade creates it for a
 * database older than version 36. The insert, delete and read methods each call openDBConnection
 * first and, in a finally block, close the connection or release the cursor, using the database
 * from PMLAppDBUtil.getInstance(context).
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.TripSummaryData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;

/**
 * This class is used for managing TRIP SUMMARY table data.
 */

public class TripSummaryDBHandler extends CommonDBHandler {

    /**
     * Prefix put in front of the error messages this handler logs.
     */
    private static final String CLASS_ID = "TripSummaryDBHandler";
    
    public static final String TABLE_NAME = "TRIP_SUMMARY_DATA";
    /**
     * START_TIME, END_TIME and DURATION are TEXT, so they hold whatever string form the data
     * object gives, and reads return them as strings.
     */
    private static final String TABLE_DDL =  
        "CREATE TABLE "+TABLE_NAME+" (" +
        "TRIP_ID INTEGER," +
        "DRIVER_NAME TEXT," +
        "VEHICLE_NAME TEXT," +
        "ROUTE_NAME TEXT," +
        "START_TIME TEXT," +
        "END_TIME TEXT," +
        "DURATION TEXT,"+    
        "MAID_NAME TEXT," +
        "ATTENDANT_NAME TEXT);";
    
    
    public TripSummaryDBHandler(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_DDL);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        if(oldVersion < DB_VERSION_36) {
            //<36: new table added
            db.execSQL(TABLE_DDL);
        }
        
        
    }
    
    /**
     * This method is used to create a trip summary record.
     */
    public void createTripSummaryData(TripSummaryData tripSummaryData) {
        try {
            openDBConnection();
            // TRIP_ID is written into the SQL text as a number while the eight text fields are
            // bound to the ? placeholders; the column list puts DURATION before END_TIME, so the
            // args array must follow the column list and not the table order.
            String createAuditSQL = 
                    "INSERT INTO "+TABLE_NAME+"(TRIP_ID, DRIVER_NAME, VEHICLE_NAME, ROUTE_NAME,START_TIME, DURATION, END_TIME, MAID_NAME, ATTENDANT_NAME)"
                            +"VALUES("       
                            +tripSummaryData.getTripId()+",?,?,?,?,?,?,?,?);";
            // String.valueOf turns a null field into the text "null", so that string is stored
            // instead of SQL NULL.
            Object[] args = new Object[]{
                            String.valueOf(tripSummaryData.getDriverName()),
                            String.valueOf(tripSummaryData.getVehicleName()),
                            String.valueOf(tripSummaryData.getRouteName()),
                            String.valueOf(tripSummaryData.getStartTime()),
                            String.valueOf(tripSummaryData.getDuration()),
                            String.valueOf(tripSummaryData.getEndTime()),
                            String.valueOf(tripSummaryData.getMaidName()),
                            String.valueOf(tripSummaryData.getAttendantName())};
            PMLAppDBUtil.getInstance(context).getDabase().execSQL(createAuditSQL, args);
        } catch (Exception ex) {
               AppLoggingUtility.logError(context, ex, CLASS_ID + " Error creating trip audit.");
        } finally {
            closeDBConnection();
        }
    }
    
    /**
     * This method is used to delete records of TRIP_SUMMARY_DATA table.
     * A tripId or endTime above 0 narrows the records deleted.
     */
    public void deleteTripSummaryFromDB(int tripId, long endTime) {
        try {
            openDBConnection();
            // With tripId 0 or less and endTime 0 or less, no filter is added and every row is
            // deleted; for example, tripId 7 with endTime 0 deletes only rows with TRIP_ID 7.
            String sql = "DELETE FROM "+TABLE_NAME+" WHERE 1=1";
            if(tripId > 0){
                sql = "DELETE FROM "+TABLE_NAME+" WHERE 1=1 AND TRIP_ID = "+tripId;
            }
            if(endTime > 0){
                sql = sql +" AND END_TIME < "+endTime;
            }
            PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
        } catch (Exception ex) {
            
        }finally {
            closeDBConnection();
        }
    }
    
    /**
     * This method is used to get Trip summary records from App Db by trip Id.
     */
    public TripSummaryData getTripSummaryRecordsInAppDb(int tripId) {
        // Returns null when no row has this trip id.
        TripSummaryData obj = null;
        Cursor mCursor = null;
        try {
            openDBConnection();
            String sql = "SELECT * FROM "+TABLE_NAME+" WHERE TRIP_ID = "+tripId;
            sql = sql + " ORDER BY START_TIME DESC";
            mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
            if (mCursor.moveToFirst()) {
                do {
                    // Each pass replaces the object, so with several rows the result comes from
                    // the last row in START_TIME DESC order, which is the row with the smallest
                    // START_TIME.
                    obj = new TripSummaryData();
                    obj.setTripId(mCursor.getInt(mCursor.getColumnIndex("TRIP_ID")));
                    obj.setDriverName(mCursor.getString(mCursor.getColumnIndex("DRIVER_NAME")));
                    obj.setVehicleName(mCursor.getString(mCursor.getColumnIndex("VEHICLE_NAME")));
                    obj.setRouteName(mCursor.getString(mCursor.getColumnIndex("ROUTE_NAME")));
                    obj.setStartTime(mCursor.getString(mCursor.getColumnIndex("START_TIME")));
                    obj.setEndTime(mCursor.getString(mCursor.getColumnIndex("END_TIME")));
                    obj.setDuration(mCursor.getString(mCursor.getColumnIndex("DURATION")));
                    obj.setMaidName(mCursor.getString(mCursor.getColumnIndex("MAID_NAME")));
                    obj.setAttendantName(mCursor.getString(mCursor.getColumnIndex("ATTENDANT_NAME")));
                } while (mCursor.moveToNext());
            }
        } finally {
            // Runs even when the query throws; exceptions are not caught here and reach the
            // caller.
            releaseResources(mCursor);
        }
        return obj;
    }
    
}
