/*
 * Loads routes and route points from the server and keeps the route list in the local route table
 * through RouteInfoDBHandler. getAllRoutesFromServer writes the server's route list to that table
 * unless it is called for class attendance, and getAllRouteFromDB, getAllRouteName and getRouteId
 * then read from it. getRoutePoints4Route_Sync fetches one route's points without storing them,
 * can append the facility as an extra point, and orders the points by sequence for the trip
 * direction. Both server calls go through processServerRequestInAsyncMode with parameters built
 * from the cached subscriber configuration.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RoutePointData;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.RouteInfoDBHandler;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class RouteService extends CommonService {
			
	public RouteService (Context ctx) {
        super(ctx);
    }

	public ArrayList<RoutePointData> getAllRouteFromDB(){
		RouteInfoDBHandler routeInfoDBHandler = new RouteInfoDBHandler(context);
		return routeInfoDBHandler.getAllRouteFromDB();
	}
	
	public void deleteRouteInfoData(){
		RouteInfoDBHandler routeInfoDBHandler = new RouteInfoDBHandler(context);
		routeInfoDBHandler.deleteRouteInfoData();
	}
	
	public ArrayList<String> getAllRouteName(String filter){
		RouteInfoDBHandler routeInfoDBHandler = new RouteInfoDBHandler(context);
		return routeInfoDBHandler.getAllRouteName(filter);
	}
	
    public ArrayList<RoutePointData> getAllRoutesFromServer(boolean isClassAttendance) throws ApplicationException {
    	
    	ArrayList<RoutePointData> dataList = new ArrayList<RoutePointData>();
    	AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
        
        Map<String,String> parameterMap = this.createRequestObject(appGenericData);
        
        ResponseVO responseVO = this.processServerRequestInAsyncMode(parameterMap, "a1021", "s1233");
        TableVO resultTbl = responseVO.getTable();

        if(!resultTbl.isEmpty()){
            RoutePointData routeData= null;
            RowVO resultRow = resultTbl.getRow(0);
            Iterator<String> iterRow = resultRow.keySet().iterator();
            // Stored routes are deleted only when the server returned rows, and this happens even
            // when isClassAttendance is true; an empty response keeps the old routes.
            deleteRouteInfoData();
            while(iterRow.hasNext()){
                String key = iterRow.next();
                String value = resultRow.get(key);
                // Fields are route id, route name and an optional trip type. "P" in any case maps
                // to "pickup" and any other value to "drop", while a value with only two fields
                // leaves the trip type unset.
                String [] strArry = value.split("~");
                
                routeData = new RoutePointData();
                routeData.setRouteId(AppUtil.parseInt(strArry[0]));
                routeData.setRouteName((strArry[1]));
                if(strArry.length > 2)
                  routeData.setTripType(strArry[2].equalsIgnoreCase("P")? "pickup":"drop");
                dataList.add(routeData);
            }
        }
        
        // For class attendance the list is returned without being written to the local table.
        if(!isClassAttendance){
        RouteInfoDBHandler routeInfoDBHandler = new RouteInfoDBHandler(context);
        routeInfoDBHandler.CreateRouteData(dataList);
        }
        return dataList;    	
    }
    
    public int getRouteId(String routeName){
		RouteInfoDBHandler routeInfoDBHandler = new RouteInfoDBHandler(context);
		return routeInfoDBHandler.getRouteId(routeName);
    }
    
    
    /**
     * Returns the points of routeId. The row keys are route point ids, and each value holds
     * sequence, latitude, longitude and description separated by '~'.
     */
    public ArrayList<RoutePointData> getRoutePoints4Route_Sync(int routeId, final String tripType, boolean pickupDropType) {
    	ArrayList<RoutePointData> routePointList = new ArrayList<RoutePointData>();
    	try {    		
	        AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
	        Map<String,String> parameterMap = this.createRequestObject(appGenericData);
	        parameterMap.put("routeId", String.valueOf(routeId));
	        
	        ResponseVO responseVO = this.processServerRequestInAsyncMode(parameterMap, "a1021", "s006");
	        TableVO resultTbl = responseVO.getTable();
	        if(!resultTbl.isEmpty()) {
	            RowVO resultRow = resultTbl.getRow(0);
	            Iterator<String> iterRow = resultRow.keySet().iterator();
	            int lastSeq=0;
	            while(iterRow.hasNext()){
	                String routePointId = iterRow.next();
	                String value = resultRow.get(routePointId);
	                String [] strArry = value.split("~");
	                // lastSeq tracks the highest sequence seen so far, so the facility point can
	                // be numbered after it.
	                if(lastSeq<AppUtil.parseInt(strArry[0]))
	                	lastSeq = AppUtil.parseInt(strArry[0]);
	                
	                RoutePointData routePointObj = new RoutePointData();
	                routePointObj.setSequenceId(AppUtil.parseInt(strArry[0]));
	                routePointObj.setLattitude(AppUtil.parseDouble(strArry[1]));
	                routePointObj.setLongitude(AppUtil.parseDouble(strArry[2]));
	                routePointObj.setPointDesc(strArry[3]);
	                routePointObj.setRoutePointId(AppUtil.parseInt(routePointId));
	                routePointObj.setRouteId(routeId);
	                routePointList.add(routePointObj);
	            }
	            
	            // With pickupDropType, the facility from the subscriber configuration is appended
	            // with a sequence and point id one past the highest; for example, sequences 1, 2
	            // and 3 give a facility point numbered 4. It is added only when the server
	            // returned points.
	            if(pickupDropType){
	                RoutePointData lastPoint = new RoutePointData();
	                lastSeq=lastSeq+1;
	                lastPoint.setSequenceId(lastSeq);
	                lastPoint.setLattitude(PMLAppCache.getSubscriberConfig(this.context).getBusLat());
	                lastPoint.setLongitude(PMLAppCache.getSubscriberConfig(this.context).getBusLng());
	                lastPoint.setPointDesc(PMLAppCache.getSubscriberConfig(this.context).getFacilityName());
	                lastPoint.setRoutePointId(lastSeq);
	                lastPoint.setRouteId(routeId);
	                routePointList.add(lastPoint); 
	            }
	        }
	        
	        // A "drop" trip sorts by sequence in descending order, so an appended facility point
	        // comes first. Any other tripType, including null, sorts in ascending order and puts
	        // the facility point last.
	        if("drop".equals(tripType))
	        {
	        	Collections.sort(routePointList, new Comparator<RoutePointData>(){
	    		    @Override 
	    		    public int compare(RoutePointData p1, RoutePointData p2) {
	    		        return p1.getSequenceId()>p2.getSequenceId() ? -1 : (p1.getSequenceId()<p2.getSequenceId() ? 1 : 0 ); //Descending
	    		        }
	    		});
	        }else{
	        	Collections.sort(routePointList, new Comparator<RoutePointData>(){
	    		    @Override 
	    		    public int compare(RoutePointData p1, RoutePointData p2) {
	    		    	return p1.getSequenceId()<p2.getSequenceId() ? -1 : (p1.getSequenceId()>p2.getSequenceId() ? 1 : 0 ); //Ascending
	    		    }
	    		});
	        }	
	        
        } catch(Exception e) {
        	// errors are ignored; the points collected so far are returned
        }
        // If an exception occurs before the sort, the points come back unsorted, in the row's key
        // order.
        return routePointList;
    }

}
