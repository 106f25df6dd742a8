/*
 * Logs the subscriber in on a background thread and drives a step-by-step progress display on the
 * login screen. It opens the dashboard on success, or restores the entry form on failure. In the
 * password flow it tries the primary server first; if that throws, it saves a second server
 * address and tries once more. The OTP flow makes a single attempt. Progress strings published
 * from showProgress are turned into step labels and icons by onProgressUpdate, while status and
 * statusMsg carry the result to onPostExecute.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ValidationException;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.ui.DashboardActivity;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.MiscService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class LoginTask extends PMLCommonTask {

	String loginId;
	String password;
	boolean otpMethod;
	Drawable drawable;

	public LoginTask(AppCompatActivity context, String loginId, String password, boolean otpMethod) {
		super(context, false);
		this.loginId = loginId;
		this.password = password;
		this.otpMethod = otpMethod;
		float density = context.getResources().getDisplayMetrics().density;
		int iconSize = AndroidAppUtil.isTablet(context) ? 35 : 25;
		// Icons are 35 dp on tablets and 25 dp otherwise, converted to pixels with rounding. At
		// density 2.0 a phone gets (int)(25*2.0+0.5) = 50 px; at density 1.5 a tablet gets
		// (int)(35*1.5+0.5) = 53 px.
		int scaledSize = (int)(iconSize * density + 0.5f);

		//Set Active flow drawables
		Bitmap bitmap=((BitmapDrawable) context.getResources().getDrawable(R.drawable.forward)).getBitmap();
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize, scaledSize, true);
		// The scaled forward icon is kept in a field so onProgressUpdate can mark finished steps
		// with it.
		drawable = new BitmapDrawable(context.getResources(), scaledBitmap);

		//Set Disabled drawable as default for all
		Bitmap bitmap1=((BitmapDrawable) context.getResources().getDrawable(R.drawable.forward_disabled)).getBitmap();
		Bitmap scaledBitmap1 = Bitmap.createScaledBitmap(bitmap1, scaledSize, scaledSize, true);
		// All four step labels start with the disabled icon, so only steps that report type 1
		// later switch to the active icon.
		Drawable defaultDrawable = new BitmapDrawable(context.getResources(), scaledBitmap1);

		((TextView)context.findViewById(R.id.txtViewAuth)).setCompoundDrawablesWithIntrinsicBounds( null, null, defaultDrawable, null);
		((TextView)context.findViewById(R.id.txtViewSyncUser)).setCompoundDrawablesWithIntrinsicBounds( null, null, defaultDrawable, null);
		((TextView)context.findViewById(R.id.txtViewSyncAppData)).setCompoundDrawablesWithIntrinsicBounds( null, null, defaultDrawable, null);
		((TextView)context.findViewById(R.id.txtViewLoginSuccess)).setCompoundDrawablesWithIntrinsicBounds( null, null, defaultDrawable, null);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The OTP branch calls the service once and sets no status of its own; any failure
			// there is recorded by the outer catch blocks.
			if (otpMethod) {
				//Authenticate and log in
				SubscriberUserService subscriberUserService = new SubscriberUserService(appContext);
				// this is handed to the service, which gives it access to this task's showProgress
				// override.
				subscriberUserService.getCarrierSubscriberInfoAndLogin(actContext, loginId, password, this);				
			} else {
				try {
					// Password login first saves the primary server address and then
					// authenticates.
					new MiscService(actContext).saveServerURLTokens("https://service.example:8443", "N");
					SubscriberUserService subscriberUserService = new SubscriberUserService(appContext);
					subscriberUserService.getCarrierSubscriberInfoAndLogin(actContext, loginId, password, this);
					status = 1;
					statusMsg = "Success";

				} catch (Throwable appEx) {
					status = 2;
					statusMsg = appEx.getMessage();
				}
				
				//Check for fail over server login
				if (status != 1) {
					try {
						// The fail-over saves a second server address and repeats the same login.
						// Its success, or its error message, overwrites the result of the first
						// attempt.
						new MiscService(actContext).saveServerURLTokens("https://service.example:8080", "N");
						SubscriberUserService subscriberUserService = new SubscriberUserService(appContext);
						subscriberUserService.getCarrierSubscriberInfoAndLogin(actContext, loginId, password, this);
						status = 1;
						statusMsg = "Success";
					} catch (Throwable appEx) {
						status = 2;
						statusMsg = appEx.getMessage();
					}
					
				}
			}
		} catch(ValidationException ve) {
			status = 2;
			statusMsg = ve.getMessage();
		} catch(Exception e) {
			status = 2;
			statusMsg = "Error occurred while login to app";			
		}
		return null;
	}

	@Override
	public void showProgress(String txt) {
		super.showProgress(txt);
		// When called during doInBackground, publishProgress hands txt to onProgressUpdate on the
		// UI thread.
		publishProgress(txt);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		dismissProgressBar();
		// Each progress string has the form message_viewId_type, split on underscores. For
		// example, "Syncing_123_1" sets the text of view 123 to "Syncing" and adds the active
		// icon, because the type is 1.
		String[] arrTemp = values[0].split("_");
		String msg = arrTemp[0];
		int viewId1 = AppUtil.parseInt(arrTemp[1]);
		int messageType = AppUtil.parseInt(arrTemp[2]);

		// Each update hides the entry layouts and shows the details frame; after the first update
		// this changes nothing further.
		actContext.findViewById(R.id.loginFrame).setVisibility(View.GONE);
		actContext.findViewById(R.id.layoutPhNumber).setVisibility(View.GONE);
		actContext.findViewById(R.id.layoutOtpNumber).setVisibility(View.GONE);
		actContext.findViewById(R.id.layoutGenerateOtp).setVisibility(View.GONE);
		actContext.findViewById(R.id.loginDetailsFrame).setVisibility(View.VISIBLE);

		TextView textView = (TextView) actContext.findViewById(viewId1);
		textView.setText(msg);
		// Only type 1 swaps in the active icon; any other type changes the text and leaves the
		// disabled icon.
		if (messageType == 1) {
			textView.setCompoundDrawablesWithIntrinsicBounds( null, null, drawable, null);
		}

	}

	@Override
	  protected void onPostExecute(Void result) {
		super.onPostExecute(result);
        try {
            // On failure, the form for the current login method is shown again and the progress
            // details are hidden, so the user can retry.
            if (status == 2) {
                AndroidAppUtil.showToast(actContext, statusMsg);
                if (otpMethod) {
                    actContext.findViewById(R.id.layoutPhNumber).setVisibility(View.VISIBLE);
                    actContext.findViewById(R.id.layoutOtpNumber).setVisibility(View.GONE);
                    actContext.findViewById(R.id.layoutGenerateOtp).setVisibility(View.VISIBLE);
                    TextView titleView = (TextView) (actContext
                            .findViewById(R.id.tvInstructionHeader));
                    titleView.setText("Enter your registered phone number");
                } else {
                    actContext.findViewById(R.id.loginFrame).setVisibility(View.VISIBLE);
                    TextView titleView = (TextView) (actContext
                            .findViewById(R.id.tvInstructionHeader));
                    titleView.setText("Enter your username and password");
                }
                actContext.findViewById(R.id.loginDetailsFrame).setVisibility(View.GONE);
            } else {
                // On success, the OTP request counter is set to 0, the URL is reset and subscriber
                // services are started. The dashboard then opens with CLEAR_TOP, after which
                // cache, cookies and preferences are cleared and this activity finishes.
                SharedPreferenceUtil.putLong(actContext, "otpRequestCount", 0L);
                new MiscService(actContext).resetUrl();
                new AndroidServiceManager(actContext).startSubscriberMainServices(true);
                Intent intentDashboard = new Intent(actContext, DashboardActivity.class);
                intentDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                actContext.startActivity(intentDashboard);
                AndroidAppUtil.clearAppCacheAndCookies(actContext);
                SharedPreferenceUtil.clearAllPreferences(actContext);
                actContext.finish();
            }
        } catch(Throwable t){}
	}
}
