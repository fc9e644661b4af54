/*
 * Shows the users near the device's current location, leaving out existing contacts and the user
 * themself, and sends friend requests picked from them. onCreate starts a location lookup through
 * MapUtil, and its Local callback passes the fix to getData. getData posts latitude and longitude
 * to User/nearly and fills the ListView with the reply. Results returned to onActivityResult go to
 * MayInterestActivity.sendRequest.
 */
package com.talnelin.ytb.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.InterFriendAdapter;
import com.talnelin.ytb.map.MapUtil;
import com.talnelin.ytb.model.InterFriendModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脉积累 - 附近的好友
 * 
 */
public class NearFriendActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near);
		
		MapUtil mapUtil = new MapUtil(NearFriendActivity.this){
			@Override
			public void Local(BDLocation point) {
				// MapUtil's own Local handling runs before data is requested for the fix.
				super.Local(point);
				
				getData(point);
			}
		};
		mapUtil.getLocal();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			MayInterestActivity.sendRequest(this, data);
		}
	}

	private void getData(BDLocation point){
		ApiBase apiBase = new ApiBase(NearFriendActivity.this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject api_info) {
				try {
					List<InterFriendModel> friendModels = Parse.parseInterFriendModel(api_info.getJSONArray("info"));
					
					// This is the same in-place filter as in MayInterestActivity; i-- rechecks the
					// element that shifted into the removed slot.
					for(int i=0;i < friendModels.size();i++){
						if(AppContext.getInstance().getContactList().containsKey(friendModels.get(i).getUid()) ||
								friendModels.get(i).getUid().equals(Common.getUserInfo(NearFriendActivity.this).getString("uid", ""))) {
							friendModels.remove(i);
							i--;
						}
					}
					
					InterFriendAdapter adapter = new InterFriendAdapter(NearFriendActivity.this, friendModels);
				
					// The ListView is looked up on each reply, since this activity keeps no field
					// for it.
					ListView lv = (ListView) findViewById(R.id.lv);
					lv.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		RequestParams params = new RequestParams();
		
		// Coordinates are sent as strings built by concatenation, so a latitude of 31.2 is sent as
		// "31.2".
		params.addBodyParameter("lat", ""+point.getLatitude());
		params.addBodyParameter("lng", ""+point.getLongitude());
		
		apiBase.post("User/nearly", params);
	}
	/** 返回 */
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onResume() {
		// Baidu statistics record each resume and pause of this screen.
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
