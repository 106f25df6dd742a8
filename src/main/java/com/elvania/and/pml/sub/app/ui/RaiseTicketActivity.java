/*
 * Provides a form for raising a new support ticket or editing an existing one, chosen by a
 * ticketId extra. onCreate loads an existing ticket and prefills the fields. onClickOfSubmitButton
 * validates and sanitises the input into ticketData and starts RaiseTicketTask. The task raises or
 * updates the ticket in the background according to its status and closes the screen on success.
 */
package com.elvania.and.pml.sub.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.TicketData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidDialogUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

public class RaiseTicketActivity extends PMLCommonActivity {

	TicketData ticketData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_ticket);
        setToolbar(true, "RAISE TICKET");

        // A missing extra gives 0, so any id of 0 or less opens a blank form for a new ticket.
        int ticketId = getIntent().getIntExtra("ticketId", 0);
        if(ticketId > 0) {
        	ticketData = new SubscriberUserService(context).getTicketData(ticketId);
            // Marking a loaded ticket "A" routes it to processUpdateTicket in the task, because
            // only status "N" takes the raise path.
            ticketData.setTicketStatus("A");
        	((EditText)findViewById(R.id.etSubject)).setText(ticketData.getSubject());
        	((EditText)findViewById(R.id.etDescription)).setText(ticketData.getDescription());
        }
    }


    public void onClickOfSubmitButton(View view) {

        AndroidAppUtil.hideEditTextKeyboard(this, (EditText)findViewById(R.id.etSubject));

        // The connectivity check comes before reading the fields. With no connection the method
        // returns without validating or sending anything.
        if(! AndroidAppUtil.isInternetAvailableWithMsg(this)) {
            return;
        }

        String subject = ((EditText)findViewById(R.id.etSubject)).getEditableText().toString().trim();
        String desc = ((EditText)findViewById(R.id.etDescription)).getEditableText().toString().trim();
        if(AppUtil.isBlank(subject)) {
            new AndroidDialogUtil(this).customAlert("Please enter subject.", "WA");
            return;
        }

        if(AppUtil.isBlank(desc)) {
            new AndroidDialogUtil(this).customAlert("Please enter description.", "WA");
            return;
        }

        // Only a ticket not loaded in onCreate is created here, with status "N". A second submit
        // after a failed one reuses the same object and its status.
        if(ticketData == null) {
            ticketData = new TicketData();
            ticketData.setTicketStatus("N");
        }
        // Apostrophes are dropped and ampersands replaced by "and". For example, "Tom's A&B"
        // becomes "Toms AandB".
        ticketData.setDescription(desc.replace("'","").replace("&", "and"));
        ticketData.setSubject(subject.replace("'","").replace("&", "and"));


        RaiseTicketTask task = new RaiseTicketTask(this, ticketData);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    private class RaiseTicketTask extends PMLCommonTask {
        TicketData ticketData;
        public RaiseTicketTask(AppCompatActivity activity, TicketData ticketData) {
            super(activity, true);
            this.ticketData = ticketData;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                boolean updateStatus = false;
                // status becomes 1 only when the service reports success. A false result and an
                // exception both give 2, and an exception uses the shorter "Error occurred."
                // message.
                if("N".equals(ticketData.getTicketStatus())) {
                    updateStatus = new SubscriberUserService(actContext).processRaiseTicketRequest(ticketData);
                    statusMsg = updateStatus ? "Ticket raised successfully." : "Error occurred. Please contact support team.";
                } else {
                    updateStatus = new SubscriberUserService(actContext).processUpdateTicket(ticketData);
                    statusMsg = updateStatus ? "Ticket updated successfully." : "Error occurred. Please contact support team.";
                }
                status = updateStatus ? 1 : 2;
            } catch (Throwable e) {
                status = 2;
                statusMsg = "Error occurred.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AndroidToastUtil.showToast(appContext, statusMsg);
            // The activity closes only on success. On failure the form stays filled so the user
            // can submit again.
            if(status == 1)
                RaiseTicketActivity.this.finish();
        }
    }
}
