/*
 * Lets the user record a meter reading for a vehicle and choose the driver it belongs to, then
 * saves it for sync. onCreate reads an optional VehicleMeterReadingData from the
 * "meterReadingData" intent extra, and initLayout fills the driver list, preselects a driver and
 * pre-fills the last reading. The selectedDriver field is shared between the list listeners and
 * the submit handler. onClickOfSubmitButton validates the entered number, stores the record
 * locally, starts the meter-reading sync and closes the screen.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.elvania.and.common.service.VehicleMeterReadingData;
import com.elvania.and.common.vo.DriverData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.CarrierService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.VehicleMeterReadingService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Date;

public class AddVehicleMeterReadingActivity extends PMLCommonActivity {

    AutoCompleteTextView autoCompleteTv4DriverList;
    EditText etMeterReading;
    /**
     * Holds the record passed in through the intent; it stays null when none was sent, and
     * onClickOfSubmitButton then creates a fresh one.
     */
    VehicleMeterReadingData meterReadingData;

    /**
     * The driver whose id is saved on submit; null means no driver, which is stored as driver id
     * 0.
     */
    DriverData selectedDriver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_meter_reading);

        // A missing extra gives null here, so the toolbar falls back to the fixed "Meter Reading"
        // title.
        meterReadingData = (VehicleMeterReadingData) getIntent().getParcelableExtra("meterReadingData");
        setToolbar(true, meterReadingData != null ? meterReadingData.getVehicleName() : "Meter Reading");

        initLayout();
    }

    private void initLayout(){
        etMeterReading = findViewById(R.id.etMeterReading);

        ArrayList<DriverData> driverList = new SubscriberPersonService(context).getDriverList();
        autoCompleteTv4DriverList = findViewById(R.id.autoCompleteTv4DriverList);
        autoCompleteTv4DriverList.setAdapter(new DriverSpinnerAdapter(driverList));
        // Zero means no driver. The driver CarrierService links to the vehicle takes precedence,
        // and the driver id on the record is used only when that lookup gives zero or less.
        int selectedDriverId = 0;
        if(meterReadingData!=null)
            selectedDriverId = new CarrierService(context).getDriverId4Vehicle(meterReadingData.getVehicleId());
        if(selectedDriverId<=0 && meterReadingData!=null) {
            selectedDriverId = meterReadingData.getDriverId();
        }
        if(selectedDriverId>0) {
            // Linear scan for the resolved id; the first match wins, and no match leaves the field
            // empty and selectedDriver null.
            for(int i=0; i<driverList.size(); i++){
                if(selectedDriverId==driverList.get(i).getDriverId()){
                    selectedDriver = driverList.get(i);
                    autoCompleteTv4DriverList.setText(selectedDriver.getDriverName());
                    autoCompleteTv4DriverList.setListSelection(i);
                    // setText on an AutoCompleteTextView can start filtering and open the
                    // suggestion list, so the list is closed and focus moves to the reading field.
                    autoCompleteTv4DriverList.dismissDropDown();
                    etMeterReading.requestFocus();
                    break;
                }
            }
        }
        autoCompleteTv4DriverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                AndroidAppUtil.hideKeyboard(AddVehicleMeterReadingActivity.this);
                // The item comes from the adapter at the clicked position, so it is the driver
                // object itself rather than just the typed text.
                selectedDriver = (DriverData) parent.getItemAtPosition(position);
                autoCompleteTv4DriverList.setText(selectedDriver!=null ? selectedDriver.getDriverName() : "");
            }
        });

        // Tapping the field wipes the text and the selection so a new search can be typed; if
        // nothing is picked afterwards, submit saves driver id 0.
        autoCompleteTv4DriverList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoCompleteTextView)v).setText("");
                selectedDriver = null;
            }
        });

        // Only a positive previous reading is pre-filled, and the cursor is placed after its last
        // digit.
        if(meterReadingData!=null && meterReadingData.getMeterReading()>0) {
            etMeterReading.setText(String.valueOf(meterReadingData.getMeterReading()));
            etMeterReading.setSelection(etMeterReading.getText().length());
        }
    }

    public void onClickOfSubmitButton(View v){
        int meterReading = AppUtil.parseInt(etMeterReading.getText().toString().trim());
        // Zero or negative values are rejected before any record is created or changed.
        if(meterReading<=0){
            new AndroidDialogUtil(this).customAlert("Please enter meter reading.", "WA");
            return;
        }

        if(meterReadingData==null) {
            meterReadingData = new VehicleMeterReadingData();
            meterReadingData.setCreatedTime(new Date().getTime());
        }

        // A reading below the last one is refused unless the last one was taken today; e.g. last
        // 1500 from yesterday makes 1400 fail, but 1400 is accepted if 1500 was recorded earlier
        // today. The check is skipped when no last reading (0) exists.
        if(meterReadingData.getLastMeterReading()>0 && meterReading < meterReadingData.getLastMeterReading()){
            boolean curDate = (AndroidAppUtil.compareOnlyDates(new Date(meterReadingData.getLastMeterReadingDate()), new Date())==0);
            if(!curDate){
                new AndroidDialogUtil(this).customAlert("Your last meter reading was "+meterReadingData.getLastMeterReading()+". Please enter meter reading above "+meterReadingData.getLastMeterReading(), "WA");
                return;
            }
        }

        meterReadingData.setDriverId(selectedDriver!=null ? selectedDriver.getDriverId() : 0);
        meterReadingData.setReportDate(new Date().getTime());
        meterReadingData.setMeterReading(meterReading);
        // The record is saved with sentStatus "N", and the SYNC_DATA_MeterReading sync is started
        // right after the local insert.
        meterReadingData.setSentStatus("N");
        new VehicleMeterReadingService(this.context).addVehicleMeterReading(meterReadingData);
        new AndroidServiceManager(getApplicationContext()).appDataSyncService_start(SYNC_DATA_MeterReading, true);
        AndroidToastUtil.showToast(context, "Meter reading added successfully.");
        AndroidAppUtil.hideKeyboard(this);
        finish();
    }
}
