/*
 * Lists the driver's collected hiring posts with pull-down reload and scroll-to-load paging, and
 * lets the user act on the checked rows. getData and getMoreData both post to Collect/myHiring and
 * share the page counter and the models list, which the adapter displays. The delete icon asks for
 * confirmation in a reused dialog and then posts the checked collect ids to Collect/delete,
 * reloading the first page afterwards. The button posts the checked hire ids to Apply/apply, and
 * the underlined text asks the adapter to select every row. An empty or unreadable first page
 * swaps the list for a no-data view.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.talnelin.ytb.adapter.DMyCollectAdapter;
import com.talnelin.ytb.model.DirverCollectModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.view.DeleteMessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverMyCollectActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView pLv;
	private DMyCollectAdapter adapter;
	private ListView lv;
	private List<DirverCollectModel> models;
	/**
	 * The next page to request. getData resets it to 1 and each successful load adds one, so after
	 * the first load it is 2, the next scroll load asks for page 2 and leaves it at 3.
	 */
	private int page = 1;
	private Button btn;
	private ImageView delete;
	private TextView allSelect;

	/**
	 * Built once in initView and reused for every delete confirmation; its OK listener is replaced
	 * on each delete click.
	 */
	DeleteMessageDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_mycollect);
		initView();

		getData(null);
	}

	private void initView() {

		pLv = (PullToRefreshListView) findViewById(R.id.pLv);
		lv = pLv.getRefreshableView();
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		models = new ArrayList<DirverCollectModel>();
		adapter = new DMyCollectAdapter(this, models);

		pLv.addFootView();
		lv.setAdapter(adapter);
		pLv.removeFootView();

		pLv.setPullLoadEnabled(false);
		pLv.setScrollLoadEnabled(true);
		pLv.setHasMoreData(true);

		// Pull-down reloads from page 1 and toasts on completion; pull-up appends the next page.
		// Both callbacks end both refresh states and redraw the adapter, whichever gesture started
		// the load.
		pLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(new RefreshFinish() {
					@Override
					public void finish() {
						Toast.makeText(DriverMyCollectActivity.this, "刷新完成",
								Toast.LENGTH_SHORT).show();
						pLv.onPullDownRefreshComplete();
						pLv.onPullUpRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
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

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				DirverCollectModel model = adapter.getItem(position);

				// A row opens the hire detail only when both status strings are "1"; for any other
				// status the tap does nothing.
				if (model.getHcstatus().equals("1")
						&& model.getHstatus().equals("1")) {

					Intent intent = new Intent(DriverMyCollectActivity.this,
							HireDetailActivity.class);
					intent.putExtra("id", model.getHid());
					startActivity(intent);

				}
			}
		});

		btn = (Button) findViewById(R.id.btn);
		delete = (ImageView) findViewById(R.id.delete);
		allSelect = (TextView) findViewById(R.id.allSelect);
		allSelect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		btn.setOnClickListener(this);
		delete.setOnClickListener(this);
		allSelect.setOnClickListener(this);

		dialog = DeleteMessageDialog.CreatDialog(this);
	}

	private void getData(final RefreshFinish finish) {

		// Reset before the params are built, so the request always asks for page 1.
		page = 1;
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {

				try {
					// The first page replaces models with a new list, which later getMoreData
					// calls append to. If the response has no "info" array, getJSONArray throws
					// and the no-data view is shown instead.
					models = Parse.parseDirverCollectModel(result
							.getJSONArray("info"));
					page++;
					
					adapter.setData(models);
					showNoDataView(false);
				} catch (JSONException e) {
					e.printStackTrace();
					showNoDataView(true);
				}

				// Runs after both success and parse failure, so a reload always drops the current
				// selection.
				adapter.ClearSelect();
				
				if (finish != null)
					finish.finish();
			}
		});

		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		api.post("Collect/myHiring", params);
	}

	private void getMoreData(final RefreshFinish finish) {

		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {

					// The page counter only advances when parsing succeeds. A response without an
					// "info" array toasts that there is no more data and leaves the list and the
					// page unchanged.
					models.addAll(Parse.parseDirverCollectModel(result
							.getJSONArray("info")));

					page++;
					adapter.setData(models);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DriverMyCollectActivity.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				}

				if (finish != null)
					finish.finish();
			}
		});

		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		api.post("Collect/myHiring", params);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Snapshot of the checked items. The dialog's OK listener captures it, so it deletes what
		// was checked when the dialog opened.
		final List<DirverCollectModel> checkedModels = adapter.getCheck();

		switch (v.getId()) {
		case R.id.delete:
			if (checkedModels.size() == 0) {
				Toast.makeText(DriverMyCollectActivity.this, "请选择你要删除的收藏！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The message includes the count, for example three checked rows ask whether to
				// delete these 3 collections.
				final TextView tv = (TextView) dialog
						.findViewById(R.id.content);
				tv.setText("确定要删除这" + checkedModels.size() + "条收藏吗？");

				dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								ApiBase apiBase = new ApiBase(
										DriverMyCollectActivity.this,
										new OnApiListener() {

											@Override
											public void onSuccess(JSONObject result) {
												System.out.println(result.toString());
												Toast.makeText(DriverMyCollectActivity.this, "删除成功！",
																Toast.LENGTH_SHORT).show();
												getData(null);
											}

											@Override
											public void onFailure(String msg) {
												super.onFailure(msg);
												Toast.makeText(
														DriverMyCollectActivity.this, msg, Toast.LENGTH_SHORT)
														.show();
											}

										});

								RequestParams params = new RequestParams();
								// One "id[]" field per checked row, holding its collect id, so the
								// server receives them as an array.
								for (int i = 0; i < checkedModels.size(); i++) {
									params.addBodyParameter("id[]", checkedModels.get(i).getCid());
								}
								apiBase.post("Collect/delete", params);

								// The dialog closes as soon as the request is sent, before the
								// server answers.
								dialog.dismiss();
							}
						});
				
				// Shows the dialog only while the activity is not closing, since a dialog needs a
				// live window to attach to.
				if(!DriverMyCollectActivity.this.isFinishing())
				dialog.show();

			}
			break;

		case R.id.allSelect:
			adapter.AllSelect();
			break;
			
		case R.id.btn:
			if (checkedModels.size() == 0) {
				Toast.makeText(DriverMyCollectActivity.this, "没有选择，请选择", Toast.LENGTH_SHORT).show();
			} else {
				ApiBase apiBase = new ApiBase(DriverMyCollectActivity.this,
						new OnApiListener() {

							@Override
							public void onSuccess(JSONObject result) {
								System.out.println(result.toString());
								Toast.makeText(DriverMyCollectActivity.this, "投递成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(String msg) {
								super.onFailure(msg);
								Toast.makeText(DriverMyCollectActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

						});

				RequestParams params = new RequestParams();
				
				// Here each checked row contributes its hire id as an "mid[]" field, unlike
				// delete, which sends collect ids.
				for (int i = 0; i < checkedModels.size(); i++) {
					params.addBodyParameter("mid[]", checkedModels.get(i).getHid());
				}
				apiBase.post("Apply/apply", params);
			}
			break;
		}
	}

	/**
	 * True hides the list, the apply button and the select-all text behind the no-data view; false
	 * restores them.
	 */
	private void showNoDataView(boolean isshow) {
		if (isshow) {
			findViewById(R.id.noDataView).setVisibility(View.VISIBLE);
			pLv.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
			allSelect.setVisibility(View.GONE);
		} else {
			findViewById(R.id.noDataView).setVisibility(View.GONE);
			pLv.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
			allSelect.setVisibility(View.VISIBLE);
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
