/*
 * An activity shown as a confirmation dialog with up to three buttons, built from the extras that
 * AndroidDialogUtil puts in the intent. A button is hidden when its label extra is null. An empty
 * label keeps the button and uses a default text for OK and Cancel, while the neutral button is
 * shown blank. The result code tells the caller which button was pressed: RESULT_OK,
 * RESULT_CANCELED or RESULT_FIRST_USER.
 */
package com.elvania.and.pml.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class CustomConfirmationDialog extends Activity  implements AndroidAppConstants {

     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.confirmation_dialog_layout);
        String msg = getIntent().getStringExtra("msg");
        if(AppUtil.isBlank(msg)) {
        	msg = AndroidAppUtil.getString(this, R.string.error);
        }
        
        String positiveButtonText = getIntent().getStringExtra("positiveButtonString");
        // A blank OK label falls back to the okString resource, so the OK button is always shown.
        if(AppUtil.isBlank(positiveButtonText)) {
        	positiveButtonText = AndroidAppUtil.getString(this, R.string.okString);
        }
        
        ((Button)findViewById(R.id.okButton)).setText(positiveButtonText);
        
        TextView titleView = (TextView)findViewById(R.id.alertTitleTextView);
        String negativeButtonText = getIntent().getStringExtra("negativeButtonString");
        // Without a cancel label the dialog shows the "alertTitle" extra, defaulting to the error
        // title. When a cancel label exists the title is always the confirmation title and
        // "alertTitle" is ignored.
        if(negativeButtonText == null) {
        	findViewById(R.id.cancelButton).setVisibility(View.GONE);
        	String alertCaption = getIntent().getStringExtra("alertTitle");
        	if(AppUtil.isBlank(alertCaption)) {
        		alertCaption = AndroidAppConstants.STR_ERROR_ALERT;
	        }
        	titleView.setText(alertCaption);
        }else {
        	// An empty but non-null label keeps the cancel button visible with the cancelString
        	// resource text.
        	if(AppUtil.isBlank(negativeButtonText)) {
        		negativeButtonText = AndroidAppUtil.getString(this, R.string.cancelString);
        	}
        	((Button)findViewById(R.id.cancelButton)).setText(negativeButtonText);
        	titleView.setText(AndroidAppConstants.STR_CONFIRMATION_ALERT);
        }
        
        String neutralButton = getIntent().getStringExtra("neutralButtonString");
        // Only null hides the neutral button. An empty string shows it with no text.
        if(neutralButton == null) {
        	findViewById(R.id.neutralButton).setVisibility(View.GONE);
        }else {
        	((Button)findViewById(R.id.neutralButton)).setText(neutralButton);
        }
        
        ((TextView)findViewById(R.id.alertMsgTextView)).setText(msg);
    }

    public void onOkButtonClick(View view) {
        // Sends the launching intent back as the result data, so the caller can read every extra
        // it sent, including those from extraParams.
        setResult(RESULT_OK, getIntent());
        finish();
    }
    

    public void onCancelButtonClick(View view) {
        // Pressing Back also ends the activity with RESULT_CANCELED by default, so the caller sees
        // it the same as tapping Cancel.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void onNeutralButtonClick(View view) {
        // RESULT_FIRST_USER is 1, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the
        // caller can tell the neutral button apart from the other two.
        setResult(RESULT_FIRST_USER, new Intent());
        finish();
    }
}
