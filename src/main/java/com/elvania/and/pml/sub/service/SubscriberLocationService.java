/*
 * Pulls vehicle location fixes, report data and reference route points from the server into the
 * local app database, and reads them back. Each server call follows the same steps.
 * createRequestObject builds the base request from the cached subscriber config, and call-specific
 * keys are added to it. The request is sent with an "a1013" action and a service code, and only
 * the first row of the returned table is read. In that row each key is an id and each value is a
 * comma-separated record that is parsed by position. Live locations go through the dbHandler
 * created in the constructor. Reference route points go through a new RefLocationDBHandler on each
 * call, and getETAInMinutes compares positions along those points.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CarrierAuditData;
import com.elvania.and.common.vo.LocationData;
import com.elvania.and.common.vo.LocationExtnData;
import com.elvania.and.common.vo.RefLocationData;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.PolyUtil;
import com.elvania.and.pml.sub.db.handler.RefLocationDBHandler;
import com.elvania.and.pml.sub.db.handler.SubscriberLocationDBHandler;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Relies on the inherited context field and on createRequestObject and
 * processServerRequestInSyncMode/processServerRequestInAsyncMode from CommonService for every
 * server exchange.
 */
public class SubscriberLocationService extends CommonService {

	/**
	 * Set once in the constructor. Every live and report location read or write goes through it,
	 * while the reference-route methods build their own RefLocationDBHandler instead.
	 */
	SubscriberLocationDBHandler dbHandler = null;

	public SubscriberLocationService(Context context){
		super(context);
		// The inherited context is assigned here before the next line, because the handler is
		// built from this.context.
		this.context = context;
		this.dbHandler = new SubscriberLocationDBHandler(this.context);

	}

