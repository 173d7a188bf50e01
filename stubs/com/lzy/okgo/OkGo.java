/*
 * Stand-in for the outside library com.lzy.okgo (OkGo): written from this app's callers.
 * Starts GET and POST requests that okhttp3 carries out (see request/Request).
 */
package com.lzy.okgo;

import com.lzy.okgo.request.Request;

import okhttp3.OkHttpClient;

public class OkGo {
	private static OkHttpClient client;

	public static <T> Request<T> get(String url) {
		return new Request<T>(url, false);
	}

	public static <T> Request<T> post(String url) {
		return new Request<T>(url, true);
	}

	/** 所有请求共用的OkHttpClient */
	public static synchronized OkHttpClient getOkHttpClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}
}
