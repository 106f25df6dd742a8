/*
 * Asks the server to send a forgotten password for loginId, then shows a confirmation dialog or an
 * invalid-user toast. doInBackground first saves the server URL tokens, then reads the status
 * column of the first row in the reply table. It sets status to 1 only when that column is "Y".
 */
package com.elvania.and.pml.sub.app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.sub.service.MiscService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;

import java.util.HashMap;

public class ForgotPasswordTask extends PMLCommonTask {

	String loginId;
	
	public ForgotPasswordTask(AppCompatActivity context, String loginId) {
		super(context, true);
		this.loginId = loginId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The server tokens are saved first, so they are in place before forgotUserPassword is
			// called.
			new MiscService(actContext).saveServerURLTokens("https://service.example:8443", "N");
			SubscriberUserService subscriberUserService = new SubscriberUserService(appContext);
			ResponseVO responseVO = subscriberUserService.forgotUserPassword(loginId);
			status = 2;
			if (responseVO.getTable() != null && responseVO.getTable().size() > 0) {
				// Only the first row of the reply is inspected; any further rows are ignored.
				HashMap<String, String> row = responseVO.getTable().get(0);
				String replyStatus = row.get("status");
				// Any other value, or no row, leaves status at 2, which onPostExecute shows as an
				// invalid user.
				if (replyStatus.equals("Y")) {
					status = 1;
				}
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
			String msg = "Password has been successfully sent to " + loginId;
			AndroidDialogUtil alert = new AndroidDialogUtil(actContext);
			alert.customAlert(msg, "IN", false);
		} else {
			// This toast covers both an ApplicationException and a reply that did not confirm the
			// reset.
			AndroidAppUtil.showToast(actContext, AndroidAppUtil.getString(actContext, R.string.invalidUser));
		}
		
	}
}
