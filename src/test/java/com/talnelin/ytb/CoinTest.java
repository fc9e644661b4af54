/*
 * Robolectric tests that drive the sign-in, coin history, coin and score task, score level and
 * ranking screens, and check what each screen shows against the rows the shared test server
 * records. Each test first creates accounts and server data through account and api. It then
 * builds MainActivity and clicks its way to a screen, polling with waitFor until asynchronous
 * loads have landed before it asserts. The private helpers at the end cover the repeated steps:
 * opening MainActivity, optionally on the me tab; reaching the sign-in screen; reading text views;
 * waiting for text or toasts; finding list rows by content; and filtering a server table to one
 * user. Two settings are changed only for the length of one call or one phase and then set back:
 * server.callCost and the http.proxyPort system property.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.coin.CoinDetailActivity;
import com.talnelin.ytb.coin.CoinRuleActivity;
import com.talnelin.ytb.coin.CoinTaskActivity;
import com.talnelin.ytb.coin.MyScoreActivity;
import com.talnelin.ytb.coin.ScoreLonghuActivity;
import com.talnelin.ytb.coin.ScoreRuleActivity;
import com.talnelin.ytb.coin.ScoreTaskActivity;
import com.talnelin.ytb.coin.SignRankActivtiy;
import com.talnelin.ytb.user.BasicDataActivity;
import com.talnelin.ytb.user.IdentityActivity;
import com.talnelin.ytb.user.InviteActivity;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.MyJLActivity;
import com.talnelin.ytb.user.SignInActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.view.PublishDialog;
import com.talnelin.ytb.view.SignInDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** Issue 15: daily sign-in, coins, score and rankings. */
public class CoinTest extends AppTest {

	@Test
	public void signInToday() throws Exception {
		// me keeps the account's uid so that mine can filter the signins table down to this user's
		// rows.
		JSONObject me = account("1", "签到甲");
		// signInScreen returns only once the next-reward text contains 兔币, so the assertions below
		// see loaded server data rather than layout defaults.
		final SignInActivity sign = signInScreen(main());
		assertEquals("今日可领取", text(sign, R.id.hint));
		assertEquals("0", text(sign, R.id.coin));
		assertEquals("5兔币", text(sign, R.id.next));
		// The calendar view keeps its marked days in a private field named signed, read here by
		// reflection; a fresh account has none marked.
		Set<?> marked = ReflectionHelpers.getField(sign.findViewById(R.id.calendar), "signed");
		assertTrue(marked.isEmpty());

		// The sign-in request is asynchronous, so success is observed first by its toast and then
		// by the hint text changing.
		sign.findViewById(R.id.signin).performClick();
		waitToast("签到成功！");
		waitText(sign, R.id.hint, "明日可领取");
		assertEquals("5", text(sign, R.id.coin));
		// After a first-day reward of 5, the next reward shown is 6.
		assertEquals("6兔币", text(sign, R.id.next));
		// The new balance must also reach the stored user info, not just the text view.
		assertEquals("5", Common.getUserInfo(sign).getString("coin", ""));
		// The field is fetched again after the sign-in; today's day of the month is expected among
		// the marked days.
		marked = ReflectionHelpers.getField(sign.findViewById(R.id.calendar), "signed");
		assertTrue(marked.contains(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		assertEquals(1, mine("signins", me).size());
		assertEquals("5", mine("signins", me).get(0).get("coin"));

		// A second click on the same day must be refused with its own toast and leave both the
		// server rows and the shown balance unchanged.
		sign.findViewById(R.id.signin).performClick();
		waitToast("今天已经签到过了");
		assertEquals(1, mine("signins", me).size());
		assertEquals("5", text(sign, R.id.coin));
	}

	@Test
	public void signInNeedsLogin() throws Exception {
		// No account is created here, so no user is logged in.
		MainActivity main = main();
		main.findViewById(R.id.sign).performClick();
		// The toast is read right after the click without waiting, so the login check must run
		// synchronously on the click.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(main, LoginActivity.class);
	}

	@Test
	public void signRanking() throws Exception {
		account("1", "排行乙");
		SignInActivity sign = signInScreen(main());
		sign.findViewById(R.id.tv_rank).performClick();
		SignRankActivtiy rank = next(sign, SignRankActivtiy.class);
		// Before anyone has signed in, today's entry reads 无 and the consecutive-day count reads
		// 0.
		waitText(rank, R.id.today_sign, "无");
		assertEquals("0", text(rank, R.id.con_sign));

		// The sign-in happens on the still-open sign-in screen, and the ranking screen is then
		// opened afresh so that it loads the new data.
		sign.findViewById(R.id.signin).performClick();
		waitToast("签到成功！");
		sign.findViewById(R.id.tv_rank).performClick();
		rank = next(sign, SignRankActivtiy.class);
		final ListView lv = (ListView) rank.findViewById(R.id.lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(lv, "排行乙") != null;
			}
		});
		assertEquals("排行乙", text(rank, R.id.username));
		assertEquals("5", text(rank, R.id.tb));
		assertEquals("1", text(rank, R.id.con_sign));
		assertEquals("1", text(rank, R.id.total_sign));
		// The rank data is fetched directly with the stored uid and token, so today_count on
		// screen is compared with the server's own figure.
		JSONObject ranks = (JSONObject) api("Signin/rank", "uid", Common.getUserInfo(rank).getString("uid", ""),
				"token", Common.getUserInfo(rank).getString("token", ""));
		assertEquals(ranks.getString("today_count"), text(rank, R.id.today_sign));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// On the default tab, rows end with a time of day in hh:mm:ss form; the con_rank and
		// total_rank tabs end the same row with today's date in yyyy-MM-dd form instead.
		assertTrue(row(lv, "排行乙"), row(lv, "排行乙").matches(".*排行乙 \\| 1 \\| 1 \\| \\d\\d:\\d\\d:\\d\\d"));
		rank.findViewById(R.id.con_rank).performClick();
		assertTrue(row(lv, "排行乙"), row(lv, "排行乙").endsWith("排行乙 | 1 | 1 | " + today));
		rank.findViewById(R.id.total_rank).performClick();
		assertTrue(row(lv, "排行乙"), row(lv, "排行乙").endsWith("排行乙 | 1 | 1 | " + today));
	}

