/*
 * Stand-in for the backend server (not the real backend): answers each AppRequestProcessor call
 * (action/subAction pair) from the in-memory data and keeps what the app sends.
 */
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import server.Store.Rec;

final class Calls {

	/** A reply: an error, or a table with row 0 (null row = empty table). */
	static final class Reply {
		String error;
		int code;
		Map<String, String> row;
	}

	static Reply row(Object... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
		return map(m);
	}

	static Reply map(Map<String, String> m) {
		Reply r = new Reply();
		r.row = m.isEmpty() ? null : m;
		return r;
	}

	static Reply error(int code, String msg) {
		Reply r = new Reply();
		r.code = code;
		r.error = msg;
		return r;
	}

	static final String[] PROFILE_DEFAULTS = {"actCode=", "debugMode=N", "featureEmergency=N", "dateTimeFormat=dd/MM/yyyy HH:mm",
		"cleanupAccurecy=0", "cleanupSatCount=0", "marketMember=N", "speedReporting=null", "linkedCarrierName=",
		"featureImgTracking=N", "featureLocTracking=N", "featurePickupDrop=N", "featurePmtRecovery=N", "featureInquiry=N",
		"featureGeofence=N", "communicationModule=N", "featureVisitReporting=N", "showPhotosToSub=N", "featureSmsComm=N",
		"startTrackHr=0", "startTrackMin=0", "endTrackHr=23", "endTrackMin=59", "featureXmpp=N", "saturdayTracking=Y",
		"sundayTracking=Y", "allowSubAttendance=Y", "isHttps=N", "forceUpgradeVersion=0", "forceAppMsg=", "locCaptureFreq=2",
		"etaSupport=N", "roleId=null", "groupSub=null", "readOnlySubscriber=null", "proximityAlertDist=0", "featureScheduling=N",
		"instantLocPlottingSubApp=N", "subAppLocPollingFreq=30", "featureImmobilization=N", "etsBusinessType=", "featureFees=N",
		"maxDistForVehicleSearch=0", "featureFuelMgmt=N", "featureDocCompliance=N", "featureVehMaintenance=N",
		"imageUploadType=JAVA", "userMode=", "otpBasedAttendance=N", "useWebSocket=N", "subAppView=DETL"};

	final Store st;
	private final Random random = new Random();

	Calls(Store st) {
		this.st = st;
	}

	// ------------------------------------------------------------------ helpers

