/*
 * Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), written from this app's
 * callers (the pay screens) only. The stand-in made by WXAPIFactory says WeChat is not installed
 * and sends nothing, so no payment happens.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** 发送支付请求；返回是否已发出 */
	boolean sendReq(PayReq req);
}
