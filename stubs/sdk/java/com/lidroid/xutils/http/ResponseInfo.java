// Stand-in for xUtils 2 (not served): ResponseInfo, the result of a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
