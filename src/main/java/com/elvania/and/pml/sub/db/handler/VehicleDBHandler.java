/*
 * Keeps vehicle records in one SQLite table and maps its rows to and from VehicleData objects.
 * Each public method first calls the inherited openDBConnection and takes the shared database from
 * the PMLAppDBUtil singleton. It then runs one statement and finishes in a finally block. Writes
 * and the delete end with closeDBConnection, and cursor reads end with releaseResources.
 * Exceptions are caught inside every method, so callers get a fallback result instead: an empty or
 * partly filled list, null, 0 or "N".
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.VehicleData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Schema creation and upgrades come through the onCreate and onUpgrade overrides; the remaining
 * methods are the table's insert, update, query and delete operations.
 */
public class VehicleDBHandler extends CommonDBHandler {

	/**
	 * Prefix put in front of every logged error so the message shows which handler failed.
	 */
	private static final String CLASS_ID = "VehicleDBHandler";
	
	public static final String TABLE_NAME  = "VEHICLE_MASTER";	
	/**
	 * Full current schema, used for new installs and for upgrades from before version 72.
	 * VEHICLE_ID has no key or unique constraint, so the same id can appear on more than one row.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "+ TABLE_NAME + " ("
			+ "VEHICLE_ID INTEGER,"
			+ "VEHICLE_NUMBER TEXT,"
			+ "DEVICE_SIM TEXT,"
			+ "ANTI_THEFT_MODE TEXT,"
			+ "LAST_METER_READING INTEGER,"
			+ "LAST_METER_READING_DATE LONG,"
			+ "CREATED_TIME LONG)";
	
	public VehicleDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_DDL);
	}

	/**
	 * Each version check is independent, so the blocks run cumulatively in order. For example,
	 * oldVersion 74 skips the CREATE and adds the SIM, theft-mode and meter columns, while
	 * oldVersion 80 adds only the two meter columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if(oldVersion < DB_VERSION_72){
			database.execSQL(TABLE_DDL);
		}
		if(oldVersion < DB_VERSION_75){
			// These ALTERs go through the inherited execSQL helper, whereas the CREATE above calls
			// the database directly.
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD DEVICE_SIM TEXT");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD ANTI_THEFT_MODE TEXT");
		}
		if(oldVersion < DB_VERSION_81){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_METER_READING INTEGER");
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD LAST_METER_READING_DATE LONG");
		}
	}
	
	/**
	 * Inserts one row with all seven columns. Inserting twice with the same vehicle id gives two
	 * rows, because the table enforces no uniqueness.
	 */
	public void createVehicleData(VehicleData vehicleData) {
		
		try {
			openDBConnection();
			ContentValues cv = new ContentValues();
			cv.put("VEHICLE_ID", vehicleData.getVehicleId());
			cv.put("VEHICLE_NUMBER", vehicleData.getVehicleNumber());
			cv.put("DEVICE_SIM", vehicleData.getDeviceSim());
			cv.put("ANTI_THEFT_MODE", vehicleData.getAntiTheftMode());
			cv.put("CREATED_TIME", vehicleData.getCreatedTime());
			cv.put("LAST_METER_READING", vehicleData.getLastMeterReading());
			cv.put("LAST_METER_READING_DATE", vehicleData.getLastMeterReadingDate());
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": " + AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
		} finally {
			closeDBConnection();
		}				
	}
	
