/*
 * Stand-in for the outside library aym.util.versionup (VersionUpdateUtil): written from this app's
 * callers. Asks the server for its version information (through GetServicesDataUtil) and hands the
 * reply, with the installed version name and code, to IVersionSelectedCallBack, which compares them.
 */
package aym.util.versionup;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Map;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;

public class VersionUpdateUtil {
	private final Context context;

	private VersionUpdateUtil(Context context) {
		this.context = context;
	}

	public static VersionUpdateUtil init(Context context) {
		return new VersionUpdateUtil(context);
	}

	/**
	 * 查询服务器版本
	 *
	 * @param ip 服务器地址
	 * @param actionName 接口
	 * @param params 参数，可为null
	 * @param isGet true为GET，false为POST
	 * @param callBack 在主线程回调
	 */
	public void doSelectVersion(String ip, String actionName, Map<String, String> params, boolean isGet,
			final IVersionSelectedCallBack callBack) {
		GetServicesDataQueue queue = new GetServicesDataQueue(0, null, isGet, ip, actionName, params,
				new GetServicesDataUtil.IGetServicesDataCallBack() {
					@Override
					public void onLoaded(GetServicesDataQueue entity) {
						if (entity.isOk()) {
							String versionName = "";
							int versionCode = 0;
							try {
								PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
								versionName = info.versionName;
								versionCode = info.versionCode;
							} catch (Exception e) {
								e.printStackTrace();
							}
							callBack.isUpdate(entity.getInfo(), versionName, versionCode);
						} else {
							callBack.netError("网络连接失败");
						}
					}
				});
		GetServicesDataUtil.init().getData(queue);
	}
}
