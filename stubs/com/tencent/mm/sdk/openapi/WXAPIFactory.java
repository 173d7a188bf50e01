/*
 * Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi), written from this app's
 * callers (the pay screens) only: the IWXAPI it makes has no WeChat behind it. registerApp
 * keeps nothing, isWXAppInstalled and sendReq answer false: no request leaves the app and no
 * payment is made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	/** context 可以是尚未创建完的 Activity，这里不使用 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
