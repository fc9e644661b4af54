package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.SignInActivity;
import com.talnelin.ytb.util.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/** Hirings: the first tab's list and filters, a hiring's detail and its actions, sign-in link. */
public class HiringTest extends AppTest {

	/** Registers an owner (type 2) with one device (catalogue did 1); returns {uid, token, mydid}. */
	static String[] owner(String nickname) throws Exception {
		JSONObject u = account("2", nickname);
		String uid = u.getString("uid"), token = u.getString("token");
		api("MyDevice/add", "uid", uid, "token", token, "id", "1");
		String mydid = null;
		for (Map<String, String> d : server.table("devices"))
			if (d.get("uid").equals(uid))
				mydid = d.get("id");
		return new String[] { uid, token, mydid };
	}

	/** Posts a hiring as the owner through the API: pairs after the owner override the defaults. */
	static String hire(String[] o, String... pairs) throws Exception {
		String[] base = { "uid", o[0], "token", o[1], "mydid", o[2], "job_nature", "1", "salary", "2", "province",
				"110000", "city", "110000", "area", "110101", "region", "北京 北京市 东城区", "linkman", "王老板", "phone",
				"13812345678", "content", "招机手" };
		String[] all = new String[base.length + pairs.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(pairs, 0, all, base.length, pairs.length);
		api("MyHiring/add", all);
		String id = null;
		for (Map<String, String> h : server.table("hirings"))
			if (h.get("uid").equals(o[0]))
				id = h.get("id");
		return id;
	}

	static String id(ListView lv, int row) throws Exception {
		return (String) lv.getAdapter().getItem(row);
	}

	@Test
	public void browsePageRefreshAndOpen() throws Exception {
		String[] o = owner("王老板");
		String first = null, last = null;
		for (int i = 0; i < 12; i++) {
			last = hire(o, "content", "浏览" + i);
			first = first == null ? last : first;
		}
		account("1", "机手甲");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final PullToRefreshListView plv = (PullToRefreshListView) main.findViewById(R.id.main_list);
		final ListView lv = plv.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 1;
			}
		});
		assertEquals(10 + 1, lv.getAdapter().getCount());
		assertEquals(last, id(lv, 0));
		System.out.println(texts(lv));
	}
}
