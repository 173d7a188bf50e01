/*
 * Stand-in for the outside library aym.util.versionup (IVersionSelectedCallBack): written from this
 * app's callers. VersionUpdateUtil.doSelectVersion calls it on the main thread.
 */
package aym.util.versionup;

public interface IVersionSelectedCallBack {

	/**
	 * 服务器返回了版本信息
	 *
	 * @param serviceInfo 服务器返回的文本
	 * @param versionName 已安装的版本名
	 * @param versionCode 已安装的版本号
	 * @return 本应用的实现都返回false，自己处理更新
	 */
	boolean isUpdate(String serviceInfo, String versionName, int versionCode);

	/** 请求版本信息失败 */
	void netError(String error);
}
