/*
 * Checks the cached subscriber login against the server before opening a web page. doInBackground
 * authenticates with the stored login id, password and user type. onPostExecute then either
 * launches WebViewActivity with the URL and header name or shows an error toast.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.ui.WebViewActivity;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;

public class WebviewRequestAsyncTask extends PMLCommonTask {

    String headerName;
    String url;

    public WebviewRequestAsyncTask(AppCompatActivity actContext, String _url, String _headerName){
        super(actContext, true);
        this.url = _url;
        this.headerName = _headerName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{
            AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(actContext);
            // Without a cached config the task fails with an empty statusMsg, so the toast later
            // shows the default error text.
            if(appGenericData == null){
                status = 2;
                return null;
            }
            // Success needs the status column of the first row to equal Y, ignoring case; any
            // exception along this chain is caught below, and its message is kept in statusMsg.
            String authenticationFlag = new SubscriberUserService(actContext).simpleAuthentication(appGenericData.getAppLoginId(), appGenericData.getAppPassword(), AndroidAppUtil.getUserType(appGenericData)).getTable().getRow(0).get("status");
            if("Y".equalsIgnoreCase(authenticationFlag)){
                status = 1;
            }else{
                status = 2;
            }
        }catch (Exception e){
            status = 2;
            statusMsg = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(status == 1){
            Intent intent = new Intent(actContext, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("header", headerName);
            actContext.startActivity(intent);
        } else {
            // A blank statusMsg, as in the missing-config case, falls back to the fixed error
            // text.
            String msg = AppUtil.isBlank(statusMsg)? "Error Occured!!!" : statusMsg;
            AndroidAppUtil.showToast(actContext, msg);
        }
    }
}
