/*
 * Shows the signed-in user's support tickets and lets them confirm reopening one. Each time the
 * screen resumes, SyncTicketListTask pulls ticket changes from the server in the background, then
 * loadTicketList reads the stored list through SubscriberUserService and fills the ListView
 * through TicketListAdapter. Tapping a row records its id in ticketIdForUpdate and opens a
 * confirmation dialog. If that dialog comes back to onActivityResult with RESULT_OK and
 * UPDATE_TICKET_REQUEST_CODE, RaiseTicketActivity opens for that id. The row click and
 * onActivityResult communicate only through ticketIdForUpdate, so the id must be set before the
 * dialog is shown.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.TicketData;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TicketListActivity extends PMLCommonActivity {

	/**
	 * Set by a row's click listener and read later in onActivityResult; it keeps its last value
	 * until another row is tapped, and 0 means no row has been tapped yet.
	 */
	int ticketIdForUpdate = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_list);
		setToolbar(true, "My Tickets");
		// A caller passes a positive "ticketId" extra to report an update; the default of 0 (or
		// any non-positive value) suppresses the toast.
		int ticketId = getIntent().getIntExtra("ticketId", 0);
		if(ticketId > 0){
			AndroidToastUtil.showToastMsg(this, "Ticket "+ticketId+" status has been updated.", 4);
		}				
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from RaiseTicketActivity, so the list is
		// refreshed after a ticket is raised or reopened.
		new SyncTicketListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Reads the stored tickets through the service rather than the server, so it shows whatever
	 * the last sync saved. It must run on the UI thread because it touches views.
	 */
	public void loadTicketList(){
		SubscriberUserService userService = new SubscriberUserService(context);
		ArrayList<TicketData> ticketList = userService.getTicketList();
		
		ListView listView = findViewById(R.id.listViewTicket);
		TextView textViewNoTicket = findViewById(R.id.textViewNoTicket);
		ImageView imgViewNoTicket = findViewById(R.id.imgViewNoTicket);
		// Both a null and an empty list switch to the empty-state text and image and hide the
		// list.
		if(ticketList==null || ticketList.size() == 0){
			listView.setVisibility(View.GONE);
			textViewNoTicket.setVisibility(View.VISIBLE);
			imgViewNoTicket.setVisibility(View.VISIBLE);
		}else{
			TicketListAdapter ticketListAdapter = new TicketListAdapter(context, ticketList);
    		listView.setAdapter(ticketListAdapter);
    		listView.setCacheColorHint(Color.TRANSPARENT);
    		listView.setScrollbarFadingEnabled(false);
    		listView.setVisibility(View.VISIBLE);
    		textViewNoTicket.setVisibility(View.GONE);
			imgViewNoTicket.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed dialog for the reopen request leads on; any failure while starting the
		// next screen is swallowed, leaving the user on the list.
		if (resultCode == RESULT_OK) {
			if (requestCode == UPDATE_TICKET_REQUEST_CODE) {
				try {
					Intent intent = new Intent(TicketListActivity.this, RaiseTicketActivity.class);
					intent.putExtra("ticketId", ticketIdForUpdate);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Background sync whose result is always followed by a reload of the local list in
	 * onPostExecute.
	 */
	private class SyncTicketListTask extends PMLCommonTask {
	    
	    public SyncTicketListTask(AppCompatActivity context) {
	      super(context, true);
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	try{
	    		// The stored "ticketTime" is sent as the point from which the server should report
	    		// tickets.
	    		long lastDateTime = SharedPreferenceUtil.getLong(actContext, "ticketTime");
	    		// Captured before the request, so the saved time is never later than the moment
	    		// the request began.
	    		long syncStartTime = new Date().getTime();
	            SubscriberUserService userService = new SubscriberUserService(TicketListActivity.this.context);
	            boolean isSuccess = userService.getTicketListFromServer(lastDateTime);
	            // The timestamp only advances after a successful sync, so a failed sync is retried
	            // from the same point next time.
	            if(isSuccess){
					SharedPreferenceUtil.putLong(actContext, "ticketTime", syncStartTime);
	            }
	            // 1 marks success and 2 marks failure, including any exception thrown during the
	            // sync.
	            status = isSuccess?1:2;
	    	}catch (Throwable t) {
				status = 2;
			}
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void unused) {
	        super.onPostExecute(unused);
	        // Runs even when the sync failed, so previously stored tickets are still shown.
	        loadTicketList();
	    }	    
	}
	
	/**
	 * Binds TicketData rows to row_ticket views and turns status codes into readable labels.
	 */
	public class TicketListAdapter extends BaseAdapter {

		SimpleDateFormat sdf = null;
		Context context;
        private LayoutInflater inflater= null;
        private ArrayList<TicketData> ticketList;
        Map<String, String>statusMap;
        
        public TicketListAdapter(Context context, ArrayList<TicketData> ticketList){
            this.ticketList = ticketList;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Renders created times as day, short month, then 12-hour time with an AM/PM marker.
            sdf = new SimpleDateFormat("dd MMM, hh:mm aaa");
            // Maps the single-letter status codes to labels; a code not in this map yields null
            // for the status text.
            statusMap = new HashMap<String, String>();
            statusMap.put("N", "New");
            statusMap.put("W", "In Progress");
            statusMap.put("C", "Closed");
            statusMap.put("A", "Reopen");
        }
  
        public int getCount() {
            // A null list counts as zero rows, so the adapter never touches the list in that case.
            return (ticketList!=null)?ticketList.size():0;
        }
  
        /**
         * Returns the position rather than the TicketData; getView reads the list directly.
         */
        public Object getItem(int position) {
            return position;
        }
  
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final TicketData data = ticketList.get(position);
            // A new row is inflated on every call and convertView is not reused, so no view state
            // carries over between rows.
            LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.row_ticket, parent, false);
            ViewHolder holder = ViewHolder.create(rowLayout);            
            rowLayout.setTag(holder);

            holder.tvTicketId.setText("Ticket Id: "+data.getTicketId());
            holder.tvTicketStatus.setText(statusMap.get(data.getTicketStatus()));
            holder.tvSub.setText("Subject: "+data.getSubject());
            holder.tvDesc.setText(data.getDescription());
            // Tickets with a blank resolution hide that line entirely instead of showing an empty
            // label.
            if(AppUtil.isBlank(data.getResolution())){
            	holder.tvResolution.setVisibility(View.GONE);
            }else{
            	holder.tvResolution.setText("Resolution: "+data.getResolution());
            	holder.tvResolution.setVisibility(View.VISIBLE);
            }
            holder.tvCreatedTime.setText(sdf.format(new Date(data.getCreatedTime())));
        	holder.rootView.setOnClickListener(new View.OnClickListener() {					   						
				@Override
				public void onClick(View v) {
					// The id is stored first because the dialog result arrives later in
					// onActivityResult, which has no other way to know which row was tapped.
					ticketIdForUpdate = data.getTicketId();
					new AndroidDialogUtil(context).customConfirmationDialog(TicketListActivity.this, 
							UPDATE_TICKET_REQUEST_CODE,
							"Do you really want to reopen this ticket?", "OK", "Cancel");
				}
			});
        	return holder.rootView;
        }
    }
	
	/**
	 * Looks up each row's child views once by id and keeps them together so getView can fill them.
	 */
	static class ViewHolder {
		  public final LinearLayout rootView;
		  public final LinearLayout llCard;
		  public final TextView tvTicketId;
		  public final TextView tvTicketStatus;
		  public final TextView tvSub;
		  public final TextView tvDesc;
		  public final TextView tvResolution;
		  public final TextView tvCreatedTime;
		  
		  private ViewHolder(LinearLayout rootView, LinearLayout llCard, TextView ticketId, TextView ticketStatus, 
				  TextView sub, TextView desc, TextView resolution, TextView createdTime) {
		    this.rootView = rootView;
		    this.llCard = llCard;
		    this.tvTicketId = ticketId;
		    this.tvTicketStatus = ticketStatus;
		    this.tvSub = sub;
		    this.tvDesc = desc;
		    this.tvResolution = resolution;
		    this.tvCreatedTime = createdTime;
		  }

		  public static ViewHolder create(LinearLayout rootView) {
		    TextView tvTicketId = (TextView) rootView.findViewById(R.id.tvTicketId);
		    LinearLayout llCard = (LinearLayout)rootView.findViewById(R.id.llCard);
		    TextView tvTicketStatus = (TextView)rootView.findViewById(R.id.tvTicketStatus);
		    TextView tvSub = (TextView)rootView.findViewById(R.id.tvSub);
		    TextView tvDesc = (TextView)rootView.findViewById(R.id.tvDesc);
		    TextView tvResolution = (TextView)rootView.findViewById(R.id.tvResolution);
		    TextView tvCreatedTime = (TextView)rootView.findViewById(R.id.tvCreatedTime);
		    
		    return new ViewHolder(rootView, llCard, tvTicketId, tvTicketStatus, tvSub, tvDesc, tvResolution, tvCreatedTime);
		  }
		}			
}
