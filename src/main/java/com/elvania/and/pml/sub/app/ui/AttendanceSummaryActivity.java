/*
 * Shows today's availability counts and keeps them fresh from the server while the screen is
 * visible. onResume posts mRunnable at once; each run queues itself again after 2 * UNIT_MIN and
 * then starts an AttendanceSummaryTask, and onPause removes the pending run. The task refreshes
 * the summary in the background and writes the shared summaryData field, which onPostExecute then
 * uses to fill the views. A "Detail Report" click opens the availability report in
 * WebViewActivity.
 */
package com.elvania.and.pml.sub.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.AttendanceSummaryData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.AndroidToastUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.tasks.PMLCommonTask;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.common.util.AppUtil;
import com.elvania.pml.user.ui.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceSummaryActivity extends PMLCommonActivity {


    /**
     * Written by the task in doInBackground and read in onPostExecute; it is null until a summary
     * has been loaded.
     */
    AttendanceSummaryData summaryData = null;
    Handler mHandler;
    Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_summary_layout);
        setToolbar(true, "TODAY'S AVAILABILITY");

        findViewById(R.id.progressCircle).setVisibility(View.VISIBLE);
        findViewById(R.id.holderView).setVisibility(View.GONE);

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The next run is queued before the task starts, so a new task is launched each
                // interval whether or not the previous one has finished.
                mHandler.postDelayed(this, 2 * UNIT_MIN);
                new AttendanceSummaryTask(AttendanceSummaryActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();

        // start handler, and schedule call first time immediately
        mHandler.post(mRunnable);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This only drops the queued run; a task that is already executing still finishes and
        // updates the screen.
        mHandler.removeCallbacks(mRunnable);
    }

    public void onClickDetailReport(View v){
        v.startAnimation(AndroidAppUtil.getClickAnimation());
        if(AndroidAppUtil.isInternetAvailableWithMsg(AttendanceSummaryActivity.this)){
            AppGenericData genericData = PMLAppCache.getSubscriberConfig(context);
            // openWebViewURL checks connectivity again, showing the string resource message in a
            // toast if it is missing.
            openWebViewURL(genericData, "a1027", "s1501", "Availability Report");
        }
    }

    private final void openWebViewURL(AppGenericData genericData, String moduleId, String pageId, String title){
        if(!AndroidAppUtil.isInternetAvailable(context)){
            AndroidAppUtil.showToast(context, AndroidAppUtil.getString(context, R.string.internetNotAvailable));
            return;
        }
        if(genericData!=null){
            String baseUrl = AndroidAppUtil.getWebURL(context, moduleId, pageId);
            // The login id goes in the URL with "_auth=Y", while the password travels separately
            // as URL-encoded POST body bytes in the "postData" extra.
            String url = baseUrl+"&MEMBER_LGN_ID="+genericData.getAppLoginId();
            String screenUrl = url+"&_auth=Y";
            Intent i = new Intent(AttendanceSummaryActivity.this, WebViewActivity.class);
            i.putExtra("url", screenUrl);
            i.putExtra("postData", ("MEMBER_PWD="+URLEncoder.encode(genericData.getAppPassword())).getBytes());
            i.putExtra("header", title);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false here and in onPrepareOptionsMenu keeps the options menu from showing.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public class AttendanceSummaryTask extends PMLCommonTask {

        public AttendanceSummaryTask(AppCompatActivity callerActivity) {
            super(callerActivity, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String result;
            try {
                summaryData = new SubscriberPersonService(actContext).getLastAttendanceSummary();
                // The stored summary is passed to the server call only if it was created today;
                // otherwise null is passed.
                if(summaryData!=null && AndroidAppUtil.isDateSame(summaryData.getCreatedTime(), new Date())){
                    result = new SubscriberPersonService(actContext).getAttendanceSummaryFromServer(summaryData);
                } else {
                    result = new SubscriberPersonService(actContext).getAttendanceSummaryFromServer(null);
                }
                // A result of "Y" (any case) sets status 1 and reloads the stored summary; any
                // other text sets status 2 and is kept as the message to show. An exception sets
                // status 2 without setting a message.
                if(result.equalsIgnoreCase("Y")){
                    status = 1;
                    summaryData = new SubscriberPersonService(actContext).getLastAttendanceSummary();
                } else {
                    status = 2;
                    statusMsg = result;
                }
            } catch(Throwable th){
                status = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                // Views are not touched once the activity is finishing.
                if (!actContext.isFinishing()) {
                    findViewById(R.id.progressCircle).setVisibility(View.GONE);
                    if(status == 1){
                        findViewById(R.id.holderView).setVisibility(View.VISIBLE);
                        if(summaryData!=null) {
                            ((TextView) findViewById(R.id.tvReportDate)).setText(sdf.format(new Date()));
                            // A planned count of 0 hides both the planned row and the availability
                            // row.
                            if(summaryData.getPlannedCount()==0)
                                findViewById(R.id.rowPlannedCount).setVisibility(View.GONE);
                            else
                                ((TextView) findViewById(R.id.tvPlannedCount)).setText(""+summaryData.getPlannedCount());
                            ((TextView) findViewById(R.id.tvAbsMarkCount)).setText(""+summaryData.getAbsenteeMarkedCount());
                            ((TextView) findViewById(R.id.tvNoShowCount)).setText(""+summaryData.getNoShowCount());
                            ((TextView) findViewById(R.id.tvAttendanceCount)).setText(""+summaryData.getAttendanceCount());
                            if(summaryData.getPlannedCount()==0)
                                findViewById(R.id.rowAvailability).setVisibility(View.GONE);
                            else
                                ((TextView) findViewById(R.id.tvAvailabilityPer)).setText(""+summaryData.getAvailabilityPercentage());
                        } else {
                            AndroidToastUtil.showToast(actContext,"No summary data available.");
                        }
                    } else {
                        // With no message, only a generic toast is shown and polling continues.
                        // With a server message, the date and holder are shown and polling stops
                        // until the next onResume posts mRunnable again.
                        if(AppUtil.isBlank(statusMsg)) {
                            AndroidToastUtil.showToast(actContext, "Error occurred while communicating with server.");
                        } else {
                            ((TextView) findViewById(R.id.tvReportDate)).setText(sdf.format(new Date()));
                            findViewById(R.id.holderView).setVisibility(View.VISIBLE);
                            AndroidToastUtil.showToast(actContext, statusMsg);
                            mHandler.removeCallbacks(mRunnable);
                        }
                    }
                }

            } catch (Throwable t) {
            }
        }
    }

}
