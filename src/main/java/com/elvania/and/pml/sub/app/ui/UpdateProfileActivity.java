/*
 * Pre-fills first name, last name, phone and emergency contact from the cached subscriber config
 * and saves the edited values. Submit trims all four fields and requires the first three; the
 * emergency contact may be empty. UpdateTask then saves the profile through
 * SubscriberPersonService, stores the emergency phone and updated person details through
 * SubscriberUserService, and closes the screen only if every step succeeds.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

/**
 * Screen for updating the subscriber's profile details.
 */
public class UpdateProfileActivity extends PMLCommonActivity {
	
	EditText etFName;
	EditText etLName;
	EditText etPhone;
	EditText etEmgPhone; // Emergency contact

	/**
	 * Obtained from PMLAppCache in onCreate; UpdateTask writes the new name and phone into this
	 * object and then persists it.
	 */
	AppGenericData subscriberData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_profile_layout);
		setToolbar(true, "Update Profile");
		
		etFName = (EditText) findViewById(R.id.etFName);
		etLName = (EditText) findViewById(R.id.etLName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etEmgPhone = (EditText) findViewById(R.id.etEmgPhone);
		
		subscriberData = PMLAppCache.getSubscriberConfig(context);
		// Each field is set only when its cached value is non-blank; otherwise the layout's own
		// initial state remains.
		if(AppUtil.isNotBlank(subscriberData.getSubscriberPersonFName())){
			etFName.setText(subscriberData.getSubscriberPersonFName());
		}
		if(AppUtil.isNotBlank(subscriberData.getSubscriberPersonLName())){
			etLName.setText(subscriberData.getSubscriberPersonLName());
		}
		if(AppUtil.isNotBlank(subscriberData.getSubscriberPersonPhone())){
			etPhone.setText(subscriberData.getSubscriberPersonPhone());
		}
		if(AppUtil.isNotBlank(subscriberData.getEmergencyContact())){
			etEmgPhone.setText(subscriberData.getEmergencyContact());
		}

	}

	
	public void onClickOfSubmitButton(View v){

		AndroidAppUtil.hideEditTextKeyboard(this, etFName);
		
		// Values are trimmed here, so what is validated and saved has no leading or trailing
		// spaces.
		String fName = etFName.getText().toString().trim();
		String lName = etLName.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String emgPh = etEmgPhone.getText().toString().trim();
		
		// Checks run in order and stop at the first failure; with both last name and phone blank,
		// only the last-name message appears.
		if(AppUtil.isBlank(fName)){
			AndroidToastUtil.showToast(this, "First name can not be blank.");
			return;
		}
		
		if(AppUtil.isBlank(lName)){
			AndroidToastUtil.showToast(this, "Last name can not be blank.");
			return;
		}
		
		if(AppUtil.isBlank(phone)){
			AndroidToastUtil.showToast(this, "Phone number can not be blank.");
			return;
		}
		
		// The emergency phone is passed even when empty, since it is the one optional field.
		new UpdateTask(this, fName, lName, phone, emgPh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	public class UpdateTask extends PMLCommonTask {
		final String fName;
		final String lName;
		final String phone;
		final String emgPh;
		
		public UpdateTask(AppCompatActivity activity, String fName, String lName, String phone, String emgPh) {
			super(activity, true);
			this.fName = fName;
			this.lName = lName;
			this.phone = phone;
			this.emgPh = emgPh;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				new SubscriberPersonService(actContext).processUpdateProfile(fName, lName, phone, emgPh);
				// status is set to 1 after the profile update, but either later call throwing
				// resets it to 2; success therefore needs all three service calls to pass, though
				// the first one's change is already made.
				status = 1;
				
				new SubscriberUserService(actContext).updateSubscriberEmergencyPhone(emgPh);
				
				// Only the name and phone are copied into subscriberData here; the emergency phone
				// is stored by the separate call above.
				subscriberData.setSubscriberPersonFName(fName);
				subscriberData.setSubscriberPersonLName(lName);
				subscriberData.setSubscriberPersonPhone(phone);
				new SubscriberUserService(actContext).updateSubscriberPersonDetails(subscriberData);
				
			} catch(Throwable t){
				status = 2;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Nothing is shown if the activity is already closing.
				if (!actContext.isFinishing()) {
					if(status == 1){
						AndroidToastUtil.showToast(actContext, "Profile updated successfully.");
						// Success closes the screen; on failure it stays open so the user can
						// retry.
						actContext.finish();
					} else{
						AndroidToastUtil.showToast(actContext, "Error occurred while updating profile.");
					}
				}
			} catch(Throwable t){}
		}
	}
	
}
