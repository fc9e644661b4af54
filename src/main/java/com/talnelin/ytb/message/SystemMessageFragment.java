/*
 * Shows system messages in a pull-to-refresh list: page one loads when the view is created and on
 * pull-down, and later pages are appended when the list scrolls to the end. Both loaders post to
 * the same endpoint and share the page counter. The first-page load resets the counter to 1, and
 * each response that carries an info array advances it, so the next scroll load asks for the
 * following page. The models list is filled in place and shared with the adapter. An edit toggle
 * switches the adapter into selection mode, and a second tap deletes the checked messages through
 * a confirm dialog.
 */
package com.talnelin.ytb.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.SystemMessageAdapter;
import com.talnelin.ytb.model.SystemMessageModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.SystemMessageParse;
import com.talnelin.ytb.view.DeleteMessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageFragment extends Fragment implements
		AdapterView.OnItemLongClickListener {

	private ListView lv;
	private SystemMessageAdapter System_adapter;
	/**
	 * One list instance for the fragment's lifetime; the adapter is built over it, and loads clear
	 * or append it in place rather than replacing it.
	 */
	private List<SystemMessageModel> models;

	private TextView tv_edit;
	/**
	 * Next page to request: set to 1 by the first-page load, then incremented after each parsed
	 * response.
	 */
	private int page = 1;
	
	private PullToRefreshListView pLv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.system_fragment, container, false);
		pLv = (PullToRefreshListView) view
				.findViewById(R.id.systemlist);

		lv = pLv.getRefreshableView();

		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv.setOnItemLongClickListener(this);
		models = new ArrayList<SystemMessageModel>();

		System_adapter = new SystemMessageAdapter(models, getActivity());

		pLv.addFootView();
		lv.setAdapter(System_adapter);
		pLv.removeFootView();

		// Pull-up loading is switched off and scroll loading on, so more pages arrive through
		// onPullUpToRefresh when the list reaches its end, not through a pull gesture.
		pLv.setPullLoadEnabled(false);
		pLv.setScrollLoadEnabled(true);
		pLv.setHasMoreData(true);

		pLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads from page one; the callback stops both refresh indicators
				// and redraws the list.
				getSystemMessage(new RefreshFinish() {

					public void finish() {
						Toast.makeText(getActivity(), "刷新完成", Toast.LENGTH_SHORT).show();
						pLv.onPullDownRefreshComplete();
						pLv.onPullUpRefreshComplete();
						System_adapter.notifyDataSetChanged();
						if (System_adapter == null) {
							System.out.println("System_adapter==null");
						} else {
							System.out.println("System_adapter!=null");
						}
					}
				});

			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMoreMessage(new RefreshFinish() {

					public void finish() {
						pLv.onPullDownRefreshComplete();
						pLv.onPullUpRefreshComplete();
						System_adapter.notifyDataSetChanged();

					}
				});

			}
		});

		// The initial load passes null, so it shows no toast and resets no indicator;
		// getSystemMessage skips the callback when it is null.
		getSystemMessage(null);

		tv_edit = (TextView) view.findViewById(R.id.edit);

		tv_edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The label text holds the edit state: the first label means not editing, so a tap
				// enters selection mode, and the next tap deletes the checked items and leaves
				// selection mode.
				if (tv_edit.getText().toString().equals("编辑")) {
					edit(true);
					tv_edit.setText("删除");
				} else {
					deleteMore();
					// deleteMore only opens a dialog or shows a toast, so selection mode ends at
					// once, before the user answers the dialog.
					edit(false);
					tv_edit.setText("编辑");
				}

			}
		});

		return view;
	}

	interface RefreshFinish {
		public void finish();
	}

	/**
	 * The page is reset to 1 before the request. A successful parse replaces the whole list, so a
	 * reload also drops rows that were deleted on the server. For example, page 1 is sent and page
	 * becomes 2, so the next scroll load requests page 2.
	 */
	private void getSystemMessage(final RefreshFinish refreshFinish) {
		page = 1;
		ApiBase apiBase = new ApiBase(getActivity(), new OnApiListener() {

			public void onSuccess(JSONObject result) {
				try {
					JSONArray array = result.getJSONArray("info");
					page++;
					if (array != null) {
						models.clear();
						models.addAll(SystemMessageParse.parse(array));
						System_adapter.setData(models);
					}
				} catch (JSONException e) {
					// On a JSON error the old list stays, and the callback below still runs so the
					// spinner stops.
					e.printStackTrace();
				}
				if (refreshFinish != null) {
					refreshFinish.finish();
				}
			}
		});

		RequestParams params = new RequestParams();
		params.addHeader("page", "" + page);
		apiBase.isQuiet = true;
		apiBase.post("MyMessage/index", params);
	}

	/**
	 * Appends the next page without any reset. If the response has no info array, the toast is
	 * shown and page is not advanced, so the next scroll asks for the same page again. The
	 * callback is called without a null check, so callers must pass one.
	 */
	private void getMoreMessage(final RefreshFinish refreshFinish) {
		ApiBase apiBase = new ApiBase(getActivity(), new OnApiListener() {

			public void onSuccess(JSONObject result) {
				try {
					JSONArray array = result.getJSONArray("info");
					page++;
					models.addAll(SystemMessageParse.parse(array));
					System_adapter.setData(models);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "没有更多消息了",
							Toast.LENGTH_SHORT).show();
				}
				refreshFinish.finish();
			}
		});

		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + page);
		apiBase.isQuiet = true;
		apiBase.post("MyMessage/index", params);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
	}


	
	/**
	 * Null checks let a host call this before the view exists; the label is set here too, so
	 * outside calls keep it in step with the toggle.
	 */
	public void edit(boolean isEdit) {
		if(System_adapter!=null)
			System_adapter.edit(isEdit);
		if(tv_edit!=null)
			tv_edit.setText(isEdit ? "删除" : "编辑");
	}

	public void deleteMore() {
		if(System_adapter!=null){
			// With none checked only a toast is shown; otherwise the dialog states the count, for
			// example three selected messages give a prompt naming three.
			final List<String> ids = System_adapter.getCheck();
			if(ids.size()<1){
				Toast.makeText(getActivity(), "没有选择要删除的信息", Toast.LENGTH_SHORT).show();
			}else {
				final DeleteMessageDialog dialog = DeleteMessageDialog.CreatDialog(getActivity());
                TextView tv = (TextView) dialog.findViewById(R.id.content);
                tv.setText("确定要删除这"+ids.size()+"条消息吗？");
                Button ok = (Button) dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ApiBase apiBase=new ApiBase(getActivity(), new OnApiListener() {
							
							public void onSuccess(JSONObject result) {
								Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
								// Reloads from page one so the list and the page counter restart
								// after deletion.
								getSystemMessage(null);
							}
						});
                        RequestParams params=new RequestParams();
                        for(int i=0;i<ids.size();i++){
                        	// Every id goes under the same repeated key, so three selections send
                        	// three id[] entries in one request.
                        	params.addBodyParameter("id[]",ids.get(i));
                        }
                        apiBase.post("MyMessage/delete", params);
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the reply.
                        dialog.dismiss();
                    }
                });
                dialog.show();
			}
		}else {
			// A missing adapter gets the same message as an empty selection.
			Toast.makeText(getActivity(), "没有选择要删除的信息", Toast.LENGTH_SHORT).show();
		}

	}

	

}
