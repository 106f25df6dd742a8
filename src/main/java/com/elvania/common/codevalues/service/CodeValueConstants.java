/*
 * Defines the short string codes that the rest of the program uses for statuses, types, events and
 * configuration keys, grouped by a shared name prefix such as STATUS_, NOTIFICATION_TYPE_ or
 * SCHEDULE_CONFIG_. Every member is a public static final String set from a literal, so each is a
 * compile-time constant that Java copies into every class that refers to it; a changed value only
 * reaches those classes after they are recompiled. Codes repeat freely across groups, so a bare
 * value such as "D" or "SUB" only has a meaning together with the group it is read against. The
 * class has no methods and no mutable state.
 */
package com.elvania.common.codevalues.service;

/**
 * Every field is an independent literal, so adding or reordering members changes nothing. Editing
 * a value does break equality with any string built from the old value, because String.equals
 * compares the exact, case-sensitive text.
 */
public class CodeValueConstants {

	/**
	 * The administrator kinds use two letters and the others use three. "SUB", "VND" and "TCR" are
	 * the same strings as the matching PERSON_TYPE_ and OBJECT_TYPE_ codes, and "CAR" equals
	 * OBJECT_TYPE_Carrier, so one string can equal constants in several groups at once.
	 */
	public static final String USERTYPE_PortalAdmin = "PA";
	public static final String USERTYPE_SupportAdmin = "SA";
	public static final String USERTYPE_OrganizationAdmin = "OA";
	public static final String USERTYPE_FacilityAdmin = "FA";
	public static final String USERTYPE_OperationManager = "MGR";
	public static final String USERTYPE_Subscriber = "SUB";
	public static final String USERTYPE_Vendor = "VND";
	public static final String USERTYPE_Carrier = "CAR";
	public static final String USERTYPE_Teacher = "TCR";
	public static final String USERTYPE_Both = "BTH";
	public static final String USERTYPE_CarrierPerson = "CAP";
	/**
	 * The flag is exactly one upper-case letter. Any other text, including a lower-case "y" or an
	 * empty string, equals neither constant.
	 */
	public static final String YesNo_Yes = "Y";
	public static final String YesNo_No = "N";

	/**
	 * Two-letter business type codes, distinct from each other within this group.
	 */
	public static final String BUSINESS_TYPE_SERVICE = "SR";
	public static final String BUSINESS_TYPE_TRACTOR = "TR";
	public static final String BUSINESS_TYPE_PHARMA_MARKETING = "PM";
	
	/**
	 * "PRO" is also the value of OBJECT_TYPE_PmntRecOrder. Only the group a value is checked
	 * against tells the two apart.
	 */
	public static final String SMS_MODE_TEST = "TES";
	public static final String SMS_MODE_PRODUCTION = "PRO";
	
	/**
	 * The lengths vary from four to eight characters. "ONFLD" is a prefix of "ONFLDPUB", so a
	 * startsWith test for the on-field code also matches the public-domain one, and only equals
	 * separates them.
	 */
	public static final String ORGANIZATION_TYPE_OfficeBus = "OFFC";
	public static final String ORGANIZATION_TYPE_SchoolBus = "SCHL";
	public static final String ORGANIZATION_TYPE_Taxi = "TAXICAB";
	public static final String ORGANIZATION_TYPE_OnField = "ONFLD";
	public static final String ORGANIZATION_TYPE_OnFieldPublicDomain = "ONFLDPUB";
	public static final String ORGANIZATION_TYPE_PaymentRecovery = "PMTREC";
	
	/**
	 * Three-letter subscriber access codes. "SAL" and "DIS" differ from each other.
	 */
	public static final String SUBS_ACCESS_TYPE_Sales = "SAL";
	public static final String SUBS_ACCESS_TYPE_Dispatch = "DIS";
	
	/**
	 * Deleted is "C", while "D" means disabled. A check for "D" therefore never matches the
	 * deleted code, and the reverse also holds.
	 */
	public static final String STATUS_ENABLE = "E";
	public static final String STATUS_DISABLE = "D";
	public static final String STATUS_DELETED = "C";
	
	/**
	 * "HOL" here is the same string as CAL_TYPE_HOLIDAY further down, so either constant matches
	 * the same value.
	 */
	public static final String SCHOOL_CAL_TYPE_HOLIDAY = "HOL";
	public static final String SCHOOL_CAL_TYPE_SUNDAY = "SUN";
	public static final String SCHOOL_CAL_TYPE_SATURDAY = "SAT";
	public static final String SCHOOL_CAL_TYPE_OTHER = "OTH";

	/**
	 * New "N" and Closed "C" equal TICKET_STATUS_New and TICKET_STATUS_Closed. The in-progress
	 * codes differ, however: "I" here and "W" for tickets.
	 */
	public static final String REVIEW_STATUS_New = "N";
	public static final String REVIEW_STATUS_InProgress = "I";
	public static final String REVIEW_STATUS_Closed = "C";
	
	/**
	 * All four fee frequency codes are exactly five characters long, and none of them is a prefix
	 * of another.
	 */
	public static final String FESS_PAID_MONTHLY = "MONTH";	
	public static final String FESS_PAID_QUARTERLY = "QUART";
	public static final String FESS_PAID_HALFYEARLY = "HFYER";
	public static final String FESS_PAID_YEARLY = "YEARL";
	
    /**
     * Three-letter codes for where a user audit entry came from. The web, app, integrated-web and
     * mobile-web values are all different from each other.
     */
    public static final String USER_AUDIT_FromWeb = "WEB";
    public static final String USER_AUDIT_FromApp = "APP";
    public static final String USER_AUDIT_IntegratedWeb = "IWB";
    public static final String USER_AUDIT_MobileWeb = "MEB";
    
    /**
     * Same value as SCHOOL_CAL_TYPE_HOLIDAY.
     */
    public static final String CAL_TYPE_HOLIDAY = "HOL";	
	
