// Stand-in for xUtils 2 (not served): HttpUtils, real HTTP through HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	public HttpUtils() {
	}

	/** Nothing is cached here. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		return new HttpHandler<String>(method, url, params, null, callBack);
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	/** Always writes the whole file anew to target; autoResume and autoRename are not followed. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target, callBack);
	}
}
