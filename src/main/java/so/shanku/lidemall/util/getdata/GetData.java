/*
 * Sends a form-encoded POST and reports the outcome to a Handler instead of returning it. On HTTP
 * 200 the body, cut to its outermost braces, goes out as msgResultSuccess with the caller's
 * msgCode in arg1. Any other status sends msgResultFailure, connection-type exceptions send
 * msgTimeOut, and all other exceptions send msgServerError. execute blocks, so this must run off
 * the main thread, and results arrive on the handler's thread.
 */
package so.shanku.lidemall.util.getdata;

import android.os.Handler;

import aym.util.log.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import so.shanku.lidemall.R;

public class GetData{

    public static void doPost(Handler mHandler,String url,List<NameValuePair> param,int msgCode) {
    	HttpPost httpRequest = null;
		try {
			if (param == null) {
				// A null list becomes an empty one, so the request still goes out with an empty
				// form body.
				param = new ArrayList<NameValuePair>();
			}
			// A new client is built on every call, so the timeouts set below apply to this request
			// only.
			HttpClient httpclient = new DefaultHttpClient();
			// 连接和读取都限时10秒，服务器不应答时走超时提示
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
			httpRequest = new HttpPost(url);
			// Form values are percent-encoded as UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			Log.i("code=", httpRequest + "");
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.i("code=", String.valueOf(httpResponse.getStatusLine()));
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("GetData", "strResult:" + strResult);
				// 只保留最外层的JSON对象
				strResult = strResult.substring(strResult.indexOf("{"),strResult.lastIndexOf("}")+1);
				// Uses the obtainMessage overload (what, arg1, arg2, obj), so handlers read the
				// JSON from obj and the request code from arg1.
				mHandler.sendMessage(mHandler.obtainMessage(R.id.msgResultSuccess, msgCode, 0, strResult));
				
			} else {
				mHandler.sendEmptyMessage(R.id.msgResultFailure);
				//连接服务器失败
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// ClientProtocolException, InterruptedIOException (which covers socket and connect
			// timeouts), ConnectException and SocketException all extend IOException. They must
			// come before the IOException catch, or Java rejects them as unreachable.
			mHandler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData", "1printStackTrace:"+e);
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData", "2printStackTrace:"+e);
		} catch (ConnectException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData", "3printStackTrace:"+e);
		} catch (SocketException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(R.id.msgTimeOut);
			HttpConnection.release();
			Log.e("GetData", "4printStackTrace:"+e);
		} catch (IOException e) {
			e.printStackTrace();
			// Any other I/O failure, such as an error while reading the body, is reported as a
			// server error rather than a timeout.
			mHandler.sendEmptyMessage(R.id.msgServerError);
			HttpConnection.release();
			Log.e("GetData", "5printStackTrace:"+e);
		} catch (Exception e) {
			e.printStackTrace();
			// Catches runtime failures too, including the substring error on bodies without
			// braces.
			mHandler.sendEmptyMessage(R.id.msgServerError);
			HttpConnection.release();
			Log.e("GetData", "6printStackTrace:"+e);
		}
		finally {
			if (httpRequest != null) {
				// Runs on every path, including success, so the request is aborted once the body
				// has been read or the call has failed.
				httpRequest.abort();
			}
		}
	}
}
