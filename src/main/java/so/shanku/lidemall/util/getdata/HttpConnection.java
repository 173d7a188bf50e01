package so.shanku.lidemall.util.getdata;

/**
 * 网络连接：GetData 请求出错时调用 release() 释放连接
 */
public class HttpConnection {

	/**
	 * 释放连接。GetData 每次请求都新建 HttpClient，并在 finally 中 abort 请求，没有共用的连接要关闭
	 */
	public static void release() {
	}
}
