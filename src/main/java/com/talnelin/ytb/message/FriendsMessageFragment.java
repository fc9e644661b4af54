/*
 * Lists chat conversations that have at least one message, latest first, and each row shows the
 * partner's nickname, the last message text and the unread count. Tapping a row opens
 * ChatActivity. refresh runs on every resume and rebuilds the list from the SDK; askNicks then
 * requests any nicknames missing from the "nick" preferences and redraws once they are stored.
 * Every nickname lookup reads that preferences cache and falls back to the uid.
 */
package com.talnelin.ytb.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.activity.ChatActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页的好友会话列表：每行为对方昵称、最后一条消息和未读数，点击进入聊天
 */
public class FriendsMessageFragment extends Fragment {
	/**
	 * Shared by the adapter, the click listener and refresh; its order is the display order.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private BaseAdapter adapter;
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friends_message_fragment, container, false);
		emptyView = view.findViewById(R.id.conversation_empty);
		ListView listView = (ListView) view.findViewById(R.id.conversation_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return conversations.size();
			}

			@Override
			public Object getItem(int position) {
				return conversations.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// Reuses a recycled row when one is given and inflates a new one only when none
				// is.
				if (row == null) {
					row = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_row, parent, false);
				}
				EMConversation conversation = conversations.get(position);
				((TextView) row.findViewById(R.id.row_name)).setText(nick(conversation.getUserName()));
				TextView message = (TextView) row.findViewById(R.id.row_message);
				message.setVisibility(View.VISIBLE);
				// getLastMessage has a value because refresh keeps only conversations with
				// messages. The body is assumed to be text.
				message.setText(((TextMessageBody) conversation.getLastMessage().getBody()).getMessage());
				TextView unread = (TextView) row.findViewById(R.id.row_unread);
				// Visibility is set on every bind, so a recycled row that showed a count is hidden
				// again when the count is zero.
				unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
				unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String userId = conversations.get(position).getUserName();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", userId);
				// The nickname travels with the intent, along with the userId extra that
				// HXNotifier also uses.
				intent.putExtra("nick", nick(userId));
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Needs the fragment to be attached, because getActivity is used. An uncached uid is shown as
	 * itself.
	 */
	private String nick(String userId) {
		return getActivity().getSharedPreferences("nick", Context.MODE_PRIVATE).getString(userId, userId);
	}

	/**
	 * Reloads the conversations that have messages, the latest first.
	 */
	public void refresh() {
		// Skips the work before onCreateView has built the views or while the fragment is
		// detached.
		if (adapter == null || getActivity() == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Skipping empty conversations also guarantees that the sort and the rows can call
			// getLastMessage.
			if (conversation.getAllMessages().size() > 0) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Compares instead of subtracting, so an int cast cannot overflow. Example: ta 200
				// and tb 100 return -1, so the newer a comes first; equal times keep their order
				// because Collections.sort is stable.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
		askNicks();
	}

	/**
	 * Fetches the nicknames not cached yet (of people who are not contacts) into the "nick"
	 * preferences and shows them.
	 */
	private void askNicks() {
		final SharedPreferences sp = getActivity().getSharedPreferences("nick", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		boolean ask = false;
		for (EMConversation conversation : conversations) {
			// Uses contains rather than getString, so a cached empty nickname is not fetched
			// again.
			if (!sp.contains(conversation.getUserName())) {
				// Adds one id[] body parameter for each uncached uid.
				params.addBodyParameter("id[]", conversation.getUserName());
				ask = true;
			}
		}
		// No request is sent when every partner is already cached.
		if (!ask) {
			return;
		}
		ApiBase apiBase = new ApiBase(getActivity(), new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// Expects an "info" array of objects with uid and nickname. A missing key
					// throws before apply, so nothing from that reply is saved.
					JSONArray users = result.getJSONArray("info");
					SharedPreferences.Editor editor = sp.edit();
					for (int i = 0; i < users.length(); i++) {
						editor.putString(users.getJSONObject(i).getString("uid"), users.getJSONObject(i).getString("nickname"));
					}
					editor.apply();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Redraws even after a parse failure, and rows then keep showing the uid.
				adapter.notifyDataSetChanged();
			}
		});
		apiBase.isQuiet = true;
		apiBase.post("User/getUsers", params);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a chat shows new messages and unread counts.
		refresh();
	}
}
