// Stands in for the app's backend (the ytb API on api.example and its file hosts): in memory, JDK only.
package ytbserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/*
 * Routes: http://<any host>/index.php?s=/Api/<Controller>/<action>[/key/value...] (case-insensitive),
 * also as a plain path /Api/<Controller>/<action>; any other GET path serves a stored file
 * (uploads and seed images, e.g. Uploads/cate/1.png). Binary API routes: index/download/file/<any>
 * (the APK), Material/getImage/id/<thumb_media_id>, Brand/logo/id/<id>.
 *
 * Tables (table(name); every value a string, each row has "id"):
 *   users (uid = id; password is a hash, salt = chat password), sessions (token, uid, device_id),
 *   sms (mobile, code), regions (no, areaname, areacode, arealevel, typename, topno),
 *   categories (pid, name, show, thumb), brands (cate_id, name), numbers (brand_id, name),
 *   catalog (did = id; cate_id, brand_id, number, dname, thumb), motor_brands, motor_numbers,
 *   devices (my devices: uid, did, chassis, motor_*, address, fac_date, info, region, codes, status),
 *   operators (mydevice_id, uid), uploads (fid = id; uid, typeid 1 avatar/2 identity/5 device, mid,
 *   path, thumb), hirings, applies (uid, mid, status), recommends (hiring_id, resume_id, deleted),
 *   collects (uid, mid, type), calls (uid, type, target_id), resumes, resume_regions, resume_devices,
 *   messages (uid, title, content), signins (uid, date, coin), credits (uid, title, coin, score, action),
 *   rss, reports, feedbacks, locations (uid, lat, lng), materials.
 *
 * Settings: latestVersion (Index/checkUpdate offers an update when the posted version is older),
 * latestVersionInfo, autoApprove (new/edited hirings get check_status 1, else 0 "审核中"),
 * callCost (coins charged the first time an owner unlocks a résumé's phone; 0 = free).
 *
 * Decisions:
 * - Case variants share one action; Member/changeProfile and ChangeProfile update only the fields
 *   sent non-empty (null, "" and "null" count as absent); `type` changes only while it is "0".
 * - Region filters (Hiring/index, Resume/index, Rss): the most specific code sent (area, else city,
 *   else province) matches any level of the stored codes, so municipality codes agree either way.
 * - Region texts are stored with "市市" collapsed to "市" and trimmed.
 * - Empty paged lists give info null; reference lists give []; Material/index null when none.
 *   Device/index without `page` (its first load) gives [] when empty, a later page null.
 * - Hiring title = the device name; lat/lng = the poster's last location; geohash "".
 * - Thumbs are always real paths; no photo is "".
 * - Resume lists: region = first hoped-for region text (else the owner's), mstatus = owner status.
 *   An application turns status 1 when the owner lists them (MyHiring/getApply).
 * - Recommendations: open résumés of the hiring's category and job nature hoping for its city,
 *   stored on first listing so MyHiring/deleteRd can hide one.
 * - Identity stays "2" (pending: no approval route); the identity task counts once submitted.
 * - Sign-in: once a day; coins = min(4 + series, 10), score +2. getSignDatas.list =
 *   {"yyyy-MM-dd": coins} for the current month. Signin/rank.today_count = my place today (0 none).
 * - Credit/getRanks: today ranks by score gained today (cscore), all by total score; poor = points
 *   to pass the one ranked above me. One-time task rewards (coin/score): profile 10/5, headPhoto
 *   10/5, identity 20/10, MyResume 20/10, first hiring 20/10.
 * - Messages are created on registration, an application received, identity submitted, and a new
 *   hiring (to type-1 subscribers) or résumé (to type-2/3 subscribers) matching a subscription.
 * - user/sendsms takes `mobile` (or `phone`); 4-digit code, printed, consumed by a successful use.
 * - Index/download serves the APK for any file name (the app asks for file/null), with Range.
 */
public class YtbServer {

	public volatile String latestVersion = "1.0";
	public volatile String latestVersionInfo = "1.修复已知问题\n2.优化使用体验";
	public volatile boolean autoApprove = true;
	public volatile int callCost = 0;

	private static final int PAGE = 10;
	private static final String[] USER_OUT = { "salt", "type", "nickname", "coin", "score", "photo", "attes",
			"realname", "phone", "region", "province", "city", "area", "sex", "birthday", "profession",
			"signin_series", "signin_count", "identity_photo", "lat", "lng" };

	private HttpServer server;
	private ExecutorService executor;
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> seq = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final byte[] apk;
	private int touch;

	private static class Fail extends Exception {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	/** One request: route ("controller/action" lower case), params (last wins), name[] lists, files. */
	private static class Req {
		String route;
		String method;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, List<String>> lists = new HashMap<String, List<String>>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		void add(String k, String v) {
			if (k.endsWith("[]")) {
				String base = k.substring(0, k.length() - 2);
				List<String> l = lists.get(base);
				if (l == null) {
					l = new ArrayList<String>();
					lists.put(base, l);
				}
				l.add(v);
			} else {
				p.put(k, v);
			}
		}

		String get(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? "" : v;
		}

		String or(String k, String def) {
			String v = get(k);
			return v.equals("") ? def : v;
		}

		List<String> list(String k) {
			List<String> l = lists.get(k);
			return l == null ? new ArrayList<String>() : l;
		}

		/** `k[]` when sent, else the single `k`. */
		List<String> ids(String k) {
			List<String> l = new ArrayList<String>(list(k));
			if (l.isEmpty() && !get(k).equals(""))
				l.add(get(k));
			return l;
		}
	}

	private YtbServer() {
		apk = new byte[4096];
		byte[] head = "PK\u0003\u0004ytb stand-in apk".getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(head, 0, apk, 0, head.length);
		seed();
	}

