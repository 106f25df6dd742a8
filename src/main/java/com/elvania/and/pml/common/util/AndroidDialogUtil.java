/*
 * Starts the two dialog activities in this package through intents, sending the message, button
 * labels and title as string extras under the fixed keys those activities read back. The shorter
 * overloads fill the missing arguments with null and delegate down to the seven- or eight-argument
 * customConfirmationDialog. That method copies any extra params into the intent, starts the dialog
 * for a result and logs the request code to Crashlytics. The caller then learns which button was
 * pressed from the result code delivered to its onActivityResult under that request code.
 */
package com.elvania.and.pml.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AndroidDialogUtil {
    /**
     * Used to build every intent. The overloads that take no Activity also start the dialog
     * through it.
     */
    Context context;
    
    public AndroidDialogUtil(Context context){
        this.context = context;
    }
        
    /**
     * Fire-and-forget: no result comes back, because the activity is started without a request
     * code.
     */
    public void customAlert(String msg, String type) {
    	customAlert(msg, type, false);
    }
    
    /**
     * "Ok" is passed in the neutralButton position, which the delegate stores under the negative
     * key. The dialog therefore shows Goto Help and Ok buttons, and RESULT_OK under
     * GOTO_HELP_ACTIVITY_REQUEST_CODE means Goto Help was pressed.
     */
    public void showHelpDialog(Activity activity) {
        Map<String, String> extraParams = new HashMap<String, String>();
    	extraParams.put("showConfirmationCheck", "Y");
	    customConfirmationDialog(activity, AndroidAppConstants.GOTO_HELP_ACTIVITY_REQUEST_CODE, 
	    		"You can use Help functionality to get the best experience of this app. You will find the Help button on the dashboard.", 
	    		"Goto Help", "Ok", extraParams, null);
    }
    
    /**
     * When isFromService is true, FLAG_ACTIVITY_NEW_TASK is required because Android refuses to
     * start an activity from a non-Activity context without it.
     */
    public void customAlert(String msg, String type, boolean isFromService) {
        Intent intent = new Intent(context, com.elvania.and.pml.common.util.CustomAlertDialog.class);
        intent.putExtra("msg", msg);
        intent.putExtra("type", type);
        if(isFromService){
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    /**
     * The intent is built from the stored context but launched from the given activity. The caller
     * then receives RESULT_OK under requestCode when OK is tapped.
     */
    public void customAlert(Activity activity, int requestCode, String msg, String type) {
        Intent intent = new Intent(context, com.elvania.and.pml.common.util.CustomAlertDialog.class);
        intent.putExtra("msg", msg);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public void customConfirmationDialog(Activity activity, int requestCode, int msgId, int positiveButtonStringId, int neutralButtonStringId) {
        customConfirmationDialog(activity, requestCode, msgId, positiveButtonStringId, neutralButtonStringId, null);
    }
    
    /**
     * Resolves all three resource ids to text before delegating. The third id fills the cancel
     * button's label, not a neutral button.
     */
    public void customConfirmationDialog(Activity activity, int requestCode, int msgId, int positiveButtonStringId, int neutralButtonStringId, Map<String, String> extraParams){
    	customConfirmationDialog(activity, requestCode, AndroidAppUtil.getString(activity,msgId), AndroidAppUtil.getString(activity,positiveButtonStringId), AndroidAppUtil.getString(activity,neutralButtonStringId), extraParams, null);
    }
    
    public void customConfirmationDialog(Activity activity, int requestCode, String msg, String positiveButton, String neutralButton) {
        customConfirmationDialog(activity, requestCode, msg, positiveButton, neutralButton, null, null);
    }
    
    public void customConfirmationDialog(Activity activity, int requestCode, String msg, String positiveButton, String neutralButton, String title) {
        customConfirmationDialog(activity, requestCode, msg, positiveButton, neutralButton, null, title);
    }

    /**
     * The neutralButton argument is stored under "negativeButtonString", so it labels the cancel
     * button. No neutral extra is sent, so that third button stays hidden. Passing null for it
     * hides the cancel button and makes the dialog show the title instead.
     */
    public void customConfirmationDialog(Activity activity, int requestCode, String msg, String positiveButton, String neutralButton, Map<String, String> extraParams, String title){
        Intent intent = new Intent(context, com.elvania.and.pml.common.util.CustomConfirmationDialog.class);
        intent.putExtra("msg", msg);
        intent.putExtra("positiveButtonString", positiveButton);
        intent.putExtra("negativeButtonString", neutralButton);
        intent.putExtra("alertTitle", title);
        // Extra params are written after the fixed keys, so an entry named "msg" or "alertTitle"
        // overrides the value set above. All entries also come back in the result intent when OK
        // is pressed.
        if(extraParams != null){
			Set<String> set = extraParams.keySet();
			for (String key : set) {
				intent.putExtra(key, extraParams.get(key));
			}
		}
        activity.startActivityForResult(intent, requestCode);
		FirebaseCrashlytics.getInstance().log("CustomConfirmationDialog RequestCode: "+requestCode);
    }
    
    /**
     * Sets all three button labels separately. A null negative or neutral label hides that button,
     * and an empty one keeps it visible.
     */
    public void customConfirmationDialog(Activity activity, int requestCode, String msg, String positiveButton, String negativeButton, String neutralButton, Map<String, String> extraParams, String title){
        Intent intent = new Intent(context, com.elvania.and.pml.common.util.CustomConfirmationDialog.class);
        intent.putExtra("msg", msg);
        intent.putExtra("positiveButtonString", positiveButton);
        intent.putExtra("negativeButtonString", negativeButton);
        intent.putExtra("neutralButtonString", neutralButton);
        intent.putExtra("alertTitle", title);
		if(extraParams != null){
			Set<String> set = extraParams.keySet();
			for (String key : set) {
				intent.putExtra(key, extraParams.get(key));
			}
		}
		activity.startActivityForResult(intent, requestCode);
		FirebaseCrashlytics.getInstance().log("CustomConfirmationDialog RequestCode: "+requestCode);
    }
}
