package com.talnelin.ytb.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * @Description 定位
 * 
 */
public class MapUtil {
	private Context context;
	private LocationClient mLocClient;
	private GeoCoder mSearch = null; // 搜索模块
	
	public MapUtil(Context context) {
		this.context = context;
	}

	/**
	 * Starts location with a scan span of 0 (under 1000 ms), so one fix arrives per call. The fix
	 * stops the client and triggers a reverse geocode; its result releases the geocoder and, when
	 * it found an address, makes one LocalCity call.
	 */
	public void getLocal() {
		// 定位初始化
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(locationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll gives Baidu coordinates, which the Baidu GeoCoder below expects.
		option.setCoorType("bd09ll"); // 设置定位模式,返回百度经纬度坐标系
		option.setScanSpan(0); // 只定位一次
		mLocClient.setLocOption(option);
		mLocClient.start(); // 调用此方法开始定位
		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(geoCodeListener);
	}
	
	BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
			mLocClient.stop();
			//获取当前定位的经纬度
    		Local(location); 
            //将经纬度转化为地址(反转地理编码)
            LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        }
    };
	
    //回调经纬度
	public void Local(BDLocation location) {}
	
	OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        	mSearch.destroy();
        	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        		return;
        	}
        	//获取当前定位的汉字地址
            ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
            // The "市" suffix is stripped so the name can be compared with city names. For example,
            // "上海市" becomes "上海".
            LocalCity(add.city.replace("市", ""));
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Forward geocoding is never requested, so this result is ignored.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
        }
    };
    
    //回调当前位置
	public void LocalCity(String address) {}
}
