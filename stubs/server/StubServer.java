/*
 * Stand-in for the backend server (not the real backend), for tests and local runs of the app.
 * HTTP on 127.0.0.1 (JDK com.sun.net.httpserver):
 *   POST /<context>/AppRequestProcessor?_action=aNNNN&_subAction=sNNNN  form or multipart body, XML reply
 *   GET  /<context>/FileRendererServlet?facilityId=..&fileName=..        stored and placeholder files
 *   GET  /<context>/pages/web/Web.jsp?...   GET /<context>/hmpg/default/VUR.jsp?vid=...   report pages
 *        (a form body posted to them is read as more fields, as the password is sent)
 * (<context>: the app's AndroidAppConstants.SERVER_CONTEXT)
 *   POST /fileProcessing/upload.php                                          the PHP image upload
 * WebSocket (org.java-websocket) on a second port: live locations of the carriers named in the
 * carrierIds handshake header. Data: in memory, seeded from stubs/server/seed.properties.
 */
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.elvania.and.pml.common.util.AndroidAppConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.Store.Rec;

public final class StubServer {

	static final String CONTEXT = "/" + AndroidAppConstants.SERVER_CONTEXT + "/";
	static volatile boolean verbose;

	private final Store store;
	private final Calls calls;
	private final Pages pages;
	private final List<Map<String, String>> requests = new ArrayList<>();
	private HttpServer http;
	private ExecutorService executor;
	private Ws ws;

