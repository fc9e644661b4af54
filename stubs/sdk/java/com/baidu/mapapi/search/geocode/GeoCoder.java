// Stand-in for the Baidu Map SDK geocoder: the address comes from the system property stub.location.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Delivers the address of stub.location, or RESULT_NOT_FOUND (with empty parts) when it is unset. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		String value = System.getProperty("stub.location");
		if (value == null || value.trim().length() == 0) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			String[] parts = value.split(",", -1);
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.addressDetail.province = parts[2].trim();
			result.addressDetail.city = parts[3].trim();
			result.addressDetail.district = parts[4].trim();
			result.addressDetail.street = parts[5].trim();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
