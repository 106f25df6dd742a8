/*
 * Uploads captured images to a server on a background thread, either one upload per listed file or
 * a single upload of in-memory bytes. uploadCapturedImageFiles starts UploadImageAsyncTask. Based
 * on the subscriber config's image upload type, the task calls either uploadFileViePHP (a
 * form-encoded POST carrying the image as Base64) or uploadFileVieJava (a hand-built multipart
 * POST to the app request processor). After a successful upload, FileProcessingService removes the
 * file's record, while a failed in-memory upload is written to a client file. The byteData field
 * is shared by the task and the PHP path: that path fills it from the file when it is null, and
 * the task resets it to null before each file.
 */
package com.elvania.and.pml.sub.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.service.PMLSAXParser;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.FileUploadData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class FileUploadService extends CommonService {

	/**
	 * Multipart delimiters: each part boundary line is TWO_HYPENS + BOUNDARY + LINE_END, and the
	 * closing line adds TWO_HYPENS after BOUNDARY, giving "--*****--\r\n".
	 */
	private static final String TWO_HYPENS = "--";
	private static final String BOUNDARY = "*****";
	private static final String LINE_END = "\r\n";
	
	
	Context context;
	/**
	 * Must be non-null whenever byteData is null, since its size is read and each entry is looked
	 * up by file name; with in-memory bytes only its first entry is used, for metadata.
	 */
	ArrayList<FileUploadData> fileList;
	AppGenericData appConfig;
	/**
	 * When non-null, the task uploads only these bytes; when null, the PHP path reads each file
	 * into it in turn.
	 */
	byte[] byteData;
	/**
	 * When false, the task shows a progress dialog on the context and updates it per file.
	 */
	boolean runInBackground;
	
	public FileUploadService(Context context, AppGenericData appConfig, 
							 byte[] byteData, ArrayList<FileUploadData> fileList, boolean runInBackground) {
		super(context);
		this.context = context;
		this.appConfig = appConfig;
		this.byteData = byteData;
		this.runInBackground = runInBackground;
		this.fileList = fileList;
	}

	/**
	 * Starts the background upload if there is in-memory data or at least one file to send.
	 * @return true if the upload task was started
	 */
	public boolean uploadCapturedImageFiles() {

		boolean status = false;
		
		// The size of fileList is only evaluated when byteData is null, because of the
		// short-circuit.
		if(byteData != null || fileList.size() > 0){
			UploadImageAsyncTask asyncTask = new UploadImageAsyncTask();			
			
			// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
			// waiting on the default serial executor.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			// True only means the task was started; upload results are handled inside the task,
			// not reported here.
			status = true;
		}
		return status;
	}
	
	/**
	 * 
	 * @param fileToUpload
	 * @param fileUploadData
	 * @return
	 */
	private ResponseVO uploadFileViePHP(File fileToUpload, FileUploadData fileUploadData){
		
		// Errors are gathered in the returned ResponseVO rather than thrown; any Throwable,
		// including missing config or network failure, becomes one generic "PHP:" error.
		ResponseVO reponseData =new ResponseVO();
		HttpClient httpClient = null;
		try {

			// Without in-memory bytes, the whole file is read into byteData, sized by the file
			// length cast to int; byteData stays set after this call, which is why the task clears
			// it before the next file.
			if(byteData == null){
			    InputStream fis = null;
			    byteData = new byte[(int) fileToUpload.length()];
			     
			    try { 				
			        fis = new FileInputStream(fileToUpload);
			        fis.read(byteData);		 
			     } finally {
			        if (fis != null) {
			            try {
			            	fis.close();
			            } catch (IOException ignored) {
			            	
			            }
			        }
			    }							
			}

		    int orgId = PMLAppCache.getSubscriberConfig(context).getOrganizationId();
		    int facilityId  = PMLAppCache.getSubscriberConfig(context).getFacilityId();
		    int carrierId  = PMLAppCache.getSubscriberConfig(context).getCarrierId();
		    // Base64.DEFAULT wraps lines every 76 characters; the form encoding below escapes
		    // those line breaks along with the rest of the value.
		    String base64String = Base64.encodeToString(byteData, Base64.DEFAULT);
		    
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// name is the current epoch time in milliseconds at request build time, separate from
			// createdTimeLng, which is the capture time taken from fileUploadData.
			nameValuePairs.add(new BasicNameValuePair("name", String.valueOf((new Date()).getTime()))); 
			nameValuePairs.add(new BasicNameValuePair("image", base64String)); 
			nameValuePairs.add(new BasicNameValuePair("fileName", fileUploadData.getFileName())); 
			nameValuePairs.add(new BasicNameValuePair("createdTimeLng", String.valueOf(fileUploadData.getCreatedTime().getTime()))); 
			nameValuePairs.add(new BasicNameValuePair("objectType", fileUploadData.getObjectType())); 
			nameValuePairs.add(new BasicNameValuePair("objectId", String.valueOf(fileUploadData.getObjectId()))); 
			nameValuePairs.add(new BasicNameValuePair("purposeToken", fileUploadData.getPurposeToken())); 
			nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(fileUploadData.getLongitude()))); 
			nameValuePairs.add(new BasicNameValuePair("lattitude", String.valueOf(fileUploadData.getLattitude()))); 
			nameValuePairs.add(new BasicNameValuePair("speed", String.valueOf(fileUploadData.getSpeed()))); 
			nameValuePairs.add(new BasicNameValuePair("organizationId", String.valueOf(orgId))); 
			nameValuePairs.add(new BasicNameValuePair("facilityId", String.valueOf(facilityId))); 
			nameValuePairs.add(new BasicNameValuePair("carrierId", String.valueOf(carrierId)));
			
			MiscService miscService = new MiscService(context);
			String phpUrl = miscService.getPHPUploadURL();
			HttpPost httpPost = new HttpPost(phpUrl);
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			// The entity's Content-Type header is added to the request as well as being carried by
			// the entity itself.
			httpPost.addHeader(entity.getContentType());
			httpPost.setEntity(entity);
			
			 
			// A new client and connection manager are built for every upload; the timeouts come
			// from getHttpClient.
			httpClient = getHttpClient(); 
			HttpResponse httpResponse = httpClient.execute(httpPost);  			
			HttpEntity entityEnsure = httpResponse.getEntity(); 
			if(entityEnsure != null){
				// the response body is consumed but not used
				EntityUtils.toString(entityEnsure).trim();
			}
			
			int respCode = httpResponse.getStatusLine().getStatusCode();			
			// Only status 200 counts as success; any other code, including other 2xx codes, adds
			// an error, so the task leaves the file in place.
			if(respCode != 200){
				reponseData.addError("PHP:" + AndroidAppUtil.getString(context, R.string.strErrorUploadImage) + " Status!=200" );
			}
			
		}catch(Throwable t){
			reponseData.addError("PHP:" + AndroidAppUtil.getString(context, R.string.strErrorUploadImage));
		}						
		return reponseData;
		
	}

	/**
	 * Uploads the image as a multipart/form-data request to the application server.
	 */
	public ResponseVO uploadFileVieJava(File fileToUpload, FileUploadData fileUploadData) {
		
		// Collects the text headers of the multipart body, which are written in one go before the
		// binary payload.
		StringBuffer partData = new StringBuffer();
        HttpURLConnection httpConn = null;
        OutputStream oos = null;
        FileInputStream fis = null;
        InputStream is = null;
        ResponseVO resp = new ResponseVO();
        
		try{
			initializeCookies();
			
			// The action and sub-action parameters are appended directly to the processor URL,
			// with no '?' or '&' added here.
			String url = AndroidAppUtil.getAppRequestProcessorURL(context) + "_action=a1016&_subAction=s003";

	        httpConn = (HttpURLConnection) new URL(url).openConnection();
	        
	        httpConn.setDoInput(true);
	        httpConn.setDoOutput(true);
	        httpConn.setUseCaches(false);
	        httpConn.setRequestMethod("POST");
	        
	        httpConn.setRequestProperty("ENCTYPE", "multipart/form-data");
	        httpConn.setRequestProperty("Connection", "Keep-Alive");        
	        // Declares the boundary so the server splits parts on "--*****"; this must match the
	        // lines written into the body below.
	        httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);
	        
	        int facilityId  = PMLAppCache.getSubscriberConfig(context).getFacilityId();
	        // The facility id also travels as a request header, not only in the body fields.
	        httpConn.setRequestProperty("facilityId", String.valueOf(facilityId));
	        
	        // Only the connect timeout is set here, so reading the response uses the connection's
	        // default read timeout.
	        httpConn.setConnectTimeout(10000);
	        		        
	        oos = httpConn.getOutputStream();
	        // The body opens with a boundary line, and every field part is followed by another
	        // one, so the last field leaves a boundary line right before the file part.
	        partData.append(TWO_HYPENS).append(BOUNDARY).append(LINE_END);
	
	        // Starts from the common request fields, then adds per-file metadata; any key already
	        // present is overwritten by the put.
	        Map<String, String> params = createRequestObject(appConfig);
	        
	        params.put("fileName", fileUploadData.getFileName());
	        params.put("createdTimeLng", String.valueOf(fileUploadData.getCreatedTime().getTime()));
	        params.put("objectType", fileUploadData.getObjectType());
	        params.put("objectId", String.valueOf(fileUploadData.getObjectId()));
	        params.put("longitude", String.valueOf(fileUploadData.getLongitude()));
	        params.put("lattitude", String.valueOf(fileUploadData.getLattitude()));
	        params.put("speed", String.valueOf(fileUploadData.getSpeed()));
	        params.put("purposeToken", fileUploadData.getPurposeToken());
	        params.put("dontRotate", "Y");
	        // vcode is the second element of the array returned by getAppVersionInfo.
	        params.put("vcode",  AndroidAppUtil.getAppVersionInfo(context)[1]);	        
	        
	        if (params != null) {
	            Set<String> keySet = params.keySet();
	            Iterator<String> iterator = keySet.iterator();
	            while (iterator.hasNext()) {
	                String key = iterator.next();
	                // Each entry becomes one part: the Content-Disposition header, an empty line,
	                // the trimmed value, then a boundary line. For example, key objectType with
	                // value FSL yields that header, a blank line, FSL, and "--*****".
	                key = AppUtil.trim(key);
	                String value = AppUtil.trim(params.get(key));
	                partData.append("Content-Disposition: form-data; name=\"").append(key).append("\"")
	                        .append(LINE_END).append(LINE_END).append(value).append(LINE_END);
	                partData.append(TWO_HYPENS).append(BOUNDARY).append(LINE_END);
	            }
	        }
	
	        String fieldName = "CAPTURED_IMAGE";
	        // The declared type is always image/png, whatever the file actually holds.
	        String contentType = "image/png";
	        
	        // The filename in the part header comes from the file on disk when there is one; for
	        // in-memory bytes it comes from fileUploadData.
	        if(fileToUpload != null){
	        	partData.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"")
	            .append(fileToUpload.getName()).append("\"").append(LINE_END).append("Content-Type: ").append(contentType)
	            .append(LINE_END).append(LINE_END);
	        }else{
	        	partData.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"")
	            .append(fileUploadData.getFileName()).append("\"").append(LINE_END).append("Content-Type: ").append(contentType)
	            .append(LINE_END).append(LINE_END);
	        }
	        // The text headers are encoded with the platform default charset.
	        oos.write(partData.toString().getBytes());

	        // In-memory bytes are written in one call; a file is copied in chunks of at most 1024
	        // bytes.
	        if(fileToUpload == null){
	        	oos.write(byteData);
	        }else{
		        fis = new FileInputStream(fileToUpload);
		        // Each chunk size is the smaller of available() and 1024. For a 2500-byte file
		        // this gives chunks of 1024, 1024 and 452. Then available() is 0, a zero-length
		        // read returns 0, and the loop ends.
		        int bytesAvailable = Math.min(fis.available(), 1024);
		        byte[] buffer = new byte[bytesAvailable];
		
		        int length = fis.read(buffer, 0, bytesAvailable);

		        while (length > 0) {
		            oos.write(buffer, 0, bytesAvailable);
		            bytesAvailable = Math.min(fis.available(), 1024);
		            length = fis.read(buffer, 0, bytesAvailable);
		        }
	        }
	        // Ends the file part with CRLF and then writes the closing boundary, which marks the
	        // end of the multipart body.
	        oos.write(LINE_END.getBytes());
	        oos.write((TWO_HYPENS + BOUNDARY + TWO_HYPENS + LINE_END).getBytes());

	        is = httpConn.getInputStream();
	        // The SAX parser fills resp from the XML response, so errors reported by the server
	        // reach the caller through resp.
	        if (is != null) {
	        	PMLSAXParser saxParser = new PMLSAXParser(is, resp);
	        	saxParser.parseDocument();
	        }	        	        
        }catch(Exception e){
        	// Any exception while building, sending or parsing the request gives one generic
        	// upload error plus a log entry.
        	resp.addError(AndroidAppUtil.getString(context, R.string.strErrorUploadImage));
        	AppLoggingUtility.logError(context, "Upload Error");
        	e.printStackTrace();
        }finally{
            try {
            	if(fis != null){
            		fis.close();
            	}
                if (is != null) {
                        is.close();
                }
                
                if(oos != null){
	                oos.flush();
	                oos.close();
                }

                if(httpConn != null){
                	httpConn.disconnect();
                }
            } catch (Exception e) {
            	//Do Nothing
            }
            // Requests garbage collection after every upload, whether it succeeded or failed.
            System.gc();
        }
		
        return resp;
	}

	
    /**
     * Builds a fresh DefaultHttpClient over a thread-safe connection manager with up to 100
     * connections, a 30 s connect timeout and a 35 s socket timeout, registering http on port 80
     * and https on port 443 with the default SSL socket factory.
     */
    protected static HttpClient getHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 100);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 35000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sf, 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        
        return new DefaultHttpClient(manager, params);
    }
    
    /**
     * Runs the uploads off the UI thread; onPreExecute, onProgressUpdate and onPostExecute touch
     * the progress dialog on the UI thread only when runInBackground is false.
     */
    public class UploadImageAsyncTask extends AsyncTask<Void , Integer, Void>{
    	
    	/**
    	 * Stays null when runInBackground is true, which is why every use of the dialog checks
    	 * that flag first.
    	 */
    	private ProgressDialog progressDialog;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!runInBackground){
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(AndroidAppUtil.getString(context, R.string.strPhotosUploadInProgress));
				// A maximum of 100 matches the whole-percent values sent through publishProgress.
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
			}			
		}

		/**
		 * Uploads every listed file, or the in-memory data when present; on failure of the
		 * in-memory upload the data is saved to the client file.
		 */
		@Override
		protected Void doInBackground(Void... values) {	
			
			// Null byteData means each file named in fileList is uploaded; otherwise only the
			// in-memory bytes are sent, described by the first list entry.
			if(byteData == null){
				int totalFiles = fileList.size();
				
				// Each file has its own try block, so an error on one file is logged and the loop
				// continues with the next.
				for (int i = 0 ; i < totalFiles ; i++) {
					
					try{
						File fileToUpload = AndroidAppUtil.getClientFile(context, fileList.get(i).getFileName());
						// Progress is the share of files started, rounded down: with 4 files the
						// dialog shows 0, 25, 50 and 75, and with 3 files the second shows 1*100/3
						// = 33; it never reports 100.
						publishProgress(i*100/totalFiles);
						boolean fileExists = (fileToUpload != null && fileToUpload.exists()?true:false);
						
						if(fileExists){					
							// Cleared so the PHP path reads this file, instead of resending the
							// bytes left over from the previous file.
							byteData = null;
							ResponseVO response = null;
							String imageUploadType = PMLAppCache.getSubscriberConfig(context).getImageUploadType();
							
							// Compared case-insensitively; any other value, including null,
							// selects the multipart upload.
							if("PHP".equalsIgnoreCase(imageUploadType)){
								response = uploadFileViePHP(fileToUpload, fileList.get(i));
							}else{
								response = uploadFileVieJava(fileToUpload, fileList.get(i));
							}						
							
							// Only a response without errors removes the record and deletes the
							// file; on failure both are kept.
							if(!response.hasErrors()){
								FileProcessingService proFileService = new FileProcessingService(context);
								proFileService.removeSentFileAndInfo(fileList.get(i).getFileName());
								fileToUpload.delete();
							}
						}else{
							// A file missing from disk has its record removed without any upload.
							FileProcessingService proFileService = new FileProcessingService(context);
							proFileService.removeSentFileAndInfo(fileList.get(i).getFileName());							
						}
					}catch(Exception e){
						AppLoggingUtility.logError(context, e, "Error in uploadImage Async");   				
					}						
				}						
			}else{
				FileUploadData fileData = null;
				try{
				ResponseVO response = null;
				Iterator<FileUploadData> iterator = fileList.iterator();
				// Only the first list entry is used to describe the in-memory bytes.
				if(iterator.hasNext()){
					fileData = iterator.next();
					String imageUploadType = PMLAppCache.getSubscriberConfig(context).getImageUploadType();
					
					if("PHP".equalsIgnoreCase(imageUploadType)){
						response = uploadFileViePHP(null, fileData);
					}else{
						response = uploadFileVieJava(null, fileData);
					}	
				}
				// On success only the record is removed, because no local file exists for
				// in-memory bytes.
				if(!response.hasErrors()){
					FileProcessingService proFileService = new FileProcessingService(context);
					proFileService.removeSentFileAndInfo(fileData.getFileName());
				}else{
					// On failure the bytes are saved under the entry's file name, so a file-list
					// upload can later find them by that name.
					File fileToUpload = AndroidAppUtil.getClientFile(context, fileData.getFileName());
					try{
						FileOutputStream output = new FileOutputStream(fileToUpload);
						output.write(byteData);
						output.close();
					}catch(Exception e){
						AppLoggingUtility.logError(context, "Error:" + e.getMessage());
					}					
				}
				}catch(Exception e){
					AppLoggingUtility.logError(context, e, "Error in file upload");
				}
			}						
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try{
				if(!runInBackground){
					// Errors from dismissing the dialog are ignored.
					progressDialog.dismiss();
				}
							
			}catch(Exception e){
			}			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(!runInBackground){
				// values[0] is the whole-percent value passed to publishProgress in
				// doInBackground.
				progressDialog.setProgress(values[0]);
			}
		}
    }
}
