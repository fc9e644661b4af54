/*
 * Logs the stored user into the Easemob chat server and, once logged in, builds the contact list.
 * Contact names from the SDK are posted to the app's API, and the returned nicknames become User
 * entries with index headers. Those entries are stored in AppContext, in a UserDao database and in
 * a "nick" preferences file. ConnectChatService starts the chain, and its success callback loads
 * groups and conversations before processContactsAndGroups runs. setUserHearder and ParseFriends
 * are static helpers that need no instance.
 */
package com.talnelin.ytb.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.chat.db.UserDao;
import com.talnelin.ytb.chat.domian.FriendModel;
import com.talnelin.ytb.chat.util.User;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天功能工具类，供聊天页面调用
 * 
 */
public class ChatUtil {

	/**
	 * Serves as the Context for preferences, toasts, the API call and the DAO, and as the target
	 * for UI-thread callbacks; it is held for the object's lifetime.
	 */
	private Activity activity;

	/**
	 * 構造函數
	 */
	public ChatUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 登陆通信服务器
	 */
	public void ConnectChatService() {
		// The stored uid and salt are used as the chat login name and password; when no uid is
		// saved the method returns without attempting a login.
		final String HXUsername = Common.getUserInfo(activity).getString("uid",
				"");
		final String HXPassword = Common.getUserInfo(activity).getString("salt",
				"");
		if (HXUsername != null && !HXUsername.equals("")) {
			// 调用sdk登陆方法登陆聊天服务器
			EMChatManager.getInstance().login(HXUsername, HXPassword,
					new EMCallBack() {

						@Override
						public void onSuccess() {

							// The post-login work runs on the UI thread, where the Toast in the
							// failure path is shown; only the blacklist and groups go to a worker.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// 保存用户
									AppContext.getInstance().setUserName(HXUsername);
									AppContext.getInstance().setPassword(HXPassword);
									// Groups and conversations are loaded from the SDK's local
									// store before contacts are processed.
									EMGroupManager.getInstance().loadAllGroups();
									EMChatManager.getInstance()
											.loadAllConversations();
									// 获取联系人信息
									// 处理好友和群组
									try {
										processContactsAndGroups();
									} catch (EaseMobException e) {
										e.printStackTrace();
										
										Toast.makeText(activity, "load fail", Toast.LENGTH_SHORT).show();
									}
								}
							});

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {
							// A failed login is only printed to stdout; there is no retry and no
							// message to the user.
							System.out.println("!!!!!!!~~~~~~" + message
									+ "~~~~~~~~~~~~" + HXUsername);

						}
					});
		}

	}

	/**
	 * Sends one repeated "id[]" body field per contact name to "User/getUsers". With no contacts,
	 * the post carries no ids. Beside the post, the blacklist is fetched and saved, and the groups
	 * are fetched.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		List<String> usernames = EMContactManager.getInstance()
				.getContactUserNames();
		EMLog.d("roster", "contacts size: " + usernames.size());

		RequestParams params = new RequestParams();

		for (String username : usernames) {
			params.addBodyParameter("id[]", username);
		}

		// The blacklist and the groups are server calls, so they run on a worker thread; nothing
		// below waits for them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> blackList = EMContactManager.getInstance()
							.getBlackListUsernamesFromServer();
					// 保存黑名单
					EMContactManager.getInstance().saveBlackList(blackList);

					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "load fail", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

		ApiBase apiBase = new ApiBase(activity, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {

				// Keyed by uid, so a uid repeated in the reply leaves only its last User.
				Map<String, User> userlist = new HashMap<String, User>();
				SharedPreferences sp = null;
				try {
					// The "nick" preferences map each returned uid to its nickname.
					sp = activity.getSharedPreferences("nick", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();

					// Every element needs both nickname and uid. A missing key throws
					// JSONException, which ends the loop and skips editor.apply(), so no nickname
					// is saved. The users already put into userlist are kept and still stored
					// below.
					for (int i = 0; i < result.getJSONArray("info").length(); i++) {
						User user = new User();
						user.setNick(result.getJSONArray("info").getJSONObject(i)
								.getString("nickname"));
						user.setUsername(result.getJSONArray("info")
								.getJSONObject(i).getString("uid"));
						editor.putString(user.getUsername(), user.getNick());
						// The header comes from the nickname, falling back to the uid when the
						// nickname is empty.
						setUserHearder(user.getUsername(), user);
						userlist.put(result.getJSONArray("info")
								.getJSONObject(i).getString("uid"), user);

					}
					editor.apply();
				} catch (JSONException e) {
					e.printStackTrace();

				}

				// 添加user"申请与通知"
				User newFriends = new User();
				// Two fixed entries for the contact screen are added after the server users, even
				// when parsing failed, under the keys item_new_friends and item_groups.
				newFriends.setUsername("item_new_friends");
				newFriends.setNick("申请与通知");

				userlist.put("item_new_friends", newFriends);
				// 添加"群聊"
				User groupUser = new User();
				groupUser.setUsername("item_groups");
				groupUser.setNick("群聊");
				// The group entry gets an empty header directly, since setUserHearder is not
				// called for it.
				groupUser.setHeader("");
				userlist.put("item_groups", groupUser);

				// 存入内存
				AppContext.getInstance().setContactList(userlist);
				// 存入db
				UserDao dao = new UserDao(activity);
				// The database receives the same values as the in-memory map, including both fixed
				// entries.
				List<User> users = new ArrayList<User>(userlist.values());
				dao.saveContactList(users);

			}
		});
		apiBase.isQuiet = true;
		apiBase.post("User/getUsers", params);

	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	public static void setUserHearder(String username, User user) {
		// The header is the uppercase first letter of the nickname (or of the username when the
		// nickname is empty). It is "#" for a leading digit or a non a–z result, and empty for
		// item_new_friends. Example: nick "9ok" gives "#"; nick "tom" gives "T".
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// This check comes before charAt(0). An empty nickname together with an empty username
		// would make charAt(0) throw.
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Only the first character is converted with HanziToPinyin, and the first letter of
			// its first token's target is used. A Chinese first character is therefore indexed by
			// the initial of its conversion.
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			// The converted letter is checked again, and anything outside a–z becomes "#".
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 从json数组中获取联系人
	 * 
	 * @param friendArray
	 * @return
	 * @throws JSONException
	 */
	public static List<FriendModel> ParseFriends(JSONArray friendArray)
			throws JSONException {
		// Null input returns null, not an empty list; an empty array returns an empty list. Each
		// element must carry nickname, photo and uid, or getString throws and the partial list is
		// lost.
		List<FriendModel> friendModels = null;

		if (friendArray != null) {
			friendModels = new ArrayList<FriendModel>();

			for (int i = 0; i < friendArray.length(); i++) {
				FriendModel friendModel = new FriendModel();
				friendModel.setNickname(friendArray.getJSONObject(i).getString(
						"nickname"));
				friendModel.setPhoto(friendArray.getJSONObject(i).getString(
						"photo"));
				friendModel.setUid(friendArray.getJSONObject(i)
						.getString("uid"));

				friendModels.add(friendModel);
			}
		}

		return friendModels;
	}
}
