/*
 * Stores reference locations (id, latitude, longitude, route id and creation time) in one SQLite
 * table and reads them back in three shapes: as full value objects, as a list of map coordinates
 * ordered by location id, or as the single row with the highest location id. Each public method
 * opens the connection first and closes it, or releases the cursor, in a finally block, so no
 * connection is held between calls. Queries and writes go through the shared database instance
 * from PMLAppDBUtil, while onCreate works on the database passed in as a parameter.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.RefLocationData;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class RefLocationDBHandler extends CommonDBHandler
{
    /**
     * Shared by the DDL and by every query in this class.
     */
    public static final String TABLE_NAME = "REF_LOC_MASTER";

    /**
     * LOCATION_ID has no key or uniqueness constraint, so a repeated id is stored as another row;
     * CREATED_TIME holds epoch milliseconds taken from Date.getTime().
     */
    private static final String TABLE_DDL = "CREATE TABLE "
                                                + TABLE_NAME + " (LOCATION_ID LONG,"
                                                + "LAT DOUBLE,"
                                                + "LON DOUBLE,"
                                                + "ROUTE_ID INTEGER,"
                                                + "CREATED_TIME LONG"
                                                + ")";

    public RefLocationDBHandler(Context ctx) {
        super(ctx);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_DDL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	
    }
    
    /**
     * The values are concatenated into the SQL text, e.g. id 5, lat 12.5, lon 77.1, route 3, time
     * 1000 gives VALUES (5,12.5,77.1,3,1000); getCreatedTime() must be non-null, otherwise
     * getTime() throws and no row is written.
     */
    public void createRefLocDataInAppDB(RefLocationData refLocData)
    {
        try {
            openDBConnection();

            String insSQL = "INSERT INTO " + TABLE_NAME + " (LOCATION_ID,LAT,LON,ROUTE_ID,CREATED_TIME) VALUES (" + refLocData.getLocationId() + ","
                    + refLocData.getLattitude() + "," + refLocData.getLongitude() + "," + refLocData.getRouteId() + "," + refLocData.getCreatedTime().getTime() + ");";

            PMLAppDBUtil.getInstance(context).getDabase().execSQL(insSQL);
        }catch(Exception ex)
        {

        }finally
        {
            // Runs on both success and failure, so the connection opened above is closed either
            // way.
            closeDBConnection();
        }

    }

    /**
     * Removes every row; an exception is caught and does not reach the caller.
     */
    public void deleteRefLocDb()
    {
        try {
            openDBConnection();
            String delSQL = "DELETE FROM "+ TABLE_NAME;
            PMLAppDBUtil.getInstance(context).getDabase().execSQL(delSQL);
        }catch(Exception ex)
        {

        }finally
        {
            closeDBConnection();
        }
    }

    /**
     * Rows come back in whatever order SQLite yields them, because there is no ORDER BY; an empty
     * table gives an empty list, and since there is no catch, a query failure propagates after the
     * finally block runs.
     */
    public ArrayList<RefLocationData> getRefLocationList()
    {
        ArrayList<RefLocationData> refLocDataList = new ArrayList<RefLocationData>();
        Cursor c = null;
        try {
            openDBConnection();
            String selQuery = "SELECT * FROM " + TABLE_NAME;
            c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);

            // moveToFirst is false for an empty result, so the do-while body only runs when a row
            // is present.
            if (c.moveToFirst()) {
                do {
                    RefLocationData refLocObj = new RefLocationData();
                    refLocObj.setLocationId(c.getLong(c.getColumnIndex("LOCATION_ID")));
                    refLocObj.setLattitude( c.getDouble(c.getColumnIndex("LAT")) );
                    refLocObj.setLongitude( c.getDouble(c.getColumnIndex("LON")) );
                    // Turns the stored milliseconds back into a Date, reversing the insert.
                    refLocObj.setCreatedTime( new Date(c.getLong(c.getColumnIndex("CREATED_TIME"))) );
                    refLocObj.setRouteId(c.getInt(c.getColumnIndex("ROUTE_ID")));
                    refLocDataList.add(refLocObj);

                } while (c.moveToNext());
            }

        }finally
        {
            // c is still null here if the query threw before rawQuery returned.
            releaseResources(c);
        }

        return refLocDataList;
    }

    /**
     * Only the coordinates are read, sorted by LOCATION_ID ascending; ids stored as 3, 1, 2 yield
     * points in the order 1, 2, 3.
     */
    public ArrayList<LatLng> getRefLatLngList()
    {
        ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
        Cursor c = null;
        try {
            openDBConnection();
            String selQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY LOCATION_ID";
            c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);
            if(c.moveToFirst())
            {
                do{
                    // LatLng takes latitude first, then longitude.
                    LatLng latLngObj  = new LatLng(c.getDouble(c.getColumnIndex("LAT")),c.getDouble(c.getColumnIndex("LON"))) ;
                    latLngList.add(latLngObj);
                }while (c.moveToNext());
            }
        }finally {
            releaseResources( c );
        }

        return latLngList;
    }

    public RefLocationData getLatestRefLocationData()
    {
        RefLocationData refLocObj = null;
        Cursor c = null;
        try {
            openDBConnection();
            // SQLite returns the bare columns of the row holding the maximum LOCATION_ID
            String selQuery = "SELECT *, MAX(LOCATION_ID) FROM " + TABLE_NAME;
            c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);

            // An aggregate query always yields one row, even on an empty table. In that case the
            // columns are NULL, so the branch is skipped and the result stays null.
            if (c.moveToFirst() && !c.isNull(c.getColumnIndex("LOCATION_ID"))) 
            {
                refLocObj = new RefLocationData();
                refLocObj.setLocationId(c.getLong(c.getColumnIndex("LOCATION_ID")));
                refLocObj.setLattitude( c.getDouble(c.getColumnIndex("LAT")) );
                refLocObj.setLongitude( c.getDouble(c.getColumnIndex("LON")) );
                refLocObj.setCreatedTime( new Date(c.getLong(c.getColumnIndex("CREATED_TIME"))) );
                refLocObj.setRouteId(c.getInt(c.getColumnIndex("ROUTE_ID")));
            }
                
        }finally 
        {
            releaseResources(c);
        }
        
        return refLocObj;
    }
}
