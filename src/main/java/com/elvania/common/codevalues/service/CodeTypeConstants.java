/*
 * Holds the int identifiers of code types for code values from the server as compile-time
 * constants. Virtual types form one negative block, general types form a positive range, and 0 is
 * used by two names. The fields are static final primitives, so callers inline their values and
 * can use them as switch case labels. Changing a value therefore takes effect only once the
 * classes that use it are recompiled. Apart from the shared 0, no value repeats. Positive values
 * are not declared in numeric order, so look a type up by its value rather than by where it sits
 * in the file.
 */
package com.elvania.common.codevalues.service;

/**
 * Constants identifying the code types of code values from the server.
 * Negative values are virtual code types.
 */
public class CodeTypeConstants {
	
	/**
	 * Holds 0, the same value as MATERIAL_CODES below. An int code type of 0 is equal to both
	 * constants, so comparing against them cannot tell the two apart.
	 */
	public final static int COMPANY_CODES = 0;
	public final static int MATERIAL_CODES = 0;

	/*----- Virtual Code Type Values Start ---------------*/
	public final static int TERM_CODES = -10000;
	/**
	 * Each virtual value is one below the one before it. The block runs from -10000 at TERM_CODES
	 * to -10072 at TRIP_LIST_COL_CANCEL_TRIP, with no gaps or repeats, so the lowest value in use
	 * is the last one in the block.
	 */
	public final static int ORGANIZATION_CODES = -10001;
	public final static int FACILITY_CODES = -10002;
	public final static int VEHICCLE_CODES_ACTIVE = -10003;
	public final static int DEVICES_CODES = -10004;
	public final static int PERSON_CODES_ONFLD_ACTIVE = -10005;
	public final static int PERSON_CODES_ONFLD4Subscribers = -10006;
	public final static int PERSON_CODES_SUBSC = -10007;
	public final static int CARRIER_CODES = -10008;
	public final static int CARRIER_CODES4Subscriber = -10009;
	public final static int DEVICEAUDIT_CODES = -10010;
	public final static int VEHICLE_CODES4Subscriber = -10011;
	public final static int ROUTE_POINT_CODES = -10012;
	public final static int DIVISIONS_4FACILITY = -10013;
	public final static int TEACHERS_4FACILITY = -10014;
	public final static int CARRIER_CODES_DETAILS = -10015;
	public final static int ROUTE_CODES = -10016;
	public final static int ROUTE_CODES4Subscriber = -10017;
	public final static int PERSON_CODES_CAR4Activation = -10018;
	public final static int PERSON_CODES_SUB4Activation = -10019;
	public final static int PERSONEXT_CODES_4Person = -10020;
	public final static int CUSTOMER_CODES = -10021;
	public final static int POINT_CODES4Pickup = -10022;
	public final static int POINT_CODES4Site= -10023;
	public final static int POINT_CODES4Geofence = -10024;
	public final static int DEVICES_CODES4Subscriber = -10025;
	public final static int ROUTE_POINT_CODESWithOnlyPointInfo = -10026;
	public final static int BOOKED_EMPLOYEES = -10027;
	public final static int CARRIER_CODES_DETAILS_WO_LOGIN = -10028;
	public final static int BATCHTAG_CODES = -10029;
	public final static int CARRIER_USER_CODES = -10030;
	public final static int BATCHTAG_CODES_REGULAR = -10031;
	public final static int VISITNG_PERSON_CODES = -10032;
	public final static int MATERIAL_CODES_4Order = -10033;
	public final static int TASK_GROUP_CODES = -10034;
	public final static int PERSON_CODES_MAID = -10035;
	public final static int PERSON_CODES_ATTENDANT = -10036;
	public final static int BATCHTAG_CODES_DEMAND = -10037;
	public final static int SHIFT_TIME = -10038;
	public final static int SCHEDULING_VEHICLES = -10039;
	public final static int CARRIER_NUMBERS = -10040;
	public final static int POINT_CODES4HomeLocations = -10041;
	public final static int POINT_CODES4PickupDropLocations = -10042;
	public final static int STAFF_CODES_All = -10043;
	public final static int SHIFT_TIME_4SCHEDULE = -10044;
	public final static int VEHICLE_RATE_TYPE_SETUP_All = -10045;
	public final static int VEHICLE_RATE_TYPE_SETUP_Pkg = -10046;
	public final static int VEHICLE_RATE_TYPE_SETUP_Slab = -10047;
	public final static int VEHICLE_RATE_TYPE_SETUP_Trip = -10048;
	public final static int COMPLIANCE_CATEGORY_LIST = -10049;
	public final static int COMPLIANCE_ITEMS_LIST = -10050;
	public final static int VISITING_CUSTOMER_LIST = -10051;
	public final static int SCHEDULE_VEHICLE_LIST_WithRateChart = -10052;
	/**
	 * The tab before the equals sign is whitespace only and does not affect the value.
	 */
	public final static int PERSON_CODES_EMPLOYEE_ID	 = -10053;
	public final static int SAVED_SHIFT_CODES = -10054;
	public final static int VEHICLE_RATE_TYPE_SETUP_MiscChargesToll = -10055;
	public final static int VEHICLE_RATE_TYPE_SETUP_FuelAdjustments = -10056;
	/**
	 * TRIP_LIST_COL constants take -10057 to -10065 in a row. Their cancel column sits apart at
	 * -10072.
	 */
	public final static int TRIP_LIST_COL_OPS_VEHICLE = -10057;
	public final static int TRIP_LIST_COL_TRIP_START = -10058;
	public final static int TRIP_LIST_COL_FIRST_ATTENDANCE = -10059;
	public final static int TRIP_LIST_COL_LAST_ATTENDANCE = -10060;
	public final static int TRIP_LIST_COL_TRIP_END = -10061;
	public final static int TRIP_LIST_COL_BILLED_DISTANCE = -10062;
	public final static int TRIP_LIST_COL_DRIVER = -10063;
	public final static int TRIP_LIST_COL_ATTENDANT = -10064;
	public final static int TRIP_LIST_COL_DEVICE = -10065;
	public final static int CARRIER_CODES_WITHVEHICLE_DISPLAY = -10066;
	public final static int VENDOR_ADMIN_LIST = -10067;
	/**
	 * The all-vehicles and all-field-persons types take -10068 and -10069. Their active
	 * counterparts are at -10003 and -10005, so related types are not adjacent in value.
	 */
	public final static int VEHICCLE_CODES_ALL = -10068;
	public final static int PERSON_CODES_ONFLD_ALL = -10069;
	public final static int CARRIER_CODES4Vendor = -10070;
	public final static int SCHEDULE_VEHICLE_LIST = -10071;
	public final static int TRIP_LIST_COL_CANCEL_TRIP = -10072;

