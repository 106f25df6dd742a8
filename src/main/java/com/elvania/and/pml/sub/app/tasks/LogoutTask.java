/*
 * Logs the subscriber out in the background, clearing the subscriber database and common app
 * properties. Back on the UI thread, it stops the ETA alarm, removes notification 0 and returns to
 * UserActivity. The logout work runs only when PMLAppCache reports a logged-in subscriber.
 * Failures set status to 2 and a message built from the logoutError string plus the exception
 * message.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.ui.UserActivity;
import com.elvania.and.pml.sub.db.handler.CommonConfigDBHandler;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;

public class LogoutTask extends PMLCommonTask {

	String carrLoginId;
	String carrPwd;

	public LogoutTask(AppCompatActivity context, String carrLoginId, String carrPwd) {
		super(context, true);
		this.carrLoginId = carrLoginId;
		this.carrPwd = carrPwd;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The order matters here: the subscriber logout runs before the local database and
			// common properties are cleared. If the logout throws, the clears after it are
			// skipped.
			if (PMLAppCache.isSubscriberLoggedIn(appContext)){
				new SubscriberUserService(appContext).processSubscriberLogout(appContext);
				new SubscriberUserService(appContext).clearSubscriberDatabase(appContext);
				new CommonConfigDBHandler(appContext).deleteCommonAppProp();
			}
		} catch (ApplicationException ae) {
			status = 2;
			statusMsg = AndroidAppUtil.getString(actContext, R.string.logoutError) + ae.getMessage();
		}catch (Exception ae) {
			status = 2;
			statusMsg = AndroidAppUtil.getString(actContext, R.string.logoutError) + ae.getMessage();
		}
		return null;
	}

	@Override
	  protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Only status 2 is checked, so any other value takes the success path. That includes the
		// case where no subscriber was logged in and nothing was done.
		if (status == 2) {
			AndroidAppUtil.showToast(actContext, statusMsg);
		} else {
			new AndroidServiceManager(actContext).stopEtaServiceAlarm();
			AndroidAppUtil.removeNotification(actContext, 0);
			Intent intent = new Intent(actContext, UserActivity.class);
			// With CLEAR_TOP, if UserActivity is already in the task, the activities above it are
			// removed as it comes forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			actContext.startActivity(intent);
			actContext.finish();
		}
	}

}
