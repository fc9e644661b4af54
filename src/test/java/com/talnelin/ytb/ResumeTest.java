/*
 * Robolectric tests that drive the résumé screens through the app's real activities against a test
 * server, whose tables (resumes, devices, hirings, applies, rss) are read back to check what each
 * action stored. Each test seeds accounts and data with api calls, starts the app through main(),
 * clicks views by id, then asserts on toasts, on-screen texts and server rows. Robolectric only
 * records the activities an activity starts, so a screen opened for result is built here from the
 * recorded intent, and its result is handed back with receiveResult. The helpers click, pick,
 * popup and list wrap the usual steps, and click and pick call settle after each action so that
 * replies arrive before the next step.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.Hire.DeviceIndexActivity;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.chat.activity.AddFriend_dialog;
import com.talnelin.ytb.chat.activity.ChatActivity;
import com.talnelin.ytb.chat.activity.ContactlistActivity;
import com.talnelin.ytb.guide.GuideActivity;
import com.talnelin.ytb.map.ChangeAreaActivity;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.popupWindows.FindJLActivity;
import com.talnelin.ytb.popupWindows.MySubscriptionActivity;
import com.talnelin.ytb.user.DriverMyCollectActivity;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.MasterMyCollectActivity;
import com.talnelin.ytb.user.MyApplyActivity;
import com.talnelin.ytb.user.MyJLActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Résumés: find, detail, my résumé, my applications, collections, subscriptions (issue 13). */
public class ResumeTest extends AppTest {

