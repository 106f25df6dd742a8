package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.elvania.pml.user.ui.R;

/**
 * Shows the distance figure of the distance report (the "distance" extra) as the server sent it.
 */
public class DistanceReportActivity extends PMLCommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_report_activity);
		setToolbar(true, "Distance Report");
		((TextView) findViewById(R.id.tvDistance)).setText(getIntent().getStringExtra("distance"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
