/*
 * Exercises notifications, push messages, support tickets and settings after a login, driving
 * activities under Robolectric and calling the app's messaging service directly. push() looks up
 * the app's FirebaseMessagingService through the package manager and hands it a RemoteMessage
 * whose single "message" entry is a string of key=value pairs joined by #. It then idles the main
 * looper so posted work runs. Effects are read from the NotificationManager shadow by notification
 * id, the cached subscriber config and app state, shared preferences, and the server's recorded
 * requests and records. last() and lastRecord() return the newest match, so a repeated action is
 * checked by its latest call.
 */
package com.elvania.and.pml.sub.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvania.and.common.vo.VehicleData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.CustomAlertDialog;
import com.elvania.and.pml.common.util.CustomConfirmationDialog;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.and.pml.sub.service.AppService;
import com.elvania.and.pml.sub.service.CommunicationService;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Notifications, push messages, tickets and settings, from the dashboard or the host's own call. */
public class MessagingTest extends AppTestSupport {

	@Test
	public void notificationListShowsSyncedAndPushedMessages() throws Exception {
		login("parent1", "parent123");
		DashboardActivity dashboard = dashboard();
		// The card click starts the notification list; the intent is checked by class before the
		// list activity is built from it.
		dashboard.handleCardClick(2);
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(NotificationListActivity.class.getName(), next.getComponent().getClassName());
		NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, next).setup().get();
		ListView listView = list.findViewById(R.id.list);
		// The adapter is set only once the list has loaded, so waiting for it keeps the test from
		// reading an empty view.
		waitFor(() -> listView.getAdapter() != null);
		assertTrue(called("a1019", "s1504"));
		List<String> synced = messages(listView);
		assertTrue(synced.stream().anyMatch(m -> m.startsWith("Bus 1 is running 10 minutes late today.")));
		// Opening the list leaves no unread messages counted for the subscriber.
		assertEquals(0, new CommunicationService(context).getUnreadMessageCount("SUB101"));

