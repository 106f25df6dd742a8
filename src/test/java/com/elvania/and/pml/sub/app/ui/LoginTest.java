/*
 * Drives the login activity under Robolectric through password login, OTP login and the
 * forgot-password screen. It checks toasts, view visibility, the cached subscriber config and the
 * calls the server recorded. Each test builds a fresh UserActivity with launch, fills fields with
 * type, clicks buttons, then waits on a condition because the app answers asynchronously. A test
 * notes the server's request count before acting, so calls() can list only the action/subAction
 * pairs sent afterwards. started() consumes the activity's queue of started intents until it finds
 * the wanted class, so each call changes what later lookups can see.
 */
package com.elvania.and.pml.sub.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvania.and.pml.common.util.CustomAlertDialog;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.common.util.SharedPreferenceUtil;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.pml.user.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The login screen: password login, OTP login and forgot password, against the stub server. */
public class LoginTest extends AppTestSupport {

	@Test
	public void passwordLoginReachesDashboardWithTheProfilesCards() {
		UserActivity activity = launch();
		// The count taken after launch marks where this login's own requests begin, so requests
		// made while launching are left out of the list checked below.
		int before = server.requests().size();
		type(activity, R.id.etLoginId, "parent1");
		type(activity, R.id.etPassword, "parent123");
		activity.findViewById(R.id.btnLogin).performClick();
		// The login activity finishes once login succeeds, so isFinishing is the signal that the
		// asynchronous login is done.
		waitFor(activity::isFinishing);

		assertEquals("parent1", PMLAppCache.getSubscriberConfig(context).getAppLoginId());
		List<String> calls = calls(before);
		// containsAll checks presence only, not order or that nothing else was called; the full
		// list is the failure message so every call made is visible.
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("a1002/s1147", "a1002/s1001", "a1002/s1124", "a1019/s1374")));

		// The dashboard is built from the intent the login activity started, so it receives
		// whatever extras login passed to it.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, started(activity, DashboardActivity.class)).setup().get();
		assertEquals("Green Valley Campus", text(dashboard, R.id.facName));
		assertEquals("Priya Sharma", text(dashboard, R.id.subName));
		assertEquals("v1.0", text(dashboard, R.id.textViewVersion));
		// A school parent (subscriber, not admin, detail view) with tracking, notifications, feedback and fees.
		assertEquals(Arrays.asList("Live Tracking", "Notifications", "Routes", "Mark Absentee", "Reports", "Feedback",
				"Transport Fees", "Raise Ticket", "Make a Call", "Settings"), DashboardTest.cardTitles(dashboard));
		DashboardTest.waitForFirstSync(before);
	}

	@Test
	public void passwordLoginRefusesBlankFieldsAWrongPasswordAndANonSubscriber() {
		UserActivity activity = launch();
		int before = server.requests().size();
		type(activity, R.id.etLoginId, "parent1");
		// Only the login id is filled, so the click must stop at the blank-field check without
		// sending the a1002/s1147 call.
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast());
		assertFalse(calls(before).contains("a1002/s1147"));

		type(activity, R.id.etPassword, "wrong-password");
		activity.findViewById(R.id.btnLogin).performClick();
		// Toast counts add up across the test: the blank-field toast was the first, so a count of
		// 2 means the wrong-password answer has arrived.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFrame).getVisibility());
		// A failed login leaves the form frame visible and the details frame gone.
		assertEquals(View.GONE, activity.findViewById(R.id.loginDetailsFrame).getVisibility());

		type(activity, R.id.etLoginId, "driver1");
		type(activity, R.id.etPassword, "driver123");
		activity.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		// A valid account of another kind is refused with a carrier hint, and the subscriber must
		// stay logged out.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("To login as Carrier"));
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFrame).getVisibility());
		assertFalse(PMLAppCache.isSubscriberLoggedIn(context));
	}

	@Test
	public void otpLoginRefusesAnUnknownPhoneAndAWrongCodeThenLogsInWithTheRightOne() {
		UserActivity activity = launch();
		activity.findViewById(R.id.btnOtpLogin).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutGenerateOtp).getVisibility());

		type(activity, R.id.etPhoneNumber, "9899999999");
		activity.findViewById(R.id.btnGenerateOtp).performClick();
		// This test's first toast is the unregistered-number refusal, and the OTP entry layout
		// must stay hidden after it.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("This phone number is not registered.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutOtpNumber).getVisibility());

		type(activity, R.id.etPhoneNumber, "9800000001");
		activity.findViewById(R.id.btnGenerateOtp).performClick();
		waitFor(() -> activity.findViewById(R.id.layoutOtpNumber).getVisibility() == View.VISIBLE);
		// otpRequestCount lives in shared preferences and counts send requests: 1 after the first
		// send, 2 after the resend.
		assertEquals(1, SharedPreferenceUtil.getLong(context, "otpRequestCount"));
		// The code is read from the server's message records, not from the screen.
		String otp = lastOtpSentTo("9800000001");

		activity.findViewById(R.id.btnResendOtp).performClick();
		waitFor(() -> "OTP has been sent again.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, SharedPreferenceUtil.getLong(context, "otpRequestCount"));
		// The resend carries the same code, so the latest OTP message to this phone still equals
		// the first.
		assertEquals(otp, lastOtpSentTo("9800000001"));

		// The wrong code can never match the real one: 4321 when the real code is 1234, otherwise
		// 1234.
		type(activity, R.id.etOtp, otp.equals("1234") ? "4321" : "1234");
		activity.findViewById(R.id.btnVerifyOtp).performClick();
		// No wait is needed here: the refusal toast is already showing right after the click.
		assertEquals("Invalid OTP. Please enter the OTP sent to your phone.", ShadowToast.getTextOfLatestToast());
		assertFalse(PMLAppCache.isSubscriberLoggedIn(context));

		type(activity, R.id.etOtp, otp);
		activity.findViewById(R.id.btnVerifyOtp).performClick();
		waitFor(activity::isFinishing);
		assertNotNull(started(activity, DashboardActivity.class));
		assertEquals("Priya", PMLAppCache.getSubscriberConfig(context).getSubscriberPersonFName());
	}

	@Test
	public void forgotPasswordSendsToAKnownNumberAndRefusesAnUnknownOne() {
		UserActivity login = launch();
		login.findViewById(R.id.btnForgotPassword).performClick();
		ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class,
				started(login, ForgotPasswordActivity.class)).setup().get();
		// Counting message records first lets the test prove a refused number sends nothing, then
		// read the single new record at index sent.
		int sent = server.records("message").size();

		submitForgotPassword(activity, "9899999999");
		// Either outcome ends the wait, a toast or a started activity, so the asserts below decide
		// which one happened.
		waitFor(() -> ShadowToast.shownToastCount() == 1 || shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("Invalid user.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(sent, server.records("message").size());

		submitForgotPassword(activity, "9800000002");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent alert = started(activity, CustomAlertDialog.class);
		assertEquals("Password has been successfully sent to 9800000002", alert.getStringExtra("msg"));
		Map<String, String> message = server.records("message").get(sent);
		assertEquals("PASSWORD", message.get("kind"));
		assertEquals("9800000002", message.get("to"));
	}

	private UserActivity launch() {
		return Robolectric.buildActivity(UserActivity.class).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view right after the mobile-number field within its parent, so this depends on
	 * the submit control being that field's next sibling.
	 */
	private static void submitForgotPassword(ForgotPasswordActivity activity, String number) {
		EditText field = activity.findViewById(R.id.editTextMobileNo);
		field.setText(number);
		ViewGroup form = (ViewGroup) field.getParent();
		form.getChildAt(form.indexOfChild(field) + 1).performClick();
	}

	/** The next started activity of the given class, skipping any others started before it. */
	static Intent started(Activity activity, Class<?> target) {
		Intent intent;
		// Each getNextStartedActivity call removes an intent from the shadow's queue, so intents
		// of other classes ahead of the match are dropped for good; intents without a component
		// are skipped.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		// Running out of queued intents without a match fails the test.
		throw new AssertionError("no " + target.getSimpleName() + " started");
	}

	/** action/subAction of the calls the stub received since the given count. */
	static List<String> calls(int from) {
		List<Map<String, String>> all = server.requests();
		// The array holds one entry per request since from; a from larger than the current count
		// gives a negative size and throws.
		String[] out = new String[all.size() - from];
		for (int i = from; i < all.size(); i++) {
			// Each entry joins the request's _action and _subAction as action/subAction, the form
			// the tests compare against.
			out[i - from] = all.get(i).get("_action") + "/" + all.get(i).get("_subAction");
		}
		return Arrays.asList(out);
	}

	private static String lastOtpSentTo(String phone) {
		String otp = null;
		// Later matches overwrite earlier ones, so the newest OTP message to this phone wins;
		// other kinds and other numbers are ignored.
		for (Map<String, String> m : server.records("message")) {
			if ("OTP".equals(m.get("kind")) && phone.equals(m.get("to"))) {
				otp = m.get("text");
			}
		}
		// Fails the test when no OTP was ever sent to the phone.
		assertNotNull(otp);
		return otp;
	}
}