	static String p(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
	static int num(String s) { try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
	static int pi(Map<String, String> p, String k) { return num(p(p, k)); }
	static long pl(Map<String, String> p, String k) { try { return Long.parseLong(p(p, k)); } catch (Exception e) { return 0; } }
	static long now() { return Store.now(); }
	/** Text fields go inside ~ , # separated records: those characters are replaced. */
	static String clean(String s) { return s == null ? "" : s.replace('~', '-').replace(',', ' ').replace('#', ' '); }
	static String enc(String plain) { return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)); }
	static String fmt(long ms) { return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(ms)); }
	static String urlEnc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

	static String dec(String encoded) {
		try {
			return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static boolean isAdminType(String t) { return t != null && !t.isEmpty() && !"SUB".equalsIgnoreCase(t) && !"VND".equalsIgnoreCase(t); }

	/** A user by login id or phone number. */
	Rec user(String id) {
		for (Rec u : st.all("user")) if (!id.isEmpty() && (u.s("login").equalsIgnoreCase(id) || u.s("phone").equals(id))) return u;
		return null;
	}

	Rec userByPerson(int person) { return st.one("user", "person", person); }
	static boolean pwdOk(Rec u, String encoded) { return u != null && u.s("password").equals(dec(encoded)); }
	static String name(Rec u) { return (u.s("fname") + " " + u.s("lname")).trim(); }
	Rec facility(int id) { return st.one("facility", "id", id); }
	Rec carrier(int id) { return st.one("carrier", "id", id); }
	Rec route(int id) { return st.one("route", "id", id); }
	Rec stop(int id) { return st.one("stop", "id", id); }

	List<Rec> facCarriers(int fac) { return st.where("carrier", "facility", fac); }

	List<Rec> personRoutes(int person) {
		Set<Rec> out = new LinkedHashSet<>();
		for (Rec s : st.where("subscription", "person", person)) if (route(s.i("route")) != null) out.add(route(s.i("route")));
		return new ArrayList<>(out);
	}

	/** Carriers of the person's subscribed routes; all of the facility when the person has none. */
	List<Rec> personCarriers(int person, int fac) {
		Set<Rec> out = new LinkedHashSet<>();
		for (Rec r : personRoutes(person)) if (carrier(r.i("carrier")) != null) out.add(carrier(r.i("carrier")));
		return out.isEmpty() ? facCarriers(fac) : new ArrayList<>(out);
	}

	Rec latest(int carrierId) {
		Rec best = null;
		for (Rec l : st.where("loc", "carrier", carrierId)) if (best == null || l.l("id") > best.l("id")) best = l;
		return best;
	}

	List<Rec> locs(int carrierId, long from, long to) {
		List<Rec> out = new ArrayList<>();
		for (Rec l : st.where("loc", "carrier", carrierId)) if (l.l("time") >= from && l.l("time") <= to) out.add(l);
		out.sort((a, b) -> Long.compare(a.l("id"), b.l("id")));
		return out;
	}

	/** The route a carrier serves now: the person's subscribed one, else its running trip's, else its first. */
	Rec routeOf(Rec c, int person) {
		for (Rec r : personRoutes(person)) if (r.i("carrier") == c.i("id")) return r;
		for (Rec t : st.where("trip", "carrier", c.s("id"))) if (t.l("end") == 0) return route(t.i("route"));
		return st.one("route", "carrier", c.s("id"));
	}

	String driverName(Rec c) { Rec d = st.one("driver", "id", c.s("driver")); return d == null ? c.s("name") : d.s("name"); }
	String driverPhone(Rec c) { Rec d = st.one("driver", "id", c.s("driver")); return d == null ? c.s("phone") : d.s("phone"); }
	String vehicleNumber(Rec c) { Rec v = st.one("vehicle", "id", c.s("vehicle")); return v == null ? c.s("name") : v.s("number"); }

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** Path length in km of the points. */
	static double km(List<Rec> pts) {
		double m = 0;
		for (int i = 1; i < pts.size(); i++) m += metres(pts.get(i - 1).d("lat"), pts.get(i - 1).d("lng"), pts.get(i).d("lat"), pts.get(i).d("lng"));
		return m / 1000;
	}

	/** The carriers picked by the report filter fields (carrierId, vehicleId, personId, deviceId, routeId); the facility's when none. */
	List<Rec> filtered(Map<String, String> p) {
		List<Rec> out = new ArrayList<>();
		int carrierId = pi(p, "carrierId"), vehicleId = pi(p, "vehicleId"), personId = pi(p, "personId"), deviceId = pi(p, "deviceId"), routeId = pi(p, "routeId");
		for (Rec c : facCarriers(pi(p, "facilityId"))) {
			Rec r = route(routeId);
			boolean none = carrierId == 0 && vehicleId == 0 && personId == 0 && deviceId == 0 && routeId == 0;
			if (none || c.i("id") == carrierId || c.i("id") == deviceId || (vehicleId > 0 && c.i("vehicle") == vehicleId)
				|| (personId > 0 && c.i("driver") == personId) || (r != null && r.i("carrier") == c.i("id"))) out.add(c);
		}
		return out;
	}

	// ------------------------------------------------------------------ dispatch

	Reply handle(String action, String sub, Map<String, String> p) {
		switch (action + "/" + sub) {
			case "a1002/s1147": return userType(p);
			case "a1002/s1001": return profile(p);
			case "a1002/s1008": return forgotPassword(p);
			case "a1002/s1124": return codeValues(p);
			case "a1002/s1184": return logout(p);
			case "a1002/s1271": return changePhone(p);
			case "a1002/s1076": return simpleAuth(p);
			case "a1002/s1150": return changePassword(p);
			case "a1002/s1482": return generateOtp(p);
			case "a1002/s1483": return resendOtp(p);
			case "a1002/s1609": return appRegKey(p);
			case "a1019/s1153": return licence(p);
			case "a1019/s1156": return row("status", user(p(p, "emailId")) != null || st.one("user", "email", p(p, "emailId")) != null ? "Y" : "N");
			case "a1019/s1374": return subscriptions(p);
			case "a1019/s004": return updateSubscription(p);
			case "a1019/s1573": return camera(p, "start");
			case "a1019/s1574": return camera(p, "stop");
			case "a1019/s1142": return carriers(p);
			case "a1019/s1143": return updateCarrier(p, false);
			case "a1019/s1144": return updateCarrier(p, true);
			case "a1019/s1504": return notifications(p);
			case "a1019/s1499": return etaDelta(p);
			case "a1022/s1259": return sms(p);
			case "a1022/s1354": return markAttendance(p);
			case "a1022/s1276": return sos(p);
			case "a1022/s1291": return chat(p);
			case "a1011/s1595": return raiseTicket(p);
			case "a1011/s1602": return updateTicket(p);
			case "a1011/s1601": return tickets(p);
			case "a1011/s1091": return markAbsentee(p);
			case "a1011/s007": return members(p);
			case "a1011/s1315": return homePoint(p);
			case "a1011/s1316": return pickupPoint(p);
			case "a1011/s1318": return getPickupPoint(p);
			case "a1011/s1455": return absentees(p);
			case "a1011/s004": return p.containsKey("personExtnId") ? updateMember(p) : updateProfile(p);
			case "a1011/s1496": return divisions(p);
			case "a1011/s1555": return drivers(p);
			case "a1011/s1647": return vehicles(p);
			case "a1011/s1557": return documents(p);
			case "a1011/s1614": return deleteAbsentee(p);
			case "a1013/s1294": return lastLocations(p);
			case "a1013/s1295": return pollLocations(p);
			case "a1013/s1170": return distance(p);
			case "a1013/s1027": return locationReport(p);
			case "a1013/s1497": return refLocations(p);
			case "a1089/s003": return saveFuelSlip(p);
			case "a1089/s006": return fuelSlips(p);
			case "a1021/s1233": return routes(p);
			case "a1021/s006": return stops(p);
			case "a1057/s1501": return attendanceSummary(p);
			case "a1016/s1569": return docTypes(p);
			case "a1016/s1440": return saveDocument(p);
			case "a1016/s003": return saveUpload(p);
			case "a2002/s003": return saveMeterReading(p);
			case "a2002/s1646": return meterReadings(p);
			case "a1064/s1260": return imageReport(p);
			case "a1064/s1128": return livePhoto(p);
			case "a1064/s1263": return liveImages(p);
			case "a1064/s1142": return imageCarriers(p);
			case "a1032/s006": return trips(p);
			case "a1032/s1222": return tripLocations(p);
			case "a1032/s1223": return tripAttendance(p);
			case "a1032/s1224": return tripImages(p);
			case "a1032/s1102": return tripSummary(p);
			default: return error(9, "Unknown request " + action + "/" + sub);
		}
	}

	// ------------------------------------------------------------------ login and account (a1002)

	Reply userType(Map<String, String> p) {
		Rec u = user(p(p, "loginId"));
		if (!pwdOk(u, p(p, "password"))) return error(3, "Invalid user name or password");
		return row("userType", u.s("userType"), "caLgnId", "", "caPwd", "", "userObjType", u.s("loginType"));
	}

	Reply profile(Map<String, String> p) {
		Rec u = user(p(p, "loginId"));
		if (!pwdOk(u, p(p, "password"))) return error(3, "Invalid user name or password");
		if ("Y".equals(p(p, "activationStatus"))) {
			u.set("active", "Y").set("carrierUID", p(p, "carrierUID")).set("versionCode", p(p, "versionCode"));
			if (!p(p, "appRegKey").isEmpty()) u.set("appRegKey", p(p, "appRegKey"));
		}
		return map(profileRow(u, p(p, "_base")));
	}

	/** The ~70 profile columns that SubscriberUserService.saveSubConfigs reads. */
	Map<String, String> profileRow(Rec u, String base) {
		Rec f = facility(u.i("facility"));
		Rec o = st.one("org", "id", f.s("org"));
		Map<String, String> m = new LinkedHashMap<>();
		for (String d : PROFILE_DEFAULTS) {
			String k = d.substring(0, d.indexOf('='));
			m.put(k, u.containsKey(k) ? u.s(k) : d.substring(d.indexOf('=') + 1));
		}
		long day = 86400000L;
		m.put("actStartTime", String.valueOf(now() - day));
		m.put("actEndTime", String.valueOf(now() + 365 * day));
		m.put("objectType", u.s("userType"));
		m.put("organizationId", o.s("id"));
		m.put("organizationType", o.s("type"));
		m.put("facilityId", f.s("id"));
		m.put("facilityName", f.s("name"));
		m.put("businessPhone", f.s("phone"));
		m.put("alternateBusinessPhone", f.s("altPhone"));
		m.put("emergencyContact", u.s("emgPhone"));
		m.put("objectId", u.s("person"));
		m.put("userId", u.s("userId"));
		m.put("timeZoneProp", TimeZone.getDefault().getID());
		m.put("busLat", f.s("lat"));
		m.put("busLng", f.s("lng"));
		m.put("subscriberPersonPhone", u.s("phone"));
		m.put("subscriberPersonName", name(u));
		m.put("subscriberPersonFName", u.s("fname"));
		m.put("subscriberPersonLName", u.s("lname"));
		m.put("xmppLoginId", u.s("userType") + ("SUB".equals(u.s("userType")) ? u.s("person") : u.s("facility")));
		m.put("serverUrl", base);
		m.put("fileProcessingUrl", base + "/fileProcessing");
		m.put("subLat", u.containsKey("lat") ? u.s("lat") : "0");
		m.put("subLng", u.containsKey("lng") ? u.s("lng") : "0");
		return m;
	}

	Reply forgotPassword(Map<String, String> p) {
		Rec u = user(p(p, "loginId"));
		if (u == null) return row("status", "N");
		st.add("message", "kind", "PASSWORD", "person", u.s("person"), "to", u.s("phone"), "text", "Your password is " + u.s("password"), "time", now());
		return row("status", "Y");
	}

	Reply codeValues(Map<String, String> p) {
		int fac = pi(p, "facilityId"), person = pi(p, "subscriberPersonId");
		List<Rec> carriers = "FA".equals(p(p, "userType")) || person == 0 ? facCarriers(fac) : personCarriers(person, fac);
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : carriers) {
			if (c.i("vehicle") > 0) m.put("v" + c.s("id"), "-10003," + c.s("vehicle") + "," + clean(vehicleNumber(c)));
			if (c.i("driver") > 0) m.put("p" + c.s("id"), "-10005," + c.s("driver") + "," + clean(driverName(c)));
			m.put("c" + c.s("id"), "-10008," + c.s("id") + "," + c.s("id"));
		}
		Rec f = facility(fac);
		if (f != null) m.put("phone0", "PHONE,Facility," + f.s("phone"));
		for (Rec c : st.where("contact", "facility", fac)) m.put("phone" + m.size(), "PHONE," + clean(c.s("name")) + "," + c.s("phone"));
		return map(m);
	}

	Reply logout(Map<String, String> p) {
		Rec u = p.containsKey("subscriberPersonId") ? userByPerson(pi(p, "subscriberPersonId")) : null;
		if (u == null) {
			for (Rec x : st.where("user", "facility", pi(p, "facilityId")))
				if (profileRow(x, "").get("xmppLoginId").equals(p(p, "xmppLoginId")) && x.s("userType").equals(p(p, "objectType"))) u = x;
		}
		if (u == null) return row("ACTIVATION_STATUS_UPDATED", "false");
		u.set("active", "N").set("appRegKey", "");
		return row("ACTIVATION_STATUS_UPDATED", "true");
	}

	Rec userOf(Map<String, String> p) {
		Rec u = p.containsKey("userId") ? st.one("user", "userId", p(p, "userId")) : null;
		if (u == null && p.containsKey("userId")) u = userByPerson(pi(p, "userId"));
		return u != null ? u : userByPerson(pi(p, "subPerId"));
	}

	Reply changePhone(Map<String, String> p) {
		Rec u = userOf(p);
		if (u == null) return row("status", "N");
		if (!p(p, "newPhone").isEmpty()) u.set("phone", p(p, "newPhone"));
		if (!p(p, "newEmergencyPhone").isEmpty()) u.set("emgPhone", p(p, "newEmergencyPhone"));
		return row("status", "Y");
	}

	Reply simpleAuth(Map<String, String> p) {
		return row("status", pwdOk(user(p(p, "loginId")), p(p, "password")) ? "Y" : "N");
	}

	Reply changePassword(Map<String, String> p) {
		Rec u = userOf(p);
		String pwd = p.get("newPassword");
		if (u == null || pwd == null || pwd.trim().isEmpty()) return row("status", "N");
		u.set("password", pwd);
		return row("status", "Y");
	}

	Reply generateOtp(Map<String, String> p) {
		Rec u = user(p(p, "phNo"));
		if (u == null || !"SUB".equals(u.s("loginType"))) return error(5, "This phone number is not registered.");
		String otp = String.valueOf(1000 + random.nextInt(9000));
		u.set("otp", otp);
		st.add("message", "kind", "OTP", "person", u.s("person"), "to", u.s("phone"), "text", otp, "time", now());
		return row("pwd", enc(u.s("password")), "otp", otp, "code", "Y");
	}

	Reply resendOtp(Map<String, String> p) {
		Rec u = user(p(p, "phNo"));
		if (u == null) return row("status", "N");
		if (u.s("otp").isEmpty()) u.set("otp", p(p, "otp").isEmpty() ? String.valueOf(1000 + random.nextInt(9000)) : p(p, "otp"));
		st.add("message", "kind", "OTP", "person", u.s("person"), "to", u.s("phone"), "text", u.s("otp"), "time", now());
		return row("status", "Y");
	}

	Reply appRegKey(Map<String, String> p) {
		Rec u = userByPerson(pi(p, "subPerId"));
		if (u == null) return row("status", "N");
		u.set("appRegKey", p(p, "key"));
		return row("status", "Y");
	}

	/** The licence server always refuses: its window has ended. */
	Reply licence(Map<String, String> p) {
		long day = 86400000L;
		return row("status", "Y", "startTime", now() - 31 * day, "endTime", now() - day);
	}

	// ------------------------------------------------------------------ subscriptions, routes, ETA

	Reply subscriptions(Map<String, String> p) {
		Rec u = userByPerson(pi(p, "personId"));
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec s : st.where("subscription", "person", pi(p, "personId"))) {
			Rec r = route(s.i("route")), stop = stop(s.i("stop"));
			if (r == null || stop == null) continue;
			Rec member = st.one("member", "id", s.s("member"));
			Rec first = null;
			for (Rec x : st.where("stop", "route", r.s("id"))) if (first == null || x.i("seq") < first.i("seq")) first = x;
			Rec c = carrier(r.i("carrier"));
			m.put(s.s("id"), String.join("~", clean(r.s("name")), clean(stop.s("name")), c == null ? "NA" : clean(vehicleNumber(c)),
				stop.s("time"), first.s("time"), s.s("type"), u == null ? "" : clean(name(u)), member == null ? "null" : clean(member.s("name")),
				member == null ? "0" : member.s("id"), r.s("id"), "0", stop.s("id")));
		}
		return map(m);
	}

	Reply updateSubscription(Map<String, String> p) {
		boolean pickup = p.containsKey("psId");
		String x = pickup ? "p" : "d";
		int id = pi(p, x + "sId");
		Rec r = route(pi(p, x + "rId")), stop = stop(pi(p, x + "rpId"));
		if (r == null || stop == null || stop.i("route") != r.i("id") || r.i("facility") != pi(p, "facilityId"))
			return row("status", "N", "result", "Invalid route or stop");
		Rec s = id > 0 ? st.one("subscription", "id", id, "person", pi(p, "pId")) : null;
		if (s == null) s = st.add("subscription", "person", pi(p, "pId"), "member", pi(p, "peId"), "type", pickup ? "pickup" : "drop");
		s.set("route", r.s("id")).set("stop", stop.s("id"));
		return row("status", "Y", "result", pickup ? s.s("id") + "-0" : "0-" + s.s("id"));
	}

	Reply routes(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec r : st.where("route", "facility", pi(p, "facilityId"))) m.put(r.s("id"), r.s("id") + "~" + clean(r.s("name")) + "~" + r.s("trip"));
		return map(m);
	}

	Reply stops(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec s : st.where("stop", "route", pi(p, "routeId")))
			m.put(s.s("id"), s.s("seq") + "~" + s.s("lat") + "~" + s.s("lng") + "~" + clean(s.s("name")));
		return map(m);
	}

	/** Per subscribed route: carrierId-delta (ms) between the arrival computed from the carrier's last point and the stop's time. */
	Reply etaDelta(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec s : st.where("subscription", "person", pi(p, "personId"))) {
			Rec r = route(s.i("route")), stop = stop(s.i("stop"));
			Rec loc = r == null ? null : latest(r.i("carrier"));
			if (stop == null || loc == null) continue;
			double kmh = Math.max(loc.d("speed"), 20);
			long arrival = now() + (long) (metres(loc.d("lat"), loc.d("lng"), stop.d("lat"), stop.d("lng")) / (kmh / 3.6) * 1000);
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTimeInMillis(stop.l("time"));
			java.util.Calendar today = java.util.Calendar.getInstance();
			today.setTimeInMillis(now());
			today.set(java.util.Calendar.HOUR_OF_DAY, cal.get(java.util.Calendar.HOUR_OF_DAY));
			today.set(java.util.Calendar.MINUTE, cal.get(java.util.Calendar.MINUTE));
			today.set(java.util.Calendar.SECOND, 0);
			long delta = arrival - today.getTimeInMillis();
			m.put(r.s("id"), r.s("carrier") + (delta < 0 ? "--" + (-delta) : "-" + delta));
		}
		return map(m);
	}

	// ------------------------------------------------------------------ carriers and locations

	Reply carriers(Map<String, String> p) {
		int fac = pi(p, "facilityId");
		List<Rec> list = isAdminType(p(p, "objectType")) ? facCarriers(fac) : personCarriers(pi(p, "objectId"), fac);
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : list)
			m.put(c.s("id"), String.join("~", c.s("id"), clean(c.s("name")), c.s("phone"), c.s("login"), enc(c.s("password")), c.s("startHr"),
				c.s("startMin"), c.s("endHr"), c.s("endMin"), c.s("freq"), String.valueOf(c.i("vehicle")), String.valueOf(c.i("driver"))));
		return map(m);
	}

	Reply updateCarrier(Map<String, String> p, boolean trackSettings) {
		Rec c = carrier(pi(p, "carrierId"));
		if (c == null || c.i("facility") != pi(p, "facilityId")) return row("status", "N");
		if (trackSettings) {
			c.set("startHr", pi(p, "startTrackHr")).set("startMin", pi(p, "startTrackMin")).set("endHr", pi(p, "endTrackHr"))
				.set("endMin", pi(p, "endTrackMin")).set("freq", pi(p, "locCaptureFrequency"));
		} else {
			if (p(p, "carrierName").isEmpty() || p(p, "carrierPhone").isEmpty()) return row("status", "N");
			c.set("name", p(p, "carrierName")).set("phone", p(p, "carrierPhone"));
		}
		return row("status", "Y");
	}

	String locLine(Rec c, Rec l, int person) {
		Rec r = routeOf(c, person);
		String s = String.join(",", c.s("id"), l.s("lat"), l.s("lng"), l.s("time"), l.s("speed"), l.s("provider"), clean(driverName(c)),
			r == null ? "NA" : clean(r.s("name")), clean(vehicleNumber(c)), driverPhone(c), "0");
		return r == null ? s : s + "," + r.s("id");
	}

	Reply lastLocations(Map<String, String> p) {
		int person = pi(p, "subscriberPersonId"), fac = pi(p, "facilityId");
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : person > 0 ? personCarriers(person, fac) : facCarriers(fac)) {
			Rec last = latest(c.i("id"));
			if (last == null) continue;
			for (Rec l : locs(c.i("id"), Math.min(last.l("time"), now() - 3600000L), Long.MAX_VALUE)) m.put(l.s("id"), locLine(c, l, person));
		}
		return map(m);
	}

	Reply pollLocations(Map<String, String> p) {
		int fac = pi(p, "facilityId"), sel = pi(p, "selCarrier");
		long time = pl(p, "time");
		List<Rec> list = new ArrayList<>();
		if (!p(p, "carrierIds").isEmpty()) {
			for (String id : p(p, "carrierIds").split(",")) {
				Rec c = carrier(num(id));
				if (c != null) list.add(c);
			}
		} else {
			list = isAdminType(p(p, "userType")) ? facCarriers(fac) : personCarriers(pi(p, "subPerId"), fac);
		}
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : list) {
			List<Rec> pts = new ArrayList<>();
			if (c.i("id") == sel && time > 0) pts = locs(c.i("id"), time + 1, Long.MAX_VALUE);
			if (pts.isEmpty() && latest(c.i("id")) != null) pts.add(latest(c.i("id")));
			for (Rec l : pts) m.put(l.s("id"), String.join(",", c.s("id"), l.s("lat"), l.s("lng"), l.s("time"), l.s("speed"), l.s("provider")));
		}
		return map(m);
	}

	Reply distance(Map<String, String> p) {
		double total = 0;
		int n = 0;
		for (Rec c : filtered(p)) {
			List<Rec> pts = locs(c.i("id"), pl(p, "fromDate"), pl(p, "toDate"));
			total += km(pts);
			n += pts.size();
		}
		if (n == 0) return map(new LinkedHashMap<>());
		return row("distance", String.format("%.2f km", total) + "~" + n);
	}

	Reply locationReport(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : filtered(p))
			for (Rec l : locs(c.i("id"), pl(p, "fromDate"), pl(p, "toDate")))
				m.put(l.s("id"), String.join(",", c.s("id"), l.s("lat"), l.s("lng"), l.s("time"), l.s("alt").isEmpty() ? "0" : l.s("alt"),
					l.s("speed"), l.s("acc").isEmpty() ? "0" : l.s("acc"), l.s("provider"), "N", l.s("sat").isEmpty() ? "0" : l.s("sat")));
		return map(m);
	}

	/** Reference path of a route: its stops in order. */
	Reply refLocations(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec s : st.where("stop", "route", pi(p, "routeId")))
			m.put(s.s("id"), String.join(",", s.s("id"), s.s("lat"), s.s("lng"), s.s("time")));
		return map(m);
	}

	// ------------------------------------------------------------------ messages, notifications, camera

	Reply sms(Map<String, String> p) {
		Rec r = route(pi(p, "routeId"));
		if (r == null || r.i("facility") != pi(p, "facilityId") || p(p, "message").isEmpty()) return row("status", "N");
		st.add("message", "kind", "SMS", "person", pi(p, "subPerId"), "route", r.s("id"), "text", p(p, "message"), "time", pl(p, "evt"));
		Set<String> persons = new LinkedHashSet<>();
		for (Rec s : st.where("subscription", "route", r.s("id"))) persons.add(s.s("person"));
		for (String person : persons)
			st.add("notification", "facility", r.s("facility"), "person", person, "member", 0, "msg", p(p, "message"), "time", now(), "lat", 0, "lng", 0);
		return row("status", "Y");
	}

	Reply markAttendance(Map<String, String> p) {
		st.add("attendance", "person", pi(p, "personId"), "route", pi(p, "ri"), "time", pl(p, "evt"), "facility", pi(p, "facilityId"));
		return row("status", "Y");
	}

	Reply sos(Map<String, String> p) {
		Rec u = userByPerson(pi(p, "personId"));
		st.add("message", "kind", "SOS", "person", pi(p, "personId"), "text", p.get("message"), "time", now());
		String first = p(p, "message").split("\n")[0];
		st.add("notification", "facility", pi(p, "facilityId"), "person", 0, "member", 0, "msg", "SOS from " + (u == null ? "" : name(u)) + ": " + first,
			"time", now(), "lat", 0, "lng", 0);
		return row("status", "Y");
	}

	Reply chat(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : st.where("chat", "to", p(p, "xmppId")))
			if (c.l("time") > pl(p, "lastMsgTime")) m.put(c.s("id"), clean(c.s("msg")) + "~" + c.s("time") + "~" + c.s("from"));
		return map(m);
	}

	Reply notifications(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec n : st.where("notification", "facility", pi(p, "facilityId"), "person", pi(p, "personId")))
			if (n.l("time") > pl(p, "time"))
				m.put(n.s("id"), String.join("~", clean(n.s("msg")), n.s("time"), n.s("lat"), n.s("lng"), String.valueOf(n.i("member"))));
		return map(m);
	}

	Reply camera(Map<String, String> p, String action) {
		if (p(p, "cameraId").isEmpty()) return row("status", "N");
		st.add("camera", "cameraId", p(p, "cameraId"), "rtspURL", p(p, "rtspURL"), "requestId", p(p, "requestId"), "action", action,
			"person", pi(p, "subPerId"), "time", now());
		return row("status", "Y");
	}

	// ------------------------------------------------------------------ tickets

	Reply raiseTicket(Map<String, String> p) {
		if (p(p, "sub").isEmpty() || p(p, "desc").isEmpty()) return row("id", 0);
		Rec t = st.add("ticket", "facility", pi(p, "facilityId"), "person", pi(p, "subPerId"), "sub", p(p, "sub"), "desc", p(p, "desc"),
			"resolution", "", "status", "N", "time", now(), "updated", now(), "objType", p(p, "objType"), "usrTag", p(p, "usrTag"));
		return row("id", t.s("id"));
	}

	Reply updateTicket(Map<String, String> p) {
		Rec t = st.one("ticket", "id", pi(p, "ticketId"), "person", pi(p, "subPerId"));
		if (t == null) return row("id", 0);
		t.set("sub", p(p, "sub")).set("desc", p(p, "desc")).set("status", "A").set("updated", now());
		return row("id", t.s("id"));
	}

	Reply tickets(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec t : st.where("ticket", "facility", pi(p, "facilityId"), "person", pi(p, "subPerId")))
			if (t.l("updated") > pl(p, "uTime"))
				m.put(t.s("id"), String.join("~", urlEnc(t.s("sub")), urlEnc(t.s("desc")), urlEnc(t.s("resolution")), t.s("time"), t.s("status")));
		return map(m);
	}

	// ------------------------------------------------------------------ persons, absentees, profile

	Reply markAbsentee(Map<String, String> p) {
		String event = p(p, "auditEvent");
		long from = pl(p, "fromDate"), to = pl(p, "toDate");
		if (!(event.equals("ABSENT") || event.equals("NOPICKUP") || event.equals("NODROP"))) return row("status", "N", "Result", "Unknown absentee type");
		if (to < from) return row("status", "N", "Result", "To date can not be before from date");
		int person = pi(p, "subPerId");
		List<String> ids = new ArrayList<>();
		for (String s : p(p, "personExtnIds").split("~")) if (!s.trim().isEmpty()) ids.add(s.trim());
		if (ids.isEmpty()) ids.add("0");
		for (String id : ids) {
			st.add("absence", "person", person, "member", id, "event", event, "from", from, "to", to, "time", now());
			st.add("notification", "facility", pi(p, "facilityId"), "person", person, "member", id, "msg", event, "time", now(), "lat", 0, "lng", 0);
		}
		return row("status", "Y", "Result", "Absentee marked successfully.");
	}

	Reply absentees(Map<String, String> p) {
		List<String> list = new ArrayList<>();
		List<Rec> abs = st.where("absence", "person", pi(p, "personId"));
		abs.sort((a, b) -> Long.compare(a.l("from"), b.l("from")));
		for (Rec a : abs) {
			if (a.l("to") < pl(p, "currTime")) continue;
			String text = "ABSENT".equals(a.s("event")) ? "Absent" : "NOPICKUP".equals(a.s("event")) ? "No Pickup" : "No Drop";
			list.add(a.s("from") + "~" + text + "~" + a.s("id") + (a.i("member") > 0 ? "~" + a.s("member") : ""));
		}
		return list.isEmpty() ? map(new LinkedHashMap<>()) : row("status", String.join("#", list));
	}

	Reply deleteAbsentee(Map<String, String> p) {
		Rec a = st.one("absence", "id", pi(p, "id"), "person", pi(p, "subPerId"));
		if (a == null) return row("status", "N");
		st.all("absence").remove(a);
		return row("status", "Y");
	}

	Reply members(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec x : st.where("member", "person", pi(p, "personId"))) {
			Rec d = st.one("division", "id", x.s("division"));
			m.put(x.s("id"), clean(x.s("name")) + "~" + x.s("id") + (d == null ? "" : "~" + d.s("name") + "-" + d.s("sub") + "~" + d.s("id")));
		}
		return map(m);
	}

	Reply divisions(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec d : st.where("division", "facility", pi(p, "facilityId"))) m.put(d.s("id"), d.s("id") + "~" + d.s("name") + "~" + d.s("sub"));
		return map(m);
	}

	Reply updateProfile(Map<String, String> p) {
		Rec u = userByPerson(pi(p, "personId"));
		if (u == null || p(p, "fname").isEmpty()) return row("status", "N");
		u.set("fname", p(p, "fname")).set("lname", p(p, "lname"));
		if (!p(p, "ph").isEmpty()) u.set("phone", p(p, "ph"));
		if (!p(p, "emgPh").isEmpty()) u.set("emgPhone", p(p, "emgPh"));
		return row("status", "Y");
	}

	Reply updateMember(Map<String, String> p) {
		Rec x = st.one("member", "id", pi(p, "personExtnId"), "person", pi(p, "subPerId"));
		if (x == null || p(p, "peFname").isEmpty()) return row("status", "N");
		x.set("name", p(p, "peFname"));
		if (st.one("division", "id", pi(p, "divId")) != null) x.set("division", pi(p, "divId"));
		return row("status", "Y");
	}

	Reply homePoint(Map<String, String> p) {
		Rec u = userByPerson(pi(p, "personId"));
		if (u == null) return row("status", "N");
		u.set("lat", p(p, "lat")).set("lng", p(p, "lng"));
		return row("status", "Y");
	}

	Reply pickupPoint(Map<String, String> p) {
		Rec u = userByPerson(pi(p, "personId"));
		if (u == null || stop(pi(p, "pointId")) == null) return row("status", "N");
		u.set("pickupStop", pi(p, "pointId"));
		return row("status", "Y");
	}

	Reply getPickupPoint(Map<String, String> p) {
		Rec u = userByPerson(pi(p, "personId"));
		Rec s = u == null ? null : stop(u.i("pickupStop"));
		if (s == null) {
			Rec sub = st.one("subscription", "person", pi(p, "personId"), "type", "pickup");
			s = sub == null ? null : stop(sub.i("stop"));
		}
		return s == null ? row("status", "N") : row("status", "Y", "pickupPoint", s.s("lat") + "~" + s.s("lng") + "~" + s.s("id"));
	}

	/** Today's availability of the manager's reportees (the manager's members). */
	Reply attendanceSummary(Map<String, String> p) {
		List<Rec> team = st.where("member", "person", pi(p, "managerId"));
		if (team.isEmpty()) return row("status", "N", "errorMsg", "No reportees are assigned to you.");
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(now());
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		long dayStart = cal.getTimeInMillis(), t = now();
		int present = 0, absent = 0;
		for (Rec x : team) {
			boolean in = false, off = false;
			for (Rec a : st.where("attendance", "member", x.s("id"))) in |= a.l("time") >= dayStart;
			for (Rec a : st.where("absence", "member", x.s("id"))) off |= a.l("from") <= t && a.l("to") >= dayStart;
			if (in) present++; else if (off) absent++;
		}
		int planned = team.size();
		return row("status", "Y", "pCount", planned, "availability", 100 * present / planned, "aCount", present, "abCount", absent,
			"nPCount", planned - present - absent);
	}

	// ------------------------------------------------------------------ fleet: drivers, vehicles, documents

	Reply drivers(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec d : st.where("driver", "facility", pi(p, "facilityId"))) if (d.l("updated") > pl(p, "lastSyncTime") || pl(p, "lastSyncTime") <= 0) m.put(d.s("id"), clean(d.s("name")));
		return map(m);
	}

	Reply vehicles(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec v : st.where("vehicle", "facility", pi(p, "facilityId")))
			if (v.l("updated") > pl(p, "lastSyncTime") || pl(p, "lastSyncTime") <= 0)
				m.put(v.s("id"), v.s("id") + "~" + clean(v.s("number")) + ("Y".equals(p(p, "withSim")) && !v.s("sim").isEmpty() ? "~" + v.s("sim") : ""));
		return map(m);
	}

	Reply docTypes(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec d : st.where("doctype", "facility", pi(p, "facilityId"))) m.put(d.s("id"), clean(d.s("name")) + "~" + d.s("obj"));
		return map(m);
	}

	Reply documents(Map<String, String> p) {
		boolean driver = pi(p, "driverId") > 0;
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec d : st.where("document", "facility", pi(p, "facilityId"), "obj", driver ? "D" : "V", "objId", driver ? pi(p, "driverId") : pi(p, "vehicleId"))) {
			Rec type = st.one("doctype", "id", d.s("type"));
			Rec file = st.one("file", "name", d.s("file"));
			String typeName = type == null ? "Document" : clean(type.s("name"));
			m.put(d.s("id"), String.join("~", d.s("file"), file == null ? "0" : file.s("id"), String.valueOf(d.l("start")), String.valueOf(d.l("expiry")),
				typeName, typeName) + (d.s("comments").isEmpty() ? "" : "~" + clean(d.s("comments"))));
		}
		return map(m);
	}

	/** Keeps an uploaded file: name (and the multipart part's file name), bytes and what it belongs to. */
	Rec keepFile(Map<String, String> p, String name, byte[] bytes, String objectType, String objectId) {
		name = name.substring(name.lastIndexOf('/') + 1);
		st.files.put(name, bytes);
		String part = p(p, "_fileName");
		if (!part.isEmpty() && !part.equals(name)) st.files.put(part.substring(part.lastIndexOf('/') + 1), bytes);
		Rec f = st.one("file", "name", name);
		if (f == null) f = st.add("file", "name", name);
		f.set("facility", pi(p, "facilityId")).set("objectType", objectType).set("objectId", objectId).set("size", bytes.length).set("time", now());
		return f;
	}

	Reply saveDocument(Map<String, String> p) {
		String obj = "VHL".equals(p(p, "objType")) ? "V" : "D";
		Rec d = pi(p, "documentId") > 0 ? st.one("document", "id", pi(p, "documentId"), "facility", pi(p, "facilityId")) : null;
		if (d == null) d = st.add("document", "facility", pi(p, "facilityId"), "obj", obj, "objId", pi(p, "objId"));
		d.set("type", pi(p, "docRefId")).set("start", pl(p, "startDate")).set("expiry", pl(p, "expiryDate")).set("comments", p(p, "comments"))
			.set("time", pl(p, "evt"));
		byte[] bytes = StubServer.fileBytes(p);
		if (bytes != null) {
			keepFile(p, p(p, "fileName"), bytes, p(p, "objType"), p(p, "objId"));
			d.set("file", p(p, "fileName").substring(p(p, "fileName").lastIndexOf('/') + 1));
		}
		return row("status", "Y", "id", d.s("id"));
	}

	Reply saveUpload(Map<String, String> p) {
		byte[] bytes = StubServer.fileBytes(p);
		if (bytes == null) return error(6, "No file received");
		Rec f = keepFile(p, p(p, "fileName"), bytes, p(p, "objectType"), p(p, "objectId"));
		f.set("lat", p(p, "lattitude")).set("lng", p(p, "longitude")).set("created", p(p, "createdTimeLng"));
		if ("FSL".equals(p(p, "objectType"))) {
			Rec slip = st.one("fuelslip", "id", pi(p, "objectId"));
			if (slip != null) slip.set("file", f.s("name"));
		}
		return row("status", "Y", "id", f.s("id"));
	}

	Reply saveFuelSlip(Map<String, String> p) {
		if (pi(p, "vid") <= 0) return error(7, "Vehicle is required");
		Rec r = st.add("fuelslip", "facility", pi(p, "facilityId"), "vehicle", pi(p, "vid"), "driver", pi(p, "did"), "ft", p(p, "ft"), "mr", p(p, "mr"),
			"qt", p(p, "qt"), "amt", p(p, "amt"), "rate", p(p, "fuelRate"), "evt", pl(p, "evt"), "lat", p(p, "lat"), "lng", p(p, "lng"),
			"cmt", p(p, "cmt"), "receipt", p(p, "receiptNo"), "user", pi(p, "userId"), "limit", pi(p, "fuelLimit"), "time", now());
		return row("result", r.s("id"));
	}

	Reply fuelSlips(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec r : st.where("fuelslip", "facility", pi(p, "facilityId"))) {
			if (r.l("evt") < pl(p, "ft") || r.l("evt") > pl(p, "tt") || (pi(p, "userId") != 0 && r.i("user") != pi(p, "userId"))) continue;
			Rec v = st.one("vehicle", "id", r.s("vehicle"));
			Rec by = st.one("user", "userId", r.s("user"));
			m.put(r.s("id"), String.join("~", r.s("vehicle"), v == null ? "null" : clean(v.s("number")), r.s("ft"), String.valueOf(r.i("mr")), r.s("qt"),
				r.s("amt"), r.s("evt"), r.s("lat"), r.s("lng"), clean(r.s("cmt")), r.s("time"), by == null ? "Admin" : clean(name(by)), String.valueOf(r.i("limit"))));
		}
		return map(m);
	}

	Reply saveMeterReading(Map<String, String> p) {
		Rec r = pi(p, "vehicleMeterReadingId") > 0 ? st.one("meter", "id", pi(p, "vehicleMeterReadingId")) : null;
		if (r == null) r = st.add("meter", "facility", pi(p, "facilityId"));
		r.set("vehicle", pi(p, "vehicleId")).set("driver", pi(p, "driverId")).set("reading", pi(p, "meterReading")).set("date", pl(p, "reportDate"))
			.set("user", pi(p, "userId"));
		return row("status", "Y", "vehicleMeterReadingId", r.s("id"));
	}

	Reply meterReadings(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("status", "Y");
		for (Rec r : st.where("meter", "facility", pi(p, "facilityId"))) {
			if (r.l("date") < pl(p, "startDate") || r.l("date") > pl(p, "endDate") || (p.containsKey("userId") && r.i("user") != pi(p, "userId"))) continue;
			m.put("r" + r.s("id"), String.join("~", r.s("id"), r.s("vehicle"), r.s("driver"), r.s("reading"), r.s("date")));
		}
		return map(m);
	}

	// ------------------------------------------------------------------ images and trips

	Reply imageReport(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : filtered(p))
			for (Rec i : st.where("image", "carrier", c.s("id")))
				if (i.l("time") >= pl(p, "fromDate") && i.l("time") <= pl(p, "toDate")) m.put(i.s("id"), String.join("~", i.s("file"), c.s("id"), i.s("id"), i.s("time")));
		return map(m);
	}

	Reply livePhoto(Map<String, String> p) {
		Rec c = carrier(pi(p, "carrierId"));
		if (c == null) return row("status", "N");
		c.set("livePhoto", "Y".equals(c.s("livePhoto")) ? "N" : "Y");
		return row("status", c.s("livePhoto"));
	}

	Reply liveImages(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec i : st.where("image", "carrier", pi(p, "carrierId")))
			if (i.l("time") >= pl(p, "startTime") && i.l("time") <= pl(p, "endTime")) m.put(i.s("id"), String.join("~", i.s("file"), i.s("carrier"), i.s("id"), i.s("time")));
		return map(m);
	}

	Reply imageCarriers(Map<String, String> p) {
		int person = pi(p, "subscriberPersonId"), fac = pi(p, "facilityId");
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec c : person > 0 ? personCarriers(person, fac) : facCarriers(fac)) m.put(c.s("id"), c.s("id") + "~" + clean(c.s("name")) + "~" + clean(vehicleNumber(c)));
		return map(m);
	}

	Reply trips(Map<String, String> p) {
		int fac = pi(p, "facilityId");
		List<Rec> cs = filtered(p);
		boolean entity = pi(p, "carrierId") > 0 || pi(p, "vehicleId") > 0 || pi(p, "personId") > 0 || pi(p, "deviceId") > 0 || pi(p, "routeId") > 0;
		List<Rec> mine = entity || isAdminType(p(p, "userType")) ? new ArrayList<>() : personRoutes(pi(p, "subPersonId"));
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec t : st.all("trip")) {
			Rec r = route(t.i("route")), c = carrier(t.i("carrier"));
			if (r == null || c == null || r.i("facility") != fac || !cs.contains(c) || (!mine.isEmpty() && !mine.contains(r))) continue;
			if (t.l("start") < pl(p, "startTime") || t.l("start") > pl(p, "endTime")) continue;
			m.put(t.s("id"), String.join("~", r.s("id"), t.s("id"), clean(t.s("tag")), t.s("start"), String.valueOf(t.l("end"))));
		}
		return map(m);
	}

	Reply tripLocations(Map<String, String> p) {
		Rec t = st.one("trip", "id", pi(p, "tripId"));
		Map<String, String> m = new LinkedHashMap<>();
		if (t != null)
			for (Rec l : locs(t.i("carrier"), t.l("start"), t.l("end") == 0 ? Long.MAX_VALUE : t.l("end")))
				m.put(l.s("id"), String.join("~", l.s("id"), l.s("lat"), l.s("lng"), l.s("alt").isEmpty() ? "0" : l.s("alt"), l.s("time"), l.s("speed"),
					l.s("provider"), "N", l.s("sat").isEmpty() ? "0" : l.s("sat"), "s"));
		return map(m);
	}

	Reply tripAttendance(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		int i = 0;
		for (Rec a : st.where("tripatt", "trip", pi(p, "tripId")))
			if (!p.containsKey("subcriberPersonId") || a.i("person") == pi(p, "subcriberPersonId"))
				m.put(String.valueOf(++i), String.join("~", clean(a.s("event")), clean(a.s("name")), a.s("time"), a.s("lat"), a.s("lng")));
		return map(m);
	}

	Reply tripImages(Map<String, String> p) {
		Map<String, String> m = new LinkedHashMap<>();
		for (Rec i : st.where("image", "trip", pi(p, "tripId"))) m.put(i.s("id"), i.s("id") + "~" + i.s("time") + "~" + i.s("file"));
		return map(m);
	}

	Reply tripSummary(Map<String, String> p) {
		Rec t = st.one("trip", "id", pi(p, "tripId"));
		if (t == null) return map(new LinkedHashMap<>());
		Rec c = carrier(t.i("carrier")), r = route(t.i("route"));
		long end = t.l("end") == 0 ? now() : t.l("end"), mins = (end - t.l("start")) / 60000;
		return row(t.s("id"), String.join("~", clean(driverName(c)), clean(vehicleNumber(c)), clean(r.s("name")), fmt(t.l("start")),
			t.l("end") == 0 ? "Running" : fmt(t.l("end")), (mins / 60) + " hr " + (mins % 60) + " min", t.s("maid").isEmpty() ? "-" : clean(t.s("maid")),
			t.s("attendant").isEmpty() ? "-" : clean(t.s("attendant"))));
	}
}
