/*
 * Keeps the logged-in chat account and an in-memory map of contacts keyed by username, and keeps
 * that map in step with the chat SDK's contact events. onInit must run first, because it stores
 * the app context that every later database and preferences call uses and it registers the contact
 * listener. Invitations are saved and counted on a special new-friends entry, while added or
 * deleted contacts change the map and then the whole map is written to the database.
 * setContactList swaps in a loaded map, and logout clears the account and contacts before the SDK
 * logs out.
 */
package com.talnelin.ytb.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.talnelin.ytb.chat.ChatUtil;
import com.talnelin.ytb.chat.db.InviteMessgeDao;
import com.talnelin.ytb.chat.db.UserDao;
import com.talnelin.ytb.chat.domian.Constant;
import com.talnelin.ytb.chat.domian.InviteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天SDK助手：初始化SDK，保存当前聊天账号，联系人（内存中，并存入数据库），好友邀请
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	/**
	 * Created lazily by getContactList and set to null by logout, so the next access after logout
	 * starts from an empty map.
	 */
	private Map<String, User> contactList;
	private String hxId;
	private String password;

	/**
	 * The context goes into the base-class field appContext, which the listener's DAO and
	 * preference calls use, so contact events must not arrive before this runs.
	 */
	public void onInit(Context context) {
		appContext = context;
		EMChat.getInstance().init(context);
		EMContactManager.getInstance().setContactListener(new EMContactListener() {

			@Override
			public void onContactInvited(String username, String reason) {
				// Only the sender is recorded, and the nick stays null here.
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				new InviteMessgeDao(appContext).saveMessage(msg);
				User newFriends = getContactList().get(Constant.NEW_FRIENDS_USERNAME);
				// Invitations can come before the contacts are loaded.
				if (newFriends == null) {
					newFriends = new User();
					newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
					// Display label of the placeholder entry, with an empty header so it has no
					// letter group.
					newFriends.setNick("申请与通知");
					newFriends.setHeader("");
					getContactList().put(Constant.NEW_FRIENDS_USERNAME, newFriends);
				}
				// Only the in-memory count rises and the contacts are not written here. The count
				// lasts until the map is replaced, and setContactList carries it over.
				newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
			}

			@Override
			public void onContactAdded(List<String> usernames) {
				// Nicknames come from the "nick" preferences keyed by username, the same cache
				// FriendsMessageFragment fills. An uncached user gets an empty nick.
				SharedPreferences sp = appContext.getSharedPreferences("nick", Context.MODE_PRIVATE);
				for (String username : usernames) {
					User user = new User();
					user.setUsername(username);
					user.setNick(sp.getString(username, ""));
					ChatUtil.setUserHearder(username, user);
					// put replaces an entry with the same username, so a repeated name in
					// usernames leaves one entry.
					getContactList().put(username, user);
				}
				// Saved once after the loop. The write includes every contact, and the new-friends
				// entry too if it exists.
				saveContacts();
			}

			@Override
			public void onContactDeleted(List<String> usernames) {
				// Removing a name that is not in the map changes nothing.
				for (String username : usernames) {
					getContactList().remove(username);
				}
				saveContacts();
			}

			@Override
			public void onContactAgreed(String username) {
			}

			@Override
			public void onContactRefused(String username) {
			}
		});
	}

	/**
	 * The DAO gets a new list of the current values, and each save writes every contact, not just
	 * the changed ones.
	 */
	private void saveContacts() {
		new UserDao(appContext).saveContactList(new ArrayList<User>(getContactList().values()));
	}

	/**
	 * Empty until the contacts are loaded after the chat login, never null.
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	/**
	 * The unread invitations counted so far stay counted in the new list.
	 */
	public void setContactList(Map<String, User> contactList) {
		// Read through getContactList, so when no map is set yet old is null and nothing is
		// copied. Example: old count 3 and loaded count 0 give now a count of 3. If the new map
		// lacks the entry, the old count is dropped.
		User old = getContactList().get(Constant.NEW_FRIENDS_USERNAME);
		User now = contactList.get(Constant.NEW_FRIENDS_USERNAME);
		if (old != null && now != null) {
			now.setUnreadMsgCount(old.getUnreadMsgCount());
		}
		// Keeps the caller's map itself, so changes made through either reference are shared. A
		// null argument fails at the get above.
		this.contactList = contactList;
	}

	/**
	 * Forgets the chat account and its contacts and logs out of chat. callback may be null.
	 */
	public void logout(final EMCallBack callback) {
		// Cleared before the SDK call, so the account and contacts are forgotten even if the SDK
		// logout then fails.
		hxId = null;
		password = null;
		contactList = null;
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Inserts at the front and ignores an activity already present, so the list stays newest-first
	 * with no repeats.
	 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}
