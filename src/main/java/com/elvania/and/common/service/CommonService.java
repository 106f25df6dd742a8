/*
 * Sends form-encoded POST requests to the app's request-processor URL and turns the XML reply into
 * a ResponseVO. The public entry points pass action and subaction to processServerRequest. It
 * either calls postData2WebServerUsingUrlConnection directly or runs it on an AsyncTask thread
 * pool and waits for it, then throws any errors recorded in the result as ApplicationException.
 * The upload adds version and app-type fields, encodes the map with getParameters, and relies on a
 * process-wide CookieManager that initializeCookies installs once, so cookies carry across
 * requests. Subclasses can build the common identity fields with createRequestObject.
 */
package com.elvania.and.common.service;

import android.content.Context;
import android.os.AsyncTask;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.xml.sax.SAXException;

public class CommonService {

	/**
	 * Shared by all instances; it stays null until the first initializeCookies call, after which
	 * the same manager is reused.
	 */
	private static CookieManager cookieManager = null;

	protected Context context;

	public CommonService(Context context) {
		this.context = context;
	}
	
	/**
	 * Although the request runs on a pool thread, this method returns only after it finishes,
	 * because processServerRequest blocks on get().
	 */
	public ResponseVO processServerRequestInAsyncMode(Map<String, String> postData, String action, String subaction) throws ApplicationException {
		
		return processServerRequest(postData, action, subaction, true);
	}	
		
	public ResponseVO processServerRequestInSyncMode(Map<String, String> postData, String action, String subaction) throws ApplicationException {
		
		return processServerRequest(postData, action, subaction, false );
	}	
	private ResponseVO processServerRequest(Map<String, String> postData, String action, String subaction, boolean aSynchMode) throws ApplicationException {
		
	    ResponseVO responseVO = new ResponseVO();

		// Appended as-is to the base URL with no separator added; for action "a" and subaction "b"
		// it is "_action=a&_subAction=b".
		String urlPart = "_action="+action + "&_subAction="+subaction;  		

		if (aSynchMode) {
			AndroidRequest androidRequest = new AndroidRequest();
			androidRequest.postData = postData;
			androidRequest.action = action;
			androidRequest.subaction = subaction;
			androidRequest.urlPart = urlPart;

			// A failure of the task itself becomes one generic localized error with no error code
			// set. Errors recorded inside the request keep their codes and come back in the
			// returned ResponseVO.
			try {
		         responseVO = new WebServerCommAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, androidRequest).get();
		    
			} catch (ExecutionException e) {
				responseVO.addError(AndroidAppUtil.getString(context, R.string.errorProcessingRequest));
			} catch (InterruptedException e) {
				responseVO.addError(AndroidAppUtil.getString(context, R.string.errorProcessingRequest));
			} catch (Exception e) {
				responseVO.addError(AndroidAppUtil.getString(context, R.string.errorProcessingRequest));
			}
						
		} else {
			responseVO = new CommonService(context).postData2WebServerUsingUrlConnection(postData, urlPart);
		}
		
		// Both modes end here, so callers never receive a ResponseVO that carries errors; the
		// message and code come from whichever catch block recorded them.
		if (responseVO.hasErrors()) {
			throw new ApplicationException(responseVO.getErrorMessage(), responseVO.getErrorCode() );
		}
		
