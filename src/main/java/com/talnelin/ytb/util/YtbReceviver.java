/*
 * Counts the broadcasts this receiver instance gets and, on every 60th, asks MapUtil for a
 * location, then posts its latitude and longitude to User/updateLocation, ignoring the reply.
 */
package com.talnelin.ytb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.map.MapUtil;

import org.json.JSONObject;

public class YtbReceviver extends BroadcastReceiver {

	private MapUtil mapUtil;
	private int i = 0;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		i++;
		// request a location only on every 60th broadcast
		if (i % 60 == 0) {
			// mapUtil is built once and keeps the context from that first call; its Local override
			// forwards each fix to sendLocal.
			if (mapUtil==null) {
				mapUtil = new MapUtil(context) {
					@Override
					public void Local(BDLocation location) {
						super.Local(location);
						sendLocal(location,context);
					}
				};
			}
			mapUtil.getLocal();
		}
	}
	
	private void sendLocal(BDLocation location,Context context) {
		ApiBase api = new ApiBase(context, new OnApiListener() {
			
			@Override
			public void onSuccess(JSONObject result) {
			}
			
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("lat", location.getLatitude() + "");
		params.addBodyParameter("lng", location.getLongitude() + "");
		api.post("User/updateLocation", params);
	}
	
}
