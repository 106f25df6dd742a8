/*
 * Stores subscription records in one SQLite table and turns rows back into SubscriptionData
 * objects. Each query or write method first calls the inherited openDBConnection and then takes
 * the database from PMLAppDBUtil. The writers run one statement, log any exception and call
 * closeDBConnection in finally. The readers catch nothing, so a failure reaches the caller, and
 * they pass the cursor to releaseResources in finally. Text fields are bound as parameters, while
 * numeric fields are concatenated into the SQL.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;

public class SubscriptionDBHandler extends CommonDBHandler {

    public static final String TABLE_NAME = "SUBSCRIPTION_MASTER";
    /**
     * Used by onCreate and by onUpgrade for databases older than version 69. It already includes
     * ROUTE_POINT_ID, so a fresh table needs no later ALTER. No primary key is declared, so
     * SUBSCRIPTION_ID is not enforced unique.
     */
    private static final String TABLE_DDL = "CREATE TABLE SUBSCRIPTION_MASTER (SUBSCRIPTION_ID LONG," +
            "ROUTE_NAME TEXT,ROUTE_PT_NAME TEXT,VEH_NUMBER TEXT,EXP_TIME LONG,TRIP_TIME LONG,TRIP_TYPE TEXT," +
            "PERSON_NAME TEXT,PERSON_EXT_NAME TEXT,PERSON_EXT_ID INTEGER,ROUTE_ID INTEGER,ROUTE_POINT_ID INTEGER," +
            "CREATED_TIME LONG)";

    public SubscriptionDBHandler(Context context){
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_DDL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks build on each other and compare only the old version. Upgrading from 70 skips
        // the create and only adds ROUTE_POINT_ID, while upgrading from 71 or later changes
        // nothing here.
        if (oldVersion < DB_VERSION_69) {
            db.execSQL(TABLE_DDL);
        }
        if (oldVersion < DB_VERSION_71) {
            execSQL(db, "ALTER TABLE "+ TABLE_NAME +" ADD ROUTE_POINT_ID INTEGER");
        }
    }

    public void createSubscriptionDataInAppDB(SubscriptionData sd) {
        SQLiteDatabase db = null;
        try {
            openDBConnection();
            // Numeric fields go straight into the statement, and the six text fields become ?
            // placeholders. The placeholder order (route name, route point name, vehicle number,
            // trip type, person name, external name) must match bindArgs below. A null
            // getCreatedTime() throws before anything is executed, and the catch only logs it.
            String sqlStr = "INSERT INTO " + TABLE_NAME + " (SUBSCRIPTION_ID,ROUTE_NAME,ROUTE_PT_NAME,VEH_NUMBER," +
                    "EXP_TIME,TRIP_TIME,TRIP_TYPE,PERSON_NAME,PERSON_EXT_NAME,PERSON_EXT_ID," +
                    "ROUTE_ID,ROUTE_POINT_ID,CREATED_TIME) VALUES ("+sd.getSubscriberId()+",?," +
                    "?,?,"+sd.getExpectedTime()+","+sd.getTripTime()+
                    ",?,?,?," +
                    "" + sd.getPersonExtId() + "," + sd.getRouteId() + "," + sd.getRoutePointId()+","+sd.getCreatedTime().getTime()+");";
            // text values are bound as strings so quotes in names cannot break the statement
            Object[] bindArgs = {String.valueOf(sd.getRouteName()), String.valueOf(sd.getRoutePointName()),
                    String.valueOf(sd.getVehicleNumber()), String.valueOf(sd.getTripType()),
                    String.valueOf(sd.getPersonName()), String.valueOf(sd.getPersonExtName())};
            db = PMLAppDBUtil.getInstance(context).getDabase();
            db.execSQL(sqlStr, bindArgs);
        } catch (Exception e) {
            // The caller gets no signal that the row was not inserted; the connection is still
            // closed in finally.
            AppLoggingUtility.logError(context, e.getMessage());            
        }finally {
			closeDBConnection();
	    }      
    }


    /**
     * Empties the table. Failures are logged and not passed on.
     */
    public void deleteSubscriptions() {
    	try {
            openDBConnection();
            String sqlStr = "DELETE FROM " + TABLE_NAME ;

            SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
            db.execSQL(sqlStr);
        } catch (Exception e) {
            AppLoggingUtility.logError(context, "deleteSubscriptions " + e.getMessage());
        }finally {
			closeDBConnection();
	    }    	
    }


    /**
     * Keeps only the subscriptions whose ids appear in the comma-separated list and deletes every
     * other row. For example, "5, 7" splits into "5" and " 7", which are trimmed and bound into
     * NOT IN (?,?). A null argument becomes the text "null", and an empty string still splits into
     * one empty element. Neither matches a numeric id, so every row is deleted.
     */
    public void deleteSubscriptions(String ids) {
    	try {
            openDBConnection();
            String[] idArr = String.valueOf(ids).split(",");
            StringBuilder placeholders = new StringBuilder();
            Object[] bindArgs = new Object[idArr.length];
            for (int i = 0; i < idArr.length; i++) {
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                // Ids are bound as text. The numeric affinity SQLite gives the LONG column
                // converts a well-formed id such as "5" to a number before comparing, so it
                // matches a stored 5.
                bindArgs[i] = idArr[i].trim();
            }
            String sqlStr = "DELETE FROM " + TABLE_NAME + " WHERE SUBSCRIPTION_ID NOT IN ("+placeholders+")";

            SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
            db.execSQL(sqlStr, bindArgs);
        } catch (Exception e) {
            AppLoggingUtility.logError(context, "deleteSubscriptions(ids) " + e.getMessage());
        }finally {
			closeDBConnection();
	    }    	
    }


    /**
     * Returns every row in no specified order, or an empty list when the table is empty, never
     * null.
     */
    public ArrayList<SubscriptionData> getSubscriptionList() {
        Cursor cursor = null;
    	ArrayList<SubscriptionData> sdList = new ArrayList<SubscriptionData>();
    	try {
    		openDBConnection();
	    	String query = "SELECT * FROM " + TABLE_NAME;

	        SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
	        cursor = db.rawQuery(query, null);
	        
	        
	        if (cursor.moveToFirst()) {
	            do {
                    SubscriptionData sd = new SubscriptionData();
                    // Columns are looked up by name, not position, because the ALTER in onUpgrade
                    // appends ROUTE_POINT_ID last in upgraded tables but not in fresh ones.
                    sd.setSubscriberId(cursor.getLong(cursor.getColumnIndex("SUBSCRIPTION_ID")));
                    sd.setRouteName(cursor.getString(cursor.getColumnIndex("ROUTE_NAME")));
                    sd.setRoutePointName(cursor.getString(cursor.getColumnIndex("ROUTE_PT_NAME")));
                    sd.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEH_NUMBER")));
                    sd.setExpectedTime(cursor.getLong(cursor.getColumnIndex("EXP_TIME")));
                    sd.setTripTime(cursor.getLong(cursor.getColumnIndex("TRIP_TIME")));
                    sd.setTripType(cursor.getString(cursor.getColumnIndex("TRIP_TYPE")));
                    sd.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                    sd.setPersonExtName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
                    sd.setPersonExtId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
                    // CREATED_TIME holds the milliseconds written by getTime() on insert and
                    // update, so it converts straight back into a Date.
                    sd.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                    sd.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
                    sd.setRoutePointId(cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID")));
                    sdList.add(sd);
	            } while (cursor.moveToNext());
	        }
    	} finally {
		releaseResources(cursor);
	    }
        return sdList;
    }

    /**
     * Same mapping as getSubscriptionList, but rows whose TRIP_TIME is 0 or negative are left out.
     */
    public ArrayList<SubscriptionData> getSubscriptionListHavingSchedule() {
        Cursor cursor = null;
        ArrayList<SubscriptionData> sdList = new ArrayList<SubscriptionData>();
        try {
            openDBConnection();
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE TRIP_TIME > 0";

            SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
            cursor = db.rawQuery(query, null);


            if (cursor.moveToFirst()) {
                do {
                    SubscriptionData sd = new SubscriptionData();
                    sd.setSubscriberId(cursor.getLong(cursor.getColumnIndex("SUBSCRIPTION_ID")));
                    sd.setRouteName(cursor.getString(cursor.getColumnIndex("ROUTE_NAME")));
                    sd.setRoutePointName(cursor.getString(cursor.getColumnIndex("ROUTE_PT_NAME")));
                    sd.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEH_NUMBER")));
                    sd.setExpectedTime(cursor.getLong(cursor.getColumnIndex("EXP_TIME")));
                    sd.setTripTime(cursor.getLong(cursor.getColumnIndex("TRIP_TIME")));
                    sd.setTripType(cursor.getString(cursor.getColumnIndex("TRIP_TYPE")));
                    sd.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                    sd.setPersonExtName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
                    sd.setPersonExtId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
                    sd.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                    sd.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
                    sd.setRoutePointId(cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID")));
                    sdList.add(sd);
                } while (cursor.moveToNext());
            }
        } finally {
            releaseResources(cursor);
        }
        return sdList;
    }

    /**
     * Filters on trip type, and on the external id only when extId is positive; extId 0 matches
     * every person. The type goes through String.valueOf, so a null type is bound as the text
     * "null". It then finds the rows that insert or update stored from a null trip type.
     */
    public ArrayList<SubscriptionData> getSubscriptionListFor(String type,int extId) {
        Cursor cursor = null;
    	ArrayList<SubscriptionData> sdList = new ArrayList<SubscriptionData>();
    	try {
    		openDBConnection();
	    	String query = "SELECT * FROM " + TABLE_NAME + " WHERE TRIP_TYPE = ?";
	    	if(extId > 0)
	    		query += (" AND PERSON_EXT_ID = "+extId);
	        SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
	        cursor = db.rawQuery(query, new String[]{String.valueOf(type)});
	        
	        
	        if (cursor.moveToFirst()) {
	            do {
                    SubscriptionData sd = new SubscriptionData();
                    sd.setSubscriberId(cursor.getLong(cursor.getColumnIndex("SUBSCRIPTION_ID")));
                    sd.setRouteName(cursor.getString(cursor.getColumnIndex("ROUTE_NAME")));
                    sd.setRoutePointName(cursor.getString(cursor.getColumnIndex("ROUTE_PT_NAME")));
                    sd.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEH_NUMBER")));
                    sd.setExpectedTime(cursor.getLong(cursor.getColumnIndex("EXP_TIME")));
                    sd.setTripTime(cursor.getLong(cursor.getColumnIndex("TRIP_TIME")));
                    sd.setTripType(cursor.getString(cursor.getColumnIndex("TRIP_TYPE")));
                    sd.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                    sd.setPersonExtName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
                    sd.setPersonExtId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
                    sd.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                    sd.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
                    sd.setRoutePointId(cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID")));
		            sdList.add(sd);
	            } while (cursor.moveToNext());
	        }
    	} finally {
		releaseResources(cursor);
	    }
        return sdList;
    }

    
    /**
     * Returns the row with this id, or null when none exists. Because the table has no key,
     * duplicate ids are possible, and only the first row the cursor returns is used.
     */
    public SubscriptionData getSubscriptionData(long subId) {
        SubscriptionData sd = null;
        Cursor cursor = null;
    	try {
    		openDBConnection();
	    	String query = "SELECT * FROM " + TABLE_NAME + " WHERE SUBSCRIPTION_ID = "+subId;
	    	
	        SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
	        cursor = db.rawQuery(query, null);
	        
	        if (cursor.moveToFirst()) {
                sd = new SubscriptionData();
                sd.setSubscriberId(cursor.getLong(cursor.getColumnIndex("SUBSCRIPTION_ID")));
                sd.setRouteName(cursor.getString(cursor.getColumnIndex("ROUTE_NAME")));
                sd.setRoutePointName(cursor.getString(cursor.getColumnIndex("ROUTE_PT_NAME")));
                sd.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEH_NUMBER")));
                sd.setExpectedTime(cursor.getLong(cursor.getColumnIndex("EXP_TIME")));
                sd.setTripTime(cursor.getLong(cursor.getColumnIndex("TRIP_TIME")));
                sd.setTripType(cursor.getString(cursor.getColumnIndex("TRIP_TYPE")));
                sd.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                sd.setPersonExtName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
                sd.setPersonExtId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
                sd.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                sd.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
                sd.setRoutePointId(cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID")));
	        }
    	} finally {
		releaseResources(cursor);
	    }
        return sd;
    }
    
    /**
     * Same filtering as getSubscriptionListFor, but returns only the first match, or null. Without
     * ORDER BY, which of several matches comes first is not specified.
     */
    public SubscriptionData getSubscriptionData(String type,int extId) {
        SubscriptionData sd = null;
        Cursor cursor = null;
    	try {
    		openDBConnection();
	    	String query = "SELECT * FROM " + TABLE_NAME + " WHERE TRIP_TYPE = ?";
	    	if(extId > 0)
	    		query += (" AND PERSON_EXT_ID = "+extId);
	    	
	        SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
	        cursor = db.rawQuery(query, new String[]{String.valueOf(type)});
	        
	        if (cursor.moveToFirst()) {
                sd = new SubscriptionData();
                sd.setSubscriberId(cursor.getLong(cursor.getColumnIndex("SUBSCRIPTION_ID")));
                sd.setRouteName(cursor.getString(cursor.getColumnIndex("ROUTE_NAME")));
                sd.setRoutePointName(cursor.getString(cursor.getColumnIndex("ROUTE_PT_NAME")));
                sd.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEH_NUMBER")));
                sd.setExpectedTime(cursor.getLong(cursor.getColumnIndex("EXP_TIME")));
                sd.setTripTime(cursor.getLong(cursor.getColumnIndex("TRIP_TIME")));
                sd.setTripType(cursor.getString(cursor.getColumnIndex("TRIP_TYPE")));
                sd.setPersonName(cursor.getString(cursor.getColumnIndex("PERSON_NAME")));
                sd.setPersonExtName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
                sd.setPersonExtId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
                sd.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                sd.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
                sd.setRoutePointId(cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID")));
	        }
    	} finally {
		releaseResources(cursor);
	    }
        return sd;
    }    
    
    public boolean isSubscriptionAvailable(String type, int extId) {
        Cursor cursor = null;
    	try {
    		openDBConnection();
	    	// WHERE 1=1 lets each optional condition be appended with AND whether or not an
	    	// earlier one was added. Unlike the other lookups, a type for which AppUtil.isNotBlank
	    	// is false drops the trip type filter entirely. So a call with that type and extId 0
	    	// returns true whenever the table has any row.
	    	String query = "SELECT * FROM " + TABLE_NAME + " WHERE  1=1";
	    	// Stays null when no placeholder is added, which rawQuery accepts as no bind
	    	// arguments.
	    	String[] args = null;

	    	if (AppUtil.isNotBlank(type)) {
	    		query = "SELECT * FROM " + TABLE_NAME 
                        + " WHERE  1=1 AND TRIP_TYPE =? ";
	    		args = new String[]{type};
	    	}
	    	if(extId > 0)
	    		query +=(" AND PERSON_EXT_ID =" + extId);	    		  
	    		
	        SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
	        cursor = db.rawQuery(query, args);
	        
	        if (cursor.moveToFirst()) {
                // Returning inside try still runs finally, so the cursor is released on this path
                // too.
                return true;
	        }
    	} finally {
		releaseResources(cursor);
	    }
        return false;
    }
    
    /**
     * Overwrites every column except SUBSCRIPTION_ID on the rows whose id equals the subscriber id
     * of sd. If no row has that id, nothing changes and no error is raised. A null created time
     * throws and is only logged.
     */
    public void updateSubscriptionData(SubscriptionData sd) {
    	try {
    		openDBConnection();
    		
    		String sqlStr = "UPDATE " + TABLE_NAME + " SET ";
	    	sqlStr +=" ROUTE_NAME = ?,";
	    	sqlStr +=" ROUTE_PT_NAME = ?,";
	    	sqlStr +=" VEH_NUMBER = ?,";
	    	sqlStr +=" EXP_TIME = "+sd.getExpectedTime()+",";
            sqlStr +=" TRIP_TIME = "+sd.getTripTime() + ",";
            sqlStr +=" TRIP_TYPE = ?,";
            sqlStr +=" PERSON_NAME = ?,";
            sqlStr +=" PERSON_EXT_NAME = ?,";
	    	// These three integer fields are written as quoted literals such as '12'. The INTEGER
	    	// affinity of their columns stores that as the number 12.
	    	sqlStr +=" PERSON_EXT_ID = '"+sd.getPersonExtId()+"',";
            sqlStr +=" CREATED_TIME = " + sd.getCreatedTime().getTime() + ",";
            sqlStr +=" ROUTE_POINT_ID = '" + sd.getRoutePointId() + "',";
	    	sqlStr +=" ROUTE_ID = '"+sd.getRouteId()+"'";
	    	sqlStr +=" WHERE SUBSCRIPTION_ID = "+sd.getSubscriberId();
	    	// The order must match the six ? placeholders above: route name, route point name,
	    	// vehicle number, trip type, person name, external name.
	    	Object[] bindArgs = {String.valueOf(sd.getRouteName()), String.valueOf(sd.getRoutePointName()),
                    String.valueOf(sd.getVehicleNumber()), String.valueOf(sd.getTripType()),
                    String.valueOf(sd.getPersonName()), String.valueOf(sd.getPersonExtName())};
	    	
	        SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
	        db.execSQL(sqlStr, bindArgs);
    	} catch (Exception e) {
    		AppLoggingUtility.logError(context,"updateSubscriptionData "+ e.getMessage());
		} finally {
		    closeDBConnection();
	    }
    }

    /**
     * Renames the route and vehicle on every row that shares this route id, not just one
     * subscription. Any failure is logged and not passed on.
     */
    public void updateSubscriptionDetails(int routeId,String vehNo,String routeName) {
        try {
            openDBConnection();

            String sqlStr = "UPDATE " + TABLE_NAME + " SET ";
            sqlStr +=" ROUTE_NAME = ?,";
            sqlStr +=" VEH_NUMBER = ?";
            sqlStr +=" WHERE ROUTE_ID = " + routeId;

            SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();
            // Binds route name first and vehicle number second, matching the SET clause. Unlike
            // the other writers this one catches Throwable, so errors as well as exceptions are
            // logged and swallowed.
            db.execSQL(sqlStr, new Object[]{String.valueOf(routeName), String.valueOf(vehNo)});
        } catch (Throwable e) {
            AppLoggingUtility.logError(context, "updateSubscriptionDetails " + e.getMessage());
        }finally {
            closeDBConnection();
        }
    }
}
