/*
 * Shows the sign-in ranking screen: a list whose header holds the current user's profile and
 * sign-in counts, with three tabs that switch the list between today's, consecutive and total
 * rankings. onCreate fills the header from the locally stored user profile, then getData posts one
 * request and stores the three parsed lists in fields. Until that reply arrives the lists are
 * null, so tab taps are ignored. After that, each tap hands the chosen list to the shared adapter
 * and moves the yellow underline to that tab.
 */
package com.talnelin.ytb.coin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.RankAdapter;
import com.talnelin.ytb.model.RankModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到排行榜界面
 */
public class SignRankActivtiy extends Activity implements View.OnClickListener {
	private ListView lv;
	private TextView today_sign, con_sign, total_sign;
	private LinearLayout today_rank, con_rank, total_rank;
	private RankAdapter adapter;
	/**
	 * Set only by getData's callback. Each is null before then, and an empty list when the server
	 * sends null for that ranking.
	 */
	private List<RankModel> todayModels, conModels, totalModel;

	/**
	 * Underline strips under the three tabs; onClick paints the selected one yellow and the other
	 * two white.
	 */
	private View line_today_rank, line_con_rank, line_total_rank;

	private TextView username;
	private TextView lv_name;
	private TextView lv_icon;
	private TextView tb;
	private ImageView attes;
	private CircleImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_rank);
		initView();
		getData();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv);
		// The header is inflated with no parent and added before setAdapter, which older Android
		// versions require.
		View view = LayoutInflater.from(this).inflate(R.layout.rank_head, null);
		lv.addHeaderView(view);
		adapter = new RankAdapter(this, new ArrayList<RankModel>(), true);
		lv.setAdapter(adapter);

		photo = (CircleImageView) view.findViewById(R.id.photo);
		username = (TextView) view.findViewById(R.id.username);
		lv_name = (TextView) view.findViewById(R.id.lv_name);
		lv_icon = (TextView) view.findViewById(R.id.lv_icon);
		tb = (TextView) view.findViewById(R.id.tb);
		today_sign = (TextView) view.findViewById(R.id.today_sign);
		con_sign = (TextView) view.findViewById(R.id.con_sign);
		total_sign = (TextView) view.findViewById(R.id.total_sign);
		today_rank = (LinearLayout) view.findViewById(R.id.today_rank);
		con_rank = (LinearLayout) view.findViewById(R.id.con_rank);
		total_rank = (LinearLayout) view.findViewById(R.id.total_rank);

		line_today_rank = view.findViewById(R.id.line_today_rank);
		line_con_rank = view.findViewById(R.id.line_con_rank);
		line_total_rank = view.findViewById(R.id.line_total_rank);

		attes = (ImageView) view.findViewById(R.id.renzheng_icon);

		today_rank.setOnClickListener(this);
		con_rank.setOnClickListener(this);
		total_rank.setOnClickListener(this);

		SharedPreferences userInfo = Common.getUserInfo(this);
		BitmapUtils bUtils = new BitmapUtils(this);
		bUtils.configDefaultLoadingImage(R.drawable.moren);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren);
		// RGB_565 uses 2 bytes per pixel instead of 4, halving avatar bitmap memory at the cost of
		// transparency.
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 加载用户头像
		if (!userInfo.getString("photo", "").equals("")) {
			// 避免头像更换后还从缓存中取
			bUtils.clearCache("http://app.example/"
					+ userInfo.getString("photo", ""));
			bUtils.display(photo,
					"http://app.example/" + userInfo.getString("photo", ""));
		}
		//判断是否认证
		if (userInfo.getString("attes", "").equals("1")) {
			attes.setVisibility(View.VISIBLE);
		} else {
			attes.setVisibility(View.GONE);
		}
		//用户名
		username.setText(userInfo.getString("nickname", ""));
		
		// The score is stored as a string and defaults to "0"; both the level badge and the level
		// name come from the parsed number.
		int score=Integer.parseInt(userInfo.getString("score", "0"));
		
		lv_icon.setText("V"+Common.getLVbyScore(score));
		lv_name.setText(Common.getLVNamebyScore(score));
		//金币
		tb.setText(userInfo.getString("coin", "0"));
		//连续签到次数
		con_sign.setText(userInfo.getString("signin_series", "0"));
		//签到总次数
		total_sign.setText(userInfo.getString("signin_count", "0"));
	}

	/**
	 * Posts Signin/rank with no parameters; the reply's info object carries today_count plus the
	 * arrays series, count and today. Only onSuccess is overridden here, so if it never runs the
	 * lists stay null and the tabs do nothing.
	 */
	private void getData() {
		new ApiBase(SignRankActivtiy.this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONObject object = result.getJSONObject("info");
					String str = object.getString("today_count");
					// A count of "0" is shown as placeholder text rather than the digit.
					if (str.equals("0")) {
						today_sign.setText("无");
					} else {
						today_sign.setText(str);
					}
					// getString returns the text "null" for a JSON null, which getJSONArray would
					// reject; the check substitutes an empty list so the tab still responds.
					if (!object.getString("series").equals("null"))
						conModels = Parse.parseRankModel(object
								.getJSONArray("series"));
					else
						conModels = new ArrayList<RankModel>();

					if (!object.getString("count").equals("null"))
						totalModel = Parse.parseRankModel(object
								.getJSONArray("count"));
					else
						totalModel = new ArrayList<RankModel>();
					if (!object.getString("today").equals("null"))
						todayModels = Parse.parseRankModel(object
								.getJSONArray("today"));
					else
						todayModels = new ArrayList<RankModel>();
					adapter.setData(todayModels, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).post("Signin/rank", null);
	}

	/**
	 * Has the public (View) signature that a layout onClick attribute needs.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Today's list is passed with true and the other two with false, the same flag getData
		// uses for the first display.
		switch (v.getId()) {
		case R.id.today_rank:
			if (todayModels != null) {
				adapter.setData(todayModels, true);

				line_today_rank.setBackgroundColor(getResources().getColor(
						R.color.yt_yellow));
				line_con_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
				line_total_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
			break;
		case R.id.con_rank:
			if (conModels != null) {
				adapter.setData(conModels, false);

				line_today_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
				line_con_rank.setBackgroundColor(getResources().getColor(
						R.color.yt_yellow));
				line_total_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
			break;
		case R.id.total_rank:
			if (totalModel != null) {
				line_today_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
				line_con_rank.setBackgroundColor(getResources().getColor(
						R.color.white));
				line_total_rank.setBackgroundColor(getResources().getColor(
						R.color.yt_yellow));
				adapter.setData(totalModel, false);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Reports page resume and pause to Baidu Mobile Statistics, paired with onPause below.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
