/*
 * Shows the user's own hiring posts from MyHiring/index one page at a time. onCreate sets up the
 * list and loads the first page. Pulling down calls getData, which reloads from page 1 and
 * replaces the rows. Reaching the end calls getMoreData, which appends the next page. Both share
 * the page counter and the models list that the adapter shows. The button opens
 * PublishHireActivity, and a returned result reloads the list.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.PullToRefresh.RefreshFinish;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.MyHireAdapter;
import com.talnelin.ytb.model.HiredModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的招聘
 *
 */
public class MyHireActivity extends Activity implements View.OnClickListener {
	// 列表
	private PullToRefreshListView pLv;
	private ListView lv;
	// 数据
	private MyHireAdapter adapter;
	/**
	 * The list the adapter shows; getData swaps in a freshly parsed list and getMoreData appends
	 * to whichever list is current.
	 */
	private List<HiredModel> models;
	// 数据页
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhire);
		// 初始化listview
		pLv = (PullToRefreshListView) findViewById(R.id.pLv);
		lv = pLv.getRefreshableView();
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		pLv.addFootView();
		models = new ArrayList<HiredModel>();
		adapter = new MyHireAdapter(this, models);
		lv.setAdapter(adapter);
		pLv.removeFootView();
		pLv.setPullLoadEnabled(false);
		pLv.setScrollLoadEnabled(true);
		pLv.setHasMoreData(true);
		pLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(new RefreshFinish() {

					@Override
					public void finish() {
						Toast.makeText(MyHireActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
						pLv.onPullDownRefreshComplete();
						pLv.onPullUpRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMoreData(new RefreshFinish() {

					@Override
					public void finish() {
						pLv.onPullDownRefreshComplete();
						pLv.onPullUpRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				});
			}
		});

		findViewById(R.id.btn).setOnClickListener(this);
		// The first load passes null, so no toast is shown and the null check in getData's
		// callback skips the finish step.
		getData(null);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Reloads from the first page: page is reset before the post below, so the request always asks
	 * for page 1. The success handler then stamps the refresh label, replaces the rows and
	 * advances page. It calls finish only when one was given.
	 */
	public void getData(final RefreshFinish finish) {
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				pLv.setLastUpdatedLabel(Common.getTime("HH:mm"));
				try {
					// Assigning a new list here means later getMoreData calls append to this fresh
					// first page, not to the rows shown before.
					models = Parse.parseHired(result.getJSONArray("info"));
					// page was set to 1 before the post, so it becomes 2 and the next getMoreData
					// asks for page 2.
					page++;
					adapter.setData(models);
				} catch (JSONException e) {
					e.printStackTrace();
					// No info array: there are no hirings now, so no earlier row stays shown.
					models.clear();
					adapter.setData(models);
				}
				if (finish != null) {
					finish.finish();
				}
			}
		});
		// 刷新时从第一页重新加载
		page = 1;
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + page);
		apiBase.post("MyHiring/index", params);
	}

	/**
	 * Posts the current page, which a successful getData or getMoreData has already advanced. On
	 * success the rows are appended and page goes up by one, e.g. 2 to 3. A response without an
	 * info array leaves page unchanged, so the next scroll asks for the same page again. finish is
	 * called without a null check, so callers must pass one.
	 */
	public void getMoreData(final RefreshFinish finish) {
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					models.addAll(Parse.parseHired(result.getJSONArray("info")));
					page++;
					adapter.setData(models);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyHireActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
				}
				finish.finish();
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + page);
		apiBase.post("MyHiring/index", params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PublishHireActivity returns a non-null Intent only after a successful save, and leaving
		// it with back gives null data, so the list reloads only after a publish or edit.
		// requestCode is not checked.
		if (data != null) {
			getData(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the view with id btn has this listener, so every click opens an empty publish form.
		startActivityForResult(new Intent(this, PublishHireActivity.class), 101);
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
