/*
 * Shows the last known positions of a subscriber's carriers as markers on a Google map. The user
 * can pick one carrier from the map or from a side drawer list, and the map then follows that
 * carrier. InitializeActivityAsyncTask loads the carrier ids, the last locations and the
 * per-carrier lookup maps off the main thread, hands them to the activity, and then starts either
 * polling through scheduleTimer or the web socket feed through startWebSocketService. Each refresh
 * replaces locList and calls showComponents, which draws every carrier when the static selectedId
 * is 0 and follows one carrier when it is greater than 0. The followed marker glides to each new
 * fix in animateMarker, trailing polylines and arrow heads that cleanUpPolylines later merges or
 * expires. Marker tags 0, 1 and 2, the drawer adapter and the detail panel all key off selectedId.
 */
package com.elvania.and.pml.sub.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CarrierProfileData;
import com.elvania.and.common.vo.LocationExtnData;
import com.elvania.and.common.vo.VehicleData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.tasks.InitialiseTripReportTask;
import com.elvania.and.pml.sub.service.CarrierService;
import com.elvania.and.pml.sub.service.CodeTypeCodeValueService;
import com.elvania.and.pml.sub.service.SubscriberLocationService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.and.pml.sub.service.WebSocketClientService;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiveTrackingActivity extends PMLCommonActivity implements AndroidAppConstants,
		OnItemSelectedListener, OnMarkerClickListener {

	/**
	 * Prefix put in front of the exception message in error log lines from this activity.
	 */
	private static final String CLASS_ID = "LiveTrackingActivity:";
	/**
	 * The activity itself, captured once so that listeners and background tasks can pass it
	 * wherever a Context is needed.
	 */
	private Context context = this;
	
	/**
	 * View Components
	 */
	private LinearLayout layoutComponentDetails;
	/**
	 * Drawer list whose adapter is vehicleListAdapter; it is looked up in addVehicleToList and
	 * scrolled by callMarkerList.
	 */
	private ListView listViewVehicle;
	/**
	 * Scaled carrier icons: default, stale (red) and fresh (green). initializeMarker builds them
	 * and recycleBitmap frees and nulls them after use, so callers rebuild them before reading
	 * them.
	 */
	private Bitmap markerBitmap, markerBitmapRed, markerBitmapGreen;
	/**
	 * Underlined links in the detail panel; showSelectedComponent binds their click handlers and
	 * showAllComponents clears them.
	 */
	TextView txtViewDetailedAdd, txtViewTripReport, tvIncorrectVehicle;
	
	
	/**
	 * Google Map Related
	 */
	private static GoogleMap gMap = null;
	/**
	 * The user's own position, filled lazily by showAllComponents and kept once set; the near-me
	 * distance filter and the camera framing read it.
	 */
	Location myCurrentLocation;
	/**
	 * location holds the latest non-zero position handled by the show loops, and addPolylineOnMap
	 * also reads it for arrow placement. myNodalPt is set in onMapReady only for non-admins with a
	 * non-zero sub latitude.
	 */
	private LatLng location = null, myNodalPt = null, facPt = null;
	/**
	 * Marker for the nodal point; the my-nodal menu action opens its info window.
	 */
	Marker nodalPointMarker = null;
	/**
	 * Collects the positions to frame in overview mode; showAllComponents creates a new builder on
	 * each pass.
	 */
	private LatLngBounds.Builder boundsBuilder = null;
	/**
	 * Used once in onMapReady to frame the facility and the nodal point together.
	 */
	private LatLngBounds.Builder boundsBuilderLL = null;
	
	/**
	 * Application Objects 
	 */
	private AppGenericData subscriberData = null;
	/**
	 * Time-only format for fixes taken today, and a day, month and time format for older fixes;
	 * both are used by the detail panel.
	 */
	private SimpleDateFormat simpleDateFormat, simpleDateLongFormat;
	/**
	 * Static map from the carrier id string (the first snippet field) to the Handler that drives
	 * that marker's glide, so a new glide can cancel the old one for the same marker.
	 */
	private static Map<String, Handler> handlerMap = new HashMap<String, Handler>();
	/**
	 * Static selection state: 0 means overview of all carriers, and a positive value is the
	 * carrier id being followed. onCreate resets it because a static value outlives the activity
	 * instance.
	 */
	private static int selectedId; 
	/**
	 * Carrier id to map marker. A marker is created the first time a carrier's position is drawn
	 * and is moved on later refreshes.
	 */
	private HashMap<Integer, Marker> markerMap;
	/**
	 * Carrier id to the largest server location id seen; the refresh sync receives it, and
	 * showSelectedComponent updates it for the followed carrier.
	 */
	private HashMap<Integer, Long> lasLocMap;
	/**
	 * Carrier id to vehicle description; an empty map makes the refresh and socket paths reload
	 * instead of drawing.
	 */
	private HashMap<Integer, String> vehicleMap;
	private HashMap<Integer, String> personMap;
	private HashMap<Integer, String> numberMap;
	private HashMap<Integer, String> carrierNameMap;
	private HashMap<Integer, Integer> routeIdMap;
	private HashMap<Integer, String> routeMap;
	/**
	 * Current list of last locations, one entry per carrier, sorted by description. The loader
	 * tasks and web socket messages replace it as a whole.
	 */
	private ArrayList<LocationExtnData> locList;
	/**
	 * Display density used to turn dp sizes into pixels; for example, 50 dp at density 2.0 gives
	 * (int)(100 + 0.5) = 100 px.
	 */
	private float scale;
	/**
	 * showAlert lets an empty refresh stop polling once. isVehicleTracking is true for the SCHL,
	 * OFFC and TAXICAB organisation types, and isFacAdmin comes from AndroidAppUtil.isAdmin.
	 */
	private boolean showAlert = true, isVehicleTracking, isFacAdmin;
	/**
	 * Carrier ids from the app database. The initial load removes every id that has a location, so
	 * what is left are carriers without one, for which admins get extra rows.
	 */
	ArrayList<String> carrierIdList;
	/**
	 * Creation time of the followed carrier's latest fix, sent to the refresh sync.
	 */
	private long lastLocTime = 0;
	/**
	 * carrierIds is the comma-joined id list sent to the sync and the socket; address is the last
	 * reverse-geocoded text.
	 */
	private String carrierIds, address;
	/**
	 * firstCall limits reloads when vehicleMap is empty: 0 launches one
	 * InitializeActivityAsyncTask, 1 just moves to 2, and 2 does nothing. facIcon and nodalPtIcon
	 * are drawable ids set by initializeMarker.
	 */
	private int firstCall = 0, facIcon = 0, nodalPtIcon = 0;
	private boolean isCarrierDrawerOpen = false;
	/**
	 * Backing list of the drawer adapter. Element 0 is an empty LocationExtnData that the adapter
	 * draws as the ALL row, and the carriers follow it.
	 */
	private ArrayList<LocationExtnData> extnDataArrayList = new ArrayList<LocationExtnData>();
	private VehicleListAdapter vehicleListAdapter;
	private EditText editTextSearchVehicle;
	private DrawerLayout vehicleDrawer;
	/**
	 * position is the drawer index of the selected carrier. tempVehicleId remembers the last
	 * selection, so tapping the same marker again does not reset the camera.
	 */
	private int position = 0,tempVehicleId = 0;
	/**
	 * Description of the selected vehicle, passed to the trip report task.
	 */
	private String vehicleDesc = null;
	/**
	 * Trail segments drawn behind the gliding marker; the list id records which carrier the trail
	 * belongs to.
	 */
	LineList<Polyline> polylines = new LineList<Polyline>(); 
	/**
	 * Arrow markers placed along the trail; their visibility thins out with zoom.
	 */
	ArrayList<Marker> arrowHeads = new ArrayList<Marker>();
	/**
	 * True once the user touches the map or jumps to the nodal point. While it is set, every
	 * follow-camera move is skipped and the recentre button is shown.
	 */
	boolean cameraMoved = false;
	/**
	 * Overlay shown while a polling refresh runs.
	 */
	View layoutRefreshing;
	/**
	 * Options menu saved in onCreateOptionsMenu; it is null until then, so every use checks for
	 * null.
	 */
	Menu menu = null;
	/**
	 * True for the "GN" business type, which hides the trip report links.
	 */
	boolean isGenericFleet = false;
	/**
	 * Drawer row icons for the ALL row, stale carriers and fresh carriers, chosen by organisation
	 * type in addVehicleToList.
	 */
	private int drawableAll, drawableRed, drawableGreen;
	
	/**
	 * Used as the second fallback for the user's position in showAllComponents; the default
	 * Criteria places no requirements when picking a provider.
	 */
	LocationManager locationManager = null;
	Criteria criteria = null;
	/**
	 * Set after the first successful load, so onResume reconnects the socket only once data
	 * exists.
	 */
	boolean isInitialize = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A static selection left over from an earlier instance would otherwise open this screen
		// already following a carrier.
		selectedId = 0;
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
				
		// Loads the config, builds the views and starts the first data load.
		initialiseUI();
		// A notification launch opens the notification list on top of this screen.
		if(getIntent().getBooleanExtra("notification", false))
			AndroidAppUtil.launchActivity(this, NotificationListActivity.class, null);
		
	}

	/**
	 * Sets up the screen in an order that matters: subscriberData is read first because setDrawer,
	 * initializeMapData and initializeMarker all read it. Any failure is recorded and swallowed,
	 * so the activity stays open.
	 */
	public void initialiseUI(){
		try{
			subscriberData = PMLAppCache.getSubscriberConfig(context);
			
			setContentView(R.layout.live_tracking_layout);
			// A null config throws here; the exception is caught below.
			isGenericFleet = "GN".equalsIgnoreCase(subscriberData.getEtsBusinessType());
			setToolbar(true);
			setDrawer();
			// Row 0 of the drawer list, drawn as ALL.
			extnDataArrayList.add(new LocationExtnData());
			
			Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_toolbar_more);
			toolbar.setOverflowIcon(drawable);		
						
			scale = getResources().getDisplayMetrics().density;
			// Map setup comes before the data load so that gMap is requested early; the map itself
			// arrives asynchronously in onMapReady.
			initializeMapData();
			initialiseSubsriber();
			layoutRefreshing = findViewById(R.id.layoutRefreshing);
						
			AndroidAppUtil.hideKeyboard(this);
			
		} catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLoggingUtility.logError(context, CLASS_ID + e.getMessage());
		}
	}
	
	/**
	 * Starts the initial load only when the network is up. Otherwise it shows a long toast, and
	 * nothing loads until the broadcast receiver or a relaunch triggers it.
	 */
	public void initialiseSubsriber(){
		if (AndroidAppUtil.isInternetAvailable(context)) {
			InitializeActivityAsyncTask initializeActivityAsyncTask = new InitializeActivityAsyncTask();
			initializeActivityAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}else{
			AndroidToastUtil.showToastMsg(this, "Internet is not available. Please check your internet settings and relaunch this application.", 10);
		}
	}
	
	/**
	 * Sets the tracking flags and marker icons, requests the map asynchronously, and binds the
	 * detail panel views and their visibility rules. A failure with no config finishes the
	 * activity.
	 */
	public void initializeMapData(){
		try {
			// The spinner stays until onMapLoaded or the selected-carrier view hides it.
			findViewById(R.id.progressCircle).setVisibility(View.VISIBLE);
			isVehicleTracking = "SCHL".equals(subscriberData.getOrganizationType()) || "OFFC".equals(subscriberData.getOrganizationType())
					|| "TAXICAB".equals(subscriberData.getOrganizationType());
			isFacAdmin = AndroidAppUtil.isAdmin(subscriberData);
			// Must run after isVehicleTracking and the organisation type are known, because it
			// sets facIcon and nodalPtIcon, which onMapReady reads.
			initializeMarker();
			
			TouchSupportMapFragment m = (TouchSupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			// The callback runs later on the main thread; until then gMap keeps its previous
			// static value.
			m.getMapAsync(new OnMapReadyCallback() {
				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					gMap = googleMap;
					// Removes markers left from an earlier attachment before the facility and
					// nodal markers are added.
					gMap.clear();
					gMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
							LiveTrackingActivity.this, R.raw.style_json));
					UiSettings  uiSettings = gMap.getUiSettings();
					uiSettings.setMyLocationButtonEnabled(false);
					uiSettings.setZoomControlsEnabled(false);
					uiSettings.setAllGesturesEnabled(true);
					uiSettings.setScrollGesturesEnabled(true);
					uiSettings.setTiltGesturesEnabled(true);
					uiSettings.setRotateGesturesEnabled(false);
					
					gMap.setOnMarkerClickListener(LiveTrackingActivity.this);
					gMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							findViewById(R.id.progressCircle).setVisibility(View.GONE);
							
						}
					});
					// The my-location layer and button are enabled only with fine location
					// permission; without it, showAllComponents falls back to other sources for
					// the user's position.
					int permissionCheck = ContextCompat.checkSelfPermission(LiveTrackingActivity.this,
			                Manifest.permission.ACCESS_FINE_LOCATION);

					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						gMap.setMyLocationEnabled(true);
						gMap.getUiSettings().setMyLocationButtonEnabled(true);
					}
					try {
						// A facility latitude of exactly 0.0 is treated as having no facility
						// position, so no facility or nodal marker is added and the camera is not
						// moved.
						if(subscriberData.getBusLat() != 0.0){
							
							facPt = new LatLng(subscriberData.getBusLat(), subscriberData.getBusLng());
							MarkerOptions facilityMarker = new MarkerOptions();
							facilityMarker.title(subscriberData.getFacilityName());
							Bitmap bmpTemp = ((BitmapDrawable)getResources().getDrawable(facIcon)).getBitmap();
							// The facility and nodal icons are 50 dp squares; at density 3.0 that
							// is (int)(150.5) = 150 px.
							int w = (int) (50 * scale + 0.5f);
						    int h = (int) (50 * scale + 0.5f);
						    facilityMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bmpTemp, w, h, false)));
							facilityMarker.position(facPt);
							facilityMarker.draggable(true);
							facilityMarker.zIndex(0);
							Marker busMarker = gMap.addMarker(facilityMarker);
							busMarker.setZIndex(0);
							
							 
							// Admins never get a nodal marker. For others, the camera frames the
							// facility and the nodal point with a padding of 30% of the screen
							// width; at 1080 px wide that is 324 px.
							if(subscriberData.getSubLat()!=0.0 && !isFacAdmin){
								myNodalPt = new LatLng(subscriberData.getSubLat(), subscriberData.getSubLng());
								Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(nodalPtIcon)).getBitmap();
								MarkerOptions myNodalMarker = new MarkerOptions();
								myNodalMarker.title("My Nodal Point");
						    	myNodalMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bmp, w, h, false)));
						    	myNodalMarker.position(myNodalPt);
						    	myNodalMarker.draggable(true);
						    	myNodalMarker.zIndex(0);
							    nodalPointMarker = gMap.addMarker(myNodalMarker);
							    nodalPointMarker.setZIndex(0);
							    
							    int widthScreen = getResources().getDisplayMetrics().widthPixels;
					    		int heightScreen = getResources().getDisplayMetrics().heightPixels;
					    		
							    boundsBuilderLL = new LatLngBounds.Builder();
							    
							    boundsBuilderLL.include(facPt);
						    	boundsBuilderLL.include(myNodalPt);
						    	
						    	CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilderLL.build(),
					    									widthScreen, heightScreen, (int) (widthScreen * 0.3));
						    	
						    	gMap.moveCamera(cu);
							}else{
								LatLng facLatLong = new LatLng(subscriberData.getBusLat(), subscriberData.getBusLng());
								// With no nodal point, the camera centres on the facility at zoom
								// 16.
								gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(facLatLong, 16));
							}
							
						}
						
						// The menu may already exist when the map arrives, so the nodal menu item
						// is updated now that myNodalPt is known.
						if(menu != null){
							menu.findItem(R.id.action_my_nodal).setVisible((myNodalPt != null));
						}
						
					} catch(Throwable e) {
						FirebaseCrashlytics.getInstance().recordException(e);
						AppLoggingUtility.logError(context, CLASS_ID + e.getMessage());
					}
					
				}
			});
			layoutComponentDetails = (LinearLayout) findViewById(R.id.layoutComponentDetails);
			markerMap = new HashMap<Integer, Marker>();
			simpleDateFormat = new SimpleDateFormat("hh:mm a");
			simpleDateLongFormat = new SimpleDateFormat("dd MMM HH:mm");
			
			txtViewDetailedAdd = (TextView) findViewById(R.id.txtViewDetailedAdd);
			txtViewDetailedAdd.setPaintFlags(txtViewDetailedAdd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			
			txtViewTripReport = (TextView) findViewById(R.id.txtViewTripReport);
			txtViewTripReport.setPaintFlags(txtViewTripReport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			
			tvIncorrectVehicle = (TextView) findViewById(R.id.tvIncorrectVehicle);
			tvIncorrectVehicle.setPaintFlags(tvIncorrectVehicle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			// The incorrect-vehicle link needs all of the following: a fleet that is not generic,
			// vehicle tracking, a user who is not an admin, scheduling turned off, and detail
			// view.
			tvIncorrectVehicle.setVisibility(!isGenericFleet && isVehicleTracking && !isFacAdmin && !"Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureScheduling()) && AndroidAppUtil.isDetailView(context) ? View.VISIBLE : View.GONE);
			findViewById(R.id.imgViewDetailedAdd).setVisibility(AndroidAppUtil.isDetailView(context) ? View.VISIBLE : View.GONE);
			// The trip report link and its icon show for vehicle-tracking admins outside a generic
			// fleet, or whenever scheduling is on.
			txtViewTripReport.setVisibility((!isGenericFleet && isVehicleTracking && isFacAdmin) || "Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureScheduling()) ? View.VISIBLE : View.GONE);
			// The address link shows for a generic fleet, for vehicle-tracking admins, or when
			// scheduling is on.
			txtViewDetailedAdd.setVisibility((isGenericFleet || (isVehicleTracking && isFacAdmin) || "Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureScheduling())) ? View.VISIBLE : View.GONE);
			findViewById(R.id.imgViewTripReport).setVisibility(((!isGenericFleet && isVehicleTracking && isFacAdmin) || "Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureScheduling())) ? View.VISIBLE : View.GONE);

		} catch(Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			// Every other method reads subscriberData, so without it the screen closes.
			if(subscriberData == null){
				finish();
			}
		}
	}
	
	/**
	 * Chooses and scales the default, green and red carrier icons for the organisation type. On a
	 * phone at density 2.0 the size is w = (int)(16*2 + 0.5) = 32 px and h = (int)(35*2 + 0.5) =
	 * 70 px; ONFLD uses a 50 dp square instead.
	 */
	public void initializeMarker(){
		int resId = 0, w = 0, h = 0, resIdGreen = 0, resIdRed = 0;
		// This local shadows the field of the same name, with the same value.
		float scale = getResources().getDisplayMetrics().density;
		
		boolean isTablet = AndroidAppUtil.isTablet(context);
		facIcon = R.drawable.marker_fac_ofc;
		nodalPtIcon = R.drawable.marker_nodal;
		h = (int) ((isTablet ? 45 : 35) * scale + 0.5f);
		w = (int) ((isTablet ? 20 : 16) * scale + 0.5f);
		
		if("SCHL".equals(subscriberData.getOrganizationType()) || "TAXICAB".equals(subscriberData.getOrganizationType())){
			resId = R.drawable.marker_bus;
			resIdGreen = R.drawable.marker_bus_green;
			resIdRed = R.drawable.marker_bus_red;
			// SCHL and TAXICAB also swap the facility icon.
			facIcon = R.drawable.marker_fac_sch;
		}else if("ONFLD".equals(subscriberData.getOrganizationType())){
			resId = R.drawable.marker_person;
			resIdGreen = R.drawable.marker_person_green;
			resIdRed = R.drawable.marker_person_red;
			h = (int) (50 * scale + 0.5f);
			w = h;
		} else {
			resId = R.drawable.marker_car;
			resIdGreen = R.drawable.marker_car_green;
			resIdRed = R.drawable.marker_car_red;
		}
		
	   	 // Each source bitmap is replaced by its scaled copy; only the copies are kept in the
	   	 // fields.
	   	 markerBitmap = ((BitmapDrawable)getResources().getDrawable(resId)).getBitmap();
	   	 markerBitmap = Bitmap.createScaledBitmap(markerBitmap, w, h, false);
	   	 
	   	 markerBitmapGreen = ((BitmapDrawable)getResources().getDrawable(resIdGreen)).getBitmap();
	   	 markerBitmapGreen = Bitmap.createScaledBitmap(markerBitmapGreen, w, h, false);
	   	 
	   	 markerBitmapRed = ((BitmapDrawable)getResources().getDrawable(resIdRed)).getBitmap();
	   	 markerBitmapRed = Bitmap.createScaledBitmap(markerBitmapRed, w, h, false);
		
	}
	
	/**
	 * Frees the three icon bitmaps after they have been turned into marker descriptors, and nulls
	 * them so later code knows to call initializeMarker again. Errors are recorded and ignored.
	 */
	public void recycleBitmap() {
		try {
			if (markerBitmap != null) {
				markerBitmap.recycle();
				markerBitmap = null;
			}
			if (markerBitmapGreen != null) {
				markerBitmapGreen.recycle();
				markerBitmapGreen = null;
			}
			if (markerBitmapRed != null) {
				markerBitmapRed.recycle();
				markerBitmapRed = null;
			}
		} catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	/**
	 * Redraws in the mode given by selectedId; checkForAllComponents only matters in overview
	 * mode, where it asks for the camera to refit. Exceptions from either path are recorded here.
	 */
	public void showComponents(boolean checkForAllComponents){
		try{
			if(selectedId > 0){
				showSelectedComponent();
			}else{
				showAllComponents(checkForAllComponents);
			}
		}catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLoggingUtility.logError(getApplicationContext(), "Error in showComponents() " + e.getMessage());
		}
	}
	
	/**
	 * Runs a 500 ms linear translate animation on the detail panel. With a selection it first
	 * hides the selector bar and shows the panel; without one it animates the panel back. The
	 * listeners then fix the map padding and the selector bar.
	 */
	public void animateViews(){
		try{
			if(selectedId > 0){
				findViewById(R.id.layoutSelectCarrier).setVisibility(View.GONE);
				layoutComponentDetails.setVisibility(View.VISIBLE);
				Animation animation = AndroidAppUtil.getTranslateAnimation(layoutComponentDetails.getY(), 0, 500, new LinearInterpolator());
				animation.setAnimationListener(detailViewAnimationListener);
				layoutComponentDetails.startAnimation(animation);
			}else{
				Animation animation = AndroidAppUtil.getTranslateAnimation(0, layoutComponentDetails.getY(), 500, new LinearInterpolator());
				animation.setAnimationListener(mAnimationListener);
				layoutComponentDetails.startAnimation(animation);
			}
		}catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLoggingUtility.logError(getApplicationContext(), "Error in animateViews() " + e.getMessage());
		}
	}
	
	/**
	 * Overview mode: clears the trail, works out the user's own position, then creates or moves
	 * one marker per carrier that has a non-zero position. It collects bounds as it goes and
	 * optionally refits the camera.
	 */
	public void showAllComponents(boolean checkForAllComponents){
			
			removePolylines();
			
			// An empty list leaves existing markers as they are, but the click bindings below
			// still run.
			if(locList.size() > 0){
				
				// Own-position fallbacks in order: the map's my-location layer, then the last
				// known fix of the best provider, then the nodal point. Each step runs only while
				// the position is still null.
				if(myCurrentLocation == null && ContextCompat.checkSelfPermission(this,
										Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
						myCurrentLocation = gMap.getMyLocation();
				}
				
				boundsBuilder = new LatLngBounds.Builder();
				
				if(myCurrentLocation == null && ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					myCurrentLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
				}
				
				if(myCurrentLocation == null && myNodalPt != null){
					// A Location object built from the nodal point so that the distance code below
					// can treat it like a real fix.
					myCurrentLocation = new Location("myloc");
					myCurrentLocation.setLatitude(myNodalPt.latitude);
					myCurrentLocation.setLongitude(myNodalPt.longitude);
				}
				
				for (int i = 0; i < locList.size(); i++) {
					lastLocTime = 0;
					LocationExtnData locationExtnData = locList.get(i);
					
					double lat = locationExtnData.getLattitude();
					double lng = locationExtnData.getLongitude();
					// A 0,0 pair is treated as no position, and that carrier gets no marker on
					// this pass.
					if (!(lat == 0 && lng == 0)) {
						location = new LatLng(lat, lng);
								
						Marker marker1 = markerMap.get(locationExtnData.getCarrierId());
						if (marker1 == null) {
	
								MarkerOptions markerOptions = getMarkerForCarrier(locationExtnData);
								marker1 = gMap.addMarker(markerOptions); 
								marker1.setZIndex(1);
								// Tag 0 marks a marker that has never been selected;
								// showSelectedComponent moves markers to 2 when selected and to 1
								// when deselected.
								marker1.setTag(0);
								markerMap.put(locationExtnData.getCarrierId(),marker1);
						
						} else {
							
							if(isVehicleTracking){
								// Bearing from the drawn position to the new fix. It is applied as
								// bearing - 180, and a bearing of 0 or less leaves the rotation
								// unchanged.
								float bearing = AndroidAppUtil.getBearing(marker1.getPosition().latitude, marker1.getPosition().longitude, lat, lng);
								if(bearing > 0){
									marker1.setRotation(bearing - 180);
								}
							}
							marker1.setPosition(location);
							marker1.setVisible(true);
						}
						
						// Subscribers with a positive search distance see only carriers within
						// that distance of their own position. For example, with a limit of 5000,
						// a carrier 3200 away is shown and framed, and one 6000 away is hidden.
						// Everyone else gets every carrier framed.
						if(AndroidAppUtil.isSubcriber(subscriberData) && (subscriberData.getMaxDistForVehicleSearch() > 0) && myCurrentLocation != null ){
							
							double distance = AndroidAppUtil.getDistance(lat, lng, myCurrentLocation.getLatitude(), 
									myCurrentLocation.getLongitude());
							
							if(distance <= PMLAppCache.getSubscriberConfig(context).getMaxDistForVehicleSearch()) {
								marker1.setVisible(true);
								boundsBuilder.include(location);
								
							} else {
								marker1.setVisible(false);
							}
						}else{
							boundsBuilder.include(location);
						}
							
						marker1.hideInfoWindow();
					} 
				}	
					
				// In near-me mode the user's own position joins the bounds, so the camera shows
				// them together with the nearby carriers.
				if(AndroidAppUtil.isSubcriber(subscriberData) && (subscriberData.getMaxDistForVehicleSearch() > 0) && myCurrentLocation != null){
					location = new LatLng(myCurrentLocation.getLatitude(),myCurrentLocation.getLongitude());
					boundsBuilder.include(location);
				}
					
				// The camera moves only when the caller asks for it or in near-me mode. A
				// one-entry list zooms to 16 on the last handled position; otherwise the bounds
				// are fitted with 100 px padding.
				if(checkForAllComponents || (AndroidAppUtil.isSubcriber(subscriberData) && (subscriberData.getMaxDistForVehicleSearch() > 0) && myCurrentLocation != null)) {
					if (locList.size() == 1){
						gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
					} else {
                		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100);
                		gMap.moveCamera(cu);
	                }
				}
					
			}
			
			// In overview mode the selector bar opens the drawer and the detail links do nothing.
			findViewById(R.id.layoutSelectCarrier).setOnClickListener(onClickDrawer);
			txtViewDetailedAdd.setOnClickListener(null);
			txtViewTripReport.setOnClickListener(null);
		
	}
	
	/**
	 * Follow mode: walks every carrier. The selected one gets a status icon, a camera move and a
	 * glide toward its new fix; each other carrier returns to the default icon and jumps straight
	 * to its position. It then fills the detail panel from the selected entry.
	 */
	public void showSelectedComponent(){
		if(locList.size() > 0){
			double distance = 0.0;
			// Cleared so that an address from an earlier selection is not shown.
			address = "";
			LocationExtnData selectedMarkerExt = null;
			for (int i = 0; i < locList.size(); i++) {
				double lat = locList.get(i).getLattitude();
				double lng = locList.get(i).getLongitude();
				
				if (!(lat == 0 && lng == 0)) {
					location = new LatLng(lat, lng);
							
					Marker marker1 = markerMap.get(locList.get(i).getCarrierId());
					if (marker1 == null){
						// Carriers never drawn in overview mode have no marker and are skipped.
						continue;
					}else{
						
						if(selectedId == locList.get(i).getCarrierId()){
							selectedMarkerExt = locList.get(i);
							// The selected carrier's fix time and server location id feed the next
							// sync through lastLocTime and lasLocMap.
							lastLocTime = selectedMarkerExt.getCreatedTime().getTime();
							lasLocMap.put(selectedId, locList.get(i).getServerLocationId());
							marker1.setVisible(true);
							
							if(isVehicleTracking){
								double distInMeter = AndroidAppUtil.getDistance(marker1.getPosition().latitude, marker1.getPosition().longitude, lat, lng);
								// Rotation changes only when the fix moved more than 5 in the
								// units getDistance returns; smaller moves keep the current
								// heading.
								if(distInMeter > 5){
									float bearing = AndroidAppUtil.getBearing(marker1.getPosition().latitude, marker1.getPosition().longitude, lat, lng);
									if(bearing > 0){
										marker1.setRotation(bearing - 180);
									}
								}
							}
							
							// The marker is becoming selected (tag 0 or 1). The allowed age is
							// twice the capture frequency in minutes: a frequency of 2.5 gives 5,
							// and 0 gives 10 for vehicle tracking or 30 otherwise. An older fix
							// gets the red icon, and a newer one the green icon.
							if((Integer)marker1.getTag() == 0 || (Integer)marker1.getTag() == 1){
								initializeMarker();
								marker1.setTag(2);
								marker1.setZIndex(2);
								int marginTimeMin = (int) (subscriberData.getLocCaptureFreq() * 2.0f);
								if(marginTimeMin <= 0){
									if(isVehicleTracking) {
										marginTimeMin = 10;
									} else {
										marginTimeMin = 30;
									}
								}
								if(((new Date().getTime() - locList.get(i).getCreatedTime().getTime()) > AndroidAppUtil.getTime(marginTimeMin, UNIT_MIN)))
									marker1.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmapRed));
								else
									marker1.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmapGreen));
								
								// The icons have been handed to the marker, so the bitmaps are
								// freed; the next state change calls initializeMarker again.
								recycleBitmap();
							}
							
							//Distance
							findViewById(R.id.progressCircle).setVisibility(View.GONE);
							// Gap between where the marker is drawn and the new fix; it picks one
							// of the three branches below.
							distance = AndroidAppUtil.getDistance(marker1.getPosition().latitude, marker1.getPosition().longitude, location.latitude, location.longitude);
							// After a return to the foreground (scheduleTimer(true) sets the
							// flag), a gap of 500 or more snaps the marker straight to the fix and
							// clears the trail instead of gliding. The flag is then cleared.
							if(isAppComesToForeground && distance >= 500){
								removePolylines();
								marker1.setPosition(location);
								gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17));
								isAppComesToForeground = false;
							}else if(!"Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp()) &&
									!(distance > 1500) && distance != 0){
								 
								 // All camera moves in this method are skipped while cameraMoved
								 // is set, so the user's own panning is kept.
								 if(AndroidAppUtil.isSubcriber(subscriberData) && (subscriberData.getMaxDistForVehicleSearch() > 0)
									&& myCurrentLocation != null){
									
									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									builder.include(location);
									builder.include(new LatLng(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude()));
									if(!cameraMoved)
										gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
										 
								 }else{
									 if(myNodalPt != null){
										 
										 LatLngBounds.Builder builder = new LatLngBounds.Builder();
										 builder.include(marker1.getPosition());
										 builder.include(location);
										 builder.include(myNodalPt);
										 if(!cameraMoved)
											 gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
										 
									 }else{
										 LatLng midPoint = AndroidAppUtil.midPoint(marker1.getPosition().latitude, marker1.getPosition().longitude, lat, lng);
										 if(!cameraMoved)
											 gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AndroidAppUtil.midPoint(marker1.getPosition().latitude, 
												 marker1.getPosition().longitude, midPoint.latitude, midPoint.longitude), 17));
									 }
								 }
								 animateMarker(marker1, location);
								
							 }else{
								 
								 if(AndroidAppUtil.isSubcriber(subscriberData) && (subscriberData.getMaxDistForVehicleSearch() > 0)
											&& myCurrentLocation != null){
										
										LatLngBounds.Builder builder = new LatLngBounds.Builder();
										builder.include(location);
										builder.include(new LatLng(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude()));
										if(!cameraMoved)
											gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
											 
								 }else{
								 
									 if(myNodalPt != null){
										 LatLngBounds.Builder builder = new LatLngBounds.Builder();
										 builder.include(location);
										 builder.include(myNodalPt);
										 if(!cameraMoved)
											 gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
									 }else{
										 if(!cameraMoved)
											 gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17));
									 }
								 }
								 animateMarker(marker1, location);
							 }
							
							// The title is set to the server location id, not to a name.
							marker1.setTitle(""+selectedMarkerExt.getServerLocationId());
							
						}else{
							// A previously selected marker (tag 2) goes back to the default icon
							// and z-order and is tagged 1.
							if((Integer)marker1.getTag() == 2){
								initializeMarker();
								marker1.setTag(1);
								marker1.setZIndex(1);
								marker1.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
								recycleBitmap();
							}
							
							if(isVehicleTracking){
								float bearing = AndroidAppUtil.getBearing(marker1.getPosition().latitude, marker1.getPosition().longitude, lat, lng);
								if(bearing > 0){
									marker1.setRotation(bearing - 180);
								}
							}
							marker1.setPosition(location);
								
						}

						
					}
				}
			}
			
			if(selectedMarkerExt != null){
				
				// The detail image follows the organisation type: person, SCHL vehicle, or car for
				// all other types.
				if("ONFLD".equals(subscriberData.getOrganizationType())){
					((ImageView)findViewById(R.id.imgViewComponentDetail)).setImageResource(R.drawable.person_detail);
				} else if("SCHL".equals(subscriberData.getOrganizationType())){
					((ImageView)findViewById(R.id.imgViewComponentDetail)).setImageResource(R.drawable.vehicle);
				} else {
					((ImageView)findViewById(R.id.imgViewComponentDetail)).setImageResource(R.drawable.car_detail);
				} 
				
				String carrierDes = "";
				
				if(isVehicleTracking){
					// A vehicle description stored as the text "null" is shown as "ID: " plus the
					// carrier id. The driver name is appended unless it is blank or "NA".
					carrierDes = "null".equalsIgnoreCase(vehicleMap.get(selectedId)) ? "ID: " +  selectedMarkerExt.getCarrierId() : vehicleMap.get(selectedId);
					
					if(AppUtil.isNotBlank(selectedMarkerExt.getPersonDesc()) && !"NA".equals(selectedMarkerExt.getPersonDesc())){
						carrierDes += " - " + selectedMarkerExt.getPersonDesc(); 
					}
				}else if("ONFLD".equalsIgnoreCase(subscriberData.getOrganizationType())) {
					carrierDes = selectedMarkerExt.getPersonDesc();
				}
				
				if(AppUtil.isBlank(carrierDes)) {
					carrierDes = "Loading...";
				}
				
				((TextView) findViewById(R.id.txtViewComponentDetail)).setText(carrierDes);
				Date curDate = new Date();
				
				// A fix from today shows the time only; an older fix also shows day and month.
				if(AndroidAppUtil.isDateSame(curDate, selectedMarkerExt.getCreatedTime())){
					((TextView)findViewById(R.id.carrierLocDateTimeTextView)).setText(simpleDateFormat.format(selectedMarkerExt.getCreatedTime()));
				} else {
					((TextView)findViewById(R.id.carrierLocDateTimeTextView)).setText(simpleDateLongFormat.format(selectedMarkerExt.getCreatedTime()));
				}
				
				// Final copies for the anonymous listeners; they keep this refresh's entry even if
				// locList is replaced later.
				final LocationExtnData locData = selectedMarkerExt;
				txtViewDetailedAdd.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							v.startAnimation(AndroidAppUtil.getClickAnimation());
							// The link stays disabled until ShowCarrierAddressAsyncTask re-enables
							// it in onPostExecute, which blocks repeated lookups.
							v.setClickable(false);
							ShowCarrierAddressAsyncTask showAddress = new ShowCarrierAddressAsyncTask(locData.getLattitude(), locData.getLongitude());
							showAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
						}catch(Throwable e){
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				});

				final String carrierDescFinal = carrierDes;
				txtViewTripReport.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(AndroidAppUtil.getClickAnimation());
						// With immobilization enabled, the trip link opens the options dialog
						// instead of the report.
						if("Y".equals(subscriberData.getFeatureImmobilization())){
							onclickShowMoreOptions(selectedId, carrierDescFinal);
						}else {
							onClickTripReport(v);
						}
					}
				});

				tvIncorrectVehicle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaves this screen for the subscription list and finishes this activity.
						startActivity(new Intent(LiveTrackingActivity.this, SubscriptionListActivity.class));
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						finish();
					}
				});

				findViewById(R.id.carrierLocAgeTextView).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.startAnimation(AndroidAppUtil.getClickAnimation());
						// The age is measured from the fix to curDate, which is the moment this
						// panel was filled, not the moment of the tap.
						AndroidToastUtil.showToast(context, AndroidAppUtil.calculateTotalDuration(curDate.getTime() - locData.getCreatedTime().getTime()));
					}
				});
				boolean isMoving = false;
				// The carrier counts as moving when its speed is above 0 and its fix is at most
				// 1.5 minutes old.
				if(selectedMarkerExt.getSpeed() > 0 && AndroidAppUtil.getTimeDifferenceInMin(selectedMarkerExt.getCreatedTime().getTime(), new Date().getTime()) <= 1.5){
					isMoving = true;
				}
				if("Y".equals(subscriberData.getEtaSupport()) && !isFacAdmin){
					// The ETA is read from shared preferences under "eta" plus the route id. For
					// route 12 and a stored value of 7, the label reads "( ETA = 7 mins)". Zero or
					// less falls through to the moving check.
					long diff = SharedPreferenceUtil.getLong(context,"eta"+String.valueOf(routeIdMap.get(selectedId)));
					if(diff > 0){
						String eta = "( ETA = " + diff + " mins)";
						((TextView)findViewById(R.id.carrierLocAgeTextView)).setText(eta);
					} else if(isMoving) {
						((TextView)findViewById(R.id.carrierLocAgeTextView)).setText("Moving");
						findViewById(R.id.layoutLocDetails).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.layoutLocDetails).setVisibility(View.GONE);
					}
				} else {
					if(isMoving){
						((TextView)findViewById(R.id.carrierLocAgeTextView)).setText("Moving");
						findViewById(R.id.layoutLocDetails).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.layoutLocDetails).setVisibility(View.GONE);
					}
				}
				if(isVehicleTracking && isFacAdmin) {
					// Speed is shown only to vehicle-tracking admins, and only for fixes at most 2
					// minutes old.
					if(((curDate.getTime() - selectedMarkerExt.getCreatedTime().getTime()) > AndroidAppUtil.getTime(2, UNIT_MIN))){
						findViewById(R.id.carrierSpeedTextView).setVisibility(View.GONE);
					} else {
						findViewById(R.id.carrierSpeedTextView).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.carrierSpeedTextView)).setText(""+AndroidAppUtil.formatSpeedSubscriber(context, selectedMarkerExt.getSpeed()));
					}				
				}else{
					findViewById(R.id.carrierSpeedTextView).setVisibility(View.GONE);
				}
			} 
		}
		
		// In follow mode the selector bar does not open the drawer.
		findViewById(R.id.layoutSelectCarrier).setOnClickListener(null);
	}

	/**
	 * Runs when the detail panel has slid away. The drawer unlocks only when there is more than
	 * one carrier, and the map's bottom padding matches the selector bar so map controls stay
	 * above it.
	 */
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if((locList != null) && (locList.size() > 1)){
				vehicleDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				if(AndroidAppUtil.isAdmin(subscriberData) || (subscriberData.getMaxDistForVehicleSearch() == 0))
					findViewById(R.id.layoutSelectCarrier).setVisibility(View.VISIBLE);
			}else{
				vehicleDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				findViewById(R.id.layoutSelectCarrier).setVisibility(View.GONE);
			}
			gMap.setPadding(0, 0, 0, findViewById(R.id.layoutSelectCarrier).getHeight());
		}
	};
	
    /**
     * Runs when the detail panel has slid in. The map's bottom padding becomes the panel height,
     * so the followed marker is not hidden under it.
     */
    Animation.AnimationListener detailViewAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			if(AndroidAppUtil.isAdmin(subscriberData) || (subscriberData.getMaxDistForVehicleSearch() == 0))
				findViewById(R.id.layoutSelectCarrier).setVisibility(View.VISIBLE);
				
			gMap.setPadding(0, 0, 0, layoutComponentDetails.getHeight());
		}
	};
	
	/**
	 * Glides a marker from its drawn position to toPosition by linear interpolation, reposting
	 * every 16 ms on that marker's own Handler. A glide lasts 10 s in instant mode and 20 s
	 * otherwise; in smooth mode a trail segment is added at each step while a carrier is selected.
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition) {
		try{
			// The first snippet field is the carrier id and keys the per-marker handler.
			final String selectedKey = marker.getSnippet().split(",")[0]; 
			
			Handler handler = handlerMap.get(selectedKey);
			if(handler == null){
				handler = new Handler();
				handlerMap.put(selectedKey, handler);
			}
			final Handler markerHandler = handler;
			
			// Cancels any glide still running for this marker, so at most one glide per marker
			// runs on its handler.
			markerHandler.removeCallbacksAndMessages(null);
			// Expires old trail pieces and merges short segments before new ones are added.
			cleanUpPolylines(true);
			final long start = SystemClock.uptimeMillis();
			Projection proj = gMap.getProjection();
			Point startPoint = proj.toScreenLocation(marker.getPosition());
			
			if(startPoint != null && startPoint.x == 0){//If marker is currently not in place
				return;
			}else{
				// Converting to screen coordinates and back gives the start point that the
				// interpolation uses.
				final LatLng startLatLng = proj.fromScreenLocation(startPoint);
				final long duration = ("Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())) ? 10000 : 20000;
				// Resets the two one-time camera steps in setMarkerPos for this glide.
				level =0;
				final Interpolator interpolator = new LinearInterpolator();
				markerHandler.post(new Runnable() {

					@Override
					public void run() {
						try{
							long elapsed = SystemClock.uptimeMillis() - start;
							// For a 20000 ms glide with 5000 ms elapsed, t = 0.25, so the marker
							// sits a quarter of the way from the start to the target.
							float t = interpolator.getInterpolation((float) elapsed /duration);
							double lng = (t * toPosition.longitude) + ((1 - t) * startLatLng.longitude);
							double lat = (t * toPosition.latitude) + + ((1 - t) * startLatLng.latitude);
							
							if("Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())){
								setMarkerPos(marker, toPosition, 5*1000, 8*1000, elapsed);
							}else{
								setMarkerPos(marker, toPosition, 10*1000, 18*1000, elapsed);
							}
							 
							// Trail segments run from the drawn position to the next step; in
							// overview mode any trail is removed instead.
							if(!"Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())){
								if(selectedId > 0){
									double distance = AndroidAppUtil.getDistance(marker.getPosition().latitude, marker.getPosition().longitude, lat, lng);
									float bearing = AndroidAppUtil.getBearing(marker.getPosition().latitude, marker.getPosition().longitude, lat, lng);
									addPolylineOnMap(marker, (float) distance, bearing, new LatLng(lat, lng));
								} else {
									removePolylines();
								}
							}
							marker.setPosition(new LatLng(lat, lng));
							
							if (t < 1.0) {
								// Post again 16ms later.
								markerHandler.postDelayed(this, 16);
							} else {
								// animation ended
								marker.setVisible(true);
							}
						}catch(Throwable e){
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				});
				
			}
				
		}catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			AppLoggingUtility.logDebug(getApplicationContext(), "animateMarker() - " + e);
		}
	}
	
    /**
     * One-time camera steps for the current glide: 0 means none done, 1 means the midpoint zoom is
     * done, and 2 means the target zoom is done.
     */
    int level = 0;
    
    /**
     * Adds two camera moves during a glide, and only when there is no nodal point. After firstPass
     * ms the camera zooms to the midpoint between marker and target; after secondPass ms it zooms
     * to the target. Each step runs once, only for the selected carrier, and only when the user
     * has not panned. In smooth mode the steps fall at 10 s and 18 s of the 20 s glide.
     */
    private void setMarkerPos(final Marker marker, final LatLng toPosition, int firstPass,int secondPass , long currentTime){
    	 if(myNodalPt == null && level == 0 && currentTime > firstPass){
    	    	String currentMarkerId = marker.getSnippet().split(",")[0];
    	    	if(selectedId == AppUtil.parseInt(currentMarkerId)){
    	    		level = 1;
    	    		if(!cameraMoved)
    	    			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AndroidAppUtil.midPoint(marker.getPosition().latitude, 
	     					 marker.getPosition().longitude, toPosition.latitude, toPosition.longitude), 
	     					 17));
    	    	}
    	    }
    	    
    	    if(myNodalPt == null && level == 1 && currentTime > secondPass){
    	    	String currentMarkerId = marker.getSnippet().split(",")[0];
    	    	if(selectedId == AppUtil.parseInt(currentMarkerId)){
    	    		level = 2;
    	    		if(!cameraMoved)	
    	    			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toPosition, 17));
    	    	}
    	    }
    }

	

	/**
	 * The snippet is "carrierId,description,mobile". The first field is parsed as the carrier id
	 * in onMarkerClick, animateMarker and setMarkerPos. A comma inside a description shifts the
	 * later fields.
	 */
	public MarkerOptions getMarkerForCarrier(LocationExtnData locationExtnData) {
		
		// Builds the marker for a carrier seen for the first time; showAllComponents adds it and
		// records it in markerMap.
		MarkerOptions markerOptions = new MarkerOptions();
		LatLng loc = new LatLng(locationExtnData.getLattitude(), locationExtnData.getLongitude());
		String mobileNum = locationExtnData.getPhone1();
		String carrierDesc = "";
		// For OFFC and SCHL, a non-admin sees the vehicle as the title and the driver in the
		// snippet, while an admin sees the person as the title and the vehicle in the snippet.
		if("OFFC".equalsIgnoreCase(subscriberData.getOrganizationType()) || "SCHL".equalsIgnoreCase(subscriberData.getOrganizationType())){
			if(!isFacAdmin){
				carrierDesc = locationExtnData.getVehicleDesc();
				markerOptions.snippet(locationExtnData.getCarrierId()+",Driver - "+locationExtnData.getPersonDesc()+","+mobileNum);
				
			}else{
				carrierDesc = locationExtnData.getPersonDesc();
				markerOptions.snippet(locationExtnData.getCarrierId()+","+locationExtnData.getVehicleDesc()+","+mobileNum);
				
			}
		}else if("ONFLD".equalsIgnoreCase(subscriberData.getOrganizationType())){
			carrierDesc = locationExtnData.getPersonDesc();
			markerOptions.snippet(locationExtnData.getCarrierId()+","+locationExtnData.getPersonDesc()+","+mobileNum);
		} else {
			carrierDesc = locationExtnData.getVehicleDesc();
			markerOptions.snippet(locationExtnData.getCarrierId()+","+locationExtnData.getVehicleDesc()+","+mobileNum);
		}
		
		if(AppUtil.isBlank(carrierDesc)) {
			carrierDesc = "Loading...";
		}
		markerOptions.title(carrierDesc);
		// The bitmaps may have been recycled by showSelectedComponent, so they are rebuilt before
		// use.
		if(markerBitmap == null){
			initializeMarker();
		}
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
		markerOptions.position(loc);
		markerOptions.zIndex(1);
		markerOptions.draggable(true);
		if(isVehicleTracking){
			// Vehicle markers are rotated by the bearing from the carrier toward the facility for
			// fixes before noon (local hour from Date.getHours), and from the facility toward the
			// carrier otherwise.
			if(locationExtnData.getCreatedTime().getHours() < 12){
				markerOptions.rotation(AndroidAppUtil.getBearing(locationExtnData.getLattitude(), locationExtnData.getLongitude(), subscriberData.getBusLat(), subscriberData.getBusLng()));
			}else{
				markerOptions.rotation(AndroidAppUtil.getBearing(subscriberData.getBusLat(), subscriberData.getBusLng(), locationExtnData.getLattitude(), locationExtnData.getLongitude()));
			}
		}
		return markerOptions;
	}

	/**
	 * Handles the "update_live_location" broadcast. A false "success" extra shows an error toast,
	 * and a missing extra counts as success. A full reload runs in both cases.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(!intent.getBooleanExtra("success", true)){
					AndroidToastUtil.showToastMsg(LiveTrackingActivity.this, "Error occurred while fetching location information. Please check your internet settings and relaunch this application.", 10);
				}
			}catch(Throwable e){
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			InitializeActivityAsyncTask initializeActivityAsyncTask = new InitializeActivityAsyncTask();
			initializeActivityAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	};

	/**
	 * Keeps the screen on while visible and registers the broadcast receiver, not exported on API
	 * 26 and above. It then resumes updates: the socket when initialised, or an immediate poll
	 * when a list exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction("update_live_location");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}else{
				registerReceiver(receiver, filter);
			}
			// Before the first load finishes there is nothing to reconnect; the load itself starts
			// the socket or the timer.
			if("Y".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUseWebSocket())){
				if(isInitialize){
					startWebSocketService();
				}
			}else{
				if((locList != null) && (locList.size() > 0)){
					// Passing true posts the first poll right away and sets the foreground flag
					// used by showSelectedComponent.
					scheduleTimer(true);
				}
			}
		} catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Stops every update source while hidden: the poll timer, the receiver and the socket.
	 * unregisterReceiver throws when the receiver is not registered, and the catch records that.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try{
			cancelTimer();
	        unregisterReceiver(receiver);
		} catch (Throwable e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		if(websocket != null) {
			websocket.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// handlerMap is static and would otherwise keep handlers from this instance.
		if(handlerMap != null)
			handlerMap.clear();
	}
	

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	/**
	 * Sets the selection to 0 before animating and redrawing, so animateViews slides the panel out
	 * and showComponents redraws every carrier with a camera refit.
	 */
	public void onClickResetSelectedComponent(){
		selectedId = 0;
		tempVehicleId = 0;
		animateViews();
		vehicleDesc = null;
		showComponents(true);
		notifyDatasetChanged();
	}
	
	/**
	 * With more than one carrier, back first closes the drawer, then clears the selection and
	 * stops the glides, and exits only from overview mode. With one carrier or none it exits
	 * directly.
	 */
	@Override
	public void onBackPressed() {
		if((locList != null) && (locList.size() > 1)){
			vehicleDesc = null;
			if(vehicleDrawer.isDrawerOpen(Gravity.RIGHT)){
				closeVehicleDrawer();
			}else{
				if(selectedId > 0){
					onClickResetSelectedComponent();
					removeMarkerAnimationHandlers(true);
				}else{
					super.onBackPressed();
				}
			}
		}else{
			super.onBackPressed();
		}
	}
	
	Handler handlerRefreshLoc;
	Runnable runnableRefreshLoc;
	long subAppPollFreq;

	/**
	 * Restarts polling. The configured seconds are used only when they are between 10 and 60
	 * inclusive: 45 gives 45000 ms, and 5 or 90 give 30000 ms. Each refresh reposts the runnable
	 * when it finishes, so the interval is counted from the end of the previous poll.
	 */
	public void scheduleTimer(boolean isTrackActivity){
		cancelTimer();
		subAppPollFreq = ((subscriberData.getSubAppLocPollingFreq() < 10) || (subscriberData.getSubAppLocPollingFreq() > 60)) ? 30000L : 
			subscriberData.getSubAppLocPollingFreq()*1000;
		
		handlerRefreshLoc = new Handler();
		runnableRefreshLoc = new Runnable() {
			
			@Override
			public void run() {
				try{
					RefreshCurrentLocationDataAsyncTask reflocationData = new RefreshCurrentLocationDataAsyncTask();
					// The serial executor keeps polling refreshes from overlapping one another.
					reflocationData.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{});
				}catch (Throwable e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					AppLoggingUtility.logError(context, CLASS_ID + e.getMessage());
					// If the task could not be launched, nothing would repost, so the runnable
					// reposts itself here.
					if(handlerRefreshLoc != null){
						handlerRefreshLoc.postDelayed(runnableRefreshLoc, subAppPollFreq);
					}
				}
			}
		};
		
		// true comes from onResume and polls immediately; false comes from the first load and
		// waits one interval first.
		if(isTrackActivity){
			isAppComesToForeground = true;
			handlerRefreshLoc.post(runnableRefreshLoc);
		}else{
			handlerRefreshLoc.postDelayed(runnableRefreshLoc, subAppPollFreq);
		}
	}

	/**
	 * Set by scheduleTimer(true) and cleared when a refresh finishes; while set, a large jump
	 * snaps the followed marker instead of gliding.
	 */
	boolean isAppComesToForeground = false;

	/**
	 * Nulls the handler as well as removing the callbacks, so the refresh task's finally block
	 * cannot repost a poll after cancellation.
	 */
	public void cancelTimer(){
		if(handlerRefreshLoc != null){
			handlerRefreshLoc.removeCallbacks(runnableRefreshLoc);
			handlerRefreshLoc = null;
			runnableRefreshLoc = null;
		}
	}

	/**
	 * Vehicle tracking without scheduling gets a dialog; the other cases get a toast whose text
	 * depends on whether scheduling is on.
	 */
	public void showNoLocationAlert() {
		if(isVehicleTracking && !"Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureScheduling())){
			new NoLocationAvailableDialog(this).showDialog();
		} else {
			AndroidToastUtil.showToastMsg(this, "Y".equals(PMLAppCache.getSubscriberConfig(context).getFeatureScheduling())
					? "Live location is not available as trip is not active." : "Live location is not available.", 8);
		}
	}
	
	/**
	 * Binds the right-hand carrier drawer, sets the selector bar icon and text by organisation
	 * type, and routes the toolbar navigation button through onBackPressed.
	 */
	public void setDrawer(){
		vehicleDrawer = (DrawerLayout) findViewById(R.id.child_drawer);
		findViewById(R.id.layoutSelectCarrier).setOnClickListener(onClickDrawer);
		
		if("ONFLD".equalsIgnoreCase(subscriberData.getOrganizationType())) {
			((ImageView)findViewById(R.id.imgViewCarrier)).setBackgroundResource(R.drawable.pin1);
			((FontTextView)findViewById(R.id.textViewSelectInstruction)).setText("Tap to select/search person");
		} else 	if("SCHL".equalsIgnoreCase(subscriberData.getOrganizationType())) {
			((ImageView)findViewById(R.id.imgViewCarrier)).setBackgroundResource(R.drawable.veh);
		} else {
			((ImageView)findViewById(R.id.imgViewCarrier)).setBackgroundResource(R.drawable.car);
		} 
		
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,vehicleDrawer,toolbar,R.string.readEmptyMessage,R.string.readEmptyMessage) {
			@Override
			public void onDrawerClosed(View drawerView) {
				AndroidAppUtil.hideKeyboard(LiveTrackingActivity.this);
				super.onDrawerClosed(drawerView);
				isCarrierDrawerOpen = false;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				AndroidAppUtil.hideKeyboard(LiveTrackingActivity.this);
				super.onDrawerOpened(drawerView);
				isCarrierDrawerOpen = true;
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Passing 0 instead of the real offset keeps the toggle's toolbar icon from
				// animating while the drawer slides.
				super.onDrawerSlide(drawerView, 0);
			}
		};

		vehicleDrawer.setDrawerListener(actionBarDrawerToggle);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Toggles the carrier drawer. It is called with null from the search menu item, and the click
	 * animation is skipped for the selector bar itself.
	 */
	OnClickListener onClickDrawer = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v != null && v.getId() != R.id.layoutSelectCarrier){
				v.startAnimation(AndroidAppUtil.getClickAnimation());
			}
			
			if(!isCarrierDrawerOpen){
				openVehicleDrawer();
			}else{
				closeVehicleDrawer();
			}
		}
	};

	/**
	 * Stores the menu for later visibility changes and forwards toolbar item clicks to
	 * onOptionsItemSelected. Search shows for more than one carrier, my-nodal once myNodalPt is
	 * known, and the detail and trip items only with a selection.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.inflateMenu(R.menu.menu);
	    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	            return onOptionsItemSelected(item);
	        }
	    });
	    
	    menu.findItem(R.id.action_serach).setVisible((locList != null) && (locList.size()>1));
		menu.findItem(R.id.action_my_nodal).setVisible(myNodalPt != null);
		menu.findItem(R.id.action_detailed_view).setVisible(selectedId > 0);
		menu.findItem(R.id.action_trip_report).setVisible(!isGenericFleet && isVehicleTracking && selectedId > 0 && AndroidAppUtil.isDetailView(context));
		
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Refreshes the items that depend on the selection and on the plotting mode each time the menu
	 * opens, closes the drawer, and applies the custom font to every item.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(isCarrierDrawerOpen){
			closeVehicleDrawer();
		}
		try{
			menu.findItem(R.id.action_detailed_view).setVisible(selectedId > 0);
			menu.findItem(R.id.action_trip_report).setVisible(!isGenericFleet && isVehicleTracking && selectedId > 0 && AndroidAppUtil.isDetailView(context));
			menu.findItem(R.id.action_loc_update).setTitle(("Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())) ? "Smooth Location Update" : "Instant Location Update");
		}catch(Throwable e){
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	    for (int i = 0; i < menu.size(); i++) {
        	applyFontToItem(menu.getItem(i), AndroidAppUtil.getClanProTypeface(getApplicationContext()));
        }
	    return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Switches the instant plotting setting and labels the item with the mode the user can
		// switch to next. With a selection, the running glides are stopped and the view is redrawn
		// under the new mode.
		case R.id.action_loc_update:
			String status = null;
			 if("Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())){
				 item.setTitle("Instant Location Update");
				 status = "N";
				 AndroidToastUtil.showToastMsg(LiveTrackingActivity.this, "Location update setting changed successfully. Animation activated.", 4);
				 
			 } else {
				 item.setTitle("Smooth Location Update");
				 status = "Y";
				 AndroidToastUtil.showToastMsg(LiveTrackingActivity.this, "Location update setting changed successfully. Animation deactivated.", 4);
				 
			 }
			 new SubscriberUserService(context).updateInstantLocPlottingSetting(status);
			 if(selectedId > 0){
				 removeMarkerAnimationHandlers(true);
				showSelectedComponent();
			 }
			break;
		case R.id.action_map_view:
			// Switches between satellite and normal map types and labels the item with the other
			// choice.
			if(gMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE){
				gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				item.setTitle("Satellite View");
				AndroidToastUtil.showToast(context, "Map view changed to normal.");
			} else {
				gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				item.setTitle("Map View");
				AndroidToastUtil.showToast(context, "Map view changed to satellite.");
			}
			break;
		case R.id.action_my_nodal:
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myNodalPt, 16));
			if(nodalPointMarker != null)
				nodalPointMarker.showInfoWindow();
			
			if((locList != null) && (locList.size() >0)){
				// Jumping to the nodal point counts as a manual camera move, so following stops
				// until recentre is pressed.
				cameraMoved = true;
				findViewById(R.id.btnMapRecentre).setVisibility(View.VISIBLE);
				findViewById(R.id.btnMapRecentre).startAnimation(
						AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}
			
			break;
		case R.id.action_detailed_view:
			if(selectedId > 0){
				// The detail and trip menu items reuse the panel links' click handlers.
				if(txtViewDetailedAdd != null)
					txtViewDetailedAdd.performClick();
			}
			break;
		case R.id.action_trip_report:
			if(selectedId > 0){
				if(txtViewTripReport != null){
					txtViewTripReport.performClick();
				}
			}
			break;
		case R.id.action_serach:
			onClickDrawer.onClick(null);
			break;
		}
        return true;
	}
	
	/**
	 * Rebuilds the drawer rows from locList (unless near-me mode hides the list) and sets the row
	 * icons by organisation type. The search box appears when the adapter has more than 5 rows,
	 * and the ALL row counts: 5 carriers plus ALL makes 6, so it shows.
	 */
	public void addVehicleToList() {
		addAdapter();
		int nRed;
		int nGreen; 
		int nAll; 
		if(subscriberData.getOrganizationType().equals("SCHL")){
			nRed = R.drawable.veh_red;
			nGreen = R.drawable.veh_green; 
			nAll = R.drawable.veh_all_selected;
			
		} else if(subscriberData.getOrganizationType().equals("OFFC") || subscriberData.getOrganizationType().equals("TAXICAB")){
			nRed = R.drawable.car_red;
			nGreen = R.drawable.car_green; 
			nAll = R.drawable.car_all_selected;	
		
		} else {
			nRed = R.drawable.person_red;
			nGreen = R.drawable.person_green; 
			nAll = R.drawable.person_all;
			
		}
		drawableRed = nRed;
		drawableGreen = nGreen;
		drawableAll = nAll;
		
       
        vehicleListAdapter = new VehicleListAdapter(extnDataArrayList,subscriberData.getLocCaptureFreq());
        listViewVehicle = (ListView) findViewById(R.id.listViewVehicle);
        listViewVehicle.setAdapter(vehicleListAdapter);
        
        editTextSearchVehicle = (EditText) findViewById(R.id.editTextSearch);
        editTextSearchVehicle.addTextChangedListener(textWatcher);
        editTextSearchVehicle.setVisibility((vehicleListAdapter.getCount() > 5) ? View.VISIBLE : View.GONE);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The search text is lowercased before filtering; filter lowercases it again with the
			// default locale.
			CharSequence charSequence = editTextSearchVehicle.getText();
			String text = charSequence.toString().toLowerCase();
			vehicleListAdapter.filter(text);
			notifyDatasetChanged();
		}
	};
	
	/**
	 * The flag is set here as well as in the drawer callback, so a toggle right after this call
	 * sees the drawer as closed.
	 */
	public void closeVehicleDrawer(){
		isCarrierDrawerOpen = false;
		AndroidAppUtil.hideKeyboard(this);
		vehicleDrawer.closeDrawer(Gravity.RIGHT);
	}
	
	public void openVehicleDrawer(){
		isCarrierDrawerOpen = true;
		vehicleDrawer.openDrawer(Gravity.RIGHT);
	}

	/**
	 * In near-me mode the list, the search item and the selector bar are hidden, and
	 * extnDataArrayList keeps only the ALL row. Otherwise every carrier in locList is appended
	 * after it.
	 */
	public void addAdapter(){
		if(AndroidAppUtil.isSubcriber(subscriberData) && (subscriberData.getMaxDistForVehicleSearch() > 0)){
			if(menu != null)
				menu.findItem(R.id.action_serach).setVisible(false);
			findViewById(R.id.layoutSelectCarrier).setVisibility(View.GONE);
		}else{
			extnDataArrayList.addAll(locList);
		}
	}
	
	/**
	 * Safe to call before addVehicleToList has created the adapter.
	 */
	public void notifyDatasetChanged(){
		if(vehicleListAdapter != null){
			vehicleListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the "ALL" row and then one row per carrier. locationExtnDatas is the list passed in,
	 * which is the activity's extnDataArrayList, and filter() changes it in place. arrayList is
	 * the unfiltered copy taken at construction and in setList, and filter() restores from it.
	 */
	public class VehicleListAdapter extends BaseAdapter {

		ArrayList<LocationExtnData> locationExtnDatas;
		List<LocationExtnData> arrayList;
		int capFreq;
		/**
		 * The ALL row clears the search and the selection. A carrier row with a 0,0 position shows
		 * an alert. Any other row stops the glides (not in instant mode), selects the carrier,
		 * re-enables camera following and redraws in follow mode.
		 */
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {
				
				closeVehicleDrawer();
				v.startAnimation(AndroidAppUtil.getClickAnimation());
				if("ALL".equals(v.getTag())){
					editTextSearchVehicle.setText("");
					if(selectedId > 0){
						onClickResetSelectedComponent();
					}else{
						notifyDatasetChanged();
					}
					closeVehicleDrawer();
				} else {
					ListPosition pos = (ListPosition) v.getTag();
					if(pos.getLat() == 0 && pos.getLng() == 0){
						new AndroidDialogUtil(LiveTrackingActivity.this).customAlert("Location information is not available for " + pos.getName(), "IN");
					} else {
						removeMarkerAnimationHandlers(false);
						selectedId = pos.getCarrierId();
						vehicleDesc = pos.getVehicleDesc();
						resetCameraMove();
						showMarkerAnimation();
						tempVehicleId = selectedId;
					}
				}
			}
	    };
		
		/**
		 * capFreq uses the same stale-age rule as showSelectedComponent: twice the capture
		 * frequency in minutes, or 10 or 30 when that is 0 or less.
		 */
		public VehicleListAdapter(ArrayList<LocationExtnData> locationExtnDatas,float locCaptureFreq) {
	    	this.locationExtnDatas = locationExtnDatas;
	    	arrayList = new ArrayList<LocationExtnData>();
	        arrayList.addAll(locationExtnDatas);
	        
	        int marginTimeMin = (int) (locCaptureFreq * 2.0f);
			if(marginTimeMin <= 0){
				if(isVehicleTracking) {
					marginTimeMin = 10;
				} else {
					marginTimeMin = 30;
				}
			}
	        capFreq = marginTimeMin;
	    }

	    public int getCount() {
	    	return (locationExtnDatas != null) ? locationExtnDatas.size() : 0;
	    }

	    public LocationExtnData getItem(int position) {
	    	return (locationExtnDatas != null) ? locationExtnDatas.get(position) : null;
	    }

	    // Replaces the list shown by the adapter
	    public void setList(final ArrayList<LocationExtnData> vehicleList) {
	    	locationExtnDatas = vehicleList;
	    	arrayList = new ArrayList<LocationExtnData>(vehicleList);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Row 0 is ALL, highlighted when nothing is selected. Each other row shows a red icon when
	     * its fix is older than capFreq minutes and green otherwise, and the selected carrier's
	     * row is highlighted.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final ViewHolderVehicle holder;
	        if (convertView == null) {
	            LayoutInflater inflater= LayoutInflater.from(getApplicationContext());
	            convertView = inflater.inflate(R.layout.vehicle_row, null, false);
	            holder = new ViewHolderVehicle();
	            holder.imageViewCarrier = (ImageView) convertView.findViewById(R.id.imageViewCarrier);
	            holder.txtViewVehicleName  = (TextView) convertView.findViewById(R.id.txtViewVehicleName);
	            holder.rowLayout  = (RelativeLayout) convertView.findViewById(R.id.rowCarrierSelect);
	        	convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolderVehicle) convertView.getTag();
	        }
	        
	        if(position == 0){
				holder.imageViewCarrier.setImageResource(drawableAll);
				holder.rowLayout.setTag("ALL");
				holder.txtViewVehicleName.setText("ALL");
				holder.rowLayout.setBackgroundColor(getResources().getColor((selectedId == 0 ? R.color.appBgColorDark : R.color.appBgColor)));
			}else{
	        	LocationExtnData vehicleAnimationInfo = getItem(position);
	        	holder.imageViewCarrier.setImageResource(((new Date().getTime() - vehicleAnimationInfo.getCreatedTime().getTime()) > 
						AndroidAppUtil.getTime(capFreq, UNIT_MIN)) ? drawableRed : drawableGreen);
	        	
	        	String carrierDescV = "";
	        	if(isVehicleTracking){
	        		carrierDescV = vehicleAnimationInfo.getVehicleDesc();
	        	} else {
	        		carrierDescV = vehicleAnimationInfo.getPersonDesc();
	        	}
	        	
				// A blank description, or the text "null", is replaced by the carrier id so the
				// row is never empty.
				if(AppUtil.isBlank(carrierDescV) || "null".equalsIgnoreCase(carrierDescV)){
					carrierDescV = "" + vehicleAnimationInfo.getCarrierId();
				}
				
				// The vehicle description later feeds the trip report.
				holder.rowLayout.setTag(new ListPosition(position, vehicleAnimationInfo.getCarrierId(), vehicleAnimationInfo.getPersonDesc()
						, vehicleAnimationInfo.getVehicleDesc(), vehicleAnimationInfo.getLattitude(), vehicleAnimationInfo.getLongitude(), carrierDescV));
				holder.txtViewVehicleName.setText(carrierDescV);
				holder.rowLayout.setBackgroundColor(getResources().getColor((selectedId == vehicleAnimationInfo.getCarrierId() ? R.color.appBgColorDark : R.color.appBgColor)));
			}
	        
	        holder.rowLayout.setOnClickListener(onClickListener);
	      
	        return convertView;
	    }
	    
	    // Filters the list by vehicle or person description
	    public void filter(String charText) {
	        charText = charText.toLowerCase(Locale.getDefault());
	        locationExtnDatas.clear();
	        if (charText.length() == 0) {
	        	locationExtnDatas.addAll(arrayList);
	        } else {
	        	locationExtnDatas.add(new LocationExtnData());
	        	for (LocationExtnData wp : arrayList) {
					if (wp.getCarrierId() > 0 && (isVehicleTracking ? wp.getVehicleDesc() : wp.getPersonDesc()).toLowerCase(Locale.getDefault()).contains(charText)) {
						locationExtnDatas.add(wp);
					}
				}
	        }
	        notifyDataSetChanged();
	    }
	    
	    /**
	     * Tag on each carrier row, holding what the row click handler needs without reading the
	     * list again.
	     */
	    public class ListPosition{
	    	int position;
	    	int carrierId;
	    	String vehicleDesc;
	    	String personDesc;
	    	String name; 
	    	double lat;
	    	double lng;
	    	 public ListPosition(int position, int carrierId, String personDesc, String vehicleDesc, double lat, double lng, String name) {
				this.position = position;
				this.carrierId = carrierId;
				this.personDesc = personDesc;
				this.vehicleDesc = vehicleDesc;
				this.lat = lat;
				this.lng = lng;
				this.name = name;
			}
			public double getLat() {
				return lat;
			}
			public double getLng() {
				return lng;
			}
			public String getName() {
				return name;
			}
			public int getPosition() {
				return position;
			}
			public int getCarrierId() {
				return carrierId;
			}
			public String getPersonDesc() {
				return personDesc;
			}
			public String getVehicleDesc() {
				return vehicleDesc;
			}
	    }
	}

	/**
	 * Holds a row's views so that recycled rows skip findViewById.
	 */
	class ViewHolderVehicle{
	    ImageView imageViewCarrier; 
	    TextView txtViewVehicleName; 
	    RelativeLayout rowLayout;
	}
	
	/**
	 * Finds the selected carrier's index in the drawer list, redraws in follow mode and scrolls
	 * the list there. If the carrier is not in the list (for example when filtered out), position
	 * keeps its previous value.
	 */
	private void callMarkerList() {
		for(LocationExtnData animationInfo : extnDataArrayList) {
			if (selectedId == animationInfo.getCarrierId()) {
				position = extnDataArrayList.indexOf(animationInfo);
				break;
			}
		}
		showMarkerAnimation();
		listViewVehicle.smoothScrollToPosition(position);
	}

	/**
	 * Redraws for the current selection, slides the detail panel to match, and refreshes row
	 * highlights.
	 */
	private void showMarkerAnimation(){
		showComponents(true);
		animateViews();
		notifyDatasetChanged();
	}
	
	public void onClickTripReport(View view) {
		if(view != null) {
			view.startAnimation(AndroidAppUtil.getClickAnimation());
		}
		if(selectedId > 0) {
			onClickTodaysTripReport();
		}
	}

	/**
	 * Asks for a trip report from one minute past midnight today (milliseconds are not reset) up
	 * to now, for the description of the selected vehicle.
	 */
	private void onClickTodaysTripReport() {
		if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {
			Calendar calStart = Calendar.getInstance();
			calStart.set(Calendar.HOUR_OF_DAY, 00);
			calStart.set(Calendar.MINUTE, 01);
			calStart.set(Calendar.SECOND, 00);

			Calendar calEnd = Calendar.getInstance();
			new InitialiseTripReportTask(LiveTrackingActivity.this,
					calStart.getTimeInMillis(), calEnd.getTimeInMillis(), String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE), vehicleDesc).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only a hint to the runtime; collection is not guaranteed.
		System.gc();
	}
    
	
	/**
	 * polyline
	 */
	public void removePolylines(){
		// Removes the trail and all arrow heads from the map and empties both lists.
		for (Polyline polyline : polylines) {
			polyline.remove();
		}
		polylines.clear();
		
		for (Marker marker : arrowHeads) {
			marker.remove();
		}
		arrowHeads.clear();
	}
	
	/**
	 * Removes only the arrow heads, leaving the trail segments.
	 */
	private void removeArrowHeads(){
		for (Marker marker : arrowHeads) {
			marker.remove();
		}
		arrowHeads.clear();
	}
	
	/**
	 * Shows every time-th arrow, counting from 1, and also the arrow whose count equals size - 1.
	 * With 10 arrows and time 4, counts 4, 8 and 9 are visible.
	 */
	public void hideLineHeads(int time){
		int count = 0;
		for (Marker marker : arrowHeads) {
			count++;
			if(count%time == 0){
				marker.setVisible(true);
			}else{
				marker.setVisible(false);
			}
			if(count == (arrowHeads.size() -1)){
				marker.setVisible(true);
			}
		}
	}
	
	/**
	 * Used at zoom above 16, where every arrow is shown.
	 */
	public void showLineHeads(){
		for (Marker marker : arrowHeads) {
			marker.setVisible(true);
		}
	}
	
	/**
	 * An ArrayList that also stores an int id; its type parameter named Polyline is a generic
	 * variable, not the maps class.
	 */
	public class LineList<Polyline> extends ArrayList<Polyline> {
		private int id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}
	
	/**
	 * Adds one red trail segment for the selected carrier. A trail kept for another carrier is
	 * cleared first. In instant mode the segment starts at the last arrow head, otherwise at the
	 * marker. An arrow head is added only when distance is over 50 and instant mode is on.
	 */
	public void addPolylineOnMap(Marker marker, float distance, float bearing,LatLng loc){
		
		if(polylines.getId() == 0){
			polylines.setId(selectedId);
		}else if(polylines.getId() != selectedId){
			polylines.setId(selectedId);
			removePolylines();
		}

		PolylineOptions opt = null;
		
		if((arrowHeads.size() > 0) && "Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())){
			opt = new PolylineOptions().add(arrowHeads.get(arrowHeads.size()-1).getPosition()).add(loc);
		}else{
			opt = new PolylineOptions().add(marker.getPosition()).add(loc);
		}
		
		opt.color(getResources().getColor(R.color.redDisable));
		opt.width(5);
		Polyline polyline = gMap.addPolyline(opt);
		// The creation time is stored so that cleanUpPolylines can expire the segment after 15
		// minutes.
		polyline.setTag(System.currentTimeMillis());
		polylines.add(polyline);

		if(distance > 50){
			if("Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())){
				MarkerOptions options = new MarkerOptions();
				options.title("");
				// The arrow is placed by AndroidAppUtil.getPointAt from the activity's location
				// field, with -5 and the bearing, and not from loc.
				options.position(AndroidAppUtil.getPointAt(location.latitude, location.longitude, -5d, bearing));
				options.rotation(bearing);
				options.zIndex(0);
				Bitmap markerBitmapHead = ((BitmapDrawable)getResources().getDrawable(R.drawable.marker_head_arrow)).getBitmap();
				int w = (int) (15 * scale + 0.5f);
			    int h = (int) (15 * scale + 0.5f);
				options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(markerBitmapHead, w, h, false)));
				Marker arrowHead = gMap.addMarker(options);
				arrowHead.setTag(System.currentTimeMillis());
				arrowHeads.add(arrowHead);
			}else {
				arrowHeads.clear();
			}
		}
	}
	
	/**
	 * Drops trail segments and arrow heads created 15 or more minutes ago. When asked, it also
	 * merges every remaining segment of at most two points into one polyline, so three 2-point
	 * segments become one 6-point line. The merged line gets a fresh time tag. Arrows are checked
	 * only when trail segments exist.
	 */
	public void cleanUpPolylines(boolean isCleanUpList){
		if(polylines != null && polylines.size() > 0){
			PolylineOptions opt = null;
			Long currentTime = System.currentTimeMillis();
			for (Iterator<Polyline> iterator = polylines.iterator(); iterator.hasNext();) {
				Polyline pl = iterator.next();
				// A segment without a tag counts as time 0, so it is removed as expired.
				Long tag = (pl.getTag() != null) ? (Long) pl.getTag() : 0;
				if(AndroidAppUtil.getTimeDifferenceInMin(tag, currentTime) >= 15){
					pl.remove();
					iterator.remove();
					continue;
				}
				
				if(isCleanUpList){
					if(pl.getPoints().size() <= 2){
						if(opt == null){
							opt = new PolylineOptions();
						}
						opt.addAll(pl.getPoints());
						pl.remove();
						iterator.remove();
					}
				}
			}
			
			if(opt != null){
				opt.color(getResources().getColor(R.color.redDisable));
				opt.width(5);
				Polyline polyline = gMap.addPolyline(opt);
				polyline.setTag(System.currentTimeMillis());
				polylines.add(polyline);
			}
			
			for (Iterator<Marker> iterator = arrowHeads.iterator(); iterator.hasNext();) {
				Marker mr = iterator.next();
				Long tag = (mr.getTag() != null) ? (Long) mr.getTag() : 0;
				if(AndroidAppUtil.getTimeDifferenceInMin(tag, currentTime) >= 15){
					mr.remove();
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Selects the carrier named in the first snippet field and redraws in follow mode, unless the
	 * same carrier is tapped again. Markers without a snippet, such as the facility and nodal
	 * markers, return false, so the map's default marker behaviour runs for them.
	 */
	@Override
    public boolean onMarkerClick(Marker marker) {
		try {
			removeMarkerAnimationHandlers(false);
			String markerDesc = marker.getSnippet();
			if(AppUtil.isNotBlank(markerDesc)){
				String[] markerDescArray = markerDesc.split(",");
				selectedId = markerDescArray.length > 0 ? AppUtil.parseInt(markerDescArray[0]) : 0;
				vehicleDesc = (vehicleMap != null) ? vehicleMap.get(selectedId) : null;
				if(selectedId > 0 && tempVehicleId != selectedId){
					resetCameraMove();
					callMarkerList();
				}
				tempVehicleId = selectedId;
				return true;
			}
		}catch(Throwable e){
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return false;
	}
	
	/**
	 * Stops every running glide. With false and instant mode on, it returns first and leaves the
	 * glides running. true removes only the arrow heads, and false removes the trail as well.
	 */
	private void removeMarkerAnimationHandlers(boolean isRemoveTag) {
		if(!isRemoveTag && "Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp())){
			return;
		}
		
		for (Handler handler : handlerMap.values()) {
			if(handler != null){
				handler.removeCallbacksAndMessages(null);
			}
		}
		if(isRemoveTag) {
			removeArrowHeads();
		}
		else {
			removePolylines();
		}
	}

	/**
	 * Works only after a manual camera move: it clears the flag, hides the button and redraws so
	 * the camera follows again.
	 */
	public void onClickOfMapRecentreButton(View v){
		if(cameraMoved){
			cameraMoved = false;
			findViewById(R.id.btnMapRecentre).setVisibility(View.GONE);
			showMarkerAnimation();
		}
	}

	public void onClickOfMapViewButton(View v){}

	private class InitializeActivityAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Newest fix time across all carriers; it shadows the activity field and decides whether a
		 * refresh runs right away.
		 */
		long lastLocTime = 0;
		/**
		 * These fields shadow the activity's list and maps. They are built off the main thread and
		 * handed to the activity in onPostExecute.
		 */
		ArrayList<LocationExtnData> locList = LiveTrackingActivity.this.locList;
		HashMap<Integer, String> numberMap = LiveTrackingActivity.this.numberMap;
		HashMap<Integer, String> vehicleMap = LiveTrackingActivity.this.vehicleMap;
		HashMap<Integer, String> personMap = LiveTrackingActivity.this.personMap;
		HashMap<Integer, String> routeMap = LiveTrackingActivity.this.routeMap;
		HashMap<Integer, Long> lasLocMap = LiveTrackingActivity.this.lasLocMap;
		HashMap<Integer, Integer> routeIdMap = LiveTrackingActivity.this.routeIdMap;
		/**
		 * Builds the comma-joined carrier id list, loads the last locations and the lookup maps,
		 * sorts the list by description and, for admins, appends rows for carriers with no
		 * location. Errors are recorded, and whatever was built so far is still handed over.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			try{
				
				CodeTypeCodeValueService codeTypeCodeValueService = new CodeTypeCodeValueService(context);
				carrierIdList = codeTypeCodeValueService.getAllIdFromAppDB(String.valueOf(CodeTypeConstants.CARRIER_CODES));
				for(int i=0; i< carrierIdList.size() ;i++){
					if(i == 0){
						carrierIds = carrierIdList.get(i);
					}else{
						carrierIds += "," + carrierIdList.get(i);
					}
				}
				// A leading comma is removed: ids "" and "7" join to ",7" and become "7".
				carrierIds = carrierIds != null ? carrierIds.trim() : "" ;
				if(carrierIds.length() > 0 && carrierIds.charAt(0) == ','){
					carrierIds = carrierIds.replaceFirst(",", "");
				}
				SubscriberLocationService subscriberLocationService = new SubscriberLocationService(context);
				locList = subscriberLocationService.getLastLocDataForCarriers();
				
				numberMap = new HashMap<Integer, String>();
				vehicleMap = new HashMap<Integer, String>();
				personMap = new HashMap<Integer, String>();
				routeMap = new HashMap<Integer, String>();
				lasLocMap = new HashMap<Integer, Long>();
				routeIdMap = new HashMap<Integer, Integer>();
				
				for (int i = 0; i < locList.size(); i++) {
					LocationExtnData subLoc = locList.get(i);
					numberMap.put(subLoc.getCarrierId(), subLoc.getPhone1());
					vehicleMap.put(subLoc.getCarrierId(), subLoc.getVehicleDesc());
					personMap.put(subLoc.getCarrierId(),subLoc.getPersonDesc());
					routeMap.put(subLoc.getCarrierId(),subLoc.getRouteNumber());
					routeIdMap.put(subLoc.getCarrierId(), subLoc.getRouteId());
					
					// Keeps the largest server location id when a carrier appears more than once.
					if((lasLocMap.get(subLoc.getCarrierId()) == null) || (subLoc.getServerLocationId() > (long)lasLocMap.get(subLoc.getCarrierId())))
						lasLocMap.put(subLoc.getCarrierId(), subLoc.getServerLocationId());
					
					if((lastLocTime == 0) || (lastLocTime < subLoc.getCreatedTime().getTime()))
						lastLocTime = subLoc.getCreatedTime().getTime();
					
					// What remains in carrierIdList after this loop are carriers that have no
					// location.
					if(carrierIdList.contains(String.valueOf(subLoc.getCarrierId()))){
						carrierIdList.remove(String.valueOf(subLoc.getCarrierId()));
					}

				}

				// Case-insensitive sort on the vehicle or person description; each entry needs a
				// non-null description.
				if(isVehicleTracking){
					Collections.sort(locList, new Comparator<LocationExtnData>() {
						@Override
						public int compare(LocationExtnData lhs, LocationExtnData rhs) {
							return (lhs.getVehicleDesc().compareToIgnoreCase(rhs.getVehicleDesc()));   
						}
					});
				}else{
					Collections.sort(locList, new Comparator<LocationExtnData>() {
						@Override
						public int compare(LocationExtnData lhs, LocationExtnData rhs) {
							return (lhs.getPersonDesc().compareToIgnoreCase(rhs.getPersonDesc()));   
						}
					});
				}
				
				if(isFacAdmin){
					carrierNameMap = new HashMap<Integer, String>();
					CarrierService carrierService = new CarrierService(context);
					ArrayList<CarrierProfileData> cPDlist = carrierService.getAllCarrierNames();
					int size = 0;
					if(cPDlist != null){
						size = cPDlist.size();
					}
					for(int i = 0; i < size; i++){
						carrierNameMap.put(cPDlist.get(i).getCarrierId(), cPDlist.get(i).getName());
					}
					
					// Rows for carriers without a location are dated one year back, so the drawer
					// shows them as stale; they carry the carrier's profile name, or "" when there
					// is none.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.YEAR, -1);
					for(int j=0; j < carrierIdList.size(); j++){
						LocationExtnData dummy = new LocationExtnData();
						dummy.setCarrierId(AppUtil.parseInt(carrierIdList.get(j)));
						dummy.setCreatedTime(cal.getTime());
						String name = (carrierNameMap.get(dummy.getCarrierId()) != null) ? carrierNameMap.get(dummy.getCarrierId()) : "";
						dummy.setVehicleDesc(name);
						dummy.setPersonDesc(name);
						locList.add(dummy);
					}
				}

			}catch(Throwable e){
				FirebaseCrashlytics.getInstance().recordException(e);
				AppLoggingUtility.logError(context, CLASS_ID + e.getMessage());
			}

			return null;
		}

		/**
		 * Publishes the loaded list and maps first, because every drawing method reads them. It
		 * then sets up the drawer and selection, draws, starts the socket or polling, and hooks
		 * the camera and touch listeners.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try{
				LiveTrackingActivity.this.locList = locList;
				LiveTrackingActivity.this.numberMap = numberMap;
				LiveTrackingActivity.this.vehicleMap = vehicleMap;
				LiveTrackingActivity.this.personMap = personMap;
				LiveTrackingActivity.this.routeMap = routeMap;
				LiveTrackingActivity.this.lasLocMap = lasLocMap;
				LiveTrackingActivity.this.routeIdMap = routeIdMap;
				if(AndroidAppUtil.isSubcriber(subscriberData) && (subscriberData.getMaxDistForVehicleSearch() > 0))
					AndroidToastUtil.showToast(context, "Searching vehicles near you...");
				
				// From here on, onResume may reconnect the socket.
				isInitialize = true;
				
				if((locList != null) && (locList.size() > 1)){
					vehicleDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					if(AndroidAppUtil.isAdmin(subscriberData) || (subscriberData.getMaxDistForVehicleSearch() == 0))
						findViewById(R.id.layoutSelectCarrier).setVisibility(View.VISIBLE);
					if(menu != null)
						menu.findItem(R.id.action_serach).setVisible(true);
				}else{
					vehicleDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					findViewById(R.id.layoutSelectCarrier).setVisibility(View.GONE);
					if(menu != null)
						menu.findItem(R.id.action_serach).setVisible(false);
				}
				
				// With no locations the method returns early, so no polling and no socket are
				// started.
				if((locList == null) || (locList.size() == 0)){
					if(AndroidAppUtil.isDetailView(context)){
						showNoLocationAlert();
					}
					return;
				}else if(locList.size() == 1){
					showAllComponents(true);
					selectedId = locList.get(0).getCarrierId();
					animateViews();
				}
				
				// A carrierId extra preselects that carrier. The extra is then set to 0 so that a
				// later reload does not select it again.
				if((getIntent().getExtras() != null) && (getIntent().getExtras().getInt("carrierId", 0) > 0)){
					if(locList.size() > 1)
						showAllComponents(true);
					selectedId = getIntent().getExtras().getInt("carrierId", 0);
					animateViews();
					getIntent().putExtra("carrierId", 0);
				}
				
				showComponents(true);
				if("Y".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getUseWebSocket())){
				    startWebSocketService();
				}else{
					scheduleTimer(false);

					// Refresh right away when the last known location is missing or older than 5 minutes
					if((lastLocTime == 0) || (new Date().getTime() - lastLocTime) > AndroidAppUtil.getTime(5, UNIT_MIN)) {
						RefreshCurrentLocationDataAsyncTask reflocationData = new RefreshCurrentLocationDataAsyncTask();
						reflocationData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
					}
				}
				
				// Rebuilds the drawer rows with a new ALL row followed by the carriers.
				if(locList != null){
					extnDataArrayList.clear();
					extnDataArrayList.add(new LocationExtnData());
					addVehicleToList();
				}
				
				if(gMap != null){
					// Arrow density follows zoom while a carrier is selected: every 10th arrow at
					// zoom 13 or less, every 4th up to 14, every 3rd up to 15, every 2nd up to 16,
					// and all of them above that.
					gMap.setOnCameraChangeListener(new OnCameraChangeListener() {

						@Override
						public void onCameraChange(CameraPosition cameraPos) {
							if(selectedId> 0){
								if(cameraPos.zoom <= 13){
									hideLineHeads(10);
								}else if(cameraPos.zoom <= 14){
									hideLineHeads(4);	
								}else if(cameraPos.zoom <= 15){
									hideLineHeads(3);	
								}else if(cameraPos.zoom <= 16){
									hideLineHeads(2);	
								}else{
									showLineHeads();
								}
							}
						}
					});
					
					final Animation animationFadeIn = AnimationUtils.loadAnimation(LiveTrackingActivity.this, android.R.anim.fade_in);
					animationFadeIn.setDuration(1000);
					TouchSupportMapFragment f = (TouchSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
					
					if (f != null)
						f.setNonConsumingTouchListener(new TouchSupportMapFragment.NonConsumingTouchListener() {
							@Override
							public boolean onTouch(MotionEvent event) {
								switch (event.getActionMasked()) {
									case MotionEvent.ACTION_DOWN:
										// The first touch of the map stops camera following and
										// fades in the recentre button. Returning false lets the
										// map still handle the gesture.
										if(!cameraMoved){
											cameraMoved = true;
											findViewById(R.id.btnMapRecentre).setVisibility(View.VISIBLE);
											findViewById(R.id.btnMapRecentre).startAnimation(animationFadeIn);
										}
										break;
								}
								return false;
							}
						});
				}
	            
			}catch(Throwable e){
				FirebaseCrashlytics.getInstance().recordException(e);
				AppLoggingUtility.logError(context, CLASS_ID + e.getMessage());
			}
		}

	}
	
	/**
	 * Reverse-geocodes the selected carrier's position off the main thread into the activity's
	 * address field. A latitude or longitude of exactly 0 gives an empty address, and errors in
	 * the lookup are ignored.
	 */
	private class ShowCarrierAddressAsyncTask extends AsyncTask<Void, Void, Void> {
		double lat;
		double lng;
		
		public ShowCarrierAddressAsyncTask(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				if(lat == 0 || lng == 0){
					address = "";
					return null;
				}
				
				address = AndroidAppUtil.decodeAddress(context,  lat, lng);
	           
	        } catch (Throwable e) {
	        }
	        return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				super.onPostExecute(result);
				// The address dialog opens only for non-blank text, and the link is re-enabled in
				// every case.
				if(AppUtil.isNotBlank(address)){
					AndroidDialogUtil androidDialogUtil = new AndroidDialogUtil((LiveTrackingActivity.this));
					androidDialogUtil.customAlert(LiveTrackingActivity.this, CARRIER_ADDRESS_REQUEST_CODE, address, "DE");
		    	}
				((TextView) findViewById(R.id.txtViewDetailedAdd)).setClickable(true);
			}catch(Throwable e){
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
private class RefreshCurrentLocationDataAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shadows the activity's list; built off the main thread and handed over in onPostExecute.
		 */
		ArrayList<LocationExtnData> locList = LiveTrackingActivity.this.locList;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the refreshing overlay; onPostExecute hides it.
			layoutRefreshing.setVisibility(View.VISIBLE);
		}
		
		/**
		 * With vehicleMap empty it runs only the details sync and leaves the list as it was.
		 * Otherwise it syncs using the current maps and the selection, reloads and sorts the list,
		 * and appends the admin rows for carriers without a location.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			try{
				if(vehicleMap.size() == 0){
					SubscriberLocationService subscriberLocationService = new SubscriberLocationService(context);
					subscriberLocationService.syncLastLocationForSubDetails(new HashMap<>(), "N");
				}else {
					SubscriberLocationService subscriberLocationService = new SubscriberLocationService(context);
					subscriberLocationService.syncLastLocationForSub(carrierIds, numberMap, vehicleMap, 
							personMap, routeMap, lasLocMap, selectedId, lastLocTime, routeIdMap);
					
					locList = subscriberLocationService.getLastLocDataForCarriers();
					if(isVehicleTracking){
						Collections.sort(locList, new Comparator<LocationExtnData>() {
							@Override
							public int compare(LocationExtnData lhs, LocationExtnData rhs) {
								return (lhs.getVehicleDesc().compareToIgnoreCase(rhs.getVehicleDesc()));   
							}
						});
					}else{
						Collections.sort(locList, new Comparator<LocationExtnData>() {
							@Override
							public int compare(LocationExtnData lhs, LocationExtnData rhs) {
								return (lhs.getPersonDesc().compareToIgnoreCase(rhs.getPersonDesc()));   
							}
						});
					}
					
					if(isFacAdmin && carrierIdList != null){
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.YEAR, -1);
						for(int j=0; j < carrierIdList.size(); j++){
							LocationExtnData dummy = new LocationExtnData();
							dummy.setCreatedTime(cal.getTime());
							dummy.setCarrierId(AppUtil.parseInt(carrierIdList.get(j)));
							String cName = "";
							if(carrierNameMap != null && carrierNameMap.get(dummy.getCarrierId()) != null){
								cName = carrierNameMap.get(dummy.getCarrierId());
							}
							dummy.setVehicleDesc(cName);
							dummy.setPersonDesc(cName);
							locList.add(dummy);
						}
					}
					
				}
			}catch(Exception e){
				AppLoggingUtility.logError(context, CLASS_ID + e.getMessage());
			}
			
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			// Hides the overlay and publishes the list before drawing.
			super.onPostExecute(result);
			layoutRefreshing.setVisibility(View.GONE);
			LiveTrackingActivity.this.locList = locList;
			try{
				// An empty list for a non-admin stops polling the first time and goes on to draw.
				// Later it returns at once, and the finally block does not repost because
				// cancelTimer has nulled the handler.
				if((locList.size() == 0) && !isFacAdmin){
					if(showAlert){
						showAlert = false;
						cancelTimer();
					} else {
						return;
					}
				}
				
				// An empty vehicleMap triggers at most one full reload, through firstCall.
				if(vehicleMap.size() > 0){
					showComponents(false);
				}else{
					
					if(firstCall == 0){
						firstCall++;
						InitializeActivityAsyncTask initializeActivityAsyncTask = new InitializeActivityAsyncTask();
						initializeActivityAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					}else if(firstCall == 1){
						firstCall++;
					}
				}
				
				// Rebuilds the drawer rows and gives the adapter a new unfiltered copy through
				// setList.
				if(locList != null){
					extnDataArrayList.clear();
					extnDataArrayList.add(new LocationExtnData());
					addAdapter();
					vehicleListAdapter.setList(extnDataArrayList);
					notifyDatasetChanged();
				}
			}catch(Throwable e){
				AppLoggingUtility.logError(context, CLASS_ID + e.getMessage());
			}finally{
				isAppComesToForeground = false;
				if(handlerRefreshLoc != null){
					handlerRefreshLoc.postDelayed(runnableRefreshLoc, subAppPollFreq);
				}
			}
		}
	}
	
	/**
	 * Sets the title in the ClanPro typeface at size 18 on tablets and 14 otherwise.
	 */
	private void applyFontToItem(MenuItem item, Typeface typeface) {
	    SpannableString mNewTitle = new SpannableString(item.getTitle());
	    mNewTitle.setSpan(new CustomeTypefaceSpan("", typeface, AndroidAppUtil.isTablet(getApplicationContext()) ? 18 : 14), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	    item.setTitle(mNewTitle);
	}
	
	/**
	 * Turns camera following back on and hides the recentre button.
	 */
	public void resetCameraMove(){
		if(cameraMoved){
			cameraMoved = false;
			findViewById(R.id.btnMapRecentre).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows an options dialog titled with the carrier name. Clicks are dispatched by label text,
	 * so each label in optionList must match a case below. Lock and Unlock open the SMS app to the
	 * vehicle's device number with the body "IMB ON" or "IMB OFF", looked up by vehicle
	 * description.
	 */
	public void onclickShowMoreOptions(final int carrierId, String carrierName) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(AppUtil.isBlank(carrierName) ? "More Options" : carrierName);
		final ArrayList<String> optionList = new ArrayList<>();
		optionList.add("Show Address");
		optionList.add("Show Trip");
		if("Y".equals(subscriberData.getFeatureImmobilization())){
			optionList.add("Lock Vehicle");
			optionList.add("Unlock Vehicle");
		}
		builder.setItems(optionList.toArray(new String[optionList.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String itemValue = optionList.get(which);
				switch (itemValue) {
					case "Show Address":
						if(selectedId > 0){
							if(txtViewDetailedAdd != null)
								txtViewDetailedAdd.performClick();
						}
						break;

					case "Show Trip":
						onClickTripReport(null);
						break;

					case "Lock Vehicle":
						if (selectedId > 0) {
							VehicleData vehicleData = new SubscriberPersonService(context).getVehicleData(vehicleMap.get(selectedId));
							if(vehicleData != null && AppUtil.isNotBlank(vehicleData.getDeviceSim())){
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + vehicleData.getDeviceSim()));
								intent.putExtra("sms_body", "IMB ON");
								LiveTrackingActivity.this.startActivity(intent);
							}else{
								AndroidToastUtil.showToast(context, "Device number is not available. Unable to process stop request.");
							}
						}
						break;

					case "Unlock Vehicle":
						if (selectedId > 0) {
							VehicleData vehicleData = new SubscriberPersonService(context).getVehicleData(vehicleMap.get(selectedId));
							if(vehicleData != null && AppUtil.isNotBlank(vehicleData.getDeviceSim())){
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + vehicleData.getDeviceSim()));
								intent.putExtra("sms_body", "IMB OFF");
								LiveTrackingActivity.this.startActivity(intent);
							}else{
								AndroidToastUtil.showToast(context, "Device number is not available. Unable to process unlock request.");
							}
						}
						break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	WebSocketClientService websocket;

	/**
	 * Opens the web socket for the carrier ids. Its main-looper handler passes each non-blank
	 * "msg" payload, together with the lookup maps, to createLocationListForWS and reloads
	 * locList; it redraws on every message, including blank ones.
	 */
	public void startWebSocketService() {

		Handler handler = new Handler(getMainLooper()){
			WebSocketClientService webSocketClientService;
			SubscriberLocationService subscriberLocationService;
			@Override
			public void handleMessage(@NonNull Message msg) {
				super.handleMessage(msg);
                String msgStr = msg.getData() != null ? msg.getData().getString("msg") : null;
				if(AppUtil.isNotBlank(msgStr)){
					if(webSocketClientService == null) {
						webSocketClientService = new WebSocketClientService(context);
					}
					if(subscriberLocationService == null) {
						subscriberLocationService = new SubscriberLocationService(context);
					}
					webSocketClientService.createLocationListForWS(msgStr, numberMap, vehicleMap, personMap, routeMap, routeIdMap);
					locList = subscriberLocationService.getLastLocDataForCarriers();
				}
                displayLocation();
            }
        };
		// Builds the id list here when the initial load did not.
		if(AppUtil.isBlank(carrierIds)){
			carrierIdList = new CodeTypeCodeValueService(context).getAllIdFromAppDB(String.valueOf(CodeTypeConstants.CARRIER_CODES));
			carrierIds = android.text.TextUtils.join(",", carrierIdList);
		}
		// Stops the previous connection so that only one socket feeds the handler.
		if(websocket != null) {
			websocket.stop();
		}
		websocket = new WebSocketClientService(getApplicationContext(), handler, carrierIds);

		websocket.connectToWebsocket();
	}
	/**
	 * Redraws without a camera refit once lookup data exists. Otherwise it runs at most one full
	 * reload, using the same firstCall counter as the polling path.
	 */
	public void displayLocation() {
		if(vehicleMap.size() > 0){
			showComponents(false);
		}else{
			if(firstCall == 0) {
				firstCall++;
				InitializeActivityAsyncTask initializeActivityAsyncTask = new InitializeActivityAsyncTask();
				initializeActivityAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else if(firstCall == 1){
				firstCall++;
			}
		}
	}
}
