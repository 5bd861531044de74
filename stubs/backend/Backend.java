package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * 替身：App后台服务器（UrlVO.Host_Url）。
 * 一个绑定在127.0.0.1上的小HTTP服务器，状态都在内存里，每个应答由状态算出；
 * 没有页面能创建的数据（学校、城市、公告、轮播图、初始账号、天气、图片）来自同目录的data.json。
 * 它同时作为HTTP代理回答代码里按主机名访问的外部服务（联网探测www.baidu.com、天气接口）；
 * portal开关打开时，探测得到校园网门户的应答（非2xx，正文带门户地址和查询串）。
 * 它也是环信替身（com.easemob）背后的聊天服务：好友、黑名单、群组和消息都在这里。
 * 启动后设置系统属性xiake.host（UrlVO读取）与http.proxyHost/http.proxyPort。
 */
public class Backend {
	private static Backend instance;
	private final HttpServer server;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();
	private int nextId;
	/** 当前的全部数据，表名 → 记录 */
	public JSONObject data;
	/** 联网探测是否被校园网门户拦截 */
	public volatile boolean portal;

	/** 一个接口：返回JSONObject（JSON应答）或byte[]（PNG图片） */
	public interface Api {
		Object call(Call c) throws Exception;
	}

	/** 业务错误，应答{"success":"0","code":code} */
	public static class Fail extends Exception {
		public final String code;

		public Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	/** 一个HTTP会话，以JSESSIONID cookie区分 */
	public static class Session {
		public final String id;
		public JSONObject user;// 登录的用户
		public String picCode;// 图片验证码
		public String mobile, goal, smsCode;// 短信验证码及其手机号、用途
		public boolean checked;// 短信验证码已通过

		Session(String id) {
			this.id = id;
		}
	}

	/** 一次请求 */
	public class Call {
		public final String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public JSONObject body = new JSONObject();
		public Session session;

		Call(String path) {
			this.path = path;
		}

		public String q(String key) {
			String value = query.get(key);
			return value == null ? "" : value;
		}

		/** 当前登录的用户，未登录按A01处理 */
		public JSONObject me() throws Fail {
			if (session.user == null) {
				throw new Fail("A01");
			}
			return session.user;
		}
	}

	/** 启动（每个类加载器一个实例），并把App的服务器地址和HTTP代理指向它 */
	public static synchronized Backend start() throws Exception {
		if (instance == null) {
			instance = new Backend();
			instance.server.start();
			System.setProperty("xiake.host", "http://127.0.0.1:" + instance.port() + "/");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		}
		return instance;
	}

	public static Backend get() {
		return instance;
	}

