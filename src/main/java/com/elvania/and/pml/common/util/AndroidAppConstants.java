/*
 * Shared constants for the app: alert type codes and titles, request codes for
 * startActivityForResult, notification ids, broadcast action strings, millisecond time units,
 * server URL parts and short status and profile codes. Fields declared in an interface are
 * implicitly public static final, so every value here is a compile-time constant.
 * CustomAlertDialog and CustomConfirmationDialog implement the interface and can use the names
 * unqualified, while other classes qualify them with the interface name. Callers compare these
 * codes by equality, so the values within one group must stay distinct.
 */
package com.elvania.and.pml.common.util;

public interface AndroidAppConstants {
	
    final String PACKAGE_NAME           		= "com.elvania.pml.user.ui"; 
	
	/**
	 * Type codes sent as the "type" extra to CustomAlertDialog. It matches them ignoring case, so
	 * "er" also selects the error title, and an unmatched code leaves the layout's own title text
	 * in place.
	 */
	final String ERROR_ALERT_DIALOG           	= "ER"; 
	final String WARNING_ALERT_DIALOG         	= "WA"; 
	final String INFO_ALERT_DIALOG              = "IN"; 
	final String DEFAULT_ALERT_DIALOG			= "DE";
	
	/**
	 * Titles that CustomAlertDialog picks from the type code. CustomConfirmationDialog uses the
	 * confirmation title whenever a cancel label is supplied, and falls back to the error title
	 * when neither a cancel label nor a title is given.
	 */
	final String STR_INFO_ALERT            		= "Information!!"; 
	final String STR_ERROR_ALERT           		= "Error!!"; 
	final String STR_WARNING_ALERT         		= "Warning!!"; 
	final String STR_CONFIRMATION_ALERT         = "Confirmation!!";

    final String INTENT_ACTION_AppDataSyncService   = "appDataSync";
    /**
     * The action string and request code appear together, so whatever sends the intent and
     * whatever handles its result must both use this pair.
     */
    final int REQUEST_CODE_AppDataSyncService       = 1001;
    
    /**
     * Short format tags for image compression; compare against these constants rather than
     * retyping the literals.
     */
    final String IMAGE_COMPRESSION_TYPE_JPEG		= "JPG";
    final String IMAGE_COMPRESSION_TYPE_PNG			= "PNG";
    
    final int REQCODE_Ringtone							=	1;
    
    final String DISTANCE_REPORT          	    	= "DISTANCE_REPORT";
    final String LOCATION_REPORT          	    	= "LOCATION_REPORT";
    final String TRIP_REPORT          	    		= "TRIP_REPORT";
    final String LIVE_PHOTO_REPORT          	    = "LIVE_PHOTO_REPORT";  
    final String CAPTURE_IMAGE_REPORT	        	= "CAPTURE_IMAGE_REPORT";
    final String SPEED_UNIT_KMPerHR  					= "KMHR";
    final String SPEED_UNIT_MilesPerHR   				= "MPH";
    
    /**
     * Unicode escape for the rupee sign followed by a space, so that an amount can be appended
     * directly, as in RUPEES_SIGN + "250".
     */
    public final static String RUPEES_SIGN = "\u20B9"+" ";

    public final static String SUBAPPVIEW_LiveTrackingView = "LIVT";
    public final static String SUBAPPVIEW_DetailView = "DETL";

    /**
     * The leading zero makes these octal literals. 01 and 02 still equal 1 and 2, but a value
     * written as 08 would not compile.
     */
    public final static int SUCCESS_CODE = 01;
    public final static int ERROR_CODE = 02;

	public final static String SERVER_CONTEXT = "PinMyLocator";
    
	public final static String LOGIN_URL_SERVER_1_NORMAL = "https://app-server.example:8080";
	public final static String LOGIN_URL_SERVER_1 = "https://app-server.example:8443";
    
	/**
	 * Each part ends in "&" or "?", so query parameters can be appended straight after it without
	 * adding a separator.
	 */
	public final static String URLPART_WebRequests = "pages/web/Web.jsp?_src=App&";
	public final static String URLPART_RequestProcessor = "AppRequestProcessor?";