	/*----- Virtual Code Type Values End ---------------*/
	
	/* General or common type */
	public final static int YES_NO = 1;
	/**
	 * General types count up from YES_NO at 1. No constant in this class holds 7, and USER_TYPE4FA
	 * at 22 follows the 20 of OVERALL_SATISFACTION_CODES, leaving 21 unused.
	 */
	public final static int TRUE_FALSE = 2;
	public final static int ENABLE_DISABLE = 3;
	public final static int USER_TYPE = 4;
	public final static int MONTHS = 5;
	public final static int YEARS = 6;
	
	public final static int STATE = 8;
	public final static int PERSON_TYPE = 9;
	public final static int OBJECT_TYPE = 10;
	public final static int AUDIT_TYPE = 11;
	public final static int LOC_PROVIDER_PREF = 12;
	public final static int POSTING_PROTOCOL_PREF = 13;
	public final static int HOURS = 14;
	public final static int MINS = 15;
	public final static int REPLAY_SPEED = 16;
	public final static int ORGANIZATION_TYPE = 17;
	public final static int DATA_TYPES = 18; 
	public final static int TECHNICAL_PROPERTY = 19;
	public final static int OVERALL_SATISFACTION_CODES = 20;
	public final static int USER_TYPE4FA = 22;
	public final static int DIVISION = 23;
	public final static int CLASSTEACHER_TYPE = 24;
	public final static int SUBSCRIBER_REPORTING  = 25;
	public final static int HOURS_INT = 26;
	public final static int MINS_INT = 27;
    public final static int EVENT_TYPE = 28;
    public final static int VEHICLE_AUDIT_EVENT = 29;
    public final static int PERSON_EXTN_AUDIT_EVENT = 30;
    public final static int CARRIER_UPDATE_FLD3 = 31;
    public final static int USER_AUDIT_SOURCE = 32;
    public final static int ABSENT_TYPE = 33;
    public final static int CARRIER_UPDATE_FLD5 = 34;
    public final static int ACTIVATION_PERIOD = 35;
    public final static int ACTIVATION_OBJECT_TYPE = 36;
    public final static int TIME_INTERVAL = 37;
    public final static int IMAGE_CAPTURE_EVENT = 38;
    public final static int SPEED_REPORTING_UNIT = 39;
    public final static int TICKET_TYPE = 40;
    public final static int TICKET_STATUS = 41;
    public final static int PICTURE_CAPTURING_MODE = 42;
	public final static int PAYMENT_MODE = 43; 
	public final static int CARRIER_UPDATE_TYPE = 44; 
    /**
     * DATE_TIME_FORMAT is 45, and the next two lines hold 47 and then 46, so declaration order
     * does not follow numeric order.
     */
    public final static int DATE_TIME_FORMAT =45;
	public final static int BOOKING_STATUS =47;
	public final static int GEOFENCE_AUDIT_TYPE =46;
	public final static int GEOFENCE_TYPE =48;
	public final static int APP_AUDIT_TYPE =49;
	public final static int BOOKING_TIME = 50;
	public final static int BOOKING_TYPE = 51;
	public final static int GENDER = 52;
	public final static int NOTIFICATION_TYPE = 53;
	/**
	 * BLOOD_GROUP is declared among the 50s but holds 75, placing it between
	 * SCHOOL_CAL_TYPE-adjacent values 74 and 76.
	 */
	public final static int BLOOD_GROUP = 75;

