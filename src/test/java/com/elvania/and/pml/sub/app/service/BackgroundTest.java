/*
 * Drives the background receivers and services directly with built intents, then checks the
 * Robolectric shadows of AlarmManager, JobScheduler and the started-service queue, together with
 * the stub server's request log. Most tests log a seeded user in first, because what these
 * components do depends on the login state. Request checks pass a count taken before the action to
 * calledSince, so requests from the login or from earlier tests don't count.
 */
package com.elvania.and.pml.sub.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.common.vo.AppState;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.and.pml.sub.db.handler.AppStateDBHandler;
import com.elvania.and.pml.sub.service.AndroidServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The background jobs: boot, connectivity changes, the data-sync alarm and the end-of-day job. */
public class BackgroundTest extends AppTestSupport {

	@Test
	public void bootRestartsLifecycleAlarms() throws Exception {
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Before any login, a boot schedules nothing.
		assertTrue(alarmTargets().isEmpty());

		login("parent1", "parent123");
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<String> targets = alarmTargets();
		// Once logged in, a boot arms exactly two repeating daily alarms, one for each lifecycle
		// service.
		assertEquals(2, targets.size());
		assertTrue(targets.contains(AppLifecycleStartService.class.getName()));
		assertTrue(targets.contains(AppLifecycleStopService.class.getName()));
		for (ScheduledAlarm alarm : alarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		}
	}

	@Test
	public void endOfDayRefusedLicenceLogsUserOut() throws Exception {
		login("parent1", "parent123");
		new AndroidServiceManager(context).startSubscriberMainServices(true);
		assertEquals(2, alarms().size());
		int before = server.requests().size();

		// Creating the service runs the end-of-day sync. Waiting until the subscriber config is
		// gone shows the logout, and the alarms armed above must then be cancelled.
		Robolectric.buildService(SubscriberEODSyncService.class).create();
		waitFor(() -> PMLAppCache.getSubscriberConfig(context) == null);
		assertTrue(calledSince(before, "a1019", "s1153"));
		assertTrue(calledSince(before, "a1002", "s1124"));
		assertTrue(alarmTargets().isEmpty());
	}

	@Test
	public void connectivityChangeKeepsEmergencyDetectionRunning() throws Exception {
		login("employee1", "office123");
		Intent change = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		new NetworkConnectivityReceiver().onReceive(context, change);
		// With the power-button emergency flag unset, the receiver does not start the detection
		// service.
		assertEquals(null, startedService(EmergencyDetectionService.class));

		AppState state = PMLAppCache.getAppState(context);
		state.setPowerBtnEmergency("Y");
		// The app state is rewritten in the database and the cache is reloaded, so the receiver
		// sees the new flag.
		AppStateDBHandler handler = new AppStateDBHandler(context);
		handler.deleteAppState();
		handler.createAppState(state);
		PMLAppCache.reinitializeAppState(context);
		new NetworkConnectivityReceiver().onReceive(context, change);
		assertEquals(EmergencyDetectionService.class.getName(), startedService(EmergencyDetectionService.class).getComponent().getClassName());
	}

	/** The next started service of that class, skipping the others the receiver starts (the XMPP actions). */
	private Intent startedService(Class<?> service) {
		// getNextStartedService removes each service it returns from the queue, so the ones
		// skipped here are gone for later calls.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void appUpdateRefreshesTheUser() throws Exception {
		login("parent1", "parent123");
		int before = server.requests().size();
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		waitFor(() -> calledSince(before, "a1002", "s1001"));
		// A second wait, because the refresh status is cleared only after the requests finish.
		waitFor(() -> PMLAppCache.getAppState(context).getRefreshRequiredStatus() == 0);
		assertEquals("parent1", PMLAppCache.getSubscriberConfig(context).getAppLoginId());
	}

	@Test
	public void dataSyncAlarmRequeuesTheSync() throws Exception {
		login("officeadmin", "admin123");
		new AndroidServiceManager(context).appDataSyncService_start();
		ScheduledAlarm armed = alarms().get(0);
		// The saved intent of the alarm's PendingIntent is exactly what the system would deliver
		// when the alarm fires.
		Intent fired = shadowOf(armed.operation).getSavedIntent();
		assertEquals(ServiceAlarmReceiver.class.getName(), fired.getComponent().getClassName());

		// Otherwise the static map keeps an earlier test's context, and the pending job would go
		// to a JobScheduler this test doesn't query.
		forgetJobSchedulersOfEarlierTests();
		new ServiceAlarmReceiver().onReceive(context, fired);
		JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertEquals(AppDataSyncJobIntentService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
		assertEquals(1, alarms().size());
		// The receiver re-arms one alarm for the same time or later, and does not add a second
		// one.
		assertTrue(alarms().get(0).getTriggerAtMs() >= armed.getTriggerAtMs());

		int before = server.requests().size();
		AppDataSyncJobIntentService job = Robolectric.buildService(AppDataSyncJobIntentService.class).create().get();
		// onHandleWork is called directly on the test thread, so the sync requests finish before
		// the checks below.
		job.onHandleWork(fired);
		assertTrue(calledSince(before, "a1011", "s1647"));
		assertTrue(calledSince(before, "a1011", "s1555"));
	}

	/** JobIntentService keeps, in a static map, the JobScheduler of the first context that enqueued work: drop it. */
	private static void forgetJobSchedulersOfEarlierTests() throws Exception {
		// This reads a private static field by name, so it breaks if the library renames it.
		Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		enqueuers.setAccessible(true);
		((Map<?, ?>) enqueuers.get(null)).clear();
	}

	private List<ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	private List<String> alarmTargets() {
		List<String> out = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms()) {
			out.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		return out;
	}

	private static boolean calledSince(int from, String action, String subAction) {
		List<Map<String, String>> all = server.requests();
		for (Map<String, String> r : all.subList(from, all.size())) {
			// The stub server stores each request's action and sub-action under these keys.
			if (action.equals(r.get("_action")) && subAction.equals(r.get("_subAction"))) return true;
		}
		return false;
	}
}