	public final static long CLIENT_FOLDER_MAXSIZE = 2048000000L; //2GB
	/**
	 * Written as an int literal and widened to long, which works only because 1,024,000,000 is
	 * below Integer.MAX_VALUE. A larger size would need the L suffix used on the line above.
	 */
	public final static long VIDEO_FOLDER_MINSIZE = 1024000000; //1GB
	
	
	/**
	 * Request codes passed to startActivityForResult. An activity's onActivityResult tells its
	 * dialogs apart only by these numbers, so a new code must not reuse a value that the same
	 * activity already handles.
	 */
	public final static int REQUEST_CODE_MARK_ABSENT = 32;
	public final static int REQUEST_CODE_MARK_NO_PICKUP = 33;
	public final static int REQUEST_CODE_MARK_NO_DROP = 34;
	public final static int REQUEST_CODE_RaiseTicket = 51;

	/**
	 * Direction of a seek bar change: none, up or down.
	 */
	public final static int SEEKBAR_None = 0;
	public final static int SEEKBAR_Increment = 1;
	public final static int SEEKBAR_Decrement = 2;

	/**
	 * Kinds of data that can be queued for sync, told apart by number.
	 */
	public final static int SYNC_DATA_MeterReading = 1;
	public final static int SYNC_DATA_VehicleDriverInfo = 2;
	public final static int SYNC_DATA_FuelSlip = 3;

	public final static int WEB_VIEW_CLOSE_REQUEST_CODE = 5;
	/**
	 * Notification ids. Posting a new notification with an id that is already showing replaces the
	 * old one rather than adding a second.
	 */
	public final static int NOTIFICATION_ID_SUBSCRIBER_PICKUP_DROP_REMINDER = 1000;
	public final static int NOTIFICATION_ID_EMERGENCY = 1001;
	
	public static final String BROADCAST_UPDATE_LIVE_LOCATION = "update_live_location";
	
	public final static int NOTIFICATION_ID_SUCCESS = 1005;
	public final static int NOTIFICATION_ID_APP_UPDATE = 1010;
	public final static int NOTIFICATION_ID_IGNITION_ALERT = 1011;
    public final static int NOTIFICATION_ID_TICKET = 1012;
    public final static int NOTIFICATION_ID_MESSAGE = 1013;

	public final static int RESTART_PICKUP_DROP_REQUEST_CODE = 11;
	public final static int LOGOUT_REQUEST_CODE = 12;
	public final static int EMERGENCY_REQUEST_CODE = 10;
	public final static int GOTO_HELP_ACTIVITY_REQUEST_CODE = 24;
	public final static int DISTANCE_REPORT_ACTIVITY_CODE = 25;
	public final static int DEL_ALL_NOTIF_MSGS_REQUEST_CODE = 26;
	public final static int NOTIF_SOUND_SETTING_REQUEST_CODE = 27;
	public final static int DELETE_ABSENTEE_REQUEST_CODE = 49;
    public final static int MARK_ATTN_REQUEST_CODE = 50;

	public final static int NEVIGATE_TO_LIVE_TRACKING_REQUEST_CODE = 28;
	public final static int APP_REFRESH_REQUEST_CODE = 7;
	public final static int CARRIER_ADDRESS_REQUEST_CODE = 8;
	public final static int SUB_ATTENDANCE_REQUEST_CODE = 30;
	public final static int SUBSCRIPTION_UPDATE_REQUEST_CODE = 42;
	public final static int FILE_CHOOSER_REQUEST_CODE = 43;
	public final static int TAKE_PHOTO_REQUEST_CODE = 44;
	public final static int TAKE_FROM_GALLERY_REQUEST_CODE = 45;
	public final static int UPDATE_TICKET_REQUEST_CODE = 46;
	public final static int APP_SETTINGS_APP_REQUEST_CODE = 47;
	public final static int GPS_SETTINGS_APP_REQUEST_CODE = 48;
	public final static int SELECT_PROFILE_IMAGE = 40;
	public final static int SELECT_REMOVE_PROFILE_IMAGE = 41;
	
