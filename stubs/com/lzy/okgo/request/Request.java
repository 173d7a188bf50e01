/*
 * Stand-in for the outside library com.lzy.okgo (request builder): written from this app's callers.
 * Collects tag and form parameters, hands the request on to okhttp3 (enqueue) and calls the
 * StringCallback on the main thread. GET sends the parameters in the query, POST as a form.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Response;

public class Request<T> {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final boolean isPost;
	private Object tag;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public Request(String url, boolean isPost) {
		this.url = url;
		this.isPost = isPost;
	}

	public Request<T> tag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Request<T> params(Map<String, String> params) {
		this.params.putAll(params);
		return this;
	}

	/** 在后台执行请求，在主线程回调 */
	public void execute(final StringCallback callback) {
		// Only the tag and the parameters passed to params go into this call. OkGo's own request
		// also adds the common headers and parameters set through OkGo.getInstance(); this stub
		// has neither.
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
		try {
			if (isPost) {
				FormBody.Builder form = new FormBody.Builder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				builder.url(url).post(form.build());
			} else {
				HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					urlBuilder.addQueryParameter(e.getKey(), e.getValue());
				}
				builder.url(urlBuilder.build()).get();
			}
		} catch (final IllegalArgumentException e) {
			// 地址不合法
			error(callback, null, null, e);
			return;
		}
		OkGo.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				error(callback, call, null, e);
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				try {
					if (!response.isSuccessful()) {
						error(callback, call, response, new IOException("HTTP " + response.code()));
						return;
					}
					final String s = response.body().string();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(s, call, response);
							callback.onAfter(s, null);
						}
					});
				} catch (IOException e) {
					error(callback, call, response, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private static void error(final StringCallback callback, final Call call, final Response response,
			final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, response, e);
				callback.onAfter(null, e);
			}
		});
	}
}
