/*
 * A share sheet that sends one title, description, link and image to two WeChat targets through
 * WXUtil, to QQ, or to Qzone. The constructor inflates the caller's layout, looks up the four
 * share views and binds a click handler to each. Every handler builds its request from the current
 * fields, calls shareFinish, then dismisses. setDetails and setBitmap change what is shared and
 * take effect on the next tap. Dismissing also releases the static Tencent instance.
 */
package com.talnelin.ytb.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.WXUtil;

import java.util.ArrayList;

public class ShareDialog extends Dialog {
	View shareWechat;
	View shareQQ;
	View shareQzone;
	View shareFriends;
	/**
	 * Sent to QQ as req_type. No code here changes it from 1.
	 */
	private int shareType = 1;
	/**
	 * Sent to QQ as cflag. No code here changes it from 0.
	 */
	private int mExtarFlag = 0;
	private String title = "易兔帮";
	private String description = "把易兔帮分享给你的朋友";
	private String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.talnelin.ytb#opened";
	/**
	 * 0 makes both WeChat handlers share the bitmap from setBitmap instead of decoding this
	 * resource.
	 */
	private int localImage = R.drawable.moer_logo;// 发布本地图片的id
	private String imageURL = "http://ww1.sinaimg.cn/bmiddle/00603sJjgw1er1bsina47j304c04c3yi.jpg";// 分享图片地址
	private Activity activity;
	private boolean isWebImg;
	private boolean isFull;
	private Bitmap bitmap;// 分享的图片
	/**
	 * Static, so building a new dialog replaces the instance every other ShareDialog uses.
	 */
	static Tencent mTencent;// QQ分享实例

	public ShareDialog(final Activity activity, int view) {
		super(activity, R.style.ShareDialog);
		setContentView(view);
		this.activity = activity;
		shareWechat = findViewById(R.id.share_wechat);
		shareQQ = findViewById(R.id.share_qq);
		shareQzone = findViewById(R.id.share_qzone);
		shareFriends = findViewById(R.id.share_friends);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);

		shareWechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
				WXUtil util = new WXUtil(api);
				Bitmap bmp;
				// With localImage 0 and no setBitmap call, bmp is null when passed to WXUtil.
				if (localImage == 0) {
					bmp = bitmap;
				} else {
					// The resource is decoded again on every tap.
					bmp = BitmapFactory.decodeResource(activity.getResources(), localImage);
				}
				util.sendWebToWX(url, title, description, bmp);
				ShareDialog.this.shareFinish();
				dismiss();
			}
		});

		shareQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("title", title);
				params.putString("summary", description);
				params.putString("targetUrl", url);
				// imageURL holds either a web address or a local file path, and isWebImg picks
				// which QQ key it goes under.
				if (isWebImg) {
					params.putString("imageUrl", imageURL);
				} else {
					params.putString("imageLocalUrl", imageURL);
				}
				params.putString("appName", "易兔帮");
				params.putInt("req_type", shareType);
				params.putInt("cflag", mExtarFlag);
				mTencent.shareToQQ(activity, params, null);
				ShareDialog.this.shareFinish();
				dismiss();
			}
		});

		shareQzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("title", title);
				params.putString("summary", description);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imageURL);
				// Qzone takes a list of image URLs. Here it holds just the one.
				params.putStringArrayList("imageUrl", imageUrls);
				params.putString("targetUrl", url);
				doShareToQzone(params);
				ShareDialog.this.shareFinish();
				dismiss();
			}
		});

		shareFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
				WXUtil util = new WXUtil(api);
				Bitmap bmp;
				if (localImage == 0) {
					bmp = bitmap;
				} else {
					bmp = BitmapFactory.decodeResource(activity.getResources(), localImage);
				}
				// Same steps as the other WeChat handler, but sent through sendWebToFriends.
				util.sendWebToFriends(url, title, description, bmp);
				ShareDialog.this.shareFinish();
				dismiss();
			}
		});
	}

	/**
	 * Releases the Tencent resources on every dismiss, including the one after each share. The
	 * instance is only created again when a new ShareDialog is built.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mTencent != null)
			mTencent.releaseResource();
	}

	// QQ空间分享
	private void doShareToQzone(final Bundle params) {
		final Activity activity = this.activity;
		// The Qzone call runs on a new thread rather than on the click's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(activity, params, null);
			}
		}).start();
	}

	private String buildTransaction(final String type) {
		// Appends the current milliseconds to type. For example, "img" at 1700 ms gives "img1700",
		// and null gives just "1700".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 用于添加分享的文章详情
	 * 
	 * @param title 分享主题
	 * @param description 内容
	 * @param localImage 本地图片资源id，为0时使用 setBitmap 设置的图片
	 * @param imgURL 图片地址
	 * @param isWebImg 是否为网络图片
	 * @param isFull 是否全屏显示
	 */
	public void setDetails(String title, String description, int localImage, String imgURL, boolean isWebImg, boolean isFull) {
		this.title = title;
		this.description = description;
		this.localImage = localImage;
		this.imageURL = imgURL;
		this.isWebImg = isWebImg;
		this.isFull = isFull;
		// Only ever widens the window. isFull false leaves any size set by an earlier call in
		// place.
		if (isFull) {
			Window window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			WindowManager windowManager = activity.getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(dm);
			// Width and height are the default display's pixel size.
			wl.width = dm.widthPixels;
			wl.height = dm.heightPixels;
			getWindow().setAttributes(wl);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** 分享完成后调用，默认不做任何处理 **/
	public void shareFinish() {
	}

}
