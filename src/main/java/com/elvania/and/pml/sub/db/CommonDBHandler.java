/*
 * Abstract base for the per-table database handlers that the open helper calls to create and
 * upgrade the schema. It keeps the Context given to each handler and offers empty open and close
 * hooks that subclasses may override. It adds a cursor-release helper that ends with the close
 * hook, and a statement runner that reports failures instead of throwing them. It also holds
 * numbered schema-version constants from 9 up to 84, the current value given to the open helper.
 */
package com.elvania.and.pml.sub.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvania.and.pml.common.util.AndroidAppConstants;

public abstract class CommonDBHandler implements IAppDBHandler, AndroidAppConstants {

	/**
	 * Set once in the constructor and read by subclasses; the open helper builds each handler with
	 * its own Context.
	 */
	protected Context context = null;

	public CommonDBHandler(Context context) {
		synchronized(this) {
			this.context = context;
		}
	}

	/**
	 * Empty hook that subclasses override if they need setup before queries; nothing in this class
	 * calls it.
	 */
	protected void openDBConnection() {
		
	}
	
	/**
	 * Empty hook called at the end of releaseResources, so an override here runs each time a
	 * cursor is released.
	 */
	protected void closeDBConnection() {
		
	}
	
	/**
	 * A null cursor is skipped and any exception from close is swallowed, so closeDBConnection
	 * still runs afterwards in every case.
	 */
	protected void releaseResources(Cursor cursor) {
		try {
			if(cursor!=null)
				cursor.close();
		} catch (Exception e2) {
		}		
		closeDBConnection();
	}

	/**
	 * Catches every Throwable and only prints its stack trace, so a failing statement returns
	 * normally and the caller goes on to its next statement without learning of the failure.
	 */
	protected void execSQL(SQLiteDatabase dbConn, String query) {
		
		try {
			dbConn.execSQL(query);
		} catch (Throwable  e) {
			e.printStackTrace();
		}
	}
	
	   /**
	    * Each constant equals its own number; the last, 84, matches DATABASE_VERSION in
	    * PMLAppDataBase, the version that stored databases are brought up to.
	    */
	   public static final int DB_VERSION_9 = 9;
	   public static final int DB_VERSION_10 = 10;
	   public static final int DB_VERSION_11 = 11;
	   public static final int DB_VERSION_12 = 12;
	   public static final int DB_VERSION_21 = 21;
	   public static final int DB_VERSION_22 = 22;
	   public static final int DB_VERSION_23 = 23;
	   public static final int DB_VERSION_24 = 24;
	   public static final int DB_VERSION_25 = 25;
	   public static final int DB_VERSION_26 = 26;
	   public static final int DB_VERSION_27 = 27;
	   public static final int DB_VERSION_28 = 28;
	   public static final int DB_VERSION_29 = 29;
	   public static final int DB_VERSION_30 = 30;
	   public static final int DB_VERSION_31 = 31;
	   public static final int DB_VERSION_32 = 32;
	   public static final int DB_VERSION_33 = 33;
	   public static final int DB_VERSION_34 = 34;
	   
	   public static final int DB_VERSION_35 = 35;
	   public static final int DB_VERSION_36 = 36;
	   public static final int DB_VERSION_37 = 37;
	   public static final int DB_VERSION_38 = 38;
	   public static final int DB_VERSION_39 = 39;
	   public static final int DB_VERSION_40 = 40;
	   public static final int DB_VERSION_41 = 41;
	   public static final int DB_VERSION_42 = 42;
	   public static final int DB_VERSION_43 = 43;
	   public static final int DB_VERSION_44 = 44;
	   public static final int DB_VERSION_45 = 45;
	   public static final int DB_VERSION_46 = 46;
	   public static final int DB_VERSION_47 = 47;
	   public static final int DB_VERSION_48 = 48;
	   public static final int DB_VERSION_49 = 49;
	   public static final int DB_VERSION_50 = 50;
	   public static final int DB_VERSION_51 = 51;
	   public static final int DB_VERSION_52 = 52;
	   public static final int DB_VERSION_53 = 53;
	   public static final int DB_VERSION_54 = 54;
	   public static final int DB_VERSION_55 = 55;
	   public static final int DB_VERSION_56 = 56;
	   public static final int DB_VERSION_57 = 57;
	   public static final int DB_VERSION_58 = 58;
	   public static final int DB_VERSION_59 = 59;
	   public static final int DB_VERSION_60 = 60;
	   public static final int DB_VERSION_61 = 61;
	   public static final int DB_VERSION_62 = 62;
	   public static final int DB_VERSION_63 = 63;
	   public static final int DB_VERSION_64 = 64;
	   public static final int DB_VERSION_65 = 65;
	   public static final int DB_VERSION_66 = 66;
	   public static final int DB_VERSION_67 = 67;
	   public static final int DB_VERSION_68 = 68;
	   public static final int DB_VERSION_69 = 69;
	   public static final int DB_VERSION_70 = 70;
	   public static final int DB_VERSION_71 = 71;
	   public static final int DB_VERSION_72 = 72;
	   public static final int DB_VERSION_73 = 73;
	   public static final int DB_VERSION_74 = 74;
	   public static final int DB_VERSION_75 = 75;
	   public static final int DB_VERSION_76 = 76;
	   public static final int DB_VERSION_77 = 77;
	   public static final int DB_VERSION_78 = 78;
	   public static final int DB_VERSION_79 = 79;
	   public static final int DB_VERSION_80 = 80;
	   public static final int DB_VERSION_81 = 81;
	   public static final int DB_VERSION_82 = 82;
	   public static final int DB_VERSION_83 = 83;
	   public static final int DB_VERSION_84 = 84;

}
