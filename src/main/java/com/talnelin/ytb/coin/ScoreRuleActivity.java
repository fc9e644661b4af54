/*
 * Builds the level table as text from Common.lvName and Common.getNextLVScore, then shows it in
 * the shared text_page layout. Each level shows the span of points it covers.
 */
package com.talnelin.ytb.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.util.Common;

/**
 * 积分规则：各等级的名称与所需积分
 */
public class ScoreRuleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.page_title)).setText("积分规则");
		StringBuilder text = new StringBuilder("完成积分任务可以获得积分，积分达到要求即可升级。\n\n");
		// A level starts where the one below it ends: the sum of getNextLVScore of the levels below.
		int start = 0;
		// Levels are numbered from 1, so level lv uses name index lv - 1.
		for (int lv = 1; lv <= Common.lvName.length; lv++) {
			text.append("V").append(lv).append(" ").append(Common.lvName[lv - 1]).append("：");
			// A positive value prints a closed range, and zero or less prints an open-ended top
			// level. Example: values 100 and 200 give "0-100" for V1, "100-300" for V2, and V3
			// starts at 300.
			if (Common.getNextLVScore(lv) > 0) {
				text.append(start).append("-").append(start + Common.getNextLVScore(lv)).append("积分\n");
			} else {
				text.append(start).append("积分以上\n");
			}
			start += Common.getNextLVScore(lv);
		}
		((TextView) findViewById(R.id.page_text)).setText(text);
	}

	public void back(View view) {
		finish();
	}
}
