/*
 * Shows the applications to one hiring post in two tabs, and both tabs are filled from
 * MyHiring/getApply using the same intent "id". The plain request fills rModels for the delivery
 * tab, and the request with type "2" fills sModels for the system-recommended tab. Both requests
 * are sent together in onCreate, and their replies can arrive in either order, so each callback
 * only stores its list. The tab handlers in onClick later swap the chosen list into the one shared
 * adapter and toggle the empty view.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.ResumeAdapter;
import com.talnelin.ytb.model.ResumeModel;
import com.talnelin.ytb.popupWindows.FindJLActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyResumeActivity extends Activity implements View.OnClickListener {
	
	private TextView noData_tv,resume,system,title;
	private LinearLayout noDataView;
	private ListView lv;
	/**
	 * Both lists are replaced wholesale by the parsed replies. The adapter is therefore built on
	 * the first, empty rModels, and it only sees later lists through setData.
	 */
	public List<ResumeModel> rModels;
	public List<ResumeModel> sModels;
	private ResumeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_resume);
		
		noData_tv=(TextView) findViewById(R.id.noData_tv);
		resume=(TextView) findViewById(R.id.resume);
		system=(TextView) findViewById(R.id.system);
		title=(TextView) findViewById(R.id.message_title);
		noDataView=(LinearLayout) findViewById(R.id.noDataView);
		lv=(ListView) findViewById(R.id.lv);
		
		resume.setOnClickListener(this);
		system.setOnClickListener(this);
		
		rModels=new ArrayList<ResumeModel>();
		sModels=new ArrayList<ResumeModel>();
		
		adapter=new ResumeAdapter(this, rModels);
		lv.setAdapter(adapter);
		
		noData_tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); 
		// The underlined empty-state text opens FindJLActivity.
		noData_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ApplyResumeActivity.this,
						FindJLActivity.class));
			}
		});
		
		getData();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResumeModel m = adapter.getItem(position);
				// A tap on a row whose mstatus or status is anything but "1" is ignored. Otherwise
				// the detail screen receives the row's id as "id".
				if (m.getMstatus().equals("1")
						&& m.getStatus().equals("1")) {
					startActivity(new Intent(ApplyResumeActivity.this,
							JLdetailActivity.class).putExtra("id", adapter
							.getItem(position).getId()));
				}
			}
		});
	}


	private void getData() {
		ApiBase api=new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject obj) {
				// Once the system tab has been picked, the list is only kept for the delivery tab.
				boolean shown = !title.getText().toString().equals("系统推荐");
				try {
					// A reply without an "info" array ends in the catch and leaves rModels
					// unchanged.
					rModels = Parse.parseResumeModel((obj.getJSONArray("info")));
					if (shown) {
						adapter.setData(rModels, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (shown) {
						showNoData(true);
					}
				}
			}
		});
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		api.post("MyHiring/getApply",params);
		
		ApiBase api1=new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					// The list is only stored here and is shown when the system tab is tapped. A
					// failed parse leaves sModels empty, so that tab then shows the empty view.
					sModels = Parse.parseResumeModel((obj.getJSONArray("info")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		RequestParams params1=new RequestParams();
		params1.addBodyParameter("id", getIntent().getStringExtra("id"));
		params1.addBodyParameter("type", "2");
		api1.post("MyHiring/getApply",params1);
	}


	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onResume() {
		// Baidu Mobile Stats is told of each resume and pause so it can time the visit to this
		// screen.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resume:
			title.setText("投递列表");
			resume.setTextColor(getResources().getColor(R.color.yt_yellow));
			system.setTextColor(getResources().getColor(R.color.font_black));
			// An empty list, for example before the first reply has come back, shows the empty
			// view instead of the list.
			if(rModels.size()!=0){
				adapter.setData(rModels, false);
				showNoData(false);
			}else{
				showNoData(true);
			}
			break;

		case R.id.system:
			title.setText("系统推荐");
			resume.setTextColor(getResources().getColor(R.color.font_black));
			system.setTextColor(getResources().getColor(R.color.yt_yellow));
			if(sModels.size()!=0){
				adapter.setData(sModels, true);
				showNoData(false);
			}else{
				showNoData(true);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * After each call, exactly one of the empty view and the list is visible.
	 */
	private void showNoData(boolean show){
		if(show){
			noDataView.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}else{
			noDataView.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
	}
}
