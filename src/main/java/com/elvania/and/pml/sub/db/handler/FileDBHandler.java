/*
 * Records files captured on the device in a SQLite table, together with location, speed, type,
 * name, time, status and the object they belong to, and reads them back as FileUploadData.
 * createCapturedImageInfo writes one row per capture, and getCapturedImages reads rows under
 * optional filters and order. The two delete methods remove one file's rows or all rows. Each
 * method opens the connection before using the database from PMLAppDBUtil, and closes it or
 * releases the cursor in a finally block. The FILE_TYPE column carries the data object's purpose
 * token in both directions.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;

public class FileDBHandler extends CommonDBHandler {

	private static final String CLASS_ID = "FileDBHandler";
	
    public static final String TABLE_NAME = "CAPTURE_FILE_INFO";
    
    /**
     * SQLite assigns FILE_ID on insert and, with AUTOINCREMENT, never reuses a smaller value, so
     * getCapturedImages can take MAX(FILE_ID) as the newest row.
     */
    private static final String TABLE_DDL = 
    		"CREATE TABLE "+TABLE_NAME + 
    		" (FILE_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
    		"LONGITUDE DOUBLE," +
    		"LATTITUDE DOUBLE," +
    		"SPEED FLOAT," +
    		"FILE_TYPE TEXT," +
    		"FILE_NAME TEXT," +
    		"CREATED_DATE LONG," +
    		"OBJECT_ID INTEGER," +
    		"OBJECT_TYPE TEXT," +
    		"STATUS TEXT)";
    
	public FileDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than DB_VERSION_22 lose all their captured-file rows before OBJECT_ID
        // and OBJECT_TYPE are added, so no older row is left without object values.
        if (oldVersion < DB_VERSION_22) {
        	execSQL(db, "DELETE FROM "+TABLE_NAME+";");
        	execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN OBJECT_ID INTEGER");
        	execSQL(db, "ALTER TABLE "+TABLE_NAME+" ADD COLUMN OBJECT_TYPE TEXT");
        }
	}
	
	public void createCapturedImageInfo(FileUploadData fileUploadData) {

		try {
			openDBConnection();
			// Numbers and the time are written into the SQL text, while the four text values are
			// bound in placeholder order: file name, purpose token into FILE_TYPE, status, then
			// object type; the array below must keep that order.
			String insertSQL = "INSERT INTO "+TABLE_NAME+"(LONGITUDE, "
								+ "LATTITUDE, "
								+ "SPEED, "
								+ "FILE_NAME, "
								+ "FILE_TYPE, "
								+ "CREATED_DATE, "
								+ "STATUS, "
                                + "OBJECT_ID, "
                                + "OBJECT_TYPE "
								+ ")"
								+ "VALUES( "+fileUploadData.getLongitude() +","
								+ fileUploadData.getLattitude() + "," 
								+ fileUploadData.getSpeed() + ","
								+ "?,"
								+ "?,"
								+ fileUploadData.getCreatedTime().getTime() + ","
								+ "?,"
                                + fileUploadData.getObjectId() + ","
                                + "?"
                                + ");";

			
			// A null createdTime throws when getTime is called before this call, and the exception
			// is logged with no row written.
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(insertSQL, new Object[]{
					String.valueOf(fileUploadData.getFileName()),
					String.valueOf(fileUploadData.getPurposeToken()),
					String.valueOf(fileUploadData.getStatus()),
					String.valueOf(fileUploadData.getObjectType())});

		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, AndroidAppUtil.getString(context, R.string.errorCreateCapFileInfo));
		} finally {
			closeDBConnection();
		}
	}

	/**
	 * Filters are joined with AND. readLastCapture keeps only the row with the highest FILE_ID in
	 * the whole table, a non-blank objectType and an objectId above 0 narrow the rows further, and
	 * a non-blank sort orders them by creation time.
	 */
	public ArrayList<FileUploadData> getCapturedImages(boolean readLastCapture, String sort, String objectType, 
                                                       int objectId) {
		ArrayList<FileUploadData> fileUploadList = new ArrayList<FileUploadData>();
        Cursor cursor = null;
        try {
            openDBConnection();

            // WHERE 1=1 matches everything and lets each later filter start with AND, whichever
            // filters come before it.
            String sql = "SELECT * FROM "+TABLE_NAME+" WHERE 1=1 ";
            String[] selectionArgs = null;
    		if (readLastCapture){
    			// The maximum is taken over all rows, not just matching ones; if row 5 is newest
    			// with OBJECT_TYPE "A", asking for the last capture of type "B" returns an empty
    			// list.
    			sql = sql + " AND FILE_ID = (SELECT MAX(FILE_ID) FROM "+TABLE_NAME+" )";
    		}
            if (!AppUtil.isBlank(objectType)){
                sql = sql + " AND OBJECT_TYPE = ?";
                // This is the only placeholder, so selectionArgs stays null unless the type filter
                // is present.
                selectionArgs = new String[]{objectType};
            }
            // Zero or a negative objectId means no object filter.
            if (objectId > 0){
                sql = sql + " AND OBJECT_ID = "+objectId;
            }

            if (!AppUtil.isBlank(sort)){
            	// sort is appended as given, e.g. "DESC" for newest first; a blank sort leaves the
            	// order to SQLite.
            	sql = sql + " ORDER BY CREATED_DATE "+sort;
            }

            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(sql, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                	FileUploadData fileUploadData = new FileUploadData();
                	
                	fileUploadData.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                	fileUploadData.setLattitude(cursor.getDouble(cursor.getColumnIndex("LATTITUDE")));
                	fileUploadData.setSpeed(cursor.getFloat(cursor.getColumnIndex("SPEED")));
                	fileUploadData.setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                	fileUploadData.setPurposeToken(cursor.getString(cursor.getColumnIndex("FILE_TYPE")));
                	fileUploadData.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
                    fileUploadData.setObjectType(cursor.getString(cursor.getColumnIndex("OBJECT_TYPE")));
                    fileUploadData.setObjectId(cursor.getInt(cursor.getColumnIndex("OBJECT_ID")));
                	// CREATED_DATE holds the milliseconds from Date.getTime written at insert,
                	// turned back into a Date here.
                	fileUploadData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_DATE"))));
                	fileUploadList.add(fileUploadData);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
        	AppLoggingUtility.logError(context, e, CLASS_ID + ": "+ AndroidAppUtil.getString(context, R.string.errorReadCaptureFileInfo));
        } finally {
            releaseResources(cursor);
        }

        return fileUploadList;
    }

	/**
	 * Deletes every row with this file name; a null name is bound as the text "null".
	 */
	public void deleteSentFileRecord(String fileName) {
		
		try {
			openDBConnection();
			
			String deleteSql = "DELETE FROM "+TABLE_NAME+" WHERE FILE_NAME = ? ;";
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(deleteSql, new Object[]{String.valueOf(fileName)});
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e, CLASS_ID + ": "+ AndroidAppUtil.getString(context, R.string.errorDeleteCaptureFileInfo));
		} finally {
			closeDBConnection();
		}
	}
    
    /**
     * Unlike the other methods there is no catch, so an exception reaches the caller after the
     * connection is closed.
     */
    public void deleteFileDatabase(){
		try {
			openDBConnection();
			
			PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
		} finally {
			closeDBConnection();
		}    	
    }
    
}
