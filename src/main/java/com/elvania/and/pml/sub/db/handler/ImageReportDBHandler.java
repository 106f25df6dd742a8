/*
 * Keeps a local audit of images captured for trips, one row per file with trip id, file id,
 * creation time in milliseconds and file name. Writes and deletes build a SQL string and run it on
 * the database from PMLAppDBUtil between openDBConnection and closeDBConnection. Queries release
 * their cursor in a finally block. The list query turns each stored file name into a full server
 * URL before returning it.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.and.pml.sub.service.MiscService;

import java.util.ArrayList;
import java.util.Date;

public class ImageReportDBHandler extends CommonDBHandler  {

	public static final String TABLE_NAME = "TRIP_IMAGE_CAPTURE";
	
	/**
	 * There is no primary key, so the same trip, file and name can be stored more than once.
	 */
	private final static String TABLE_DDL = "CREATE TABLE "+TABLE_NAME+" (" +
				"TRIP_ID TEXT," +				
				"FILE_ID INTEGER," +
				"CREATED_TIME LONG," +
				"FILE_NAME TEXT)";

	public ImageReportDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
		// Databases older than version 30 get the table here; newer installs get it from onCreate.
		if(oldVersion<DB_VERSION_30){
			database.execSQL(TABLE_DDL);
		}
		
	}
	

	/**
	 * Trip id, file id and time are written into the SQL text, and only the file name is bound as
	 * a parameter. Any exception, including a null created time, is swallowed and nothing is
	 * recorded.
	 */
	public void createImageAuditInAppDB(FileUploadData fileUploadData){
		try {
			openDBConnection();
			String insertSQL = "INSERT INTO "+TABLE_NAME + " (TRIP_ID,FILE_ID,CREATED_TIME,FILE_NAME) " +
					"VALUES ("+fileUploadData.getObjectId()+","+fileUploadData.getFileId()+","+fileUploadData.getCreatedTime().getTime()+","
					+"?"+");";
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(insertSQL, new Object[] {fileUploadData.getFileName()});
		} catch (Exception e) {
		}finally{
			closeDBConnection();
		}
	}
	
	/**
	 * A tripId of zero or less means all trips, and a createdBefore of zero or less means no time
	 * limit. With both zero, every row is deleted. For tripId 12 and createdBefore 1000, the SQL
	 * is "DELETE FROM TRIP_IMAGE_CAPTURE WHERE 1=1 AND TRIP_ID = 12 AND CREATED_TIME < 1000".
	 */
	public void deleteTripImageDB(int tripId, long createdBefore){
		try {
			openDBConnection();
			String deleteSQL = "DELETE FROM "+TABLE_NAME+" WHERE 1=1";
			if(tripId>0){
				deleteSQL = "DELETE FROM "+TABLE_NAME+" WHERE 1=1 AND TRIP_ID = "+tripId;
			}
			if(createdBefore>0){
				deleteSQL = deleteSQL + " AND CREATED_TIME < "+createdBefore;
			}
			
			PMLAppDBUtil.getInstance(context).getDabase().execSQL(deleteSQL);
		} catch (Exception e) {
		}finally{
			closeDBConnection();
		}
		
	}
	
	
	/**
	 * Rows come back newest first. There is no catch, so exceptions reach the caller after the
	 * cursor is released.
	 */
	public ArrayList<FileUploadData> getTripImageAuditList(int tripId){
		Cursor cursor = null;
		ArrayList<FileUploadData> imageAuditList = new ArrayList<FileUploadData>();
		try {
			openDBConnection();
			String rawQuery = "SELECT * FROM "+TABLE_NAME+" WHERE TRIP_ID = "+tripId+" ORDER BY CREATED_TIME DESC" ;
			
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(rawQuery, null);
	    	int facilityId = AndroidAppUtil.resolveFacilityId(context);
			// The prefix is built before the rows are read, so the service is consulted even when
			// no rows match. With facility 5, a stored name "a.jpg" becomes the base URL followed
			// by "FileRendererServlet?facilityId=5&fileName=a.jpg".
			String baseUrl = new MiscService(context).getBaseUrl()+"FileRendererServlet?facilityId="+facilityId+"&fileName=";
			if(cursor.moveToFirst()){
	        	do{
	        		FileUploadData fileUploadData = new FileUploadData();
	        		fileUploadData.setObjectId(cursor.getInt(cursor.getColumnIndex("TRIP_ID")));
	            	fileUploadData.setFileId(cursor.getInt(cursor.getColumnIndex("FILE_ID")));
	            	fileUploadData.setFileName(baseUrl+cursor.getString(cursor.getColumnIndex("FILE_NAME")));
	            	fileUploadData.setCreatedTime(new Date(cursor.getLong(cursor.getColumnIndex("CREATED_TIME"))));
	            	imageAuditList.add(fileUploadData);
	        	}while(cursor.moveToNext());
	        }
		}finally{
			releaseResources(cursor);
		}
		return imageAuditList;
	}


	/**
	 * Returns true if at least one row exists for the trip, and false when none exist or the query
	 * throws.
	 */
	public boolean isTripImageReportAvailable(int tripId) {
		Cursor cursor = null;
		try {
			openDBConnection();
			String rawQuery = "SELECT * FROM "+TABLE_NAME+" WHERE TRIP_ID ="+tripId+";";
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(
					rawQuery, null);
			if(cursor.moveToFirst()){
				return true;
			}
		} catch (Exception e) {
		}finally{
			releaseResources(cursor);
		}
		return false;
	}
	
}
