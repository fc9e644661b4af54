/*
 * Shows the user's level page from locally stored user info, with no network call. getDate reads
 * the nickname, coin and score from Common.getUserInfo and derives the level from the score with
 * Common helpers. It then fills the level labels, the avatar, the certification icon and the
 * progress bar. Three rows open the ranking, rule and score task screens.
 */
package com.talnelin.ytb.coin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.view.CircleImageView;

public class MyScoreActivity extends Activity implements View.OnClickListener {

	private TextView username, lv_name;
	private TextView tb, lv_icon;
	private TextView now_lv, now_lvname;
	private TextView had, needed;
	private ProgressBar total/* 进度 */;
	private LinearLayout longhu;
	private LinearLayout rule;
	private LinearLayout task;
	private CircleImageView photo;
	private BitmapUtils bUtils;
	private ImageView renzheng_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myscore);
		// The default avatar serves as both the loading placeholder and the failure image. RGB_565
		// uses two bytes per pixel, half of what ARGB_8888 needs.
		bUtils = new BitmapUtils(this);
		bUtils.configDefaultLoadingImage(R.drawable.moren);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		initView();
		// initView must run first, because getDate writes into the views it binds.
		getDate();
	}

	private void initView() {
		photo = (CircleImageView) findViewById(R.id.photo);
		username = (TextView) findViewById(R.id.username);
		lv_name = (TextView) findViewById(R.id.lv_name);
		lv_icon = (TextView) findViewById(R.id.lv_icon);
		tb = (TextView) findViewById(R.id.tb);
		now_lv = (TextView) findViewById(R.id.now_lv); // 现等级V5
		next_lv = (TextView) findViewById(R.id.next_lv);// 下一级
		now_lvname = (TextView) findViewById(R.id.now_lvname);// 现等级称谓 普通会员
		next_lvname = (TextView) findViewById(R.id.next_lvname);// 下一级称谓
		had = (TextView) findViewById(R.id.had);// 现有分值
		needed = (TextView) findViewById(R.id.needed);// 升级差多少分
		total = (ProgressBar) findViewById(R.id.total);
		longhu = (LinearLayout) findViewById(R.id.longhu);
		rule = (LinearLayout) findViewById(R.id.rule);
		task = (LinearLayout) findViewById(R.id.task);
		renzheng_icon = (ImageView) findViewById(R.id.renzheng_icon);

		longhu.setOnClickListener(this);
		rule.setOnClickListener(this);
		task.setOnClickListener(this);

	}

	public void back(View v) {
		finish();
	}

	/**
	 * Bound in initView along with the other level labels.
	 */
	private TextView next_lv;
	private TextView next_lvname;

	private void getDate() {
		SharedPreferences sp = Common.getUserInfo(this);
		username.setText(sp.getString("nickname", ""));
		tb.setText(sp.getString("coin", ""));
		String Strscore = sp.getString("score", "");
		// With no stored score the method stops here, so the avatar, certification icon, level
		// labels and progress bar are left unset. A non-numeric score would make parseInt throw
		// instead.
		if (Strscore.equals(""))
			return;
		int score = Integer.parseInt(Strscore);
		int lv = Common.getLVbyScore(score);
		// This index only holds when the level is at least 1 and at most lvName.length.
		String lvName = Common.lvName[lv - 1]; // 取数组中的称谓，下标为等级-1
		lv_icon.setText("V" + lv);
		lv_name.setText(lvName);

		String photoURL = "http://app.example/" + Common.getUserInfo(this).getString("photo", "");
		bUtils.display(photo, photoURL);
		if (sp.getString("attes", "").equals("1")) {
			renzheng_icon.setVisibility(View.VISIBLE);
		}

		// For example, if getNextLVScore gives 500 and getNextLVNeedScore gives 120, the bar shows
		// 380 out of 500.
		total.setMax(Common.getNextLVScore(lv));
		// 当前积分进度=当前等级总数-升级需要的分值
		total.setProgress(Common.getNextLVScore(lv) - Common.getNextLVNeedScore(score));
		now_lv.setText("V" + lv);
		now_lvname.setText(lvName);
		// At the top level there is no next name, so the next labels repeat the current level.
		// With six names and lv 6, they show V6 and lvName[5].
		if (lv < Common.lvName.length) {
			next_lvname.setText(Common.lvName[lv]);
			next_lv.setText("V" + (lv + 1));
		} else {
			next_lvname.setText(Common.lvName[lv - 1]);
			next_lv.setText("V" + lv);
		}
		had.setText(score + "积分");
		// needed shows the same shortfall that was subtracted when setting the progress bar.
		needed.setText(Common.getNextLVNeedScore(score) + "积分");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.longhu:
			startActivity(new Intent(MyScoreActivity.this, ScoreLonghuActivity.class));
			break;
		case R.id.rule:
			startActivity(new Intent(MyScoreActivity.this, ScoreRuleActivity.class));
			break;
		case R.id.task:
			startActivity(new Intent(MyScoreActivity.this, ScoreTaskActivity.class));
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
