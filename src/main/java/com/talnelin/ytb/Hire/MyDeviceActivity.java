/*
 * Lists the user's devices from MyDevice/index in a pull-to-refresh list, one page per request.
 * getData resets to page 1 and replaces the list, getMoreData appends the next page, and each
 * successful parse advances page. When started with the "enable" extra true, tapping a row returns
 * that device's id and name as the result and closes, so the screen works as a picker. The add
 * button opens DeviceIndexActivity and reloads the list when it returns data.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.PullToRefresh.RefreshFinish;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.MyDeviceAdapter;
import com.talnelin.ytb.model.MyDeviceModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView lv;
    private MyDeviceAdapter adapter;
    private List<MyDeviceModel> models;
    /**
     * Read from the intent. Row clicks are wired only when it is true, so without it the list is
     * view-only.
     */
    private boolean enable = false;
    private PullToRefreshListView pLv;
    private Button add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice);
        enable = getIntent().getBooleanExtra("enable", false);
        add = (Button) findViewById(R.id.add);
        add.setOnClickListener(this);
        pLv = (PullToRefreshListView) findViewById(R.id.pLv);
        lv = pLv.getRefreshableView();
        models = new ArrayList<>();
        adapter = new MyDeviceAdapter(this, models);

        pLv.addFootView();
        lv.setAdapter(adapter);
        pLv.removeFootView();

        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        pLv.setPullLoadEnabled(false);
        pLv.setScrollLoadEnabled(true);
        pLv.setHasMoreData(true);
        pLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 1. Its finish step resets both the header and footer
                // loading states before redrawing.
                getData(new RefreshFinish() {
                    @Override
                    public void finish() {
                        Toast.makeText(MyDeviceActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
                        pLv.onPullDownRefreshComplete();
                        pLv.onPullUpRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            //上拉加载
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
        // The first load passes null, so isQuiet stays false, unlike the pull-down and scroll
        // loads.
        getData(null);
        if (enable) {
            lv.setOnItemClickListener(this);
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped device's id and name go back to the caller with RESULT_OK.
        MyDeviceModel model = adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("id", model.getId());
        intent.putExtra("name", model.getDname());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Request code 0. Any non-null result makes onActivityResult reload from page 1, whatever
        // the code.
        startActivityForResult(new Intent(this, DeviceIndexActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            getData(null);
        }
    }

    /**
     * Next page to request. Example: the first load sends 1 and leaves 2, a scroll load sends 2
     * and leaves 3, and a pull-down sends 1 again.
     */
    private int page = 1;

    private void getData(final RefreshFinish rf) {
        page = 1;
        ApiBase apiBase = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject result) {
                pLv.setLastUpdatedLabel(Common.getTime("HH:mm"));
                try {
                    // Replaces models with a new parsed list, so later getMoreData calls append to
                    // that list, which the adapter is then given.
                    models = (Parse.parseDevice(result.getJSONArray("info")));
                    page++;
                    adapter.setData(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No info array: there are no devices now, so no earlier row stays shown.
                    models.clear();
                    adapter.setData(models);
                }
                if (rf != null) {
                    rf.finish();
                }
            }
        });
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", page + "");
        // Only refreshes that have a callback are quiet; the initial load and the reload after
        // adding a device are not.
        if (rf != null)
            apiBase.isQuiet = true;
        apiBase.post("MyDevice/index", params);
    }

    private void getMoreData(final RefreshFinish rf) {
        ApiBase apiBase = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Appends the parsed page. With no info array, page stays the same and a
                    // no-more-data toast is shown, so the next scroll load asks for the same page
                    // again.
                    models.addAll(Parse.parseDevice(result.getJSONArray("info")));
                    page++;
                    adapter.setData(models);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MyDeviceActivity.this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
                }
                if (rf != null) {
                    rf.finish();
                }
            }
        });
        // Scroll loads are always quiet.
        apiBase.isQuiet = true;
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", page + "");
        apiBase.post("MyDevice/index", params);
    }

    @Override
    protected void onResume() {
        // Same Baidu statistics pairing as onPause below.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
