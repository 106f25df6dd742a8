package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.tasks.LoginTask;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

/**
 * Launcher. A logged-in subscriber goes straight to the dashboard; anyone else gets the login
 * screen, by login id and password or by an OTP sent to the registered phone. LoginTask drives the
 * step list and opens the dashboard on success.
 */
public class UserActivity extends PMLCommonActivity {

	/** Filled by the OTP request: actCode is the OTP, appLoginId the phone, appPassword the server's pwd. */
	private AppGenericData otpData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createAppFolder();
		if (PMLAppCache.isSubscriberLoggedIn(this)) {
			loadDashboard();
			finish();
			return;
		}
		setContentView(R.layout.user_activity);
		setToolbar(false, "LOGIN");
		showPasswordLogin(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public void onClickLogin(View view) {
		AndroidAppUtil.hideKeyboard(this);
		String loginId = ((EditText) findViewById(R.id.etLoginId)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
		if (AppUtil.isBlank(loginId) || AppUtil.isBlank(password)) {
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(this, R.string.requiredFieldValidationString));
			return;
		}
		if (!AndroidAppUtil.isInternetAvailableWithMsg(context)) {
			return;
		}
		// LoginTask encrypts the password and picks the server itself.
		new LoginTask(this, loginId, password, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Password login: the id/password group only. LoginTask restores the same state after a failure. */
	public void showPasswordLogin(View view) {
		findViewById(R.id.loginFrame).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutPhNumber).setVisibility(View.GONE);
		findViewById(R.id.layoutGenerateOtp).setVisibility(View.GONE);
		findViewById(R.id.layoutOtpNumber).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvInstructionHeader)).setText("Enter your username and password");
	}

	/** OTP login start state: phone number and the generate action, as LoginTask restores it. */
	public void showOtpLogin(View view) {
		otpData = null;
		findViewById(R.id.loginFrame).setVisibility(View.GONE);
		findViewById(R.id.layoutPhNumber).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutGenerateOtp).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutOtpNumber).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvInstructionHeader)).setText("Enter your registered phone number");
	}

	public void onClickGenerateOtp(View view) {
		AndroidAppUtil.hideKeyboard(this);
		String phone = ((EditText) findViewById(R.id.etPhoneNumber)).getText().toString().trim();
		if (AppUtil.isBlank(phone)) {
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(this, R.string.requiredFieldValidationString));
			return;
		}
		if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {
			new GenerateOtpTask(this, phone).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** There is no verify request: the typed code is compared with the one the OTP request returned. */
	public void onClickVerifyOtp(View view) {
		AndroidAppUtil.hideKeyboard(this);
		String otp = ((EditText) findViewById(R.id.etOtp)).getText().toString().trim();
		if (AppUtil.isBlank(otp)) {
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(this, R.string.requiredFieldValidationString));
			return;
		}
		if (otpData == null || !otp.equals(otpData.getActCode())) {
			AndroidAppUtil.showToast(context, "Invalid OTP. Please enter the OTP sent to your phone.");
			return;
		}
		// The server sends the password in its stored (encrypted) form, and the login encrypts what it
		// gets, so it goes in plain.
		new LoginTask(this, otpData.getAppLoginId(), AndroidAppUtil.getDecryptPassword(otpData.getAppPassword()), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onClickResendOtp(View view) {
		if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {
			new ResendOtpTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void onClickForgotPassword(View view) {
		startActivity(new Intent(this, ForgotPasswordActivity.class));
	}

	public void onClickConfigureApp(View view) {
		startActivity(new Intent(this, ConfigureAppActivity.class));
	}

	private void countOtpRequest() {
		SharedPreferenceUtil.putLong(context, "otpRequestCount", SharedPreferenceUtil.getLong(context, "otpRequestCount") + 1);
	}

	public class GenerateOtpTask extends PMLCommonTask {
		String phone;
		AppGenericData data;

		public GenerateOtpTask(AppCompatActivity activity, String phone) {
			super(activity, true);
			this.phone = phone;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				data = new SubscriberUserService(appContext).validatePhoneAndGenerateOTP(phone, new AppGenericData());
			} catch (Exception e) {
				status = 2;
				statusMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (status == 2) {
				AndroidAppUtil.showToast(actContext, AppUtil.isBlank(statusMsg) ? "Error occurred while generating OTP." : statusMsg);
			} else if (data == null || AppUtil.isBlank(data.getActCode())) {
				AndroidAppUtil.showToast(actContext, "This phone number is not registered.");
			} else {
				otpData = data;
				countOtpRequest();
				findViewById(R.id.layoutGenerateOtp).setVisibility(View.GONE);
				findViewById(R.id.layoutOtpNumber).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tvInstructionHeader)).setText("Enter the OTP sent to your phone");
			}
		}
	}

	public class ResendOtpTask extends PMLCommonTask {
		boolean sent = false;

		public ResendOtpTask(AppCompatActivity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				sent = new SubscriberUserService(appContext).resendOTP(otpData.getAppLoginId(), otpData.getActCode());
			} catch (Exception e) {
				sent = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (sent) {
				countOtpRequest();
				AndroidAppUtil.showToast(actContext, "OTP has been sent again.");
			} else {
				AndroidAppUtil.showToast(actContext, "OTP could not be sent. Please try again.");
			}
		}
	}
}
