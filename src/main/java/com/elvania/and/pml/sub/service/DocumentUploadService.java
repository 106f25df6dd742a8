/*
 * Sends a document record to the server, either through the shared synchronous request path when
 * no file goes with it, or as a hand-built multipart/form-data POST that writes the form fields
 * and then the file bytes. uploadDocument starts a background task that shows a progress dialog
 * and calls uploadFileVieJava off the UI thread. The task sends the file only when the upload data
 * reports it as updated. The server reply is parsed into a ResponseVO, and any exception becomes a
 * single generic error on it. The constructor loads subscriber config from the app cache, and
 * later request building depends on it.
 */
package com.elvania.and.pml.sub.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.service.PMLSAXParser;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.DocumentUploadData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.common.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class DocumentUploadService extends CommonService{
	 /**
	  * Separates the multipart parts; the same value goes in the Content-Type header and in the
	  * closing delimiter, so all three uses must stay in step.
	  */
	 private static final String BOUNDARY  = "*****";
	 private static final String TWO_HYPENS = "--";
	 private static final String LINE_END = "\r\n";

	Activity context;
	AppGenericData appConfig;
	DocumentUploadData documentUploadData;
	
	public DocumentUploadService(Activity context, DocumentUploadData documentUploadData) {
		super(context);
		this.context = context;
		this.appConfig = PMLAppCache.getSubscriberConfig(context);
		this.documentUploadData = documentUploadData;
	}


	/**
	 * Returns true once the task is queued, before the upload runs; the ResponseVO built by the
	 * upload is not passed back to the caller.
	 */
	public boolean uploadDocument() {
		UploadImageAsyncTask uploadImageAsyncTask = new UploadImageAsyncTask();
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting on the default serial executor.
		uploadImageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	public ResponseVO uploadFileVieJava(File file, DocumentUploadData docUploadData) {
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        FileInputStream fInput = null;
        ResponseVO responseVO = new ResponseVO();
		try{
		    Map<String, String> req = null;
	        initializeCookies();
            // The base request map from CommonService is extended with the document fields below,
            // and the same map is used on both paths.
            req =  createRequestObject(appConfig);
            req.put("fileName", docUploadData.getFileName());
            req.put("evt",  String.valueOf(docUploadData.getCreatedTime().getTime()));
            req.put("objType", docUploadData.getObjectType());
            req.put("objId",  String.valueOf(docUploadData.getObjectId()));
            req.put("docRefId", docUploadData.getDocumentRefId());
            req.put("dontRotate", "Y");
            req.put("vcode", AndroidAppUtil.getAppVersionInfo(context)[1]);
            req.put("facilityId", String.valueOf(appConfig.getFacilityId()));
            req.put("organizationId", String.valueOf(appConfig.getOrganizationId()));
            req.put("comments", docUploadData.getComments());
            // If the getter returns a null object, String.valueOf sends the literal text "null"
            // rather than leaving the field out.
            req.put("expiryDate", String.valueOf(docUploadData.getExpirationDate()));
            req.put("startDate", String.valueOf(docUploadData.getStartDate()));
            req.put("documentId", String.valueOf(docUploadData.getDocumentId()));
            if (file != null) {
            	req.put("isFileAttached", "Y");
            }else {
            	req.put("isFileAttached", "N");
            }

	        // With no file there is no multipart body; the fields go through the shared sync call
	        // under the same action codes as the POST below.
	        if (file == null) {
	        	responseVO = processServerRequestInSyncMode(req, "a1016", "s1440");
		        return responseVO;
	        }
	        String requestUrl = AndroidAppUtil.getAppRequestProcessorURL(context) + "_action=a1016&_subAction=s1440";
	        conn = (HttpURLConnection)new URL (requestUrl).openConnection();
	        conn.setDoInput( true );
	        conn.setDoOutput( true );
	        conn.setUseCaches( false );
	        conn.setRequestMethod( "POST" );            
	        conn.setRequestProperty( "ENCTYPE", "multipart/form-data" );
	        conn.setRequestProperty( "Connection", "Keep-Alive" );
	        conn.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + BOUNDARY );    
	        conn.setRequestProperty("facilityId", String.valueOf(appConfig.getFacilityId()));
	        // Only connecting is limited to 10 seconds; no read timeout is set here.
	        conn.setConnectTimeout(10000);
	        os = conn.getOutputStream();

            // Each field becomes one part, e.g. key objId with value 5 adds "Content-Disposition:
            // form-data; name=\"objId\"", a blank line, "5", CRLF, then "--*****" CRLF to open the
            // next part.
            sb.append( TWO_HYPENS + BOUNDARY + LINE_END);
	        if (req != null) {
	            Set<String> keys = req.keySet();
	            for (String key : keys) {
	                    key = AppUtil.trim(key);
	                    String valueKey = AppUtil.trim(req.get(key));
	                    sb.append( "Content-Disposition: form-data; name=\"" + key+ "\"" + LINE_END ); 
	                    sb.append( LINE_END );
	                    sb.append(valueKey);
	                    sb.append(LINE_END);
	                    sb.append( TWO_HYPENS + BOUNDARY + LINE_END);
	            }
	        }
	        if (file != null) {
		        sb
		        .append( "Content-Disposition: form-data; name=\"" + "CAPTURED_IMAGE" + "\"; filename=\"" + file.getName() + "\"" + LINE_END )
		        .append( "Content-Type: image/png" + LINE_END )
		        .append( LINE_END );
	        }else {
		        sb
		        .append( "Content-Disposition: form-data; name=\"" + "CAPTURED_IMAGE" + "\"; filename=\"" + docUploadData.getFileName() + "\"" + LINE_END )
		        .append( "Content-Type: image/png" + LINE_END )
		        .append( LINE_END );
	        }
	        // getBytes uses the platform default charset, so field values are sent in that
	        // encoding.
	        String requestHeader = sb.toString();
	        os.write( requestHeader.getBytes());
	        int bufferSize = 1024;
	        byte[] buffer;
            fInput = new FileInputStream( file );
	        buffer = new byte[bufferSize];

	        // Read file
	        int bytesAvailable = fInput.available();

	        // Each pass reads at most 1024 bytes, capped by available(); the loop stops once read
	        // returns 0 or -1.
	        int bufferLength = Math.min(bytesAvailable, bufferSize);
	        int bytesRead = fInput.read(buffer, 0, bufferLength);

	        while (bytesRead > 0) {
		        os.write(buffer, 0, bytesRead);
		        bytesAvailable = fInput.available();
		        bufferLength = Math.min(bytesAvailable, bufferSize);
		        bytesRead = fInput.read(buffer, 0, bufferLength);
	        }
	        // A CRLF ends the file part, and "--*****--" marks the end of the whole body.
	        os.write( LINE_END.getBytes());
	        os.write( ( TWO_HYPENS + BOUNDARY + TWO_HYPENS + LINE_END ).getBytes());
	        is = conn.getInputStream();
	        if (is != null) {
	        	PMLSAXParser parser = new PMLSAXParser(is, responseVO);
	        	parser.parseDocument();
	        }
		}catch(Exception e){
        	// Network, file and parse failures all end up as this one message; anything already
        	// parsed stays on responseVO.
        	responseVO.addError("Error while uploading file");
		}finally{
	        // Exceptions while closing are ignored so they cannot replace the response built
	        // above.
	        try{
	        	if ( fInput != null )fInput.close();
	            if ( is != null )is.close();
	            if ( os != null ) {
		            os.flush();
		            os.close();
	    		}
	
	            if ( conn != null )conn.disconnect();
	        }catch(Exception e){
	        	
	        }
			System.gc();
			
		}
        return responseVO;
	}

	
	/**
	 * Inner class so it can use the outer context and documentUploadData; onPreExecute and the
	 * callbacks run on the UI thread and doInBackground runs on a worker thread.
	 */
	public  class UploadImageAsyncTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("File upload in progress");
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
	        try{
	        	File clientFile = AndroidAppUtil.getClientFile(context, documentUploadData.getFileName());
	        	// onProgressUpdate handles this by filling the dialog and finishing the activity
	        	// while the upload keeps running in the background.
	        	publishProgress(100);
	        	// Passing null when the file was not updated makes uploadFileVieJava send only the
	        	// fields through the sync path.
	        	uploadFileVieJava(!documentUploadData.isFileUpdated() ?  null : clientFile, documentUploadData);
	        }catch(Exception e){
	        	
	        }
			return null;
		}	
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		    try{
		    	// Exceptions from dismiss are ignored; the activity was already finished in
		    	// onProgressUpdate.
		    	progressDialog.dismiss();
		    }catch(Exception e) {
		    	
		    }
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0]);
			context.finish();
		}
		
	}
	
}