		return responseVO;		
	}

	/*2. Utility methods */
	protected ResponseVO postData2WebServerUsingUrlConnection(Map<String, String> postData, String urlPart) {
	    // Handled failures are not thrown. Each is logged and recorded in this ResponseVO with a
	    // code: 1 for timeouts, 2 for encoding or protocol errors, 3 for XML parsing, 4 for
	    // connection and general I/O. On success the SAX parser fills the same object.
	    ResponseVO responseVO = new ResponseVO();

	    InputStream is = null;

		try {
	    	// Must run before openConnection so that the default cookie handler is in place for
	    	// this connection.
	    	initializeCookies();

			String url = AndroidAppUtil.getAppRequestProcessorURL(context);
			if (urlPart != null) {
				url = url+urlPart;
			}
			URL urltmp = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urltmp.openConnection();
	    	// Limits connection setup and each read, to 15,000 ms. Hitting either surfaces as
	    	// SocketTimeoutException, code 1.
	    	conn.setConnectTimeout(15000);	    	
	    	conn.setReadTimeout(15000);
	        conn.setRequestMethod("POST");
	        conn.setDoInput(true);
	        conn.setDoOutput(true);	
	        
	        // A null map is replaced so the version fields can still be sent; a non-null map is
	        // changed in place, so the caller's map gains vcode and _appType.
	        if (postData == null) {
	        	postData = new HashMap<String, String>();
	        }
			
			String[] verInfo = AndroidAppUtil.getAppVersionInfo(context);

			postData.put("vcode", verInfo[1]);	    
			postData.put("_appType", "S");		

	        OutputStream os = conn.getOutputStream();
	        // The body has to be written before getInputStream, which completes the request and
	        // starts reading the reply.
	        os.write(getParameters(postData).getBytes());
    
	        is = conn.getInputStream();

	        // Parse the input
    	    if (is != null) {
    	    	PMLSAXParser pmlSaxParser = new PMLSAXParser(is, responseVO);
    	    	pmlSaxParser.parseDocument();
    	    }    	   

			
		} catch (UnsupportedEncodingException e) {
			// Each specific exception caught ahead of IOException is a subclass of it, so these
			// catches must stay before the IOException catch or the compiler rejects them as
			// unreachable.
			responseVO.addError ("Error While Processing Request With Backend Service");
			responseVO.setErrorCode(2);
			AppLoggingUtility.logError(context, e, "UnsupportedEncodingException");
			
		} catch (ClientProtocolException e) {
			responseVO.addError ("Could Not Connect With Backend Service");
			responseVO.setErrorCode(2);
			AppLoggingUtility.logError(context, e, "ClientProtocolException");
			
		} catch (ConnectTimeoutException e) {
			responseVO.addError ("Server Is Too Busy");
			responseVO.setErrorCode(4);
			AppLoggingUtility.logError(context, e, "ConnectTimeoutException");
			
		} catch (HttpHostConnectException e) {
			responseVO.addError ("Internet is not available, request can not be processed!!!");
			responseVO.setErrorCode(4);
			AppLoggingUtility.logError(context, e, "HttpHostConnectException");
		
		} catch (SocketTimeoutException e) {
			responseVO.addError ("SocketTimeoutExcp While Processing Request With Server");
			responseVO.setErrorCode(1);
			AppLoggingUtility.logError(context, e, "SocketTimeoutExcp");
			
		} catch (IOException e) {
			responseVO.addError ("Error While Processing Request With Backend Service");
			responseVO.setErrorCode(4);
			AppLoggingUtility.logError(context, e, "IOException");
			
		} catch (SAXException e) {
			responseVO.setErrorCode(3);
			responseVO.addError ("Error While Parsing response from Backend Service");
			AppLoggingUtility.logError(context, e, "SAXException");
		
		} catch (ParserConfigurationException e) {
			responseVO.setErrorCode(3);
			responseVO.addError ("Error While Parsing response from Backend Service");
			AppLoggingUtility.logError(context, e, "SAXException");
			
		} finally {
		    // Errors while closing are ignored so they cannot replace the result already recorded.
		    if (is != null) {
		    	try {
		    		is.close();
		    	} catch (IOException e) {}
		    }
		}
		return responseVO;
	}
	
    /**
     * Builds the form-encoded body in the map's key iteration order, trimming and UTF-8 encoding
     * each key and value. For {a="x y"} it yields "a=x+y", and with a second entry b="1" the two
     * pairs are joined as "a=x+y&b=1" or "b=1&a=x+y", depending on iteration order.
     */
    private String getParameters(Map<String, String> postData) throws UnsupportedEncodingException{
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    
    Set<String> attrs = postData.keySet();
    for(String name : attrs){
        String key = AppUtil.trim(name);
          String value = AppUtil.trim(postData.get(key));
    
          if (first){
              first = false;
          } else{
              builder.append("&");
          }
    
          builder.append(URLEncoder.encode(key, "UTF-8"));
          builder.append("=");
          builder.append(URLEncoder.encode(value, "UTF-8"));
    }
    return builder.toString();

    } 	
	
	/**
	 * Fails at once on null input; otherwise it stores each of the four values as its
	 * String.valueOf form.
	 */
	protected Map<String, String> createRequestObject(AppGenericData appGenericData) throws ApplicationException {
		if (appGenericData == null ) {
			throw new ApplicationException("Can not have null technical properties");
		}	
		
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("organizationId", String.valueOf(appGenericData.getOrganizationId()));
		postData.put("facilityId", String.valueOf(appGenericData.getFacilityId()));
		postData.put("subPerId", String.valueOf(appGenericData.getSubscriberPersonId()));
		postData.put("objType", String.valueOf(appGenericData.getUserType()));
		return postData;
	}	
	  
	/**
	 * Installs the manager as the JVM-wide default cookie handler only on the first call, so later
	 * calls keep the same cookie store.
	 */
	public static void initializeCookies() {
		if (cookieManager == null) {
			cookieManager = new CookieManager();
		    CookieHandler.setDefault(cookieManager);
		}
	}	
	/**
	 * Runs the upload off the calling thread with a fresh CommonService that shares this context.
	 * Only the first request passed in is used, and the pre- and post-execute hooks do nothing.
	 */
	private class WebServerCommAsyncTask extends AsyncTask<AndroidRequest, Void, ResponseVO> {
	    
	    protected void onPreExecute() {  } 

	    protected ResponseVO doInBackground(AndroidRequest... androidRequests) {
			return new CommonService(context).postData2WebServerUsingUrlConnection(androidRequests[0].postData, androidRequests[0].urlPart);
	     }
	     
	    protected void onPostExecute(ResponseVO responseVO) {   } 	     
	}
	
	/**
	 * Carries the request into the task; the task reads only postData and urlPart.
	 */
	private class AndroidRequest {
		Map<String, String> postData = null;
		String action = null;
		String subaction = null;
		String urlPart = null;		
	}	
}
