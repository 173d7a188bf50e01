/*
 * Stand-in for the outside library aym.view.asyimgview (AsyImgConfig): written from this app's
 * callers. Settings of AsyImgView's loading: whether loaded pictures are kept in memory, and how many
 * pictures load at once.
 */
package aym.view.asyimgview;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyImgConfig {
	static boolean cacheInMemory = true;
	static ExecutorService executor = Executors.newFixedThreadPool(3);
	/** 内存缓存，按字节计，最多用可用内存的八分之一 */
	static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * @param cacheInMemory 是否在内存中缓存加载过的图片
	 * @param threadCount 同时加载图片的线程数
	 */
	public static synchronized void init(boolean cacheInMemory, int threadCount) {
		AsyImgConfig.cacheInMemory = cacheInMemory;
		if (!cacheInMemory) {
			memoryCache.evictAll();
		}
		executor.shutdown();
		executor = Executors.newFixedThreadPool(Math.max(1, threadCount));
	}
}
