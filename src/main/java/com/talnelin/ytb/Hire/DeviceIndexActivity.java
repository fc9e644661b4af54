/*
 * Lists devices from Device/index, filtered by a type picked in one popup and a brand picked in a
 * second. Page 1 is loaded afresh, and later pages are appended as the list is scrolled. The
 * filters live in shared RequestParams fields. A type pick rebuilds them and fetches that type's
 * brands from Brand/index, which then opens the brand popup; a brand pick adds brand_id and
 * reloads. With the "isMoreSelect" extra, tapped devices collect in a removable row of chips, and
 * the OK button hands them to AppContext; otherwise a tap posts the device to MyDevice/add and
 * closes the screen with RESULT_OK.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.PullToRefresh.RefreshFinish;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.BrandAdapter;
import com.talnelin.ytb.adapter.NewDeviceAdapter;
import com.talnelin.ytb.adapter.PatternAdapter;
import com.talnelin.ytb.model.CateModel;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.model.NewDeviceModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIndexActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lv;
	private NewDeviceAdapter adapter;
	private List<NewDeviceModel> models;
	/**
	 * The last page fetched. getData sets it back to 1, and getMoreData moves it forward.
	 */
	private int page=1;
	private PopupWindow type_pop,brand_pop;
	private GridView gv;
	private LinearLayout type,brand;
	private TextView tv_type,tv_brand;
	private ImageView iv_type,iv_brand;
	private RequestParams params;
	private RequestParams moreParams; // 下一页：同样的类型、品牌，加页码
	private RequestParams brandParams; // 品牌
	private PullToRefreshListView pLv;
	private PatternAdapter patternAdapter;
	private BrandAdapter brandAdapter;
	/**
	 * Working copy of the multi-select picks. It is only created in multi-select mode, so
	 * otherwise it stays null.
	 */
	private List<NewDeviceModel> newDeviceModels;
	private boolean isMoreSelect=false;
	private AppContext appContext;
	private LinearLayout moreDevice;
	private Button ok;
	/**
	 * Both popups share this listener, so dismissing either one resets both tab labels and arrows
	 * to their closed look, including the tab whose popup was not open.
	 */
	PopupWindow.OnDismissListener dismissListener=new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			tv_type.setTextColor(getResources().getColor(R.color.font_black));
			iv_type.setImageResource(R.drawable.xiala_002);
			tv_brand.setTextColor(getResources().getColor(R.color.font_black));
            iv_brand.setImageResource(R.drawable.xiala_002);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceindex);
		appContext = (AppContext) getApplication();
		moreDevice = (LinearLayout) findViewById(R.id.moreDevice);
		ok = (Button) findViewById(R.id.ok);
		
		// This runs after moreDevice and ok are looked up, because refreshDeviceList shows or
		// hides them. Picking works on a copy of the selection kept in AppContext (empty with
		// none), so backing out leaves that selection unchanged.
		isMoreSelect=getIntent().getBooleanExtra("isMoreSelect", false);
		if(isMoreSelect){
			newDeviceModels=new ArrayList<NewDeviceModel>();
			if(appContext.getNewDeviceModels()!=null){
				newDeviceModels.addAll(appContext.getNewDeviceModels());
			}
			refreshDeviceList();
		}
		
		// params keeps the chosen cate_id and brand_id for every first-page load, moreParams the
		// same with the page for the later pages. brandParams carries only cate_id for the brand
		// lookup.
		params = new RequestParams();
		moreParams = new RequestParams();
		brandParams = new RequestParams();

		type = (LinearLayout) findViewById(R.id.type);
		brand = (LinearLayout) findViewById(R.id.brand);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		iv_type = (ImageView) findViewById(R.id.iv_tpye);
		iv_brand = (ImageView) findViewById(R.id.iv_brand);

		models = new ArrayList<NewDeviceModel>();
		pLv = (PullToRefreshListView) findViewById(R.id.pLv);
		lv = pLv.getRefreshableView();
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new NewDeviceAdapter(this, models);
		// Older Android releases accept footers on a ListView only if a footer was present when
		// setAdapter ran. A footer is therefore put on for that call and taken off again straight
		// after.
		pLv.addFootView();
		lv.setAdapter(adapter);
		pLv.removeFootView();

		type.setOnClickListener(this);
		brand.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		pLv.setPullLoadEnabled(false);
		pLv.setScrollLoadEnabled(true);
		// hasMoreData starts true and is not changed anywhere in this class.
		pLv.setHasMoreData(true);
		pLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新
				getData(new RefreshFinish() {
					@Override
					public void finish() {
						Toast.makeText(DeviceIndexActivity.this, "刷新完成",
								Toast.LENGTH_SHORT).show();
						pLv.onPullDownRefreshComplete();
						pLv.onPullUpRefreshComplete();
					}
				});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				getMoreData(new RefreshFinish() {
					@Override
					public void finish() {
						pLv.onPullDownRefreshComplete();
						pLv.onPullUpRefreshComplete();
					}
				});
			}
		});

		// The first load passes no callback, so isQuiet keeps its default and there is no
		// indicator to close.
		getData(null);

		lv.setOnItemClickListener(this);

		// 初始化条形框弹窗
		InitPopupWindow();
	}

	private void getData(final RefreshFinish refreshFinish) {
		page=1;
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					// models is replaced with the parsed page, so later getMoreData calls append
					// to this new list. A reply without an "info" array leaves the shown list
					// unchanged.
					models = Parse.paserNewDeviceModel(obj.getJSONArray("info"));
					adapter.setData(models);
					pLv.setLastUpdatedLabel(Common.getTime("HH:mm"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs whether or not parsing failed, so the refresh indicators close as soon
				// as any reply arrives.
				if (refreshFinish != null) {
					refreshFinish.finish();
				}
			}
		});

		// Only refreshes triggered from the list carry a callback, so only they set isQuiet. The
		// first load and reloads after a brand pick do not.
		if (refreshFinish != null) {
			api.isQuiet = true;
		}
		api.post("Device/index", params);
	}
	
	private void getMoreData(final RefreshFinish refreshFinish) {
		// The page is raised before the request goes out, so the first load-more call asks for
		// page 2. A reply with no more data takes it back, so the next try asks for that page again.
		page++;
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					// Example: after the first load, the first load-more sends page 2 and appends
					// its rows. If that reply has no "info" array, a toast says there is no more
					// data.
					models.addAll(Parse.paserNewDeviceModel(obj.getJSONArray("info")));
					adapter.setData(models);
					pLv.setLastUpdatedLabel(Common.getTime("HH:mm"));
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DeviceIndexActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					page--;
				}
				if (refreshFinish != null) {
					refreshFinish.finish();
				}
			}
		});
		api.isQuiet = true;
		// moreParams already holds the cate_id and brand_id set by the popups, so the next page
		// keeps the same filter.
		moreParams.addBodyParameter("page", page+"");
		api.post("Device/index", moreParams);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NewDeviceModel model=adapter.getItem(position);
		if(isMoreSelect){
			// Devices are matched by did, so tapping a device that is already picked does nothing.
			for(int i=0;i<newDeviceModels.size();i++){
				if(newDeviceModels.get(i).getDid().equals(model.getDid())){
					return;
				}
			}
			newDeviceModels.add(model);
			refreshDeviceList();
		}else{
			// In single-pick mode, the tapped device is posted to MyDevice/add by its did.
			ApiBase api = new ApiBase(this, new OnApiListener() {
				@Override
				public void onSuccess(JSONObject obj) {
					try {
						// getString throws when "info" is missing, so such a reply ends in the
						// catch and the screen stays open.
						String info = obj.getString("info");
						if(info != null){
							Toast.makeText(DeviceIndexActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK, new Intent());
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", model.getDid());
			api.post("MyDevice/add", params);
		}
	}

	/**
	 * 初始化所有弹窗
	 */
	private void InitPopupWindow() {
		View typeView = LayoutInflater.from(this).inflate(R.layout.choosepattern, null);
		View brandView = LayoutInflater.from(this).inflate(R.layout.brand_pop, null);
		initTypeView(typeView);
		initBrandView(brandView);

		// 类型弹窗
		type_pop = Common.creatPopupWindow(typeView, this);
		type_pop.setOnDismissListener(dismissListener);

		// 品牌弹窗
		brand_pop = Common.creatPopupWindow(brandView, this);
		brand_pop.setOnDismissListener(dismissListener);
	}

	private void initTypeView(View typeView) {
		ListView lv = (ListView) typeView.findViewById(R.id.patternList); // 列表
		TextView all = (TextView) typeView.findViewById(R.id.patternAll);
		// The "all" entry is hidden, so a concrete type has to be picked before any brand can be.
		all.setVisibility(View.GONE);
		final AppContext appContext = (AppContext) getApplicationContext();
		List<CategoryModel> models = appContext.getCategoryModels(this);
		List<CategoryModel> NoParentmodels = new ArrayList<CategoryModel>();
		// Only entries whose pid is not "0" are listed, so the popup shows child categories and
		// leaves out top-level ones.
		for(int i=0;i<models.size();i++){
			if(!(models.get(i).getPid().equals("0"))){
				NoParentmodels.add(models.get(i));
			}
		}
		// 类型
		patternAdapter = new PatternAdapter(this, NoParentmodels);
		lv.setAdapter(patternAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				patternAdapter.setSelectPosition(position);
				// The type goes into all three parameter sets, each started anew so that an
				// earlier type and its brand are not sent again: brandParams to list that type's
				// brands, and params and moreParams to filter devices later.
				brandParams = new RequestParams();
				params = new RequestParams();
				moreParams = new RequestParams();
				brandParams.addBodyParameter("cate_id", patternAdapter
						.getItem(position).getId());
				params.addBodyParameter("cate_id", patternAdapter
							.getItem(position).getId());
				moreParams.addBodyParameter("cate_id", patternAdapter
						.getItem(position).getId());
				type_pop.dismiss();
				// The brand popup opens only after this request succeeds, inside getBrandData.
				getBrandData();
			}
		});
	}

	private void initBrandView(View brandView) {
		gv = (GridView) brandView.findViewById(R.id.gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CateModel model = brandAdapter.getItem(position);
				brand_pop.dismiss();
				// brand_id joins the cate_id already in params and moreParams, and the list then
				// reloads from page 1 with both filters.
				params.addBodyParameter("brand_id", model.getId());
				moreParams.addBodyParameter("brand_id", model.getId());
				getData(null);
			}
		});
	}

	
	
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type:
			type_pop.showAsDropDown(type);
			tv_type.setTextColor(getResources().getColor(R.color.yt_yellow));
            iv_type.setImageResource(R.drawable.cxiala_001);
			break;

		case R.id.brand:
			// The brand tab never opens its popup directly; the popup is only shown by
			// getBrandData after a type pick.
			Toast.makeText(this, "请先选择类型！", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.ok:
			// OK is visible only while at least one device is picked (see refreshDeviceList). The
			// picks replace the AppContext selection, and the caller gets RESULT_OK.
			appContext.setNewDeviceModels(newDeviceModels);
			setResult(RESULT_OK,new Intent());
			finish();
			break;

		default:
			break;
		}
	}

	private void getBrandData() {
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					List<CateModel> models = Parse.parseCateModel((obj
							.getJSONArray("info")));
					// The grid adapter is created on the first brand reply and reused after that,
					// so later type picks only swap its data.
					if (brandAdapter == null) {
						brandAdapter = new BrandAdapter(DeviceIndexActivity.this,
								models);
						gv.setAdapter(brandAdapter);
					} else {
						brandAdapter.setData(models);
					}

					// A failed parse skips this line, so the brand popup stays closed.
					brand_pop.showAsDropDown(brand);
					tv_brand.setTextColor(getResources().getColor(R.color.yt_yellow));
		            iv_brand.setImageResource(R.drawable.cxiala_001);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		api.post("Brand/index", brandParams);
	}
	
	@Override
	protected void onResume() {
		// Baidu Mobile Stats is told of each resume and pause so it can time the visit to this
		// screen.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	private void refreshDeviceList() {
		// The chip row is rebuilt from scratch on every change. Each chip carries its model as its
		// tag, so the click listener can tell which pick to drop.
		moreDevice.removeAllViews();
		if(newDeviceModels.size()>0){
			moreDevice.setVisibility(View.VISIBLE);
			ok.setVisibility(View.VISIBLE);
			for(int i=0;i<newDeviceModels.size();i++){
				View view=LayoutInflater.from(this).inflate(R.layout.city_button, null);
				TextView tv=(TextView) view.findViewById(R.id.tv);
				tv.setText(newDeviceModels.get(i).getDname());
				view.setTag(newDeviceModels.get(i));
				view.setOnClickListener(listener);
				// Each chip is 250 by 40 dp, with an 8 dp left margin and a 10 dp top margin, all
				// converted to pixels.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int) ViewUtil.dip2px(this, 250), (int) ViewUtil.dip2px(this, 40));
				params.setMargins((int) ViewUtil.dip2px(this, 8), (int) ViewUtil.dip2px(this, 10), 0, 0);
				view.setLayoutParams(params);
				moreDevice.addView(view);
			}
		}else{
			moreDevice.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removes the tapped chip's device from the picks by did and redraws the row. AppContext only
	 * sees the change when OK is tapped.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NewDeviceModel model=(NewDeviceModel) v.getTag();
			for(int i=0;i<newDeviceModels.size();i++){
				if(newDeviceModels.get(i).getDid().equals(model.getDid())){
					newDeviceModels.remove(i);
					refreshDeviceList();
				}
			}
		}
	};
}
