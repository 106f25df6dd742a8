/*
 * Wraps FileDBHandler for captured-image records, creating a new handler from the inherited
 * context on each call, and trims the client folder when it grows past CLIENT_FOLDER_MAXSIZE.
 * cleanupOldFiles first measures the folder and returns early if it is within the limit. Otherwise
 * it walks the records from oldest to newest, deleting each record and its file until its
 * estimated folder size fits.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.db.handler.FileDBHandler;

import java.io.File;
import java.util.ArrayList;

public class FileProcessingService extends CommonService{

	public FileProcessingService(Context context) {
		super(context);
	}
	
	public void createCapturedImageInfo(FileUploadData fileUploadData) {
		FileDBHandler fileDBHandler = new FileDBHandler(context);
		fileDBHandler.createCapturedImageInfo(fileUploadData);
	}

	public ArrayList<FileUploadData> getCapturedImages(boolean readLastCapture, String sortOrder, String objectType, int objectId) {
		FileDBHandler fileDBHandler = new FileDBHandler(context);
		return fileDBHandler.getCapturedImages(readLastCapture, sortOrder, objectType, objectId);
	}
	
	public void removeSentFileAndInfo(String fileName) {
		FileDBHandler fileDBHandler = new FileDBHandler(context);
		fileDBHandler.deleteSentFileRecord(fileName);
	}
	
	public void deleteFileDatabase() {
		FileDBHandler fileDBHandler = new FileDBHandler(context);
		fileDBHandler.deleteFileDatabase();
	}
	
	public void cleanupOldFiles() {
		long maxStorageLimit = AndroidAppConstants.CLIENT_FOLDER_MAXSIZE;
		String clientPath = AndroidAppUtil.getClientFolderPath(context);
		long currentFolderSize = AndroidAppUtil.getFolderSize(new File(clientPath));
		if (currentFolderSize <= maxStorageLimit) return;
		
		// The size is estimated rather than measured again. E.g. a folder of 120 with a limit of
		// 100 and oldest files of 15 and 10 goes to 105, then to 95, and the loop stops.
		long tempSize = currentFolderSize;
		// Oldest files first
		ArrayList<FileUploadData> files = getCapturedImages(false, "ASC", null, 0);
		int loopSize = files.size();
		String fName;
		File tempFileObj;
		boolean fileExists;
		for (int i = 0; i < loopSize; i++) {
			fName = files.get(i).getFileName();
			tempFileObj = AndroidAppUtil.getClientFile(context, fName);
			fileExists = (tempFileObj != null && tempFileObj.exists());
			if(fileExists) {
				tempSize -= tempFileObj.length(); //Anticipate total Size
				removeSentFileAndInfo(fName);
				tempFileObj.delete();
			}else{
				// A record whose file is already gone is removed but does not lower the estimate.
				removeSentFileAndInfo(fName);
			}
			
			// Only files that have a database record are considered, so files without a record are
			// never deleted here.
			if(tempSize <= maxStorageLimit) break; //Folder is back within the limit
		}
	}

}
