/*
 * Shows the fixed registration agreement in the shared text page layout; it makes no network call
 * and keeps no state.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnelin.ytb.R;

/**
 * 易兔帮注册协议
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's title and text views are then filled with the constants below.
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.page_title)).setText("注册协议");
		((TextView) findViewById(R.id.page_text)).setText("易兔帮用户注册协议\n\n"
				+ "一、用户注册时应提供真实的手机号码，并妥善保管自己的账号和密码。\n\n"
				+ "二、用户发布的招聘、简历、设备等信息应真实有效，不得发布虚假信息，不得散播谣言、谩骂他人或从事传销等违法活动。\n\n"
				+ "三、用户之间的招聘、求职和合作由双方自行协商，请注意核实对方身份，谨防上当受骗。\n\n"
				+ "四、对违反本协议的用户，易兔帮有权删除其发布的信息，情节严重的将停止其账号的使用。\n\n"
				+ "五、易兔帮尊重用户的隐私，不会向第三方公开用户的个人资料，法律法规另有规定的除外。\n\n"
				+ "六、点击“注册”即表示您已阅读并同意本协议。");
	}

	/**
	 * Closes the page; it takes a View so a layout can name it as a click handler.
	 */
	public void back(View view) {
		finish();
	}
}
