/*
 * Holds three fixed action-name strings that payment code can share by reference.
 */
package so.shanku.lidemall.wxpay;

/**
 * 微信支付所用到的常量
 */

public class WXConstant {

    public static final String ACT_WEIXINLAUNCHER = "launcher";
    public static final String ACT_WEIXINPAYCODE = "payresult";
    public static final String ACT_PAY_OVER = "pay_over";
}
