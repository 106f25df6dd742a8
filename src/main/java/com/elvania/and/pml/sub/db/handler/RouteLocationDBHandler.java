/*
 * Stores the ordered points of master routes (sequence id, route id, longitude and latitude) and
 * reads them all back sorted by sequence, deletes them all or those of one route, and checks
 * whether a route has any points. The values are written directly into the SQL text. Each method
 * opens the connection and then closes it, or releases its cursor, in a finally block. Inserts and
 * reads log failures, while the two delete methods let exceptions propagate to the caller.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;

import java.util.ArrayList;

public class RouteLocationDBHandler extends CommonDBHandler
{
	private static final String CLASS_ID = "RouteLocationDBHandler";
	public static final String TABLE_NAME = "ROUTE_LOCATION_TABLE";

	/**
	 * The table has no key, and LONGITUDE comes before LATTITUDE in the column order.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "
												+ TABLE_NAME + " (SEQUENCE_ID INTEGER,"
												+ "LONGITUDE DOUBLE,"
												+ "LATTITUDE DOUBLE,"
												+ "ROUTE_ID INTEGER"
												+ ")";
	
	
	public RouteLocationDBHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(TABLE_DDL);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	
	public void createMasterRoute(ArrayList<RoutePointData> routePointList) 
	{
		try {

			openDBConnection();
			// Each point is a separate INSERT with no transaction, so an exception stops the loop
			// and leaves the earlier points stored.
			for(int i=0;i<routePointList.size();i++)
			{
				// Columns are named explicitly so the values follow the order sequence, route,
				// longitude, latitude; e.g. seq 2, route 7, lon 77.59, lat 12.97 gives VALUES(
				// 2,7,77.59,12.97).
				String insSQL = "INSERT INTO "+TABLE_NAME+"(SEQUENCE_ID, ROUTE_ID, LONGITUDE, LATTITUDE  )" +
						"VALUES( "+routePointList.get(i).getSequenceId()+","+routePointList.get(i).getRouteId()+","+
						routePointList.get(i).getLongitude()+","+routePointList.get(i).getLattitude()+
						");";
				PMLAppDBUtil.getInstance(context).getDabase().execSQL(insSQL);
			}

		}catch(Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+": Error occured in CreateMasterRoute in DB");
		}finally 
		{
			closeDBConnection();
		}
	}

	public ArrayList<RoutePointData> getMasterRouteLocations()
	{
		
		ArrayList<RoutePointData> routeList = new ArrayList<RoutePointData>();
		Cursor c = null;
		try{

			openDBConnection();
			// Sorts on SEQUENCE_ID alone across all routes, so points of different routes
			// interleave when their sequence numbers overlap.
			String selQuery = "SELECT * FROM " + TABLE_NAME +" ORDER BY SEQUENCE_ID";
			c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);

			if (c.moveToFirst()) {
				do {
					RoutePointData routePointObj = new RoutePointData();
					routePointObj.setSequenceId(c.getInt(c.getColumnIndex("SEQUENCE_ID")));
					routePointObj.setRouteId(c.getInt(c.getColumnIndex("ROUTE_ID")));
					routePointObj.setLongitude(c.getDouble(c.getColumnIndex("LONGITUDE")));
					routePointObj.setLattitude(c.getDouble(c.getColumnIndex("LATTITUDE")));

					routeList.add(routePointObj);

				} while (c.moveToNext());
			}	

		}catch(Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+": Error occured in getMasterRoutePoints from DB");
		}finally 
		{
			releaseResources(c);
		}
		
		return routeList;
	}
	
	
	public void deleteMasterRoute()
	{
		try {
			openDBConnection();
			// Null where-arguments remove the points of every route.
			PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
		} finally {
			closeDBConnection();
		}
	}

	public void deleteMasterRoute(int routeId)
	{
		try {

			openDBConnection();
			// Removes only the points of the given route.
			String delQuery = "DELETE FROM " + TABLE_NAME + " WHERE ROUTE_ID = " + routeId;
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(delQuery);
		} finally 
		{
			closeDBConnection();
		}
	}

	/**
	 * Returns true when at least one point exists for the route, and false when none exists or the
	 * query fails; the finally block still releases the cursor after either return.
	 */
	public boolean isMasterRoutePresent(int routeId) {
		Cursor c = null;
		try {
			openDBConnection();
			String selQuery = "SELECT * FROM " + TABLE_NAME+" WHERE ROUTE_ID = "+routeId ;
			c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);
			if (c.moveToFirst())
				return true;
			else
				return false;
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, ex, CLASS_ID+": Error occured in getMasterRoutePoints from DB");
			return false;
		} finally {
			releaseResources(c);
		}
	}
}
