/*
 * Refreshes the subscriber's subscriptions, picks the route whose scheduled trip time of day lies
 * nearest the current time, and reports attendance for that route to the server, or route 0 when
 * none qualifies. All the work runs in doInBackground; onPostExecute only shows a toast chosen by
 * status.
 */
package com.elvania.and.pml.sub.app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.sub.service.SubscriberUserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MarkAttendanceTask  extends PMLCommonTask {
    private static final int ONE_DAY_IN_MILLISECOND = UNIT_DAY;

    public MarkAttendanceTask(AppCompatActivity actContext){
        super(actContext, true);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            new SubscriberUserService(actContext).getSubscriptionListFromServer();
            ArrayList<SubscriptionData> subscriptionList = new SubscriberUserService(actContext).getSubscriptionListHavingSchedule();

            // AndroidAppUtil.getTime turns this value and ONE_DAY_IN_MILLISECOND into the largest
            // allowed gap; a nearest trip farther away than that resets the route to 0.
            int defaultMinimumDiffInTime = 3;
            int routeId = 0;
            if (subscriptionList.size() > 0) {
                long minimumDiff = Long.MAX_VALUE;
                // Both calendars start at today's date and tripCal is reused, so only the hour and
                // minute of each getTripTime are compared, as a time on today's date.
                Calendar currentCal = Calendar.getInstance();
                Calendar tripCal = Calendar.getInstance();
                for (int i = 0; i < subscriptionList.size(); i++) {
                    Date tripTime = new Date(subscriptionList.get(i).getTripTime());
                    tripCal.set(Calendar.HOUR_OF_DAY, tripTime.getHours());
                    tripCal.set(Calendar.MINUTE, tripTime.getMinutes());
                    tripCal.set(Calendar.SECOND, 0);

                    long currentTimeInMills = 0l;
                    long tripTimeInMills = 0l;
                    // The larger value goes first so that timeDiff is the absolute gap: at 08:10,
                    // trips at 07:30 and 09:00 give 40 and 50 minutes, so the 07:30 route wins.
                    if (currentCal.getTimeInMillis() > tripCal.getTimeInMillis()) {
                        currentTimeInMills = currentCal.getTimeInMillis();
                        tripTimeInMills = tripCal.getTimeInMillis();
                    } else {
                        currentTimeInMills = tripCal.getTimeInMillis();
                        tripTimeInMills = currentCal.getTimeInMillis();
                    }
                    long timeDiff = currentTimeInMills - tripTimeInMills;

                    // The strict comparison keeps the earliest list entry when two gaps are equal.
                    if (minimumDiff > timeDiff) {
                        routeId = subscriptionList.get(i).getRouteId();
                        minimumDiff = timeDiff;
                    }
                }
                if (routeId > 0 && minimumDiff > AndroidAppUtil.getTime(defaultMinimumDiffInTime, ONE_DAY_IN_MILLISECOND)) {
                    routeId = 0;
                }
            }
            // This call runs even when the list is empty or no trip is close enough, and then
            // sends route 0.
            new SubscriberUserService(actContext).markSubscriberAttendanceWithServer(routeId);

            status = 1;
        } catch (Throwable t) {
            status = 2;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(status == 1) {
            AndroidAppUtil.showToast(actContext, "Attendance marked successfully.");
        } else {
            AndroidAppUtil.showToast(actContext, "Error occurred while marking attendance.");
        }
    }
}
