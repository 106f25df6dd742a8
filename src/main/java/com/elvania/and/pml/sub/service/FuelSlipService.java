/*
 * Saves fuel slips locally and syncs them with the server. addFuelSlipData stores a slip through
 * FuelSlipDBHandler. syncFuelSlipDataToCloud loads the slips selected by the flag "N" and passes
 * each one to sendFuelSlipData2Server. When the server returns an id, that method deletes the
 * local record and, if the slip has an image path, starts a background image upload tagged FSL
 * with that id. getFuelSlipListFromServer fetches slips for a time range and decodes each
 * "~"-separated row value into a FuelSlipData.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.common.vo.FuelSlipData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.FuelSlipDBHandler;
import com.elvania.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FuelSlipService extends CommonService {
	
	public FuelSlipService(Context context) {
		super(context);
	}

	public void addFuelSlipData(FuelSlipData fuelSlipData) {
		FuelSlipDBHandler fuelSlipDBHandler = new FuelSlipDBHandler(context);
		fuelSlipDBHandler.createRecord(fuelSlipData);
	}
	
	public boolean isUnsentDataAvailable(){
		FuelSlipDBHandler fuelSlipDBHandler = new FuelSlipDBHandler(context);
		return fuelSlipDBHandler.isUnsentDataAvailable();
	}
	
	/**
	 * Sends all unsent fuel slips to the server.
	 * @param throwException rethrow the first send failure instead of only logging it
	 */
	public void syncFuelSlipDataToCloud(boolean throwException) throws ApplicationException{					
		FuelSlipDBHandler fuelSlipDBHandler = new FuelSlipDBHandler(context);
		// Loads the local slips selected by the flag "N".
		List<FuelSlipData> fuelSlipDataList = fuelSlipDBHandler.getFuelSlipList("N");
		
		for (FuelSlipData fuelSlipData : fuelSlipDataList) {
			
			// Each slip is sent in its own try. Without throwException, a failure is logged and
			// later slips are still tried; with it, the first failure ends the loop and the rest
			// stay local.
			try{
				sendFuelSlipData2Server(fuelSlipData);
			}catch(ApplicationException e){
				AppLoggingUtility.logError(context, e.getMessage());
				if(throwException){
					throw e;
				}
			}
			
		}
	}
	
	/**
	 * 
	 * @param fuelSlipData
	 * @return
	 * @throws ApplicationException
	 */
	public boolean sendFuelSlipData2Server(FuelSlipData fuelSlipData) throws ApplicationException{
		// Stays false unless the server returns a non-empty table with a first row; an
		// ApplicationException from the request propagates to the caller.
		boolean success = false;
		AppGenericData appConfig = PMLAppCache.getSubscriberConfig(context);
		
		Map<String, String> request = createRequestObject(appConfig);
		request.put("vid", String.valueOf(fuelSlipData.getVehicleId()));
		request.put("did", String.valueOf(fuelSlipData.getDriverId()));
		request.put("ft", String.valueOf(fuelSlipData.getFuelType()));
		request.put("evt", String.valueOf(fuelSlipData.getFuelSlipDate()));
		
		request.put("mr", String.valueOf(fuelSlipData.getMeterReading()));
		request.put("qt", String.valueOf(fuelSlipData.getQuantity()));
		request.put("amt", String.valueOf(fuelSlipData.getAmount()));
		// String.valueOf turns a null comment into the text "null", whereas receiptNo below is
		// stored as-is and may be null.
		request.put("cmt", String.valueOf(fuelSlipData.getComments()));
		
		request.put("lat", String.valueOf(fuelSlipData.getLattitude()));
		request.put("lng", String.valueOf(fuelSlipData.getLongitude()));
		
		request.put("fuelRate", String.valueOf(fuelSlipData.getFuelRate()));
		request.put("receiptNo", fuelSlipData.getReceiptNo());
		request.put("userId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getUserId()));
		request.put("fuelLimit", String.valueOf(fuelSlipData.getFuelLimit()));
				
		
		ResponseVO response = processServerRequestInSyncMode(request, "a1089", "s003");
		
		TableVO table = response.getTable();
		if(!table.isEmpty()){
			RowVO row = table.getRow(0);
			if(row != null){
				// The "result" column is parsed as the server's slip id and stored on the slip, so
				// the image upload below refers to the server id.
				fuelSlipData.setFuelSlipId(AppUtil.parseInt(row.get("result")));
				success = true; 
				
				FuelSlipDBHandler fuelSlipDBHandler = new FuelSlipDBHandler(context);
				// The local record is deleted by its local id before the image upload starts, so a
				// later image failure does not bring the record back.
				fuelSlipDBHandler.deleteRecord(fuelSlipData.getId());				
				// Image upload errors are swallowed, so they never change the returned success.
				try{
					if(!AppUtil.isBlank(fuelSlipData.getImagePath())){

						ArrayList<FileUploadData> listOfFile = new ArrayList<FileUploadData>();
						FileUploadData fileData = new FileUploadData();
						fileData.setFileName(fuelSlipData.getImagePath());
						fileData.setStatus("E");
						fileData.setCreatedTime(fuelSlipData.getCreatedTime());
						fileData.setObjectType("FSL");
						fileData.setObjectId(fuelSlipData.getFuelSlipId());
						
						listOfFile.add(fileData);
						
						// With null bytes and runInBackground true, the upload takes the file-list
						// path with no dialog; it runs asynchronously, so this method returns
						// before the image is sent.
						FileUploadService fuploadService = new FileUploadService(context, PMLAppCache.getSubscriberConfig(context), null, listOfFile, true);
						fuploadService.uploadCapturedImageFiles();
					}
				}catch(Throwable t){
					
				}			
			}
		}
		return success;		
	}
	
	/**
	 * 
	 * @param sDate start of the time range
	 * @param eDate end of the time range
	 * @param fetchAll fetch the slips of all users instead of the current user
	 * @return
	 */
	public ArrayList<FuelSlipData> getFuelSlipListFromServer(long sDate, long eDate, boolean fetchAll) {

		ArrayList<FuelSlipData> dataList = new ArrayList<FuelSlipData>();
		try{
			Map<String, String> request = createRequestObject(PMLAppCache.getSubscriberConfig(context));
			request.put("ft", String.valueOf(sDate));
			request.put("tt", String.valueOf(eDate));
			// "0" requests the slips of all users; otherwise the current user's id limits the
			// result.
			if(fetchAll)
				request.put("userId", "0");
			else
				request.put("userId", String.valueOf(PMLAppCache.getSubscriberConfig(context).getUserId()));
			
			
			ResponseVO response = processServerRequestInSyncMode(request, "a1089", "s006");
			TableVO table = response.getTable();
			// Only the first row is read; each key in it is a slip id and each value is a
			// "~"-joined record.
			if(!table.isEmpty()){
					
					RowVO row = table.getRow(0);
					Iterator<String> iterator = row.keySet().iterator();
					
					FuelSlipData data = null;
					String[] vehicleInfo = null;
					while (iterator.hasNext()) {
						String key = iterator.next();
						// Field order: 0 vehicle id, 1 vehicle name, 2 fuel type, 3 meter reading,
						// 4 quantity, 5 amount, 6 slip date, 7 latitude, 8 longitude, 9 comments,
						// 10 creation time; 11 and 12 are read through the index helpers, since
						// split drops trailing empty fields.
						vehicleInfo = row.get(key).split("~");	
						
						// Records whose vehicle name is the literal text "null", in any case, are
						// skipped.
						if ("null".equalsIgnoreCase(vehicleInfo[1])) {
							continue;
						}
						
						data = new FuelSlipData();
						data.setFuelSlipId(AppUtil.parseInt(key));
						data.setVehicleId(AppUtil.parseInt(vehicleInfo[0]));
						data.setVehicleName(vehicleInfo[1]);
						data.setFuelType(vehicleInfo[2]);
						data.setMeterReading(AppUtil.parseInt(vehicleInfo[3]));
						data.setQuantity(AppUtil.parseFloat(vehicleInfo[4]));
						data.setAmount(AppUtil.parseFloat(vehicleInfo[5]));
						data.setFuelSlipDate(AppUtil.parseLong(vehicleInfo[6]));
						data.setLattitude(AppUtil.parseDouble(vehicleInfo[7]));
						data.setLongitude(AppUtil.parseDouble(vehicleInfo[8]));
						data.setComments(vehicleInfo[9]);
						data.setCreatedTime(new Date(AppUtil.parseLong(vehicleInfo[10])));
						data.setCreatedByDesc(AndroidAppUtil.getValAtIndex(vehicleInfo, 11));
						data.setFuelLimit(AndroidAppUtil.getIntValAtIndex(vehicleInfo, 12));
						
						dataList.add(data);
				}
			}
		}catch(Throwable t){
			
		}
		// Any error stops decoding, and the slips collected so far are returned, possibly none.
		return dataList;
	}	
}
