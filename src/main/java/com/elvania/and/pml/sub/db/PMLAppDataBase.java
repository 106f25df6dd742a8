/*
 * SQLiteOpenHelper for the app database file, which the framework calls to build the schema when
 * no database exists and to migrate it when the stored version is lower than the current one. Both
 * callbacks delegate the work: for each table group they create a fresh handler with the stored
 * Context and pass it the same connection, one handler after another in a fixed order. The same
 * handlers appear in the same order in both lists, so a new handler must be added to each. Table
 * layouts and version checks live in the handlers, not here.
 */
package com.elvania.and.pml.sub.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvania.and.pml.sub.db.handler.AppStateDBHandler;
import com.elvania.and.pml.sub.db.handler.AttendanceReportDBHandler;
import com.elvania.and.pml.sub.db.handler.AttendanceSummaryDBHandler;
import com.elvania.and.pml.sub.db.handler.CameraDBHandler;
import com.elvania.and.pml.sub.db.handler.CapturedImageDBHandler;
import com.elvania.and.pml.sub.db.handler.CarrierProfileDBHandler;
import com.elvania.and.pml.sub.db.handler.CommonConfigDBHandler;
import com.elvania.and.pml.sub.db.handler.CommunicationDBHandler;
import com.elvania.and.pml.sub.db.handler.DivisionDBHandler;
import com.elvania.and.pml.sub.db.handler.DocumentProfileDBHandler;
import com.elvania.and.pml.sub.db.handler.DriverDBHandler;
import com.elvania.and.pml.sub.db.handler.FileDBHandler;
import com.elvania.and.pml.sub.db.handler.FuelSlipDBHandler;
import com.elvania.and.pml.sub.db.handler.ImageReportDBHandler;
import com.elvania.and.pml.sub.db.handler.PersonDBHandler;
import com.elvania.and.pml.sub.db.handler.PersonDetailDBHandler;
import com.elvania.and.pml.sub.db.handler.ProductCodeValueDBHandler;
import com.elvania.and.pml.sub.db.handler.RefLocationDBHandler;
import com.elvania.and.pml.sub.db.handler.RouteInfoDBHandler;
import com.elvania.and.pml.sub.db.handler.RouteLocationDBHandler;
import com.elvania.and.pml.sub.db.handler.ServerURLDBHandler;
import com.elvania.and.pml.sub.db.handler.SubCodeValueMasterDBHandler;
import com.elvania.and.pml.sub.db.handler.SubscriberConfigDBHandler;
import com.elvania.and.pml.sub.db.handler.SubscriberLocationDBHandler;
import com.elvania.and.pml.sub.db.handler.SubscriptionDBHandler;
import com.elvania.and.pml.sub.db.handler.TicketDBHandler;
import com.elvania.and.pml.sub.db.handler.TripReportDBHandler;
import com.elvania.and.pml.sub.db.handler.TripScheduleDBHandler;
import com.elvania.and.pml.sub.db.handler.TripSummaryDBHandler;
import com.elvania.and.pml.sub.db.handler.VehicleDBHandler;
import com.elvania.and.pml.sub.db.handler.VehicleMeterReadingDBHandler;

public class PMLAppDataBase extends SQLiteOpenHelper{
	
	    /**
	     * File name of the database; changing it makes the helper open a different file, which
	     * starts empty and goes through onCreate.
	     */
	    private static final String DATABASE_NAME = "pmldb";  
	    
	    /**
	     * Raising this makes the next open call onUpgrade with the stored version as oldVersion
	     * and this value as newVersion; setting it below a stored version makes the default
	     * onDowngrade of SQLiteOpenHelper throw, so the open fails.
	     */
	    private static final int DATABASE_VERSION = 84;
	    
		/**
		 * Kept only to construct the handlers in the two callbacks below.
		 */
		Context context;
	     
