/*
 * Collects a date range and one filter value (a person, vehicle or carrier code) for the report
 * named by the "reportType" intent extra, then starts the matching background task. onCreate sets
 * default times and builds the visible spinners. The date popup and the spinner listener then
 * update the shared fields fromTime, toTime, selectedSpinnerType and selectedSpinnerValue.
 * onShowReportButtonClick checks those fields and starts one of the inner tasks or
 * InitialiseTripReportTask, each of which reads them. The location task, once its server request
 * succeeds, calls navigateToReportActivity to read the local store and open the report screen.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.ImageData;
import com.elvania.and.common.vo.LocationData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.InitialiseTripReportTask;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.CodeTypeCodeValueService;
import com.elvania.and.pml.sub.service.ImageService;
import com.elvania.and.pml.sub.service.SubscriberLocationService;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportParametersActivity extends PMLCommonActivity implements AdapterView.OnItemSelectedListener {

	public static final String CLASS_ID = "LocationReportParametersActivity";
	/**
	 * Keys passed as the caller or type argument to choose start-of-day or end-of-day handling;
	 * they are compared case-insensitively, and any value other than "F" is treated as the end of
	 * day.
	 */
	private static final String FROM_DATE = "F";
	private static final String TO_DATE = "T";

	/**
	 * Set only from the intent extra; it stays null when the extra is absent, and
	 * onShowReportButtonClick then falls through to the location task.
	 */
	private String reportType = null;

	private AppGenericData subscriberData = null;
	/**
	 * Epoch milliseconds of the chosen range; both stay zero until onCreate calls
	 * loadDefaultDates.
	 */
	private long fromTime = 0;
	private long toTime = 0;

	/**
	 * The code list named by selectedSpinnerType and the text chosen in that spinner; they stay
	 * null and 0 until a spinner reports a selection.
	 */
	private String selectedSpinnerValue = null;
	private int selectedSpinnerType = 0;

	/**
	 * Holds the layout of the most recent date popup; each call to getDateTimeFromUser replaces
	 * it.
	 */
	private View dateSelectionPopupLayout = null;

	/**
	 * The single-date reports hide the to-date row, and getDateTimeFromUser checks that hidden row
	 * to keep toTime at the end of the picked day. A TRIP_REPORT for a "SUB" user needs no filter,
	 * so all three spinners are hidden and no listener is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_parameters_layout);
		setToolbar(true, "REPORT OPTIONS");

		if (getIntent().hasExtra("reportType")) {
			reportType = getIntent().getStringExtra("reportType");
		}

		subscriberData = PMLAppCache.getSubscriberConfig(context);
		if ("LOCATION_REPORT".equals(reportType) || "CAPTURE_IMAGE_REPORT".equals(reportType)) {
			((TextView) findViewById(R.id.fromDateTextView)).setText("Select Date");
			((TextView) findViewById(R.id.toDateTextView)).setVisibility(View.GONE);
			findViewById(R.id.toDate).setVisibility(View.GONE);
		}
		loadDefaultDates();

		if ("TRIP_REPORT".equals(reportType) && "SUB".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUserType())) {
			findViewById(R.id.layoutDriverSpinner).setVisibility(View.GONE);
			findViewById(R.id.layoutVehSpinner).setVisibility(View.GONE);
			findViewById(R.id.layoutCarSpinner).setVisibility(View.GONE);

		} else {
			populateAllDropdown();
			setSpinnerListeners();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets the default range to today from 00:01 to 23:59. It builds fresh calendars through
	 * getDateTime, so the text shown and the stored millisecond values agree.
	 */
	public void loadDefaultDates() {
		fromTime = getDateTime(FROM_DATE, Calendar.getInstance()).getTimeInMillis();
		((TextView) findViewById(R.id.fromDate)).setText(getDateTimeString(getDateTime(FROM_DATE, Calendar.getInstance()),
				subscriberData.getDateTimeFormat()));
		toTime = getDateTime(TO_DATE, Calendar.getInstance()).getTimeInMillis();
		((TextView) findViewById(R.id.toDate)).setText(getDateTimeString(getDateTime(TO_DATE, Calendar.getInstance()),
				subscriberData.getDateTimeFormat()));
	}

	/**
	 * Hides all three spinner rows first, then shows only those the organisation type, report type
	 * and admin/debug checks allow. Each adapter gets the "select value" placeholder at position
	 * 0, so the selection reset in onItemSelected can use index 0. A vehicle row, for example,
	 * appears for any TAXICAB, OFFC or SCHL organisation, whatever the report type.
	 */
	public void populateAllDropdown() {

		boolean isTaxic = "TAXICAB".equalsIgnoreCase(subscriberData.getOrganizationType());
		boolean isOffc = "OFFC".equalsIgnoreCase(subscriberData.getOrganizationType());
		boolean isSchl = "SCHL".equalsIgnoreCase(subscriberData.getOrganizationType());
		boolean isOnFld = "ONFLD".equalsIgnoreCase(subscriberData.getOrganizationType());

		boolean isDistanceReport = "DISTANCE_REPORT".equals(reportType);
		boolean isCaptureImageReport = "CAPTURE_IMAGE_REPORT".equals(reportType);
		boolean isTripReport = "TRIP_REPORT".equals(reportType);
		boolean isAdmin = AndroidAppUtil.isAdmin(subscriberData);

		findViewById(R.id.layoutCarSpinner).setVisibility(View.GONE);
		findViewById(R.id.layoutVehSpinner).setVisibility(View.GONE);
		findViewById(R.id.layoutDriverSpinner).setVisibility(View.GONE);

		CodeTypeCodeValueService codeTypeCodeValueService = new CodeTypeCodeValueService(context);
		// The carrier list appears only for distance or image reports, for admins, and only when
		// AndroidAppUtil.isDebug holds.
		if ((isDistanceReport || isCaptureImageReport) && isAdmin && AndroidAppUtil.isDebug(context)) {
			findViewById(R.id.layoutCarSpinner).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.carrierCodeTextView)).setText(R.string.carrierCode);
			ArrayList<String> spinnerArray = codeTypeCodeValueService
					.getCodeValueFromAppDB(String.valueOf(CodeTypeConstants.CARRIER_CODES));

			Spinner spinner = (Spinner) findViewById(R.id.carrierCodeSpinner);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_row, spinnerArray);
			spinnerArrayAdapter.insert(AndroidAppUtil.getString(this, R.string.selectValue), 0);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row);
			spinner.setAdapter(spinnerArrayAdapter);
		}

		if (isOnFld) {
			findViewById(R.id.layoutDriverSpinner).setVisibility(View.VISIBLE);
			ArrayList<String> spinnerArray = codeTypeCodeValueService
					.getCodeValueFromAppDB(String.valueOf(CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE));

			Spinner spinner = (Spinner) findViewById(R.id.driverNameSpinner);
			((TextView) findViewById(R.id.driverNameTextView)).setText("Person Name");
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_row, spinnerArray);
			spinnerArrayAdapter.insert(AndroidAppUtil.getString(this, R.string.selectValue), 0);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row);
			spinner.setAdapter(spinnerArrayAdapter);
		}

		if (isTaxic || isOffc || isSchl || isDistanceReport || isCaptureImageReport || isTripReport) {
			findViewById(R.id.layoutVehSpinner).setVisibility(View.VISIBLE);
			ArrayList<String> spinnerArray = codeTypeCodeValueService
					.getCodeValueFromAppDB(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE));

			Spinner spinner = (Spinner) findViewById(R.id.vehicleSpinner);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_row, spinnerArray);
			spinnerArrayAdapter.insert(AndroidAppUtil.getString(this, R.string.selectValue), 0);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row);
			spinner.setAdapter(spinnerArrayAdapter);
		}
	}

	/**
	 * Attaches this activity to all three spinners, hidden or not; onItemSelected tells them apart
	 * by view id.
	 */
	public void setSpinnerListeners() {
		Spinner driverNameSpinner = (Spinner) findViewById(R.id.driverNameSpinner);
		driverNameSpinner.setOnItemSelectedListener(this);
		Spinner vehicleRegistrationSpinner = (Spinner) findViewById(R.id.vehicleSpinner);
		vehicleRegistrationSpinner.setOnItemSelectedListener(this);
		Spinner carrierCodeSpinner = (Spinner) findViewById(R.id.carrierCodeSpinner);
		carrierCodeSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Detaches the listeners so that resetting the other spinners in onItemSelected does not fire
	 * the callback again and overwrite the value just chosen.
	 */
	public void clearSpinnerListeners() {
		Spinner driverNameSpinner = (Spinner) findViewById(R.id.driverNameSpinner);
		driverNameSpinner.setOnItemSelectedListener(null);
		Spinner vehicleRegistrationSpinner = (Spinner) findViewById(R.id.vehicleSpinner);
		vehicleRegistrationSpinner.setOnItemSelectedListener(null);
		Spinner carrierCodeSpinner = (Spinner) findViewById(R.id.carrierCodeSpinner);
		carrierCodeSpinner.setOnItemSelectedListener(null);
	}

	public void onFromDateClick(View view) {
		getDateTimeFromUser(FROM_DATE);
	}

	public void onToDateClick(View view) {
		getDateTimeFromUser(TO_DATE);
	}

	/**
	 * The span is checked first, then the order; LOCATION_REPORT skips the order check because it
	 * uses only fromTime. For example, 00:01 on day 1 to 23:59 on day 8 spans seven days and 23
	 * hours 58 minutes and is rejected when the limit returned by getTime is seven days.
	 */
	public void onShowReportButtonClick(View view) {
		if (toTime - fromTime > AndroidAppUtil.getTime(7, UNIT_DAY)) {
			new AndroidDialogUtil(context).customAlert("Please select date range within 7 days.", "IN");
			return;
		}
		if (toTime < fromTime && !"LOCATION_REPORT".equals(reportType)) {
			new AndroidDialogUtil(context).customAlert("Please select valid date range", "IN");
			return;
		} else {
			((Button) findViewById(R.id.showOnReportButton)).setEnabled(false);
			String selectValue = AndroidAppUtil.getString(this, R.string.selectValue);

			// A missing selection, or one left on the placeholder, is rejected unless this is a
			// TRIP_REPORT for a "SUB" user, whose spinners are hidden.
			if ((selectedSpinnerValue == null || selectValue.equalsIgnoreCase(selectedSpinnerValue))
					&& (!("TRIP_REPORT".equals(reportType) && "SUB"
							.equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUserType())))) {

				new AndroidDialogUtil(context).customAlert(AndroidAppUtil.getString(context, R.string.selectAnyParameter),
						"WA");
				((Button) findViewById(R.id.showOnReportButton)).setEnabled(true);
				return;
			}

			// Tasks run on the thread-pool executor, so the button is enabled again as soon as the
			// task is queued, not when it finishes.
			if ("DISTANCE_REPORT".equals(reportType)) {
				new DistanceReportAsyncTask(ReportParametersActivity.this, String.valueOf(selectedSpinnerType))
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if ("CAPTURE_IMAGE_REPORT".equals(reportType)) {
				new InitialiseCapturedPhotoAsyncTask(ReportParametersActivity.this, fromTime, toTime,
						String.valueOf(selectedSpinnerType)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if ("TRIP_REPORT".equals(reportType)) {
				new InitialiseTripReportTask(ReportParametersActivity.this, fromTime, toTime, String.valueOf(selectedSpinnerType),
						selectedSpinnerValue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LocationSyncTask(ReportParametersActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			((Button) findViewById(R.id.showOnReportButton)).setEnabled(true);
		}
	}

	/**
	 * Runs after LocationSyncTask succeeds and reads the location rows that request stored locally
	 * for the range and the filter id. The report screen's end time is 23:59 on the from-day,
	 * because a location report uses one date.
	 */
	public void navigateToReportActivity() {

		String id = new CodeTypeCodeValueService(context).getIdFromAppDB(String.valueOf(selectedSpinnerType), selectedSpinnerValue);
		ArrayList<LocationData> locationDataList = new SubscriberLocationService(context).getLocationDataFromAppDBForDuration(
				fromTime, toTime, id, String.valueOf(selectedSpinnerType));
		boolean dataAvailable = (locationDataList != null && locationDataList.size() > 0);

		if ("LOCATION_REPORT".equalsIgnoreCase(reportType)) {
			if (dataAvailable) {
				Intent intent = new Intent(context, LocationReportActivity.class);
				intent.putExtra("fromTime", fromTime);
				Calendar calToTime = Calendar.getInstance();
				calToTime.setTimeInMillis(fromTime);
				intent.putExtra("toTime", getDateTime(TO_DATE, calToTime).getTimeInMillis());
				intent.putExtra("id", id);
				intent.putExtra("type", String.valueOf(selectedSpinnerType));
				startActivity(intent);
			} else {
				new AndroidDialogUtil(context).customAlert(
						AndroidAppUtil.getString(context, R.string.locDataEmpty), "WA");
			}
		}
	}

	/**
	 * Opens a full-screen date picker preset to the current from or to time. On Set, the picked
	 * date gets the fixed time from getDateTime: 00:01 for the from side, 23:59 for the to side.
	 */
	public void getDateTimeFromUser(final String caller) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		dateSelectionPopupLayout = layoutInflater.inflate(R.layout.date_time_selector_layout,
				(ViewGroup) findViewById(R.id.outerLayout));
		final PopupWindow dateSelectionPopup = new PopupWindow(dateSelectionPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		dateSelectionPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		dateSelectionPopup.showAtLocation(dateSelectionPopupLayout, Gravity.CENTER, 0, 0);

		Calendar cal = Calendar.getInstance();
		if (caller.equalsIgnoreCase(FROM_DATE)) {
			cal.setTimeInMillis(fromTime);
			((TextView) findViewById(R.id.fromDate)).setText(((TextView) findViewById(R.id.fromDate)).getText());
		} else {
			cal.setTimeInMillis(toTime);
			((TextView) findViewById(R.id.toDate)).setText(((TextView) findViewById(R.id.toDate)).getText());
		}

		final DatePicker datePicker;
		int year;
		int month;
		int day;

		datePicker = (DatePicker) dateSelectionPopupLayout.findViewById(R.id.datePicker);
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		datePicker.updateDate(year, month, day);

		dateSelectionPopupLayout.findViewById(R.id.setButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				int day = datePicker.getDayOfMonth();
				int month = datePicker.getMonth();
				int year = datePicker.getYear();

				Calendar tempCal = Calendar.getInstance();
				tempCal.set(year, month, day);

				// Only the hour and minute of tempCal are used; the date comes straight from the
				// picker.
				tempCal = getDateTime(caller, tempCal);

				Calendar selectedDateTime = Calendar.getInstance();
				// This call keeps the seconds and milliseconds of the moment the calendar was
				// created, so stored times carry those too.
				selectedDateTime.set(year, month, day, tempCal.get(Calendar.HOUR_OF_DAY), tempCal.get(Calendar.MINUTE));

				String dateTimeString = getDateTimeString(selectedDateTime, subscriberData.getDateTimeFormat());

				if (caller.equalsIgnoreCase(FROM_DATE)) {
					((TextView) findViewById(R.id.fromDate)).setText(dateTimeString);
					fromTime = selectedDateTime.getTimeInMillis();
					// When the to-date row is hidden (a single-date report), toTime follows the
					// new from-day and becomes 23:59 on that day.
					if (findViewById(R.id.toDateTextView).getVisibility() == View.GONE) {
						toTime = getDateTime(TO_DATE, selectedDateTime).getTimeInMillis();
					}

				} else {
					((TextView) findViewById(R.id.toDate)).setText(dateTimeString);
					toTime = selectedDateTime.getTimeInMillis();
				}

				dateSelectionPopup.dismiss();
			}
		});
		((Button) dateSelectionPopupLayout.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateSelectionPopup.dismiss();
			}
		});
		dateSelectionPopup.update();
	}

	/**
	 * A format that is blank or the literal text "null" falls back to "dd/MM/yyyy HH:mm", so a
	 * default from-time prints as "dd/MM/yyyy 00:01".
	 */
	public String getDateTimeString(Calendar calendar, String dateTimeFormat) {

		if (dateTimeFormat.equalsIgnoreCase("null") || AppUtil.isBlank(dateTimeFormat)) {
			dateTimeFormat = "dd/MM/yyyy HH:mm";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
		return sdf.format(calendar.getTime());
	}

	/**
	 * Only one filter is active at a time: choosing in one spinner records its code type and text,
	 * then moves the other two back to the placeholder at index 0. If the user picks the
	 * placeholder itself, the stored value is that placeholder text, which the show button then
	 * rejects.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		Spinner driverNameSpinner = (Spinner) findViewById(R.id.driverNameSpinner);
		Spinner vehicleRegistrationSpinner = (Spinner) findViewById(R.id.vehicleSpinner);
		Spinner carrierCodeSpinner = (Spinner) findViewById(R.id.carrierCodeSpinner);

		if (parent.getId() == driverNameSpinner.getId()) {
			clearSpinnerListeners();
			selectedSpinnerType = CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE;
			selectedSpinnerValue = (String) parent.getItemAtPosition(position);
			vehicleRegistrationSpinner.setSelection(0, true);
			carrierCodeSpinner.setSelection(0, true);
			setSpinnerListeners();
		} else if (parent.getId() == vehicleRegistrationSpinner.getId()) {
			clearSpinnerListeners();
			selectedSpinnerType = CodeTypeConstants.VEHICCLE_CODES_ACTIVE;
			selectedSpinnerValue = (String) parent.getItemAtPosition(position);
			driverNameSpinner.setSelection(0, true);
			carrierCodeSpinner.setSelection(0, true);
			setSpinnerListeners();
		} else if (parent.getId() == carrierCodeSpinner.getId()) {
			clearSpinnerListeners();
			selectedSpinnerType = CodeTypeConstants.CARRIER_CODES;
			selectedSpinnerValue = (String) parent.getItemAtPosition(position);
			driverNameSpinner.setSelection(0, true);
			vehicleRegistrationSpinner.setSelection(0, true);
			setSpinnerListeners();
		}
	}

	/**
	 * Returns a copy of the input, leaving it unchanged, with the time set to 00:01 for FROM_DATE
	 * or to 23:59 for any other type. Seconds and milliseconds are carried over unchanged.
	 */
	public Calendar getDateTime(String type, Calendar calendar) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendar.getTime());
		cal.set(Calendar.HOUR_OF_DAY, type.equalsIgnoreCase(FROM_DATE) ? 0 : 23);
		cal.set(Calendar.MINUTE, type.equalsIgnoreCase(FROM_DATE) ? 1 : 59);
		return cal;
	}

	/**
	 * Nothing-selected events are ignored, so the previous selection stays in effect.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc only asks the runtime to collect; it does not force a collection.
		System.gc();
	}

	/**
	 * Returning false from both menu callbacks means no options menu is shown for this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Requests location data for the range from the server, and on success hands over to
	 * navigateToReportActivity to read it back locally.
	 */
	private class LocationSyncTask extends PMLCommonTask {

		/**
		 * A field initialiser, so the filter id is looked up when the task is built on the UI
		 * thread, while fromTime and toTime are read from the activity only when the background
		 * work runs.
		 */
		String id = new CodeTypeCodeValueService(ReportParametersActivity.this.context).getIdFromAppDB(
				String.valueOf(ReportParametersActivity.this.selectedSpinnerType),
				ReportParametersActivity.this.selectedSpinnerValue);

		public LocationSyncTask(AppCompatActivity actContext) {
			super(actContext, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new SubscriberLocationService(actContext).locationReportRequestFromServer(ReportParametersActivity.this.fromTime,
						ReportParametersActivity.this.toTime, id,
						String.valueOf(ReportParametersActivity.this.selectedSpinnerType));
				this.status = 1;
			} catch (Exception ex) {
				this.status = 2;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (this.status == 2) {
				AndroidAppUtil.showToast(ReportParametersActivity.this.context, "Error Occured");
			} else {
				navigateToReportActivity();
			}
		}
	}

	/**
	 * Asks the server for the distance covered in the range for the chosen filter and shows it in
	 * DistanceReportActivity.
	 */
	private class DistanceReportAsyncTask extends PMLCommonTask {

		String id;
		String selectedSpinnerType;
		String distance = "";

		public DistanceReportAsyncTask(AppCompatActivity actContext, String spinnerType) {
			super(actContext, true);
			this.id = new CodeTypeCodeValueService(ReportParametersActivity.this.context).getIdFromAppDB(String.valueOf(spinnerType),
					ReportParametersActivity.this.selectedSpinnerValue);
			this.selectedSpinnerType = spinnerType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				distance = new SubscriberLocationService(actContext).distanceReportRequestFromServer(
						ReportParametersActivity.this.fromTime, ReportParametersActivity.this.toTime, id,
						selectedSpinnerType);

				this.status = 1;
			} catch (ApplicationException ex) {
				this.status = 2;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (AppUtil.isBlank(distance)) {
				AndroidAppUtil.showToast(ReportParametersActivity.this.context, "Tracking data is not available");
			} else {
				if (status == 1) {
					Intent intent = new Intent(ReportParametersActivity.this, DistanceReportActivity.class);
					intent.putExtra("distance", distance);
					actContext.startActivity(intent);

				} else {
					AndroidAppUtil.showToast(actContext, "Error occured while getting trip list from server.");
				}
			}
		}
	}

	/**
	 * Asks the server for captured-image records, then lists those stored locally for the range in
	 * TripImageListActivity.
	 */
	public class InitialiseCapturedPhotoAsyncTask extends PMLCommonTask {

		String id;
		String selectedSpinnerType;
		long fromTime;
		long toTime;

		public InitialiseCapturedPhotoAsyncTask(AppCompatActivity actContext, long fromTime, long toTime, String spinnerType) {
			super(actContext, true);
			// The range is copied at construction, so date changes made after the button press do
			// not affect this task.
			this.fromTime = fromTime;
			this.toTime = toTime;
			this.id = new CodeTypeCodeValueService(ReportParametersActivity.this.context).getIdFromAppDB(String.valueOf(spinnerType),
					ReportParametersActivity.this.selectedSpinnerValue);
			this.selectedSpinnerType = spinnerType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ImageService imageService = new ImageService(actContext);
				imageService.imageReportRequestFromServer(fromTime, toTime, id, selectedSpinnerType);

				this.status = 1;
			} catch (ApplicationException ex) {
				this.status = 2;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			ImageService imageService = new ImageService(ReportParametersActivity.this.context);
			// The local lookup uses only the time range, not the filter id, and runs before the
			// status is checked.
			ArrayList<ImageData> imageList = imageService.getCapturedImageRecordsInAppDb(fromTime, toTime);

			if (this.status == 1) {

				if (imageList != null && imageList.size() > 0) {
					Intent intent = new Intent(ReportParametersActivity.this, TripImageListActivity.class);
					intent.putExtra("startTime", fromTime);
					intent.putExtra("endTime", toTime);
					intent.putExtra("reportType", "CAPTURE_IMAGE_REPORT");
					ReportParametersActivity.this.startActivity(intent);
				} else {
					AndroidAppUtil.showToast(ReportParametersActivity.this.context, "image not present!!!!");
				}
			} else {
				AndroidAppUtil.showToast(ReportParametersActivity.this.getApplicationContext(), "Error occured.");
			}
		}
	}
}
