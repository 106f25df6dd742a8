/*
 * Lists the trips that TripReportService returns from the app database for the "fromTime" and
 * "toTime" intent extras, as an expandable list with one group per trip and the same report
 * entries in each group. Tapping an entry stores the trip id in selectedTripId and starts one of
 * four inner tasks. Each task fetches from the server only when a local check says it must, then
 * opens the matching report screen or shows a toast. The list is rebuilt on every resume, and
 * leaving with trips loaded may show the rate-us dialog instead of going back.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.vo.TripData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppFeatureUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.TripReportService;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TripReportActivity extends PMLCommonActivity{


	/**
	 * These labels are shown as the entries and also compared in the child-click handler, trailing
	 * spaces included, so changing one changes which task a tap starts.
	 */
	private static final String STR_LOCATION_REPORT 	= "Location Report ";
	private static final String STR_ATTENDANCE_REPORT	= "Attendance Report ";
	private static final String STR_SUMMERY_REPORT 		= "Summary Report ";
	private static final String STR_IMAGE_REPORT 		= "Captured Photos ";
	private static final String LIST_STATE = "listState";


	private List<String> listDataHeader;
	private HashMap<String, List<String>> listDataChild;
	/**
	 * One child list is shared by every group; prepareListData clears and refills it in place, so
	 * all groups and the click handler see the same entries.
	 */
	private List<String> listChild = new ArrayList<String>();
	private ExpandableListView expListView;
	private TripExpandableListAdapter listAdapter;
	/**
	 * Report window read from the launching intent in onCreate, 0 when an extra is absent, and
	 * passed on unchanged to the location report.
	 */
	private long startTime = 0, endTime=0;
	private ArrayList<TripData> tripListFromDB = null;
	/**
	 * Trip chosen by the last child click; the inner tasks read it both when they run and when
	 * they finish, so a second click before a task completes changes the trip it opens.
	 */
	private int selectedTripId = 0;
	/**
	 * Expanded and scroll state of the list, filled by onRestoreInstanceState or
	 * onSaveInstanceState and reapplied at the end of prepareListData.
	 */
	private Parcelable mListState = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTime = getIntent().getLongExtra("fromTime", 0);
		endTime = getIntent().getLongExtra("toTime", 0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        mListState = state.getParcelable(LIST_STATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
         // Takes the state from the live list so that the next prepareListData returns to the same
         // expanded group.
         mListState = expListView.onSaveInstanceState();
        state.putParcelable(LIST_STATE, mListState);
    }

	@Override
	public void onBackPressed() {
		try {
			// With no trips loaded the back press goes straight through; the dialog is only
			// considered when the list has entries.
			if(tripListFromDB.size() > 0) {
				long rateUsTime = SharedPreferenceUtil.getLong(getApplicationContext(), "rateUsTime");
				//Rate us every after 2 days.
				boolean canShowRateUsDialog = true;
				if(rateUsTime != 0) {
					long diff = new Date().getTime() - rateUsTime;
					// 86400000 ms is one day, so the window is two days. A time stored one day ago
					// gives a diff inside the window and suppresses the dialog, as does -1, which
					// No Thanks stores.
					long rateUsInterval = AndroidAppUtil.getTime(2, UNIT_DAY);
					if(rateUsTime == -1L || diff <= rateUsInterval) {
						canShowRateUsDialog = false;
					}
				}

				// When the dialog is shown, super.onBackPressed is not called, so the activity
				// stays open behind it.
				if(canShowRateUsDialog) {
					RateUsDialog rateUsDialog = new RateUsDialog(this);
					rateUsDialog.showDialog();
				} else 
					super.onBackPressed();
			} else 	
				super.onBackPressed();
		} catch (Throwable e) {
		}
	}


    @Override
	protected void onResume() {
		super.onResume();
		try {
			// Layout and listeners are set up here rather than in onCreate, so each return to the
			// screen reloads the trips and rebuilds the adapter.
			setContentView(R.layout.trip_list_layout);
			setToolbar(true, AndroidAppUtil.getString(this, R.string.lblMenuTripReport));

			expListView = (ExpandableListView) findViewById(R.id.listViewExpandbleTrip);
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// Because every group shares listChild, the child position alone picks the
					// report type, and the group position picks the trip in tripListFromDB, whose
					// order matches the headers.
					String str = listChild.get(childPosition);
					if(STR_SUMMERY_REPORT.equalsIgnoreCase(str)) {
						selectedTripId=tripListFromDB.get(groupPosition).getTripId();
						new TripSummaryReportSyncTask(TripReportActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if(STR_LOCATION_REPORT.equalsIgnoreCase(str)) {
						selectedTripId=tripListFromDB.get(groupPosition).getTripId();
						new LocationReportSyncTask(TripReportActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if(STR_IMAGE_REPORT.equalsIgnoreCase(str)) {
						selectedTripId=tripListFromDB.get(groupPosition).getTripId();
						new ImageReportSyncTask(TripReportActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if(STR_ATTENDANCE_REPORT.equalsIgnoreCase(str)) {
						selectedTripId=tripListFromDB.get(groupPosition).getTripId();
						new AttendanceReportSyncTask(TripReportActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					return true;
				}
			});

			prepareListData();
		} catch (Throwable e) {
			AppLoggingUtility.logError(getApplicationContext(), "TripReportActivity:onResume()"+e.getMessage());
		}

	}

	public void prepareListData() {
		// Business type "GN" reduces the entries to the location report alone; otherwise the
		// summary and attendance entries are added, and the photo entry depends on the feature
		// flag and the role.
		boolean isGnBusiness = "GN".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getEtsBusinessType());

		tripListFromDB = new TripReportService(getApplicationContext()).getTripRecordsInAppDb(startTime, endTime);
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		List<Integer> idleList = new ArrayList<>();

		tripListFromDB.forEach(t->{
			// 1 marks a trip whose end time is still 0 and 0 marks a finished one; this list runs
			// index for index alongside the headers for the adapter.
			idleList.add((t.getEndTime() == 0) ? 1 : 0);
			listDataHeader.add(t.getTripTag());
		});
		listChild.clear();
		if(!isGnBusiness) {
			listChild.add(STR_SUMMERY_REPORT);
		}
		listChild.add(STR_LOCATION_REPORT);
		// Photos appear only for non-GN subscribers with image capture enabled who are admins or
		// have the show-photos flag "Y". Example: non-GN, feature on, admin gives Summary,
		// Location, Captured Photos, Attendance.
		if (!isGnBusiness && AppFeatureUtil.featureEnabled_ImageCapture(this)
				&&(AndroidAppUtil.isAdmin(PMLAppCache.getSubscriberConfig(context))
						|| "Y".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getShowPhotosToSub()))) {
			listChild.add(STR_IMAGE_REPORT);
		}
		if(!isGnBusiness) {
			listChild.add(STR_ATTENDANCE_REPORT);
		}
		// Headers are trip tags used as map keys; two trips with the same tag share one key, which
		// still maps to the same shared list.
		for (int i = 0; i < listDataHeader.size(); i++) {
			listDataChild.put(listDataHeader.get(i), listChild);
		}
		listAdapter = new TripExpandableListAdapter(this, listDataHeader, listDataChild, idleList);
		expListView.setAdapter(listAdapter);
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// The group count is read once, when the listener is created right after the adapter
			// for this load is set.
			int len = listAdapter.getGroupCount();
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing every other group keeps at most one trip open at a time.
				for(int i=0; i<len; i++) {
					if(i != groupPosition) {
						expListView.collapseGroup(i);
					}
				}	
			}
		});

		// A saved state takes precedence over the default of opening the first trip.
		if(mListState != null) {
            expListView.onRestoreInstanceState(mListState);
		} else
			expListView.expandGroup(0);
	}

	/**
	 * Summary task: the server is asked only when isLiveTripSummaryPresentInDB is false, and an
	 * ApplicationException from either call marks failure.
	 */
	public class TripSummaryReportSyncTask extends PMLCommonTask {

		boolean success = false;
		public TripSummaryReportSyncTask(AppCompatActivity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(!new TripReportService(context).isLiveTripSummaryPresentInDB(selectedTripId)) {
					new TripReportService(context).getTripSummaryReportFromServer(selectedTripId);
				}
				success = true;
			} catch (ApplicationException e) {
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(success){
				// A successful fetch can still leave no summary stored, so the stored record is
				// checked again before TripSummaryActivity is opened with the trip id.
				if(new TripReportService(context).isTripSummaryPresentInDB(selectedTripId)){
					Intent intent = new Intent(getApplicationContext(), TripSummaryActivity.class);
					intent.putExtra("tripId", selectedTripId);
					startActivity(intent);
				} else {
					AndroidAppUtil.showToast(actContext, "Trip Report is not available.");
				}
			} else {
				// Only an ApplicationException leads here; other exceptions are not caught in
				// doInBackground.
				AndroidAppUtil.showToast(getApplicationContext(), "Error occured.");
			}

		}
	}

	/**
	 * Attendance task: same pattern as the summary task, using the attendance checks and
	 * TripAttendanceListActivity.
	 */
	public class AttendanceReportSyncTask extends PMLCommonTask {

		boolean success = false;
		public AttendanceReportSyncTask(AppCompatActivity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(!new TripReportService(context).isTripLiveAndAttendancePresentInAppDB(selectedTripId)) {
					new TripReportService(context).getTripAttendanceFromServer(selectedTripId);
				}
				success = true;
			} catch (ApplicationException e) {
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(success){
				if(new TripReportService(context).isTripAttendancePresentInAppDB(selectedTripId)){
					Intent intent = new Intent(getApplicationContext(), TripAttendanceListActivity.class);
					intent.putExtra("tripId", selectedTripId);
					startActivity(intent);
				} else {
					AndroidAppUtil.showToast(actContext, "Attendance report is not available.");
				}
			} else {
				AndroidAppUtil.showToast(getApplicationContext(), "Error occured.");
			}

		}
	}

	public class ImageReportSyncTask extends PMLCommonTask {

		boolean success = false;
		public ImageReportSyncTask(AppCompatActivity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(!new TripReportService(context).isTripLiveAndImagesPresentInAppDB(selectedTripId)) {
					new TripReportService(context).getTripImagesFromServer(selectedTripId);
				}

				success = true;
			} catch (ApplicationException e) {
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(success){
				if(new TripReportService(context).isTripImagesPresentInAppDB(selectedTripId)){
					Intent intent = new Intent(context, TripImageListActivity.class);
					intent.putExtra("tripId", selectedTripId);
					// Besides the trip id, the image list screen receives "TRIP_REPORT" as its
					// report type.
					intent.putExtra("reportType", "TRIP_REPORT");
					startActivity(intent);
				} else {
					AndroidAppUtil.showToast(actContext, "Image report is not availble.");
				}
			} else {
				AndroidAppUtil.showToast(getApplicationContext(), "Error occured.");
			}

		}
	}

	/**
	 * Location task: fetches both location and attendance when their live checks are false, so a
	 * failure in either call shows the error toast even if the location data arrived.
	 */
	public class LocationReportSyncTask extends PMLCommonTask {

		boolean success = false;
		public LocationReportSyncTask(AppCompatActivity activity) {
			super(activity, true);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(!new TripReportService(context).isTripLiveAndLocationPresentInAppDB(selectedTripId)) {
					new TripReportService(getApplicationContext()).getTripLocationFromServer(selectedTripId);
				}

				if(!new TripReportService(context).isTripLiveAndAttendancePresentInAppDB(selectedTripId)) {
					new TripReportService(context).getTripAttendanceFromServer(selectedTripId);
				}
				success = true;
			} catch (ApplicationException e) {
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(success){
				// Only location data decides whether the report opens; it gets the trip flag, the
				// trip id and the same time window this screen was opened with.
				if(new TripReportService(context).isTripLocationPresentInAppDB(selectedTripId)){
					Intent intent = new Intent(TripReportActivity.this, LocationReportActivity.class);
					intent.putExtra("isTrip", 1);
					intent.putExtra("tripId", selectedTripId);
					intent.putExtra("fromTime", startTime);
					intent.putExtra("toTime", endTime);
					startActivity(intent);
				} else {
					AndroidAppUtil.showToast(actContext, "Location report is not available.");
				}
			} else {
				AndroidAppUtil.showToast(getApplicationContext(), "Error occured.");
			}

		}
	}
}
