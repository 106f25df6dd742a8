/*
 * Edit screen for one child, opened with its person extension id in the "id" extra. It loads the
 * record from the local DB, shows its photo, its name and a division spinner, and lets the user
 * pick a new photo into the child's photo file. Submitting checks the name, resolves the division
 * id and runs UpdateTask. UpdateTask calls the server unless the subscriber is read-only, then
 * saves the name and division to the local DB and closes the screen on success.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.PersonService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PersonExtProfileActivity extends PMLCommonActivity{

	ImageView profile_image = null;
	EditText etFName;
	TextView tvEdit = null;
	PersonExtnData personExtnData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_person_ext_profile);

		// The id is 0 when the extra is absent.
		int personExtnId = getIntent().getIntExtra("id", 0);
		personExtnData = new PersonService(this).getPersonExtnDataFromDB(personExtnId);
		
		setToolbar(true,personExtnData.getPersonDisp()+" "+PMLAppCache.getSubscriberConfig(this).getSubscriberPersonLName());
		profile_image =(ImageView) findViewById(R.id.profile_image);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		etFName = (EditText) findViewById(R.id.etFName);


		// Called after the views are found because it writes to profile_image and tvEdit.
		setProfilePic();

		findViewById(R.id.layoutPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AndroidAppUtil.getClickAnimation());

				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("output", getTempUri(personExtnData.getPersonExtnId()));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
			}
		});

		etFName.setText(personExtnData.getPersonDisp());
		// Places the cursor at the end of the prefilled name.
		etFName.setSelection(etFName.length());

		SubscriberPersonService spService = new SubscriberPersonService(this);
		ArrayList<String> validDivisionList = spService.getDivisionListForSpinner();
		// With no divisions the spinner block is hidden and setup stops here; a submit then sends
		// division id 0 and an empty division name.
		if (validDivisionList.size() ==0) {
			findViewById(R.id.layoutDivision).setVisibility(View.GONE);
			return;
		}else{
			Collections.sort(validDivisionList);
			findViewById(R.id.layoutDivision).setVisibility(View.VISIBLE);
		}

		Spinner subDivSpinner = (Spinner) findViewById(R.id.divisionSpinner);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, R.layout.spinner_row, validDivisionList);
		// The adapter wraps validDivisionList, so inserting the placeholder at 0 also shifts the
		// list and keeps the loop's indexes equal to spinner positions.
		adapter1.insert(AndroidAppUtil.getString(this,R.string.selectValue), 0);
		adapter1.setDropDownViewResource(R.layout.spinner_row);
		subDivSpinner.setAdapter(adapter1);

		// If no entry matches the stored division, the placeholder stays selected.
		if (AppUtil.isNotBlank(personExtnData.getDivision())){
			for (int i=0; i<validDivisionList.size(); i++){
				if (personExtnData.getDivision().equals(validDivisionList.get(i))){
					subDivSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode != 0){
			setProfilePic();
		}
	}

	private Uri getTempUri(int personExtnId) {
		File f = AndroidAppUtil.getServerFile(context, personExtnId+".jpg");
		return Uri.fromFile(f);
	}

	public void setProfilePic(){
		// The label shows whether a photo file already exists for this child.
		File f = AndroidAppUtil.getServerFile(context, personExtnData.getPersonExtnId()+".jpg");
		if (f.exists()){
			profile_image.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
			tvEdit.setText("Change Photo");
		}else{
			tvEdit.setText("Add Photo");
		}
	}

	public void onClickOfSubmitButton(View v) {
		AndroidAppUtil.hideEditTextKeyboard(this, etFName);
		String fName = etFName.getText().toString().trim();

		int divId = 0;
		Spinner subDivSpinner = (Spinner) findViewById(R.id.divisionSpinner);
		String divisionName = "";
		// Any choice other than the "Select Value" text is split on "-". For example, "5-A" gives
		// the parts 5 and A, which are used to look up the division id. A name without "-" keeps
		// divId 0 but still saves its text.
		if (subDivSpinner.getSelectedItem() != null && !"Select Value".equals(subDivSpinner.getSelectedItem().toString())){
			divisionName = subDivSpinner.getSelectedItem().toString();
			String[] divArr = divisionName.split("-");
			if (divArr.length > 1){
				SubscriberPersonService spService = new SubscriberPersonService(this);
				divId = spService.getDivisionWith(divArr[0], divArr[1]).getDivisionId();
			}
		}

		// The name is checked after the division lookup; a blank or whitespace-only name stops
		// before any save.
		if (AppUtil.isBlank(fName)){
			AndroidToastUtil.showToast(this,"Name can not be blank.");
			return;
		}
		new UpdateTask(this, personExtnData.getPersonExtnId(), fName, divId, divisionName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
		int personExtnId, divId;
		String fName, divName;

		public UpdateTask(AppCompatActivity _actContext,  int _personExtnId , String _fName , int _divId , String _divName) {
			super(_actContext, true);
			fName = _fName;
			personExtnId = _personExtnId;
			divId = _divId;
			divName = _divName;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				boolean readOnly = "Y".equals(PMLAppCache.getSubscriberConfig(actContext).getReadOnlySubscriber());
				boolean apiStatus = true;
				// Read-only subscribers skip the server call and apiStatus stays true, so only the
				// local DB is updated.
				if (!readOnly) {
					apiStatus = new SubscriberPersonService(actContext ).processPersonExtnProfile(personExtnId, fName, divId);
				}

				//check for success flag for API status
				if (apiStatus) {
					// Status 1 is set before the local update; if that update throws, the catch
					// sets it to 2.
					status = 1;

					new PersonService(actContext).updatePersonExtName(personExtnId, fName , divName);
				} else {
					status = 2;
				}

			} catch (Throwable e) {
				status = 2;
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{

				if (actContext.isFinishing()){
					return;
				}

				// On success the screen closes, and the list screen's onResume reloads the edited
				// record.
				if(status == 1) {
					AndroidToastUtil.showToast(actContext,"Profile updated successfully.");
					actContext.finish();
				}else{
					AndroidToastUtil.showToast(actContext,"Error occurred while updating profile.");
				}
			}catch(Throwable t){
			}
	    }
	}
}