		/**
		 * The constructor does not open the file; that happens on the first getReadableDatabase or
		 * getWritableDatabase call, as PMLAppDBUtil does.
		 */
		public PMLAppDataBase(Context context) {
		    super(context, DATABASE_NAME, null, DATABASE_VERSION);
		    this.context = context;
		}
	
	
		/**
		 * Called once, when the file has no schema yet; SQLiteOpenHelper runs it inside a
		 * transaction and records DATABASE_VERSION only after it returns without throwing. Each
		 * handler runs its own onCreate on the shared connection in the listed order, so a handler
		 * whose statements need another handler's tables must stay below it.
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {
			// Each handler is a new instance used for this one call and not kept afterwards.
			new AppStateDBHandler(context).onCreate(database);			
			new CommonConfigDBHandler(context).onCreate(database);
			new CommunicationDBHandler(context).onCreate(database);
			new FileDBHandler(context).onCreate(database);			
			new PersonDBHandler(context).onCreate(database);
			new PersonDetailDBHandler(context).onCreate(database);
			new ProductCodeValueDBHandler(context).onCreate(database);
			new RouteInfoDBHandler(context).onCreate(database);			
			new RouteLocationDBHandler(context).onCreate(database);			
			new ServerURLDBHandler(context).onCreate(database);
			new TripScheduleDBHandler(context).onCreate(database);
			new AttendanceReportDBHandler(context).onCreate(database);
			new CapturedImageDBHandler(context).onCreate(database);			
			new CarrierProfileDBHandler(context).onCreate(database);			
			new ImageReportDBHandler(context).onCreate(database);			
			new SubCodeValueMasterDBHandler(context).onCreate(database);
			new SubscriberConfigDBHandler(context).onCreate(database);
			new SubscriberLocationDBHandler(context).onCreate(database);
			new TripReportDBHandler(context).onCreate(database);
			new TripSummaryDBHandler(context).onCreate(database);
			new DivisionDBHandler(context).onCreate(database);
			new SubscriptionDBHandler(context).onCreate(database);
			new AttendanceSummaryDBHandler(context).onCreate(database);
			new VehicleDBHandler(context).onCreate(database);
			new DriverDBHandler(context).onCreate(database);
			new DocumentProfileDBHandler(context).onCreate(database);
			new CameraDBHandler(context).onCreate(database);
			new TicketDBHandler(context).onCreate(database);
			new VehicleMeterReadingDBHandler(context).onCreate(database);
			new FuelSlipDBHandler(context).onCreate(database);			
			new RefLocationDBHandler(context).onCreate(database);
		}
	
		/**
		 * Called with the stored and current versions, for example oldVersion 80 and newVersion 84
		 * on a device last opened at version 80. Every handler receives both numbers unchanged and
		 * decides for itself which of its steps to run, all inside one transaction, after which 84
		 * is recorded. This method filters nothing itself: all 31 handlers are called whatever the
		 * versions are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			new AppStateDBHandler(context).onUpgrade(database, oldVersion, newVersion);			
			new CommonConfigDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new CommunicationDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new FileDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new PersonDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new PersonDetailDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new ProductCodeValueDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new RouteInfoDBHandler(context).onUpgrade(database, oldVersion, newVersion);			
			new RouteLocationDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new ServerURLDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new TripScheduleDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new AttendanceReportDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new CapturedImageDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new CarrierProfileDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new ImageReportDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new SubCodeValueMasterDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new SubscriberConfigDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new SubscriberLocationDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new TripReportDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new TripSummaryDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new DivisionDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new SubscriptionDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new AttendanceSummaryDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new VehicleDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new DriverDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new DocumentProfileDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new CameraDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new TicketDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new VehicleMeterReadingDBHandler(context).onUpgrade(database, oldVersion, newVersion);
			new FuelSlipDBHandler(context).onUpgrade(database, oldVersion, newVersion);			
			new RefLocationDBHandler(context).onUpgrade(database, oldVersion, newVersion);
		}
	 
}
