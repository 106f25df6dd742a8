/*
 * Changes the user's password in the background. On success it stores an encrypted copy locally,
 * shows a confirmation toast and closes the calling activity. doInBackground reports the outcome
 * through the inherited status field, which onPostExecute reads on the UI thread: 1 means the
 * server returned true, and 2 means it returned false or threw ApplicationException.
 */
package com.elvania.and.pml.sub.app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;

public class ChangePasswordTask extends PMLCommonTask {

	int userId;
	String newPassword;

	public ChangePasswordTask(AppCompatActivity context, int userId, String newPassword) {
		super(context, true);
		this.userId = userId;
		this.newPassword = newPassword;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SubscriberUserService subscriberUserService = null;
		try {
			subscriberUserService = new SubscriberUserService(actContext);
			boolean flag = subscriberUserService.changeUserPassword(userId, newPassword);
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
			// The local copy is replaced only after the server has accepted the change. The plain
			// newPassword sent in doInBackground is overwritten here with its encrypted form
			// before it is stored.
			newPassword = AndroidAppUtil.getEncryptedPassword(newPassword);
			SubscriberUserService subscriberUserService = new SubscriberUserService(appContext);
			subscriberUserService.updateSubscriberPassword(newPassword);
			AndroidAppUtil.showToast(appContext, AndroidAppUtil.getString(appContext, R.string.passChangeSuccessful));
			actContext.finish();
		} else {
			AndroidAppUtil.showToast(appContext, AndroidAppUtil.getString(appContext, R.string.errorChengePassword));
		}
	}
}
