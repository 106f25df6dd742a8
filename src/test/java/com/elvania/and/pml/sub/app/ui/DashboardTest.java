/*
 * Drives the launcher, dashboard and login screens under Robolectric against the test server from
 * AppTestSupport. It checks where a logged-in user lands, which cards appear, the upgrade prompt
 * and logout. Each test logs in and notes how many requests the server has already seen. It then
 * opens the launcher and builds the dashboard from the intent the launcher started. Server calls
 * made after the noted count are read through LoginTest.calls. The package-visible helpers
 * cardTitles, card and waitForFirstSync read the dashboard's cards and sync the same way for other
 * tests, and FleetTest uses card.
 */
package com.elvania.and.pml.sub.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvania.and.pml.common.util.CustomConfirmationDialog;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.pml.user.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The launcher with a user logged in, the dashboard's force-upgrade check and logout from its Settings card. */
public class DashboardTest extends AppTestSupport {

	@Test
	public void launcherGoesStraightToTheDashboardOfALoggedInUser() throws Exception {
		login("employee1", "office123");
		// The count taken before the launcher opens lets LoginTest.calls look only at calls made
		// from this point on.
		int before = server.requests().size();
		DashboardActivity dashboard = openFromLauncher();
		assertEquals("Northwind Tech Park", ((TextView) dashboard.findViewById(R.id.facName)).getText().toString());
		// An office employee (subscriber, FMGR role) with SOS, OTP attendance, tracking, notifications and feedback.
		assertEquals(Arrays.asList("Live Tracking", "Show OTP", "SOS", "Notifications", "My Routes", "Mark Attendance",
				"Mark Absentee", "Reportees Availability", "Reports", "Feedback", "Raise Ticket", "Make a Call", "Settings"),
				cardTitles(dashboard));
		// Returns only once the first sync call has reached the server and the AsyncTask pool is
		// idle, so no task is still running when the test ends.
		waitForFirstSync(before);
	}

	@Test
	public void aProfileNamingANewerVersionDemandsAnUpgrade() throws Exception {
		login("oldparent", "old123");
		int before = server.requests().size();
		DashboardActivity dashboard = openFromLauncher();
		// Instead of syncing, the dashboard starts the confirmation screen for a result; request
		// code 38 is what the test expects that prompt to use.
		ShadowActivity.IntentForResult upgrade = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(38, upgrade.requestCode);
		assertEquals(CustomConfirmationDialog.class.getName(), upgrade.intent.getComponent().getClassName());
		assertTrue(upgrade.intent.getStringExtra("msg").contains("became obsolete"));
		// The prompt comes before the first sync, so that call must not have been sent.
		assertFalse(LoginTest.calls(before).contains("a1013/s1294"));

		// Answering the prompt with RESULT_CANCELED must finish the dashboard.
		shadowOf(dashboard).receiveResult(upgrade.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void logoutFromTheSettingsCardReturnsToTheLoginScreen() throws Exception {
		login("fieldlead", "field123");
		int before = server.requests().size();
		DashboardActivity dashboard = openFromLauncher();
		// The startup sync is awaited first so that its task has ended before logout begins.
		waitForFirstSync(before);

		card(dashboard, "Settings").performClick();
		// Settings opens a list dialog, and Logout is found by its label rather than by a fixed
		// position.
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(settings).getItems());
		shadowOf(settings).clickOnItem(items.indexOf("Logout"));
		// Logout asks for confirmation through a screen started for result with request code 12.
		ShadowActivity.IntentForResult confirm = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(12, confirm.requestCode);
		// RESULT_OK is sent back with the same intent, as confirming would; waitFor polls until
		// the dashboard has finished.
		shadowOf(dashboard).receiveResult(confirm.intent, Activity.RESULT_OK, confirm.intent);
		waitFor(dashboard::isFinishing);

		// The logout call has reached the server, and the cached subscriber login flag is cleared.
		assertTrue(LoginTest.calls(before).contains("a1002/s1184"));
		assertFalse(PMLAppCache.isSubscriberLoggedIn(context));
		// The login screen is built from the intent the dashboard started; unlike the launcher
		// case, it stays open and shows its login frame.
		UserActivity login = Robolectric.buildActivity(UserActivity.class, LoginTest.started(dashboard, UserActivity.class)).setup().get();
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginFrame).getVisibility());
	}

	/** Starts the launcher as the system would and builds the dashboard it opens. */
	private DashboardActivity openFromLauncher() {
		// With a user logged in, the launcher finishes at once instead of showing login.
		UserActivity launcher = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		// The dashboard is built from the exact intent the launcher started, so any extras it
		// carries reach the dashboard.
		return Robolectric.buildActivity(DashboardActivity.class, LoginTest.started(launcher, DashboardActivity.class)).setup().get();
	}

	/** The titles of the dashboard's titled cards, in order, as its adapter binds them. */
	static List<String> cardTitles(DashboardActivity dashboard) {
		List<String> titles = new ArrayList<>();
		// Cards without an mTitle view are skipped, so only titled cards are listed.
		for (View item : boundCards(dashboard)) {
			TextView title = item.findViewById(R.id.mTitle);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/** The bound card view with the given title, whose click the adapter wires to the card's job. */
	static View card(DashboardActivity dashboard, String title) {
		for (View item : boundCards(dashboard)) {
			TextView text = item.findViewById(R.id.mTitle);
			// Matching is on the exact title text, and the first matching card wins.
			if (text != null && title.equals(text.getText().toString())) {
				return item.findViewById(R.id.cViewDashboard);
			}
		}
		// Throws instead of returning null, so a missing card fails the test with its title in the
		// message.
		throw new AssertionError("no card " + title);
	}

	/** Each of the dashboard's cards, in order, as its adapter creates and binds it. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static List<View> boundCards(DashboardActivity dashboard) {
		List<View> items = new ArrayList<>();
		// Each card is created and bound through the adapter directly, so every position is
		// returned whether or not the RecyclerView has laid it out.
		RecyclerView list = dashboard.findViewById(R.id.rView);
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Raw types let an adapter of unknown holder type be driven; asking for the view type
			// at each position keeps each card's own layout.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			items.add(holder.itemView);
		}
		return items;
	}

	/** Waits until the dashboard's first last-location sync has been sent and its task has ended. */
	static void waitForFirstSync(int requestsBefore) {
		// AsyncTask's shared pool is a ThreadPoolExecutor, so its active count and queue show
		// whether any task is still running or waiting.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// All three conditions must hold at once: the sync call has been seen since
		// requestsBefore, no task is active and none is queued.
		waitFor(() -> LoginTest.calls(requestsBefore).contains("a1013/s1294") && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}
}
