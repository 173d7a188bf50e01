/*
 * Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.modelpay), written from this app's
 * callers (the pay screens and so.shanku.lidemall.wxpay.WeixiPay) only: the fields of a payment
 * request. Sending it through the stand-in IWXAPI never pays.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
