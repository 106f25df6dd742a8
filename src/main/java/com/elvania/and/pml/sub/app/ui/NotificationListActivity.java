/*
 * Lists the user's notification messages from the local store through CommunicationService, newest
 * first, with an optional text filter and paging to older messages on scroll. Each load runs in
 * GetMessageListTask off the main thread, and it may sync with the server first. Loads are started
 * by onCreate, by filter edits, and by two broadcast receivers that live between onResume and
 * onPause. Each task takes a number from loadSeq, and only the newest task may replace messageList
 * and the adapter. Scrolling to the end appends older pages, and flagLoading keeps those fetches
 * from overlapping.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.NotificationData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.NavigationUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.CommunicationService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class NotificationListActivity extends PMLCommonActivity  {
	/**
	 * Null until the first load finishes; each newest load replaces it, and paging appends to it.
	 */
	ArrayList<NotificationData> messageList = null;
	/**
	 * Set while a page of older messages is fetched, and left set after an empty page so no
	 * further pages are asked for; it is cleared only in onCreate and after a non-empty page.
	 */
	boolean flagLoading;
	/**
	 * Raised by every GetMessageListTask constructor, so its value always names the most recently
	 * started load.
	 */
	int loadSeq;
	EditText etFilter;
	CommunicationListAdapter notificationAdapter;
	/**
	 * filter holds the lowercased search text, is null until the first edit, and is passed to
	 * every query; toObjectId is the login id whose messages are listed and marked read.
	 */
	String filter=null, toObjectId;
	
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flagLoading = false;
		setContentView(R.layout.notification_xmpp_layout);

        setToolbar(true, AndroidAppUtil.getString(this, R.string.lblMenuMessages)); 
        toObjectId = new CommunicationService(context).getXmppLoginId();
        etFilter = (EditText) findViewById(R.id.etFilter);
        etFilter.addTextChangedListener(textWatcher);
        // The first load passes sync=true, so it may pull from the server before reading local
        // messages.
        new GetMessageListTask(this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
   
   public void deleteAllMessagesClick(View view){
	   // A null list (the first load not yet finished) falls through to the confirmation;
	   // onActivityResult handles the answer under the same request code.
	   if(messageList != null && messageList.size()==0){
		   AndroidAppUtil.showToast(context, "There are no notifications available to delete.");
	   }else{
		   AndroidDialogUtil dUtil = new AndroidDialogUtil(context);
		   dUtil.customConfirmationDialog(this, DEL_ALL_NOTIF_MSGS_REQUEST_CODE, "Do you want to clear all messages?", AndroidAppUtil.getString(context, R.string.yesString), AndroidAppUtil.getString(context, R.string.noString));
	   }
   }
   
   public void filterButtonClick(View view){
	   view.startAnimation(AndroidAppUtil.getClickAnimation());
	   // Only reveals and focuses the filter field; the actual reloads come from textWatcher as
	   // the user types.
	   etFilter.setVisibility(View.VISIBLE);
	   etFilter.requestFocus();
   }
   
   @Override 
	public boolean onCreateOptionsMenu(Menu menu) {	 
	   // Returning false here and in onPrepareOptionsMenu keeps the options menu from being shown.
	   return false;
	}
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
	   return false;
   }

	@Override
	protected void onResume() {
		super.onResume();
		// The flags overload of registerReceiver exists from API 26; marking the receivers not
		// exported keeps other apps from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.registerReceiver(this.msgReceiver, new IntentFilter("XMPP_MSG_RECEIVED_INTENT"), RECEIVER_NOT_EXPORTED);
			this.registerReceiver(this.msgStatus, new IntentFilter("XMPP_MSG_STATUS_INTENT"), RECEIVER_NOT_EXPORTED);
		}else{
			this.registerReceiver(this.msgReceiver, new IntentFilter("XMPP_MSG_RECEIVED_INTENT"));
			this.registerReceiver(this.msgStatus, new IntentFilter("XMPP_MSG_STATUS_INTENT"));
		}
		AndroidAppUtil.removeNotification(this, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// These must stay paired with the registrations in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		this.unregisterReceiver(this.msgReceiver);
		this.unregisterReceiver(this.msgStatus);
	}

   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      
      if(resultCode == Activity.RESULT_OK){
         if(requestCode == DEL_ALL_NOTIF_MSGS_REQUEST_CODE){
        	 // After the delete, the first page is reloaded synchronously on the main thread with
        	 // the current filter; if no adapter exists yet, the new list is only stored in the
        	 // field.
        	 new CommunicationService(context).deleteAppMessage(0);
        	 messageList = new CommunicationService(context).getMessageList_App(String.valueOf(toObjectId), "DESC", 0, filter);
        	 if (notificationAdapter != null){
	        		notificationAdapter.setData(messageList);
	        		notificationAdapter.notifyDataSetChanged();
        	 }
         }else if(requestCode == 28){
        	 onBackPressed();
         }
      }
	}
   
	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity, and then the dashboard is opened in
		// its place.
		super.onBackPressed();
		NavigationUtil.navigateToDashboardActivity(this);
	}
	
	/**
	 * The constructor runs on the caller's thread, so the spinner is shown and the empty-state
	 * layout hidden before any background work starts.
	 */
	public class GetMessageListTask extends PMLCommonTask {
	   boolean sync = false;
	   ArrayList<NotificationData> loadedList;
	   int seq;
	   public GetMessageListTask( AppCompatActivity activity, boolean sync){
         super(activity, false);
         NotificationListActivity.this.findViewById(R.id.progressCircle).setVisibility(View.VISIBLE);
         NotificationListActivity.this.findViewById(R.id.layoutNoNotification).setVisibility(View.GONE);
         this.sync = sync;
         // For example, three quick filter edits create tasks 1, 2 and 3; if task 1 finishes last,
         // its seq no longer equals loadSeq and its result is dropped.
         this.seq = ++loadSeq;
      }

      @Override
		protected Void doInBackground(Void... params) {
        try{
        	// The server sync runs only when it was asked for, the device is online, and the user
        	// is an admin or the organization type is SCHL or OFFC; any error, including a missing
        	// config, is swallowed so the local list still loads.
        	if(sync && AndroidAppUtil.isInternetAvailable(NotificationListActivity.this.context)){
        		AppGenericData subCfg = PMLAppCache.getSubscriberConfig(NotificationListActivity.this.context);
        		if(AndroidAppUtil.isAdmin(subCfg) || "SCHL".equals(subCfg.getOrganizationType()) || "OFFC".equals(subCfg.getOrganizationType())){
	        		new CommunicationService(NotificationListActivity.this.context).syncNotificationWithServer();
	        		new AppService(NotificationListActivity.this.context).updateLastNotifSyncTime();
        		}
        	}
        }catch (Throwable t) {}
		
		// Reads from the local store with start value 0 and descending order, which gives the
		// newest page.
		loadedList = new CommunicationService(NotificationListActivity.this.context).getMessageList_App(String.valueOf(toObjectId), "DESC", 0, filter);
		return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (AndroidAppUtil.isActivityDestroyed(actContext)) return;
			// Only the most recently started load may replace the list.
			if (seq != loadSeq) return;
			// A fresh adapter is set on every load, which puts the list back at its top, and all
			// messages for toObjectId are marked read.
			messageList = loadedList;
			try{
				notificationAdapter = new CommunicationListAdapter(messageList,actContext);
				new CommunicationService(NotificationListActivity.this.context).updateMessageReadStatus(toObjectId);
				
				ListView listView = (ListView) findViewById(R.id.list);
				listView.setAdapter(notificationAdapter);
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setScrollbarFadingEnabled(false);
		      listView.setItemsCanFocus(true);
		      listView.setSelected(true);
		      
		      findViewById(R.id.progressCircle).setVisibility(View.GONE);
		      if(messageList.size() > 0){
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.layoutNoNotification).setVisibility(View.GONE);
				}else{
					findViewById(R.id.layoutNoNotification).setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
		      
		      // Loads the next page of older messages when the end of the list is reached
		      listView.setOnScrollListener(new AbsListView.OnScrollListener(){
		    	  // Paging only triggers when the first visible index grows, that is, on a
		    	  // downward scroll, so layout passes that report an unchanged position do not
		    	  // fetch.
		    	  private int mLastFirstVisibleItem;
		    	  
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						if(mLastFirstVisibleItem<firstVisibleItem){
							// For example, with 20 items, 8 visible and the first visible at 12,
							// 12 + 8 = 20, so the end is reached; the non-zero check skips empty
							// lists.
							if(firstVisibleItem+visibleItemCount==totalItemCount
									   && totalItemCount!=0) {
								if(!flagLoading) {
									flagLoading=true;
									// The cursor is the created time in milliseconds of the last
									// shown item, so with DESC order the next page holds older
									// messages; the query runs synchronously on the UI thread.
									ArrayList<NotificationData> nextMsgList = new CommunicationService(NotificationListActivity.this.context).getMessageList_App(String.valueOf(toObjectId), "DESC", messageList.get(totalItemCount-1).getCreatedTime().getTime(), filter);
									messageList.addAll(nextMsgList);
	
									notificationAdapter.setData(messageList);
					        		notificationAdapter.notifyDataSetChanged();
					        		if(nextMsgList.size()==0)
					        			flagLoading=true;
					        		else
					        			flagLoading=false;
								}
							}
						}
						mLastFirstVisibleItem=firstVisibleItem;
					}
		    	  
					@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {}
				
				});
		      
			}catch (Throwable t) {
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		}
	}

	/**
	 * A new message reloads the list without server sync and cancels the system notification whose
	 * id is fromObjectId without its first character, parsed by AppUtil.parseInt.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
			new GetMessageListTask (NotificationListActivity.this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			NotificationManager notificationManager = (NotificationManager) NotificationListActivity.this.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(AppUtil.parseInt(intent.getStringExtra("fromObjectId").substring(1)));
	    }
	};
	
	/**
	 * A status change only reloads the list so shown states stay current.
	 */
	private BroadcastReceiver msgStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new GetMessageListTask (NotificationListActivity.this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};
	
	TextWatcher textWatcher = new TextWatcher() {
 		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
 		}
 		
 		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 		}
 		
 		@Override
		public void afterTextChanged(Editable s) {
 			// The filter is lowercased before it is stored, so every query receives the lowercase
 			// text.
 			filter = etFilter.getText().toString().toLowerCase();
 			// Reloads only when the text is empty or longer than three characters; typing "road"
 			// loads nothing for "r", "ro" or "roa", loads at "road", and clearing the field
 			// restores the unfiltered list, each time with server sync allowed.
 			if(filter.length()>3 || filter.length() ==0)
 				new GetMessageListTask (NotificationListActivity.this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 		}
 	};
}