    /**
     * One-letter and three-letter codes are mixed in this group. "E", "S" and "N" also equal
     * STATUS_ENABLE, CHANGE_Original and YesNo_No, so a communication type must not be compared
     * against those constants.
     */
    public static final String COMMUNICATION_TYPE_InternalMsg = "INT";
    public static final String COMMUNICATION_TYPE_Emergency = "EMG";
    public static final String COMMUNICATION_TYPE_Email = "E";
    public static final String COMMUNICATION_TYPE_SMS = "S";
    public static final String COMMUNICATION_TYPE_Notification = "N";
    public static final String COMMUNICATION_TYPE_Organisation_Helpdesk = "OHD";
    public static final String COMMUNICATION_TYPE_Transport_Helpdesk = "THD";
    public static final String COMMUNICATION_TYPE_Software_Support = "SWS";
    public static final String COMMUNICATION_TYPE_Document_Expiration = "DEX";
    
    /**
     * Single-letter app queue codes. "F", "C" and "S" are distinct within the group but recur in
     * many other groups.
     */
    public static final String APPQUE_TYPE_Facility = "F";
    public static final String APPQUE_TYPE_Carrier = "C";
    public static final String APPQUE_TYPE_SubPerson = "S";
    
    //App Audit Type
    public static final String APPAUDIT_TYPE_AppInternetAll = "INTAL";
    /**
     * "INTAL" begins with "INT", so a startsWith test for the carrier-only code also matches the
     * all-apps code. "INT" itself also equals POSTING_PROTOCOL_Interent,
     * SUBSCRIBER_Reporting_Internet and COMMUNICATION_TYPE_InternalMsg.
     */
    public static final String APPAUDIT_TYPE_CarrierAppInternetOnly = "INT";
    
    /**
     * "FIT" is shared with VEHICLE_DOCUMENT_FitnessCertificate, so the same text appears in both
     * document groups. The miscellaneous code differs: "MSD" for persons and "MSC" for vehicles.
     */
    public static final String PERSON_DOCUMENT_FitnessCertificate = "FIT";
	public static final String PERSON_DOCUMENT_IdProof = "IDPF";
	public static final String PERSON_DOCUMENT_AddressProof = "ADPF";
	public static final String PERSON_DOCUMENT_Photo = "PHT";
	public static final String PERSON_DOCUMENT_Misc = "MSD";
	public static final String PERSON_DOCUMENT_DrivingLicense = "DRL";
	public static final String PERSON_DOCUMENT_PoliceVerification = "POV";
	
	/**
	 * Three-letter person types. "SUB", "VND" and "TCR" equal the USERTYPE_ codes of the same
	 * names, and "CST" equals OBJECT_TYPE_Customer.
	 */
	public static final String PERSON_TYPE_Subscriber = "SUB";
	public static final String PERSON_TYPE_VisitingPerson = "VST";
	public static final String PERSON_TYPE_Maid = "MAD";
	public static final String PERSON_TYPE_Attendant = "ADT";
	public static final String PERSON_TYPE_Vendor = "VND";
	public static final String PERSON_TYPE_OnFieldPerson = "ONF";
	public static final String PERSON_TYPE_Customer = "CST";
	public static final String PERSON_TYPE_Teacher = "TCR";

	/**
	 * Vehicle document codes of three or four letters, each distinct within this group.
	 */
	public static final String VEHICLE_DOCUMENT_FitnessCertificate = "FIT";
	public static final String VEHICLE_DOCUMENT_RCBook = "RCBK";
	public static final String VEHICLE_DOCUMENT_PUC = "PUC";
	public static final String VEHICLE_DOCUMENT_Permit = "VPT";
	public static final String VEHICLE_DOCUMENT_InsurancePaper = "INSP";
	public static final String VEHICLE_DOCUMENT_RoadTaxReciept = "RDTR";
	public static final String VEHICLE_DOCUMENT_Misc = "MSC";
	
	/**
	 * Single-letter fuel codes. "D" and "E" equal STATUS_DISABLE and STATUS_ENABLE, so a fuel
	 * value read against the status group would be taken for a status.
	 */
	public static final String FUEL_TYPE_Petrol = "P";
	public static final String FUEL_TYPE_Diesel = "D";
	public static final String FUEL_TYPE_Cng = "C";
	public static final String FUEL_TYPE_Electric = "E";
	
	/**
	 * Device type codes. The two values differ from each other and both are three letters.
	 */
	public static final String DEVICE_TYPE_ANDROID = "AND";
	public static final String DEVICE_TYPE_VTS = "VTS";
	//Change Status
    public static final String CHANGE_Approved = "A";
	/**
	 * The unchanged original state is "S". "A", "R" and "E" also appear in other status groups
	 * with different meanings.
	 */
	public static final String CHANGE_Reviewd = "R";
	public static final String CHANGE_Edited = "E";
	public static final String CHANGE_Original = "S";
    
	//Change Type
    public static final String CHANGE_TYPE_CAR_TechnicalProperties = "TEC";
    /**
     * The carrier and facility technical-property change types differ only in their last letter,
     * "TEC" against "TEF". "CAR" and "FAC" equal the OBJECT_TYPE_ codes of the same names.
     */
    public static final String CHANGE_TYPE_FAC_TechnicalProperties = "TEF";
    public static final String CHANGE_TYPE_Schedule = "SCH";
    public static final String CHANGE_TYPE_Route = "RUT";
    public static final String CHANGE_TYPE_Geofence = "GEO";
    public static final String CHANGE_TYPE_VehicleCal = "VCL";
    public static final String CHANGE_TYPE_NotificationConfig = "NOC";
    public static final String CHANGE_TYPE_Carrier = "CAR";
    public static final String CHANGE_TYPE_Facility = "FAC";
    
    //Operation Types
    public static final String CHANGE_TYPE_Create = "C";
    /**
     * These operation codes share the CHANGE_TYPE_ prefix with the three-letter change kinds
     * above. They never collide with them because they are one letter long.
     */
    public static final String CHANGE_TYPE_Update = "U";
    public static final String CHANGE_TYPE_Delete = "D";
    
    //Adhoc trip frequency
    public static final String ADHOC_TRIP_FREQUENCY_ONE_TIME = "ONETM";
    /**
     * Both frequency codes are five letters: one-time against recurring.
     */
    public static final String ADHOC_TRIP_FREQUENCY_RECURRING = "RECUR";
    
    //Token purpose
    public static final String PURPOSE_TOKEN_Miscellaneous = "MISC";
    /**
     * Four-letter token purpose codes. "MISC" equals NOTIFICATION_SUB_FILTER_ByMisc.
     */
    public static final String PURPOSE_TOKEN_Vendor = "VEND";
    
