// Stand-in for xUtils 2 (not served): HttpHandler, one request on a worker thread, callbacks on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler<T> implements Runnable {
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String target;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	/**
	 * Starts the request at once. target null: the body comes back as a UTF-8 String; otherwise it
	 * is written to that file and the File comes back.
	 */
	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
		post(new Runnable() {
			public void run() {
				HttpHandler.this.callBack.onStart();
			}
		});
		// Each request gets its own daemon thread, with no limit on how many run at once, unlike
		// xUtils, which queues requests on a shared thread pool.
		Thread t = new Thread(this, "xutils-http");
		t.setDaemon(true);
		t.start();
	}

	/** Stops the transfer; no callback follows. */
	public void cancel() {
		// The callback hears nothing of the cancel, unlike xUtils, whose RequestCallBack gets
		// onCancelled.
		cancelled = true;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			if (params != null) {
				params.writeTo(conn);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				fail(code + " " + conn.getResponseMessage());
				return;
			}
			long total = conn.getContentLengthLong();
			OutputStream out;
			if (target == null) {
				out = new ByteArrayOutputStream();
			} else {
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new FileOutputStream(file);
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			long current = 0;
			long last = 0;
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					if (cancelled) {
						return;
					}
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (total > 0 && current < total && now - last >= 100) {
						last = now;
						loading(total, current);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (current > 0) {
				loading(total > 0 ? total : current, current);
			}
			final ResponseInfo<T> info = new ResponseInfo<T>((T) (target == null
					? new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8)
					: new File(target)));
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (IOException e) {
			fail(e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				// isUploading is always false and only the response download reports progress,
				// unlike xUtils, which also reports upload progress with isUploading true.
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void fail(final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(new HttpException(msg), msg);
			}
		});
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}
