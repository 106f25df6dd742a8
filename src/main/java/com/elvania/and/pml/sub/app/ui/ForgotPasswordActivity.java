/*
 * Screen for recovering a password: it takes a mobile number and, if the number isn't blank,
 * starts ForgotPasswordTask with it in the background.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.app.tasks.ForgotPasswordTask;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

/**
 * Activity to recover the user password.
 */
public class ForgotPasswordActivity extends PMLCommonActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);

		setToolbar(true, "PASSWORD RECOVERY");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false from both menu hooks means this screen shows no options menu.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public void onClickOfSubmitButton(View view){
		AndroidAppUtil.hideEditTextKeyboard(this, (EditText) findViewById(R.id.editTextMobileNo));
		String mobileNo = ((EditText) findViewById(R.id.editTextMobileNo)).getEditableText().toString();
		// A blank field stops here with the required-field message and sends no request.
		if (AppUtil.isBlank(mobileNo)) {
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(this,  R.string.requiredFieldValidationString));
			return;
		}
		// The thread pool lets the task run alongside other AsyncTasks instead of waiting behind
		// them on the default serial executor.
		new ForgotPasswordTask(this,mobileNo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