	/**
	 * Single upper-case letters, so a lower-case "m" or "f" matches neither.
	 */
	public static final String GENDER_MALE = "M";
	public static final String GENDER_FEMALE = "F";
	
	//location provider
	public static final String LOC_PROVIDER_Gps = "GPS";
	/**
	 * "BA" is the same string as POSTING_PROTOCOL_BestAvailable. "GPS" and "NW" are used only in
	 * this group.
	 */
	public static final String LOC_PROVIDER_NetWork = "NW";
	public static final String LOC_PROVIDER_BestAvailable = "BA";
	
	//Posting Protocol
	public static final String POSTING_PROTOCOL_Interent = "INT";
	/**
	 * "INT" and "SMS" equal SUBSCRIBER_Reporting_Internet and SUBSCRIBER_Reporting_SMS. "BA"
	 * equals LOC_PROVIDER_BestAvailable.
	 */
	public static final String POSTING_PROTOCOL_Sms = "SMS";
	public static final String POSTING_PROTOCOL_BestAvailable = "BA";
	
	//Technical Properties
	public static final String TECH_PROP_EnableAppAuditing = "AID_1";
	/**
	 * The technical property keys follow no single pattern. Some contain an underscore and digits,
	 * and others are short letter codes, so each one has to be copied exactly rather than
	 * assembled from parts.
	 */
	public static final String TECH_PROP_AuditPostingFrequency = "AUFR";
	public static final String TECH_PROP_AuditPostingProtocolPreference = "AID_13";
	public static final String TECH_PROP_LocationCaptureFrequency = "LOCCF";
	public static final String TECH_PROP_LocationCaptureMinimumDistance = "LCMD";
	public static final String TECH_PROP_LocationPostingFrequency = "LOCPF";
	public static final String TECH_PROP_LocationPostingProtocolPreference = "PID_13";
	public static final String TECH_PROP_LocationPostingRetryCount = "PORET";
	public static final String TECH_PROP_LocationProviderPreference = "LID_12";
	public static final String TECH_PROP_MobileServerNumber = "MBLSN";
	public static final String TECH_PROP_NumberOfCarrierLicenses = "MXCL";
	public static final String TECH_PROP_NumberOfSubscriberLicenses = "MXSL";
	
	//Carrier Life Cycle Status code
	public static final String CARRIER_LIVE_STATUS_Active = "A";
	/**
	 * Inactive is "D", not "I", which matches STATUS_DISABLE rather than any "inactive" spelling.
	 */
	public static final String CARRIER_LIVE_STATUS_InActive = "D";
	
	//Logs Level
	public static final String LOGS_LEVEL_Debug = "D";
	/**
	 * One letter per log level. "D" and "E" here also equal DEVICE_AUDIT_Debug and
	 * DEVICE_AUDIT_Emergency.
	 */
	public static final String LOGS_LEVEL_Info = "I";
	public static final String LOGS_LEVEL_Warning = "W";
	public static final String LOGS_LEVEL_Error = "E";
	
	/**
	 * Two-letter demand type codes, distinct within the group.
	 */
	public static final String DEMAND_TYPE_ORIGINAL = "OR";
	public static final String DEMAND_TYPE_MISC = "MS";
	public static final String DEMAND_TYPE_PENALTY = "PN";
	
	//Device Audit Type
	public static final String DEVICE_AUDIT_Debug = "D";
	/**
	 * Thirteen single-letter audit kinds, all different from each other. A new kind needs a letter
	 * not yet taken, and "A", "C", "F", "K" and others remain unused here.
	 */
	public static final String DEVICE_AUDIT_Health = "H";
	public static final String DEVICE_AUDIT_LifeCycle = "L";
	public static final String DEVICE_AUDIT_Violation = "V";
	public static final String DEVICE_AUDIT_Geofence = "G";
	public static final String DEVICE_AUDIT_Provider = "P";
	public static final String DEVICE_AUDIT_Service = "S";
	public static final String DEVICE_AUDIT_Battery = "B";
	public static final String DEVICE_AUDIT_Emergency = "E";
	public static final String DEVICE_AUDIT_Restart = "R";
	public static final String DEVICE_AUDIT_Upgrade = "U";
	public static final String DEVICE_AUDIT_Internet = "I";
	public static final String DEVICE_AUDIT_Misc= "M";
	
	//Object Type
	public static final String OBJECT_TYPE_Device = "DVC";
	/**
	 * Object type codes are three letters, apart from "ATTH" further down. "ATTH" starts with
	 * "ATT", so only equals separates attendance from ad hoc attendance.
	 */
	public static final String OBJECT_TYPE_Person = "PER";
	public static final String OBJECT_TYPE_PersonExtn = "PEX";
	public static final String OBJECT_TYPE_Vehicle = "VHL";
	public static final String OBJECT_TYPE_Carrier = "CAR";
	public static final String OBJECT_TYPE_Attendance = "ATT";
	public static final String OBJECT_TYPE_TRIP = "TRP";
	
	/**
	 * "ORG", "VND", "FAC", "CST", "SUB" and "TCR" equal codes in the USERTYPE_, PERSON_TYPE_ and
	 * CARRIER_ACTIVATION_ groups.
	 */
	public static final String OBJECT_TYPE_Organization = "ORG";
	public static final String OBJECT_TYPE_Vendor = "VND";
	public static final String OBJECT_TYPE_Facility = "FAC";
	public static final String OBJECT_TYPE_Customer = "CST";
	public static final String OBJECT_TYPE_Subscriber = "SUB";
	public static final String OBJECT_TYPE_Teacher = "TCR";
	public static final String OBJECT_TYPE_AttendanceAdhoc = "ATTH";
	
	/**
	 * "PRO" equals SMS_MODE_PRODUCTION, and "VRP" appears only here.
	 */
	public static final String OBJECT_TYPE_PmntRecOrder = "PRO";	
	public static final String OBJECT_TYPE_Visit = "VRP";
	public static final String OBJECT_TYPE_LICENSE = "LIC";
	/**
	 * Three-letter system object code.
	 */
	public static final String OBJECT_TYPE_iSpot4uSystem = "SYS";
	
	/**
	 * Three-letter inquiry object code.
	 */
	public static final String OBJECT_TYPE_Inquiry = "INQ";	
	
