/*
 * Sends API requests through xUtils HttpUtils to the fixed index.php?s=/Api/ base and routes the
 * outcome to one OnApiListener. post adds device_id, uid and token to every body; get sends the
 * path alone. A reply whose JSON "status" is above 0 goes to listener.onSuccess. Otherwise the
 * message under info.msg, or a fixed one when parsing fails, goes to onFailure. Every finished
 * request, whatever its outcome, ends in exactly one call to onEnd.
 */
package com.talnelin.ytb.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QuietApiBase {
	
	private Context mContext;
	
	public boolean isQuiet = false;

	private HttpUtils http;
	/**
	 * Must be non-null before any request, because every callback forwards to it.
	 */
	public OnApiListener listener;
	public QuietApiBase(Context ctx, OnApiListener lsr) {
		mContext = ctx;
		listener = lsr;
		http = new HttpUtils();
		// Sets the expiry xUtils uses for cached responses to 2000 ms.
		http.configCurrentHttpCacheExpiry(2000);
	}

	public void post(String url, RequestParams params) {
		SharedPreferences sp = Common.getUserInfo(mContext);
		// Null params are allowed; a fresh set is made so the three identity fields can still be
		// added.
		if(params == null) params = new RequestParams();
		// DeviceUuidFactory reads this install's id from preferences, creating and storing it on
		// first use, so the value is the same for every request.
		params.addBodyParameter("device_id", new DeviceUuidFactory(mContext).getDeviceUuid().toString());
		// Before login the preferences hold no uid or token, so both are sent as null.
		params.addBodyParameter("uid", sp.getString("uid", null));
		params.addBodyParameter("token", sp.getString("token", null));
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.example/index.php?s=/Api/" + url, params,
				new RequestCallBack<String>() {
					// Left empty for POST, so upload progress never reaches the listener, unlike
					// in get.
					public void onLoading(long total, long current, boolean isUploading) {
					}	
					@Override
					public void onStart() {
						QuietApiBase.this.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						QuietApiBase.this.onSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						QuietApiBase.this.onFailure(msg);
					}
				});
	}

	/**
	 * No body and no identity fields are sent, so any arguments must be in the path itself.
	 */
	public void get(String url) {
		http.send(HttpRequest.HttpMethod.GET, 
				"http://api.example/index.php?s=/Api/" + url, 
				new RequestCallBack<String>() {
					
					public void onLoading(long total, long current, boolean isUploading) {
						QuietApiBase.this.onLoading(total, current, isUploading);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						QuietApiBase.this.onSuccess(responseInfo);
					}
					
					@Override
					public void onStart() {
						
						QuietApiBase.this.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
						QuietApiBase.this.onFailure(msg);
					}
				});
				
	}

	/**
	 * Reached only from get, which is the only request that forwards progress.
	 */
	public void onLoading(long total, long current, boolean isUploading){
		listener.onLoading(total, current, isUploading);
	}
	
	/**
	 * An empty body skips parsing and goes straight to onEnd. For example, {"status":1,...} gives
	 * listener.onSuccess followed by onEnd, while {"status":0,"info":{"msg":"m"}} gives
	 * onFailure("m"), which makes the one onEnd call itself.
	 */
	public void onSuccess(ResponseInfo<String> responseInfo){
		
		String result = responseInfo.result;
		if (!result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
        		if (json.getInt("status") > 0) {
        			listener.onSuccess(json);
        		}
        		else{
        			// onFailure ends the request itself.
        			onFailure(json.getJSONObject("info").getString("msg"));
        			return;
        		}
			} catch (JSONException e) {
				// A missing status, an info that is not an object, or unparsable text all land
				// here. The listener sees onFailure with this fixed message and then onEnd, never
				// onSuccess.
				onFailure("未知错误");
				e.printStackTrace();
				// Returning here keeps onEnd from running a second time after onFailure.
				return;
			}
		}
		onEnd();
	}
	
	public void onStart(){
		listener.onStart();
		if (isQuiet) {
			
		}
	}
	
	public void onEnd(){
		listener.onEnd();
		if (isQuiet) {
		}
	}
	
	/**
	 * Network errors from xUtils and rejected replies both end up here, and the onEnd call keeps
	 * the one-end-per-request rule.
	 */
	public void onFailure(String msg){
		listener.onFailure(msg);
		onEnd();
		if (isQuiet) {
		}
	}
}
