package so.shanku.lidemall.util;

/**
 * 功能 ：回调  判断是否调用了
 */
public interface ICallbackResult {
	/**
	 * A single callback taking an untyped result; the receiver has to cast param itself.
	 */
	void OnBackResult(Object param);

}
