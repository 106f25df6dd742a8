/*
 * Keeps recorded location fixes in the local SQLite table SUBSCRIBER_LOCATION_DATA and reads them
 * back as LocationData or LocationExtnData objects. Every method builds its SQL by joining strings
 * and runs it on the shared database returned by PMLAppDBUtil. Each call brackets its work with
 * openDBConnection and then either closeDBConnection for writes or releaseResources for reads.
 * Errors are caught inside each method and, in most methods, logged, so callers get null, an empty
 * list, false or no change instead of an exception. Rows with TRIP_ID 0 form a separate pool from
 * trip rows, and several queries and deletes pick one pool or the other.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CarrierAuditData;
import com.elvania.and.common.vo.LocationData;
import com.elvania.and.common.vo.LocationExtnData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Table handler built on CommonDBHandler. onCreate and onUpgrade define the schema, and the other
 * methods read and write rows through the database that PMLAppDBUtil holds, not through the db
 * argument of those hooks.
 */
public class SubscriberLocationDBHandler extends CommonDBHandler {
    /**
     * Prefix put in front of every logged error message so the source of the message can be seen.
     */
    private static final String CLASS_ID = "SubscriberLocationDBHandler";

    public static final String TABLE_NAME = "SUBSCRIBER_LOCATION_DATA";
    
	/**
	 * Full current schema, used only for fresh installs. A column added here must also get an
	 * ALTER in onUpgrade, or existing installs will lack it. CREATED_TIME holds Date.getTime()
	 * milliseconds. The spelling LATTITUDE is the real column name and every read must use it.
	 */
	private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME + " (LOCATION_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
											"TRIP_ID INTEGER," +
											"CARRIER_ID INTEGER," +
					                    	"LATTITUDE DOUBLE," +
					                    	"LONGITUDE DOUBLE," +
					                    	"CREATED_TIME LONG," +
					                    	"ALTITUDE DOUBLE," +
					                    	"SPEED FLOAT," +
					                    	"ACCURACY FLOAT," +
					                    	"PROVIDER TEXT," +
					                    	"PASSIVE_LOC TEXT," +
					                    	"NO_OF_SAT_USED INTEGER," +
											"DEVICE_ID INTEGER," +
											"VEHICLE_ID INTEGER," +
											"PERSON_ID INTEGER," +
											"ROUTE_ID INTEGER," +
											"SERVER_LOC_ID LONG," +
					                    	"PERSON_DESC TEXT," +
					                    	"ROUTE_DESC TEXT," +
					                    	"VEHICLE_DESC TEXT," +
					                    	"PERSON_PHONE TEXT" +
											");";

    /**
     * The context passed here is the one the other methods later use for database access, logging
     * and string resources.
     */
    public SubscriberLocationDBHandler(Context ctx) {
    	super(ctx);
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
        // Creates the table in its final form, so a new install needs none of the ALTER steps in
        // onUpgrade.
        db.execSQL(TABLE_DDL);
	}

