/*
 * Shows one trip's summary. On every resume it reads the "tripId" extra, loads the summary record
 * from the app database through TripReportService and fills eight label/value rows of the layout
 * set in onCreate. Each row is either shown with its value or hidden as a whole. A missing record
 * leaves the layout as it is and shows a toast, and the options menu is suppressed.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.elvania.and.common.vo.TripSummaryData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.service.TripReportService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class TripSummaryActivity extends PMLCommonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_summary_layout);
		setToolbar(true, "SUMMARY REPORT");
	}
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Sets each given view to VISIBLE. The layout is inflated only once in onCreate, so views
	 * hidden on an earlier resume stay GONE, and a row must be made visible again when its value
	 * is now present.
	 */
	private void showViews(int... ids){
		for(int id : ids){
			findViewById(id).setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume so the fields reflect the stored record after returning to this
		// screen.
		setValueOnTextView();

	}

	private void setValueOnTextView(){
		// If the extra is missing, 0 is used, and the summary lookup then decides whether anything
		// is found.
		int selectedTripId = getIntent().getIntExtra("tripId", 0);
		TripReportService tripReportService = new TripReportService(context);
		TripSummaryData summaryReport = tripReportService.getTripSummaryRecordsInAppDb(selectedTripId);

		// A null record means nothing is stored for this id, and every row keeps its layout
		// visibility.
		if(summaryReport != null) {
			TextView driverNameTextView = findViewById(R.id.driverNameTextView);
			TextView busOrVanNameTextView = findViewById(R.id.busOrVanNameTextView);
			TextView routeNameTextView = findViewById(R.id.routeNameTextView);
			TextView startTimeTextView = findViewById(R.id.startTimeTextView);
			TextView endTimeTextView = findViewById(R.id.endTimeTextView);
			TextView durationTextView = findViewById(R.id.durationTextView);

			TextView maidNameTextView = findViewById(R.id.maidNameTextView);
			TextView attendanceNameTextView = findViewById(R.id.attendanceNameTextView);
			TextView maidNameText = findViewById(R.id.maidName);
			TextView attendanceNameText = findViewById(R.id.attendanceName);
			TableRow maidRow = findViewById(R.id.maidNameTableRow);
			TableRow attendanceRow = findViewById(R.id.attendanceNameTableRow);

			// Each of the six fields from here on is shown only when it is not null and not the
			// literal text "null" in any letter case. Otherwise its label, value and table row are
			// all set to GONE, so the table closes up without gaps.
			if(summaryReport.getDriverName() != null && !summaryReport.getDriverName().equalsIgnoreCase("null")){
				driverNameTextView.setText(summaryReport.getDriverName());
				showViews(R.id.driverNameTextView, R.id.driverName, R.id.driverNameRow);
			} else {
				TextView driverNameText = findViewById(R.id.driverName);
				driverNameText.setVisibility(View.GONE);
				driverNameTextView.setVisibility(View.GONE);
				TableRow driverRow = findViewById(R.id.driverNameRow);
				driverRow.setVisibility(View.GONE);
			}

			if(summaryReport.getVehicleName() != null && !summaryReport.getVehicleName().equalsIgnoreCase("null")){
				busOrVanNameTextView.setText(summaryReport.getVehicleName());
				showViews(R.id.busOrVanNameTextView, R.id.busOrVanName, R.id.busOrVanRow);
			} else {
				busOrVanNameTextView.setVisibility(View.GONE);
				TextView busOrVanNameText = findViewById(R.id.busOrVanName);
				busOrVanNameText.setVisibility(View.GONE);
				TableRow busRow = findViewById(R.id.busOrVanRow);
				busRow.setVisibility(View.GONE);
			}

			if(summaryReport.getRouteName() != null && !summaryReport.getRouteName().equalsIgnoreCase("null")){
				routeNameTextView.setText(summaryReport.getRouteName());
				showViews(R.id.routeNameTextView, R.id.routeName, R.id.routeRow);
			} else {
				routeNameTextView.setVisibility(View.GONE);
				TextView routeNameText = findViewById(R.id.routeName);
				routeNameText.setVisibility(View.GONE);
				TableRow routeRow = findViewById(R.id.routeRow);
				routeRow.setVisibility(View.GONE);
			}

			// Start, end and duration are displayed as the strings stored in the record, with no
			// formatting here.
			if(summaryReport.getStartTime() != null && !summaryReport.getStartTime().equalsIgnoreCase("null")){
				startTimeTextView.setText(summaryReport.getStartTime());
				showViews(R.id.startTimeTextView, R.id.startTime, R.id.startTimeRow);
			} else {
				startTimeTextView.setVisibility(View.GONE);
				TextView startTimeText = findViewById(R.id.startTime);
				startTimeText.setVisibility(View.GONE);
				TableRow startTimeRow = findViewById(R.id.startTimeRow);
				startTimeRow.setVisibility(View.GONE);
			}

			if(summaryReport.getEndTime() != null && !summaryReport.getEndTime().equalsIgnoreCase("null")){
				endTimeTextView.setText(summaryReport.getEndTime());
				showViews(R.id.endTimeTextView, R.id.endTime, R.id.endTimeRow);
			} else {
				endTimeTextView.setVisibility(View.GONE);
				TextView endTimeText = findViewById(R.id.endTime);
				endTimeText.setVisibility(View.GONE);
				TableRow endTimeRow = findViewById(R.id.endTimeRow);
				endTimeRow.setVisibility(View.GONE);
			}

			if(summaryReport.getDuration() != null && !summaryReport.getDuration().equalsIgnoreCase("null")){
				durationTextView.setText(summaryReport.getDuration());
				showViews(R.id.durationTextView, R.id.duration, R.id.durationRow);
			} else {
				durationTextView.setVisibility(View.GONE);
				TextView durationText = findViewById(R.id.duration);
				durationText.setVisibility(View.GONE);
				TableRow durationRow = findViewById(R.id.durationRow);
				durationRow.setVisibility(View.GONE);
			}

			// Maid and attendant names also hide their rows when blank or a lone "-", so "-" is
			// never shown as a name.
			if(AppUtil.isNotBlank(summaryReport.getMaidName()) && !summaryReport.getMaidName().equalsIgnoreCase("null") && !summaryReport.getMaidName().equalsIgnoreCase("-")){
				maidNameTextView.setText(summaryReport.getMaidName());
				showViews(R.id.maidNameTextView, R.id.maidName, R.id.maidNameTableRow);
			} else {
				maidNameTextView.setVisibility(View.GONE);
				maidNameText.setVisibility(View.GONE);
				maidRow.setVisibility(View.GONE);
			}

			if(AppUtil.isNotBlank(summaryReport.getAttendantName()) && !summaryReport.getAttendantName().equalsIgnoreCase("null") && !summaryReport.getAttendantName().equalsIgnoreCase("-")){
				attendanceNameTextView.setText(summaryReport.getAttendantName());
				showViews(R.id.attendanceNameTextView, R.id.attendanceName, R.id.attendanceNameTableRow);
			} else {
				attendanceNameTextView.setVisibility(View.GONE);
				attendanceNameText.setVisibility(View.GONE);
				attendanceRow.setVisibility(View.GONE);
			}
		
		} else{
			AndroidAppUtil.showToast(context, "data not avaible");
		}
		
	}

}