	public final static int INQUIRY_STATUS = 54;
	
	/**
	 * 55 is used by no constant in this class. CAL_TYPE at 57 is declared before SCHEDULE_STATUS
	 * at 56.
	 */
	public final static int CAL_TYPE = 57;
	public final static int SCHEDULE_STATUS = 56;
	public final static int DEVICE_AUDIT_TYPE = 58;
	public final static int JOB_LOG_LEVEL = 59;
	public final static int SCHEDULE_AUDIT_TYPE = 60;
	public final static int CONFIG_TYPE = 61;
	/**
	 * TRIP_TYPE jumps from 61 to 64. Values 62 and 63 are assigned further down to
	 * SCHEDULE_BATCH_STATUS and SCHEDULE_TYPE.
	 */
	public final static int TRIP_TYPE = 64;
	public final static int CONFIG_KEY = 65;
	public final static int VISIT_STATUS = 66;

	/**
	 * 69 is declared before 68, and no constant here holds 67.
	 */
	public final static int BUSINESS_TYPE = 69;
	public final static int TYRE_TYPE = 68;
	public final static int SCHEDULE_TYPE = 63;
	public final static int SCHEDULE_BATCH_STATUS = 62;
	/**
	 * ATTENDANCE_TYPE at 76 is declared ahead of 70 to 74. Together with BLOOD_GROUP at 75 and
	 * SCHOOL_CAL_TYPE at 77, the values 70 to 78 are all taken.
	 */
	public final static int ATTENDANCE_TYPE = 76;
	public final static int GEOFENCE_POINT_TYPE = 70;
	public static final int ORDER_STATUS = 71;
	public static final int SCHOOL_CAL_TYPE = 77;

	public static final int MATERIAL_UNIT = 72;
	public static final int MATERIAL_STATE = 73;
	public static final int MATERIAL_PACKING= 74;
	public final static int ACCESS_TYPE = 78;
	/**
	 * 79 is used by no constant in this class. From PICKUP_DROP_AUDIT at 80 up to VEHICLE_STATUS
	 * at 142, every value appears exactly once and in declaration order.
	 */
	public static final int PICKUP_DROP_AUDIT = 80;

