package com.elvania.and.pml.sub.app.service;

import android.content.Context;
import android.os.AsyncTask;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.exception.ValidationException;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;

/**
 * Authenticates the subscriber again (a1002/s1001) and replaces the stored profile with the
 * server's. Run as a task it uses the stored login id and password; fullAuthenticationinSyncMode
 * does the same work on the caller's thread with the given credentials.
 */
public class AppRefreshService extends AsyncTask<Void, Void, Void> {

	private static final String CLASS_ID = "AppRefreshService:";

	Context context;
	/**
	 * True when the user asked for the refresh, who then gets a message when it ends.
	 */
	boolean userInitiated;
	String userType;
	boolean isXmppLoginNeeded;
	int status = 1;
	String statusMsg = "";

	public AppRefreshService(Context context, boolean userInitiated, String userType, boolean isXmppLoginNeeded) {
		this.context = context;
		this.userInitiated = userInitiated;
		this.userType = userType;
		this.isXmppLoginNeeded = isXmppLoginNeeded;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			AppGenericData config = PMLAppCache.getSubscriberConfig(context);
			fullAuthenticationinSyncMode(context, config.getAppLoginId(), config.getAppPassword(), userType, config.getXmppLoginId());
			new AppService(context).updateRefreshRequiredStatus(0);
			new AppService(context).updateAppVersionCode(AndroidAppUtil.getAppVersionCode(context));
			status = 1;
		} catch (Throwable t) {
			status = 2;
			statusMsg = t.getMessage();
			AppLoggingUtility.logError(context, CLASS_ID + "Error in refresh. " + t.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (userInitiated) {
			AndroidAppUtil.showToast(context, status == 1 ? "Application data refreshed successfully." : statusMsg);
		}
	}

	/**
	 * Returns the saved profile. Server errors (a wrong password, for example) reach the caller as
	 * an ApplicationException with the server's message.
	 */
	public AppGenericData fullAuthenticationinSyncMode(Context context, String loginId, String encPwd, String userType, String xmppLoginId) throws ApplicationException, ValidationException {
		SubscriberUserService subscriberUserService = new SubscriberUserService(context);
		ResponseVO response = subscriberUserService.authenticateUser4Activation(loginId, encPwd, userType, xmppLoginId);
		if (response.getTable().isEmpty()) {
			throw new ValidationException(AndroidAppUtil.getString(context, R.string.errorProcessingRequest));
		}
		subscriberUserService.saveSubConfigs(response.getTable().getRow(0), loginId, encPwd);

		if (isXmppLoginNeeded) {
			new AndroidServiceManager(context).xmppConnectionService_start();
		}
		return PMLAppCache.getSubscriberConfig(context);
	}
}
