/*
 * Covers hirings from the owner's side: publishing one through the form and its field checks, then
 * the my-hirings list with review state, bump, close, reopen and edit, and finally applicants and
 * recommended résumés. Helpers here handle the city and device pickers and row views. Shared steps
 * such as hire, owner, waitRows, see and result come from HiringTest. Server rows are read with
 * last from named tables, so each check compares stored columns against what the form or list
 * showed.
 */
package com.talnelin.ytb;

import static com.talnelin.ytb.HiringTest.hire;
import static com.talnelin.ytb.HiringTest.last;
import static com.talnelin.ytb.HiringTest.owner;
import static com.talnelin.ytb.HiringTest.result;
import static com.talnelin.ytb.HiringTest.see;
import static com.talnelin.ytb.HiringTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.ytb.Hire.ApplyResumeActivity;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.Hire.MyDeviceActivity;
import com.talnelin.ytb.Hire.MyHireActivity;
import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.model.ResumeModel;
import com.talnelin.ytb.popupWindows.FindJLActivity;
import com.talnelin.ytb.util.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Publishing and editing hirings, my hirings (review state, bump, close, reopen) and their applicants. */
public class PublishHireTest extends AppTest {

	static ListView list(Activity a) {
		// These screens show a PullToRefreshListView, and rows and item clicks go to the ListView
		// inside it.
		return ((PullToRefreshListView) a.findViewById(R.id.pLv)).getRefreshableView();
	}

	/** The shown view of a list row, after a layout pass. */
	static View row(ListView lv, int i) {
		HiringTest.layout(lv);
		// getChildAt counts only the views on screen, so the adapter position is made relative to
		// the first visible one. For example, if the first visible position is 2, position 3 is
		// child 1.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks a district of the located city (北京) in ChangeCityActivity. */
	static void pickCity(PublishHireActivity form, int district) throws Exception {
		form.findViewById(R.id.city).performClick();
		// The request is peeked before next takes the started child, so it is still there to hand
		// the picked value back to the form.
		Intent request = shadowOf(form).peekNextStartedActivity();
		ChangeCityActivity city = next(form, ChangeCityActivity.class);
		ListView areas = (ListView) city.findViewById(R.id.area_list);
		// Row 1 in the publish test gives 北京-西城区 in tv_city.
		waitRows(areas, 4);
		shadowOf(areas).performItemClick(district);
		result(form, request, city);
	}

	/** Picks the first of my devices in MyDeviceActivity. */
	static void pickDevice(PublishHireActivity form) throws Exception {
		form.findViewById(R.id.device).performClick();
		Intent request = shadowOf(form).peekNextStartedActivity();
		MyDeviceActivity devices = next(form, MyDeviceActivity.class);
		ListView lv = list(devices);
		waitRows(lv, 2);
		shadowOf(lv).performItemClick(0);
		result(form, request, devices);
	}

	/** My hirings, opened as the user does: the 我的 tab, then 我的招聘. */
	static MyHireActivity myHirings() throws Exception {
		MainActivity main = HiringTest.start();
		main.findViewById(R.id.iv_wode).performClick();
		settle();
		main.findViewById(R.id.myHire).performClick();
		return next(main, MyHireActivity.class);
	}

	/** The résumé ids that a list shows, in order. */
	static List<String> shown(ListView lv) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			ids.add(((ResumeModel) lv.getAdapter().getItem(i)).getId());
		return ids;
	}

