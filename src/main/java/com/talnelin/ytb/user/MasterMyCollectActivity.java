/*
 * Lists the user's saved résumés in a pull-to-refresh list with paging and multi-select delete.
 * getData reloads from page 1 and replaces the list, while getMoreData appends the next page on
 * scroll. Both share the page counter and the models list with the adapter. The edit button
 * toggles selection mode and then confirms the delete through one reused dialog. After a delete,
 * and after returning from a detail screen, the list is reloaded from page 1.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.PullToRefresh.RefreshFinish;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.MyJLCollectAdapter;
import com.talnelin.ytb.model.MyJLCollectModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.view.DeleteMessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterMyCollectActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView pLv;

	private MyJLCollectAdapter adapter;

	private List<MyJLCollectModel> models;
	/**
	 * Holds the next page to request. For example, getData posts 1 and sets it to 2, then each
	 * successful getMoreData posts the current value and increases it by one.
	 */
	private int page = 1;
	private ListView lv;
	private TextView edit;

	private DeleteMessageDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		initView();
		getData(null);
	}

	private void initView() {
		pLv = (PullToRefreshListView) findViewById(R.id.pLv);
		lv = pLv.getRefreshableView();
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyJLCollectModel model = adapter.getItem(position);
				// Only entries whose mstatus and status are both "1" open the detail screen;
				// tapping any other entry does nothing.
				if (model.getMstatus().equals("1")&&model.getStatus().equals("1")) {
					Intent intent = new Intent(MasterMyCollectActivity.this,
							JLdetailActivity.class);
					intent.putExtra("id", model.getId());
					startActivityForResult(intent,101);
				}
			}
		});

		models = new ArrayList<MyJLCollectModel>();
		adapter = new MyJLCollectAdapter(models, this);

		pLv.addFootView();
		lv.setAdapter(adapter);
		pLv.removeFootView();

		// Pull-up loading is off and loading on reaching the end of the list is on, so
		// onPullUpToRefresh is triggered by scrolling, not by dragging.
		pLv.setPullLoadEnabled(false);
		pLv.setScrollLoadEnabled(true);

		pLv.setHasMoreData(true);
		pLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(new RefreshFinish() {

					@Override
					public void finish() {
						Toast.makeText(MasterMyCollectActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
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
		
		
		edit = (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(this);
		
		// Created once and reused. onClick replaces its OK listener on each delete so that the
		// listener uses the current selection.
		dialog=DeleteMessageDialog.CreatDialog(this);
	
	}

	public void back(View v) {
		finish();
	}

	public void getData(final RefreshFinish finish) {
		// Resets before the request, so a refresh always asks for page 1 even after several loads.
		page = 1;
		ApiBase api = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				pLv.setLastUpdatedLabel(Common.getTime("HH:mm"));
				try {
					// Replaces models with a new list and passes it to the adapter. Later
					// getMoreData calls append to this new list.
					models = Parse.parseMyJLCollectModel(result.getJSONArray("info"));
					page++;
					adapter.setData(models);
					showNoDataView(false);
					
				} catch (JSONException e) {
					e.printStackTrace();
					showNoDataView(true);
				}
				if (finish != null) {
					finish.finish();
				}
			}
		});

		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		api.post("Collect/MyResume", params);
	}

	public void getMoreData(final RefreshFinish finish) {
		ApiBase api = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {

				try {
					models.addAll(Parse.parseMyJLCollectModel(result.getJSONArray("info")));
					page++;
					adapter.setData(models);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MasterMyCollectActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
				}

				// The callback runs on success and on a parse failure, so the loading footer is
				// always cleared.
				if (finish != null) {
					finish.finish();
				}
			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		api.post("Collect/MyResume", params);
	}

	@Override
	public void onClick(View v) {
		// The label shows the current mode. "编辑" means not selecting, so the first tap turns on
		// checkboxes and the second deletes or cancels.
		if(edit.getText().equals("编辑")){
			adapter.edit(true);
			edit.setText("删除");
		}else{
			final List<String> ids = adapter.getCheck();
			// Pressing with nothing selected leaves selection mode without calling the server.
			if (ids.size() == 0) {
				adapter.edit(false);
				edit.setText("编辑");
				Toast.makeText(this, "没有选择简历", Toast.LENGTH_SHORT).show();
			} else {
				//对话框
				
				TextView content=(TextView)dialog.findViewById(R.id.content);   
				content.setText("确定要删除这" + ids.size() + "条收藏吗？");
				dialog.findViewById(R.id.ok).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 删除
								adapter.edit(false);
								edit.setText("编辑");
								ApiBase apiBase = new ApiBase(MasterMyCollectActivity.this,
										new OnApiListener() {

											@Override
											public void onSuccess(
													JSONObject result) {
												try {
													Toast.makeText(
															MasterMyCollectActivity.this,
															result.getString("info"),
															Toast.LENGTH_SHORT).show();
													// After deleting, the list reloads from page 1, so
													// later pages must be loaded again by scrolling.
													getData(null);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
								RequestParams params = new RequestParams();
								// Each id is sent as a repeated "id[]" parameter. For three
								// selected items the body carries three "id[]" values.
								for (int i = 0; i < ids.size(); i++) {
									params.addBodyParameter("id[]", ids.get(i));
								}
								apiBase.post("Collect/delete", params);
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		}
	}
	
	private void showNoDataView(boolean isshow) {
		if (isshow) {
			findViewById(R.id.noDataView).setVisibility(View.VISIBLE);
			pLv.setVisibility(View.GONE);
		} else {
			findViewById(R.id.noDataView).setVisibility(View.GONE);
			pLv.setVisibility(View.VISIBLE);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any returning activity and result code, including the detail screen opened with
		// 101, and reloads the first page each time.
		getData(null);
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
