/*
 * Shows the located or chosen city and lists its areas, fetched from "Region/index/topno/" plus
 * the city number. If the "isMoreSelect" extra is false, tapping an area returns its area, city
 * and province names and codes, and finishes. If it is true, taps collect up to three RegionModel
 * entries, shown as removable buttons. The ok button then stores them in AppContext. The switch
 * controls open ChangeAreaActivity, and its returned city replaces localCity and reloads the
 * areas.
 */
package com.talnelin.ytb.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.AreaListAdapter;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.model.RegionModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 切换城市并选择区域
 * 
 */
public class ChangeCityActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener{

	/**
	 * Filled by getArea's success callback. onItemClick indexes it directly by list position,
	 * since areaList has no header.
	 */
	List<CityModel> areas;
	private AreaListAdapter adapter;
	private TextView local_hint, tv_qiehuan;
	private ImageView iv_qiehuan;
	public static final int REQUEST_CHANGECITY = 101;
	
	private TextView localCity;
	private ListView areaList;
	/**
	 * Set by the name match in getArea. Once set, it keeps its last match when a later city name
	 * finds none.
	 */
	private CityModel city_;
	private LinearLayout moreCity;
	private Button ok;
	
	private boolean isMoreSelect = false;
	
	private List<RegionModel> regionModels;
	private AppContext appContext;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changecity);
		
		ok = (Button) findViewById(R.id.ok);
		moreCity = (LinearLayout) findViewById(R.id.moreCity);
		isMoreSelect = getIntent().getBooleanExtra("isMoreSelect", false);

		appContext = (AppContext)getApplication();
		// In multi-select mode, starts from the selections held by AppContext; otherwise starts
		// empty.
		regionModels = isMoreSelect ? appContext.getRegionModels() : null;
		
		// Runs after ok and moreCity are looked up, because it changes their visibility. It
		// handles a null list itself, before the list is replaced just below.
		refreshCityList();
		if (regionModels==null) {
			regionModels=new ArrayList<RegionModel>();
		}
		
		localCity = (TextView) findViewById(R.id.localCity);
		areaList = (ListView) findViewById(R.id.area_list);
		areaList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		areaList.setOnItemClickListener(this);
		
		tv_qiehuan = (TextView) findViewById(R.id.tv_qiehuan);
		iv_qiehuan = (ImageView) findViewById(R.id.iv_qiehuan);
		local_hint = (TextView) findViewById(R.id.tv_local_hint);
		tv_qiehuan.setOnClickListener(this);
		iv_qiehuan.setOnClickListener(this);
		ok.setOnClickListener(this);
		// The located city name goes into localCity first, because getArea matches on that text.
		MapUtil util = new MapUtil(this) {
			@Override
			public void LocalCity(String city_) {
				localCity.setText(city_);
				getArea();
			}
		};
		util.getLocal();
	};
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * Without the city list from appContext, or while no city's area name has equalled the text in
	 * localCity, no request is made and the area list stays as it is.
	 */
	private void getArea() {
		// 获取二级城市ID
		List<CityModel> citys = appContext.getCitys(this);
		if (citys == null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		for (CityModel c : citys) {
			String cityStr = localCity.getText().toString();
			if (cityStr.equals(c.getAreaname())) {
				city_ = c;
				break;
			}
		}
		if (city_ == null)
			return;
		
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					areas = Parse.ParseCity(json.getJSONArray("info"));
					// The first reply creates the adapter, and later replies, after a city switch,
					// only swap its data.
					if (adapter==null) {
						adapter = new AreaListAdapter(ChangeCityActivity.this, areas);
						areaList.setAdapter(adapter);
					}else {
						adapter.setData(areas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		api.get("Region/index/topno/"+city_.getNo());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String area = areas.get(position).getAreaname();
		String aresCode = areas.get(position).getNo();
		String city = city_.getAreaname();
		String cityCode = city_.getNo();
		// The city's topno is used as the province code, and "0" leaves the province name empty.
		String provinceCode = city_.getTopno();
		
		String province = "";
		if (!provinceCode.equals("0")) {
			// Without cached provinces, a quiet fetch is started to fill the cache and this tap is
			// dropped with a toast. A later tap then finds the provinces.
			if (appContext.getProvinces()==null) {
				ApiBase api = new ApiBase(this,new OnApiListener() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							appContext.setProvinces(Parse.ParseCity(json.getJSONArray("info")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				api.isQuiet = true;
				api.get("Region/index");
				Toast.makeText(this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			List<CityModel> provinces = appContext.getProvinces();
			// There is no break, so if several provinces share the code, the last one wins.
			for (CityModel p : provinces) {
				if (p.getNo().equals(provinceCode)) {
					province = p.getAreaname();
				}
			}
		}
		
		if (isMoreSelect) {
			// An area already chosen is ignored without any message.
			for (int i = 0; i < regionModels.size(); i++) {
				if (regionModels.get(i).getAresCode().equals(aresCode)) {
					return;
				}
			}
			
			// With three entries already chosen, size is 3, so a fourth tap shows the limit toast
			// instead.
			if (regionModels.size()>2) {
				Toast.makeText(this, "最多只能选3个期望工作地", Toast.LENGTH_SHORT).show();
				return;
			}
			
		    RegionModel model = new RegionModel();
		    model.setArea(area);
		    model.setAresCode(aresCode);
		    model.setCity(city);
		    model.setCityCode(cityCode);
		    model.setProvince(province);
		    model.setProvinceCode(provinceCode);
		    regionModels.add(model);
		    refreshCityList();
		}else {
			Intent intent = new Intent();
			intent.putExtra("area", area);
			intent.putExtra("aresCode", aresCode);
			intent.putExtra("city", city);
			intent.putExtra("cityCode", cityCode);
			intent.putExtra("provinceCode", provinceCode);
			intent.putExtra("province", province);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Removes the tapped button's region by area code and rebuilds the buttons. onItemClick
	 * rejects duplicate codes, so at most one entry matches.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RegionModel r = (RegionModel) v.getTag();
			for (int i = 0; i < regionModels.size(); i++) {
				RegionModel model = regionModels.get(i);
				if (model.getAresCode().equals(r.getAresCode())) {
					regionModels.remove(i);
					refreshCityList();
				}
			}
		}
	};
	
	/**
	 * Rebuilds every button from regionModels on each call, each 200×40 dp with 8 dp left and 10
	 * dp top margins. The row and the ok button are hidden when nothing is chosen.
	 */
	private void refreshCityList() {
		moreCity.removeAllViews();
		if (regionModels!=null&&regionModels.size()>0) {
			moreCity.setVisibility(View.VISIBLE);
			ok.setVisibility(View.VISIBLE);
			for (int i = 0; i < regionModels.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.city_button, null);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText(regionModels.get(i).getCity()+"-"+regionModels.get(i).getArea());
				view.setTag(regionModels.get(i));
				view.setOnClickListener(listener );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)ViewUtil.dip2px(this, 200)
						, (int)ViewUtil.dip2px(this, 40));
				params.setMargins((int)ViewUtil.dip2px(this, 8)
						, (int)ViewUtil.dip2px(this, 10), 0, 0);
				view.setLayoutParams(params);
				moreCity.addView(view);
			}
		}else {
			moreCity.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qiehuan:
		case R.id.tv_qiehuan:
			Intent intent = new Intent(this, ChangeAreaActivity.class);
			startActivityForResult(intent, REQUEST_CHANGECITY);
			break;
		case R.id.ok:
			// Hands the whole selection to AppContext and returns RESULT_OK with an empty intent,
			// so the caller reads the choices from AppContext.
			appContext.setRegionModels(regionModels);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
            break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the presence of data is checked, not requestCode or resultCode. ChangeAreaActivity
		// sets a result intent only when a city is picked.
		if (data!=null) {
		    String city = data.getStringExtra("city");
		    localCity.setText(city);
		    getArea();
		    local_hint.setVisibility(View.INVISIBLE);	
		}
		
		super.onActivityResult(requestCode, resultCode, data);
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
