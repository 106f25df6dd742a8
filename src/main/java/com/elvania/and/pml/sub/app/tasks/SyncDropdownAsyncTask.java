/*
 * Pulls the code type and code value lists from the server in the background. If the caller asked
 * for it, it then opens the contact list with a fade transition.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.pml.common.util.AppLoggingUtility;
import com.elvania.and.pml.sub.app.ui.ContactListActivity;
import com.elvania.and.pml.sub.service.CodeTypeCodeValueService;

public class SyncDropdownAsyncTask extends PMLCommonTask {

    boolean openContactActivity;

    public SyncDropdownAsyncTask(AppCompatActivity actContext, boolean _openContactActivity){
        super(actContext, true);
        openContactActivity = _openContactActivity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            new CodeTypeCodeValueService(actContext).syncCodeTypeCodeValuesFromServer();
        } catch (Exception e) {
            AppLoggingUtility.logError(actContext, e.getMessage());
        }
        return null;
    }

    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(openContactActivity){
            Intent intent = new Intent(actContext, ContactListActivity.class);
            actContext.startActivity(intent);
            actContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
