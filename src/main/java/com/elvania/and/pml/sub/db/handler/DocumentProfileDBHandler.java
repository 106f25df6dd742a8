/*
 * Stores document profiles, each an id with a document type and an object type, in one SQLite
 * table, and maps its rows to and from DocumentProfileData. onCreate builds the table on a fresh
 * database, and onUpgrade builds it when the stored version is older than DB_VERSION_74. Each data
 * method calls openDBConnection and then works on the database from
 * PMLAppDBUtil.getInstance(context).getDabase(). Each ends in a finally block: the insert, update
 * and delete call closeDBConnection, and the reads call releaseResources on their cursor.
 * Exceptions are caught and logged instead of thrown, so on failure callers get an empty or
 * partial list, null, or 0.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.DocumentProfileData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class DocumentProfileDBHandler extends CommonDBHandler {

	private static final String CLASS_ID = "DocumentProfileDBHandler";

    public static final String TABLE_NAME = "DOCUMENT_PROFILE_MASTER";

    /**
     * The table has no primary key or unique constraint, so several rows may share a
     * DOCUMENT_PROFILE_ID or the same pair of types.
     */
    private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME + 
    		" (DOCUMENT_PROFILE_ID INTEGER," +
    		"DOCUMENT_TYPE TEXT," +
    		"OBJECT_TYPE TEXT)";

    public DocumentProfileDBHandler(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_DDL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions from DB_VERSION_74 on already have the table; an older database gets it created
		// here, with no rows.
		if (oldVersion < DB_VERSION_74) {
			db.execSQL(TABLE_DDL);
		}
    }

    /**
     * Inserts a new row on every call, even when a row with the same id already exists; failures
     * are logged and not rethrown.
     */
    public void createDocumentProfileData(DocumentProfileData docProfileData) {
        try {
            openDBConnection();

            ContentValues values = new ContentValues();

            values.put("DOCUMENT_PROFILE_ID", docProfileData.getDocumentProfileId());
            values.put("DOCUMENT_TYPE", docProfileData.getDocumentType());
            values.put("OBJECT_TYPE", docProfileData.getObjectType());

            PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + ": "+AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
        } finally {
            closeDBConnection();
        }
    }

    public void updateDocumentProfileData(DocumentProfileData docProfileData) {
        try {
            openDBConnection();


            // The id is placed into the SQL text while both types are bound as arguments; every
            // row carrying that id is changed, and when no row carries it the statement changes
            // nothing and adds no row.
            String updateSQL = "UPDATE "+TABLE_NAME + 
            		" SET DOCUMENT_TYPE = ?" + 
            		", OBJECT_TYPE = ?" +
            		" WHERE DOCUMENT_PROFILE_ID = "+docProfileData.getDocumentProfileId();

            PMLAppDBUtil.getInstance(context).getDabase().execSQL(updateSQL,
                    new Object[]{String.valueOf(docProfileData.getDocumentType()), String.valueOf(docProfileData.getObjectType())});

        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": Error in update");
        } finally {
            closeDBConnection();
        }
    }

    /**
     * Returns every profile of one object type, sorted by document type; no match gives an empty
     * list, and an exception partway through returns the rows read so far.
     */
    public ArrayList<DocumentProfileData> getProfileList(String objectType) {
    	ArrayList<DocumentProfileData> docProfileList = new ArrayList<DocumentProfileData>();
        Cursor cursor = null;

        try {
            openDBConnection();

            String sql = "SELECT * FROM "+TABLE_NAME+" WHERE OBJECT_TYPE =? ORDER BY DOCUMENT_TYPE";

            // A null objectType becomes the text "null", so it matches only rows storing that
            // text, not rows where OBJECT_TYPE is NULL.
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, new String[]{String.valueOf(objectType)});

            // moveToFirst is false on an empty result, which skips the do-while so it never reads
            // a row that is not there.
            if (cursor.moveToFirst()) {
                do {
                	DocumentProfileData docProfileData = new DocumentProfileData();
                	docProfileData.setDocumentProfileId(cursor.getInt(cursor.getColumnIndex("DOCUMENT_PROFILE_ID")));
                	docProfileData.setDocumentType(cursor.getString(cursor.getColumnIndex("DOCUMENT_TYPE")));
                	docProfileData.setObjectType(cursor.getString(cursor.getColumnIndex("OBJECT_TYPE")));
                	docProfileList.add(docProfileData);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + ": "+ AndroidAppUtil.getString(context, R.string.errorReadingServerUrl));
        } finally {
            releaseResources(cursor);
        }

        return docProfileList;
    }

    /**
     * Runs the same query and order as getProfileList but keeps only the DOCUMENT_TYPE text;
     * repeated types stay in the list, once per row.
     */
    public ArrayList<String> getProfileNameList(String objectType) {
    	ArrayList<String> docProfileNameList = new ArrayList<String>();
        Cursor cursor = null;

        try {
            openDBConnection();

            String sql = "SELECT * FROM "+TABLE_NAME+" WHERE OBJECT_TYPE =? ORDER BY DOCUMENT_TYPE";

            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, new String[]{String.valueOf(objectType)});

            if (cursor.moveToFirst()) {
                do {
                	docProfileNameList.add(cursor.getString(cursor.getColumnIndex("DOCUMENT_TYPE")));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + ": "+ AndroidAppUtil.getString(context, R.string.errorReadingServerUrl));
        } finally {
            releaseResources(cursor);
        }

        return docProfileNameList;
    }

    /**
     * Returns the first row matching both types, or null when none matches. Any exception is
     * logged and also yields null, so a failure looks the same as a missing profile.
     */
    public DocumentProfileData getDocumentProfileData(String docType, String objectType) {
        Cursor cursor = null;
        DocumentProfileData docProfileData = null;

        try {
            openDBConnection();

            // No ORDER BY is given, so when duplicates match, which row comes first is left to
            // SQLite.
            String selectQuery = "SELECT * FROM "+TABLE_NAME+" WHERE DOCUMENT_TYPE = ? AND OBJECT_TYPE = ?";
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery,
                    new String[]{String.valueOf(docType), String.valueOf(objectType)});

            if (cursor.moveToFirst()) {
            	docProfileData = new DocumentProfileData();
            	docProfileData.setDocumentProfileId(cursor.getInt(cursor.getColumnIndex("DOCUMENT_PROFILE_ID")));
            	docProfileData.setDocumentType(cursor.getString(cursor.getColumnIndex("DOCUMENT_TYPE")));
            	docProfileData.setObjectType(cursor.getString(cursor.getColumnIndex("OBJECT_TYPE")));
            }

        } catch (Exception e) {
            AppLoggingUtility.logError(context, e, CLASS_ID + ": "+ AndroidAppUtil.getString(context, R.string.errorReadingServerUrl));
        } finally {
            releaseResources(cursor);
        }

        return docProfileData;
    }
    
    /**
     * Removes every row of the table but keeps the table; the result is what delete returns, or 0
     * if an exception was caught.
     */
    public long deleteDocumentProfileDb() {
        long rslt = 0;

        try {
            openDBConnection();

            rslt = PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": "+e.getMessage());
        } finally {
            closeDBConnection();
        }

        return rslt;
    }
}
