/*
 * Fills a PayReq for the WeChat SDK from a server prepay id. It sets the app and partner fields
 * from Keys, a random nonce, the current time in seconds, and an MD5 signature over all of those.
 */
package so.shanku.lidemall.wxpay;

import android.text.TextUtils;

import com.alipay.android.msp.demo.Keys;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import so.shanku.lidemall.util.StringUtil;

/**
 * 微信支付：用服务端返回的预支付单号生成支付请求，由页面通过 IWXAPI.sendReq 发出
 */
public class WeixiPay {

	/**
	 * 生成微信支付请求
	 *
	 * @param req      要填写的支付请求
	 * @param prepayId 服务端返回的预支付单号（WeiXinPrePayOrderNum）
	 * @return 填好并签名的 req
	 */
	public static PayReq genPayReq(PayReq req, String prepayId) {
		// Falls back to StringUtil.WECHAT_APP_ID when Keys has no app id.
		req.appId = TextUtils.isEmpty(Keys.WeiXinAppId) ? StringUtil.WECHAT_APP_ID : Keys.WeiXinAppId;
		req.partnerId = Keys.WeiXinPartnerId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// The nonce is the hex MD5 of a random number below 10000.
		req.nonceStr = md5(String.valueOf(new Random().nextInt(10000)));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 签名：参数按名称排序拼接，加上商户密钥，MD5后转大写
		String signStr = "appid=" + req.appId
				+ "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp
				+ "&key=" + Keys.WeiXinPartnerKey;
		// The signature covers the values already set on req, so those fields must not change
		// after this.
		req.sign = md5(signStr).toUpperCase();
		return req;
	}

	/** MD5，返回32位小写十六进制 */
	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0–255 and using "%02x" gives two hex digits per byte, 32 digits for
				// the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
