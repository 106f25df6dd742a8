/*
 * Lets the user pick one route and type a message, then asks the server to send it to that route.
 * RouteListTask fills the shared routes list in the background, from the local route table or,
 * when that table is empty, from the server, and then sets the spinner adapter. onClickSendSms
 * checks the input, turns the route name into an id and starts SendSmsTask. SendSmsTask closes the
 * activity only when the request succeeds.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.RouteService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sends a text message to the members of one route; the server sends the SMS.
 */
public class SendSMSActivity extends PMLCommonActivity {

	/**
	 * Written by RouteListTask on its background thread and read in its onPostExecute; after
	 * loading, index 0 holds the "----" placeholder.
	 */
	ArrayList<String> routes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms_activity);
		setToolbar(true, "Send SMS");
		// Until this task finishes the spinner has no adapter, so getSelectedItem returns null.
		new RouteListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	public void onClickSendSms(View view) {
		AndroidAppUtil.hideKeyboard(this);
		Spinner routeSpinner = (Spinner) findViewById(R.id.spinnerRoute);
		// A null selection (routes not loaded yet) is treated like the placeholder, so both fail
		// the check below.
		String route = routeSpinner.getSelectedItem() != null ? routeSpinner.getSelectedItem().toString() : "----";
		String message = ((EditText) findViewById(R.id.etSmsMessage)).getText().toString().trim();
		if ("----".equals(route) || AppUtil.isBlank(message)) {
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(this, R.string.requiredFieldValidationString));
			return;
		}
		if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {
			// The request takes a route id, so the selected name is looked up through
			// RouteService.
			new SendSmsTask(this, new RouteService(context).getRouteId(route), message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Routes come from the local route table, filled from the server when it is empty. */
	public class RouteListTask extends PMLCommonTask {

		public RouteListTask(AppCompatActivity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<RoutePointData> allRoutes = new RouteService(appContext).getAllRouteFromDB();
				if (allRoutes == null || allRoutes.size() == 0) {
					new RouteService(appContext).getAllRoutesFromServer(false);
				}
			} catch (Exception e) {
				// The failure is only recorded: the names below are still read, so the spinner
				// shows whatever the table holds.
				status = 2;
			}
			// Sort first and then insert, so the placeholder stays on top, e.g. ["B","A"] gives
			// ["----","A","B"].
			routes = new RouteService(appContext).getAllRouteName("");
			Collections.sort(routes);
			routes.add(0, "----");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (status == 2) {
				AndroidAppUtil.showToast(actContext, "Error occured while getting route list.");
			}
			Spinner routeSpinner = (Spinner) findViewById(R.id.spinnerRoute);
			routeSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_row, routes));
		}
	}

	public class SendSmsTask extends PMLCommonTask {
		int routeId;
		String message;
		boolean sent = false;

		public SendSmsTask(AppCompatActivity activity, int routeId, String message) {
			super(activity, true);
			this.routeId = routeId;
			this.message = message;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				sent = new SubscriberUserService(appContext).sendSmsRequestToServer(routeId, message);
			} catch (Exception e) {
				status = 2;
				statusMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure the activity stays open with its input, so the user can try again.
			if (sent) {
				AndroidAppUtil.showToast(actContext, "SMS request has been sent.");
				finish();
			} else {
				AndroidAppUtil.showToast(actContext, status == 2 && AppUtil.isNotBlank(statusMsg) ? statusMsg : "SMS request could not be sent.");
			}
		}
	}
}
