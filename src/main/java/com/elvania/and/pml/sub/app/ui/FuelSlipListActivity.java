/*
 * Picking a date changes one calendar, which is then set to the start or end of that day and
 * shown. Show list checks the range and the connection, then runs FuelSlipListTask off the UI
 * thread. Its onPostExecute passes the result to showList, which sorts the slips and binds the
 * list. fromCal and toCal are the state all of these share.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.FuelSlipData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.FuelSlipService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the fuel slips the server holds for a date range, the user's own or, with "All users",
 * everyone's. Newest first.
 */
public class FuelSlipListActivity extends PMLCommonActivity {

	/**
	 * Both formats are used only from UI-thread callbacks (showDates, onDateSet, getView).
	 * dateFormat fills the two date labels and dateTimeFormat fills each row title.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
	/**
	 * Their millisecond values are sent to the server as the range bounds, read in the device's
	 * time zone.
	 */
	Calendar fromCal = Calendar.getInstance();
	Calendar toCal = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_slip_list_activity);
		setToolbar(true, "Fuel Slip List");
		// Today, from its first to its last millisecond.
		setDayStart(fromCal);
		setDayEnd(toCal);
		showDates();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Because cal.set(year, month, day) keeps the old time of day, the start calendar is moved to
	 * 00:00:00.000 here so that the whole first day is included.
	 */
	private void setDayStart(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Picking the same day for both ends gives 00:00:00.000 to 23:59:59.999, which is one full
	 * day.
	 */
	private void setDayEnd(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
	}

	private void showDates() {
		((TextView) findViewById(R.id.tvFromDate)).setText(dateFormat.format(fromCal.getTime()));
		((TextView) findViewById(R.id.tvToDate)).setText(dateFormat.format(toCal.getTime()));
	}

	public void onClickFromDate(View view) {
		pickDate(fromCal, true);
	}

	public void onClickToDate(View view) {
		pickDate(toCal, false);
	}

	private void pickDate(final Calendar cal, final boolean isFrom) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// The month is zero-based, as the picker passes it. The old hour and minute stay
				// until the next line resets them.
				cal.set(year, month, day);
				if (isFrom) setDayStart(cal); else setDayEnd(cal);
				showDates();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void onClickShowList(View view) {
		// For example, from 5 Mar 00:00 and to 4 Mar 23:59:59.999 is rejected. Equal days pass,
		// because the end is set later in the day than the start.
		if (toCal.getTimeInMillis() < fromCal.getTimeInMillis()) {
			AndroidAppUtil.showToast(context, "End date can not be less than start date");
			return;
		}
		if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {
			// The checkbox is read when the user clicks, so changing it while the task runs has no
			// effect on that request.
			boolean fetchAll = ((CheckBox) findViewById(R.id.cbAllUsers)).isChecked();
			// The pool executor lets this task run alongside other AsyncTasks instead of waiting
			// behind them on the default serial executor.
			new FuelSlipListTask(this, fromCal.getTimeInMillis(), toCal.getTimeInMillis(), fetchAll).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Any unknown code is shown as it is.
	 */
	private String getFuelTypeName(String code) {
		if ("P".equals(code)) return "Petrol";
		if ("D".equals(code)) return "Diesel";
		if ("C".equals(code)) return "CNG";
		if ("E".equals(code)) return "Electric";
		return code;
	}

	private void showList(ArrayList<FuelSlipData> list) {
		// The comparison is reversed (d2 before d1), so the newest slips come first.
		Collections.sort(list, new Comparator<FuelSlipData>() {
			@Override
			public int compare(FuelSlipData d1, FuelSlipData d2) {
				return Long.compare(d2.getFuelSlipDate(), d1.getFuelSlipDate());
			}
		});
		ListView listView = (ListView) findViewById(R.id.listViewFuelSlip);
		// super.getView inflates or reuses the row and sets the title view from toString. The code
		// below then overwrites both text views.
		listView.setAdapter(new ArrayAdapter<FuelSlipData>(context, R.layout.fuel_slip_list_row, R.id.tvFuelSlipTitle, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				FuelSlipData data = getItem(position);
				((TextView) row.findViewById(R.id.tvFuelSlipTitle)).setText(data.getVehicleName() + " - " + dateTimeFormat.format(data.getFuelSlipDate()));
				StringBuilder details = new StringBuilder();
				details.append(getFuelTypeName(data.getFuelType()))
						.append(", Qty: ").append(data.getQuantity())
						.append(", Amount: ").append(RUPEES_SIGN).append(AppUtil.formatAmount(data.getAmount()))
						.append("\nMeter reading: ").append(data.getMeterReading());
				// A limit of zero or less is left out of the text.
				if (data.getFuelLimit() > 0)
					details.append(", Fuel limit: ").append(data.getFuelLimit());
				if (AppUtil.isNotBlank(data.getCreatedByDesc()))
					details.append("\nCreated by: ").append(data.getCreatedByDesc());
				if (AppUtil.isNotBlank(data.getComments()))
					details.append("\n").append(data.getComments());
				((TextView) row.findViewById(R.id.tvFuelSlipDetails)).setText(details.toString());
				return row;
			}
		});
		// When the list is empty, the "no fuel slip" text is shown in its place.
		findViewById(R.id.tvNoFuelSlip).setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
	}

	public class FuelSlipListTask extends PMLCommonTask {
		long fromTime, toTime;
		boolean fetchAll;
		ArrayList<FuelSlipData> list;

		public FuelSlipListTask(AppCompatActivity activity, long fromTime, long toTime, boolean fetchAll) {
			super(activity, true);
			this.fromTime = fromTime;
			this.toTime = toTime;
			this.fetchAll = fetchAll;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The service returns what it could parse and never throws.
			list = new FuelSlipService(appContext).getFuelSlipListFromServer(fromTime, toTime, fetchAll);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This runs on the UI thread, so showList can touch the views.
			showList(list);
		}
	}
}
