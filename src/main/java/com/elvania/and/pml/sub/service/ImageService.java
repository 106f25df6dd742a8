/*
 * Fetches image and carrier listings from the server for the subscriber and mirrors captured-image
 * entries into the local captured-image table. Every server call starts from the subscriber
 * configuration held in PMLAppCache, builds its parameters with createRequestObject, and sends
 * them through processServerRequestInSyncMode. The two image fetches read the first table row,
 * whose values are '~'-separated records, and turn each value into an ImageData that
 * createCapturedImageRecordInAppDb stores. Both fetches clear the table through
 * deleteALLCapturedImageImageDB before inserting, so the local table holds one result set at a
 * time. getCapturedImageRecordsInAppDb reads that set back by time range.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CarrierAuditData;
import com.elvania.and.common.vo.ImageData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.CapturedImageDBHandler;
import com.elvania.common.codevalues.service.CodeTypeConstants;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ImageService extends CommonService {

	/**
	 * Set in the constructor to the application context, which lives as long as the process; every
	 * DB handler and cache lookup in this class uses it.
	 */
	Context context = null;
    
    public ImageService (Context ctx) {
        super(ctx);
        this.context = ctx.getApplicationContext();
    }    
    
    /**
     * Requests images for one date range and at most one object, identified by the object id and
     * by imageObject, which is compared with the string form of a CodeTypeConstants code.
     */
    public void imageReportRequestFromServer(long fromDate, long toDate, String objectId, String imageObject ) throws ApplicationException{
    	
    	 AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
    	 
    	 Map<String,String> parameterMap = this.createRequestObject(appGenericData);
		 parameterMap.put("fromDate", String.valueOf(fromDate));
		 parameterMap.put("toDate", String.valueOf(toDate));
		 // All five ids start as "0", so the request always carries every id key. The branch below
		 // overwrites at most one of them, and an imageObject that matches no code leaves all five
		 // at "0".
		 parameterMap.put("personId", "0");
		 parameterMap.put("carrierId", "0");
		 parameterMap.put("deviceId", "0");
		 parameterMap.put("vehicleId", "0");
		 parameterMap.put("routeId", "0");
		 
		 // object type codes: carrier, person, vehicle, device, route
		 if(imageObject.equals(String.valueOf(CodeTypeConstants.CARRIER_CODES)))
				parameterMap.put("carrierId", objectId);
		 else if(imageObject.equals(String.valueOf(CodeTypeConstants.PERSON_CODES_ONFLD_ACTIVE)))
				parameterMap.put("personId", objectId);
		 else if(imageObject.equals(String.valueOf(CodeTypeConstants.VEHICCLE_CODES_ACTIVE)))
				parameterMap.put("vehicleId", objectId);
		 else if(imageObject.equals(String.valueOf(CodeTypeConstants.DEVICES_CODES)))
				parameterMap.put("deviceId", objectId);
		 else if(imageObject.equals(String.valueOf(CodeTypeConstants.ROUTE_CODES)))
				parameterMap.put("routeId", objectId);
		 
    	 ResponseVO responseVO = this.processServerRequestInSyncMode(parameterMap, "a1064", "s1260");
    	 TableVO capturedImageTable = responseVO.getTable();
    	 // Local rows are cleared for every response, so an empty result leaves no earlier images.
    	 // Clearing before the inserts leaves only this response's images.
    	 this.deleteALLCapturedImageImageDB();
    	 if(!capturedImageTable.isEmpty()) {
 			// Only row 0 is read: each of its values is one image record, and the keys are used
 			// only to walk those values.
 			RowVO capturedImageRow = capturedImageTable.getRow(0);
 			Iterator<String> iterRow = capturedImageRow.keySet().iterator();
 			while(iterRow.hasNext()){
 				String key = iterRow.next();
 				String value = capturedImageRow.get(key);
 				// Fields by position are file name, object id, file id and created time, so a
 				// value with fewer than four fields throws ArrayIndexOutOfBoundsException. For
 				// example "a.jpg~12~7~1500" gives file name a.jpg, object id 12, file id 7 and
 				// created time 1500.
 				String [] strArry = value.split("~");
 				
 				ImageData imageData = new ImageData();
 		    	imageData.setFileName(strArry[0]);
 		    	imageData.setObjectId(AppUtil.parseInt(strArry[1]));
 		    	imageData.setFileId(AppUtil.parseInt(strArry[2]));
 		    	imageData.setCreatedTime(AppUtil.parseLong(strArry[3]));
 		    	// Each record keeps the range the caller asked for, not a range taken from the
 		    	// server.
 		    	imageData.setStartTime(fromDate);
 		    	imageData.setEndTime(toDate);
 		    	
 		    	this.createCapturedImageRecordInAppDb(imageData);	    			
 			}
 		 }
     }
    
    /**
     * Opens a new CapturedImageDBHandler on each call and returns whatever its insert returns.
     */
    public long createCapturedImageRecordInAppDb(ImageData imageData){
        CapturedImageDBHandler capturedImageHandler = new CapturedImageDBHandler(this.context);
        return capturedImageHandler.createCapturedImageRecordInAppDb(imageData);
    }
    
    /**
     * Reads the stored records for the range through a new handler; how the bounds are matched is
     * decided by CapturedImageDBHandler.
     */
    public ArrayList<ImageData> getCapturedImageRecordsInAppDb(long startTime, long endTime){
        CapturedImageDBHandler capturedImageReportHandler = new CapturedImageDBHandler(this.context);
        return capturedImageReportHandler.getCapturedImageRecordsInAppDb(startTime,endTime);
    }
    
    /**
     * Empties the captured-image table; both image fetches call it before they insert.
     */
    public void deleteALLCapturedImageImageDB(){
            CapturedImageDBHandler capturedImageReportHandler = new CapturedImageDBHandler(this.context);
            capturedImageReportHandler.deleteALLCapturedImageReportInDb();
    }
    
    
    /**
     * Sends one carrierId and returns the "status" of the first response row as a string. It
     * returns null when there is no response, table or row, and the text "null" when the row has
     * no "status", because String.valueOf gives that for a null reference.
     */
    public String livePhotoStartStopGCMRequestFromServer(int carrierId) throws ApplicationException{
    	 AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
    	 
    	 Map<String,String> parameterMap = this.createRequestObject(appGenericData);
		 parameterMap.put("carrierId", String.valueOf(carrierId));
    	 
		 ResponseVO responseVO = this.processServerRequestInSyncMode(parameterMap, "a1064", "s1128");
		 RowVO rowvo = (responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) ?
		              responseVO.getTable().get(0) : null;
		             String status = null;    
		             if(rowvo != null)
		            	 status = String.valueOf(rowvo.get("status"));
		    return status;     	 
    }
    
    /**
     * Parses and stores records the same way as imageReportRequestFromServer, but filters by
     * carrier and a start/end window and uses a different service code.
     */
    public void livePhotoImageRequestFromServer(long starTime, long endTime, int carrierId) throws ApplicationException{
    	
    	AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
    	 
    	 Map<String,String> parameterMap = this.createRequestObject(appGenericData);
		 parameterMap.put("carrierId", String.valueOf(carrierId));
		 parameterMap.put("startTime", String.valueOf(starTime));
		 parameterMap.put("endTime", String.valueOf(endTime));
    	 
    	 
    	 ResponseVO responseVO = this.processServerRequestInSyncMode(parameterMap, "a1064", "s1263");
    	 
    	 
    	 TableVO capturedImageTable = responseVO.getTable();
    	 if(!capturedImageTable.isEmpty()) {
 			RowVO capturedImageRow = capturedImageTable.getRow(0);
 			Iterator<String> iterRow = capturedImageRow.keySet().iterator();
 			// Here the table is cleared only inside the non-empty branch, so an empty response
 			// keeps the images stored earlier.
 			this.deleteALLCapturedImageImageDB();
 			while(iterRow.hasNext()){
 				String key = iterRow.next();
 				String value = capturedImageRow.get(key);
 				String [] strArry = value.split("~");
 				
 				ImageData imageData = new ImageData();
 		    	imageData.setFileName(strArry[0]);
 		    	imageData.setObjectId(AppUtil.parseInt(strArry[1]));
 		    	imageData.setFileId(AppUtil.parseInt(strArry[2]));
 		    	imageData.setCreatedTime(AppUtil.parseLong(strArry[3]));
 		    	imageData.setStartTime(starTime);
 		    	imageData.setEndTime(endTime);
 		    	
 		    	this.createCapturedImageRecordInAppDb(imageData);	    			
 			}
 		 }    	
    }

    
    /**
     * Admins send subscriberPersonId "0", and all other users send their own person id. Each value
     * of the first response row becomes one CarrierAuditData, read as carrier id, carrier
     * description and vehicle description, so a value needs at least three '~' fields. An empty
     * table returns an empty list, never null.
     */
    public ArrayList<CarrierAuditData> getCarrierRecordFromServer() throws ApplicationException{
    	AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
    	Map<String,String> parameterMap = this.createRequestObject(appGenericData);
    	String subscriberPersonId = "0";
    	if(!AndroidAppUtil.isAdmin(appGenericData)){
    		subscriberPersonId = String.valueOf(appGenericData.getSubscriberPersonId())	;
    	}
    	parameterMap.put("subscriberPersonId", subscriberPersonId);
    	ResponseVO responseVO = this.processServerRequestInSyncMode(parameterMap, "a1064", "s1142");
    	ArrayList<CarrierAuditData> carrierAuditList = new ArrayList<CarrierAuditData>();
    	TableVO resultTbl = responseVO.getTable();
        if(!resultTbl.isEmpty()) {
            RowVO resultRow = resultTbl.getRow(0);
            Iterator<String> iterRow = resultRow.keySet().iterator();
            while(iterRow.hasNext()){
                String key = iterRow.next();
                String value = resultRow.get(key);
                String [] strArry = value.split("~");
                
                CarrierAuditData carrierData = new CarrierAuditData();
                carrierData.setCarrierId(AppUtil.parseInt(strArry[0]));
                carrierData.setCarrierDesc(strArry[1]);
                carrierData.setVehicleDesc(strArry[2]);
                carrierAuditList.add(carrierData);
              }
        }
        return carrierAuditList;
    }
    
   
}
