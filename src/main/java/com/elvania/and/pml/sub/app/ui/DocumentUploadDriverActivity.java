/*
 * Screen for attaching one image to a driver's document record and sending it for upload. The
 * caller passes the driver id and name and, when editing, an existing DocumentUploadData that
 * prefills the dates, comment, type and file. Once camera permission is granted, a file is
 * attached either by taking a photo or by picking a gallery image. Both paths end in
 * showAttachedFileThumbnail, which reveals the upload button. Upload checks the chosen type, the
 * file and the date range, then fills docData and hands it to DocumentUploadService. The steps
 * share fromTime, toTime, fileName, pendingFileName and docData, and onSaveInstanceState stores
 * the two file names.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class DocumentUploadDriverActivity extends PMLCommonActivity implements FilePickerTask.FilePickerCallback{

	/**
	 * Tags passed to getDateTimeFromUser to say which of the two dates the popup edits; they are
	 * compared ignoring case.
	 */
	private static final String FROM_DATE = "F";
	private static final String TO_DATE = "T";
	/**
	 * Used both as the permission request code and as the camera activity request code; the two
	 * arrive through different callbacks.
	 */
	private static final int CAMERA_REQUEST_CODE = 44;
	private static final int RESULT_LOAD_IMG = 45;
	/**
	 * Start and expiry as epoch milliseconds; both start at the current time in onCreate and are
	 * then overwritten by existing data or by the date popup.
	 */
	private long fromTime	= 0;
	private long toTime		= 0;
	EditText etComment = null;
	Button btnAddDocument = null;
	Button btnAttachFile = null;
	/**
	 * Defaults to 0 when the intent has no driverId extra; it prefixes generated file names and
	 * becomes the object id on upload.
	 */
	int driverId = 0;
	Spinner docTypeSpinner = null;

	/**
	 * fileName is the file to upload and the name used by the thumbnail and the server link;
	 * pendingFileName holds a camera target until the camera reports success.
	 */
	String fileName = null;
	String pendingFileName = null;
	TextView tvFileLink;
	/**
	 * Null for a new document; when given, upload updates this same object instead of creating
	 * one.
	 */
	DocumentUploadData docData;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_document_upload);
		setToolbar(true, "Upload Document");

		driverId = getIntent().getIntExtra("driverId", 0);
		String driver = getIntent().getStringExtra("driver");
		docData = (DocumentUploadData) getIntent().getParcelableExtra("documentUploadData");
		((TextView)findViewById(R.id.tvDriverName)).setText("Driver: "+driver);

		SubscriberPersonService subscriberPersonService = new SubscriberPersonService(context);
		// Names of document profiles of type D; index 0 is a placeholder that the attach and
		// upload handlers reject.
		ArrayList<String> list = subscriberPersonService.getDocumentProfileNameList("D");
		list.add(0, "----");
		docTypeSpinner = (Spinner) findViewById(R.id.docTypeSpinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, list);
		docTypeSpinner.setAdapter(dataAdapter);

		etComment = ((EditText)findViewById(R.id.etComment));
		btnAddDocument = ((Button)findViewById(R.id.btnAddDocument));
		btnAttachFile = ((Button)findViewById(R.id.btnAttachFile));

		fromTime = new Date().getTime();
		toTime = new Date().getTime();

		// Runs after the views are looked up, since it writes into etComment, the spinner and the
		// buttons.
		renderExistingData();

		// Restored after renderExistingData so a file attached before recreation wins over the one
		// from the intent; getString with a default keeps the intent's name when none was saved.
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
		if (docData == null) return;

		fromTime = docData.getStartDate();
		toTime = docData.getExpirationDate();
		fileName = docData.getFileName();
		if (AppUtil.isNotBlank(docData.getComments())) {
			etComment.setText(docData.getComments());
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		((TextView)findViewById(R.id.fromDate)).setText(sdf.format(new Date(fromTime)));
		((TextView)findViewById(R.id.toDate)).setText(sdf.format(new Date(toTime)));

		// Picks the first spinner entry equal to the stored document ref id, ignoring case; with
		// no match the placeholder stays selected.
		int count = docTypeSpinner.getCount();
		for (int i = 0; i < count; i++) {
			if (docData.getDocumentRefId().equalsIgnoreCase((String)docTypeSpinner.getItemAtPosition(i))) {
				docTypeSpinner.setSelection(i, false);
				break;
			}
		}

		// An existing server file can be opened right away, so the upload button and a link to
		// that file are shown.
		if (AppUtil.isNotBlank(fileName)) {
			btnAddDocument.setVisibility(View.VISIBLE);

			tvFileLink = (TextView)findViewById(R.id.tvFileLink);
			tvFileLink.setVisibility(View.VISIBLE);
			tvFileLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(AndroidAppUtil.isInternetAvailableWithMsg(context)){
						view.startAnimation(AndroidAppUtil.getClickAnimation());
						MiscService miscService = new MiscService(context);
						// The listener reads fileName when tapped, not when it was set;
						// showAttachedFileThumbnail hides the link once a new local file replaces
						// it.
						String url = miscService.getBaseUrl()+"FileRendererServlet?fileName="+fileName+"&facilityId="+PMLAppCache.getSubscriberConfig(context).getFacilityId();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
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

	public void getDateTimeFromUser(final String caller){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dateSelectionView = inflater.inflate(R.layout.date_time_selector_layout, (ViewGroup)findViewById(R.id.outerLayout));
		// Full-screen and focusable, so the popup takes input until OK or Cancel dismisses it.
		final PopupWindow dateSelectionPopup =  new PopupWindow(dateSelectionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		Drawable d = new BitmapDrawable(getResources());
		dateSelectionPopup.setBackgroundDrawable(d);
			
		dateSelectionPopup.showAtLocation(dateSelectionView, Gravity.CENTER, 0, 0);
				
		// The picker opens on the date currently held for the chosen field.
		final Calendar calendar = Calendar.getInstance();
		if(caller.equalsIgnoreCase(FROM_DATE)){
			calendar.setTimeInMillis(fromTime);
			((TextView)findViewById(R.id.fromDate)).setText(((TextView)findViewById(R.id.fromDate)).getText());
		}else{
			calendar.setTimeInMillis(toTime);
			((TextView)findViewById(R.id.toDate)).setText(((TextView)findViewById(R.id.toDate)).getText());
		}
        
		final DatePicker datePicker = (DatePicker)dateSelectionView.findViewById(R.id.datePicker);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		datePicker.updateDate(year, month, day);
			
		final Button okButton = (Button)dateSelectionView.findViewById(R.id.setButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                datePicker.clearFocus();
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
				int year = datePicker.getYear();

                Calendar calendar1 = Calendar.getInstance();
                // Calendar.set keeps the current time of day from getInstance, not midnight. A start
                // date is moved to midnight so it never falls after an expiry on the same day.
                calendar1.set(year, month, day);
                if(caller.equalsIgnoreCase(FROM_DATE)){
                    calendar1.set(year, month, day, 0, 0, 0);
                    calendar1.set(Calendar.MILLISECOND, 0);
                }

				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				String currentDateString = sdf.format(calendar1.getTime());
				// Only the field named by caller changes; an expiry keeps the tap's time of day,
				// so a start at 00:00 and an expiry at 14:30 on one date pass the upload check.
				if(caller.equalsIgnoreCase(FROM_DATE)){
					((TextView)findViewById(R.id.fromDate)).setText(currentDateString);
					fromTime = calendar1.getTimeInMillis();
				}else{
					((TextView)findViewById(R.id.toDate)).setText(currentDateString);
					toTime = calendar1.getTimeInMillis();
				}
				dateSelectionPopup.dismiss();
			}
		});
			
		final Button cancelButton = (Button)dateSelectionView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel leaves both dates unchanged.
				dateSelectionPopup.dismiss();
			}
		});
		dateSelectionPopup.update();
	}

	public void onClickAttachFile(View view) {
		view.startAnimation(AndroidAppUtil.getClickAnimation());
		AndroidAppUtil.hideEditTextKeyboard(this, etComment);
		// A profile must be chosen before attaching, because both capture paths look up its id to
		// build the file name.
		if ("----".equals(docTypeSpinner.getSelectedItem().toString())) {
			AndroidToastUtil.showToast(this, "Please select document type first.");
			return;
		}
		// The capture dialog appears only from the permission callback, so even the gallery choice
		// needs camera permission.
		androidx.core.app.ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is not checked and only the first result counts; a denial does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showCaptureOptions();
		}
	}

	public void showCaptureOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("Add File");
		final ArrayList<String> settingsList = new ArrayList<String>();
		settingsList.add("Take Photo");
		settingsList.add("Choose from Gallery");
		settingsList.add("Cancel");
		builder.setItems(settingsList.toArray(new String[settingsList.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Items are matched by label, so the switch cases must match the strings added
				// above; Cancel matches no case and only closes the dialog.
				String item = settingsList.get(position);
				switch (item) {
					case "Choose from Gallery":
						addFromGallery();
						break;
					case "Take Photo":
						takePhotoFromCamera();
						break;
				}
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}

	public void takePhotoFromCamera() {
		File folder = new File(AndroidAppUtil.getClientFolderPath(context));
		if (!folder.exists()) {
			folder.mkdirs();
		}

		SubscriberPersonService subscriberPersonService = new SubscriberPersonService(context);
		DocumentProfileData documentProfileData = subscriberPersonService.getDocumentProfileData(docTypeSpinner.getSelectedItem().toString(), "D");

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Names follow driverId_profileId_millis.jpg, so driver 12 and profile 3 give 12_3_ plus
		// the current milliseconds; the timestamp keeps repeated captures apart.
		pendingFileName = driverId+"_"+documentProfileData.getDocumentProfileId()+"_"+new Date().getTime()+".jpg";
		File file = AndroidAppUtil.getClientFile(context, pendingFileName);
		Uri outputFileUri = AndroidAppUtil.getUriForFile(getApplicationContext(), file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// The camera writes straight to outputFileUri. The result intent is not read; the
		// thumbnail is loaded later from the file named by pendingFileName, which becomes fileName
		// only once the camera reports a photo.
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	public void addFromGallery() {
		File folder = new File(AndroidAppUtil.getClientFolderPath(context));
		if (!folder.exists()) {
			folder.mkdirs();
		}

		SubscriberPersonService subscriberPersonService = new SubscriberPersonService(context);
		DocumentProfileData documentProfileData = subscriberPersonService.getDocumentProfileData(docTypeSpinner.getSelectedItem().toString(), "D");
		// Unlike the camera path, fileName is set before the picker opens; onActivityResult passes
		// this name to FilePickerTask with the picked Uri, and the thumbnail later loads the
		// client file of that name.
		fileName = driverId+"_"+documentProfileData.getDocumentProfileId()+"_"+new Date().getTime()+".jpg";

		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");
		Intent galleryActivity = Intent.createChooser(galleryIntent, "Choose a file");
		galleryActivity.putExtra("crop", "true");
		galleryActivity.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(galleryActivity, RESULT_LOAD_IMG);
	}

	public void onClickUploadDocument(View view) {
		view.startAnimation(AndroidAppUtil.getClickAnimation());
		AndroidAppUtil.hideEditTextKeyboard(this, etComment);
		if ("----".equals(docTypeSpinner.getSelectedItem().toString())) {
			AndroidToastUtil.showToast(this, "Please select document type first.");
			return;
		}

		// Checks run in order: type, then file, then dates; an equal start and expiry are
		// accepted.
		if (AppUtil.isBlank(fileName)) {
			AndroidToastUtil.showToast(this, "Please add file first.");
			return;
		}

		if(fromTime>toTime){
			AndroidToastUtil.showToast(this, "Expiry date can not be less than start date.");
			return;
		}

		String comment = ((EditText)findViewById(R.id.etComment)).getText().toString().trim();

		SubscriberPersonService subscriberPersonService = new SubscriberPersonService(context);
		DocumentProfileData documentProfileData = subscriberPersonService.getDocumentProfileData(docTypeSpinner.getSelectedItem().toString(), "D");

		// A new record is marked as carrying a new file; an existing one keeps its flag, which
		// showAttachedFileThumbnail sets when the file is replaced.
		if (docData == null) {
			docData = new DocumentUploadData();
			docData.setFileUpdated(true);
		}
		docData.setFileName(fileName);
		// The ref id is stored as the profile id in text form, not as the profile name shown in
		// the spinner.
		docData.setDocumentRefId(""+documentProfileData.getDocumentProfileId());
		docData.setObjectId(driverId);
		docData.setObjectType("ONF");
		docData.setComments(comment);
		docData.setExpirationDate(toTime);
		docData.setStartDate(fromTime);
		// Repeated taps reuse the same docData, so each submit overwrites these fields and the
		// created time.
		docData.setCreatedTime(new Date());

		DocumentUploadService docService = new DocumentUploadService(this, docData);
		docService.uploadDocument();

		// No result from uploadDocument is read; the toast confirms only that the request was
		// passed to the service.
		AndroidToastUtil.showToast(this, "Document upload request submitted successfully.");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; for the camera, pendingFileName is then never
		// promoted, so the earlier file stays attached.
		if (resultCode == RESULT_OK) {
			try {
				if(CAMERA_REQUEST_CODE == requestCode) {
					fileName = pendingFileName;
					AndroidToastUtil.showToast(this, "Photo attached successfully");
					showAttachedFileThumbnail();
				}else if(RESULT_LOAD_IMG == requestCode) {
				    // The activity is both context and callback; the task is started with
				    // executeParallelly and its result comes back through onFilePicked.
				    FilePickerTask filePickerTask = new FilePickerTask(this, this, true, data.getData(), fileName);
                    filePickerTask.executeParallelly();
				}
 
			} catch (Throwable th) {
				// Errors are recorded and shown to the user; the screen stays as it was.
				FirebaseCrashlytics.getInstance().recordException(th);
				new AndroidDialogUtil(this).customAlert("Something went wrong. Please try again.", "ER");
			}
		}
	}

	private void showAttachedFileThumbnail() {
		// The image is decoded only when the file exists, but the button, label and update flag
		// change either way.
		File file = AndroidAppUtil.getClientFile(context, fileName);
		if (file.exists()) {
			ImageView thumbnalImage = (ImageView)findViewById(R.id.imgViewFile);
			thumbnalImage.setVisibility(View.VISIBLE);
			// Decodes the whole file at full size for the preview.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			thumbnalImage.setImageBitmap(bitmap);
		}

		btnAddDocument.setVisibility(View.VISIBLE);
		btnAttachFile.setText("Change File");
		if (docData != null) {
			docData.setFileUpdated(true);
		}
		// The link points at the server copy, which no longer matches the newly attached file.
		if (tvFileLink != null) {
		    tvFileLink.setVisibility(View.GONE);
        }
	}

	@Override
	public void onFilePicked(boolean success) {
        // Called by FilePickerTask when the gallery pick completes; only success shows the
        // thumbnail and enables upload.
        if (success) {
            // Show thumbnail after successful copying
            showAttachedFileThumbnail();
            AndroidToastUtil.showToast(this, "File attached successfully");
        } else {
            new AndroidDialogUtil(this).customAlert("Something went wrong. Please try again.", "ER");
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false from both menu callbacks keeps the options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}	
}