	private Backend() throws Exception {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		AccountApi.register(this);
		PersonApi.register(this);
		SportApi.register(this);
		WordApi.register(this);
		CircleApi.register(this);
		CheckApi.register(this);
		FriendApi.register(this);
		NoticeApi.register(this);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** 回到数据文件里的初始状态 */
	public synchronized void reset() throws Exception {
		InputStream in = Backend.class.getResourceAsStream("data.json");
		data = new JSONObject(new String(readAll(in), "UTF-8"));
		sessions.clear();
		portal = false;
		nextId = 1;
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	// ---------- 数据 ----------

	/** 一张表的全部记录（没有则建空表） */
	public synchronized List<JSONObject> table(String name) throws Exception {
		JSONArray array = data.optJSONArray(name);
		if (array == null) {
			array = new JSONArray();
			data.put(name, array);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	public synchronized void insert(String name, JSONObject record) throws Exception {
		table(name);
		data.optJSONArray(name).put(record);
	}

	public synchronized void delete(String name, JSONObject record) throws Exception {
		JSONArray array = data.optJSONArray(name);
		for (int i = array == null ? -1 : array.length() - 1; i >= 0; i--) {
			if (array.opt(i) == record) {
				array.remove(i);
			}
		}
	}

	/** 按_id查找，没有返回null */
	public synchronized JSONObject find(String name, String id) throws Exception {
		for (JSONObject record : table(name)) {
			if (record.optString("_id").equals(id)) {
				return record;
			}
		}
		return null;
	}

	/** 按_id查找，没有按C01处理 */
	public JSONObject must(String name, String id) throws Exception {
		JSONObject record = find(name, id);
		if (record == null) {
			throw new Fail("C01");
		}
		return record;
	}

	/** 应答里嵌的用户（_userfk）：{"_id","nickname","_filefk"} */
	public JSONObject userfk(String userId) throws Exception {
		JSONObject user = find("users", userId);
		return new JSONObject().put("_id", userId).put("nickname", user == null ? "" : user.optString("nick_name"))
				.put("_filefk", user == null ? "" : user.optString("photo_id"));
	}

	public synchronized String newId(String prefix) {
		return prefix + (nextId++) + Long.toString(System.nanoTime() % 100000, 36);
	}

	/** 现在的GMT时间，形如2016-05-01T12:30:45.000Z */
	public static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	public String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public static JSONObject ok() throws Exception {
		return new JSONObject().put("success", "1");
	}

	public static JSONObject ok(Object data) throws Exception {
		return ok().put("data", data);
	}

	/** 日志 */
	public static void log(String text) {
		System.out.println("[backend] " + text);
	}

	// ---------- 会话 ----------

	/** 由Cookie头（或App保存的Set-Cookie原文）找会话 */
	public synchronized Session session(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
					return sessions.get(kv[1]);
				}
			}
		}
		return null;
	}

	/** 用户是否在某个会话上登录着（在线） */
	public synchronized boolean online(String userId) {
		for (Session session : sessions.values()) {
			if (session.user != null && session.user.optString("_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private synchronized Session newSession() {
		Session session = new Session(Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
		sessions.put(session.id, session);
		return session;
	}

	// ---------- HTTP ----------

	private void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			if (!host.equals("127.0.0.1") && !host.equals("localhost")) {
				proxy(ex, host);
				return;
			}
			Call c = new Call(ex.getRequestURI().getPath().replaceFirst("^/+", ""));
			String rawquery = ex.getRequestURI().getRawQuery();
			if (rawquery != null) {
				for (String pair : rawquery.split("&")) {
					String[] kv = pair.split("=", 2);
					if (!kv[0].equals("")) {
						c.query.put(URLDecoder.decode(kv[0], "UTF-8"),
								kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
					}
				}
			}
			String text = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
			if (text.startsWith("{")) {
				c.body = new JSONObject(text);
			}
			c.session = session(ex.getRequestHeaders().getFirst("Cookie"));
			if (c.session == null) {
				c.session = newSession();
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + c.session.id + "; Path=/");
			}
			Api api = routes.get(c.path);
			if (api == null) {
				send(ex, 404, "text/plain", ("no " + c.path).getBytes("UTF-8"));
				return;
			}
			Object reply;
			try {
				synchronized (this) {
					reply = api.call(c);
				}
			} catch (Fail f) {
				reply = new JSONObject().put("success", "0").put("code", f.code);
			}
			if (reply instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) reply);
			} else {
				send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 200, "application/json;charset=UTF-8", "{\"success\":\"0\",\"code\":\"999\"}".getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	/** 代理：代码按主机名访问的外部服务 */
	private void proxy(HttpExchange ex, String host) throws Exception {
		if (host.equals("www.baidu.com")) {
			if (portal) {
				// 锐捷门户：把浏览器引到认证页，查询串后跟12个字符
				String page = "<script>top.self.location.href='http://127.0.0.1:" + port()
						+ "/eportal/index.jsp?wlanuserip=10.1.2.3&wlanacname=xiake-ac&ssid=xiake&nasip=10.0.0.1&mac=0a0b0c0d0e0f'</script>\r\n";
				send(ex, 511, "text/html", page.getBytes("UTF-8"));
			} else {
				send(ex, 200, "text/html", "<html><title>百度一下</title></html>".getBytes("UTF-8"));
			}
		} else if (host.equals("apis.baidu.com") && ex.getRequestURI().getPath().equals("/apistore/weatherservice/cityname")) {
			String rawquery = ex.getRequestURI().getRawQuery();
			String city = URLDecoder.decode(rawquery == null ? "" : rawquery.replaceFirst("^.*cityname=", "").replaceFirst("&.*$", ""), "UTF-8");
			JSONObject weather = data.optJSONObject("weather").optJSONObject(city);
			JSONObject reply = weather == null
					? new JSONObject().put("errNum", -1).put("errMsg", "city not found").put("retData", new JSONObject())
					: new JSONObject().put("errNum", 0).put("errMsg", "success").put("retData", new JSONObject(weather.toString()).put("city", city));
			send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes("UTF-8"));
		} else {
			send(ex, 502, "text/plain", ("unknown host " + host).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		return bytes.toByteArray();
	}

	// ---------- 图片 ----------

	/** 把RGB像素编码成PNG */
	public static byte[] png(int width, int height, int[] rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				int p = rgb[y * width + x];
				raw.write(p >> 16 & 0xff);
				raw.write(p >> 8 & 0xff);
				raw.write(p & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, width);
		writeInt(ihdr, height);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
		writeInt(out, body.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(body);
		out.write(type.getBytes("US-ASCII"));
		out.write(body);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}
}