	public final static int FORCE_UPGRADE_APP_REQUEST_CODE = 38;
    public final static int GOTO_REPORT_REQUEST_CODE = 39; 

    /**
     * Milliseconds per unit, held as int. A product with an int count overflows beyond
     * Integer.MAX_VALUE (2,147,483,647); for example 25 * UNIT_DAY is 2,160,000,000, so widen to
     * long before multiplying large counts.
     */
    public final static int UNIT_DAY = 86400000; //24*60*60*1000;
    public final static int UNIT_HR = 3600000; //60*60*1000;
    public final static int UNIT_MIN = 60000;//60*1000;
    public final static int UNIT_SECOND = 1000;
    
    
    /**
     * Connection states numbered in the order they occur, from 1 (not connected) to 3 (connected).
     */
    public final static int WS_CONNECTION_STATUS_NotConnected = 1;
    public final static int WS_CONNECTION_STATUS_Connecting = 2;
    public final static int WS_CONNECTION_STATUS_Connected = 3;

    /**
     * Broadcast intent actions. The sender and the receiver's filter must use the same string
     * exactly, so always refer to these constants.
     */
    public static final String ACTION_CONNECT = "ispot4u.action.CONNECT";
    public static final String ACTION_DISCONNECT = "ispot4u.action.DISCONNECT";
    public static final String ACTION_TOGGLE = "ispot4u.action.TOGGLE";
    public static final String ACTION_XMPP_CONNECTION_CHANGED = "ispot4u.action.XMPP_CONNECTION_CHANGED";
    public static final String ACTION_NETWORK_STATUS_CHANGED = "ispot4u.action.NETWORK_STATUS_CHANGED";
    public static final String ACTION_OTP_RECEIVED = "ispot4u.action.OTP_RECEIVED";
    public static final String ACTION_XMPP_MESSAGE_RECEIVED = "ispot4u.action.XMPP_MESSAGE_RECEIVED";
    public static final String XMPP_MSG_RECEIVED_INTENT = "XMPP_MSG_RECEIVED_INTENT";
    /**
     * Used as the title for the DEFAULT alert type and also as the Android log tag in
     * AppLoggingUtility, so changing it affects both.
     */
    public static final String DIALOGBOX_CAPTION = "iSpot4u!!"; 
    public static final String ACTION_MeterReadingSynced= "mrSynced";
    
    /**
     * SimpleDateFormat pattern: two-digit day, month, four-digit year, then 24-hour hours and
     * minutes.
     */
    public static final String DEFAULT_DATE_FORMAT= "dd/MM/yyyy HH:mm";

    public static final String XMPP_MSG_STATUS_INTENT = "XMPP_MSG_STATUS_INTENT";
    /**
     * The subscriber app package has the same value as PACKAGE_NAME above.
     */
    public static final String PACKAGE_NAME_SUBSCRIBER_APP = "com.elvania.pml.user.ui"; 
    public static final String PACKAGE_NAME_CARRIER_APP = "com.elvania.pml.ca"; 
    

    public final static String SERVER_MACHINE_NAME = "@xmpp-host.example/Smack"; 
    
    /**
     * One-letter codes for document profiles (driver, vehicle, attendant) and for GPS status
     * (disabled, fused). "D" appears in both groups, so compare a code only against members of its
     * own group.
     */
    public final static String DOC_PROFILE_DRIVER = "D";
    public final static String DOC_PROFILE_VEHICLE = "V";
    public final static String DOC_PROFILE_ATTENDANT = "A";
    
    public final static String GPS_STATUS_DISABLED = "D";
    public final static String GPS_STATUS_FUSED = "F";
    public static final String ELVANIA_CONTACT_ONE = "5550100001";
    public static final String ELVANIA_CONTACT_TWO = "5550100002";
    
    /**
     * Number of days of location data to sync, as a plain count rather than milliseconds; multiply
     * by UNIT_DAY to get a duration.
     */
    public final static int LOCATION_DATA_SYNC_DURATION_IN_DAYS = 3;
}