	/**
	 * lastSvrLocIds maps a carrier id to the highest server location id already stored for it. The
	 * method returns true if any newly stored row is at most 20 minutes old. Any exception inside
	 * the try is logged and the value reached so far is returned.
	 */
	public boolean syncLastLocationForSubDetails(HashMap<Integer,Long> lastSvrLocIds, String lastUpdDate) throws ApplicationException {

		boolean isLocUpdated = false;
		try {
            AppGenericData appData = PMLAppCache.getSubscriberConfig(context);
            Map<String, String> requestData = createRequestObject(appData);
            boolean refreshSubInfo = false;
            // Only non-admin users whose max vehicle-search distance is not positive send their
            // own person id and last update time. Only for them are subscription details refreshed
            // from the rows. Everyone else sends person id 0.
            if(!AndroidAppUtil.isAdmin(appData) && !(PMLAppCache.getSubscriberConfig(context).getMaxDistForVehicleSearch() > 0)){
                requestData.put("subscriberPersonId", String.valueOf(appData.getSubscriberPersonId()));
                requestData.put("updActTime", lastUpdDate);
                refreshSubInfo = true;
            }else{
                requestData.put("subscriberPersonId", String.valueOf(0));
            }
            requestData.put("organizationType", appData.getOrganizationType());
            // Each key of the first row is a server location id. Its value holds, by index:
            // carrier id, latitude, longitude, created millis, speed, provider, person, route
            // number, vehicle, phone and, from index 11, route id. Index 10 is not read.
            TableVO tableData = processServerRequestInSyncMode(requestData, "a1013", "s1294").getTable();
            if(!tableData.isEmpty()){
                // Captured once so every row's age is measured against the same instant.
                long currentTime = new Date().getTime();
                RowVO row = tableData.getRow(0);
                Iterator<String> rowKeyIt = row.keySet().iterator();
                String serverLocId = null;
                // Gathers every carrier id in the response, including carriers whose rows are
                // skipped as already stored.
                HashSet<Integer> carrierIdSet = new HashSet<Integer>();
                while (rowKeyIt.hasNext()) {
                    serverLocId = rowKeyIt.next();
                    String locStr = row.get(serverLocId);
                    String[] strArr = locStr.split(",");
                    carrierIdSet.add(AppUtil.parseInt(strArr[0]));
                    // Example: with lastSvrLocIds {7=500}, a row keyed "520" for carrier 7 is
                    // stored and "480" is skipped. A carrier missing from the map is always
                    // stored. The map is not updated here, so every row of a carrier is compared
                    // with the same starting id.
                    if(lastSvrLocIds.get(AppUtil.parseInt(strArr[0])) == null || AppUtil.parseLong(serverLocId) > lastSvrLocIds.get(AppUtil.parseInt(strArr[0]))) {
                        LocationExtnData locData = new LocationExtnData();
                        locData.setCarrierId(AppUtil.parseInt(strArr[0]));
                        locData.setLattitude(AppUtil.parseDouble(strArr[1]));
                        locData.setLongitude(AppUtil.parseDouble(strArr[2]));
                        locData.setCreatedTime(new Date(AppUtil.parseLong(strArr[3])));
                        locData.setSpeed(AppUtil.parseFloat(strArr[4]));
                        locData.setProvider(strArr[5]);
                        locData.setPersonDesc(strArr[6]);
                        locData.setRouteNumber(strArr[7]);
                        locData.setVehicleDesc(strArr[8]);
                        locData.setPhone1(strArr[9]);
                        locData.setServerLocationId(AppUtil.parseLong(serverLocId));
                        // Route id is read only when the record has more than 11 fields. The
                        // subscription update then runs once for each stored row that carries one.
                        if (strArr.length > 11) {
                            locData.setRouteId(AppUtil.parseInt(strArr[11]));
                            if (refreshSubInfo) {
                                new SubscriberUserService(context).updateSubscriptionDetails(locData.getRouteId(), locData.getVehicleDesc(), locData.getRouteNumber());
                            }
                        }
                        dbHandler.createLocationExtnInAppDB(locData);
                        // After one row has set the flag to true it is no longer evaluated, so
                        // later, older rows cannot turn it back to false.
                        if(!isLocUpdated){
                            // 20 minutes
                            long minAllowableEllapseTime = AndroidAppUtil.getTime(20, AndroidAppConstants.UNIT_MIN);
                            long timestamp = AppUtil.parseLong(strArr[3]);
                            // Example: a row created 15 minutes before currentTime sets the flag,
                            // while one created 25 minutes before leaves it false.
                            if((currentTime - timestamp) <= minAllowableEllapseTime){
                                isLocUpdated = true;
                            }else{
                                isLocUpdated = false;
                            }
                        }
                    }
                }
                if(!carrierIdSet.isEmpty()) {
                    // For subscribers, every stored CARRIER_CODES value is deleted and one entry
                    // is written per carrier id in the response, with the id passed for both value
                    // arguments.
                    if(AndroidAppUtil.isSubcriber(appData)){
                        CodeTypeCodeValueService codeValueService = new CodeTypeCodeValueService(context);
                        codeValueService.deleteAllCodeValueData(String.valueOf(CodeTypeConstants.CARRIER_CODES));
                        for(Integer carrId:carrierIdSet){
                            codeValueService.createCodeValueFromAppDB(String.valueOf(CodeTypeConstants.CARRIER_CODES), String.valueOf(carrId), String.valueOf(carrId));
                        }
                    }
                }
            }else{
                // An empty response clears the local rows through deleteLocationDataWithoutTrip
                // and reports no update.
                dbHandler.deleteLocationDataWithoutTrip();
                isLocUpdated = false;
            }
 			
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e.getMessage());
		}
		return isLocUpdated;
	}

    public void deleteLocationDataWithoutTrip(){
        dbHandler.deleteLocationDataWithoutTrip();
    }
	/**
	 * Returns one LocationExtnData for every row of the response, new or not, with person, route,
	 * vehicle, phone and route id taken from the caller's maps keyed by carrier id. Only rows
	 * newer than locDataMap are written to the database. Returns null when the response table is
	 * empty or any exception is caught and logged.
	 */
	public ArrayList<LocationExtnData> syncLastLocationForSub(String carrierID,HashMap<Integer,String> phones, HashMap<Integer,String> vhDesc, 
			HashMap<Integer,String> personDesc,HashMap<Integer,String> routeNo, HashMap<Integer,Long> locDataMap, int vehicleId, long locTime, HashMap<Integer,Integer> routeIdMap) {

		ArrayList<LocationExtnData> arrayList = null;
		try {
            AppGenericData appData = PMLAppCache.getSubscriberConfig(context);
            Map<String, String> requestData = createRequestObject(appData);
            // The carrier filter is sent only for non-admins whose max search distance is exactly
            // 0. Admins and distance-based searches leave carrierIds out.
            if(!AndroidAppUtil.isAdmin(appData) && PMLAppCache.getSubscriberConfig(context).getMaxDistForVehicleSearch() == 0){
                requestData.put("carrierIds", carrierID);
            }
            requestData.put("userType", appData.getUserType());
            requestData.put("selCarrier", String.valueOf(vehicleId));
            requestData.put("time", String.valueOf(locTime));
			TableVO tableDataTwo = processServerRequestInSyncMode(requestData, "a1013", "s1295").getTable();

			if(!tableDataTwo.isEmpty()){
				RowVO row = tableDataTwo.getRow(0);
				arrayList = new ArrayList<LocationExtnData>();

				Iterator<String> rowKeyIt = row.keySet().iterator();
				String serverLocId = null;

				boolean saveInDb = false;
				while (rowKeyIt.hasNext()) {
					serverLocId = rowKeyIt.next();
					String locStr = row.get(serverLocId);	
					String[] strArr = locStr.split(",");
                    // Parsed once and reused for the created time. Records here are read only up
                    // to index 5, and the descriptive fields come from the maps.
                    long createdTime = AppUtil.parseLong(strArr[3]);

					// Example: with locDataMap {3=100}, a row keyed "105" for carrier 3 sets
					// saveInDb.
					if(locDataMap.get(AppUtil.parseInt(strArr[0]))==null || AppUtil.parseLong(serverLocId) > locDataMap.get(AppUtil.parseInt(strArr[0]))) 
						saveInDb = true;
					else
						saveInDb = false;
					// locDataMap is changed in place for the caller. Every carrier except the
					// selected vehicleId has its entry set to this row's id. In the example above
					// the map becomes {3=105}, unless 3 is vehicleId, in which case it keeps 100
					// and later calls store that carrier's rows again.
					if(vehicleId != AppUtil.parseInt(strArr[0]))
						locDataMap.put(AppUtil.parseInt(strArr[0]), AppUtil.parseLong(serverLocId));

					LocationExtnData locData = new LocationExtnData();
					locData.setCarrierId(AppUtil.parseInt(strArr[0]));
					locData.setLattitude(AppUtil.parseDouble(strArr[1]));
					locData.setLongitude(AppUtil.parseDouble(strArr[2]));
					locData.setCreatedTime(new Date(createdTime));
					locData.setSpeed(AppUtil.parseFloat(strArr[4]));
					locData.setProvider(strArr[5]);
					// A missing entry and the literal text "null" are both turned into an empty
					// string. The same rule is applied to route number, vehicle and phone below.
					if(personDesc.get(AppUtil.parseInt(strArr[0]))!=null && !personDesc.get(AppUtil.parseInt(strArr[0])).equals("null"))
						locData.setPersonDesc(personDesc.get(AppUtil.parseInt(strArr[0])));
					else
						locData.setPersonDesc("");
					
					if(routeNo.get(AppUtil.parseInt(strArr[0]))!=null && !routeNo.get(AppUtil.parseInt(strArr[0])).equals("null"))
						locData.setRouteNumber(routeNo.get(AppUtil.parseInt(strArr[0])));
					else
						locData.setRouteNumber("");
					
					if(vhDesc.get(AppUtil.parseInt(strArr[0]))!=null && !vhDesc.get(AppUtil.parseInt(strArr[0])).equals("null"))
						locData.setVehicleDesc(vhDesc.get(AppUtil.parseInt(strArr[0])));
					else
						locData.setVehicleDesc("");
					
					if(phones.get(AppUtil.parseInt(strArr[0]))!=null && !phones.get(AppUtil.parseInt(strArr[0])).equals("null"))
						locData.setPhone1(phones.get(AppUtil.parseInt(strArr[0])));
					else
						locData.setPhone1("");


					// A missing or zero route id becomes 0.
					if (routeIdMap.get(AppUtil.parseInt(strArr[0]))!=null && routeIdMap.get(AppUtil.parseInt(strArr[0]))!=0)
						locData.setRouteId(routeIdMap.get(AppUtil.parseInt(strArr[0])));
					else
						locData.setRouteId(0);

					locData.setServerLocationId(AppUtil.parseLong(serverLocId));
					arrayList.add(locData);
					// The row is added to the returned list whether or not it is written here.
					if(saveInDb) {
						dbHandler.createLocationExtnInAppDB(locData);
					}
				}
			}			

		} catch (Exception e) {
			AppLoggingUtility.logError(context, e.getMessage());
		}

		return arrayList;
	}

	public ArrayList<LocationExtnData> getLastLocDataForCarriers(){
		return dbHandler.getLastLocDataForCarriers();
	}
	
	public ArrayList<LocationExtnData> getLastLocListForCarrier(int carrierId, long lastLocId){
		return dbHandler.getLastLocListForCarrier(carrierId, lastLocId);
	}
	
	public ArrayList<LocationData> getLocationDataFromAppDBForDuration(long fromTime, long toTime, String carIdsWithPersonIds, String codeType) {
		return dbHandler.getLocationDataFromAppDBForDuration(fromTime, toTime, carIdsWithPersonIds, codeType);
	}
	
	/**
	 * Example: called at 10:00 on the 10th, it passes the millis for 10:00 on the 7th.
	 * Calendar.add moves by calendar days, not by a fixed millisecond count.
	 */
	public void deleteOlderData() {
		// delete data older than three days
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.DATE, -3);
		long olderTime = cal.getTimeInMillis();
		dbHandler.deleteOlderData(olderTime);
	}

    public void deleteAllLocationData(){
        // Passes zero for both arguments of deleteTripLocationData.
        dbHandler.deleteTripLocationData(0,0L);
    }

    /**
     * Returns the first "~"-separated piece of the report value, or an empty string when the table
     * is empty. Because the code type is compared from the constant side, a null codeType sends
     * all filters as "0" instead of failing.
     */
    public String distanceReportRequestFromServer(long fromDateTime, long toDateTime, String carIdsWithPersonIds, String codeType) throws ApplicationException{
        String reportData = "";
        Map<String, String> requestData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
        requestData.put("fromDate", String.valueOf(fromDateTime));
        requestData.put("toDate", String.valueOf(toDateTime));
        requestData.put("personId",String.valueOf(0));
        requestData.put("carrierId",String.valueOf(0));
        requestData.put("deviceId",String.valueOf(0));
        requestData.put("vehicleId",String.valueOf(0));
        requestData.put("routeId",String.valueOf(0));
        // codeType picks which single filter carries the ids; every other filter stays "0". An
        // unmatched code sends all filters as "0".
        if(String.valueOf(CodeTypeConstants.CARRIER_CODES).equals(codeType)){
            requestData.put("carrierId",carIdsWithPersonIds);
        }else if(String.valueOf(CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE).equals(codeType)){
            requestData.put("personId",carIdsWithPersonIds);
        }else if(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE).equals(codeType)){
            requestData.put("vehicleId",carIdsWithPersonIds);
        }else if(String.valueOf(CodeTypeConstants.DEVICES_CODES).equals(codeType)){
            requestData.put("deviceId",carIdsWithPersonIds);
        }else if(String.valueOf(CodeTypeConstants.ROUTE_CODES).equals(codeType)){
            requestData.put("routeId",carIdsWithPersonIds);
        }
        TableVO tableData = processServerRequestInSyncMode(requestData, "a1013", "s1170").getTable();

        if(!tableData.isEmpty()){
            RowVO row = tableData.getRow(0);
            Iterator<String> rowKeyIt = row.keySet().iterator();

            String dataStr = null;		
            while (rowKeyIt.hasNext()) {
                dataStr = rowKeyIt.next();
                // Example: the value "42.7~3" gives "42.7". When the row has several keys, the
                // value read last is the one returned.
                String[] reportLine = row.get(dataStr).split("~");
                reportData = reportLine[0];
            }		
        }                
        return reportData;
    }
	
	/**
	 * codeType must be non-null here because equals is called on it. The rows use a different
	 * layout from the live sync: carrier, latitude, longitude, created millis, altitude, speed,
	 * accuracy, provider, passive flag, and satellites used.
	 */
	public void locationReportRequestFromServer(long fromDateTime, long toDateTime, String carIdsWithPersonIds, String codeType) throws ApplicationException {
		// These stay 0 unless codeType selects a person or vehicle. They are used only when an
		// already stored location is updated.
		int vehicleId = 0;
		int personId = 0;
		Map<String, String> requestData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
		requestData.put("fromDate", String.valueOf(fromDateTime));
		requestData.put("toDate", String.valueOf(toDateTime));
		requestData.put("personId",String.valueOf(0));
		requestData.put("carrierId",String.valueOf(0));
		requestData.put("deviceId",String.valueOf(0));
		requestData.put("vehicleId",String.valueOf(0));
		requestData.put("routeId",String.valueOf(0));
		if(codeType.equals(String.valueOf(CodeTypeConstants.CARRIER_CODES))){
			requestData.put("carrierId",carIdsWithPersonIds);
		}else if(codeType.equals(String.valueOf(CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE))){
			requestData.put("personId",carIdsWithPersonIds);
			personId = AppUtil.parseInt(carIdsWithPersonIds);
		}else if(codeType.equals(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE))){
			requestData.put("vehicleId",carIdsWithPersonIds);
			vehicleId = AppUtil.parseInt(carIdsWithPersonIds);
		}else if(codeType.equals(String.valueOf(CodeTypeConstants.DEVICES_CODES))){
			requestData.put("deviceId",carIdsWithPersonIds);
		}else if(codeType.equals(String.valueOf(CodeTypeConstants.ROUTE_CODES))){
			requestData.put("routeId",carIdsWithPersonIds);
		}
		// The table is read straight from the value processServerRequestInAsyncMode returns, in
		// the same way as in the sync calls.
		TableVO tableData = processServerRequestInAsyncMode(requestData, "a1013", "s1027").getTable();
		if(!tableData.isEmpty()){
			RowVO row = tableData.getRow(0);
			Iterator<String> rowKeyIt = row.keySet().iterator();

			while (rowKeyIt.hasNext()) {
				String serverLocId = rowKeyIt.next();
				String locStr = row.get(serverLocId);	
				String[] strArr = locStr.split(",");

				LocationData locData = new LocationData();
				locData.setCarrierId(AppUtil.parseInt(strArr[0]));
				locData.setLattitude(AppUtil.parseDouble(strArr[1]));
				locData.setLongitude(AppUtil.parseDouble(strArr[2]));
				locData.setCreatedTime(new Date(AppUtil.parseLong(strArr[3])));
				locData.setAltitude(AppUtil.parseDouble(strArr[4]));
				locData.setSpeed(AppUtil.parseFloat(strArr[5]));
				locData.setAccuracy(AppUtil.parseFloat(strArr[6]));
				locData.setProvider(strArr[7]);
				locData.setPassiveLoc(strArr[8]);
				locData.setNoOfSatUsed(AppUtil.parseInt(strArr[9]));

				// A new audit object is made per row and filled from the request ids by
				// saveIdInAppDB. It is passed on only when a new location row is created.
				CarrierAuditData audData = new CarrierAuditData();
				saveIdInAppDB(carIdsWithPersonIds,audData,codeType);
				locData.setServerLocationId(AppUtil.parseLong(serverLocId));

				// Update an already stored location instead of inserting a duplicate.
				if(dbHandler.isLocDataAvailableInAppDB(locData.getServerLocationId())){
					dbHandler.updateLocation(locData.getServerLocationId(), vehicleId, personId);
				}else{
					dbHandler.createLocationInAppDB(locData, audData);
				}
			}

		}			

	}
	/**
	 * Sets exactly one audit id from the parsed ids for person, vehicle, device or route codes.
	 * CARRIER_CODES or any unmatched code leaves audData unchanged, and a null codeType throws
	 * because equals is called on it.
	 */
	public void saveIdInAppDB(String carIdsWithPersonIds,CarrierAuditData audData, String codeType){
		if(codeType.equals(String.valueOf(CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE)))
			audData.setPersonId(AppUtil.parseInt(carIdsWithPersonIds));
		else if(codeType.equals(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE)))
			audData.setVehicleId(AppUtil.parseInt(carIdsWithPersonIds));
		else if(codeType.equals(String.valueOf(CodeTypeConstants.DEVICES_CODES)))
			audData.setDeviceId(AppUtil.parseInt(carIdsWithPersonIds));
		else if(codeType.equals(String.valueOf(CodeTypeConstants.ROUTE_CODES)))
			audData.setRouteId(AppUtil.parseInt(carIdsWithPersonIds));
	}
	/**
	 * This and the reference-route methods below each build a new RefLocationDBHandler from the
	 * context on every call.
	 */
	public void createRefLocDataInAppDB(RefLocationData refData){
		new RefLocationDBHandler(context).createRefLocDataInAppDB(refData);
	}

	public ArrayList<RefLocationData> getRefLocationList(){
		return new RefLocationDBHandler(context).getRefLocationList();
	}

	public RefLocationData getLatestRefLocationData() {
		return new RefLocationDBHandler(context).getLatestRefLocationData();
	}

    public ArrayList<LatLng> getRefLatLngList(){
        return new RefLocationDBHandler(context).getRefLatLngList();
    }

	public void deleteRefLocDb(){
		new RefLocationDBHandler(context).deleteRefLocDb();
	}

	// Syncing Ref location list.
	public void syncRefLocationListForSub(int carrierId, int routeId, long time) {
		// Sync when there is no stored data, it belongs to another route or it is older than seven days.
		try {
			// Runs only for users who are both subscriber and office according to the cached
			// config. All other users return without a request.
			if (AndroidAppUtil.isSubcriber(PMLAppCache.getSubscriberConfig(context))
                    && AndroidAppUtil.isOffice(PMLAppCache.getSubscriberConfig(context))) {
                RefLocationData data = getLatestRefLocationData();
                // Example: points stored for route 5 eight days ago are refetched, points for
                // route 5 stored three days ago are kept, and a request for route 6 while route 5
                // is stored always refetches.
                if (data == null || data.getRouteId() != routeId || (new Date().getTime() - data.getCreatedTime().getTime()) > AndroidAppUtil.getTime(7, AndroidAppConstants.UNIT_DAY)) {
                    Map<String, String> requestData = createRequestObject(PMLAppCache.getSubscriberConfig(context));
                    requestData.put("carrierId", String.valueOf(carrierId));
                    requestData.put("time", String.valueOf(time));
                    requestData.put("routeId", String.valueOf(routeId));
                    TableVO tableData = processServerRequestInSyncMode(requestData, "a1013", "s1497").getTable();
                    if (!tableData.isEmpty()) {
                        RowVO row = tableData.getRow(0);
                        Iterator<String> rowKeyIt = row.keySet().iterator();

                        String timeStr = null;
                        // Only one route is kept, so old records are deleted before storing the new ones.
                        RefLocationDBHandler refLocationDBHandler = new RefLocationDBHandler(context);
                        // Deletion happens only after a non-empty response, so an empty response
                        // keeps the points already stored.
                        refLocationDBHandler.deleteRefLocDb();
                        while (rowKeyIt.hasNext()) {
                            timeStr = rowKeyIt.next();
                            // Each record holds a location id, latitude, longitude and created
                            // millis. The route id stored with each point comes from the argument,
                            // not from the response.
                            String[] locStr = row.get(timeStr).split(",");

                            RefLocationData refData = new RefLocationData();
                            refData.setLocationId(AppUtil.parseLong(locStr[0]));
                            refData.setLattitude(AppUtil.parseDouble(locStr[1]));
                            refData.setLongitude(AppUtil.parseDouble(locStr[2]));
                            refData.setCreatedTime(new Date(AppUtil.parseLong(locStr[3])));
                            refData.setRouteId(routeId);
                            refLocationDBHandler.createRefLocDataInAppDB(refData);
                        }
                    }
                }
            }
		} catch (Exception e) {
			AppLoggingUtility.logError(context, e.getMessage());
		}
	}

	/**
	 * Returns destinationPolyIndex minus sourcePolyIndex, the count of reference points between
	 * the two matched positions, not a computed travel time. Example: a source matched at index 4
	 * and a destination at 19 give 15. The result is negative when the destination lies earlier on
	 * the path, and 0 when either point is off the path (-1) or both match the same index.
	 */
	public int getETAInMinutes(ArrayList<LatLng> refRouteLocList, LatLng sourceLoc, LatLng destinationLoc){
		// Both lookups use the same geodesic flag and tolerance of 100, so source and destination
		// are matched by the same rule.
		int sourcePolyIndex = PolyUtil.locationIndexOnPath(sourceLoc, refRouteLocList, true, 100);
		int destinationPolyIndex = PolyUtil.locationIndexOnPath(destinationLoc, refRouteLocList, true, 100);

		if(sourcePolyIndex != -1 && destinationPolyIndex != -1){
			return (destinationPolyIndex - sourcePolyIndex);
		}
		return 0;
	}

}
