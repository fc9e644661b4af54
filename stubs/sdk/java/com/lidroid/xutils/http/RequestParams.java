// Stand-in for xUtils 2 (not served): RequestParams, body pairs in order (repeats kept) and headers.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final List<String[]> headers = new ArrayList<String[]>();
	private boolean multipart;

	public RequestParams() {
	}

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	/** A file makes the whole body multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		multipart = true;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** Sets the headers and writes the body: form-urlencoded UTF-8, or multipart when a file is in it. */
	void writeTo(HttpURLConnection conn) throws IOException {
		for (String[] h : headers) {
			conn.addRequestProperty(h[0], h[1]);
		}
		conn.setDoOutput(true);
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				Object v = values.get(i);
				sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=');
				sb.append(v == null ? "" : URLEncoder.encode((String) v, "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
			if (v instanceof File) {
				head += "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.UTF_8));
				InputStream in = new FileInputStream((File) v);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (v == null ? "" : v);
				out.write(head.getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}
}
