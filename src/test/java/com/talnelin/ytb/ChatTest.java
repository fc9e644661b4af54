/*
 * Exercises friends, friend requests, chats and recommendations by switching one process between
 * several test accounts. Accounts and hirings are created through AppTest.api, and contacts can be
 * set directly in the chat SDK with befriend. chatLogin moves the app's session from one user to
 * another, and row and click find list rows by their texts after forcing a layout. Each test
 * builds a fresh MainActivity on the tab it needs, and waits on the main looper for replies that
 * arrive from other threads.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.adapter.InterFriendAdapter;
import com.talnelin.ytb.chat.ChatUtil;
import com.talnelin.ytb.chat.MayInterestActivity;
import com.talnelin.ytb.chat.NearFriendActivity;
import com.talnelin.ytb.chat.activity.AddFriend_dialog;
import com.talnelin.ytb.chat.activity.ChatActivity;
import com.talnelin.ytb.chat.activity.ContactlistActivity;
import com.talnelin.ytb.chat.activity.NewFriendsMsgActivity;
import com.talnelin.ytb.model.InterFriendModel;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.HXutil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Chat login, friends, friend requests, chats and recommendations (issue 16). */
public class ChatTest extends AppTest {

	/**
	 * A callback that ignores every outcome, for calls whose effect the test checks in other ways.
	 */
	static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	/** Makes a and b contacts of each other in the chat stand-in (as an accepted request would). */
	static void befriend(JSONObject a, JSONObject b) throws Exception {
		// The chat login uses the user's salt from the server reply as its password, the same pair
		// that a login in the app uses.
		EMChatManager.getInstance().login(a.getString("uid"), a.getString("salt"), NONE);
		EMContactManager.getInstance().acceptInvitation(b.getString("uid"));
		// Logs out again so the app's later chatLogin starts from no session.
		EMChatManager.getInstance().logout();
	}

