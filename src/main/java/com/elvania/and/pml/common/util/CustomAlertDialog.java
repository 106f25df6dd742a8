/*
 * An activity shown as a dialog that displays the "msg" extra under a title chosen by the "type"
 * extra, as set by AndroidDialogUtil.customAlert. A blank message becomes the generic error
 * string, and a blank type becomes the error type. Tapping OK finishes the activity with
 * RESULT_OK.
 */
package com.elvania.and.pml.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class CustomAlertDialog extends Activity  implements AndroidAppConstants {

     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // Must be called before setContentView; Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog);
        String msg = getIntent().getStringExtra("msg");
        if(AppUtil.isBlank(msg)) {
        	msg = AndroidAppUtil.getString(this, R.string.error);
        }
        String type = getIntent().getStringExtra("type");
        if(AppUtil.isBlank(type)) {
        	type = AndroidAppConstants.ERROR_ALERT_DIALOG;
        }
        // Type matching ignores case, so "in" selects "Information!!". A code outside the four
        // known ones, such as "XX", leaves the layout's default title text.
        if(type.equalsIgnoreCase(AndroidAppConstants.INFO_ALERT_DIALOG)) {
        	((TextView)findViewById(R.id.alertTitleTextView)).setText(AndroidAppConstants.STR_INFO_ALERT);
        }else if(type.equalsIgnoreCase(AndroidAppConstants.ERROR_ALERT_DIALOG)) {
        	((TextView)findViewById(R.id.alertTitleTextView)).setText(AndroidAppConstants.STR_ERROR_ALERT);
        }else if(type.equalsIgnoreCase(AndroidAppConstants.WARNING_ALERT_DIALOG)) {
        	((TextView)findViewById(R.id.alertTitleTextView)).setText(AndroidAppConstants.STR_WARNING_ALERT);
        } else if(type.equalsIgnoreCase(AndroidAppConstants.DEFAULT_ALERT_DIALOG)) {
        	((TextView)findViewById(R.id.alertTitleTextView)).setText(AndroidAppConstants.DIALOGBOX_CAPTION);
        }
        ((TextView)findViewById(R.id.alertMsgTextView)).setText(msg);
    }

    /**
     * Returns RESULT_OK with an empty intent, so the caller receives no data beyond the result
     * code.
     */
    public void okClick(View view) {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
