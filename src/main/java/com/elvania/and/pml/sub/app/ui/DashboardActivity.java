/*
 * Runs the main dashboard screen. It shows the facility and subscriber name, plays a short splash
 * animation, and fills a three-column card grid whose cards depend on organization type, role and
 * enabled features. getCardListToshow decides the cards and sets the organization flags, setLayout
 * counts the full-width leading rows into count, and DashboardAdapter reads count and
 * showLiveLocAvailable to pick a layout for each position. Card taps go through handleCardClick,
 * which navigates, opens a credentialed web screen, or shows an option dialog whose choices call
 * it again with another id. GetLastLocationTask syncs locations in the background and then
 * rebuilds the grid.
 */
package com.elvania.and.pml.sub.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.LocationExtnData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.AppFeatureUtil;
import com.elvania.and.pml.common.util.NavigationUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.service.AppRefreshService;
import com.elvania.and.pml.sub.app.tasks.InitialiseTripReportTask;
import com.elvania.and.pml.sub.app.tasks.MarkAttendanceTask;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.app.tasks.PersonExtnDataAsyncTask;
import com.elvania.and.pml.sub.app.tasks.SyncDriverVehicleTask;
import com.elvania.and.pml.sub.app.tasks.SyncDropdownAsyncTask;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.FuelSlipService;
import com.elvania.and.pml.sub.service.PersonService;
import com.elvania.and.pml.sub.service.SubscriberLocationService;
import com.elvania.and.pml.sub.service.VehicleMeterReadingService;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DashboardActivity extends PMLCommonActivity implements ObservableScrollViewCallbacks {
	 	
	private ObservableRecyclerView mRecyclerView;
    private View mHeaderView;
    private View mListBackgroundView;
    /**
     * Pixel height of the parallax header image. onScrollChanged uses it as the scroll distance
     * over which the toolbar fades fully in and the list background reaches the top.
     */
    private int mParallaxImageHeight;

    
    /**
     * Set to true on every back press and reset to false 2 seconds after a first press. A second
     * press while it is still true lets the activity close.
     */
    private boolean onBackPress = false;

    /**
     * True only after a successful location sync for a subscriber. It adds the full-width
     * live-location card at position 1, and setLayout, getCardListToshow and the adapter all read
     * it, so they must see the same value during one rebuild.
     */
    boolean showLiveLocAvailable = false;
    /**
     * These organization flags are derived from subscriberData inside getCardListToshow and stay
     * false until that method runs with a non-null config. handleCardClick and the adapter read
     * the values left by the last grid build.
     */
    boolean isSchool = false;
    boolean isOffice = false;
    boolean isGenericFleet = false;
    
    /**
     * Number of leading grid positions that span the full width: 1 for the header, plus one each
     * for the live-location and anti-theft cards. setLayout sets it and the adapter reads it, and
     * it must match the leading entries that getCardListToshow puts in the list.
     */
    int count;
    
    TextView titleTextView = null;
    View separator = null;

    /**
     * Loaded once in onCreate from PMLAppCache. getCardListToshow adds feature cards only when it
     * is non-null, while several click handlers and the profile image code read it directly.
     */
    AppGenericData subscriberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
	    setToolbar(false, "");
	    
        // Records the activity time through AppService at start-up. onResume later reads the last
        // activity time from the app state to decide whether to replay the splash and the location
        // sync.
        AppService appService = new AppService(this);
	    appService.updateLastActivityTime();
	    AndroidAppUtil.requestPermissionsForNotification(this);

	    subscriberData = PMLAppCache.getSubscriberConfig(this);
	    ((TextView)findViewById(R.id.facName)).setText(subscriberData.getFacilityName());
	    // A subscriber is shown by first and last name. Otherwise a non-blank person name is used,
	    // and if that is blank too the label falls back to "Admin".
	    if (AndroidAppUtil.isSubcriber(subscriberData)) {
	    	((TextView)findViewById(R.id.subName)).setText(subscriberData.getSubscriberPersonFName() + " " + subscriberData.getSubscriberPersonLName());
	    } else if (AppUtil.isNotBlank(subscriberData.getSubscriberPersonName())) {
	    	((TextView)findViewById(R.id.subName)).setText(subscriberData.getSubscriberPersonName());
	    } else {
	    	((TextView)findViewById(R.id.subName)).setText("Admin");
	    }

	    // When an upgrade is forced, only the confirmation dialog is shown and the splash and
	    // location sync are skipped. onActivityResult opens the store listing on OK and finishes
	    // the activity on both OK and cancel, so the dashboard cannot be used past this point.
	    if (AndroidAppUtil.isForceUpgrade(this, subscriberData) ) {
	    	AndroidDialogUtil dialogUtil = new AndroidDialogUtil(context);
			dialogUtil.customConfirmationDialog(this, FORCE_UPGRADE_APP_REQUEST_CODE, 
				"Dear user, this version of iSpot4u became obsolete. Please go to Google Play Store to download latest version of iSpot4u Pro app.",
				"Download",null);
	    } else {
	    	animateFlashScreen();
	    	GetLastLocationTask  locationTask = new GetLastLocationTask(this, false);
	    	// Runs on the thread pool executor, so the sync does not wait behind other AsyncTasks
	    	// on the default serial executor.
	    	locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
	    }
	    
	    mRecyclerView = (ObservableRecyclerView) findViewById(R.id.rView);
	    
		titleTextView = (TextView)findViewById(R.id.toolbar_title);
	    mHeaderView = findViewById(R.id.image);
	    mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
	    mListBackgroundView = findViewById(R.id.list_background);
	    separator = findViewById(R.id.seperator);
	    
	    // Title, separator and toolbar all start at alpha 0, fully transparent. onScrollChanged
	    // raises their alpha as the list scrolls.
	    titleTextView.setTextColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.gray)));
	    separator.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.gray)));
	    toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.appBgColor)));
	    
        // This first grid build happens before the location task finishes, so showLiveLocAvailable
        // is still false. The live-location card appears only after onPostExecute rebuilds the
        // grid.
        setLayout();
        
        initializeProfileImage();
        checkForServices();
        
        if (getIntent().getBooleanExtra("liveTrck", false)) {
			Intent intent = new Intent (this, LiveTrackingActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// Clearing the flag on the activity's own intent means a later check of this same
			// intent object does not open live tracking a second time.
			getIntent().putExtra("liveTrck", false);
		}
        
		// A positive ticketId extra jumps straight to the ticket list and forwards the id. The
		// default 0, used when the extra is absent, keeps the user on the dashboard.
		int ticketId = getIntent().getIntExtra("ticketId", 0);
		if (ticketId > 0) {
			Intent intent = new Intent(this, TicketListActivity.class);
			intent.putExtra("ticketId", ticketId);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		
		// Start data sync if meter reading / fuel slip data is unsent
		if (AppFeatureUtil.featureEnabled_FuelMgmt(context))
			if (new VehicleMeterReadingService (context).isUnsentMeterReadingDataAvailable() ||
						new FuelSlipService(context).isUnsentDataAvailable()) {
					// The inner check runs only when fuel management is enabled. A single unsent
					// meter reading or a single unsent fuel slip is enough to start the data sync
					// service.
					new AndroidServiceManager(context).appDataSyncService_start(0, false);
			}
		
		TextView txtViewVersion = (TextView) findViewById(R.id.textViewVersion);
		// The version label is "v" followed by element 0 of the version info that
		// AndroidAppUtil.getAppVersionInfo returns.
		txtViewVersion.setText("v" + AndroidAppUtil.getValAtIndex(AndroidAppUtil.getAppVersionInfo(context), 0));
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		// The time since the stored last activity is compared with a period of two minutes. If it
		// is longer, the splash and location sync run again; otherwise only the grid is rebuilt,
		// so anti-theft or feature changes still show up. With the period in milliseconds, a gap
		// of 150000 ms exceeds 120000 ms and replays the splash.
		long lastActivityTime = PMLAppCache.getAppState(this).getLastActivityTime();
		long currenctTime = new Date().getTime();
		long refreshPeriod = AndroidAppUtil.getTime(2, UNIT_MIN);
		
		if ( (currenctTime - lastActivityTime) > refreshPeriod ) {
			animateFlashScreen();
	    	GetLastLocationTask  locationTask = new GetLastLocationTask(this, false);
	    	locationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			setLayout();
		}
    }

	@Override
    protected void onPause() {
		super.onPause();
		// Every pause updates the last activity time through AppService, and that stored time is
		// what onResume measures the background gap against.
		new AppService(this).updateLastActivityTime();
	}
    
	
	/**
	 * This listener is attached only to the title's slide-in animation. When that animation ends
	 * while the splash layer is still visible, the ripple starts and the layer is hidden 4 seconds
	 * later; once the layer is gone, a later end event does nothing.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if(findViewById(R.id.layoutFlash).getVisibility() == View.VISIBLE){
				RippleView rippleView = (RippleView)findViewById(R.id.rippleView);
				rippleView.start();
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Any error from the delayed hide is swallowed so it cannot crash the
						// activity.
						try {findViewById(R.id.layoutFlash).setVisibility(View.GONE);} catch (Throwable e) {}
					}
				}, 4000);
			}
		}
			
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
	
	/**
	 * Waits 500 ms, then makes the pin and title visible and slides them in with duration argument
	 * 800. The title uses an anticipate-overshoot curve and the pin a bounce curve. Only the
	 * title's animation carries animationListener, so its end starts the ripple. Any exception,
	 * here or in the delayed runnable, is swallowed and leaves the splash static.
	 */
	public void animateFlashScreen(){
	    try {
			final ImageView imageViewPin = (ImageView) findViewById(R.id.imageViewPin);
			final View txtViewMainTitle = findViewById(R.id.txtViewMainTitle);
			View tvProducts = findViewById(R.id.tvProducts);
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {
			    	try {
			    		imageViewPin.setVisibility(View.VISIBLE);
			    		txtViewMainTitle.setVisibility(View.VISIBLE);

				    	TranslateAnimation transXAnim = 
				    			AndroidAppUtil.getTranslateAnimation(1250.0F, txtViewMainTitle.getY(), 800, new AnticipateOvershootInterpolator());
				    	transXAnim.setAnimationListener(animationListener);
				    	txtViewMainTitle.startAnimation(transXAnim);

				    	TranslateAnimation transYAnim = 
				    			AndroidAppUtil.getTranslateAnimation(-625.0F, imageViewPin.getY(), 800, new BounceInterpolator());
				    	imageViewPin.startAnimation(transYAnim);
			    	} catch (Throwable e) {}
				}
			}, 500);
	    }catch(Throwable e){
	    }
	}
	
	/**
	 * Rebuilds the whole grid each time. count is recomputed, a new three-column layout manager
	 * gives positions below count span 3 and every other card span 1, and a fresh adapter is bound
	 * to a newly built card list. Example: live location available plus anti-theft mode "Y" gives
	 * count 3, so positions 0, 1 and 2 each fill a row and cards from position 3 on sit three per
	 * row.
	 */
	public void setLayout() {
        count = 1;
        if (showLiveLocAvailable) count++;
        // This reads the same app-state value that getCardListToshow checks when it adds the
        // anti-theft entry. The two must agree, or count and the list disagree about which
        // positions are full width.
        if ("Y".equals(PMLAppCache.getAppState(context).getAntiTheftMode())) count++;	        

        // The span count 3 here is also the span returned for full-width rows below; both must
        // change together.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
    	layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				if (position < count) {
					return 3;
				} else {
					return 1;
				}
			}
		});
    	
    	mRecyclerView.setLayoutManager(layoutManager);
    	// The activity registers itself for scroll callbacks, so onScrollChanged drives the
    	// toolbar fade and the header parallax.
    	mRecyclerView.setScrollViewCallbacks(this);
    	
    	DashboardAdapter adapter = new DashboardAdapter(this, getCardListToshow());
        mRecyclerView.setAdapter(adapter);
        
        // After the new layout is measured, the list scrolls back to position 0, so every rebuild
        // shows the header at the top.
        ScrollUtils.addOnGlobalLayoutListener(mRecyclerView, new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(0);
            }
        });
	}
	
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate list background
    	int colorOne = getResources().getColor(R.color.white);
        int colorTwo = getResources().getColor(R.color.black);
        int gray = getResources().getColor(R.color.gray);
        
        // scale runs from 0 to 1 as scrollY grows to the image height and is clamped at 1 beyond
        // it. Example: with a 400 px image and scrollY 100, scale is 0.25, so the toolbar is a
        // quarter opaque white and the title a quarter opaque black.
        float scale = Math.min(1, (float) scrollY / mParallaxImageHeight);
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(scale, colorOne));
        titleTextView.setTextColor(ScrollUtils.getColorWithAlpha(scale, colorTwo));
        separator.setBackgroundColor(ScrollUtils.getColorWithAlpha(scale, gray));
        
        // The header moves up by the full scroll distance. The list background starts one image
        // height below the top, rises with the scroll, and stays at 0 once scrollY reaches the
        // image height.
        ViewHelper.setTranslationY(mHeaderView, -scrollY);
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mParallaxImageHeight));
    }
    
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

	/**
	 * Immutable description of one grid card: the id that handleCardClick dispatches on, the title
	 * shown on normal cards, and a drawable resource. The leading header and status entries carry
	 * empty titles because their layouts show their own content.
	 */
	public class CardData {
		private String mTitle;
		private int imageSrc;
		private int cardId;
		public CardData(int cardId, String mTitle, int imageSrc) {
			this.mTitle = mTitle;
			this.imageSrc = imageSrc;
			this.cardId = cardId;
		}
		public int getImageSrc() {
			return imageSrc;
		}
		public String getmTitle() {
			return mTitle;
		}
		public int getCardId() {
			return cardId;
		}
	}

	/**
	 * Builds the cards in display order. The first entry, id 111, fills the header position and is
	 * never bound. The optional live-location and anti-theft entries must follow in the same order
	 * and under the same conditions that setLayout uses for count. When subscriberData is null,
	 * only these leading entries are returned. As a side effect, this method sets isSchool,
	 * isOffice and isGenericFleet.
	 */
	public ArrayList<CardData> getCardListToshow() {
		
		// detailView gates the Routes, Mark Absentee, Reports, Feedback and Raise Ticket cards.
		boolean detailView = AndroidAppUtil.isDetailView(context);
		
		ArrayList<CardData> cardList = new ArrayList<CardData>();

	    cardList.add(new CardData(111, "", R.drawable.ic_menu_live_tracking));
	    if (showLiveLocAvailable) cardList.add(new CardData(31, "", R.drawable.ic_menu_live_tracking));
	    // Both status entries carry id 31. The adapter sends a live-location tap to id 31, while
	    // the anti-theft card ignores its tag and always calls handleCardClick(516).
	    if ("Y".equals(PMLAppCache.getAppState(context).getAntiTheftMode())) cardList.add(new CardData(31, "", R.drawable.ic_menu_live_tracking));
	    if (subscriberData != null) {
		    // These flags are stored on the activity. The adapter, the Feedback dialog and the
		    // Reports dialog read them later.
		    isSchool = "SCHL".equalsIgnoreCase(subscriberData.getOrganizationType());
		    isOffice = "OFFC".equalsIgnoreCase(subscriberData.getOrganizationType());
		    isGenericFleet = "GN".equalsIgnoreCase(subscriberData.getEtsBusinessType());
		    
		    boolean isAdmin = AndroidAppUtil.isAdmin(subscriberData);

		    if (AppFeatureUtil.featureEnabled_LocationTracking(context)) {
		    	cardList.add(new CardData(31, "Live Tracking", R.drawable.ic_menu_live_tracking));
		    }
	    	
		    // The OTP card appears only for non-admin office users whose config has OTP-based
		    // attendance set to "Y".
		    if ("Y".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getOtpBasedAttendance()) && !isAdmin && isOffice) {
		    	cardList.add(new CardData(553, "Show OTP", R.drawable.ic_code));
	    	}
	    	
    		if (AppFeatureUtil.featureEnabled_Emergency(this) && isOffice && !isAdmin) {
    			cardList.add(new CardData(1, "SOS", R.drawable.ic_menu_sos));
    		}
    		
    		if (AppFeatureUtil.featureEnabled_Xmpp(context)) 
		    	cardList.add(new CardData(2, "Notifications", R.drawable.ic_menu_notification));
		    
	    	// My Updates appears only for school or office admins outside the generic fleet
	    	// business type.
	    	if (!isGenericFleet && (isAdmin && (isOffice || isSchool)) ) {
		    	cardList.add(new CardData(32, "My Updates", R.drawable.ic_menu_refresh));
		    }
	    	
	    	if (AppFeatureUtil.featureEnabled_FuelMgmt(context)) {
		    	// Meter Reading also admits organization managers, while Fuel Slip needs a
		    	// facility or organization admin.
		    	if (AndroidAppUtil.isFaAdminOrOrgAdminOrOrgManager(PMLAppCache.getSubscriberConfig(context))) {	    		
		    		cardList.add(new CardData(550, "Meter Reading", R.drawable.ic_meter_reading));
		    	}
		    	if (AndroidAppUtil.isFaAdminOrOrgAdmin(PMLAppCache.getSubscriberConfig(context))) {
		    		cardList.add(new CardData(551, "Fuel Slip", R.drawable.ic_fuel_slip));
		    	}
		    }

		    if (!isGenericFleet && ( (isSchool || isOffice) && !isAdmin && detailView) ) {
		    	// One card id, 4, gets a label chosen by type: "Routes" for schools and "My
		    	// Routes" for offices.
		    	cardList.add(new CardData(4, isSchool ? "Routes" : "My Routes", R.drawable.ic_menu_route));
		    }
		    
		    if ("Y".equals(subscriberData.getFeatureImmobilization())) {
		    	cardList.add(new CardData(517, "Protect Vehicle", R.drawable.ic_menu_my_vehicles));
		    }
		    
		    // Mark Attendance needs a non-admin office user without a group subscription. Unlike
		    // Mark Absentee below, it does not need detail view or school users.
		    if (!isGenericFleet && (isOffice && !isAdmin && !"Y".equals(subscriberData.getGroupSub())) ) {
		    	cardList.add(new CardData(524, "Mark Attendance", R.drawable.ic_menu_visit));
		    }

		    if (!isGenericFleet && (isSchool || isOffice) && !isAdmin && !"Y".equals(subscriberData.getGroupSub()) && detailView) {
		    	cardList.add(new CardData(6, "Mark Absentee", R.drawable.ic_menu_mark_absentee));
		    }
		    
		    if (!isGenericFleet && ("Y".equals(subscriberData.getFeatureSmsComm()) &&
		    		((isSchool || isOffice) && isAdmin)) ) {
		    	cardList.add(new CardData(8, "Send SMS", R.drawable.ic_menu_send_sms));
		    }
		    
		    // Reportees Availability appears for the FMGR role or an office admin, never for
		    // generic fleet.
		    if (!isGenericFleet && ("FMGR".equals(subscriberData.getRoleId()) 
		    		|| (isOffice && isAdmin)) ) {
		    	cardList.add(new CardData(10, "Reportees Availability", R.drawable.ic_menu_members));
			}
		    
	    	// ONFLD organizations are excluded here and from Control Panel, even for admins.
	    	if (isAdmin && !"ONFLD".equals(subscriberData.getOrganizationType()) && AppFeatureUtil.featureEnabled_DocCompliance(context)) {
		    	cardList.add(new CardData(504, "Document Upload", R.drawable.ic_menu_upload));
		    }
		    
	        if (AppFeatureUtil.featureEnabled_LocationTracking(context) && detailView ) {
			    cardList.add(new CardData(501, "Reports", R.drawable.ic_menu_report));
	        }
	        
	    	if (AppFeatureUtil.featureEnabled_FuelMgmt(context)) {
	    		if (AndroidAppUtil.isFaAdminOrOrgAdminOrOrgManager(PMLAppCache.getSubscriberConfig(context))) {	    		
	    			cardList.add(new CardData(552, "Fuel Due Report", R.drawable.ic_menu_report));
		    	}
	    	}
	        
	        if (AppFeatureUtil.featureEnabled_Communication(context) && detailView ) {
			    cardList.add(new CardData(502, "Feedback", R.drawable.ic_menu_feedback));
	        }
	        
	    	if (!isGenericFleet && (isAdmin && !"ONFLD".equals(subscriberData.getOrganizationType()) && AppFeatureUtil.featureEnabled_LocationTracking(context))) {
			    cardList.add(new CardData(9, "Control Panel", R.drawable.ic_menu_control_panel));
		    }

	        if (!isGenericFleet && (isSchool && "Y".equals(subscriberData.getFeatureFees())) ) {
	    		cardList.add(new CardData(523, "Transport Fees", R.drawable.ic_menu_fees));
	        }
	        
	        if (detailView) {
	        	cardList.add(new CardData(520, "Raise Ticket", R.drawable.ic_menu_raise_ticket));
	        }
	    
			// These two cards are added for every non-null configuration, so they are always the
			// last two cards.
			cardList.add(new CardData(5, "Make a Call", R.drawable.ic_menu_call));
		    cardList.add(new CardData(503, "Settings", R.drawable.ic_menu_settings));
	    }
	    
	    return cardList;
	}
	
	/**
	 * Dispatches a card or menu id. Ids that open option dialogs build their option list at click
	 * time and map the chosen label back to another id by calling this method again, so each label
	 * added to a list must exactly match its case in that dialog's switch. An id without a case
	 * does nothing.
	 */
	public void handleCardClick (int cardId) {
		switch (cardId) {
        case 1: 
        	// SOS works as a toggle. While an emergency is in progress, a tap sets the state to
        	// "N" and stops the emergency service; otherwise handleEmergencyAppEvent(0) starts
        	// one.
        	if ("Y".equalsIgnoreCase(PMLAppCache.getAppState(context).getEmergencyInProgress())) {
        		AppService aService = new AppService(context);
        		aService.updateEmergencyState("N");
        		new AndroidServiceManager(context).emmergenyService_stop();
        	} else {
        		handleEmergencyAppEvent(0);
        	}
        	break;
        	
        case 5: 
			// Admins choose from the contact list. Other users need network so that
			// SyncDropdownAsyncTask can sync dropdown data first.
			if (AndroidAppUtil.isAdmin(PMLAppCache.getSubscriberConfig(context))) {
				Intent intent = new Intent(this, ContactListActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				if (AndroidAppUtil.isInternetAvailableWithMsg(context)){
					SyncDropdownAsyncTask syncDropdownAsyncTask = new SyncDropdownAsyncTask(this, true);
					syncDropdownAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
				}
			}
        	break;

        case 6:
        	// A logged-in office subscriber opens Mark Absentee directly. Anyone else needs
        	// network so that PersonExtnDataAsyncTask can fetch person data before that screen
        	// opens.
        	if (PMLAppCache.isSubscriberLoggedIn(context) && "OFFC".equalsIgnoreCase(PMLAppCache.getSubscriberConfig(context).getOrganizationType())) {
        		Intent absenteeIntent = new Intent(this, MarkAbsenteeActivity.class);
        		absenteeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        		startActivity(absenteeIntent);
        		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        	} else if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {
        		new PersonExtnDataAsyncTask(this, false, MarkAbsenteeActivity.class).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	}
        	break;

        case 7:
        	// Fetch person data only when it is cached locally or the network is available
        	if (new PersonService(this).isPersonExtDataExits(PMLAppCache.getSubscriberConfig(this).getSubscriberPersonId())
        			|| AndroidAppUtil.isInternetAvailableWithMsg(context)) {
        		new PersonExtnDataAsyncTask(this, false, PersonExtListActivity.class).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	}
        	break;
        	
        case 31: 
			// The permission and GPS checks apply only to subscribers with a positive vehicle
			// search distance; everyone else goes straight to live tracking. Each failed check
			// shows a dialog whose OK answer is handled in onActivityResult and opens app settings
			// or location settings, and the return skips the navigation below.
			if (PMLAppCache.getSubscriberConfig(this).getMaxDistForVehicleSearch() > 0 && 
					AndroidAppUtil.isSubcriber(PMLAppCache.getSubscriberConfig(this))) { 
				if (!AndroidAppUtil.checkPermissionForFineLocation(this)) {
					AndroidDialogUtil dialogUtil = new AndroidDialogUtil(context);
					dialogUtil.customConfirmationDialog(this, APP_SETTINGS_APP_REQUEST_CODE, 
						"Please grant GPS/location permission to this app to use this feature. Goto Settings-->Permissions and enable location permissions.",
						"Goto Settings", "Cancel");
            		return;		
				} else if (!AndroidAppUtil.isGpsEnabled(this)) {
					AndroidDialogUtil dialogUtil = new AndroidDialogUtil(context);
					dialogUtil.customConfirmationDialog(this, GPS_SETTINGS_APP_REQUEST_CODE, 
						"Your GPS setting is disabled. Please enable GPS location setting to use this feature.",
						"Goto Settings", "Cancel");
            		return;		
				}
			}

			Intent intent = new Intent (this, LiveTrackingActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
        	
        case 503:
			AlertDialog.Builder builderSubNav = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	        builderSubNav.setTitle("Settings");
	        ArrayList<String> listSetting = new ArrayList<String>();
	        listSetting.add("App Settings");
	        if ( !"Y".equals(subscriberData.getGroupSub()) && AndroidAppUtil.isDetailView(context)) {
	        	listSetting.add("My Profile");
	        }
	        listSetting.add("Upgrade App");
	        listSetting.add("Refresh App");
	        listSetting.add("More About Us");
	        listSetting.add("Logout");	        
	        
	        final ArrayList<String> listSettingFinal = listSetting;
	        // The list items are labels, and "My Profile" is optional, so positions shift. The
	        // handler therefore matches by label rather than by index. The condition on "My
	        // Profile" is the same one the profile image click uses.
	        builderSubNav.setItems(listSettingFinal.toArray(new CharSequence[listSettingFinal.size()]), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
	            	String opt = listSettingFinal.get(item);
	            	switch (opt) {
                	case "My Profile":  
                			handleCardClick(27); 
                			break;
                	case "Upgrade App":  
                			handleCardClick(26); 
                			break;
                	case "Refresh App":  
	    					handleCardClick(29); 
	    					break;
                	case "App Settings":  
                			handleCardClick(28); 
                			break;
                	case "More About Us":  
	    					handleCardClick(508); 
	    					break;
                	case "Logout":  
	    					handleCardClick(30); 
	    					break;
					default:
						break;
	            	}
	            }
	        });
	        
    		AlertDialog alertSubNav = builderSubNav.create();
    		alertSubNav.show();    		
			break;
			
    	case 30: 
    			String logoutMsg = AndroidAppUtil.getString(getApplicationContext(), R.string.logoutconfirmInit);
    			// The string resource is used only when no subscriber config is cached; otherwise
    			// a fixed question replaces it. The dialog is tagged with LOGOUT_REQUEST_CODE.
    			if (PMLAppCache.getSubscriberConfig(getApplicationContext()) != null)
    				logoutMsg = "Do you want to logout?";
    			AndroidDialogUtil dialogUtil = new AndroidDialogUtil(context);
    			dialogUtil.customConfirmationDialog(this, LOGOUT_REQUEST_CODE,logoutMsg,  
    			AndroidAppUtil.getString(context, R.string.yesString), AndroidAppUtil.getString(context, R.string.noString) );    		
		        break;
    
    	case 26: 
    			AndroidAppUtil.gotoAppPlaystore(this);
                break;
		  
		case 29:  
			AndroidDialogUtil dialogUtil1 = new AndroidDialogUtil(context);
			// The refresh confirmation is tagged with APP_REFRESH_REQUEST_CODE.
			dialogUtil1.customConfirmationDialog(this, APP_REFRESH_REQUEST_CODE, 
					AndroidAppUtil.getString(this, R.string.refreshConfirmation), 
						AndroidAppUtil.getString(context, R.string.yesString), AndroidAppUtil.getString(context, R.string.noString)  );
			break;
	    
		 case 502:
			AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	        builder.setTitle("Feedback");
	        ArrayList<String> feedbacks = new ArrayList<String>();
	        // Driver and vehicle reviews are offered only to non-admin school or office users. The
	        // flags come from the last run of getCardListToshow.
	        if ((isSchool||isOffice) && !AndroidAppUtil.isAdmin(subscriberData)) {
	        	feedbacks.add("Driver Review");
	        	feedbacks.add("Vehicle Review");
	        }
	        feedbacks.add("iSpot4u Review");
	        feedbacks.add("Rate App");
	        
	        final ArrayList<String> feedbackList = feedbacks;
	        builder.setItems(feedbacks.toArray(new CharSequence[feedbackList.size()]), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
		            String opt = feedbackList.get(item);
		            switch (opt) {
		            case "Driver Review":  
		        			handleCardClick(23); 
		        			break;
		        	case "Vehicle Review":  
		        			handleCardClick(24); 
		        			break;
		        	case "iSpot4u Review":  
		        			handleCardClick(25); 
		        			break;
					case "Rate App":  
							 // "Rate App" reuses id 26, the same store redirect as "Upgrade App"
							 // in the Settings menu.
							 handleCardClick(26); 
							 break;
		            }
	            }
	        });
	        
    		AlertDialog alert = builder.create();
    	    alert.show();        	
	        break;
	        
	    case 25:
	    	// The system review uses a different screen code for admins. Driver (PER) and vehicle
	    	// (VHL) reviews share one screen code and differ only in objectType.
	    	if (AndroidAppUtil.isAdmin(PMLAppCache.getSubscriberConfig(this))) {
	    		openWebViewURL(PMLAppCache.getSubscriberConfig(context), "a1012", "s1367", "Review", "SYS");
	    	} else {
	    		openWebViewURL(PMLAppCache.getSubscriberConfig(context), "a1012", "s1351", "Review", "SYS");
	    	}
	    	break;
	    	
	    case 24:		
	    	openWebViewURL(PMLAppCache.getSubscriberConfig(context), "a1012", "s1351",
				"Review", "VHL");
	    	break;
	    	
	    case 23:
	    	openWebViewURL(PMLAppCache.getSubscriberConfig(context), "a1012", "s1351",
					"Review", "PER");
	    	break;
	    	
		 case 508:
			AlertDialog.Builder builderMore = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	        builderMore.setTitle("More About Us");
	        ArrayList<String> moreAbouts = new ArrayList<String>();
	        moreAbouts.add("Vehicle Tracking System");
	        moreAbouts.add("Employee Transport System");
	        moreAbouts.add("School Bus Security");
	        moreAbouts.add("Field Staff Management");
	        moreAbouts.add("Cab Booking Solution");
	        
	        final ArrayList<String> moreAboutList = moreAbouts;
	        builderMore.setItems(moreAbouts.toArray(new CharSequence[moreAboutList.size()]), new DialogInterface.OnClickListener() {
	            
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
		            String opt = moreAboutList.get(item);
		            switch (opt) {
		            case "Vehicle Tracking System":  
		        			handleCardClick(511); 
		        			break;
		        	case "Employee Transport System":  
		        			handleCardClick(509); 
		        			break;
		        	case "School Bus Security":  
		        			handleCardClick(510); 
		        			break;
					case "Field Staff Management":  handleCardClick(512); 
					 		break;
					case "Cab Booking Solution":  handleCardClick(513); 
				 		break;
		            }
	            }
	        });
	        
    		AlertDialog alertMore = builderMore.create();
    	    alertMore.show();        	
	        break;
		    
	    case 513:
		    // These informational pages go through openUrl, so no login id or password is posted
		    // with them.
		    openUrl("Cab Booking Solution", "http://www.vendor.example/cab-booking-solution.php?id=menu-1");
			break;

	    case 509:
	    	openUrl("Employee Transport System", "http://vendor.example/employee-transportation-system.php?id=menu-1");
	    	break;
	    	
	    case 510:
	    	openUrl("School Bus Security", "http://vendor.example/school-bus-security.php?id=menu-1");
	    	break;

	    case 511:
	    	openUrl("Vehicle Tracking System", "http://vendor.example/vehical-tracking-system.php?id=menu-1");
	    	break;
	    	
	    case 512:
	    	openUrl("Field Staff Management", "http://vendor.example/onfield-staff-mangement.php?id=menu-1");
	    	break;
	    
	    case 27:
	    	Intent intentProfile = new Intent (this, SubscriberProfileActivity.class);
			startActivity(intentProfile);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
	
	    case 32:
	    	// This uses the four-argument overload, so the URL carries no objectType.
	    	openWebViewURL(PMLAppCache.getSubscriberConfig(context), "a1022", "s1456", "MY UPDATES");
	    	break;

	    case 2:
			NavigationUtil.navigateToNotificationListActivity(this);
	    	break;

	    case 28:
	    	Intent intentSettings = new Intent (this, SettingsActivity.class);
	    	startActivity(intentSettings);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
			
	    case 501: 	    		

    		// The Reports list is built at click time from the config and the organization flags,
    		// so it can change between taps.
    		AlertDialog.Builder builder2 = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder2.setTitle("Reports");
            
            boolean isAdmin = AndroidAppUtil.isAdmin(subscriberData);
            
            ArrayList<String> reportNames = new ArrayList<String>();
            
		    // Today's Trip is offered to non-admin school or office users outside generic fleet.
		    if (!isGenericFleet && ( (isSchool || isOffice) && !isAdmin)) {
	            reportNames.add("Today's Trip");
            }
            
            // && binds tighter than ||, so this reads as isGenericFleet || (pickup/drop "Y" &&
            // (school || office)). Example: generic fleet always gets Trip History, while an
            // office with pickup/drop "N" does not.
            if (isGenericFleet || "Y".equals(subscriberData.getFeaturePickupDrop()) && ((isSchool || isOffice)) ) { 
            	reportNames.add("Trip History");
            }
            
            // This reads as location tracking "Y" && ((neither school nor office) || admin).
            // Example: a non-admin office user with tracking "Y" gets false, while an ONFLD
            // organization with tracking "Y" gets true.
            boolean locTrakNReportAvl = "Y".equals(subscriberData.getFeatureLocTracking()) && ( !isSchool && !isOffice || isAdmin); 
            if (locTrakNReportAvl || isGenericFleet)
            	reportNames.add("Location Report");
            
            // The condition groups as (school admin) || TAXICAB || generic fleet || (office
            // admin). Inside it, each report still needs its own feature flag.
            if (isSchool && isAdmin || "TAXICAB".equalsIgnoreCase(subscriberData.getOrganizationType()) || isGenericFleet
            							|| isOffice && isAdmin) {

            	if ("Y".equals(subscriberData.getFeatureLocTracking())) reportNames.add("Distance Report");
            	if ("Y".equals(subscriberData.getFeatureImgTracking())) reportNames.add("Image Report");
            }
            
            // Speed reporting counts as set when it is non-blank and not equal, ignoring case, to
            // the text of the nullString resource.
            boolean isSpeedRptAllowed = !AppUtil.isBlank(subscriberData.getSpeedReporting()) && 
            		!AndroidAppUtil.getString(context, R.string.nullString).equalsIgnoreCase(subscriberData.getSpeedReporting());
            
            
            if ( locTrakNReportAvl && isSpeedRptAllowed) reportNames.add("Speed Report");
            if ("Y".equals(subscriberData.getFeatureVisitReporting()) ) reportNames.add("Visit Report");
			if ("ONFLD".equals(subscriberData.getOrganizationType())) reportNames.add("Members");
            if (locTrakNReportAvl && "ONFLD".equals(subscriberData.getOrganizationType()) ) reportNames.add("Live Site Map");
            
            if ("Y".equals(subscriberData.getFeatureGeofence()) ) reportNames.add("Geofence Report");
            // Vehicle Usage Report is for admins outside generic fleet and outside ONFLD
            // organizations.
            if (!isGenericFleet && !"ONFLD".equals(subscriberData.getOrganizationType()) &&
            		isAdmin) reportNames.add("Vehicle Usage Report");
            
            final ArrayList<String> listForDialog = reportNames;
            builder2.setItems(listForDialog.toArray(new CharSequence[listForDialog.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                	String rptName = listForDialog.get(item);
                	// Each label maps to an id handled further down; the labels must match the
                	// ones added above.
                	switch (rptName) {
	                    case "Today's Trip":
	                    		handleCardClick(11); 
	                            break;
	                    case "Trip History":
	                        	handleCardClick(12);
	                            break;
	                    case "Location Report":
	                        	handleCardClick(13);
	                            break;
	                    case "Distance Report":
	                    		handleCardClick(14);
	                    		break;
	                    case "Image Report":
	                    		handleCardClick(15);
	                    		break;
                        case "Geofence Report":
                            handleCardClick(21);
                            break;
	                    case "Speed Report":
	                    		handleCardClick(16);
	                    		break;
	                    case "Visit Report":
	                			handleCardClick(17);
	                			break;
						case "Members":
								handleCardClick(19);
								break;
	                	case "Live Site Map":
                        		handleCardClick(20);
                        		break;
						case "Vehicle Usage Report":
								handleCardClick(514);
								break;
	                }
                }
            });
            
    		AlertDialog alert2 = builder2.create();
    	    alert2.show();
	     	break;	    	    

	    case 11:
	    	onClickTodaysTripReport();
	    	break;

	    case 12:
	    	// Trip history (12), location (13) and image (15) reports share
	    	// ReportParametersActivity and differ only in the reportType extra.
	    	Bundle tripBundle = new Bundle();
	    	tripBundle.putString("reportType", "TRIP_REPORT");
	    	AndroidAppUtil.launchActivity(this, ReportParametersActivity.class, tripBundle);
	    	break;

	    case 13:
	    	Bundle locBundle = new Bundle();
	    	locBundle.putString("reportType", "LOCATION_REPORT");
	    	AndroidAppUtil.launchActivity(this, ReportParametersActivity.class, locBundle);
	    	break;
	     	
	    case 17:
	    		openWebViewURL (PMLAppCache.getSubscriberConfig(context), "a1051", "s006", "Visits");
	    		break;
	    	
	    case 19: 
    		AndroidAppUtil.launchActivity(this, NewCarrierActivity.class, null);
    	break;
    	
    	case 8: 
			if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {	    		
    			startActivity(new Intent(this, SendSMSActivity.class));
    			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		}
    		break;	
    		
    	case 10:
   			// Subscribers see the native attendance summary. Other users get the web availability
   			// report built from the activity's subscriberData.
   			if (AndroidAppUtil.isSubcriber(subscriberData))   				
   				AndroidAppUtil.launchActivity(this, AttendanceSummaryActivity.class, null);
   			else 
   				openWebViewURL (subscriberData, "a1050", "s1500", "Availability Report");
   			break;
		
	    case 9:
    		openWebViewURL(PMLAppCache.getSubscriberConfig(context), "a1014", "s1190", "Control Panel");
    		break;
	    	  
    	case 14: 
			openWebViewURL (PMLAppCache.getSubscriberConfig(context), "a1013", "s1288", "Distance Report");
    		break;

   		case 16:
			openWebViewURL (PMLAppCache.getSubscriberConfig(context), "a1013", "s1082", "Speed Report");
    		break;
    		
    	case 15: 
			Bundle bundle = new Bundle();
	        bundle.putString("reportType", "CAPTURE_IMAGE_REPORT");
			AndroidAppUtil.launchActivity(this, ReportParametersActivity.class, bundle);
    		break;

	    case 21:
			openWebViewURL (PMLAppCache.getSubscriberConfig(context), "a1038", "s1116", "Geo-fence Report");
    		break;
    		
	    case 20: 
			openWebViewURL (PMLAppCache.getSubscriberConfig(context), "a1021", "s1052", "Sites");
    		break;
	    		    	
    	case 523: 	    		
    		  // Network is checked before choosing the screen code, and facility admins get a
    		  // different fees screen.
    		  if (AndroidAppUtil.isInternetAvailableWithMsg(this)) {
    			  String feesScreenCode = "s1264";
    			  if (AndroidAppUtil.isFacilityAdmin(PMLAppCache.getSubscriberConfig(context)))
    				  feesScreenCode = "s1257";
    			  
       			  openWebViewURL(PMLAppCache.getSubscriberConfig(context), "a1063", 
       					  feesScreenCode, "FEES REPORT");
    		  }
    		  break;

    	case 4: 	    		
	    	if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {
	    		Intent routesIntent = new Intent(this, SubscriptionListActivity.class);
				startActivity(routesIntent);
	    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    	}
    		break;
    		
    	case 524: 
			  AndroidDialogUtil dialogUtil2 =  new AndroidDialogUtil(context);
			  // The answer comes back under MARK_ATTN_REQUEST_CODE. On OK, onActivityResult runs
			  // MarkAttendanceTask if network is available.
			  dialogUtil2.customConfirmationDialog(this, MARK_ATTN_REQUEST_CODE, 
					  "Do you want to mark pickup/drop attendance?", "Yes", "No");		    			
    		break;

    	case 553: 
    			// The OTP is computed locally by AndroidAppUtil.getAuthCode from the person id and
    			// the app password. The dialog uses request code 0, which onActivityResult does
    			// not act on.
    			String authCode = AndroidAppUtil.getAuthCode(PMLAppCache.getSubscriberConfig(this).getSubscriberPersonId(), PMLAppCache.getSubscriberConfig(this).getAppPassword());
    			String otpMsg = authCode + " is OTP for your attendance mark. Share it to driver.";
    			AndroidDialogUtil dialogUtilOtp = new AndroidDialogUtil(context);
    			dialogUtilOtp.customConfirmationDialog(this, 0, otpMsg, getResources().getString(R.string.okString),  
    					null, getResources().getString(R.string.lblOtp4Attendance));    			
    			break;
    	    			    		
    	case 520:
			AlertDialog.Builder tktBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			tktBuilder.setTitle("Ticket Management");
			
			final ArrayList<String> ticketOpts = new ArrayList<String>();
	        ticketOpts.add("Raise Ticket");
			ticketOpts.add("My Tickets");

	        // Ticket choices are matched by label: "My Tickets" goes to 522 and "Raise Ticket" to
	        // the confirmation in 521.
	        tktBuilder.setItems(ticketOpts.toArray(new CharSequence[ticketOpts.size()]), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
		            String opt = ticketOpts.get(item);
		            if (opt.equals("My Tickets")) { 
		                    handleCardClick(522);
		            } else if (opt.equals("Raise Ticket")) { 
		        			handleCardClick(521); 
		            }
	            }
	        });
	        
			AlertDialog tktAlert = tktBuilder.create();
			tktAlert.show();
	        break;

    	case 521:
			// On OK, onActivityResult opens RaiseTicketActivity when network is available.
			AndroidDialogUtil dialogUtil3 =  new AndroidDialogUtil(context);
			int msg = R.string.msgRaiseTktAlert;
			int yes = R.string.yesString;
			int no = R.string.noString;
		    dialogUtil3.customConfirmationDialog(this, REQUEST_CODE_RaiseTicket, msg, yes, no);    			    		
    		break;

    	case 522: 
   		     if (AndroidAppUtil.isInternetAvailableWithMsg(this)) {
		    	  Intent tktIntent = new Intent(this, TicketListActivity.class);
		    	  startActivity(tktIntent);			   
		      }			    					    			
	    	break;
	    		
    	case 504:
			AlertDialog.Builder docBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			docBuilder.setTitle("Document Upload");
			
			final ArrayList<String> options = new ArrayList<String>();
			options.add("Driver Document");
	        options.add("Vehicle Document");
	        options.add("Refresh Driver & Vehicle List");

	        docBuilder.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
		            String selectedOption = options.get(item);
		            if (selectedOption.equals("Driver Document")) { 
		        			handleCardClick(505); 
		            } else if (selectedOption.equals("Vehicle Document")) { 
	                    handleCardClick(506);
		            } else if (selectedOption.equals("Refresh Driver & Vehicle List")) {
		                    handleCardClick(507);
		            }
	            }
	        });
	        
	        			AlertDialog docalert = docBuilder.create();
	        			docalert.show();
	        
			break;
    	case 507: 
    		   // Refreshes the driver and vehicle lists in the background. No network check is
    		   // made here before starting the task.
    		   SyncDriverVehicleTask syncDriverVehicleTask = new SyncDriverVehicleTask(this);
  		   		syncDriverVehicleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		break;
    	case 505:
			if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {	    		
    			Intent drvdoc = new Intent(this, DocumentListDriverActivity.class);
    			startActivity(drvdoc);
    			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		}
    		break;
    	case 506:
    		if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {	    		
    			Intent vehicaldoc = new Intent(this, DocumentListVehicleActivity.class);
    			startActivity(vehicaldoc);
    			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		}
    		break;	

    	case 514:
    		startActivity(new Intent(this, VehicleUsageParamActivity.class));
    		break;
    	
    	case 550:
			Intent meterReadingIntent = new Intent(this, VehicleMeterReadingsListActivity.class);
			startActivity(meterReadingIntent);
			break;

    	case 551:
    		AlertDialog.Builder builderFuel = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        	builderFuel.setTitle("Fuel Slip");
    		String[] fuelOpts = {"Create Fuel Slip", "Fuel Slip List"};
    		
        // The options are a fixed array, so the handler matches by position: 0 creates a slip and
        // 1 lists slips.
        builderFuel.setItems(fuelOpts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int clickpos) {
            	if (clickpos == 0) { 
            		startActivity(new Intent(DashboardActivity.this, FuelSlipCreateActivity.class));
            	} else if (clickpos == 1) { 
            		startActivity(new Intent(DashboardActivity.this, FuelSlipListActivity.class));
            	}
            }
        });
		AlertDialog alertFuelSlip = builderFuel.create();
		alertFuelSlip.show();
			break;

    	case 552:
			if (AndroidAppUtil.isInternetAvailableWithMsg(this)) {
				openWebViewURL (PMLAppCache.getSubscriberConfig(context), 
					"a1089", "s1645", "Fuel Due Report");
			}
			break;

    	case 517: 
    			startActivity(new Intent(this, ProtectVehicleActivity.class));
    			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    			break;
    			
    	case 515:
			AlertDialog.Builder builderCam = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builderCam.setTitle("Camera Options");
	        final ArrayList<String> optionsCam = new ArrayList<String>();
	        optionsCam.add("Register Camera");
	        optionsCam.add("Live Streaming");
	        
	        final ArrayList<String> optionListCam = optionsCam;
	        builderCam.setItems(optionsCam.toArray(new CharSequence[optionListCam.size()]), new DialogInterface.OnClickListener() {
	            
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
		            String opt = optionListCam.get(item);
		            switch (opt) {
		            case "Register Camera":  
		        			handleCardClick(518); 
		        			break;
		        	case "Live Streaming":  
		        			handleCardClick(519); 
		        			break;
		            }
	            }
	        });
	        
    		AlertDialog alertOpt = builderCam.create();
    	    alertOpt.show();        	
	        break;
	    
        case 516:
        	// Flips anti-theft mode between "Y" and "N". setLayout then adds or removes the
        	// full-width anti-theft card, and count moves with it.
        	if ("Y".equalsIgnoreCase(PMLAppCache.getAppState(context).getAntiTheftMode())) {
        		new AppService(context).updateAntiTheftMode("N");
        		AndroidToastUtil.showToast(this, "Vehicle anti theft mode is disabled");
        	} else {
        		new AppService(context).updateAntiTheftMode("Y");
        		AndroidToastUtil.showToast(this, "Vehicle anti theft mode is enabled");
        	}
        	
        	setLayout();
    		break;
			
    	case 518:
    			startActivity(new Intent(this, RegisterCameraActivity.class));
    			
    			break;
			
    	case 519: 
    			startActivity(new Intent(this, LiveStreamingActivity.class));
    			break;			
    	}
	}
	
	/**
	 * Asks for trips from 00:01:00 today up to now for active vehicles, and only with network.
	 * MILLISECOND is not reset, so at 14:30:12.345 fromDate becomes 00:01:00.345 today.
	 */
	private void onClickTodaysTripReport() {
		if (AndroidAppUtil.isInternetAvailableWithMsg(context)) {

	    	Calendar cal = Calendar.getInstance(); 
	    	cal.set(Calendar.HOUR_OF_DAY, 0);
	    	cal.set(Calendar.MINUTE, 1);
	    	cal.set(Calendar.SECOND, 00);
	    	long fromDate = cal.getTimeInMillis();
	    	cal = Calendar.getInstance(); 
	        long toDate = cal.getTimeInMillis();
	    	
	        InitialiseTripReportTask tripHistoryParamTask = new InitialiseTripReportTask(this, fromDate, toDate, 
	        		String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE), null);
	        tripHistoryParamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 	
		}

	}
	
    /**
     * Opens an authenticated web screen. Without network it shows a toast and stops. Otherwise it
     * builds the URL from the module and screen codes, appends the login id and then &_auth=Y, and
     * posts the password as the MEMBER_PWD form field. If subscriberData is null, nothing opens
     * and no message is shown. The single-argument URLEncoder.encode and getBytes both use the
     * platform default charset.
     */
    private final void openWebViewURL(AppGenericData subscriberData, String moduleCode, 
    												String screenCode, String docTitle) {
        
		if (!AndroidAppUtil.isInternetAvailable(context)){
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(context, R.string.internetNotAvailable));
			return;
		}
		
		if (subscriberData != null){
			String subUrl = AndroidAppUtil.getWebURL(context, moduleCode, screenCode);
			subUrl = subUrl + "&MEMBER_LGN_ID=" + subscriberData.getAppLoginId();
			String authUrl = subUrl + "&_auth=Y";
			
			Intent intent = new Intent(this, WebViewActivity.class);
     	    intent.putExtra("url", authUrl);
     	    intent.putExtra("postData", ("MEMBER_PWD=" + URLEncoder.encode(subscriberData.getAppPassword())).getBytes());
     	    intent.putExtra("header", docTitle);
     	    startActivity(intent);
		}
	}
    
    /**
     * Same steps as the four-argument openWebViewURL, but it adds personType=ONF after the auth
     * flag and opens ImageChooserWebViewActivity.
     */
    private final void openImageChooserWebViewURL(AppGenericData subscriberData, String moduleCode,
												String screenCode, String docTitle) {

        if (!AndroidAppUtil.isInternetAvailable(context)){
            AndroidAppUtil.showToast(context, AndroidAppUtil.getString(context, R.string.internetNotAvailable));
            return;
        }

        if (subscriberData != null){
            String subUrl = AndroidAppUtil.getWebURL(context, moduleCode, screenCode);
            subUrl = subUrl + "&MEMBER_LGN_ID=" + subscriberData.getAppLoginId();
            String authUrl = subUrl + "&_auth=Y&personType=ONF";

            Intent intent = new Intent(this, ImageChooserWebViewActivity.class);
            intent.putExtra("url", authUrl);
            intent.putExtra("postData", ("MEMBER_PWD=" + URLEncoder.encode(subscriberData.getAppPassword())).getBytes());
            intent.putExtra("header", docTitle);
            startActivity(intent);
        }
    }

    /**
     * Here &_auth=Y comes right after the base URL, before the optional objectType and the login
     * id; a blank or null objectType is left out. Example: "VHL" gives
     * base&_auth=Y&objectType=VHL&MEMBER_LGN_ID=<login id>.
     */
    private final void openWebViewURL(AppGenericData subscriberData,  String moduleCode, 
    			String screenCode, String docTitle, String objectType) {
        
		if (!AndroidAppUtil.isInternetAvailable(context)){
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(context, R.string.internetNotAvailable));
			return;
		}
		
		if (subscriberData != null){
			String subUrl = AndroidAppUtil.getWebURL(context, moduleCode, screenCode) + "&_auth=Y";
			if (AppUtil.isNotBlank(objectType))
				subUrl = subUrl +  "&objectType=" + objectType;
			subUrl = subUrl + "&MEMBER_LGN_ID=" + subscriberData.getAppLoginId();
			
			Intent intent = new Intent(this, WebViewActivity.class);
     	    intent.putExtra("url", subUrl);
     	    intent.putExtra("postData", ("MEMBER_PWD=" + URLEncoder.encode(subscriberData.getAppPassword())).getBytes());
     	    intent.putExtra("header", docTitle);
     	    startActivity(intent);
		}
	}
    
    /**
     * Opens a plain page with only a title, without posting any login data. The network check
     * matches that of the credentialed variants.
     */
    private void openUrl(String header, String url) {
		if (!AndroidAppUtil.isInternetAvailable(context)){
			AndroidAppUtil.showToast(context, AndroidAppUtil.getString(context, R.string.internetNotAvailable));
			return;
		}
		
    	Intent intent = new Intent(this, WebViewActivity.class);
 	    intent.putExtra("url", url);
 	    intent.putExtra("header", header);
 	    startActivity(intent);
    }
    
    /**
     * Exit needs two presses within 2 seconds. The first press posts a reset to false after 2000
     * ms, shows a toast, and sets the flag to true. A second press before the reset reaches
     * super.onBackPressed; after the reset, the next press counts as a first press again.
     */
    @Override
    public void onBackPressed() {
    	if (onBackPress) {
    		super.onBackPressed();
    	} else {
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	        	@Override
	            public void run() {
	            	onBackPress = false;
	            }
	        }, 2000);
	        AndroidToastUtil.showToastShort(getApplicationContext(), "Press again to exit iSpot4u.");      
	    }
	    
    	onBackPress = true;
    }

	/**
	 * Background job that prunes old location rows, sends the server the latest known location id
	 * per carrier, and stores the sync result in locResult. When a refresh is flagged or the
	 * installed version is newer, it also runs a full re-authentication. status becomes 1 after
	 * the sync and 2 on any error. onPostExecute turns locResult into showLiveLocAvailable and
	 * rebuilds the grid.
	 */
	public class GetLastLocationTask extends PMLCommonTask{
	
		/**
		 * Result of syncLastLocationForSubDetails. It stays false if anything before or during
		 * that call throws.
		 */
		boolean locResult = false;
		
		public GetLastLocationTask(AppCompatActivity ctxt, boolean showDialog) {
			super(ctxt, showDialog);
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			SubscriberLocationService subLocService = new SubscriberLocationService(appContext);
			subLocService.deleteOlderData();
			try {
				SubscriberLocationService service = new SubscriberLocationService (actContext);
				ArrayList<LocationExtnData> lastUnreadDataForVhl = service.getLastLocDataForCarriers(); 
				HashMap<Integer, Long> lastLocDataMap = new HashMap<Integer, Long>();
				// Maps each carrier id to the server location id of its stored last location. If a
				// carrier appears twice, the later entry wins.
				for (int ix1=0; ix1<lastUnreadDataForVhl.size(); ix1++) {
					LocationExtnData locExtn = lastUnreadDataForVhl.get(ix1);
					lastLocDataMap.put(locExtn.getCarrierId(), locExtn.getServerLocationId());
				}
				String activeCheckUpdateFlag = "N";

				long lastActiveUpdateTime = SharedPreferenceUtil.getLong(actContext, "lstActiveDate");
				long currentTime = new Date().getTime();
				
				long activeDiff = currentTime - lastActiveUpdateTime;
				long checkInterval = AndroidAppUtil.getTime(12, UNIT_HR);  // 12 hour interval for active date
				// The active-date check is requested when no time has been stored yet (0) or when
				// more than 12 hours have passed. Example: a time stored 13 hours ago gives "Y",
				// and one stored 5 hours ago gives "N".
				if (lastActiveUpdateTime == 0 || activeDiff > checkInterval) {
					activeCheckUpdateFlag = "Y";
				}					
				locResult = new SubscriberLocationService (actContext).syncLastLocationForSubDetails(lastLocDataMap, activeCheckUpdateFlag);
				status = 1;
				
				// The timestamp is saved only after the sync call returns, so a sync that throws
				// asks for the active check again on the next run.
				if ("Y".equals(activeCheckUpdateFlag)) {
					SharedPreferenceUtil.putLong(actContext, "lstActiveDate", new Date().getTime());
				}

				// A refresh-required status of 1, or a stored version code lower than the
				// installed one, triggers a full re-authentication with the cached login id and
				// password. Both markers are then reset so it runs once. An error here sets status
				// to 2 even though the sync already succeeded.
				if (PMLAppCache.getAppState(actContext).getRefreshRequiredStatus() == 1.0 || 
						PMLAppCache.getAppState(appContext).getCurrentAppVersionCode() < AndroidAppUtil.getAppVersionCode(appContext)) {
					AppGenericData config = PMLAppCache.getSubscriberConfig(DashboardActivity.this.context);
					
					String pushId = config.getXmppLoginId();
					// A blank push login id is passed on as an empty string.
					if (AppUtil.isBlank(pushId)) pushId = "";
					new AppRefreshService(actContext, false, "SUB", false).fullAuthenticationinSyncMode (
							DashboardActivity.this.context.getApplicationContext(), config.getAppLoginId(), config.getAppPassword(), "SUB", pushId);
					new AppService(DashboardActivity.this.context).updateRefreshRequiredStatus(0);
					new AppService(DashboardActivity.this.context).updateAppVersionCode(AndroidAppUtil.getAppVersionCode(DashboardActivity.this.context));
				}

			} catch (Throwable e) {
				status = 2;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// When the activity is finishing, no state is changed and the grid is not rebuilt.
				if (! actContext.isFinishing()) {
					// Live location requires both a successful sync and a subscriber config;
					// admins never get the card.
					showLiveLocAvailable = locResult && AndroidAppUtil.isSubcriber(PMLAppCache.getSubscriberConfig(actContext));
					DashboardActivity.this.setLayout();
					
					// The extra is removed before forwarding, so later runs of this task, such as
					// from onResume, do not open live tracking again. Intents relaunched from
					// recents are ignored, and all of the dashboard intent's extras are passed on
					// to live tracking.
					if ( DashboardActivity.this.getIntent().getBooleanExtra("nav2LtfromNotif", false) && !AndroidAppUtil.wasLaunchedFromRecents(DashboardActivity.this.getIntent())) {
						DashboardActivity.this.getIntent().removeExtra("nav2LtfromNotif");
						
						Intent intent = new Intent (DashboardActivity.this.context, LiveTrackingActivity.class);
						intent.putExtras(DashboardActivity.this.getIntent());
						DashboardActivity.this.startActivity(intent);

						DashboardActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			} catch (Throwable e) {}
		}
	}	
	
    /**
     * Binds the card list into the grid. Position 0 is the header, positions 1 to count-1 are the
     * full-width live-location and anti-theft cards, and the rest are normal cards. The special
     * view types sit just above Integer.MIN_VALUE, so they cannot clash with type 0, which normal
     * cards get from super.getItemViewType. Because it reads count, showLiveLocAvailable and the
     * organization flags from the activity, a rebuild through setLayout is needed after any of
     * them changes.
     */
    class DashboardAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = Integer.MIN_VALUE;
        private static final int TYPE_LIVE_LOC_CARD = Integer.MIN_VALUE + 1;
        private static final int TYPE_THEFT_CARD = Integer.MIN_VALUE + 2;
        private ArrayList<CardData> cardList;
        
        private Context mContext;
        DashboardAdapter(Context mContext, ArrayList<CardData> cardList) {
            this.mContext = mContext;
            this.cardList = cardList;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with count 3 and live location, position 1 is the live card and position 2
            // the theft card. With count 2 and no live location, position 1 is the theft card.
            if (position == 0) {
                return TYPE_HEADER;
            } else if(position < count) {
                return (position == 1 && showLiveLocAvailable) ? TYPE_LIVE_LOC_CARD : TYPE_THEFT_CARD;
            } else
            	return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both status cards use LocViewHolder with different layouts, so each layout must
            // contain the view ids that LocViewHolder looks up.
            if (viewType == TYPE_HEADER) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.dashboard_card_header_view, parent, false);
                return new HeaderViewHolder(headerView);
            } else if (viewType == TYPE_LIVE_LOC_CARD && showLiveLocAvailable) {
                View cardView = LayoutInflater.from(parent.getContext()).inflate(
                		R.layout.dashboard_card_loc, parent, false);
                return new LocViewHolder(cardView);
            } else if (viewType == TYPE_THEFT_CARD) {
                View cardView = LayoutInflater.from(parent.getContext()).inflate(
                		R.layout.dashboard_card_theftmode, parent, false);
                return new LocViewHolder(cardView);
            } else {
                View cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.dashboard_card_view, parent, false);
                return new CardViewHolder(cardView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Generic fleet is checked first, so a generic fleet user gets the vehicle image with
            // the shorter message whatever the organization type. Other types keep pin1 with the
            // shorter message. setAnimation(null) clears any earlier animation on a recycled view
            // before the blink starts.
            if (position == 1 && showLiveLocAvailable) {
            	int imgRes = R.drawable.pin1;
				String msg = "Trip is active & Live Location is available.";
            	if (isGenericFleet) {
            		imgRes = R.drawable.veh;
            		msg = "Live Location is available.";
            	} else if (isSchool) {
                	imgRes = R.drawable.veh;
            	} else if (isOffice) {
                	imgRes = R.drawable.car;
            	} else {
            		msg = "Live Location is available.";
            	}
                ((LocViewHolder) holder).imgViewLocAvailable.setImageResource(imgRes);
                ((LocViewHolder) holder).imgViewLocAvailable.setAnimation(null);
                ((LocViewHolder) holder).imgViewLocAvailable.startAnimation(AndroidAppUtil.getBlinkAnimation());
                
                ((LocViewHolder) holder).txtViewLocAvailable.setText(msg);
                
                ((LocViewHolder) holder).cLocViewDashboard.setTag(cardList.get(position).getCardId());
                ((LocViewHolder) holder).cLocViewDashboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleCardClick((int) view.getTag());
                    }
                });
                
            } else if ((position == 1 && count ==2) || 
            		(position == 2 && count ==3)) {
            	// The anti-theft card sits at position 1 when it is the only status card (count 2
            	// without live location) and at position 2 when both are shown. The
            	// count-2-with-live-location case is already taken by the branch above. Its click
            	// always sends 516, which toggles the mode.
            	int imgRes = R.drawable.pin1;
            	if (isSchool) {
            		imgRes = R.drawable.veh_red;
            	} else if (isOffice) {
            		imgRes = R.drawable.car_red;
            	}
                ((LocViewHolder) holder).imgViewLocAvailable.setImageResource(imgRes);
                ((LocViewHolder) holder).imgViewLocAvailable.setAnimation(null);
                ((LocViewHolder) holder).imgViewLocAvailable.startAnimation(AndroidAppUtil.getBlinkAnimation());

                ((LocViewHolder) holder).txtViewLocAvailable.setText("Vehicle anti theft mode is active");

                ((LocViewHolder) holder).cLocViewDashboard.setTag(cardList.get(position).getCardId());
                ((LocViewHolder) holder).cLocViewDashboard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleCardClick(516);
                    }
                });
                
            } else if (position > 0) {
            	((CardViewHolder)holder).mImage.setImageResource(cardList.get(position).getImageSrc());
                ((CardViewHolder)holder).mTitle.setText(cardList.get(position).getmTitle());
                ((CardViewHolder)holder).cardView.setTag(cardList.get(position).getCardId());
                ((CardViewHolder)holder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The card id travels as the view tag, so a recycled holder always reports
                        // the id of the card it currently shows.
                        handleCardClick((int) view.getTag());
                    }
                });
            } 
        }

        @Override
        public int getItemCount() {
            // The count includes the header entry at position 0 and any status entries.
            return cardList.size();
        }
    }

    /**
     * Holder for the header row. It carries no bound data, since onBindViewHolder does nothing for
     * position 0.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the image, title and clickable card of a normal grid card, inflated from
     * dashboard_card_view.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mTitle;
        CardView cardView;
        CardViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.mImage);
            mTitle = (TextView) view.findViewById(R.id.mTitle);
            cardView = (CardView) view.findViewById(R.id.cViewDashboard);
        }
    }

    /**
     * Shared by the live-location and anti-theft cards; both of their layouts must contain the
     * three ids looked up here.
     */
    class LocViewHolder extends RecyclerView.ViewHolder {
        ImageView imgViewLocAvailable;
        TextView txtViewLocAvailable;
        CardView cLocViewDashboard;
        LocViewHolder(View view) {
            super(view);
            imgViewLocAvailable = (ImageView) view.findViewById(R.id.imgViewLocAvailable);
            txtViewLocAvailable = (TextView) view.findViewById(R.id.txtViewLocAvailable);
            cLocViewDashboard = (CardView) view.findViewById(R.id.cLocViewDashboard);
        }
    }

	/**
	 * Handles dialog answers and image picking by request code; any error is swallowed. On
	 * RESULT_OK each code runs its follow-up action. On RESULT_CANCELED only the forced upgrade
	 * matters, and it closes the dashboard. RESULT_FIRST_USER on the remove-image code deletes the
	 * cached profile image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == RESULT_OK) {
				if (requestCode == FORCE_UPGRADE_APP_REQUEST_CODE) {
					AndroidAppUtil.gotoAppPlaystore(this);
					finish();
				} else if (requestCode == SELECT_PROFILE_IMAGE) {
					// The picker was told in openImagePicker to write to this same p<personId>.jpg
					// path, so the image is read back from there.
					File serverFile = AndroidAppUtil.getServerFile(context, "p" + subscriberData.getSubscriberPersonId()+".jpg");
					if (serverFile.exists()) {
						ImageView imageView = (ImageView) findViewById(R.id.profile_image);
						imageView.setImageBitmap(BitmapFactory.decodeFile(serverFile.getAbsolutePath()));
					}
				} else if (requestCode == SELECT_REMOVE_PROFILE_IMAGE) {
					// Choosing to change the image on the remove-image dialog goes on to the
					// picker.
					openImagePicker();
				} else if (requestCode == APP_SETTINGS_APP_REQUEST_CODE) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.parse("package:" + getPackageName());
					intent.setData(uri);
					startActivity(intent);
				} else if (requestCode == GPS_SETTINGS_APP_REQUEST_CODE) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				} else if (requestCode == MARK_ATTN_REQUEST_CODE) {
					if (AndroidAppUtil.isInternetAvailableWithMsg(this)) {    	
				 		MarkAttendanceTask addAttendanceTask = new MarkAttendanceTask(this);
				 		addAttendanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				 	} 

				} else if (requestCode == REQUEST_CODE_RaiseTicket) {
		        	if (AndroidAppUtil.isInternetAvailableWithMsg(this)) {	    		
    	    			Intent tktIntent = new Intent(this, RaiseTicketActivity.class);
    	    			startActivity(tktIntent);
    	    		}
				}

			} else if (resultCode == RESULT_CANCELED) {
				  if (requestCode == FORCE_UPGRADE_APP_REQUEST_CODE) {
					finish();
				}
			} else if (resultCode == RESULT_FIRST_USER) {
				  if (requestCode == SELECT_REMOVE_PROFILE_IMAGE) {
					// Deletes the cached image if present, then clears the view and shows the
					// add_img placeholder as its background.
					File serverFile = AndroidAppUtil.getServerFile(context, "p" + subscriberData.getSubscriberPersonId()+".jpg");
					if (serverFile.exists()) {
						serverFile.delete();
					}
					
					((ImageView) findViewById(R.id.profile_image)).setImageResource(android.R.color.transparent);
					((ImageView) findViewById(R.id.profile_image)).setBackgroundResource(android.R.color.transparent);
					((ImageView) findViewById(R.id.profile_image)).setBackgroundResource(R.drawable.add_img);
				}
			}
		} catch(Throwable th) {}		
	}
	
	/**
	 * Shows the cached profile image when the file exists. A tap opens the profile only when the
	 * user has no group subscription and detail view is on, the same condition the Settings menu
	 * uses for "My Profile".
	 */
	public void initializeProfileImage() {
		final ImageView imageView = (ImageView) findViewById(R.id.profile_image);
		File serverFile = AndroidAppUtil.getServerFile(context, "p" + subscriberData.getSubscriberPersonId()+".jpg");
		if (serverFile.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(serverFile.getAbsolutePath()));
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!"Y".equals(subscriberData.getGroupSub()) && AndroidAppUtil.isDetailView(context)) {
					startActivity(new Intent (DashboardActivity.this, SubscriberProfileActivity.class));
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				
			}
		});
    }
	
	/**
	 * Builds a file URI for imageName plus ".jpg" at the location AndroidAppUtil.getServerFile
	 * resolves. The image picker writes its output there.
	 */
	private Uri getTempUri(String imageName) {
		return Uri.fromFile(AndroidAppUtil.getServerFile(context, imageName + ".jpg"));
	}

	/**
	 * Starts an image pick through a chooser, with crop extras that a picker may read, and asks
	 * for JPEG output written to p<personId>.jpg. The result arrives under SELECT_PROFILE_IMAGE.
	 */
	public void openImagePicker () {		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri("p" + subscriberData.getSubscriberPersonId()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(Intent.createChooser(intent, "Select Profile Picture"), SELECT_PROFILE_IMAGE);
	}
	
	/**
	 * Only request code 3 is handled. If the first permission is granted, ProtectVehicleActivity
	 * opens. An empty or denied result requests SEND_SMS again under code 3 on API level 23 and
	 * above, where runtime permission requests exist.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		switch (requestCode) {

		case 3: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivity(new Intent(this, ProtectVehicleActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(new String[] { Manifest.permission.SEND_SMS }, 3);
				}
			}
		}
		}
	}
	
}
