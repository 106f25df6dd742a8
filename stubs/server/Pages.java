/*
 * Stand-in for the backend server (not the real backend): the small HTML report pages behind
 * pages/web/Web.jsp and hmpg/default/VUR.jsp, computed from the stub server's data.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.Store.Rec;

final class Pages {

	private final Calls c;

	Pages(Calls calls) {
		this.c = calls;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String intro, List<String[]> rows) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").append(esc(title))
			.append("</title></head>\n<body>\n<h1>").append(esc(title)).append("</h1>\n<p>").append(esc(intro)).append("</p>\n");
		if (rows != null) {
			b.append("<table border=\"1\">\n");
			for (int i = 0; i < rows.size(); i++) {
				b.append("<tr>");
				for (String cell : rows.get(i)) b.append(i == 0 ? "<th>" : "<td>").append(esc(cell)).append(i == 0 ? "</th>" : "</td>");
				b.append("</tr>\n");
			}
			if (rows.size() == 1) b.append("<tr><td colspan=\"").append(rows.get(0).length).append("\">No data available.</td></tr>\n");
			b.append("</table>\n");
		}
		return b.append("</body></html>\n").toString();
	}

	static long dayStart(long t) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	static List<String[]> table(String... header) {
		List<String[]> rows = new ArrayList<>();
		rows.add(header);
		return rows;
	}

	/** Web.jsp: the credentials must be a user's; the page is the asked module/screen. */
	String web(Map<String, String> q) {
		Rec u = c.user(Calls.p(q, "MEMBER_LGN_ID"));
		if (!Calls.pwdOk(u, Calls.p(q, "MEMBER_PWD"))) return page("Login failed", "Invalid user name or password.", null);
		int fac = u.i("facility"), person = u.i("person");
		boolean admin = Calls.isAdminType(u.s("userType"));
		List<Rec> carriers = admin ? c.facCarriers(fac) : c.personCarriers(person, fac);
		long now = Calls.now(), today = dayStart(now);
		String key = Calls.p(q, "_action") + "/" + Calls.p(q, "_subAction");
		String intro = Calls.name(u) + ", " + c.facility(fac).s("name");
		List<String[]> rows;
		switch (key) {
			case "a1013/s1288":
				rows = table("Vehicle", "Driver", "Distance today (km)", "Points");
				for (Rec x : carriers) {
					List<Rec> pts = c.locs(x.i("id"), today, now);
					rows.add(new String[] {c.vehicleNumber(x), c.driverName(x), String.format("%.2f", Calls.km(pts)), String.valueOf(pts.size())});
				}
				return page("Distance Report", intro, rows);
			case "a1013/s1082":
				rows = table("Vehicle", "Max speed", "Average speed");
				for (Rec x : carriers) {
					double max = 0, sum = 0;
					List<Rec> pts = c.locs(x.i("id"), today, now);
					for (Rec l : pts) { max = Math.max(max, l.d("speed")); sum += l.d("speed"); }
					rows.add(new String[] {c.vehicleNumber(x), String.format("%.1f", max), String.format("%.1f", pts.isEmpty() ? 0 : sum / pts.size())});
				}
				return page("Speed Report", intro, rows);
			case "a1022/s1456":
				rows = table("Time", "Message");
				List<Rec> ns = c.st.where("notification", "facility", fac, "person", admin ? 0 : person);
				ns.sort((a, b) -> Long.compare(b.l("time"), a.l("time")));
				for (Rec n : ns) rows.add(new String[] {Calls.fmt(n.l("time")), n.s("msg")});
				return page("My Updates", intro, rows);
			case "a1051/s006":
				rows = table("Trip", "Vehicle", "Start", "End");
				for (Rec t : c.st.all("trip"))
					if (carriers.contains(c.carrier(t.i("carrier"))) && t.l("start") >= today)
						rows.add(new String[] {t.s("tag"), c.vehicleNumber(c.carrier(t.i("carrier"))), Calls.fmt(t.l("start")), t.l("end") == 0 ? "Running" : Calls.fmt(t.l("end"))});
				return page("Visits", intro, rows);
			case "a1050/s1500":
			case "a1027/s1501":
				rows = table("Name", "Status");
				for (Rec m : c.st.all("member")) {
					Rec owner = c.userByPerson(m.i("person"));
					if (owner == null || owner.i("facility") != fac || (!admin && m.i("person") != person)) continue;
					boolean in = false, off = false;
					for (Rec a : c.st.where("attendance", "member", m.s("id"))) in |= a.l("time") >= today;
					for (Rec a : c.st.where("absence", "member", m.s("id"))) off |= a.l("from") <= now && a.l("to") >= today;
					rows.add(new String[] {m.s("name"), in ? "Present" : off ? "Absent" : "Not present"});
				}
				return page("Availability Report", intro, rows);
			case "a1014/s1190":
				rows = table("Vehicle", "Driver", "Last location", "Status");
				for (Rec x : carriers) {
					Rec l = c.latest(x.i("id"));
					boolean online = l != null && now - l.l("time") <= 2L * Math.max(x.i("freq"), 1) * 60000L;
					rows.add(new String[] {c.vehicleNumber(x), c.driverName(x), l == null ? "-" : Calls.fmt(l.l("time")), online ? "Online" : "Offline"});
				}
				return page("Control Panel", intro, rows);
			case "a1038/s1116":
			case "a1021/s1052":
				rows = table("Route", "Site", "Latitude", "Longitude");
				for (Rec r : c.st.where("route", "facility", fac))
					for (Rec s : c.st.where("stop", "route", r.s("id"))) rows.add(new String[] {r.s("name"), s.s("name"), s.s("lat"), s.s("lng")});
				return page(key.startsWith("a1038") ? "Geo-fence Report" : "Sites", intro, rows);
			case "a1063/s1264":
			case "a1063/s1257":
				rows = table("Member", "Term", "Amount", "Due date", "Status");
				for (Rec f : c.st.where("fee", "facility", fac)) {
					Rec m = c.st.one("member", "id", f.s("member"));
					if (m == null || (key.endsWith("s1264") && m.i("person") != person)) continue;
					rows.add(new String[] {m.s("name"), f.s("term"), f.s("amount"), new SimpleDateFormat("dd/MM/yyyy").format(f.l("due")), f.s("status")});
				}
				return page("Fees Report", intro, rows);
			case "a1089/s1645":
				rows = table("Vehicle", "Last fuel slip", "Quantity", "Fuel limit", "Last meter reading");
				for (Rec v : c.st.where("vehicle", "facility", fac)) {
					Rec slip = null, meter = null;
					for (Rec s : c.st.where("fuelslip", "vehicle", v.s("id"))) if (slip == null || s.l("evt") > slip.l("evt")) slip = s;
					for (Rec m : c.st.where("meter", "vehicle", v.s("id"))) if (meter == null || m.l("date") > meter.l("date")) meter = m;
					rows.add(new String[] {v.s("number"), slip == null ? "-" : Calls.fmt(slip.l("evt")), slip == null ? "-" : slip.s("qt"),
						slip == null ? "-" : slip.s("limit"), meter == null ? "-" : meter.s("reading")});
				}
				return page("Fuel Due Report", intro, rows);
			case "a1012/s1351":
			case "a1012/s1367":
				String type = Calls.p(q, "objectType");
				rows = table("Item", "Review");
				if ("PER".equals(type)) for (Rec x : carriers) rows.add(new String[] {c.driverName(x), "Not reviewed yet"});
				else if ("VHL".equals(type)) for (Rec x : carriers) rows.add(new String[] {c.vehicleNumber(x), "Not reviewed yet"});
				else rows.add(new String[] {"App", c.st.where("ticket", "person", person).size() + " ticket(s) raised"});
				return page("Review", intro, rows);
			default:
				return page("Page not found", "No page for " + key + ".", null);
		}
	}

	/** VUR.jsp?vid=org~facility~vehicle~dd/MM/yyyy~dd/MM/yyyy: the vehicle's use per day. */
	String vehicleUsage(Map<String, String> q) {
		if (!Calls.p(q, "MEMBER_LGN_ID").isEmpty() && !Calls.pwdOk(c.user(Calls.p(q, "MEMBER_LGN_ID")), Calls.p(q, "MEMBER_PWD")))
			return page("Login failed", "Invalid user name or password.", null);
		String[] v = Calls.p(q, "vid").split("~");
		Rec fac = v.length == 5 ? c.facility(Calls.num(v[1])) : null;
		Rec veh = fac == null ? null : c.st.one("vehicle", "id", Calls.num(v[2]), "facility", fac.s("id"));
		if (veh == null || !fac.s("org").equals(v[0])) return page("Vehicle Usage Report", "Unknown vehicle.", null);
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		long from, to;
		try {
			from = df.parse(v[3]).getTime();
			to = df.parse(v[4]).getTime();
		} catch (Exception e) {
			return page("Vehicle Usage Report", "Invalid dates.", null);
		}
		Rec car = c.st.one("carrier", "vehicle", veh.s("id"));
		List<String[]> rows = table("Date", "Distance (km)", "Trips", "First location", "Last location");
		for (long d = from; d <= to; d = dayStart(d + 36 * 3600000L)) {
			long end = dayStart(d + 36 * 3600000L) - 1;
			List<Rec> pts = car == null ? new ArrayList<>() : c.locs(car.i("id"), d, end);
			int trips = 0;
			for (Rec t : c.st.all("trip")) if (car != null && t.i("carrier") == car.i("id") && t.l("start") >= d && t.l("start") <= end) trips++;
			rows.add(new String[] {df.format(d), String.format("%.2f", Calls.km(pts)), String.valueOf(trips),
				pts.isEmpty() ? "-" : Calls.fmt(pts.get(0).l("time")), pts.isEmpty() ? "-" : Calls.fmt(pts.get(pts.size() - 1).l("time"))});
		}
		return page("Vehicle Usage Report", "Vehicle " + veh.s("number"), rows);
	}
}