	/**
	 * Rewrites number, SIM, theft mode and created time on every row whose VEHICLE_ID matches. The
	 * meter columns are left unchanged; updateLastMeterReading sets those.
	 */
	public void updateVehicleData(VehicleData vehicleData) {
		
		try {
			openDBConnection();
			String query = "UPDATE " + TABLE_NAME + " SET VEHICLE_NUMBER = ?";
			query += ", DEVICE_SIM = ?";
			query += ", ANTI_THEFT_MODE = ?";
			query += ", CREATED_TIME = " + vehicleData.getCreatedTime();
			query += " WHERE VEHICLE_ID = " + vehicleData.getVehicleId();
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			// The three text values are bound in the same order as the three '?' placeholders
			// built above.
			db.execSQL(query, new Object[]{vehicleData.getVehicleNumber(), vehicleData.getDeviceSim(), vehicleData.getAntiTheftMode()});
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": Error in update");
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Changes only the two meter columns of rows matching vehicleId. If no row matches, nothing
	 * changes and no error is raised.
	 */
	public void updateLastMeterReading(int vehicleId, int lastMeterReading, long lastMeterReadingDate) {
		
		try {
			openDBConnection();
			ContentValues cv = new ContentValues();
			cv.put("LAST_METER_READING", lastMeterReading);
			cv.put("LAST_METER_READING_DATE", lastMeterReadingDate);
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			db.update(TABLE_NAME, cv, "VEHICLE_ID="+vehicleId, null);
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": " + e.getLocalizedMessage());
		} finally {
			closeDBConnection();
		}
		
	}
	
	/**
	 * Returns every row sorted by VEHICLE_NUMBER. An empty table yields an empty list, and an
	 * exception mid-read leaves the rows read so far in the list.
	 */
	public ArrayList<VehicleData> getVehicleList(){
		
		ArrayList<VehicleData> vehicleList = new ArrayList<VehicleData>();
		Cursor cursor = null;
		
		try {
			openDBConnection();
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY VEHICLE_NUMBER", null);
			// moveToFirst returns false on an empty result, so the do-while body never runs on a
			// missing first row.
			if (cursor.moveToFirst()) {
				do {
					VehicleData vehicleData = new VehicleData();
					vehicleData.setVehicleId(cursor.getInt(cursor.getColumnIndex("VEHICLE_ID")));				
					vehicleData.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));
					vehicleData.setDeviceSim(cursor.getString(cursor.getColumnIndex("DEVICE_SIM")));
					vehicleData.setAntiTheftMode(cursor.getString(cursor.getColumnIndex("ANTI_THEFT_MODE")));
					vehicleData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));
					
					vehicleData.setLastMeterReading(cursor.getInt(cursor.getColumnIndex("LAST_METER_READING")));
					vehicleData.setLastMeterReadingDate(cursor.getLong(cursor.getColumnIndex("LAST_METER_READING_DATE")));
					
