/*
 * Connects the subscriber screens to a remote server and to local database tables. Each server
 * method builds a request map from the cached subscriber config, adds its own parameters, sends it
 * under an action/service code pair and reads row 0 of the returned table. That row's values are
 * "~"-separated fields; the absentee list also uses "#" between records. The fields are split into
 * value objects, which are either returned or written locally through the DB handlers. The
 * one-line wrappers create a fresh handler over the shared context on every call.
 * syncDriverVehicleInfo orders a full or incremental driver-then-vehicle refresh and records when
 * it ran in shared preferences.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.AttendanceSummaryData;
import com.elvania.and.common.vo.DivisionData;
import com.elvania.and.common.vo.DocumentData;
import com.elvania.and.common.vo.DocumentProfileData;
import com.elvania.and.common.vo.DriverData;
import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.common.vo.VehicleData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.db.handler.AttendanceSummaryDBHandler;
import com.elvania.and.pml.sub.db.handler.DivisionDBHandler;
import com.elvania.and.pml.sub.db.handler.DocumentProfileDBHandler;
import com.elvania.and.pml.sub.db.handler.DriverDBHandler;
import com.elvania.and.pml.sub.db.handler.PersonDBHandler;
import com.elvania.and.pml.sub.db.handler.VehicleDBHandler;
import com.elvania.common.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no state of its own beyond the inherited context. Every method rereads the subscriber
 * config from PMLAppCache, so a change to the cached config takes effect on the next call.
 */
public class SubscriberPersonService extends CommonService {

	public SubscriberPersonService(Context context) {
		super(context);
	}
	
