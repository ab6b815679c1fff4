/* Stand-in for xUtils 2's HttpUtils (library not served by Maven Central): send() posts the RequestParams'
 * body with HttpURLConnection on a background thread and calls the RequestCallBack on the main thread:
 * onStart, onLoading while the body goes out, then onSuccess with the body as a UTF-8 String, or onFailure
 * for a status >= 300 or an IOException. */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Each send runs on its own daemon thread and reports back on the main thread. Unlike xUtils,
 * whose send returns a cancellable HttpHandler and also reports download progress, this send
 * returns nothing and calls onLoading only while uploading.
 */
public class HttpUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int timeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpEntity entity = params.getEntity();
					byte[] body = EntityUtils.toByteArray(entity);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						conn.setRequestMethod(method.name());
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(body.length);
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						OutputStream out = conn.getOutputStream();
						for (int sent = 0; sent < body.length;) {
							int n = Math.min(65536, body.length - sent);
							out.write(body, sent, n);
							sent += n;
							final long total = body.length;
							final long current = sent;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, current, true);
								}
							});
						}
						out.close();
						final int status = conn.getResponseCode();
						if (status >= 300) {
							final String msg = conn.getResponseMessage();
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									// The status appears only in the message text, while xUtils'
									// HttpException also carries it as an exception code.
									callBack.onFailure(new HttpException("HTTP " + status + " " + msg, null), msg);
								}
							});
							return;
						}
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream answer = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1;) {
							answer.write(buffer, 0, n);
						}
						in.close();
						@SuppressWarnings("unchecked")
						final T result = (T) answer.toString("UTF-8");
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<T>(result));
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
						}
					});
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
