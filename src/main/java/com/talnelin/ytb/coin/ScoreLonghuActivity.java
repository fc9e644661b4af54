/*
 * Shows the score rankings in two tabs, today and all time. getData posts to Credit/getRanks,
 * keeps both ranking objects from "info" in today and total, and shows today's first. setData
 * fills the header's shortfall and own-rank texts and hands the parsed list to the shared adapter.
 * Switching tabs therefore only swaps the data.
 */
package com.talnelin.ytb.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.ScoreRankAdapter;
import com.talnelin.ytb.model.ScoreRankModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreLonghuActivity extends Activity implements View.OnClickListener {
	private TextView myRank;

	private ListView lv;
	private ScoreRankAdapter adapter;
	private TextView need;
	private LinearLayout todayRank;
	private LinearLayout totalRank;
	private View line_today;
	private View line_total;
	/**
	 * Null until the response is parsed, and onClick skips a tab while its object is null.
	 */
	private JSONObject today;
	private JSONObject total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_longhu);
		initView();
		getData();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		// The header holds my rank, the shortfall and the two tab buttons, so they scroll with the
		// list. It is added before setAdapter, which older Android versions require.
		View view = LayoutInflater.from(this).inflate(R.layout.score_rank_head, null);
		lv.addHeaderView(view);
		// Starts empty so the list can show the header before the response arrives.
		adapter = new ScoreRankAdapter(this, new ArrayList<ScoreRankModel>());
		lv.setAdapter(adapter);
		myRank = (TextView) view.findViewById(R.id.myRank);
		need = (TextView) view.findViewById(R.id.need);
		todayRank = (LinearLayout) view.findViewById(R.id.today_rank);
		totalRank = (LinearLayout) view.findViewById(R.id.total_rank);
		line_today = view.findViewById(R.id.line_today_rank);
		line_total = view.findViewById(R.id.line_total_rank);
		todayRank.setOnClickListener(this);
		totalRank.setOnClickListener(this);
	}

	private void getData() {
		new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					today = result.getJSONObject("info").getJSONObject("today_rank");
					// If all_rank is missing, today is already set but this line throws before
					// setData runs. Nothing is shown until the today tab is tapped.
					total = result.getJSONObject("info").getJSONObject("all_rank");
					setData(today);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).post("Credit/getRanks", null);
	}

	public void back(View view) {
		finish();

	}

	@Override
	public void onClick(View v) {
		// The selected tab's underline turns yellow and the other turns white. A tab whose ranking
		// has not arrived does nothing.
		switch (v.getId()) {
		case R.id.today_rank:
			if (today == null)
				break;
			setData(today);
			line_today.setBackgroundColor(getResources().getColor(R.color.yt_yellow));
			line_total.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.total_rank:
			if (total == null)
				break;
			setData(total);
			line_today.setBackgroundColor(getResources().getColor(R.color.white));
			line_total.setBackgroundColor(getResources().getColor(R.color.yt_yellow));
			break;
		}
	}

	/**
	 * need is set before my_rank and the list. A missing key stops the method at that point, so
	 * the later parts keep the previous tab's values.
	 */
	private void setData(JSONObject object) {
		try {
			need.setText(object.getString("poor"));
			myRank.setText(object.getString("my_rank"));
			List<ScoreRankModel> models = Parse.parseScoreRankModel(object.getJSONArray("list"));
			adapter.setData(models);
		} catch (JSONException e) {
			e.printStackTrace();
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
