/*
 * Fetches trip reports from the server for a date range and entity, and for one trip its GPS
 * locations, attendance events, captured images and summary, saving each record in the local app
 * database through a matching DB handler. Each fetch builds its request map with
 * createRequestObject from the cached subscriber config. It then reads row 0 of the response
 * table, where every entry is one record whose value holds '~'-separated columns. The fetch
 * methods return null, so screens read the stored data back through the getter and
 * isTrip...Present methods. deleteOlderTripData prunes these tables and then clears the file
 * cache.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CarrierAuditData;
import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.common.vo.LocationData;
import com.elvania.and.common.vo.PersonExtnAuditData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.common.vo.TripData;
import com.elvania.and.common.vo.TripSummaryData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.lazylist.FileCache;
import com.elvania.and.pml.sub.db.handler.AttendanceReportDBHandler;
import com.elvania.and.pml.sub.db.handler.ImageReportDBHandler;
import com.elvania.and.pml.sub.db.handler.SubscriberLocationDBHandler;
import com.elvania.and.pml.sub.db.handler.TripReportDBHandler;
import com.elvania.and.pml.sub.db.handler.TripSummaryDBHandler;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class TripReportService extends CommonService {


	public TripReportService(Context context) {
		super(context);
	}

	/**
	 * Only one entity filter is added, chosen by comparing entityType with the string form of five
	 * code constants. An entityType matching none of them sends just the time window.
	 */
	public void getTripDataFromServer(long fromDate, long toDate, String entityId, String entityType) throws ApplicationException {

		AppGenericData appConfigData = PMLAppCache.getSubscriberConfig(context);

		Map<String, String> serviceInput = createRequestObject(appConfigData);
		serviceInput.put("startTime", String.valueOf(fromDate));
		serviceInput.put("endTime", String.valueOf(toDate));
		
		// entity type codes: carrier, person, vehicle, handheld device, route
		if(String.valueOf(CodeTypeConstants.CARRIER_CODES).equals(entityType)){
			serviceInput.put("carrierId", entityId);
		} else if(String.valueOf(CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE).equals(entityType)){
			serviceInput.put("personId", entityId);
		} else if(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE).equals(entityType)){
			serviceInput.put("vehicleId", entityId);
		} else if(String.valueOf(CodeTypeConstants.DEVICES_CODES).equals(entityType)){
			serviceInput.put("deviceId", entityId);
		}  else if(String.valueOf(CodeTypeConstants.ROUTE_CODES).equals(entityType)){
			serviceInput.put("routeId", entityId);
		}

		// With no entity id, a nonzero subscriber person id narrows the query to that person. A
		// zero id adds nothing.
		if(entityId == null && appConfigData.getSubscriberPersonId() != 0) {
			serviceInput.put("subPersonId", String.valueOf(appConfigData.getSubscriberPersonId()));
		}
		serviceInput.put("userType", AndroidAppUtil.getUserType(appConfigData));

		// Runs before the request, so if processServerRequestInAsyncMode throws or returns no
		// rows, the trip table is left empty rather than holding old trips.
		deleteTripReportDb();
		ResponseVO responseVO = processServerRequestInAsyncMode(serviceInput, "a1032", "s006");

		TableVO tripList = responseVO.getTable();
		
		if(tripList.isEmpty() != true) {
			RowVO rows = tripList.getRow(0);

			Iterator<String> it = rows.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				String carValue = rows.get(key);
				// Each value is one trip: "12~34~AM~1000~2000" gives route 12, trip 34, tag "AM",
				// start 1000 and end 2000. A value with fewer than five fields throws
				// ArrayIndexOutOfBoundsException.
				String[] col = carValue.split("~");
				TripData data = new TripData();
				data.setRouteId(AppUtil.parseInt(col[0]));
				data.setTripId(AppUtil.parseInt(col[1]));
				data.setTripTag(col[2]);
				data.setStartTime(AppUtil.parseLong(col[3]));
				data.setEndTime(AppUtil.parseLong(col[4]));
				createTripRecords_App(data);
			}

		}
	}

	/**
	 * Builds a new TripReportDBHandler for each call; the helpers in this class keep no handler
	 * state between calls.
	 */
	public boolean isTripPresentInDB(int tripServerId) {
		TripReportDBHandler tripReportHandler = new TripReportDBHandler(context);
		return tripReportHandler.isTripPresentInDB(tripServerId);
	}

	public void createTripRecords_App(TripData trip) {
		TripReportDBHandler tripReportHandler = new TripReportDBHandler(context);
		tripReportHandler.createTripRecordInAppDb(trip);
	}
	
	public void deleteTripReportDb() {
		TripReportDBHandler tripReportHandler = new TripReportDBHandler(context);
		tripReportHandler.deleteTripReportDb();
	}

	public ArrayList<TripData>  getTripRecordsInAppDb(long fromDate, long toDate){
		TripReportDBHandler tripReportHandler = new TripReportDBHandler(context);
		return tripReportHandler.getTripRecordsInAppDb(fromDate, toDate);
	}

	/**
	 * On top of createRequestObject's common fields, the request carries only the trip id.
	 */
	public ResponseVO getTripLocationFromServer(int tripId) throws ApplicationException {

		AppGenericData appConfigData = PMLAppCache.getSubscriberConfig(context);

		Map<String, String> serviceInput = createRequestObject(appConfigData);
		serviceInput.put("tripId", String.valueOf(tripId));

		ResponseVO responseVO = processServerRequestInAsyncMode(serviceInput, "a1032", "s1222");

		TableVO tripList = responseVO.getTable();

		if(tripList.isEmpty() != true) {
			RowVO rows = tripList.getRow(0);

			Iterator<String> it = rows.keySet().iterator();
			// The trip's stored locations are cleared only when the server returned rows, so an
			// empty response keeps the earlier copy. The 0 cutoff is passed unchanged to the
			// handler.
			deleteTripLocationData(tripId, 0);
			while(it.hasNext()) {
				String key = it.next();
				String carValue = rows.get(key);
				String[] col = carValue.split("~");
				LocationData data = new LocationData();
				data.setTripId(tripId);
				data.setLocationId(AppUtil.parseInt(col[0]));
				data.setLongitude(AppUtil.parseDouble(col[2]));
				// Column 1 is latitude and column 2 is longitude, the reverse of the setter order
				// here. The row key itself becomes the server location id.
				data.setLattitude(AppUtil.parseDouble(col[1]));
				data.setAltitude(AppUtil.parseDouble(col[3]));
				data.setCreatedTime(new Date(AppUtil.parseLong(col[4])));
				data.setSpeed(AppUtil.parseFloat(col[5]));
				data.setProvider(col[6]);
				data.setPassiveLoc(col[7]);
				data.setNoOfSatUsed(AppUtil.parseInt(col[8]));
				data.setStatus(col[9]);

				data.setServerLocationId(AppUtil.parseLong(key));
				createLocationReportInDB(data);
			}

		}
		// The rows are only persisted; callers read them back with
		// getLocationDataFromAppDBForTrip.
		return null;
	}

	public void deleteTripLocationData(int tripServerId, long until) {
		SubscriberLocationDBHandler locationHandler = new SubscriberLocationDBHandler(context);
		locationHandler.deleteTripLocationData(tripServerId, until);
	}

	public void createLocationReportInDB(LocationData locData) {
		SubscriberLocationDBHandler locationHandler = new SubscriberLocationDBHandler(context);
		locationHandler.createLocationInAppDB(locData, new CarrierAuditData());
	}	
	
	public ArrayList<LocationData> getLocationDataFromAppDBForTrip(int tripId) {	
		SubscriberLocationDBHandler locationHandler = new SubscriberLocationDBHandler(context);
		return locationHandler.getTripLocationDataFromAppDB(tripId);
	}
	
	public boolean isTripLiveAndLocationPresentInAppDB(int tripId) {
		// && short-circuits, so the location table is queried only when the trip itself is stored.
		return isTripPresentInDB(tripId) &&
				isTripLocationPresentInAppDB(tripId);
	}
	
	public boolean isTripLocationPresentInAppDB(int tripId) {
		SubscriberLocationDBHandler locationHandler = new SubscriberLocationDBHandler(context);		
		return locationHandler.isTripIdInAppDB(tripId);
	}
	
	public ResponseVO getTripAttendanceFromServer(int tripId) throws ApplicationException {
		AppGenericData appConfigData = PMLAppCache.getSubscriberConfig(context);

		Map<String, String> serviceInput = createRequestObject(appConfigData);
		serviceInput.put("tripId", String.valueOf(tripId));

		// Only the user type "SUB" limits the request to the subscriber's own person id.
		if(appConfigData.getUserType().equals("SUB")){
			serviceInput.put("subcriberPersonId", String.valueOf(appConfigData.getSubscriberPersonId()));
		}

		ResponseVO responseVO = processServerRequestInAsyncMode(serviceInput, "a1032", "s1223");

		TableVO tripList = responseVO.getTable();

		if(tripList.isEmpty() != true) {
			RowVO rows = tripList.getRow(0);

			Iterator<String> it = rows.keySet().iterator();
			// As with locations, the attendance stored for this trip is replaced only when the
			// response has rows.
			deleteTripAttendanceData(tripId, 0);
			while(it.hasNext()) {
				String key = it.next();
				String carValue = rows.get(key);
				// Columns in order are the audit event, the person description, the time in epoch
				// milliseconds, then latitude and longitude.
				String[] col = carValue.split("~");
				PersonExtnAuditData data = new PersonExtnAuditData();
				data.setTripId(tripId);
				data.setAuditEvent(col[0]);
				data.setPersonDesc(col[1]);
				data.setCreatedTime(new Date(AppUtil.parseLong(col[2])));
				data.setLattitude(AppUtil.parseDouble(col[3]));
				data.setLongitude(AppUtil.parseDouble(col[4]));
				createAttendanceInAppDB(data);
			}

		}
		return null;
	}

	public void createAttendanceInAppDB(PersonExtnAuditData attEntity) {
		AttendanceReportDBHandler attendanceReportHandler = new AttendanceReportDBHandler(context);
		attendanceReportHandler.createAttendanceInAppDB(attEntity);
	}

	public ArrayList<PersonExtnAuditData> getAttendanceDataFromAppDBForTrip(int tripId) {
		AttendanceReportDBHandler attendanceReportHandler = new AttendanceReportDBHandler(context);
		return attendanceReportHandler.getTripAttendanceDataFromAppDB(tripId);
	}

	public void deleteTripAttendanceData(int tripServerId, long until) {
		AttendanceReportDBHandler attendanceReportHandler = new AttendanceReportDBHandler(context);
		attendanceReportHandler.deleteTripAttendanceData(tripServerId, until);
	}	
	
	public boolean isTripLiveAndAttendancePresentInAppDB(int tripId) {
		return isTripPresentInDB(tripId) &&
				isTripAttendancePresentInAppDB(tripId);
	}

	public boolean isTripAttendancePresentInAppDB(int tripId) {
		AttendanceReportDBHandler attendanceReportHandler = new AttendanceReportDBHandler(context);
		return attendanceReportHandler.isTripAttendanceAvailable(tripId);
	}

	public ArrayList<PersonExtnAuditData> getAttendanceAudit4PickupDropLocation(int tripId) {
		AttendanceReportDBHandler attendanceReportHandler = new AttendanceReportDBHandler(context);
		return attendanceReportHandler.getAttendanceAudit4PickupDropLocation(tripId);
		
	}
	
	public ResponseVO getTripImagesFromServer(int tripId) throws ApplicationException {
		AppGenericData appConfigData = PMLAppCache.getSubscriberConfig(context);

		Map<String, String> serviceInput = createRequestObject(appConfigData);
		serviceInput.put("tripId", String.valueOf(tripId));

		ResponseVO responseVO = processServerRequestInAsyncMode(serviceInput, "a1032", "s1224");

		TableVO tripList = responseVO.getTable();

		if(tripList.isEmpty() != true) {
			RowVO rows = tripList.getRow(0);

			Iterator<String> it = rows.keySet().iterator();
			deleteTripImageDB(tripId, 0);
			while(it.hasNext()) {
				String key = it.next();
				String carValue = rows.get(key);
				// Column 1 is the creation time and column 2 the file name. For example,
				// "7~1000~a.jpg" stores file 7 named a.jpg, created at 1000 ms.
				String[] col = carValue.split("~");
				FileUploadData data = new FileUploadData();
				data.setObjectId(tripId);
				data.setFileId(AppUtil.parseInt(col[0]));
				data.setFileName(col[2]);
				data.setCreatedTime(new Date(AppUtil.parseLong(col[1])));
				createImageCaptureInAppDB(data);
			}

		}
		return null;
	}

	public ArrayList<FileUploadData> getImageCaptureList(int tripId) {
		ImageReportDBHandler imageReportHandler = new ImageReportDBHandler(context);
		return imageReportHandler.getTripImageAuditList(tripId);
	}

	public void createImageCaptureInAppDB(FileUploadData filedata) {
		ImageReportDBHandler imageReportHandler = new ImageReportDBHandler(context);
		imageReportHandler.createImageAuditInAppDB(filedata);
	}

	public void deleteTripImageDB(int tripServerId, long until) {
		ImageReportDBHandler imageReportHandler = new ImageReportDBHandler(context);
		imageReportHandler.deleteTripImageDB(tripServerId, until);
	}

	public boolean isTripLiveAndImagesPresentInAppDB(int tripId) {
		return isTripPresentInDB(tripId) &&
				isTripImagesPresentInAppDB(tripId);
	}

	public boolean isTripImagesPresentInAppDB(int tripId) {
		ImageReportDBHandler imageReportHandler = new ImageReportDBHandler(context);
		return imageReportHandler.isTripImageReportAvailable(tripId);
	}



	/**
	 * The cutoff is now minus seven calendar days. The trip table is cleared completely, while the
	 * image, attendance and location handlers get trip id 0 together with that cutoff.
	 */
	public void deleteOlderTripData() {
		Calendar calCheck = Calendar.getInstance();
		calCheck.setTimeInMillis(System.currentTimeMillis());
		calCheck.add(Calendar.DAY_OF_MONTH, -7);
		long m = calCheck.getTimeInMillis();
		deleteTripReportDb();
		deleteTripImageDB(0, m);
		deleteTripAttendanceData(0, m);
		deleteTripLocationData(0, m);
		FileCache fileCache = new FileCache(this.context);
		fileCache.clear(true);
	}


	public ResponseVO getTripSummaryReportFromServer(int tripId) throws ApplicationException {

		AppGenericData appConfigData = PMLAppCache.getSubscriberConfig(context);

		Map<String, String> serviceInput = createRequestObject(appConfigData);
		serviceInput.put("tripId", String.valueOf(tripId));

		// The stored summary for this trip is replaced only when rows come back. Each value has at
		// least seven '~' fields: driver, vehicle, route, start, end, duration and maid, plus an
		// optional attendant.
		ResponseVO responseVO = processServerRequestInAsyncMode(serviceInput, "a1032", "s1102");

		TableVO tripList = responseVO.getTable();

		if(tripList.isEmpty() != true) {
			RowVO rows = tripList.getRow(0);

			Iterator<String> it = rows.keySet().iterator();
			deleteTripSummaryFromDB(tripId, 0);
			while(it.hasNext()) {
				String key = it.next();
				String carValue = rows.get(key);
				String[] col = carValue.split("~");
				TripSummaryData data = new TripSummaryData();
				data.setTripId(tripId);
				data.setDriverName(col[0]);
				data.setVehicleName(col[1]);
				data.setRouteName(col[2]);
				data.setStartTime(col[3]);
				data.setEndTime(col[4]);
				data.setDuration(col[5]);
				data.setMaidName(col[6]);
				// String.split drops trailing empty fields, so a summary with a blank attendant
				// arrives with only seven columns. The length check stores "" instead of throwing.
				data.setAttendantName((col.length > 7)?col[7]:"");
				createTripSummaryData(data);
			}

		}
		return null;
	}

	public void createTripSummaryData(TripSummaryData tripSummaryData) {
		TripSummaryDBHandler tripSummaryDBHandler = new TripSummaryDBHandler(context);
		tripSummaryDBHandler.createTripSummaryData(tripSummaryData);
	}

	public TripSummaryData  getTripSummaryRecordsInAppDb(int tripId){
		TripSummaryDBHandler tripSummaryDBHandler = new TripSummaryDBHandler(context);
		return tripSummaryDBHandler.getTripSummaryRecordsInAppDb(tripId);
	}

	/**
	 * True only when a summary exists and its end time parses to a positive value. A null end time
	 * leaves endDate at 0, so a stored summary without an end gives false, unlike
	 * isTripSummaryPresentInDB.
	 */
	public boolean isLiveTripSummaryPresentInDB(int tripId) {
		TripSummaryData tripSummaryData = getTripSummaryRecordsInAppDb(tripId);
		long endDate =0;
		if (tripSummaryData != null && tripSummaryData.getEndTime() != null){
		   endDate = AppUtil.parseLong(tripSummaryData.getEndTime());
		}
		if (tripSummaryData != null && endDate > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True whenever the handler returns any summary record for the trip, whatever its end time.
	 */
	public boolean isTripSummaryPresentInDB(int tripId) {
		TripSummaryData tripSummaryData = getTripSummaryRecordsInAppDb(tripId);
		if (tripSummaryData != null) {
			return true;
		} else {
			return false;
		}
	}

	public void deleteTripSummaryFromDB(int tripId, long until) {
		TripSummaryDBHandler tripSummaryDBHandler = new TripSummaryDBHandler(context);
		tripSummaryDBHandler.deleteTripSummaryFromDB(tripId, until);
	}
}