	//GEOFENCE Used For
	public static final String GEOFENCE_USEDFOR_RouteViolation = "RTVL";
	/**
	 * The geofence purpose codes are four letters, except arrival/departure, which uses six
	 * ("ARRDPT").
	 */
	public static final String GEOFENCE_USEDFOR_PointViolation = "PTVL";
	public static final String GEOFENCE_USEDFOR_Tracking = "TRAC";
	public static final String GEOFENCE_USEDFOR_Attendance = "ATTD";
	public static final String GEOFENCE_USEDFOR_ArrivalDeparture = "ARRDPT";
	
	/**
	 * The point event codes ("GFPTIN", "GFPTOT") and route event codes ("GFRTIN", "GFRTOT") differ
	 * in the "PT" and "RT" pair. Moving in or out is told apart by the last three characters.
	 */
	public static final String GEOFENCE_UnscheduledHalt = "UNCHHLT";
	public static final String GEOFENCE_POINT_MovedIn = "GFPTIN";
	public static final String GEOFENCE_POINT_MovedOut = "GFPTOT";
	
	public static final String GEOFENCE_ROUTE_MovedIn = "GFRTIN";
	public static final String GEOFENCE_ROUTE_MovedOut = "GFRTOT";
	
	//Notification Type
	public static final String NOTIFICATION_TYPE_DropStart = "DRPST";
	/**
	 * Every trip-event notification code in this block is exactly five characters, and all of them
	 * are distinct.
	 */
	public static final String NOTIFICATION_TYPE_DropEnd = "DRPEN";
	public static final String NOTIFICATION_TYPE_Onboard = "ONBOR";
	public static final String NOTIFICATION_TYPE_Dropped = "DROPD";
	public static final String NOTIFICATION_TYPE_NotDropped = "NODRP";
	public static final String NOTIFICATION_TYPE_NoShow = "NOSHO";
	public static final String NOTIFICATION_TYPE_NotOnboarded = "NOONB";
	public static final String NOTIFICATION_TYPE_PickupStart = "PCKST";
	public static final String NOTIFICATION_TYPE_OnPickup = "PICKD";
	public static final String NOTIFICATION_TYPE_NotPickedUp = "NOPIC";
	public static final String NOTIFICATION_TYPE_PickupEnd = "PCKEN";
	public static final String NOTIFICATION_TYPE_PrePickup = "PRDPC";
	public static final String NOTIFICATION_TYPE_PreDrop = "PREDP";
	
	/**
	 * Most alert notification codes are also five characters. "NOSIGN" has six, so a fixed length
	 * of five cannot be assumed for every notification type.
	 */
	public static final String NOTIFICATION_TYPE_LowBattery = "LOWBT";
	public static final String NOTIFICATION_TYPE_PowerConnect = "POWER";
	public static final String NOTIFICATION_TYPE_NoSignal = "NOSIGN";
	public static final String NOTIFICATION_TYPE_SpeedViolation = "SPDVI";
	public static final String NOTIFICATION_TYPE_GeofenceAlerts = "GEOFN";
	public static final String NOTIFICATION_TYPE_RouteViolation = "RTVLT";
	public static final String NOTIFICATION_TYPE_SubscriberAttendance = "SUBAT";
	public static final String NOTIFICATION_TYPE_Emergency = "EMRGN";
	public static final String NOTIFICATION_TYPE_Miscellaneous = "MISCL";
	public static final String NOTIFICATION_TYPE_LocProviderStateChanged = "LOCDB";
	public static final String NOTIFICATION_TYPE_UnscheduledHalts = "UNSCD";
    public static final String NOTIFICATION_TYPE_InactiveTripAttendance = "INACT";
    public static final String NOTIFICATION_TYPE_OnExcpPickup = "PICEX";
    public static final String NOTIFICATION_TYPE_OnExcpDrop = "DRPEX";
    
    /**
     * Five-letter codes that differ only in their last two letters, "AC" against "RJ".
     */
    public static final String NOTIFICATION_TYPE_TripAccept = "TRPAC";
    public static final String NOTIFICATION_TYPE_TripReject = "TRPRJ";
    
	
	//Notification Subscription Filter Type
	public static final String NOTIFICATION_SUB_FILTER_AllSubscribers = "STUD";
	/**
	 * Four-letter filter codes. "MISC" equals PURPOSE_TOKEN_Miscellaneous.
	 */
	public static final String NOTIFICATION_SUB_FILTER_ByRoute = "ROUT";
	public static final String NOTIFICATION_SUB_FILTER_ByClass = "CLSS";
	public static final String NOTIFICATION_SUB_FILTER_ByMisc = "MISC";
	
	//Event Type
	public static final String EVENT_TYPE_Meeting = "MEET";
	/**
	 * Four-letter event kinds: meeting, event and notices.
	 */
	public static final String EVENT_TYPE_Event = "EVNT";
	public static final String EVENT_TYPE_Misc_notices = "NOTC";
	
	//Compliance Type
	public static final String COMPLIANCE_Driver = "D";
	/**
	 * The one-letter subject types and the three-letter status codes share the COMPLIANCE_ prefix
	 * but never clash, because their lengths differ.
	 */
	public static final String COMPLIANCE_Attendant = "A";
	public static final String COMPLIANCE_Vehicle = "V";
	public static final String COMPLIANCE_Trip = "T";
	public static final String COMPLIANCE_Misc = "M";
	public static final String COMPLIANCE_STATUS_New = "NEW";
	public static final String COMPLIANCE_STATUS_Closed = "CLS";
	public static final String COMPLIANCE_STATUS_Reopen = "REO";
	public static final String COMPLIANCE_STATUS_Approved = "APR";
	public static final String COMPLIANCE_STATUS_Rejected = "REJ";
	
    //Calendar Type
    public static final String CALENDAR_TYPE_Scheduled = "SCH";
    
    //Priority
    public static final String PRIORITY_Low = "L";
    /**
     * Single-letter priorities. "M" also equals GENDER_MALE and LOGS_LEVEL codes elsewhere use
     * overlapping letters, so the group must be known.
     */
    public static final String PRIORITY_Medium = "M";
    public static final String PRIORITY_High = "H";
    
