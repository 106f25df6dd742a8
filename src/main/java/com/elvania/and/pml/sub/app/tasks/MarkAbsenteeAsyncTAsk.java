/*
 * Sends an absentee marking for the chosen people and date range to the server off the main
 * thread, then reports the outcome. doInBackground turns the server's two-element reply into the
 * inherited status and statusMsg fields. onPostExecute reads those fields after the base class has
 * cleared the progress bar: success shows a toast and closes the activity, and failure shows an
 * alert.
 */
package com.elvania.and.pml.sub.app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.service.PersonService;

import java.util.ArrayList;

public class MarkAbsenteeAsyncTAsk extends PMLCommonTask {

    ArrayList<PersonExtnData> selectedPersonExtnList = null;
    String auditEvent = null;
    long toDate;
    long fromDate;

    public MarkAbsenteeAsyncTAsk(AppCompatActivity actContext, ArrayList<PersonExtnData> _selectedPersonExtnList, long _fromDate, long _toDate, String _auditEvent){
        super(actContext, true);
        selectedPersonExtnList = _selectedPersonExtnList;
        auditEvent = _auditEvent;
        fromDate = _fromDate;
        toDate = _toDate;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Element 0 is the success flag and element 1 the message; a null reply or one shorter
            // than two elements throws and lands in the catch below.
            String []result = new PersonService(appContext).processMarkAbsenteeWithServer(selectedPersonExtnList, fromDate, toDate, auditEvent);
            statusMsg = result[1];
            if("Y".equalsIgnoreCase(result[0])) {
                status = 1;
            } else {
                status = 2;
            }
        } catch (Throwable t) {
            status = 2;
            statusMsg = "Error occurred while marking absentee.";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(status == 1) {
            AndroidToastUtil.showToast(appContext, statusMsg);
            actContext.finish();
        } else {
            try {
                new AndroidDialogUtil(actContext).customAlert(statusMsg, "IN");
            } catch (Throwable e) {
                AndroidToastUtil.showToast(appContext, statusMsg);
                actContext.finish();
            }
        }
    }
}
