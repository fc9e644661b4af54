/*
 * Logs a user in with username and password. ViewUtils injects the annotated fields and binds the
 * @OnClick methods. submitClick checks both fields and posts "User/Login". On success it stores
 * the returned "info" object as user data, connects the chat service and finishes. Errors from the
 * form checks and from the server appear in the same hint bar. The register button opens
 * RegisterActivity and forget-password opens ForgetPasswordActivity for a result.
 */
package com.talnelin.ytb.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.ChatUtil;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	
	@ViewInject(R.id.username_edit)
	public EditText username_edit;
	
	@ViewInject(R.id.password_edit)
	public EditText password_edit;
	
	private TextView forgetPassword;
	
	private LinearLayout ll_hint;
	private TextView tv_hint;
	/**
	 * Passed to RegisterActivity as the "action" extra; nothing here changes it from 0.
	 */
	private int action=0;
	
	/**
	 * A static reference to the last created instance, set in onCreate.
	 */
	static LoginActivity loginActivity;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_login);
		// Must follow setContentView, because injection looks up the annotated views in the layout
		// just set.
		ViewUtils.inject(this);
		loginActivity=this;
		forgetPassword=(TextView) findViewById(R.id.forgetPassword);
		// setFlags replaces all paint flags with the underline flag alone.
		forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		ll_hint=(LinearLayout) findViewById(R.id.ll_hint);
		tv_hint=(TextView) findViewById(R.id.tv_hint);
		
	}
	
	@OnClick(R.id.rightButton)
	public void rightButtonClick(View v){
		Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
		intent.putExtra("action",action );
		startActivity(intent);
	}
	
	@OnClick(R.id.submit)
	public void submitClick(View v){
		String username=username_edit.getText().toString();
		String password=password_edit.getText().toString();
		// Empty username is checked before password, so only one message appears at a time. The
		// hint bar is never hidden again once shown.
		if(username.equals("")){
			ll_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("用户名不能为空");
		}else if(password.equals("")){
			ll_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("密码不能为空");
		}else{
			ApiBase api=new ApiBase(this,new OnApiListener() {
				
				@Override
				public void onSuccess(JSONObject result) {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					try {
						// User data is stored before the chat connection is made. If "info" is
						// missing, the JSONException skips the chat connect and finish, and the
						// screen stays open.
						Common.setUserInfo(LoginActivity.this, result.getJSONObject("info"));
						ChatUtil util=new ChatUtil(LoginActivity.this);
						util.ConnectChatService();
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String msg) {
					super.onFailure(msg);
					ll_hint.setVisibility(View.VISIBLE);
					tv_hint.setText(msg);
				}
			});
			RequestParams params=new RequestParams();
			params.addBodyParameter("username", username);
			params.addBodyParameter("password", password);
			// Sets the message shown by ApiBase while the request is in progress.
			api.setTipMsg("登录中,请稍后...");
			api.post("User/Login", params);
		}
	}
	
	@OnClick(R.id.forgetPassword)
	public void forgetpassword(View view){
		startActivityForResult(new Intent(LoginActivity.this, ForgetPasswordActivity.class),201);
	}
	
	public void back(View v) {
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles any request code that returns an Intent, not only 201. It copies the "phone"
		// extra into the username field, so a user who reset the password can log in with that
		// number.
		if(data!=null){
			username_edit.setText(data.getStringExtra("phone"));
		}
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
