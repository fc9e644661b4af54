/*
 * Lets a signed-in user change their password: the finish button checks the three fields locally,
 * then posts them through ApiBase to Member/changePassword. A server failure shows its message in
 * the inline hint row, while success logs the user out and opens the login screen.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.popupWindows.MoreActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {

	private EditText oldPassword;
	private EditText newPassword;
	private EditText reNewPassword;
	private TextView tv_hint;
	private LinearLayout ll_hint;
	private Button btn_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);

		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.password_edit);
		reNewPassword = (EditText) findViewById(R.id.password_edit2);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
		btn_finish = (Button) findViewById(R.id.finish);
		btn_finish.setOnClickListener(this);
	}

	public void back(View v){
		finish();
	}
	
	/**
	 * Only the finish button is wired to this listener, so every click is a submit. Any empty
	 * field shows the empty-password hint; otherwise a mismatch between the new and repeated
	 * password shows the mismatch hint, and only when both checks pass is a request sent.
	 */
	@Override
	public void onClick(View v) {

		if (!oldPassword.getText().toString().equals("")
				&& !newPassword.getText().toString().equals("")
				&& !reNewPassword.getText().toString().equals("")) {

			if (!newPassword.getText().toString()
					.equals(reNewPassword.getText().toString())) {
				showHint("两次输入的密码不一致！");
			} else {
				ApiBase apiBase = new ApiBase(this, new OnApiListener() {
					@Override
					public void onSuccess(JSONObject result) {

						// The session is dropped through both Common and the AppContext singleton
						// before LoginActivity starts, then this screen and the activity held in
						// MoreActivity's static field are both finished.
						Toast.makeText(ChangePasswordActivity.this, "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();

						Common.logout(ChangePasswordActivity.this);	
						AppContext.getInstance().logout(null);
						startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
						finish();
						MoreActivity.activity.finish();
					
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						showHint(msg);
					}
				});

				// The confirmation is sent as well as the new password, all as form body fields.
				RequestParams params = new RequestParams();
				params.addBodyParameter("password", oldPassword.getText().toString());
				params.addBodyParameter("new_password", newPassword.getText().toString());
				params.addBodyParameter("confirm_password", reNewPassword.getText().toString());
				apiBase.post("Member/changePassword", params);

			}
		} else {
			showHint("密码不能为空！");
		}
	}

	/**
	 * Nothing in this class hides the hint row again, so it keeps showing the last message until
	 * the next one replaces it.
	 */
	private void showHint(String hint) {
		ll_hint.setVisibility(View.VISIBLE);
		tv_hint.setText(hint);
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
