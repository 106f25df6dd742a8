/*
 * Sends a new phone number and emergency number to the server off the UI thread. When the server
 * accepts, it copies each non-blank value into local subscriber data, then closes the activity.
 * The result passes from doInBackground to onPostExecute through status: 1 when changeUserPhone
 * returns true, and 2 when it returns false or throws ApplicationException.
 */
package com.elvania.and.pml.sub.app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;

public class ChangePhoneTask extends PMLCommonTask {

	String newPhone;
	String newEmergencyPhone;

	public ChangePhoneTask(AppCompatActivity context, String newPhone, String emerPhone) {
		super(context, true);
		this.newPhone = newPhone;
		this.newEmergencyPhone = emerPhone;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SubscriberUserService subscriberUserService = null;
		try {
			subscriberUserService = new SubscriberUserService(appContext);
			boolean flag = subscriberUserService.changeUserPhone(newPhone, newEmergencyPhone);
			if (flag) {
				status = 1;
			} else {
				status = 2;
			}
		} catch(ApplicationException ae) {
			status = 2;		
		}
		return null;
	}

	@Override
	  protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (status == 1) {
			// Each number is updated locally on its own, so a blank value leaves the stored number
			// untouched. For example, a blank newPhone with a filled emergency number updates only
			// the emergency number.
			if (AppUtil.isNotBlank(newPhone)) {
				SubscriberUserService subscriberUserService = new SubscriberUserService(appContext);
				subscriberUserService.updateSubscriberPhone(newPhone);
			}
			if (AppUtil.isNotBlank(newEmergencyPhone)) {
				SubscriberUserService subscriberUserService = new SubscriberUserService(appContext);
				subscriberUserService.updateSubscriberEmergencyPhone(newEmergencyPhone);
			}
			AndroidAppUtil.showToast(appContext, "Phone number updated successfully.");
			// The activity finishes only on success, so after a failure the user stays on the form
			// and can try again.
			actContext.finish();
		} else {
			AndroidAppUtil.showToast(appContext, "Error occurred while updating phone number.");
		}
	}
}
