/*
 * Tests the core services by running real logins and syncs against the stub server and context
 * inherited from AppTestSupport, then reading the results back from PMLAppCache, the app database
 * or a parsed ResponseVO. The stub records each request as a map of parameters, and tests slice
 * that log to check which calls were made and in what order. Because the database connection is
 * shared between tests, a test first clears any stored rows its assertions depend on. The last
 * test checks the AppUtil parse helpers directly, with no server involved.
 */
package com.elvania.and.pml.sub.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.exception.ValidationException;
import com.elvania.and.common.service.PMLSAXParser;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.CodeValueData;
import com.elvania.and.common.vo.RefLocationData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.elvania.and.pml.common.util.AndroidAppUtil;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.app.AppTestSupport;
import com.elvania.and.pml.sub.app.service.AppRefreshService;
import com.elvania.common.util.AppUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The core layer against the stub server: the login calls (user type, profile) and what they
 * save, the server's error reaching the caller, the reply parser, the code-value sync, the
 * REF_LOC_MASTER table and the number parsing every reply goes through.
 */
public class CoreServiceTest extends AppTestSupport {

	@Test
	public void loginFetchesUserTypeAndProfileFromServerAndSavesThem() throws Exception {
		// The request log keeps growing across tests, so this count marks where this login's calls
		// begin.
		int before = server.requests().size();
		new SubscriberUserService(context).getCarrierSubscriberInfoAndLogin(context, "employee1", "office123", null);

		// server.url took the calls to the stub: user type first, then the profile.
		List<Map<String, String>> calls = server.requests().subList(before, server.requests().size());
		assertEquals("a1002/s1147", call(calls.get(0)));
		assertEquals("employee1", calls.get(0).get("loginId"));
		assertEquals("a1002/s1001", call(calls.get(1)));
		// The base URL is built from the stub's actual port, so the services send their requests
		// to the stub.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/" + AndroidAppConstants.SERVER_CONTEXT + "/", new MiscService(context).getBaseUrl());

		// The cached subscriber properties are reset before reading, so the config checked below
		// is the one that getSubscriberConfig returns after the login.
		PMLAppCache.resetSubscriberProperties();
		AppGenericData config = PMLAppCache.getSubscriberConfig(context);
		assertNotNull(config);
		assertEquals("employee1", config.getAppLoginId());
		// The password is stored encrypted, and decrypting it must give back the plain text that
		// was passed to login.
		assertEquals("office123", AndroidAppUtil.getDecryptPassword(config.getAppPassword()));
		assertEquals("SUB", config.getUserType());
		assertEquals(2, config.getOrganizationId());
		assertEquals("OFFC", config.getOrganizationType());
		assertEquals(21, config.getFacilityId());
		assertEquals("Northwind Tech Park", config.getFacilityName());
		assertEquals(201, config.getSubscriberPersonId());
	}

	@Test
	public void wrongPasswordOrUnknownUserEndsInServerMessage() throws Exception {
		// The shared database connection outlives a test, so start from no stored user.
		new SubscriberUserService(context).deleteSubscriberUser();
		// The two failure paths throw different exception types: the refresh service throws
		// ApplicationException and SubscriberUserService throws ValidationException. Both carry
		// the server's message text unchanged.
		try {
			// This call takes a password that is already encrypted, while the login call at 78
			// takes plain text.
			new AppRefreshService(context, false, "SUB", false).fullAuthenticationinSyncMode(context, "parent1",
					AndroidAppUtil.getEncryptedPassword("wrong"), "SUB", "");
			fail("wrong password accepted");
		} catch (ApplicationException e) {
			assertEquals("Invalid user name or password", e.getMessage());
		}
		try {
			new SubscriberUserService(context).getCarrierSubscriberInfoAndLogin(context, "nobody", "parent123", null);
			fail("unknown user accepted");
		} catch (ValidationException e) {
			assertEquals("Invalid user name or password", e.getMessage());
		}
		// Neither failed attempt may leave a logged-in user behind.
		assertFalse(PMLAppCache.isSubscriberLoggedIn(context));
	}

	@Test
	public void parserReadsErrorAndRowsOfReply() throws Exception {
		// The &amp; entity in the error text is decoded, and the code attribute is read as the int
		// 3.
		ResponseVO error = parse("<response><error code=\"3\">Invalid user &amp; password</error><table/></response>");
		assertTrue(error.hasErrors());
		assertEquals("Invalid user & password", error.getErrorMessage());
		assertEquals(3, error.getErrorCode());
		assertTrue(error.getTable().isEmpty());

		// Column names are used as map keys exactly as given, even a numeric one like "12345".
		// &lt; and &gt; are decoded, and the second row has only the status column.
		ResponseVO rows = parse("<response><table><row><col name=\"12345\">a &lt;b&gt;~c</col><col name=\"status\">Y</col></row>"
				+ "<row><col name=\"status\">N</col></row></table></response>");
		assertFalse(rows.hasErrors());
		assertEquals(2, rows.getTable().size());
		assertEquals("a <b>~c", rows.getTable().getRow(0).get("12345"));
		assertEquals("Y", rows.getTable().getRow(0).get("status"));
		assertEquals("N", rows.getTable().getRow(1).get("status"));
	}

