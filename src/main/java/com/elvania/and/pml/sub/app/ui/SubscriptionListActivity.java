/*
 * Shows the user's route subscriptions in a list and lets them open a route in Google Maps or edit
 * a subscription. A background sync task fetches subscriptions from the server only when none are
 * stored locally. It then builds one list ordered by person and trip type, and its post-execute
 * step switches between the list and an empty-state view. Tapping a row's text starts a second
 * task that loads that route's points and passes them to the map launcher. The edit icon opens the
 * update screen for a result, and an OK result reruns the sync.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.PersonService;
import com.elvania.and.pml.sub.service.RouteService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SubscriptionListActivity extends PMLCommonActivity {

	SubscriptionListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_list);		
		setToolbar(true, "MY ROUTES");

		ListView listView = (ListView) findViewById(R.id.scheduleListView);

		View footerView = getLayoutInflater().inflate(R.layout.subscription_footer_row, null);
		TextView tv = (TextView) footerView.findViewById(R.id.textViewNote);
		// The note text is replaced only when the scheduling feature flag is "Y"; otherwise the
		// layout's own text stays.
		if("Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureScheduling()))
			tv.setText("Note: If you have any question about above route subscriptions, you can contact us on our Routely support number.");
		listView.addFooterView(tv);

		SubscriptionListSyncTask syncTask = new SubscriptionListSyncTask(this);
		// Running on the thread-pool executor lets this task run alongside other AsyncTasks
		// instead of queuing behind them on the serial executor.
		syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void onBackClick(View v){
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		finish();
	}

	public void onRefreshClick(View v){
		v.startAnimation(AndroidAppUtil.getClickAnimation());
		if(AndroidAppUtil.isInternetAvailableWithMsg(context)){
			// Stored subscriptions are deleted before the new sync, so the sync's local
			// availability check runs against an emptied store.
			new SubscriberUserService(this).deleteSubscriptionsDb();
			SubscriptionListSyncTask syncTask = new SubscriptionListSyncTask(this);
			syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Builds the subscription list off the UI thread and then shows it; status is 1 on success and
	 * 2 on any exception.
	 */
	public class SubscriptionListSyncTask extends PMLCommonTask{

		ArrayList<SubscriptionData> subscriptionList = null;
		
		public SubscriptionListSyncTask(AppCompatActivity context) {
			super(context, true);
		}

		/**
		 * Returns a one-item list holding a placeholder for one trip type and person with route
		 * name "Not Available", so that person still gets a row. For example, ("drop", 7, "Asha")
		 * gives one drop row for person 7 that has no route.
		 */
		public ArrayList<SubscriptionData> getDummySubData(String tripType, int peId, String peName){
			ArrayList<SubscriptionData> dList = new ArrayList<SubscriptionData>();
			SubscriptionData dummySub = new SubscriptionData();
			dummySub.setTripType(tripType);
			dummySub.setRouteName("Not Available");
			dummySub.setPersonExtId(peId);
			dummySub.setPersonExtName(peName);
			dList.add(dummySub);
			return dList;
		}
		
		@Override
		protected Void doInBackground(Void... param) {
			try{
				
				SubscriberUserService suService = new SubscriberUserService(appContext);
				// The server is contacted only when the local check reports no subscriptions.
				if(suService.isSubscriptionAvailable(null, 0) == false){
					new SubscriberUserService(appContext).getSubscriptionListFromServer();
				}
				subscriptionList = new ArrayList<SubscriptionData>();
				// For organization type "SCHL", rows are built per person extension of the
				// subscriber rather than once for the subscriber.
				if("SCHL".equals(PMLAppCache.getSubscriberConfig(actContext).getOrganizationType())) {
					ArrayList<PersonExtnData> peList = new PersonService(SubscriptionListActivity.this.getApplicationContext()).getPersonExtnListFromDB(PMLAppCache.getSubscriberConfig(actContext).getSubscriberPersonId());
					// If no person extensions are stored, both extensions and divisions are synced
					// and the list is read again. If it is still empty, the loop adds nothing and
					// the empty-state view is shown.
					if(peList.size() == 0) {
						new SubscriberPersonService(actContext).getPersonExtnDataList_Sync();
						new SubscriberPersonService(actContext).getDivisionList_Sync();
						peList = new PersonService(SubscriptionListActivity.this.getApplicationContext()).getPersonExtnListFromDB(PMLAppCache.getSubscriberConfig(actContext).getSubscriberPersonId());
					}
					// Every person gets a pickup and a drop entry, falling back to a placeholder
					for(int i=0; i<peList.size(); i++) {
						// Pickup then drop per person keeps each person's rows adjacent, which the
						// adapter needs to hide repeated names. For example, two people where only
						// the first has a pickup give four rows: the pickup, a drop placeholder,
						// then pickup and drop placeholders.
						ArrayList<SubscriptionData> sList = suService.getSubscriptionListFor("pickup", peList.get(i).getPersonExtnId());
						subscriptionList.addAll(sList.size() > 0 ? sList : getDummySubData("pickup", peList.get(i).getPersonExtnId(), peList.get(i).getPersonDisp()));
						sList = suService.getSubscriptionListFor("drop", peList.get(i).getPersonExtnId());
						subscriptionList.addAll(sList.size() > 0 ? sList : getDummySubData("drop", peList.get(i).getPersonExtnId(), peList.get(i).getPersonDisp()));
					}
				}else {
					// Person id 0 stands for the subscriber. Placeholders are added only when
					// scheduling is not "Y"; with scheduling on, empty results add nothing.
					ArrayList<SubscriptionData> sList = suService.getSubscriptionListFor("pickup", 0);
					subscriptionList.addAll(sList.size() > 0 || "Y".equals(PMLAppCache.getSubscriberConfig(SubscriptionListActivity.this.context).getFeatureScheduling()) ? sList : getDummySubData("pickup", 0, ""));
					sList = suService.getSubscriptionListFor("drop", 0);
					subscriptionList.addAll(sList.size() > 0 || "Y".equals(PMLAppCache.getSubscriberConfig(SubscriptionListActivity.this.context).getFeatureScheduling()) ? sList : getDummySubData("drop", 0, ""));
				}
				this.status = 1;
			}catch(Exception e){
				// If the failure happens before the list is created, the list stays null; a later
				// failure leaves a partly filled list, and onPostExecute shows whichever it finds.
				this.status = 2;
			}
			return null;
		}
			
		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			try{
				// UI work is skipped once the activity is finishing, because its views are being
				// torn down.
				if(SubscriptionListActivity.this.isFinishing())
					return;
				ListView schList = (ListView)SubscriptionListActivity.this.findViewById(R.id.scheduleListView);
				TextView tv = (TextView)SubscriptionListActivity.this.findViewById(R.id.textViewNoSchedule);
				ImageView imgView = (ImageView)SubscriptionListActivity.this.findViewById(R.id.imgViewNoSchedule);
				// A null list (early failure) or an empty one hides the list and shows the "no
				// schedule" text and image.
				if(subscriptionList == null || subscriptionList.size() == 0){
					schList.setVisibility(View.GONE);
					tv.setVisibility(View.VISIBLE);
					imgView.setVisibility(View.VISIBLE);
				}else{
					// Each run builds a new adapter, which replaces the one from any earlier run.
					SubscriptionListActivity.this.adapter = new SubscriptionListAdapter(SubscriptionListActivity.this.context, subscriptionList);
					schList.setAdapter(SubscriptionListActivity.this.adapter);
					schList.setCacheColorHint(Color.TRANSPARENT);
					schList.setScrollbarFadingEnabled(false);
					schList.setVisibility(View.VISIBLE);	
					tv.setVisibility(View.GONE);
					imgView.setVisibility(View.GONE);
				}
			}catch(Throwable e){}
		}
	}

	/**
	 * Loads the points of one route for one trip type, then either launches navigation or shows a
	 * toast.
	 */
	public class RouteSyncTask extends PMLCommonTask{
		ArrayList<RoutePointData> routePoints = null;
		int routeId = 0;
		String tripType = null;
		
		public RouteSyncTask(AppCompatActivity context, int routeId, String tripType) {
			super(context, true);
			this.routeId = routeId;
			this.tripType = tripType;
		}

		@Override
		protected Void doInBackground(Void... param) {
			try{
				routePoints = new RouteService(appContext).getRoutePoints4Route_Sync(routeId, tripType, true);
				this.status = 1;
			}catch(Exception e){
				this.status = 2;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			try{
				if(SubscriptionListActivity.this.isFinishing())
					return;
				// A null result, whether from failure or from no points, ends in the toast.
				if(routePoints != null && routePoints.size() > 0){
					startNavigator(routePoints);
				}else
					AndroidToastUtil.showToast(actContext, "Can not find route at this time.");
			}catch(Throwable e){}
		}
	}
	
	/**
	 * Each point is appended to the directions URL as "/lat,lng". For example, points (12.9, 77.6)
	 * and (13.0, 77.7) give ".../maps/dir/12.9,77.6/13.0,77.7". Because the intent is limited to
	 * the Maps package, a missing Maps app makes startActivity throw; that is caught, shows the
	 * alert and returns false. An empty list shows a toast and still returns true.
	 */
	public boolean startNavigator(ArrayList<RoutePointData> points) {
		try {
			if(points.size() > 0) {
				// Google Maps directions URL with every route point as a waypoint
				String navUrl = "https://www.google.co.in/maps/dir";
				for(int i=0; i<points.size(); i++) {
					RoutePointData rpDt = points.get(i);
					navUrl += "/"+rpDt.getLattitude() + "," + rpDt.getLongitude();
				}
				Uri navUri = Uri.parse(navUrl);
			    Intent intent = new Intent(Intent.ACTION_VIEW, navUri);
			    intent.setPackage("com.google.android.apps.maps");
			    startActivity(intent);
			}else {
				AndroidToastUtil.showToast(this, "Route is not finalised yet.");
			}

			return true;
		} catch (Throwable e) {
			(new AndroidDialogUtil(context)).customAlert(
					"Please upgrade your Google Maps application to use this feature.",
					"IN");
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false from both menu callbacks keeps the options menu from showing.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the update request code reloads the list, so a cancelled edit
		// leaves the rows as they are.
		if (resultCode == RESULT_OK) {
			if(requestCode == SUBSCRIPTION_UPDATE_REQUEST_CODE) {
				try {
					SubscriptionListSyncTask syncTask = new SubscriptionListSyncTask(this);
					syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Renders each SubscriptionData as a row. It reads the organization type and scheduling flag
	 * once, when it is built.
	 */
	public class SubscriptionListAdapter extends BaseAdapter {

		SimpleDateFormat sdf = null;
		Context context;
		private LayoutInflater inflater = null;
		private ArrayList<SubscriptionData> subscriptionList = null;
		boolean isOffice = false;
		boolean showEdit = false;

		public SubscriptionListAdapter(Context context, ArrayList<SubscriptionData> data) {
			this.subscriptionList = data;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A 12-hour pattern with an AM/PM marker; for example, 14:05 formats as "02:05 PM".
			sdf = new SimpleDateFormat("hh:mm aaa");
			isOffice = "OFFC".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(this.context).getOrganizationType());
			// The edit/add icon is shown only when the scheduling feature is not "Y".
			showEdit = !"Y".equals(PMLAppCache.getSubscriberConfig(this.context).getFeatureScheduling());
		}

		@Override
		public int getCount() {
			return (subscriptionList != null ? subscriptionList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return the position rather than the subscription itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SubscriptionData data = subscriptionList.get(position);
			final LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.trip_schedule_row, parent, false);
			ViewHolder holder = ViewHolder.create(rowView);
			rowView.setTag(holder);
			
			// The literal string "null" is treated the same as a blank name.
			if(AppUtil.isNotBlank(data.getPersonExtName()) && !"null".equals(data.getPersonExtName())) {
				holder.studentName.setVisibility(View.VISIBLE);
				holder.studentName.setText(data.getPersonExtName());
				// Show the person name only on the first row of its group
				if(position > 0) {
					// Only the previous row is compared, so a person's name is hidden only on rows
					// that directly follow another row for the same person.
					if(data.getPersonExtName().equals(subscriptionList.get(position-1).getPersonExtName())) {
						holder.studentName.setVisibility(View.GONE);
					}
				}
			}else
				holder.studentName.setVisibility(View.GONE);
			
			String detData = AppUtil.isNotBlank(data.getTripType()) && !"null".equals(data.getTripType()) ? "Trip Type: "+data.getTripTypeStr()+"\n" : "";
			
			// Office rows show the expected time, falling back to the trip time when the expected
			// time is 0. Other rows show the route name, which is "Not Available" for
			// placeholders.
			if(isOffice)
				if(data.getExpectedTime() == 0)
					detData += "Schedule: "+data.getTripTypeStr() + " "+sdf.format(data.getTripTime())+"\n";
				else
					detData += "Schedule: "+data.getTripTypeStr() + " "+sdf.format(data.getExpectedTime())+"\n";
			else
				detData += "Route Name: "+data.getRouteName()+"\n";
			
			// Route points whose names contain "dummy" or "Dummy" are not shown as a location.
			if(AppUtil.isNotBlank(data.getRoutePointName()) && !data.getRoutePointName().contains("dummy") && !data.getRoutePointName().contains("Dummy"))
				detData += "Location: "+data.getRoutePointName()+"\n";
			if(AppUtil.isNotBlank(data.getVehicleNumber()) && !"null".equals(data.getVehicleNumber()))
				detData += "Vehicle Name: "+data.getVehicleNumber();

			holder.tripName.setText(detData);

			holder.tripName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same check on the route point name means a row without a real route
					// point ignores taps. The internet check also shows its own message when the
					// device is offline.
					if(AppUtil.isNotBlank(data.getRoutePointName()) && !"null".equals(data.getRoutePointName()) && !data.getRoutePointName().contains("dummy") && !data.getRoutePointName().contains("Dummy")) {
						if(AndroidAppUtil.isInternetAvailableWithMsg(context)) {
							v.startAnimation(AndroidAppUtil.getClickAnimation());
							RouteSyncTask routeTask = new RouteSyncTask(SubscriptionListActivity.this, data.getRouteId(), data.getTripType());
							routeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			});
			
			if(showEdit) {
				// A subscriber id of 0 gives grey text and an add icon; any other id gives black
				// text and an edit icon.
				holder.tripName.setTextColor(data.getSubscriberId() == 0 ? Color.GRAY: Color.BLACK);
				holder.imgViewEdit.setBackgroundResource(data.getSubscriberId() == 0 ? R.drawable.add : R.drawable.ic_toolbar_edit);
				holder.imgViewEdit.setVisibility(View.VISIBLE);
				
				holder.imgViewEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(AndroidAppUtil.getClickAnimation());
						if(AndroidAppUtil.isInternetAvailableWithMsg(context)){
							Intent schIntent = new Intent(SubscriptionListActivity.this, UpdateSubscriptionActivity.class);
							// These extras identify the subscription, trip type and person for the
							// update screen.
							schIntent.putExtra("subId", data.getSubscriberId());
							schIntent.putExtra("tripType", data.getTripType());
							schIntent.putExtra("peId", data.getPersonExtId());
							schIntent.putExtra("peName", data.getPersonExtName());
							startActivityForResult(schIntent, SUBSCRIPTION_UPDATE_REQUEST_CODE);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}	
					}
				});
			}else
				holder.imgViewEdit.setVisibility(View.GONE);
			
			return holder.rootView;
		}
	}

	/**
	 * Holds the three child views of a row, found once through create.
	 */
	static class ViewHolder {
		public final LinearLayout rootView;
		public final TextView tripName, studentName;
		public final ImageView imgViewEdit;

        private ViewHolder(LinearLayout rootView, TextView tripName, TextView studentName, ImageView imgViewEdit) {
            this.rootView = rootView;
            this.tripName = tripName;
            this.studentName = studentName;
            this.imgViewEdit = imgViewEdit;
        }

		public static ViewHolder create(LinearLayout rootView) {
			TextView tripName = (TextView) rootView.findViewById(R.id.tripName);
			TextView studentName = (TextView) rootView.findViewById(R.id.studentName);
			ImageView imgViewEdit = (ImageView)rootView.findViewById(R.id.imgViewEdit);
			return new ViewHolder(rootView, tripName, studentName, imgViewEdit);
		}
	}
}
