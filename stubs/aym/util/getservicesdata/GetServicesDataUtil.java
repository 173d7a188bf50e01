/*
 * Stand-in for the outside library aym.util.getservicesdata (GetServicesDataUtil): written from this
 * app's callers. Runs a GetServicesDataQueue with okhttp3 off the main thread (GET with the parameters
 * in the query, or POST as a form, to ip + actionName) and calls its IGetServicesDataCallBack on the
 * main thread.
 */
package aym.util.getservicesdata;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetServicesDataUtil {

	public interface IGetServicesDataCallBack {
		/** 在主线程中调用 */
		void onLoaded(GetServicesDataQueue entity);
	}

	private static GetServicesDataUtil instance;

	private final OkHttpClient client = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private GetServicesDataUtil() {
	}

	public static synchronized GetServicesDataUtil init() {
		if (instance == null) {
			instance = new GetServicesDataUtil();
		}
		return instance;
	}

	/** 在后台线程执行请求，结果写入queue后在主线程回调 */
	public void getData(final GetServicesDataQueue queue) {
		Request request;
		try {
			request = buildRequest(queue);
		} catch (IllegalArgumentException e) {
			// 地址不合法
			finish(queue, false, null);
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				finish(queue, false, null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (response.isSuccessful()) {
						finish(queue, true, response.body().string());
					} else {
						finish(queue, false, null);
					}
				} catch (IOException e) {
					finish(queue, false, null);
				} finally {
					response.close();
				}
			}
		});
	}

	private static Request buildRequest(GetServicesDataQueue queue) {
		String url = queue.ip + queue.actionName;
		Request.Builder builder = new Request.Builder();
		if (queue.isGet) {
			HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
			if (queue.params != null) {
				for (Map.Entry<String, String> e : queue.params.entrySet()) {
					urlBuilder.addQueryParameter(e.getKey(), e.getValue());
				}
			}
			builder.url(urlBuilder.build()).get();
		} else {
			FormBody.Builder form = new FormBody.Builder();
			if (queue.params != null) {
				for (Map.Entry<String, String> e : queue.params.entrySet()) {
					form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
			}
			builder.url(url).post(form.build());
		}
		return builder.build();
	}

	private void finish(final GetServicesDataQueue queue, boolean ok, String info) {
		queue.ok = ok;
		queue.info = info;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (queue.callBack != null) {
					queue.callBack.onLoaded(queue);
				}
			}
		});
	}
}