    //Trip Status 
 	public static final String BOOKING_STATUS_Scheduled = "SCH";
	/**
	 * "SCH" also equals CALENDAR_TYPE_Scheduled, CHANGE_TYPE_Schedule, SCHEDULE_STATUS_SCHEDULE
	 * and JOB_TYPE_AutoScheduler.
	 */
	public static final String BOOKING_STATUS_BOOKED = "BKD";
	public static final String BOOKING_STATUS_Cancelled = "CAN";
	
	
	/**
	 * Pickup is "P" and drop is "D". BOOKING_TYPE_SIMPLE further down shares the prefix but is
	 * four letters, "SMPL".
	 */
	public static final String BOOKING_TYPE_Pickup = "P";
	public static final String BOOKING_TYPE_Drop = "D";
	
	//Vehicle Rate Type
	public static final String VEHICLE_RATE_TYPE_MiscChargesToll = "M";
	/**
	 * One letter per rate type. The five values are distinct within the group.
	 */
	public static final String VEHICLE_RATE_TYPE_Package = "P";
	public static final String VEHICLE_RATE_TYPE_SlabWise = "S";
	public static final String VEHICLE_RATE_TYPE_FuelAdjustment = "F";
	public static final String VEHICLE_RATE_TYPE_TripCountWise = "T";
	
	//Rate Usage Period
	public static final String RATE_USAGE_PERIOD_Monthly = "M";
	/**
	 * Usage periods use "M" for monthly and "D" for daily, a different scheme from the five-letter
	 * FESS_PAID_ codes.
	 */
	public static final String RATE_USAGE_PERIOD_Daily = "D";
	
	/**
	 * Four-letter booking type in the same prefix group as "P" and "D".
	 */
	public static final String BOOKING_TYPE_SIMPLE = "SMPL";
	
	
	/**
	 * Five-letter codes for when image capture begins.
	 */
	public static final String IMAGECAPTURE_STARTEVENT_OnTripStart = "TRPST";
	public static final String IMAGECAPTURE_STARTEVENT_ObeyTrackingTime = "TRCTM";
	public static final String IMAGECAPTURE_STARTEVENT_ManualKickOff = "ADHOC";
	
	/**
	 * Five-letter codes selecting the front or back camera captures.
	 */
	public static final String IMAGECAPTURE_FrontPictureCaptures = "FPCAP";
	public static final String IMAGECAPTURE_BackPictureCaptures = "BBCAP";
	
    //ScheduleService Configuration
    public static final String SCHEDULE_CONFIG_MAX_PICKUP_TRIP_DURATION_MIN = "MAX_PICKUP_TRIP_DURATION_MIN";
    /**
     * Each schedule configuration key is the constant's name without the SCHEDULE_CONFIG_ prefix,
     * for example "GAP_DURING_TRIPS_MIN". SCHEDULE_DIST_ADJUSTMENT_FACTOR has the shorter value
     * "DIST_ADJ_FACTOR".
     */
    public static final String SCHEDULE_CONFIG_MAX_DROP_TRIP_DURATION_MIN = "MAX_DROP_TRIP_DURATION_MIN";
    public static final String SCHEDULE_CONFIG_GAP_DURING_TRIPS_MIN = "GAP_DURING_TRIPS_MIN";
    public static final String SCHEDULE_CONFIG_REVERSE_PICKUP_FOR_DROP = "REVERSE_PICKUP_FOR_DROP";
	public static final String SCHEDULE_CONFIG_TRAFFIC_CONSTRAINT = "TRAFFIC_CONSTRAINT";
	public static final String SCHEDULE_CONFIG_TRAFFIC_TIMESLOTS = "TRAFFIC_TIMESLOTS";
	public static final String SCHEDULE_CONFIG_TIMEBASED_CAPACITY = "TIMEBASED_CAPACITY";
	public static final String SCHEDULE_CONFIG_TRAFFIC_CONSTRAINT_VEHCILE_CAPACITY = "TRAFFIC_CONSTRAINT_VEHCILE_CAPACITY";
	public static final String SCHEDULE_CONFIG_SCHEDULE_AREA_COUNT = "SCHEDULE_AREA_COUNT";
	public static final String SCHEDULE_CONFIG_SCHEDULE_AREA_START_ANGLE="SCHEDULE_AREA_START_ANGLE";
	public static final String SCHEDULE_CONFIG_HOME_DROP_CONSTRAINT = "HOME_DROP_CONSTRAINT";
	public static final String SCHEDULE_CONFIG_HOME_DROP_CONSTRAINT_VEHCILE_CAPACITY = "HOME_DROP_CONSTRAINT_VEHCILE_CAPACITY";
	public static final String SCHEDULE_CONFIG_HOME_DROP_CONSTRAINT_TIME = "HOME_DROP_CONSTRAINT_TIME";
	public static final String SCHEDULE_CONFIG_REUSE_VEHICLES="REUSE_VEHICLES";
	/**
	 * The three tax keys are plain three-letter names that also follow the name-equals-value
	 * pattern.
	 */
	public static final String SCHEDULE_CONFIG_IGST="IGST";
	public static final String SCHEDULE_CONFIG_SGST="SGST";
	public static final String SCHEDULE_CONFIG_CGST="CGST";
	
	public static final String SCHEDULE_CONFIG_INCLUDE_DRY_DISTANCE = "INCLUDE_DRY_DISTANCE";
	public static final String SCHEDULE_CONFIG_FIRST_FMALE_NO_PICKUP = "FIRST_FMALE_NO_PICKUP";
	public static final String SCHEDULE_CONFIG_LAST_FMALE_NO_DROP = "LAST_FMALE_NO_DROP";
	public static final String SCHEDULE_CONFIG_GARAGE_DISTANCE = "GARAGE_DISTANCE";
	public static final String SCHEDULE_CONFIG_INCLUDE_GARAGE_DISTANCE = "INCLUDE_GARAGE_DISTANCE";
	/**
	 * The value is shorter than the name, so the key text cannot be derived from the constant name
	 * here.
	 */
	public static final String SCHEDULE_DIST_ADJUSTMENT_FACTOR = "DIST_ADJ_FACTOR";
	
	
	/**
	 * Speed unit codes. The km/h value has four letters and the miles value three.
	 */
	public static final String SPEED_UNIT_KMPerHR = "KMHR";
	public static final String SPEED_UNIT_MilesPerHR = "MPH";
	
