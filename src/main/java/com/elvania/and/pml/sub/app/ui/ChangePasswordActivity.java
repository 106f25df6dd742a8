/*
 * Checks a password change request and, if it passes, hands it to ChangePasswordTask.
 * onClickOfSubmitButton checks in this order: both fields filled, the new password has no space,
 * the old one matches the decrypted cached password, and the new one differs from the old one. The
 * first failing check shows a dialog and stops.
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
import com.elvania.and.pml.sub.app.tasks.ChangePasswordTask;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class ChangePasswordActivity extends PMLCommonActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        setToolbar(true, "CHANGE PASSWORD");
    }


    public void onClickOfSubmitButton(View v){
        AndroidAppUtil.hideEditTextKeyboard(this, (EditText) findViewById(R.id.newPassword));
        String oldPwd = ((EditText) findViewById(R.id.oldPassword)).getEditableText().toString().trim();
        String newPwd = ((EditText) findViewById(R.id.newPassword)).getEditableText().toString().trim();
        if(AppUtil.isBlank(oldPwd) || AppUtil.isBlank(newPwd)){
            new AndroidDialogUtil(this).customAlert(AndroidAppUtil.getString(getApplicationContext(), R.string.refFieldNotBlank),"WA");
            return;
        }
        // Trimming leaves only inner spaces, and any single space splits into more than one piece;
        // e.g. "ab cd" gives 2 pieces and is refused.
        String[] pwdArr = newPwd.split(" ");
        if(pwdArr.length>1){
            new AndroidDialogUtil(this).customAlert(AndroidAppUtil.getString(getApplicationContext(), R.string.passwordNotSpace),"WA");
            return;
        }
        String oldAppPwd =       PMLAppCache.getSubscriberConfig(context).getAppPassword();
        // The cached password is decrypted and compared to the typed one, case-sensitive.
        String oldPassword = AndroidAppUtil.getDecryptPassword(oldAppPwd);
        if(!(oldPassword.equals(oldPwd))) {
            AndroidDialogUtil androidDialogUtil = new AndroidDialogUtil(this);
            androidDialogUtil.customAlert(getResources().getString(R.string.oldPwdNotMatchMsg), "ER");
            return;
        }

        // The comparison ignores case, so "Secret1" followed by "secret1" counts as unchanged and
        // is refused.
        if(oldPwd.equalsIgnoreCase(newPwd)) {
            AndroidDialogUtil androidDialogUtil = new AndroidDialogUtil(this);
            androidDialogUtil.customAlert(AndroidAppUtil.getString(getApplicationContext(), R.string.passwordNew), "WA");
            return;
        }
        // The user id comes from the cached subscriber config; the task receives only the trimmed
        // new password.
        new ChangePasswordTask(this, PMLAppCache.getSubscriberConfig(this).getUserId(), newPwd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onClickOfCancelButton(View v){
        AndroidAppUtil.hideEditTextKeyboard(this, (EditText) findViewById(R.id.newPassword));
        finish();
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
