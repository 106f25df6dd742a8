/*
 * Caches camera entries (id, RTSP URL, request id) in the CAMERA_MASTER table. createCameraRecord
 * appends rows, three read methods return them as a list, as just the ids, or as one entry by id,
 * and deleteCameraDatabase empties the table. The table has no key or uniqueness rule, so
 * inserting a CAMERA_ID twice keeps both rows: getCameraNames then repeats the id and
 * getCameraData returns whichever match comes first. Exceptions in inserts and reads are swallowed
 * silently, leaving an empty list or null.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.CameraData;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;

import java.util.ArrayList;

public class CameraDBHandler extends CommonDBHandler {
	public static final String TABLE_NAME = "CAMERA_MASTER";

	private static final String CLASS_ID = "CameraDBHandler";

	/**
	 * No primary key or unique constraint, so duplicate rows are allowed.
	 */
	private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "CAMERA_ID TEXT,"
			+ "RTSP_URL TEXT,"
			+ "REQUEST_ID TEXT)";

	public CameraDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table first appears at version 76.
		if (oldVersion < DB_VERSION_76) {
			db.execSQL(TABLE_DDL);
		}
	}

	public void createCameraRecord(CameraData camera) {
		try {
			openDBConnection();
			
			ContentValues newValues = new ContentValues();
			newValues.put("CAMERA_ID", camera.getCameraId());
			newValues.put("RTSP_URL", camera.getRtspURL());
			newValues.put("REQUEST_ID", camera.getRequestId());

			// The row id that insert returns, -1 on failure, is ignored, so callers cannot tell
			// whether the row was stored.
			PMLAppDBUtil.getInstance(context).getDabase()
					.insert(TABLE_NAME, null, newValues);

		} catch (Exception ce) {
		} finally {
			closeDBConnection();
		}
	}

	public ArrayList<CameraData> getCameraList() {
		Cursor cursor = null;
		CameraData camera = null;
		ArrayList<CameraData> cameraList = new ArrayList<CameraData>();
		String queryStr = null;
		try {
			openDBConnection();

			// No ORDER BY, so the list follows whatever order SQLite returns.
			queryStr = "SELECT * FROM " + TABLE_NAME;

			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(queryStr, null);

			if (cursor.moveToFirst()) {
				do {
					camera = new CameraData();
					camera.setCameraId(cursor.getString(cursor.getColumnIndex("CAMERA_ID")));
					camera.setRtspURL(cursor.getString(cursor.getColumnIndex("RTSP_URL")));
					camera.setRequestId(cursor.getString(cursor.getColumnIndex("REQUEST_ID")));
					cameraList.add(camera);
				} while (cursor.moveToNext());
			}
		} catch (Exception ce) {
		} finally {
			releaseResources(cursor);
		}

		return cameraList;
	}

	public ArrayList<String> getCameraNames() {
		Cursor cursor = null;
		ArrayList<String> cameraNameList = new ArrayList<String>();
		String queryStr = null;
		try {
			openDBConnection();

			queryStr = "SELECT * FROM " + TABLE_NAME;

			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(queryStr, null);

			if (cursor.moveToFirst()) {
				do {
					// The names are the CAMERA_ID values themselves.
					cameraNameList.add(cursor.getString(cursor.getColumnIndex("CAMERA_ID")));
				} while (cursor.moveToNext());
			}

		} catch (Exception ce) {
		} finally {
			releaseResources(cursor);
		}
		return cameraNameList;
	}

	public CameraData getCameraData(String cameraId) {

		Cursor cursor = null;

		CameraData camera = null;

		String queryStr = null;

		try {
			openDBConnection();

			queryStr = "SELECT * FROM " + TABLE_NAME;
			// cameraId is passed as a bound parameter, not concatenated.
			queryStr += " WHERE CAMERA_ID = ?";
			cursor = PMLAppDBUtil.getInstance(context).getDabase()
					.rawQuery(queryStr, new String[] { cameraId });

			if (cursor.moveToFirst()) {
				camera = new CameraData();
				camera.setCameraId(cursor.getString(cursor.getColumnIndex("CAMERA_ID")));
				camera.setRtspURL(cursor.getString(cursor.getColumnIndex("RTSP_URL")));
				camera.setRequestId(cursor.getString(cursor.getColumnIndex("REQUEST_ID")));
			}

			// Null when no row matches; the catch also returns null (or whatever was built), and
			// finally still releases the cursor.
			return camera;

		} catch (Exception e) {
			return camera;
		} finally {
			releaseResources(cursor);
		}

	}

	/**
	 * Returns how many rows were deleted, or 0 after logging the exception's message.
	 */
	public long deleteCameraDatabase() {
		try {
			openDBConnection();
			return PMLAppDBUtil.getInstance(context)
					.getDabase().delete(TABLE_NAME, null, null);
		} catch (Exception ce) {
			AppLoggingUtility.logError(context,ce,CLASS_ID+": "+ce.getMessage());
		} finally {
			closeDBConnection();
		}
		return 0;
	}

}
