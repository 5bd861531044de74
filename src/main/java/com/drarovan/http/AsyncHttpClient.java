/*
 * Sends a GET on a new thread for each call and delivers the outcome on the main thread through a
 * Handler on the main looper. The worker records the status code, headers, body and any exception,
 * then posts one Runnable. That Runnable calls onSuccess for a 2xx response with no error and
 * onFailure in every other case, so handlers can touch views directly.
 */
package com.drarovan.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 在后台线程发GET请求，结果交回主线程
 */
public class AsyncHttpClient {
	private Handler handler = new Handler(Looper.getMainLooper());

	public void get(final String url, final AsyncHttpResponseHandler responseHandler) {
		new Thread() {
			public void run() {
				// Stays 0 when the request fails before a response code arrives, which is how
				// onFailure tells a transport error apart.
				int code = 0;
				Header[] headers = null;
				byte[] body = null;
				Throwable error = null;
				try {
					URL address = new URL(url);
					// 空路径按"/"请求
					if (address.getPath().equals("")) {
						address = new URL(url + "/");
					}
					HttpURLConnection conn = (HttpURLConnection) address.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					code = conn.getResponseCode();
					List<Header> list = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
						for (String value : entry.getValue()) {
							// The status line comes back under a null key and is left out of the
							// headers.
							if (entry.getKey() != null) {
								list.add(new BasicHeader(entry.getKey(), value));
							}
						}
					}
					headers = list.toArray(new Header[list.size()]);
					// Codes of 400 and above carry their body on the error stream, which may be
					// null; the loop then leaves the body empty.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while (in != null && (len = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, len);
					}
					body = bytes.toByteArray();
					conn.disconnect();
				} catch (Exception e) {
					error = e;
				}
				final int statusCode = code;
				final Header[] responseHeaders = headers;
				final byte[] responseBody = body;
				final Throwable responseError = error;
				handler.post(new Runnable() {
					public void run() {
						if (responseError == null && statusCode >= 200 && statusCode < 300) {
							// The body is decoded with the platform default charset.
							responseHandler.onSuccess(new String(responseBody));
						} else {
							responseHandler.onFailure(statusCode, responseHeaders, responseBody, responseError);
						}
					}
				});
			}
		}.start();
	}
}