	public static YtbServer start(int port) throws IOException {
		final YtbServer s = new YtbServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ytb-server");
				t.setDaemon(true);
				return t;
			}
		});
		s.server.setExecutor(s.executor);
		s.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					s.handle(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					s.send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		// The dispatcher thread inherits daemon status from the thread that starts the server.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				s.server.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		List<Map<String, String>> t = tables.get(name);
		if (t != null)
			for (Map<String, String> row : t)
				out.add(new LinkedHashMap<String, String>(row));
		return out;
	}

	public static void main(String[] args) throws IOException {
		YtbServer s = start(Integer.parseInt(args[0]));
		System.out.println("ytb server stand-in on port " + s.port());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
		Map<String, String> query = new HashMap<String, String>();
		Req r = new Req();
		r.method = ex.getRequestMethod();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
			}
		}
		String s = query.get("s");
		if (s == null && path.toLowerCase().contains("/api/"))
			s = path.substring(path.toLowerCase().indexOf("/api/"));
		if (s == null) {
			byte[] f;
			synchronized (this) {
				f = files.get(path.startsWith("/") ? path.substring(1) : path);
			}
			if (f == null)
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else
				sendBytes(ex, f, contentType(path));
			return;
		}
		List<String> seg = new ArrayList<String>();
		for (String x : s.split("/"))
			if (!x.equals(""))
				seg.add(x);
		if (!seg.isEmpty() && seg.get(0).equalsIgnoreCase("api"))
			seg.remove(0);
		r.route = seg.size() >= 2 ? (seg.get(0) + "/" + seg.get(1)).toLowerCase() : "";
		for (int i = 2; i + 1 < seg.size(); i += 2)
			r.add(seg.get(i), seg.get(i + 1));
		for (Map.Entry<String, String> e : query.entrySet())
			if (!e.getKey().equals("s"))
				r.add(e.getKey(), e.getValue());
		String headerPage = ex.getRequestHeaders().getFirst("page");
		if (headerPage != null)
			r.add("page", headerPage);
		byte[] body = readAll(ex);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
			if (m.find())
				parseMultipart(body, m.group(1), r);
		} else if (body.length > 0) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					r.add(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
				else if (pair.length() > 0)
					r.add(decode(pair), "");
			}
		}

		if (r.route.equals("index/download")) {
			sendBytes(ex, apk, "application/vnd.android.package-archive");
			return;
		}
		if (r.route.equals("material/getimage") || r.route.equals("brand/logo")) {
			byte[] f;
			synchronized (this) {
				f = files.get((r.route.equals("brand/logo") ? "Uploads/brand/" : "Uploads/material/") + r.get("id")
						+ ".png");
			}
			if (f == null)
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			else
				sendBytes(ex, f, "image/png");
			return;
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		try {
			Object info = call(r);
			out.put("status", 1);
			out.put("info", info);
		} catch (Fail f) {
			out.put("status", 0);
			out.put("info", obj("msg", f.getMessage()));
		}
		send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	private void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	/** Sends bytes, honouring "Range: bytes=N-". */
	private void sendBytes(HttpExchange ex, byte[] b, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			String n = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
			try {
				from = Integer.parseInt(n.trim());
			} catch (NumberFormatException e) {
				from = 0;
			}
		}
		if (from > 0 && from < b.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(206, b.length - from);
			OutputStream o = ex.getResponseBody();
			o.write(b, from, b.length - from);
			o.close();
		} else {
			send(ex, 200, type, b);
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int hEnd = indexOf(body, blank, start);
			if (next < 0 || hEnd < 0 || hEnd > next)
				break;
			String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
			String name = attr(headers, "name");
			String fileName = attr(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					r.files.put(name, data);
					r.fileNames.put(name, fileName);
				} else {
					r.add(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- routing

	private synchronized Object call(Req r) throws Fail {
		switch (r.route) {
		// user and session
		case "user/sendsms":
			return sendSms(r);
		case "user/register":
			return register(r);
		case "user/login":
			return login(r);
		case "user/forgetpwd":
			return forgetPwd(r);
		case "user/checklogin": {
			Map<String, String> u = meOrNull(r);
			return u == null ? 0 : Integer.parseInt(u.get("id"));
		}
		case "user/getinfo":
			return userJson(me(r), r.get("token"));
		case "user/getusers":
			return getUsers(r);
		case "user/index":
			return userIndex(r);
		case "user/nearly":
			return nearly(r);
		case "user/updatelocation":
			saveLocation(me(r), r.get("lat"), r.get("lng"));
			return "ok";
		// member
		case "member/changeprofile":
			return changeProfile(r);
		case "member/changepassword":
			return changePassword(r);
		case "member/headupload":
			return headUpload(r);
		case "member/identity_upload":
			return identityUpload(r);
		case "member/identity":
			return identity(r);
		case "index/checkupdate":
			return checkUpdate(r);
		// reference data
		case "region/getcities":
			return regions(true, null);
		case "region/index":
			return regions(false, r.or("topno", "0"));
		case "category/index":
			return categories();
		case "brand/index":
			return brands(r);
		case "number/index":
			return numbers(r);
		case "device/index":
			return catalog(r);
		case "mydevice/getmotorbrand":
			return motorBrands();
		case "mydevice/getmotornumber":
			return motorNumbers(r);
		// my devices and uploads
		case "mydevice/index":
			return myDevices(r);
		case "mydevice/add":
			return myDeviceAdd(r);
		case "mydevice/delete":
			return myDeviceDelete(r);
		case "mydevice/getinfo":
			return myDeviceJson(ownDevice(r, r.get("id")));
		case "mydevice/edit":
			return myDeviceEdit(r);
		case "mydevice/getoperatoruser":
			return operatorUsers(r);
		case "upload/upload":
			return upload(r);
		case "upload/delete":
			return uploadDelete(r);
		// hirings
		case "hiring/index":
			return hiringIndex(r);
		case "hiring/getinfo":
			return hiringInfo(r);
		case "myhiring/index":
			return myHirings(r);
		case "myhiring/getinfo":
			return hiringJson(ownHiring(r, r.get("id")));
		case "myhiring/add":
		case "myhiring/edit":
			return hiringSave(r);
		case "myhiring/update":
			return hiringSet(r, "update_time", null, "刷新成功");
		case "myhiring/close":
			return hiringSet(r, "status", "-1", "关闭成功");
		case "myhiring/open":
			return hiringSet(r, "status", "1", "开启成功");
		case "myhiring/getapply":
			return getApply(r);
		case "myhiring/deleterd":
			return deleteRecommend(r);
		// resumes
		case "myresume/getresume": {
			Map<String, String> res = one("resumes", "uid", me(r).get("id"));
			return res == null ? null : resumeJson(res);
		}
		case "myresume/index":
			return resumeSave(r);
		case "myresume/refresh":
			return resumeSet(r, null, "刷新成功");
		case "myresume/close":
			return resumeSet(r, "-1", "关闭成功");
		case "myresume/open":
			return resumeSet(r, "1", "开启成功");
		case "resume/index":
			return resumeIndex(r);
		case "resume/getinfo": {
			Map<String, String> res = row("resumes", r.get("id"));
			if (res == null)
				throw new Fail("简历不存在");
			return resumeJson(res);
		}
		// applies, calls, collects
		case "apply/apply":
			return apply(r);
		case "apply/isapply":
			return isApply(r);
		case "apply/index":
			return myApplies(r);
		case "apply/telphone":
			return telphone(r);
		case "apply/iscached": {
			Map<String, String> u = meOrNull(r);
			return u != null && one("calls", "uid", u.get("id"), "type", r.get("type"), "target_id", r.get("id")) != null;
		}
		case "collect/iscollect": {
			Map<String, String> u = meOrNull(r);
			Map<String, String> c = u == null ? null
					: one("collects", "uid", u.get("id"), "type", r.get("type"), "mid", r.get("mid"));
			return c == null ? (Object) false : obj("id", c.get("id"), "mid", c.get("mid"), "type", c.get("type"));
		}
		case "collect/add":
			return collectAdd(r);
		case "collect/delete":
			return collectDelete(r);
		case "collect/myhiring":
			return collectedHirings(r);
		case "collect/myresume":
			return collectedResumes(r);
		// subscriptions and messages
		case "rss/myresume": {
			Map<String, String> rss = one("rss", "uid", me(r).get("id"));
			return rss == null ? null : rssJson(rss);
		}
		case "rss/resume":
			return rssSave(r);
		case "mymessage/index":
			return messages(r);
		case "mymessage/delete":
			return messageDelete(r);
		// sign-in and credits
		case "signin/getsigndatas":
			return signDatas(r);
		case "signin/signin":
			return signin(r);
		case "signin/rank":
			return signRank(r);
		case "credit/coinlist":
			return coinList(r);
		case "credit/cointask":
			return coinTask(r);
		case "credit/getranks":
			return scoreRanks(r);
		// misc
		case "feedback/add":
			return feedback(r);
		case "report/index":
			return report(r);
		case "material/index":
			return materials(r);
		default:
			throw new Fail("接口不存在");
		}
	}

	// ---------------------------------------------------------------- users

	private Map<String, String> meOrNull(Req r) {
		String uid = r.get("uid"), token = r.get("token");
		if (uid.equals("") || token.equals(""))
			return null;
		if (one("sessions", "uid", uid, "token", token) == null)
			return null;
		Map<String, String> u = row("users", uid);
		return u != null && "1".equals(u.get("status")) ? u : null;
	}

	private Map<String, String> me(Req r) throws Fail {
		Map<String, String> u = meOrNull(r);
		if (u == null)
			throw new Fail("请先登录");
		return u;
	}

	private Object sendSms(Req r) throws Fail {
		String mobile = r.or("mobile", r.get("phone"));
		if (!mobile.matches("1\\d{10}"))
			throw new Fail("请输入正确的手机号码");
		String code = String.valueOf(1000 + random.nextInt(9000));
		smsCodes.put(mobile, code);
		add("sms", "mobile", mobile, "code", code, "create_time", now());
		System.out.println("ytb server stand-in: sms code for " + mobile + " is " + code);
		return "验证码已发送";
	}

	private void useCode(String mobile, String code) throws Fail {
		if (code.equals("") || !code.equals(smsCodes.get(mobile)))
			throw new Fail("验证码错误");
		smsCodes.remove(mobile);
	}

	private Object register(Req r) throws Fail {
		String username = r.get("username"), password = r.get("password");
		if (username.equals(""))
			throw new Fail("用户名不能为空");
		if (one("users", "username", username) != null)
			throw new Fail("该手机号已注册");
		if (password.equals(""))
			throw new Fail("密码不能为空");
		if (!password.equals(r.or("confirm_password", password)))
			throw new Fail("两次密码不一致");
		useCode(username, r.get("verifyCode"));
		String pwsalt = hex(8);
		String nick = username.length() >= 11 ? username.substring(0, 3) + "****" + username.substring(7) : username;
		Map<String, String> u = add("users", "username", username, "password", hash(pwsalt + password), "pwsalt",
				pwsalt, "salt", hex(8), "type", "0", "nickname", nick, "realname", "", "sex", "0", "birthday", "",
				"phone", username, "profession", "", "region", "", "province", "", "city", "", "area", "", "photo",
				"", "identity_photo", "", "identity_number", "", "attes", "0", "coin", "0", "score", "0",
				"signin_count", "0", "signin_series", "0", "signin_last", "", "signin_time", "", "lat", "", "lng",
				"", "status", "1", "device_id", r.get("device_id"), "create_time", now());
		u.put("uid", u.get("id"));
		message(u.get("id"), "欢迎加入易兔帮", "<p>欢迎加入易兔帮！完善资料、签到可以领取兔币。</p>");
		return userJson(u, newSession(u, r));
	}

	private String newSession(Map<String, String> u, Req r) {
		String token = hex(16);
		add("sessions", "token", token, "uid", u.get("id"), "device_id", r.get("device_id"), "create_time", now());
		return token;
	}

	private Object login(Req r) throws Fail {
		Map<String, String> u = one("users", "username", r.get("username"));
		if (u == null || !u.get("password").equals(hash(u.get("pwsalt") + r.get("password"))))
			throw new Fail("用户名或密码错误");
		return userJson(u, newSession(u, r));
	}

	private Object forgetPwd(Req r) throws Fail {
		Map<String, String> u = one("users", "username", r.get("username"));
		if (u == null)
			throw new Fail("该手机号未注册");
		if (r.get("password").equals(""))
			throw new Fail("密码不能为空");
		if (!r.get("password").equals(r.get("re_password")))
			throw new Fail("两次密码不一致");
		useCode(r.get("username"), r.get("verifyCode"));
		setPassword(u, r.get("password"));
		return "修改成功";
	}

	private void setPassword(Map<String, String> u, String password) {
		u.put("password", hash(u.get("pwsalt") + password));
		removeWhere("sessions", "uid", u.get("id"));
	}

	private Map<String, Object> userJson(Map<String, String> u, String token) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("uid", u.get("id"));
		o.put("token", token);
		for (String k : USER_OUT)
			o.put(k, s(u, k));
		return o;
	}

	private Object getUsers(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (String id : r.list("id")) {
			Map<String, String> u = row("users", id);
			if (u != null)
				out.add(obj("uid", u.get("id"), "nickname", u.get("nickname"), "photo", u.get("photo")));
		}
		return out;
	}

	private Map<String, Object> friendJson(Map<String, String> u) {
		return obj("uid", u.get("id"), "nickname", u.get("nickname"), "photo", u.get("photo"), "type", u.get("type"),
				"score", u.get("score"), "attes", u.get("attes"));
	}

	private Object userIndex(Req r) {
		Map<String, String> me = meOrNull(r);
		List<Map<String, String>> list = others(me, "city", r.get("city"));
		if (list.isEmpty() || !has(r.get("city")))
			list = others(me, "province", r.get("province"));
		sortDesc(list, "id");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> u : list.subList(0, Math.min(50, list.size())))
			out.add(friendJson(u));
		return out;
	}

	/** Active users other than me whose key equals value (all of them when value is empty). */
	private List<Map<String, String>> others(Map<String, String> me, String key, String value) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : t("users"))
			if ((me == null || !me.get("id").equals(u.get("id"))) && "1".equals(u.get("status"))
					&& (!has(value) || value.equals(u.get(key))))
				list.add(u);
		return list;
	}

	private Object nearly(Req r) {
		Map<String, String> me = meOrNull(r);
		double lat = num(r.get("lat")), lng = num(r.get("lng"));
		if (me != null)
			saveLocation(me, r.get("lat"), r.get("lng"));
		final Map<String, Double> dist = new HashMap<String, Double>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : t("users")) {
			if (me != null && me.get("id").equals(u.get("id")) || !has(u.get("lat")) || !has(u.get("lng")))
				continue;
			double d = distanceKm(lat, lng, num(u.get("lat")), num(u.get("lng")));
			if (d <= 50) {
				dist.put(u.get("id"), d);
				list.add(u);
			}
		}
		Collections.sort(list, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Double.compare(dist.get(a.get("id")), dist.get(b.get("id")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> u : list)
			out.add(friendJson(u));
		return out;
	}

	private void saveLocation(Map<String, String> u, String lat, String lng) {
		if (!has(lat) || !has(lng))
			return;
		u.put("lat", lat);
		u.put("lng", lng);
		add("locations", "uid", u.get("id"), "lat", lat, "lng", lng, "create_time", now());
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- member

	private Object changeProfile(Req r) throws Fail {
		Map<String, String> u = me(r);
		for (String k : new String[] { "nickname", "sex", "phone", "birthday", "profession", "realname", "province",
				"city", "area" })
			if (has(r.get(k)))
				u.put(k, r.get(k).trim());
		if (has(r.get("region")))
			u.put("region", regionText(r.get("region")));
		String type = r.get("type");
		if ("0".equals(u.get("type")) && (type.equals("1") || type.equals("2") || type.equals("3")))
			u.put("type", type);
		if (has(u.get("nickname")) && !"0".equals(u.get("sex")) && has(u.get("birthday")) && has(u.get("city")))
			task(u, "profile", "完善基本资料", 10, 5);
		return userJson(u, r.get("token"));
	}

	private Object changePassword(Req r) throws Fail {
		Map<String, String> u = me(r);
		if (!u.get("password").equals(hash(u.get("pwsalt") + r.get("password"))))
			throw new Fail("原密码错误");
		if (r.get("new_password").equals(""))
			throw new Fail("新密码不能为空");
		if (!r.get("new_password").equals(r.get("confirm_password")))
			throw new Fail("两次密码不一致");
		setPassword(u, r.get("new_password"));
		return "修改成功";
	}

	/** Stores the request's file part under dir and records it in uploads. */
	private Map<String, String> store(Req r, String field, String dir, String typeid, String mid, String uid)
			throws Fail {
		byte[] data = r.files.get(field);
		if (data == null)
			throw new Fail("请选择图片");
		String name = r.fileNames.get(field);
		String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase()
				: ".jpg";
		Map<String, String> up = add("uploads", "uid", uid, "typeid", typeid, "mid", mid, "path", "", "thumb", "",
				"create_time", now());
		String path = "Uploads/" + dir + "/" + mid + "_" + up.get("id") + ext;
		up.put("fid", up.get("id"));
		up.put("path", path);
		up.put("thumb", path);
		files.put(path, data);
		return up;
	}

	private Object headUpload(Req r) throws Fail {
		Map<String, String> u = me(r);
		u.put("photo", store(r, "file", "avatar", "1", u.get("id"), u.get("id")).get("path"));
		task(u, "headPhoto", "上传头像", 10, 5);
		return userJson(u, r.get("token"));
	}

	private Object identityUpload(Req r) throws Fail {
		Map<String, String> u = me(r);
		u.put("identity_photo", store(r, "file", "identity", "2", u.get("id"), u.get("id")).get("path"));
		return userJson(u, r.get("token"));
	}

	private Object identity(Req r) throws Fail {
		Map<String, String> u = me(r);
		if (!has(u.get("identity_photo")))
			throw new Fail("请先上传身份证照片");
		if (r.get("realname").trim().equals(""))
			throw new Fail("请输入姓名");
		if (r.get("identity_number").trim().equals(""))
			throw new Fail("请输入身份证号码");
		u.put("realname", r.get("realname").trim());
		u.put("identity_number", r.get("identity_number").trim());
		u.put("attes", "2");
		task(u, "identity", "实名认证", 20, 10);
		message(u.get("id"), "实名认证已提交", "<p>您的实名认证资料已提交，请等待审核。</p>");
		return "认证提交成功";
	}

	private Object checkUpdate(Req r) {
		if (!has(r.get("version")) || compareVersions(r.get("version"), latestVersion) >= 0)
			return false;
		return obj("versionName", latestVersion, "versionInfo", latestVersionInfo, "file_size", apk.length,
				"downfile", "ytb.apk");
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (int) (i < x.length ? num(x[i]) : 0) - (int) (i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	// ---------------------------------------------------------------- reference data

	private Object regions(boolean cities, String topno) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> g : t("regions")) {
			boolean take = cities ? g.get("arealevel").equals("2") || g.get("typename").equals("直辖市")
					: g.get("topno").equals(topno);
			if (take)
				out.add(obj("id", g.get("id"), "no", g.get("no"), "areaname", g.get("areaname"), "areacode",
						g.get("areacode"), "arealevel", g.get("arealevel"), "typename", g.get("typename"), "topno",
						g.get("topno")));
		}
		return out;
	}

	private Object categories() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> c : t("categories"))
			out.add(obj("id", c.get("id"), "pid", c.get("pid"), "name", c.get("name"), "show", c.get("show"), "thumb",
					c.get("thumb")));
		return out;
	}

	private Object brands(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> b : t("brands"))
			if (!has(r.get("cate_id")) || r.get("cate_id").equals(b.get("cate_id")))
				out.add(obj("id", b.get("id"), "cate_id", b.get("cate_id"), "name", b.get("name"), "logo",
						"Brand/logo/id/" + b.get("id")));
		return out;
	}

	private Object numbers(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> n : where("numbers", "brand_id", r.get("brand_id")))
			out.add(obj("id", n.get("id"), "brand_id", n.get("brand_id"), "name", n.get("name")));
		return out;
	}

	private Object catalog(Req r) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : t("catalog"))
			if ((!has(r.get("cate_id")) || r.get("cate_id").equals(d.get("cate_id")))
					&& (!has(r.get("brand_id")) || r.get("brand_id").equals(d.get("brand_id"))))
				list.add(d);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> d : page(list, r))
			out.add(catalogJson(d));
		return out.isEmpty() && has(r.get("page")) ? null : out;
	}

	private Map<String, Object> catalogJson(Map<String, String> d) {
		return obj("did", d.get("id"), "cate_id", d.get("cate_id"), "cname", s(row("categories", d.get("cate_id")),
				"name"), "brand_id", d.get("brand_id"), "bname", s(row("brands", d.get("brand_id")), "name"), "number",
				d.get("number"), "dname", d.get("dname"), "thumb", d.get("thumb"), "show", d.get("show"));
	}

	private Object motorBrands() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> b : t("motor_brands"))
			out.add(obj("id", b.get("id"), "name", b.get("name")));
		return out;
	}

	private Object motorNumbers(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> n : where("motor_numbers", "motor_brand_id", r.get("motor_brand_id")))
			out.add(obj("id", n.get("id"), "motor_brand_id", n.get("motor_brand_id"), "name", n.get("name")));
		return out;
	}

	// ---------------------------------------------------------------- my devices, uploads

	private Map<String, String> ownDevice(Req r, String id) throws Fail {
		Map<String, String> d = row("devices", id);
		if (d == null || !d.get("uid").equals(me(r).get("id")))
			throw new Fail("设备不存在");
		return d;
	}

	private Object myDevices(Req r) throws Fail {
		List<Map<String, String>> list = where("devices", "uid", me(r).get("id"));
		sortDesc(list, "id");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> d : page(list, r)) {
			Map<String, String> c = row("catalog", d.get("did"));
			out.add(obj("id", d.get("id"), "did", d.get("did"), "dname", s(c, "dname"), "bname",
					s(row("brands", s(c, "brand_id")), "name"), "dnumber", s(c, "number"), "dthumb", s(c, "thumb")));
		}
		return out.isEmpty() ? null : out;
	}

	private Object myDeviceAdd(Req r) throws Fail {
		Map<String, String> u = me(r);
		if (!u.get("type").equals("2") && !u.get("type").equals("3"))
			throw new Fail("只有机主和运输商可以添加设备");
		if (row("catalog", r.get("id")) == null)
			throw new Fail("设备不存在");
		add("devices", "uid", u.get("id"), "did", r.get("id"), "chassis", "", "motor_identity", "", "motor_brand_id",
				"", "motor_number_id", "", "address", "", "fac_date", "", "info", "", "region", "", "province", "",
				"city", "", "area", "", "status", "1", "create_time", now());
		return "添加成功";
	}

	private Object myDeviceDelete(Req r) throws Fail {
		Map<String, String> d = ownDevice(r, r.get("id"));
		t("devices").remove(d);
		removeWhere("operators", "mydevice_id", d.get("id"));
		for (Map<String, String> up : where("uploads", "typeid", "5", "mid", d.get("id"))) {
			files.remove(up.get("path"));
			t("uploads").remove(up);
		}
		return "删除成功";
	}

	private Map<String, Object> myDeviceJson(Map<String, String> d) {
		Map<String, String> c = row("catalog", d.get("did"));
		List<Object> users = new ArrayList<Object>();
		for (Map<String, String> o : where("operators", "mydevice_id", d.get("id"))) {
			Map<String, String> u = row("users", o.get("uid"));
			if (u != null)
				users.add(obj("uid", u.get("id"), "nickname", u.get("nickname"), "phone", u.get("phone")));
		}
		List<Object> images = new ArrayList<Object>();
		for (Map<String, String> up : where("uploads", "typeid", "5", "mid", d.get("id")))
			images.add(uploadJson(up));
		Map<String, Object> o = obj("id", d.get("id"), "did", d.get("did"), "dname", s(c, "dname"), "chassis",
				d.get("chassis"), "fac_date", d.get("fac_date"), "address", d.get("address"), "bname",
				s(row("motor_brands", d.get("motor_brand_id")), "name"), "nname",
				s(row("motor_numbers", d.get("motor_number_id")), "name"), "info", d.get("info"), "region",
				d.get("region"), "province", d.get("province"), "city", d.get("city"), "area", d.get("area"),
				"motor_identity", d.get("motor_identity"), "motor_brand_id", d.get("motor_brand_id"),
				"motor_number_id", d.get("motor_number_id"), "status", d.get("status"));
		o.put("userList", users);
		o.put("imgfiles", images);
		return o;
	}

	private Object myDeviceEdit(Req r) throws Fail {
		Map<String, String> d = ownDevice(r, r.get("id"));
		for (String k : new String[] { "chassis", "motor_identity", "address", "fac_date", "info", "status" })
			if (r.p.containsKey(k))
				d.put(k, r.get(k));
		if (r.p.containsKey("region"))
			d.put("region", regionText(r.get("region")));
		for (String k : new String[] { "province", "city", "area", "motor_brand_id", "motor_number_id" })
			if (has(r.get(k)))
				d.put(k, r.get(k));
		removeWhere("operators", "mydevice_id", d.get("id"));
		for (String uid : r.list("driver_id"))
			if (row("users", uid) != null && one("operators", "mydevice_id", d.get("id"), "uid", uid) == null)
				add("operators", "mydevice_id", d.get("id"), "uid", uid);
		return "保存成功";
	}

	private Object operatorUsers(Req r) throws Fail {
		Map<String, String> me = me(r);
		String q = r.get("phone").trim();
		List<Object> out = new ArrayList<Object>();
		if (q.equals(""))
			return out;
		for (Map<String, String> u : t("users"))
			if (u.get("type").equals("1") && !u.get("id").equals(me.get("id"))
					&& (u.get("phone").contains(q) || u.get("username").contains(q)))
				out.add(obj("uid", u.get("id"), "nickname", u.get("nickname"), "phone", u.get("phone"), "photo",
						u.get("photo")));
		return out;
	}

	private Map<String, Object> uploadJson(Map<String, String> up) {
		return obj("fid", up.get("id"), "thumb", up.get("thumb"), "path", up.get("path"));
	}

	private Object upload(Req r) throws Fail {
		Map<String, String> u = me(r);
		String typeid = r.or("typeid", "5");
		if (typeid.equals("5"))
			ownDevice(r, r.get("mid"));
		return uploadJson(store(r, "image", typeid.equals("5") ? "mydevice" : "image", typeid, r.get("mid"), u.get("id")));
	}

	private Object uploadDelete(Req r) throws Fail {
		Map<String, String> up = row("uploads", r.get("id"));
		if (up == null || !up.get("uid").equals(me(r).get("id")))
			throw new Fail("图片不存在");
		t("uploads").remove(up);
		files.remove(up.get("path"));
		return uploadJson(up);
	}

	// ---------------------------------------------------------------- hirings

	private Map<String, Object> hiringJson(Map<String, String> h) {
		Map<String, String> c = row("categories", h.get("cateid"));
		Map<String, String> u = row("users", h.get("uid"));
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "id", "uid", "mydid", "title", "dname", "cateid", "operation_type",
				"job_nature", "salary", "province", "city", "area", "region", "address", "is_baochi", "is_baozhu",
				"conditions", "content", "linkman", "phone", "status", "status_reason", "check_status",
				"check_reason", "views", "lat", "lng", "geohash", "create_time", "update_time" })
			o.put(k, s(h, k));
		o.put("catename", s(c, "name"));
		o.put("catethumb", s(c, "thumb"));
		o.put("nickname", s(u, "nickname"));
		int count = 0, unread = 0;
		for (Map<String, String> a : where("applies", "mid", h.get("id"))) {
			count++;
			if (a.get("status").equals("0"))
				unread++;
		}
		o.put("count", String.valueOf(count));
		o.put("un_count", String.valueOf(unread));
		return o;
	}

	private Map<String, String> ownHiring(Req r, String id) throws Fail {
		Map<String, String> h = row("hirings", id);
		if (h == null || !h.get("uid").equals(me(r).get("id")))
			throw new Fail("招聘信息不存在");
		return h;
	}

	private Object hiringIndex(Req r) {
		String jn = r.get("job_nature"), salary = r.get("salary"), cate = r.get("cate_id"), title = r.get("title").trim();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> h : t("hirings")) {
			if (!h.get("status").equals("1") || !h.get("check_status").equals("1"))
				continue;
			if (!regionMatch(r.get("province"), r.get("city"), r.get("area"), h))
				continue;
			if (has(jn) && !jn.equals(h.get("job_nature")) || has(cate) && !cate.equals(h.get("cateid")))
				continue;
			if (!salaryMatch(salary, h.get("salary")))
				continue;
			if (has(title) && !(h.get("title") + " " + h.get("dname") + " " + s(row("categories", h.get("cateid")), "name")
					+ " " + h.get("content") + " " + h.get("region") + " " + h.get("address")).contains(title))
				continue;
			list.add(h);
		}
		sortDesc(list, "touch");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> h : page(list, r))
			out.add(hiringJson(h));
		return out.isEmpty() ? null : out;
	}

	private static boolean salaryMatch(String filter, String salary) {
		if (!has(filter))
			return true;
		if (filter.equals("9"))
			return num(salary) > 0;
		if (filter.equals("-9"))
			return num(salary) < 0;
		return filter.equals(salary);
	}

	/** The most specific code sent matches any level of the row's province/city/area. */
	private static boolean regionMatch(String province, String city, String area, Map<String, String> row) {
		String code = has(area) ? area : has(city) ? city : has(province) ? province : null;
		return code == null || code.equals(row.get("province")) || code.equals(row.get("city"))
				|| code.equals(row.get("area"));
	}

	private Object hiringInfo(Req r) throws Fail {
		Map<String, String> h = row("hirings", r.get("id"));
		if (h == null)
			throw new Fail("招聘信息不存在");
		h.put("views", String.valueOf((int) num(h.get("views")) + 1));
		return hiringJson(h);
	}

	private Object myHirings(Req r) throws Fail {
		List<Map<String, String>> list = where("hirings", "uid", me(r).get("id"));
		sortDesc(list, "touch");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> h : page(list, r))
			out.add(hiringJson(h));
		return out.isEmpty() ? null : out;
	}

	private Object hiringSave(Req r) throws Fail {
		Map<String, String> u = me(r);
		boolean edit = r.route.equals("myhiring/edit");
		if (!u.get("type").equals("2") && !u.get("type").equals("3"))
			throw new Fail("只有机主和运输商才能发布招聘");
		Map<String, String> h = edit ? ownHiring(r, r.get("id")) : new LinkedHashMap<String, String>();
		Map<String, String> d = row("devices", r.or("mydid", s(h, "mydid")));
		if (d == null || !d.get("uid").equals(u.get("id")))
			throw new Fail("请选择设备");
		Map<String, String> c = row("catalog", d.get("did"));
		h.put("mydid", d.get("id"));
		h.put("dname", s(c, "dname"));
		h.put("title", s(c, "dname"));
		h.put("cateid", s(c, "cate_id"));
		String[][] fields = { { "operation_type", "0" }, { "job_nature", "1" }, { "salary", "1" }, { "province", "" },
				{ "city", "" }, { "area", "" }, { "address", "" }, { "is_baochi", "0" }, { "is_baozhu", "0" },
				{ "conditions", "1" }, { "content", "" }, { "linkman", u.get("nickname") }, { "phone", u.get("phone") } };
		for (String[] f : fields)
			if (!edit || r.p.containsKey(f[0]))
				h.put(f[0], r.or(f[0], f[1]));
		if (!edit || r.p.containsKey("region"))
			h.put("region", regionText(r.get("region")));
		h.put("check_status", autoApprove ? "1" : "0");
		h.put("update_time", now());
		h.put("touch", String.valueOf(++touch));
		if (edit)
			return "修改成功";
		h.put("uid", u.get("id"));
		h.put("status", "1");
		h.put("status_reason", "0");
		h.put("check_reason", "");
		h.put("views", "0");
		h.put("lat", u.get("lat"));
		h.put("lng", u.get("lng"));
		h.put("geohash", "");
		h.put("create_time", h.get("update_time"));
		Map<String, String> saved = add("hirings");
		saved.putAll(h);
		task(u, "publish", "发布招聘", 20, 10);
		rssNotify(u.get("id"), "1", saved.get("cateid"), saved.get("job_nature"), Arrays.asList(codes(saved)),
				"有新的招聘信息", "<p>有新的招聘符合您的订阅：" + saved.get("region") + " " + saved.get("dname") + "</p>");
		return "发布成功";
	}

	private Object hiringSet(Req r, String key, String value, String msg) throws Fail {
		Map<String, String> h = ownHiring(r, r.get("id"));
		if (value == null) {
			h.put("update_time", now());
			h.put("touch", String.valueOf(++touch));
		} else {
			h.put(key, value);
			if (value.equals("-1"))
				h.put("status_reason", r.or("close_reason", "3"));
		}
		return msg;
	}

	private Object getApply(Req r) throws Fail {
		Map<String, String> h = ownHiring(r, r.get("id"));
		List<Object> out = new ArrayList<Object>();
		if (r.get("type").equals("2")) {
			for (Map<String, String> res : t("resumes")) {
				if (res.get("uid").equals(h.get("uid")) || !res.get("status").equals("1")
						|| !res.get("cate_id").equals(h.get("cateid")) || !res.get("job_nature").equals(h.get("job_nature"))
						|| one("recommends", "hiring_id", h.get("id"), "resume_id", res.get("id")) != null
						|| one("applies", "uid", res.get("uid"), "mid", h.get("id")) != null)
					continue;
				for (Map<String, String> g : where("resume_regions", "resume_id", res.get("id")))
					if (has(h.get("city")) && h.get("city").equals(g.get("city"))) {
						add("recommends", "hiring_id", h.get("id"), "resume_id", res.get("id"), "deleted", "0",
								"create_time", now());
						break;
					}
			}
			List<Map<String, String>> recs = where("recommends", "hiring_id", h.get("id"), "deleted", "0");
			sortDesc(recs, "id");
			for (Map<String, String> rec : recs) {
				Map<String, String> res = row("resumes", rec.get("resume_id"));
				if (res != null) {
					Map<String, Object> o = resumeItem(res);
					o.put("aid", rec.get("id"));
					out.add(o);
				}
			}
		} else {
			List<Map<String, String>> applies = where("applies", "mid", h.get("id"));
			sortDesc(applies, "id");
			for (Map<String, String> a : applies) {
				Map<String, String> res = one("resumes", "uid", a.get("uid"));
				a.put("status", "1");
				if (res != null) {
					Map<String, Object> o = resumeItem(res);
					o.put("aid", a.get("id"));
					out.add(o);
				}
			}
		}
		return out.isEmpty() ? null : out;
	}

	private Object deleteRecommend(Req r) throws Fail {
		Map<String, String> rec = row("recommends", r.get("id"));
		if (rec == null)
			throw new Fail("推荐不存在");
		ownHiring(r, rec.get("hiring_id"));
		rec.put("deleted", "1");
		return "删除成功";
	}

	// ---------------------------------------------------------------- resumes

	private Map<String, Object> resumeItem(Map<String, String> res) {
		Map<String, String> u = row("users", res.get("uid"));
		List<Map<String, String>> regions = where("resume_regions", "resume_id", res.get("id"));
		return obj("id", res.get("id"), "uid", res.get("uid"), "nickname", s(u, "nickname"), "photo", s(u, "photo"),
				"region", regions.isEmpty() ? s(u, "region") : regions.get(0).get("region"), "job_nature",
				res.get("job_nature"), "operation_type", res.get("operation_type"), "salary", res.get("salary"),
				"cate_id", res.get("cate_id"), "catename", s(row("categories", res.get("cate_id")), "name"),
				"update_time", res.get("update_time"), "status", res.get("status"), "mstatus", s(u, "status"));
	}

	private Map<String, Object> resumeJson(Map<String, String> res) {
		Map<String, String> u = row("users", res.get("uid"));
		Map<String, Object> o = resumeItem(res);
		String birthday = s(u, "birthday");
		String phone = s(u, "phone").length() >= 7 ? s(u, "phone") : s(u, "username");
		o.putAll(obj("sex", s(u, "sex"), "birthday", birthday.matches("\\d+.*") ? birthday : "0", "phone", phone,
				"attes", s(u, "attes"), "score", s(u, "score"), "mregion", s(u, "region"), "operation_time",
				res.get("operation_time"), "user_status", res.get("user_status"), "fast_time", res.get("fast_time"),
				"info", res.get("info"), "status_reason", res.get("status_reason"), "create_time",
				res.get("create_time")));
		List<Object> regions = new ArrayList<Object>();
		for (Map<String, String> g : where("resume_regions", "resume_id", res.get("id")))
			regions.add(obj("region", g.get("region"), "province", g.get("province"), "city", g.get("city"), "area",
					g.get("area")));
		List<Object> devices = new ArrayList<Object>();
		for (Map<String, String> rd : where("resume_devices", "resume_id", res.get("id")))
			devices.add(obj("did", rd.get("did"), "name", s(row("catalog", rd.get("did")), "dname")));
		o.put("hope_region", regions);
		o.put("myDevice", devices);
		return o;
	}

	private Object resumeSave(Req r) throws Fail {
		Map<String, String> u = me(r);
		if (!u.get("type").equals("1"))
			throw new Fail("只有机手才能填写简历");
		Map<String, String> res = one("resumes", "uid", u.get("id"));
		boolean created = res == null;
		if (created)
			res = add("resumes", "uid", u.get("id"), "status", "1", "status_reason", "0", "create_time", now());
		String[][] fields = { { "operation_time", "1" }, { "salary", "1" }, { "fast_time", "1" }, { "cate_id", "" },
				{ "operation_type", "0" }, { "job_nature", "1" }, { "user_status", "1" }, { "info", "" } };
		for (String[] f : fields)
			if (created || r.p.containsKey(f[0]))
				res.put(f[0], r.or(f[0], f[1]));
		res.put("update_time", now());
		res.put("touch", String.valueOf(++touch));
		removeWhere("resume_regions", "resume_id", res.get("id"));
		List<String> names = r.list("region"), ps = r.list("province"), cs = r.list("city"), as = r.list("area");
		List<String[]> codeSets = new ArrayList<String[]>();
		for (int i = 0; i < names.size(); i++) {
			String[] c = { i < ps.size() ? ps.get(i) : "", i < cs.size() ? cs.get(i) : "", i < as.size() ? as.get(i) : "" };
			add("resume_regions", "resume_id", res.get("id"), "region", regionText(names.get(i)), "province", c[0],
					"city", c[1], "area", c[2]);
			codeSets.add(c);
		}
		removeWhere("resume_devices", "resume_id", res.get("id"));
		for (String did : r.list("dids"))
			if (one("resume_devices", "resume_id", res.get("id"), "did", did) == null)
				add("resume_devices", "resume_id", res.get("id"), "did", did);
		if (created) {
			task(u, "MyResume", "完善个人简历", 20, 10);
			rssNotify(u.get("id"), "23", res.get("cate_id"), res.get("job_nature"), codeSets, "有新的简历",
					"<p>有新的机手简历符合您的订阅：" + u.get("nickname") + "</p>");
		}
		return "保存成功";
	}

	private Object resumeSet(Req r, String status, String msg) throws Fail {
		Map<String, String> res = one("resumes", "uid", me(r).get("id"));
		if (res == null)
			throw new Fail("请先填写简历");
		if (status == null) {
			res.put("update_time", now());
			res.put("touch", String.valueOf(++touch));
		} else {
			res.put("status", status);
			if (status.equals("-1"))
				res.put("status_reason", r.or("status_reason", "1"));
		}
		return msg;
	}

	private Object resumeIndex(Req r) {
		String jn = r.get("job_nature"), salary = r.get("salary"), cate = r.get("cate_id");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> res : t("resumes")) {
			Map<String, String> u = row("users", res.get("uid"));
			if (!res.get("status").equals("1") || !"1".equals(s(u, "status")))
				continue;
			if (has(jn) && !jn.equals(res.get("job_nature")) || has(cate) && !cate.equals(res.get("cate_id"))
					|| !salaryMatch(salary, res.get("salary")))
				continue;
			boolean regionOk = !has(r.get("province")) && !has(r.get("city")) && !has(r.get("area"));
			for (Map<String, String> g : where("resume_regions", "resume_id", res.get("id")))
				regionOk = regionOk || regionMatch(r.get("province"), r.get("city"), r.get("area"), g);
			if (regionOk)
				list.add(res);
		}
		sortDesc(list, "touch");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> res : page(list, r))
			out.add(resumeItem(res));
		return out.isEmpty() ? null : out;
	}

	// ---------------------------------------------------------------- applies, calls, collects

	private Object apply(Req r) throws Fail {
		Map<String, String> u = me(r);
		if (!u.get("type").equals("1"))
			throw new Fail("只有机手才能申请职位");
		if (one("resumes", "uid", u.get("id")) == null)
			throw new Fail("请先完善简历");
		int made = 0;
		boolean applied = false;
		for (String mid : r.ids("mid")) {
			Map<String, String> h = row("hirings", mid);
			if (h == null || !h.get("status").equals("1") || !h.get("check_status").equals("1")
					|| h.get("uid").equals(u.get("id")))
				continue;
			if (one("applies", "uid", u.get("id"), "mid", mid) != null) {
				applied = true;
				continue;
			}
			add("applies", "uid", u.get("id"), "mid", mid, "status", "0", "create_time", now());
			message(h.get("uid"), "收到新的申请", "<p>机手" + u.get("nickname") + "申请了您发布的招聘：" + h.get("dname") + "</p>");
			made++;
		}
		if (made == 0)
			throw new Fail(applied ? "您已经申请过了" : "该招聘已关闭");
		return "申请成功";
	}

	private Object isApply(Req r) {
		Map<String, String> u = meOrNull(r);
		Map<String, String> a = u == null ? null : one("applies", "uid", u.get("id"), "mid", r.get("mid"));
		return a == null ? (Object) false : obj("id", a.get("id"), "mid", a.get("mid"), "status", a.get("status"),
				"create_time", a.get("create_time"));
	}

	private Object myApplies(Req r) throws Fail {
		List<Map<String, String>> list = where("applies", "uid", me(r).get("id"));
		sortDesc(list, "id");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> a : page(list, r)) {
			Map<String, String> h = row("hirings", a.get("mid"));
			Map<String, Object> o = hiringJson(h);
			o.put("status", a.get("status"));
			o.put("create_time", a.get("create_time"));
			o.put("hstatus", h.get("status"));
			o.put("hcstatus", h.get("check_status"));
			out.add(o);
		}
		return out.isEmpty() ? null : out;
	}

	private Object telphone(Req r) throws Fail {
		Map<String, String> u = me(r);
		String type = r.or("type", "2"), id = r.get("id"), phone;
		if (type.equals("1")) {
			Map<String, String> res = row("resumes", id);
			if (res == null)
				throw new Fail("简历不存在");
			Map<String, String> owner = row("users", res.get("uid"));
			phone = s(owner, "phone").length() >= 7 ? s(owner, "phone") : s(owner, "username");
		} else {
			Map<String, String> h = row("hirings", id);
			if (h == null)
				throw new Fail("招聘信息不存在");
			phone = h.get("phone");
		}
		if (one("calls", "uid", u.get("id"), "type", type, "target_id", id) == null) {
			if (type.equals("1") && callCost > 0) {
				if (num(u.get("coin")) < callCost)
					throw new Fail("兔币不足");
				credit(u, "call", "查看机手电话", -callCost, 0);
			}
			add("calls", "uid", u.get("id"), "type", type, "target_id", id, "create_time", now());
		}
		return phone;
	}

	private Object collectAdd(Req r) throws Fail {
		Map<String, String> u = me(r);
		String type = r.or("type", "1"), mid = r.get("mid");
		if (row(type.equals("2") ? "resumes" : "hirings", mid) == null)
			throw new Fail("收藏的信息不存在");
		if (one("collects", "uid", u.get("id"), "type", type, "mid", mid) != null)
			throw new Fail("您已经收藏过了");
		add("collects", "uid", u.get("id"), "mid", mid, "type", type, "create_time", now());
		return "收藏成功";
	}

	private Object collectDelete(Req r) throws Fail {
		Map<String, String> u = me(r);
		for (String id : r.ids("id")) {
			Map<String, String> c = row("collects", id);
			if (c != null && c.get("uid").equals(u.get("id")))
				t("collects").remove(c);
		}
		return r.list("id").isEmpty() ? "取消收藏" : "删除成功";
	}

	private List<Map<String, String>> myCollects(Req r, String type) throws Fail {
		List<Map<String, String>> list = where("collects", "uid", me(r).get("id"), "type", type);
		sortDesc(list, "id");
		return page(list, r);
	}

	private Object collectedHirings(Req r) throws Fail {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> c : myCollects(r, "1")) {
			Map<String, String> h = row("hirings", c.get("mid"));
			Map<String, Object> o = hiringJson(h);
			o.put("hid", h.get("id"));
			o.put("cid", c.get("id"));
			o.put("create_time", c.get("create_time"));
			o.put("hstatus", h.get("status"));
			o.put("hcstatus", h.get("check_status"));
			out.add(o);
		}
		return out.isEmpty() ? null : out;
	}

	private Object collectedResumes(Req r) throws Fail {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> c : myCollects(r, "2")) {
			Map<String, String> res = row("resumes", c.get("mid"));
			if (res == null)
				continue;
			Map<String, Object> o = resumeItem(res);
			o.put("cid", c.get("id"));
			out.add(o);
		}
		return out.isEmpty() ? null : out;
	}

	// ---------------------------------------------------------------- subscriptions, messages

	private Map<String, Object> rssJson(Map<String, String> rss) {
		return obj("region", rss.get("region"), "catename", s(row("categories", rss.get("cate_id")), "name"), "cate_id",
				rss.get("cate_id"), "operation_type", rss.get("operation_type"), "job_nature", rss.get("job_nature"),
				"province", rss.get("province"), "city", rss.get("city"), "area", rss.get("area"), "update_time",
				rss.get("update_time"));
	}

	private Object rssSave(Req r) throws Fail {
		Map<String, String> u = me(r);
		Map<String, String> rss = one("rss", "uid", u.get("id"));
		if (rss == null)
			rss = add("rss", "uid", u.get("id"));
		boolean full = r.get("quanzhi").equals("1"), sub = r.get("daiban").equals("1");
		rss.put("cate_id", r.get("cate_id"));
		rss.put("operation_type", r.or("operation_type", "0"));
		rss.put("job_nature", full && !sub ? "1" : sub && !full ? "2" : "0");
		rss.put("province", r.get("province"));
		rss.put("city", r.get("city"));
		rss.put("area", r.get("area"));
		rss.put("region", regionText(r.get("region")));
		rss.put("update_time", now());
		return "订阅成功";
	}

	/** Messages subscribers (of the given user types) whose subscription matches a new hiring or résumé. */
	private void rssNotify(String author, String types, String cate, String job, List<String[]> codeSets,
			String title, String content) {
		for (Map<String, String> rss : t("rss")) {
			Map<String, String> u = row("users", rss.get("uid"));
			if (u == null || u.get("id").equals(author) || !types.contains(u.get("type")))
				continue;
			if (has(rss.get("cate_id")) && !rss.get("cate_id").equals(cate)
					|| !rss.get("job_nature").equals("0") && !rss.get("job_nature").equals(job))
				continue;
			boolean ok = false;
			for (String[] c : codeSets)
				ok = ok || regionMatch(rss.get("province"), rss.get("city"), rss.get("area"),
						rowOf("province", c[0], "city", c[1], "area", c[2]));
			if (ok)
				message(u.get("id"), title, content);
		}
	}

	private void message(String uid, String title, String content) {
		add("messages", "uid", uid, "title", title, "content", content, "create_time", now());
	}

	private Object messages(Req r) throws Fail {
		List<Map<String, String>> list = where("messages", "uid", me(r).get("id"));
		sortDesc(list, "id");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> m : page(list, r))
			out.add(obj("id", m.get("id"), "title", m.get("title"), "content", m.get("content"), "create_time",
					m.get("create_time")));
		return out.isEmpty() ? null : out;
	}

	private Object messageDelete(Req r) throws Fail {
		Map<String, String> u = me(r);
		for (String id : r.ids("id")) {
			Map<String, String> m = row("messages", id);
			if (m != null && m.get("uid").equals(u.get("id")))
				t("messages").remove(m);
		}
		return "删除成功";
	}

	// ---------------------------------------------------------------- sign-in, credits

	private static int signCoin(int series) {
		return Math.min(4 + series, 10);
	}

	private int nextSeries(Map<String, String> u) {
		String last = u.get("signin_last");
		int series = (int) num(u.get("signin_series"));
		return last.equals(day(0)) || last.equals(day(-1)) ? series + 1 : 1;
	}

	private Object signDatas(Req r) throws Fail {
		Map<String, String> u = me(r);
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		String month = day(0).substring(0, 7);
		for (Map<String, String> sg : where("signins", "uid", u.get("id")))
			if (sg.get("date").startsWith(month))
				list.put(sg.get("date"), Integer.parseInt(sg.get("coin")));
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("list", list);
		o.put("isSingnToday", u.get("signin_last").equals(day(0)));
		o.put("coin", u.get("coin"));
		o.put("nextCoin", String.valueOf(signCoin(nextSeries(u))));
		return o;
	}

	private Object signin(Req r) throws Fail {
		Map<String, String> u = me(r);
		if (u.get("signin_last").equals(day(0)))
			throw new Fail("今天已经签到过了");
		int series = nextSeries(u), coin = signCoin(series);
		u.put("signin_series", String.valueOf(series));
		u.put("signin_count", String.valueOf((int) num(u.get("signin_count")) + 1));
		u.put("signin_last", day(0));
		u.put("signin_time", now());
		add("signins", "uid", u.get("id"), "date", day(0), "coin", String.valueOf(coin), "create_time", now());
		credit(u, "signin", "每日签到", coin, 2);
		return userJson(u, r.get("token"));
	}

	private Map<String, Object> rankJson(Map<String, String> u, String time) {
		return obj("uid", u.get("id"), "nickname", u.get("nickname"), "create_time", time, "signin_count",
				u.get("signin_count"), "signin_series", u.get("signin_series"));
	}

	private Object signRank(Req r) {
		Map<String, String> me = meOrNull(r);
		List<Map<String, String>> today = where("signins", "date", day(0));
		sortAsc(today, "id");
		List<Object> todayOut = new ArrayList<Object>();
		int myPlace = 0;
		for (Map<String, String> sg : today) {
			Map<String, String> u = row("users", sg.get("uid"));
			todayOut.add(rankJson(u, sg.get("create_time")));
			if (me != null && me.get("id").equals(u.get("id")))
				myPlace = todayOut.size();
		}
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : t("users"))
			if (num(u.get("signin_count")) > 0)
				users.add(u);
		List<Object> series = new ArrayList<Object>(), count = new ArrayList<Object>();
		sortDesc(users, "signin_series");
		for (Map<String, String> u : users.subList(0, Math.min(50, users.size())))
			series.add(rankJson(u, u.get("signin_time")));
		sortDesc(users, "signin_count");
		for (Map<String, String> u : users.subList(0, Math.min(50, users.size())))
			count.add(rankJson(u, u.get("signin_time")));
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("today_count", String.valueOf(myPlace));
		o.put("today", todayOut);
		o.put("series", series);
		o.put("count", count);
		return o;
	}

	private void credit(Map<String, String> u, String action, String title, int coin, int score) {
		u.put("coin", String.valueOf((int) num(u.get("coin")) + coin));
		u.put("score", String.valueOf((int) num(u.get("score")) + score));
		add("credits", "uid", u.get("id"), "title", title, "coin", String.valueOf(coin), "score", String.valueOf(score),
				"action", action, "date", day(0), "create_time", now());
	}

	/** A one-time task reward. */
	private void task(Map<String, String> u, String action, String title, int coin, int score) {
		if (one("credits", "uid", u.get("id"), "action", action) == null)
			credit(u, action, title, coin, score);
	}

	private Object coinList(Req r) throws Fail {
		List<Map<String, String>> list = where("credits", "uid", me(r).get("id"));
		sortDesc(list, "id");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> c : list)
			if (!c.get("coin").equals("0"))
				out.add(obj("id", c.get("id"), "title", c.get("title"), "coin", c.get("coin"), "create_time",
						c.get("create_time")));
		return out;
	}

	private Object coinTask(Req r) throws Fail {
		Map<String, String> u = me(r);
		return obj("headPhoto", has(u.get("photo")) ? "1" : "0", "MyResume",
				one("resumes", "uid", u.get("id")) != null ? "1" : "0", "identity",
				u.get("attes").equals("1") || u.get("attes").equals("2") ? "1" : "0", "signin",
				u.get("signin_last").equals(day(0)) ? "1" : "0", "profile",
				one("credits", "uid", u.get("id"), "action", "profile") != null ? "1" : "0");
	}

	private Object scoreRanks(Req r) {
		Map<String, String> me = meOrNull(r);
		final Map<String, Integer> todayScore = new HashMap<String, Integer>();
		for (Map<String, String> c : where("credits", "date", day(0))) {
			Integer v = todayScore.get(c.get("uid"));
			todayScore.put(c.get("uid"), (v == null ? 0 : v) + (int) num(c.get("score")));
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int pass = 0; pass < 2; pass++) {
			final boolean today = pass == 0;
			List<Map<String, String>> users = new ArrayList<Map<String, String>>(t("users"));
			Collections.sort(users, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> a, Map<String, String> b) {
					int d = score(b, today, todayScore) - score(a, today, todayScore);
					return d != 0 ? d : (int) (num(a.get("id")) - num(b.get("id")));
				}
			});
			int myRank = 0, poor = 0;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < users.size(); i++) {
				Map<String, String> u = users.get(i);
				int sc = score(u, today, todayScore);
				if (me != null && me.get("id").equals(u.get("id"))) {
					myRank = i + 1;
					poor = i == 0 ? 0 : score(users.get(i - 1), today, todayScore) - sc + 1;
				}
				if (list.size() < 50 && sc > 0)
					list.add(obj("uid", u.get("id"), "nickname", u.get("nickname"), "score", u.get("score"), "cscore",
							String.valueOf(score(u, true, todayScore))));
			}
			o.put(today ? "today_rank" : "all_rank", obj("poor", String.valueOf(poor), "my_rank", String.valueOf(myRank),
					"list", list));
		}
		return o;
	}

	private static int score(Map<String, String> u, boolean today, Map<String, Integer> todayScore) {
		if (!today)
			return (int) num(u.get("score"));
		Integer v = todayScore.get(u.get("id"));
		return v == null ? 0 : v;
	}

	// ---------------------------------------------------------------- misc

	private Object feedback(Req r) throws Fail {
		if (r.get("content").trim().equals(""))
			throw new Fail("请输入反馈内容");
		Map<String, String> u = meOrNull(r);
		add("feedbacks", "uid", u == null ? "" : u.get("id"), "device_id", r.get("device_id"), "contact",
				r.get("contact"), "content", r.get("content"), "feedfrom", r.get("feedfrom"), "create_time", now());
		return "提交成功";
	}

	private Object report(Req r) throws Fail {
		Map<String, String> u = me(r);
		if (row("hirings", r.get("mid")) == null)
			throw new Fail("举报的信息不存在");
		add("reports", "uid", u.get("id"), "mid", r.get("mid"), "style", r.or("style", "1"), "type", r.or("type", "0"),
				"content", r.get("content"), "create_time", now());
		return "举报成功";
	}

	private Object materials(Req r) {
		Req paging = new Req();
		paging.p.put("page", r.or("p", "1"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(t("materials"));
		sortDesc(list, "update_time");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> m : page(list, paging)) {
			List<Object> items = new ArrayList<Object>();
			items.add(obj("thumb_media_id", m.get("thumb_media_id"), "title", m.get("title"), "author", m.get("author"),
					"content", m.get("content"), "url", m.get("url")));
			Map<String, Object> content = new LinkedHashMap<String, Object>();
			content.put("news_item", items);
			Map<String, Object> o = obj("media_id", m.get("media_id"), "update_time", m.get("update_time"));
			o.put("content", content);
			out.add(o);
		}
		return out.isEmpty() ? null : out;
	}

	// ---------------------------------------------------------------- storage helpers

	private List<Map<String, String>> t(String name) {
		List<Map<String, String>> l = tables.get(name);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			tables.put(name, l);
		}
		return l;
	}

	/** Adds a row; it gets the next id unless kv names one. */
	private Map<String, String> add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		Integer last = seq.get(table);
		int id = last == null ? 1 : last + 1;
		row.put("id", "");
		for (int i = 0; i + 1 < kv.length; i += 2)
			row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		if (row.get("id").equals(""))
			row.put("id", String.valueOf(id));
		seq.put(table, Math.max(id, Integer.parseInt(row.get("id"))));
		t(table).add(row);
		return row;
	}

	private Map<String, String> row(String table, String id) {
		return one(table, "id", id);
	}

	private List<Map<String, String>> where(String table, String... kv) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : t(table)) {
			boolean ok = true;
			for (int i = 0; ok && i + 1 < kv.length; i += 2)
				ok = kv[i + 1] != null && kv[i + 1].equals(row.get(kv[i]));
			if (ok)
				out.add(row);
		}
		return out;
	}

	private Map<String, String> one(String table, String... kv) {
		List<Map<String, String>> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	private void removeWhere(String table, String key, String value) {
		for (Iterator<Map<String, String>> it = t(table).iterator(); it.hasNext();)
			if (value.equals(it.next().get(key)))
				it.remove();
	}

	private static void sortDesc(List<Map<String, String>> l, final String key) {
		Collections.sort(l, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				int d = Double.compare(num(b.get(key)), num(a.get(key)));
				return d != 0 ? d : Double.compare(num(b.get("id")), num(a.get("id")));
			}
		});
	}

	private static void sortAsc(List<Map<String, String>> l, String key) {
		sortDesc(l, key);
		Collections.reverse(l);
	}

	/** The request's page (1-based, `page` param) of a list; PAGE rows a page. */
	private static List<Map<String, String>> page(List<Map<String, String>> l, Req r) {
		int p = Math.max(1, (int) num(r.or("page", "1")));
		int from = Math.min(l.size(), (p - 1) * PAGE);
		return l.subList(from, Math.min(l.size(), from + PAGE));
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	private static Map<String, String> rowOf(String... kv) {
		Map<String, String> o = new HashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.put(kv[i], kv[i + 1]);
		return o;
	}

	private static String[][] codes(Map<String, String> row) {
		return new String[][] { { row.get("province"), row.get("city"), row.get("area") } };
	}

	private static String s(Map<String, String> row, String key) {
		String v = row == null ? null : row.get(key);
		return v == null ? "" : v;
	}

	private static boolean has(String v) {
		return v != null && !v.trim().equals("") && !v.equals("null");
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String regionText(String v) {
		return v.replace("市市", "市").replaceAll("\\s+", " ").trim();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** yyyy-MM-dd of today plus offset days. */
	private static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String hash(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d)
				sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small square PNG of one colour with a white centre, for seed images. */
	private static byte[] png(int rgb) {
		int n = 96;
		byte[] raw = new byte[n * (1 + 3 * n)];
		for (int y = 0, i = 0; y < n; y++) {
			raw[i++] = 0;
			for (int x = 0; x < n; x++) {
				int c = x > 24 && x < 72 && y > 24 && y < 72 ? 0xffffff : rgb;
				raw[i++] = (byte) (c >> 16);
				raw[i++] = (byte) (c >> 8);
				raw[i++] = (byte) c;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}

	// ---------------------------------------------------------------- seed data

	private void seed() {
		// no, areaname, areacode, arealevel, typename, topno
		String[] regions = { "110000,北京,010,1,直辖市,0", "110101,东城区,010,3,区,110000", "110102,西城区,010,3,区,110000",
				"110105,朝阳区,010,3,区,110000", "110108,海淀区,010,3,区,110000", "120000,天津,022,1,直辖市,0",
				"120101,和平区,022,3,区,120000", "120103,河西区,022,3,区,120000", "310000,上海,021,1,直辖市,0",
				"310101,黄浦区,021,3,区,310000", "310104,徐汇区,021,3,区,310000", "310115,浦东新区,021,3,区,310000",
				"500000,重庆,023,1,直辖市,0", "500103,渝中区,023,3,区,500000", "500105,江北区,023,3,区,500000",
				"500112,渝北区,023,3,区,500000", "510000,四川省,028,1,省,0", "510100,成都,028,2,市,510000",
				"510104,锦江区,028,3,区,510100", "510105,青羊区,028,3,区,510100", "510106,金牛区,028,3,区,510100",
				"510107,武侯区,028,3,区,510100", "510108,成华区,028,3,区,510100", "510700,绵阳,0816,2,市,510000",
				"510703,涪城区,0816,3,区,510700", "510704,游仙区,0816,3,区,510700", "440000,广东省,020,1,省,0",
				"440100,广州,020,2,市,440000", "440104,越秀区,020,3,区,440100", "440105,海珠区,020,3,区,440100",
				"440106,天河区,020,3,区,440100", "440300,深圳,0755,2,市,440000", "440304,福田区,0755,3,区,440300",
				"440305,南山区,0755,3,区,440300", "320000,江苏省,025,1,省,0", "320100,南京,025,2,市,320000",
				"320102,玄武区,025,3,区,320100", "320106,鼓楼区,025,3,区,320100", "320500,苏州,0512,2,市,320000",
				"320508,姑苏区,0512,3,区,320500" };
		for (String g : regions) {
			String[] f = g.split(",");
			add("regions", "no", f[0], "areaname", f[1], "areacode", f[2], "arealevel", f[3], "typename", f[4], "topno",
					f[5]);
		}
		// id, pid, name (children 1 and 2 have an operation type)
		String[] cates = { "10,0,土方机械", "11,0,起重机械", "12,0,路面机械", "1,10,挖掘机", "2,10,挖掘装载机", "3,10,装载机",
				"4,10,推土机", "5,11,汽车起重机", "6,12,压路机" };
		int[] colours = { 0xf5a623, 0x4a90e2, 0x7ed321, 0xd0021b, 0x9013fe, 0x50e3c2, 0x8b572a, 0xbd10e0, 0x417505 };
		for (int i = 0; i < cates.length; i++) {
			String[] f = cates[i].split(",");
			String thumb = "Uploads/cate/" + f[0] + ".png";
			files.put(thumb, png(colours[i]));
			add("categories", "id", f[0], "pid", f[1], "name", f[2], "show", "1", "thumb", thumb);
		}
		// id, cate_id, name
		String[] brands = { "1,1,三一", "2,1,徐工", "3,1,卡特彼勒", "4,1,小松", "5,3,柳工", "6,3,临工", "7,4,山推", "8,5,中联重科",
				"9,6,徐工", "10,2,杰西博" };
		for (int i = 0; i < brands.length; i++) {
			String[] f = brands[i].split(",");
			files.put("Uploads/brand/" + f[0] + ".png", png(colours[i % colours.length]));
			add("brands", "id", f[0], "cate_id", f[1], "name", f[2]);
		}
		// number id, brand id, model; each model is also a catalogue machine (did = number id)
		String[] numbers = { "1,1,SY215C", "2,1,SY75C", "3,2,XE215D", "4,2,XE60DA", "5,3,320D", "6,4,PC200-8",
				"7,5,CLG856", "8,6,L956F", "9,7,SD16", "10,8,QY25V", "11,9,XS263", "12,10,3CX" };
		for (int i = 0; i < numbers.length; i++) {
			String[] f = numbers[i].split(",");
			Map<String, String> b = row("brands", f[1]);
			add("numbers", "id", f[0], "brand_id", f[1], "name", f[2]);
			String thumb = "Uploads/device/" + f[0] + ".png";
			files.put(thumb, png(colours[i % colours.length]));
			add("catalog", "id", f[0], "did", f[0], "cate_id", b.get("cate_id"), "brand_id", f[1], "number_id", f[0],
					"number", f[2], "dname", b.get("name") + f[2] + row("categories", b.get("cate_id")).get("name"),
					"thumb", thumb, "show", "1");
		}
		String[] motorBrands = { "康明斯", "五十铃", "洋马" };
		for (String m : motorBrands)
			add("motor_brands", "name", m);
		String[] motorNumbers = { "1,QSB6.7", "1,6BTAA5.9", "2,4HK1", "2,6BG1", "3,4TNV98" };
		for (String m : motorNumbers)
			add("motor_numbers", "motor_brand_id", m.split(",")[0], "name", m.split(",")[1]);
		String[][] articles = {
				{ "挖掘机日常保养要点", "<p>每天开工前检查机油、液压油和冷却液，清理空气滤芯。</p>" },
				{ "雨季施工安全提示", "<p>雨天作业注意边坡稳定，避免在松软地面停放设备。</p>" },
				{ "机手如何提高作业效率", "<p>合理规划作业路线，减少空转和无效回转。</p>" } };
		long t0 = System.currentTimeMillis() / 1000;
		for (int i = 0; i < articles.length; i++) {
			String thumbId = "thumb" + (i + 1);
			files.put("Uploads/material/" + thumbId + ".png", png(colours[i]));
			add("materials", "media_id", "media" + (i + 1), "update_time", String.valueOf(t0 - i * 86400L),
					"thumb_media_id", thumbId, "title", articles[i][0], "author", "易兔帮", "content", articles[i][1],
					"url", "http://ytb.example/article/" + (i + 1));
		}
	}
}
