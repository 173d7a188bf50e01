/*
 * Stand-in for the outside Alipay payment library (com.alipay.android.msp.demo), written from this
 * app's callers only: the payment settings the app reads and writes. Nothing here makes a payment.
 */
package com.alipay.android.msp.demo;

public final class Keys {

	/** 支付宝：商户私钥、合作者身份、卖家账号、通知地址、支付宝公钥 */
	public static String PRIVATE = "";
	public static String DEFAULT_PARTNER = "";
	public static String DEFAULT_SELLER = "";
	public static String URL = "";
	public static String PUBLIC = "";

	/** 微信支付：应用号、商户号、签名密钥、商户密钥、通知地址 */
	public static String WeiXinAppId = "";
	public static String WeiXinPartnerId = "";
	public static String WeiXinPaySignKey = "";
	public static String WeiXinPartnerKey = "";
	public static String WeiXinNotifyUrl = "";

	private Keys() {
	}
}
