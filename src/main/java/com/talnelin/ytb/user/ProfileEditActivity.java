/*
 * Loads the signed-in user's profile from the server into the form, lets the user pick a region on
 * a separate screen, and posts the edited values back. getData runs once from onCreate and fills
 * the name, phone and region text along with the province, city and area fields. regionClick opens
 * the region picker, and onActivityResult overwrites those same four values. submitClick sends
 * whatever is held at the moment of the tap, so province, city and area are still null if the user
 * submits before the load response has set them.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.region.RegionActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends Activity {

	/**
	 * These views are bound by ViewUtils.inject in onCreate and stay null until that call.
	 */
	@ViewInject(R.id.title) public TextView title;
	@ViewInject(R.id.realname) public TextView realname;
	@ViewInject(R.id.phone) public TextView phone;
	@ViewInject(R.id.regionText) public TextView regionText;
	
	/**
	 * These region ids are kept apart from the displayed region text. They are set from the load
	 * response or from the picker result, and they are read on submit.
	 */
	public String province;
	public String city;
	public String area;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.user_activity_profile_edit);
		// Must follow setContentView, because inject looks up the annotated views in the inflated
		// layout and also wires the OnClick handlers below.
		ViewUtils.inject(this);
		
		title.setText("修改资料");
		ImageView leftIcon = (ImageView) this.findViewById(R.id.leftIcon);
		leftIcon.setImageResource(R.drawable.arrow_left);
		
		TextView leftTitle = (TextView) this.findViewById(R.id.leftTitle);
		leftTitle.setText("返回");
		
		getData();
	}

	/**
	 * 提交修改
	 * 
	 */
	@OnClick(R.id.submitBtn)
	public void submitClick(View view){
		// Reads each field's text when the button is tapped, so unsaved edits are exactly what
		// gets sent.
		RequestParams params = new RequestParams();
		params.addBodyParameter("realname",realname.getText().toString());
		params.addBodyParameter("phone", phone.getText().toString());
		params.addBodyParameter("region", regionText.getText().toString());
		params.addBodyParameter("province",province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("area", area);
		
		ApiBase apiBase = new ApiBase(this, new OnApiListener(){
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Stores the returned info as the local user info before leaving. If "info" is
					// missing, control jumps to the catch block, so neither the toast nor the back
					// navigation happens and the form stays open.
					Common.setUserInfo(ProfileEditActivity.this,json.getJSONObject("info"));
					
					//保存成功
					Toast.makeText(ProfileEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					ProfileEditActivity.this.onBackPressed();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiBase.post("Member/ChangeProfile", params);
	}
	
	/**
	 * 获取用户数据
	 */
	public void getData(){
		ApiBase apiBase = new ApiBase(this,new OnApiListener(){
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// A missing key throws and skips every later assignment. For example, with no
					// "phone" key, the province, city and area fields keep their earlier values,
					// which are null on the first load.
					JSONObject userinfo = json.getJSONObject("info");
					realname.setText(userinfo.getString("realname"));
					regionText.setText(userinfo.getString("region"));
					phone.setText(userinfo.getString("phone"));
					
					province = userinfo.getString("province");
					city = userinfo.getString("city");
					area = userinfo.getString("area");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Sent with no body parameters.
		apiBase.post("User/getInfo", null);
	}
	/**
	 * 修改所在地区
	 * 
	 * @param view
	 */
	@OnClick(R.id.regionEdit)
	public void regionClick(View view){
		Intent intent = new Intent(ProfileEditActivity.this,RegionActivity.class);
		// Request code 0 is the value onActivityResult checks before it accepts a result.
		startActivityForResult(intent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the picker is cancelled, resultCode is not RESULT_OK, and the previous region values
		// are kept.
		if(resultCode==RESULT_OK && requestCode==0){
			province = data.getStringExtra("province_id");
			city = data.getStringExtra("city_id");
			area = data.getStringExtra("area_id");
			regionText.setText(data.getStringExtra("region"));
		}
	}
	
	@OnClick(R.id.leftButton)
	public void leftButtonClick(View view){
		this.onBackPressed();
	}
	

	@Override
	protected void onResume() {
		// Paired with StatService.onPause below, so the analytics session covers the time the
		// screen is in the foreground.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
