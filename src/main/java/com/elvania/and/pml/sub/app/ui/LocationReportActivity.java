/*
 * Plays back a recorded location track on a Google Map. Once the map is ready, a background task
 * loads the points, either for a trip or for a time range taken from the intent. The main thread
 * then draws the route, fits the camera and sets up a 0–100 seek bar over the time between the
 * first and last point. Moving the seek bar by drag, by the previous and next buttons, or by a
 * one-second timer started from Play or a long press maps the position to a timestamp and drops a
 * marker on the first point recorded at or after it. For school organisations, pickup and drop
 * markers from the trip's attendance audit are added with their own info windows and click
 * handling. A static player status is shared by every instance, and onPause and onResume use it to
 * stop and restart the timer.
 */
package com.elvania.and.pml.sub.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.LocationData;
import com.elvania.and.common.vo.PersonExtnAuditData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.SubscriberLocationService;
import com.elvania.and.pml.sub.service.TripReportService;
import com.elvania.pml.user.ui.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the map's my-location-button listener and marker-click listener; the marker-click role
 * takes effect only once addPickupDropMarker registers it.
 */
public class LocationReportActivity extends PMLCommonActivity implements AndroidAppConstants, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener{

	private static final String CLASS_ID = "LocationReportActivity:";
	/**
	 * Player states kept in mapPlayerStatus; Paused is set only by onPause, so that onResume can
	 * restart playback.
	 */
	public static final int MAP_PLAYER_Stopped = 0;
	public static final int MAP_PLAYER_Started = 1;
	public static final int MAP_PLAYER_Paused = 2;

