/*
 * Stores vehicle meter readings in a local SQLite table and converts rows to and from
 * VehicleMeterReadingData objects. Every public operation opens the connection through the
 * inherited openDBConnection, works on the database from PMLAppDBUtil, and closes or releases it
 * in a finally block, so callers need no setup beyond construction. Errors are caught inside each
 * method: writes log them, and failures show up only as a zero count, a false result or an empty
 * list. Rows are matched either by the local _id (the app id) or by the server-side
 * VEHICLE_METER_READING_ID, and SENT_STATUS tracks whether a row still needs sending.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.service.VehicleMeterReadingData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class VehicleMeterReadingDBHandler extends CommonDBHandler {

	public static final String TABLE_NAME = "VEHICLE_METER_READING_MASTER";
	
	/**
	 * _id is the local autoincrement key read back as the app id; REPORT_DATE and CREATED_TIME are
	 * compared numerically in the delete and join queries below.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "+TABLE_NAME + " ("
											+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
											+"VEHICLE_METER_READING_ID INTEGER,"
											+"VEHICLE_ID INTEGER,"
											+"DRIVER_ID INTEGER,"
											+"METER_READING INTEGER,"
											+"REPORT_DATE LONG,"
											+"SENT_STATUS TEXT,"
											+"CREATED_TIME LONG"
											+")";
	

	private static final String CLASS_ID = "VehicleMeterReadingDBHandler";

	public VehicleMeterReadingDBHandler(Context context) {
		super(context);
	}

	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is created only when upgrading from below DB_VERSION_80; upgrades from that
		// version onward run nothing here.
		if(oldVersion < DB_VERSION_80) {
			db.execSQL(TABLE_DDL);
		}
	}
	
	/**
	 * The row id returned by insert is discarded, so a caller that needs the new app id must read
	 * the row back.
	 */
	public void createRecord(VehicleMeterReadingData data) {
		try {
			openDBConnection();
			ContentValues values = new ContentValues();
			values.put("VEHICLE_METER_READING_ID", data.getVehicleMeterReadingId());
			values.put("VEHICLE_ID", data.getVehicleId());
			values.put("DRIVER_ID", data.getDriverId());
			values.put("METER_READING", data.getMeterReading());
			values.put("REPORT_DATE", data.getReportDate());
			values.put("CREATED_TIME", data.getCreatedTime());
			values.put("SENT_STATUS", data.getSentStatus());
			
			PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": "
    				+ AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
 		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Rewrites vehicle, driver, reading and sent status of the row whose _id equals
	 * data.getAppId(); report date, created time and server id keep their stored values.
	 */
	public void updateRecord(VehicleMeterReadingData data) {
		try {
			openDBConnection();
			ContentValues values = new ContentValues();
			values.put("VEHICLE_ID", data.getVehicleId());
			values.put("DRIVER_ID", data.getDriverId());
			values.put("METER_READING", data.getMeterReading());
			values.put("SENT_STATUS", data.getSentStatus());
			
			// An app id that matches no row updates nothing and raises no error.
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, values, "_id="+data.getAppId(), null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": "
    				+ AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
 		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Returns how many rows carry the given server id, or 0; a 0 result does not distinguish "no
	 * match" from a logged exception.
	 */
	public long updateRecordByServerId(VehicleMeterReadingData data) {
		try {
			openDBConnection();
			ContentValues values = new ContentValues();
			values.put("VEHICLE_ID", data.getVehicleId());
			values.put("DRIVER_ID", data.getDriverId());
			values.put("METER_READING", data.getMeterReading());
			values.put("SENT_STATUS", data.getSentStatus());
			
			return PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, values, "VEHICLE_METER_READING_ID="+data.getVehicleMeterReadingId(), null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": "
    				+ AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
 		} finally {
			closeDBConnection();
		}
		// Reached only after a caught exception, because the try block otherwise returns the
		// update count.
		return 0;
	}
	
	/**
	 * Finds the row by local _id and stores the server id together with the new sent status,
	 * linking the local row to its server record.
	 */
	public void updateSentStatus(VehicleMeterReadingData data) {
		try {
			openDBConnection();
			ContentValues values = new ContentValues();
			values.put("VEHICLE_METER_READING_ID", data.getVehicleMeterReadingId());
			values.put("SENT_STATUS", data.getSentStatus());
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, values, "_id="+data.getAppId(), null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": Error in update");
 		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * Removes rows whose REPORT_DATE is strictly earlier than the cutoff; with 1000, a row dated
	 * 999 is deleted and one dated 1000 is kept. The result is true only if at least one row went,
	 * so false covers both "nothing old" and errors.
	 */
	public boolean deleteOldMeterReadings(long timeInMillis) {
		int affectedRec = 0;
		try {
			openDBConnection();
			affectedRec = PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, "REPORT_DATE<"+timeInMillis, null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": Error in update");
 		} finally {
			closeDBConnection();
		}
        return (affectedRec > 0) ? true : false;
	}
	
	public boolean deleteAllRecords() {
		int affectedRec = 0;
		try {
			openDBConnection();
			affectedRec = PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": Error in update");
 		} finally {
			closeDBConnection();
		}
        return (affectedRec > 0) ? true : false;
	}

	/**
	 * Deletes rows with a positive server id that is not in the comma-separated list, so rows with
	 * id 0, below 0 or NULL are always kept; with "5,7", ids 6 and 9 go while 5, 7 and 0 stay. A
	 * blank list deletes every row with a positive id. The string is placed verbatim into the SQL
	 * and must be a valid comma-separated number list.
	 */
	public boolean deleteRecords(String recordIdsCommaSep) {
		int affectedRec = 0;
		try {
			openDBConnection();
			String whereClause = "VEHICLE_METER_READING_ID > 0";
			if(AppUtil.isNotBlank(recordIdsCommaSep)) {
				whereClause += " AND VEHICLE_METER_READING_ID NOT IN ("+recordIdsCommaSep+")"; 
			}
			affectedRec = PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, whereClause, null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": Error in update");
 		} finally {
			closeDBConnection();
		}
        return (affectedRec > 0) ? true : false;
	}
	

	
	/**
	 * True as soon as one row has SENT_STATUS other than 'Y'; NULL status never satisfies != in
	 * SQL, so such rows count as sent. An exception is swallowed and yields false.
	 */
	public boolean isUnsentMeterReadingDataAvailable() {
		
		boolean isAvailable=false;
		Cursor cursor = null;
		try {
			openDBConnection();
	        String selQuery = "SELECT * FROM " + TABLE_NAME +" WHERE SENT_STATUS!='Y'";
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQuery, null);
			if(cursor.moveToFirst()) {
				isAvailable = true;
			}
			
		} catch(Exception e) {
		} finally {
			releaseResources(cursor);
		}
		return isAvailable;
	}
	
	/**
	 * A blank sentStatus returns every row; otherwise the value is bound as a parameter, and the
	 * 1=1 lets the optional AND clause be appended unconditionally.
	 */
	public ArrayList<VehicleMeterReadingData> getVehicleMeterReadingList(String sentStatus) {
		
		ArrayList<VehicleMeterReadingData> meterReadingDataList = new ArrayList<VehicleMeterReadingData>(); 
		
		Cursor cursor = null;
		try {
			openDBConnection();
			
	        String selQueryStr = "SELECT * FROM "+TABLE_NAME+" WHERE 1=1 ";
	        String[] selectionArgs = null;
			 if(AppUtil.isNotBlank(sentStatus)) {
				 selQueryStr += " AND SENT_STATUS = ?";
				 selectionArgs = new String[]{sentStatus};
			 }
			
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQueryStr, selectionArgs);
			if(cursor.moveToFirst()) {
				do {
					meterReadingDataList.add(getVehicleMeterReadingData(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseResources(cursor);
		}
		return meterReadingDataList;
	}
	
	/**
	 * Returns one entry per vehicle in VEHICLE_MASTER per matching reading: the date filter sits
	 * in the ON clause, so a vehicle with no reading since fromDate still appears once with empty
	 * reading columns, while one with three readings appears three times. A non-blank
	 * vehicleNumber filters by substring match.
	 */
	public ArrayList<VehicleMeterReadingData> getVehicleMeterReadingList(long fromDate, String vehicleNumber) {
		
		ArrayList<VehicleMeterReadingData> vehicleMeterReadingList = new ArrayList<VehicleMeterReadingData>(); 
		
		Cursor cursor = null;
		try {
			openDBConnection();
	        
	        String selQueryStr = "SELECT VMR.*, VM.VEHICLE_NUMBER, VM.VEHICLE_ID AS VEHI_ID, VM.LAST_METER_READING, VM.LAST_METER_READING_DATE " 
	     		 	+"FROM VEHICLE_MASTER VM LEFT JOIN "+VehicleMeterReadingDBHandler.TABLE_NAME+" VMR "
	     		 	+"ON VM.VEHICLE_ID=VMR.VEHICLE_ID AND VMR.REPORT_DATE >= "+fromDate;
	        String[] selectionArgs = null;
	        	 if(AppUtil.isNotBlank(vehicleNumber)) {
	        		 selQueryStr += " WHERE VM.VEHICLE_NUMBER LIKE ?";
	        		 selectionArgs = new String[]{"%"+vehicleNumber+"%"};
	        	 }
			
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selQueryStr, selectionArgs);
			if(cursor.moveToFirst()) {
				do {
					VehicleMeterReadingData vehicleMeterReadingData = getVehicleMeterReadingData(cursor);
					vehicleMeterReadingData.setVehicleName(cursor.getString(cursor.getColumnIndex("VEHICLE_NUMBER")));
					// VMR.VEHICLE_ID is null for vehicles without a matching reading, so the
					// master id read through the VEHI_ID alias replaces the value set by the row
					// mapper.
					vehicleMeterReadingData.setVehicleId(cursor.getInt(cursor.getColumnIndex("VEHI_ID")));
					vehicleMeterReadingData.setLastMeterReading(cursor.getInt(cursor.getColumnIndex("LAST_METER_READING")));
					vehicleMeterReadingData.setLastMeterReadingDate(cursor.getLong(cursor.getColumnIndex("LAST_METER_READING_DATE")));
					
					vehicleMeterReadingList.add(vehicleMeterReadingData);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseResources(cursor);
		}
		return vehicleMeterReadingList;
	}
	
	
	/**
	 * Reads the current row by column name, which lets it serve both the plain SELECT * and the
	 * joined VMR.* query; the cursor must already be positioned on a row.
	 */
	private VehicleMeterReadingData getVehicleMeterReadingData(Cursor cursor) {
		
		VehicleMeterReadingData vehicleMeterReadingData = new VehicleMeterReadingData();
		vehicleMeterReadingData.setAppId(cursor.getInt(cursor.getColumnIndex("_id")));
		vehicleMeterReadingData.setVehicleMeterReadingId(cursor.getInt(cursor.getColumnIndex("VEHICLE_METER_READING_ID")));
		vehicleMeterReadingData.setVehicleId(cursor.getInt(cursor.getColumnIndex("VEHICLE_ID")));
		vehicleMeterReadingData.setDriverId(cursor.getInt(cursor.getColumnIndex("DRIVER_ID")));
		vehicleMeterReadingData.setMeterReading(cursor.getInt(cursor.getColumnIndex("METER_READING")));
		vehicleMeterReadingData.setReportDate(cursor.getLong(cursor.getColumnIndex("REPORT_DATE")));
		vehicleMeterReadingData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));
		vehicleMeterReadingData.setSentStatus(cursor.getString(cursor.getColumnIndex("SENT_STATUS")));
		return vehicleMeterReadingData;
	}
	
	
}
