/*
 * Stand-in for the outside Alipay payment library (com.alipay.android.msp.demo), written from this
 * app's callers (MyActivity and the pay screens) only. It is not a payment client: play() never
 * pays and reports "not paid" through the callback on the main thread. Only a test may make the
 * next play() report a payment, with setNextResultForTest; nothing in the app calls that.
 */
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UsedMobileSecurePayHelper {

	/** 支付结果回调 */
	public interface IPayCallBack {
		void payed(boolean isOK, String result);
	}

	private static Boolean nextIsOK;
	private static String nextResult;

	public UsedMobileSecurePayHelper(Activity activity) {
	}

	/** For tests only: the result the next play() reports, once. */
	public static synchronized void setNextResultForTest(boolean isOK, String result) {
		nextIsOK = isOK;
		nextResult = result;
	}

	/** 发起支付：未接入支付宝，回调报告未支付 */
	public void play(String orderNo, String subject, double money, final IPayCallBack callBack) {
		final boolean isOK;
		final String result;
		synchronized (UsedMobileSecurePayHelper.class) {
			isOK = nextIsOK != null && nextIsOK;
			result = nextIsOK != null ? nextResult : "支付未完成";
			nextIsOK = null;
			nextResult = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.payed(isOK, result);
				}
			}
		});
	}
}