    /**
     * Builds an id-to-value map from row 0 without touching the local store. Each column name is
     * parsed as the integer key and its raw value is kept, so a row {"12":"x"} yields {12:"x"}. An
     * empty table gives an empty map.
     */
    public HashMap<Integer,String> getCarrierDelta_Sync() throws ApplicationException {
    	AppGenericData appUser = PMLAppCache.getSubscriberConfig(context);
    	HashMap<Integer,String> carrierList = new HashMap<Integer,String>();
    	//call server
   		Map<String,String> params = createRequestObject(appUser);
   		// Added after createRequestObject so the base request entries are extended rather than
   		// replaced.
   		params.put("personId", String.valueOf(appUser.getSubscriberPersonId()));
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1019", "s1499");
   		TableVO resultTable = responseVO.getTable();  	
   		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			for(String key : row.keySet()) {
				String carrierDelta =  row.get(key);
				carrierList.put(AppUtil.parseInt(key), carrierDelta);
			}	
		}
   		return carrierList;
    } 
	
    /**
     * Rebuilds the local person-extension rows for the cached subscriber. Each column value is
     * "display~extnId[~division[~divisionId]]". For example, "A~42~North~3" gives display "A",
     * extension id 42, division "North" and division id 3, all tagged with the subscriber's person
     * id.
     */
    public ArrayList<PersonExtnData> getPersonExtnDataList_Sync() throws ApplicationException {
    	ArrayList<PersonExtnData> subList = new ArrayList<PersonExtnData>();
    	AppGenericData appUser = PMLAppCache.getSubscriberConfig(context);
    	//call server
   		Map<String,String> params = createRequestObject(appUser);
   		params.put("personId", String.valueOf(appUser.getSubscriberPersonId()));
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s007");
   		TableVO resultTable = responseVO.getTable();  	
   		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			// The old rows are deleted only when the server returned a row. An empty table keeps
			// the existing rows, and createPersonExtData below then receives an empty list.
			new PersonDBHandler(context).deletePersonExt(appUser.getSubscriberPersonId());
			for(String key : row.keySet()) {
				String memberExt = row.get(key);
				// Every value needs at least one "~", because index 1 is read unconditionally.
				// String.split drops trailing empty fields, so "A~42~~" has length 2 and neither
				// optional field is set.
				String[] extnData = memberExt.split("~");
				PersonExtnData personExtnData = new PersonExtnData();
				personExtnData.setPersonId(appUser.getSubscriberPersonId());
				personExtnData.setPersonDisp(extnData[0]);
				personExtnData.setPersonExtnId(AppUtil.parseInt(extnData[1]));
				if(extnData.length > 2) {
					personExtnData.setDivision(extnData[2]);
				}
				if(extnData.length > 3) {
					personExtnData.setDivisionId(AppUtil.parseInt(extnData[3]));
				}

				subList.add(personExtnData);
			}
		}
   		// Stores all parsed entries in one call after the loop, through a second handler instance.
   		PersonDBHandler personDBHandler = new PersonDBHandler(context);
   		personDBHandler.createPersonExtData(subList);
   		return subList;
    } 
	
	public void deletePersonDb() {
		new PersonDBHandler(context).deletePersonDb();
	}
	
	
	/**
	 * Clears only the rows belonging to the cached subscriber's person id.
	 */
	public void deletePersonExtList() {
		 new PersonDBHandler(context).deletePersonExt(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId());
	}
    
	/**
	 * Sends the coordinate strings exactly as given. Returns true only when row 0 has status
	 * exactly "Y", compared case-sensitively. A null response, a null table or an empty table all
	 * give false.
	 */
	public boolean sendPersonHomePoint(String latitude, String longitude) throws  ApplicationException {
		boolean status = false;
		AppGenericData subscriber = PMLAppCache.getSubscriberConfig(context);
   		Map<String,String> params = createRequestObject(subscriber);
   		params.put("personId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
   		params.put("lat", latitude);
   		params.put("lng", longitude);
		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1315");
		RowVO row = null;
		// These checks let a missing table end as false instead of a NullPointerException.
		if(responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) {
			row = responseVO.getTable().get(0);
		}
		if(row != null && "Y".equals(row.get("status"))) {
			status = true;
		}
		return status;
	}
	
	/**
	 * Same request and status handling as sendPersonHomePoint, but it sends the route point id as
	 * "pointId". Any reply other than a row whose status is exactly "Y" gives false.
	 */
	public boolean sendPersonPickupDropPoint(final int routePointId) throws  ApplicationException {
		boolean status = false;
   		Map<String,String> params = createRequestObject(PMLAppCache.getSubscriberConfig(context));
   		params.put("personId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
   		params.put("pointId", String.valueOf(routePointId));
		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1316");
		RowVO row = null;
		if(responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) {
			row = responseVO.getTable().get(0);
		}
		if(row != null && "Y".equals(row.get("status"))) {
			status = true;
		}
		return status;
	}
    
	/**
	 * Returns null unless row 0 reports status "Y", compared case-insensitively. The "pickupPoint"
	 * value must hold at least three "~"-separated fields; fields 0 and 1 are parsed as latitude
	 * and longitude.
	 */
	public RoutePointData getPersonPickupDropPoint() throws ApplicationException {
		RoutePointData pickupPoint = null;
		AppGenericData appUser = PMLAppCache.getSubscriberConfig(context);
   		Map<String,String> params = createRequestObject(appUser);
   		params.put("personId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1318");
   		TableVO resultTable = responseVO.getTable();  
   		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			// Skips a row that has no columns before looking up status.
			if(row.keySet().iterator().hasNext()) {
				String status = row.get("status");
				if("Y".equalsIgnoreCase(status)) {
	   				String pickupDrop =  row.get("pickupPoint");
	   				String[] arr = pickupDrop.split("~");
					pickupPoint = new RoutePointData();
					pickupPoint.setLattitude(AppUtil.parseDouble(arr[0]));
					pickupPoint.setLongitude(AppUtil.parseDouble(arr[1]));
					pickupPoint.setPointDesc(arr[2]);
					pickupPoint.setRoutePointId(AppUtil.parseInt(arr[2]));
				}
			}	
		}
   		return pickupPoint;
	}
    
	/**
	 * Lists today's absentees. The optional name map supplies display names keyed by extension id.
	 */
	public ArrayList<PersonExtnData> getAbsenteeListFromServer(final HashMap<Integer, String> personNameMap) throws ApplicationException {
		ArrayList<PersonExtnData> absenteeList = new ArrayList<PersonExtnData>();
		AppGenericData appUser = PMLAppCache.getSubscriberConfig(context);
   		Map<String,String> params = createRequestObject(appUser);
   		params.put("personId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
   		Calendar cal = Calendar.getInstance();
   		// Moves the current local time to 00:01:00 of the same day. Milliseconds are not reset, so
   		// a call at 15:30:12.345 sends the epoch value for today at 00:01:00.345.
   		cal.set(Calendar.HOUR_OF_DAY, 0);
   		cal.set(Calendar.MINUTE, 1);
   		cal.set(Calendar.SECOND, 0);
   		params.put("currTime", String.valueOf(cal.getTimeInMillis()));
   		
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1455");
   		
		TableVO resultTable = responseVO.getTable();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			// The "status" column carries the list itself. Records are separated by "#", and each
			// record is "timeMillis~label~personId[~personExtnId]".
			String absenteeListStr = row.get("status");
			String[] absenteeStrArray = absenteeListStr.split("#");
			for(int i=0; i < absenteeStrArray.length; i++){
				PersonExtnData personExData = new PersonExtnData();
				String absentee = absenteeStrArray[i];
				String[] absenteeArray = absentee.split("~");
				// A record with four or more fields, combined with a non-empty map, adds the name
				// looked up by extension id. If that id is absent from the map, string
				// concatenation appends the text "null".
				if(absenteeArray.length > 3 && personNameMap != null  && personNameMap.size() > 0) {				
					// The date is formatted as "dd MMM yyyy" in the device's default locale and
					// time zone, and two tabs separate the display parts.
					personExData.setExtnMemberName(sdf.format(new Date(AppUtil.parseLong(absenteeArray[0]))) + "\t\t" +absenteeArray[1]+"\t\t" +personNameMap.get(AppUtil.parseInt(absenteeArray[3])));
					personExData.setPersonId(AppUtil.parseInt(absenteeArray[2]));
					personExData.setPersonExtnId(AppUtil.parseInt(absenteeArray[3]));
					absenteeList.add(personExData);	
				} else {
					// Here the extension id is left unset and only the date and label are shown,
					// even when a fourth field exists but the map is null or empty.
					personExData.setExtnMemberName(sdf.format(new Date(AppUtil.parseLong(absenteeArray[0]))) + "\t\t" +absenteeArray[1]);
					personExData.setPersonId(AppUtil.parseInt(absenteeArray[2]));
					absenteeList.add(personExData);								
				}
			}
		}
		return absenteeList;
	}  
    
	/**
	 * Updates the subscriber's own name and phone numbers. Returns true only when row 0 has status
	 * exactly "Y".
	 */
	public boolean processUpdateProfile(String fName, String lName, String phoneNumber, String emgPhoneNumber) throws ApplicationException {
		boolean status = false;
		AppGenericData subscriber = PMLAppCache.getSubscriberConfig(context);
   		Map<String,String> params = createRequestObject(subscriber);
   		params.put("personId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
   		params.put("fname", fName);
   		params.put("lname", lName);
   		params.put("ph", phoneNumber);
   		params.put("emgPh", emgPhoneNumber);

		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s004");
		RowVO row = null;
		if(responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) {
			row = responseVO.getTable().get(0);
		}
		if(row != null && "Y".equals(row.get("status"))) {
			status = true;
		}
		return status;
	}  
	
	/**
	 * Uses the same action and service codes as processUpdateProfile but sends only the extension
	 * id, first name and division id, with no personId entry.
	 */
	public boolean processPersonExtnProfile(int personExtnId, String fName, int divisionId) throws ApplicationException {
		boolean status = false;
		AppGenericData subscriber = PMLAppCache.getSubscriberConfig(context);
   		Map<String,String> params = createRequestObject(subscriber);
   		params.put("personExtnId", String.valueOf(personExtnId));
   		params.put("peFname", fName);
   		params.put("divId", String.valueOf(divisionId));
		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s004");
		RowVO row = null;
		if(responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) {
			row = responseVO.getTable().get(0);
		}
		if(row != null && "Y".equals(row.get("status"))) {
			status = true;
		}
		return status;
	}    
	
    /**
     * Replaces the local division table when the server returns a row. Each value must be
     * "divisionId~division~subDivision", and all three fields are required.
     */
    public void getDivisionList_Sync() throws ApplicationException {
    	AppGenericData appUser = PMLAppCache.getSubscriberConfig(context);
    	//call server
   		Map<String,String> params = createRequestObject(appUser);
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1496");
   		TableVO resultTable = responseVO.getTable();  	
   		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			Iterator<String> iter = row.keySet().iterator();
			DivisionDBHandler divisionDBHandler = new DivisionDBHandler(context);
			// The delete runs only after a non-empty table has arrived, so a failed or empty reply
			// keeps the old divisions.
			divisionDBHandler.deleteDivisionDatabase(0L);
			// One timestamp is shared by every row written in this pass, so a single sync batch
			// carries identical created times.
			Date createdTime = new Date();
			while (iter.hasNext()) {
		   		String key = iter.next();
				String memberData = row.get(key);
		   		String[] delta = memberData.split("~");
				DivisionData divisionData = new DivisionData();
				divisionData.setDivisionId(AppUtil.parseInt(delta[0]));
				divisionData.setDivision(delta[1]);
				divisionData.setSubDivision(delta[2]);		
				divisionData.setCreatedTime(createdTime);
				divisionDBHandler.createDivisionDataInAppDB(divisionData);

			}
		}  	
    }
    
    public ArrayList<String> getDivisionListForSpinner() {
    	return new DivisionDBHandler(context).getDivisionListForSpinner();
    }
    
    public DivisionData getDivisionWith(String divisionName, String subDivisionName) {
    	return new DivisionDBHandler(context).getDivisionWith(divisionName,subDivisionName);
    }
    
    //Attendance summary related
    public long createSummaryData(final AttendanceSummaryData summaryData) {
    	return new AttendanceSummaryDBHandler(context).createSummaryData(summaryData);
    }
	
    public void updateSummaryData(final AttendanceSummaryData summaryData) {
    	new AttendanceSummaryDBHandler(context).updateSummaryData(summaryData);
    }
	
    public AttendanceSummaryData getLastAttendanceSummary() {
    	return new AttendanceSummaryDBHandler(context).getLastAttendanceSummary();
    }
    
    public void deleteAttendanceSummaryData() {
    	new AttendanceSummaryDBHandler(context).deleteAttendanceSummaryData();
    }
    
    
	/**
	 * Reads the manager's attendance counts and saves them locally. Returns "Y" on success and the
	 * server's errorMsg when status is "N". Returns "" for an empty table, a row with no columns
	 * or any other status.
	 */
	public String getAttendanceSummaryFromServer(AttendanceSummaryData summaryData) throws ApplicationException {
   		Map<String,String> params = createRequestObject(PMLAppCache.getSubscriberConfig(context));
   		params.put("managerId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getSubscriberPersonId()));
   		// Passing no local summary asks for details ("Y"), because the planned count and
   		// availability are then needed to create the record.
   		params.put("details", summaryData == null ? "Y" : "N");
   		
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1057", "s1501");
   		RowVO row = null;
		TableVO resultTable = responseVO.getTable();
		if(!resultTable.isEmpty()){
			row = resultTable.getRow(0);
			Iterator<String> iter = row.keySet().iterator();
			if(iter.hasNext()) {
				// Captured before summaryData is reassigned below, so the insert-or-update choice
				// reflects what the caller passed in.
				boolean newdata = (summaryData == null);
				String status = row.get("status");
				if("Y".equalsIgnoreCase(status)) {
					// An existing summary keeps its own planned count, and only the three counts
					// below are refreshed from the server.
					if(summaryData == null) {
						summaryData = new AttendanceSummaryData();
						summaryData.setPlannedCount(AppUtil.parseInt(row.get("pCount")));
						summaryData.setAvailabilityPercentage(AppUtil.parseInt(row.get("availability")));
					}
					summaryData.setAttendanceCount(AppUtil.parseInt(row.get("aCount")));
					summaryData.setAbsenteeMarkedCount(AppUtil.parseInt(row.get("abCount")));
					summaryData.setNoShowCount(AppUtil.parseInt(row.get("nPCount")));
					if(newdata) {
						createSummaryData(summaryData);
					} else {
						// Integer percentage of planned people who attended, set to 0 when nothing
						// is planned to avoid dividing by zero. With 30 of 40 it gives 3000/40 =
						// 75, and 7 of 9 truncates 700/9 to 77.
						summaryData.setAvailabilityPercentage(summaryData.getPlannedCount() > 0 ? (100 * summaryData.getAttendanceCount() / summaryData.getPlannedCount()) : 0);
						updateSummaryData(summaryData);
					}
					return "Y";
				} else if("N".equalsIgnoreCase(status)) {
					return row.get("errorMsg");
				}	
			}
		} 
		return "";
	}  
	
	/**
	 * Adds one driver per column of row 0, with the column name as the driver id and the value as
	 * the name. Nothing is deleted here; a full refresh depends on syncDriverVehicleInfo clearing
	 * the table first.
	 */
	public void syncDriverListWithServer(final long lastSyncTime) throws ApplicationException {
   		Map<String,String> params = createRequestObject(PMLAppCache.getSubscriberConfig(context));
   		params.put("lastSyncTime", String.valueOf(lastSyncTime));
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1555");
   		TableVO resultTable = responseVO.getTable();  	
   		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			for(String key : row.keySet()) {
		   		String name = row.get(key);
		   		
				DriverData driver = new DriverData();
				driver.setDriverId(AppUtil.parseInt(key));
				driver.setDriverName(name);
				createDriverData(driver);
			}
		}  	
    }
	
    //Driver related
    public void createDriverData(final DriverData driverData) {
    	new DriverDBHandler(context).createDriverData(driverData);
    }
	
    public void updateDriverData(final DriverData driverData) {
    	new DriverDBHandler(context).updateDriverData(driverData);
    }
	
    public ArrayList<DriverData> getDriverList() {
    	return new DriverDBHandler(context).getDriverList();
    }
	
    public ArrayList<String> getDriverNameList() {
    	return new DriverDBHandler(context).getDriverNameList();
    }
	
    public DriverData getDriverData(String driverName) {
    	return new DriverDBHandler(context).getDriverData(driverName);
    }
	
    public long deleteDriverDb() {
    	return new DriverDBHandler(context).deleteDriverDb();
    }
    
    //Vehicle related
    public void syncVehicleListWithServer(final long lastSyncTime) throws ApplicationException {
   		// Writes each vehicle from row 0, where the values are "vehicleId~number[~sim]". The
   		// request asks for SIM data with "withSim".
   		Map<String,String> params = createRequestObject(PMLAppCache.getSubscriberConfig(context));
   		params.put("lastSyncTime", String.valueOf(lastSyncTime));
   		params.put("withSim","Y");
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1647");
   		TableVO resultTable = responseVO.getTable();  	
   		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			Iterator<String> iter = row.keySet().iterator();
			HashMap<Integer, VehicleData> vehicleListMap = null;
			// On a full sync, meaning lastSyncTime ≤ 0, the existing vehicles are read before the
			// table is wiped, so each vehicle's last meter reading and its date carry over by
			// vehicle id. Reversing these two calls would lose them. An incremental sync leaves
			// the map null and carries nothing over.
			if(lastSyncTime <= 0){
				vehicleListMap = new VehicleDBHandler(context).getVehicleListMap();
				deleteVehicleDb();
			}			
			while (iter.hasNext()) {
		   		String key = iter.next();
		   		String vehicleData = row.get(key);
				VehicleData vehicle = new VehicleData();
				String delta[] = vehicleData.split("~");
				vehicle.setVehicleId(AppUtil.parseInt(delta[0]));
				vehicle.setVehicleNumber(delta[1]);
				// The SIM field is optional and stays unset when only two fields arrive.
				if(delta.length > 2) {
					vehicle.setDeviceSim(delta[2]);
				}
				if(vehicleListMap != null) {
					VehicleData tempVehicle = vehicleListMap.get(vehicle.getVehicleId());
					if(tempVehicle != null) {
						vehicle.setLastMeterReading(tempVehicle.getLastMeterReading());
						vehicle.setLastMeterReadingDate(tempVehicle.getLastMeterReadingDate());
					}
				}
				createVehicleData(vehicle);
			}
		}  	
    }
	
    public void createVehicleData(final VehicleData vehicleData) {
    	new VehicleDBHandler(context).createVehicleData(vehicleData);
    }
	
    public void updateVehicleData(final VehicleData vehicleData) {
    	new VehicleDBHandler(context).updateVehicleData(vehicleData);
    }
	
    public ArrayList<VehicleData> getVehicleList() {
    	return new VehicleDBHandler(context).getVehicleList();
    }
	
    public ArrayList<String> getVehicleNameList() {
    	return new VehicleDBHandler(context).getVehicleNameList();
    }
	
    public VehicleData getVehicleData(String vehicleNumber) {
    	return new VehicleDBHandler(context).getVehicleData(vehicleNumber);
    }
	
    public VehicleData getVehicleData(int vehicleId) {
    	return new VehicleDBHandler(context).getVehicleData(vehicleId);
    }
    
    public String isTheftModeEnabled() {
    	return new VehicleDBHandler(context).isTheftModeEnabled();
    }
    
    public long deleteVehicleDb() {
    	return new VehicleDBHandler(context).deleteVehicleDb();
    }
    
    /**
     * Returns the documents for a driver and vehicle without storing them locally. The column name
     * is the document id. The value needs six "~" fields: file name, upload id, start millis,
     * expiry millis, option description and reference id. A seventh comments field is read only if
     * present.
     */
    public ArrayList<DocumentData> getDocumentListFromServer(final int driverId, final int vehicleId) throws ApplicationException {
   		Map<String,String> params = createRequestObject(PMLAppCache.getSubscriberConfig(context));
   		params.put("driverId", String.valueOf(driverId));
   		params.put("vehicleId", String.valueOf(vehicleId));
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1557");
		TableVO resultTable = responseVO.getTable();
		ArrayList<DocumentData> documentArrList = new ArrayList<DocumentData>();
		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			for(String key : row.keySet()) {
				String data =  row.get(key);
				String[] dataArr = data.split("~");
				DocumentData documentData = new DocumentData();
				documentData.setDocumentId(AppUtil.parseInt(key));
				documentData.setFileName(dataArr[0]);
				documentData.setFileUploadId(AppUtil.parseInt(dataArr[1]));
				documentData.setStartTime(AppUtil.parseLong(dataArr[2]));
				documentData.setExpirationTime(AppUtil.parseLong(dataArr[3]));
				documentData.setOptionDesc(dataArr[4]);
				documentData.setDocumentrefId(dataArr[5]);
				documentData.setComments(AndroidAppUtil.getValAtIndex(dataArr, 6));
				documentArrList.add(documentData);
			}
		} 	
		return documentArrList;
    }
	
	/**
	 * Replaces the local document profile table. Each column name is a profile id and its value is
	 * "documentType~objectType".
	 */
	public void getDocumentProfileListFromServer() throws ApplicationException {
   		Map<String,String> params = createRequestObject(PMLAppCache.getSubscriberConfig(context));
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1016", "s1569");
   		TableVO resultTable = responseVO.getTable();	
   		if(!resultTable.isEmpty()){
			RowVO row = resultTable.getRow(0);
			Iterator<String> iter = row.keySet().iterator();
			DocumentProfileDBHandler documentProfileDBHandler = new DocumentProfileDBHandler(context);
			// As with divisions, the clear happens only after a non-empty table arrives, so an
			// empty reply keeps the current profiles.
			documentProfileDBHandler.deleteDocumentProfileDb();
			while (iter.hasNext()) {
		   		String key = iter.next();
		   		String profileData = row.get(key);
				DocumentProfileData profile = new DocumentProfileData();
				String delta[] = profileData.split("~");
				profile.setDocumentProfileId(AppUtil.parseInt(key));
				profile.setDocumentType(delta[0]);
				profile.setObjectType(delta[1]);
				documentProfileDBHandler.createDocumentProfileData(profile);
			}
		} 	
    }
	
    public void createDocumentProfileData(final DocumentProfileData documentProfileData) {
    	new DocumentProfileDBHandler(context).createDocumentProfileData(documentProfileData);
    }
	
    public void updateDocumentProfileData(final DocumentProfileData documentProfileData) {
    	new DocumentProfileDBHandler(context).updateDocumentProfileData(documentProfileData);
    }
	
    public ArrayList<DocumentProfileData> getDocumentProfileList(final String objectType) {
    	return new DocumentProfileDBHandler(context).getProfileList(objectType);
    }
	
    public ArrayList<String> getDocumentProfileNameList(final String objectType) {
    	return new DocumentProfileDBHandler(context).getProfileNameList(objectType);
    }
	
    public DocumentProfileData getDocumentProfileData(String documentType, String objectType) {
    	return new DocumentProfileDBHandler(context).getDocumentProfileData(documentType, objectType);
    }
    
    public long deleteDocumentProfileDb() {
    	return new DocumentProfileDBHandler(context).deleteDocumentProfileDb();
    }
    
	/**
	 * Asks the server to remove the absentee entry with this id. Returns true only when row 0 has
	 * status exactly "Y".
	 */
	public boolean deleteMarkedAbsentee(int id) throws ApplicationException {
		boolean status = false;
		AppGenericData appUser = PMLAppCache.getSubscriberConfig(context);
   		Map<String,String> params = createRequestObject(appUser);
   		params.put("id",String.valueOf(id));
   		ResponseVO responseVO = processServerRequestInAsyncMode(params, "a1011", "s1614");
   		RowVO row = null;
		if(responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) {
			row = responseVO.getTable().get(0);
		}
		if(row != null && "Y".equals(row.get("status"))) {
			status = true;
		}
		return status;	
	}  
	
    /**
     * A full sync, meaning lastSyncTime ≤ 0, clears drivers, then syncs drivers, then vehicles;
     * vehicles clear themselves inside their own sync. An ApplicationException from either step is
     * logged and not rethrown, and "lstdvSyncTime" is then left unchanged.
     */
    public void syncDriverVehicleInfo(final long lastSyncTime) {
		try {
	    	if(lastSyncTime <= 0){
	    		// This runs before any server call, so a failed full sync leaves the driver table
	    		// empty until a later run succeeds.
	    		deleteDriverDb();
	    	}
			syncDriverListWithServer(lastSyncTime);
			syncVehicleListWithServer(lastSyncTime);
			// Written only after both syncs finish, as the current time in epoch milliseconds.
			SharedPreferenceUtil.putLong(context, "lstdvSyncTime", new Date().getTime());
		} catch (ApplicationException e) {
			AppLoggingUtility.logError(context, e.getLocalizedMessage());
		}
    	
    }   

}
