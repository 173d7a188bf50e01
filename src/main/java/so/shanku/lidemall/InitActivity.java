/*
 * Startup screen. It runs full-screen and records the first launch in shared preferences. On the
 * first launch it opens GuiViewActivity; on later launches it waits three seconds and then asks
 * the server for the current app version. onCreate also posts a request for payment configuration,
 * and callBackResult copies the reply into static Keys fields. The version callback either goes to
 * MainActivity through goMainActivity or shows an update dialog, whose confirm button starts and
 * binds DownloadWcsApkService with the URL saved in downUrl. The version-check and dialog paths
 * all leave through goMainActivity, which starts MainActivity and finishes this activity.
 */
package so.shanku.lidemall;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;
import aym.view.asyimgview.AsyImgConfig;

import com.alipay.android.msp.demo.Keys;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import so.shanku.lidemall.util.Confing;
import so.shanku.lidemall.util.DownloadWcsApkService;
import so.shanku.lidemall.util.ICallbackResult;
import so.shanku.lidemall.util.getdata.GetDataQueue;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class InitActivity extends MyActivity {
	private VersionUpdateUtil util;
	/**
	 * Download address read from VersionPath during the version check. It must be set before the
	 * dialog's confirm button is pressed, because that button passes it to the service as the
	 * downurl extra.
	 */
	private String downUrl;
	/**
	 * Set in onServiceConnected, where it is used to register callback and start the download.
	 */
	private DownloadWcsApkService.DownloadBinder binder;
	/**
	 * True from onServiceConnected until onServiceDisconnected.
	 */
	private boolean isBinded;
	private SdcardHelper sdHelper;
	private final String TAG = InitActivity.class.getSimpleName();
	SharedPreferences spp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The window flags and the no-title feature are set before super.onCreate and
		 // setContentView, because requestWindowFeature must run before any content is added.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		
		// Any exception from unregistering is swallowed, so startup continues whatever state the
		// receiver is in.
		try {
			// 当此广播接收，会抛出异常
			this.unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		
		spp = getSharedPreferences("start", MODE_PRIVATE); // 判断是不是第一次启

		// The flag defaults to true, so a fresh install or cleared data counts as the first
		// launch. It is written false at once with commit, so only that run sees the guide screen,
		// and that run skips the version check.
		boolean isFrist = spp.getBoolean("isFrist", true); // 参数条件为key和当
		if (isFrist) {
			spp.edit().putBoolean("isFrist", false).commit();

			Intent intent = new Intent(this, GuiViewActivity.class);
			this.startActivity(intent);

		} else {
			// The 3000 ms delay keeps this screen visible before upversion either routes to
			// MainActivity or shows the update dialog.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					upversion();
				}
			}, 3000);
		}

		AsyImgConfig.init(true, 6);

		util = VersionUpdateUtil.init(this);

		sdHelper = new SdcardHelper();
		// A missing SD card only produces a toast; startup carries on.
		if (!sdHelper.ExistSDCard()) {
			Toast.makeText(this, R.string.nosdcard, Toast.LENGTH_SHORT).show();
		}
		/* 初始化微信支付 */
		initPayByWeChat();
	}

	/**
	 * 微信支付 初始化
	 */
	private void initPayByWeChat() {
		// callBackResult dismisses this toast whatever flag comes back.
		loadingToast.show();
		// what_getWechatConfigInfo travels with the request and comes back as the tag that
		// callBackResult compares against.
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebAlipayConfig",
				what_getWechatConfigInfo);
	}

	@SuppressWarnings("unused")
	private void next() {
		
		/***
		 * 建立本地缓存目录
		 */
		if (sdHelper.ExistSDCard()) {
			// The directory is created with mkdir, so creation only succeeds when its parent
			// directory already exists.
			File downLoadDir = new File(Confing.productPath);
			if (!downLoadDir.exists()) {
				downLoadDir.mkdir();
			}
		}
		// 线程队列
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		queue.setParams(new HashMap<String, Object>());
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					List<JsonMap<String, Object>> info = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					// An empty Info list means there is no configuration: a network error toast is
					// shown and the app moves on to MainActivity.
					if (info.size() == 0) {
						toast.showToast(R.string.neterror);
						goMainActivity();
					} else {
						JsonMap<String, Object> item = info.get(0);
						Confing.PayPartnerID = item.getStringNoNull("PartnerID");
						Confing.PaySellerNo = item.getStringNoNull("SellerNo");
						Confing.PayPrivateKey = item
								.getStringNoNull("PrivateKey");
						Confing.RSA_ALIPAY_PUBLIC = item
								.getStringNoNull("AlipayPublicKey");
						Confing.PayNotifyUrl = item
								.getStringNoNull("NotifyUrl");
						// Defaults apply when fields are absent: 30 for
						// ValidationCodeEffectionTime, 10 for PageSize and 1 for
						// StudentPriceDiscount.
						Confing.ValidationCodeEffectionTime = item.getInt(
								"ValidationCodeEffectionTime", 30);
						Confing.PageSize = item.getInt("PageSize", 10);
						getMyApplication().setStudentdiscount(
								item.getDouble("StudentPriceDiscount", 1));
						// If any of the five values is empty, finish is called; the Keys
						// assignments below still run afterwards.
						if ("".equals(Confing.PayPartnerID)
								|| "".equals(Confing.PaySellerNo)
								|| "".equals(Confing.PayPrivateKey)
								|| "".equals(Confing.PayNotifyUrl)
								|| "".equals(Confing.RSA_ALIPAY_PUBLIC)) {
							finish();
						}
						/** 为支付宝客户端的配置 */
						Keys.PRIVATE = Confing.PayPrivateKey;
						Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
						Keys.DEFAULT_SELLER = Confing.PaySellerNo;
						Keys.URL = Confing.PayNotifyUrl;
						Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
					}

				} else {
					toast.showToast(R.string.neterror);
				}
			}
		});
		getDataUtil.getData(queue);
		// goMainActivity runs right after the request is handed off, without waiting for onLoaded.
		goMainActivity();
	}

	private void upversion() {// 检查是否需要更新
		VersionUpdateUtil util = VersionUpdateUtil.init(this);
		// 版本查询服务器地址
		util.doSelectVersion(so.shanku.lidemall.util.getdata.GetDataConfing.ip,
				"/UserWebService.asmx/SelectAppVersionInfo", null, false,
				new IVersionSelectedCallBack() {
					@Override
					public boolean isUpdate(String serviceInfo,
							String versionName, int versionCode) {
						// The reply may arrive wrapped in XML. This block strips the declaration,
						// then the opening string tag, then the closing tag, so <?xml ...?><string
						// ...>{...}</string> leaves only {...}.
						if (serviceInfo != null
								&& serviceInfo.startsWith("<?xml")) {
							serviceInfo = serviceInfo.substring(serviceInfo
									.indexOf(">") + 1).trim();
							if (serviceInfo.startsWith("<string")) {
								serviceInfo = serviceInfo.substring(serviceInfo
										.indexOf(">") + 1).trim();
								if (serviceInfo.endsWith("</string>")) {
									serviceInfo = serviceInfo.substring(0,
											serviceInfo.length()
													- "</string>".length());
								}
							}
						}
						// When isCodeIsNot1 returns false, the reply is not parsed and startup
						// goes straight to MainActivity.
						if (!ShowGetDataError.isCodeIsNot1(InitActivity.this,
								serviceInfo)) {

							goMainActivity();
						} else {
							List<JsonMap<String, Object>> infoData = JsonParseHelper
									.getJsonMap_List_JsonMap(serviceInfo, "Info");
							if (infoData.size() == 0) {
								goMainActivity();
							} else {
								JsonMap<String, Object> info = infoData.get(0);
								// No update is offered when VersionNo equals the installed
								// versionName, or when VersionNo or VersionPath is empty. The
								// comparison is plain string equality, so "1.2" and "1.2.0" count
								// as different versions.
								if (info.getStringNoNull("VersionNo").equals(
										versionName)
										|| ""
												.equals(info
														.getStringNoNull("VersionNo"))
										|| ""
												.equals(info
														.getStringNoNull("VersionPath"))) {
									goMainActivity();
								} else {
									try {
										// downUrl is stored before the dialog is built because the
										// confirm button reads it later.
										downUrl = info
												.getStringNoNull("VersionPath");
										showNewVersion(info);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						// This callback always returns false; all navigation happens inside it.
						return false;
					}

					@Override
					public void netError(String error) {
						// A network failure skips the update check and goes to MainActivity.
						goMainActivity();
					}
				});
	}

	private void showNewVersion(JsonMap<String, Object> info) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		// 是否强制更新
		if (info.getBoolean("ForceToUpdate")) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		} else {
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			// 返回键或点外面取消时也进入首页
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					goMainActivity();
				}
			});
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_upversion, null);
		TextView dialog_tv_upversion_msg = (TextView) view
				.findViewById(R.id.dialog_tv_upversion_msg);
		dialog_tv_upversion_msg.setText(info.getStringNoNull("Description"));
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The dialog width is 60% of the screen width; for example, a 720 px wide screen gives 432
		// px.
		lp.width = (int) (screenWidth * 0.6);
		dialogWindow.setAttributes(lp);
		// 是否强制更新
		if (info.getBoolean("ForceToUpdate")) {
			tvCancel.setVisibility(View.GONE);
		}
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				goMainActivity();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The service is started with the URL and then bound, so that onServiceConnected
				// can register callback and call start. The activity moves to MainActivity
				// immediately rather than waiting for the download.
				dialog.dismiss();
				Intent intentDownload = new Intent();
				intentDownload.setClass(InitActivity.this,
						DownloadWcsApkService.class);
				intentDownload.putExtra("downurl", downUrl);
				startService(intentDownload);

				// 注册
				bindService(intentDownload, conn, BIND_AUTO_CREATE);
				goMainActivity();

			}
		});

		dialog.show();

	}

	/**
	 * 绑定Service
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// addCallback runs before start so that results from the download reach callback.
			binder = (DownloadWcsApkService.DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};
	private ICallbackResult callback = new ICallbackResult() {

		@Override
		public void OnBackResult(Object result) {
			if ("finish".equals(result)) {
			}

		}
	};

	/**
	 * Common exit: starts MainActivity and finishes this one, so Back does not return to this
	 * screen.
	 */
	private void goMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@SuppressWarnings("unused")
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// The loading toast is dismissed for every flag, including failures.
			loadingToast.dismiss();
			// Flag 1 is treated as a reply and -1 as a network failure; any other value does
			// nothing.
			if (flag == 1) {
				int what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Only replies with code "0" that carry this request's tag are applied. The first
				// Info entry's values replace the Keys fields, and an empty list leaves them
				// unchanged.
				if ("0".equals(code) && what == what_getWechatConfigInfo) {
					List<JsonMap<String, Object>> jsonObjList = JsonParseHelper
							.getList_JsonMap(entity.getInfo());

					if (jsonObjList.size() > 0) {
						JsonMap<String, Object> jsonObj = jsonObjList.get(0);
						Keys.WeiXinPaySignKey = jsonObj
								.getStringNoNull("WeiXinPaySignKey");
						// 以下基本支付信息
						Keys.WeiXinPartnerId = jsonObj
								.getStringNoNull("WeiXinPartnerId");
						Keys.WeiXinPartnerKey = jsonObj
								.getStringNoNull("WeiXinPartnerKey");
						Keys.WeiXinNotifyUrl = jsonObj
								.getStringNoNull("WeiXinNotifyUrl");
						Keys.WeiXinAppId = jsonObj
								.getStringNoNull("WeiXinAppId");
						if (!"".equals(Keys.WeiXinPartnerId)
								&& "".equals(Keys.WeiXinPartnerKey)) {

						}
					}

				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}

		}
	};
	/**
	 * Tag that pairs the payment-configuration request with its reply in callBackResult.
	 */
	public static final int what_getWechatConfigInfo = 0x05;

}
