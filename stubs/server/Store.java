/*
 * Stand-in for the backend server (not the real backend): the stub server's in-memory data,
 * loaded from a plain seed file (see seed.properties) and changed by what the app sends.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Store {

	/** One record: field name to text value. */
	static final class Rec extends LinkedHashMap<String, String> {
		final String kind;
		Rec(String kind) { this.kind = kind; }
		String s(String k) { String v = get(k); return v == null ? "" : v; }
		int i(String k) { try { return (int) Double.parseDouble(s(k).trim()); } catch (Exception e) { return 0; } }
		long l(String k) { try { return Long.parseLong(s(k).trim()); } catch (Exception e) { return 0; } }
		double d(String k) { try { return Double.parseDouble(s(k).trim()); } catch (Exception e) { return 0; } }
		Rec set(String k, Object v) { put(k, v == null ? "" : String.valueOf(v)); return this; }
	}

	final Map<String, List<Rec>> data = new LinkedHashMap<>();
	/** Stored files by name: uploads and the generated placeholder images. */
	final Map<String, byte[]> files = new HashMap<>();
	final long loadTime = now();

	/** Wall-clock time; Date is used so that a test sandbox that fakes System time does not change it. */
	static long now() {
		return new Date().getTime();
	}

	Store(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|");
			Rec r = new Rec(parts[0].trim());
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq <= 0) continue;
				String v = parts[i].substring(eq + 1).trim();
				r.put(parts[i].substring(0, eq).trim(), v.startsWith("@") ? String.valueOf(time(v)) : v);
			}
			all(r.kind).add(r);
		}
		// location ids follow time order, so that they grow per carrier as the client requires
		all("loc").sort(Comparator.comparingLong(r -> r.l("time")));
		int id = 1000001;
		for (Rec r : all("loc")) r.set("id", id++);
		for (String kind : new String[] {"image", "document"}) {
			for (Rec r : all(kind)) {
				String name = r.s("file");
				if (!name.isEmpty() && !files.containsKey(name)) {
					files.put(name, placeholderPng(name));
					add("file", "name", name, "facility", facilityOf(r), "time", r.s("time"), "objectType", kind);
				}
			}
		}
	}

	private String facilityOf(Rec r) {
		if (r.containsKey("facility")) return r.s("facility");
		Rec c = one("carrier", "id", r.s("carrier"));
		return c == null ? "0" : c.s("facility");
	}

	/** "@-30m", "@+2h", "@-1d", "@T07:20", "@-1dT15:00", "@now": relative to the load time. */
	long time(String expr) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(loadTime);
		Matcher m = Pattern.compile("([+-]\\d+)([mhd])").matcher(expr);
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			cal.add("m".equals(m.group(2)) ? Calendar.MINUTE : "h".equals(m.group(2)) ? Calendar.HOUR_OF_DAY : Calendar.DATE, n);
		}
		Matcher t = Pattern.compile("T(\\d{1,2}):(\\d{2})").matcher(expr);
		if (t.find()) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.group(1)));
			cal.set(Calendar.MINUTE, Integer.parseInt(t.group(2)));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		return cal.getTimeInMillis();
	}

	/** A small PNG of one colour, the colour taken from the name. */
	static byte[] placeholderPng(String name) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.85f);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	List<Rec> all(String kind) {
		return data.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** Records of a kind whose fields equal the given key/value pairs. */
	List<Rec> where(String kind, Object... kv) {
		List<Rec> out = new ArrayList<>();
		for (Rec r : all(kind)) {
			boolean ok = true;
			for (int i = 0; i < kv.length && ok; i += 2) ok = r.s((String) kv[i]).equals(String.valueOf(kv[i + 1]));
			if (ok) out.add(r);
		}
		return out;
	}

	Rec one(String kind, Object... kv) {
		List<Rec> l = where(kind, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	int nextId(String kind) {
		int max = 0;
		for (Rec r : all(kind)) max = Math.max(max, r.i("id"));
		return max + 1;
	}

	/** Adds a record with the next free id unless an id is given. */
	Rec add(String kind, Object... kv) {
		Rec r = new Rec(kind);
		r.set("id", nextId(kind));
		for (int i = 0; i < kv.length; i += 2) r.set((String) kv[i], kv[i + 1]);
		all(kind).add(r);
		return r;
	}
}
