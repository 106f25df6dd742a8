/*
 * Lets the user attach an image to a vehicle document and submit it for upload, either creating a
 * new record or editing one passed in through the launching intent. onCreate fills the
 * document-type spinner, and renderExistingData fills in the dates, comment, type and file link of
 * an existing record, while the date popup writes fromTime and toTime. Attaching starts with a
 * camera permission request; a dialog then offers the camera or the gallery, and onActivityResult
 * or onFilePicked settle fileName and show a thumbnail. onClickUploadDocument checks the type, the
 * file and the date order before it copies the fields into docData and hands it to
 * DocumentUploadService.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvania.and.common.vo.DocumentProfileData;
import com.elvania.and.common.vo.DocumentUploadData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.FilePickerTask;
import com.elvania.and.pml.sub.service.DocumentUploadService;
import com.elvania.and.pml.sub.service.MiscService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DocumentUploadVehicleActivity extends PMLCommonActivity implements FilePickerTask.FilePickerCallback {

    /**
     * Tags passed to getDateTimeFromUser to say which of the two dates the popup edits.
     */
    private static final String FROM_DATE = "F";
    private static final String TO_DATE = "T";
    /**
     * Start and expiry dates as epoch millis, sent with the upload; onCreate sets both to the
     * current time, so a new document starts with the expiry equal to or just after the start.
     */
    private long fromTime = 0;
    private long toTime = 0;

    EditText etComment = null;
    Button btnAddDocument = null;
    Button btnAttachFile = null;
    /**
     * Read from the intent with 0 as the fallback; it becomes the object id of the upload and the
     * first part of every generated file name.
     */
    int vehicleId = 0;
    Spinner docTypeSpinner = null;
    /**
     * The name is chosen before the gallery opens, or taken from pendingFileName once a photo is
     * taken, so the result handlers can find the file under it. While it is blank, upload is refused.
     */
    String fileName = null;
    /**
     * Name for a photo being taken; it is copied to fileName only when the camera returns
     * RESULT_OK, so a cancelled capture leaves the current file in place.
     */
    String pendingFileName = null;
    /**
     * Null for a new document; otherwise the record being edited, which onClickUploadDocument
     * updates and resubmits.
     */
    DocumentUploadData docData;
    /**
     * Looked up only when an existing record has a file and stays null otherwise, which
     * showAttachedFileThumbnail checks before hiding it.
     */
    TextView tvFileLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_document_upload);
        setToolbar(true, "Upload Document");

        vehicleId = getIntent().getIntExtra("vehicleId", 0);
        String vehicle = getIntent().getStringExtra("vehicle");
        docData = (DocumentUploadData) getIntent().getParcelableExtra("documentUploadData");

        TextView tvVehicleName = (TextView) findViewById(R.id.tvVehicleName);
        tvVehicleName.setText("Vehicle: " + vehicle);

        ArrayList<String> documentProfileNameList = new SubscriberPersonService(context).getDocumentProfileNameList("V");
        // Index 0 is a placeholder entry; the attach and upload handlers refuse to go on while it
        // is selected.
        documentProfileNameList.add(0, "----");
        docTypeSpinner = (Spinner) findViewById(R.id.docTypeSpinner);
        ArrayAdapter<String> docTypeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, documentProfileNameList);
        docTypeSpinner.setAdapter(docTypeAdapter);


        etComment = (EditText) findViewById(R.id.etComment);
        btnAddDocument = (Button) findViewById(R.id.btnAddDocument);
        btnAttachFile = (Button) findViewById(R.id.btnAttachFile);

        fromTime = new Date().getTime();
        toTime = new Date().getTime();
        // Runs after the views are bound and the spinner is filled, since it writes into both and
        // picks a spinner position.
        renderExistingData();

        // Restored after renderExistingData so a name picked before a configuration change
        // overrides the record's name; if the saved value is null, getString falls back to the
        // record's name.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName", fileName);
            pendingFileName = savedInstanceState.getString("pendingFileName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
        outState.putString("pendingFileName", pendingFileName);
    }

    private void renderExistingData() {
        // With no record to edit, the fields keep their onCreate defaults.
        if (docData == null) return;

        fromTime = docData.getStartDate();
        toTime = docData.getExpirationDate();
        fileName = docData.getFileName();

        if (AppUtil.isNotBlank(docData.getComments())) {
            etComment.setText(docData.getComments());
        }
        // Uses the same day/month/year pattern as the date popup, so both fill the two date fields
        // alike.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        ((TextView) findViewById(R.id.fromDate)).setText(sdf.format(new Date(fromTime)));
        ((TextView) findViewById(R.id.toDate)).setText(sdf.format(new Date(toTime)));

        int totalNoOptions = docTypeSpinner.getCount();
        String singleItem = null;

        //check whether string is equal to particular item
        //if yes - set this item as current item
        for (int index = 0; index < totalNoOptions; index++) {
            singleItem = (String) docTypeSpinner.getItemAtPosition(index);
            if (docData.getDocumentRefId().equalsIgnoreCase(singleItem)) {
                docTypeSpinner.setSelection(index, false);
                break;
            }
        }

        // A stored file means the record can be resubmitted as it is, so the upload button is
        // shown along with a link that opens the file from the server.
        if (AppUtil.isNotBlank(fileName)) {
            btnAddDocument.setVisibility(View.VISIBLE);
            tvFileLink = (TextView) findViewById(R.id.tvFileLink);
            tvFileLink.setVisibility(View.VISIBLE);
            tvFileLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AndroidAppUtil.isInternetAvailableWithMsg(context)) {
                        v.startAnimation(AndroidAppUtil.getClickAnimation());
                        // fileName is read when the link is clicked, not when the listener is set.
                        // Example: the base URL plus
                        // FileRendererServlet?fileName=12_3_1700000000000.jpg&facilityId=5, opened
                        // by whatever app handles ACTION_VIEW.
                        String url = (new MiscService(context)).getBaseUrl()
                                + "FileRendererServlet?fileName="
                                + fileName + "&facilityId="
                                + PMLAppCache.getSubscriberConfig(context).getFacilityId();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }
            });
        }
    }

    public void onClickFromDate(View view) {
        view.startAnimation(AndroidAppUtil.getClickAnimation());
        AndroidAppUtil.hideEditTextKeyboard(this, etComment);
        getDateTimeFromUser(FROM_DATE);
    }

    public void onClickToDate(View view) {
        view.startAnimation(AndroidAppUtil.getClickAnimation());
        AndroidAppUtil.hideEditTextKeyboard(this, etComment);
        getDateTimeFromUser(TO_DATE);
    }

    /**
     * Shows a full-screen date popup preset to the stored date for caller (FROM_DATE or TO_DATE).
     * Set writes the picked date back to the matching TextView and millis field; Cancel only
     * closes the popup.
     */
    public void getDateTimeFromUser(String caller) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupDate = layoutInflater.inflate(R.layout.date_time_selector_layout, (ViewGroup) findViewById(R.id.outerLayout));

        // The popup is focusable, so it takes input until it is dismissed.
        final PopupWindow dateSelectionPopup = new PopupWindow(popupDate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Closes the popup window when touch outside.
        dateSelectionPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        dateSelectionPopup.showAtLocation(popupDate, Gravity.CENTER, 0, 0);

        Calendar c = Calendar.getInstance();
        if (caller.equalsIgnoreCase(FROM_DATE)) {
            c.setTimeInMillis(fromTime);
            ((TextView) findViewById(R.id.fromDate)).setText(((TextView) findViewById(R.id.fromDate)).getText());
        } else {
            c.setTimeInMillis(toTime);
            ((TextView) findViewById(R.id.toDate)).setText(((TextView) findViewById(R.id.toDate)).getText());
        }

        final DatePicker datePicker = (DatePicker) popupDate.findViewById(R.id.datePicker);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePicker's are, so month passes through unchanged.
        datePicker.updateDate(year, month, day);

        View setButton = popupDate.findViewById(R.id.setButton);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits any value still being typed into the picker's fields
                // before it is read.
                datePicker.clearFocus();
                int date = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                Calendar c = Calendar.getInstance();
                // set() changes only the date. The time of day from getInstance stays, so the
                // stored millis hold the moment Set was pressed, not midnight. A start date is
                // moved to midnight so it never falls after an expiry on the same day.
                c.set(year, month, date);
                if (caller.equalsIgnoreCase(FROM_DATE)) {
                    c.set(year, month, date, 0, 0, 0);
                    c.set(Calendar.MILLISECOND, 0);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = sdf.format(c.getTime());
                if (caller.equalsIgnoreCase(FROM_DATE)) {
                    ((TextView) findViewById(R.id.fromDate)).setText(formattedDate);
                    fromTime = c.getTimeInMillis();
                } else {
                    ((TextView) findViewById(R.id.toDate)).setText(formattedDate);
                    toTime = c.getTimeInMillis();
                }
                dateSelectionPopup.dismiss();
            }
        });

        ((Button) popupDate.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectionPopup.dismiss();
            }
        });
        dateSelectionPopup.update();
    }

    public void onClickAttachFile(View view) {
        view.startAnimation(AndroidAppUtil.getClickAnimation());
        AndroidAppUtil.hideEditTextKeyboard(this, etComment);
        // While the placeholder is selected there is no document profile id for the file name
        // built later, so the type must be picked first.
        if ("----".equals(docTypeSpinner.getSelectedItem().toString())) {
            AndroidToastUtil.showToast(this, "Please select document type first.");
            return;
        }
        // Both ways to attach a file wait for this request; onRequestPermissionsResult shows the
        // choices only when camera access is granted.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, TAKE_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked; a denied or cancelled request (empty grantResults) just
        // leaves the screen as it was.
        if (grantResults.length > 0 && grantResults[  0] == PackageManager.PERMISSION_GRANTED) {
            showCaptureOptions();
        }
    }

    public void showCaptureOptions() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,  AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Add File");
        final ArrayList<String> settingsList = new ArrayList<String>();
        settingsList.add("Take Photo");
        settingsList.add("Choose from Gallery");
        settingsList.add("Cancel");
        final CharSequence[] items = settingsList.toArray(new String[settingsList.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Chooses by label; Cancel matches no case, so the dialog simply closes.
                switch (settingsList.get(item)) {
                 case "Take Photo":
                        takePhotoFromCamera();
                        break;
                    case "Choose from Gallery":
                        addFromGallery();
                        break;
                }

            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void takePhotoFromCamera() {
        // The client folder is created first so the camera app has a place to write the output
        // file.
        File f = new File(AndroidAppUtil.getClientFolderPath(context) );
        if (!f.exists()) {
            f.mkdirs();
        }
        DocumentProfileData docProfileData = new SubscriberPersonService(context).getDocumentProfileData(docTypeSpinner.getSelectedItem().toString(), "V");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name joins the vehicle id, the document profile id and the current millis, e.g.
        // vehicle 12 and profile 3 give 12_3_1700000000000.jpg.
        pendingFileName = vehicleId + "_" + docProfileData.getDocumentProfileId() + "_" + (new Date()).getTime() + ".jpg";
        File file = AndroidAppUtil.getClientFile(context, pendingFileName);
        // The camera writes the full image to this URI instead of returning it in the result
        // intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AndroidAppUtil.getUriForFile(getApplicationContext(), file));
        startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
    }

    public void addFromGallery() {
        File f = new File(AndroidAppUtil.getClientFolderPath(context));
        if (!f.exists()) {
            f.mkdirs();
        }
        DocumentProfileData docProfileData = new SubscriberPersonService(context).getDocumentProfileData(docTypeSpinner.getSelectedItem().toString(), "V");
        // Set before the picker opens so onActivityResult can pass it to FilePickerTask as the
        // target name; it follows the same pattern as the camera name.
        fileName = vehicleId + "_" + docProfileData.getDocumentProfileId() + "_" + (new Date()).getTime() + ".jpg";

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "Choose a file");
        // Extras asking the picking app to crop and return JPEG; only apps that read these keys
        // act on them.
        chooser.putExtra("crop", "true");
        chooser.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(chooser, TAKE_FROM_GALLERY_REQUEST_CODE);
    }

    public void onClickUploadDocument(View view) {
        view.startAnimation(AndroidAppUtil.getClickAnimation());
        AndroidAppUtil.hideEditTextKeyboard(this, etComment);
        if ("----".equals(docTypeSpinner.getSelectedItem().toString())) {
            AndroidToastUtil.showToast(this, "Please select document type first.");
            return;
        }

        // fileName comes from the gallery path, a finished photo or an existing record.
        if (AppUtil.isBlank(fileName)) {
            AndroidToastUtil.showToast(this, "Please add file first.");
            return;
        }

        // Start dates are moved to midnight, so an expiry on the same day passes: a start at 00:00
        // and an expiry set at 14:30 that day give fromTime < toTime.
        if (fromTime > toTime) {
            AndroidToastUtil.showToast(this, "Expiry date can not be less than start date.");
            return;
        }
        String comment = ((EditText) findViewById(R.id.etComment)).getText().toString().trim();
        DocumentProfileData docProfileData = new SubscriberPersonService(context).getDocumentProfileData(docTypeSpinner.getSelectedItem().toString(), "V");
        // A new record counts as having a new file; an edited record is marked only when
        // showAttachedFileThumbnail runs after a new attach.
        if(docData == null) {
            docData = new DocumentUploadData();
            docData.setFileUpdated(true);
        }
        docData.setFileName(fileName);
        docData.setDocumentRefId(docProfileData.getDocumentProfileId() + "");
        docData.setObjectId(vehicleId);
        docData.setObjectType("VHL");
        docData.setComments(comment);
        docData.setExpirationDate(toTime);
        docData.setStartDate(fromTime);
        docData.setCreatedTime(new Date());

        (new DocumentUploadService(this, docData)).uploadDocument();
        // The toast confirms only that the request was handed to the service; the screen stays
        // open.
        AndroidToastUtil.showToast(this, "Document upload request submitted successfully.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The camera has already written the photo to the pending file, so accepting it
                // only needs the name switch.
                if (TAKE_PHOTO_REQUEST_CODE == requestCode) {
                    fileName = pendingFileName;
                    AndroidToastUtil.showToast(this, "Photo attached successfully");
                    showAttachedFileThumbnail();
                } else if (TAKE_FROM_GALLERY_REQUEST_CODE == requestCode) {
                    // Gallery images arrive as a content URI; FilePickerTask is given that URI and
                    // the chosen name and answers through onFilePicked.
                    new FilePickerTask(this, this, true, data.getData(), fileName).executeParallelly();
                }
            }catch(Throwable t){
                // Any failure while handling the result is recorded in Crashlytics and shown instead of
                // crashing the screen.
                FirebaseCrashlytics.getInstance().recordException(t);
                new AndroidDialogUtil(this).customAlert("Something went wrong. Please try again.", "ER");
            }
        }
    }

    /**
     * Shared by both attach paths once the file exists locally under fileName.
     */
    private void showAttachedFileThumbnail() {
        File file = AndroidAppUtil.getClientFile(context, fileName);
        if (file.exists()) {
            ImageView imgViewFile = (ImageView) findViewById(R.id.imgViewFile);
            imgViewFile.setVisibility(View.VISIBLE);
            // Decodes the full image; if decoding fails the bitmap is null and the view shows
            // nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            imgViewFile.setImageBitmap(bitmap);
        }
        btnAddDocument.setVisibility(View.VISIBLE);
        btnAttachFile.setText("Change File");
        // Marks an edited record so that it reports its file as changed.
        if(docData != null) docData.setFileUpdated(true);
        if(tvFileLink != null){
            // The server link points at the old file, so it is hidden once a new file is attached.
            tvFileLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilePicked(boolean isSuccess) {
        if(isSuccess){
            showAttachedFileThumbnail();
            AndroidToastUtil.showToast(this, "File attached successfully");
        }else{
            AndroidDialogUtil andDialog = new AndroidDialogUtil(this);
            andDialog.customAlert("Something went wrong. Please try again.", "ER");
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false from both menu hooks keeps the options menu from showing.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
