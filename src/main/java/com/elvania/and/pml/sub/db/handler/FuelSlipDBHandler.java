/*
 * Stores fuel slip records in a local SQLite table and maps them to and from FuelSlipData objects.
 * Each public method calls openDBConnection from the base handler, runs one insert, update, delete
 * or query on the database held by PMLAppDBUtil, and then closes the connection or releases the
 * cursor in a finally block. onCreate and onUpgrade set up the schema, and query results are
 * turned into objects by getFuelSlipData. Failures are logged, printed or swallowed inside each
 * method, so callers get a default result rather than an exception.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.FuelSlipData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is responsible for handling db related action for FuelSlipData. 
 */
public class FuelSlipDBHandler extends CommonDBHandler  {
	private static final String CLASS_ID = "FuelSlipDBHandler";
	
	public static final String TABLE_NAME = "FUEL_SLIP";

	/**
	 * _id is the local row key that update and delete match on, while FUEL_SLIP_ID is a separate
	 * value copied from the object. CREATED_TIME holds milliseconds from Date.getTime().
	 * FUEL_LIMIT is already part of the create statement, so fresh installs do not depend on the
	 * version 81 ALTER.
	 */
	private final static String TABLE_DDL = "CREATE TABLE "+TABLE_NAME+" " +
				"(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"FUEL_SLIP_ID INTEGER," +
				"VEHICLE_ID INTEGER," +
				"DRIVER_ID INTEGER," +
				"FUEL_SLIP_DATE LONG," +
				"FUEL_TYPE TEXT," +	
				"METER_READING INTEGER," +
				"QUANTITY FLOAT," +	
				"AMOUNT FLOAT," +						
				"FUEL_RATE FLOAT,"+
				"COMMENTS TEXT," +	
				"IMAGE_NAME TEXT," +	
				"LATTITUDE DOUBLE," +	
				"LONGITUDE DOUBLE," +	
				"CREATED_TIME LONG," +	
				"RECEIPT_NO TEXT," +	
				"FUEL_LIMIT INTEGER," +	
				"SENT_STATUS TEXT)" ;
	