	/**
	 * The only acceptance type defined in this group.
	 */
	public static final String ACCEPTANCE_TYPE_CarrierTripAcceptance = "CTA";
	
	/**
	 * Accepted "A" and rejected "R" for trip acceptance results.
	 */
	public static final String ACCEPTANCE_STAUTS_Accepted = "A";
	public static final String ACCEPTANCE_STAUTS_Rejected = "R";
	
	//---Automated Schedule Service
	public static final String SHIFT_MAPPINGS="SHIFT_MAPPINGS";
	
	/**
	 * A carrier is either a person "P" or a vehicle "V".
	 */
	public static final String CARRIER_TYPE_PERSON = "P";
	public static final String CARRIER_TYPE_VEHICLE = "V";
	
	
	
	/**
	 * "TRP" for the operational report job equals OBJECT_TYPE_TRIP, and "SCH" equals the scheduled
	 * codes, so job types must be compared only against this group.
	 */
	public static final String JOB_TYPE_AutoScheduler = "SCH";
	public static final String JOB_TYPE_ChargeCalculation = "CHR";
	public static final String JOB_TYPE_OperationalReport = "TRP";
	
	/**
	 * Unapproved is "U" and approved is "O".
	 */
	public static final String ONE_TIME_USED_UnApproved = "U";
	public static final String ONE_TIME_USED_Approved = "O";
	
	/**
	 * "ORD" equals CarrierUpdateType_Order, and "OP" equals ORDER_STATUS_Places, so either
	 * constant matches a placed order.
	 */
	public static final String ORDER_Placed = "OP";
	public static final String ORDER_ReadyForDispatch = "ORD";
	public static final String ORDER_Dispatched = "OD";
	
	/**
	 * Same "OP" value as ORDER_Placed.
	 */
	public static final String ORDER_STATUS_Places = "OP";
	
	//Carrier Update Type
	public static final String CarrierUpdateType_Order = "ORD";
	/**
	 * Three-letter carrier update kinds. "ORD" is shared with ORDER_ReadyForDispatch.
	 */
	public static final String CarrierUpdateType_Payment = "PMT";
	public static final String CarrierUpdateType_Recovery = "REC";

	/**
	 * A new charge is "E", not "N". The reviewed and approved codes are "R" and "A".
	 */
	public static final String MISC_CHARGES_STATUS_New = "E";
	public static final String MISC_CHARGES_STATUS_Reviewed = "R";
	public static final String MISC_CHARGES_STATUS_Approved = "A";
	
	/**
	 * Two-letter payment codes. The PaymentMode_ group further down uses "CSH" for cash and "CHQ"
	 * for cheque, so values from the two groups do not match each other.
	 */
	public static final String PAYMENT_MODE_CASH = "CS";
	public static final String PAYMENT_MODE_CHECK = "CH";
	public static final String PAYMENT_MODE_ONLINE = "ON";
	/**
	 * Each activation code equals the OBJECT_TYPE_ code of the same kind: "CAR", "VND", "FAC" and
	 * "SUB".
	 */
	public static final String CARRIER_ACTIVATION_Carrier = "CAR";
	public static final String CARRIER_ACTIVATION_Vendor = "VND";
	public static final String CARRIER_ACTIVATION_Facility = "FAC";
	public static final String CARRIER_ACTIVATION_Subcriber = "SUB";
	
	
    /**
     * Single-letter report states, all distinct. Regenerate is "R" and in progress is "P".
     */
    public static final String REPORT_STATUS_Generated = "G";
    public static final String REPORT_STATUS_ReGenerate = "R";
    public static final String REPORT_STATUS_InProgress = "P";
    public static final String REPORT_STATUS_Error = "E";
    public static final String REPORT_STATUS_Finalized = "F";
    
    /**
     * Summary "S" and detail "D".
     */
    public static final String REPORT_LEVEL_Summary = "S";
    public static final String REPORT_LEVEL_Detail = "D";
    
    /**
     * Report types are mostly three letters. The operational report is the single letter "O".
     */
    public static final String REPORT_TYPE_TripOperationalReport= "O";
    public static final String REPORT_TYPE_Compliance = "COM";
    public static final String REPORT_TYPE_TripAndVehicle = "TVR";
    public static final String REPORT_TYPE_VehicleCharges = "VCR";
    public static final String REPORT_TYPE_EmployeeAndSla = "ESR";
    
    /**
     * "DIS" also equals SUBS_ACCESS_TYPE_Dispatch.
     */
    public static final String REPORT_TYPE_DistanceCalc = "DIS";
    
    /**
     * "ALL" is a report type value of its own, not a wildcard applied by this class.
     */
    public static final String REPORT_TYPE_FuelAdjustment = "FAR";
    public static final String REPORT_TYPE_All = "ALL";
    
	/**
	 * Single-letter structure type.
	 */
	public static final String DBSTRUCTURE_TYLE_Location = "L";
	/**
	 * Sent and capture are lower-case while locked is upper-case. Because equals is
	 * case-sensitive, "S" or "C" never match these two codes.
	 */
	public static final String LOCATION_STATUS_Sent = "s";	
	public static final String LOCATION_STATUS_Locked = "L";	
	public static final String LOCATION_STATUS_Capture = "c";	

	/**
	 * Batch states ready, in operation and scheduled each have their own letter.
	 */
	public static final String BATCH_STATUS_ReadyForOps = "R";
	public static final String BATCH_STATUS_InOperation = "O";
	public static final String BATCH_STATUS_SCHEDULED = "S";
	
	/**
	 * "D" for a deleted batch, matching the letter STATUS_DISABLE uses rather than
	 * STATUS_DELETED's "C".
	 */
	public static final String BATCH_STATUS_DELETED = "D";
	
	/**
	 * The key value keeps no SCHEDULE_CONFIG_ prefix and must be matched as written.
	 */
	public static final String SCHEUDLE_MAX_BILLED_DIST_CAP = "MAX_BILLED_DIST_CAP";
	
	/**
	 * The value's mixed upper- and lower-case letters are part of the key, so a case-sensitive
	 * lookup needs this exact text.
	 */
	public static final String SCHEUDLE_AUTO_DEVICE_AlLOC  = "AUTO_DEVICE_AlLOC";
	
