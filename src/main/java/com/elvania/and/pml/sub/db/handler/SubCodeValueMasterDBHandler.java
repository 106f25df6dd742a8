/*
 * Keeps a local SQLite table of typed code/value pairs, where the NAME column holds the code and
 * VALUE its text. Rows are added one at a time, deleted by type or all at once, and read back as
 * value lists, code lists, single lookups in either direction, or full CodeValueData objects. Each
 * method opens the connection first and then runs its statement on the database returned by
 * PMLAppDBUtil. Write methods log and swallow errors and then close the connection, while read
 * methods let errors propagate and hand their cursor to releaseResources.
 */
package com.elvania.and.pml.sub.db.handler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.common.vo.CodeValueData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.db.CommonDBHandler;
import com.elvania.and.pml.sub.db.PMLAppDBUtil;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class SubCodeValueMasterDBHandler extends CommonDBHandler {

	public static final String TABLE_NAME = "SUB_CODE_VALUE_MASTER";
	private static final String CLASS_ID = "SubCodeValueMasterDBHandler";
	
	public SubCodeValueMasterDBHandler(final Context context) {
		super(context);
	}

	/**
	 * No unique constraint exists, so the same TYPE, NAME and VALUE can be stored more than once.
	 */
	private static final String TABLE_DDL = "CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," +
											  "TYPE TEXT," + 
											  "NAME TEXT," +
											  "VALUE TEXT)";	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_DDL);
	}

	/**
	 * A version change leaves the table and its rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion) {

	}
	
	public void createCodeValueDataInAppDB(String type, String name, String value){
		try{
			openDBConnection();
			StringBuilder dml = new StringBuilder();	
		    dml.append("INSERT INTO ");
		    dml.append(TABLE_NAME); 
		    dml.append(" (TYPE,NAME,VALUE)");
		    dml.append(" VALUES (?");
		    dml.append(",?");
		    dml.append(",?);");
		    // String.valueOf turns a null argument into the text "null", so that text is stored
		    // rather than an SQL NULL.
		    PMLAppDBUtil.getInstance(context).getDabase().execSQL(dml.toString(),
		    		new Object[]{String.valueOf(type), String.valueOf(name), String.valueOf(value)});
		     
		}catch(Exception ex){
			AppLoggingUtility.logError(context, ex, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorAddCodeValueDataInAppDb));
		}finally{
			closeDBConnection();
		}
	}
	
	/**
	 * Reports whether the table holds any row of any type. Returning from inside try still runs
	 * the finally block.
	 */
	public boolean isCodeValueDataPresentInAppDB() {
		Cursor cursor = null;
		try{
			openDBConnection();
			String query = "SELECT ID FROM " + TABLE_NAME + ";";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, null);
			if (cursor.moveToFirst()) {
				return true;
			}
		}finally{
			releaseResources(cursor);
		}
		return false;
	}
	
	public ArrayList<String> getCodeValueFromAppDB(String type) {
		
		ArrayList<String> valueList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			openDBConnection();
			// Rows with a NULL code are skipped, so the list holds only entries that can map back
			// to a code.
			String query = "SELECT VALUE FROM " + TABLE_NAME + " WHERE TYPE = ? AND NAME IS NOT NULL";
			// values of type -10003 are returned sorted
			if(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE).equalsIgnoreCase(type)) {
				query = query + " ORDER BY VALUE ASC";
			} 
			
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, new String[]{String.valueOf(type)});
			if (cursor.moveToFirst()) {
				do {
					// A NULL VALUE comes back from getString as null, and String.valueOf turns it
					// into the text "null".
					valueList.add(String.valueOf(cursor.getString(cursor.getColumnIndex("VALUE"))));
				} while (cursor.moveToNext());

			}

		} finally {
			releaseResources(cursor);
		}
		return valueList;
	}
	
	/**
	 * Reverse lookup from a value to its code. It returns null when nothing matches, and returns
	 * the first row SQLite yields when duplicates exist.
	 */
	public String getIdFromAppDB(String type, String value) {
		
		String code = null;
		Cursor cursor = null;
		try {
			openDBConnection();
			String query = "SELECT NAME FROM "+ TABLE_NAME + " WHERE TYPE = ? AND VALUE = ?;";
			

			// Both arguments pass through String.valueOf, so a null value matches only rows whose
			// stored text is "null".
			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query,
					new String[]{String.valueOf(type), String.valueOf(value)});
			if (cursor.moveToFirst()) {
				code = cursor.getString(cursor.getColumnIndex("NAME"));
			}

		} finally {
			releaseResources(cursor);
		}
		return code;
	}
	
	public ArrayList<String> getAllIdFromAppDB(String type) {
		
		ArrayList<String> codeList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			openDBConnection();
			String query = "SELECT NAME FROM "+ TABLE_NAME + " WHERE TYPE = ? ORDER BY NAME;";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, new String[]{String.valueOf(type)});
			if (cursor.moveToFirst()) {
				do {
					// No String.valueOf here, so a NULL code is added as a null element. SQLite
					// sorts NULLs first in ascending order.
					codeList.add(cursor.getString(cursor.getColumnIndex("NAME")));
				} while (cursor.moveToNext());

			}

		} finally {
			releaseResources(cursor);
		}
		return codeList;
	}
	
	/**
	 * Forward lookup from a code to its value. It returns null when no row matches.
	 */
	public String getValueFromAppDB(String type, String code) {
		
		String value = null;
		Cursor cursor = null;
		try {
			openDBConnection();
			String query = "SELECT VALUE FROM " + TABLE_NAME + " WHERE TYPE = ? AND NAME = ?;";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query,
					new String[]{String.valueOf(type), String.valueOf(code)});
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex("VALUE"));
			}

		} finally {
			releaseResources(cursor);
		}
		return value;
	}
	
	public void deleteAllCodeValueData(String type){
		try{
			openDBConnection();
			StringBuilder dml = new StringBuilder();	
		    dml.append("DELETE ");
		    dml.append("FROM ").append(TABLE_NAME);
		    // The always-true condition lets the type filter be appended with AND or left off.
		    dml.append(" WHERE 1=1 ");
		    Object[] bindArgs = new Object[0];
		    // A blank type skips the filter, so every row of every type is deleted. For example,
		    // "" gives "DELETE FROM SUB_CODE_VALUE_MASTER WHERE 1=1 " with no bind arguments.
		    if(AppUtil.isNotBlank(type)){
		    dml.append(" AND TYPE").append(" = ").append("?");
		    bindArgs = new Object[]{type};
		    }
		    PMLAppDBUtil.getInstance(context).getDabase().execSQL(dml.toString(), bindArgs);
		     
		}catch(Exception ex){
			AppLoggingUtility.logError(context, ex, CLASS_ID + ": " + AndroidAppUtil.getString(context, R.string.errorDeleteCodeValueDataFromAppDb));
		}finally{
			closeDBConnection();
		}
	}
	
	public ArrayList<CodeValueData> getCodeValueDataFromAppDB(String type) {
		
		ArrayList<CodeValueData> codeValueDataList = new ArrayList<CodeValueData>();
		Cursor cursor = null;
		try {
			openDBConnection();
			// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
			String query = "SELECT * FROM " + TABLE_NAME + " WHERE TYPE = ?";

			cursor = PMLAppDBUtil.getInstance(context).getDabase().rawQuery(query, new String[]{String.valueOf(type)});
			if (cursor.moveToFirst()) {
				do {
					CodeValueData codeValueData = new CodeValueData();
					codeValueData.setType(String.valueOf(cursor.getString(cursor.getColumnIndex("TYPE"))));
					// The NAME column feeds the code field, and each NULL column becomes the text
					// "null".
					codeValueData.setCode(String.valueOf(cursor.getString(cursor.getColumnIndex("NAME"))));
					codeValueData.setValue(String.valueOf(cursor.getString(cursor.getColumnIndex("VALUE"))));
					codeValueDataList.add(codeValueData);
				} while (cursor.moveToNext());

			}

		} finally {
			releaseResources(cursor);
		}
		return codeValueDataList;
	}

}