	private StubServer(String seedFile) throws IOException {
		store = new Store(seedFile == null ? "stubs/server/seed.properties" : seedFile);
		calls = new Calls(store);
		pages = new Pages(calls);
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port); seedFile null = stubs/server/seed.properties. */
	public static StubServer start(int port, String seedFile) {
		try {
			StubServer s = new StubServer(seedFile);
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::serve);
			s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
			s.http.setExecutor(s.executor);
			s.http.start();
			s.ws = s.new Ws();
			s.ws.start();
			if (!s.ws.started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket server did not start");
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() { return http.getAddress().getPort(); }
	public int getWsPort() { return ws.getPort(); }
	public String getUrl() { return "http://127.0.0.1:" + getPort(); }
	public String getWsUrl() { return "ws://127.0.0.1:" + getWsPort(); }

	public void stop() {
		try {
			ws.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		http.stop(0);
		executor.shutdownNow();
	}

	/** Test hook: a new location of a carrier; it is sent to the WebSocket clients that follow this carrier. */
	public synchronized void moveCarrier(int carrierId, double lat, double lng, long time, float speed) {
		Rec c = calls.carrier(carrierId);
		if (c == null) throw new IllegalArgumentException("No carrier " + carrierId);
		Rec l = store.add("loc", "carrier", carrierId, "lat", lat, "lng", lng, "time", time, "speed", speed, "provider", "G", "alt", 0, "acc", 5, "sat", 8);
		for (WebSocket conn : ws.getConnections()) {
			Set<Integer> ids = conn.getAttachment();
			if (ids != null && ids.contains(carrierId) && conn.isOpen()) conn.send(frame(c, l));
		}
	}

	/** Copies of the records of a kind, e.g. message, absence, ticket, fuelslip, meter, document, file, camera, attendance, subscription, user. */
	public synchronized List<Map<String, String>> records(String kind) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Rec r : store.all(kind)) out.add(new LinkedHashMap<>(r));
		return out;
	}

	/** The bytes of a stored file (uploaded or placeholder), or null. */
	public synchronized byte[] file(String name) {
		return store.files.get(name);
	}

	/** Every call received, in order: its fields plus _action and _subAction (file bytes left out). */
	public synchronized List<Map<String, String>> requests() {
		return new ArrayList<>(requests);
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host);
			if (path.equals(CONTEXT + "AppRequestProcessor")) {
				processor(ex, q, body, base);
			} else if (path.equals(CONTEXT + "FileRendererServlet")) {
				byte[] f;
				synchronized (this) {
					Rec rec = store.one("file", "name", Calls.p(q, "fileName"));
					f = store.files.get(Calls.p(q, "fileName"));
					if (rec != null && rec.i("facility") > 0 && Calls.pi(q, "facilityId") > 0 && rec.i("facility") != Calls.pi(q, "facilityId")) f = null;
				}
				if (f == null) send(ex, 404, "text/plain", "File not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, f.length > 1 && (f[0] & 0xff) == 0xFF && (f[1] & 0xff) == 0xD8 ? "image/jpeg" : f.length > 1 && f[1] == 'P' ? "image/png" : "application/octet-stream", f);
			} else if (path.equals(CONTEXT + "pages/web/Web.jsp") || path.equals(CONTEXT + "hmpg/default/VUR.jsp")) {
				String html;
				q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
				synchronized (this) {
					log(ex.getRequestMethod(), path, q);
					html = path.endsWith("VUR.jsp") ? pages.vehicleUsage(q) : pages.web(q);
				}
				send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/fileProcessing/upload.php")) {
				Map<String, String> p = parseForm(new String(body, StandardCharsets.UTF_8));
				byte[] img = Base64.getMimeDecoder().decode(Calls.p(p, "image"));
				p.remove("image");
				p.put("_file", new String(img, StandardCharsets.ISO_8859_1));
				Calls.Reply r;
				synchronized (this) {
					log("php", "upload", p);
					r = calls.saveUpload(p);
				}
				send(ex, r.error == null ? 200 : 400, "text/plain", (r.error == null ? "OK" : r.error).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable t) {
			if (verbose) t.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void processor(HttpExchange ex, Map<String, String> q, byte[] body, String base) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new LinkedHashMap<>();
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=([^;]+)").matcher(type);
			if (m.find()) parseMultipart(body, m.group(1).trim(), p);
		} else {
			p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		for (Map.Entry<String, String> e : q.entrySet()) p.putIfAbsent(e.getKey(), e.getValue());
		if (!p.containsKey("facilityId") && ex.getRequestHeaders().getFirst("facilityId") != null) p.put("facilityId", ex.getRequestHeaders().getFirst("facilityId"));
		p.put("_base", base);
		Calls.Reply r;
		synchronized (this) {
			log(Calls.p(q, "_action"), Calls.p(q, "_subAction"), p);
			try {
				r = calls.handle(Calls.p(q, "_action"), Calls.p(q, "_subAction"), p);
			} catch (RuntimeException e) {
				if (verbose) e.printStackTrace();
				r = Calls.error(1, "Error processing request: " + e);
			}
		}
		send(ex, 200, "text/xml; charset=UTF-8", xml(r).getBytes(StandardCharsets.UTF_8));
	}

	private void log(String action, String sub, Map<String, String> p) {
		Map<String, String> copy = new LinkedHashMap<>(p);
		copy.remove("_file");
		copy.remove("_base");
		copy.put("_action", action);
		copy.put("_subAction", sub);
		requests.add(copy);
		if (verbose) System.out.println(action + "/" + sub + " " + copy);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String xmlEsc(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : (s == null ? "" : s).toCharArray()) {
			if (ch == '&') b.append("&amp;");
			else if (ch == '<') b.append("&lt;");
			else if (ch == '>') b.append("&gt;");
			else if (ch == '"') b.append("&quot;");
			else if (ch == '\'') b.append("&apos;");
			else if (ch >= 0x20 || ch == '\t' || ch == '\n' || ch == '\r') b.append(ch);
		}
		return b.toString();
	}

	/** The reply in the wire format that PMLSAXParser reads. */
	static String xml(Calls.Reply r) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
		if (r.error != null) b.append("  <error code=\"").append(r.code).append("\">").append(xmlEsc(r.error)).append("</error>\n");
		if (r.row == null) {
			b.append("  <table/>\n");
		} else {
			b.append("  <table>\n    <row>\n");
			for (Map.Entry<String, String> e : r.row.entrySet())
				b.append("      <col name=\"").append(xmlEsc(e.getKey())).append("\">").append(xmlEsc(e.getValue())).append("</col>\n");
			b.append("    </row>\n  </table>\n");
		}
		return b.append("</response>\n").toString();
	}

	static Map<String, String> parseForm(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** A lenient multipart reader (the app's boundary "*****" is not an RFC 2046 one); the file goes to _file/_fileName. */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> out) {
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (s.startsWith("--", start)) break;
			int next = s.indexOf("\r\n" + delim, start);
			String part = s.substring(start, next < 0 ? s.length() : next);
			if (part.startsWith("\r\n")) part = part.substring(2);
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0) {
				String headers = part.substring(0, h), content = part.substring(h + 4);
				Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(headers);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				if (file.find()) {
					out.put("_file", content);
					out.put("_fileName", file.group(1));
				} else if (name.find()) {
					out.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
			pos = next < 0 ? -1 : next + 2;
		}
	}

	/** The uploaded file's bytes that the request carried, or null. */
	static byte[] fileBytes(Map<String, String> p) {
		String f = p.get("_file");
		return f == null ? null : f.getBytes(StandardCharsets.ISO_8859_1);
	}

	// ------------------------------------------------------------------ WebSocket

	/** carrierId,lat,lng,time,speed,provider,driver,route,vehicle,phone,locationId as WebSocketClientService reads it. */
	String frame(Rec c, Rec l) {
		Rec r = calls.routeOf(c, 0);
		return String.join(",", c.s("id"), l.s("lat"), l.s("lng"), l.s("time"), l.s("speed"), l.s("provider"), Calls.clean(calls.driverName(c)),
			r == null ? "NA" : Calls.clean(r.s("name")), Calls.clean(calls.vehicleNumber(c)), calls.driverPhone(c), l.s("id"));
	}

	private final class Ws extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);

		Ws() {
			super(new InetSocketAddress("127.0.0.1", 0));
			setReuseAddr(true);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			Set<Integer> ids = new HashSet<>();
			for (String s : handshake.getFieldValue("carrierIds").split(",")) if (Calls.num(s) > 0) ids.add(Calls.num(s));
			conn.setAttachment(ids);
			synchronized (StubServer.this) {
				Map<String, String> info = new LinkedHashMap<>();
				info.put("carrierIds", handshake.getFieldValue("carrierIds"));
				log("ws", "open", info);
				for (int id : ids) {
					Rec c = calls.carrier(id), l = calls.latest(id);
					if (c != null && l != null) conn.send(frame(c, l));
				}
			}
		}

		@Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
		@Override public void onMessage(WebSocket conn, String message) { }
		@Override public void onError(WebSocket conn, Exception e) { if (verbose) e.printStackTrace(); }
		@Override public void onStart() { started.countDown(); }
	}

	/** Args: [port] [seedFile]; port 8080 by default. */
	public static void main(String[] args) throws Exception {
		verbose = true;
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		System.out.println("Stub server listening on " + s.getUrl() + " (WebSocket " + s.getWsUrl() + ")");
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}
}
