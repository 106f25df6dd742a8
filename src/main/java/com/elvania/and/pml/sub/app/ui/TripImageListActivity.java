package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;

/**
 * The photo grid of CommonPhotoActivity for one trip ("tripId", reportType TRIP_REPORT) or for the
 * captured images of a time range ("startTime"/"endTime", reportType CAPTURE_IMAGE_REPORT).
 */
public class TripImageListActivity extends CommonPhotoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reportType = getIntent().getStringExtra("reportType");
		if (TRIP_REPORT.equals(reportType)) {
			tripId = getIntent().getIntExtra("tripId", 0);
		} else {
			startTime = getIntent().getLongExtra("startTime", 0);
			endTime = getIntent().getLongExtra("endTime", 0);
		}
		renderLayout();
	}
}
