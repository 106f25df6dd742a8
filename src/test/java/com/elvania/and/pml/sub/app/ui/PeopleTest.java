/*
 * Drives the subscriber's screens through Robolectric against the shared stub server. Each test
 * logs in, opens a screen from the dashboard or builds it directly, fills fields and taps buttons,
 * then checks toasts, alert messages, started intents and the rows the server recorded. Screens
 * hand off by starting activities, so next, confirm and alertMessage read the shadow's queue of
 * started intents, and each takes off what it reads. Tests that change server data put it back in
 * a finally block through the app's own service classes, because other tests log in with the same
 * accounts and read the same records.
 */
package com.elvania.and.pml.sub.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvania.and.common.vo.SubscriptionData;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.CustomAlertDialog;
import com.elvania.and.pml.common.util.CustomConfirmationDialog;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.and.pml.sub.service.SubscriberPersonService;
import com.elvania.and.pml.sub.service.SubscriberUserService;
import com.elvania.pml.user.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The subscriber's own jobs: profile, password, absentees, attendance, routes, contacts and SMS,
 * each started from its dashboard card against the stub server.
 */
public class PeopleTest extends AppTestSupport {

	// ------------------------------------------------------------------ profile and password

	@Test
	public void profileEditIsSavedAndShownAgain() throws Exception {
		DashboardActivity dashboard = dashboard("fieldlead", "field123");
		DashboardTest.card(dashboard, "Settings").performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		// Picks My Profile by where its label sits among the dialog's items rather than by a fixed
		// position.
		shadowOf(settings).clickOnItem(Arrays.asList(shadowOf(settings).getItems()).indexOf("My Profile"));
		// The controller is kept, not just the activity, so the same profile screen can be paused
		// and resumed after the edit.
		ActivityController<SubscriberProfileActivity> profileCtl = next(dashboard, SubscriberProfileActivity.class);
		SubscriberProfileActivity profile = profileCtl.get();
		assertEquals("Sunil Joshi", text(profile, R.id.name));

		click(profile, "EDIT PROFILE");
		UpdateProfileActivity edit = next(profile, UpdateProfileActivity.class).get();
		// The edit form starts filled from the stored profile, with the first name alone in its
		// own field.
		assertEquals("Sunil", ((EditText) edit.findViewById(R.id.etFName)).getText().toString());
		try {
			setText(edit, R.id.etFName, "Sunil K");
			setText(edit, R.id.etPhone, "9800000055");
			setText(edit, R.id.etEmgPhone, "9811100055");
			click(edit, "Submit");
			// Waits for the form to close itself before reading the toast and the server record
			// that the save wrote.
			waitFor(edit::isFinishing);
			assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast());
			Map<String, String> user = serverUser("fieldlead");
			assertEquals("Sunil K", user.get("fname"));
			assertEquals("9800000055", user.get("phone"));

			// Pausing and resuming the kept profile screen makes it show the profile again; the
			// name line joins the edited first name with the unchanged last name.
			profileCtl.pause().resume();
			assertEquals("Sunil K Joshi", text(profile, R.id.name));
			assertEquals("9800000055", text(profile, R.id.contact));
			assertEquals("9811100055", text(profile, R.id.emgContact));
		} finally {
			// Puts back the first name, last name and both phones whatever the assertions did,
			// because other tests log in as this user and expect the original first name.
			new SubscriberPersonService(context).processUpdateProfile("Sunil", "Joshi", "9800000005", "9811100005");
		}
	}

	@Test
	public void profileEditRefusesBlankFields() throws Exception {
		// Builds the edit form directly after login, without the dashboard; only its checks are
		// exercised here.
		login("fieldlead", "field123");
		UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
		// A first name of spaces only is refused as blank.
		setText(edit, R.id.etFName, "  ");
		click(edit, "Submit");
		assertEquals("First name can not be blank.", ShadowToast.getTextOfLatestToast());
		// Restores a first name so the next submit gets past it and stops at the empty phone.
		setText(edit, R.id.etFName, "Sunil");
		setText(edit, R.id.etPhone, "");
		click(edit, "Submit");
		assertEquals("Phone number can not be blank.", ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the form or reaches the server.
		assertFalse(edit.isFinishing());
		assertEquals("Sunil", serverUser("fieldlead").get("fname"));
	}

	@Test
	public void passwordChangeIsAccepted() throws Exception {
		login("fieldlead", "field123");
		SubscriberProfileActivity profile = Robolectric.buildActivity(SubscriberProfileActivity.class).setup().get();
		click(profile, "Change Password");
		// Change Password on the profile screen starts the password screen, which is built from
		// that intent.
		ChangePasswordActivity change = next(profile, ChangePasswordActivity.class).get();
		try {
			setText(change, R.id.oldPassword, "field123");
			setText(change, R.id.newPassword, "field456");
			click(change, "Submit");
			waitFor(change::isFinishing);
			assertEquals(context.getString(R.string.passChangeSuccessful), ShadowToast.getTextOfLatestToast());
			assertEquals("field456", serverUser("fieldlead").get("password"));
			// The cached subscriber config is updated as well as the server; its password is
			// stored encrypted and must decrypt to the new value.
			assertEquals("field456", AndroidAppUtil.getDecryptPassword(PMLAppCache.getSubscriberConfig(context).getAppPassword()));
		} finally {
			// Sets the server password back for the logged-in user id so logins with the old
			// password in other tests still work.
			new SubscriberUserService(context).changeUserPassword(PMLAppCache.getSubscriberConfig(context).getUserId(), "field123");
		}
	}

	@Test
	public void passwordChangeRefusesWrongOldSameOrSpacedPassword() throws Exception {
		login("fieldlead", "field123");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Each row holds the old password typed, the new one and the alert expected: a wrong old
		// password, a new one equal to the old apart from letter case, one with a space, and an
		// empty one.
		String[][] cases = {
				{"wrong1", "field456", context.getString(R.string.oldPwdNotMatchMsg)},
				{"field123", "FIELD123", context.getString(R.string.passwordNew)},
				{"field123", "new pass", context.getString(R.string.passwordNotSpace)},
				{"field123", "", context.getString(R.string.refFieldNotBlank)}};
		for (String[] c : cases) {
			setText(change, R.id.oldPassword, c[0]);
			setText(change, R.id.newPassword, c[1]);
			click(change, "Submit");
			// Each refused submit opens one alert screen, and alertMessage takes that start off
			// the queue, so the next round reads its own alert.
			assertEquals(c[2], alertMessage(change));
		}
		assertFalse(change.isFinishing());
		// After all four refusals the server still holds the original password.
		assertEquals("field123", serverUser("fieldlead").get("password"));
	}

	@Test
	public void myProfileListsTheChildrenAndAChildsProfileIsSaved() throws Exception {
		login("parent1", "parent123");
		ActivityController<SubscriberProfileActivity> profileCtl = Robolectric.buildActivity(SubscriberProfileActivity.class).setup();
		SubscriberProfileActivity profile = profileCtl.get();
		ListView children = profile.findViewById(R.id.childrenListView);
		// The children list is filled after the data arrives, so the test waits for its adapter
		// before counting rows.
		waitFor(() -> children.getAdapter() != null);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutStudent).getVisibility());
		assertEquals(2, children.getAdapter().getCount());
		assertEquals("Class 5-B", ((TextView) row(children, "Aarav").findViewById(R.id.tvClass)).getText().toString());
		// row matches by substring, so this finds the first row whose text contains the given
		// name.
		View diya = row(children, "Diya");
		assertEquals("Class 3-A", ((TextView) diya.findViewById(R.id.tvClass)).getText().toString());

		// The edit icon of the row the adapter builds carries the click listener, so clicking it
		// on this detached row still opens the child's profile form.
		diya.findViewById(R.id.imgViewEdit).performClick();
		PersonExtProfileActivity child = next(profile, PersonExtProfileActivity.class).get();
		// The division spinner is preset to the child's current class.
		assertEquals("Class 3-A", ((Spinner) child.findViewById(R.id.divisionSpinner)).getSelectedItem());
		try {
			setText(child, R.id.etFName, "Diya S");
			select(child.findViewById(R.id.divisionSpinner), "Class 7-A");
			click(child, "Submit");
			waitFor(child::isFinishing);
			assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast());
			// The member record stores the division as an id, so the class picked shows up as 3
			// rather than as its label.
			Map<String, String> member = member("1002");
			assertEquals("Diya S", member.get("name"));
			assertEquals("3", member.get("division"));

			// Resuming the profile again reloads the children; the renamed child is found by the
			// new name.
			profileCtl.pause().resume();
			View edited = row(children, "Diya S");
			assertEquals("Class 7-A", ((TextView) edited.findViewById(R.id.tvClass)).getText().toString());
		} finally {
			// Restores the child's name and division id 1 through the service.
			new SubscriberPersonService(context).processPersonExtnProfile(1002, "Diya Sharma", 1);
		}
	}

	@Test
	public void childrenListShowsTheirPickupAndDropRoutes() throws Exception {
		DashboardActivity dashboard = dashboard("parent1", "parent123");
		// Opens the children list by passing the card id straight to the dashboard's handler, not
		// by clicking a card view.
		dashboard.handleCardClick(7);
		PersonExtListActivity list = next(dashboard, PersonExtListActivity.class).get();
		ListView children = list.findViewById(R.id.studentAbsentListView);
		// The route text arrives after the rows, so the wait is for any row that shows a pickup
		// route.
		waitFor(() -> rowOrNull(children, "Pickup") != null);
		View aarav = row(children, "Aarav");
		assertEquals("Class 5-B", ((TextView) aarav.findViewById(R.id.tvClass)).getText().toString());
		// A child with both trips gets a pickup block and a drop block separated by a blank line;
		// one with only a pickup route gets that block alone.
		assertEquals("Pickup\nRoute 1 Morning\n\nDrop\nRoute 1 Evening", ((TextView) aarav.findViewById(R.id.tvRouteName)).getText().toString());
		assertEquals("Pickup\nRoute 2 Morning", ((TextView) row(children, "Diya").findViewById(R.id.tvRouteName)).getText().toString());
	}

	@Test
	public void readOnlySubscriberChangesOnlyThePhoneNumbers() throws Exception {
		login("readparent", "read123");
		SubscriberProfileActivity profile = Robolectric.buildActivity(SubscriberProfileActivity.class).setup().get();
		click(profile, "EDIT PROFILE");
		// For this login, EDIT PROFILE opens the phone-change screen rather than the full profile
		// form, and the form starts with the stored phone.
		ChangePhoneActivity change = next(profile, ChangePhoneActivity.class).get();
		assertEquals("9800000008", text(change, R.id.newPhone));
		// Rows are phone, emergency phone and expected alert: both empty, a phone too short, and
		// an emergency number one digit too long.
		String[][] cases = {
				{"", "", "Please enter phone and emergency number."},
				{"98000", "9811100088", context.getString(R.string.phoneNumValidation)},
				{"9800000088", "98111000881", context.getString(R.string.emmergencyNumValidation)}};
		for (String[] c : cases) {
			setText(change, R.id.newPhone, c[0]);
			setText(change, R.id.newPhoneEmergency, c[1]);
			click(change, "Submit");
			assertEquals(c[2], alertMessage(change));
		}
		// None of the refused cases reached the server.
		assertEquals("9800000008", serverUser("readparent").get("phone"));

		setText(change, R.id.newPhone, "9800000088");
		// An empty emergency number is accepted on its own; the server keeps the old emergency
		// number, as the assertions below show.
		setText(change, R.id.newPhoneEmergency, "");
		click(change, "Submit");
		waitFor(change::isFinishing);
		assertEquals("Phone number updated successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("9800000088", serverUser("readparent").get("phone"));
		assertEquals("9811100008", serverUser("readparent").get("emgPhone"));
		// The new phone also lands in the cached subscriber config.
		assertEquals("9800000088", PMLAppCache.getSubscriberConfig(context).getSubscriberPersonPhone());
	}

	// ------------------------------------------------------------------ absentees

	@Test
	public void absenteeMarkedListedAndRemoved() throws Exception {
		DashboardActivity dashboard = dashboard("parent1", "parent123");
		DashboardTest.card(dashboard, "Mark Absentee").performClick();
		MarkAbsenteeActivity mark = next(dashboard, MarkAbsenteeActivity.class).get();
		ListView children = mark.findViewById(R.id.studentAbsentListView);
		// Ticks the first child's checkbox in a row the adapter builds; the child read from
		// personDataList at index 0 is taken as the one ticked.
		children.getAdapter().getView(0, null, children).findViewById(R.id.studentSelectCheckBox).performClick();
		int childId = mark.personDataList.get(0).getPersonExtnId();
		String childName = mark.personDataList.get(0).getPersonDisp();
		click(mark, "Absent");
		// Absent asks for confirmation first, and confirm answers it with OK so the marking goes
		// on.
		confirm(mark);
		waitFor(mark::isFinishing);
		assertEquals("Absentee marked successfully.", ShadowToast.getTextOfLatestToast());
		// The absence is filed under the parent's person id, with the child as the member and
		// ABSENT as the event.
		List<Map<String, String>> marked = absences("101");
		assertEquals(1, marked.size());
		assertEquals(String.valueOf(childId), marked.get(0).get("member"));
		assertEquals("ABSENT", marked.get(0).get("event"));

		// A fresh screen asks the server for absentees, so it lists the one just marked.
		MarkAbsenteeActivity list = Robolectric.buildActivity(MarkAbsenteeActivity.class).setup().get();
		click(list, "Get Absentees");
		waitFor(() -> list.findViewById(R.id.absenteeListLayout).getVisibility() == View.VISIBLE);
		ListView absentees = list.findViewById(R.id.absenteeListView);
		assertEquals(1, absentees.getAdapter().getCount());
		View row = absentees.getAdapter().getView(0, null, absentees);
		// Only the end of the detail line is checked: the status and the child's name, each
		// preceded by two tabs.
		assertTrue(((TextView) row.findViewById(R.id.textViewDetail)).getText().toString().endsWith("\t\tAbsent\t\t" + childName));

		row.findViewById(R.id.imgViewDelete).performClick();
		// Deleting asks for confirmation; after OK the list empties once the server has answered.
		confirm(list);
		waitFor(() -> absentees.getAdapter().getCount() == 0);
		assertTrue(absences("101").isEmpty());
	}

	@Test
	public void absenteeNeedsAChildAndAtMostSevenDays() throws Exception {
		DashboardActivity dashboard = dashboard("parent1", "parent123");
		DashboardTest.card(dashboard, "Mark Absentee").performClick();
		MarkAbsenteeActivity mark = next(dashboard, MarkAbsenteeActivity.class).get();
		// With no child ticked, Absent stops at a toast and asks for no confirmation.
		click(mark, "Absent");
		assertEquals("Select atleast one child", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mark).getNextStartedActivityForResult());

		ListView children = mark.findViewById(R.id.studentAbsentListView);
		children.getAdapter().getView(0, null, children).findViewById(R.id.studentSelectCheckBox).performClick();
		// The plus button opens the date range; the to date is then set through the activity's
		// date popup.
		click(mark, "+");
		mark.findViewById(R.id.toDateEditText).performClick();
		Calendar to = Calendar.getInstance();
		// Eight days ahead is one day past the limit: if today is the 10th, the to date becomes
		// the 18th.
		to.add(Calendar.DATE, 8);
		((DatePicker) mark.dateSelectionPopupLayout.findViewById(R.id.datePicker))
				.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DATE));
		mark.dateSelectionPopupLayout.findViewById(R.id.setButton).performClick();
		click(mark, "Absent");
		// The confirmation comes before the range check, so the test confirms before reading the
		// alert.
		confirm(mark);
		assertEquals("You can not mark absentee for more than 7 days at a time. Please select date range within 7 days.",
				alertMessage(mark));
		assertFalse(mark.isFinishing());
		assertTrue(absences("101").isEmpty());
	}

	// ------------------------------------------------------------------ attendance and OTP

	@Test
	public void attendanceSummaryShowsTheReporteeCounts() throws Exception {
		DashboardActivity dashboard = dashboard("employee1", "office123");
		DashboardTest.card(dashboard, "Reportees Availability").performClick();
		AttendanceSummaryActivity summary = next(dashboard, AttendanceSummaryActivity.class).get();
		// Waits for the holder of the counts to become visible before reading them.
		waitFor(() -> summary.findViewById(R.id.holderView).getVisibility() == View.VISIBLE);
		// Three reportees: one marked absent, the others present or not shown up yet today.
		assertEquals("3", text(summary, R.id.tvPlannedCount));
		assertEquals("1", text(summary, R.id.tvAbsMarkCount));
		int present = Integer.parseInt(text(summary, R.id.tvAttendanceCount));
		// Present and no-show share the two reportees not marked absent, so only their sum is
		// fixed.
		assertEquals(2, present + Integer.parseInt(text(summary, R.id.tvNoShowCount)));
		// Availability is present times 100 over the 3 planned, in integer division: 2 present
		// gives 66, 1 gives 33.
		assertEquals(String.valueOf(100 * present / 3), text(summary, R.id.tvAvailabilityPer));
	}

	@Test
	public void markAttendanceSendsTheNearestRoute() throws Exception {
		DashboardActivity dashboard = dashboard("employee1", "office123");
		// Counting attendance records first makes the record this tap adds the one at index
		// before.
		int before = server.records("attendance").size();
		DashboardTest.card(dashboard, "Mark Attendance").performClick();
		// Mark Attendance asks for confirmation on the dashboard itself.
		confirm(dashboard);
		// Waits until the server holds a new record and the success toast has been shown.
		waitFor(() -> server.records("attendance").size() > before && "Attendance marked successfully.".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = server.records("attendance").get(before);
		assertEquals("201", sent.get("person"));
		// The sent route may be either of two ids; on failure the message shows the one sent.
		assertTrue(sent.get("route"), Arrays.asList("4", "5").contains(sent.get("route")));
	}

	@Test
	public void showOtpCardShowsTheAuthCode() throws Exception {
		DashboardActivity dashboard = dashboard("employee1", "office123");
		// Codes are made for person 201 with the account's encrypted password and with another
		// password, both before and after the tap.
		String secret = AndroidAppUtil.getEncryptedPassword("office123"), other = AndroidAppUtil.getEncryptedPassword("other1");
		String before = AndroidAppUtil.getAuthCode(201, secret), otherBefore = AndroidAppUtil.getAuthCode(201, other);
		DashboardTest.card(dashboard, "Show OTP").performClick();
		String after = AndroidAppUtil.getAuthCode(201, secret), otherAfter = AndroidAppUtil.getAuthCode(201, other);
		// The card opens a message screen for a result, and its msg extra carries the code.
		String msg = shadowOf(dashboard).getNextStartedActivityForResult().intent.getStringExtra("msg");
		// Accepting the code from either side of the tap covers the code changing with time while
		// the tap runs.
		assertTrue(msg, msg.equals(before + " is OTP for your attendance mark. Share it to driver.")
				|| msg.equals(after + " is OTP for your attendance mark. Share it to driver."));
		// The person id and the time alone don't give the code: it is keyed with the account's password.
		assertFalse(msg, msg.startsWith(otherBefore + " ") || msg.startsWith(otherAfter + " "));
	}

	// ------------------------------------------------------------------ routes, contacts, SMS

	@Test
	public void subscriptionChangedIsShownInTheList() throws Exception {
		DashboardActivity dashboard = dashboard("parent1", "parent123");
		DashboardTest.card(dashboard, "Routes").performClick();
		SubscriptionListActivity list = next(dashboard, SubscriptionListActivity.class).get();
		ListView rows = list.findViewById(R.id.scheduleListView);
		// The list's adapter field is set once the subscriptions are loaded.
		waitFor(() -> list.adapter != null);
		View domlur = row(rows, "Location: Domlur");
		try {
			domlur.findViewById(R.id.imgViewEdit).performClick();
			// The edit icon starts the update screen for a result; it is built from that same
			// intent so it gets the subscription's extras.
			ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
			assertEquals(UpdateSubscriptionActivity.class.getName(), started.intent.getComponent().getClassName());
			UpdateSubscriptionActivity update = Robolectric.buildActivity(UpdateSubscriptionActivity.class, started.intent).setup().get();
			select(update.findViewById(R.id.spinnerRoute), "Route 2 Morning");
			// The update button turns enabled after the route's stops load, and only then is the
			// stop picked.
			waitFor(() -> update.findViewById(R.id.btnUpdateSubscription).isEnabled());
			select(update.findViewById(R.id.spinnerPoint), "Indiranagar 100ft Road");
			update.findViewById(R.id.btnUpdateSubscription).performClick();
			waitFor(update::isFinishing);
			assertEquals("Subscription Updated Successfully.", ShadowToast.getTextOfLatestToast());
			// The server now records stop 31 for the subscription edited.
			assertEquals("31", subscription("5003").get("stop"));

			// Hands the update screen's result back to the list as if it had returned, which makes
			// the list reload without the old location.
			shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
			waitFor(() -> rowOrNull(rows, "Location: Indiranagar 100ft Road") != null);
			assertNull(rowOrNull(rows, "Location: Domlur"));
		} finally {
			// Reads the subscription back and resets it to route 3 and stop 32; when the read
			// gives null nothing is reset.
			SubscriptionData original = new SubscriberUserService(context).getSubscriptionData(5003);
			if (original != null) {
				original.setRouteId(3);
				original.setRoutePointId(32);
				new SubscriberUserService(context).updateSubscription(original);
			}
		}
	}

	@Test
	public void routesRefreshFromTheServerAndARouteOpensAsAMapLink() throws Exception {
		DashboardActivity dashboard = dashboard("parent1", "parent123");
		DashboardTest.card(dashboard, "Routes").performClick();
		SubscriptionListActivity list = next(dashboard, SubscriptionListActivity.class).get();
		ListView rows = list.findViewById(R.id.scheduleListView);
		waitFor(() -> list.adapter != null);
		// Keeps the first adapter and the count of list requests, so the refresh shows as a new
		// adapter object and exactly one more request.
		SubscriptionListActivity.SubscriptionListAdapter first = list.adapter;
		long asked = calls("a1019", "s1374");
		click(list, "Refresh");
		waitFor(() -> list.adapter != first);
		assertEquals(asked + 1, calls("a1019", "s1374"));

		// Tapping a trip name opens a map link built from its stops; the intent may be started
		// after the tap returns, so the test waits for it.
		row(rows, "Location: Church Street").findViewById(R.id.tripName).performClick();
		Intent[] map = new Intent[1];
		waitFor(() -> (map[0] = shadowOf(list).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, map[0].getAction());
		// The directions path lists the stop coordinates in order, each as latitude,longitude.
		assertEquals("https://www.google.co.in/maps/dir/12.9756,77.6066/12.9745,77.6055/12.965,77.599/12.9716,77.5946", map[0].getDataString());
	}

	@Test
	public void availabilityDetailReportOpensWithTheUsersCredentials() throws Exception {
		DashboardActivity dashboard = dashboard("employee1", "office123");
		DashboardTest.card(dashboard, "Reportees Availability").performClick();
		AttendanceSummaryActivity summary = next(dashboard, AttendanceSummaryActivity.class).get();
		click(summary, "Detail Report");
		Intent next = shadowOf(summary).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Availability Report", next.getStringExtra("header"));
		String url = next.getStringExtra("url");
		// The login id travels in the URL's query while the password is kept out of it.
		assertTrue(url, url.contains("_action=a1027&_subAction=s1501") && url.contains("MEMBER_LGN_ID=employee1&") && !url.contains("MEMBER_PWD"));
		byte[] postData = next.getByteArrayExtra("postData");
		// The password goes as the POST body: the single form field with the encrypted password,
		// URL-encoded.
		assertEquals("MEMBER_PWD=" + URLEncoder.encode(AndroidAppUtil.getEncryptedPassword("office123"), "UTF-8"), new String(postData, StandardCharsets.UTF_8));

		// The WebView screen is built from the same intent; the page itself is fetched with post,
		// sending the body as the WebView would.
		Robolectric.buildActivity(WebViewActivity.class, next).setup();
		String html = post(url, postData);
		assertTrue(html, html.contains("<h1>Availability Report</h1>") && html.contains("Kiran Patel"));
	}

	@Test
	public void contactsListThePhoneCodeValuesAndDial() throws Exception {
		DashboardActivity dashboard = dashboard("parent1", "parent123");
		DashboardTest.card(dashboard, "Make a Call").performClick();
		ContactListActivity contacts = next(dashboard, ContactListActivity.class).get();
		ListView list = contacts.findViewById(R.id.contactListView);
		List<String> names = new ArrayList<>();
		// Reads each contact's name from rows the adapter builds; the names are sorted before
		// comparing, so the adapter's order does not matter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contactName)).getText().toString());
		}
		names.sort(null);
		assertEquals(Arrays.asList("Attendant in Route 1", "Transport Desk"), names);

		// Tapping a contact starts the dialer with its number; ACTION_DIAL opens the dialer
		// without placing the call.
		row(list, "Attendant in Route 1").performClick();
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9833333333", dial.getDataString());
	}

	@Test
	public void smsIsSentToARoute() throws Exception {
		DashboardActivity dashboard = dashboard("officeadmin", "admin123");
		DashboardTest.card(dashboard, "Send SMS").performClick();
		SendSMSActivity sms = next(dashboard, SendSMSActivity.class).get();
		Spinner routes = sms.findViewById(R.id.spinnerRoute);
		waitFor(() -> routes.getAdapter() != null);
		select(routes, "Shift B Pickup");
		setText(sms, R.id.etSmsMessage, "Cab 4 is running 10 minutes late.");
		// The send button is found by its label from the string resource, matched
		// case-insensitively by click.
		click(sms, context.getString(R.string.lblSendSms));
		waitFor(sms::isFinishing);
		assertEquals("SMS request has been sent.", ShadowToast.getTextOfLatestToast());
		// Keeps only SMS records for route 6, and the last of them is checked for the message text
		// and the sender's person id.
		List<Map<String, String>> sent = server.records("message").stream()
				.filter(m -> "SMS".equals(m.get("kind")) && "6".equals(m.get("route"))).collect(Collectors.toList());
		assertEquals("Cab 4 is running 10 minutes late.", sent.get(sent.size() - 1).get("text"));
		assertEquals("301", sent.get(sent.size() - 1).get("person"));
	}

	// ------------------------------------------------------------------ helpers

	private DashboardActivity dashboard(String loginId, String password) throws Exception {
		// Logs in through the shared support so the dashboard built next reads that user's
		// session.
		login(loginId, password);
		return Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	/** Waits for the screen that this one starts, checks it and builds it with the intent it was started with. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// A one-slot array lets the lambda store the match, since a local it captures must be
		// effectively final.
		Intent[] started = new Intent[1];
		waitFor(() -> {
			// Drains started intents until one names the wanted class; others started before it
			// are dropped, and the loop stops at the match.
			for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && started[0] == null; i = shadowOf(from).getNextStartedActivity()) {
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					started[0] = i;
				}
			}
			return started[0] != null;
		});
		// Clears what remains so later reads of the queue start after this screen.
		shadowOf(from).clearNextStartedActivities();
		// Builds the new screen from the intent that started it, so its extras reach it.
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** Answers the confirmation dialog that the activity started for a result with OK. */
	private static void confirm(Activity activity) {
		// The app asks for confirmation by starting CustomConfirmationDialog for a result.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no confirmation asked", asked);
		assertEquals(CustomConfirmationDialog.class.getName(), asked.intent.getComponent().getClassName());
		// The queue is cleared before answering, so anything the OK starts is read fresh.
		shadowOf(activity).clearNextStartedActivities();
		// Feeds RESULT_OK with an empty intent back to the activity, as the dialog's OK would.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
	}

	private static String alertMessage(Activity activity) {
		// An alert is a started CustomAlertDialog screen whose msg extra is the message; each call
		// takes one start off the queue.
		Intent alert = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no alert shown", alert);
		assertEquals(CustomAlertDialog.class.getName(), alert.getComponent().getClassName());
		return alert.getStringExtra("msg");
	}

	private static void click(Activity activity, String buttonText) {
		// Searches the whole window from the decor view, so buttons inside nested layouts are
		// found.
		View button = findButton(activity.getWindow().getDecorView(), buttonText);
		assertNotNull("no button " + buttonText, button);
		button.performClick();
	}

	private static View findButton(View view, String text) {
		// The match ignores case, so EDIT PROFILE finds the button whatever case its label has;
		// depth-first order returns the first match.
		if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View row(ListView list, String text) {
		View row = rowOrNull(list, text);
		assertNotNull("no row with " + text, row);
		return row;
	}

	/** The list row (as its adapter builds it) whose text contains the given text. */
	private static View rowOrNull(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row anew with no view to reuse, so the view returned is not the one on
			// screen but carries the same texts and listeners.
			View row = list.getAdapter().getView(i, null, list);
			if (containsText(row, text)) {
				return row;
			}
		}
		return null;
	}

	private static boolean containsText(View view, String text) {
		// Substring match: a search for a first name also finds a row showing that name followed
		// by more text.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (containsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void select(Spinner spinner, String item) {
		// Waits for the adapter, then matches items with equals, so items must be the exact
		// strings given.
		waitFor(() -> spinner.getAdapter() != null);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (item.equals(spinner.getAdapter().getItem(i))) {
				spinner.setSelection(i);
				// The selection may take effect later, so the wait is for the selected item to
				// become the one asked for.
				waitFor(() -> item.equals(spinner.getSelectedItem()));
				return;
			}
		}
		// Reached only when no item matches.
		fail("no item " + item);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setText(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static Map<String, String> serverUser(String login) {
		// Throws NoSuchElementException when no user has that login.
		return server.records("user").stream().filter(u -> login.equals(u.get("login"))).findFirst().get();
	}

	private static Map<String, String> subscription(String id) {
		return server.records("subscription").stream().filter(s -> id.equals(s.get("id"))).findFirst().get();
	}

	private static Map<String, String> member(String id) {
		return server.records("member").stream().filter(m -> id.equals(m.get("id"))).findFirst().get();
	}

	private static long calls(String action, String subAction) {
		// Counts every recorded request with the given action and sub-action pair, whatever its
		// other fields.
		return server.requests().stream().filter(r -> action.equals(r.get("_action")) && subAction.equals(r.get("_subAction"))).count();
	}

	/** The page at url with postData posted as a form, as the WebView sends it. */
	private static String post(String url, byte[] postData) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		// The content type makes the server read the body as form fields.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(postData);
		// getInputStream throws for an error status, so a refused post fails the test.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static List<Map<String, String>> absences(String person) {
		// Absences are filed under the person id given, here the parent's.
		return server.records("absence").stream().filter(a -> person.equals(a.get("person"))).collect(Collectors.toList());
	}
}
