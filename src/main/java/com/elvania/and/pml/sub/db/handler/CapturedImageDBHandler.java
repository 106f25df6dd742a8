/*
 * Records metadata for captured images in the CAPTURE_IMAGE table and reads it back by time
 * window. On read, each stored file name becomes a full download address: the MiscService base
 * URL, then "FileRendererServlet?facilityId=<id>&fileName=", then the name. The insert logs and
 * swallows exceptions and returns 0, while the read and the delete-all let exceptions propagate
 * after cleanup.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.ImageData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.and.pml.sub.service.MiscService;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class CapturedImageDBHandler extends CommonDBHandler {
    private static final String CLASS_ID = "CapturedImageDBHandler";
    public static final String TABLE_NAME = "CAPTURE_IMAGE";
    /**
     * The INT type name gives integer affinity; the time columns use LONG, which gets numeric
     * affinity.
     */
    private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME + " ("
            + "OBJECT_ID INT,"
            + "FILE_ID INT,"
            + "START_TIME LONG,"
            + "END_TIME LONG,"
            + "CREATED_TIME LONG,"
            + "FILE_NAME TEXT)";

    public CapturedImageDBHandler(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_DDL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < DB_VERSION_36) {
            db.execSQL(TABLE_DDL);
        }
    }

    /**
     * Returns the new row id, -1 if insert itself fails, or 0 when an exception was caught and
     * logged.
     */
    public long createCapturedImageRecordInAppDb(ImageData data) {
        try {
            openDBConnection();

            ContentValues newValues = new ContentValues();
            newValues.put("OBJECT_ID", data.getObjectId());
            newValues.put("FILE_ID", data.getFileId());
            newValues.put("START_TIME", data.getStartTime());
            newValues.put("END_TIME", data.getEndTime());
            newValues.put("CREATED_TIME", data.getCreatedTime());
            newValues.put("FILE_NAME", data.getFileName());

            return PMLAppDBUtil.getInstance(context).getDabase()
                    .insert(TABLE_NAME, null, newValues);
        } catch (Exception ce) {
            AppLoggingUtility.logError(context, ce,
                    CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorCreatingAppState));
        } finally {
            closeDBConnection();
        }

        return 0;
    }

    public ArrayList<ImageData> getCapturedImageRecordsInAppDb(long startTime, long endTime) {

        Cursor cursor = null;
        ImageData imageData = null;
        String fileRendererServletUrl = null;
        ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();

        StringBuilder query = null;
        int facilityId;
        try {
            openDBConnection();
            query = new StringBuilder();
            // A row matches only if its whole span lies inside the window: with startTime 100 and
            // endTime 200, a row spanning 150–190 is returned but one spanning 150–250 is not.
            // Newest CREATED_TIME comes first.
            query.append("SELECT * FROM ").append(TABLE_NAME)
                    .append(" WHERE START_TIME >= ").append(startTime)
                    .append(" AND END_TIME <= ").append(endTime);
            query.append(" ORDER BY CREATED_TIME DESC");
            // The facility id is resolved once per call and shared by every URL built below.
            facilityId = AndroidAppUtil.resolveFacilityId(context);
            cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query.toString(), null);
            fileRendererServletUrl = new MiscService(context).getBaseUrl();
            // No separator is added, so the base URL must end where "FileRendererServlet" can
            // follow directly; facility 5 gives base +
            // "FileRendererServlet?facilityId=5&fileName=".
            fileRendererServletUrl = fileRendererServletUrl + "FileRendererServlet?facilityId=" + facilityId + "&fileName=";
            if (cursor.moveToFirst()) {
                do {
                    imageData = new ImageData();
                    imageData.setObjectId(cursor.getInt(cursor.getColumnIndex("OBJECT_ID")));
                    imageData.setFileId(cursor.getInt(cursor.getColumnIndex("FILE_ID")));
                    imageData.setStartTime(cursor.getLong(cursor.getColumnIndex("START_TIME")));
                    imageData.setEndTime(cursor.getLong(cursor.getColumnIndex("END_TIME")));
                    imageData.setCreatedTime(cursor.getLong(cursor.getColumnIndex("CREATED_TIME")));
                    // The returned ImageData holds the full URL in its file name field, not the
                    // stored file name.
                    imageData.setFileName(fileRendererServletUrl + cursor.getString(cursor.getColumnIndex("FILE_NAME")));
                    imageDataList.add(imageData);
                } while (cursor.moveToNext());
            }
        } finally {
            releaseResources(cursor);
        }
        return imageDataList;
    }

    public void deleteALLCapturedImageReportInDb() {
        try {
            openDBConnection();
            // Null where arguments remove every row; exceptions reach the caller after the
            // connection is closed.
            PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null,
                    null);
        } finally {
            closeDBConnection();
        }
    }

}
