/*
 * Makes sure extension data for the configured subscriber person is stored locally, then opens the
 * activity class given to the constructor. When the data is missing, it first syncs the person
 * extension and division lists from the server. The presence check runs again in onPostExecute, so
 * the activity opens only if the data exists after the sync; otherwise, or on failure, a toast is
 * shown.
 */
package com.elvania.and.pml.sub.app.tasks;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.service.PersonService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;

public class PersonExtnDataAsyncTask extends PMLCommonTask {

    Class className = null;

    public PersonExtnDataAsyncTask(AppCompatActivity actContext, boolean showProgressDialog, Class _className){
        super(actContext, showProgressDialog);
        className = _className;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            boolean isAvailable = new PersonService(actContext).isPersonExtDataExits(PMLAppCache.getSubscriberConfig(actContext).getSubscriberPersonId());
            // When the data already exists, nothing is fetched and the task still counts as a
            // success.
            if(!isAvailable){
                new SubscriberPersonService(actContext).getPersonExtnDataList_Sync();
                new SubscriberPersonService(actContext).getDivisionList_Sync();
            }
            status = 1;
        } catch (ApplicationException e) {
            status = 2;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(status == 1){
            boolean isAvailable = new PersonService(actContext).isPersonExtDataExits(PMLAppCache.getSubscriberConfig(actContext).getSubscriberPersonId());
            if(isAvailable){
                Intent intent = new Intent(actContext, className);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                actContext.startActivity(intent);
            }else{
                AndroidAppUtil.showToast(actContext, "data not present");
            }
        } else {
            AndroidAppUtil.showToast(actContext, "Error occured.");
        }
    }
}
