/*
 * Shows the user's applications as a paged list fetched from the "Apply/index" endpoint, with
 * pull-down reload and loading of further pages when the list is scrolled. getData resets the page
 * counter and replaces the list, while getMoreData appends the next page. Both share the models
 * list and the page counter, and each advances the counter only after a successful parse. Tapping
 * a row opens a detail screen only when both of its status fields are "1".
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.PullToRefresh.RefreshFinish;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.MyApplyAdapter;
import com.talnelin.ytb.model.MyApplyModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplyActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView pLv;
	private ListView lv;
	private List<MyApplyModel> models;
	private MyApplyAdapter adapter;
	/**
	 * Number of the next page to request. It is 1 before the first load and becomes 2 after it, so
	 * the next scroll load asks for page 2 and then moves it to 3.
	 */
	private int page = 1;
	private LinearLayout noDataView;
	private TextView lookMoreHire, goApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myapply);
		initView();
		getData(null);
	}

	private void initView() {
		pLv = (PullToRefreshListView) findViewById(R.id.pLv);
		lv = pLv.getRefreshableView();
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		models = new ArrayList<MyApplyModel>();
		adapter = new MyApplyAdapter(this, models);
		pLv.addFootView();
		lv.setAdapter(adapter);
		pLv.removeFootView();
		// Pull-up loading is turned off and scroll loading is turned on, so more pages load when
		// the list reaches the bottom rather than through a pull gesture.
		pLv.setPullLoadEnabled(false);
		pLv.setScrollLoadEnabled(true);
		pLv.setHasMoreData(true);
		pLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(new RefreshFinish() {
					@Override
					public void finish() {
						Toast.makeText(MyApplyActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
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
		noDataView = (LinearLayout) findViewById(R.id.noDataView);
		lookMoreHire = (TextView) findViewById(R.id.lookMoreHire);
		goApply = (TextView) findViewById(R.id.goApply);
		lookMoreHire.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		goApply.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lookMoreHire.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断邀请状态
				MyApplyModel model = adapter.getItem(position);
				// Only rows whose Hcstatus and Hstatus both equal "1" open HireDetailActivity,
				// which receives the model id as the "id" extra. Taps on any other row do nothing.
				if (model.getHcstatus().equals("1") && model.getHstatus().equals("1")) {
					Intent intent = new Intent(MyApplyActivity.this, HireDetailActivity.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The finish callback may be null, as it is when onCreate calls this method. It runs after the
	 * list has been updated, whether parsing succeeded or failed.
	 */
	private void getData(final RefreshFinish finish) {
		// The page is reset before the request is built, so a refresh always asks for page 1.
		page = 1;
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				System.out.println(result.toString());
				try {
					// This replaces the models reference, and setData hands the new list to the
					// adapter, so later appends in getMoreData go to this list.
					models = Parse.parseMyApplyModel(result.getJSONArray("info"));
					page++;
					adapter.setData(models);
					findViewById(R.id.noMoreData).setVisibility(View.GONE);
					showNoDataView(false);
				} catch (JSONException e) {
					e.printStackTrace();
					// Missing or malformed "info" data hides the list and shows the empty-state
					// view instead.
					showNoDataView(true);
				}
				if (finish != null) {
					finish.finish();
				}
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		api.post("Apply/index", params);
	}

	/**
	 * Callers must pass a non-null finish, because the callback is invoked without a null check.
	 */
	private void getMoreData(final RefreshFinish finish) {
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					models.addAll(Parse.parseMyApplyModel(result.getJSONArray("info")));
					page++;
					adapter.setData(models);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure leaves page unchanged and shows the no-more-data marker.
					// Only a successful first-page load hides that marker again.
					findViewById(R.id.noMoreData).setVisibility(View.VISIBLE);
				}
				finish.finish();
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		api.post("Apply/index", params);
	}

	public void back(View v) {
		finish();
	}

	private void showNoDataView(boolean isShow) {
		if (isShow) {
			noDataView.setVisibility(View.VISIBLE);
			pLv.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			pLv.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// Only lookMoreHire is registered with this listener. It returns RESULT_OK with an empty
		// intent to the caller and closes the screen.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	protected void onResume() {
		// Together with the call in onPause, this brackets the visible period of the screen for
		// the statistics library.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
