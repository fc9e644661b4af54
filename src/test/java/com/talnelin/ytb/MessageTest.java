/*
 * Checks the system-message list on the message tab: paging, long-press delete, and multi-delete
 * in edit mode. A subscription plus eleven hirings fill the server's messages table, and the list
 * is then read page by page. The rows helper waits for a row count and lays the list out so its
 * children can be read. The stored helper counts the server's rows to confirm each delete, and
 * confirm answers the delete dialog and waits for its toast.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

/** System messages on the message tab (issue 16). */
public class MessageTest extends AppTest {

	/**
	 * Waits until the adapter holds n rows, not counting footers, then measures and lays out the
	 * list at a fixed 480x8000. getChildAt only sees views that layout has created.
	 */
	private static ListView rows(final ListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == n;
			}
		});
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		return lv;
	}

	/**
	 * Counts the rows in the server's messages table that belong to uid.
	 */
	private static int stored(String uid) {
		int n = 0;
		for (Map<String, String> m : server.table("messages"))
			n += m.get("uid").equals(uid) ? 1 : 0;
		return n;
	}

	/**
	 * Checks the latest dialog's question, presses ok, and waits for the given toast.
	 */
	private static void confirm(String question, String toast) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		waitFor(ChatTest.toast(toast));
	}

	@Test
	public void systemMessagesPageAndDelete() throws Exception {
		JSONObject boss = ChatTest.poster("消息老板");
		JSONObject me = account("1", "收信人");
		String uid = me.getString("uid");
		// The résumé subscription in Beijing's 东城区 makes each hiring posted below send this user a
		// message.
		api("Rss/resume", "uid", uid, "token", me.getString("token"), "quanzhi", "1", "daiban", "0", "province",
				"110000", "city", "110000", "area", "110101", "region", "北京 北京市 东城区");
		for (int i = 0; i < 11; i++)
			ChatTest.hire(boss, "招机手");
		// 12 = 11 hiring notices plus the one welcome message that shows up as the last row below.
		assertEquals(12, stored(uid));

		MainActivity main = ChatTest.main(R.id.iv_message);
		main.findViewById(R.id.tv_system).performClick();
		PullToRefreshListView plv = (PullToRefreshListView) main.findViewById(R.id.systemlist);
		// The first page shows 10 rows.
		ListView lv = rows(plv.getRefreshableView(), 10);
		String today = new SimpleDateFormat("[yyyy-MM-dd]").format(new Date());
		assertTrue(texts(lv.getChildAt(0)).startsWith("有新的招聘信息 | " + today + " | 有新的招聘符合您的订阅："));
		// Scrolling to the last row and going idle loads the next page: 10 + 2 = 12 rows.
		lv.setSelection(9);
		plv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(lv, 12);
		assertEquals("欢迎加入易兔帮 | " + today + " | 欢迎加入易兔帮！完善资料、签到可以领取兔币。", texts(lv.getChildAt(11)));
		// At the end of the list, another load finds nothing and shows 没有更多消息了.
		lv.setSelection(11);
		plv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(ChatTest.toast("没有更多消息了"));

		lv.setSelection(0);
		rows(lv, 12).getChildAt(0).performLongClick();
		confirm("确定要删除吗？", "删除成功");
		rows(lv, 11);
		assertEquals(11, stored(uid));

		// The edit button switches between 编辑 and 删除. Pressing 删除 with nothing checked shows a
		// toast and goes back to 编辑.
		TextView edit = (TextView) main.findViewById(R.id.edit);
		edit.performClick();
		assertEquals("删除", edit.getText().toString());
		edit.performClick();
		assertEquals("没有选择要删除的信息", ShadowToast.getTextOfLatestToast());
		assertEquals("编辑", edit.getText().toString());
		edit.performClick();
		// Checks the messages at rows 1 and 2.
		rows(lv, 11).getChildAt(1).performClick();
		lv.getChildAt(2).performClick();
		// a long-press delete above the checked messages: the checks stay on them
		lv.getChildAt(0).performLongClick();
		confirm("确定要删除吗？", "删除成功");
		// After row 0 is removed, the two checked messages move to rows 0 and 1, so row 0 is
		// checked and row 2 is not.
		assertTrue(((CheckBox) rows(lv, 10).getChildAt(0).findViewById(R.id.cb)).isChecked());
		assertFalse(((CheckBox) lv.getChildAt(2).findViewById(R.id.cb)).isChecked());
		edit.performClick();
		// The question counts the checked messages: 2. Deleting them leaves 10 - 2 = 8, both in
		// the list and on the server.
		confirm("确定要删除这2条消息吗？", "删除成功！");
		rows(lv, 8);
		assertEquals(8, stored(uid));
		// Edit mode is entered again, and switching to the friends tab and back resets the button
		// to 编辑.
		edit.performClick();
		main.findViewById(R.id.tv_friends).performClick();
		main.findViewById(R.id.tv_system).performClick();
		assertEquals("编辑", edit.getText().toString());
	}
}
