/*
 * Shows the coin history list. On creation it posts to Credit/coinlist, parses the "info" array
 * into CoinDetailModel items and binds them to the ListView through CoinDetailAdapter. StatService
 * is told of each resume and pause.
 */
package com.talnelin.ytb.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.CoinDetailAdapter;
import com.talnelin.ytb.model.CoinDetailModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_detail);
		getData();
	}

	private void getData() {
		new ApiBase(this, new OnApiListener() {
			public void onSuccess(JSONObject result) {
				try {
					// A missing or non-array "info" throws JSONException, which is only printed,
					// so the list is left without an adapter.
					List<CoinDetailModel> models = Parse.parseCoinDetailModel(result.getJSONArray("info"));
					ListView lv = (ListView) findViewById(R.id.lv);
					CoinDetailAdapter adapter = new CoinDetailAdapter(CoinDetailActivity.this, models);
					lv.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).post("Credit/coinlist", null);
	}

	/**
	 * Takes a View so it fits a click handler signature, and only finishes the activity.
	 */
	public void back(View v) {
		finish();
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