	public final static int TASK_TAG =81;
	public static final int DBSTRUCTURE_TYPE = 82;
	public static final int PIKCUP_DROP_STAFF_TYPE = 83;
	public static final int USER_AUDIT_TYPE = 84;
	public static final int CALENDAR_YEAR = 85;
	public static final int DEMAND_TYPE = 86;
	
	/**
	 * A separate type from PAYMENT_MODE at 43. The two share no value.
	 */
	public static final int PAYMENT_MODE_FESS = 87;
	public static final int FESS_PAID_MODE = 88;


	public static final int SMS_STATUS = 89;
	public final static int SMS_MODE = 90;

	public static final int ONBOARD_PENDING_NOTIFICATION = 91;

	public static final int PROXIMITY_ALGORITHM = 92;

	public static final int DEVICE_TYPE = 93;

	public static final int MARKER_ICON = 94;
	public static final int IMAGE_UPLOAD_TYPE = 95;
	public static final int IMAGE_CAPTURE_METHOD = 96;
	public static final int IMAGE_COMPRESSION_TYPE = 97;
	public static final int VEHICLE_TYPE = 98;
	public static final int NOTIFICATION_CONFIG_TYPE = 99;
	public static final int NOTIFICATION_USER_TYPE = 100;
	public static final int ACCEPTANCE_TYPE = 101;
	public static final int ACCEPTANCE_STAUTS = 102;
	public static final int VEHICLE_RATE_TYPE = 103;
	public static final int REVIEW_CODES_VEHICLE = 104;
	public static final int REVIEW_CODES_STAFF = 105;
	public static final int REVIEW_CODES_SYSTEM = 106;

	public static final int REPORT_TYPE = 107;
	public final static int REPORT_STATUS = 108;
	public static final int ADMIN_USER_MODES = 109;
	public static final int CHARGE_TYPE = 110;
	public static final int NOTIFICATION_SUB_FILTER = 111;
	public static final int VEHICLE_SUMMARY_TYPE = 112;
	public static final int COMPLIANCE_STATUS = 113;
	public static final int COMPLIANCE_REFERENCE = 114;
	public static final int PICKUP_DROP_PROCESS = 115;
	public static final int TRIP_SOURCE = 116;
	public static final int PRIORITY = 117;

	public static final int VEHICLE_DOCUMENT_TYPE = 118;
	public static final int ADHOC_TRIP_FREQUENCY = 119;
	public static final int PERSON_DOCUMENT_TYPE = 120;
	public static final int APPROVAL_STATUS = 121;
    public static final int PENDING_STATUS = 122;
    /**
     * public final static and public static final mean the same thing in Java, since modifier
     * order does not matter. The mix in this file changes nothing.
     */
    public final static int RATE_USAGE_PERIOD = 123;
	public final static int MISC_CHARGES_TYPE = 124;
	public final static int MISC_CHARGES_STATUS = 125;
	public static final int FUEL_TYPE = 126;
    public static final int VISIT_START_TAG = 127;
    public final static int POINT_GROUP_SAVE = 128;
    public final static int POINT_GROUP_SEARCH = 129;
    public final static int DISTANCE_REPORT_TYPE = 130;
    public final static int SCHEDULE_TRIP_COLS_LIST = 131;
	public final static int DOCUMENT_APPROVAL_STATUS = 132;
	public final static int DOCUMENT_EXPIRATION_STATUS = 133;
	public static final int COMPLIANCE_TYPE = 134;
	public final static int CARRIER_STATUS = 135;


	public static final int MIS_REPORT_TYPE = 136;
	public static final int MIS_TYPE = 137;
	public static final int FEEDBACK_OBJECT_TYPE = 138;

	public static final int VIDEO_FEATURE = 139;

	public final static int REPORT_LEVEL = 140;

	public static final int COMMUNICATION_TYPE = 141;

	/**
	 * The highest positive code type in the class.
	 */
	public static final int VEHICLE_STATUS= 142;

}
