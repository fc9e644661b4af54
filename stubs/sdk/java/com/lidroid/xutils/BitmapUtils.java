// Stand-in for xUtils 2 (not served): BitmapUtils, loads images from http(s) URLs or file paths into views.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	/** One memory cache for every instance, so a throwaway instance's clearCache evicts for all. */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The uri last asked for each view (main thread only): a recycled view shows only its latest image. */
	private static final Map<View, String> latest = new WeakHashMap<View, String>();

	private int loadingImage;
	private int failedImage;
	private Bitmap.Config bitmapConfig;

	/**
	 * The context is ignored because there is no disk cache here, unlike xUtils, which keeps one
	 * in the app's cache directory.
	 */
	public BitmapUtils(Context ctx) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
		latest.put(container, uri);
		Bitmap cached = uri == null ? null : cache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (loadingImage != 0 && container instanceof ImageView) {
			((ImageView) container).setImageResource(loadingImage);
		}
		callBack.onLoadStarted(container, uri, config);
		final Handler main = new Handler(Looper.getMainLooper());
		final BitmapFactory.Options options = new BitmapFactory.Options();
		if (bitmapConfig != null) {
			options.inPreferredConfig = bitmapConfig;
		}
		// Each request starts its own thread and caches only in memory, whereas xUtils loads
		// through a thread pool and also caches to disk.
		Thread t = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri, options);
				if (bitmap != null) {
					cache.put(uri, bitmap);
				}
				main.post(new Runnable() {
					public void run() {
						if (uri != latest.get(container)) {
							return;
						}
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
						} else {
							Drawable failed = failedImage == 0 ? null : container.getResources().getDrawable(failedImage);
							callBack.onLoadFailed(container, uri, failed);
						}
					}
				});
			}
		}, "xutils-bitmap");
		t.setDaemon(true);
		t.start();
	}

	/** http(s) URLs are fetched, anything else is read as a file path; null when it can't be had or decoded. */
	private static Bitmap load(String uri, BitmapFactory.Options options) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri, options);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void clearCache() {
		cache.evictAll();
	}

	public void clearCache(String uri) {
		cache.remove(uri);
	}
}
