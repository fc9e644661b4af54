/*
 * Shows the newest job postings. onCreate sets up an empty list, wires row taps to
 * HireDetailActivity, and posts for page 1 of Hiring/index. When the reply arrives, its "info"
 * array replaces the adapter's data.
 */
package com.talnelin.ytb.popupWindows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.FindDriverAdapter;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新招聘：Hiring/index 的第一页，点击进入招聘详情
 */
public class NewestActivity extends Activity {

	private FindDriverAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newest_activity);
		ListView lv = (ListView) findViewById(R.id.newest_list);
		// The list starts empty and is filled only when the request answers, so the screen shows
		// no rows until then.
		adapter = new FindDriverAdapter(this, new JSONArray());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewestActivity.this, HireDetailActivity.class);
				// The extra under "id" is whatever the adapter returns for the tapped row.
				intent.putExtra("id", adapter.getItem(position));
				startActivity(intent);
			}
		});
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// A reply with no "info" array throws here; the error is printed and the list
					// keeps its old rows.
					adapter.setData(result.getJSONArray("info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		RequestParams params = new RequestParams();
		// Only the first page is requested; this activity never loads more pages.
		params.addBodyParameter("page", "1");
		apiBase.isQuiet = true;
		apiBase.post("Hiring/index", params);
	}

	public void back(View view) {
		finish();
	}
}
