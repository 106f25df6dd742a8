package com.elvania.and.pml.sub.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.CustomConfirmationDialog;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.and.pml.sub.app.service.AppRefreshService;
import com.elvania.and.pml.sub.app.service.ETAService;
import com.elvania.and.pml.sub.service.AndroidServiceManager;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.WebSocketClientService;
import com.elvania.and.pml.sub.app.service.EmergencyService;
import com.elvania.pml.user.ui.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * The dashboard's live-location card, live tracking (markers, selection, polling, the
 * WebSocket), the location report, the ETA notification and SOS, each from the app's own entry
 * point against the stub server.
 */
public class TrackingTest extends AppTestSupport {

	/** Background tasks still running; AsyncTasks go through a counting executor. */
	private static final AtomicInteger busy = new AtomicInteger();
	/** Tasks started while a screen is being set up, held until it is laid out. */
	private static List<Runnable> held;

	@Before
	public void countBackgroundTasks() {
		held = null;
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			busy.incrementAndGet();
			Runnable counted = () -> {
				try {
					task.run();
				} finally {
					busy.decrementAndGet();
				}
			};
			if (held != null) {
				held.add(counted);
			} else {
				AsyncTask.THREAD_POOL_EXECUTOR.execute(counted);
			}
		});
	}

	@Test
	public void dashboardShowsLiveLocationCardForFreshPoint() throws Exception {
		login("parent1", "parent123");
		DashboardActivity dashboard = openDashboard(new Intent());

		View card = card(dashboard, "Trip is active & Live Location is available.");
		assertNotNull("live-location card", card);
		card.performClick();
		assertEquals(LiveTrackingActivity.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dashboardHasNoLiveLocationCardWhenPointsAreStale() throws Exception {
		login("fieldlead", "field123");
		DashboardActivity dashboard = openDashboard(new Intent());

		assertNotNull(card(dashboard, "Live Tracking"));
		for (String text : cardTexts(dashboard)) {
			assertFalse(text, text.contains("Live Location is available"));
		}
	}

	@Test
	public void liveTrackingShowsCarriersAndPollMovesSelectedOne() throws Exception {
		login("parent1", "parent123");
		LiveTrackingActivity tracking = openLiveTracking(openDashboard(new Intent())).get();
		GoogleMap map = mapOf(tracking);
		waitFor(() -> carrierMarkers(map).size() == 2);
		assertNotNull(titled(map, "Green Valley Campus"));
		assertNotNull(titled(map, "My Nodal Point"));

		// Bus 1 chosen in the vehicle drawer.
		ListView drawer = tracking.findViewById(R.id.listViewVehicle);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			if ("KA01AB1234".equals(text(row, R.id.txtViewVehicleName))) row.findViewById(R.id.rowCarrierSelect).performClick();
		}
		assertEquals("KA01AB1234 - Ramesh Kumar", text(tracking, R.id.txtViewComponentDetail));

		// Bus 1 reaches Richmond Circle; the next poll (every 10 s for parent1) brings the point.
		server.moveCarrier(1, 12.9650, 77.5990, System.currentTimeMillis(), 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntilAt(carrierMarker(map, 1), 12.9650, 77.5990);
	}

	@Test
	@Config(shadows = KnownPlaces.class)
	public void optionsMenuSwitchesViewsAndShowsAddress() throws Exception {
		login("parent1", "parent123");
		LiveTrackingActivity tracking = openLiveTracking(openDashboard(new Intent())).get();
		GoogleMap map = mapOf(tracking);
		waitFor(() -> carrierMarkers(map).size() == 2);
		map.clickMarker(carrierMarker(map, 1));
		Menu menu = ((Toolbar) tracking.findViewById(R.id.toolbar)).getMenu();

		menu.performIdentifierAction(R.id.action_map_view, 0);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals("Map View", String.valueOf(menu.findItem(R.id.action_map_view).getTitle()));
		menu.performIdentifierAction(R.id.action_map_view, 0);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		boolean instant = "Y".equals(PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp());
		menu.performIdentifierAction(R.id.action_loc_update, 0);
		assertEquals(instant ? "N" : "Y", PMLAppCache.getSubscriberConfig(context).getInstantLocPlottingSubApp());

		menu.performIdentifierAction(R.id.action_my_nodal, 0);
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.btnMapRecentre).getVisibility());

		// Detailed address: the selected bus's point decoded by the geocoder, in an alert.
		KnownPlaces.address = "MG Road, Bengaluru";
		menu.performIdentifierAction(R.id.action_detailed_view, 0);
		settle();
		Intent alert = shadowOf(tracking).getNextStartedActivity();
		assertEquals("MG Road, Bengaluru", alert.getStringExtra("msg"));

		// Today's trips of the bus whose marker was clicked are asked for by its vehicle (bus 1's is 1).
		int before = server.requests().size();
		Supplier<Map<String, String>> trips = () -> server.requests().subList(before, server.requests().size()).stream()
				.filter(r -> "a1032".equals(r.get("_action")) && "s006".equals(r.get("_subAction"))).findFirst().orElse(null);
		tracking.onClickTripReport(null);
		waitFor(() -> trips.get() != null);
		assertEquals("1", trips.get().get("vehicleId"));
	}

	@Test
	public void adminLocksAndUnlocksVehicleBySms() throws Exception {
		login("officeadmin", "admin123");
		// The vehicles and their SIMs, as a vehicle screen (protect vehicle, documents) syncs them.
		new SubscriberPersonService(context).syncVehicleListWithServer(0L);
		LiveTrackingActivity tracking = openLiveTracking(openDashboard(new Intent())).get();
		GoogleMap map = mapOf(tracking);
		waitFor(() -> !carrierMarkers(map).isEmpty());
		// Cab 4 drives vehicle 14: the SMS goes to that vehicle's SIM.
		map.clickMarker(carrierMarker(map, 4));

		for (String[] option : new String[][] {{"Lock Vehicle", "IMB ON"}, {"Unlock Vehicle", "IMB OFF"}}) {
			tracking.findViewById(R.id.txtViewTripReport).performClick();
			AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView items = options.getListView();
			for (int i = 0; i < items.getCount(); i++) {
				if (option[0].equals(items.getItemAtPosition(i))) shadowOf(items).performItemClick(i);
			}
			Intent sms = shadowOf(tracking).getNextStartedActivity();
			assertEquals("sms:9900000004", String.valueOf(sms.getData()));
			assertEquals(option[1], sms.getStringExtra("sms_body"));
		}
	}

	@Test
	public void notifiedCarrierIsSelectedOnceAndRefreshKeepsUsersChoice() throws Exception {
		login("parent1", "parent123");
		// The intent a carrier notification opens: the dashboard, which passes on to live tracking.
		Intent fromNotification = new Intent().putExtra("carrierId", 2).putExtra("nav2LtfromNotif", true);
		DashboardActivity dashboard = openDashboard(fromNotification);
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(LiveTrackingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("carrierId", 0));

		LiveTrackingActivity tracking = laidOut(Robolectric.buildActivity(LiveTrackingActivity.class, next)).get();
		GoogleMap map = mapOf(tracking);
		waitFor(() -> "KA01AB5678 - Suresh Babu".equals(text(tracking, R.id.txtViewComponentDetail)));

		map.clickMarker(carrierMarker(map, 1));
		assertEquals("KA01AB1234 - Ramesh Kumar", text(tracking, R.id.txtViewComponentDetail));

		// A reload of the screen must not bring the notified carrier back.
		context.sendBroadcast(new Intent("update_live_location").setPackage(context.getPackageName()));
		settle();
		assertEquals("KA01AB1234 - Ramesh Kumar", text(tracking, R.id.txtViewComponentDetail));
	}

	@Test
	public void webSocketFrameMovesMarker() throws Exception {
		login("employee1", "office123");
		int before = server.requests().size();
		ActivityController<LiveTrackingActivity> controller = openLiveTracking(openDashboard(new Intent()));
		GoogleMap map = mapOf(controller.get());
		waitFor(() -> carrierMarkers(map).size() == 1);

		// The socket names the screen's carriers in its carrierIds header.
		waitFor(() -> socketOpened(before) != null);
		assertEquals("3", socketOpened(before).get("carrierIds"));

		// Cab 3 reaches HSR Layout; the server sends the point on the socket.
		server.moveCarrier(3, 12.9121, 77.6446, System.currentTimeMillis(), 25);
		waitUntilAt(carrierMarker(map, 3), 12.9121, 77.6446);
		controller.pause().stop().destroy();
	}

	@Test
	public void noLocationDialogClosesTheScreen() throws Exception {
		LiveTrackingActivity tracking = openWithoutLocations().get();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tvCancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(tracking.isFinishing());
	}

	@Test
	public void webSocketOnReturnNamesCarriersKnownSinceOpening() throws Exception {
		ActivityController<LiveTrackingActivity> controller = openWithoutLocations();
		// The user leaves the screen; the dashboard's last-location sync brings cab 3 and its id.
		controller.pause();
		openDashboard(new Intent());
		int before = server.requests().size();

		controller.resume();
		WebSocketClientService first = controller.get().websocket;
		waitFor(() -> socketOpened(before) != null);
		assertEquals("3", socketOpened(before).get("carrierIds"));
		GoogleMap map = mapOf(controller.get());
		waitFor(() -> carrierMarkers(map).size() == 1);
		// The first frame reloads the screen, which opens a second socket without closing this one.
		controller.pause().stop().destroy();
		first.stop();
	}

	@Test
	public void locationReportDrawsStoredRouteAndSeekBarMovesMarker() throws Exception {
		login("schooladmin", "school123");
		Intent params = new Intent(context, ReportParametersActivity.class).putExtra("reportType", "LOCATION_REPORT");
		ReportParametersActivity parameters = Robolectric.buildActivity(ReportParametersActivity.class, params).setup().get();

		Spinner vehicles = parameters.findViewById(R.id.vehicleSpinner);
		int bus1 = -1;
		for (int i = 0; i < vehicles.getCount(); i++) {
			if ("KA01AB1234".equals(vehicles.getItemAtPosition(i))) bus1 = i;
		}
		vehicles.setSelection(bus1);
		shadowOf(Looper.getMainLooper()).idle();

		// Yesterday: bus 1's evening route, 15:05 to 15:40.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		parameters.findViewById(R.id.fromDate).performClick();
		PopupWindow popup = shadowOf(parameters.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(
				yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		popup.getContentView().findViewById(R.id.setButton).performClick();
		parameters.findViewById(R.id.showOnReportButton).performClick();
		settle();

		Intent report = shadowOf(parameters).getNextStartedActivity();
		assertEquals(LocationReportActivity.class.getName(), report.getComponent().getClassName());
		LocationReportActivity activity = laidOut(Robolectric.buildActivity(LocationReportActivity.class, report)).get();
		GoogleMap map = mapOf(activity);
		waitFor(() -> map.getPolylines().size() == 1);
		settle();

		List<LatLng> route = map.getPolylines().get(0).getPoints();
		assertTrue(route.size() >= 3);
		assertAt(route.get(0), 12.9650, 77.5990);
		assertAt(route.get(1), 12.9745, 77.6055);
		assertAt(route.get(2), 12.9756, 77.6066);

		SeekBar seekBar = activity.findViewById(R.id.seekBar);
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals(1, seekBar.getProgress());
		assertAt(playbackMarker(map).getPosition(), 12.9745, 77.6055);
		seekBar.setProgress(0);
		assertAt(playbackMarker(map).getPosition(), 12.9650, 77.5990);
		// 15:05 + 80 x 21 s = 15:33, between the last two points: the marker moves to the last.
		seekBar.setProgress(80);
		assertAt(playbackMarker(map).getPosition(), 12.9756, 77.6066);
	}

	@Test
	public void etaServicePostsNotificationAtThreshold() throws Exception {
		login("parent1", "parent123");
		// Bus 2 is about 1.83 km (5.5 min at the stub's 20 km/h) north of Domlur, route 3's stop at 07:25.
		server.moveCarrier(2, 12.9775, 77.6387, System.currentTimeMillis(), 20);
		Calendar stopTime = Calendar.getInstance();
		stopTime.set(Calendar.HOUR_OF_DAY, 7);
		stopTime.set(Calendar.MINUTE, 25);
		stopTime.set(Calendar.SECOND, 0);
		// The intent AndroidServiceManager.setEtaServiceAlarm puts in the alarm.
		Intent alarm = new Intent(context, ETAService.class).putExtra("routeId", 3).putExtra("tripType", "P")
				.putExtra("expectedTime", stopTime.getTimeInMillis()).putExtra("requestCode", 5001);
		ServiceController<ETAService> service = Robolectric.buildService(ETAService.class, alarm).create().startCommand(0, 1);

		// The first delta sync runs 20 s after the service starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(notifications).getNotification(3) != null);
		assertEquals("Vehicle is on the way. ETA - 5 min",
				String.valueOf(shadowOf(notifications).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(5, SharedPreferenceUtil.getLong(context, "eta3"));
		service.destroy();
	}

	@Test
	@Config(shadows = KnownPlaces.class)
	public void sosCardSendsEmergencyMessages() throws Exception {
		login("employee1", "office123");
		int before = sosMessages().size();
		DashboardActivity dashboard = openDashboard(new Intent());

		card(dashboard, "SOS").performClick();
		ShadowActivity.IntentForResult confirm = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(10, confirm.requestCode);
		CustomConfirmationDialog dialog = Robolectric.buildActivity(CustomConfirmationDialog.class, confirm.intent).setup().get();
		dialog.findViewById(R.id.okButton).performClick();
		shadowOf(dashboard).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		waitFor(() -> sosMessages().size() > before);
		String first = sosMessages().get(before).get("text");
		assertTrue(first, first.contains("Emergency Situation - Need Help !!!"));
		Intent started = shadowOf(dashboard.getApplication()).getNextStartedService();
		assertEquals(EmergencyService.class.getName(), started.getComponent().getClassName());
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		assertNotNull(shadowOf(notifications).getNotification(1001));
		settle();
		assertEquals("Emergency Message Successfully Sent", ShadowToast.getTextOfLatestToast());

		// The service collects fixes for 30 s, then sends the map link and the address.
		shadowOf(dashboard.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		KnownPlaces.address = "27th Main Road, HSR Layout, Bengaluru";
		ServiceController<EmergencyService> service = Robolectric.buildService(EmergencyService.class, started).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.9121);
		fix.setLongitude(77.6446);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> sosMessages().size() == before + 3);
		assertEquals("Link for map to reach emergency site:\nhttp://maps.google.com/maps?q=12.9121,77.6446", sosMessages().get(before + 1).get("text"));
		assertEquals("Address of emergency location:\n27th Main Road, HSR Layout, Bengaluru", sosMessages().get(before + 2).get("text"));
		service.destroy();

		// A second emergency, after the first has finished, sends the address again.
		emergencyAgain(dashboard, fix, before + 6);
		assertEquals("Address of emergency location:\n27th Main Road, HSR Layout, Bengaluru", sosMessages().get(before + 5).get("text"));

		// An emergency south of the equator and west of Greenwich sends its link and address too.
		fix.setLatitude(-22.9068);
		fix.setLongitude(-43.1729);
		emergencyAgain(dashboard, fix, before + 9);
		assertEquals("Link for map to reach emergency site:\nhttp://maps.google.com/maps?q=-22.9068,-43.1729", sosMessages().get(before + 7).get("text"));
		assertEquals("Address of emergency location:\n27th Main Road, HSR Layout, Bengaluru", sosMessages().get(before + 8).get("text"));
	}

	/**
	 * Starts the emergency service again, gives it the fix once its first message is out (so the
	 * link and address follow it) and waits until this many SOS messages were sent.
	 */
	private void emergencyAgain(DashboardActivity dashboard, Location fix, int messages) {
		new AndroidServiceManager(context).emmergenyService_start(0);
		ServiceController<EmergencyService> service = Robolectric.buildService(EmergencyService.class,
				shadowOf(dashboard.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> sosMessages().size() == messages - 2);
		shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> sosMessages().size() == messages);
		service.destroy();
	}

	// ------------------------------------------------------------------ helpers

	/** A geocoder that knows one address (Robolectric's keeps its answers per instance). */
	@Implements(Geocoder.class)
	public static class KnownPlaces {
		static String address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.getDefault());
			a.setAddressLine(0, address);
			return Collections.singletonList(a);
		}
	}

	/** The first WebSocket connection the server has seen since request number from, or null. */
	private static Map<String, String> socketOpened(int from) {
		List<Map<String, String>> requests = server.requests();
		for (Map<String, String> r : requests.subList(from, requests.size())) {
			if ("ws".equals(r.get("_action")) && "open".equals(r.get("_subAction"))) return r;
		}
		return null;
	}

	/** Employee1's (person 201) SOS messages the server has received. */
	private static List<Map<String, String>> sosMessages() {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : server.records("message")) {
			if ("SOS".equals(m.get("kind")) && "201".equals(m.get("person"))) out.add(m);
		}
		return out;
	}

	private static Marker titled(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) return m;
		}
		return null;
	}

	/**
	 * Employee1 (WebSocket mode) logged in while the code-value sync failed, so no carrier is known
	 * yet, and live tracking opened before any location was synced: the screen shows the
	 * no-location dialog.
	 */
	private ActivityController<LiveTrackingActivity> openWithoutLocations() throws Exception {
		new AppRefreshService(context, false, "SUB", false)
				.fullAuthenticationinSyncMode(context, "employee1", AndroidAppUtil.getEncryptedPassword("office123"), "SUB", "");
		PMLAppCache.resetSubscriberProperties();
		ActivityController<LiveTrackingActivity> controller = laidOut(
				Robolectric.buildActivity(LiveTrackingActivity.class, new Intent(context, LiveTrackingActivity.class)));
		settle();
		return controller;
	}

	/** Opens the dashboard and lets its last-location task finish. */
	private DashboardActivity openDashboard(Intent intent) {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
		settle();
		return dashboard;
	}

	/** Taps the dashboard's Live Tracking card and opens the screen it starts. */
	private ActivityController<LiveTrackingActivity> openLiveTracking(DashboardActivity dashboard) {
		card(dashboard, "Live Tracking").performClick();
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(LiveTrackingActivity.class.getName(), next.getComponent().getClassName());
		return laidOut(Robolectric.buildActivity(LiveTrackingActivity.class, next));
	}

	/**
	 * Sets the screen up and lays it out before its background tasks run, as on a device, where
	 * the map has its size before the first data arrive (newLatLngBounds needs it).
	 */
	private static <T extends FragmentActivity> ActivityController<T> laidOut(ActivityController<T> controller) {
		held = new ArrayList<>();
		controller.setup();
		List<Runnable> tasks = held;
		held = null;
		for (Runnable task : tasks) AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		return controller;
	}

	/** Idles the main looper until no background task is running and no message is due. */
	private static void settle() {
		waitFor(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The dashboard cards as its adapter binds them: each card's text. */
	private static List<String> cardTexts(DashboardActivity dashboard) {
		List<String> texts = new ArrayList<>();
		for (View view : cards(dashboard)) texts.add(cardText(view));
		return texts;
	}

	private static View card(DashboardActivity dashboard, String text) {
		for (View view : cards(dashboard)) {
			if (text.equals(cardText(view))) return view;
		}
		return null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static List<View> cards(DashboardActivity dashboard) {
		RecyclerView list = dashboard.findViewById(R.id.rView);
		RecyclerView.Adapter adapter = list.getAdapter();
		List<View> views = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			views.add(holder.itemView);
		}
		return views;
	}

	private static String cardText(View card) {
		TextView title = card.findViewById(R.id.mTitle);
		TextView loc = card.findViewById(R.id.txtViewLocAvailable);
		return title != null ? String.valueOf(title.getText()) : loc != null ? String.valueOf(loc.getText()) : "";
	}

	private static GoogleMap mapOf(FragmentActivity activity) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		waitFor(() -> map[0] != null);
		return map[0];
	}

	/** Carrier markers carry the snippet "carrierId,description,phone". */
	private static List<Marker> carrierMarkers(GoogleMap map) {
		List<Marker> markers = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			if (m.getSnippet() != null && m.getSnippet().matches("\\d+,.*")) markers.add(m);
		}
		return markers;
	}

	private static Marker carrierMarker(GoogleMap map, int carrierId) {
		for (Marker m : carrierMarkers(map)) {
			if (m.getSnippet().startsWith(carrierId + ",")) return m;
		}
		throw new AssertionError("no marker for carrier " + carrierId);
	}

	/** The location report's playback marker is titled with the point's date. */
	private static Marker playbackMarker(GoogleMap map) {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle() != null && m.getTitle().startsWith("Date : ")) return m;
		}
		throw new AssertionError("no playback marker");
	}

	/** Lets the marker glide (20 s of main-looper time) until it stands at the point. */
	private static void waitUntilAt(Marker marker, double lat, double lng) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return Math.abs(marker.getPosition().latitude - lat) < 1e-4 && Math.abs(marker.getPosition().longitude - lng) < 1e-4;
		});
	}

	private static void assertAt(LatLng point, double lat, double lng) {
		assertEquals(lat, point.latitude, 1e-6);
		assertEquals(lng, point.longitude, 1e-6);
	}

	private static String text(FragmentActivity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	private static String text(View view, int id) {
		return String.valueOf(((TextView) view.findViewById(id)).getText());
	}
}
