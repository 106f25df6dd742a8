/*
 * Base activity for the app's screens. It creates a service manager and logs app info to
 * Crashlytics on create, and it offers helpers for the toolbar, app folders, the app settings page
 * and background service checks. Its onActivityResult handles the results shared by all
 * subclasses: app refresh, emergency confirmation, logout and request code 11.
 * handleEmergencyAppEvent stores the emergency type before it shows the confirmation, because the
 * OK branch later starts the emergency service with that stored value. Subclasses that override
 * onActivityResult must call super to keep these paths.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AppFeatureUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.service.AppRefreshService;
import com.elvania.and.pml.sub.app.tasks.LogoutTask;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class PMLCommonActivity extends AppCompatActivity implements AndroidAppConstants {
	protected AndroidServiceManager serviceMgr = null;
	/**
	 * Names this activity itself, so subclasses can pass it wherever a Context is needed.
	 */
	protected Context context = this;
	protected Toolbar toolbar;
	/**
	 * Written by handleEmergencyAppEvent and read in onActivityResult when the emergency
	 * confirmation returns OK; 0 until an event is handled.
	 */
	protected int emergencyType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceMgr = new AndroidServiceManager(this);
		new AppService(context).logInfo2Crashlytics();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void handleEmergencyAppEvent(int emergencyType){
		this.emergencyType = emergencyType;
		AndroidDialogUtil dUtil = new AndroidDialogUtil(context);
		dUtil.customConfirmationDialog(this, EMERGENCY_REQUEST_CODE,
				AndroidAppUtil.getString(this, R.string.isEmergency), 
				AndroidAppUtil.getString(context, R.string.yesString), 
				AndroidAppUtil.getString(context, R.string.noString));
	}
	
	protected void loadDashboard(){
		Intent intent = new Intent(context, DashboardActivity.class);
		// CLEAR_TOP removes any activities above an existing dashboard instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public void setToolbar(boolean isShowHomeAsUp, String ...title){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView screenTitle = (TextView) findViewById(R.id.toolbar_title);
		// The first title argument is uppercased unless it is missing or blank, in which case a
		// fixed default is used; setToolbar(true, "Messages") shows "MESSAGES".
		screenTitle.setText((title.length > 0 && !AppUtil.isBlank(title[0]))?title[0].toUpperCase():"i S P O T 4 U");
		// The built-in title is emptied so only the custom title TextView shows text.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if(isShowHomeAsUp){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// The navigation icon exists only after home-as-up is enabled, so this tint must
			// follow the two calls above or getNavigationIcon returns null.
			toolbar.getNavigationIcon().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					// The keyboard is hidden first so it does not stay open over the previous
					// screen.
					AndroidAppUtil.hideKeyboard(PMLCommonActivity.this);
					onBackPressed();
				}
			});
		}
	}
	
	public void createAppFolder(){
    	File f = new File(AndroidAppUtil.getBaseFolderPath(context));
    	// Only a missing base folder triggers creating the database, client and server folders, so
    	// a missing subfolder under an existing base is not recreated.
    	if(!f.exists()){
    		new File(AndroidAppUtil.getDatabaseFolderPath(context)).mkdirs();
    		
    		new File(AndroidAppUtil.getClientFolderPath(context)).mkdirs();
    		// A .nomedia file keeps Android's media scanner from indexing the folder; failures to
    		// create it are ignored.
    		File siteNoMediaFile = new File(AndroidAppUtil.getClientFilePath(context, ".nomedia"));	
    		try {
    			siteNoMediaFile.createNewFile();
    		} catch (IOException e) {}
    		
    		new File(AndroidAppUtil.getServerFolderPath(context)).mkdirs();
    		File serverNoMediaFile = new File(AndroidAppUtil.getServerFilePath(context, ".nomedia"));	
    		try {
    			serverNoMediaFile.createNewFile();
    		} catch (IOException e) {}
    	}
    	
    	// The video folder is checked on its own, so it is created even when the base folder
    	// already exists.
    	f = new File(AndroidAppUtil.getVideoFolderPath(getApplicationContext()));
    	if(!f.exists()){
    		f.mkdirs();
    		File videoNoMediaFile = new File(AndroidAppUtil.getVideoFilePath(".nomedia", getApplicationContext()));
    		try {
    			videoNoMediaFile.createNewFile();
    		} catch (IOException e) {}
    	}
    }
	
	public void okClickGotoSettings(View view) {
		// Opens the system settings page for this app's package so the user can change its
		// permissions.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}

	public void checkForServices() {
		try {
			AppGenericData subscriberCfg = PMLAppCache.getSubscriberConfig(PMLCommonActivity.this);
			if (subscriberCfg != null && AndroidAppUtil.isLifecycleActive(PMLCommonActivity.this, subscriberCfg)) {
				AndroidServiceManager mgr = new AndroidServiceManager(PMLCommonActivity.this);
				// The stored lifecycle value is compared with Date.getDate(), the day of the
				// month; a stored 14 on the 15th restarts the main services, and a stored 0 or an
				// equal day skips this branch.
				if(SharedPreferenceUtil.getLong(PMLCommonActivity.this, "lifecycle") > 0 && new Date().getDate() != SharedPreferenceUtil.getLong(PMLCommonActivity.this, "lifecycle")){
					mgr.startSubscriberMainServices(true);
				}else if(AndroidAppUtil.isSubcriber(subscriberCfg) && "Y".equals(subscriberCfg.getEtaSupport())){
					// The ETA alarms are set only when they are not running, using the
					// subscription list from the local app database.
					if(!mgr.etaServiceAlarm_running()) {
						ArrayList<SubscriptionData> assignedSubsList = new SubscriberUserService(context.getApplicationContext()).getSubscriptionListFromAppDB();
						AndroidServiceManager serviceManager = new AndroidServiceManager(context);
						serviceManager.setEtaServiceStartAlarms(assignedSubsList);
					}
				}
				
				// Data sync at most once every 24 hours
				long timeDiff = AndroidAppUtil.getTimeDifferenceInHours(SharedPreferenceUtil.getLong(context, "lstdvSyncTime"), new Date().getTime());
				// The sync time is read here but not updated, so the check repeats on every call
				// until the sync service records a new time.
				if(timeDiff >= 24){
					if(AppFeatureUtil.featureEnabled_FuelMgmt(getApplicationContext()) || AppFeatureUtil.featureEnabled_DocCompliance(context)){
						AndroidServiceManager serviceManager = new AndroidServiceManager(context);
						serviceManager.appDataSyncService_start(SYNC_DATA_VehicleDriverInfo, false);
					}
				}
			}
		} catch (Throwable t) {
			// Any failure in the checks is logged and not rethrown, so callers are never
			// interrupted.
			AppLoggingUtility.logError(this, "Error in checkForServices. "+ t.getMessage());
		}
	}
	   
	@Override
		protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	      if(resultCode == Activity.RESULT_OK){
	    	  if(requestCode == APP_REFRESH_REQUEST_CODE){
	    		  // Refresh starts only when online and a subscriber is logged in, and it runs on
	    		  // the thread pool.
	    		  if(AndroidAppUtil.isInternetAvailableWithMsg(context)){
	    			  if(PMLAppCache.isSubscriberLoggedIn(context)){
	    				  new AppRefreshService(context, true, "SUB", true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    			  }
	    		  }
	    	  }else if(requestCode == EMERGENCY_REQUEST_CODE){
	    		 AppService appBS = new AppService(context);
	    		 // The emergency state is recorded before the service is started with the type
	    		 // saved by handleEmergencyAppEvent.
	    		 appBS.updateEmergencyState("Y");
	    		 AndroidServiceManager androidServiceManager = new AndroidServiceManager(context);
	    		 androidServiceManager.emmergenyService_start(emergencyType);
	    	  }else if(requestCode == 11){
	    		  finish();
	    	  }else if(requestCode == LOGOUT_REQUEST_CODE){
	    		  try {
	    			  // Errors while starting the logout task are ignored, leaving the user on the
	    			  // current screen.
	    			  LogoutTask logoutTask = new LogoutTask(this, null, null);
		    		  logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    		  } catch (Exception e) {}
	    	  }
	      }
		}
	
}
