/*
 * Shows the score task list, using the same coin_task layout and endpoint as the coin task screen
 * but retitled for scores. initView binds six underlined task links and their check images. For
 * stored user type "1" it turns the publish row into a resume task with a +10 label. getData posts
 * to Credit/coinTask and swaps each link for its check image when that task's flag in "info" is
 * "1". Clicking a link opens the screen where that task is done.
 */
package com.talnelin.ytb.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.R;
import com.talnelin.ytb.user.BasicDataActivity;
import com.talnelin.ytb.user.IdentityActivity;
import com.talnelin.ytb.user.InviteActivity;
import com.talnelin.ytb.user.MyJLActivity;
import com.talnelin.ytb.user.SignInActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreTaskActivity extends Activity implements View.OnClickListener {

	/**
	 * Each tv_ link and the iv_ image of the same name share one task row, and a finished task
	 * shows the image in place of the link.
	 */
	private TextView tv_baseData, tv_renzheng, tv_publish, tv_invite, tv_photo, tv_sign;
	private ImageView iv_baseData, iv_renzheng, iv_publish, iv_invite, iv_photo, iv_sign;
	/**
	 * The shared layout's title view, which initView sets to the score task heading.
	 */
	private TextView message_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_task);
		initView();
		getData();
	}

	private void initView() {
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("积分任务");

		tv_baseData = (TextView) findViewById(R.id.tv_baseData_finish);
		tv_renzheng = (TextView) findViewById(R.id.tv_renzheng_finish);
		tv_publish = (TextView) findViewById(R.id.tv_publish_finish);
		tv_invite = (TextView) findViewById(R.id.tv_invite_finish);
		tv_photo = (TextView) findViewById(R.id.tv_photo_finish);
		tv_sign = (TextView) findViewById(R.id.tv_sign_finish);

		tv_baseData.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_renzheng.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_publish.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_invite.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_photo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_sign.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		tv_baseData.setOnClickListener(this);
		tv_renzheng.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		tv_invite.setOnClickListener(this);
		tv_photo.setOnClickListener(this);
		tv_sign.setOnClickListener(this);

		iv_baseData = (ImageView) findViewById(R.id.iv_baseData_finish);
		iv_renzheng = (ImageView) findViewById(R.id.iv_renzheng_finish);
		iv_publish = (ImageView) findViewById(R.id.iv_publish_finish);
		iv_invite = (ImageView) findViewById(R.id.iv_invite_finish);
		iv_photo = (ImageView) findViewById(R.id.iv_photo_finish);
		iv_sign = (ImageView) findViewById(R.id.iv_sign_finish);

		TextView publish_title = (TextView) findViewById(R.id.tv_public);
		TextView publish_num = (TextView) findViewById(R.id.publish_num);

		// This is the same type check used in getData and onClick, so the title, the completion
		// flag that is read and the click target all agree.
		if (Common.getUserInfo(this).getString("type", "").equals("1")) {
			publish_title.setText("完善个人简历");
			publish_num.setText("+10  ");
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * getString throws on a missing key. If one flag is absent, every check after it is skipped,
	 * while the swaps already made stay.
	 */
	public void getData() {
		new ApiBase(this, new OnApiListener() {
			public void onSuccess(JSONObject result) {
				try {
					JSONObject object = result.getJSONObject("info");
					if (object.getString("headPhoto").equals("1")) {
						tv_photo.setVisibility(View.GONE);
						iv_photo.setVisibility(View.VISIBLE);
					}
					// The resume flag only counts for type "1" users. For other users the publish
					// link stays visible whatever MyResume holds.
					if (Common.getUserInfo(ScoreTaskActivity.this).getString("type", "").equals("1")) {
						if (object.getString("MyResume").equals("1")) {
							tv_publish.setVisibility(View.GONE);
							iv_publish.setVisibility(View.VISIBLE);
						}
					}
					if (object.getString("identity").equals("1")) {
						tv_renzheng.setVisibility(View.GONE);
						iv_renzheng.setVisibility(View.VISIBLE);
					}
					if (object.getString("signin").equals("1")) {
						tv_sign.setVisibility(View.GONE);
						iv_sign.setVisibility(View.VISIBLE);
					}
					if (object.getString("profile").equals("1")) {
						tv_baseData.setVisibility(View.GONE);
						iv_baseData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).post("Credit/coinTask", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_baseData_finish:
			startActivity(new Intent(ScoreTaskActivity.this, BasicDataActivity.class));
			break;
		case R.id.tv_renzheng_finish:
			startActivity(new Intent(ScoreTaskActivity.this, IdentityActivity.class));
			break;
		// Type "1" users go to edit their resume, and other users go to the hire publishing
		// screen.
		case R.id.tv_publish_finish:
			if (Common.getUserInfo(this).getString("type", "").equals("1")) {
				startActivity(new Intent(this, MyJLActivity.class));
			} else {
				startActivity(new Intent(ScoreTaskActivity.this, PublishHireActivity.class));
			}
			break;
		// getData never changes the invite link's visibility.
		case R.id.tv_invite_finish:
			startActivity(new Intent(ScoreTaskActivity.this, InviteActivity.class));
			break;
		// The photo task uses the same basic data screen as the profile task.
		case R.id.tv_photo_finish:
			startActivity(new Intent(ScoreTaskActivity.this, BasicDataActivity.class));
			break;
		// Unlike the coin task screen, the sign-in link opens the sign-in screen instead of
		// closing this one.
		case R.id.tv_sign_finish:
			startActivity(new Intent(ScoreTaskActivity.this, SignInActivity.class));
			break;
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
