/*
 * Adds or updates a subscriber's pickup or drop route subscription. onCreate loads the
 * subscription by the "subId" extra, or builds a new one from the tripType, peId and peName
 * extras, then starts InitializationTask to fill the route spinner, sorted with a "----"
 * placeholder first. Choosing a real route runs RouteSyncTask, which loads that route's stops into
 * routePoints, fills the stop spinner and enables the submit button. Submit copies the chosen
 * route and stop into subscriptionData, and UpdateSubscriptionTask saves it, refreshes carriers'
 * last locations and returns RESULT_OK.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.LocationExtnData;
import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.RouteService;
import com.elvania.and.pml.sub.service.SubscriberLocationService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The fields below are shared between the UI thread and the three inner tasks, which read and
 * replace them by name.
 */
public class UpdateSubscriptionActivity extends PMLCommonActivity {

	/**
	 * Route names for the trip type, sorted, with "----" at index 0; the spinner adapter is built
	 * on this list, so a spinner position is also an index into it.
	 */
	ArrayList<String> routes;
	/**
	 * Stays null until the route spinner first reports a selection; "----" means no route chosen.
	 */
	String selectedRoute;
	/**
	 * Set on the UI thread before each RouteSyncTask starts; that task compares against it to
	 * discard results for a route no longer selected.
	 */
	int selectedRouteId;
	SubscriptionData subscriptionData = null;
	Button btnUpdateSubscription = null;
	/**
	 * Replaced only by the RouteSyncTask of the currently selected route; submit searches it to
	 * turn a stop name into a stop id.
	 */
	ArrayList<RoutePointData> routePoints;
	/**
	 * True when the cached proximity alert distance is above 0; it controls whether the stop views
	 * are shown.
	 */
	boolean isProxEnabled;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_update);

		btnUpdateSubscription = (Button) findViewById(R.id.btnUpdateSubscription);
		// Kept disabled until a route's stops finish loading, so submit cannot run before
		// routePoints has been set.
		btnUpdateSubscription.setEnabled(false);

		SubscriberUserService subUserService = new SubscriberUserService(this);
		// A missing "subId" extra defaults to 0; a null result means add mode, with a new
		// subscription built from the other extras and "NA" as the route and stop names.
		subscriptionData = subUserService.getSubscriptionData(getIntent().getLongExtra("subId", 0));
		if(subscriptionData == null){
			subscriptionData = new SubscriptionData();
			subscriptionData.setTripType(getIntent().getStringExtra("tripType"));
			subscriptionData.setPersonExtId(getIntent().getIntExtra("peId", 0));
			subscriptionData.setPersonExtName(getIntent().getStringExtra("peName"));
			subscriptionData.setRouteName("NA");
			subscriptionData.setRoutePointName("NA");
			setToolbar(true, "pickup".equals(subscriptionData.getTripType()) ? "ADD PICKUP ROUTE" : "ADD DROP ROUTE");
			btnUpdateSubscription.setText("Add Subscription");
		} else{
			setToolbar(true, "pickup".equals(subscriptionData.getTripType()) ? "UPDATE PICKUP ROUTE" : "UPDATE DROP ROUTE");
			btnUpdateSubscription.setText("Update Subscription");
		}

		AppGenericData spcd = PMLAppCache.getSubscriberConfig(this);
		// For example, a distance of 0 hides the stop label, stop spinner and current-stop text,
		// leaving only the route picker.
		isProxEnabled = (spcd.getProximityAlertDist() > 0);

		if (isProxEnabled) {
			findViewById(R.id.tvRoutePoint).setVisibility(View.VISIBLE);
			findViewById(R.id.spinnerPoint).setVisibility(View.VISIBLE);
			findViewById(R.id.tvCurrentPoint).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.tvCurrentPoint)).setText("Current Stop: "+ subscriptionData.getRoutePointName());
		} else {
			findViewById(R.id.tvRoutePoint).setVisibility(View.GONE);
			findViewById(R.id.spinnerPoint).setVisibility(View.GONE);
			findViewById(R.id.tvCurrentPoint).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tvCurrentRoute)).setText("Current Route: "+ subscriptionData.getRouteName());

		((TextView) findViewById(R.id.tvRouteType)).setText( "pickup".equals(subscriptionData.getTripType()) ? "Select Pickup Route:" : "Select Drop Route:");
		
		// Route names are loaded on a background task because they may come from the server.
		new InitializationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	
	public void onClickUpdateSubscription(View v) {
		try {
			v.startAnimation(AndroidAppUtil.getClickAnimation());
			
			// The placeholder entry means no route was chosen, so nothing is saved.
			if ("----".equals(selectedRoute)) {
				AndroidToastUtil.showToast(this, "Please select route to update");
				return;
			}

			subscriptionData.setRouteName(selectedRoute);
			subscriptionData.setRouteId(selectedRouteId);

			Spinner routePointCombo = (Spinner) findViewById(R.id.spinnerPoint);
			// The stop is matched by name against routePoints, and the first match supplies the
			// id; if no name matches, routePointId keeps whatever value the subscription already
			// had.
			String pointName = routePointCombo.getSelectedItem().toString();
			subscriptionData.setRoutePointName(pointName);
			for (int i = 0; i < routePoints.size(); i++) {
				if (pointName.equals(routePoints.get(i).getPointDesc())) {
					subscriptionData.setRoutePointId(routePoints.get(i).getRoutePointId());
					break;
				}
			}

			new UpdateSubscriptionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Throwable t) {
			// Any error during submit is shown to the user as a toast with its message.
			AndroidToastUtil.showToast(this, t.getMessage());
		}
	}
	
	
	public void onBackClick(View v) {
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		// RESULT_CANCELED tells the caller that nothing was changed.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	public class InitializationTask extends PMLCommonTask {

		public InitializationTask(AppCompatActivity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// When the local database has no routes, all routes are fetched from the server
				// first, so the name lookup below has data.
				ArrayList<RoutePointData> allRoutes = new RouteService(appContext).getAllRouteFromDB();
				if(allRoutes == null || allRoutes.size() == 0){
					new RouteService(appContext).getAllRoutesFromServer(false);
				}
				
				RouteService routeService = new  RouteService(actContext);
				routes = routeService.getAllRouteName(subscriptionData.getTripType());
				// Sorting happens before the placeholder is inserted, so it always stays first;
				// for example ["B","A"] becomes ["----","A","B"].
				Collections.sort(routes);
				routes.add(0, "----");
				
				status = 1;
			} catch (Exception e) {
				status = 2;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// If the activity is closing, the spinner is not built.
				if (isFinishing())
					return;

				Spinner routeSpinner = (Spinner) findViewById(R.id.spinnerRoute);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, routes);
				routeSpinner.setAdapter(dataAdapter);

				routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the spinner position, which indexes routes directly because the
						// adapter wraps that same list.
						selectedRoute = routes.get(arg2);
						if (!"----".equals(selectedRoute)) {
							// The id is stored before the task starts, so only the latest
							// selection passes the task's check; if route 3 is picked and then
							// route 5, a late result for 3 is ignored.
							selectedRouteId = (new RouteService(appContext)).getRouteId(selectedRoute);
							new RouteSyncTask(UpdateSubscriptionActivity.this, selectedRouteId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

			} catch (Throwable t) {
				AppUtil.isBlank(statusMsg);
				AndroidToastUtil.showToast(actContext, "Error occurred while loading routes.");
			}
		}

	}

	
	public class RouteSyncTask extends PMLCommonTask {
		/**
		 * Fixed at construction and compared with selectedRouteId when the task finishes.
		 */
		int routeId = 0;
		ArrayList<String> points = null;
		ArrayList<RoutePointData> taskPoints = null;

		public RouteSyncTask(AppCompatActivity activity, int routeId) {
			super(activity, true);
			this.routeId = routeId;
			// Each task builds its own list of stop names, so concurrent tasks do not mix their
			// results.
			points = new ArrayList<String>();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				RouteService rs = new RouteService(appContext);
				// The result later replaces the shared routePoints list that the submit handler
				// uses to map a stop name to its id, if this route is still the selected one.
				taskPoints = rs.getRoutePoints4Route_Sync(routeId, subscriptionData.getTripType(), false);
				// Stop names are added in the same order as taskPoints, so the spinner lists stops
				// in route order.
				if (taskPoints.size() > 0) {
					for (int i = 0; i < taskPoints.size(); i++) {
						points.add(taskPoints.get(i).getPointDesc());
					}
				}
				status = 1;
			} catch (Exception e) {
				status = 2;
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The results are dropped if the activity is closing or the user has since picked
				// a different route.
				if (isFinishing() || routeId != selectedRouteId)
					return;

				// If the fetch threw, taskPoints is null and the earlier routePoints list is kept,
				// while the spinner receives the still-empty name list.
				if (taskPoints != null)
					routePoints = taskPoints;

				// The button is enabled only here, once a selected route's stop load has finished.
				btnUpdateSubscription.setEnabled(true);

				Spinner ptSpinner = (Spinner) findViewById(R.id.spinnerPoint);
				ArrayAdapter<String> ptDataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_row, points);
				ptSpinner.setAdapter(ptDataAdapter);
			} catch (Throwable t) {
			}
		}

	}

	
	public class UpdateSubscriptionTask extends PMLCommonTask {

		public UpdateSubscriptionTask(AppCompatActivity activity) {
			super(activity, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the save throws, the task returns early with the error message and skips the
				// location refresh.
				new SubscriberUserService(appContext).updateSubscription(subscriptionData);
				status = 1;
				statusMsg = "Subscription Updated Successfully.";
			} catch (Exception e) {
				status = 2;
				statusMsg = "Error occurred while updating subscription.";
				return null;
			}

			// Refresh the last known location of each carrier
			try {
				// Location rows without a trip are removed, then each carrier's last server
				// location id is collected, with later entries replacing earlier ones for the same
				// carrier, and that map is passed on for syncing. Errors here are ignored, so
				// status stays 1.
				new SubscriberLocationService(actContext).deleteLocationDataWithoutTrip();
				ArrayList<LocationExtnData> locDatas = new SubscriberLocationService(actContext).getLastLocDataForCarriers();
				HashMap<Integer, Long> lastLocMap = new HashMap<Integer, Long>();
				for (int i = 0; i < locDatas.size(); i++) {
					LocationExtnData lData = locDatas.get(i);
					lastLocMap.put(lData.getCarrierId(), lData.getServerLocationId());
				}
				new SubscriberLocationService(actContext).syncLastLocationForSubDetails(lastLocMap, "N");
			} catch (Throwable t) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (isFinishing())
					return;

				// The toast appears in both cases; only on success is RESULT_OK returned with the
				// launching intent and the screen closed.
				AndroidToastUtil.showToast(actContext, statusMsg);
				if (status == 1) {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (Throwable t) {
			}
		}
	}
	
}