		// The pushed message has a current time and carId=0; the list grows by exactly one and
		// shows it at index 0, with only the msg value as its text.
		push("_subAction=s1628#msg=Fee link: pay.example/fees?id=42#frm=FA11#time=" + System.currentTimeMillis() + "#carId=0");
		waitFor(() -> listView.getAdapter().getCount() == synced.size() + 1);
		assertEquals("Fee link: pay.example/fees?id=42", messages(listView).get(0));
		// The pushed message also posts a notification under id 1013, the id every message push is
		// read from in these tests.
		assertNotNull(notification(1013));
	}

	@Test
	public void pushMessagesChangeState() throws Exception {
		login("parent1", "parent123");

		// The password arrives encrypted, and the cached config must decrypt back to the plain
		// value sent.
		push("_subAction=s1449#pwd=" + AndroidAppUtil.getEncryptedPassword("newpass12"));
		assertEquals("newpass12", AndroidAppUtil.getDecryptPassword(PMLAppCache.getSubscriberConfig(context).getAppPassword()));

		push("_subAction=s1600#id=6002");
		// Id 1012 holds the ticket status notification, and its content intent opens the ticket
		// list.
		Notification ticket = notification(1012);
		assertEquals("Ticket 6002 status has been updated.", ticket.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(TicketListActivity.class.getName(),
				shadowOf(ticket.contentIntent).getSavedIntent().getComponent().getClassName());

		// This push makes the app send a1002/s1184 and drop the cached subscriber config, so it
		// comes last: later steps would find no config.
		push("_subAction=s1464");
		assertTrue(called("a1002", "s1184"));
		assertNull(PMLAppCache.getSubscriberConfig(context));
	}

	@Test
	public void notificationListOpensCarrierFiltersAndClears() throws Exception {
		login("parent1", "parent123");
		// Two messages for carriers 1 and 99, the second stamped a second later; only carrier 1
		// resolves to a vehicle below.
		push("_subAction=s1628#msg=Bus 1 is at the main gate.#frm=FA11#time=" + System.currentTimeMillis() + "#carId=1");
		push("_subAction=s1628#msg=Unknown bus is near.#frm=FA11#time=" + (System.currentTimeMillis() + 1000) + "#carId=99");
		NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.list);
		waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 2);

		// A message whose carrier resolves opens live tracking with that carrierId extra.
		messageView(listView, "Bus 1 is at the main gate.").performClick();
		Intent tracking = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveTrackingActivity.class.getName(), tracking.getComponent().getClassName());
		assertEquals(1, tracking.getIntExtra("carrierId", 0));
		messageView(listView, "Unknown bus is near.").performClick();
		// A carrier that cannot be resolved opens an alert instead, read through its msg extra.
		assertEquals("Vehicle can not be resolved", shadowOf(list).getNextStartedActivity().getStringExtra("msg"));

		((EditText) list.findViewById(R.id.etFilter)).setText("main gate");
		// Filtering narrows the adapter to the one message with that text, and clearing the filter
		// brings back the full list.
		waitFor(() -> listView.getAdapter().getCount() == 1);
		assertEquals(Collections.singletonList("Bus 1 is at the main gate."), messages(listView));
		((EditText) list.findViewById(R.id.etFilter)).setText("");
		waitFor(() -> listView.getAdapter().getCount() > 2);

		// Delete-all asks first through CustomConfirmationDialog; feeding RESULT_OK back to the
		// list carries out the delete.
		list.deleteAllMessagesClick(null);
		Intent confirm = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomConfirmationDialog.class.getName(), confirm.getComponent().getClassName());
		shadowOf(list).receiveResult(confirm, Activity.RESULT_OK, confirm);
		assertEquals(0, listView.getAdapter().getCount());
		list.deleteAllMessagesClick(null);
		// A second delete on the now empty list is answered with a toast.
		assertEquals("There are no notifications available to delete.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherPushMessagesChangeState() throws Exception {
		login("parent1", "parent123");
		push("_subAction=s1308");
		// Id 1010 holds the new-version notice.
		assertTrue(notification(1010).extras.getString(Notification.EXTRA_TEXT).endsWith("New Version is Available."));

		// Setting a plotting choice of Y and a refresh flag of 1 first lets the test see the
		// refresh push reset the flag to 0 while keeping the choice.
		new SubscriberUserService(context).updateInstantLocPlottingSetting("Y");
		new AppService(context).updateRefreshRequiredStatus(1);
		int before = server.requests().size();
		push("_subAction=s1120");
		// Only requests after before are searched, so a1002/s1001 calls from the login cannot end
		// the wait early.
		waitFor(() -> server.requests().subList(before, server.requests().size()).stream()
				.anyMatch(r -> "a1002".equals(r.get("_action")) && "s1001".equals(r.get("_subAction"))));
		waitFor(() -> PMLAppCache.getAppState(context).getRefreshRequiredStatus() == 0);
		// The user's own location plotting choice outlives the refresh.
		assertEquals("Y", PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp());

		push("_subAction=s1374");
		assertTrue(called("a1019", "s1374"));
		// After this push the app database holds three subscriptions for this user.
		assertEquals(3, new SubscriberUserService(context).getSubscriptionListFromAppDB().size());

		push("_subAction=s1499#dlta=7#rId=2");
		// The value of dlta is stored under eta followed by rId, so dlta=7 with rId=2 puts 7 under
		// eta2.
		assertEquals(7, SharedPreferenceUtil.getLong(context, "eta2"));

		login("officeadmin", "admin123");
		ProtectVehicleActivity protect = Robolectric.buildActivity(ProtectVehicleActivity.class).setup().get();
		ListView vehicles = protect.findViewById(R.id.vehicleListView);
		waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() > 0);
		// Clicking btnMode on the first vehicle row turns anti-theft mode on for one vehicle,
		// found below by its Y flag.
		vehicles.getAdapter().getView(0, null, vehicles).findViewById(R.id.btnMode).performClick();
		List<VehicleData> all = new SubscriberPersonService(context).getVehicleList();
		int vehicleId = all.stream().filter(v -> "Y".equals(v.getAntiTheftMode())).findFirst().get().getVehicleId();
		int unprotected = all.stream().filter(v -> !"Y".equals(v.getAntiTheftMode())).findFirst().get().getVehicleId();
		push("_subAction=s1583#vehId=" + unprotected);
		// A theft push for a vehicle without the mode starts nothing; checked on the application
		// shadow because the service has no activity of its own.
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		push("_subAction=s1583#vehId=" + vehicleId);
		Intent alert = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(TheftAlertActivity.class.getName(), alert.getComponent().getClassName());
		// For the protected vehicle the push starts TheftAlertActivity with that vehicle id in
		// vehId.
		assertEquals(vehicleId, alert.getIntExtra("vehId", 0));
	}

	@Test
	public void newTokenGoesToServer() throws Exception {
		login("employee1", "office123");
		messagingService().onNewToken("token-8-201");
		// The new token is sent as key in the a1002/s1609 call and also kept as the app's
		// registration key.
		assertEquals("token-8-201", last("a1002", "s1609").get("key"));
		assertEquals("token-8-201", PMLAppCache.getAppState(context).getAppRegKey());
	}

	@Test
	public void ticketRaisedListedAndReopened() throws Exception {
		login("parent1", "parent123");
		DashboardActivity dashboard = dashboard();
		// This card shows a chooser dialog; item 0 leads to a confirmation, and RESULT_OK on it
		// starts the raise-ticket form.
		dashboard.handleCardClick(520);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent confirm = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(CustomConfirmationDialog.class.getName(), confirm.getComponent().getClassName());
		shadowOf(dashboard).receiveResult(confirm, Activity.RESULT_OK, confirm);
		Intent raise = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(RaiseTicketActivity.class.getName(), raise.getComponent().getClassName());

		RaiseTicketActivity form = Robolectric.buildActivity(RaiseTicketActivity.class, raise).setup().get();
		((EditText) form.findViewById(R.id.etSubject)).setText("Driver's phone");
		((EditText) form.findViewById(R.id.etDescription)).setText("Phone & SMS do not reach the driver.");
		form.onClickOfSubmitButton(null);
		waitFor(form::isFinishing);
		assertEquals("Ticket raised successfully.", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = last("a1011", "s1595");
		// The apostrophe is dropped and & becomes "and" in what is sent: "Driver's phone" goes out
		// as "Drivers phone".
		assertEquals("Drivers phone", sent.get("sub"));
		assertEquals("Phone and SMS do not reach the driver.", sent.get("desc"));
		// The new ticket's id comes from the server's latest ticket record, used to find its row
		// below.
		String newId = lastRecord("ticket").get("id");

		TicketListActivity tickets = Robolectric.buildActivity(TicketListActivity.class).setup().get();
		ListView listView = tickets.findViewById(R.id.listViewTicket);
		waitFor(() -> listView.getAdapter() != null);
		// The ticket list call is sent with uTime 0 on this first load.
		assertEquals("0", last("a1011", "s1601").get("uTime"));
		// Rows are found by their ticket id text; each shows the status the server holds, and
		// closed tickets also show their resolution.
		assertEquals("In Progress", rowText(listView, "6002", R.id.tvTicketStatus));
		assertEquals("Closed", rowText(listView, "6001", R.id.tvTicketStatus));
		assertEquals("Resolution: Driver briefed about the timing.", rowText(listView, "6001", R.id.tvResolution));
		assertEquals("New", rowText(listView, newId, R.id.tvTicketStatus));

		// Clicking the new ticket asks for confirmation, then reopens the form filled with the
		// stored subject.
		row(listView, newId).performClick();
		Intent reopenConfirm = shadowOf(tickets).getNextStartedActivity();
		shadowOf(tickets).receiveResult(reopenConfirm, Activity.RESULT_OK, reopenConfirm);
		Intent reopen = shadowOf(tickets).getNextStartedActivity();
		RaiseTicketActivity edit = Robolectric.buildActivity(RaiseTicketActivity.class, reopen).setup().get();
		assertEquals("Drivers phone", ((EditText) edit.findViewById(R.id.etSubject)).getText().toString());
		edit.onClickOfSubmitButton(null);
		waitFor(edit::isFinishing);
		assertEquals("Ticket updated successfully.", ShadowToast.getTextOfLatestToast());
		// Submitting the reopened form sends a1011/s1602 for the same ticket id, and the server's
		// record ends with status A.
		assertEquals(newId, last("a1011", "s1602").get("ticketId"));
		assertEquals("A", lastRecord("ticket").get("status"));
	}

	@Test
	public void raiseTicketAsksForBlankFields() throws Exception {
		login("parent1", "parent123");
		RaiseTicketActivity form = Robolectric.buildActivity(RaiseTicketActivity.class).setup().get();
		// The request count shows that neither refused submit reaches the server.
		int calls = server.requests().size();
		form.onClickOfSubmitButton(null);
		// Each missing field is reported through a CustomAlertDialog activity and its msg extra,
		// subject before description.
		assertEquals("Please enter subject.", shadowOf(form).getNextStartedActivity().getStringExtra("msg"));
		((EditText) form.findViewById(R.id.etSubject)).setText("Late bus");
		form.onClickOfSubmitButton(null);
		Intent alert = shadowOf(form).getNextStartedActivity();
		assertEquals(CustomAlertDialog.class.getName(), alert.getComponent().getClassName());
		assertEquals("Please enter description.", alert.getStringExtra("msg"));
		assertEquals(calls, server.requests().size());
		assertFalse(form.isFinishing());
	}

	@Test
	public void settingsSavedAndUsedByNotifications() throws Exception {
		login("parent1", "parent123");
		DashboardActivity dashboard = dashboard();
		// This card also shows a chooser, and item 0 starts the settings screen.
		dashboard.handleCardClick(503);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();

		Spinner eta = settings.findViewById(R.id.spinnerEtaTime);
		eta.setSelection(1);
		// Position 1 of the ETA spinner saves 10; idling the looper delivers the selection
		// callback that stores it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(10, PMLAppCache.getSubscriberConfig(context).getEtaNotificationConfig());

		settings.onClickRingtone(null);
		Intent picker = shadowOf(settings).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/8");
		// The picked tone comes back as a RESULT_OK with the picker's URI extra, as the system
		// picker would return it.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone, AndroidAppUtil.getRingtoneUri(context));
		push("_subAction=s1600#id=6001");
		// Ticket and message notifications both take the chosen tone from their channel.
		assertEquals(tone, soundOf(notification(1012)));
		push("_subAction=s1628#msg=Bus 1 is on time.#frm=FA11#time=" + System.currentTimeMillis() + "#carId=0");
		assertEquals(tone, soundOf(notification(1013)));

		CheckBox sound = settings.findViewById(R.id.cbNotificationSound);
		assertTrue(sound.isChecked());
		// Unchecking sound stores N, and later notifications' channels then have no sound.
		sound.performClick();
		assertEquals("N", PMLAppCache.getAppState(context).getNotificationSound());
		push("_subAction=s1600#id=6001");
		assertNull(soundOf(notification(1012)));
		SharedPreferenceUtil.putLong(context, "lastNotifTime", 0); // messages notify at most once in 5 s
		push("_subAction=s1628#msg=Bus 1 is late.#frm=FA11#time=" + System.currentTimeMillis() + "#carId=0");
		assertNull(soundOf(notification(1013)));
	}

	// ------------------------------------------------------------------ helpers

	private DashboardActivity dashboard() {
		return Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	/** The app's messaging service, found as the host finds it: by its MESSAGING_EVENT filter. */
	private FirebaseMessagingService messagingService() throws Exception {
		// Resolving the MESSAGING_EVENT action within this package yields the service class from
		// the manifest; each call creates a fresh service instance.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveService(event, 0);
		Class<? extends FirebaseMessagingService> type = Class.forName(info.serviceInfo.name).asSubclass(FirebaseMessagingService.class);
		return Robolectric.buildService(type).create().get();
	}

	private void push(String payload) throws Exception {
		messagingService().onMessageReceived(new RemoteMessage(Collections.singletonMap("message", payload)));
		// Idling the main looper runs work the service posted, so state can be asserted as soon as
		// push returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification the NotificationManager shadow holds under that id.
		return shadowOf(nm).getNotification(id);
	}

	/** The sound a notification plays: its channel's, as on Android 8 and later. */
	private Uri soundOf(Notification notification) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Throws a NullPointerException when the notification's channel does not exist.
		return nm.getNotificationChannel(notification.getChannelId()).getSound();
	}

	private static boolean called(String action, String subAction) {
		return last(action, subAction) != null;
	}

	private static Map<String, String> last(String action, String subAction) {
		Map<String, String> found = null;
		for (Map<String, String> r : server.requests()) {
			// The loop does not stop at the first match, so the latest matching request wins; null
			// when none matched.
			if (action.equals(r.get("_action")) && subAction.equals(r.get("_subAction"))) found = r;
		}
		return found;
	}

	private static Map<String, String> lastRecord(String kind) {
		List<Map<String, String>> all = server.records(kind);
		// Throws when the server holds no records of that kind.
		return all.get(all.size() - 1);
	}

	private static List<String> messages(ListView listView) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh through getView with no recycled view, and its message text
			// is read from productchechTextView.
			out.add(((TextView) adapter.getView(i, null, listView).findViewById(R.id.productchechTextView)).getText().toString());
		}
		return out;
	}

	private static android.view.View messageView(ListView listView, String message) {
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View text = adapter.getView(i, null, listView).findViewById(R.id.productchechTextView);
			// Returns the text view itself, the view the tests click to open a message.
			if (message.equals(((TextView) text).getText().toString())) return text;
		}
		throw new AssertionError("no message " + message);
	}

	private static android.view.View row(ListView listView, String ticketId) {
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, listView);
			// Rows match on the exact "Ticket Id: " text, so an id that is only a prefix of
			// another does not match.
			if (("Ticket Id: " + ticketId).equals(((TextView) row.findViewById(R.id.tvTicketId)).getText().toString())) return row;
		}
		throw new AssertionError("no ticket " + ticketId);
	}

	private static String rowText(ListView listView, String ticketId, int viewId) {
		// Fails through row() when no row carries the ticket id.
		return ((TextView) row(listView, ticketId).findViewById(viewId)).getText().toString();
	}
}
