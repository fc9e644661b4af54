// Stand-in for the WeChat Open SDK (not served): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
