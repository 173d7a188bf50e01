/*
 * Stand-in for the outside library com.lzy.okgo (callback StringCallback): written from this app's
 * callers. Every method is called on the main thread: onSuccess or onError, then onAfter.
 */
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

	/** 服务器以2xx返回，s为返回的文本 */
	public abstract void onSuccess(String s, Call call, Response response);

	/** 网络错误（response为null）或服务器返回了非2xx */
	public void onError(Call call, Response response, Exception e) {
	}

	/** 最后调用；成功时s为返回的文本、e为null，失败时s为null */
	public void onAfter(String s, Exception e) {
	}
}