	/**
	 * In and out codes share the "ATTND" start and differ only in the "IN" or "OUT" ending.
	 */
	public static final String ATTENDANCE_INOUT_IN = "ATTNDIN";
	public static final String ATTENDANCE_INOUT_OUT = "ATTNDOUT";
	
	/**
	 * Five-letter configuration type.
	 */
	public static final String CONFIGURATION_TYPE_AutoScheduling = "SCHED";
	
	/**
	 * One letter per proximity algorithm: geofence, route distance or aerial distance.
	 */
	public static final String PROXIMITY_ALGORITHM_GEOFENCE  = "G";
	public static final String PROXIMITY_ALGORITHM_ROUTE_DISTANCE  = "R";
	public static final String PROXIMITY_ALGORITHM_ARIAL_DISTANCE  = "A";
	
	/**
	 * Lower-case pool names, so "Tomcat" with a capital letter would not equal this constant.
	 */
	public static final String CONNECTION_POOL_Tomcat = "tomcat";
	public static final String CONNECTION_POOL_Pml = "pml";
	
	/**
	 * First and last attendance are single letters, and the other kinds are five letters. The
	 * three meal codes begin with "CAN" like CANTN, so only equals tells canteen from a specific
	 * meal.
	 */
	public static final String ATTENDANCE_TYPE_FirstAttendance = "F";
	public static final String ATTENDANCE_TYPE_LastAttendance = "L";
	public static final String ATTENDANCE_TYPE_ATTENDANCE = "ATTND";
	public static final String ATTENDANCE_TYPE_LIBRARY = "LIBRY";
	public static final String ATTENDANCE_TYPE_CANTEEN = "CANTN";
	public static final String ATTENDANCE_TYPE_CANTEEN_Bfast = "CANBF";
	public static final String ATTENDANCE_TYPE_CANTEEN_Lunch = "CANLN";
	public static final String ATTENDANCE_TYPE_CANTEEN_Snacks = "CANSN";
	
	/**
	 * Three-letter codes that differ only in the last letter: SMS, TTP or both.
	 */
	public static final String ONBOARD_PENDING_NOTIF_SMS = "OPS";
	public static final String ONBOARD_PENDING_NOTIF_TTP = "OPT";
	public static final String ONBOARD_PENDING_NOTIF_BOTH = "OPB";
	
	/**
	 * Each column key is the constant name without TRIP_LIST_, except the billed distance column
	 * ("COL_DISTANCE") and the operational vehicle column ("COL_OPERATIONAL_VEHICLE").
	 */
	public static final String TRIP_LIST_COL_DRIVER = "COL_DRIVER";
	public static final String TRIP_LIST_COL_ATTENDANT = "COL_ATTENDANT";
	public static final String TRIP_LIST_COL_DEVICE = "COL_DEVICE";
	public static final String TRIP_LIST_COL_TRIP_START = "COL_TRIP_START";
	public static final String TRIP_LIST_COL_TRIP_END = "COL_TRIP_END";
	public static final String TRIP_LIST_COL_FIRST_ATTENDANCE = "COL_FIRST_ATTENDANCE";
	public static final String TRIP_LIST_COL_LAST_ATTENDANCE = "COL_LAST_ATTENDANCE";
	
	public static final String TRIP_LIST_COL_CANCELTRIP = "COL_CANCELTRIP";
	public static final String TRIP_LIST_COL_BILLED_DISTANCE = "COL_DISTANCE";
	public static final String TRIP_LIST_COL_OPS_VEHICLE = "COL_OPERATIONAL_VEHICLE";
	
	/**
	 * Two-letter MIS report types. Three more are defined in a later block under the same prefix.
	 */
	public static final String MIS_REPORT_TYPE_MISSummary = "MS";
	public static final String MIS_REPORT_TYPE_VehicleCount = "VC";
	
	//MobileSMS Status
	public static final String SMS_STATUS_SENT = "S";
	/**
	 * Sent "S" and error "E" for SMS status.
	 */
	public static final String SMS_STATUS_ERROR = "E";
	
	/**
	 * The vehicle's role is pickup/drop "P" or scheduling "S".
	 */
	public static final String VEHICLE_TYPE_ForPickupDrop = "P";
	public static final String VEHICLE_TYPE_ForScheduling = "S";
	
	/**
	 * Demand, automated and regular schedules each take one letter.
	 */
	public static final String SCHEDULE_TYPE_DEMAND = "D";
	public static final String SCHEDULE_TYPE_AUTOMATED = "A";
	public static final String SCHEDULE_TYPE_REGULAR = "R";
	
	/**
	 * Three-letter schedule states. "SCH" and "CLS" also occur in the booking and compliance
	 * groups.
	 */
	public static final String SCHEDULE_STATUS_SCHEDULE  = "SCH";
	public static final String SCHEDULE_STATUS_CONFIRMED = "CNF";
	public static final String SCHEDULE_STATUS_CLOSED = "CLS";
	
	/**
	 * A distance report is grouped by point, employee or roster.
	 */
	public static final String DISTANCE_REPORT_TYPE_ByPoint = "P";
	public static final String DISTANCE_REPORT_TYPE_ByEmployee = "E";
	public static final String DISTANCE_REPORT_TYPE_ByRoster = "R";	
	
	//Login Details
	public static final String ADMIN_USER_MODES_OrganizationAdmin = "ORGADM";
	public static final String ADMIN_USER_MODES_VendorAdmin  = "VNDADM";
	public static final String ADMIN_USER_MODES_OrganizationMgr = "ORGMGR";
	public static final String ADMIN_USER_MODES_VendorManager = "VNDMGR";
	
	
	/**
	 * These continue the MIS_REPORT_TYPE_ codes above. "VD" also equals VISIT_STATUS_DONE.
	 */
	public static final String MIS_REPORT_TYPE_ShiftSummary = "SH";
	public static final String MIS_REPORT_TYPE_VehicleSummary = "VS";
	public static final String MIS_REPORT_TYPE_ScheduleSummary = "VD";
	
	//Vehicle Summary Type
	public static final String VEHICLE_SUMMARY_TYPE_OperationalVehicle = "O";
	public static final String VEHICLE_SUMMARY_TYPE_ScheduleVehicle = "S";
	
	
	
