/*
 * Shows the coin rules as a fixed title and text in the shared text_page layout; back closes the
 * screen.
 */
package com.talnelin.ytb.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnelin.ytb.R;

/**
 * 兔币规则
 */
public class CoinRuleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.page_title)).setText("兔币规则");
		((TextView) findViewById(R.id.page_text)).setText("如何获得兔币\n\n"
				+ "1. 每日签到：每天可签到一次并领取兔币，连续签到领取的兔币更多，断签后重新计算。\n\n"
				+ "2. 完成任务：完善基本资料、实名认证、发布招聘或完善个人简历、邀请好友、上传头像，均可获得兔币，每项任务只奖励一次。\n\n"
				+ "兔币收支可在“兔币明细”中查看。");
	}

	public void back(View view) {
		finish();
	}
}