	/**
	 * fromTime and toTime come from the intent and select the duration query; the player times are
	 * the first and last point timestamps in milliseconds, set by renderScaleBar.
	 */
	long fromTime = 0, toTime = 0, mapPlayerStartTime = 0, mapPlayerEndTime = 0;
	String id=null,type=null;
	/**
	 * progress caches the last seek bar position read or set; seekBarProgressStatus tells each
	 * timer tick whether to step forward, step backward or do nothing.
	 */
	int tripId = 0, currentMapType = 0, polyLineWidth = 2, progress = 0, seekBarProgressStatus = 0;
	/**
	 * Static, so the player state is shared by all instances of the activity; onCreate resets it
	 * to stopped.
	 */
	static int mapPlayerStatus;
	GoogleMap gMap = null;
	/**
	 * Stays null until drawTrackRoute runs on a non-empty list; it then holds every route point
	 * for camera fitting.
	 */
	LatLngBounds.Builder boundsBuilder = null;
	ArrayList<LocationData> locDataList = null;
	ArrayList<PersonExtnAuditData> attendenceReportDataList;
	/**
	 * Holds only the last pickup or drop marker added; the full set is in pickupDropMarkers, which
	 * the info window adapter checks.
	 */
	Marker studentPuckUPAndDropMarker;
	ArrayList<Marker> pickupDropMarkers = new ArrayList<Marker>();
	double scaleUnit = 0;
	/**
	 * The single seek-position marker; it is removed and replaced on each seek step.
	 */
	Marker marker = null;
	/**
	 * focusMyLocation flips on each my-location button press; isLongClicked marks a timer started
	 * by a long press, so the next release stops it.
	 */
	boolean isOsBelowJellyBean = false, isLongClicked = false, focusMyLocation = true;
	/**
	 * Null whenever no playback or long-press timer is running.
	 */
	Timer timer = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_report_activity_layout);
        setToolbar(true, "Location Report");
        // Without a connection the method returns here, so the map is never requested and no data
        // is loaded.
        if(!AndroidAppUtil.isInternetAvailable(this)) {
        	AndroidAppUtil.showToast(this, AndroidAppUtil.getString(getApplicationContext(), R.string.internetNotAvailable));
        	return ;
        }

        this.initializeData();
		// Reset because the static status may still hold the value left by an earlier instance.
		mapPlayerStatus = MAP_PLAYER_Stopped;
		setPolylineWidth();

		// On versions below Jelly Bean this flag keeps the seek bar time popup hidden and
		// unpositioned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			isOsBelowJellyBean = false;
		}else {
			isOsBelowJellyBean = true;
		}

		currentMapType = GoogleMap.MAP_TYPE_NORMAL;
		
		try {
	    	// A missing or failing map fragment throws here and is only logged by the catch below.
	    	SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	    	supportMapFragment.getMapAsync(new OnMapReadyCallback() {
				// Runs later on the main thread; loading starts only here, so gMap is set before
				// the route is drawn.
				@Override
				public void onMapReady(GoogleMap googleMap) {
					gMap = googleMap;
			    	gMap.setMapType(currentMapType);

					gMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(LocationReportActivity.this, R.raw.style_json));

					toggleMapTypeButton();
					UiSettings uiSettings=gMap.getUiSettings();
			    	uiSettings.setMyLocationButtonEnabled(true);
			    	uiSettings.setZoomControlsEnabled(true);
			    	uiSettings.setAllGesturesEnabled(true);
			    	uiSettings.setScrollGesturesEnabled(true);
			    	uiSettings.setTiltGesturesEnabled(true);
			    	gMap.setOnMyLocationButtonClickListener(LocationReportActivity.this);
			    	// Consumes every marker click, so the map neither recenters nor opens a
			    	// window; addPickupDropMarker later replaces this listener for school
			    	// organisations.
			    	gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							return true;
						}
					});
			    	// Returning null from getInfoWindow makes the map use its default frame around
			    	// the view built in getInfoContents, showing title and snippet on two lines.
			    	gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						@Override
						public View getInfoWindow(Marker marker) {
							return null;
						}
						@Override
						public View getInfoContents(Marker marker) {
							LinearLayout info = new LinearLayout(LocationReportActivity.this);
							info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							info.setOrientation(LinearLayout.VERTICAL);
							TextView title = new TextView(LocationReportActivity.this);
							title.setLineSpacing(5, 1);
							title.setTextColor(Color.BLACK);
							title.setText(marker.getTitle() + "\n" + marker.getSnippet());
							info.addView(title);
							return info;
						}
					});

			    	// Map taps are received and ignored.
			    	gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						@Override
						public void onMapClick(LatLng point) {
						}
					});

					// The thread pool executor lets this task run in parallel with other
					// AsyncTasks instead of waiting in the serial queue.
					new GetLocDataFromAppDBAsyncTask(LocationReportActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
	    	});
		} catch (Exception e) {
			AppLoggingUtility.logError(getApplicationContext(), CLASS_ID+e.getMessage());
		}
    }

    /**
     * Missing long and int extras become 0 and missing strings become null; a 0 in either time
     * later skips the duration query.
     */
    public void initializeData() {
		Intent intent = getIntent();
		fromTime = intent.getLongExtra("fromTime", 0);
		toTime = intent.getLongExtra("toTime", 0);
		id = intent.getStringExtra("id");
		type = intent.getStringExtra("type");
		tripId = getIntent().getIntExtra("tripId", 0);
	}

	/**
	 * Low-density screens get 2 and every other density gets 5.
	 */
	public void setPolylineWidth(){
		int density= getResources().getDisplayMetrics().densityDpi;		        
        switch(density) {
        case DisplayMetrics.DENSITY_LOW:
        	polyLineWidth = 2;
            break; 
        default:
        	polyLineWidth = 5;
        }
	}
	
	/**
	 * Runs on the background thread. The trip query wins when isTrip is 1; otherwise both times
	 * must be non-zero. If neither applies, locDataList stays null, which onPostExecute treats as
	 * no data.
	 */
	public void getLocationDataFromAppDB() {
		if(getIntent().getIntExtra("isTrip", 0) == 1) {
			TripReportService tripReportService = new TripReportService(getApplicationContext());
			locDataList = tripReportService.getLocationDataFromAppDBForTrip(tripId);
		} else if(fromTime != 0 && toTime != 0){
			SubscriberLocationService subscriberLocationService = new SubscriberLocationService(getApplicationContext());
			locDataList = subscriberLocationService.getLocationDataFromAppDBForDuration(fromTime, toTime, id, type);
		}
	}
	
	private void drawTrackRoute(){
		final int locationDataSize = locDataList.size();
		// A configured map colour of 0 means none was set, so the route falls back to red.
		int color = PMLAppCache.getSubscriberConfig(this).getMapColor() == 0 ? Color.RED : PMLAppCache.getSubscriberConfig(this).getMapColor();
		if(locationDataSize != 0){
			LocationData locationData;
			LatLng latLng;
			ArrayList<LatLng> points = new ArrayList<LatLng>();
			boundsBuilder = new LatLngBounds.Builder();
			// Removes everything drawn before, including any seek marker, before redrawing.
			gMap.clear();
			
	        for (int i=0;i<locationDataSize;i++) {
	        	locationData = locDataList.get(i);
	        	latLng = new LatLng(locDataList.get(i).getLattitude(), locDataList.get(i).getLongitude());
	        	// Points whose provider is D or F also get a white dot; every point, whatever its
	        	// provider, goes into the line and the bounds.
	        	if("D".equalsIgnoreCase(locationData.getProvider()) 
	        			|| ("F".equalsIgnoreCase(locationData.getProvider()))) {
	        		gMap.addMarker(new MarkerOptions().title("").position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_white_dot)));
	        	}
	        	points.add(latLng);
	        	boundsBuilder.include(latLng);
	        }
	        
	        //Start Marker
	        latLng = new LatLng(points.get(0).latitude, points.get(0).longitude);
	        gMap.addMarker(new MarkerOptions().title("").position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start)));
	        
	        //End Marker
	        latLng = new LatLng(points.get(locationDataSize-1).latitude, points.get(locationDataSize-1).longitude);
	        // With a single point, the start and end markers sit on the same spot.
	        gMap.addMarker(new MarkerOptions().title("").position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_end)));

	        AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(this);
	        boolean isSchoolOrg = false;
	        // Only the SCHL organisation type gets pickup and drop markers.
	        if(appGenericData != null && appGenericData.getOrganizationType().equalsIgnoreCase("SCHL")){
				isSchoolOrg = true;
			}

	        if(isSchoolOrg){
				addPickupDropMarker();
			}

	        gMap.addPolyline(new PolylineOptions().addAll(points).width(4).color(color));
	        // On the first camera change the route bounds are fitted with 50 px padding and the
	        // listener removes itself, so later pans and zooms by the user are left alone.
	        gMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
					gMap.setOnCameraChangeListener(null);
				}
			});
		}
	}

	private void addPickupDropMarker() {
		// Twelve-hour clock with AM/PM, so a 14:05 event prints as 02:05 PM.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		TripReportService tripReportService = new TripReportService(getApplicationContext());
		attendenceReportDataList = tripReportService.getAttendanceAudit4PickupDropLocation(this.tripId);
		if(attendenceReportDataList.size() != 0){
			// Fifty density-independent pixels converted to pixels; for example, density 2.0 gives
			// 100.5, which is truncated to 100.
			int markerSizePx = (int) (this.getResources().getDisplayMetrics().density * 50 + 0.5f);
			LatLng latLngg;
			Bitmap icon = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.marker_fac_ofc)).getBitmap();
			// One scaled bitmap is shared by all pickup and drop markers.
			Bitmap smallMarker = Bitmap.createScaledBitmap(icon, markerSizePx, markerSizePx, false);

			for (int i=0; i < attendenceReportDataList.size(); i++) {
				PersonExtnAuditData locationData = attendenceReportDataList.get(i);
				latLngg = new LatLng(locationData.getLattitude(), attendenceReportDataList.get(i).getLongitude());
				// Only the exact event text Student picked up is labelled a pickup; any other
				// audit event is labelled a drop.
				if("Student picked up".equals(locationData.getAuditEvent())){
					studentPuckUPAndDropMarker = gMap.addMarker(new MarkerOptions().title(locationData.getPersonDesc()+" - Picked Up at "+sdf.format(locationData.getCreatedTime())).position(latLngg).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
				}else{
					studentPuckUPAndDropMarker = gMap.addMarker(new MarkerOptions().title(locationData.getPersonDesc()+" - Dropped at "+sdf.format(locationData.getCreatedTime())).position(latLngg).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
				}
				pickupDropMarkers.add(studentPuckUPAndDropMarker);
			}
		}

		// Replaces the earlier listener that swallowed clicks, so markers now center, zoom and
		// open their window through onMarkerClick.
		gMap.setOnMarkerClickListener(this);
		gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {

				// pickupDropMarkers holds every pickup and drop marker added. The seek position
				// marker shows its date and speed. Every other marker hides its window and returns null.
				if(pickupDropMarkers.contains(marker)){
					LinearLayout info = new LinearLayout(LocationReportActivity.this);
					info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					info.setOrientation(LinearLayout.VERTICAL);

					TextView title = new TextView(LocationReportActivity.this);
					title.setTextColor(Color.BLACK);
					// indexOf returns -1 when there is no tilde, so substring(0) shows the whole
					// title, and split likewise yields the whole title; titles built above contain
					// no tilde, so both lines show the full title.
					title.setText(""+marker.getTitle().substring(marker.getTitle().indexOf("~")+1));
					info.addView(title);
					title.setGravity(Gravity.CENTER_HORIZONTAL);

					TextView element = new TextView(LocationReportActivity.this);
					element.setTextColor(Color.BLACK);
					element.setGravity(Gravity.CENTER_HORIZONTAL);
					element.setText(""+marker.getTitle().split("~")[0]);
					info.addView(element);

					return info;
				}else if(marker.equals(LocationReportActivity.this.marker)){
					TextView title = new TextView(LocationReportActivity.this);
					title.setLineSpacing(5, 1);
					title.setTextColor(Color.BLACK);
					title.setText(marker.getTitle() + "\n" + marker.getSnippet());
					return title;
				}else{
					marker.hideInfoWindow();
					return null;
				}


			}
		});
	}
	
	/**
	 * Called once after the route is drawn; it wires the seek bar and both step buttons and reads
	 * the first and last times from the loaded list.
	 */
	private void renderScaleBar() {
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(100);

		ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);
		ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);

		final int scaleBarSize = seekBar.getMax();
		if(locDataList.size() != 0){
			// The first and last points bound the playback timeline. For a route spanning 600000
			// ms the step below is 6000 ms; because the division is on longs, a span of 1050 ms
			// gives 10 rather than 10.5.
			mapPlayerEndTime = locDataList.get(locDataList.size()-1).getCreatedTime().getTime();
			mapPlayerStartTime = locDataList.get(0).getCreatedTime().getTime();
			// milliseconds of the route per seek bar step
			scaleUnit =  (mapPlayerEndTime - mapPlayerStartTime) / scaleBarSize;
		}else {
			scaleUnit = 0;
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			// Fires for drags and for setProgress calls from the buttons and timer alike, so every
			// change moves the seek marker.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				long selectedDateTime = getSelectedDateTime(progress);
				findLocationByDateTime(selectedDateTime);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(!isOsBelowJellyBean)
					changeThumbPopUpVisibility(View.VISIBLE);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(!isOsBelowJellyBean)
					changeThumbPopUpVisibility(View.GONE);
				// Keeps the field in step with the user's drag, so Play can tell whether the bar
				// sits at its end.
				progress = seekBar.getProgress();
			}
		});
		
		btnNext.setOnTouchListener(new View.OnTouchListener() {

			// Returning false leaves the event to the button's click and long-click handling; on
			// release, a timer started by a long press is stopped.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(!isOsBelowJellyBean)
						changeThumbPopUpVisibility(View.VISIBLE);
                    break;  
                case MotionEvent.ACTION_UP:
					if(!isOsBelowJellyBean)
						changeThumbPopUpVisibility(View.GONE);
					if(isLongClicked){
						stopMapPlayerTimer();
						isLongClicked = false;
                    }
                    break;  
                }  
				return false;
			}
		});
		
		btnPrevious.setOnTouchListener(new View.OnTouchListener() {

			// Mirrors the next button's touch handling for the previous button.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	if(!isOsBelowJellyBean)
	            		changeThumbPopUpVisibility(View.VISIBLE);
	                break;  
	            case MotionEvent.ACTION_UP:
	            	if(!isOsBelowJellyBean)
	            		changeThumbPopUpVisibility(View.GONE);
	                if(isLongClicked){
						stopMapPlayerTimer();
						isLongClicked = false;
	                }
	                break;  
	            }
				return false;
			}
		});
		
		btnNext.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning false leaves the long press unconsumed; the timer then steps forward once
			// a second until release or until the bar reaches its end.
			@Override
			public boolean onLongClick(View view) {
				seekBarProgressStatus = SEEKBAR_Increment;
				isLongClicked = true;
				scheduleMapPlayerTimer();
				return false;
			}
		});
		
		btnPrevious.setOnLongClickListener(new View.OnLongClickListener() {
			// Same as the next button but stepping backward, stopping at 0.
			@Override
			public boolean onLongClick(View view) {
				seekBarProgressStatus = SEEKBAR_Decrement;
				isLongClicked = true;				
				scheduleMapPlayerTimer();
				return false;
			}
		});
	}
	
	/**
	 * Any running timer is stopped first, so only one ever ticks. With delay 0 and period 1000 the
	 * first step happens at once, and a full pass of 100 steps takes about 100 seconds.
	 */
	private void scheduleMapPlayerTimer(){
		stopMapPlayerTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			// Timer tasks run on the timer's own thread, so the seek bar is stepped on the UI
			// thread.
			public void run() {
				//update ui here
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(seekBarProgressStatus == SEEKBAR_Increment){
							increaseSeekBarProgress();
						}else if(seekBarProgressStatus == SEEKBAR_Decrement){
							decreaseSeekBarProgress();
						}
					}
				});
			}
		}, 0, 1000);
	}
	
	/**
	 * Calling it with no timer does nothing; cancel stops future ticks and purge drops the
	 * cancelled task from the queue.
	 */
	private void stopMapPlayerTimer(){
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	private void changeThumbPopUpVisibility(int visibility){
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.thumbPopupLayout);
		// With no points the popup stays hidden, whatever visibility is asked for.
		if(locDataList.size() != 0){
			relativeLayout.setVisibility(visibility);
		}else{
			relativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: with scaleUnit 6000 and progress 25, the result is the start time plus 150000 ms.
	 */
	private long getSelectedDateTime(int progress) {
		double moveBy = scaleUnit * progress;
		return (long) (mapPlayerStartTime + moveBy);
	}
	
	private void findLocationByDateTime(long selectedDateTime) {
		// A linear scan; any throwable along the way ends in a toast rather than a crash.
		try{
			final int locationDataSize = locDataList.size();
			int index = -1;
			if(locationDataSize != 0){
				// first point recorded at or after the selected time
				for(int i = 0; i < locationDataSize; i++){
					if(locDataList.get(i).getCreatedTime().getTime() >= selectedDateTime){
						index = i; 
						break;
					}
				}
				
				// If the loop finds nothing, every point is before the selected time, and a time
				// after the last point picks the last index.
				if(index == -1){
					if(selectedDateTime <= locDataList.get(0).getCreatedTime().getTime()){
						index = 0;
					}else if(selectedDateTime >= locDataList.get(locationDataSize-1).getCreatedTime().getTime()){
						index = locationDataSize-1;
					}
				}
				
				if(index >= 0)
					addMarkerAtUserSelectedPosition(locDataList.get(index));
			}
		}catch(Throwable th){
			AndroidToastUtil.showToast(getApplicationContext(), "Error Occurred. Please retry after sometime.");
		}
	}
	
	/**
	 * Turns one point into the seek marker, with the date as title and the formatted speed as
	 * snippet, and centers the camera on it without changing zoom.
	 */
	private void addMarkerAtUserSelectedPosition(LocationData locationReportData) {
		LatLng latLng;
		
		//Standard marker
		if(marker != null)
			marker.remove();

		// Day and abbreviated month with 24-hour time; the popup below uses only the time part.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM,HH:mm:ss");		
		Date dateObj = new Date(locationReportData.getCreatedTime().getTime());
		String markerTitle = "Date : "+sdf.format(dateObj);
		String snippet = "Speed : "+ AndroidAppUtil.formatSpeedSubscriber(getApplicationContext(), locationReportData.getSpeed(), true);

		latLng = new LatLng(locationReportData.getLattitude(), locationReportData.getLongitude());
		marker = gMap.addMarker(new MarkerOptions().title(markerTitle).position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).snippet(snippet));
		// Opens its window through whichever info window adapter is current; the school adapter
		// recognises it by equality with this field.
		marker.showInfoWindow();
		gMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		if(!isOsBelowJellyBean)
			showSeekTimeDatePopUp(sdf1.format(dateObj));
	}

	/**
	 * Ignored until the map is ready; otherwise toggles between satellite and normal and relabels
	 * the button.
	 */
	public void onClickOfMapViewButton(View v){
		if(gMap == null){
			return;
		}
		if(currentMapType == GoogleMap.MAP_TYPE_SATELLITE){
			gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			currentMapType = GoogleMap.MAP_TYPE_NORMAL;
		}else{
			gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			currentMapType = GoogleMap.MAP_TYPE_SATELLITE;
		}
		toggleMapTypeButton();
	}

	public void onClickOfPlayButton(View v){
		// boundsBuilder is null when no route was drawn, so the camera stays put.
		if(boundsBuilder!=null)
		gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
		Button btn = (Button) findViewById(R.id.btnPlayPause);
		seekBarProgressStatus = SEEKBAR_Increment;

		// A press while stopped or paused starts the timer; a press while started stops it rather
		// than pausing, so the paused state comes only from onPause.
		if(mapPlayerStatus == MAP_PLAYER_Stopped || mapPlayerStatus == MAP_PLAYER_Paused){
			// When the last read position is the bar's end (100), playback restarts from 0, and
			// that setProgress also moves the marker to the first point.
			if(progress == ((SeekBar) findViewById(R.id.seekBar)).getMax()){
				((SeekBar) findViewById(R.id.seekBar)).setProgress(0);
			}
			scheduleMapPlayerTimer();
			mapPlayerStatus = MAP_PLAYER_Started;
			btn.setText("Pause");
		}else{
			seekBarProgressStatus = SEEKBAR_None;
			stopMapPlayerTimer();
			mapPlayerStatus = MAP_PLAYER_Stopped;
			btn.setText("Play");
		}
	}

	public void onClickOfPreviousButton(View v){
		decreaseSeekBarProgress();
	}

	public void onClickOfNextButton(View v){
		increaseSeekBarProgress();
	}

    public void toggleMapTypeButton() {
    	Button btn = (Button) findViewById(R.id.btnMapView);
    	// The label names the map type a press will switch to.
    	if(currentMapType == GoogleMap.MAP_TYPE_SATELLITE){
			btn.setText("Map");
		}else{
			btn.setText("Satellite");
		}
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Loads the points off the main thread and draws them on completion; the dialog shown
	 * meanwhile can be cancelled by back or an outside touch, which closes only the dialog.
	 */
	class GetLocDataFromAppDBAsyncTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog progressDialog = null;
		Context context;
		public GetLocDataFromAppDBAsyncTask(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        progressDialog.setCanceledOnTouchOutside(true);
	        progressDialog.setMessage(AndroidAppUtil.getString(context, R.string.pleaseWaitWaitingBox));
	        progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getLocationDataFromAppDB();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// With no data, the dialog is closed and the map stays empty with the seek bar
				// unwired; the isFinishing check skips dismissing on a closing activity.
				if(locDataList == null || locDataList.size() == 0){
					if(progressDialog != null && !isFinishing()){
						progressDialog.dismiss();
					}
					return;
				}
			}catch(Exception e){
			}

			try{
				// drawTrackRoute must run first because it creates boundsBuilder for the camera
				// fit below.
				drawTrackRoute();
				if(boundsBuilder!=null)
				  gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
				renderScaleBar();
				
				if(progressDialog != null && !isFinishing()){
					progressDialog.dismiss();
				}
			}catch(Throwable th){
				// Any failure while drawing is logged, the dialog closed and a retry message
				// shown.
				AppLoggingUtility.logError(getApplicationContext(), CLASS_ID+th.getMessage());
				if(progressDialog != null && !isFinishing()){
					progressDialog.dismiss();
				}
				AndroidToastUtil.showToast(getApplicationContext(), "Error Occurred. Please retry after sometime.");
			}
		}
		
	}

	private void showSeekTimeDatePopUp(String formattedTime) {
		RelativeLayout popUpLayout = (RelativeLayout) findViewById(R.id.thumbPopupLayout);
		TextView textView = (TextView) findViewById(R.id.textViewThumbTime);
		textView.setText(formattedTime);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		// getThumb needs Jelly Bean. The popup follows the thumb's left edge only while it still
		// fits before the right screen edge, for example up to x 879 on a 1080 px screen with a
		// 200 px label; otherwise it stays where it was.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && seekBar.getThumb().getBounds().left < (screenWidth - textView.getWidth())){
			popUpLayout.setX(seekBar.getThumb().getBounds().left);
		}
	}

	/**
	 * Reads the bar rather than trusting the field, since a drag may have moved it; at the maximum
	 * it stops playback and resets the Play label.
	 */
	private void increaseSeekBarProgress(){
		SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
		progress = sb.getProgress();
		if(progress < sb.getMax()){
			progress++;
			sb.setProgress(progress);
		}else {
			stopMapPlayerTimer();
			LocationReportActivity.mapPlayerStatus = MAP_PLAYER_Stopped;
			Button btn = (Button) findViewById(R.id.btnPlayPause);
			btn.setText("Play");
			seekBarProgressStatus = SEEKBAR_None;
		}
	}

	/**
	 * Steps back by one; at 0 the timer stops and the status becomes stopped.
	 */
	private void decreaseSeekBarProgress(){
		SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
		progress = sb.getProgress();
		if(progress > 0){
			progress--;
			sb.setProgress(progress);
		}else {
			stopMapPlayerTimer();
			LocationReportActivity.mapPlayerStatus = MAP_PLAYER_Stopped;
			seekBarProgressStatus = SEEKBAR_None;
		}
	}

	/**
	 * Restarts playback only if onPause paused it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(LocationReportActivity.mapPlayerStatus == MAP_PLAYER_Paused){
			scheduleMapPlayerTimer();
			LocationReportActivity.mapPlayerStatus = MAP_PLAYER_Started;
		}
	}

	/**
	 * Stops the timer while the activity is hidden and marks the state paused, so onResume can
	 * resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(LocationReportActivity.mapPlayerStatus == MAP_PLAYER_Started){
			stopMapPlayerTimer();
			LocationReportActivity.mapPlayerStatus = MAP_PLAYER_Paused;
		}
	}

	@Override
    public void onBackPressed() {
        super.onBackPressed();
        stopMapPlayerTimer();
    }

    /**
     * Stops any remaining timer and drops the point list.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	locDataList = null;
    	stopMapPlayerTimer();
    	System.gc();
    }

	/**
	 * Both handlers open the home screen and close this activity.
	 */
	public void showHomeClick(View v) {
    	AndroidAppUtil.launchHomeActivity(this);
    	finish();
    }

    public void showMenuClick(View v) {
    	AndroidAppUtil.launchHomeActivity(this);
    	finish();
    }


	/**
	 * Alternates between two behaviours. When focusMyLocation is true it becomes false and false
	 * is returned, letting the map center on the user. On the next press the route bounds are
	 * fitted, the flag returns to true, and returning true consumes the event.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		if (!focusMyLocation) {
			gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
		}
		focusMyLocation = !focusMyLocation;
		return focusMyLocation;
	}

	/**
	 * Centers on the marker, then animates to zoom 15 and opens its window; returning true stops
	 * the map's default handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			CameraUpdate location = CameraUpdateFactory.newLatLng(marker.getPosition());
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
			gMap.moveCamera(location);
			gMap.animateCamera(zoom);
			marker.showInfoWindow();
		} catch (Throwable e) {
			AppLoggingUtility.logError(getApplicationContext(), "Error occured on marker click");
		}
		return true;

	}
}