	/**
	 * Each step adds the columns that came in with one schema version, and the steps are
	 * cumulative. For example, oldVersion 40 skips the first block and runs the version 49 and 66
	 * blocks. Rows that existed before a column was added hold NULL in it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < DB_VERSION_30) {
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD TRIP_ID INTEGER");
		}
		if(oldVersion < DB_VERSION_49) {
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD PERSON_DESC TEXT");
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD ROUTE_DESC TEXT");
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD VEHICLE_DESC TEXT");
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD PERSON_PHONE TEXT");
		}
		if(oldVersion < DB_VERSION_66) {
			execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD SERVER_LOC_ID LONG");
		}
	}

	/**
	 * Inserts one fix, taking position data from locData and DEVICE_ID, VEHICLE_ID, PERSON_ID and
	 * ROUTE_ID from carData. The four description columns are written as empty strings. A null
	 * created time throws inside the try, so the error is logged and no row is written.
	 */
	public void createLocationInAppDB(LocationData locData, CarrierAuditData carData) {
		try {
			openDBConnection();
			
			// The values must stay in the same order as the column list built below, with ROUTE_ID
			// last. Provider and passive flag go through String.valueOf before escaping, so a null
			// value is stored as the text null, not as SQL NULL.
			String valueString = "(" +
								locData.getTripId() + "," +
								locData.getCarrierId() + "," +
								locData.getLattitude() + "," +
								locData.getLongitude() + "," +
								locData.getCreatedTime().getTime() + "," +
								locData.getAltitude() + "," +
								locData.getSpeed() + "," +
								locData.getAccuracy() + "," +
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getProvider())) + "," +
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getPassiveLoc())) + "," +
								locData.getNoOfSatUsed() + "," +
								carData.getDeviceId() + "," +
								carData.getVehicleId() + "," +
								carData.getPersonId() + "," +
								locData.getServerLocationId()+","+
								"'','','','',"+
								carData.getRouteId() +");";
			// The column order here defines what each position in valueString means. Reordering
			// one without the other puts values in the wrong columns.
			String sql = "INSERT INTO " + TABLE_NAME + 
						" (TRIP_ID,CARRIER_ID,LATTITUDE,LONGITUDE,CREATED_TIME,ALTITUDE,SPEED,ACCURACY," +
						"PROVIDER,PASSIVE_LOC,NO_OF_SAT_USED,DEVICE_ID,VEHICLE_ID,PERSON_ID,SERVER_LOC_ID," +
						"PERSON_DESC,ROUTE_DESC,VEHICLE_DESC,PERSON_PHONE,ROUTE_ID) VALUES "+valueString;
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		} catch(Exception e) {
			// The failure is only logged, so the caller cannot tell whether the row was written.
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorAddLocReportDataInAppDb));
		} finally {
            // Runs on success and on failure, which pairs with the openDBConnection call above.
            closeDBConnection();
        }
	}

	/**
	 * Deletes rows by trip and/or age. Each argument applies only when positive. tripId 7 with
	 * olderThan 1000 gives WHERE 1=1 AND TRIP_ID = 7 AND CREATED_TIME < 1000 AND TRIP_ID > 0. With
	 * both arguments at 0, the WHERE is just 1=1 and every row is removed.
	 */
	public void deleteTripLocationData(int tripId, long olderThan) {
        try {      
        	openDBConnection();
        	
        	// Starting with 1=1 lets each optional condition be appended with a leading AND.
        	String query = "DELETE FROM " + TABLE_NAME+" WHERE 1=1";
        	
        	if(tripId > 0) {
        		query += " AND TRIP_ID = "+tripId;
        	}
        	
        	if(olderThan > 0) {
        		// The age condition spares rows with TRIP_ID 0, so the pool without a trip is
        		// never trimmed by age here.
        		query += " AND CREATED_TIME < "+olderThan+" AND TRIP_ID > 0";
        	}
        	// Any exception is caught with nothing logged, so the caller gets no sign of failure.
        	PMLAppDBUtil.getInstance(context).getDabase().execSQL(query);
        } catch(Exception e) {
        } finally {
            closeDBConnection();                    
        }
	}
	
	/**
	 * Unlike deleteTripLocationData, this removes every row older than minTime, whatever its
	 * TRIP_ID.
	 */
	public void deleteOlderData(long minTime) {
		try {			
			openDBConnection();
	        String whereClause = " WHERE " + "CREATED_TIME < " + minTime + ";";
	        String query = "DELETE FROM " + TABLE_NAME+whereClause;
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(query);
		} catch(Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorDeleteLocReportDataFromAppDb));
		} finally {
            closeDBConnection();
        }
	}
	
	/**
	 * Returns rows with TRIP_ID 0 whose CREATED_TIME lies in [startTime, endTime], oldest first.
	 * The result is null, not empty, when no row matches, when no subscriber config is cached, or
	 * on error.
	 */
	public ArrayList<LocationData> getLocationDataFromAppDBForDuration(long startTime, long endTime, String filterField, String filterType) {
		Cursor cursor = null;
		ArrayList<LocationData> retList = null;
		try {			
            openDBConnection();
            
            // filterType selects the id column that filterField is matched against
    		String whereClause = "";
    		// filterType is compared to the constants as text, ignoring case. A type that matches
    		// none of them leaves whereClause empty, so no id filter is applied. filterField is
    		// quoted as a string literal, and SQLite's numeric affinity lets '5' match an INTEGER
    		// column holding 5.
    		if(String.valueOf(CodeTypeConstants.ROUTE_CODES).equalsIgnoreCase(filterType)) {
    			whereClause = "ROUTE_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(filterField));
    		} else if(String.valueOf(CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE).equalsIgnoreCase(filterType)) {
    			whereClause = "PERSON_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(filterField));
    		} else if(String.valueOf(CodeTypeConstants.DEVICES_CODES).equalsIgnoreCase(filterType)) {
    			whereClause = "DEVICE_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(filterField));
    		} else if(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE).equalsIgnoreCase(filterType)) {
    			whereClause = "VEHICLE_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(filterField));
    		}
    		
    		// Without a cached config the query is never run and the method returns null.
    		AppGenericData appConfig =  PMLAppCache.getSubscriberConfig(context);
            if(appConfig != null) {            	
            	String filterStatement = "";
            	// Each positive threshold switches on its own check. For example, accuracy 50 with
            	// satellite count 4 gives "ACCURACY <= 50 AND NO_OF_SAT_USED >= 4".
            	if(appConfig.getCleanupAccurecy() > 0 || appConfig.getCleanupSatCount() > 0) {
            		// The satellite condition is always present once either threshold is set.
            		// Accuracy 0 with satellite count 4 gives 1=1 AND NO_OF_SAT_USED >= 4.
            		// Accuracy 50 with satellite count 0 gives ACCURACY <= 50 AND NO_OF_SAT_USED
            		// >= 0.
            		filterStatement = (appConfig.getCleanupAccurecy() > 0 ? "ACCURACY <= "+appConfig.getCleanupAccurecy() : "1=1") + " AND NO_OF_SAT_USED >= "+appConfig.getCleanupSatCount();
            	}
		        // Both time bounds are inclusive. For example, start 100 and end 200 with a route
		        // filter of 5 produce WHERE CREATED_TIME >= 100 AND CREATED_TIME <= 200 AND
		        // ROUTE_ID = '5'.
		        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE CREATED_TIME >= "+ startTime+" AND CREATED_TIME <= " + endTime + (whereClause.length() > 0 ? " AND "+whereClause : "");
		        if(filterStatement.length() > 0) {
		        	sql += " AND " + filterStatement; 
		        }
		        // Added last, so it applies on top of every optional filter. It limits the result
		        // to rows not tied to a trip.
		        sql+= " AND TRIP_ID = 0 ORDER BY CREATED_TIME;";
		        cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
		        // The list is created only once a first row exists, which is why an empty result
		        // comes back as null.
		        if (cursor.moveToFirst()) {
		            LocationData locationData = null;
		            retList = new ArrayList<LocationData>();
		            do {
		            	locationData = new LocationData();
		                
		            	// Columns are looked up by name, so a name here must match the DDL
		            	// exactly. DEVICE_ID, VEHICLE_ID, PERSON_ID and the description columns
		            	// are not copied into LocationData.
		            	locationData.setLocationId(cursor.getInt(cursor.getColumnIndex("LOCATION_ID")));
		                locationData.setTripId(cursor.getInt(cursor.getColumnIndex("TRIP_ID")));
		                locationData.setCarrierId(cursor.getInt(cursor.getColumnIndex("CARRIER_ID")));
		                locationData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
		                locationData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
		                locationData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
		                locationData.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
		                locationData.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
		                locationData.setAccuracy(cursor.getFloat(cursor.getColumnIndex("ACCURACY")));
		                locationData.setProvider(cursor.getString(cursor.getColumnIndex("PROVIDER")));
		                locationData.setPassiveLoc(cursor.getString(cursor.getColumnIndex("PASSIVE_LOC")));
		                locationData.setNoOfSatUsed(cursor.getInt(cursor.getColumnIndex("NO_OF_SAT_USED")));
		                locationData.setServerLocationId(cursor.getLong(cursor.getColumnIndex("SERVER_LOC_ID")));
		                locationData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
		
		                retList.add(locationData);
		            } while (cursor.moveToNext());
		        }
            }
		} catch(Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
		} finally {
            // Closes the cursor and connection. The cursor is still null here if the failure came
            // before rawQuery.
            releaseResources(cursor);
        }
		return retList;
	}

	/**
	 * Returns true as soon as the table holds at least one row. DISTINCT does not change that
	 * answer, and the finally block still runs after the early return.
	 */
	public boolean isLocDataAvailableInAppDB(){
		Cursor cursor = null;
		try {			
			openDBConnection();
			String query = "SELECT DISTINCT CARRIER_ID FROM "+TABLE_NAME+";";
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
            	return true;
            }
		} catch(Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
		} finally {
			releaseResources(cursor);
		}
		return false;
	}
	
	/**
	 * True when at least one row has this TRIP_ID. Passing 0 asks whether any rows without a trip
	 * exist.
	 */
	public boolean isTripIdInAppDB(int tripId){
		Cursor cursor = null;
		try {			
			openDBConnection();
			String query = "SELECT * FROM "+TABLE_NAME+" "
					+ "WHERE TRIP_ID ="+tripId+";";
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
            	return true;
            }
		} catch(Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
		} finally {
			releaseResources(cursor);
		}
		return false;
	}


	/**
	 * Returns the newest row for each nonzero carrier. The correlated subquery keeps every row
	 * whose CREATED_TIME equals its carrier's maximum, so two fixes with the same newest time give
	 * two rows for one carrier.
	 */
	public ArrayList<LocationExtnData> getLastLocDataForCarriers() {
	    Cursor cursor = null;
	    ArrayList<LocationExtnData> retList = new ArrayList<LocationExtnData>();
	    try {
	        openDBConnection();
	        String query = "SELECT * FROM "+TABLE_NAME+" L1 WHERE L1.CREATED_TIME=(SELECT MAX(L2.CREATED_TIME) FROM "+TABLE_NAME+" L2 WHERE L2.CARRIER_ID=L1.CARRIER_ID)";
	        cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
	        if (cursor.moveToFirst()) {
	        	// Holds the carriers already added, so that when times tie only the first row the
	        	// cursor yields for a carrier is kept.
	        	Set<Integer> carrierIdSet = new HashSet<Integer>(); 
	        	LocationExtnData locationExtnData = null;
	            do {
	            	locationExtnData = new LocationExtnData();
	                locationExtnData.setCarrierId(cursor.getInt(cursor.getColumnIndex("CARRIER_ID")));
	                // For a carrier that was already added, only CARRIER_ID is read, and the
	                // object is then dropped.
	                if(!carrierIdSet.contains(locationExtnData.getCarrierId())){
		                locationExtnData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
		                locationExtnData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
		                locationExtnData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
		                locationExtnData.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
		                locationExtnData.setProvider(cursor.getString(cursor.getColumnIndex("PROVIDER")));
		                locationExtnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
		                locationExtnData.setRouteNumber(cursor.getString(cursor.getColumnIndex("ROUTE_DESC")));
		                locationExtnData.setPersonDesc(cursor.getString(cursor.getColumnIndex("PERSON_DESC")));
		                locationExtnData.setVehicleDesc(cursor.getString(cursor.getColumnIndex("VEHICLE_DESC")));
		                locationExtnData.setPhone1(cursor.getString(cursor.getColumnIndex("PERSON_PHONE")));
		                locationExtnData.setServerLocationId(cursor.getLong(cursor.getColumnIndex("SERVER_LOC_ID")));
		                locationExtnData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
		                // Rows with CARRIER_ID 0 are left out of both the result and the set.
		                if(locationExtnData.getCarrierId() != 0){
		                	carrierIdSet.add(locationExtnData.getCarrierId());
		                	retList.add(locationExtnData);
		                }
	                }
	            } while (cursor.moveToNext());
	        }
	    } catch (Exception e) {
	        AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
	    } finally {
	        releaseResources(cursor);           
	    }
	    return retList;
	}

	/**
	 * Returns the carrier's rows with SERVER_LOC_ID above lastLocId in ascending id order, so
	 * passing the largest id already held yields only newer rows. Rows whose SERVER_LOC_ID is NULL
	 * never satisfy the > comparison.
	 */
	public ArrayList<LocationExtnData> getLastLocListForCarrier(int carrierId, long lastLocId) {
	    Cursor cursor = null;
	    ArrayList<LocationExtnData> retList = new ArrayList<LocationExtnData>();
	    try {
	        openDBConnection();
	        String query = "SELECT * FROM "+TABLE_NAME+" WHERE SERVER_LOC_ID > "+lastLocId+" AND CARRIER_ID = "+ carrierId+" ORDER BY SERVER_LOC_ID";
	        cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
	        if (cursor.moveToFirst()) {
	            LocationExtnData locationExtnData = null;
	            do {
	            	locationExtnData = new LocationExtnData();
	                locationExtnData.setCarrierId(cursor.getInt(cursor.getColumnIndex("CARRIER_ID")));
	                locationExtnData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
	                locationExtnData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
	                locationExtnData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
	                locationExtnData.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
	                locationExtnData.setProvider(cursor.getString(cursor.getColumnIndex("PROVIDER")));
	                locationExtnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
	                locationExtnData.setRouteNumber(cursor.getString(cursor.getColumnIndex("ROUTE_DESC")));
	                locationExtnData.setPersonDesc(cursor.getString(cursor.getColumnIndex("PERSON_DESC")));
	                locationExtnData.setVehicleDesc(cursor.getString(cursor.getColumnIndex("VEHICLE_DESC")));
	                locationExtnData.setPhone1(cursor.getString(cursor.getColumnIndex("PERSON_PHONE")));
	                locationExtnData.setServerLocationId(cursor.getLong(cursor.getColumnIndex("SERVER_LOC_ID")));
	                locationExtnData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
	                // The query already fixes CARRIER_ID, so this check only matters when
	                // carrierId is 0, and then every row is dropped and the list is empty.
	                if(locationExtnData.getCarrierId() != 0){
	                	retList.add(locationExtnData);
	                }
	            } while (cursor.moveToNext());
	        }
	    } catch (Exception e) {
	        AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
	    } finally {
	        releaseResources(cursor);           
	    }
	    return retList;
	}
	
	/**
	 * Overload that runs one newest-first LIMIT 1 query per non-blank id string and keeps the
	 * input order. Ids with no rows add nothing, so the list can be shorter than the input. A null
	 * or empty input gives an empty list. SERVER_LOC_ID is not copied here, unlike the no-argument
	 * version.
	 */
	public ArrayList<LocationExtnData> getLastLocDataForCarriers(ArrayList<String> carrieIdList) {
        Cursor cursor = null;
        ArrayList<LocationExtnData> retList = new ArrayList<LocationExtnData>();
        try {
            openDBConnection();
            if (carrieIdList != null && carrieIdList.size() > 0) {
                for (int i = 0; i < carrieIdList.size(); i++) {
                    String carrierId = carrieIdList.get(i);
                    if (!AppUtil.isBlank(carrierId)) {
                        // The id is escaped as a string literal and relies on SQLite affinity to
                        // compare against the integer column.
                        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE CARRIER_ID = " + DatabaseUtils.sqlEscapeString(carrierId) + " ORDER BY CREATED_TIME DESC LIMIT 1;";
                        // One cursor variable is reused across the loop, so the previous cursor is
                        // closed before a new query. The finally block releases only the last one.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
                        if (cursor.moveToFirst()) {
                            LocationExtnData locationExtnData = null;
                            locationExtnData = new LocationExtnData();
                            locationExtnData.setCarrierId(cursor.getInt(cursor.getColumnIndex("CARRIER_ID")));
                            locationExtnData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
                            locationExtnData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                            locationExtnData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                            locationExtnData.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
                            locationExtnData.setProvider(cursor.getString(cursor.getColumnIndex("PROVIDER")));
                            locationExtnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
                            locationExtnData.setRouteNumber(cursor.getString(cursor.getColumnIndex("ROUTE_DESC")));
                            locationExtnData.setPersonDesc(cursor.getString(cursor.getColumnIndex("PERSON_DESC")));
                            locationExtnData.setVehicleDesc(cursor.getString(cursor.getColumnIndex("VEHICLE_DESC")));
                            locationExtnData.setPhone1(cursor.getString(cursor.getColumnIndex("PERSON_PHONE")));
                            locationExtnData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
                            retList.add(locationExtnData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
        } finally {
            releaseResources(cursor);
        }
        return retList;
    }
	
	/**
	 * afterTime is an exclusive lower bound on CREATED_TIME.
	 */
	public ArrayList<LocationExtnData> getLocSetForSelectedCarrier(int carrierId , long afterTime) {
	    Cursor cursor = null;
	    ArrayList<LocationExtnData> retList = new ArrayList<LocationExtnData>();
	    try {
	        openDBConnection();
	        // Ascending order puts the first fix after afterTime at the front, which moveToFirst
	        // then reads.
	        String query = "SELECT * FROM "+TABLE_NAME+" WHERE CARRIER_ID = "+ carrierId +" AND CREATED_TIME > "+afterTime+" ORDER BY CREATED_TIME";
	        cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
	        // only the earliest matching row is returned
	        if (cursor.moveToFirst()) {
	            LocationExtnData locationExtnData = new LocationExtnData();
	            locationExtnData.setCarrierId(cursor.getInt(cursor.getColumnIndex("CARRIER_ID")));
	            locationExtnData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
	            locationExtnData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
	            locationExtnData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
	            locationExtnData.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
	            locationExtnData.setProvider(cursor.getString(cursor.getColumnIndex("PROVIDER")));
	            locationExtnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
	            locationExtnData.setRouteNumber(cursor.getString(cursor.getColumnIndex("ROUTE_DESC")));
	            locationExtnData.setPersonDesc(cursor.getString(cursor.getColumnIndex("PERSON_DESC")));
	            locationExtnData.setVehicleDesc(cursor.getString(cursor.getColumnIndex("VEHICLE_DESC")));
	            locationExtnData.setPhone1(cursor.getString(cursor.getColumnIndex("PERSON_PHONE")));
	            // SERVER_LOC_ID is not copied, so it stays at the LocationExtnData default in the
	            // result.
	            locationExtnData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));
	            retList.add(locationExtnData);
	        }
	    } catch (Exception e) {
	        AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
	    } finally {
	        releaseResources(cursor);           
	    }
	    return retList;
	}

	/**
	 * Inserts a LocationExtnData row. Vehicle, person, route and the description fields come from
	 * locData itself, and DEVICE_ID is always written as 0. A null created time causes a logged
	 * failure and no insert.
	 */
	public void createLocationExtnInAppDB(LocationExtnData locData) {
		try {
			openDBConnection();
			
			// Descriptions are escaped after String.valueOf, so a null description is stored as
			// the text null. The value order must match the column list below, with route number
			// going into ROUTE_DESC and phone1 into PERSON_PHONE.
			String valueString = "(" +
								locData.getTripId() + "," +
								locData.getCarrierId() + "," +
								locData.getLattitude() + "," +
								locData.getLongitude() + "," +
								locData.getCreatedTime().getTime() + "," +
								locData.getAltitude() + "," +
								locData.getSpeed() + "," +
								locData.getAccuracy() + "," +
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getProvider())) + "," +
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getPassiveLoc())) + "," +
								locData.getNoOfSatUsed() + "," +
								0 + "," +
								locData.getVehicleId() + "," +
								locData.getPersonId() + "," +
								locData.getServerLocationId()+","+
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getPersonDesc())) + ","+
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getRouteNumber())) + ","+
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getVehicleDesc())) + ","+
								DatabaseUtils.sqlEscapeString(String.valueOf(locData.getPhone1())) + ","+
								locData.getRouteId()+");";
			String sql = "INSERT INTO " + TABLE_NAME + 
						" (TRIP_ID,CARRIER_ID,LATTITUDE,LONGITUDE,CREATED_TIME,ALTITUDE,SPEED,ACCURACY," +
						"PROVIDER,PASSIVE_LOC,NO_OF_SAT_USED,DEVICE_ID,VEHICLE_ID,PERSON_ID,SERVER_LOC_ID," +
						"PERSON_DESC,ROUTE_DESC,VEHICLE_DESC,PERSON_PHONE,ROUTE_ID) VALUES "+valueString;
			// Same shared-database insert path as createLocationInAppDB. Only the source of each
			// value differs.
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(sql);
		} catch(Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorAddLocReportDataInAppDb));
		} finally {
            closeDBConnection();
        }
	}
	
    /**
     * Returns the trip's rows oldest first. tripId 0 drops the WHERE and returns every row in the
     * table, whatever its trip. The list is never null.
     */
    public ArrayList<LocationData> getTripLocationDataFromAppDB(long tripId) {
        Cursor cursor = null;
        ArrayList<LocationData> retList = new ArrayList<LocationData>();
        try {            
            openDBConnection();
            String sql = "SELECT * FROM " + TABLE_NAME;
            if(tripId != 0){
            	// The id is quoted as text, and SQLite's integer affinity on TRIP_ID still matches
            	// it numerically.
            	sql += " WHERE TRIP_ID = '" + tripId + "'";
            }
            sql += " ORDER BY CREATED_TIME";
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                LocationData locationData = null;
                do {
                    locationData = new LocationData();
                    locationData.setLocationId(cursor.getInt(cursor.getColumnIndex("LOCATION_ID")));
                    locationData.setTripId(cursor.getInt(cursor.getColumnIndex("TRIP_ID")));
                    locationData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                    locationData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
                    locationData.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
                    locationData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
                    locationData.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
                    locationData.setAccuracy(cursor.getFloat(cursor.getColumnIndex("ACCURACY")));
                    locationData.setProvider(cursor.getString(cursor.getColumnIndex("PROVIDER")));
                    locationData.setNoOfSatUsed(cursor.getInt(cursor.getColumnIndex("NO_OF_SAT_USED")));
                    locationData.setPassiveLoc(cursor.getString(cursor.getColumnIndex("PASSIVE_LOC")));
                    // DEVICE_ID, VEHICLE_ID, PERSON_ID, CARRIER_ID and SERVER_LOC_ID are not
                    // copied into the result objects.
                    locationData.setRouteId(cursor.getInt(cursor.getColumnIndex("ROUTE_ID")));

                    retList.add(locationData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Any exception is caught with nothing logged, and the rows read before it are still
            // returned.
            releaseResources(cursor);           
        }
        return retList;
    }
    
    /**
     * Removes the whole pool of rows with TRIP_ID 0. Rows whose TRIP_ID is NULL do not equal 0 and
     * stay.
     */
    public void deleteLocationDataWithoutTrip(){
        try {      
        	openDBConnection();
        	
        	String query = "DELETE FROM " + TABLE_NAME+" WHERE TRIP_ID = 0" ;
        	PMLAppDBUtil.getInstance(context).getDabase().execSQL(query);
        } catch(Exception e) {
        	// This overload of logError is passed only a message, without the exception.
        	AppLoggingUtility.logError(context, CLASS_ID + ": " + "Error in delete location data from app database");
        } finally {
            closeDBConnection();                    
        }
    }

	/**
	 * Deletes every row carrying this server id, including any duplicates.
	 */
	public void deleteLocationDataWith(long serverLocId) {
        try {      
        	openDBConnection();
        	
        	String query = "DELETE FROM " + TABLE_NAME+" WHERE SERVER_LOC_ID = " + serverLocId ;
        	PMLAppDBUtil.getInstance(context).getDabase().execSQL(query);
        } catch(Exception e) {
        	AppLoggingUtility.logError(context, CLASS_ID + ": " + "Error in delete location data from app database");
        } finally {
            closeDBConnection();                    
        }
	}

	/**
	 * Overload that checks whether at least one row carries the given SERVER_LOC_ID.
	 */
	public boolean isLocDataAvailableInAppDB(long serverLocId) {
		boolean dataFound = false;
		Cursor cursor = null;
		try {			
			openDBConnection();
			String query = "SELECT SERVER_LOC_ID FROM "+TABLE_NAME+" WHERE SERVER_LOC_ID = "+serverLocId;
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
            	dataFound = true;
            }
		} catch(Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorGetLocReportDataFromAppDb));
		} finally {
			releaseResources(cursor);
		}
		return dataFound;
	}

    /**
     * Sets VEHICLE_ID or PERSON_ID on every row with the given server id, never both. Vehicle
     * wins: vehicleId 3 with personId 9 updates only VEHICLE_ID to 3.
     */
    public void updateLocation(long serverLocId,int vehicleId ,int personId) {
    	// Returning early keeps the statement from being built with an empty SET list when neither
    	// id is given.
    	if(vehicleId == 0  && personId == 0) {
    		return;
    	}
    	try {			
			openDBConnection();
			String query = "UPDATE "+ TABLE_NAME + " SET ";
			if(vehicleId > 0) {
				query += " VEHICLE_ID = " + vehicleId;
			} else if(personId > 0) {
				query += " PERSON_ID = " + personId;
			}
			// Every row sharing this SERVER_LOC_ID gets the new value.
			query += " WHERE SERVER_LOC_ID = " + serverLocId;
			
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(query);
		} catch(Exception e) { 
			AppLoggingUtility.logError(context, e, CLASS_ID + ": Error occured updating location");
		} finally {
			// Closes the connection whether the update ran or failed, matching the open above.
			closeDBConnection();
		}
	}
}
