/*
 * Stand-in for the outside share SDK (com.umeng.socialize.weixin.view), written from this app's
 * callers (so.shanku.lidemall.wxapi.WXEntryActivity) only: the Activity WeChat would call back
 * into. No WeChat exists behind the stand-ins, so nothing calls it.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * The body is empty here, so nothing handles a WeChat callback. Umeng's class handles WeChat's
 * requests and responses (onReq, onResp).
 */
public class WXCallbackActivity extends Activity {
}
