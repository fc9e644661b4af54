/*
 * Shows a pull-to-refresh list of resumes loaded from "Resume/index", narrowed by three drop-down
 * popups for region, pay and job category. Every filter choice adds its keys to the one shared
 * params object and then calls getData, which resets page to 1 and replaces the list. Scrolling to
 * the end calls getMoreData, which posts the same params with the next page and appends the
 * results. The region popup is filled only after a city name, either from the location lookup or
 * from ChangeAreaActivity, matches an entry in the app's city list; the areas under that city are
 * then fetched. Opening a popup highlights its header, and dismissing any popup resets all three
 * headers.
 */
package com.talnelin.ytb.popupWindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase;
import com.talnelin.ytb.PullToRefresh.PullToRefreshBase.OnRefreshListener;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.PullToRefresh.RefreshFinish;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.AreaListAdapter;
import com.talnelin.ytb.adapter.PatternAdapter;
import com.talnelin.ytb.adapter.PayAdapter;
import com.talnelin.ytb.adapter.ResumeAdapter;
import com.talnelin.ytb.map.ChangeAreaActivity;
import com.talnelin.ytb.map.MapUtil;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.model.ResumeModel;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.SignInActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because the popup layouts in initPopView are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class FindJLActivity extends Activity implements OnClickListener {

	private LinearLayout pay;
	private LinearLayout pattern;
	private LinearLayout address;
	private PopupWindow pAddress;
	private PopupWindow pPay;
	private PopupWindow pPattern;
	private PayAdapter payAdapter;
	private PatternAdapter patternAdapter;
	private TextView tv_all;
	private TextView tv_address;
	private TextView tv_pay;
	private TextView tv_pattern;
	private ImageView iv_address;
	private ImageView iv_pay;
	private ImageView iv_pattern;
	private PullToRefreshListView listView;
	private ListView main_list;
	private LinearLayout noDataView;
	private ResumeAdapter resumeAdapter;
	/**
	 * Current list rows: getData replaces this list and getMoreData appends to it.
	 */
	private List<ResumeModel> models;
	/**
	 * One request body shared by every load, so filters chosen earlier stay in force for later
	 * pages and later filter changes.
	 */
	private RequestParams params;
	/**
	 * Page last requested: getData sets it to 1 and getMoreData adds one before posting.
	 */
	private int page = 1;

	private ListView areaList;
	private AreaListAdapter adapter;
	/**
	 * Areas under city_ from the last region fetch; a tap position in the area popup indexes into
	 * this list.
	 */
	List<CityModel> areas;
	/**
	 * Matched entry from the app's city list; it stays null until a shown city name first matches.
	 */
	private CityModel city_;
	private TextView localCity;
	private ImageView iv_qiehuan;
	private TextView tv_qiehuan;
	private TextView local_hint;
	private AppContext appContext;
	/**
	 * Request code for ChangeAreaActivity; onActivityResult does not check it.
	 */
	public static final int REQUEST_CHANGECITY = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findjl);
		// Must exist before the first getData call below and before any filter listener runs.
		params = new RequestParams();
		init();
		// Initial load with no finish callback, so no toast and no indicator reset.
		getData(null);
	}

	private void init() {
		listView = (PullToRefreshListView) findViewById(R.id.main_list);
		noDataView = (LinearLayout) findViewById(R.id.noDataView);

		// The inner ListView, which receives the click listener and the adapter.
		main_list = listView.getRefreshableView();
		main_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		main_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String Sid = resumeAdapter.getItem(position).getId();
				Intent intent = new Intent(FindJLActivity.this,
						JLdetailActivity.class);
				// The tapped resume's id goes to the detail screen as the "id" extra.
				intent.putExtra("id", Sid);
				startActivity(intent);
			}
		});
		models = new ArrayList<ResumeModel>();
		resumeAdapter = new ResumeAdapter(FindJLActivity.this, models);
		listView.addFootView();
		main_list.setAdapter(resumeAdapter);
		listView.removeFootView();
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);
		// No code in this class ever sets has-more-data to false, so end-of-list loading stays
		// enabled.
		listView.setHasMoreData(true);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads page 1 with the current filters; on success the callback
				// shows a toast, stops both indicators and stamps the update time.
				getData(new RefreshFinish() {
					@Override
					public void finish() {

						Toast.makeText(FindJLActivity.this, "刷新完成", Toast.LENGTH_SHORT).show();
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						listView.setLastUpdatedLabel(Common.getTime("HH:mm"));
						resumeAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reaching the end loads the next page; both indicators stop whether or not the
				// request succeeds.
				getMoreData(new RefreshFinish() {

					@Override
					public void finish() {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						resumeAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_pattern = (TextView) findViewById(R.id.tv_pattern);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_pay = (ImageView) findViewById(R.id.iv_pay);
		iv_pattern = (ImageView) findViewById(R.id.iv_pattern);
		address = (LinearLayout) findViewById(R.id.address);
		pay = (LinearLayout) findViewById(R.id.pay);
		pattern = (LinearLayout) findViewById(R.id.pattern);
		address.setOnClickListener(this);
		pay.setOnClickListener(this);
		pattern.setOnClickListener(this);
		initPopView();
	}

	/**
	 * Inflates the three popup layouts, wires their contents, wraps each in a popup window and
	 * gives all three the same dismiss listener.
	 */
	private void initPopView() {
		View addressView = LayoutInflater.from(this).inflate(
				R.layout.fragment_region_list, null);
		View payView = LayoutInflater.from(this).inflate(R.layout.choosepay,
				null);
		View patternView = LayoutInflater.from(this).inflate(
				R.layout.choosepattern, null);

		// Order matters: initAddressView assigns appContext, and initPatternView reads it.
		initAddressView(addressView);
		initPayView(payView);
		initPatternView(patternView);

		pAddress = Common.creatPopupWindow(addressView, this);
		pPay = Common.creatPopupWindow(payView, this);
		pPattern = Common.creatPopupWindow(patternView, this);

		pAddress.setOnDismissListener(dismissListener);
		pPay.setOnDismissListener(dismissListener);
		pPattern.setOnDismissListener(dismissListener);
	}

	private void initAddressView(View view) {
		localCity = (TextView) view.findViewById(R.id.localCity);
		areaList = (ListView) view.findViewById(R.id.area_list);
		areaList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		areaList.setOnItemClickListener(addressListener);
		appContext = (AppContext) getApplicationContext();
		tv_qiehuan = (TextView) view.findViewById(R.id.tv_qiehuan);
		iv_qiehuan = (ImageView) view.findViewById(R.id.iv_qiehuan);
		local_hint = (TextView) view.findViewById(R.id.tv_local_hint);
		tv_all = (TextView) view.findViewById(R.id.all);
		tv_qiehuan.setOnClickListener(this);
		iv_qiehuan.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		// Located city name arrives through LocalCity, which displays it and then fetches that
		// city's areas; getLocal starts the lookup.
		MapUtil util = new MapUtil(this) {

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
		payAdapter = new PayAdapter(this);
		gv.setAdapter(payAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				payAdapter.setSelectPosition(position);

				// Pay items must be integer strings, or parseInt throws. Above zero sends
				// job_nature 1, otherwise 2. E.g. "3" gives job_nature=1 and salary=3, while "-9"
				// gives job_nature=2 and an empty salary.
				if (Integer.parseInt(payAdapter.getItem(position)) > 0) {
					params.addBodyParameter("job_nature", "1");
				} else {
					params.addBodyParameter("job_nature", "2");
				}

				// Both "9" and "-9" send an empty salary, but job_nature still follows the sign,
				// so "9" gives job_nature=1 and salary "".
				if (!payAdapter.getItem(position).equals("9")
						&& !payAdapter.getItem(position).equals("-9")) {
					params.addBodyParameter("salary",
							payAdapter.getItem(position));
				} else {
					params.addBodyParameter("salary", "");
				}
				// Reload from page 1 with the new filter; dismissing the popup then resets the
				// header colours.
				getData(null);
				pPay.dismiss();
			}
		});

	}

	private void initPatternView(View patternView) {
		ListView lv = (ListView) patternView.findViewById(R.id.patternList);
		TextView all = (TextView) patternView.findViewById(R.id.patternAll);
		all.setOnClickListener(this);
		// When this is null, only the toast shows, and no adapter or item listener is set on the
		// list.
		List<CategoryModel> models = appContext.getCategoryModels(this);
		if (models == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			List<CategoryModel> NoParentmodels = new ArrayList<CategoryModel>();
			
			//过滤父级职位模型
			for (int i = 0; i < models.size(); i++) {
				// getPid must be non-null; for example a category with pid "0" is dropped and one
				// with pid "3" is kept.
				if (!models.get(i).getPid().equals("0")) {
					NoParentmodels.add(models.get(i));
				}
			}
			patternAdapter = new PatternAdapter(this, NoParentmodels);
			lv.setAdapter(patternAdapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					patternAdapter.setSelectPosition(position);
					// Sends the picked category's id, then reloads from page 1.
					params.addBodyParameter("cate_id",
							patternAdapter.getItem(position).getId());
					getData(null);
					pPattern.dismiss();
				}
			});

		}
	}

	// 获取区域数据
	private void getArea() {

		// The app's city list is needed to turn the shown name into a city number; null shows the
		// network-error toast.
		List<CityModel> cityModels = appContext.getCitys(this);
		if (cityModels != null) {
			// The first city whose name equals the shown text exactly wins. If none matches, city_
			// keeps its earlier value; with none yet, the area list stays empty.
			for (CityModel c : cityModels) {
				String cityStr = localCity.getText().toString();
				if (cityStr.equals(c.getAreaname())) {
					city_ = c;
					break;
				}
			}
			// With no match ever made, no area request is sent.
			if (city_ == null)
				return;
			ApiBase api = new ApiBase(this, new OnApiListener() {

				@Override
				public void onSuccess(JSONObject result) {
					try {
						// Parses the response's "info" array; the adapter is created on the first
						// result and only fed new data after that.
						areas = Parse.ParseCity(result.getJSONArray("info"));
						if (adapter == null) {
							adapter = new AreaListAdapter(FindJLActivity.this,
									areas);
							areaList.setAdapter(adapter);
						} else {
							adapter.setData(areas);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The city's number is appended to the path, so a city with number "12" requests
			// "Region/index/topno/12".
			api.get("Region/index/topno/" + city_.getNo());
		} else {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	OnItemClickListener addressListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// When city_ has top number "0", it is sent as the province and the picked area as the
			// city, with an empty area value. Otherwise all three levels are sent.
			String areaCode = areas.get(position).getNo();
			String cityCode = city_.getNo();
			String provinceCode = city_.getTopno();
			// For example, city_ with top number "0" and number "5" plus picked area "51" sends
			// province=5, city=51 and area="". With top number "2", it sends province=2, city=5
			// and area=51.
			if (provinceCode.equals("0")) {
				params.addBodyParameter("province", cityCode);
				params.addBodyParameter("city", areaCode);
				params.addBodyParameter("area", "");
			} else {
				params.addBodyParameter("province", provinceCode);
				params.addBodyParameter("city", cityCode);
				params.addBodyParameter("area", areaCode);
			}
			getData(null);
			pAddress.dismiss();
		}
	};

	/**
	 * Resets all three headers, whichever popup closed, because only one popup is open at a time.
	 */
	OnDismissListener dismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			tv_address.setTextColor(getResources().getColor(R.color.font_black));
			iv_address.setImageResource(R.drawable.xiala_002);
			tv_pay.setTextColor(getResources().getColor(R.color.font_black));
			iv_pay.setImageResource(R.drawable.xiala_002);
			tv_pattern.setTextColor(getResources().getColor(R.color.font_black));
			iv_pattern.setImageResource(R.drawable.xiala_002);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			// Each header opens its popup below itself and stays highlighted until dismissListener
			// resets it.
			pPay.showAsDropDown(pay);
			tv_pay.setTextColor(getResources().getColor(R.color.yt_yellow));
			iv_pay.setImageResource(R.drawable.cxiala_001);
			break;
		case R.id.pattern:
			pPattern.showAsDropDown(pattern);
			tv_pattern.setTextColor(getResources().getColor(R.color.yt_yellow));
			iv_pattern.setImageResource(R.drawable.cxiala_001);
			break;
		case R.id.address:
			pAddress.showAsDropDown(address);
			tv_address.setTextColor(getResources().getColor(R.color.yt_yellow));
			iv_address.setImageResource(R.drawable.cxiala_001);
			break;
		// Clears the pay grid's highlight with -1 and sends empty pay filters, then reloads.
		case R.id.payall:
			pPay.dismiss();
			payAdapter.setSelectPosition(-1);
			params.addBodyParameter("job_nature", "");
			params.addBodyParameter("salary", "");
			getData(null);
			break;
		// Clears the category highlight and the cate_id filter, then reloads.
		case R.id.patternAll:
			pPattern.dismiss();
			patternAdapter.setSelectPosition(-1);
			params.addBodyParameter("cate_id", "");
			getData(null);
			break;
		// Clears all three region keys, then reloads.
		case R.id.all:
			pAddress.dismiss();
			params.addBodyParameter("province", "");
			params.addBodyParameter("city", "");
			params.addBodyParameter("area", "");
			getData(null);
			break;
		case R.id.sign:
			// Signing in requires a login; otherwise a toast shows and the login screen opens.
			if (Common.isLogin(this)) {
				Intent intent = new Intent(FindJLActivity.this,
						SignInActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(FindJLActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_qiehuan:
		case R.id.iv_qiehuan:
			Intent intent = new Intent(this, ChangeAreaActivity.class);
			// The chosen city comes back through onActivityResult.
			startActivityForResult(intent, REQUEST_CHANGECITY);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is used, whatever the request or result code; its "city" extra
		// replaces the shown city, triggers an area fetch and hides the location hint.
		if (data != null) {
			String city = data.getStringExtra("city");
			localCity.setText(city);
			getArea();
			local_hint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts again from page 1 and replaces the whole list. r runs after success or parse failure;
	 * a failed request only ends the pull-down indicator.
	 */
	private void getData(final RefreshFinish r) {

		// Reset before posting, so a later getMoreData continues from page 2.
		page = 1;
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				listView.setLastUpdatedLabel(Common.getTime("HH:mm"));
				try {
					// The list is replaced with the parsed page, and the empty placeholder is
					// hidden.
					models = Parse.parseResumeModel(result.getJSONArray("info"));
					resumeAdapter.setData(models, false);
					showNoDataView(false);
				} catch (JSONException e) {
					e.printStackTrace();
					// A response without a readable "info" array shows the no-data placeholder in
					// place of the list.
					showNoDataView(true);
				}
				if (r != null) {
					r.finish();
				}
			}

			@Override
			public void onFailure(String error) {
				// Stops only the pull-down indicator; r is not run on failure.
				listView.onPullDownRefreshComplete();
			}
		});
		params.addBodyParameter("page", page + "");
		apiBase.post("Resume/index", params);
	}

	private void getMoreData(final RefreshFinish r) {

		// Incremented before the request, so the page number has already moved on when the
		// response arrives.
		page = page + 1;
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// New rows are appended to the current list, and the adapter is handed that
					// list again.
					models.addAll(Parse.parseResumeModel(result
							.getJSONArray("info")));
					resumeAdapter.setData(models, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse failure, so the list stays visible.
				showNoDataView(false);
				if (r != null) {
					r.finish();
				}
			}

			@Override
			public void onFailure(String error) {
				// Runs r on failure too, so the loading indicators still stop.
				if (r != null) {
					r.finish();
				}
			}
		});
		params.addBodyParameter("page", page + "");
		apiBase.isQuiet = true;
		apiBase.post("Resume/index", params);
	}

	/**
	 * Shows either the list or the no-data placeholder, never both.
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

	public void back(View v) {
		// Closes this screen.
		finish();
	}

	@Override
	protected void onResume() {
		// Statistics page tracking is started here and paired with the call in onPause.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

}
