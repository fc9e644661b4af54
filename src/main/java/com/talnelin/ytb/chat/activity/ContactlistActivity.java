/*
 * Lists the user's friends from the app's in-memory contact list, grouped by letter. With a hire
 * or resume extra set, the screen is in recommend mode: the title changes, the new-friends entry
 * is left out, and tapping a friend sends them the content extra as a text message. Otherwise the
 * new-friends entry sits on top and opens the invitations screen. Tapping a friend then opens a
 * chat, passing the friend's username and nickname. onResume rebuilds and sorts the list each time
 * the screen comes back.
 */
package com.talnelin.ytb.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.domian.Constant;
import com.talnelin.ytb.chat.util.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我的好友，按首字母排列，顶部为"申请与通知"；
 * 从招聘或简历进入（hire/resume 为 true）时，点击好友即把 content 发给该好友
 */
public class ContactlistActivity extends Activity {
	/**
	 * The list the adapter reads; onResume clears and refills it in place, so the adapter keeps
	 * the same object.
	 */
	private List<User> users = new ArrayList<User>();
	private BaseAdapter adapter;
	private boolean recommend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		recommend = getIntent().getBooleanExtra("hire", false) || getIntent().getBooleanExtra("resume", false);
		if (recommend) {
			((TextView) findViewById(R.id.contact_title)).setText("推荐给好友");
		}
		ListView listView = (ListView) findViewById(R.id.contact_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return users.size();
			}

			@Override
			public Object getItem(int position) {
				return users.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(ContactlistActivity.this).inflate(R.layout.chat_list_row, parent, false);
				}
				User user = users.get(position);
				String header = user.getHeader();
				TextView headerView = (TextView) view.findViewById(R.id.row_header);
				// A letter heads the first friend of its group.
				boolean first = header != null && !header.equals("")
						&& (position == 0 || !header.equals(users.get(position - 1).getHeader()));
				headerView.setVisibility(first ? View.VISIBLE : View.GONE);
				headerView.setText(header);
				String nick = user.getNick();
				((TextView) view.findViewById(R.id.row_name)).setText(nick == null || nick.equals("") ? user.getUsername() : nick);
				TextView unread = (TextView) view.findViewById(R.id.row_unread);
				// The unread badge shows only for a positive count; its text is set even while it
				// is hidden.
				unread.setVisibility(user.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
				unread.setText(String.valueOf(user.getUnreadMsgCount()));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = users.get(position);
				// Checked before recommend mode, but that mode never adds this entry, so the check
				// matters only in normal mode.
				if (user.getUsername().equals(Constant.NEW_FRIENDS_USERNAME)) {
					startActivity(new Intent(ContactlistActivity.this, NewFriendsMsgActivity.class));
				} else if (recommend) {
					EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
					message.addBody(new TextMessageBody(getIntent().getStringExtra("content")));
					message.setReceipt(user.getUsername());
					// The toast below is shown right after sendMessage is called; the empty
					// callbacks do not change it.
					EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(int code, String error) {
						}

						@Override
						public void onProgress(int progress, String status) {
						}
					});
					Toast.makeText(ContactlistActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(ContactlistActivity.this, ChatActivity.class);
					intent.putExtra("userId", user.getUsername());
					intent.putExtra("nick", user.getNick());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every return, as the unread invitations may have been read.
		users.clear();
		User newFriends = null;
		// The group entry is left out, and the new-friends entry is held aside so it can be put
		// first after sorting.
		for (User user : AppContext.getInstance().getContactList().values()) {
			if (user.getUsername().equals(Constant.NEW_FRIENDS_USERNAME)) {
				newFriends = user;
			} else if (!user.getUsername().equals(Constant.GROUP_USERNAME)) {
				users.add(user);
			}
		}
		// By letter, "#" last.
		Collections.sort(users, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				// Equal headers tie, "#" sorts after any other header, and other headers follow
				// String order; for example B, #, A becomes A, B, #. Headers must be non-null
				// here, and because Collections.sort is stable, ties keep the map's iteration
				// order.
				if (a.getHeader().equals(b.getHeader())) {
					return 0;
				}
				if (a.getHeader().equals("#")) {
					return 1;
				}
				if (b.getHeader().equals("#")) {
					return -1;
				}
				return a.getHeader().compareTo(b.getHeader());
			}
		});
		// Inserted after sorting, so it stays at index 0 whatever its header.
		if (newFriends != null && !recommend) {
			users.add(0, newFriends);
		}
		adapter.notifyDataSetChanged();
	}

	public void back(View view) {
		finish();
	}
}
