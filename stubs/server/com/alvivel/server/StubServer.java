/*
 * Backend stand-in for the app's server (test source root): answers the app's POST requests
 * (form fields "method" and "params" = Base64 of JSON; urlencoded or multipart) on 127.0.0.1,
 * from in-memory state seeded from stubs/server/seed.json, and serves GET /img/..., /files/... (uploads,
 * then the files in stubs/server/files)
 * and /article/<in_id>. It also stands in for the SMS gateway: each code it would text is
 * printed to System.out and kept.
 *
 * For tests:
 *   StubServer.start(), url() (what Net.getIP answers), base() ("http://127.0.0.1:PORT"), stop();
 *   lastCode(phone): the last SMS code sent to that phone (null if none);
 *   the state, as JSON objects with string fields as in seed.json: users, stores, goods, orders,
 *   coupons, collects, reviews, posts, likes, complaints, feedback, points; uploads (file name ->
 *   bytes, served at /files/<name>).
 */
package com.alvivel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** One area of methods: answers the ones it knows, null for the others. */
	interface Api {
		JsonObject call(String method, Req r);
	}

	/** A decoded request: the params JSON and the uploaded files by form field. */
	static class Req {
		JsonObject p = new JsonObject();
		Map<String, Upload> files = new HashMap<String, Upload>();

		String str(String key) {
			JsonElement e = p.get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		/** The value, or "" when it is missing or null. */
		String s(String key) {
			String v = str(key);
			return v == null ? "" : v;
		}
	}

	static class Upload {
		String name;
		byte[] data;
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final Path DIR = Paths.get("stubs/server");

	public final List<JsonObject> users = new ArrayList<JsonObject>();
	public final List<JsonObject> stores = new ArrayList<JsonObject>();
	public final List<JsonObject> goods = new ArrayList<JsonObject>();
	public final List<JsonObject> orders = new ArrayList<JsonObject>();
	public final List<JsonObject> coupons = new ArrayList<JsonObject>();
	public final List<JsonObject> collects = new ArrayList<JsonObject>();
	public final List<JsonObject> reviews = new ArrayList<JsonObject>();
	public final List<JsonObject> posts = new ArrayList<JsonObject>();
	public final List<JsonObject> likes = new ArrayList<JsonObject>();
	public final List<JsonObject> complaints = new ArrayList<JsonObject>();
	public final List<JsonObject> feedback = new ArrayList<JsonObject>();
	public final List<JsonObject> points = new ArrayList<JsonObject>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final List<JsonObject> banners = new ArrayList<JsonObject>();
	final List<JsonObject> recommends = new ArrayList<JsonObject>();
	final List<JsonObject> activities = new ArrayList<JsonObject>();
	final List<JsonObject> tiers = new ArrayList<JsonObject>();
	JsonObject seed;
	final Map<String, String> codes = new HashMap<String, String>();
	final Random random = new Random();

	private HttpServer server;
	private String base;
	private Api[] apis;

	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.base = "http://127.0.0.1:" + s.server.getAddress().getPort();
		s.load();
		s.apis = new Api[] { new AccountApi(s), new HomeApi(s), new StoreApi(s), new OrderApi(s), new CommunityApi(s) };
		s.server.createContext("/", ex -> s.serve(ex));
		s.server.start();
		return s;
	}

	public String url() {
		return base + "/index.php?g=Inter&m=Index";
	}

	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	private void load() throws IOException {
		String text = new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8);
		seed = JsonParser.parseString(text.replace("$BASE", base)).getAsJsonObject();
		String[] names = { "users", "stores", "goods", "orders", "coupons", "collects", "reviews", "posts", "likes",
				"banners", "recommends", "activities", "tiers" };
		List<?>[] lists = { users, stores, goods, orders, coupons, collects, reviews, posts, likes, banners, recommends,
				activities, tiers };
		for (int i = 0; i < names.length; i++) {
			for (JsonElement e : seed.getAsJsonArray(names[i])) {
				((List<JsonObject>) lists[i]).add(e.getAsJsonObject());
			}
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				Req r = new Req();
				String method = parse(ex, r);
				JsonObject answer;
				synchronized (this) {
					answer = dispatch(method, r);
				}
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.indexOf("..") < 0 && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
				send(ex, 200, URLConnection.guessContentTypeFromName(path), Files.readAllBytes(DIR.resolve(path.substring(1))));
			} else if (path.startsWith("/files/") && uploads.containsKey(path.substring(7))) {
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, 200, type == null ? "application/octet-stream" : type, uploads.get(path.substring(7)));
			} else if (path.startsWith("/files/") && path.indexOf("..") < 0 && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(DIR.resolve(path.substring(1))));
			} else if (path.startsWith("/article/") && find(posts, "in_id", path.substring(9)) != null) {
				String title = find(posts, "in_id", path.substring(9)).get("in_title").getAsString();
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonObject dispatch(String method, Req r) {
		if (method != null) {
			for (Api api : apis) {
				JsonObject answer = api.call(method, r);
				if (answer != null) {
					return answer;
				}
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("returnCode", 404);
		answer.addProperty("data", "未知方法 " + method);
		return answer;
	}

	/** Fills r from the body (urlencoded or multipart) and answers the form field "method". */
	private String parse(HttpExchange ex, Req r) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> form = new HashMap<String, String>();
		if (type.toLowerCase().startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(body, m.group(1), form, r.files);
			}
		} else {
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String params = form.get("params");
		if (params != null && params.length() > 0) {
			String json = new String(Base64.getMimeDecoder().decode(params), StandardCharsets.UTF_8);
			r.p = JsonParser.parseString(json).getAsJsonObject();
		}
		return form.get("method");
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
		Pattern filename = Pattern.compile("filename=\"([^\"]*)\"");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headerEnd = indexOf(body, blank, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher n = name.matcher(headers);
			Matcher f = filename.matcher(headers);
			if (n.find()) {
				if (f.find()) {
					Upload u = new Upload();
					u.name = f.group(1);
					u.data = content;
					files.put(n.group(1), u);
				} else {
					form.put(n.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- helpers for the method classes ----

	/** {"returnCode":200,"data":data}; data is a String, a JsonElement, a Number or null. */
	static JsonObject ok(Object data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("returnCode", 200);
		answer.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		return answer;
	}

	static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (value != null && value.equals(get(o, key))) {
				return o;
			}
		}
		return null;
	}

	static List<JsonObject> all(List<JsonObject> list, String key, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (value != null && value.equals(get(o, key))) {
				found.add(o);
			}
		}
		return found;
	}

	/** The field as a string, or null when missing or JSON null. */
	static String get(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	/** A new object with the named fields of o (JSON null where o lacks one). */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject copy = new JsonObject();
		for (String k : keys) {
			JsonElement e = o.get(k);
			copy.add(k, e == null ? JsonNull.INSTANCE : e.deepCopy());
		}
		return copy;
	}

	/** Page p (1-based, default 1) of the list, size items a page; null when it is empty. */
	static JsonArray page(List<JsonObject> list, String p, int size) {
		int n = 1;
		try {
			n = Math.max(1, Integer.parseInt(p));
		} catch (NumberFormatException e) {
			// page 1
		}
		JsonArray arr = new JsonArray();
		for (int i = (n - 1) * size; i < list.size() && i < n * size; i++) {
			arr.add(list.get(i));
		}
		return arr.size() == 0 ? null : arr;
	}

	static String nextId(List<JsonObject> list, String key) {
		long max = 0;
		for (JsonObject o : list) {
			max = Math.max(max, Long.parseLong(get(o, key)));
		}
		return String.valueOf(max + 1);
	}

	static void add(JsonObject o, String key, long delta) {
		o.addProperty(key, String.valueOf(Long.parseLong(get(o, key)) + delta));
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static JsonArray strings(List<String> values) {
		JsonArray arr = new JsonArray();
		for (String v : values) {
			arr.add(new JsonPrimitive(v));
		}
		return arr;
	}

	/** "上海市徐汇区", "徐汇区" and "徐汇" all give "徐汇". */
	static String district(String address) {
		if (address == null) {
			return "";
		}
		String d = address.substring(address.indexOf('市') + 1);
		return d.endsWith("区") ? d.substring(0, d.length() - 1) : d;
	}

	/** Texts an SMS code: prints it and keeps it. */
	String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[SMS to " + phone + "] 验证码 " + code);
		return code;
	}

	/** True, and the code is spent, when it is the last one sent to phone. */
	boolean useCode(String phone, String code) {
		if (code == null || !code.trim().equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	/** Stores an upload and answers its absolute URL. */
	String save(Upload u) {
		String name = (uploads.size() + 1) + "_" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put(name, u.data);
		return base + "/files/" + name;
	}

	/** The uploads of fields prefix0, prefix1, ... in order. */
	List<String> saveAll(Req r, String prefix) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; r.files.containsKey(prefix + i); i++) {
			urls.add(save(r.files.get(prefix + i)));
		}
		return urls;
	}
}
