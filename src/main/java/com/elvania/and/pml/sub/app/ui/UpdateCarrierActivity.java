/*
 * Loads one carrier's record by the id passed as a string intent extra, shows its login id
 * read-only, and lets the user edit the name and phone. Submitting checks that both fields are
 * non-blank, writes them into the loaded record and saves it on a background task; a positive
 * returned record id closes the screen. Tapping the contact number opens a centered popup that
 * dials or texts the number currently typed in the phone field.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.and.common.vo.CarrierProfileData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.service.CarrierService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

/**
 * Screen for updating the name and phone of an existing carrier.
 */

public class UpdateCarrierActivity extends PMLCommonActivity {
	
	private static final String CLASS_ID = "UpdateCarrierActivity:";
	
	/**
	 * Parsed in onCreate from the "carrierId" extra, which arrives as a String rather than an int.
	 */
	int carrierId = 0;
	/**
	 * Loaded once in onCreate; submit edits this same object and the async task saves it, so it
	 * holds any unsaved edits from a failed attempt.
	 */
	CarrierProfileData carrierData = null;
	/**
	 * Both fields hold the text last read from the edit fields; submit and the popup each
	 * overwrite them, and the popup's call and SMS listeners read contactNumber when clicked.
	 */
	String carrierName;
	String contactNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update_trackee_details_activity_layout);
		setToolbar(true, AndroidAppUtil.getString(this, R.string.updateTrackee));
		
		carrierId = AppUtil.parseInt(getIntent().getStringExtra("carrierId"));
		carrierData = new CarrierService(context).getCarrierData(carrierId);
		
		TextView trackeeActivationIdView = (TextView) findViewById(R.id.trackeeActivationIdView);
		// The login id is display-only; tapping it just shows a toast saying it cannot be changed.
		trackeeActivationIdView.setText(carrierData.getLoginId());
		trackeeActivationIdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidAppUtil.showToast(getApplicationContext(), "Activation ID Cannot Be Changed!!");				
			}
		});
		((TextView)findViewById(R.id.contactNumberText)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCallAndSms();				
			}
		});
		((EditText)findViewById(R.id.trackeeName)).setText(carrierData.getName());
		((EditText)findViewById(R.id.contactNumber)).setText(carrierData.getPhone());
	}

	public void onUpdateTrackeeButtonClick(View v){
		
		AndroidAppUtil.hideEditTextKeyboard(this, ((EditText)findViewById(R.id.contactNumber)));
		
		carrierName = (((EditText) findViewById(R.id.trackeeName)).getText().toString());
		contactNumber = (((EditText) findViewById(R.id.contactNumber)).getText().toString());
		
		// If either field is blank, a toast is shown and nothing is changed or saved.
		if(AppUtil.isBlank(carrierName) || AppUtil.isBlank(contactNumber)){
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(context, R.string.requiredFieldValidationString));
		} else{
			// Edits go into carrierData before the task starts, because the task saves this field
			// rather than taking arguments.
			carrierData.setName(carrierName);
			carrierData.setPhone(contactNumber);
			
			// THREAD_POOL_EXECUTOR lets the save run alongside other tasks instead of queuing on
			// the default serial executor.
			new UpdateCarrierAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}
	
	public  void onCallAndSms(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.communication_dialog_layout,
		                               (ViewGroup) findViewById(R.id.outerLayout));

		// The popup is focusable and gets a background drawable, so it takes input and can be
		// closed by touching outside it or pressing back.
		final PopupWindow popup = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

		// Values are read from the edit fields, not from carrierData, so the popup shows and uses
		// unsaved edits.
		carrierName = (((EditText) findViewById(R.id.trackeeName)).getText()
				.toString());
		contactNumber = (((EditText) findViewById(R.id.contactNumber)).getText()
				.toString());

		((TextView) layout.findViewById(R.id.dialogTitleTextView))
				.setText(carrierName);
		((TextView) layout.findViewById(R.id.contactTextView))
				.setText(contactNumber);
		/** On Click Listener for Calls */
		final Button callButton = (Button) layout
				.findViewById(R.id.callButton);
		callButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + contactNumber));

				startActivity(intent);

				popup.dismiss();
			}
		});
		/** On Click Listener for SMS */
		final Button smsButton = (Button) layout
				.findViewById(R.id.smsButton);
		smsButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the
						// typed number.
						Uri sms_uri = Uri
								.parse("smsto:" + contactNumber);
						Intent sms_intent = new Intent(Intent.ACTION_SENDTO,
								sms_uri);
						startActivity(sms_intent);

						popup.dismiss();
					}
				});

		// Close Button
		final ImageButton closeButton = (ImageButton) layout
				.findViewById(R.id.closeButton);
		closeButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						popup.dismiss();
					}
				});
	}
	
	/**
	 * Closes without saving; the stored record stays as it was.
	 */
	public void onCancelButtonClick(View v){
		finish();
	}
	
	/**
	 * Shows a progress dialog, saves carrierData through CarrierService on a worker thread, and
	 * reports the result. The returned record id decides success.
	 */
	private class UpdateCarrierAsyncTask extends AsyncTask<Void, Void, Long> {
		 
		ProgressDialog progressDialog = null;
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);;
			progressDialog.setMessage(AndroidAppUtil.getString(context, R.string.requestInProgress));
			progressDialog.setIndeterminate(true);
			// Cancelling the dialog only hides it; the save keeps running and onPostExecute still
			// reports the result.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
		}

		@Override
		protected Long doInBackground(Void... arg0) {
			// Starts at 0, so if the save throws, 0 is returned and onPostExecute treats it as a
			// failure.
			long carrierRecordId=0;
			try{		
				CarrierService carrierService = new CarrierService(context);
				carrierRecordId = carrierService.updateCarrierData(carrierData, false);

			}catch (Exception e) {
				AppLoggingUtility.logError(context, e.getMessage());
			}
			return carrierRecordId;
		}
		
		@Override
		protected void onPostExecute(Long carrierRecordId) {
			super.onPostExecute(carrierRecordId);
			
			try {
				// Only a positive id counts as success and closes the screen. A result of 0 or
				// less shows an error and keeps the screen open for another try.
				if(carrierRecordId > 0){
					AndroidAppUtil.showToast(context, "Carrier updated successfully !!!");
					finish();
				}else{
					AndroidAppUtil.showToast(context, AndroidAppUtil.getString(context, R.string.error));
				}					
			} catch(Exception e){
				AppLoggingUtility.logError(context, CLASS_ID+e.getMessage());
			} finally {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}catch(Exception e){}			
			}
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown on this screen.
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
}