	/** Logs out of chat and in as u the way a login does (stored user, ChatUtil); waits for its contacts. */
	static void chatLogin(Activity activity, JSONObject u) throws Exception {
		// Ending the previous session first means the wait below can only be met by the new user's
		// contact load.
		AppContext.getInstance().logout(null);
		Common.setUserInfo(activity, u);
		new ChatUtil(activity).ConnectChatService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test takes the item_groups entry in the contact list as the sign that the
				// contacts have loaded.
				return AppContext.getInstance().getContactList().containsKey("item_groups");
			}
		});
	}

	/** The list's row that shows the text, once there is one (after a layout pass). */
	static View row(final ListView lv, final String text) throws Exception {
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll measures and lays out the list at 480 by 4000 so the adapter's rows
				// exist without a window; a later matching child replaces an earlier one.
				lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				lv.layout(0, 0, 480, 4000);
				for (int i = 0; i < lv.getChildCount(); i++)
					if (texts(lv.getChildAt(i)).contains(text))
						found[0] = lv.getChildAt(i);
				return found[0] != null;
			}
		});
		return found[0];
	}

	static void click(ListView lv, String text) throws Exception {
		View v = row(lv, text);
		// Turns the child index into an adapter position by adding the first visible position; the
		// position is also passed as the id.
		int i = lv.indexOfChild(v) + lv.getFirstVisiblePosition();
		lv.performItemClick(v, i, i);
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** MainActivity on the given bottom tab, once the pager has scrolled there. */
	static MainActivity main(int tab) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		// Moves the looper's clock on 500 ms so the pager's scroll to the tab finishes before
		// settle() lets replies arrive.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		settle();
		return main;
	}

	/** Sends a friend request from the list's row through AddFriend_dialog. */
	static void request(Activity from, ListView lv, String nick, String text) throws Exception {
		row(lv, nick).findViewById(R.id.btn).performClick();
		// The intent is peeked first because next() takes it off the started list, and it is
		// needed to deliver the result.
		Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
		AddFriend_dialog dialog = next(from, AddFriend_dialog.class);
		((EditText) dialog.findViewById(R.id.add_friend_message)).setText(text);
		dialog.findViewById(R.id.add_friend_send).performClick();
		assertTrue(dialog.isFinishing());
		// Hands the dialog's result back as the framework would; the requesting screen then sends
		// the request and shows the toast waited for.
		shadowOf(from).receiveResult(asked, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		waitFor(toast("发送请求成功,等待对方验证"));
	}

	@Test
	public void chatLoginOnRestoredSessionLoadsFriends() throws Exception {
		JSONObject b = account("1", "Bob");
		// Created last, so a is the user that account() leaves stored.
		JSONObject a = account("2", "登录甲");
		AppContext.getInstance().logout(null);
		final MainActivity main = main(R.id.iv_jyq);
		main.findViewById(R.id.my_friend).performClick();
		// With the chat session ended, opening friends shows the network error toast.
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		befriend(a, b);
		// Starting the launcher screen restores the chat session from the stored user a.
		Robolectric.buildActivity(LodingActivity.class).setup();
		final String bid = b.getString("uid");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the contact and its nick in the nick preferences, since they come
				// from separate replies.
				return AppContext.getInstance().getContactList().containsKey(bid)
						&& main.getSharedPreferences("nick", 0).contains(bid);
			}
		});
		assertEquals(a.getString("uid"), EMChatManager.getInstance().getCurrentUser());
		assertEquals("Bob", main.getSharedPreferences("nick", 0).getString(bid, ""));
		// The app also keeps each contact's nick in a per-user database named after the uid.
		SQLiteDatabase db = main.openOrCreateDatabase(a.getString("uid") + "_chat.db", 0, null);
		Cursor c = db.rawQuery("SELECT nick FROM users WHERE username = ?", new String[] { bid });
		assertTrue(c.moveToFirst());
		assertEquals("Bob", c.getString(0));
		c.close();
		db.close();
		main.findViewById(R.id.my_friend).performClick();
		ContactlistActivity list = next(main, ContactlistActivity.class);
		assertTrue(texts(list.findViewById(R.id.contact_list)).startsWith("申请与通知"));
		// Rows carry a letter header before the nick, as the expected text shows.
		assertEquals("B | Bob", texts(row((ListView) list.findViewById(R.id.contact_list), "Bob")));
	}

	@Test
	public void mayKnowRequestAcceptedFromNewFriends() throws Exception {
		JSONObject b = account("1", "可能乙");
		JSONObject a = account("2", "可能甲");
		MainActivity main = main(R.id.iv_jyq);
		chatLogin(main, a);
		main.findViewById(R.id.may).performClick();
		MayInterestActivity may = next(main, MayInterestActivity.class);
		ListView lv = (ListView) may.findViewById(R.id.lv);
		row(lv, "可能乙");
		// The list of people one may know leaves out the logged-in user.
		assertFalse(texts(lv).contains("可能甲"));
		request(may, lv, "可能乙", "我是甲");

		chatLogin(main, b);
		main.findViewById(R.id.my_friend).performClick();
		ContactlistActivity list = next(main, ContactlistActivity.class);
		ListView contacts = (ListView) list.findViewById(R.id.contact_list);
		// The notifications row shows one unread request.
		assertEquals("申请与通知 | 1", texts(row(contacts, "申请与通知")));
		click(contacts, "申请与通知");
		NewFriendsMsgActivity news = next(list, NewFriendsMsgActivity.class);
		ListView invites = (ListView) news.findViewById(R.id.list);
		View invite = row(invites, "可能甲");
		// Accepting changes the row's button text and adds a as a contact in the chat SDK.
		invite.findViewById(R.id.indicator).performClick();
		assertEquals("已同意", ((TextView) row(invites, "可能甲").findViewById(R.id.indicator)).getText().toString());
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(a.getString("uid")));
		settle();
		main.findViewById(R.id.my_friend).performClick();
		row((ListView) next(main, ContactlistActivity.class).findViewById(R.id.contact_list), "可能甲");
		// The earlier contact list is reused to reopen the requests, which must still show the
		// request accepted.
		click(contacts, "申请与通知");
		invites = (ListView) next(list, NewFriendsMsgActivity.class).findViewById(R.id.list);
		assertEquals("已同意", ((TextView) row(invites, "可能甲").findViewById(R.id.indicator)).getText().toString());
	}

	/** An owner (type 2) with one device, kept as "mydid" in the returned user. */
	static JSONObject poster(String nick) throws Exception {
		JSONObject u = account("2", nick);
		api("MyDevice/add", "uid", u.getString("uid"), "token", u.getString("token"), "id", "1");
		// Keeps the uid's last device row, or leaves mydid unset when there is none.
		for (Map<String, String> d : server.table("devices"))
			if (d.get("uid").equals(u.getString("uid")))
				u.put("mydid", d.get("id"));
		return u;
	}

	/** Posts a hiring of the poster's device in 东城区 through the API; returns its id. */
	static String hire(JSONObject p, String content) throws Exception {
		// The region codes and text place the hiring in Beijing.
		api("MyHiring/add", "uid", p.getString("uid"), "token", p.getString("token"), "mydid", p.getString("mydid"),
				"job_nature", "1", "salary", "2", "province", "110000", "city", "110000", "area", "110101", "region",
				"北京 北京市 东城区", "linkman", "王老板", "phone", "13812345678", "content", content);
		String id = null;
		// Returns the last hiring row of the poster, or null when there is none.
		for (Map<String, String> h : server.table("hirings"))
			if (h.get("uid").equals(p.getString("uid")))
				id = h.get("id");
		return id;
	}

	static HireDetailActivity hiring(Activity from, String id) throws Exception {
		final HireDetailActivity d = Robolectric.buildActivity(HireDetailActivity.class,
				new Intent(from, HireDetailActivity.class).putExtra("id", id)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both test contents contain this text, so the wait ends once the hiring's details
				// are on screen.
				return texts(d.getWindow().getDecorView()).contains("挖机");
			}
		});
		return d;
	}

	@Test
	public void chatFromHiringReachesConversations() throws Exception {
		JSONObject boss = poster("聊天老板");
		String hid = hire(boss, "招挖机手");
		JSONObject driver = account("1", "聊天机手");
		String did = driver.getString("uid");
		MainActivity main = main(R.id.iv_jobwanted);
		chatLogin(main, driver);
		HireDetailActivity d = hiring(main, hid);
		d.findViewById(R.id.chat).performClick();
		ChatActivity chat = next(d, ChatActivity.class);
		// The chat is titled with the poster's nickname.
		assertEquals("聊天老板", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		((EditText) chat.findViewById(R.id.chat_edit)).setText("你好老板");
		chat.findViewById(R.id.chat_send).performClick();
		row((ListView) chat.findViewById(R.id.chat_list), "你好老板");

		chatLogin(main, boss);
		// A new MainActivity for boss on the message tab, so the list and badge are built for
		// boss's session.
		MainActivity bossMain = main(R.id.iv_message);
		final TextView badge = (TextView) bossMain.findViewById(R.id.unread_msg_number);
		assertEquals("1", badge.getText().toString());
		ListView conversations = (ListView) bossMain.findViewById(R.id.conversation_list);
		// A row reads nickname, last message, unread count.
		assertEquals("聊天机手 | 你好老板 | 1", texts(row(conversations, "聊天机手")));
		// A message from driver to boss, sent through the SDK while boss is logged in, as another
		// device would.
		EMMessage more = EMMessage.createSendMessage(EMMessage.Type.TXT);
		more.setFrom(did);
		more.setReceipt(boss.getString("uid"));
		more.addBody(new TextMessageBody("还招人吗"));
		EMChatManager.getInstance().sendMessage(more);
		// The open list and the badge update without reopening the screen.
		assertEquals("聊天机手 | 还招人吗 | 2", texts(row(conversations, "还招人吗")));
		assertEquals("2", badge.getText().toString());
		click(conversations, "还招人吗");
		ChatActivity reply = next(bossMain, ChatActivity.class);
		assertEquals("你好老板 | 还招人吗", texts(reply.findViewById(R.id.chat_list)));
		// Opening the conversation clears its unread messages.
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	/** A message after Back closed the main screen on the 消息 tab: no crash, no event for it, and the reopened screen shows it. */
	@Test
	public void messageAfterMainClosed() throws Exception {
		JSONObject sender = account("1", "关后甲");
		JSONObject me = account("2", "关后乙");
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		closed.get().findViewById(R.id.iv_message).performClick();
		chatLogin(closed.get(), me);
		closed.get().onBackPressed();
		closed.pause().stop().destroy();
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setFrom(sender.getString("uid"));
		m.setReceipt(me.getString("uid"));
		m.addBody(new TextMessageBody("关了还在吗"));
		EMChatManager.getInstance().sendMessage(m);
		settle();
		// the closed screen no longer listens: its unread count stays hidden
		assertEquals(View.INVISIBLE, closed.get().findViewById(R.id.unread_msg_number).getVisibility());
		MainActivity main = main(R.id.iv_message);
		assertEquals("关后甲 | 关了还在吗 | 1", texts(row((ListView) main.findViewById(R.id.conversation_list), "关后甲")));
	}

	@Test
	public void recommendHiringToFriend() throws Exception {
		String hid = hire(poster("推荐老板"), "招挖机手两名");
		JSONObject friend = account("1", "推荐好友");
		JSONObject me = account("1", "推荐人");
		befriend(me, friend);
		MainActivity main = main(R.id.iv_jobwanted);
		chatLogin(main, me);
		HireDetailActivity d = hiring(main, hid);
		d.findViewById(R.id.recommend).performClick();
		ContactlistActivity list = next(d, ContactlistActivity.class);
		// Opened from a hiring, the contact list carries the recommend title instead of the
		// friends title.
		assertEquals("推荐给好友", ((TextView) list.findViewById(R.id.contact_title)).getText().toString());
		ListView contacts = (ListView) list.findViewById(R.id.contact_list);
		// In this mode the friend's row shows no notifications entry.
		assertFalse(texts(row(contacts, "推荐好友")).contains("申请与通知"));
		click(contacts, "推荐好友");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		chatLogin(main, friend);
		// As friend, the conversation with me holds the recommendation as its last message,
		// carrying the hiring's content.
		EMConversation c = EMChatManager.getInstance().getConversation(me.getString("uid"));
		assertTrue(((TextMessageBody) c.getLastMessage().getBody()).getMessage().contains("招挖机手两名"));
	}

	@Test
	public void nearbyPeopleRequest() throws Exception {
		JSONObject b = account("1", "附近乙");
		// Puts b close to the location that AppTest sets through stub.location, so b counts as
		// nearby.
		api("User/updateLocation", "uid", b.getString("uid"), "token", b.getString("token"), "lat", "39.92", "lng",
				"116.41");
		JSONObject a = account("2", "附近甲");
		MainActivity main = main(R.id.iv_jyq);
		chatLogin(main, a);
		main.findViewById(R.id.nearBy).performClick();
		NearFriendActivity near = next(main, NearFriendActivity.class);
		ListView lv = (ListView) near.findViewById(R.id.lv);
		// A nearby row shows nickname, type label and level name; the add-friend button's text is
		// taken out before comparing.
		assertEquals("附近乙 | 机手 | " + Common.getLVNamebyScore(0), texts(row(lv, "附近乙")).replace(" | 加好友", ""));
		request(near, lv, "附近乙", "你好");
		boolean stored = false;
		// The app sent a's own location, the stubbed latitude, while loading the nearby list.
		for (Map<String, String> l : server.table("locations"))
			stored |= l.get("uid").equals(a.getString("uid")) && l.get("lat").equals("39.915");
		assertTrue(stored);
		chatLogin(main, b);
		// b's new friends entry holds the one unread request.
		assertEquals(1, AppContext.getInstance().getContactList().get("item_new_friends").getUnreadMsgCount());
	}

	@Test
	public void friendRequestChecks() throws Exception {
		JSONObject b = account("1", "已是好友");
		JSONObject a = account("2", "检查甲");
		MainActivity main = main(R.id.iv_jyq);
		chatLogin(main, a);
		main.findViewById(R.id.may).performClick();
		MayInterestActivity may = next(main, MayInterestActivity.class);
		ListView lv = (ListView) may.findViewById(R.id.lv);
		View row = row(lv, "已是好友");
		// b becomes a friend while the list is shown
		EMContactManager.getInstance().acceptInvitation(b.getString("uid"));
		settle();
		row.findViewById(R.id.btn).performClick();
		assertEquals("你已经添加了该好友", ShadowToast.getTextOfLatestToast());
		// the list leaves out me, so only a row bound to me can meet the self check
		InterFriendModel self = new InterFriendModel();
		self.setUid(a.getString("uid"));
		self.setNickname("检查甲");
		self.setType("2");
		self.setScore("0");
		self.setPhoto("");
		self.setAttes("0");
		lv.setAdapter(new InterFriendAdapter(may, Collections.singletonList(self)));
		row(lv, "检查甲").findViewById(R.id.btn).performClick();
		assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
		// a row that showed a verified user's photo, reused for me (no photo, not verified)
		self.setPhoto("Uploads/cate/1.png");
		self.setAttes("1");
		InterFriendAdapter adapter = new InterFriendAdapter(may, Collections.singletonList(self));
		View reused = adapter.getView(0, null, lv);
		ImageView photo = (ImageView) reused.findViewById(R.id.photo);
		ResumeTest.waitImage(photo, R.drawable.moren);
		self.setPhoto("");
		self.setAttes("0");
		adapter.getView(0, reused, lv);
		assertEquals(View.GONE, reused.findViewById(R.id.icon).getVisibility());
		assertEquals(R.drawable.moren, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void createChatAccount() throws Exception {
		MainActivity main = main(R.id.iv_jobwanted);
		final boolean[] done = new boolean[1];
		// The clock-based name makes the first registration a new chat user.
		String name = "hx" + System.nanoTime();
		new HXutil(main) {
			public void Finish() {
				done[0] = true;
			}
		}.Register(name, "pw");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		// Registering the same name again shows the already-exists toast.
		new HXutil(main).Register(name, "pw");
		waitFor(toast("用户已存在！"));
		// The account registered above can log in to chat.
		EMChatManager.getInstance().login(name, "pw", NONE);
		assertTrue(EMChat.getInstance().isLoggedIn());
		EMChatManager.getInstance().logout();
	}
}
