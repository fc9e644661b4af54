// Stand-in for xUtils 2 (not served): HttpRequest, here only the holder of HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public static enum HttpMethod {
		GET, POST
	}
}
