package com.elvania.and.pml.sub.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.and.pml.sub.service.AndroidServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The background jobs: boot and the end-of-day job. */
public class BackgroundTest extends AppTestSupport {

	@Test
	public void bootRestartsLifecycleAlarms() throws Exception {
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(alarmTargets().isEmpty());

		login("parent1", "parent123");
		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<String> targets = alarmTargets();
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

		Robolectric.buildService(SubscriberEODSyncService.class).create();
		waitFor(() -> PMLAppCache.getSubscriberConfig(context) == null);
		assertTrue(calledSince(before, "a1019", "s1153"));
		assertTrue(calledSince(before, "a1002", "s1124"));
		assertTrue(alarmTargets().isEmpty());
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
			if (action.equals(r.get("_action")) && subAction.equals(r.get("_subAction"))) return true;
		}
		return false;
	}
}