	/** The app's start (LodingActivity loads cities, regions and categories) up to MainActivity. */
	private MainActivity main() throws Exception {
		// setup() runs create, start and resume, so loading starts here, and the wait returns only
		// once startDataLoaded reports that the app's start data is in.
		final LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
		final AppContext app = (AppContext) loding.getApplication();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return startDataLoaded(app);
			}
		});
		// Runs main-looper tasks posted up to 2.5 s ahead, so the loader's delayed start of the
		// next screen has already been recorded when peekNextStartedActivity reads it below.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		// The loader starts either GuideActivity or the next screen directly; first is whichever
		// activity then starts MainActivity.
		Activity first = shadowOf(loding).peekNextStartedActivity().getComponent().getClassName()
				.equals(GuideActivity.class.getName()) ? next(loding, GuideActivity.class) : loding;
		if (first != loding) {
			ViewPager pager = (ViewPager) first.findViewById(R.id.guide_pager);
			// Pages to the guide's last page before clicking homepage5_btn, which leaves the
			// guide.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			ShadowLooper.idleMainLooper();
			first.findViewById(R.id.homepage5_btn).performClick();
		}
		MainActivity main = next(first, MainActivity.class);
		settle();
		return main;
	}

	/** Clicks the view with the given id in the activity and lets the replies arrive. */
	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	/** Taps row i of the list in the latest dialog. */
	private static void pick(int i) throws Exception {
		// Assumes the newest dialog holds a ListView with id lv; i is the 0-based row position.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		shadowOf(lv).performItemClick(i);
		settle();
	}

	/**
	 * This is the newest toast of the test, so if an action shows no toast, an older text is still
	 * returned.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns the first row whose uid equals the user's, or null when the user has no résumé row.
	 */
	private static Map<String, String> resumeOf(JSONObject user) throws Exception {
		for (Map<String, String> r : server.table("resumes")) {
			if (r.get("uid").equals(user.getString("uid"))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void myResume() throws Exception {
		JSONObject me = account("1", "张机手");
		MainActivity main = main();
		click(main, R.id.iv_wode);
		click(main, R.id.myResume);
		JLdetailActivity detail = next(main, JLdetailActivity.class);
		settle();
		// With no saved résumé the résumé screen has started the form for result; the test builds
		// that form from the recorded intent and later passes the same intent to receiveResult as
		// the request.
		Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
		MyJLActivity jl = Robolectric.buildActivity(MyJLActivity.class, form).setup().get();
		settle();
		click(jl, R.id.save);
		// The empty form is rejected at the device check first.
		assertEquals("请选择操作设备", toast());
		click(jl, R.id.workYear);
		// Work-year row index i is stored as i + 1 years: index 2 saves operation_time 3 below,
		// and index 3 shows 4年 at the end of this test.
		pick(2);
		click(jl, R.id.type);
		pick(0);
		// daiban makes the job 代班, which pairs with the negative pay code: salary row 1 is stored
		// as -2 with job_nature 2 and shown as 300-500.
		click(jl, R.id.daiban);
		click(jl, R.id.salary);
		pick(1);
		click(jl, R.id.fastTime);
		pick(1);
		click(jl, R.id.hope);
		ChangeCityActivity city = next(jl, ChangeCityActivity.class);
		settle();
		ListView areas = (ListView) city.findViewById(R.id.area_list);
		// Four taps on the first four areas: the fourth goes over the limit of three and is
		// refused with the toast.
		for (int i = 0; i < 4; i++) {
			shadowOf(areas).performItemClick(i);
			settle();
		}
		assertEquals("最多只能选3个期望工作地", toast());
		ViewGroup chips = (ViewGroup) city.findViewById(R.id.moreCity);
		// Tapping an area that is already picked adds no chip, so the count stays 3; clicking the
		// third chip then removes it, which leaves 东城区 and 西城区.
		shadowOf(areas).performItemClick(2);
		assertEquals(3, chips.getChildCount());
		chips.getChildAt(2).performClick();
		assertEquals(2, chips.getChildCount());
		click(city, R.id.ok);
		shadowOf(jl).receiveResult(shadowOf(jl).getNextStartedActivityForResult().intent, shadowOf(city).getResultCode(),
				shadowOf(city).getResultIntent());
		click(jl, R.id.history);
		DeviceIndexActivity devices = next(jl, DeviceIndexActivity.class);
		settle();
		click(devices, R.id.type);
		// Device picker: the first type in the pattern popup, then the first grid entry, fill the
		// catalog list pLv.
		shadowOf((ListView) popup().findViewById(R.id.patternList)).performItemClick(0);
		settle();
		shadowOf((GridView) popup().findViewById(R.id.gv)).performItemClick(0);
		settle();
		ListView catalog = list(devices, R.id.pLv);
		shadowOf(catalog).performItemClick(0);
		shadowOf(catalog).performItemClick(1);
		shadowOf(catalog).performItemClick(1);
		click(devices, R.id.ok);
		// Passes RESULT_OK directly instead of the device screen's own result code, together with
		// its result intent.
		shadowOf(jl).receiveResult(shadowOf(jl).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(devices).getResultIntent());
		((EditText) jl.findViewById(R.id.message)).setText("十年挖机经验");
		click(jl, R.id.save);
		assertEquals("保存成功!", toast());
		assertTrue(jl.isFinishing());
		// The form finished on save; its code and intent go back to the résumé screen under the
		// original request intent.
		shadowOf(detail).receiveResult(form, shadowOf(jl).getResultCode(), shadowOf(jl).getResultIntent());
		settle();
		assertTrue(!detail.isFinishing());
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("代班 | 期望薪资 | 300-500") && shown.contains("东城区,北京市 西城区")
				&& shown.contains("三一SY215C挖掘机,  三一SY75C挖掘机") && shown.contains("十年挖机经验"));
		Map<String, String> res = resumeOf(me);
		// The stored fields are joined with "|", so a failing run shows all five values in one
		// message.
		assertEquals("3|-2|2|2|十年挖机经验", res.get("operation_time") + "|" + res.get("salary") + "|" + res.get("job_nature")
				+ "|" + res.get("fast_time") + "|" + res.get("info"));
		click(detail, R.id.operate);
		click(detail, R.id.refresh);
		assertEquals("恭喜你，更新简历成功！", toast());
		click(detail, R.id.operate);
		// Closing asks for a reason; choosing "other" stores status -1 with status_reason 3 and
		// turns the button label to 开启.
		click(detail, R.id.close);
		Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.other).performClick();
		reason.findViewById(R.id.ok).performClick();
		settle();
		assertEquals("关闭成功！", toast());
		assertEquals("开启", ((TextView) detail.findViewById(R.id.tv_close)).getText().toString());
		res = resumeOf(me);
		assertEquals("-1|3", res.get("status") + "|" + res.get("status_reason"));
		click(detail, R.id.operate);
		// The same close button now reopens the résumé, which sets status back to 1.
		click(detail, R.id.close);
		assertEquals("恭喜你，简历开启成功！", toast());
		assertEquals("1", resumeOf(me).get("status"));
		click(detail, R.id.operate);
		click(detail, R.id.change);
		form = shadowOf(detail).getNextStartedActivityForResult().intent;
		jl = Robolectric.buildActivity(MyJLActivity.class, form).setup().get();
		settle();
		// The reopened form shows the saved type path as texts renders it, which confirms that the
		// type was stored with the résumé.
		assertTrue(texts(jl.getWindow().getDecorView()).contains("挖掘机 | > | 操作方式"));
		// The loaded areas name their city as a fresh pick does, without the "市" that save adds.
		click(jl, R.id.hope);
		assertEquals("北京-东城区 | × | 北京-西城区 | ×", texts(next(jl, ChangeCityActivity.class).findViewById(R.id.moreCity)));
		click(jl, R.id.workYear);
		pick(3);
		click(jl, R.id.save);
		shadowOf(detail).receiveResult(form, shadowOf(jl).getResultCode(), shadowOf(jl).getResultIntent());
		settle();
		assertTrue(!detail.isFinishing());
		// Work-year index 3 is shown as 4年, which matches the i + 1 rule traced above.
		assertEquals("4年", ((TextView) detail.findViewById(R.id.experience)).getText().toString());
	}

	/** A 推土机 résumé (no 操作方式) edited in its pay is saved without it; edited to 挖掘机 上下手, the résumé screen shows it. */
	@Test
	public void operationTypeFollowsType() throws Exception {
		JSONObject me = account("1", "推机手");
		// Seeds the résumé directly on the server with cate_id 4 (shown as 推土机) and pay code 3,
		// without operation_type.
		api("MyResume/index", "uid", me.getString("uid"), "token", me.getString("token"), "cate_id", "4", "salary", "3");
		MainActivity main = main();
		click(main, R.id.iv_wode);
		click(main, R.id.myResume);
		JLdetailActivity detail = next(main, JLdetailActivity.class);
		HiringTest.see(detail.findViewById(R.id.type), "推土机");
		// For 推土机 the operation-pattern row is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.operatePattern).getVisibility());
		click(detail, R.id.operate);
		click(detail, R.id.change);
		Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
		MyJLActivity jl = Robolectric.buildActivity(MyJLActivity.class, form).setup().get();
		HiringTest.see(jl.findViewById(R.id.tv_type), "推土机");
		click(jl, R.id.salary);
		pick(3);
		save(detail, form, jl);
		// Pay row 3 saves code 4, shown as 5000-6000, and operation_type is stored as 0 because
		// the type has no 操作方式.
		assertEquals("0|4", resumeOf(me).get("operation_type") + "|" + resumeOf(me).get("salary"));
		HiringTest.see(detail.findViewById(R.id.pay), "5000-6000");
		click(detail, R.id.operate);
		click(detail, R.id.change);
		form = shadowOf(detail).getNextStartedActivityForResult().intent;
		jl = Robolectric.buildActivity(MyJLActivity.class, form).setup().get();
		HiringTest.see(jl.findViewById(R.id.tv_type), "推土机");
		click(jl, R.id.type);
		// Row 0 is 挖掘机, so the shangxia choice becomes available and is saved as 上下手; the pattern
		// row then becomes visible.
		pick(0);
		click(jl, R.id.shangxia);
		save(detail, form, jl);
		HiringTest.see(detail.findViewById(R.id.pattern), "上下手");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.operatePattern).getVisibility());
	}

	/** Saves the résumé form and hands its result back to the résumé screen. */
	private static void save(Activity detail, Intent form, final MyJLActivity jl) throws Exception {
		// The save reply comes back asynchronously, so the form's result is read only after it is
		// finishing; earlier, no result would have been set.
		click(jl, R.id.save);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return jl.isFinishing();
			}
		});
		shadowOf(detail).receiveResult(form, shadowOf(jl).getResultCode(), shadowOf(jl).getResultIntent());
	}

	/** A type-1 user with a résumé (set up through the server as MyJLActivity saves it). */
	private static JSONObject resume(String nick, String cate, String salary, String p, String c, String a, String region)
			throws Exception {
		JSONObject u = account("1", nick);
		// A pay code that starts with "-" is a 代班 code, so "-2" sends job_nature 2 and "3" sends 1
		// (全职). Each seeded résumé uses operation_type 1, device id 9 and the info 推土机老手.
		api("MyResume/index", "uid", u.getString("uid"), "token", u.getString("token"), "cate_id", cate, "salary", salary,
				"job_nature", salary.startsWith("-") ? "2" : "1", "operation_type", "1", "region[]", region, "province[]", p,
				"city[]", c, "area[]", a, "dids[]", "9", "info", "推土机老手");
		return u;
	}

	/** Gives the stored user an avatar (a seed image) through Member/headUpload, as BasicDataActivity does. */
	static void avatar() throws Exception {
		// Copies a seed image from the test server into the cache; REPLACE_EXISTING lets repeated
		// calls overwrite the earlier file.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		InputStream in = new URL("http://app.example/Uploads/cate/1.png").openStream();
		Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		// A one-element array, so the anonymous listener can flag success while the variable
		// itself stays final.
		final boolean[] done = new boolean[1];
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", png);
		ApiBase api = new ApiBase(RuntimeEnvironment.getApplication(), new OnApiListener() {
			public void onSuccess(JSONObject result) {
				done[0] = true;
			}
		});
		api.isQuiet = true;
		// The upload goes through ApiBase as the app's own upload does, so the stored user's
		// avatar field is set by the server.
		api.post("Member/headUpload", params);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Waits until the image view shows a loaded picture instead of the given default. */
	static void waitImage(final ImageView view, final int placeholder) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The placeholder drawable was created from the given resource id; once a
				// downloaded picture replaces it, the id differs.
				return shadowOf(view.getDrawable()).getCreatedFromResId() != placeholder;
			}
		});
	}

	/** The texts of every row of the list, as the adapter draws them. */
	private static String rows(ListView lv) {
		// Builds each row with a fresh getView call rather than reading on-screen children, so
		// rows that are not laid out are included too.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows whose item is null, such as header or footer views added without data, are
			// skipped.
			if (lv.getAdapter().getItem(i) != null) {
				sb.append(texts(lv.getAdapter().getView(i, null, lv))).append("\n");
			}
		}
		return sb.toString();
	}

	@Test
	public void findResumes() throws Exception {
		// A per-run tag in each nickname, so résumés with the same nicknames from other tests or
		// runs can't match the contains checks.
		String tag = String.valueOf(System.nanoTime() % 100000);
		// Eleven 北京 海淀区 résumés with cate 6 and pay code -2, so that with the two below, the
		// results run past the first page.
		for (int i = 0; i < 11; i++) {
			resume("压路" + tag + "_" + i, "6", "-2", "110000", "110000", "110108", "北京 北京市 海淀区");
		}
		JSONObject cd = resume("成都" + tag, "4", "3", "510000", "510100", "510104", "四川省 成都市 锦江区");
		resume("东城" + tag, "4", "2", "110000", "110000", "110101", "北京 北京市 东城区");
		account("2", "找机手的老板");
		MainActivity main = main();
		click(main, R.id.iv_more);
		popup().findViewById(R.id.lookjl).performClick();
		FindJLActivity find = next(main, FindJLActivity.class);
		settle();
		ListView lv = list(find, R.id.main_list);
		shadowOf(lv).populateItems();
		int first = lv.getAdapter().getCount() - 1;
		// The first page yields an adapter count of 11, so its last index is 10.
		assertEquals(10, first);
		lv.setSelection(first);
		settle();
		((PullToRefreshListView) find.findViewById(R.id.main_list)).onScrollStateChanged(lv, 0);
		settle();
		assertTrue(lv.getAdapter().getCount() - 1 > first);
		click(find, R.id.pattern);
		// Pattern row 3 keeps the cate-4 résumés (成都, 东城) and drops the cate-6 压路 ones.
		shadowOf((ListView) popup().findViewById(R.id.patternList)).performItemClick(3);
		settle();
		String shown = rows(lv);
		assertTrue(shown, shown.contains("成都" + tag) && shown.contains("东城" + tag) && !shown.contains("压路" + tag));
		click(find, R.id.pay);
		// Pay cell 6 keeps only 成都 (code 3) and drops 东城 (code 2); cell 0 then brings both back,
		// so it lifts the pay filter.
		shadowOf((GridView) popup().findViewById(R.id.gv)).performItemClick(6);
		shows(lv, tag, "成都");
		click(find, R.id.pay);
		shadowOf((GridView) popup().findViewById(R.id.gv)).performItemClick(0);
		shows(lv, tag, "成都东城");
		click(find, R.id.address);
		// With 北京 as the current city, area row 0 is 东城区, so only 东城 remains.
		shadowOf((ListView) popup().findViewById(R.id.area_list)).performItemClick(0);
		settle();
		shown = rows(lv);
		assertTrue(shown, !shown.contains("成都" + tag) && shown.contains("东城" + tag));
		click(find, R.id.address);
		popup().findViewById(R.id.tv_qiehuan).performClick();
		ChangeAreaActivity area = next(find, ChangeAreaActivity.class);
		// Switches the city to 成都 through ChangeAreaActivity, and hands its result back so that
		// the address popup lists 成都's areas; row 0 there is 锦江区.
		area.findViewById(R.id.chengdu).performClick();
		shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivityForResult().intent, shadowOf(area).getResultCode(),
				shadowOf(area).getResultIntent());
		settle();
		shadowOf((ListView) popup().findViewById(R.id.area_list)).performItemClick(0);
		settle();
		shown = rows(lv);
		assertTrue(shown, shown.contains("成都" + tag) && !shown.contains("东城" + tag));
		shadowOf(lv).performItemClick(0);
		JLdetailActivity detail = next(find, JLdetailActivity.class);
		// The list passes the résumé id to the detail screen in the "id" extra.
		assertEquals(resumeOf(cd).get("id"), detail.getIntent().getStringExtra("id"));
		// back to 北京: its district 东城区 replaces 锦江区
		click(find, R.id.address);
		popup().findViewById(R.id.tv_qiehuan).performClick();
		area = next(find, ChangeAreaActivity.class);
		area.findViewById(R.id.beijing).performClick();
		shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivityForResult().intent, shadowOf(area).getResultCode(),
				shadowOf(area).getResultIntent());
		ListView areas = (ListView) popup().findViewById(R.id.area_list);
		// Waits until the area list has 4 rows, i.e. 北京's districts have replaced 成都's, before
		// tapping row 0 (东城区).
		HiringTest.waitRows(areas, 4);
		shadowOf(areas).performItemClick(0);
		shows(lv, tag, "东城");
	}

	/** Which of the résumés 压路, 成都 and 东城 (with the tag) the list shows, in that order. */
	private static String seen(ListView lv, String tag) {
		String shown = rows(lv), seen = "";
		for (String n : new String[] { "压路", "成都", "东城" }) {
			seen += shown.contains(n + tag) ? n : "";
		}
		return seen;
	}

	/** Waits until the list shows just the given ones of those résumés (see seen), and asserts it. */
	private static void shows(final ListView lv, final String tag, final String expected) throws Exception {
		// If the wait gives up by throwing, the assertion in finally throws in its place, so the
		// failure shows the expected and seen names.
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return seen(lv, tag).equals(expected);
				}
			});
		} finally {
			assertEquals(expected, seen(lv, tag));
		}
	}

	@Test
	public void resumeDetail() throws Exception {
		JSONObject owner = resume("李机手", "4", "3", "510000", "510100", "510104", "四川省 成都市 锦江区");
		String id = resumeOf(owner).get("id"), phone = owner.getString("phone");
		account("2", "王老板");
		main();
		// Opens the detail screen as the list would, with only the résumé id in the intent.
		JLdetailActivity detail = Robolectric.buildActivity(JLdetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JLdetailActivity.class).putExtra("id", id)).setup().get();
		settle();
		String shown = texts(detail.getWindow().getDecorView());
		// Before a call is confirmed, the phone number is shown only masked by Common.MosaicPhone.
		assertTrue(shown, shown.contains("李机手") && shown.contains("推土机") && shown.contains("全职 | 期望薪资 | 4000-5000")
				&& shown.contains("成都市 锦江区") && shown.contains("山推SD16推土机") && shown.contains("推土机老手")
				&& shown.contains(Common.MosaicPhone(phone)) && shown.contains("收藏简历"));
		click(detail, R.id.collect);
		assertEquals("收藏成功", toast());
		assertTrue(texts(detail.findViewById(R.id.collect)).contains("取消收藏"));
		click(detail, R.id.collect);
		assertEquals("取消收藏", toast());
		assertTrue(texts(detail.findViewById(R.id.collect)).contains("收藏简历"));
		// The first call asks for confirmation in a dialog (queding), then dials and reveals the
		// full number.
		click(detail, R.id.ll_phone);
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		settle();
		assertEquals("tel:" + phone, shadowOf(detail).getNextStartedActivity().getDataString());
		assertEquals(phone, ((TextView) detail.findViewById(R.id.bottom_phone)).getText().toString());
		// getNextStartedActivity removed the first dial intent from the queue, so this reads the
		// second call, which starts ACTION_CALL without a dialog.
		click(detail, R.id.ll_phone);
		assertEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
		click(detail, R.id.chat);
		assertEquals(owner.getString("uid"), next(detail, ChatActivity.class).getIntent().getStringExtra("userId"));
		click(detail, R.id.recommend);
		Intent rec = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactlistActivity.class.getName(), rec.getComponent().getClassName());
		assertTrue(rec.getStringExtra("content").startsWith("李机手"));
		click(detail, R.id.add);
		Intent addIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The add-friend dialog activity is built from the recorded request, and its result is
		// handed back; the request is sent asynchronously, so the test waits for the toast.
		AddFriend_dialog add = Robolectric.buildActivity(AddFriend_dialog.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.add_friend_message)).setText("我是王老板");
		add.findViewById(R.id.add_friend_send).performClick();
		shadowOf(detail).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发送请求成功,等待对方验证".equals(toast());
			}
		});
	}

	@Test
	public void resumeDetailChecks() throws Exception {
		JSONObject owner = resume("赵机手", "1", "1", "110000", "110000", "110105", "北京 北京市 朝阳区");
		main();
		Intent own = new Intent(RuntimeEnvironment.getApplication(), JLdetailActivity.class).putExtra("id",
				resumeOf(owner).get("id"));
		JLdetailActivity detail = Robolectric.buildActivity(JLdetailActivity.class, own).setup().get();
		settle();
		// The owner viewing their own résumé sees no collect and no phone rows, and add and chat
		// are refused with toasts.
		assertEquals(View.GONE, detail.findViewById(R.id.collect).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_phone).getVisibility());
		click(detail, R.id.add);
		assertEquals("不能添加自己为好友", toast());
		click(detail, R.id.chat);
		assertEquals("不能和自己聊天", toast());
		// After logout a fresh detail screen lets the user tap collect, which asks for a login and
		// starts LoginActivity.
		Common.logout(detail);
		detail = Robolectric.buildActivity(JLdetailActivity.class, own).setup().get();
		settle();
		click(detail, R.id.collect);
		assertEquals("还没有登录，请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** A published hiring of the given owner (set up through the server with PublishHireActivity's params). */
	private static String hiring(JSONObject owner) throws Exception {
		String uid = owner.getString("uid"), token = owner.getString("token"), mydid = null, id = null;
		// Adds device 1 for the owner; the loop keeps the last matching device row, so each hiring
		// call uses the device it has just added.
		api("MyDevice/add", "uid", uid, "token", token, "id", "1");
		for (Map<String, String> d : server.table("devices")) {
			mydid = d.get("uid").equals(uid) ? d.get("id") : mydid;
		}
		api("MyHiring/add", "uid", uid, "token", token, "mydid", mydid, "operation_type", "1", "job_nature", "1",
				"conditions", "1", "salary", "2", "region", "北京 北京 朝阳区", "province", "110000", "city", "110000", "area",
				"110105", "linkman", "王老板", "phone", "13800138000", "address", "朝阳路1号", "is_baochi", "1", "is_baozhu",
				"0", "content", "招挖机手");
		// Keeps the last hiring row of this owner, which is the one just published when rows are
		// listed in insertion order.
		for (Map<String, String> h : server.table("hirings")) {
			id = h.get("uid").equals(uid) ? h.get("id") : id;
		}
		return id;
	}

	@Test
	public void collectedHirings() throws Exception {
		JSONObject boss = account("2", "钱老板");
		String h1 = hiring(boss), h2 = hiring(boss), h3 = hiring(boss);
		// Pay code 0 leaves h1 with no pay text, as the empty pay cell asserted below shows.
		api("MyHiring/edit", "uid", boss.getString("uid"), "token", boss.getString("token"), "id", h1, "salary", "0");
		JSONObject me = resume("孙机手", "1", "2", "110000", "110000", "110105", "北京 北京市 朝阳区");
		for (String h : new String[] { h1, h2, h3 }) {
			// Collect type 1 stores hirings; type 2, used for résumés in collectedResumes, stores
			// résumés.
			api("Collect/add", "uid", me.getString("uid"), "token", me.getString("token"), "mid", h, "type", "1");
		}
		MainActivity main = main();
		click(main, R.id.iv_wode);
		click(main, R.id.myCollect);
		DriverMyCollectActivity collect = next(main, DriverMyCollectActivity.class);
		settle();
		ListView lv = list(collect, R.id.pLv);
		// h2 deleted: h1, without a pay code, takes its row and shows no pay
		shadowOf(lv).populateItems();
		// populateItems lays out the list so that getChildAt gives real row views whose checkbox
		// can be clicked.
		lv.getChildAt(1).findViewById(R.id.cb).performClick();
		click(collect, R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		settle();
		shadowOf(lv).populateItems();
		assertEquals("", ((TextView) lv.getChildAt(1).findViewById(R.id.pay)).getText().toString());
		// Footer views are subtracted, so only the two collected hirings are counted.
		assertEquals(2, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		assertTrue(rows(lv), rows(lv).contains("挖掘机/左右手 | 全职 | 3000-4000 | 北京-朝阳区"));
		shadowOf(lv).performItemClick(1);
		assertEquals(h1, next(collect, HireDetailActivity.class).getIntent().getStringExtra("id"));
		// btn applies to the selected hirings: with none selected it refuses; after allSelect, one
		// apply row per hiring is stored, two in all.
		click(collect, R.id.btn);
		assertEquals("没有选择，请选择", toast());
		click(collect, R.id.delete);
		assertEquals("请选择你要删除的收藏！", toast());
		click(collect, R.id.allSelect);
		click(collect, R.id.btn);
		assertEquals("投递成功", toast());
		int applied = 0;
		for (Map<String, String> a : server.table("applies")) {
			applied += a.get("uid").equals(me.getString("uid")) ? 1 : 0;
		}
		assertEquals(2, applied);
		click(collect, R.id.delete);
		Dialog sure = ShadowDialog.getLatestDialog();
		// The confirmation text counts the selected collections.
		assertEquals("确定要删除这2条收藏吗？", ((TextView) sure.findViewById(R.id.content)).getText().toString());
		sure.findViewById(R.id.ok).performClick();
		settle();
		assertEquals("删除成功！", toast());
		assertEquals(View.VISIBLE, collect.findViewById(R.id.noDataView).getVisibility());
	}

	@Test
	public void myApplications() throws Exception {
		String h = hiring(account("2", "周老板"));
		// Built before the user has any application, so it shows the empty view; its lookMoreHire
		// button finishes it with RESULT_OK.
		MyApplyActivity empty = Robolectric.buildActivity(MyApplyActivity.class).setup().get();
		JSONObject me = resume("吴机手", "1", "2", "110000", "110000", "110105", "北京 北京市 朝阳区");
		settle();
		click(empty, R.id.lookMoreHire);
		assertTrue(empty.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
		api("Apply/apply", "uid", me.getString("uid"), "token", me.getString("token"), "mid[]", h);
		MainActivity main = main();
		click(main, R.id.iv_wode);
		click(main, R.id.myApply);
		MyApplyActivity apply = next(main, MyApplyActivity.class);
		settle();
		ListView lv = list(apply, R.id.pLv);
		// The applied hiring's row shows the device, area, job nature and pay of the hiring seeded
		// by hiring().
		assertTrue(rows(lv), rows(lv).contains("挖掘机/左右手 | 北京朝阳区 | 全职 | 3000-4000"));
		shadowOf(lv).performItemClick(0);
		assertEquals(h, next(apply, HireDetailActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void collectedResumes() throws Exception {
		String r1 = resumeOf(resume("郑机手", "1", "2", "110000", "110000", "110105", "北京 北京市 朝阳区")).get("id");
		JSONObject feng = resume("冯机手", "3", "2", "110000", "110000", "110105", "北京 北京市 朝阳区");
		// Uploads the avatar for 冯机手, the account created just before, so only that résumé's row
		// has a picture.
		avatar();
		String r2 = resumeOf(feng).get("id");
		JSONObject boss = account("3", "陈运输");
		for (String r : new String[] { r1, r2 }) {
			api("Collect/add", "uid", boss.getString("uid"), "token", boss.getString("token"), "mid", r, "type", "2");
		}
		MainActivity main = main();
		click(main, R.id.iv_wode);
		click(main, R.id.myCollect);
		MasterMyCollectActivity collect = next(main, MasterMyCollectActivity.class);
		settle();
		ListView lv = list(collect, R.id.pLv);
		String shown = rows(lv);
		assertTrue(shown, shown.startsWith("冯机手") && shown.contains("郑机手"));
		shadowOf(lv).performItemClick(0);
		assertEquals(r2, shadowOf(collect).getNextStartedActivityForResult().intent.getStringExtra("id"));
		TextView edit = (TextView) collect.findViewById(R.id.edit);
		// edit toggles the list into a 删除 mode; pressing it with nothing selected shows a toast
		// and returns to 编辑.
		click(collect, R.id.edit);
		assertEquals("删除", edit.getText().toString());
		click(collect, R.id.edit);
		assertEquals("没有选择简历", toast());
		assertEquals("编辑", edit.getText().toString());
		click(collect, R.id.edit);
		shadowOf(lv).populateItems();
		ImageView photo = (ImageView) lv.getChildAt(0).findViewById(R.id.iv);
		// Waits until 冯机手's avatar has loaded into row 0, so the deletion below has a real picture
		// in the row view that the list then reuses.
		waitImage(photo, R.drawable.moren);
		lv.getChildAt(0).findViewById(R.id.cb).performClick();
		click(collect, R.id.edit);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		settle();
		shown = rows(lv);
		assertTrue(shown, !shown.contains("冯机手") && shown.contains("郑机手"));
		// 郑机手, without an avatar, in the row that showed 冯机手's
		shadowOf(lv).populateItems();
		// photo is still the row-0 view from before the deletion; it must go back to the moren
		// placeholder for 郑机手, who has no avatar.
		assertEquals(R.drawable.moren, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void subscription() throws Exception {
		JSONObject me = account("2", "蒋老板");
		MainActivity main = main();
		click(main, R.id.iv_more);
		popup().findViewById(R.id.subscription).performClick();
		MySubscriptionActivity rss = next(main, MySubscriptionActivity.class);
		settle();
		// The checks run in order: job nature, then region, then device type, each with its own
		// toast.
		click(rss, R.id.btn);
		assertEquals("请选择工作性质", toast());
		click(rss, R.id.quanzhi);
		click(rss, R.id.btn);
		assertEquals("请选择地区", toast());
		click(rss, R.id.address);
		ChangeCityActivity city = next(rss, ChangeCityActivity.class);
		settle();
		// Area row 1 is 西城区, stored as area 110102.
		shadowOf((ListView) city.findViewById(R.id.area_list)).performItemClick(1);
		settle();
		shadowOf(rss).receiveResult(shadowOf(rss).getNextStartedActivityForResult().intent, shadowOf(city).getResultCode(),
				shadowOf(city).getResultIntent());
		click(rss, R.id.btn);
		assertEquals("请选择设备类型", toast());
		click(rss, R.id.type);
		pick(0);
		// Type row 0 saves cate_id 1 (挖掘机), shangxia saves operation_type 2, and quanzhi saves
		// job_nature 1, giving "1|2|1|110102" below.
		click(rss, R.id.shangxia);
		click(rss, R.id.btn);
		assertEquals("订阅成功！", toast());
		assertTrue(rss.isFinishing());
		click(main, R.id.iv_more);
		popup().findViewById(R.id.subscription).performClick();
		rss = next(main, MySubscriptionActivity.class);
		settle();
		String shown = texts(rss.getWindow().getDecorView());
		assertTrue(shown, shown.contains("西城区") && shown.contains("挖掘机"));
		assertTrue(((CompoundButton) rss.findViewById(R.id.quanzhi)).isChecked()
				&& !((CompoundButton) rss.findViewById(R.id.daiban)).isChecked()
				&& ((CompoundButton) rss.findViewById(R.id.shangxia)).isChecked());
		Map<String, String> row = null;
		// Keeps the last rss row of this user.
		for (Map<String, String> r : server.table("rss")) {
			row = r.get("uid").equals(me.getString("uid")) ? r : row;
		}
		assertEquals("1|2|1|110102", row.get("cate_id") + "|" + row.get("operation_type") + "|" + row.get("job_nature") + "|"
				+ row.get("area"));
	}

	private static ListView list(Activity a, int id) {
		// PullToRefreshListView wraps the real ListView; adapters, rows and clicks belong to
		// getRefreshableView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View popup() {
		// The newest popup window opened in the application; callers look up views in its content.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
