/*
 * Contract for handlers that build and migrate their own part of the schema.
 */
package com.elvania.and.pml.sub.db;

import android.database.sqlite.SQLiteDatabase;

public interface IAppDBHandler {
	public void onCreate(SQLiteDatabase dbConn);
	public void onUpgrade(SQLiteDatabase dbConn, int oldVersion, int newVersion);
}