	@Test
	public void coinDetail() throws Exception {
		JSONObject driver = account("1", "明细丙");
		api("MyResume/index", "uid", driver.getString("uid"), "token", driver.getString("token"));
		// Calling MyResume/index gives the driver a resumes row; its id is what the owner then
		// pays to view.
		String resume = mine("resumes", driver).get(0).get("id");
		JSONObject owner = account("2", "明细丁");
		api("Signin/signin", "uid", owner.getString("uid"), "token", owner.getString("token"));
		// A cost of 3 makes the phone lookup charge coins; the finally block sets it back even if
		// the call throws, so other tests are not charged.
		server.callCost = 3;
		try {
			api("Apply/telphone", "uid", owner.getString("uid"), "token", owner.getString("token"), "type", "1", "id",
					resume);
		} finally {
			server.callCost = 0;
		}
		MainActivity main = meTab();
		main.findViewById(R.id.tb).performClick();
		CoinDetailActivity detail = next(main, CoinDetailActivity.class);
		final ListView lv = (ListView) detail.findViewById(R.id.lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		// The two entries are the owner's phone lookup and the owner's sign-in.
		assertEquals(2, lv.getAdapter().getCount());
		// The middle field is a timestamp in yyyy/MM/dd HH:mm form between pipe separators; the
		// pipes are escaped because they are regex alternation.
		String time = " \\| \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d \\| ";
		assertTrue(texts(lv), row(lv, "查看机手电话").matches("查看机手电话" + time + "-3"));
		// The plus sign is escaped because it is a regex quantifier.
		assertTrue(texts(lv), row(lv, "每日签到").matches("每日签到" + time + "\\+5"));
		// Row 0, the spending of 3 coins, is red; row 1, the sign-in earning 5, is bg_green.
		assertEquals(getColor(R.color.red), coinColor(lv, 0));
		assertEquals(getColor(R.color.bg_green), coinColor(lv, 1));
	}

	@Test
	public void coinAndScoreTasks() throws Exception {
		JSONObject driver = account("1", "任务戊");
		// The driver now has a résumé, so the résumé task is expected to show as done.
		api("MyResume/index", "uid", driver.getString("uid"), "token", driver.getString("token"));
		SignInActivity sign = signInScreen(main());
		sign.findViewById(R.id.task).performClick();
		final CoinTaskActivity task = next(sign, CoinTaskActivity.class);
		// The task states arrive asynchronously; the résumé task's finish tick becoming visible
		// marks the load as complete.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return task.findViewById(R.id.iv_publish_finish).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("完善个人简历", text(task, R.id.tv_public));
		// The expected text keeps the two trailing spaces exactly as the view shows them.
		assertEquals("+20  ", text(task, R.id.publish_num));
		assertEquals(View.GONE, task.findViewById(R.id.tv_publish_finish).getVisibility());
		// Sign-in is not done yet: its action button is visible and its tick is hidden.
		assertEquals(View.VISIBLE, task.findViewById(R.id.tv_sign_finish).getVisibility());
		assertEquals(View.GONE, task.findViewById(R.id.iv_sign_finish).getVisibility());
		link(task, R.id.tv_baseData_finish, BasicDataActivity.class);
		// The basic-data and photo tasks both open BasicDataActivity.
		link(task, R.id.tv_photo_finish, BasicDataActivity.class);
		link(task, R.id.tv_renzheng_finish, IdentityActivity.class);
		link(task, R.id.tv_invite_finish, InviteActivity.class);
		link(task, R.id.tv_publish_finish, MyJLActivity.class);
		// The sign-in task starts no screen; it finishes the task screen, which returns to the
		// sign-in screen beneath it.
		task.findViewById(R.id.tv_sign_finish).performClick();
		assertTrue(task.isFinishing());

		JSONObject owner = account("2", "任务己");
		// The owner signs in through the API, so on the score task screen the sign-in task shows
		// as done.
		api("Signin/signin", "uid", owner.getString("uid"), "token", owner.getString("token"));
		MainActivity main = meTab();
		main.findViewById(R.id.lv_name).performClick();
		MyScoreActivity score = next(main, MyScoreActivity.class);
		score.findViewById(R.id.task).performClick();
		final ScoreTaskActivity scoreTask = next(score, ScoreTaskActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return scoreTask.findViewById(R.id.iv_sign_finish).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("积分任务", text(scoreTask, R.id.message_title));
		assertEquals(View.GONE, scoreTask.findViewById(R.id.tv_sign_finish).getVisibility());
		assertEquals(View.VISIBLE, scoreTask.findViewById(R.id.tv_publish_finish).getVisibility());
		// link clicks each button and checks which activity was started.
		link(scoreTask, R.id.tv_publish_finish, PublishHireActivity.class);
		// performClick still fires on a GONE view, so the sign-in link is checked even though it
		// is hidden.
		link(scoreTask, R.id.tv_sign_finish, SignInActivity.class);
	}

	@Test
	public void myScoreAndRules() throws Exception {
		// A fresh account starts with 0 points, which is level V1.
		account("1", "积分庚");
		MainActivity main = meTab();
		main.findViewById(R.id.lv_icon).performClick();
		MyScoreActivity score = next(main, MyScoreActivity.class);
		assertEquals("积分庚", text(score, R.id.username));
		assertEquals("V1", text(score, R.id.lv_icon));
		assertEquals("土渣", text(score, R.id.lv_name));
		assertEquals("V2", text(score, R.id.next_lv));
		assertEquals("小泥巴", text(score, R.id.next_lvname));
		assertEquals("0积分", text(score, R.id.had));
		assertEquals("200积分", text(score, R.id.needed));
		ProgressBar bar = (ProgressBar) score.findViewById(R.id.total);
		// The bar's maximum is the 200-point threshold of the next level, and its progress is the
		// points held.
		assertEquals(200, bar.getMax());
		assertEquals(0, bar.getProgress());
		score.findViewById(R.id.rule).performClick();
		ScoreRuleActivity scoreRule = next(score, ScoreRuleActivity.class);
		assertEquals("积分规则", text(scoreRule, R.id.page_title));
		// contains is used because the rule text holds more than these two consecutive level
		// lines.
		assertTrue(text(scoreRule, R.id.page_text).contains("V1 土渣：0-200积分\nV2 小泥巴：200-500积分"));

		// A new MainActivity is built because signInScreen starts from the sign entry on the first
		// tab.
		SignInActivity sign = signInScreen(main());
		sign.findViewById(R.id.rule).performClick();
		CoinRuleActivity coinRule = next(sign, CoinRuleActivity.class);
		assertEquals("兔币规则", text(coinRule, R.id.page_title));
		assertTrue(text(coinRule, R.id.page_text).contains("每日签到"));
	}

	@Test
	public void scoreRanking() throws Exception {
		JSONObject me = account("1", "龙虎辛");
		api("Signin/signin", "uid", me.getString("uid"), "token", me.getString("token"));
		// The expected my_rank and poor values are taken from the server's own answer, fetched
		// before the screen opens.
		JSONObject ranks = (JSONObject) api("Credit/getRanks", "uid", me.getString("uid"), "token",
				me.getString("token"));
		MainActivity main = meTab();
		main.findViewById(R.id.lv_name).performClick();
		MyScoreActivity score = next(main, MyScoreActivity.class);
		// with the network down the rankings never arrive, and a tab tap does nothing
		System.setProperty("http.proxyPort", "1");
		score.findViewById(R.id.longhu).performClick();
		ScoreLonghuActivity none = next(score, ScoreLonghuActivity.class);
		none.findViewById(R.id.total_rank).performClick();
		none.findViewById(R.id.today_rank).performClick();
		// settle lets the failing requests finish while the proxy is still broken, so none of them
		// succeeds late.
		settle();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		score.findViewById(R.id.longhu).performClick();
		ScoreLonghuActivity longhu = next(score, ScoreLonghuActivity.class);
		final ListView lv = (ListView) longhu.findViewById(R.id.lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(lv, "龙虎辛") != null;
			}
		});
		// today_rank fills the default tab; total_rank switches the screen to all_rank's my_rank
		// and poor.
		JSONObject today = ranks.getJSONObject("today_rank"), all = ranks.getJSONObject("all_rank");
		assertEquals(today.getString("my_rank"), text(longhu, R.id.myRank));
		assertEquals(today.getString("poor"), text(longhu, R.id.need));
		// The user's row starts with the rank, the name, the level code with its name, and then 2.
		assertTrue(row(lv, "龙虎辛"), row(lv, "龙虎辛").startsWith(today.getString("my_rank") + " | 龙虎辛 | V1土渣 | 2"));
		longhu.findViewById(R.id.total_rank).performClick();
		assertEquals(all.getString("my_rank"), text(longhu, R.id.myRank));
		assertEquals(all.getString("poor"), text(longhu, R.id.need));
		assertTrue(row(lv, "龙虎辛"), row(lv, "龙虎辛").startsWith(all.getString("my_rank") + " | 龙虎辛 | V1土渣 | 2"));
	}

