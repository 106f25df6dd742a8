/*
 * Runs a form for recording a fuel slip against a vehicle, with optional driver, photo and
 * location. onCreate wires the fields, and a background task loads vehicle names; picking a
 * vehicle fills in its assigned driver. Rate and quantity edits recompute the amount, and a popup
 * date-time picker replaces the slip time. An in-layout legacy Camera preview captures one scaled
 * JPEG, and location listeners run between onResume and onPause to keep the best recent GPS and
 * network fixes. onClickSubmit checks the inputs in a fixed order, stores a FuelSlipData locally,
 * starts the fuel slip sync and closes the screen.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elvania.and.common.vo.DriverData;
import com.elvania.and.common.vo.FuelSlipData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.CarrierService;
import com.elvania.and.pml.sub.service.FuelSlipService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuelSlipCreateActivity extends PMLCommonActivity {

    /**
     * Used as a prefix in log messages and as the key under which this screen's location listener
     * is stored in listenerMap.
     */
    private static final String CLASS_ID = "FuelSlipCreateActivity:";

    /**
     * Tag that onClickFromDate passes to getDateTimeFromUser.
     */
    private static final String FROM_DATE = "F";
    /**
     * Filled by GetVehicleListTask on a worker thread, with the "----" placeholder at index 0
     * after a successful load.
     */
    ArrayList<String> vehicleList = null;
    String selectedVehicle;
    /**
     * 0 means no vehicle is chosen, and onClickSubmit refuses to save in that state.
     */
    int selectedVehicleId;
    AutoCompleteTextView autoCompleteTv4DriverList;
    /**
     * Null means no driver, in which case the saved slip gets no driver id.
     */
    DriverData selectedDriver;
    Button takePhotoButton;
    /**
     * Maps each fuel label shown in the spinner to the one-letter code stored in the slip.
     */
    Map<String, String> fuelTypeMap = null;
    /**
     * Slip date in epoch milliseconds: the screen's creation time until the date-time popup's Set
     * button replaces it.
     */
    private long fromTime = 0;
    EditText etComment = null, etFuelRate, etQuantity, etReceiptNo, etAmount;
    Spinner fuelTypeSpinner = null;

    RelativeLayout cameraLayout = null;
    Camera camera = null;
    SurfaceHolder previewHolder = null;
    SurfaceView preview = null;
    /**
     * Holds only the file name, not the folder; it stays empty unless a photo is saved, and is
     * stored as the slip's image path.
     */
    String imageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_slip_create);
        setToolbar(true, getString(R.string.lblCreateFuelSlip));

        fuelTypeMap = new HashMap<>();
        fuelTypeMap.put("Petrol", "P");
        fuelTypeMap.put("Diesel", "D");
        fuelTypeMap.put("CNG", "C");
        fuelTypeMap.put("Electric", "E");

        // The list order fixes the spinner's default selection: Diesel is first, so a slip is
        // Diesel unless the user changes it.
        ArrayList<String> list = new ArrayList<String>();
        list.add("Diesel");
        list.add("Petrol");
        list.add("CNG");
        list.add("Electric");
        fuelTypeSpinner = (Spinner) findViewById(R.id.spinnerFuelType);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, list);
        fuelTypeSpinner.setAdapter(dataAdapter);

        etComment = (EditText) findViewById(R.id.etComment);

        // Both the displayed text and fromTime come from the same instant, so the label and the
        // saved value agree until the user picks another time.
        fromTime = new Date().getTime();
        String fromDateStr = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(fromTime));
        TextView txtFromDate = (TextView) findViewById(R.id.fromDate);
        txtFromDate.setText(fromDateStr);

        cameraLayout = (RelativeLayout) findViewById(R.id.cameraFrameLayout);
        cameraLayout.setVisibility(View.GONE);
        takePhotoButton = (Button) findViewById(R.id.takePhotoButton);

        // The driver suggestions come from the locally stored driver list, read once when the
        // screen is created.
        DriverSpinnerAdapter adapter = new DriverSpinnerAdapter(new SubscriberPersonService(context).getDriverList());
        autoCompleteTv4DriverList = (AutoCompleteTextView) findViewById(R.id.autoCompleteTv4DriverList);
        autoCompleteTv4DriverList.setAdapter(adapter);

        // Picking a suggestion stores the DriverData itself; the text shown is only its name, so
        // typing without picking leaves selectedDriver unchanged.
        autoCompleteTv4DriverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AndroidAppUtil.hideKeyboard(FuelSlipCreateActivity.this);
                selectedDriver = (DriverData) parent.getItemAtPosition(position);
                String driverName = (selectedDriver != null) ? selectedDriver.getDriverName() : "";
                autoCompleteTv4DriverList.setText(driverName);
            }
        });
        // Tapping the field clears both the text and the chosen driver, so the user starts a fresh
        // search.
        autoCompleteTv4DriverList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoCompleteTextView) v).setText("");
                selectedDriver = null;
            }
        });
        // Runs the click listener above once, so the field starts empty with no driver chosen.
        autoCompleteTv4DriverList.performClick();

        etFuelRate = (EditText) findViewById(R.id.etFuelRate);
        etQuantity = (EditText) findViewById(R.id.etQuantity);
        etAmount = (EditText) findViewById(R.id.etAmount);
        etReceiptNo = (EditText) findViewById(R.id.etReceiptNo);

        // Only rate and quantity are watched, so a hand edit to the amount stays until rate or
        // quantity changes again.
        etFuelRate.addTextChangedListener(textWatcher);
        etQuantity.addTextChangedListener(textWatcher);

        // Loads on the thread-pool executor; the vehicle picker is wired only when the task's
        // onPostExecute calls loadVehicleSpinner.
        new GetVehicleListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by the rate and quantity fields, and recomputes the amount after any edit to either
     * one.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            float fuelRate = AppUtil.parseFloat(etFuelRate.getText().toString().trim());
            float qty = AppUtil.parseFloat(etQuantity.getText().toString().trim());
            // Example: rate 95.5 and quantity 10 give 955, formatted by AppUtil.formatAmount. If
            // either value is not above zero, the amount is cleared.
            if (fuelRate > 0 && qty > 0) {
                etAmount.setText(AppUtil.formatAmount(fuelRate * qty));
            } else {
                etAmount.setText("");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Without a subscriber configuration the screen closes before any location listener is
        // registered.
        if (PMLAppCache.getSubscriberConfig(FuelSlipCreateActivity.this) == null) {
            finish();
            return;
        }
        // Registered under CLASS_ID so onPause can find the same listener and remove it.
        startCommonLocationListeners(CLASS_ID);
    }

    /**
     * Fills the driver field from the driver that CarrierService has assigned to the selected
     * vehicle, or clears it when there is none.
     */
    private void selectDriverOnVehicleSelection() {
        int driverId = 0;
        if (selectedVehicleId > 0) {
            CarrierService carrierService = new CarrierService(context);
            driverId = carrierService.getDriverId4Vehicle(selectedVehicleId);
        }
        // driverId stays 0 when no vehicle is chosen or when the vehicle has no assigned driver,
        // and both cases clear the driver.
        if (driverId > 0) {
            DriverSpinnerAdapter adapter = ((DriverSpinnerAdapter) autoCompleteTv4DriverList.getAdapter());
            // The adapter's full driver list is searched, whatever its filter shows. If the
            // vehicle's driver is not in it, selectedDriver keeps its previous value.
            ArrayList<DriverData> dataList = adapter.getAllDrivers();
            for (int count = 0; count < dataList.size(); count++) {
                if (driverId == dataList.get(count).getDriverId()) {
                    selectedDriver = dataList.get(count);
                    autoCompleteTv4DriverList.setText(selectedDriver.getDriverName());
                    // Highlights the matched row and closes the drop-down that setText may have
                    // opened.
                    autoCompleteTv4DriverList.setListSelection(count);
                    autoCompleteTv4DriverList.dismissDropDown();
                    break;
                }
            }
        } else {
            selectedDriver = null;
            autoCompleteTv4DriverList.setText("");
        }
    }

    /**
     * Runs on the UI thread from the task's onPostExecute, and binds the loaded names to the
     * vehicle picker.
     */
    public void loadVehicleSpinner() {
        AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.vehicleSpinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, vehicleList);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AndroidAppUtil.hideKeyboard(FuelSlipCreateActivity.this);
                Object selectedItem = parent.getItemAtPosition(position);
                selectedVehicle = selectedItem.toString();
                // The "----" placeholder maps to id 0; any other name is looked up by its text to
                // get the vehicle id.
                if (!"----".equals(selectedVehicle)) {
                    SubscriberPersonService personService = new SubscriberPersonService(context);
                    selectedVehicleId = personService.getVehicleData(selectedVehicle).getVehicleId();
                } else {
                    selectedVehicleId = 0;
                }
                // Each pick, including the placeholder, re-derives the driver from the vehicle and
                // replaces any driver the user chose earlier.
                selectDriverOnVehicleSelection();
            }
        });
        // Tapping the picker clears the text and the chosen vehicle; the driver stays as it was.
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutoCompleteTextView) v).setText("");
                selectedVehicleId = 0;
                selectedVehicle = "";
            }
        });
        // Triggers the click listener once, so the picker starts with no vehicle chosen.
        spinner.performClick();

    }

    /**
     * Loads vehicle names off the UI thread, syncing them from the server first when none are
     * stored locally.
     */
    private class GetVehicleListTask extends PMLCommonTask {

        public GetVehicleListTask(AppCompatActivity act) {
            super(act, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                vehicleList = new SubscriberPersonService(actContext).getVehicleNameList();
                // An empty local list triggers a server sync from the last stored sync time. The
                // time is then updated to now and the list is read again.
                if (vehicleList.size() == 0) {
                    long lstdvSyncTime = SharedPreferenceUtil.getLong(actContext, "lstdvSyncTime");
                    SubscriberPersonService personService = new SubscriberPersonService(actContext);
                    personService.syncVehicleListWithServer(lstdvSyncTime);
                    SharedPreferenceUtil.putLong(actContext, "lstdvSyncTime", new Date().getTime());
                    vehicleList = new SubscriberPersonService(actContext).getVehicleNameList();
                }
                // Inserted after any sync, so the placeholder is always first and never duplicated
                // by the re-read.
                vehicleList.add(0, "----");
                // Records the outcome: 1 when the list was built, 2 when anything in the load
                // threw.
                this.status = 1;
            } catch (Throwable t) {
                status = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs whatever the status, after the superclass's post-execute handling.
            loadVehicleSpinner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so location updates run only while the screen is in the foreground.
        stopCommonLocationListeners(CLASS_ID);
    }

    /**
     * Each check shows a toast and returns at the first failure, in this order: internet, vehicle,
     * fuel type, rate, meter reading, quantity, amount. Nothing is saved until every check passes.
     */
    public void onClickSubmit(View v) {

        v.startAnimation(AndroidAppUtil.getClickAnimation());
        AndroidAppUtil.hideEditTextKeyboard(FuelSlipCreateActivity.this, etComment);
        if (!AndroidAppUtil.isInternetAvailableWithMsg(context)) {
            return;
        }

        if (selectedVehicleId == 0) {
            AndroidToastUtil.showToast(this, "Please set vehicle first.");
            return;
        }

        String fuelTypeText = fuelTypeSpinner.getSelectedItem().toString();
        if ("----".equals(fuelTypeText)) {
            AndroidToastUtil.showToast(this, "Please select fuel type first.");
            return;
        }
        // Turns the label into its stored code, for example "Diesel" to "D".
        String fuelType = fuelTypeMap.get(fuelTypeText);

        // Unlike the watcher, these reads do not trim, so any difference depends on how
        // AppUtil.parseFloat handles surrounding spaces.
        float fuelRate = AppUtil.parseFloat(etFuelRate.getText().toString());
        if (fuelRate <= 0) {
            AndroidToastUtil.showToast(this, "Please enter fuel rate.");
            return;
        }

        EditText etMeterReading = (EditText) findViewById(R.id.etMeterReading);
        // The meter reading is parsed as a whole number and must be above zero.
        int meterReading = AppUtil.parseInt(etMeterReading.getText().toString());
        if (meterReading <= 0) {
            AndroidToastUtil.showToast(this, "Please set meter reading first.");
            return;
        }
        float quantity = AppUtil.parseFloat(etQuantity.getText().toString());
        if (quantity <= 0) {
            AndroidToastUtil.showToast(this, "Please set quantity first.");
            return;
        }

        // The amount is whatever the field holds, either the watcher's product or the user's own
        // edit, and it is not checked against rate times quantity.
        float amount = AppUtil.parseFloat(etAmount.getText().toString());
        if (amount <= 0) {
            AndroidToastUtil.showToast(this, "Please set amount first.");
            return;
        }

        FuelSlipData data = new FuelSlipData();
        data.setFuelType(fuelType);
        data.setFuelSlipDate(fromTime);
        data.setMeterReading(meterReading);
        data.setQuantity(quantity);
        data.setAmount(amount);
        data.setVehicleName(selectedVehicle);
        data.setVehicleId(selectedVehicleId);
        data.setComments(etComment.getText().toString());
        // Empty when no photo was taken.
        data.setImagePath(imageName);
        data.setCreatedTime(new Date());
        data.setFuelRate(fuelRate);
        // The slip is stored with sent status "N" just before the sync service is started.
        data.setSentStatus("N");

        data.setReceiptNo(etReceiptNo.getText().toString().trim());

        EditText etFuelLimit = (EditText) findViewById(R.id.etFuelLimit);
        // The fuel limit and the driver are optional and have no validation.
        data.setFuelLimit(AppUtil.parseInt(etFuelLimit.getText().toString()));
        if (selectedDriver != null) {
            data.setDriverId(selectedDriver.getDriverId());
        }

        // Location is optional; a GPS fix is preferred over a network fix, and without either the
        // coordinates are not set.
        Location bestLocation = getBestLocation();
        if (bestLocation != null) {
            data.setLattitude(bestLocation.getLatitude());
            data.setLongitude(bestLocation.getLongitude());
        }

        FuelSlipService fuelSlipService = new FuelSlipService(context);
        // The slip is saved locally first, and only then is the fuel slip sync started.
        fuelSlipService.addFuelSlipData(data);

        AndroidServiceManager srvManager = new AndroidServiceManager(context);
        srvManager.appDataSyncService_start(SYNC_DATA_FuelSlip, true);

        AndroidToastUtil.showToast(this, "Fuel slip data submitted successfully.");
        finish();
    }

    public void onClickFromDate(View v) {
        v.startAnimation(AndroidAppUtil.getClickAnimation());
        AndroidAppUtil.hideEditTextKeyboard(FuelSlipCreateActivity.this, etComment);
        getDateTimeFromUser(FROM_DATE);
    }

    /**
     * Shows a full-screen, focusable popup with date and time pickers seeded from fromTime. Set
     * writes the chosen value to both the label and fromTime, and Cancel only closes the popup.
     */
    public void getDateTimeFromUser(String from) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.date_time_selector_layout_2, (ViewGroup) findViewById(R.id.outerLayout));
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Calendar calendar = Calendar.getInstance();
        // The pickers start from fromTime, not from the label's text.
        calendar.setTimeInMillis(fromTime);
        TextView txtFromDateTime = (TextView) findViewById(R.id.fromDate);
        String fromDateStr = txtFromDateTime.getText().toString();
        ((TextView) findViewById(R.id.fromDate)).setText(fromDateStr);

        final DatePicker datePicker = (DatePicker) popupView.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) popupView.findViewById(R.id.timePicker);

        // The 24-hour view matches the HH:mm pattern used for the label.
        timePicker.setIs24HourView(true);

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar and DatePicker both count months from 0, so the value passes through unchanged.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);

        Button setButton = (Button) popupView.findViewById(R.id.setButton);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.clearFocus();
                timePicker.clearFocus();

                int setDay = datePicker.getDayOfMonth();
                int setMonth = datePicker.getMonth();
                int setYear = datePicker.getYear();
                int setHour = timePicker.getCurrentHour();
                int setMin = timePicker.getCurrentMinute();

                Calendar setDateTime = Calendar.getInstance();
                // Only year to minute are set, so seconds and milliseconds keep the current
                // clock's values; for example, picking 14:30 at 10:05:42.123 stores 14:30:42.123.
                setDateTime.set(setYear, setMonth, setDay, setHour, setMin);

                String dateStr = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(setDateTime.getTime());
                TextView txtFromDateTime = (TextView) findViewById(R.id.fromDate);
                txtFromDateTime.setText(dateStr);
                fromTime = setDateTime.getTimeInMillis();

                popupWindow.dismiss();
            }
        });

        Button cancelButton = (Button) popupView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.update();
    }

    public void onTakePhotoClick(View v) {
        AndroidAppUtil.hideKeyboard(FuelSlipCreateActivity.this);
        processStartCamera();
    }

    /**
     * Each call builds a new SurfaceView; the camera is opened later by surfaceCallback once the
     * surface is created, not here.
     */
    public void processStartCamera() {

        takePhotoButton.setVisibility(View.GONE);

        preview = new SurfaceView(this);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // Push-buffer type is what the legacy Camera API preview uses on older platform versions.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        FrameLayout preview_frame = (FrameLayout) findViewById(R.id.previewFrame);
        // Drops any preview left from an earlier attempt before the new one is added.
        preview_frame.removeAllViews();
        preview_frame.addView(preview);

        cameraLayout.setVisibility(View.VISIBLE);
        cameraLayout.setFocusable(true);
        cameraLayout.setFocusableInTouchMode(true);
        cameraLayout.requestFocus();

    }

    /**
     * Asks only for the JPEG callback. If camera is null or busy, the exception is caught and
     * logged and nothing else changes.
     */
    public void onPhotoClick(View v) {
        System.gc();
        try {
            camera.takePicture(null, null, null, photoCallback);
        } catch (Throwable t) {
            AppLoggingUtility.logError(context, CLASS_ID + "Exception in onPhotoClick");
        }
    }

    /**
     * Each press zooms in by a tenth of the maximum. For example, with maxZoom 30 the step is 3,
     * and from 27 the target 30 is not below 30, so zoom stays at 27 and the zoom-in button is
     * disabled. With maxZoom below 10 the step is 0.
     */
    public void onZoomInClick(View v) {
        if (camera != null) {
            Button zoomOutButton = (Button) findViewById(R.id.zoomOutButton);
            zoomOutButton.setClickable(true);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom();
                int less = maxZoom / 10;
                int currentZoom = parameters.getZoom();
                currentZoom = currentZoom + less;
                if (currentZoom < maxZoom) {
                    if (parameters.isSmoothZoomSupported()) {
                        camera.startSmoothZoom(currentZoom);
                    } else {
                        parameters.setZoom(currentZoom);
                        camera.setParameters(parameters);
                    }
                } else {
                    Button zoomInButton = (Button) findViewById(R.id.zoomInButton);
                    zoomInButton.setClickable(false);
                }
            }
        }
    }

    /**
     * Mirrors onZoomInClick. For example, with maxZoom 30 at zoom 3 the target is 0, which is not
     * above 1, so zoom stays and the zoom-out button is disabled.
     */
    public void onZoomOutClick(View v) {
        if (camera != null) {
            Button zoomInButton = (Button) findViewById(R.id.zoomInButton);
            zoomInButton.setClickable(true);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom();
                int less = maxZoom / 10;
                int currentZoom = parameters.getZoom();
                currentZoom = currentZoom - less;
                if (currentZoom > 1) {
                    if (parameters.isSmoothZoomSupported()) {
                        camera.startSmoothZoom(currentZoom);
                    } else {
                        parameters.setZoom(currentZoom);
                        camera.setParameters(parameters);
                    }
                } else {
                    Button zoomOutButton = (Button) findViewById(R.id.zoomOutButton);
                    zoomOutButton.setClickable(false);
                }
            }
        }
    }

    /**
     * Opens the camera only when none is held. On a back camera whose device reports a flash,
     * flash is forced on. An open failure shows the camera-busy alert and leaves camera null.
     */
    public void startCamera(int camId) {
        if (camera == null) {
            try {
                camera = Camera.open(camId);
                if (camId == CameraInfo.CAMERA_FACING_BACK && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Camera.Parameters params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    camera.setParameters(params);
                }
                camera.startPreview();
            } catch (Exception e) {
                AndroidDialogUtil dialogUtil = new AndroidDialogUtil(context);
                dialogUtil.customAlert(AndroidAppUtil.getString(context, R.string.strCameraBusy), "IN");
                closeCamera();
            }
        } else {
            camera.startPreview();
        }
    }

    /**
     * Errors from stopping or releasing are ignored; camera is set to null in every case, so the
     * next start opens it again.
     */
    public void closeCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
        } catch (Throwable t) {
        }
        camera = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera if the screen is destroyed while the preview is still up.
        closeCamera();
    }

    /**
     * Ties the camera's life to the preview surface: it opens on create, is tuned on change and is
     * released on destroy.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceDestroyed(SurfaceHolder holder) {
            closeCamera();
        }

        // If the camera could not be opened, camera stays null and the preview calls below throw;
        // that exception is caught and logged.
        public void surfaceCreated(SurfaceHolder holder) {
            if (camera == null) {
                try {
                    startCamera(CameraInfo.CAMERA_FACING_BACK);
                } catch (Exception e) {
                    AppLoggingUtility.logError(context, e, CLASS_ID + "Exeption in startCamera()");
                    closeCamera();
                }
            }
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(previewHolder);

                // Rotate the preview to portrait
                Method rotateMethod = camera.getClass().getMethod("setDisplayOrientation", int.class);
                if (rotateMethod != null) {
                    rotateMethod.invoke(camera, 90);
                }

                camera.startPreview();
            } catch (Exception e) {
                AppLoggingUtility.logError(context, e, CLASS_ID + " Exception in startPreviews");
            }
        }

        // For both picture and preview sizes, 640x480 is chosen if it appears before the last
        // entry; otherwise the last entry is used. Example: [1920x1080, 640x480, 320x240] gives
        // 640x480, while [1920x1080, 1280x720] gives 1280x720.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (camera == null || previewHolder.getSurface() == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();

            //Picture Quality Settings
            List<Size> pictureSizeList = parameters.getSupportedPictureSizes();
            int size = 0;
            if (pictureSizeList != null) {
                size = pictureSizeList.size();
            }
            for (int ind = 0; ind < size; ind++) {
                if (ind == size - 1) {
                    parameters.setPictureSize(pictureSizeList.get(ind).width, pictureSizeList.get(ind).height);
                    break;
                } else if (pictureSizeList.get(ind).width == 640 && pictureSizeList.get(ind).height == 480) {
                    parameters.setPictureSize(640, 480);
                    break;
                }
            }

            // Night scene mode is applied only when the camera lists it.
            List<String> sceneModeList = parameters.getSupportedSceneModes();
            if (sceneModeList != null) {
                if (sceneModeList.contains(Camera.Parameters.SCENE_MODE_NIGHT)) {
                    parameters.setSceneMode(Camera.Parameters.SCENE_MODE_NIGHT);
                }
            }

            List<Size> prevSizeList = parameters.getSupportedPreviewSizes();
            size = 0;
            if (prevSizeList != null) {
                size = prevSizeList.size();
            }
            for (int ind = 0; ind < size; ind++) {
                if (ind == size - 1) {
                    parameters.setPreviewSize(prevSizeList.get(ind).width, prevSizeList.get(ind).height);
                    break;
                } else if (prevSizeList.get(ind).width == 640 && prevSizeList.get(ind).height == 480) {
                    parameters.setPreviewSize(640, 480);
                    break;
                }
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            // All the changes are applied in one setParameters call, and then the preview
            // restarts.
            camera.setParameters(parameters);
            camera.startPreview();
        }
    };

    /**
     * Decodes the JPEG, rotates it 90 degrees to match the preview and scales it to 400x400
     * without keeping the aspect ratio. It writes the result at quality 100 to the client folder,
     * named by the current epoch milliseconds. Any failure shows an error alert and logs the
     * message.
     */
    private Camera.PictureCallback photoCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                String fileFolderPath = AndroidAppUtil.getClientFolderPath(context);
                File outfile = new File(fileFolderPath);
                // Creates the client folder on first use.
                if (!outfile.exists()) {
                    outfile.mkdirs();
                }

                Date dat = new Date();
                imageName = dat.getTime() + ".jpg";
                String filename = fileFolderPath + "/" + imageName;

                Bitmap image = null;
                Bitmap image2 = null;
                Matrix matrix = null;
                BitmapFactory.Options options = null;
                int ROTATION_DEGREES = 90;
                matrix = new Matrix();
                matrix.postRotate(ROTATION_DEGREES);
                options = new BitmapFactory.Options();
                options.inPurgeable = true;
                image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                File imageFile = new File(filename);
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
                image2 = Bitmap.createScaledBitmap(image, 400, 400, true);
                FileOutputStream imageOut = new FileOutputStream(imageFile);
                // The finally block closes the stream even if compress or flush throws.
                try {
                    image2.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
                    imageOut.flush();
                } finally {
                    imageOut.close();
                }
                image2.recycle();

                cameraLayout.setFocusable(true);
                cameraLayout.setFocusableInTouchMode(true);
                cameraLayout.requestFocus();

                // Hides the camera again and brings back the photo button, which is then disabled
                // with the attached label, so the form takes one photo.
                takePhotoButton.setVisibility(View.VISIBLE);
                cameraLayout.setVisibility(View.GONE);

                closeCamera();
                preview = null;
                // Detaches the callback so that tearing down the old surface does not reach this
                // screen's camera handling.
                previewHolder.removeCallback(surfaceCallback);
                previewHolder = null;

                AndroidToastUtil.showToastShort(context, "Image attached successfully..");
                takePhotoButton.setText("Image Attached \u2713");
                takePhotoButton.setEnabled(false);
            } catch (Throwable t) {
                System.gc();
                AndroidDialogUtil dialogUtil = new AndroidDialogUtil(context);
                dialogUtil.customAlert(AndroidAppUtil.getString(context, R.string.strErrorTakingPicture), "IN");
                AppLoggingUtility.logError(context, CLASS_ID + " " + t.getMessage());
            }
        }
    };

    /**
     * Listeners keyed by class id, so stopCommonLocationListeners removes the same instance that
     * start registered.
     */
    protected Map<String, LocationListener> listenerMap = new HashMap<String, LocationListener>();

    /**
     * Static, so the best fixes outlive a single screen instance; startCommonLocationListeners
     * drops them once they are too old.
     */
    protected static Location bestGpsLocation = null;
    protected static Location bestNWLocation = null;

    /**
     * Does nothing without fine-location permission, and in that case the stale fixes are not
     * cleared either.
     */
    protected void startCommonLocationListeners(String classId) {

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LocationListener ll = new CommonLocationListener();
            // GPS is requested only when available and enabled, while network updates are always
            // requested; both ask for every update, with no minimum time or distance.
            if (AndroidAppUtil.isGpsProviderAvailable(this) && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ll);
            }
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ll);
            listenerMap.put(classId, ll);

            //Reset the best location if it is too old
            if (bestGpsLocation != null && (new Date().getTime() - bestGpsLocation.getTime()) > AndroidAppUtil.getTime(10, UNIT_MIN)) {
                bestGpsLocation = null;
            }

            if (bestNWLocation != null && (new Date().getTime() - bestNWLocation.getTime()) > AndroidAppUtil.getTime(15, UNIT_MIN)) {
                bestNWLocation = null;
            }
        }
    }

    /**
     * Removes the listener's updates; the map entry itself stays and is replaced on the next
     * start.
     */
    protected void stopCommonLocationListeners(String classId) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener ll = listenerMap.get(classId);
        if (null != lm && null != ll) {
            lm.removeUpdates(ll);
        }
    }

    /**
     * Returns null when neither provider has a fix.
     */
    protected Location getBestLocation() {
        return (bestGpsLocation != null) ? bestGpsLocation : bestNWLocation;
    }

    /**
     * Keeps the most accurate fix per provider, where a smaller accuracy radius is better.
     * Example: with a 20 m GPS best, a 15 m fix replaces it and a 25 m fix is ignored. A tie
     * replaces, so the newer of two equal fixes wins.
     */
    private class CommonLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                if (bestGpsLocation == null || location.getAccuracy() <= bestGpsLocation.getAccuracy()) {
                    bestGpsLocation = location;
                }
            } else {
                if (bestNWLocation == null || location.getAccuracy() <= bestNWLocation.getAccuracy()) {
                    bestNWLocation = location;
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the app-settings request code opens this package's details page in
        // system settings.
        if (resultCode == Activity.RESULT_OK && requestCode == APP_SETTINGS_APP_REQUEST_CODE) {
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.elvania.pml.user.ui"));
            startActivity(i);
        }
    }
}
