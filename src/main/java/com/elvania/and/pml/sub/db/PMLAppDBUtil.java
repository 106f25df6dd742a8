/*
 * Process-wide holder that opens the app database once and hands the same writable connection to
 * every caller.
 */
package com.elvania.and.pml.sub.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PMLAppDBUtil {

	private Context context;
	private SQLiteDatabase database;

	private static PMLAppDBUtil instance;

	private PMLAppDBUtil(Context context) {
		this.context = context;
		initializeDB();
	}

	private void initializeDB() {
		PMLAppDataBase employeeDB = new PMLAppDataBase(context);
		database = employeeDB.getWritableDatabase();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls ignore
	 * their Context and return the first instance.
	 */
	public static synchronized PMLAppDBUtil getInstance(Context context) {
		if (instance == null)
			instance = new PMLAppDBUtil(context);
		return instance;
	}

	public SQLiteDatabase getDabase() {
		return database;
	}
}
