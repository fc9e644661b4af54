/*
 * Drives the app's start, first-run guide, main tabs, "more" popup and screen, feedback and update
 * check through Robolectric activities against the shared test server from AppTest. Each test
 * builds activities, clicks views and uses waitFor to let background work finish. It then checks
 * toasts, started intents, dialogs, pager pages, and rows that landed in the server's tables.
 * MainActivity is the hub: the popup and more helpers open the popup from it and follow its
 * entries, and next takes the activity that a screen has just started.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.guide.GuideActivity;
import com.talnelin.ytb.popupWindows.FindActivity;
import com.talnelin.ytb.popupWindows.FindDetailActivity;
import com.talnelin.ytb.popupWindows.FindJLActivity;
import com.talnelin.ytb.popupWindows.MoreActivity;
import com.talnelin.ytb.popupWindows.MySubscriptionActivity;
import com.talnelin.ytb.popupWindows.NewestActivity;
import com.talnelin.ytb.user.ChangePasswordActivity;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.YtbService;
import com.talnelin.ytb.view.UpdateFinishDialog;
import com.talnelin.ytb.view.UpdateNoticeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Issue 10: the start, the first-run guide, the main tabs, the "more" popup and screen, app update, feedback. */
public class MainJobsTest extends AppTest {

	/**
	 * The Robolectric application, used to read the started services and the latest popup window
	 * through its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startRestoresSessionAndShowsGuideOnce() throws Exception {
		// The nickname is changed on the server after the account exists, so the check below
		// proves that the splash screen reloads the profile rather than keeping the value stored
		// when the account was made.
		final JSONObject me = account("1", "启动老张");
		api("Member/changeProfile", "uid", me.getString("uid"), "token", me.getString("token"), "nickname", "改名老张");
		final LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
		// Startup is done only when three things hold: the chat client is logged in as this uid,
		// the start data is loaded, and a city is cached in memory.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return me.getString("uid").equals(EMChatManager.getInstance().getCurrentUser())
						&& startDataLoaded(AppContext.getInstance())
						&& Common.getDataFromMemory(loding, "city") != null;
			}
		});
		assertEquals("改名老张", Common.getUserInfo(loding).getString("nickname", ""));
		// getNextStartedService takes the earliest service start the application recorded, so
		// YtbService must be the first one the splash launches.
		assertEquals(YtbService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Runs the main looper 2.5 seconds ahead so that the splash's delayed work runs and it
		// starts the next screen.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		GuideActivity guide = next(loding, GuideActivity.class);
		assertTrue(loding.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// The guide has three pages, and the button that leaves it sits on the last one (index 2).
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Lets the page change settle before the button on that page is clicked.
		ShadowLooper.idleMainLooper();
		guide.findViewById(R.id.homepage5_btn).performClick();
		next(guide, MainActivity.class);
		assertTrue(guide.isFinishing());

		// the next start: no guide, and a session the server no longer knows is dropped
		Common.getUserInfo(app).edit().putString("token", "stale").commit();
		final LodingActivity again = Robolectric.buildActivity(LodingActivity.class).setup().get();
		// The stale token only counts as rejected once isLogin turns false, so the test waits for
		// that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Common.isLogin(again);
			}
		});
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		// This second start goes straight to MainActivity, with no GuideActivity in between.
		next(again, MainActivity.class);
	}

	@Test
	public void tabsAskLoginThenOpenAndBadgeCountsUnread() throws Exception {
		JSONObject me = account("2", "机主老王");
		// Logging out first makes each tab click below take the logged-out path.
		Common.logout(app);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		int[] tabs = { R.id.iv_jyq, R.id.iv_message, R.id.iv_wode };
		// Each of the three login-only tabs shows the 请先登录 toast and starts LoginActivity, and the
		// pager stays on page 0.
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(0, vp.getCurrentItem());
		// logged out, the popup offers no 发布招聘
		PopupWindow popup = popup(main);
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.publiczp).getVisibility());
		popup.dismiss();

		// The loop's LoginActivity starts were already consumed by getNextStartedActivity, so one
		// more click is needed for next() to have a login screen to open.
		main.findViewById(R.id.iv_wode).performClick();
		final String uid = me.getString("uid");
		final LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.username_edit)).setText(me.getString("phone"));
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.submit).performClick();
		// Login is complete only when the login screen is finishing and the chat client reports
		// this uid.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && uid.equals(EMChatManager.getInstance().getCurrentUser());
			}
		});
		// The popup is checked only after this pause/resume cycle, which is when MainActivity sees
		// the new login and shows 发布招聘.
		controller.pause().resume();
		popup = popup(main);
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.publiczp).getVisibility());
		popup.dismiss();
		int[] pages = { R.id.iv_jyq, R.id.iv_message, R.id.iv_wode, R.id.iv_jobwanted };
		int[] icons = { R.drawable.jiyouquan_001, R.drawable.xiaoxi_001, R.drawable.wode_001, R.drawable.zhaogongzuo_001 };
		// Clicking pages[i] moves the pager to (i + 1) % 4: iv_jyq goes to 1, iv_message to 2,
		// iv_wode to 3, and iv_jobwanted back to 0. The clicked tab shows its _001 icon.
		for (int i = 0; i < pages.length; i++) {
			main.findViewById(pages[i]).performClick();
			assertEquals((i + 1) % 4, vp.getCurrentItem());
			assertEquals(icons[i], shadowOf(((ImageView) main.findViewById(pages[i])).getDrawable()).getCreatedFromResId());
		}
		// After iv_jobwanted is selected, the earlier tab iv_wode is back on its _002 icon, so
		// _002 is the unselected look.
		assertEquals(R.drawable.wode_002, shadowOf(((ImageView) main.findViewById(R.id.iv_wode)).getDrawable()).getCreatedFromResId());

		final TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		// A second account sends a chat message to this user, and the unread badge must appear
		// with the count 1.
		JSONObject friend = account("1", "机手小李");
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("明天有活吗"));
		message.setFrom(friend.getString("uid"));
		message.setReceipt(uid);
		EMChatManager.getInstance().sendMessage(message);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void meTabShowsSummaryAndRowsOfType() throws Exception {
		// An account of type "1" gets the apply and résumé rows, while the hire and device rows
		// stay hidden.
		JSONObject me = account("1", "机手老李");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_wode).performClick();
		ShadowLooper.idleMainLooper();
		// The views of the "me" page are reached through the root view of one of its views.
		View page = main.findViewById(R.id.mydata).getRootView();
		int score = Integer.parseInt(me.getString("score"));
		assertEquals("机手老李", ((TextView) page.findViewById(R.id.username)).getText().toString());
		assertEquals(me.getString("coin"), ((TextView) page.findViewById(R.id.tb)).getText().toString());
		// The level label is "V" followed by Common.getLVbyScore of the account's score, and the
		// name comes from getLVNamebyScore.
		assertEquals("V" + Common.getLVbyScore(score), ((TextView) page.findViewById(R.id.lv_icon)).getText().toString());
		assertEquals(Common.getLVNamebyScore(score), ((TextView) page.findViewById(R.id.lv_name)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.myApply).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.myResume).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.myHire).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.myDevice).getVisibility());
	}

	@Test
	public void popupOpensEachEntry() throws Exception {
		JSONObject me = account("2", "机主老赵");
		// Adds the first catalog entry as this user's device and then finds its id in the devices
		// table. The last match wins.
		api("MyDevice/add", "uid", me.getString("uid"), "token", me.getString("token"), "id",
				server.table("catalog").get(0).get("id"));
		String mydid = null;
		for (Map<String, String> d : server.table("devices")) {
			if (d.get("uid").equals(me.getString("uid"))) {
				mydid = d.get("id");
			}
		}
		// A hiring is posted with that device so that the newest list has an entry of this user's
		// to check.
		api("MyHiring/add", "uid", me.getString("uid"), "token", me.getString("token"), "mydid", mydid, "content", "最新招聘测试");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] entries = { R.id.lookjl, R.id.publiczp, R.id.subscription, R.id.more };
		Class<?>[] screens = { FindJLActivity.class, PublishHireActivity.class, MySubscriptionActivity.class, MoreActivity.class };
		// Each popup entry closes the popup and starts its screen, in the order given by entries
		// and screens.
		for (int i = 0; i < entries.length; i++) {
			PopupWindow popup = popup(main);
			popup.getContentView().findViewById(entries[i]).performClick();
			assertFalse(popup.isShowing());
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		popup(main).getContentView().findViewById(R.id.newestacitviy).performClick();
		NewestActivity newest = next(main, NewestActivity.class);
		final ListView list = (ListView) newest.findViewById(R.id.newest_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// The newest list's items are hiring ids as strings, and the first one must be the hiring
		// just posted.
		String newestId = (String) list.getAdapter().getItem(0);
		String mine = null;
		for (Map<String, String> h : server.table("hirings")) {
			if (h.get("uid").equals(me.getString("uid"))) {
				mine = h.get("id");
			}
		}
		assertEquals(mine, newestId);
		// Tapping the row starts HireDetailActivity with that id in the "id" extra.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(newest).getNextStartedActivity();
		assertEquals(HireDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newestId, detail.getStringExtra("id"));

		popup(main).getContentView().findViewById(R.id.find).performClick();
		FindActivity find = next(main, FindActivity.class);
		final ListView articles = (ListView) find.findViewById(R.id.lv);
		// The find screen has loaded once its list has an adapter. The header TextView then holds
		// the first article's title, and the list holds three articles.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articles.getAdapter() != null;
			}
		});
		assertEquals("挖掘机日常保养要点", ((TextView) find.findViewById(R.id.tv)).getText().toString());
		assertEquals(3, articles.getAdapter().getCount());
		// Tapping position 1 opens the detail screen, whose text must contain that article's
		// title, the app name and a line of its body.
		shadowOf(articles).performItemClick(1);
		FindDetailActivity article = next(find, FindDetailActivity.class);
		String text = texts(article.getWindow().getDecorView());
		assertTrue(text, text.contains("雨季施工安全提示") && text.contains("易兔帮") && text.contains("避免在松软地面停放设备"));
	}

	@Test
	public void moreScreenAboutUpdatePasswordLogout() throws Exception {
		final JSONObject me = account("1", "机手小周");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_wode).performClick();
		MoreActivity more = more(main);

		more.findViewById(R.id.about).performClick();
		assertTrue(texts(next(more, AboutUsActivity.class).getWindow().getDecorView()).contains("关于我们"));
		// The test server's latest version is "1.0", so the update check ends in
		// UpdateFinishDialog with 已是最新版本, and its confirm button closes it.
		more.findViewById(R.id.update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof UpdateFinishDialog
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue(texts(latest.getWindow().getDecorView()).contains("已是最新版本"));
		latest.findViewById(R.id.update_confirm).performClick();
		assertFalse(latest.isShowing());
		more.findViewById(R.id.changepassword).performClick();
		next(more, ChangePasswordActivity.class);

		// Logout shows its toast, clears the stored login and the chat user, and finishes
		// MoreActivity.
		more.findViewById(R.id.logout).performClick();
		assertEquals("成功退出登录!", ShadowToast.getTextOfLatestToast());
		assertFalse(Common.isLogin(app));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(more.isFinishing());
		// Robolectric does not deliver results by itself, so MoreActivity's result is handed to
		// MainActivity here. MainActivity then returns to page 0 with the iv_jobwanted tab
		// selected.
		shadowOf(main).receiveResult(new Intent(main, MoreActivity.class), shadowOf(more).getResultCode(),
				shadowOf(more).getResultIntent());
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
		assertEquals(R.drawable.zhaogongzuo_001,
				shadowOf(((ImageView) main.findViewById(R.id.iv_jobwanted)).getDrawable()).getCreatedFromResId());

		// logged out, changing the password only asks for a login
		more = more(main);
		more.findViewById(R.id.changepassword).performClick();
		assertEquals("只有登录之后才能修改密码,请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void feedbackNeedsFifteenCharactersThenIsStored() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MoreActivity more = more(main);
		more.findViewById(R.id.feedback).performClick();
		final FeedBackActivity feedback = next(more, FeedBackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.content_edit);
		// Three characters are under the 15-character minimum, so the submit is refused with a
		// toast.
		content.setText("太短了");
		feedback.findViewById(R.id.submitTv).performClick();
		assertEquals("字数不能少于15个字", ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes this content unique, so the lookup in the feedbacks table
		// finds only this submission.
		String words = "希望招聘列表可以按发布时间排序，谢谢" + System.nanoTime();
		content.setText(words);
		((EditText) feedback.findViewById(R.id.contact_edit)).setText("13800000000");
		feedback.findViewById(R.id.submitTv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> stored = null;
		for (Map<String, String> f : server.table("feedbacks")) {
			if (words.equals(f.get("content"))) {
				stored = f;
			}
		}
		assertNotNull(stored);
		assertEquals("13800000000", stored.get("contact"));
		// The server keeps the contact number as given and marks the source as "android".
		assertEquals("android", stored.get("feedfrom"));
	}

	@Test
	public void updateNoticeDownloadsAndHandsToInstaller() throws Exception {
		// server is shared by all tests, so the newer version is set only inside try, and finally
		// puts "1.0" back.
		server.latestVersion = "9.9";
		try {
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() instanceof UpdateNoticeDialog
							&& ShadowDialog.getLatestDialog().isShowing();
				}
			});
			Dialog notice = ShadowDialog.getLatestDialog();
			String text = texts(notice.getWindow().getDecorView());
			// The notice shows the target version, a size of 0MB and the server's version text.
			assertTrue(text, text.contains("更新至:9.9") && text.contains("大小:0MB") && text.contains(server.latestVersionInfo));
			// Confirming starts the download under a progress dialog. That dialog closes when the
			// download ends, with its percent at 100%.
			notice.findViewById(R.id.confirm).performClick();
			final Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !progress.isShowing();
				}
			});
			assertEquals("100%", ((TextView) progress.findViewById(R.id.percent)).getText().toString());
			// The download is handed to the installer through an ACTION_VIEW intent with the APK
			// MIME type, pointing at ytb.apk under Common.filePath.
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals(new File(Common.filePath, "ytb.apk"), apk);
			// An APK is a ZIP archive, so the file must start with the ZIP signature "PK".
			// ISO-8859-1 maps each byte to one character.
			byte[] head = new byte[2];
			FileInputStream in = new FileInputStream(apk);
			in.read(head);
			in.close();
			assertEquals("PK", new String(head, "ISO-8859-1"));
			// After handing off to the installer, the app kills its own process.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			server.latestVersion = "1.0";
		}
	}

	/** Opens the "more" popup from the main screen's iv_more and returns it. */
	private PopupWindow popup(MainActivity main) {
		main.findViewById(R.id.iv_more).performClick();
		// The popup is read from the application shadow's latest popup window, so each call
		// returns the popup opened by this click.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Opens MoreActivity from the popup's 更多 as the main screen does. */
	private MoreActivity more(MainActivity main) {
		// next takes the MoreActivity that the 更多 entry started.
		popup(main).getContentView().findViewById(R.id.more).performClick();
		return next(main, MoreActivity.class);
	}
}