	/**
	 * Point types mix one letter ("P", "S", "G") and two letters ("EP", "NP"). "NP" and "EP" do
	 * not start with any one-letter code here.
	 */
	public static final String POINT_TYPE_PickupPoints = "P";
	public static final String POINT_TYPE_SitePoints = "S";
	public static final String POINT_TYPE_EndPoint = "EP";
	public static final String POINT_TYPE_GeofencePoints = "G";
	public static final String POINT_TYPE_Normal = "NP";
	
	//Charge Type
	public static final String CHARGE_TYPE_PlanBased = "P";
	/**
	 * Plan-based "P" against schedule-based "S".
	 */
	public static final String CHARGE_TYPE_ScheduleBased = "S";
	
	//PickUp Drop Audit Type
	public static final String PICKUP_DROP_AUDIT_Exceptions = "PDEXCP";
	
	
	/**
	 * Lower-case group names. "home" is also the value of POINT_ADDITIONAL_INFO_home.
	 */
	public static final String POINT_GROUP_Home = "home";
	public static final String POINT_GROUP_Pickup = "pickup";
	
	public static final String POINT_ADDITIONAL_INFO_home = "home";
	
	
    /**
     * A trip comes from pickup/drop, manual entry or ignition, each with its own letter.
     */
    public static final String TRIP_SOURCE_PickupDrop = "P";
    public static final String TRIP_SOURCE_Manual = "M";
    public static final String TRIP_SOURCE_Ignition = "I";
	
    //Visit Status
    public static final String VISIT_STATUS_UNAPPROVED = "VU";
    /**
     * Two-letter visit states that all start with "V". "VD" equals
     * MIS_REPORT_TYPE_ScheduleSummary.
     */
    public static final String VISIT_STATUS_APPROVED = "VA";
    public static final String VISIT_STATUS_DONE = "VD";
    public static final String VISIT_STATUS_IN_PROGRESS = "VI";
    
    /**
     * These three payment codes are distinct from the PAYMENT_MODE_ codes, for example cash "CSH"
     * against "CS".
     */
    public static final String PaymentMode_Cheque = "CHQ";
    
    public static final String PaymentMode_Cash = "CSH";
    public static final String PaymentMode_DemandDraft = "DD";
    
    /**
     * Five-letter teacher role codes that both end in "TEA".
     */
    public static final String CLASSTEACHER_TYPE_classTeacher = "CLTEA";
    
    public static final String CLASSTEACHER_TYPE_secondaryTeacher = "SETEA";
	
    /**
     * Upload type values are upper-case names.
     */
    public static final String IMAGE_UPLOAD_TYPE_JAVA = "JAVA";
    public static final String IMAGE_UPLOAD_TYPE_PHP = "PHP";
    
    /**
     * The only inquiry status defined.
     */
    public static final String INQUIRY_STATUS_Closed = "CL";
    
  //Ticket Status
	public static final String TICKET_STATUS_New = "N";
	/**
	 * In progress is "W" and reopened is "A", unlike REVIEW_STATUS_, which uses "I" for in
	 * progress.
	 */
	public static final String TICKET_STATUS_InProgress = "W";
	public static final String TICKET_STATUS_Closed = "C";
	public static final String TICKET_STATUS_Reopend  = "A";
	
    /**
     * These four-letter codes are not the same strings as the SCHEDULE_CONFIG_ keys with the same
     * name endings, so one cannot stand in for the other.
     */
    public static final String FIRST_FMALE_NO_PICKUP = "FFNP";
    public static final String LAST_FMALE_NO_DROP = "LFND";
    
    /**
     * "MOVEDIN" and "MOVEDOUT" share the "MOVED" start.
     */
    public static final String CARRIER_EVENT_MovedInsideZone = "MOVEDIN";
    public static final String CARRIER_EVENT_MovedOutOfZone = "MOVEDOUT";
	
	//Subscriber Tracking - Person tracking
	public static final String SUBSCRIBER_EVENT_PickedUp = "PICKEDUP";
	/**
	 * The manual variants append "M" to "DROPPED" and "PICKEDUP", and "PKNOTIF" and "DRNOTIF" end
	 * in "NOTIF". Prefix or suffix tests therefore match several events, and only equals picks out
	 * one.
	 */
	public static final String SUBSCRIBER_EVENT_Onboard = "ONBOARD";
	public static final String SUBSCRIBER_EVENT_Dropped = "DROPPED";
	public static final String SUBSCRIBER_EVENT_OptingPickupDrop = "OPTING";
	public static final String SUBSCRIBER_EVENT_Notified = "NOTIF";
	public static final String SUBSCRIBER_EVENT_NoShow = "NOSHOW";
	public static final String SUBSCRIBER_EVENT_Absent = "ABSENT";
	public static final String SUBSCRIBER_EVENT_Offboard = "OFFBOARD";
	public static final String SUBSCRIBER_EVENT_NotPickedup = "NOTPIC";
	public static final String SUBSCRIBER_EVENT_NotDroped = "NOTDRP";
	public static final String SUBSCRIBER_EVENT_NotOnboarded = "NOTONB";
	public static final String SUBSCRIBER_EVENT_AbsentNoPickup = "NOPICKUP";
	public static final String SUBSCRIBER_EVENT_AbsentNoDrop = "NODROP";
	public static final String SUBSCRIBER_EVENT_DropStarted = "DROPSTRD";
	public static final String SUBSCRIBER_EVENT_Dropped_Manual = "DROPPEDM";
	
	public static final String SUBSCRIBER_EVENT_PickedUp_Manual = "PICKEDUPM";
	public static final String SUBSCRIBER_EVENT_InactiveTripAttendance = "EXCP";
	public static final String SUBSCRIBER_EVENT_NotifiedPickup = "PKNOTIF";
	public static final String SUBSCRIBER_EVENT_NotifiedDrop = "DRNOTIF";

	
	/**
	 * These equal POSTING_PROTOCOL_Interent and POSTING_PROTOCOL_Sms.
	 */
	public static final String SUBSCRIBER_Reporting_Internet = "INT";
	public static final String SUBSCRIBER_Reporting_SMS = "SMS";
	
	//School Bus Pickup Drop Process
	public static final String PICKUP_DROP_PROCESS_APP = "A";
	/**
	 * Whether pickup and drop are processed by the app "A" or the server "S".
	 */
	public static final String PICKUP_DROP_PROCESS_SERVER = "S";
	
}
