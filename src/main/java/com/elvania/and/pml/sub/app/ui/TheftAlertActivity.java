/*
 * Full-screen alarm for a probable vehicle theft: it blinks a warning, loops an emergency sound,
 * and shows the vehicle number looked up from the "vehId" extra. Each action clears notification
 * 1011 and the ignore, stop and track actions then close the screen; ignore and track stop the
 * sound before closing. Stop opens an SMS draft with "IMB ON" to the device SIM, and track opens
 * the dashboard in live-tracking mode. The sound also stops whenever the screen pauses.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvania.and.common.vo.VehicleData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class TheftAlertActivity extends PMLCommonActivity {
	
	MediaPlayer mp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and flags are set before setContentView, because a feature request after
		// content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_theft_alert);

		Intent intent = getIntent();
		
		int vId = intent.getIntExtra("vehId", 0);
		
		TextView tvProbableTheft = (TextView)findViewById(R.id.tvProbableTheft);
		
		tvProbableTheft.startAnimation(AndroidAppUtil.getBlinkAnimation());
		
		mp=MediaPlayer.create(TheftAlertActivity.this,R.raw.emergency);
		// Looping keeps the alarm sounding until stopMedia is called.
		mp.setLooping(true);
		mp.start();
		
		final VehicleData vData = (new SubscriberPersonService(this.context)).getVehicleData(vId);
		TextView tvVehicleName = (TextView)findViewById(R.id.tvVehicleName);
		if(vData != null)
			tvVehicleName.setText(vData.getVehicleNumber());
		else
			tvVehicleName.setVisibility(View.GONE);
		
		TextView ignoreTV = (TextView)findViewById(R.id.textViewIgnore);
		ignoreTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidAppUtil.removeNotification(TheftAlertActivity.this, 1011);
				stopMedia();
				finish();
			}
		});
		
		
		// A missing extra defaults to 0, so without a valid vehicle id the stop option is hidden.
		if(vId <= 0) {
			findViewById(R.id.textViewStopVehicle).setVisibility(View.GONE);
		}else {
			TextView stopVehTV = (TextView)findViewById(R.id.textViewStopVehicle);
			stopVehTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AndroidAppUtil.removeNotification(TheftAlertActivity.this, 1011);
					// Ask the user to send the immobilizer SMS command to the vehicle's device
					if(vData != null && AppUtil.isNotBlank(vData.getDeviceSim())) {
						// ACTION_VIEW on an "sms:" URI opens a messaging app with the body filled
						// in, and the user still has to send it. The alarm stops and the screen
						// closes whether or not a SIM number was found.
						Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + vData.getDeviceSim()));
			    		smsIntent.putExtra("sms_body", "IMB ON");
			    		startActivity(smsIntent);
					}else
						AndroidToastUtil.showToast(context, "Device number is not available. Unable to process stop request.");
		    		stopMedia();
		    		finish();
				}
			});
		}
		
		TextView trackTV = (TextView)findViewById(R.id.textViewTrackVehicle);
		trackTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidAppUtil.removeNotification(TheftAlertActivity.this, 1011);
				Intent theftIntent = new Intent(TheftAlertActivity.this, DashboardActivity.class);
				theftIntent.putExtra("liveTrck", true);
				startActivity(theftIntent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				stopMedia();
				finish();
			}
		});
		
	}
	
	/**
	 * Setting the player to null after release makes later calls do nothing, for example the
	 * onPause that follows a button's finish.
	 */
	public void stopMedia(){
		try{
			if(mp != null){
				mp.stop();
				mp.release();
				mp = null;
			}
		}catch(Throwable e){}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopMedia();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
}
