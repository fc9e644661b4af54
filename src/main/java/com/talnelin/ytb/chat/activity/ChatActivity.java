/*
 * Runs a one-to-one text chat, through the Easemob chat manager, with the user named by the userId
 * extra. The conversation is fetched once in onCreate. refresh reloads all of its messages into
 * the list, clears the unread count and scrolls to the end. refresh runs on resume, right after a
 * send, when that send succeeds, and when a new message from this user arrives. The event listener
 * is registered only between onResume and onPause.
 */
package com.talnelin.ytb.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.talnelin.ytb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 和一个用户的聊天：消息列表，输入框和发送
 */
public class ChatActivity extends Activity implements EMEventListener {
	private String userId;
	private EMConversation conversation;
	/**
	 * Replaced by refresh with the list the conversation returns, and read by the adapter each
	 * time it draws.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ListView listView;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		userId = getIntent().getStringExtra("userId");
		String nick = getIntent().getStringExtra("nick");
		// Callers without "nick" get the cached nickname, else the user id.
		if (nick == null || nick.equals("")) {
			nick = getSharedPreferences("nick", MODE_PRIVATE).getString(userId, userId);
		}
		((TextView) findViewById(R.id.chat_title)).setText(nick);
		conversation = EMChatManager.getInstance().getConversation(userId);
		listView = (ListView) findViewById(R.id.chat_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public Object getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_row, parent, false);
				}
				EMMessage message = messages.get(position);
				// Messages from the other user sit on the left, my own on the right.
				((LinearLayout) view).setGravity(userId.equals(message.getFrom()) ? Gravity.LEFT : Gravity.RIGHT);
				((TextView) view.findViewById(R.id.chat_text)).setText(((TextMessageBody) message.getBody()).getMessage());
				return view;
			}
		};
		listView.setAdapter(adapter);
		final EditText edit = (EditText) findViewById(R.id.chat_edit);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = edit.getText().toString();
				// Blank or whitespace-only input sends nothing and leaves the box as it is.
				if (content.trim().length() == 0) {
					return;
				}
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(content));
				message.setReceipt(userId);
				// runOnUiThread makes sure the list is touched on the UI thread, whatever thread
				// the callback runs on.
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refresh();
							}
						});
					}

					@Override
					public void onError(int code, String error) {
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
				edit.setText("");
				// Refreshes at once as well as in onSuccess, so the list is redrawn without
				// waiting for the callback.
				refresh();
			}
		});
	}

	/**
	 * Shows the conversation's messages, the newest at the bottom, and marks them read.
	 */
	private void refresh() {
		messages = conversation.getAllMessages();
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		// Selecting the last index scrolls the list to the newest message.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only new-message events from this chat's partner refresh the screen; messages from other
		// users are ignored here.
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
				&& userId.equals(((EMMessage) event.getData()).getFrom())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// Registered after the first refresh and dropped in onPause; messages that arrive while
		// paused are picked up by the refresh at the next onResume.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	public void back(View view) {
		finish();
	}
}