	@Test
	public void dialogsShownByACaller() throws Exception {
		MainActivity main = main();
		// creatDialog only builds the dialog; the caller must call show, and the shown dialog is
		// then read back through ShadowDialog.
		SignInDialog.creatDialog(main).show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("签到成功", texts(dialog.getWindow().getDecorView()));
		dialog.dismiss();
		// After dismissal, a second creatDialog on the same activity returns the very same Dialog
		// instance.
		assertSame(dialog, SignInDialog.creatDialog(main));

		PublishDialog.creatDialog(main).show();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发布成功", texts(dialog.getWindow().getDecorView()));
		dialog.dismiss();
		assertFalse(dialog.isShowing());
		// a later screen gets dialogs on its own window, not on the first screen's
		MainActivity later = main();
		// A new activity gets a dialog whose context wraps that activity, not the cached one built
		// for the first screen.
		assertSame(later, ((ContextWrapper) SignInDialog.creatDialog(later).getContext()).getBaseContext());
		assertSame(later, ((ContextWrapper) PublishDialog.creatDialog(later).getContext()).getBaseContext());
	}

	// ---------------------------------------------------------------- helpers

	private static MainActivity main() throws Exception {
		// setup runs the create, start and resume steps; settle then lets the requests made at
		// startup complete.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** MainActivity on the me tab (logged in). */
	private static MainActivity meTab() throws Exception {
		MainActivity main = main();
		// iv_wode switches to the me tab, and settle lets that tab's data load.
		main.findViewById(R.id.iv_wode).performClick();
		settle();
		return main;
	}

	/** The first tab's sign-in entry, once its data arrived. */
	private static SignInActivity signInScreen(MainActivity main) throws Exception {
		main.findViewById(R.id.sign).performClick();
		SignInActivity sign = next(main, SignInActivity.class);
		// The next-reward text containing 兔币 is the signal that the screen's data has arrived.
		waitText(sign, R.id.next, "兔币");
		return sign;
	}

	private static String text(Activity activity, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity activity, final int id, final String part) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A partial match is enough, so a hint or value only has to contain part.
				return text(activity, id).contains(part);
			}
		});
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier matching toast no longer counts
				// once another has been shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The texts of the list's first row (after its headers) that mentions the part. */
	private static String row(ListView lv, String part) {
		// Adapter positions include header views, so the scan starts after them. Each getView call
		// with a null convertView builds a fresh row, and the first row whose joined texts contain
		// part is returned; null means none matched.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			String t = texts(lv.getAdapter().getView(i, null, lv));
			if (t.contains(part))
				return t;
		}
		return null;
	}

	private static int coinColor(ListView lv, int i) {
		// A fresh view is built for position i, and the text color of its coin field is read.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.coin)).getCurrentTextColor();
	}

	private static int getColor(int id) {
		// The resource color is resolved from the application so it can be compared with
		// getCurrentTextColor.
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** Clicking the view starts the given screen. */
	private static void link(Activity from, int id, Class<?> type) {
		from.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the queue, so each link call checks only
		// the activity its own click started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	private static java.util.List<Map<String, String>> mine(String table, JSONObject user) throws Exception {
		java.util.List<Map<String, String>> out = new java.util.ArrayList<Map<String, String>>();
		// The rows keep the server's order; a row is kept when its uid string equals the user's
		// uid.
		for (Map<String, String> r : server.table(table))
			if (r.get("uid").equals(user.getString("uid")))
				out.add(r);
		return out;
	}
}
