/*
 * Collects the note for a friend request. Send returns RESULT_OK with the typed message and the
 * uid the screen was started with. Cancel just finishes, which leaves the result as
 * RESULT_CANCELED with no data.
 */
package com.talnelin.ytb.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talnelin.ytb.R;

/**
 * 填写好友请求的验证信息；发送时返回 message 和传入的 uid，取消时不返回数据
 */
public class AddFriend_dialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_dialog);
		final EditText message = (EditText) findViewById(R.id.add_friend_message);
		findViewById(R.id.add_friend_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("message", message.getText().toString());
				// Copies the incoming uid extra into the result; it is null if the starter gave
				// none.
				intent.putExtra("uid", getIntent().getStringExtra("uid"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.add_friend_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