					vehicleList.add(vehicleData);					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": "+ AndroidAppUtil.getString(context, R.string.errorReadingServerUrl));
		} finally {
			releaseResources(cursor);
		}		
		return vehicleList;
	}	
	
	/**
	 * Same rows as getVehicleList, but keyed by VEHICLE_ID. When ids repeat, the row that comes
	 * later in VEHICLE_NUMBER order replaces the earlier one. The result is null if the failure
	 * happens before the map is created.
	 */
	public HashMap<Integer, VehicleData> getVehicleListMap(){
				
		Cursor cursor = null;
		
		// The outer try/finally releases the cursor after the inner try has already decided what
		// to return.
		try {
			HashMap<Integer, VehicleData> vehicleList = null; 
			try {
				openDBConnection();
				SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
				cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY VEHICLE_NUMBER", null);
				vehicleList = new HashMap<Integer, VehicleData>();
				if (cursor.moveToFirst()) {
					do {
						VehicleData vehicleData = new VehicleData();
						vehicleData.setVehicleId(cursor.getInt(cursor.getColumnIndex("VEHICLE_ID")));				
						vehicleData.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));
						vehicleData.setDeviceSim(cursor.getString(cursor.getColumnIndex("DEVICE_SIM")));
						vehicleData.setAntiTheftMode(cursor.getString(cursor.getColumnIndex("ANTI_THEFT_MODE")));
						vehicleData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));	
						
						vehicleData.setLastMeterReading(cursor.getInt(cursor.getColumnIndex("LAST_METER_READING")));
						vehicleData.setLastMeterReadingDate(cursor.getLong(cursor.getColumnIndex("LAST_METER_READING_DATE")));
						
						vehicleList.put(vehicleData.getVehicleId(), vehicleData);					
					} while (cursor.moveToNext());
				}
				
			} catch (Exception e) {
				AppLoggingUtility.logError(context, e, CLASS_ID+": "+ AndroidAppUtil.getString(context, R.string.errorReadingServerUrl));
			}
			return vehicleList;	
		} finally {
			releaseResources(cursor);
		}
	}	
	
	/**
	 * DISTINCT collapses repeated vehicle numbers, so each number appears once, in sorted order.
	 * Errors are swallowed and the names read so far are returned.
	 */
	public ArrayList<String> getVehicleNameList(){
		
		ArrayList<String> vehicleList = new ArrayList<String>();
		Cursor cursor = null;
		
		try {
			openDBConnection();
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			cursor = db.rawQuery("SELECT DISTINCT VEHICLE_NUMBER FROM "+TABLE_NAME+" ORDER BY VEHICLE_NUMBER", null);
			if (cursor.moveToFirst()) {
				do {
					vehicleList.add(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			releaseResources(cursor);
		}		
		return vehicleList;
	}
	
	/**
	 * Returns the first row whose number matches, or null when none matches or the query fails.
	 * The two meter fields are not read here.
	 */
	public VehicleData getVehicleData(String vehicleNumber){
		
		VehicleData vehicleData = null;
		
		Cursor cursor = null;
		try {
			openDBConnection();
			String query = "SELECT * FROM "+TABLE_NAME+" WHERE VEHICLE_NUMBER = ?";
			
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			// The number is bound as a query argument rather than joined into the SQL text.
			cursor = db.rawQuery(query, new String[]{String.valueOf(vehicleNumber)});
			if (cursor.moveToFirst()) {
				vehicleData = new VehicleData();
				vehicleData.setVehicleId(cursor.getInt(cursor.getColumnIndex("VEHICLE_ID")));				
				vehicleData.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));
				vehicleData.setDeviceSim(cursor.getString(cursor.getColumnIndex("DEVICE_SIM")));
				vehicleData.setAntiTheftMode(cursor.getString(cursor.getColumnIndex("ANTI_THEFT_MODE")));
				vehicleData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));							
			}
		} catch (Exception e) {
			
		} finally {
			releaseResources(cursor);
		}		
		return vehicleData;
	}
	
	/**
	 * Looks a row up by id and returns the first match, or null. As in the lookup by number, the
	 * meter fields are not filled.
	 */
	public VehicleData getVehicleData(int vehicleId){
		
		VehicleData vehicleData = null;
		
		Cursor cursor = null;
		try {
			openDBConnection();
			String query = "SELECT * FROM "+TABLE_NAME+" WHERE VEHICLE_ID = "+vehicleId;
			
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				vehicleData = new VehicleData();
				vehicleData.setVehicleId(cursor.getInt(cursor.getColumnIndex("VEHICLE_ID")));				
				vehicleData.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));
				vehicleData.setDeviceSim(cursor.getString(cursor.getColumnIndex("DEVICE_SIM")));
				vehicleData.setAntiTheftMode(cursor.getString(cursor.getColumnIndex("ANTI_THEFT_MODE")));
				vehicleData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));							
			}
		} catch (Exception e) {
			
		} finally {
			releaseResources(cursor);
		}		
		return vehicleData;
	}
	
	/**
	 * Deletes all rows and returns how many were removed. The result stays 0 if the delete throws.
	 */
	public long deleteVehicleDb() {
		long count = 0;
		try {
			openDBConnection();
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			count = db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": "+e.getMessage());
		} finally {
			closeDBConnection();
		}
		return count;
	}
	
	/**
	 * Returns "Y" as soon as any row has ANTI_THEFT_MODE exactly equal to 'Y'. It returns "N" for
	 * no such row, an empty table or an error. The early return still runs the finally block, so
	 * the cursor is released.
	 */
	public String isTheftModeEnabled(){
		Cursor cursor = null;
		try {
			openDBConnection();
			SQLiteDatabase db = PMLAppDBUtil.getInstance(context).getDabase();	
			String selectQuery = "SELECT * FROM "+TABLE_NAME+" WHERE ANTI_THEFT_MODE = 'Y'";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				return "Y";
			}
		} catch (Exception e) {
			
		} finally {
			releaseResources(cursor);
		}		
		return "N";
	}	
}
