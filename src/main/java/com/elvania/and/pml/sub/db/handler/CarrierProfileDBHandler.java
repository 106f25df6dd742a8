/*
 * Stores carrier profiles in the CARRIER_MASTER SQLite table and maps each row to and from
 * CarrierProfileData fields. The schema string is run when the database is created or upgraded;
 * the public methods insert, read, update and delete rows. Each data method first calls
 * openDBConnection and gets the database from the PMLAppDBUtil instance for the context. It ends
 * in a finally block that calls closeDBConnection for writes or releaseResources with the cursor
 * for reads. Exceptions are caught and logged instead of thrown, so callers get a fallback value:
 * 0 from writes and the driver lookup, null from the list and single-record reads.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.CarrierProfileData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class CarrierProfileDBHandler extends CommonDBHandler {
	
	private static final String CLASS_ID = CarrierProfileDBHandler.class.getSimpleName();
	public static final String TABLE_NAME = "CARRIER_MASTER";

	/**
	 * Full current schema. It has no primary key or unique constraint, so CARRIER_ID values may
	 * repeat: single lookups take the first matching row and updates change every matching row.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "+TABLE_NAME+" (" 
											+"CARRIER_ID INTEGER,"
											+"NAME TEXT,"
											+"PHONE TEXT,"
											+"LOGIN_ID TEXT,"
											+"PASSWORD TEXT," 
											+"STATUS TEXT,"
											+"TRACK_START_HR INTEGER,"
											+"TRACK_START_MN INTEGER,"
											+"TRACK_END_HR INTEGER," 
											+"TRACK_END_MN INTEGER,"
											+"CARRIER_PERSON_ID INTEGER," 
											+"VEHICLE_ID INTEGER," 
											+"LOC_CAPTURE_FREQUENCY INTEGER" 
											+")";
	
	public CarrierProfileDBHandler(Context ctx) {
		super(ctx); 
	}
	
	public void onCreate(SQLiteDatabase mDb) {
        mDb.execSQL(TABLE_DDL);
    }
	
	/**
	 * The steps are cumulative. A database older than version 12 gets the whole table from the
	 * DDL; one older than version 80 then also gets the person and vehicle columns through the
	 * inherited execSQL helper. newVersion is not consulted.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 		if(oldVersion < DB_VERSION_12) { 
	        db.execSQL(TABLE_DDL);
		}
 		if(oldVersion < DB_VERSION_80) {
 			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD CARRIER_PERSON_ID INTEGER");
 			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD VEHICLE_ID INTEGER");
 		}
	}
	/**
	 * Writes every column of the profile as a new row, even when a row with the same CARRIER_ID
	 * exists. Returns SQLite's insert result, which is the new row id or -1 if SQLite rejects the
	 * row. Returns 0 when an exception is caught and logged. The connection is closed in finally
	 * either way.
	 */
	public long createCarrierRecord(CarrierProfileData carrierProfileData) {
		 try{
			 openDBConnection();
			 ContentValues initialValues = new ContentValues();
			 
			 initialValues.put("CARRIER_ID", carrierProfileData.getCarrierId());
			 initialValues.put("NAME", carrierProfileData.getName());
			 initialValues.put("PHONE", carrierProfileData.getPhone());
			 initialValues.put("LOGIN_ID", carrierProfileData.getLoginId());
			 initialValues.put("PASSWORD", carrierProfileData.getPassword());
			 initialValues.put("STATUS", carrierProfileData.getStatus());
			 initialValues.put("TRACK_START_HR", carrierProfileData.getStartHr());
			 initialValues.put("TRACK_START_MN", carrierProfileData.getStartMin());
			 initialValues.put("TRACK_END_HR", carrierProfileData.getEndHr());
			 initialValues.put("TRACK_END_MN", carrierProfileData.getEndMin());
			 initialValues.put("LOC_CAPTURE_FREQUENCY", carrierProfileData.getLocCaptFreq());
			 initialValues.put("CARRIER_PERSON_ID", carrierProfileData.getCarrierPersonId());
			 initialValues.put("VEHICLE_ID", carrierProfileData.getVehicleId());

	            return PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, initialValues);
	        } catch (Exception e){
	        	AppLoggingUtility.logError(context, e, CLASS_ID+": "+e.getMessage());
	        } finally{
	        	closeDBConnection();
	        }
	        
	        return 0;
	}
	/**
	 * Reads every column of every row, ordered by CARRIER_ID. Returns null rather than an empty
	 * list when the table has no rows or the read throws, so callers must null-check. NULL integer
	 * columns are read as 0 by the cursor.
	 */
	public ArrayList<CarrierProfileData> getAllCarrierDetails() throws SQLException {
		Cursor mCursor = null;
		ArrayList<CarrierProfileData> carriers = null;
		CarrierProfileData carrier = null;
		try{			
			openDBConnection();
			mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery("SELECT * FROM "+TABLE_NAME+" ORDER BY CARRIER_ID;", null);
			if (mCursor.moveToFirst()) {
				carriers = new ArrayList<CarrierProfileData>();
				do {
					carrier = new CarrierProfileData();
					carrier.setCarrierId(mCursor.getInt(mCursor.getColumnIndex("CARRIER_ID")));
					carrier.setName(mCursor.getString(mCursor.getColumnIndex("NAME")));
					carrier.setPhone(mCursor.getString(mCursor.getColumnIndex("PHONE")));
					carrier.setLoginId(mCursor.getString(mCursor.getColumnIndex("LOGIN_ID")));
					carrier.setPassword(mCursor.getString(mCursor.getColumnIndex("PASSWORD")));
					carrier.setStatus(mCursor.getString(mCursor.getColumnIndex("STATUS")));
					carrier.setStartHr(mCursor.getInt(mCursor.getColumnIndex("TRACK_START_HR")));
					carrier.setStartMin(mCursor.getInt(mCursor.getColumnIndex("TRACK_START_MN")));
					carrier.setEndHr(mCursor.getInt(mCursor.getColumnIndex("TRACK_END_HR")));
					carrier.setEndMin(mCursor.getInt(mCursor.getColumnIndex("TRACK_END_MN")));
					carrier.setLocCaptFreq(mCursor.getInt(mCursor.getColumnIndex("LOC_CAPTURE_FREQUENCY")));
					carrier.setCarrierPersonId(mCursor.getInt(mCursor.getColumnIndex("CARRIER_PERSON_ID")));
					carrier.setVehicleId(mCursor.getInt(mCursor.getColumnIndex("VEHICLE_ID")));
					carriers.add(carrier);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorReadingTechProp));
		} finally{
			releaseResources(mCursor);
		}
		return carriers;
		
	}
	
	/**
	 * Fills only the id and name of each object; the other fields keep CarrierProfileData's
	 * defaults. With no ORDER BY, rows come back in whatever order SQLite returns them. As in
	 * getAllCarrierDetails, an empty table or an error gives null.
	 */
	public ArrayList<CarrierProfileData> getAllCarrierNames() throws SQLException {
		Cursor mCursor = null;
		ArrayList<CarrierProfileData> carriers = null;
		CarrierProfileData carrier = null;
		try{			
			openDBConnection();
			mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery("SELECT * FROM "+TABLE_NAME, null);
			if (mCursor.moveToFirst()) {
				carriers = new ArrayList<CarrierProfileData>();
				do {
					carrier = new CarrierProfileData();
					carrier.setCarrierId(mCursor.getInt(mCursor.getColumnIndex("CARRIER_ID")));
					carrier.setName(mCursor.getString(mCursor.getColumnIndex("NAME")));
					 
					carriers.add(carrier);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorReadingTechProp));
		} finally{
			releaseResources(mCursor);
		}
		return carriers;
		
	}
	
	/**
	 * Returns the CARRIER_PERSON_ID of the first row whose VEHICLE_ID matches; for example,
	 * vehicleId 7 runs a query ending in WHERE VEHICLE_ID=7. The result is 0 when no row matches,
	 * when the column is NULL, or when the query throws, so 0 does not tell these cases apart.
	 */
	public int getDriverId4Vehicle(int vehicleId) throws SQLException {
		Cursor mCursor = null;
		int driverId = 0;
		try{			
			openDBConnection();
			String qry = "SELECT CARRIER_PERSON_ID FROM "+TABLE_NAME+" WHERE VEHICLE_ID="+vehicleId;
			mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(qry, null);
			if (mCursor.moveToFirst()) {
				driverId = mCursor.getInt(0);
			}
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorReadingTechProp));
		} finally{
			releaseResources(mCursor);
		}
		return driverId;
		
	}
	
	/**
	 * A delete with a null where clause removes all rows and returns how many were removed. A
	 * caught exception also gives 0, the same result as an empty table.
	 */
	public long deleteAllCarrierRecords() {
		try{
			openDBConnection();
			return PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
		}  catch (Exception e){
			AppLoggingUtility.logError(context, e, CLASS_ID+": "+e.getMessage());
        } finally {
			closeDBConnection();
		}
		return 0;
	}
	/**
	 * Updates every row whose CARRIER_ID equals the carrier's id; for example, id 42 gives the
	 * clause CARRIER_ID = 42;. LOGIN_ID, PASSWORD, STATUS and CARRIER_ID are not in the values, so
	 * they keep their stored contents. Returns the number of rows changed, or 0 when none match or
	 * an exception is logged.
	 */
	public long updateCarrierData(CarrierProfileData carrier) {
		try {
			openDBConnection();
			 ContentValues cv = new ContentValues();
	            cv.put("NAME", carrier.getName());
	            cv.put("PHONE", carrier.getPhone());
	            cv.put("TRACK_START_HR", carrier.getStartHr());
	            cv.put("TRACK_START_MN", carrier.getStartMin());
	            cv.put("TRACK_END_HR", carrier.getEndHr());
	            cv.put("TRACK_END_MN", carrier.getEndMin());
	            cv.put("LOC_CAPTURE_FREQUENCY", carrier.getLocCaptFreq());
	            cv.put("CARRIER_PERSON_ID", carrier.getCarrierPersonId());
	            cv.put("VEHICLE_ID", carrier.getVehicleId());
	            
	            String where = "CARRIER_ID = " + String.valueOf(carrier.getCarrierId())+";";
	            
	          	return PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, cv, where, null);
		    } catch (Exception e){
		       	AppLoggingUtility.logError(context, e, CLASS_ID+": "+e.getMessage());
		    } finally {
		       	closeDBConnection();
		    }
		    return 0;
    }

	/**
	 * Loads the first row with the given CARRIER_ID into a new object, or returns null when there
	 * is no such row or the read fails. The column mapping repeats getAllCarrierDetails, so a
	 * column change needs the same edit there, in createCarrierRecord and in the DDL.
	 */
	public CarrierProfileData getCarrierProfileData(int carrierId) {
		Cursor mCursor = null;
		CarrierProfileData carrier = null;
		try{			
			openDBConnection();
			String qry = "SELECT * FROM "+TABLE_NAME+" WHERE CARRIER_ID =" + carrierId+";";

			mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(qry, null);
			if (mCursor.moveToFirst()) {
				carrier = new CarrierProfileData();
				carrier.setCarrierId(mCursor.getInt(mCursor.getColumnIndex("CARRIER_ID")));
				carrier.setName(mCursor.getString(mCursor.getColumnIndex("NAME")));
				carrier.setPhone(mCursor.getString(mCursor.getColumnIndex("PHONE")));
				carrier.setLoginId(mCursor.getString(mCursor.getColumnIndex("LOGIN_ID")));
				carrier.setPassword(mCursor.getString(mCursor.getColumnIndex("PASSWORD")));
				carrier.setStatus(mCursor.getString(mCursor.getColumnIndex("STATUS")));
				carrier.setStartHr(mCursor.getInt(mCursor.getColumnIndex("TRACK_START_HR")));
				carrier.setStartMin(mCursor.getInt(mCursor.getColumnIndex("TRACK_START_MN")));
				carrier.setEndHr(mCursor.getInt(mCursor.getColumnIndex("TRACK_END_HR")));
				carrier.setEndMin(mCursor.getInt(mCursor.getColumnIndex("TRACK_END_MN")));
				carrier.setLocCaptFreq(mCursor.getInt(mCursor.getColumnIndex("LOC_CAPTURE_FREQUENCY")));
				carrier.setCarrierPersonId(mCursor.getInt(mCursor.getColumnIndex("CARRIER_PERSON_ID")));
				carrier.setVehicleId(mCursor.getInt(mCursor.getColumnIndex("VEHICLE_ID")));
			}
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorReadingTechProp));
		} finally{
			releaseResources(mCursor);
		}
		return carrier;
	}
}
