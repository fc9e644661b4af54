package com.talnelin.ytb;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.talnelin.ytb.util.Common;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import ytbserver.YtbServer;

/** Base of the app's tests: the server stand-in, the proxy setting that points the app at it, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static YtbServer server;

	/** Each Robolectric sandbox (one per graphics mode) has its own server: each test points the proxy at its own. */
	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = YtbServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("stub.location", "39.915,116.404,北京市,北京市,东城区,东长安街");
	}

	private static int phones;

	/** Posts to the server stand-in as the app does (through the proxy setting) and returns its reply's info. */
	public static Object api(String path, String... pairs) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php?s=/Api/" + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		JSONObject reply = new JSONObject(in.next());
		in.close();
		return reply.get("info");
	}

	/**
	 * Registers a new account of the given type at the server stand-in (sendsms, Register, changeProfile) and stores
	 * it in the app as a login does; returns the stored user.
	 */
	public static JSONObject account(String type, String nickname) throws Exception {
		String phone = String.valueOf(13900000000L + (++phones) + 1000L * (System.nanoTime() % 100000));
		api("user/sendsms", "mobile", phone);
		JSONObject user = (JSONObject) api("User/Register", "username", phone, "password", "123456", "confirm_password",
				"123456", "verifyCode", server.smsCode(phone));
		if (!"0".equals(type) || nickname != null) {
			user = (JSONObject) api("Member/changeProfile", "uid", user.getString("uid"), "token",
					user.getString("token"), "type", type, "nickname", nickname == null ? "" : nickname);
		}
		user.put("password", "123456");
		Common.setUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets pending replies arrive: idles the main looper for a while. */
	public static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Whether LodingActivity's regions, cities and categories have arrived. Before the categories'
	 * reply, getCategoryModels gives an empty list, not null.
	 */
	public static boolean startDataLoaded(AppContext app) {
		return app.getProvinces() != null && app.getCitys(app) != null && app.getCategoryModels(app) != null
				&& !app.getCategoryModels(app).isEmpty();
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Every visible text under the view, joined by " | ". */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Writes a PNG of the activity's window to target/screens/ and prints its class and texts. */
	public static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + activity.getClass().getName() + ": " + texts(root));
	}

	/** The media scanner that Android asks about a file Uri handed to the camera (targetSdk < 30): keeps the Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
