/*
 * Builds a web page message and sends it through the IWXAPI given to the constructor. The two
 * public methods differ only in the scene, which is a chat or moments. The thumbnail is optional.
 */
package com.talnelin.ytb.util;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares a web page to a WeChat chat or to WeChat moments.
 */
public class WXUtil {
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;

	public WXUtil(IWXAPI api) {
		this.api = api;
	}

	public void sendWebToWX(String url, String title, String description, Bitmap thumb) {
		sendWeb(url, title, description, thumb, SendMessageToWX.Req.WXSceneSession);
	}

	public void sendWebToFriends(String url, String title, String description, Bitmap thumb) {
		sendWeb(url, title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendWeb(String url, String title, String description, Bitmap thumb, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// thumb is null when the dialog has no bitmap to share
		if (thumb != null) {
			// The copy is scaled to 150×150 whatever its shape, so a non-square image is
			// stretched; the passed bitmap itself is left as it is.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each send gets a fresh transaction string from the type and the current time.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// For example, type "webpage" at time 1000 ms gives "webpage1000". The only caller passes
		// "webpage", so the null branch is not taken here.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
