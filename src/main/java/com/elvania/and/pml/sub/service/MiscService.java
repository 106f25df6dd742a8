/*
 * Resolves and caches the server base URL and the PHP upload URL, and saves or deletes the server
 * address tokens through ServerURLDBHandler. Both caches are static fields, so every MiscService
 * instance shares them. Saving tokens clears the base URL cache, so the next getBaseUrl reads the
 * new address.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.ServerURLDBHandler;
import com.elvania.common.util.AppUtil;

public class MiscService extends CommonService {

    private static String URL = null;
    private static String PHP_URL = null;
    
    public MiscService (Context ctx) {
        super(ctx);
    }    
    
    public void saveServerURLTokens(String url, String isManual) {
    	ServerURLDBHandler urlHandler = new ServerURLDBHandler(this.context);
    	urlHandler.saveServerURLTokens(url, isManual);
    	
    	resetUrl();
    }
    
    /**
     * On first use the URL comes from the stored tokens, or from a fixed fallback when there are
     * none. A "server.url" system property overrides it on every call, and "/PinMyLocator/" is
     * always appended.
     */
    public String getBaseUrl() {
    	if (URL == null) {
	    	String serverURLInfo[] = this.getServerAddress();
	    	if (serverURLInfo == null) {
	    		URL = "https://server.example:8443";
	    	} else {
	    		URL = serverURLInfo[0];
	    	}
    	}
    	
    	return (System.getProperty("server.url") != null ? System.getProperty("server.url") : URL) + "/PinMyLocator/";
    }
    
    public String[] getServerAddress() {
    	ServerURLDBHandler urlHandler = new ServerURLDBHandler(this.context);
    	return urlHandler.getServerUrlTokens(null);
    }    

    public String getPHPUploadURL() {
    	// The literal string "null" counts as unset. resetUrl does not clear this cache, so once a
    	// value is set it is kept.
    	if(PHP_URL == null || "null".equals(PHP_URL) ) {
        	if(AppUtil.isNotBlank(PMLAppCache.getSubscriberConfig(context).getFileProcessingUrl())) {
    			PHP_URL = PMLAppCache.getSubscriberConfig(context).getFileProcessingUrl()+"/upload.php";
    		}else
    			PHP_URL = "http://server.example/upload.php";
    	}
    	
    	return PHP_URL;
    }  
    
    public void resetUrl() {
    	URL = null;
    }
    
    public void deleteServerUrlData(){
    	ServerURLDBHandler urlHandler = new ServerURLDBHandler(this.context);
    	urlHandler.deleteUrlData();
    };
    
    
}
