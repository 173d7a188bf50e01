/*
 * Stand-in for the outside library aym.view.asyimgview (AsyImgView): written from this app's callers.
 * An ImageView that loads the picture at a URL off the main thread (AsyImgConfig's threads) and shows
 * it, unless another URL has been set in the meantime.
 */
package aym.view.asyimgview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyImgView extends ImageView {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String imgUrl;

	public AsyImgView(Context context) {
		super(context);
	}

	public AsyImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加载并显示url的图片；加载完成前保留当前图片，url为空时不加载 */
	public void setImgUrl(final String url) {
		imgUrl = url;
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap cached = AsyImgConfig.cacheInMemory ? AsyImgConfig.memoryCache.get(url) : null;
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		AsyImgConfig.executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				if (AsyImgConfig.cacheInMemory) {
					AsyImgConfig.memoryCache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imgUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// 地址不合法或网络错误：不显示
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