	@Test
	public void publishFromTheMorePopupWithTheFormChecks() throws Exception {
		String[] o = owner("孙老板", "1");
		MainActivity main = HiringTest.start();
		main.findViewById(R.id.iv_more).performClick();
		HiringTest.popupView(R.id.publiczp).performClick();
		PublishHireActivity form = next(main, PublishHireActivity.class);
		View save = form.findViewById(R.id.save);
		// The save checks fields in this order: contact, phone, work place, device. Each empty or
		// wrong one stops the save with its own message. A 7-digit phone is rejected and an
		// 11-digit one accepted.
		save.performClick();
		see(null, "请输入联系人");
		type(form, R.id.linkman, "孙老板");
		type(form, R.id.phone, "1391234");
		save.performClick();
		see(null, "请输入正确的电话号码");
		type(form, R.id.phone, "13912345678");
		save.performClick();
		see(null, "请选择工作地点");
		pickCity(form, 1);
		see(form.findViewById(R.id.tv_city), "北京-西城区");
		save.performClick();
		see(null, "请选择设备");
		pickDevice(form);
		see(form.findViewById(R.id.deviceName), "三一SY215C挖掘机");
		// 面议, then 代班: the pay is the day wage's first; state 旋挖转, 上下手, board and lodging, address and request
		form.findViewById(R.id.pay).performClick();
		// Item 5 is the negotiable pay. Switching to 代班 then replaces the shown pay with the first
		// day-wage range.
		HiringTest.pick(5);
		form.findViewById(R.id.daiban).performClick();
		see(form.findViewById(R.id.tv_pay), Common.dailyWageRanges[0]);
		form.findViewById(R.id.state).performClick();
		HiringTest.pick(3);
		see(form.findViewById(R.id.tv_state), Common.states[3]);
		form.findViewById(R.id.shangxia).performClick();
		form.findViewById(R.id.baochi).performClick();
		form.findViewById(R.id.baozhu).performClick();
		type(form, R.id.detailAddress, "西单路2号");
		type(form, R.id.content, "急招代班机手");
		save.performClick();
		see(null, "发布成功");
		assertTrue(form.isFinishing());
		Map<String, String> h = last("hirings", "uid", o[0]);
		String id = h.get("id");
		// The stored columns are joined with slashes so that one comparison checks them all and a
		// mismatch shows every value.
		assertEquals("2/-1/4/2/1/1/110102/西单路2号/急招代班机手/孙老板/13912345678", h.get("job_nature") + "/" + h.get("salary")
				+ "/" + h.get("conditions") + "/" + h.get("operation_type") + "/" + h.get("is_baochi") + "/"
				+ h.get("is_baozhu") + "/" + h.get("area") + "/" + h.get("address") + "/" + h.get("content") + "/"
				+ h.get("linkman") + "/" + h.get("phone"));
		assertTrue(h.get("region"), h.get("region").contains("西城区"));
		// the server shows it at once: the first tab has it after a pull
		ListView hires = HiringTest.hireList(main);
		HiringTest.pullDown(hires);
		see(null, "刷新完成");
		// The new hiring's id must come first in the list ids after the pull-down refresh.
		assertTrue(HiringTest.ids(hires).startsWith(id));
		shadowOf(hires).performItemClick(0);
		see(next(main, HireDetailActivity.class).findViewById(R.id.pay), Common.dailyWageRanges[0]);
	}

