package so.shanku.lidemall.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK的服务：启动并绑定时传入下载地址（"downurl"），绑定后 DownloadBinder.start() 开始下载，
 * 下载进度（Integer，0到100）和完成（"finish"）通过 ICallbackResult 回调到主线程
 */
public class DownloadWcsApkService extends Service {

	/** 下载后保存的文件名 */
	private static final String APK_NAME = "update.apk";

	private String downUrl;
	private ICallbackResult callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DownloadBinder binder = new DownloadBinder();

	public class DownloadBinder extends Binder {

		/** 设置进度和完成的回调 */
		public void addCallback(ICallbackResult callback) {
			DownloadWcsApkService.this.callback = callback;
		}

		/** 开始下载 */
		public void start() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					downloadApk();
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		downUrl = intent.getStringExtra("downurl");
		return binder;
	}

	/** 下载后的APK文件：优先放外部存储的应用目录，没有时放应用内部目录 */
	private File getApkFile() {
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		return new File(dir, APK_NAME);
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(getApkFile());
			byte[] buf = new byte[8192];
			int count = 0;
			int lastProgress = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				int progress = length > 0 ? (int) (count * 100L / length) : 0;
				if (progress != lastProgress) {
					lastProgress = progress;
					report(progress);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			report("finish");
		} catch (Exception e) {
			MyLog.logMessage("DownloadWcsApkService", "下载失败:" + e);
		}
		stopSelf();
	}

	/** 在主线程回调 */
	private void report(final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.OnBackResult(result);
				}
			}
		});
	}
}
