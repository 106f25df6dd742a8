/*
 * Keeps a list of routes, each with an id, a trip type and a name, plus an autoincrementing serial
 * number, and answers lookups by trip type, by name and by route id. Inserts and the filtered
 * queries bind values through ? placeholders, while getRouteInfo writes the id straight into the
 * SQL text. Every method opens the connection and closes it, or releases the cursor, in a finally
 * block. Most failures are logged through AppLoggingUtility with the class tag, while
 * getAllRouteName and getRouteInfo fall back to their default result without logging. onUpgrade
 * builds the schema step by step according to the old database version.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class RouteInfoDBHandler extends CommonDBHandler 
{
	private static final String CLASS_ID = "RouteInfoDBHandler";
	public static final String TABLE_NAME = "ROUTE_INFO_TABLE";

	/**
	 * SERIAL_NUMBER autoincrements, so ROUTE_ID itself is not unique and the same route can be
	 * stored more than once.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "
												+ TABLE_NAME + " (SERIAL_NUMBER INTEGER PRIMARY KEY AUTOINCREMENT,"
												+ "ROUTE_ID INTEGER,"
												+ "TRIP_TYPE TEXT,"
												+ "ROUTE_NAME TEXT"
												+ ")";

	public RouteInfoDBHandler(Context ctx) 
	{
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
		// Each step compares against the original oldVersion, in ascending version order.
		if(oldVersion < DB_VERSION_31) {
			db.execSQL(TABLE_DDL);
		}
		if(oldVersion < DB_VERSION_71) {
			// Adds TRIP_TYPE to tables created before version 71, using CommonDBHandler's execSQL
			// helper rather than db.execSQL.
			execSQL(db, "ALTER TABLE "+ TABLE_NAME + " ADD TRIP_TYPE TEXT");
		}
	}

	/**
	 * Issues one INSERT per element over a single opened connection, with no transaction, so a
	 * failure partway through keeps the rows already written and skips the rest; a null list fails
	 * in the loop and is logged.
	 */
	public void CreateRouteData(ArrayList<RoutePointData> routeList)
	{

		try {
			openDBConnection();

			for (RoutePointData routePointData : routeList)
			{
				String insSQL = "INSERT INTO " + TABLE_NAME + "(ROUTE_ID,TRIP_TYPE,ROUTE_NAME)" + "VALUES(?,?,?);";
				// The array binds positionally to ROUTE_ID, TRIP_TYPE and ROUTE_NAME.
				PMLAppDBUtil.getInstance(context).getDabase().execSQL(insSQL, new Object[]{routePointData.getRouteId(), routePointData.getTripType(), routePointData.getRouteName()});
			}

		} catch (Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+": "+ AndroidAppUtil.getString(context, R.string.errorAddStudentInfoInApp));

		}finally {
			closeDBConnection();
		}
	}

	/**
	 * Only ROUTE_NAME is selected, so each returned object has just its name set.
	 */
	public ArrayList<RoutePointData> getAllRouteFromDB()
	{
		ArrayList<RoutePointData> routePointDataList = new ArrayList<RoutePointData>();
		Cursor c = null;
		try {
			openDBConnection();
			String selQuery = "SELECT ROUTE_NAME FROM "+TABLE_NAME;

			c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);

			if (c.moveToFirst()) {
				do {
					RoutePointData routePointObj = new RoutePointData();
					routePointObj.setRouteName(c.getString(c.getColumnIndex("ROUTE_NAME")));

					routePointDataList.add(routePointObj);

				} while (c.moveToNext());
			}


		} catch(Exception ex){
			AppLoggingUtility.logError(context, ex, CLASS_ID+": "+ AndroidAppUtil.getString(context, R.string.errorUpdateStudentStatus));

		} finally
		{
			releaseResources(c);
		}
		return routePointDataList;
	}

	/**
	 * A blank or null tripType returns every name; otherwise, e.g. "X", the query becomes "...
	 * WHERE TRIP_TYPE = ?" with the argument {"X"}.
	 */
	public ArrayList<String> getAllRouteName(String tripType)
	{
		ArrayList<String> routeNameList = new ArrayList<String>();
		Cursor c = null;
		try {
			openDBConnection();
			String selQuery = "SELECT ROUTE_NAME FROM "+TABLE_NAME;
			String[] selArgs = null;

			if(AppUtil.isNotBlank(tripType)) {
				selQuery += " WHERE TRIP_TYPE = ?";
				selArgs = new String[]{tripType};
			}

			c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, selArgs);

			if (c.moveToFirst()) {
				do {
					routeNameList.add(c.getString(c.getColumnIndex("ROUTE_NAME")));
				} while (c.moveToNext());
			}

		} catch(Exception ex){

		} finally
		{
			releaseResources(c);
		}
		return routeNameList;
	}

	/**
	 * Returns ROUTE_ID from the first matching row, and 0 when nothing matches or the query fails.
	 */
	public int getRouteId(String routeName)
	{
		Cursor c = null;
		int routeId = 0;
		try{
			openDBConnection();
			// "1=1" lets the name filter be appended with AND whether or not a filter is added; a
			// null routeName leaves no filter, so the first row of the whole table is used.
			String selQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1 ";
			String[] selArgs = null;

			if(routeName!=null)
			{
				selQuery += " AND ROUTE_NAME = ?";
				selArgs = new String[]{routeName};
			}

			c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, selArgs);

			if (c.moveToFirst()) {
				routeId = c.getInt(c.getColumnIndex("ROUTE_ID"));
			}
		}catch(Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+": "+ AndroidAppUtil.getString(context, R.string.errorUpdateStudentStatus));
		}finally
		{
			releaseResources(c);
		}
		return routeId;
	}

	/**
	 * Returns null when no row has this id; when there are several matches, only the first is
	 * read.
	 */
	public RoutePointData getRouteInfo(int routeId)
	{
		Cursor c = null;
		RoutePointData routePointObj = null;
		try{
			openDBConnection();
			String selQuery = "SELECT * FROM " + TABLE_NAME + " WHERE ROUTE_ID =" + routeId;

			c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);

			if (c.moveToFirst())
			{
				routePointObj = new RoutePointData();
				routePointObj.setRouteName(c.getString(c.getColumnIndex("ROUTE_NAME")));
				routePointObj.setRouteId(c.getInt(c.getColumnIndex("ROUTE_ID")));
				routePointObj.setTripType(c.getString(c.getColumnIndex("TRIP_TYPE")));
			}
		}catch(Exception ex)
		{
		}finally
		{
			releaseResources(c);
		}

		return routePointObj;
	}

	public void deleteRouteInfoData()
	{
		try{
			openDBConnection();
			// Null where-arguments delete every row; there is no catch, so failures propagate
			// after the connection is closed.
			PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);	
		} finally
		{
			closeDBConnection();
		}
	}
}
