/*
 * Drives the report screens as the dashboard's Reports dialog opens them, against the stub server.
 * A test logs in, picks a report, sets vehicle and dates on the parameter screen and reads the
 * intent that screen starts, then builds the next screen from that intent and checks what it shows
 * against the server's records. Date popups are found among the open windows, and spinner choices
 * take effect once the main looper idles. Server pages are fetched, or recorded requests replayed,
 * over HTTP with fetch and post so that their content can be compared with what the screens show.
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.CustomAlertDialog;
import com.elvania.and.pml.lazylist.FileCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.pml.user.ui.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The report jobs through the screens as the dashboard opens them, against the stub server: trip
 * history and its per-trip reports, today's trips, the image report and its viewer, the distance
 * report and the server's report pages in the WebView.
 */
public class ReportsTest extends AppTestSupport {

	@Test
	public void tripHistoryListsTheTripsOfTheRangeAndOffersRateUsOnLeaving() throws Exception {
		TripReportActivity trips = tripHistory();
		ExpandableListAdapter adapter = ((ExpandableListView) trips.findViewById(R.id.listViewExpandbleTrip)).getExpandableListAdapter();
		List<String> tags = new ArrayList<>();
		// Group tags are the trips' route names; only their presence is checked, not their order.
		for (int i = 0; i < adapter.getGroupCount(); i++) tags.add(String.valueOf(adapter.getGroup(i)));
		assertTrue(tags.toString(), tags.contains("Route 1 Evening") && tags.contains("Route 1 Morning") && tags.contains("Route 2 Morning"));
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) entries.add(String.valueOf(adapter.getChild(0, i)).trim());
		// The first trip offers these four entries in this order.
		assertEquals(List.of("Summary Report", "Location Report", "Captured Photos", "Attendance Report"), entries);

