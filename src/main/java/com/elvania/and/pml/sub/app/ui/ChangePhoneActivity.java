/*
 * Lets the user change their own phone number and emergency contact. onCreate pre-fills both
 * fields from the cached subscriber config when they are not blank. The submit handler validates
 * the trimmed values and passes both to ChangePhoneTask, which runs on the thread pool.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.ChangePhoneTask;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class ChangePhoneActivity extends PMLCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_layout);
        setToolbar(true, "CHANGE CONTACT");

        String phoneNumber = PMLAppCache.getSubscriberConfig(context).getSubscriberPersonPhone();
        if(!AppUtil.isBlank(phoneNumber)){
            ((EditText) findViewById(R.id.newPhone)).setText(phoneNumber);
        }

        String emergencyNumber = PMLAppCache.getSubscriberConfig(context).getEmergencyContact();
        if(!AppUtil.isBlank(emergencyNumber)){
            ((EditText) findViewById(R.id.newPhoneEmergency)).setText(emergencyNumber);
        }
    }

    public void onClickOfSubmitButton(View v){
        AndroidAppUtil.hideEditTextKeyboard(this, (EditText) findViewById(R.id.newPhone));
        String newPhone = (((EditText) findViewById(R.id.newPhone)).getEditableText().toString()).trim();
        String newPhoneEmergency = (((EditText) findViewById(R.id.newPhoneEmergency)).getEditableText().toString()).trim();
        // At least one number must be given, and each non-blank one must be exactly 10 characters;
        // e.g. a blank phone with emergency "98765" is refused, while a blank phone with a
        // 10-character emergency number passes.
        if(AppUtil.isBlank(newPhone) && AppUtil.isBlank(newPhoneEmergency)){
            new AndroidDialogUtil(this).customAlert("Please enter phone and emergency number.","WA");
            return;
        } else  if(AppUtil.isNotBlank(newPhone) && newPhone.length()!=10){
            new AndroidDialogUtil(this).customAlert(AndroidAppUtil.getString(getApplicationContext(), R.string.phoneNumValidation),"WA");
            return;
        } else  if(AppUtil.isNotBlank(newPhoneEmergency) && newPhoneEmergency.length()!=10){
            new AndroidDialogUtil(this).customAlert(AndroidAppUtil.getString(getApplicationContext(), R.string.emmergencyNumValidation),"WA");
            return;
        }
        // Either value may be an empty string here when only the other field was filled.
        new ChangePhoneTask(this, newPhone, newPhoneEmergency).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }
}
