/*
 * Stores person records in one SQLite table and maps rows to and from PersonExtnData objects. Each
 * CRUD method first calls openDBConnection from CommonDBHandler and then runs its SQL on the
 * shared database from PMLAppDBUtil. It ends in a finally block with closeDBConnection or
 * releaseResources(cursor). Callers bulk-insert a list, read records back by person type, name
 * parts or id, and delete by person type. In getPersonRecordsWithDetailsFromDB and
 * deletePersonDetailFromDb, a null type widens the statement to the whole table. Schema creation
 * and upgrades go through onCreate and onUpgrade, keyed on the base class's DB_VERSION constants.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class PersonDetailDBHandler extends CommonDBHandler {

	private static final String CLASS_ID = "PersonDetailDBHandler";

	public static final String TABLE_NAME = "PERSON_DETAIL_TABLE";

	/**
	 * Full current schema, so a fresh install gets PERSON_TYPE from here while older databases
	 * reach it through onUpgrade. SERIAL_NUMBER is assigned by SQLite; no method below writes it
	 * or reads it back.
	 */
	private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ "SERIAL_NUMBER INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "PERSON_EXT_NAME TEXT,"
			+ "PERSON_ID INTEGER,"
			+ "PERSON_EXT_ID INTEGER,"
			+ "PERSON_FNAME TEXT,"
			+ "PERSON_LNAME TEXT,"
			+ "DIVISION TEXT,"
			+ "PARENT_NUMBER TEXT,"
			+ "BLOOD_GROUP TEXT,"
			+ "ADDRESS_LINE1 TEXT,"
			+ "ADDRESS_LINE2 TEXT,"
			+ "ADDRESS_LINE3 TEXT,"
			+ "CITY TEXT,"
			+ "PIN INTERGER,"
			+ "STATE TEXT,"
			+ "PERSON_TYPE TEXT,"
			+ "EMAIL TEXT)";
	
	public PersonDetailDBHandler(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are independent ifs, not else-if, so a database several versions behind runs
		// every step whose threshold it is below, in order. A database older than 31 therefore
		// also enters the 34 step.
		if (oldVersion < DB_VERSION_31) {
			db.execSQL(TABLE_DDL);
		}
		if (oldVersion < DB_VERSION_34) {
			String sqlToExecute = "ALTER TABLE " + TABLE_NAME +" ADD PERSON_TYPE TEXT";
			execSQL(db, sqlToExecute);
		}
	}

	/* ---------------------------------------- CRUD ------------------------------------------ */
	
	public void createPersonExtnDetailInDb(ArrayList<PersonExtnData> personExtnList) {
		try {
			openDBConnection();

			// Each element becomes one INSERT statement; an empty list runs no SQL but still opens
			// and closes the connection.
			for (PersonExtnData extnData : personExtnList) {
				// PERSON_ID, PERSON_EXT_ID and PIN are written straight into the SQL text, and the
				// thirteen ? placeholders take the text values. The bindArgs array below is
				// positional, so its order must match this column list. getPersonDisp fills
				// PERSON_EXT_NAME and getPhoneNo fills PARENT_NUMBER; the readers map these back
				// through setExtnMemberName and setPhoneNo.
				String spqlCreateRecord = "INSERT INTO "
					+ TABLE_NAME
					+ " ("
					+ "PERSON_EXT_NAME,"
					+ "PERSON_ID,"
					+ "PERSON_EXT_ID,"
					+ "PERSON_FNAME,"
					+ "PERSON_LNAME,"
					+ "BLOOD_GROUP,"
					+ "DIVISION,"
					+ "CITY,"
					+ "PARENT_NUMBER,"
					+ "EMAIL,"
					+ "ADDRESS_LINE1,"
					+ "ADDRESS_LINE2,"
					+ "ADDRESS_LINE3,"
					+ "PIN,"
					+ "PERSON_TYPE,"
					+ "STATE"
					+ ")"
					+ "VALUES("
					+ "?,"
					+ extnData.getPersonId() +","
					+ extnData.getPersonExtnId()+","
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ extnData.getPin()+","
					+ "?,"
					+ "?"
					+ ");";

				// Text values are bound; String.valueOf keeps the stored text for null values as before
				Object[] bindArgs = new Object[]{
					String.valueOf(extnData.getPersonDisp()),
					String.valueOf(extnData.getPersonFName()),
					String.valueOf(extnData.getPersonLName()),
					String.valueOf(extnData.getBloodGroup()),
					String.valueOf(extnData.getDivision()),
					String.valueOf(extnData.getCity()),
					String.valueOf(extnData.getPhoneNo()),
					String.valueOf(extnData.getEmail()),
					String.valueOf(extnData.getAddressLine1()),
					String.valueOf(extnData.getAddressLine2()),
					String.valueOf(extnData.getAddressLine3()),
					String.valueOf(extnData.getPersonType()),
					String.valueOf(extnData.getState())
				};

				PMLAppDBUtil.getInstance(context).getDabase().execSQL(spqlCreateRecord, bindArgs);
			}

		} catch (Exception ex) {
			// A failure stops the loop at that element and is only logged, not rethrown. The
			// caller gets no indication of how many rows were inserted.
			AppLoggingUtility.logError(context, ex, "PersonDetailDBHandler: " +
					AndroidAppUtil.getString(context,R.string.errorAddStudentInfoInApp));
		} finally {
			closeDBConnection();
		}
	}

	public ArrayList<PersonExtnData> getPersonRecordsWithDetailsFromDB( String personType ) {
		ArrayList<PersonExtnData> extnList = new ArrayList<PersonExtnData>();
		Cursor cursor = null;
		try {
			openDBConnection();

			String[] selectionArgs = null;
			// WHERE 1=1 lets the optional filter be appended as an AND clause. With a null
			// personType, selectionArgs stays null and every row is returned, sorted by last name.
			String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1 ";
			if(personType != null){
				selectQuery += " AND PERSON_TYPE = ?";
				selectionArgs = new String[]{personType};
			}
			selectQuery += "  ORDER BY PERSON_LNAME";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, selectionArgs);
			// No match leaves the list empty rather than null. Exceptions here are not caught, but
			// the finally block still releases the cursor.
			if (cursor.moveToFirst()) {
				PersonExtnData extnData;

				do {

					extnData = new PersonExtnData();
					// Columns are looked up by name, so this mapping does not depend on the column
					// order that SELECT * returns.
					extnData.setExtnMemberName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
					extnData.setPersonExtnId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
					extnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
					extnData.setPersonFName(cursor.getString(cursor.getColumnIndex("PERSON_FNAME")));
					extnData.setPersonLName(cursor.getString(cursor.getColumnIndex("PERSON_LNAME")));
					extnData.setBloodGroup(cursor.getString(cursor.getColumnIndex("BLOOD_GROUP")));
					extnData.setDivision(cursor.getString(cursor.getColumnIndex("DIVISION")));
					extnData.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
					extnData.setPhoneNo(cursor.getString(cursor.getColumnIndex("PARENT_NUMBER")));
					extnData.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
					extnData.setAddressLine1(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE1")));
					extnData.setAddressLine2(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE2")));
					extnData.setAddressLine3(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE3")));
					extnData.setPin(cursor.getInt(cursor.getColumnIndex("PIN")));
					extnData.setState(cursor.getString(cursor.getColumnIndex("STATE")));
					extnData.setPersonType(cursor.getString(cursor.getColumnIndex("PERSON_TYPE")));

					extnList.add(extnData);
				} while (cursor.moveToNext());
			}

		} finally {
			releaseResources(cursor);
		}
		return extnList;
	}
	
	public PersonExtnData getPersonRecordWithDetail( String lastName, String firstName, String personExtnName ) {
		PersonExtnData extnData = null;
		Cursor cursor = null;

		try {
			openDBConnection();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1 ";
			// Each non-blank argument adds one AND clause and one bound value, in the same order.
			// Example: lastName "L", a blank firstName and personExtnName "E" give a query ending
			// in AND PERSON_LNAME = ? AND PERSON_EXT_NAME = ? with args [L, E]. If all three are
			// blank, the whole table is read.
			if(!AppUtil.isBlank(lastName)){
				selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1 " + " AND PERSON_LNAME = ?";
				selectionArgs.add(lastName);
			}
			if(!AppUtil.isBlank(firstName)) {
				selectQuery += " AND PERSON_FNAME = ?";
				selectionArgs.add(firstName);
			}
			if(!AppUtil.isBlank(personExtnName)) {
				selectQuery += " AND PERSON_EXT_NAME = ?";
				selectionArgs.add(personExtnName);
			}
			

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery,
					selectionArgs.toArray(new String[0]));
			if (cursor.moveToFirst()) {

				// Each row overwrites extnData, so the result is the last row the cursor returns,
				// or null when nothing matches. With no ORDER BY, the query does not fix which row
				// comes last.
				do {

					extnData = new PersonExtnData();
					extnData.setExtnMemberName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
					extnData.setPersonExtnId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
					extnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
					extnData.setPersonFName(cursor.getString(cursor.getColumnIndex("PERSON_FNAME")));
					extnData.setPersonLName(cursor.getString(cursor.getColumnIndex("PERSON_LNAME")));
					extnData.setBloodGroup(cursor.getString(cursor.getColumnIndex("BLOOD_GROUP")));
					extnData.setDivision(cursor.getString(cursor.getColumnIndex("DIVISION")));
					extnData.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
					extnData.setPhoneNo(cursor.getString(cursor.getColumnIndex("PARENT_NUMBER")));
					extnData.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
					extnData.setAddressLine1(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE1")));
					extnData.setAddressLine2(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE2")));
					extnData.setAddressLine3(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE3")));
					extnData.setPin(cursor.getInt(cursor.getColumnIndex("PIN")));
					extnData.setState(cursor.getString(cursor.getColumnIndex("STATE")));
					extnData.setPersonType(cursor.getString(cursor.getColumnIndex("PERSON_TYPE")));
				} while (cursor.moveToNext());
			}
		} finally {
			releaseResources(cursor);
		}
		return extnData;
	}
	
	
	public int getPersonExtnID( String personExtnName ) {
		int personExtnId = 0;
		Cursor cursor = null;
		try {
			openDBConnection();
			String[] selectionArgs = null;
			String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1 ";
			
			// A null name drops the filter, so the id comes from the first row of the whole table.
			if(personExtnName != null){
				selectQuery += " AND PERSON_EXT_NAME = ?";
				selectionArgs = new String[]{personExtnName};
			}
			

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, selectionArgs);
			// Only the first row is read. With no row, or when an exception is caught and logged
			// below, the method returns 0.
			if (cursor.moveToFirst()) {

				personExtnId = cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID"));
			}
		} catch (Exception ex) {
			AppLoggingUtility.logError(context, ex, "PersonDetailDBHandler: " +
					AndroidAppUtil.getString(context,R.string. errorUpdateStudentStatus));

		} finally {
			releaseResources(cursor);
		}
		return personExtnId;
	}

	public void deletePersonDetailFromDb( String personType ) {
		try {
			openDBConnection();

			// The empty bind array fits the unfiltered statement, which has no placeholders. A
			// null personType therefore deletes every row.
			Object[] bindArgs = new Object[0];
			String deleteQuery = "DELETE FROM " + TABLE_NAME + " WHERE 1=1 ";

			if(personType != null) {
				deleteQuery += " AND PERSON_TYPE =?";
				bindArgs = new Object[]{personType};
			}

			PMLAppDBUtil.getInstance(context).getDabase().execSQL(deleteQuery, bindArgs);

		} finally {
			closeDBConnection();
		}
	}
	
	public ArrayList<String> getPersonNamesFromDB( String personType ) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			openDBConnection();
			String columnNames;
			String selectQuery;
            // The comparison ignores case, so "Student" and "STUDENT" take this branch. A null
            // personType throws here and lands in the catch below, which returns an empty list.
            if(personType.equalsIgnoreCase("student")){
            	// SQLite's || yields NULL if any operand is NULL, so a row missing one of these
            	// names adds a null entry to the list.
            	columnNames = "(PERSON_LNAME || ' ' || PERSON_FNAME || ' ' || PERSON_EXT_NAME)";
                selectQuery = "SELECT " + columnNames + " AS NAME FROM " + TABLE_NAME + " WHERE PERSON_TYPE = 'PEX'";
            }
            else{
            	columnNames = "(PERSON_LNAME || ' ' || PERSON_FNAME)";
                // The test != 'PEX' is not true for a NULL PERSON_TYPE, so rows with no type are
                // excluded from both branches.
                selectQuery = "SELECT " + columnNames + " AS NAME FROM " + TABLE_NAME + " WHERE PERSON_TYPE != 'PEX'";
            }
            selectQuery += "  ORDER BY PERSON_LNAME";
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {

				do {
					names.add(cursor.getString(cursor.getColumnIndex("NAME")));
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			AppLoggingUtility.logError(context, ex,
					"PersonDetailDBHandler: Error in getPersonNamesFromDB");

		} finally {
			releaseResources(cursor);
		}
		return names;
	}

	public PersonExtnData getPersonRecordWithID( String personType, int personID ) {
		PersonExtnData extnData = null;
		Cursor cursor = null;

		try {
			openDBConnection();
			String selectQuery;
            // A case-insensitive "student" selects by PERSON_EXT_ID; anything else selects by
            // PERSON_ID. The int personID is appended as a literal, so no bind arguments are
            // passed.
            if(personType.equalsIgnoreCase("student")){
            	selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1 " + " AND PERSON_EXT_ID = " + personID;
            }
            else{
            	selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE 1=1 " + " AND PERSON_ID = " + personID;
            }
			

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {

				// As in getPersonRecordWithDetail, each matching row replaces the previous one, so
				// the last row wins and null means no match.
				do {

					extnData = new PersonExtnData();
					extnData.setExtnMemberName(cursor.getString(cursor.getColumnIndex("PERSON_EXT_NAME")));
					extnData.setPersonExtnId(cursor.getInt(cursor.getColumnIndex("PERSON_EXT_ID")));
					extnData.setPersonId(cursor.getInt(cursor.getColumnIndex("PERSON_ID")));
					extnData.setPersonFName(cursor.getString(cursor.getColumnIndex("PERSON_FNAME")));
					extnData.setPersonLName(cursor.getString(cursor.getColumnIndex("PERSON_LNAME")));
					extnData.setBloodGroup(cursor.getString(cursor.getColumnIndex("BLOOD_GROUP")));
					extnData.setDivision(cursor.getString(cursor.getColumnIndex("DIVISION")));
					extnData.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
					extnData.setPhoneNo(cursor.getString(cursor.getColumnIndex("PARENT_NUMBER")));
					extnData.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
					extnData.setAddressLine1(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE1")));
					extnData.setAddressLine2(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE2")));
					extnData.setAddressLine3(cursor.getString(cursor.getColumnIndex("ADDRESS_LINE3")));
					extnData.setPin(cursor.getInt(cursor.getColumnIndex("PIN")));
					extnData.setState(cursor.getString(cursor.getColumnIndex("STATE")));
					extnData.setPersonType(cursor.getString(cursor.getColumnIndex("PERSON_TYPE")));
				} while (cursor.moveToNext());
			}
		} finally {
			releaseResources(cursor);
		}
		return extnData;
	}

}