	public FuelSlipDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {	
		// Both version checks are independent, so an old database runs each step it has missed, in
		// order. A database at version 80 skips the create and only gains FUEL_LIMIT through the
		// ALTER; at 81 or above neither step runs.
		if(oldVersion<DB_VERSION_80){
			execSQL(database, TABLE_DDL);
		}
		if(oldVersion<DB_VERSION_81){
			execSQL(database, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN FUEL_LIMIT INTEGER");
		}
	}
	
	
	/**
	 * _id is left out so SQLite assigns it. getCreatedTime must not be null, or getTime() throws;
	 * the exception is logged and no row is written.
	 */
	public void createRecord(FuelSlipData fuelSlipData) {
		try {
			openDBConnection();
			ContentValues values = new ContentValues();
			values.put("FUEL_SLIP_ID", fuelSlipData.getFuelSlipId());
			values.put("VEHICLE_ID", fuelSlipData.getVehicleId());
			values.put("DRIVER_ID", fuelSlipData.getDriverId());
			values.put("FUEL_SLIP_DATE", fuelSlipData.getFuelSlipDate());
			values.put("FUEL_TYPE", fuelSlipData.getFuelType());
			values.put("METER_READING", fuelSlipData.getMeterReading());
			values.put("QUANTITY", fuelSlipData.getQuantity());
			values.put("AMOUNT", fuelSlipData.getAmount());
			values.put("FUEL_RATE", fuelSlipData.getFuelRate());
			values.put("COMMENTS", fuelSlipData.getComments());
			values.put("LATTITUDE", fuelSlipData.getLattitude());
			values.put("LONGITUDE", fuelSlipData.getLongitude());
			values.put("IMAGE_NAME", fuelSlipData.getImagePath());
			values.put("SENT_STATUS", fuelSlipData.getSentStatus());
			values.put("RECEIPT_NO", fuelSlipData.getReceiptNo());
			// CREATED_TIME is written only here; updateRecord leaves it out, so an update keeps
			// the original creation time.
			values.put("CREATED_TIME", fuelSlipData.getCreatedTime().getTime());
			values.put("FUEL_LIMIT", fuelSlipData.getFuelLimit());
			
			// The row id returned by insert is discarded, so callers have no way to learn the new
			// _id from this method.
			PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);	
			
		} catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
		}finally{
			closeDBConnection();
		}
    }
	
	/**
	 * The row is matched by the local _id from getId(), not by FUEL_SLIP_ID. If no row matches,
	 * nothing changes and no error is reported.
	 */
	public void updateRecord(FuelSlipData fuelSlipData) {
		try {
			openDBConnection();
			ContentValues values = new ContentValues();
			values.put("FUEL_SLIP_ID", fuelSlipData.getFuelSlipId());
			values.put("VEHICLE_ID", fuelSlipData.getVehicleId());
			values.put("DRIVER_ID", fuelSlipData.getDriverId());
			values.put("FUEL_SLIP_DATE", fuelSlipData.getFuelSlipDate());
			values.put("FUEL_TYPE", fuelSlipData.getFuelType());
			values.put("METER_READING", fuelSlipData.getMeterReading());
			values.put("QUANTITY", fuelSlipData.getQuantity());
			values.put("AMOUNT", fuelSlipData.getAmount());
			values.put("FUEL_RATE", fuelSlipData.getFuelRate());
			values.put("COMMENTS", fuelSlipData.getComments());
			values.put("LATTITUDE", fuelSlipData.getLattitude());
			values.put("LONGITUDE", fuelSlipData.getLongitude());
			values.put("IMAGE_NAME", fuelSlipData.getImagePath());
			values.put("SENT_STATUS", fuelSlipData.getSentStatus());
			values.put("RECEIPT_NO", fuelSlipData.getReceiptNo());
			values.put("FUEL_LIMIT", fuelSlipData.getFuelLimit());
		
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, values, "_id="+fuelSlipData.getId(), null);	
			
		} catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
		}finally{
			closeDBConnection();
		}
    }
	
	/**
	 * Returns true only when at least one row with this _id was removed; it returns false both
	 * when no row matches and when the delete throws.
	 */
	public boolean deleteRecord(int id) {
		boolean result = false;
		try {
			openDBConnection();
			int rowsDeleted = PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, "_id="+id, null);	
			if(rowsDeleted > 0){
				result = true;
			}
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": Error in update");
		}finally{
			closeDBConnection();
		}
		return result;
	}
	
	/**
	 * Reports whether any row has a SENT_STATUS other than 'Y'.
	 */
	public boolean isUnsentDataAvailable(){
		Cursor cursor = null;
		boolean isDataAvailable = false;
		try {
			openDBConnection();
			StringBuffer rawQuery = new StringBuffer();
			rawQuery.append("SELECT * FROM ").append(TABLE_NAME);
			rawQuery.append(" WHERE SENT_STATUS != 'Y'");
	    	
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(rawQuery.toString(), null);
	    	
	    	// moveToFirst is used only as an existence test: an empty result leaves the flag
	    	// false, and an exception also yields false.
	    	if(cursor.moveToFirst()){
	    		isDataAvailable = true;
	        }	    	
	    } catch (Exception e) {
	    	isDataAvailable = false;
        }finally{
        	releaseResources(cursor);
        }
		return isDataAvailable;
	}
	
	
	/**
	 * "WHERE 1=1" lets the optional filter start with AND. A null or blank sentStatus returns
	 * every row; for "N" the query becomes "... WHERE 1=1  AND SENT_STATUS = ?" with the value
	 * bound as a parameter. The list is never null; on an exception it holds the rows read so far.
	 */
	public ArrayList<FuelSlipData>  getFuelSlipList(String sentStatus) {
		Cursor cursor = null;
		ArrayList<FuelSlipData> result = new ArrayList<FuelSlipData>();
		try {
			openDBConnection();
			StringBuffer rawQuery  = new StringBuffer("SELECT * FROM ").append(TABLE_NAME).append(" WHERE 1=1 ");
			String[] selectionArgs = null;
			if(AppUtil.isNotBlank(sentStatus)){
				rawQuery.append(" AND SENT_STATUS = ?");
				selectionArgs = new String[] {sentStatus};
			}
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(rawQuery.toString(), selectionArgs);
	
			if(cursor.moveToFirst()){
				do{
					FuelSlipData fuelSlip = getFuelSlipData(cursor);
					result.add(fuelSlip);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
        	e.printStackTrace();
		}finally{
			releaseResources(cursor);
		}
		return result;
	}

	/**
	 * Builds an object from the cursor's current row and does not move the cursor; the caller owns
	 * its position. Columns are looked up by name, so their order in the table does not matter.
	 */
	private FuelSlipData getFuelSlipData(Cursor cursor) {
		FuelSlipData fuelSlipData = new FuelSlipData();
		fuelSlipData.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		fuelSlipData.setFuelSlipId(cursor.getInt(cursor.getColumnIndex("FUEL_SLIP_ID")));
		fuelSlipData.setVehicleId(cursor.getInt(cursor.getColumnIndex("VEHICLE_ID")));
		fuelSlipData.setDriverId(cursor.getInt(cursor.getColumnIndex("DRIVER_ID")));
		fuelSlipData.setMeterReading(cursor.getInt(cursor.getColumnIndex("METER_READING")));
		fuelSlipData.setFuelSlipDate(cursor.getLong(cursor.getColumnIndex("FUEL_SLIP_DATE")));
		fuelSlipData.setFuelType(cursor.getString(cursor.getColumnIndex("FUEL_TYPE")));
		fuelSlipData.setQuantity(cursor.getFloat(cursor.getColumnIndex("QUANTITY")));
		fuelSlipData.setAmount(cursor.getFloat(cursor.getColumnIndex("AMOUNT")));
		fuelSlipData.setFuelRate(cursor.getFloat(cursor.getColumnIndex("FUEL_RATE")));
		fuelSlipData.setComments(cursor.getString(cursor.getColumnIndex("COMMENTS")));
		fuelSlipData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
		fuelSlipData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
		fuelSlipData.setImagePath(cursor.getString(cursor.getColumnIndex("IMAGE_NAME")));
		fuelSlipData.setSentStatus(cursor.getString(cursor.getColumnIndex("SENT_STATUS")));
		fuelSlipData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
		fuelSlipData.setReceiptNo(cursor.getString(cursor.getColumnIndex("RECEIPT_NO")));
		fuelSlipData.setFuelLimit(cursor.getInt(cursor.getColumnIndex("FUEL_LIMIT")));
		return fuelSlipData;
	}
}