	@Test
	public void myHiringsReviewBumpCloseReopenAndEdit() throws Exception {
		String[] o = owner("周老板", "1");
		String id = hire(o, "salary", "3", "content", "原来的要求");
		MyHireActivity mine = myHirings();
		final ListView lv = list(mine);
		// The rows waited for here run one above the number of hirings: 2 for one hiring, 3 for
		// two.
		waitRows(lv, 2);
		String row = texts(row(lv, 0));
		assertTrue(row, row.contains("状态：审核通过") && row.contains("0人") && row.contains("投递/0人未查看"));
		// a new hiring from here waits for the server's review
		server.autoApprove = false;
		String pending;
		try {
			mine.findViewById(R.id.btn).performClick();
			Intent request = shadowOf(mine).peekNextStartedActivity();
			PublishHireActivity form = next(mine, PublishHireActivity.class);
			type(form, R.id.linkman, "周老板");
			type(form, R.id.phone, "13912345678");
			pickCity(form, 0);
			pickDevice(form);
			form.findViewById(R.id.save).performClick();
			see(null, "发布成功");
			result(mine, request, form);
			waitRows(lv, 3);
			pending = last("hirings", "uid", o[0]).get("id");
		} finally {
			server.autoApprove = true;
		}
		// The newest hiring sits at row 0, which moves the original hiring to row 1 for the steps
		// below.
		assertTrue(texts(row(lv, 0)).contains("状态：审核中"));
		// bump the first one: it goes to the top again
		row(lv, 1).findViewById(R.id.operate).performClick();
		// The operate button shows the row's actions. A bump must give the original hiring a
		// larger touch value than the newer pending one.
		row(lv, 1).findViewById(R.id.refresh).performClick();
		see(null, "刷新成功");
		assertTrue(Integer.parseInt(last("hirings", "id", id).get("touch")) > Integer.parseInt(last("hirings", "id", pending).get("touch")));
		// close with a reason, then reopen
		row(lv, 1).findViewById(R.id.operate).performClick();
		row(lv, 1).findViewById(R.id.close).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		// Picking the nofind reason and confirming closes the hiring. The server row then holds
		// status -1 and reason 2, and the row's close button turns into 开启.
		reasons.findViewById(R.id.nofind).performClick();
		reasons.findViewById(R.id.ok).performClick();
		see(null, "关闭成功");
		assertEquals("-1/2", last("hirings", "id", id).get("status") + "/" + last("hirings", "id", id).get("status_reason"));
		TextView close = (TextView) row(lv, 1).findViewById(R.id.close);
		assertEquals("开启", close.getText().toString());
		close.performClick();
		see(null, "开启成功");
		assertEquals("1", last("hirings", "id", id).get("status"));
		// edit: the form comes filled; only the changed fields change, and the list shows them
		row(lv, 1).findViewById(R.id.operate).performClick();
		row(lv, 1).findViewById(R.id.change).performClick();
		// The request is peeked so its code can be checked before the result is handed back below.
		IntentForResult edit = shadowOf(mine).peekNextStartedActivityForResult();
		PublishHireActivity form = next(mine, PublishHireActivity.class);
		see(form.findViewById(R.id.content), "原来的要求");
		// The stored salary "3" shows as the third entry of salaryRanges in the form.
		see(form.findViewById(R.id.tv_pay), Common.salaryRanges[2]);
		type(form, R.id.content, "新的要求");
		form.findViewById(R.id.shangxia).performClick();
		form.findViewById(R.id.save).performClick();
		see(null, "修改成功");
		// The content changed and the salary kept its old value, so untouched fields are sent
		// unchanged.
		assertEquals("新的要求/3", last("hirings", "id", id).get("content") + "/" + last("hirings", "id", id).get("salary"));
		// as on Android, a start without a request code (startActivity's -1) gets no result
		if (edit.requestCode >= 0)
			result(mine, edit.intent, form);
		// Either row may hold the edited hiring, depending on whether the edit moves it, so both
		// are checked for the added 上下手.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(row(lv, 0)).contains("挖掘机/上下手") || texts(row(lv, 1)).contains("挖掘机/上下手");
			}
		});
	}

	@Test
	public void applicantsAndRecommendations() throws Exception {
		// The nanoTime suffix keeps nicknames distinct between runs, so a row can be found by its
		// name.
		JSONObject applicant = account("1", "申请人" + System.nanoTime() % 10000);
		ResumeTest.avatar();
		JSONObject other = account("1", "推荐人" + System.nanoTime() % 10000);
		JSONObject third = account("1", "再推荐" + System.nanoTime() % 10000);
		// Each of the three accounts posts a résumé with the same region, so the other two can
		// show up among the recommendations.
		for (JSONObject d : new JSONObject[] { applicant, other, third })
			api("MyResume/index", "uid", d.getString("uid"), "token", d.getString("token"), "cate_id", "1", "job_nature",
					"1", "region[]", "北京 北京市 东城区", "province[]", "110000", "city[]", "110000", "area[]", "110101");
		String[] o = owner("吴老板", "1");
		String id = hire(o, "content", "看简历");
		hire(o, "content", "没人投");
		// The applicant applies to the first hiring. The second hiring is newer and sits at row 0,
		// so the applied one is row 1.
		api("Apply/apply", "uid", applicant.getString("uid"), "token", applicant.getString("token"), "mid", id);
		MyHireActivity mine = myHirings();
		ListView lv = list(mine);
		waitRows(lv, 3);
		assertTrue(texts(row(lv, 1)).contains("投递/1人未查看"));
		row(lv, 1).findViewById(R.id.look).performClick();
		ApplyResumeActivity applies = next(mine, ApplyResumeActivity.class);
		final ListView resumes = (ListView) applies.findViewById(R.id.lv);
		waitRows(resumes, 1);
		assertTrue(texts(row(resumes, 0)).contains(applicant.getString("nickname")));
		ResumeTest.waitImage((ImageView) row(resumes, 0).findViewById(R.id.photo), R.drawable.moren);
		shadowOf(resumes).performItemClick(0);
		JLdetailActivity jl = next(applies, JLdetailActivity.class);
		// The detail screen must be opened with the applicant's résumé id from the server.
		assertEquals(last("resumes", "uid", applicant.getString("uid")).get("id"), jl.getIntent().getStringExtra("id"));
		// the system's recommendations
		applies.findViewById(R.id.system).performClick();
		see(applies.findViewById(R.id.message_title), "系统推荐");
		// the applicant's row now shows a recommended résumé without an avatar
		assertEquals(R.drawable.moren, shadowOf(((ImageView) row(resumes, 0).findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
		// remove two, the second before the first's reply
		final String rid = last("resumes", "uid", other.getString("uid")).get("id");
		final String rid2 = last("resumes", "uid", third.getString("uid")).get("id");
		assertTrue(shown(resumes).contains(rid));
		// Each index is recomputed from the current list just before its click. Both deletes are
		// sent before the first reply, and neither résumé may remain afterwards.
		row(resumes, shown(resumes).indexOf(rid2)).findViewById(R.id.delete).performClick();
		row(resumes, shown(resumes).indexOf(rid)).findViewById(R.id.delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shown(resumes).contains(rid) && !shown(resumes).contains(rid2);
			}
		});
		for (Map<String, String> rec : server.table("recommends"))
			if (rec.get("hiring_id").equals(id) && rec.get("resume_id").equals(rid))
				assertEquals("1", rec.get("deleted"));
		// a hiring nobody applied to: the empty view links to all résumés
		row(lv, 0).findViewById(R.id.look).performClick();
		ApplyResumeActivity none = next(mine, ApplyResumeActivity.class);
		final View empty = none.findViewById(R.id.noDataView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		// With no applicants the empty view is shown, and its text opens the résumé search screen.
		none.findViewById(R.id.noData_tv).performClick();
		next(none, FindJLActivity.class);
	}
}
