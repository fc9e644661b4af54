/*
 * Lists the users the server suggests for the current user's stored city and province, leaving out
 * existing contacts and the user themself, and sends friend requests picked from that list.
 * onCreate binds the ListView and then getData posts to User/index; the reply fills an
 * InterFriendAdapter. A result returned through onActivityResult becomes a contact request via the
 * static sendRequest.
 */
package com.talnelin.ytb.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.InterFriendAdapter;
import com.talnelin.ytb.model.InterFriendModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脉积累 - 可能感兴趣的人
 * 
 */
public class MayInterestActivity extends Activity {

	private ListView lv;
	private InterFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.may_interest);
		InitView();
		getData();
	}

	private void InitView() {
		lv = (ListView) findViewById(R.id.lv);
	}

	private void getData() {

		ApiBase apiBase = new ApiBase(MayInterestActivity.this,
				new OnApiListener() {
					@Override
					public void onSuccess(JSONObject api_info) {

						try {
							List<InterFriendModel> friendModels = Parse
									.parseInterFriendModel(api_info
											.getJSONArray("info"));

							// Matches are removed in place, and i-- makes the next pass recheck
							// the slot the following item shifted into. Example: with [A, B] both
							// already contacts, A is removed at i=0 and i becomes -1. B, now at
							// index 0, is then removed as well.
							for (int i = 0; i < friendModels.size(); i++) {
								// The filter relies on AppContext's contact list, which ChatUtil
								// fills after chat login.
								if (AppContext.getInstance().getContactList()
										.containsKey(friendModels.get(i).getUid())
										|| friendModels
												.get(i)
												.getUid()
												.equals(Common.getUserInfo(
														MayInterestActivity.this)
														.getString("uid", ""))) {
									friendModels.remove(i);
									i--;
								}
							}

							adapter = new InterFriendAdapter(
									MayInterestActivity.this, friendModels);

							lv.setAdapter(adapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		RequestParams params = new RequestParams();

		// Empty strings are sent when city or province are not stored.
		params.addBodyParameter("city", Common.getUserInfo(
				MayInterestActivity.this).getString("city", ""));

		params.addBodyParameter("province", Common.getUserInfo(
				MayInterestActivity.this).getString("province", ""));

		apiBase.post("User/index", params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Results without an Intent are ignored. Any result that has data sends a request,
		// whatever its request or result code.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
			sendRequest(this, data);
		}
	}

	/** Sends the friend request that AddFriend_dialog returned; NearFriendActivity sends its own through it too. */
	static void sendRequest(final Activity activity, final Intent data) {
		// The dialog stays up until the background call ends; both outcomes dismiss it on the UI
		// thread before showing a toast.
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					// addContact runs on the worker thread with the Intent's uid and message
					// extras; any exception's message is shown in the failure toast.
					EMContactManager.getInstance().addContact(data.getStringExtra("uid"), data.getStringExtra("message"));
					activity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(activity.getApplicationContext(), "发送请求成功,等待对方验证",
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(activity.getApplicationContext(),
									"请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/** 返回 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		// Baidu statistics are told of each resume and pause of this screen.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
