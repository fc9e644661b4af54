package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.Hire.ReportAcitvity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.chat.activity.AddFriend_dialog;
import com.talnelin.ytb.chat.activity.ChatActivity;
import com.talnelin.ytb.chat.activity.ContactlistActivity;
import com.talnelin.ytb.map.ChangeAreaActivity;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.MyApplyActivity;
import com.talnelin.ytb.user.SignInActivity;
import com.talnelin.ytb.util.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Hirings on the first tab: browse, page, refresh, filters, a hiring's detail and its actions, sign-in link. */
public class HiringTest extends AppTest {

	/** Registers an owner (type 2) with devices of the given catalogue ids; returns {uid, token, mydid...}. */
	static String[] owner(String nickname, String... dids) throws Exception {
		JSONObject u = account("2", nickname);
		String uid = u.getString("uid"), token = u.getString("token");
		String[] o = new String[3 + dids.length];
		o[0] = uid;
		o[1] = token;
		o[2] = u.getString("salt");
		for (int i = 0; i < dids.length; i++) {
			api("MyDevice/add", "uid", uid, "token", token, "id", dids[i]);
			o[3 + i] = last("devices", "uid", uid).get("id");
		}
		return o;
	}

	/** Posts a hiring of the owner's first device through the API; later pairs override the defaults. */
	static String hire(String[] o, String... pairs) throws Exception {
		String[] base = { "uid", o[0], "token", o[1], "mydid", o[3], "job_nature", "1", "salary", "2", "province",
				"110000", "city", "110000", "area", "110101", "region", "北京 北京市 东城区", "linkman", "王老板", "phone",
				"13812345678", "content", "招机手" };
		String[] all = new String[base.length + pairs.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(pairs, 0, all, base.length, pairs.length);
		api("MyHiring/add", all);
		return last("hirings", "uid", o[0]).get("id");
	}

	/** The app's start as the launcher runs it (splash with its preloads and chat login) up to MainActivity. */
	static MainActivity start() throws Exception {
		final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Common.setUserSetting(app, "is_first", "false");
		final boolean login = Common.isLogin(app);
		LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return startDataLoaded(app)
						&& (!login || app.getUserName() != null);
			}
		});
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		return next(loding, MainActivity.class);
	}

	/** The last row of a server table whose key has the value. */
	static Map<String, String> last(String table, String key, String value) {
		Map<String, String> found = null;
		for (Map<String, String> row : server.table(table))
			if (row.get(key).equals(value))
				found = row;
		return found;
	}

	/** The hiring ids that a list shows, joined by ",". */
	static String ids(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item != null)
				sb.append(sb.length() > 0 ? "," : "").append(item);
		}
		return sb.toString();
	}

	/** What a view shows: the latest toast for null, the hiring ids of a list, or a text. */
	static String shown(Object of) {
		return of == null ? ShadowToast.getTextOfLatestToast() : of instanceof ListView ? ids((ListView) of)
				: ((TextView) of).getText().toString();
	}

	/** Waits until the view shows the text (see shown), and asserts it. */
	static void see(final Object of, final String text) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(shown(of));
				}
			});
		} finally {
			assertEquals(text, shown(of));
		}
	}

	static void waitRows(final ListView lv, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
			}
		});
	}

	/** The first tab's hiring list once its first page is there; its first row is the newest hiring. */
	static ListView hireList(Activity main) throws Exception {
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.main_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ids(lv).length() > 0;
			}
		});
		return lv;
	}

	/** Delivers the result of the screen that the request started back to the screen that started it. */
	static void result(Activity from, Intent request, Activity done) {
		shadowOf(from).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** Taps a row of the list in the dialog shown last, after laying the dialog out. */
	static void pick(int row) {
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
		decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		ListView lv = (ListView) decor.findViewById(R.id.lv);
		lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, row);
	}

	/** Scrolls the list to its end and lets the scroll stop, as a fling that ends on the last row. */
	static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		layout(lv);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the list back to its top, drags it down by a long way and lets go. */
	static void pullDown(ListView lv) {
		lv.setSelection(0);
		layout(lv);
		View v = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		float[] ys = { 100, 140, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
	}

	static View popupView(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void browsePageRefreshAndOpen() throws Exception {
		String[] o = owner("王老板", "1");
		String[] made = new String[12];
		for (int i = 0; i < 12; i++)
			made[i] = hire(o, "content", "浏览" + i);
		String mine = "", page1 = "";
		for (int i = 11; i >= 0; i--) {
			mine += (i < 11 ? "," : "") + made[i];
			page1 = i == 2 ? mine : page1;
		}
		account("1", "机手甲");
		MainActivity main = start();
		final ListView lv = hireList(main);
		assertEquals(page1, ids(lv));
		// scrolling to the end loads the next pages until the server has no more
		for (int i = 0; i < 30 && !"没有更多数据了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			final int before = ids(lv).length();
			scrollToEnd(lv);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ids(lv).length() > before || "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		assertTrue(ids(lv).startsWith(mine));
		int shown = 0;
		for (Map<String, String> h : server.table("hirings"))
			if (h.get("status").equals("1") && h.get("check_status").equals("1"))
				shown++;
		assertEquals(shown, ids(lv).split(",").length);
		// with the network down, a scroll load and a pull-down end their indicators
		TextView footer = (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
		TextView header = (TextView) ((ViewGroup) ((ViewGroup) lv.getParent()).getChildAt(0)).getChildAt(0);
		System.setProperty("http.proxyPort", "1");
		scrollToEnd(lv);
		assertEquals("正在加载...", footer.getText().toString());
		see(footer, "上拉加载更多");
		pullDown(lv);
		assertEquals("正在刷新...", header.getText().toString());
		see(header, "下拉可以刷新");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// pull to refresh: back to the first page
		pullDown(lv);
		see(null, "刷新完成");
		assertEquals(page1, ids(lv));
		// open the newest
		shadowOf(lv).performItemClick(0);
		HireDetailActivity detail = next(main, HireDetailActivity.class);
		see(detail.findViewById(R.id.request), "浏览11");
	}

	@Test
	public void filters() throws Exception {
		String[] o = owner("李老板", "1", "7");
		String mark = "筛选" + System.nanoTime();
		String a = hire(o, "content", mark + "甲");
		String b = hire(o, "mydid", o[4], "area", "110102", "region", "北京 北京市 西城区", "job_nature", "2", "salary", "-2",
				"content", mark + "乙");
		String c = hire(o, "province", "510000", "city", "510100", "area", "510104", "region", "四川省 成都市 锦江区",
				"salary", "3", "content", mark + "丙");
		String abc = c + "," + b + "," + a;
		account("1", "机手乙");
		MainActivity main = start();
		ListView lv = hireList(main);
		// title search
		((EditText) main.findViewById(R.id.filter_edit)).setText(mark);
		main.findViewById(R.id.btn_look).performClick();
		see(lv, abc);
		// a district of the located city (北京)
		main.findViewById(R.id.address).performClick();
		ListView areas = (ListView) popupView(R.id.area_list);
		see(popupView(R.id.localCity), "北京");
		waitRows(areas, 4);
		shadowOf(areas).performItemClick(0);
		see(lv, a);
		main.findViewById(R.id.address).performClick();
		popupView(R.id.all).performClick();
		see(lv, abc);
		// another city: 成都, then its district 锦江区
		main.findViewById(R.id.address).performClick();
		popupView(R.id.tv_qiehuan).performClick();
		Intent request = shadowOf(main).peekNextStartedActivity();
		ChangeAreaActivity change = next(main, ChangeAreaActivity.class);
		change.findViewById(R.id.chengdu).performClick();
		result(main, request, change);
		see(popupView(R.id.localCity), "成都");
		waitRows(areas, 5);
		main.findViewById(R.id.address).performClick();
		shadowOf(areas).performItemClick(0);
		see(lv, c);
		// back to 北京: its district 西城区 replaces 锦江区
		main.findViewById(R.id.address).performClick();
		popupView(R.id.tv_qiehuan).performClick();
		request = shadowOf(main).peekNextStartedActivity();
		change = next(main, ChangeAreaActivity.class);
		change.findViewById(R.id.beijing).performClick();
		result(main, request, change);
		waitRows(areas, 4);
		main.findViewById(R.id.address).performClick();
		shadowOf(areas).performItemClick(1);
		see(lv, b);
		main.findViewById(R.id.address).performClick();
		popupView(R.id.all).performClick();
		see(lv, abc);
		// pay: the day-wage band 300-500/天, all full-time pay, then all
		main.findViewById(R.id.pay).performClick();
		GridView gv = (GridView) popupView(R.id.gv);
		shadowOf(gv).performItemClick(5);
		see(lv, b);
		main.findViewById(R.id.pay).performClick();
		shadowOf(gv).performItemClick(0);
		see(lv, c + "," + a);
		main.findViewById(R.id.pay).performClick();
		popupView(R.id.payall).performClick();
		see(lv, abc);
		// machine category 装载机, then all
		main.findViewById(R.id.pattern).performClick();
		ListView patterns = (ListView) popupView(R.id.patternList);
		int loader = -1;
		for (int i = 0; i < patterns.getAdapter().getCount(); i++)
			if (((CategoryModel) patterns.getAdapter().getItem(i)).getName().equals("装载机"))
				loader = i;
		shadowOf(patterns).performItemClick(loader);
		see(lv, b);
		main.findViewById(R.id.pattern).performClick();
		popupView(R.id.patternAll).performClick();
		see(lv, abc);
		// a pull-down that finds none of them any more ends with the empty view
		for (String id : new String[] { a, b, c })
			api("MyHiring/close", "uid", o[0], "token", o[1], "id", id);
		pullDown(lv);
		see(null, "刷新完成");
		assertEquals(View.VISIBLE, main.findViewById(R.id.noDataView).getVisibility());
	}

	@Test
	public void detailAndItsActions() throws Exception {
		String[] o = owner("赵老板", "1");
		final String id = hire(o, "operation_type", "2", "conditions", "3", "address", "长安街1号", "is_baochi", "1",
				"is_baozhu", "0", "content", "招熟练机手");
		final JSONObject me = account("1", "机手丙");
		MainActivity main = start();
		ListView lv = hireList(main);
		assertTrue(ids(lv).startsWith(id));
		shadowOf(lv).performItemClick(0);
		final HireDetailActivity detail = next(main, HireDetailActivity.class);
		see(detail.findViewById(R.id.request), "招熟练机手");
		String page = texts(detail.getWindow().getDecorView());
		for (String s : new String[] { "三一SY215C挖掘机", "上下手", "全职", "3000-4000", "东城区", "长安街1号", "刷坡", "王老板",
				Common.MosaicPhone("13812345678") })
			assertTrue(s + " in " + page, page.contains(s));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.baochi).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.baozhu).getVisibility());
		// collect, uncollect
		TextView collect = (TextView) detail.findViewById(R.id.tv_collect);
		detail.findViewById(R.id.collect).performClick();
		see(collect, "已收藏");
		assertEquals(id, last("collects", "uid", me.getString("uid")).get("mid"));
		detail.findViewById(R.id.collect).performClick();
		see(collect, "收藏");
		assertEquals(null, last("collects", "uid", me.getString("uid")));
		// apply: first without a résumé, then with one, then again
		detail.findViewById(R.id.apply).performClick();
		see(null, "请先完善简历");
		api("MyResume/index", "uid", me.getString("uid"), "token", me.getString("token"), "cate_id", "1");
		detail.findViewById(R.id.apply).performClick();
		see(null, "申请成功！");
		see(detail.findViewById(R.id.tv_apply), "已申请");
		assertEquals(id, last("applies", "uid", me.getString("uid")).get("mid"));
		detail.findViewById(R.id.apply).performClick();
		see(null, "您已经申请过了");
		// call the poster
		detail.findViewById(R.id.ll_phone).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13812345678", call.getDataString());
		// chat with the poster
		detail.findViewById(R.id.chat).performClick();
		ChatActivity chat = next(detail, ChatActivity.class);
		assertEquals(o[0], chat.getIntent().getStringExtra("userId"));
		// recommend to a friend: the text names what the hiring offers
		detail.findViewById(R.id.recommend).performClick();
		ContactlistActivity contacts = next(detail, ContactlistActivity.class);
		see(contacts.findViewById(R.id.contact_title), "推荐给好友");
		assertEquals("招熟练机手 三一SY215C挖掘机,全职,包吃", contacts.getIntent().getStringExtra("content"));
		// report
		detail.findViewById(R.id.report).performClick();
		ReportAcitvity report = next(detail, ReportAcitvity.class);
		report.findViewById(R.id.type).performClick();
		pick(2);
		see(report.findViewById(R.id.tv_type), Common.reportTypes[2]);
		((EditText) report.findViewById(R.id.et)).setText("虚假招聘");
		report.findViewById(R.id.btn).performClick();
		see(null, "举报成功，感谢您的举报！");
		assertTrue(report.isFinishing());
		Map<String, String> stored = last("reports", "uid", me.getString("uid"));
		assertEquals(id + "/2/虚假招聘", stored.get("mid") + "/" + stored.get("type") + "/" + stored.get("content"));
		// add the poster as a friend: the request reaches the poster's chat account
		detail.findViewById(R.id.add).performClick();
		Intent request = shadowOf(detail).peekNextStartedActivity();
		AddFriend_dialog dialog = next(detail, AddFriend_dialog.class);
		((EditText) dialog.findViewById(R.id.add_friend_message)).setText("我是机手丙");
		dialog.findViewById(R.id.add_friend_send).performClick();
		result(detail, request, dialog);
		see(null, "发送请求成功,等待对方验证");
		final String[] invite = new String[2];
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			public void onContactInvited(String username, String reason) {
				invite[0] = username + "/" + reason;
			}

			public void onContactAdded(List<String> usernames) {}

			public void onContactDeleted(List<String> usernames) {}

			public void onContactAgreed(String username) {}

			public void onContactRefused(String username) {}
		});
		EMChatManager.getInstance().login(o[0], o[2], new EMCallBack() {
			public void onSuccess() {}

			public void onError(int code, String message) {}

			public void onProgress(int progress, String status) {}
		});
		settle();
		assertEquals(me.getString("uid") + "/我是机手丙", invite[0]);
	}

	@Test
	public void ownPostRolesAndSignInLink() throws Exception {
		// the poster on the own hiring: no collect, apply or call; no chat or friend request with oneself
		String[] o = owner("钱老板", "1");
		final String id = hire(o, "content", "自己的招聘");
		MainActivity main = start();
		ListView lv = hireList(main);
		assertTrue(ids(lv).startsWith(id));
		shadowOf(lv).performItemClick(0);
		HireDetailActivity detail = next(main, HireDetailActivity.class);
		see(detail.findViewById(R.id.request), "自己的招聘");
		for (int v : new int[] { R.id.collect, R.id.apply, R.id.ll_phone })
			assertEquals(View.GONE, detail.findViewById(v).getVisibility());
		detail.findViewById(R.id.chat).performClick();
		see(null, "不能和自己聊天");
		detail.findViewById(R.id.add).performClick();
		see(null, "不能添加自己");
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		// the daily sign-in link opens sign-in when logged in
		main.findViewById(R.id.sign).performClick();
		next(main, SignInActivity.class);
		// logged out: the hiring is view only, and the sign-in link asks for login
		Common.logout(main);
		shadowOf(lv).performItemClick(0);
		detail = next(main, HireDetailActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.bottom_tab).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_phone).getVisibility());
		main.findViewById(R.id.iv_sign).performClick();
		see(null, "请先登录");
		next(main, LoginActivity.class);
		assertFalse(Common.isLogin(main));
	}

	@Test
	public void emptyApplicationsLeadBackToTheHiringTab() throws Exception {
		account("1", "机手丁");
		MainActivity main = start();
		main.findViewById(R.id.iv_wode).performClick();
		settle();
		main.findViewById(R.id.myApply).performClick();
		Intent request = shadowOf(main).peekNextStartedActivity();
		final MyApplyActivity apply = next(main, MyApplyActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return apply.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE;
			}
		});
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		assertEquals(3, vp.getCurrentItem());
		apply.findViewById(R.id.lookMoreHire).performClick();
		result(main, request, apply);
		assertEquals(0, vp.getCurrentItem());
	}
}
