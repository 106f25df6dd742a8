/*
 * Keeps a lookup table of TYPE, NAME and VALUE rows, where SEQUENCE orders the lists. Lookups run
 * in both directions within a TYPE: VALUE from NAME, NAME from VALUE, and ordered lists of VALUEs
 * or VALUE/NAME pairs. Each method opens the connection inherited from CommonDBHandler and runs
 * one statement against PMLAppDBUtil's database. It then releases the cursor or closes the
 * connection in finally. Rows are added one at a time and removed either by TYPE or all at once.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class ProductCodeValueDBHandler extends CommonDBHandler {
	private static final String CLASS_ID = "ProductCodeValueDBHandler";

	public static final String TABLE_NAME = "PRODUCT_CODE_VALUE";

	private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "SEQUENCE INTEGER,"
			+ "TYPE TEXT,"
			+ "NAME TEXT,"
			+ "VALUE TEXT)";

	public ProductCodeValueDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The two checks are independent, so a database below version 9 runs both steps in order.
		if (oldVersion < DB_VERSION_9) {
			db.execSQL(TABLE_DDL);
		}

		if (oldVersion < DB_VERSION_27) {
			String sqlToExecute = "ALTER TABLE " + TABLE_NAME
					+" ADD COLUMN SEQUENCE INTEGER";
			execSQL(db, sqlToExecute);
		}
	}

	/* ---------------------------------------- CRUD ------------------------------------------ */


	public void createProductCodeValueDataInAppDB(String type, String name, String value, int sequence) {
		try {
			openDBConnection();

			// sequence is written into the SQL text, while type, name and value are bound.
			// String.valueOf turns a null argument into the text "null" rather than SQL NULL.
			String spqlCreateRecord = "INSERT INTO " + TABLE_NAME
					+ " ("
					+ "SEQUENCE,"
					+ "TYPE,"
					+ "NAME,"
					+ "VALUE)"
					+ " VALUES ("
					+ sequence + ","
					+ "?,"
					+ "?,"
					+ "?);";

			PMLAppDBUtil.getInstance(context).getDabase().execSQL(spqlCreateRecord,
					new Object[]{String.valueOf(type), String.valueOf(name), String.valueOf(value)});

		} catch (Exception ex) {
			// Failures are logged and swallowed, so the caller cannot tell whether the row was
			// stored.
			AppLoggingUtility.logError(context, ex, "ProductCodeValueDBHandler: " +
					AndroidAppUtil.getString(context, R.string.errorAddCodeValueDataInAppDb));

		} finally {
			closeDBConnection();
		}
	}

	public boolean isProductCodeValueDataPresentInAppDB(String type) {
		Cursor cursor = null;
		try {
			openDBConnection();
			String selectQuery = null;
			// A null type returns false without querying, but the finally block still runs and
			// passes a null cursor to releaseResources.
			if(type != null)
				selectQuery = "SELECT ID FROM "
					+ TABLE_NAME
					+ " WHERE TYPE = ? AND NAME IS NOT NULL;";
			else
				return false;

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, new String[]{type});
			// True as soon as one row of that TYPE has a non-null NAME; rows whose NAME is NULL do
			// not count.
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}

		} finally {
			releaseResources(cursor);
		}
	}

	public ArrayList<String> getCodeValueDropdownFromDB(String type) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			openDBConnection();
			String selectQuery = null;
			String[] selectionArgs = null;
			// With a type, rows with a NULL NAME are skipped and the list follows SEQUENCE.
			// Without one, every VALUE in the table is returned, with no filter and no ordering.
			if(type != null) {
				selectQuery = "SELECT VALUE FROM "
					+ TABLE_NAME
					+ " WHERE TYPE = ? AND NAME IS NOT NULL"
					+ " ORDER BY SEQUENCE;";
				selectionArgs = new String[]{type};
			}
			else
				selectQuery = "SELECT VALUE FROM " + TABLE_NAME;

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, selectionArgs);
			if (cursor.moveToFirst()) {

				do {
					// String.valueOf turns a NULL VALUE into the text "null", so the list never
					// holds a null element.
					names.add(String.valueOf(cursor.getString(cursor
							.getColumnIndex("VALUE"))));
				} while (cursor.moveToNext());
			}

		} finally {
			releaseResources(cursor);
		}
		return names;
	}

	public ArrayList<String[]> getVisitProductDropdownFromDB(String type) {
		ArrayList<String[]> names = new ArrayList<String[]>();
		Cursor cursor = null;
		try {
			openDBConnection();
			String selectQuery = null;
			String[] selectionArgs = null;
			// As in getCodeValueDropdownFromDB, a null type returns every row, including those
			// with a NULL NAME, in no set order.
			if(type != null) {
				selectQuery = "SELECT VALUE, NAME FROM "
					+ TABLE_NAME
					+ " WHERE TYPE = ? AND NAME IS NOT NULL"
					+ " ORDER BY SEQUENCE;";
				selectionArgs = new String[]{type};
			}
			else
				selectQuery = "SELECT VALUE, NAME FROM " + TABLE_NAME;

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, selectionArgs);
			if (cursor.moveToFirst()) {

				do {
					// Each entry is {VALUE, NAME}; unlike getCodeValueDropdownFromDB, NULLs stay
					// null here.
					names.add(new String[]{cursor.getString(cursor
											.getColumnIndex("VALUE")),
											cursor.getString(cursor
													.getColumnIndex("NAME"))});
				} while (cursor.moveToNext());
			}

		} finally {
			releaseResources(cursor);
		}
		return names;
	}

	public String getIdFromAppDB(String type, String value) {
		String id = null;
		Cursor cursor = null;
		try {
			openDBConnection();


			String selectQuery = "SELECT NAME FROM "
					+ TABLE_NAME
					+ " WHERE TYPE = ? AND VALUE = ?;";

			// String.valueOf makes a null argument match only rows storing the text "null", never
			// SQL NULL. Only the first matching row's NAME is returned, or null if none matches.
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery,
					new String[]{String.valueOf(type), String.valueOf(value)});
			if (cursor.moveToFirst()) {
				id = cursor.getString(cursor.getColumnIndex("NAME"));
			}

		} finally {
			releaseResources(cursor);
		}
		return id;
	}

	public ArrayList<String> getAllIdFromAppDB(String type) {
		ArrayList<String> names = null;
		Cursor cursor = null;
		try {
			openDBConnection();

			String selectQuery = "SELECT NAME FROM "
				+ TABLE_NAME
				+ " WHERE TYPE = ?"
				+ " ORDER BY SEQUENCE;";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery,
					new String[]{String.valueOf(type)});
			// Returns null, not an empty list, when the type has no rows, so callers must check
			// for null. Unlike the dropdown queries, NULL NAMEs are included.
			if (cursor.moveToFirst()) {
				names = new ArrayList<String>();
				do {
					names.add(cursor.getString(cursor
							.getColumnIndex("NAME")));
				} while (cursor.moveToNext());
			}

		} finally {
			releaseResources(cursor);
		}
		return names;
	}

	public String getValueFromAppDB(String type, String id) {
		String value = null;
		Cursor cursor = null;
		try {
			openDBConnection();


			String selectQuery = "SELECT VALUE FROM "
					+ TABLE_NAME
					+ " WHERE TYPE = ? AND NAME = ?;";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery,
					new String[]{String.valueOf(type), String.valueOf(id)});
			// Reverse of getIdFromAppDB: returns the first VALUE stored under that TYPE and NAME,
			// or null.
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex("VALUE"));
			}

		} finally {
			releaseResources(cursor);
		}
		return value;
	}

	public void deleteAllCodeValueData(String type) {
		try {
			openDBConnection();

			Object[] bindArgs = new Object[0];
			String deleteQuery = "DELETE FROM " + TABLE_NAME;

			// A null type deletes every row, and the empty bind array fits that statement, which
			// has no placeholders. Errors are logged, not rethrown.
			if(type != null) {
				deleteQuery += " WHERE TYPE = ?";
				bindArgs = new Object[]{type};
			}

			PMLAppDBUtil.getInstance(context).getDabase().execSQL(deleteQuery, bindArgs);

		} catch (Exception ex) {
			AppLoggingUtility.logError(context, ex, "ProductCodeValueDBHandler: " +
					AndroidAppUtil.getString(context, R.string.errorDeleteCodeValueDataFromAppDb));

		} finally {
			closeDBConnection();
		}
	}

	public String getProductCode(String name) {
		String productCode = null;
		Cursor cursor = null;
		try {
			openDBConnection();
			String selectQuery = "SELECT NAME FROM "
					+ TABLE_NAME
					+ " WHERE VALUE = ?;";

			// VALUE is matched across all types, so when several types share a VALUE, the first
			// row the query returns decides the code.
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery,
					new String[]{String.valueOf(name)});
			if (cursor.moveToFirst()) {
				productCode = cursor.getString(cursor.getColumnIndex("NAME"));
			}

		} finally {
			releaseResources(cursor);
		}
		return productCode;
	}
}