	@Test
	public void parserGivesEmptyTableForEmptyOrMissingTable() throws Exception {
		ResponseVO empty = parse("<response><table/></response>");
		assertNotNull(empty.getTable());
		assertTrue(empty.getTable().isEmpty());
		assertFalse(empty.hasErrors());

		// An empty table element and a missing one both give a non-null empty table, so callers
		// can test isEmpty without a null check.
		ResponseVO missing = parse("<response/>");
		assertNotNull(missing.getTable());
		assertTrue(missing.getTable().isEmpty());
	}

	@Test
	public void codeValueSyncStoresValuesTheAppReadsBack() throws Exception {
		CodeTypeCodeValueService service = new CodeTypeCodeValueService(context);
		// This stale value, with id 99 under code type -10003, must be gone after login, which
		// shows that the sync replaces stored values rather than adding to them.
		service.createCodeValueFromAppDB("-10003", "99", "OLD-VEHICLE");
		login("parent1", "parent123");

		// The sync replaces what was stored: the parent's two buses, their carriers and the contacts.
		assertEquals(Arrays.asList("KA01AB1234", "KA01AB5678"), service.getCodeValueFromAppDB("-10003"));
		// The lookup runs in reverse: a stored value maps back to its id, here "2".
		assertEquals("2", service.getIdFromAppDB("-10003", "KA01AB5678"));
		assertEquals(Arrays.asList("1", "2"), service.getAllIdFromAppDB("-10008"));
		assertEquals("Ramesh Kumar", service.getValueFromAppDB("-10005", "7001"));
		List<String> contacts = new ArrayList<>();
		for (CodeValueData c : service.getContactDataFromAppDB()) {
			contacts.add(c.getCode() + "=" + c.getValue());
		}
		// Contacts come back as code=value pairs in the order asserted here.
		assertEquals(Arrays.asList("Facility=8040001111", "Route 1=9833333333", "Transport Desk=8040001113"), contacts);
	}

	@Test
	public void routeReferencePointsAreStoredAndReadBack() throws Exception {
		login("employee1", "office123");
		SubscriberLocationService service = new SubscriberLocationService(context);
		// The table is emptied first, since the shared database may still hold reference points
		// from earlier tests.
		service.deleteRefLocDb();
		// The second argument, 4, is the route id that the latest row must carry at 146.
		service.syncRefLocationListForSub(3, 4, System.currentTimeMillis());

		List<LatLng> points = service.getRefLatLngList();
		assertEquals(2, points.size());
		assertEquals(12.9345, points.get(0).latitude, 1e-9);
		assertEquals(77.6446, points.get(1).longitude, 1e-9);
		RefLocationData latest = service.getLatestRefLocationData();
		assertEquals(42, latest.getLocationId());
		assertEquals(4, latest.getRouteId());
	}

	@Test
	public void replyValuesParseToZeroWhenMissingOrBad() {
		// Each helper returns zero instead of throwing when given null, text, "null", an empty
		// string, or a decimal where a long is expected. Surrounding spaces are trimmed first, so
		// " 42 " gives 42.
		assertEquals(0, AppUtil.parseInt(null));
		assertEquals(0, AppUtil.parseInt("abc"));
		assertEquals(42, AppUtil.parseInt(" 42 "));
		assertEquals(0L, AppUtil.parseLong("1.5"));
		assertEquals(1700000000000L, AppUtil.parseLong("1700000000000"));
		assertEquals(0f, AppUtil.parseFloat(""), 0f);
		assertEquals(0d, AppUtil.parseDouble("null"), 0d);
		assertEquals(12.9716, AppUtil.parseDouble("12.9716"), 1e-9);
		assertEquals("", AppUtil.trim(null));
		assertEquals("a b", AppUtil.trim(" a b "));
		assertTrue(AppUtil.isBlank("  "));
		// Amounts always format with two decimals, so 12.5f gives "12.50".
		assertEquals("12.50", AppUtil.formatAmount(12.5f));
	}

	/**
	 * Joins the request's action and subaction as "a1002/s1147", the format the login test
	 * compares against.
	 */
	private static String call(Map<String, String> request) {
		return request.get("_action") + "/" + request.get("_subAction");
	}

	/**
	 * Adds a UTF-8 XML declaration and encodes the body as UTF-8, so the declared and actual
	 * encodings match. parseDocument fills the given response in place.
	 */
	private static ResponseVO parse(String body) throws Exception {
		ResponseVO response = new ResponseVO();
		new PMLSAXParser(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body)
				.getBytes(StandardCharsets.UTF_8)), response).parseDocument();
		return response;
	}
}
