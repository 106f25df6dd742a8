/*
 * Keeps a local table of code types and code values in step with the server and serves lookups
 * from it. A full sync builds a request from the cached subscriber configuration and fetches one
 * row of comma-separated entries. It then clears the local table and writes each entry back
 * through SubCodeValueMasterDBHandler. The remaining methods pass reads, single inserts and
 * deletes to that same handler. The sync can run on the calling thread, or on the thread pool
 * through the inner task, which shows and dismisses an optional progress dialog around it.
 */
package com.elvania.and.pml.sub.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CodeValueData;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.common.vo.TableVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.SubCodeValueMasterDBHandler;
import com.elvania.pml.user.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class CodeTypeCodeValueService extends CommonService {

	/**
	 * Created once in the constructor from the stored context and shared by every method, so all
	 * reads and writes go through one handler instance.
	 */
	SubCodeValueMasterDBHandler dbHandler = null;

	public CodeTypeCodeValueService(Context context) {
		super(context);
		this.context = context;
		dbHandler = new SubCodeValueMasterDBHandler(this.context);
	}

	public boolean isCodeValueDataPresentInAppDB(){
		return dbHandler.isCodeValueDataPresentInAppDB();
	}

	/**
	 * Returns at once; the work runs on AsyncTask's thread pool executor rather than the serial
	 * default, and a null dialog is allowed.
	 */
	public void syncCodeTypeCodeValuesFromServer(ProgressDialog progressDialog){

		 new SyncDropdownAsyncTask(progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Blocking form of the sync: it waits for the server reply and writes to the database on the
	 * calling thread. Admins send userType FA with person id 0, and other users send SUB with
	 * their own subscriber person id.
	 */
	public void syncCodeTypeCodeValuesFromServer() throws ApplicationException {
		AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);
		Map<String, String> requestData = createRequestObject(appGenericData);
		requestData.put("organizationType", appGenericData.getOrganizationType());
		//checking is the person is login as admin or subscriber
		if(AndroidAppUtil.isAdmin(appGenericData)){
			requestData.put("userType", "FA");
			requestData.put("subscriberPersonId", "0");
		}else{
			requestData.put("userType", "SUB");
			requestData.put("subscriberPersonId", String.valueOf(appGenericData.getSubscriberPersonId()));
		}
		requestData.put("orgType", appGenericData.getOrganizationType());
		TableVO tableVO = processServerRequestInSyncMode(requestData, "a1002", "s1124").getTable();
		// An empty reply returns before the delete, so the previously synced values stay in place.
		if (tableVO.isEmpty()) {
			return;
		}
		RowVO rowVO = tableVO.getRow(0);
		Iterator<String> it = rowVO.keySet().iterator();
		// Runs only once a non-empty reply has arrived; the keys of the row are never stored, only
		// their values.
		dbHandler.deleteAllCodeValueData(null);//first delete all previously synced data
		while (it.hasNext()) {
			String id = it.next();
			String data = rowVO.get(id);
			// Each value is split as type,group,active: "X,Y,Z" gives type X, group Y and isActive
			// Z, while "X" alone gives type X with a null group and a null isActive.
			String[] dataToSync = data.split(",");
			String group = null;
			String isActive = null;
			if(dataToSync.length>1){
				group = dataToSync[1];
			}
			if(dataToSync.length>2){
				isActive = dataToSync[2];
			}
			// An entry is skipped only when its third field matches the selectValue string,
			// ignoring case; an entry missing either field is always stored.
			if(group!=null && isActive!=null && isActive.equalsIgnoreCase(AndroidAppUtil.getString(context, R.string.selectValue))) {
				continue;
			}

			dbHandler.createCodeValueDataInAppDB(dataToSync[0], group, isActive);

		}
	}

	public void createCodeValueFromAppDB(String type, String name, String value){
		dbHandler.createCodeValueDataInAppDB(type, name, value);
	}

	public ArrayList<String> getCodeValueFromAppDB(String codeType) {
		return dbHandler.getCodeValueFromAppDB(codeType);
	}

	public String getIdFromAppDB(String type, String value) {
		return dbHandler.getIdFromAppDB(type, value);
	}

	public ArrayList<String> getAllIdFromAppDB(String cdType){
		return dbHandler.getAllIdFromAppDB(cdType);
	}

	/**
	 * Returns the PHONE entries sorted by code without regard to case, so codes "b" and "A" come
	 * back as "A", "b".
	 */
	public ArrayList<CodeValueData> getContactDataFromAppDB() {
		ArrayList<CodeValueData> list = dbHandler.getCodeValueDataFromAppDB("PHONE");
		Collections.sort(list, new Comparator<CodeValueData>(){
			public int compare(CodeValueData o1, CodeValueData o2) {
				return o1.getCode().compareToIgnoreCase(o2.getCode());
			}
		});
		return list;
	}

	public String getValueFromAppDB(String codeType, String code) {
		return dbHandler.getValueFromAppDB(codeType, code);
	}

	public void deleteAllCodeValueData(String cdType){
		dbHandler.deleteAllCodeValueData(cdType);
	}

	/**
	 * Wraps the blocking sync for background use; onPreExecute and onPostExecute run on the main
	 * thread, so the dialog is only touched there.
	 */
	private class SyncDropdownAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		public SyncDropdownAsyncTask(ProgressDialog progressDialog){
			this.progressDialog = progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog!=null){
				progressDialog.show();
			}
		}

		/**
		 * Any failure is logged with its message only and not passed on, so onPostExecute still
		 * runs and dismisses the dialog.
		 */
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				syncCodeTypeCodeValuesFromServer();
			}catch(Exception e){
				AppLoggingUtility.logError(context, e.getMessage());
			}
			return null;
		}

		/**
		 * Any exception from dismissing the dialog is caught, so the task ends without error even
		 * if the dialog can no longer be dismissed.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}catch (Exception e){}
		}
	}
}
