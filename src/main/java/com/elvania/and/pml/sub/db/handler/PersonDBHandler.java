/*
 * Keeps one SQLite table of person-extension rows per route and tracks their trip status flags.
 * Inserts start the picked-up, dropped, on-board and off-board flags at 'N'. The two
 * updatePersonExtStatus methods set one flag to 'Y' along with ATTN_TIME. The query methods read
 * rows back into PersonExtnData objects, a map, a boolean or a comma-separated ID string. Each
 * data method opens the connection through the inherited openDBConnection, takes the database from
 * the PMLAppDBUtil singleton, and calls closeDBConnection or releaseResources in finally; an
 * activityId of "OFFC" matches rows by PERSON_ID and "SCHL" by PERSON_EXT_ID.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class PersonDBHandler extends CommonDBHandler
{
	/**
	 * Prefix for the messages passed to AppLoggingUtility.logError, so a log line shows which
	 * handler failed.
	 */
	private final static String CLASS_ID = "PersonDBHandler";
	
	public final static String TABLE_NAME = "PERSON_EXT_LIST_AUDIT";
	
	/**
	 * This is the full current schema and already holds every column that onUpgrade adds with
	 * ALTER TABLE, so created and upgraded tables have the same columns. The column order differs
	 * between the two, which is why reads look columns up by name with getColumnIndex rather than
	 * by position.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "+TABLE_NAME+" (" +
			"SERIAL_NUMBER INTEGER PRIMARY KEY AUTOINCREMENT," +
			"PERSON_EXT_ROLL_NUM TEXT," +
			"PERSON_EXT_NAME TEXT," +
			"PERSON_EXT_PICKED_UP TEXT," +
			"PERSON_EXT_DROPPED TEXT," +
			"PERSON_ID INTEGER," +
			"PERSON_EXT_ID INTEGER," + 
			"PARENT_NUMBER TEXT," + 
			"ROUTE_POINT_ID INTEGER," + 
			"ROUTE_POINT_SEQ INTEGER," + 
			"ROUTE_POINT_DESC TEXT," +
			"PERSON_EXT_ON_BOARD TEXT," +
			"PERSON_EXT_OFF_BOARD TEXT," +
			"PERSON_EXT_ABSENT TEXT," + 
			"PICKUP_NOTIFICATION TEXT," + 
			"DROP_NOTIFICATION TEXT," + 
			"PASS_CODE TEXT," + 
			"ROUTE_ID INTEGER," + 
			"EXPECTED_TIME LONG," + 
			"ATTN_TIME LONG," + 
			"ACTIVATION_STATUS TEXT," + 
			"PHONE_NO_DROP TEXT," +
			"PERSON_EXT_NOSHOW TEXT,"+
			"PERSON_DIVISION TEXT,"+
			"DIVISION_ID INTEGER,"+
			"CREATED_DATE LONG)" ;
	
	public PersonDBHandler(Context context) {
		super(context);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	/**
	 * Each block tests oldVersion on its own, so one call can run several blocks top to bottom,
	 * and a database skips the blocks for versions it already reached. A new column needs both a
	 * block here and an entry in TABLE_DDL, or created and upgraded tables will differ.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < DB_VERSION_9){
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN PASS_CODE TEXT");
		}
		if(oldVersion < DB_VERSION_26){
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN ROUTE_ID INTEGER"); 
		}
		if(oldVersion < DB_VERSION_46){
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN ACTIVATION_STATUS TEXT"); 
		}
		if(oldVersion < DB_VERSION_50){
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN PHONE_NO_DROP TEXT"); 
		}
		if(oldVersion < DB_VERSION_54) {
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN EXPECTED_TIME LONG");
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN ATTN_TIME LONG");
		}
		if(oldVersion < DB_VERSION_55) {
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN PERSON_EXT_NOSHOW TEXT");
		}
		if(oldVersion < DB_VERSION_69) {
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN PERSON_DIVISION TEXT");
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN DIVISION_ID INTEGER");
		}
	}
	
	/**
	 * Inserts one row per list element, and all rows share the single createDate taken before the
	 * loop. Numeric fields (ids, times, sequence, division and route) are concatenated into the
	 * SQL. The nine text fields are bound in the order of the ? marks: name, parent number, absent
	 * status, route point description, pass code, activation status, drop phone, no-show status
	 * and division. An exception ends the loop, so items after the failing one are not inserted,
	 * and it is logged rather than rethrown.
	 */
	public void createPersonExtData(ArrayList<PersonExtnData> personExtDataList){
		SQLiteDatabase db= null;
		try{
			openDBConnection();
			PersonExtnData tempPersonExtData = null;
			long createDate  = new java.util.Date().getTime();
			Iterator<PersonExtnData> itr = personExtDataList.iterator();
			while(itr.hasNext()){
				tempPersonExtData = itr.next();
				// The four literal 'N' values start PICKED_UP, DROPPED, ON_BOARD and OFF_BOARD as
				// not done, while PERSON_EXT_ABSENT and PERSON_EXT_NOSHOW take the record's own
				// values.
				String sql = "INSERT INTO "+TABLE_NAME+"("
						+ "PERSON_EXT_NAME, "
						+ "PERSON_ID, "
						+ "PERSON_EXT_ID, "
						+ "PARENT_NUMBER,"
						+ "PERSON_EXT_PICKED_UP,"
						+ "PERSON_EXT_DROPPED,"
						+ "PERSON_EXT_ON_BOARD,"
						+ "PERSON_EXT_OFF_BOARD,"
						+ "PERSON_EXT_ABSENT,"
						+ "CREATED_DATE, "
						+ "EXPECTED_TIME, "
						+ "ATTN_TIME, "
						+ "ROUTE_POINT_DESC,"
						+ "ROUTE_POINT_SEQ, "
						+ "PASS_CODE,"
						+ "ROUTE_POINT_ID,"
						+ "ACTIVATION_STATUS,"
						+ "PHONE_NO_DROP,"
						+ "PERSON_EXT_NOSHOW,"
						+ "PERSON_DIVISION,"
						+ "DIVISION_ID,"
						+ "ROUTE_ID)"
						+ "VALUES(?,"+tempPersonExtData.getPersonId()+","+tempPersonExtData.getPersonExtnId()+",?,'N','N','N','N',?,"
						+createDate+","+tempPersonExtData.getExpectedTime()+","+tempPersonExtData.getAttendanceTime()+",?,"+tempPersonExtData.getRoutePointSeq()+ ",?,"
						+tempPersonExtData.getRoutePointId() + ",?,?,?,?,"+tempPersonExtData.getDivisionId()+","+tempPersonExtData.getRouteId()+");";
				// text values are bound so quotes in names don't break the statement
				Object[] bindArgs = {
						String.valueOf(tempPersonExtData.getPersonDisp()),
						String.valueOf(tempPersonExtData.getPhoneNo()),
						String.valueOf(tempPersonExtData.getAbsentStatus()),
						String.valueOf(tempPersonExtData.getRoutePointDesc()),
						String.valueOf(tempPersonExtData.getPasscode()),
						String.valueOf(tempPersonExtData.getActivationStatus()),
						String.valueOf(tempPersonExtData.getPhoneNoDrop()),
						String.valueOf(tempPersonExtData.getNoShowStatus()),
						String.valueOf(tempPersonExtData.getDivision())};
				db = PMLAppDBUtil.getInstance(context).getDabase();
				db.execSQL(sql, bindArgs);
			}//while
		}catch(Exception e){
			AppLoggingUtility.logError(context, e, 
					CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorAddStudentInfoInApp));
		}finally{			
			closeDBConnection();
		}
	}
	
	
	/**
	 * Deletes the rows for one route, or the whole table when routeId is -1. There is no catch, so
	 * a database error reaches the caller after closeDBConnection has run.
	 */
	public void deletePersonExtDataFromApp(int routeId){
		try{
			openDBConnection();
			String sql = "DELETE FROM "+TABLE_NAME;
			if(routeId != -1){
				sql = sql +" WHERE ROUTE_ID = "+routeId;
			}
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		}finally{			
			closeDBConnection();
		}
	}
	
	/**
	 * Removes every row with this PERSON_ID, across all routes and extension ids.
	 */
	public void deletePersonExt(int personId) {
		try {
			openDBConnection();
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE PERSON_ID =" + personId;
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		} finally {
			closeDBConnection();
		}
	}

	/**
	 * Has the same effect as deletePersonExtDataFromApp(-1): it empties the table.
	 */
	public void deletePersonDb(){
		try{
			openDBConnection();
			String sql = "DELETE FROM "+TABLE_NAME;
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		}finally{			
			closeDBConnection();
		}
	}
	
	/**
	 * Sets ATTN_TIME to the current time and sets one flag to 'Y'. The flag is chosen by the first
	 * non-null argument in the order pickup, offboard, onboard, dropoff; only nullness is tested,
	 * and the argument text is not used. id is comma-separated: with activityId "OFFC", "12, 15"
	 * becomes the bound values "12" and "15" and the clause WHERE PERSON_ID in (?,?). Errors are
	 * logged and not rethrown.
	 */
	public void updatePersonExtStatus(String activityId,String id,String pickup,String offboard,String onboard, String dropoff){
		try  {
			long updateDate  = new java.util.Date().getTime();
			openDBConnection();
			
			String sql = "UPDATE "+TABLE_NAME+" SET ";	
					  
			if(pickup!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_PICKED_UP = 'Y'";
			}else if(offboard!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_OFF_BOARD = 'Y'";		
			}else if(onboard!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_ON_BOARD = 'Y'";		
			}else if(dropoff!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_DROPPED = 'Y'";
			}		  
		
			sql = sql + ",ATTN_TIME = "+updateDate;
			
			// Starts empty because execSQL receives this array in every branch, and the array
			// length must equal the number of ? marks in the SQL.
			Object[] bindArgs = new Object[0];
			if("OFFC".equals(activityId)){
				bindArgs = toIdArgs(id);
				sql = sql + " WHERE PERSON_ID in ("+placeholders(bindArgs.length)+");";
			}else if("SCHL".equals(activityId)){
				bindArgs = toIdArgs(id);
				sql = sql + " WHERE PERSON_EXT_ID in ("+placeholders(bindArgs.length)+");";
			}
		
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, 
					CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorUpdateStudentStatus));
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Splits the comma-separated text into trimmed string arguments; for example, " 3,4 " gives
	 * {"3", "4"}. The result always has at least one element, since splitting "" yields one empty
	 * string, and a null ids becomes the text "null" through String.valueOf. The values stay
	 * strings, and SQLite converts numeric-looking text to a number when comparing it with the
	 * INTEGER id columns.
	 */
	private static Object[] toIdArgs(String ids){
		String[] parts = String.valueOf(ids).split(",");
		Object[] args = new Object[parts.length];
		for(int i = 0; i < parts.length; i++){
			args[i] = parts[i].trim();
		}
		return args;
	}
	
	/**
	 * Returns count question marks joined by commas, so 3 gives "?,?,?" and 0 gives "". This puts
	 * exactly one marker in the IN list for each value from toIdArgs.
	 */
	private static String placeholders(int count){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++){
			if(i > 0){
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}
	
	/**
	 * Sets one flag to 'Y' on a single person's row for one route, chosen by the first non-null of
	 * pickup, offboard, onboard, dropoff and noshow. It writes the record's own attendance time
	 * rather than the current time. Each SET fragment ends in a comma so that " ATTN_TIME = ..."
	 * completes the list; if every flag is null, only ATTN_TIME changes. An activityId other than
	 * "OFFC" or "SCHL" returns without touching the table, and finally still closes the
	 * connection.
	 */
	public void updatePersonExtStatus(String activityId,PersonExtnData personExtData,String pickup,String offboard,String onboard, String dropoff, String noshow){
		try  { 
			openDBConnection();
			
			String sql = "UPDATE "+TABLE_NAME+" SET ";	
					  
			if(pickup!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_PICKED_UP = 'Y',";
			}else if(offboard!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_OFF_BOARD = 'Y',";		
			}else if(onboard!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_ON_BOARD = 'Y',";		
			}else if(dropoff!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_DROPPED = 'Y',";
			} else if(noshow!=null){
				sql = "UPDATE "+TABLE_NAME+" SET  PERSON_EXT_NOSHOW = 'Y',";
			}
		
			sql = sql + " ATTN_TIME = "+personExtData.getAttendanceTime();
			
			if("OFFC".equals(activityId)){
				sql = sql + " WHERE PERSON_ID = "+personExtData.getPersonId();
			}else if("SCHL".equals(activityId)){
				sql = sql + " WHERE PERSON_EXT_ID = "+personExtData.getPersonExtnId();
			} else{
				return;
			}
			// The route filter limits the change to the record's route when the same person or
			// extension has rows on several routes.
			sql += " AND ROUTE_ID = "+personExtData.getRouteId();
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, 
					CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorUpdateStudentStatus));
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Returns every row of the route whose PERSON_EXT_ON_BOARD is exactly 'N', or an empty list
	 * when none match. PERSON_EXT_NAME fills both the member name and the display name, and
	 * SERIAL_NUMBER and PERSON_EXT_OFF_BOARD are not copied. There is no catch here, so query
	 * errors reach the caller after releaseResources runs.
	 */
	public ArrayList<PersonExtnData> getNotOnboardedPeList(int routeId){
		Cursor cursor = null;
		ArrayList<PersonExtnData> personExtDataList = new ArrayList<PersonExtnData>();
		try{
			openDBConnection();
			// The always-true 1=1 lets each later condition be appended with a leading AND.
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE 1=1 ";
			sql += " AND PERSON_EXT_ON_BOARD = 'N' AND ROUTE_ID ="+routeId;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				PersonExtnData tempPersonExtData = null;
				do {
					tempPersonExtData = new PersonExtnData();
					tempPersonExtData.setExtnMemberName(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_NAME")));
					tempPersonExtData.setPersonExtnId(cursor.getInt(cursor
							.getColumnIndex("PERSON_EXT_ID")));
					tempPersonExtData.setPersonId(cursor.getInt(cursor
							.getColumnIndex("PERSON_ID")));
					tempPersonExtData.setPersonDisp(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_NAME")));
					tempPersonExtData.setPhoneNo(cursor.getString(cursor
							.getColumnIndex("PARENT_NUMBER")));
					tempPersonExtData.setCreatedTime(new Date(cursor.getLong(cursor
							.getColumnIndex("CREATED_DATE"))));	
					tempPersonExtData.setRoutePointId(cursor.getInt(cursor
							.getColumnIndex("ROUTE_POINT_ID")));
					tempPersonExtData.setRoutePointSeq(cursor.getInt(cursor
							.getColumnIndex("ROUTE_POINT_SEQ")));
					tempPersonExtData.setRoutePointDesc(cursor.getString(cursor
							.getColumnIndex("ROUTE_POINT_DESC")));
					tempPersonExtData.setPickupStatus(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_PICKED_UP")));
					tempPersonExtData.setOnboardStatus(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_ON_BOARD")));
					tempPersonExtData.setDropStatus(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_DROPPED")));
					tempPersonExtData.setAbsentStatus(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_ABSENT")));
					tempPersonExtData.setPasscode(cursor.getString(cursor.getColumnIndex("PASS_CODE")));
					tempPersonExtData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
					tempPersonExtData.setExpectedTime(cursor.getLong(cursor.getColumnIndex("EXPECTED_TIME")));
					tempPersonExtData.setActivationStatus(cursor.getString(cursor.getColumnIndex("ACTIVATION_STATUS")));
					tempPersonExtData.setPhoneNoDrop(cursor.getString(cursor.getColumnIndex("PHONE_NO_DROP")));
					tempPersonExtData.setAttendanceTime(cursor.getLong(cursor.getColumnIndex("ATTN_TIME")));
					tempPersonExtData.setNoShowStatus(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NOSHOW")));
					tempPersonExtData.setDivision(cursor.getString(cursor.getColumnIndex("PERSON_DIVISION")));
					tempPersonExtData.setDivisionId(cursor.getInt(cursor.getColumnIndex("DIVISION_ID")));
					personExtDataList.add(tempPersonExtData);
				}while (cursor.moveToNext());
			} // if

		}finally{
			releaseResources(cursor);
		}
		return personExtDataList;
	}
	
	/**
	 * Uses the same mapping as getNotOnboardedPeList but keeps rows whose PERSON_EXT_ABSENT is
	 * exactly 'N'. Rows marked 'Y', 'NOPICKUP', 'NODROP' or NULL are all left out.
	 */
	public ArrayList<PersonExtnData> getPresentPersonExtList(int routeId){
		Cursor cursor = null;
		ArrayList<PersonExtnData> personExtDataList = new ArrayList<PersonExtnData>();
		try{
			openDBConnection();
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE 1=1 ";
			sql += " AND PERSON_EXT_ABSENT = 'N' AND ROUTE_ID ="+routeId;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				PersonExtnData tempPersonExtData = null;
				do {
					tempPersonExtData = new PersonExtnData();
					tempPersonExtData.setExtnMemberName(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_NAME")));
					tempPersonExtData.setPersonExtnId(cursor.getInt(cursor
							.getColumnIndex("PERSON_EXT_ID")));
					tempPersonExtData.setPersonId(cursor.getInt(cursor
							.getColumnIndex("PERSON_ID")));
					tempPersonExtData.setPersonDisp(cursor.getString(cursor
							.getColumnIndex("PERSON_EXT_NAME")));
					tempPersonExtData.setPhoneNo(cursor.getString(cursor
							.getColumnIndex("PARENT_NUMBER")));
					tempPersonExtData.setCreatedTime(new Date(cursor.getLong(cursor
							.getColumnIndex("CREATED_DATE"))));	
					tempPersonExtData.setRoutePointId(cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID")));
					tempPersonExtData.setRoutePointSeq(cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_SEQ")));
					tempPersonExtData.setRoutePointDesc(cursor.getString(cursor.getColumnIndex("ROUTE_POINT_DESC")));
					tempPersonExtData.setPickupStatus(cursor.getString(cursor.getColumnIndex("PERSON_EXT_PICKED_UP")));
					tempPersonExtData.setOnboardStatus(cursor.getString(cursor.getColumnIndex("PERSON_EXT_ON_BOARD")));
					tempPersonExtData.setDropStatus(cursor.getString(cursor.getColumnIndex("PERSON_EXT_DROPPED")));
					tempPersonExtData.setAbsentStatus(cursor.getString(cursor.getColumnIndex("PERSON_EXT_ABSENT")));
					tempPersonExtData.setPasscode(cursor.getString(cursor.getColumnIndex("PASS_CODE")));
					tempPersonExtData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
					tempPersonExtData.setActivationStatus(cursor.getString(cursor.getColumnIndex("ACTIVATION_STATUS")));
					tempPersonExtData.setPhoneNoDrop(cursor.getString(cursor.getColumnIndex("PHONE_NO_DROP")));	
					tempPersonExtData.setExpectedTime(cursor.getLong(cursor.getColumnIndex("EXPECTED_TIME")));	
					tempPersonExtData.setAttendanceTime(cursor.getLong(cursor.getColumnIndex("ATTN_TIME")));	
					tempPersonExtData.setNoShowStatus(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NOSHOW")));
					tempPersonExtData.setDivision(cursor.getString(cursor.getColumnIndex("PERSON_DIVISION")));
					tempPersonExtData.setDivisionId(cursor.getInt(cursor.getColumnIndex("DIVISION_ID")));
					personExtDataList.add(tempPersonExtData);
				}while (cursor.moveToNext());
			} // if

		}finally{
			releaseResources(cursor);
		}
		return personExtDataList;
	}
	
	/**
	 * Returns true as soon as any row with this PERSON_ID exists. The return inside try still runs
	 * the finally block, so the cursor is released on both paths.
	 */
	public boolean isPersonExtDataExits(int personId){
		Cursor cursor = null;
		boolean exitingId = false;
		try{
			openDBConnection();
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE PERSON_ID = ";
			sql += personId;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if(cursor.moveToFirst()){
				return true;
			} 
		}finally{
			releaseResources(cursor);
		}
		return exitingId;
	}
	
	/**
	 * Maps PERSON_EXT_ID to PERSON_EXT_NAME for one person. If several rows share an extension id,
	 * put keeps the name from whichever row the cursor returns last, since no ORDER BY fixes the
	 * order.
	 */
	public HashMap<Integer, String> getPersonExtnMapFromDB(int personId){
		Cursor cursor = null;
		HashMap<Integer, String> personExtnDataMap = new HashMap<Integer, String>();
		try{
			openDBConnection();
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE PERSON_ID = ";
			sql += personId;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					personExtnDataMap.put(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")), cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
				} while (cursor.moveToNext());
			} // if

		}finally{
			releaseResources(cursor);
		}
		return personExtnDataMap;
	}
	
	/**
	 * Lists one person's rows with only the person id, extension id, display name and division
	 * set; other PersonExtnData fields keep their constructor values. There is one entry per row,
	 * so an extension stored in two rows appears twice.
	 */
	public ArrayList<PersonExtnData> getPersonExtnListFromDB(int personId){
		Cursor cursor = null;
		ArrayList<PersonExtnData> personExtnDataList = new ArrayList<PersonExtnData>();
		PersonExtnData personExtnData = null;
		try{
			openDBConnection();
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE PERSON_ID = ";
			sql += personId;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					personExtnData = new PersonExtnData();
					personExtnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID"))); 
					personExtnData.setPersonExtnId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
					personExtnData.setPersonDisp(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
					personExtnData.setDivision(cursor.getString(cursor.getColumnIndex("PERSON_DIVISION")));

					personExtnDataList.add(personExtnData);
				} while (cursor.moveToNext());
			} // if

		}finally{
			releaseResources(cursor);
		}
		return personExtnDataList;
	}
	
	/**
	 * Returns null when no row has this extension id. When several rows match, only the first one
	 * the cursor returns is read.
	 */
	public PersonExtnData getPersonExtnDataFromDB(int personExtId){
		Cursor cursor = null;
		PersonExtnData personExtnData = null;
		try{
			openDBConnection();
			String sql = "SELECT * FROM "+TABLE_NAME+" WHERE PERSON_EXT_ID = ";
			sql += personExtId;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				personExtnData = new PersonExtnData();
				personExtnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID"))); 
				personExtnData.setPersonExtnId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
				personExtnData.setPersonDisp(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
				personExtnData.setDivision(cursor.getString(cursor.getColumnIndex("PERSON_DIVISION")));
				personExtnData.setDivisionId(cursor.getInt(cursor.getColumnIndex("DIVISION_ID")));
			} // if

		}finally{
			releaseResources(cursor);
		}
		return personExtnData;
	}
	
	/**
	 * Renames every row of the extension. PERSON_DIVISION is also set, but only when
	 * AppUtil.isNotBlank accepts newDivision, so a blank division leaves the stored one unchanged.
	 * In that case bindArgs is rebuilt with two values to match the second ? mark. Because
	 * String.valueOf is used, a null newPersonName is stored as the text "null".
	 */
	public void updatePersonExtName(int personExtId, String newPersonName, String newDivision) {
		try {
			openDBConnection();
			String sql = "UPDATE " + TABLE_NAME + " SET PERSON_EXT_NAME = ?  " ;
			Object[] bindArgs = {String.valueOf(newPersonName)};
			if(AppUtil.isNotBlank(newDivision)){
				sql = sql + ", PERSON_DIVISION = ?" ;
				bindArgs = new Object[]{String.valueOf(newPersonName), newDivision};
			}
			sql = sql + " WHERE PERSON_EXT_ID = " + personExtId;
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": Error in update noshow status");
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Writes noshow as bound text to a person's rows ("OFFC", by PERSON_ID) or an extension's rows
	 * ("SCHL", by PERSON_EXT_ID); a null noshow is stored as "null". A routeId above zero limits
	 * the change to that route, while zero or below updates the matching rows on all routes.
	 * Errors are logged and not rethrown.
	 */
	public void updatePersonExtNoShowStatus(String activityId,int personId,int personExtId, int routeId, String noshow){
		try  { 
			openDBConnection();
			
			String sql = "UPDATE "+TABLE_NAME+" SET PERSON_EXT_NOSHOW = ? WHERE ";
		
			if("OFFC".equals(activityId)){
				sql = sql + " PERSON_ID = "+personId;
			}else if("SCHL".equals(activityId)){
				sql = sql + " PERSON_EXT_ID = "+personExtId;
			} 
			if(routeId > 0) {
				sql += " AND ROUTE_ID =" + routeId;
			}
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql, new Object[]{String.valueOf(noshow)});
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, 
					CLASS_ID+": Error in update noshow status");
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Builds a comma-separated list of the distinct ROUTE_POINT_IDs for this route's rows that
	 * pass the filters. For example, rows with points 4, 4 and 7 give "4,7", and no match gives
	 * "". The order is whatever the query returns.
	 */
	public String getRoutePointIdsForPresentPersons(int routeId, boolean isPickup, boolean isDrop){
		Cursor cursor = null;
		String routePointIds = "";
		try{

			openDBConnection();
			String sql = "SELECT DISTINCT ROUTE_POINT_ID FROM "+TABLE_NAME+" WHERE 1=1 ";
			// For pickup, rows marked absent 'Y' or 'NOPICKUP' are excluded. Otherwise rows marked
			// 'Y' or 'NODROP' are excluded, and isDrop also keeps only rows already on board.
			// isPickup wins when both flags are true. A NULL PERSON_EXT_ABSENT fails NOT IN as
			// well, because SQL treats that comparison as unknown.
			if(isPickup){
				sql += " AND PERSON_EXT_ABSENT NOT IN ('Y','NOPICKUP')";
			}else{
				sql += " AND PERSON_EXT_ABSENT NOT IN ('Y','NODROP')";
				if(isDrop){
					sql += " AND PERSON_EXT_ON_BOARD = '"+"Y"+"'";
				}	
			}
			sql += " AND ROUTE_ID ="+routeId;
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					// The first id is added without a comma so the string has no leading
					// separator.
					if(routePointIds.length()==0){
						routePointIds = routePointIds +cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID"));
					}else{
						routePointIds = routePointIds + "," +cursor.getInt(cursor.getColumnIndex("ROUTE_POINT_ID"));	
					}
						
				} while (cursor.moveToNext());
			} // if
		}finally{
			releaseResources(cursor);
		}
		return routePointIds;
	}
}
