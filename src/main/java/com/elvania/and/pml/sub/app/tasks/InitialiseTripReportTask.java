/*
 * Prepares the trip report for a time range. It deletes locally stored trips that have no end
 * time, fetches trip data from the server for the selected filter, and opens TripReportActivity if
 * any trips then exist locally. The filter id is looked up in the constructor from the spinner
 * type and value, so that read runs on the thread that creates the task. onPostExecute re-reads
 * the local trips instead of relying on status alone.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.TripData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.app.ui.TripReportActivity;
import com.elvania.and.pml.sub.service.CodeTypeCodeValueService;
import com.elvania.and.pml.sub.service.TripReportService;

import java.util.ArrayList;

public class InitialiseTripReportTask extends PMLCommonTask {

	long startTime;
	long endTime;
	String selectedSpinnerType;
	String selectedSpinnerValue;
	String id;

	public InitialiseTripReportTask(AppCompatActivity context, long startTime, long endTime, String selectedSpinnerType, String selectedSpinnerValue) {
		super(context, true);
		this.startTime = startTime;
		this.endTime = endTime;
		this.selectedSpinnerType = selectedSpinnerType;
		this.selectedSpinnerValue = selectedSpinnerValue;
		// Resolves the selected spinner type and value to an id once; doInBackground later passes
		// that id to getTripDataFromServer.
		CodeTypeCodeValueService ctCvService = new CodeTypeCodeValueService(context);
		id = ctCvService.getIdFromAppDB(String.valueOf(selectedSpinnerType), selectedSpinnerValue);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
			ArrayList<TripData> tripList = new TripReportService(actContext).getTripRecordsInAppDb(startTime, endTime);
			TripData tempTrip;
			for(int i=0; i<tripList.size(); i++){
				tempTrip = tripList.get(i);
				// A trip whose endTime is zero or less counts as unfinished, and its attendance,
				// image, location and summary rows are deleted. For example, a trip with endTime 0
				// is purged, while one with a positive endTime is kept.
				if(tempTrip.getEndTime()<=0){
					// A fresh TripReportService is created for each delete, and 0L is passed as
					// the second argument to all four deletes.
					TripReportService tripService = new TripReportService(actContext);
					tripService.deleteTripAttendanceData(tempTrip.getTripId(), 0L);
					tripService = new TripReportService(actContext);
					tripService.deleteTripImageDB(tempTrip.getTripId(), 0L);
					tripService = new TripReportService(actContext);
					tripService.deleteTripLocationData(tempTrip.getTripId(), 0L);
					tripService = new TripReportService(actContext);
					tripService.deleteTripSummaryFromDB(tempTrip.getTripId(), 0L);
				}
			}
			// The server fetch runs after the purge, and any Throwable from either step sets
			// status to 2.
			new TripReportService(actContext).getTripDataFromServer(startTime, endTime, id, selectedSpinnerType);
			status = 1;
		} catch(Throwable t){
			status = 2;
		}
		return null;
	}

	@Override
	  protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		ArrayList<TripData> tripList = new TripReportService(actContext).getTripRecordsInAppDb(startTime, endTime);
		// The empty check runs before status is read, so with no local trips the user sees "No
		// trip available." even when the server fetch failed.
		if(tripList.size() <= 0){
			AndroidAppUtil.showToast(actContext, "No trip available.");
			return;
		}
		if(status == 1){
			if(tripList.size() > 0){
				Intent intent = new Intent(actContext, TripReportActivity.class);
				intent.putExtra("fromTime", startTime);
				intent.putExtra("toTime", endTime);
				// The same time range is passed on, so the report activity can show the trips in
				// this window.
				actContext.startActivity(intent);
			} else{
				AndroidAppUtil.showToast(actContext, "No trip available.");
			}
			
		} else{
			AndroidAppUtil.showToast(actContext, "Error occured while getting trip list from server.");
		}
	}
}
