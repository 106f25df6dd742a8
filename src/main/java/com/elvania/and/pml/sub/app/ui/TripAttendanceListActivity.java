package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.elvania.and.pml.sub.service.TripReportService;
import com.elvania.pml.user.ui.R;

/**
 * Attendance events of the trip in the "tripId" extra, as stored in the app database by the
 * attendance report request.
 */
public class TripAttendanceListActivity extends PMLCommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_attendance_list_activity);
		setToolbar(true, "Attendance Report");

		int tripId = getIntent().getIntExtra("tripId", 0);
		ListView listView = (ListView) findViewById(R.id.listViewAttendance);
		listView.setAdapter(new TripAttendanceAdapter(this, new TripReportService(getApplicationContext()).getAttendanceDataFromAppDBForTrip(tripId)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
