/*
 * Shows the stored friend-invite messages in a list, taking each sender's nickname from a private
 * preferences file named "nick". If any sender has no cached nickname, one POST to "User/getUsers"
 * asks for all of them. The reply's uid/nickname pairs are saved to the cache before the list is
 * built. Both paths end the same way: they attach a NewFriendsMsgAdapter and reset the unread
 * count on the new-friends contact entry.
 */
package com.talnelin.ytb.chat.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.NewFriendsMsgAdapter;
import com.talnelin.ytb.chat.db.InviteMessgeDao;
import com.talnelin.ytb.chat.domian.Constant;
import com.talnelin.ytb.chat.domian.InviteMessage;
import com.talnelin.ytb.util.QuietApiBase;
import com.talnelin.ytb.util.OnApiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsMsgActivity extends Activity {
	private ListView listView;
    /**
     * Starts false for each instance and turns true once any message's sender has no cached
     * nickname; it selects the network path below.
     */
    private boolean needNet=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		listView = (ListView) findViewById(R.id.list);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		final List<InviteMessage> msgs = dao.getMessagesList();
		// Keys in this file are sender ids and values are nicknames; an empty string from
		// getString means the sender is not cached.
		final SharedPreferences sp=getSharedPreferences("nick", MODE_PRIVATE);
		final SharedPreferences.Editor editor=sp.edit();
		// Every uncached id goes under the same repeated "id[]" key, so a single request covers
		// them all; two messages from one uncached sender add that id twice.
		RequestParams params=new RequestParams();
		// Request nicknames only for senders not yet cached locally
		for(int i=0;i<msgs.size();i++){
			if(sp.getString(msgs.get(i).getFrom(), "").equals("")){
			  params.addBodyParameter("id[]", msgs.get(i).getFrom());
			  needNet=true;
		    }
		}
		if(needNet){
			new QuietApiBase(this, new OnApiListener() {
				
				@Override
				public void onSuccess(JSONObject result) {
				    try {
						JSONArray array=result.getJSONArray("info");
						for(int i=0;i<array.length();i++){
							// Each "info" entry needs both "uid" and "nickname"; a missing key
							// throws JSONException, and then no adapter is set and the unread
							// count stays as it was.
							editor.putString(array.getJSONObject(i).getString("uid"), array.getJSONObject(i).getString("nickname"));
						}
						// apply updates the in-memory preferences at once, so the getString reads
						// just below already see the new nicknames.
						editor.apply();
						List<InviteMessage> messages=new ArrayList<InviteMessage>();
						InviteMessage message;
						for(int i=0;i<msgs.size();i++){
							message=msgs.get(i);
							// A sender the server did not return still gets an empty nick here.
							message.setNick(sp.getString(message.getFrom(), ""));
							messages.add(message);
						}
						NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(NewFriendsMsgActivity.this, 1, messages);
						listView.setAdapter(adapter);
						// Clears the new-friends badge only after the list is shown, so a failed
						// parse leaves the count untouched.
						AppContext.getInstance().getContactList().get(Constant.NEW_FRIENDS_USERNAME).setUnreadMsgCount(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
			}).post("User/getUsers", params);
		}else{
			// Every sender is cached, so the list is built at once without any request.
			List<InviteMessage> messages=new ArrayList<InviteMessage>();
			InviteMessage message;
			for(int i=0;i<msgs.size();i++){
				message=msgs.get(i);
				message.setNick(sp.getString(message.getFrom(),""));
				messages.add(message);
			}
			NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, messages);
			listView.setAdapter(adapter);
			AppContext.getInstance().getContactList().get(Constant.NEW_FRIENDS_USERNAME).setUnreadMsgCount(0);	
		}
		
		
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
