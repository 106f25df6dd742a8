/*
 * Loads the person's registered pickup/drop point in the background, then opens it as a marker in
 * a maps activity, or shows an alert when no point is available. Errors while loading are logged
 * and leave rpd null, and the UI step treats that the same as an unregistered point.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.service.GoogleServiceManager;
import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.service.SubscriberPersonService;

public class GetPickupPointTask extends PMLCommonTask {

	RoutePointData rpd;
	
	public GetPickupPointTask(AppCompatActivity context, boolean showProgress) {
		super(context, showProgress);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			rpd = new SubscriberPersonService(actContext).getPersonPickupDropPoint();
			// Adds a fixed two-second delay after the lookup before onPostExecute runs.
			Thread.sleep(2000);
		} catch(Throwable t){
			AppLoggingUtility.logError(actContext, "GCM : Error in GetPickupPointTask");			
		}
		return null;
	}

	@Override
	  protected void onPostExecute(Void result) {
		try {
			super.onPostExecute(result);
			if (rpd != null) {
				GoogleServiceManager googleServiceManager = new GoogleServiceManager(actContext);
				// The marker URL is built from the point's latitude, longitude and description,
				// all taken from rpd.
				String url = googleServiceManager.createUrlForMarker(rpd.getLattitude(), rpd.getLongitude(), rpd.getPointDesc());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse(url));
				// The intent is pinned by package and class name to one maps activity, rather than
				// left for the system to resolve.
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				actContext.startActivity(intent);					
			} else {
				AndroidDialogUtil alert = new AndroidDialogUtil(actContext);
				alert.customAlert("Unable to find your pickup point as pickup point is not registered.", "IN");
			}
		}catch(Throwable t){
		}
	}
}
