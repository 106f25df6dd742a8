/*
 * Keeps a single server URL together with a manual-entry flag, replacing the table contents on
 * every save by deleting all rows and then inserting one. One save overload opens the shared
 * connection, while the other writes to a database handed in, which is how onUpgrade seeds a fixed
 * default URL with the flag "N". getServerUrlTokens reads from the given database, or from the
 * shared one when none is given. The upgrade steps are guarded by the original version, so an old
 * database runs every later step in sequence.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

public class ServerURLDBHandler extends CommonDBHandler 
{
	private static final String CLASS_ID = "ServerURLDBHandler";
	public static final String TABLE_NAME = "SERVER_URL_DATA";

	/**
	 * Both columns are TEXT; IS_MANUAL holds a flag string such as the "N" seeded in onUpgrade.
	 */
	private static final String TABLE_DDL = "CREATE TABLE "
												+ TABLE_NAME + " (IS_MANUAL TEXT,"
												+ "SERVER_URL TEXT"																									
												+ ")";
	public ServerURLDBHandler(Context ctx) {
		super(ctx);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Databases from before version 12 have the table dropped and recreated, which discards
		// any stored URL.
		if(oldVersion < DB_VERSION_12)
		{
			db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
			db.execSQL(TABLE_DDL);		
		}
		// Adds IS_MANUAL to tables created before version 66.
		if(oldVersion < DB_VERSION_66) {
			execSQL(db, "ALTER TABLE "+TABLE_NAME + " ADD COLUMN IS_MANUAL TEXT");
		}
		if(oldVersion < DB_VERSION_67) {
			try {
				// The save deletes any existing row first, so a database upgraded from before 67
				// ends up with only this default row; exceptions are swallowed so the upgrade
				// continues.
				saveServerURLTokens(db, "https://server.example:8443", "N");
			} catch (Exception e) {	}
		}
	}
	
	public void saveServerURLTokens(String serverUrl, String isManual)
	{
		try
		{
			openDBConnection();

			// Deleting before inserting keeps at most the one new row; the two calls do not share
			// a transaction.
			PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);	

			ContentValues values = new ContentValues();
			values.put("SERVER_URL", serverUrl);
			values.put("IS_MANUAL", isManual);
			PMLAppDBUtil.getInstance(context).getDabase().insert(TABLE_NAME, null, values);
		}catch(Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
		}finally
		{
			closeDBConnection();
		}
	}
	
	public void saveServerURLTokens(SQLiteDatabase db, String serverUrl, String isManual)
	{
		try
		{
			// Works directly on the given database without opening the shared connection, since
			// onUpgrade supplies its own.
			db.delete(TABLE_NAME, null, null);	

			ContentValues values = new ContentValues();
			values.put("SERVER_URL", serverUrl);
			values.put("IS_MANUAL", isManual);
			db.insert(TABLE_NAME, null, values);
		}catch(Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+" db: "+AndroidAppUtil.getString(context, R.string.errorAddServerUrlInAppDB));
		}finally
		{
			closeDBConnection();
		}
	}
	
	// Returns {SERVER_URL, IS_MANUAL} of the stored row, or null when none is stored
	public String[] getServerUrlTokens(SQLiteDatabase db)
	{
		String[] tokens = null;
		Cursor c = null;
		try{
			openDBConnection();
			// A null db falls back to the shared connection.
			if(db != null) {
				c = db.rawQuery("SELECT * FROM "+TABLE_NAME, null);
			} else {
				c = PMLAppDBUtil.getInstance(context).getDabase().rawQuery("SELECT * FROM "+TABLE_NAME, null);
			}

			// getCount() is checked before moveToFirst; when there are several rows, only the
			// first one is read.
			if(c!= null && c.getCount() > 0)
			{
				c.moveToFirst();
				tokens = new String[2];
				tokens[0] = c.getString(c.getColumnIndex("SERVER_URL"));
				tokens[1] = c.getString(c.getColumnIndex("IS_MANUAL"));
			}				
			
		}catch(Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+": "+AndroidAppUtil.getString(context, R.string.errorReadingServerUrl));
		}finally
		{
			releaseResources(c);
		}
		return tokens;
	}
	
	/**
	 * Returns the number of rows deleted, as reported by SQLiteDatabase.delete, or 0 on failure;
	 * the finally block runs even after the return inside try.
	 */
	public long deleteUrlData()
	{
		try{
			openDBConnection();
			return PMLAppDBUtil.getInstance(context).getDabase().delete(TABLE_NAME, null, null);
		} catch(Exception ex)
		{
			AppLoggingUtility.logError(context, ex, CLASS_ID+": "+ex.getMessage());			
		}finally
		{
			closeDBConnection();
		}
		return 0;
	}
}
