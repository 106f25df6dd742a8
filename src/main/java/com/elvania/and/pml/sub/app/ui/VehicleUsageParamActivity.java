/*
 * Collects a vehicle and a date range and opens the vehicle usage report for them in
 * WebViewActivity. onCreate starts GetVehicleListTask, which loads vehicle names in the
 * background, syncs them from the server when none are stored, and then fills the vehicle
 * autocomplete field. Choosing a name sets selectedVehicleId, and the two date popups set
 * fromTime, toTime and the dd/MM/yyyy labels. onClickSubmit requires a vehicle, both dates and an
 * end not before the start. It then builds the report URL from the cached subscriber config, the
 * vehicle id and the label texts.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.MiscService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VehicleUsageParamActivity extends PMLCommonActivity {
    /**
     * These are the setFor flags for the date helpers. getDateTime treats any value other than
     * FROM_DATE as the end of a day.
     */
    private static final String FROM_DATE = "F";
    private static final String TO_DATE = "T";
    TextView tvStartTime;
    TextView tvEndTime;
    /**
     * Epoch milliseconds of the chosen start and end. The value 0 means not chosen yet, and
     * onClickSubmit rejects it.
     */
    private long fromTime = 0;
    private long toTime = 0;
    ArrayList<String> vehicleList = null;
    ArrayAdapter<String> adapter = null;
    String selectedVehicle;
    /**
     * The value 0 means no vehicle, or the "----" placeholder, is selected.
     */
    int selectedVehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_usage_param);
        setToolbar(true,"Vehicle Usage");

        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);

        GetVehicleListTask task = new GetVehicleListTask(VehicleUsageParamActivity.this);
        // THREAD_POOL_EXECUTOR lets the load run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The checks run in order and stop at the first failure: vehicle, then both dates, then order.
     * Both ends on the same day pass, since the start is at 00:01 and the end at 23:59 of that
     * day.
     */
    public void onClickSubmit(View v) {
        v.startAnimation(AndroidAppUtil.getClickAnimation());
        if(selectedVehicleId == 0) {
            new AndroidDialogUtil(context).customAlert("Please set vehicle first", "IN");
            return ;
        } else if (toTime == 0 || fromTime == 0) {
            new AndroidDialogUtil(context).customAlert("Please set both from and to date", "IN");
            return ;
        } else if (toTime < fromTime) {
            new AndroidDialogUtil(context).customAlert("End date can not be less than start date", "IN");
            return ;
        }

        // The URL carries the two dates exactly as the labels show them (dd/MM/yyyy), not the
        // millisecond values that were validated.
        AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(this);
        // vid = organizationId~facilityId~vehicleId~startDate~endDate
        String url = new MiscService(context).getBaseUrl()
                + "hmpg/default/VUR.jsp?vid="
                + appGenericData.getOrganizationId()
                + "~"
                + appGenericData.getFacilityId()
                + "~"
                + selectedVehicleId
                + "~"
                + tvStartTime.getText()
                + "~"
                + tvEndTime.getText();
        showWebView(url, "Vehicle Usage");
    }

    /**
     * Passes the URL and the toolbar title to WebViewActivity as the "url" and "header" extras.
     */
    protected void showWebView(String url, String header) {
        Intent intent = new Intent(VehicleUsageParamActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("header", header);
        startActivity(intent);
    }

    public void onFromDateClick(View v) {
        getDateTimeFromUser(FROM_DATE);
    }

    public void onToDateClick(View v) {
        getDateTimeFromUser(TO_DATE);
    }

    /**
     * Sets only the start date, to today at 00:01, in both fromTime and its label. toTime and the
     * end label are left as they were.
     */
    public void loadDefaultDates() {
        Calendar fromDate = Calendar.getInstance();
        fromTime = getDateTime(FROM_DATE, fromDate).getTimeInMillis();
        tvStartTime.setText(getDateTimeString(getDateTime(FROM_DATE, fromDate), null));

    }

    /**
     * Formats the date as dd/MM/yyyy in the default locale and time zone.
     */
    public String getDateTimeString(Calendar date, String sep) {
        String format = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date.getTime());
    }

    /**
     * Shows a full-screen, focusable popup whose DatePicker starts at the date already chosen for
     * that end, or at today. Set writes the label and the milliseconds for setFor, while Cancel
     * only dismisses the popup.
     */
    public void getDateTimeFromUser(final String setFor) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.date_time_selector_layout, (ViewGroup)findViewById(R.id.outerLayout));
        final PopupWindow dateSelectionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        dateSelectionPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        dateSelectionPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Calendar currCal = Calendar.getInstance();
        if(setFor.equalsIgnoreCase(FROM_DATE)) {
            if(fromTime != 0) {
                currCal.setTimeInMillis(fromTime);
            }
            tvStartTime.setText(tvStartTime.getText());
        } else {
            if(toTime != 0) {
                currCal.setTimeInMillis(toTime);
            }
            tvEndTime.setText(tvEndTime.getText());
        }
        final DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.datePicker);
        datePicker.updateDate(currCal.get(Calendar.YEAR), currCal.get(Calendar.MONTH),currCal.get(Calendar.DAY_OF_MONTH));

        View setButton = popupView.findViewById(R.id.setButton);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value still being typed into the picker's text fields
                // before the day, month and year are read.
                datePicker.clearFocus();
                int selDate = datePicker.getDayOfMonth();
                int selMon = datePicker.getMonth();
                int selYear = datePicker.getYear();

                // The year, month and day come from the picker, and the clock time is 00:01 for the
                // start or 23:59 for the end. DatePicker months are 0-based, just like Calendar.set expects.
                Calendar selectedCal = getDateTime(setFor, Calendar.getInstance());
                // Seconds and milliseconds keep the current time's values, because getDateTime
                // sets only the hour and minute.
                selectedCal.set(selYear, selMon, selDate);
                String selectedDateStr = getDateTimeString(selectedCal, null);
                if(setFor.equalsIgnoreCase(FROM_DATE)) {
                    tvStartTime.setText(selectedDateStr);
                    fromTime = selectedCal.getTimeInMillis();

                } else {
                    tvEndTime.setText(selectedDateStr);
                    toTime = selectedCal.getTimeInMillis();
                }
                dateSelectionPopup.dismiss();
            }
        });

        View cancelButton = popupView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectionPopup.dismiss();
            }
        });
        dateSelectionPopup.update();
    }
    /**
     * Returns a copy of date, so the calendar passed in is unchanged. Only the hour and minute are
     * overwritten: 00:01 for FROM_DATE, 23:59 otherwise.
     */
    public Calendar getDateTime(String setFor, Calendar date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.set(Calendar.HOUR_OF_DAY, setFor.equalsIgnoreCase(FROM_DATE) ? 0 : 23);
        cal.set(Calendar.MINUTE, setFor.equalsIgnoreCase(FROM_DATE) ? 1: 59);
        return cal;
    }

    /**
     * Loads the vehicle names off the UI thread and reports the outcome through status, which
     * onPostExecute reads on the UI thread.
     */
    private class GetVehicleListTask extends PMLCommonTask {

        public GetVehicleListTask(AppCompatActivity activity) {
            super(activity, false);
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            try{
                vehicleList = new SubscriberPersonService(actContext).getVehicleNameList();

                // An empty local list triggers a driver and vehicle sync from the server since the
                // stored "lstdvSyncTime". The current time is then stored as the new sync time and
                // the list is read again, which can still come back empty.
                if(vehicleList.size() == 0) {
                    //fetch from server and update data and try again to fetch vehicle name.
                    long lastUpdateTime = SharedPreferenceUtil.getLong(actContext, "lstdvSyncTime");
                    SubscriberPersonService listService = new SubscriberPersonService(actContext);
                    listService.syncDriverListWithServer(lastUpdateTime);
                    listService.syncVehicleListWithServer(lastUpdateTime);
                    SharedPreferenceUtil.putLong(actContext, "lstdvSyncTime", new Date().getTime());
                    vehicleList = new SubscriberPersonService(actContext).getVehicleNameList();
                }
                // The placeholder at index 0 gives the user a way to choose no vehicle, which the
                // item listener maps to selectedVehicleId 0.
                vehicleList.add(0, "----");
                status = 1;
            }catch(Throwable t){
                // Any Throwable, including one from the server sync, ends up here, and the user
                // then sees only the generic load-failure alert.
                status = 2;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (status != 1) {
                new AndroidDialogUtil(context).customAlert("Unable to load vehicle list", "IN");
                return;
            }
            loadVehicleSpinner();
        }

        /**
         * The adapter wraps vehicleList as built by doInBackground, with the placeholder first.
         */
        public void loadVehicleSpinner(){
            AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.spinnerVehicles);
            adapter = new ArrayAdapter<>(VehicleUsageParamActivity.this.context, R.layout.spinner_row, vehicleList);
            auto.setAdapter(adapter);
            auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AndroidAppUtil.hideKeyboard(VehicleUsageParamActivity.this);
                    Object item = parent.getItemAtPosition(position);
                    selectedVehicle = item.toString();
                    if (!"----".equals(selectedVehicle)) {
                        // The id is resolved by asking the service for the vehicle data under the
                        // chosen display name.
                        selectedVehicleId = new SubscriberPersonService(VehicleUsageParamActivity.this.context).getVehicleData(selectedVehicle).getVehicleId();
                    } else {
                        selectedVehicleId = 0;
                    }
                }
            });
            auto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the field clears both the text and the selection, so submit fails
                    // until a name is picked from the list again.
                    AutoCompleteTextView auto = (AutoCompleteTextView) v;
                    auto.setText("");
                    selectedVehicleId = 0;
                    selectedVehicle = "";
                }
            });
            // Runs the click listener once, so the screen starts with an empty field and no
            // vehicle selected.
            auto.performClick();
        }
    }
}
