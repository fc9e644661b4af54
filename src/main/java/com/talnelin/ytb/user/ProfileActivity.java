/*
 * Shows the user's saved real name, phone and region, with a title bar that offers back and edit.
 * The edit button opens ProfileEditActivity. Values are read in onResume from the
 * SharedPreferences returned by Common.getUserInfo, so changes saved while editing appear on
 * return.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.Common;

public class ProfileActivity extends Activity {

	@ViewInject(R.id.title)
	public TextView title;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.user_activity_profile);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods, so it must
		// follow setContentView and come before any use of title.
		ViewUtils.inject(this);
		title.setText("基本资料");
		((ImageView) findViewById(R.id.leftIcon))
				.setImageResource(R.drawable.arrow_left);

		((TextView) findViewById(R.id.leftTitle)).setText("返回");

		((ImageView) findViewById(R.id.rightIcon))
				.setImageResource(R.drawable.revise);
		((TextView) findViewById(R.id.rightTitle)).setText("修改");

	}
	@ViewInject(R.id.realname)
	public TextView realname;
	@ViewInject(R.id.phone)
	public TextView phone;
	@ViewInject(R.id.region)
	public TextView region;
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = Common.getUserInfo(this);
		realname.setText(sp.getString("realname", ""));
		phone.setText(sp.getString("phone", ""));
		region.setText(sp.getString("region", ""));
		
		// Paired with StatService.onPause for page tracking.
		StatService.onResume(this);
	}

	@OnClick(R.id.leftButton)
	public void leftButtonClick(View view) {
		onBackPressed();
	}

	@OnClick(R.id.rightButton)
	public void rightButtonClick(View view) {
		Intent intent = new Intent(this, ProfileEditActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
