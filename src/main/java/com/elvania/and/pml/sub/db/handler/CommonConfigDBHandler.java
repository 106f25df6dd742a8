/*
 * Keeps app-wide settings in the COMMON_PROPERTIES table, which is read as a single row: the read
 * copies the first row's columns into an AppGenericData supplied by the caller. The write methods
 * insert a row, delete all rows, or overwrite the emergency phone. The read and the insert take an
 * optional SQLiteDatabase and fall back to the PMLAppDBUtil database when it is null. The insert
 * and delete methods catch nothing, so their exceptions reach the caller after closeDBConnection
 * runs in finally.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;

public class CommonConfigDBHandler extends CommonDBHandler {
	
	public static final String TABLE_NAME = "COMMON_PROPERTIES";
	private static final String TABLE_DDL = "CREATE TABLE "+TABLE_NAME+" (" 
					 						+ "ORGANIZATION_ID INTEGER," 
					 						+ "ORGANIZATION_TYPE TEXT," 
					 						+ "FACILITY_ID INTEGER,"
					 						+ "FACILITY_NAME TEXT,"
					 						+ "BUSINESS_PHONE TEXT,"
					 						+ "ALT_BUSINESS_PHONE TEXT,"
					 						+ "EMERGENCY_PHONE TEXT,"
					 						+ "DEBUG_MODE TEXT,"
					 						+ "MARKET_MEMBER TEXT,"
					 						+ "LINKED_CARRIER_NAME TEXT,"
					 						+ "FEATURE_XMPP TEXT,"
					 						+ "IS_HTTPS TEXT,"
					 						+ "SERVER_URL TEXT,"
					 						+ "FEATURE_EMERGENCY TEXT"
					 						+ ")";
	
	public CommonConfigDBHandler(Context ctx) {
		super(ctx); 
	}
	
	public void onCreate(SQLiteDatabase mDb) {
        mDb.execSQL(TABLE_DDL);
    }
	
	/**
	 * The version steps run in order, and each ALTER adds one column to databases older than that
	 * version. For example, a database at version 40 gets FEATURE_XMPP, IS_HTTPS and SERVER_URL,
	 * but not LINKED_CARRIER_NAME.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 		if(oldVersion < DB_VERSION_12) { 
	        db.execSQL(TABLE_DDL);
		}
 		
 		if(oldVersion < DB_VERSION_23) {
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN LINKED_CARRIER_NAME TEXT");
		}
 		if(oldVersion < DB_VERSION_45) {
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN FEATURE_XMPP TEXT");
		}
 		if(oldVersion < DB_VERSION_64) {
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN IS_HTTPS TEXT");
		}
 		if(oldVersion < DB_VERSION_66) {
			execSQL(db, "ALTER TABLE " + TABLE_NAME + " ADD COLUMN SERVER_URL TEXT");
		}
	}

	/**
	 * Copies the first row into data and returns that same object. If the table is empty, the
	 * object comes back unchanged. The passed database is queried when it is non-null, otherwise
	 * the shared one is, though openDBConnection is called in both cases.
	 */
	public AppGenericData getCommonAppProperties(SQLiteDatabase sqLiteDatabase, AppGenericData data) throws SQLException {
		Cursor mCursor  = null;
		try {
			openDBConnection();
	        String query = "SELECT * FROM "+TABLE_NAME;
	        if(sqLiteDatabase != null) {
	        	mCursor = sqLiteDatabase.rawQuery(query, null);
	        } else {
	        	mCursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
	        }
	        if (mCursor != null && mCursor.getCount() > 0) {
	        	// Only the first row is used; any further rows are ignored.
	        	mCursor.moveToFirst();

				data.setOrganizationId(mCursor.getInt(mCursor.getColumnIndex("ORGANIZATION_ID")));
				data.setOrganizationType(mCursor.getString(mCursor.getColumnIndex("ORGANIZATION_TYPE")));
				data.setFacilityId(mCursor.getInt(mCursor.getColumnIndex("FACILITY_ID")));
				data.setFacilityName(mCursor.getString(mCursor.getColumnIndex("FACILITY_NAME")));
				data.setBusinessPhone(mCursor.getString(mCursor.getColumnIndex("BUSINESS_PHONE")));
				data.setAlternateBusinessPhone(mCursor.getString(mCursor.getColumnIndex("ALT_BUSINESS_PHONE")));
				data.setDebugMode(mCursor.getString(mCursor.getColumnIndex("DEBUG_MODE")));
				data.setFeatureEmergency(mCursor.getString(mCursor.getColumnIndex("FEATURE_EMERGENCY")));
				data.setEmergencyContact(mCursor.getString(mCursor.getColumnIndex("EMERGENCY_PHONE")));
				data.setMarketMember(mCursor.getString(mCursor.getColumnIndex("MARKET_MEMBER")));
				data.setLinkedCarrierName(mCursor.getString(mCursor.getColumnIndex("LINKED_CARRIER_NAME")));
				data.setFeatureXmpp(mCursor.getString(mCursor.getColumnIndex("FEATURE_XMPP")));
				data.setIsHttps(mCursor.getString(mCursor.getColumnIndex("IS_HTTPS")));
				data.setServerUrl(mCursor.getString(mCursor.getColumnIndex("SERVER_URL")));
			}
		} catch (Exception e) {
			// read errors are ignored; the passed data is returned as filled so far
		} finally {
			releaseResources(mCursor);
		}
		
		return data;
	
	}

	/**
	 * Appends a row without removing earlier ones, and the read uses only the first row, so a
	 * caller replacing the settings needs deleteCommonAppProp first. Returns the insert's row id,
	 * or -1 when SQLite rejects the row.
	 */
	public long createCommonAppProperties(AppGenericData data, SQLiteDatabase sqLiteDatabase) {
		try {
			openDBConnection();
			ContentValues values = new ContentValues();
			
			values.put("ORGANIZATION_ID", data.getOrganizationId());
			values.put("ORGANIZATION_TYPE", data.getOrganizationType());
			values.put("FACILITY_ID", data.getFacilityId());
			values.put("FACILITY_NAME", data.getFacilityName());
			values.put("BUSINESS_PHONE", data.getBusinessPhone());
			values.put("ALT_BUSINESS_PHONE", data.getAlternateBusinessPhone());
			values.put("DEBUG_MODE", data.getDebugMode());
			values.put("FEATURE_EMERGENCY", data.getFeatureEmergency());
			values.put("EMERGENCY_PHONE", data.getEmergencyContact());
			values.put("MARKET_MEMBER", data.getMarketMember());
			values.put("LINKED_CARRIER_NAME", data.getLinkedCarrierName());
			values.put("FEATURE_XMPP", data.getFeatureXmpp());
			values.put("IS_HTTPS", data.getIsHttps());
			values.put("SERVER_URL", data.getServerUrl());
			
			if(sqLiteDatabase == null) {
				return PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);
			}
			return sqLiteDatabase.insert(TABLE_NAME, null, values);
		} finally {
			closeDBConnection();
		}
	}

	/**
	 * A null where clause removes every settings row; returns how many were deleted.
	 */
	public long deleteCommonAppProp() {
		try {
			openDBConnection();
			return PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
		} finally {
			closeDBConnection();
		}
	}
	
	/**
	 * The null where clause sets EMERGENCY_PHONE on every row, and when the table is empty nothing
	 * changes. Unlike the other methods, this one does not call openDBConnection or
	 * closeDBConnection itself.
	 */
	public void updateEmergencyPhone(String emergencyPhone) {
		try {
			ContentValues values = new ContentValues();
			values.put("EMERGENCY_PHONE", emergencyPhone);
			PMLAppDBUtil.getInstance(context).getDabase().update(TABLE_NAME, values, null, null);
		} catch (Exception e) {
			// update failures are logged, as for the subscriber's own phone
			AppLoggingUtility.logError(context, e, "updateEmergencyPhone");
		}
	}
}
