/*
 * Shows a fixed about page: onCreate fills the shared text_page layout's title and body with
 * constant text, and back closes the activity.
 */
package com.talnelin.ytb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_page);
		((TextView) findViewById(R.id.page_title)).setText("关于我们");
		((TextView) findViewById(R.id.page_text)).setText("易兔帮\n\n"
				+ "易兔帮为工程机械行业服务：机主发布招聘、寻找机手，机手浏览招聘、填写简历、申请工作，"
				+ "大家还可以在机友圈里添加好友、聊天交流。\n\n"
				+ "签到和完成任务可以获得兔币和积分，积分越高等级越高。\n\n"
				+ "如有意见或建议，欢迎通过“意见反馈”告诉我们。");
	}

	/**
	 * Called from the layout's onClick, which needs a public method with one View parameter; the
	 * view itself is unused.
	 */
	public void back(View view) {
		finish();
	}
}
