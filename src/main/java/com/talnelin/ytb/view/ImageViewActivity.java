/*
 * Shows one image, described by the JSON record passed as the "image" intent extra, with zoom
 * support, and lets the user delete it on the server. onCreate parses the record, builds the URL
 * from its "path" and loads it with xUtils BitmapUtils while a loading dialog covers the wait. The
 * PhotoViewAttacher is refreshed once the bitmap arrives. Tapping delete posts the record's "fid"
 * to upload/delete. On success it returns the record with RESULT_OK and leaves. A worker thread
 * and handler pair can also fetch the bitmap and pass it to the share dialog.
 */
package com.talnelin.ytb.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.PhotoUntil;
import com.talnelin.ytb.view.photoview.PhotoViewAttacher;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewActivity extends Activity implements View.OnClickListener {
	private ImageView imageView;
	private ImageView delete;// 删除按钮
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static ImageViewActivity activity;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. It passes the
	 * downloaded bitmap to the share dialog and shows it, which cannot be done from the worker
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.setBitmap(bmp);
			dialog.show();
		}
	};
	Bitmap bmp;

	// 后台下载图片，完成后通过 handler 显示分享对话框
	class requestPicture extends Thread {
		@Override
		public void run() {
			// A blocking download, hence its own thread. bmp is written before the message is
			// sent, so handleMessage reads the finished value.
			bmp = PhotoUntil.returnBitMap(path);
			Message msg = new Message();
			handler.sendMessage(msg);
		}

	}

	/** 处理图片缩放 */
	public PhotoViewAttacher mAttacher;
	String path;// 图片地址
	LodingDialog loading;
	private Intent intent;
	JSONObject image;
	ShareDialog dialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.image_view);
		activity = this;
		ViewUtils.inject(this);
		imageView = (ImageView) findViewById(R.id.imageView);
		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);

		// Attached before loading so that update() in onLoadCompleted can recompute zoom bounds
		// for the new bitmap.
		mAttacher = new PhotoViewAttacher(imageView);

		loading = new LodingDialog(this);
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
				loading.show();
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
				loading.dismiss();
				// Without this refresh the attacher would keep the bounds of the empty view it was
				// attached to.
				mAttacher.update();
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				super.onLoadFailed(container, uri, drawable);
				loading.dismiss();
			}
		};
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		intent = this.getIntent();
		try {
			// On a JSONException, image stays null and nothing loads, and the delete tap is
			// ignored.
			image = new JSONObject(intent.getStringExtra("image"));
			path = "http://app.example/" + image.getString("path");
			bitmapUtils.display(imageView, path, null, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// image is null when parsing failed in onCreate, so nothing is sent.
			if (image != null) {
				ApiBase api = new ApiBase(this, new OnApiListener() {

					@Override
					public void onSuccess(JSONObject result) {
						Intent intent = new Intent();
						// The caller gets back the whole record under the same "image" key it
						// sent, not just the id.
						intent.putExtra("image", image.toString());
						setResult(Activity.RESULT_OK, intent);
						onBackPressed();
					}
				});
				RequestParams params = new RequestParams();
				try {
					// If "fid" is missing, the exception is only logged and the request is still
					// posted without an id.
					params.addBodyParameter("id", image.getString("fid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				api.post("upload/delete", params);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Closes without setting a result, so the caller sees RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
	}
}
