/*
 * Lets the user report an item, identified by the "mid" extra of the starting Intent. The user
 * picks a report type from Common.reportTypes in a dialog, types text and submits it to
 * Report/index. params is built in onCreate and added to by the dialog and the submit click. On
 * success a thank-you toast shows and the screen closes; on failure the server message shows and
 * the screen stays open.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.SelectAdapter;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONObject;

public class ReportAcitvity extends Activity implements View.OnClickListener {
	// 视图
	private LinearLayout type;
	private TextView tv_type;
	private EditText et;
	private Button btn;
	// 对话框
	private Dialog dialog;
	// 提交数据
	private RequestParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		params = new RequestParams();
		params.addBodyParameter("mid", getIntent().getStringExtra("mid"));
		// Type starts as 0, the same value the first list entry posts, so submitting without
		// opening the dialog sends what picking the first entry would.
		params.addBodyParameter("type", "0");
		params.addBodyParameter("style", "1");
		initView();
	}

	private void initView() {
		type = (LinearLayout) findViewById(R.id.type);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et = (EditText) findViewById(R.id.et);
		btn = (Button) findViewById(R.id.btn);
		type.setOnClickListener(this);
		btn.setOnClickListener(this);
		// The dialog reuses the pay-selection layout and fills its list from Common.reportTypes.
		dialog = new Dialog(this, R.style.AppDialog);
		dialog.setContentView(R.layout.selectpay_dialog);
		final SelectAdapter adapter = new SelectAdapter(this, Common.reportTypes);
		ListView lv = (ListView) dialog.findViewById(R.id.lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is posted as is, 0-based, unlike the 1-based conditions in
				// PublishHireActivity.
				params.addBodyParameter("type", position + "");
				tv_type.setText(adapter.getItem(position));
				dialog.dismiss();
			}
		});
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type:
			dialog.show();
			break;
		case R.id.btn:
			ApiBase apiBase = new ApiBase(this, new OnApiListener() {

				@Override
				public void onSuccess(JSONObject result) {
					Toast.makeText(ReportAcitvity.this, "举报成功，感谢您的举报！", Toast.LENGTH_SHORT).show();
					ReportAcitvity.this.finish();
				}

				@Override
				public void onFailure(String msg) {
					super.onFailure(msg);
					Toast.makeText(ReportAcitvity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
			// The text is read at submit time and not checked, so an empty report is posted as
			// well.
			params.addBodyParameter("content", et.getText().toString());
			apiBase.post("Report/index", params);
			break;
		default:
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
