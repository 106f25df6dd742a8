/*
 * Lists the subscriber's vehicles and lets the user toggle each vehicle's anti-theft mode or send
 * lock and unlock SMS commands to the vehicle's device number. Every onResume starts
 * GetVehicleListTask, which fills the shared vehicleList field off the main thread, syncing from
 * the server when the local list is empty. The task then binds that list to the ListView through
 * VehicleListAdapter. Each row gets a ViewHolder whose buttons act directly on that row's
 * VehicleData, saving mode changes through SubscriberPersonService and AppService.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.VehicleData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;

public class ProtectVehicleActivity extends PMLCommonActivity {

	/**
	 * GetVehicleListTask writes this in the background and onPostExecute reads it on the main
	 * thread. If loading throws before assignment, it keeps its previous value, which is null on
	 * the first load.
	 */
	ArrayList<VehicleData> vehicleList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_list_layout);
		setToolbar(true,  "VEHICLE LIST");
	}

	@Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume, not only in onCreate, picks up changes made while another
        // screen was in front.
        GetVehicleListTask task = new GetVehicleListTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false here and in onCreateOptionsMenu keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	//-----------------------------------------------------------------------------
    //   Task to load vehicle list
    //-----------------------------------------------------------------------------
	private class GetVehicleListTask extends PMLCommonTask {

        public GetVehicleListTask(AppCompatActivity activity) {
        	super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				SubscriberPersonService dbService = new SubscriberPersonService(actContext);
				vehicleList = dbService.getVehicleList();
				// An empty local list triggers one server sync followed by a second local read. If
				// that still yields nothing, the screen shows no rows and does not retry.
				if(vehicleList.size() == 0) {
					dbService.syncVehicleListWithServer(0L);
					vehicleList = dbService.getVehicleList();
				}
				// status 1 marks success and 2 marks any Throwable. A failure raised after the
				// first read leaves vehicleList holding that read's result.
				status = 1;
			} catch (Throwable e) {
				status = 2;
			}
			return null;
		}

		@Override
	    protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This runs whatever the status is. The adapter treats a null vehicleList as zero
			// rows, so a failed first load shows an empty list.
			ListView vehicleListView = (ListView)findViewById(R.id.vehicleListView);
			VehicleListAdapter adapter = new VehicleListAdapter(ProtectVehicleActivity.this.context, vehicleList);
			vehicleListView.setAdapter(adapter);
			vehicleListView.setCacheColorHint(Color.TRANSPARENT);
			vehicleListView.setScrollbarFadingEnabled(false);
		}
    }

	public class VehicleListAdapter extends BaseAdapter {

	    private LayoutInflater inflater = null;
	    Context context;
	    ArrayList<VehicleData> vehicleList;

	    public VehicleListAdapter(Context context, ArrayList<VehicleData> vehicleList) {
	    	this.context = context;
	        inflater =( LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.vehicleList = vehicleList;
	    }

		@Override
		public int getCount() {
			// A null list gives zero rows, so getView is never asked for a position.
			return vehicleList != null ? vehicleList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row and holder are built on every call, so each listener below captures this
            // position's vehicleData and vh. The tag set on the row is not read back in this
            // method.
            View rowView = inflater.inflate(R.layout.vehicle_imb_list_row_layout, parent, false);

            final ViewHolder vh = ViewHolder.create((LinearLayout)rowView);
            rowView.setTag(vh);
            final VehicleData vehicleData = vehicleList.get(position);
            vh.vehicleName.setText(vehicleData.getVehicleNumber());
            // "Y" means anti-theft is on, so the button offers to disable it in rgb(197,107,99).
            // Any other value, including null, offers to enable it in rgb(76,119,122).
            if("Y".equals(vehicleData.getAntiTheftMode())) {
            	vh.btnMode.setText("DISABLE ANTI THEFT MODE");
            	vh.btnMode.setTextColor(Color.rgb(197, 107, 99));
            } else {
            	vh.btnMode.setText("ENABLE ANTI THEFT MODE");
            	vh.btnMode.setTextColor(Color.rgb(76, 119, 122));
            }

            vh.btnMode.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				v.startAnimation(AndroidAppUtil.getClickAnimation());
    				// The toggle flips the in-memory VehicleData and relabels the button with the
    				// same two states used at bind time. This keeps the row consistent without
    				// reloading the list.
    				if("Y".equals(vehicleData.getAntiTheftMode())) {
    					vehicleData.setAntiTheftMode("N");
    					vh.btnMode.setText("ENABLE ANTI THEFT MODE");
    		            vh.btnMode.setTextColor(Color.rgb(76, 119, 122));
    				} else {
    					vehicleData.setAntiTheftMode("Y");
    					vh.btnMode.setText("DISABLE ANTI THEFT MODE");
    		            vh.btnMode.setTextColor(Color.rgb(197, 107, 99));
    				}
    				// The vehicle is saved before isTheftModeEnabled is queried, so the value
    				// passed to updateAntiTheftMode is read after this change is stored. Both
    				// calls run on the main thread.
    				new SubscriberPersonService(context).updateVehicleData(vehicleData);
    				new AppService(context).updateAntiTheftMode(new SubscriberPersonService(context).isTheftModeEnabled());
    			}
    		});

            vh.btnLock.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				v.startAnimation(AndroidAppUtil.getClickAnimation());
    				// Opens a messaging app addressed to the vehicle's SIM with "IMB ON" prefilled
    				// as the body. A blank SIM number shows a toast instead and starts nothing.
    				if(AppUtil.isNotBlank(vehicleData.getDeviceSim())) {
    					Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + vehicleData.getDeviceSim()));
    					sendIntent.putExtra("sms_body", "IMB ON");
    					startActivity(sendIntent);
    				} else {
    					AndroidToastUtil.showToast(context, "Device number is not available. Unable to process stop request.");
    				}
    			}
    		});

            vh.btnUnlock.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				v.startAnimation(AndroidAppUtil.getClickAnimation());
    				// Works the same way as the lock button but prefills "IMB OFF".
    				if(AppUtil.isNotBlank(vehicleData.getDeviceSim())) {
    					Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + vehicleData.getDeviceSim()));
    					sendIntent.putExtra("sms_body", "IMB OFF");
    					startActivity(sendIntent);
    				} else {
    					AndroidToastUtil.showToast(context, "Device number is not available. Unable to process unlock request.");
    				}
    			}
    		});
            // rootView is the inflated row itself, cast to LinearLayout in create, so the row
            // layout's root must be a LinearLayout.
            return vh.rootView;
		}
	}

    static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView vehicleName;
        public final Button btnLock;
        public final Button btnUnlock;
        public final Button btnMode;

        private ViewHolder(LinearLayout rootView, TextView vehicleName, Button btnLock, Button btnUnlock, Button btnMode) {
            this.rootView = rootView;
            this.vehicleName = vehicleName;
            this.btnLock = btnLock;
            this.btnUnlock = btnUnlock;
            this.btnMode = btnMode;
        }

        /**
         * Looks up the four child views by id once per row. An id missing from the row layout
         * leaves a null field, which fails at the first setText or setOnClickListener in getView.
         */
        public static ViewHolder create(LinearLayout rootView) {
        	TextView vehicleName = (TextView) rootView.findViewById(R.id.vehicleName);
        	Button btnLock = (Button) rootView.findViewById(R.id.btnLock);
        	Button btnUnlock = (Button) rootView.findViewById(R.id.btnUnlock);
        	Button btnMode = (Button) rootView.findViewById(R.id.btnMode);
            return new ViewHolder(rootView, vehicleName, btnLock, btnUnlock, btnMode);
        }
    }
}
