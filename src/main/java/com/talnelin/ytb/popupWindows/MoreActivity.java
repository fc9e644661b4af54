/*
 * A settings menu screen with logout, about, password change, update check and feedback entries,
 * each dispatched by a single click handler. onCreate stores the instance in a static field and
 * sets RESULT_OK at once, so the caller gets that result however the screen closes.
 */
package com.talnelin.ytb.popupWindows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnelin.ytb.AboutUsActivity;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.FeedBackActivity;
import com.talnelin.ytb.R;
import com.talnelin.ytb.user.ChangePasswordActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.UpdateAppManager;

/**
 * APP菜单列表
 * 
 * */

@SuppressWarnings("deprecation")
public class MoreActivity extends Activity implements OnClickListener {

	/**
	 * Holds the most recently created instance; it is assigned in onCreate and never cleared here.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		activity = this;
		Button logout = (Button) findViewById(R.id.logout);
		LinearLayout about = (LinearLayout) findViewById(R.id.about);
		LinearLayout update = (LinearLayout) findViewById(R.id.update);
		LinearLayout feedback = (LinearLayout) findViewById(R.id.feedback);
		LinearLayout changepassword = (LinearLayout) findViewById(R.id.changepassword);
		logout.setOnClickListener(this);
		about.setOnClickListener(this);
		update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		changepassword.setOnClickListener(this);
		// Set up front so that closing by back and closing by logout both return RESULT_OK with an
		// empty Intent.
		setResult(RESULT_OK, new Intent());

	}

	// 返回页面
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.logout:
			// Clears login state through Common and then through the app instance, shows a toast
			// and closes the screen.
			Common.logout(this);
			AppContext.getInstance().logout(null);
			Toast.makeText(MoreActivity.this, "成功退出登录!", Toast.LENGTH_SHORT)
					.show();
			finish();
			break;
		case R.id.about:
			startActivity(new Intent(MoreActivity.this, AboutUsActivity.class));
			break;
		case R.id.changepassword:
			// Without a login only a toast shows, and no login screen is opened.
			if (Common.isLogin(this)) {
				startActivity(new Intent(this, ChangePasswordActivity.class));
			} else {
				Toast.makeText(this, "只有登录之后才能修改密码,请先登录", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.update:
			// The update check runs with this screen as its context.
			UpdateAppManager updateAppManager = new UpdateAppManager(this);
			updateAppManager.checkUpdateInfo(true);
			break;
		case R.id.feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Statistics tracking is paired with the call in onPause.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
