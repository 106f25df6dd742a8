package com.elvania.and.pml.common.util;

import android.app.Activity;
import android.content.Intent;

import com.elvania.and.pml.sub.app.ui.DashboardActivity;
import com.elvania.and.pml.sub.app.ui.LiveTrackingActivity;
import com.elvania.and.pml.sub.app.ui.NotificationListActivity;

/**
 * Opens the screens that are reached from more than one place.
 */
public class NavigationUtil {

	/**
	 * Back to the dashboard: an existing one is reused and the screens above it are closed.
	 */
	public static void navigateToDashboardActivity(Activity activity) {
		Intent intent = new Intent(activity, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public static void navigateToNotificationListActivity(Activity activity) {
		Intent intent = new Intent(activity, NotificationListActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * LiveTrackingActivity selects the carrier named by a positive "carrierId" extra.
	 */
	public static void navigateToLiveTrackingActivity(Activity activity, int carrierId) {
		Intent intent = new Intent(activity, LiveTrackingActivity.class);
		intent.putExtra("carrierId", carrierId);
		activity.startActivity(intent);
	}
}
