package com.telberex.ishare.shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The shop server replacement used by the tests and the runner (stubs/server is a test source root; JDK only).
 * It stands in for the app's shop server in the same JVM, on 127.0.0.1 at a free port:
 * <ul>
 * <li>old API at {@link #oldBase()} (URLs from StringUtil.getUrlPath): a handler's result is the bare JSON reply;
 * a {@link Fail} gives {"msg_type":"0","type":"0","msg":text} or the map it carries;</li>
 * <li>new API at {@link #apiBase()} (getAPIUrlPath): {"is_successful":true,"object":result,"message_code":""},
 * a Fail gives {"is_successful":false,"object":null,"message_code":text};</li>
 * <li>any path ending in .png/.jpg/.jpeg/.gif: one small placeholder PNG.</li>
 * </ul>
 * A request path is routed to the longest registered path (segment-wise); the remaining segments are the
 * handler's args (empty ones kept). The user is known by the session cookie SID set at login
 * ({@link Req#login}); loopj's client keeps it. Handlers run one at a time on the shared {@link #data}. Every
 * request is kept in {@link #log()}; an unknown path answers 404 and prints "shopserver: no handler for ...".
 * The endpoints live in one file per area, each with {@code static void register(ShopServer s)}.
 */
public class ShopServer {

	/** One endpoint. The result is the reply (old API) or the envelope's object (new API). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A refused request: the text shown to the user, and for the old API optionally the whole reply. */
	public static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		public final Map<String, Object> old;

		public Fail(String msg) {
			this(msg, null);
		}

		public Fail(String msg, Map<String, Object> oldReply) {
			super(msg);
			old = oldReply;
		}
	}

	/** A reply that is not JSON (an HTML page). */
	public static class Raw {
		public final String type;
		public final byte[] body;

		public Raw(String type, String text) {
			this.type = type;
			this.body = text.getBytes(UTF8);
		}
	}

	/** An uploaded file part. */
	public static class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	static final Charset UTF8 = Charset.forName("UTF-8");

	public final Data data = new Data();
	private final HttpServer mServer;
	private final ExecutorService mPool = Executors.newCachedThreadPool();
	private final Map<String, Handler> mOld = new HashMap<String, Handler>();
	private final Map<String, Handler> mApi = new HashMap<String, Handler>();
	/** session id -> user name */
	private final Map<String, String> mSessions = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<Req> mLog = Collections.synchronizedList(new ArrayList<Req>());
	private static byte[] sPng;

	private ShopServer() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		mServer.setExecutor(mPool);
	}

	/** Starts a server with fresh seed data and every endpoint area registered. */
	public static ShopServer start() {
		try {
			ShopServer s = new ShopServer();
			StartApi.register(s);
			AccountApi.register(s);
			BrowseApi.register(s);
			DetailApi.register(s);
			CartApi.register(s);
			SocialApi.register(s);
			ShareApi.register(s);
			s.mServer.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		mServer.stop(0);
		mPool.shutdownNow();
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/": the old API and pictures (AppConstants.BASE_URL). */
	public String oldBase() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** "http://127.0.0.1:PORT/api/": the new API (AppConstants.API_URL). */
	public String apiBase() {
		return oldBase() + "api/";
	}

	/** Every request served so far, oldest first. */
	public List<Req> log() {
		return mLog;
	}

	/** Registers an old-API endpoint, e.g. old("json_profile/logout", h). */
	public void old(String path, Handler h) {
		put(mOld, path, h);
	}

	/** Registers a new-API endpoint, e.g. api("user/login", h). */
	public void api(String path, Handler h) {
		put(mApi, path, h);
	}

	private static void put(Map<String, Handler> m, String path, Handler h) {
		String key = String.join("/", split(path));
		if (m.put(key, h) != null) {
			System.err.println("shopserver: handler replaced for " + key);
		}
	}

	/** Opens a session for the user (as a login does) and gives its cookie value, for tests. */
	public String cookieFor(Data.User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(sid, u.username);
		return sid;
	}

	/** Segments of a path: leading slashes skipped, other empty segments kept. */
	static List<String> split(String path) {
		List<String> l = new ArrayList<String>();
		int i = 0;
		while (i < path.length() && path.charAt(i) == '/') {
			i++;
		}
		if (i == path.length()) {
			return l;
		}
		for (String s : path.substring(i).split("/", -1)) {
			l.add(s);
		}
		return l;
	}

	private void serve(HttpExchange ex) {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		Req r = null;
		try {
			String raw = ex.getRequestURI().getRawPath();
			String low = raw.toLowerCase();
			if (low.endsWith(".png") || low.endsWith(".jpg") || low.endsWith(".jpeg") || low.endsWith(".gif")) {
				body = png();
				type = "image/png";
			} else {
				List<String> segs = new ArrayList<String>();
				for (String s : split(raw)) {
					segs.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
				}
				boolean api = !segs.isEmpty() && segs.get(0).equals("api");
				if (api) {
					segs = segs.subList(1, segs.size());
					while (!segs.isEmpty() && segs.get(0).isEmpty()) {
						segs = segs.subList(1, segs.size());
					}
				}
				Map<String, Handler> routes = api ? mApi : mOld;
				Handler h = null;
				int n = segs.size();
				for (; n > 0 && h == null; n--) {
					h = routes.get(String.join("/", segs.subList(0, n)));
				}
				r = new Req(ex, api, String.join("/", segs), segs.subList(h == null ? 0 : n + 1, segs.size()));
				mLog.add(r);
				if (h == null) {
					System.err.println("shopserver: no handler for " + r);
					status = 404;
					body = ("no handler for " + r).getBytes(UTF8);
					type = "text/plain; charset=utf-8";
				} else {
					Object out;
					try {
						synchronized (data) {
							out = h.handle(r);
						}
						if (api) {
							out = envelope(true, out, "");
						}
					} catch (Fail f) {
						if (api) {
							out = envelope(false, null, f.getMessage());
						} else if (f.old != null) {
							out = f.old;
						} else {
							out = Data.map("msg_type", "0", "type", "0", "msg", f.getMessage());
						}
					}
					if (out instanceof Raw) {
						type = ((Raw) out).type;
						body = ((Raw) out).body;
					} else {
						body = Json.write(out).getBytes(UTF8);
					}
				}
			}
		} catch (Throwable t) {
			System.err.println("shopserver: error in " + r);
			t.printStackTrace();
			status = 500;
			body = String.valueOf(t).getBytes(UTF8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			if (r != null && r.mNewSid != null) {
				ex.getResponseHeaders().add("Set-Cookie", "SID=" + r.mNewSid + "; Path=/");
			}
			ex.sendResponseHeaders(status, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Map<String, Object> envelope(boolean ok, Object object, String code) {
		return Data.map("is_successful", ok, "object", object, "message_code", code);
	}

	/** One request: method, args, query and form parameters, uploads and the session's user. */
	public class Req {
		public final String method;
		/** the routed path (without "api/"), segments URL-decoded */
		public final String path;
		public final boolean api;
		public final List<String> args;
		/** query + form fields in arrival order; repeated keys keep every value */
		public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
		private String mSid;
		String mNewSid;

		Req(HttpExchange ex, boolean api, String path, List<String> args) throws Exception {
			this.method = ex.getRequestMethod();
			this.api = api;
			this.path = path;
			this.args = new ArrayList<String>(args);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("SID")) {
						mSid = kv[1];
					}
				}
			}
			form(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (ct != null && ct.startsWith("multipart/form-data")) {
				multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				form(new String(body, UTF8));
			}
		}

		private void form(String s) throws Exception {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				if (kv.isEmpty()) {
					continue;
				}
				String[] p = kv.split("=", 2);
				add(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
		}

		private void add(String k, String v) {
			List<String> l = params.get(k);
			if (l == null) {
				params.put(k, l = new ArrayList<String>());
			}
			l.add(v);
		}

		private void multipart(byte[] body, String boundary) {
			String all = new String(body, Charset.forName("ISO-8859-1"));
			String sep = "--" + boundary;
			for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) {
					continue;
				}
				String head = part.substring(0, h);
				String content = part.substring(h + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				byte[] bytes = content.getBytes(Charset.forName("ISO-8859-1"));
				if (head.matches("(?s).*\\bfilename=\".*")) {
					files.put(name, new Upload(head.replaceAll("(?s).*\\bfilename=\"([^\"]*)\".*", "$1"), bytes));
				} else {
					add(name, new String(bytes, UTF8));
				}
			}
		}

		/** Path arg i after the routed path, "" when absent. */
		public String arg(int i) {
			return i < args.size() ? args.get(i) : "";
		}

		/** The i-th non-empty path arg, "" when absent (for URLs that may hold "//"). */
		public String word(int i) {
			for (String a : args) {
				if (!a.isEmpty() && i-- == 0) {
					return a;
				}
			}
			return "";
		}

		/** Arg i as a number, def when absent or not a number. */
		public int argInt(int i, int def) {
			return Data.toInt(arg(i), def);
		}

		/** First value of a field (exact name, else its list forms), null when absent. */
		public String param(String name) {
			List<String> l = params.get(name);
			if (l != null && !l.isEmpty()) {
				return l.get(0);
			}
			List<String> all = params(name);
			return all.isEmpty() ? null : all.get(0);
		}

		/** A field as a number, def when absent or not a number. */
		public int paramInt(String name, int def) {
			return Data.toInt(param(name), def);
		}

		/** Every value of a field, including the list forms "k[]", "k[0]", "k[][0]". */
		public List<String> params(String name) {
			String n = bare(name);
			List<String> out = new ArrayList<String>();
			for (Map.Entry<String, List<String>> e : params.entrySet()) {
				if (bare(e.getKey()).equals(n)) {
					out.addAll(e.getValue());
				}
			}
			return out;
		}

		private String bare(String k) {
			String b;
			while (!(b = k.replaceAll("\\[\\d*\\]$", "")).equals(k)) {
				k = b;
			}
			return k.trim();
		}

		/** Rows of fields "prefix[i][field]" (e.g. rows("item") for item[0][bp_id]...), by i. */
		public List<Map<String, String>> rows(String prefix) {
			TreeMap<Integer, Map<String, String>> m = new TreeMap<Integer, Map<String, String>>();
			java.util.regex.Pattern p = java.util.regex.Pattern
					.compile(java.util.regex.Pattern.quote(prefix) + "\\[(\\d+)\\]\\[([^\\]]*)\\]");
			for (Map.Entry<String, List<String>> e : params.entrySet()) {
				java.util.regex.Matcher mt = p.matcher(e.getKey());
				if (mt.matches() && !e.getValue().isEmpty()) {
					Integer i = Integer.valueOf(mt.group(1));
					if (!m.containsKey(i)) {
						m.put(i, new LinkedHashMap<String, String>());
					}
					m.get(i).put(mt.group(2), e.getValue().get(0));
				}
			}
			return new ArrayList<Map<String, String>>(m.values());
		}

		/** An uploaded file, null when absent. */
		public Upload file(String name) {
			return files.get(name);
		}

		/** The session's user, null when not logged in. */
		public Data.User user() {
			String name = mNewSid != null ? mSessions.get(mNewSid) : mSid != null ? mSessions.get(mSid) : null;
			return name == null ? null : data.user(name);
		}

		/** The session's user; throws Fail("请先登录") when not logged in. */
		public Data.User needUser() throws Fail {
			Data.User u = user();
			if (u == null) {
				throw new Fail("请先登录");
			}
			return u;
		}

		/** Logs the user in: a new session, sent back as cookie SID. */
		public void login(Data.User u) {
			logout();
			mNewSid = cookieFor(u);
		}

		/** Ends this request's session. */
		public void logout() {
			if (mSid != null) {
				mSessions.remove(mSid);
			}
		}

		@Override
		public String toString() {
			return method + " " + (api ? "/api/" : "/") + path + (params.isEmpty() ? "" : " " + params)
					+ (files.isEmpty() ? "" : " files=" + files.keySet());
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** A 64x64 light grey PNG, made once. */
	static synchronized byte[] png() throws Exception {
		if (sPng == null) {
			int w = 64;
			byte[] raw = new byte[w * (1 + w * 3)];
			for (int i = 0; i < raw.length; i++) {
				raw[i] = (byte) (i % (1 + w * 3) == 0 ? 0 : 0xDD);
			}
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			byte[] buf = new byte[raw.length + 64];
			int zl = d.deflate(buf);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
			byte[] z = new byte[zl];
			System.arraycopy(buf, 0, z, 0, zl);
			chunk(out, "IDAT", z);
			chunk(out, "IEND", new byte[0]);
			sPng = out.toByteArray();
		}
		return sPng;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		int n = data.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
