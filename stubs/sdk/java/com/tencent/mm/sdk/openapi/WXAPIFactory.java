// Stand-in for the WeChat Open SDK (not served): makes an IWXAPI that sends nothing, as WeChat isn't installed here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** Doesn't touch ctx: it runs in MainActivity's field initializer. */
	public static IWXAPI createWXAPI(Context ctx, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
