// Stand-in for the WeChat Open SDK (not served): the API object; WeChat isn't installed here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
