/*
 * Shows a paged list of hiring posts fetched by posting one shared RequestParams to
 * "Hiring/index", and lets the user narrow it with three drop-down popups (region, pay, category)
 * and a title search. Each filter choice adds its values to that same params object and reloads
 * from page 1, so earlier filters stay in the request for later reloads and page fetches. Region
 * choices depend on a city name, which comes from the device location or from ChangeAreaActivity.
 * That name is matched against the cached cities, and the matched city's sub-regions are loaded
 * into the region popup. Scroll loading calls getMoreData, which sends the current page counter
 * and appends the rows it gets back.
 */
package com.talnelin.ytb;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.Hire.HireDetailActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.PullToRefresh.RefreshFinish;
import com.talnelin.ytb.adapter.AreaListAdapter;
import com.talnelin.ytb.adapter.FindDriverAdapter;
import com.talnelin.ytb.adapter.PatternAdapter;
import com.talnelin.ytb.adapter.PayAdapter;
import com.talnelin.ytb.map.ChangeAreaActivity;
import com.talnelin.ytb.map.MapUtil;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.SignInActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HireFragment extends Fragment implements View.OnClickListener {
	/**
	 * All rows currently shown: getData replaces it with the first page and getMoreData appends
	 * later pages to it.
	 */
	private JSONArray array;
	private TextView tv_address;
	private TextView tv_pay;
	private TextView tv_pattern;
	private TextView sign;
	private ImageView iv_address;
	private ImageView iv_pay;
	private ImageView iv_pattern;
	private ImageView iv_sign;
	private LinearLayout address;
	private LinearLayout pay;
	private LinearLayout pattern;
	private LinearLayout noDataView;
	private PopupWindow pAddress;
	private PopupWindow pPay;
	private PopupWindow pPattern;
	private PayAdapter payAdapter;
	private PatternAdapter patternAdapter;
	private FindDriverAdapter main_adapter;
	private PullToRefreshListView listView;
	private ListView main_list;
	/**
	 * Next page number to request; getData resets it to 1 and each parsed response raises it by
	 * one.
	 */
	private int page = 1;
	/**
	 * Created in onCreateView and shared by every request and filter listener, so filter values
	 * set once travel with each later post.
	 */
	private RequestParams params;
	private TextView localCity;
	private TextView local_hint;
	private TextView tv_qiehuan;
	private ImageView iv_qiehuan;
	private TextView tv_all;
	private AppContext appContext;
	/**
	 * City whose sub-regions fill the region popup; it is set only in getArea, when a cached
	 * city's name equals the displayed city text.
	 */
	private CityModel city_;
	private AreaListAdapter adapter;
	/**
	 * Sub-regions of city_ from the last region response; addressListener indexes it by the tapped
	 * row position.
	 */
	List<CityModel> areas;
	private EditText et;
	private TextView btn_look;
	/**
	 * Request code for ChangeAreaActivity; onActivityResult does not compare it and acts on any
	 * result that carries data.
	 */
	public static final int REQUEST_CHANGECITY = 101;
	/**
	 * Shared by all three popups, so closing any one of them resets every header label and arrow
	 * to the idle look.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			tv_address.setTextColor(getResources().getColor(
					R.color.font_black));
			iv_address.setImageResource(R.drawable.xiala_002);
			tv_pay.setTextColor(getResources().getColor(R.color.font_black));
			iv_pay.setImageResource(R.drawable.xiala_002);
			tv_pattern.setTextColor(getResources().getColor(R.color.font_black));
			iv_pattern.setImageResource(R.drawable.xiala_002);
		}
	};

	AdapterView.OnItemClickListener addressListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// areas and city_ are filled only by getArea, so the list can be tapped only after
			// that has run. When city_'s topno is "0", city_'s own code is sent as province and
			// the tapped item as city, with an empty area. Otherwise topno goes as province, city_ as
			// city and the tapped item as area.
			String areaCode = areas.get(position).getNo();
			String cityCode = city_.getNo();
			String provinceCode = city_.getTopno();
			if (provinceCode.equals("0")) {
				params.addBodyParameter("province", cityCode);
				params.addBodyParameter("city", areaCode);
				params.addBodyParameter("area", "");
			} else {
				params.addBodyParameter("province", provinceCode);
				params.addBodyParameter("city", cityCode);
				params.addBodyParameter("area", areaCode);
			}
			// getData resets the page to 1, so a new region starts the list from the top.
			getData(null);
			pAddress.dismiss();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must exist before init, because init registers listeners that write to params and
		// getData posts it.
		params = new RequestParams();
		View view = inflater.inflate(R.layout.findjob_fragment, container,
				false);
		init(view);
		getData(null);
		return view;
	}

	private void init(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.main_list);
		array = new JSONArray();
		noDataView = (LinearLayout) view.findViewById(R.id.noDataView);
		main_list = listView.getRefreshableView();
		main_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		main_list.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						HireDetailActivity.class);
				// Passes the adapter's item for the tapped row as the "id" extra read by the
				// detail screen.
				intent.putExtra("id", main_adapter.getItem(position));
				startActivity(intent);
			}
		});
		main_adapter = new FindDriverAdapter(getActivity(), new JSONArray());
		listView.addFootView();
		main_list.setAdapter(main_adapter);
		listView.removeFootView();
		// Pull-up loading is turned off and scroll loading on, so further pages are requested when
		// the list is scrolled to its end rather than by a pull-up gesture.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);
		listView.setHasMoreData(true);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads page 1 with every filter currently in params; finish then
				// ends both indicators and redraws the list.
				getData(new RefreshFinish() {
					@Override
					public void finish() {
						Toast.makeText(getActivity(), "刷新完成",
								Toast.LENGTH_SHORT).show();
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						main_adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMoreData(new RefreshFinish() {
					@Override
					public void finish() {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						main_adapter.notifyDataSetChanged();
					}
				});
			}
		});
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_pay = (TextView) view.findViewById(R.id.tv_pay);
		tv_pattern = (TextView) view.findViewById(R.id.tv_pattern);
		sign = (TextView) view.findViewById(R.id.sign);
		iv_address = (ImageView) view.findViewById(R.id.iv_address);
		iv_pay = (ImageView) view.findViewById(R.id.iv_pay);
		iv_pattern = (ImageView) view.findViewById(R.id.iv_pattern);
		iv_sign = (ImageView) view.findViewById(R.id.iv_sign);
		address = (LinearLayout) view.findViewById(R.id.address);
		pay = (LinearLayout) view.findViewById(R.id.pay);
		pattern = (LinearLayout) view.findViewById(R.id.pattern);
		et = (EditText) view.findViewById(R.id.filter_edit);
		btn_look = (TextView) view.findViewById(R.id.btn_look);
		address.setOnClickListener(this);
		pay.setOnClickListener(this);
		pattern.setOnClickListener(this);
		sign.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		iv_sign.setOnClickListener(this);
		initPopView();
	}

	/**
	 * Handles taps from the header bar and also from views inside the popups, since
	 * initAddressView, initPayView and initPatternView register this fragment on their "all" and
	 * switch-city views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address:
			// Each popup opens below its own header item, which turns yellow with a raised arrow
			// until dismissListener restores it.
			pAddress.showAsDropDown(address);
			tv_address
					.setTextColor(getResources().getColor(R.color.yt_yellow));
			iv_address.setImageResource(R.drawable.cxiala_001);
			break;
		case R.id.pay:
			pPay.showAsDropDown(pay);
			tv_pay.setTextColor(getResources().getColor(R.color.yt_yellow));
			iv_pay.setImageResource(R.drawable.cxiala_001);
			break;
		case R.id.pattern:
			pPattern.showAsDropDown(pattern);
			tv_pattern
					.setTextColor(getResources().getColor(R.color.yt_yellow));
			iv_pattern.setImageResource(R.drawable.cxiala_001);
			break;
		case R.id.sign:
		case R.id.iv_sign:
			if (Common.isLogin(getActivity())) {
				Intent intent = new Intent(getActivity(), SignInActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Clearing pay sends both job_nature and salary empty, and selection -1 removes the
		// highlight in the grid.
		case R.id.payall:
			pPay.dismiss();
			payAdapter.setSelectPosition(-1);
			params.addBodyParameter("job_nature", "");
			params.addBodyParameter("salary", "");
			getData(null);
			break;
		case R.id.patternAll:
			pPattern.dismiss();
			patternAdapter.setSelectPosition(-1);
			params.addBodyParameter("cate_id", "");
			getData(null);
			break;
		case R.id.btn_look:
			// The title text stays in params, so later reloads and pages keep the search; an empty
			// box sends an empty title.
			params.addBodyParameter("title", et.getText().toString());
			getData(null);
			break;
		case R.id.all:
			pAddress.dismiss();
			params.addBodyParameter("province", "");
			params.addBodyParameter("city", "");
			params.addBodyParameter("area", "");
			getData(null);
			break;
		case R.id.tv_qiehuan:
		case R.id.iv_qiehuan:
			Intent intent = new Intent(getActivity(), ChangeAreaActivity.class);
			// The chosen city comes back through onActivityResult, which reloads the region list.
			startActivityForResult(intent, REQUEST_CHANGECITY);
			break;
		}
	}

	private void initPopView() {
		View addressView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_region_list, null);
		View payView = LayoutInflater.from(getActivity()).inflate(
				R.layout.choosepay, null);
		View patternView = LayoutInflater.from(getActivity()).inflate(
				R.layout.choosepattern, null);
		initAddressView(addressView);
		initPayView(payView);
		initPatternView(patternView);
		// The popups are built after their content views are wired, so the listeners set in
		// initAddressView, initPayView and initPatternView are already in place.
		pAddress = Common.creatPopupWindow(addressView, getActivity());
		pPay = Common.creatPopupWindow(payView, getActivity());
		pPattern = Common.creatPopupWindow(patternView, getActivity());
		pAddress.setOnDismissListener(dismissListener);
		pPay.setOnDismissListener(dismissListener);
		pPattern.setOnDismissListener(dismissListener);
	}

	private void initAddressView(View view) {
		localCity = (TextView) view.findViewById(R.id.localCity);
		ListView areaList = (ListView) view.findViewById(R.id.area_list);
		areaList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		areaList.setOnItemClickListener(addressListener);
		appContext = (AppContext) getActivity().getApplicationContext();
		tv_qiehuan = (TextView) view.findViewById(R.id.tv_qiehuan);
		iv_qiehuan = (ImageView) view.findViewById(R.id.iv_qiehuan);
		local_hint = (TextView) view.findViewById(R.id.tv_local_hint);
		tv_all = (TextView) view.findViewById(R.id.all);
		adapter = new AreaListAdapter(getActivity(), new ArrayList<CityModel>());
		areaList.setAdapter(adapter);
		tv_qiehuan.setOnClickListener(this);
		iv_qiehuan.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		// When the location lookup reports a city name, it is shown and used to load that city's
		// sub-regions.
		MapUtil util = new MapUtil(getActivity()) {
			@Override
			public void LocalCity(String city) {
				localCity.setText(city);
				getArea();
			}
		};
		util.getLocal();
	}

	private void initPayView(View payView) {
		GridView gv = (GridView) payView.findViewById(R.id.gv);
		TextView all = (TextView) payView.findViewById(R.id.payall);
		all.setOnClickListener(this);
		payAdapter = new PayAdapter(getActivity());
		gv.setAdapter(payAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				payAdapter.setSelectPosition(position);
				// A salary value above zero sends job_nature "1", and any other value sends "2":
				// for example "3000" gives "1" and "0" gives "2". An item that is not an integer
				// makes parseInt throw NumberFormatException.
				if (Integer.parseInt(payAdapter.getItem(position)) > 0) {
					params.addBodyParameter("job_nature", "1");
				} else {
					params.addBodyParameter("job_nature", "2");
				}
				params.addBodyParameter("salary", payAdapter.getItem(position));
				getData(null);
				pPay.dismiss();
			}
		});
	}

	private void initPatternView(View patternView) {
		ListView lv = (ListView) patternView.findViewById(R.id.patternList);
		TextView all = (TextView) patternView.findViewById(R.id.patternAll);
		all.setOnClickListener(this);
		AppContext appContext = (AppContext) getActivity()
				.getApplicationContext();
		List<CategoryModel> models = appContext.getCategoryModels(getActivity());
		// With no category data a toast is shown and the category list gets no adapter or item
		// listener.
		if (models == null)
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		else {
			List<CategoryModel> NoParentmodels = new ArrayList<CategoryModel>();
			for (int i = 0; i < models.size(); i++) {
				// Keeps only categories whose pid is not "0", so top-level entries never appear in
				// the list.
				if (!models.get(i).getPid().equals("0")) {
					NoParentmodels.add(models.get(i));
				}
			}
			patternAdapter = new PatternAdapter(getActivity(), NoParentmodels);
			lv.setAdapter(patternAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					patternAdapter.setSelectPosition(position);
					params.addBodyParameter("cate_id", patternAdapter
							.getItem(position).getId());
					getData(null);
					pPattern.dismiss();
				}
			});
		}
	}

	private void getArea() {
		// Returns the cached city list; null shows the network toast in the else branch.
		List<CityModel> cityModels = appContext.getCitys(getActivity());
		if (cityModels != null) {
			// city_ is replaced only when an area name equals the displayed text exactly.
			// Otherwise the earlier city_ is used for the region request below; with none yet,
			// the area list stays empty.
			for (CityModel c : cityModels) {
				String cityStr = localCity.getText().toString();
				if (cityStr.equals(c.getAreaname())) {
					city_ = c;
					break;
				}
			}
			if (city_ == null)
				return;
			ApiBase api = new ApiBase(getActivity(), new OnApiListener() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						// On a JSON error, areas and the adapter keep their previous contents.
						areas = Parse.ParseCity(result.getJSONArray("info"));
						adapter.setData(areas);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			api.isQuiet = true;
			// Sub-regions are requested by passing the matched city's number as the topno path
			// segment.
			api.get("Region/index/topno/" + city_.getNo());
		} else {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent updates the city, even one whose "city" extra is missing; the
		// location hint is hidden because the user has now picked a city.
		if (data != null) {
			String city = data.getStringExtra("city");
			localCity.setText(city);
			getArea();
			local_hint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reloads from the first page. page is sent as 1 and raised to 2 only on success, so the next
	 * getMoreData asks for page 2. r may be null and is finished when a reply arrives. If "info" is
	 * missing, the empty view replaces the list. A failed request only ends the pull-down indicator.
	 */
	private void getData(final RefreshFinish r) {
		page = 1;
		ApiBase apiBase = new ApiBase(getActivity(), new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				// The last-updated label is set before parsing, so it changes even when the
				// response has no "info".
				listView.setLastUpdatedLabel(Common.getTime("HH:mm"));
				try {
					array = result.getJSONArray("info");
					page++;
					main_adapter.setData(array);
					if (r != null)
						r.finish();
					showNoDataView(false);
				} catch (JSONException e) {
					e.printStackTrace();
					showNoDataView(true);
					if (r != null)
						r.finish();
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				// Only the pull-down indicator is ended here, and r is not called.
				listView.onPullDownRefreshComplete();
			}
		});
		// This always sends "1", since page was reset above and is raised only after the response
		// parses.
		params.addBodyParameter("page", "" + page);
		apiBase.isQuiet = true;
		apiBase.post("Hiring/index", params);
	}

	/**
	 * Appends the next page to array. page advances only after the page parses, so a failed load
	 * asks for the same page again. r.finish() runs in every case, also when the request fails, so
	 * r must not be null.
	 */
	private void getMoreData(final RefreshFinish r) {
		ApiBase apiBase = new ApiBase(getActivity(), new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray jsonArray = result.getJSONArray("info");
					// Each object is appended to the shared array: for example, 10 rows already
					// shown plus a page of 10 gives 20, and the adapter is then given the whole
					// array.
					for (int i = 0; i < jsonArray.length(); i++)
						array.put(jsonArray.getJSONObject(i));
					main_adapter.setData(array);
					page++;
				} catch (JSONException e) {
					e.printStackTrace();
					// A response without "info" is treated as the end of the data; the toast is
					// shown and page stays the same.
					Toast.makeText(getActivity(), "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				}
				r.finish();
			}

			@Override
			public void onFailure(String msg) {
				r.finish();
			}
		});
		params.addBodyParameter("page", "" + page);
		apiBase.isQuiet = true;
		apiBase.post("Hiring/index", params);
	}

	/**
	 * The empty view and the list are shown in turn: true hides the list, false hides the empty
	 * view.
	 */
	private void showNoDataView(boolean isShow) {
		if (isShow) {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