		// Leaving the trip list shows the rate-us dialog instead of closing the screen.
		trips.onBackPressed();
		Dialog rateUs = ShadowDialog.getLatestDialog();
		assertTrue(rateUs != null && rateUs.isShowing() && rateUs.findViewById(R.id.textViewRateNow) != null);
		assertFalse(trips.isFinishing());
	}

	@Test
	public void eachTripEntryOpensItsReportWithTheServersData() throws Exception {
		TripReportActivity trips = tripHistory();

		// Each entry starts its own screen; openEntry returns the intent, and the screen is built
		// from it.
		TripSummaryActivity summary = Robolectric.buildActivity(TripSummaryActivity.class, openEntry(trips, "Route 1 Evening", "Summary Report")).setup().get();
		assertEquals("Ramesh Kumar", text(summary, R.id.driverNameTextView));
		assertEquals("KA01AB1234", text(summary, R.id.busOrVanNameTextView));
		assertEquals("Route 1 Evening", text(summary, R.id.routeNameTextView));

		TripAttendanceListActivity attendance = Robolectric.buildActivity(TripAttendanceListActivity.class,
				openEntry(trips, "Route 1 Evening", "Attendance Report")).setup().get();
		ListView rows = attendance.findViewById(R.id.listViewAttendance);
		// The evening trip has one attendance event.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Aarav", ((TextView) row.findViewById(R.id.studentNameTextView)).getText().toString());
		assertEquals("Student dropped", ((TextView) row.findViewById(R.id.eventInformationTextView)).getText().toString());

		Intent location = openEntry(trips, "Route 1 Evening", "Location Report");
		// The location report learns through the isTrip extra that it comes from a trip.
		assertEquals(1, location.getIntExtra("isTrip", 0));
		// The trip's route line has 3 points.
		assertEquals(3, mapLine(Robolectric.buildActivity(LocationReportActivity.class, location).setup().get()).getPoints().size());

		TripImageListActivity photos = Robolectric.buildActivity(TripImageListActivity.class,
				openEntry(trips, "Route 1 Morning", "Captured Photos")).setup().get();
		// The morning trip has two captured photos.
		assertEquals(2, ((GridView) photos.findViewById(R.id.gridViewGalleryPhoto)).getAdapter().getCount());
	}

	@Test
	public void todaysTripCardOpensTodaysTrips() throws Exception {
		DashboardActivity dashboard = dashboard("parent1", "parent123");
		// Today's Trip starts the trip list directly, with no parameter screen.
		pickFromReports(dashboard, "Today's Trip");
		Intent next = waitForStart(dashboard);
		TripReportActivity trips = Robolectric.buildActivity(TripReportActivity.class, next).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) trips.findViewById(R.id.listViewExpandbleTrip)).getExpandableListAdapter();
		List<String> tags = new ArrayList<>();
		for (int i = 0; i < adapter.getGroupCount(); i++) tags.add(String.valueOf(adapter.getGroup(i)));
		// Today's list holds the morning trip and not the evening one.
		assertTrue(tags.toString(), tags.contains("Route 1 Morning") && !tags.contains("Route 1 Evening"));
	}

	@Test
	public void tripReportChecksTheSelectionAndTheRange() throws Exception {
		ReportParametersActivity params = reportOptions("schooladmin", "school123", "Trip History");

		// With nothing selected the screen refuses before checking dates.
		params.findViewById(R.id.showOnReportButton).performClick();
		assertEquals(AndroidAppUtil.getString(context, R.string.selectAnyParameter), alertShown(params));

		selectValue(params, R.id.vehicleSpinner, "KA01AB1234");
		// A from date 7 days back with the to date left unchanged gives a range the screen refuses
		// as too long.
		pickDate(params, R.id.fromDate, daysFromToday(-7));
		params.findViewById(R.id.showOnReportButton).performClick();
		assertEquals("Please select date range within 7 days.", alertShown(params));

		// A to date before the from date makes the range invalid.
		pickDate(params, R.id.toDate, daysFromToday(-9));
		params.findViewById(R.id.showOnReportButton).performClick();
		assertEquals("Please select valid date range", alertShown(params));

		// A valid 5-day range far back finds no trip: a toast and no next screen.
		pickDate(params, R.id.fromDate, daysFromToday(-20));
		pickDate(params, R.id.toDate, daysFromToday(-15));
		params.findViewById(R.id.showOnReportButton).performClick();
		waitFor(() -> "No trip available.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(params).peekNextStartedActivity() == null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy graphics shadows decode no file into an ImageView on SDK 35
	public void imageReportOpensTheGridAndTheViewerPagesThroughIt() throws Exception {
		ReportParametersActivity params = reportOptions("schooladmin", "school123", "Image Report");
		List<Long> times = new ArrayList<>();
		// Collects the times of carrier 1's images and sorts them newest first; the date picked is
		// the newest image's day.
		for (Map<String, String> image : server.records("image")) if ("1".equals(image.get("carrier"))) times.add(Long.parseLong(image.get("time")));
		times.sort(Collections.reverseOrder());
		selectValue(params, R.id.vehicleSpinner, "KA01AB1234");
		pickDate(params, R.id.fromDate, times.get(0));
		params.findViewById(R.id.showOnReportButton).performClick();
		Intent next = waitForStart(params);
		assertEquals(TripImageListActivity.class.getName(), next.getComponent().getClassName());

		TripImageListActivity grid = Robolectric.buildActivity(TripImageListActivity.class, next).setup().get();
		GridView cells = grid.findViewById(R.id.gridViewGalleryPhoto);
		assertEquals(2, cells.getAdapter().getCount());
		FileCache cache = new FileCache(context);
		String base = "http://127.0.0.1:" + server.getPort() + "/" + AndroidAppConstants.SERVER_CONTEXT + "/FileRendererServlet?facilityId=11&fileName=";
		// The grid saves the images in the file cache under their servlet URLs; the wait is for
		// both files to be non-empty.
		waitFor(() -> cache.getFile(base + "trip9001_1.png").length() > 0 && cache.getFile(base + "trip9001_2.png").length() > 0);

		// Clicking the first cell opens the viewer at the newest image.
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
		TripImageViewerActivity viewer = Robolectric.buildActivity(TripImageViewerActivity.class, shadowOf(grid).getNextStartedActivity())
				.setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.imageView1)).getDrawable());
		assertFalse("Image Not Present".equals(ShadowToast.getTextOfLatestToast()));
		// Times are shown on the 12-hour clock with an AM/PM marker, formatted in the US locale.
		SimpleDateFormat hhmm = new SimpleDateFormat("hh:mm aa", Locale.US);
		View previous = viewer.findViewById(R.id.previousButton), nextButton = viewer.findViewById(R.id.nextButton);
		assertEquals(hhmm.format(times.get(0)), text(viewer, R.id.icon_text));
		// At the first image there is no previous one.
		assertEquals(View.INVISIBLE, previous.getVisibility());

		nextButton.performClick();
		assertEquals(hhmm.format(times.get(1)), text(viewer, R.id.icon_text));
		// With two images the second is the last, so next is hidden.
		assertEquals(View.INVISIBLE, nextButton.getVisibility());
		assertEquals(View.VISIBLE, previous.getVisibility());

		previous.performClick();
		assertEquals(hhmm.format(times.get(0)), text(viewer, R.id.icon_text));
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, nextButton.getVisibility());
	}

	@Test
	public void imageReportOfAVehicleWithoutImagesOpensNoGrid() throws Exception {
		ReportParametersActivity params = reportOptions("officeadmin", "admin123", "Image Report");
		selectValue(params, R.id.vehicleSpinner, "KA05CD4321");
		pickDate(params, R.id.fromDate, System.currentTimeMillis());
		params.findViewById(R.id.showOnReportButton).performClick();
		assertEquals(TripImageListActivity.class.getName(), waitForStart(params).getComponent().getClassName());

		// Another vehicle, the same day, with no images: the first vehicle's are not shown for it.
		selectValue(params, R.id.vehicleSpinner, "KA05CD8765");
		params.findViewById(R.id.showOnReportButton).performClick();
		// The toast wording must match the app's text exactly.
		waitFor(() -> "image not present!!!!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(params).peekNextStartedActivity());
	}

	@Test
	public void locationReportDrawsTheDaysPointsOfTheVehicle() throws Exception {
		ReportParametersActivity params = reportOptions("schooladmin", "school123", "Location Report");
		selectValue(params, R.id.vehicleSpinner, "KA01AB1234");
		long yesterday = daysFromToday(-1);
		pickDate(params, R.id.fromDate, yesterday);
		params.findViewById(R.id.showOnReportButton).performClick();
		Intent next = waitForStart(params);
		assertEquals(LocationReportActivity.class.getName(), next.getComponent().getClassName());

		// Counts carrier 1's location records between 00:01 and 23:59 of yesterday, the number of
		// points the map line must have.
		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		from.setTimeInMillis(yesterday);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 1);
		to.setTimeInMillis(yesterday);
		to.set(Calendar.HOUR_OF_DAY, 23);
		to.set(Calendar.MINUTE, 59);
		int expected = 0;
		for (Map<String, String> loc : server.records("loc")) {
			long t = Long.parseLong(loc.get("time"));
			if ("1".equals(loc.get("carrier")) && t >= from.getTimeInMillis() && t <= to.getTimeInMillis()) expected++;
		}
		assertEquals(expected, mapLine(Robolectric.buildActivity(LocationReportActivity.class, next).setup().get()).getPoints().size());
	}

	@Test
	public void distanceReportShowsTheServersFigure() throws Exception {
		login("schooladmin", "school123");
		// Opened with the DISTANCE_REPORT report type extra rather than from the dashboard, where
		// Distance Report opens a web page instead.
		Intent intent = new Intent(context, ReportParametersActivity.class).putExtra("reportType", "DISTANCE_REPORT");
		ReportParametersActivity params = Robolectric.buildActivity(ReportParametersActivity.class, intent).setup().get();
		selectValue(params, R.id.vehicleSpinner, "KA01AB1234");
		pickDate(params, R.id.fromDate, daysFromToday(-1));
		params.findViewById(R.id.showOnReportButton).performClick();
		Intent next = waitForStart(params);
		assertEquals(DistanceReportActivity.class.getName(), next.getComponent().getClassName());

		Map<String, String> request = null;
		// Keeps the last recorded distance request, the one this screen's submit sent.
		for (Map<String, String> r : server.requests()) if ("a1013".equals(r.get("_action")) && "s1170".equals(r.get("_subAction"))) request = r;
		assertEquals("1", request.get("vehicleId"));
		// Replays the request and takes the first column's text up to its tilde: a column reading
		// 12.5~km yields 12.5.
		Matcher figure = Pattern.compile("<col name=\"[^\"]*\">([^<~]+)~").matcher(post(request));
		assertTrue(figure.find());
		DistanceReportActivity report = Robolectric.buildActivity(DistanceReportActivity.class, next).setup().get();
		// The screen must show the same figure the server sends.
		assertEquals(figure.group(1), text(report, R.id.tvDistance));
	}

	@Test
	public void reportPageOpensWithTheUsersCredentialsAndTheServerRefusesWrongOnes() throws Exception {
		DashboardActivity dashboard = dashboard("schooladmin", "school123");
		pickFromReports(dashboard, "Distance Report");
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("url");
		// The login id travels in the URL and the password stays out of it.
		assertTrue(url, url.contains("MEMBER_LGN_ID=schooladmin&") && !url.contains("MEMBER_PWD"));
		byte[] postData = next.getByteArrayExtra("postData");
		// The encrypted password is posted as the only form field, URL-encoded.
		assertEquals("MEMBER_PWD=" + URLEncoder.encode(AndroidAppUtil.getEncryptedPassword("school123"), "UTF-8"), new String(postData, StandardCharsets.UTF_8));

		// The page is posted with the password; Robolectric's WebView records loads (GETs) only.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// Posting the same body returns the report page.
		assertTrue(fetch(url, postData).contains("<h1>Distance Report</h1>"));

		// A wrong password, encrypted the same way, gets the server's refusal page without the
		// report.
		String refused = fetch(url, ("MEMBER_PWD=" + URLEncoder.encode(AndroidAppUtil.getEncryptedPassword("wrong1"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		assertTrue(refused, refused.contains("Invalid user name or password.") && !refused.contains("Distance Report"));
	}

	@Test
	public void vehicleUsageReportOpensTheServersPageForTheVehicleAndDates() throws Exception {
		DashboardActivity dashboard = dashboard("schooladmin", "school123");
		pickFromReports(dashboard, "Vehicle Usage Report");
		VehicleUsageParamActivity params = Robolectric.buildActivity(VehicleUsageParamActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		// The vehicle field is an autocomplete text view whose adapter arrives later.
		AutoCompleteTextView vehicle = params.findViewById(R.id.spinnerVehicles);
		waitFor(() -> vehicle.getAdapter() != null);
		// Showing the drop-down and idling the main looper make the popup list exist before an
		// entry is highlighted; performCompletion then commits the highlighted entry.
		vehicle.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < vehicle.getAdapter().getCount(); i++) if ("KA01AB1234".equals(vehicle.getAdapter().getItem(i))) vehicle.setListSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		vehicle.performCompletion();
		pickDate(params, R.id.tvStartTime, daysFromToday(-1));
		pickDate(params, R.id.tvEndTime, daysFromToday(0));
		// Calls the submit handler directly, with the start time field as the view.
		params.onClickSubmit(params.findViewById(R.id.tvStartTime));

		Intent next = shadowOf(params).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		SimpleDateFormat ddMMyyyy = new SimpleDateFormat("dd/MM/yyyy");
		String url = next.getStringExtra("url");
		// The vid parameter joins 1~11~1 and both dates in dd/MM/yyyy with tildes; the whole
		// ending is checked.
		assertTrue(url, url.endsWith("hmpg/default/VUR.jsp?vid=1~11~1~" + ddMMyyyy.format(daysFromToday(-1)) + "~" + ddMMyyyy.format(daysFromToday(0))));
		// Fetched with a plain GET, with no posted password.
		String html = fetch(url, null);
		assertTrue(html, html.contains("Vehicle KA01AB1234") && html.contains("<td>" + ddMMyyyy.format(daysFromToday(0)) + "</td>"));
	}

	// ------------------------------------------------------------------ helpers

	/** parent1's Trip History from yesterday to today, opened through the dashboard. */
	private TripReportActivity tripHistory() throws Exception {
		ReportParametersActivity params = reportOptions("parent1", "parent123", "Trip History");
		// Only the from date is set, one day back.
		pickDate(params, R.id.fromDate, daysFromToday(-1));
		params.findViewById(R.id.showOnReportButton).performClick();
		Intent next = waitForStart(params);
		assertEquals(TripReportActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TripReportActivity.class, next).setup().get();
	}

	/** Taps a trip's entry and returns the screen it opens. */
	private static Intent openEntry(TripReportActivity trips, String tag, String entry) {
		ExpandableListView list = trips.findViewById(R.id.listViewExpandbleTrip);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int group = -1, child = -1;
		// Matches the group by its exact tag and the child by its trimmed text; with several
		// matches the last one wins.
		for (int i = 0; i < adapter.getGroupCount(); i++) if (tag.equals(adapter.getGroup(i))) group = i;
		for (int i = 0; i < adapter.getChildrenCount(group); i++) if (entry.equals(String.valueOf(adapter.getChild(group, i)).trim())) child = i;
		// A child has a flat list position only while its group is expanded, so the group is
		// expanded first.
		list.expandGroup(group);
		// Clicks by flat position with no view; the list's child-click handling starts the entry's
		// screen.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return waitForStart(trips);
	}

	/** The route line the location report draws on its map. */
	private static Polyline mapLine(LocationReportActivity map) {
		SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		AtomicReference<List<Polyline>> lines = new AtomicReference<>();
		// The map reaches the callback once it is ready, and the callback stores its polylines for
		// the wait.
		fragment.getMapAsync(m -> lines.set(m.getPolylines()));
		waitFor(() -> lines.get() != null && !lines.get().isEmpty());
		// Returns the first line the map holds.
		return lines.get().get(0);
	}

	private DashboardActivity dashboard(String loginId, String password) throws Exception {
		login(loginId, password);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Clears any intents already started, so the next one read comes from the test's own pick.
		shadowOf(dashboard).clearNextStartedActivities();
		return dashboard;
	}

	private static void pickFromReports(DashboardActivity dashboard, String report) {
		// Opens the Reports dialog by passing the card id to the dashboard's handler.
		dashboard.handleCardClick(501);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		int index = -1;
		// contentEquals compares the label with each item's characters, whatever CharSequence type
		// the item has.
		for (int i = 0; i < items.length; i++) if (report.contentEquals(items[i])) index = i;
		assertTrue(report + " not offered", index >= 0);
		shadowOf(dialog).clickOnItem(index);
	}

	/** Logs in, opens the dashboard and picks the report from its Reports dialog. */
	private ReportParametersActivity reportOptions(String loginId, String password, String report) throws Exception {
		DashboardActivity dashboard = dashboard(loginId, password);
		pickFromReports(dashboard, report);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		return Robolectric.buildActivity(ReportParametersActivity.class, intent).setup().get();
	}

	private static long daysFromToday(int days) {
		Calendar day = Calendar.getInstance();
		// Keeps the current time of day; adding to DAY_OF_MONTH rolls across months, so -1 on the
		// 1st gives the last day of the previous month.
		day.add(Calendar.DAY_OF_MONTH, days);
		return day.getTimeInMillis();
	}

	/** Picks the date of the given time in the screen's date popup. */
	private static void pickDate(Activity activity, int field, long time) {
		activity.findViewById(field).performClick();
		View popup = null;
		// The date popup is a window of its own, so every root view is searched for a shown one
		// holding a date picker; the last found is used.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			if (root.findViewById(R.id.datePicker) != null && root.isShown()) popup = root;
		}
		assertNotNull("date popup", popup);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		((DatePicker) popup.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The Set button applies the picked date to the field.
		popup.findViewById(R.id.setButton).performClick();
	}

	private static void selectValue(Activity activity, int spinnerId, String value) {
		Spinner spinner = activity.findViewById(spinnerId);
		Adapter adapter = spinner.getAdapter();
		int index = -1;
		for (int i = 0; i < adapter.getCount(); i++) if (value.equals(adapter.getItem(i))) index = i;
		// A match at position 0 fails the assertion, as does no match at all.
		assertTrue(value + " not offered", index > 0);
		spinner.setSelection(index);
		// Idles the main looper so the spinner's selection listener runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert screen the activity opened last. */
	private static String alertShown(Activity activity) {
		Intent alert = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomAlertDialog.class.getName(), alert.getComponent().getClassName());
		return alert.getStringExtra("msg");
	}

	private static Intent waitForStart(Activity activity) {
		// Peeks so the wait leaves the intent in place, then takes it off the queue.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The page at url, with postData posted as a form when given, as the WebView sends it. */
	private static String fetch(String url, byte[] postData) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Without postData the request is a plain GET.
		if (postData != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(postData);
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Sends a recorded request to the stub server again and returns its reply. */
	private static String post(Map<String, String> request) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : request.entrySet()) {
			// Drops keys starting with an underscore, which travel in the URL's query, except
			// _appType, which goes in the body.
			if (e.getKey().startsWith("_") && !e.getKey().equals("_appType")) continue;
			// Each key and value is URL-encoded and joined with an ampersand in the map's
			// iteration order: vehicleId 1 and _appType A give vehicleId=1&_appType=A or the
			// reverse.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/" + AndroidAppConstants.SERVER_CONTEXT + "/AppRequestProcessor?_action=a1013&_subAction=s1170").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Returns the raw reply text for the caller to parse.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
