/*
 * Runs the "more" settings screen, with rows for about, feedback, update check and logout, all
 * routed through ItemClick. The update check asks the server for version info, strips an XML
 * string wrapper from the reply and either toasts that the app is current or opens showNewVersion.
 * Confirming that dialog starts and binds the download service, and conn then hands over downUrl's
 * download to the binder. Logout clears the stored user id, cart counts and saved user
 * preferences, then closes the screen.
 */
package so.shanku.lidemall.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.DownloadWcsApkService;
import so.shanku.lidemall.util.ICallbackResult;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;

public class UserMoreActivity extends AymActivity {
	private Context context;
	@ViewInject(click = "ItemClick", id = R.id.u_m_tr_about)
	private RelativeLayout u_m_tr_about;
	@ViewInject(click = "ItemClick", id = R.id.u_m_tr_customer)
	private RelativeLayout u_m_tr_customer;
	@ViewInject(click = "ItemClick", id = R.id.u_m_tr_detection)
	private RelativeLayout u_m_tr_detection;
	@ViewInject(click = "ItemClick", id = R.id.u_m_tr_idea)
	private RelativeLayout u_m_tr_idea;
	@ViewInject(click = "ItemClick", id = R.id.u_more_btn_exit)
	private TextView u_btn_exit;
	@ViewInject(id = R.id.usermore_tv_customerphone)
	private TextView usermore_tv_customerphone;
	@ViewInject(id = R.id.usermore_tv_customedesc)
	private TextView usermore_tv_customedesc;
	@ViewInject(id = R.id.usermore_tv_version)
	private TextView usermore_tv_version;
	private VersionUpdateUtil util;
	/**
	 * Written by the update check and read later by the dialog's confirm click, so it holds the
	 * URL of the last offered version.
	 */
	private String downUrl;
	private boolean isBinded;
	private DownloadWcsApkService.DownloadBinder binder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user_more);
		initActivityTitle(R.string.user_more, true);
		util = VersionUpdateUtil.init(this);
		// The version text is set only for logged-in users, so logged-out users see the layout's
		// version text.
		if (!LoginUtil.isLogin(this)) {
			u_btn_exit.setVisibility(View.GONE);
		} else {
			u_btn_exit.setVisibility(View.VISIBLE);
			usermore_tv_version.setText("V" + getVersion());
		}

	}

	/**
	 * Every click-injected view lands here; u_m_tr_customer has no case, so clicking it does
	 * nothing.
	 */
	public void ItemClick(View view) {
		int clickId = view.getId();
		switch (clickId) {
		case R.id.u_m_tr_about:// 关于我们
			startActivity(new Intent(context, UserMoreAboutActivity.class));
			break;
		case R.id.u_m_tr_idea:// 意见反馈
			startActivity(new Intent(context, UserFeedBackActivity.class));
			break;
		case R.id.u_m_tr_detection:// 检测更新
			util.doSelectVersion(so.shanku.lidemall.util.getdata.GetDataConfing.ip,
					"/UserWebService.asmx/SelectAppVersionInfo", null, false,
					new IVersionSelectedCallBack() {
						@Override
						public boolean isUpdate(String str, String versionName,
								int versionCode) {
							String str1 = str;
							// Unwraps an XML string reply. For <?xml
							// version="1.0"?><string>{...}</string>, it drops the declaration up
							// to the first '>', then the opening tag, then the last 9 characters,
							// the length of "</string>", leaving {...}.
							if (str1 != null && str1.startsWith("<?xml")) {
								str1 = str1.substring(str1.indexOf(">") + 1)
										.trim();
								if (str1.startsWith("<string")) {
									str1 = str1.substring(
											str1.indexOf(">") + 1).trim();
									if (str1.endsWith("</string>")) {
										str1 = str1.substring(0,
												str1.length() - 9);
									}
								}
							}
							// When this check fails, the user gets the same up-to-date toast as
							// for an empty list.
							if (ShowGetDataError.isCodeIsNot1(context, str1)) {
								List<JsonMap<String, Object>> list = JsonParseHelper
										.getJsonMap_List_JsonMap(str1, "Info");
								if (list.size() == 0) {
									showDialog();
								} else {
									JsonMap<String, Object> json = list.get(0);
									// Offers an update only when VersionNo differs from the
									// installed name and both VersionNo and VersionPath are
									// non-empty. The test is plain string equality, so server
									// "1.2.0" against installed "1.2" counts as new.
									if (!json.getStringNoNull("VersionNo")
											.equals(versionName)
											&& !"".equals(json
													.getStringNoNull("VersionNo"))
											&& !"".equals(json
													.getStringNoNull("VersionPath"))) {
										downUrl = json
												.getStringNoNull("VersionPath");
										showNewVersion(json);
									} else {
										showDialog();
									}
								}
							} else {
								showDialog();
							}

							// Always returns false once the reply is handled.
							return false;
						}

						@Override
						public void netError(String msg) {
							// A network failure also shows the up-to-date toast.
							showDialog();

						}
					});
			break;
		case R.id.u_more_btn_exit:// 退出登录
			exitAppDialog();
			break;
		}
	}

	public String getVersion() {
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "未发现版本";
		}
		return versionName;
	}

	/**
	 * 显示最新版本升级提示对话框
	 */
	private void showNewVersion(JsonMap<String, Object> info) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		// A forced update can't be dismissed by back or by an outside touch, and the cancel button
		// is hidden below, so only confirm closes it.
		if (info.getBoolean("IsConstraintNew")) {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		} else {
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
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
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Dialog width is 60% of the display, e.g. 1080 px gives 648.
		lp.width = (int) (displayWidth * 0.6);
		dialogWindow.setAttributes(lp);
		if (info.getBoolean("IsConstraintNew")) {
			tvCancel.setVisibility(View.GONE);
		}
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// 下载最新的版本
				Intent intentDownload = new Intent(UserMoreActivity.this,
						DownloadWcsApkService.class);
				// The service is both started and bound. Starting keeps it running on its own, and
				// binding delivers the DownloadBinder to conn.
				intentDownload.putExtra("downurl", downUrl);
				startService(intentDownload);
				bindService(intentDownload, conn, Context.BIND_AUTO_CREATE);
			}
		});
		dialog.show();
	}

	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The download begins only here, after binding, with callback registered before start.
			binder = (DownloadWcsApkService.DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object s) {

			if ("finish".equals(s)) {
			}
		}

	};

	/**
	 * Shows a toast, not a dialog, with the up-to-date message.
	 */
	public void showDialog() {
		toast.showToast(getResources().getString(R.string.app_version_newest));
	}

	/**
	 * 退出应用时提示是否真的退出
	 */
	private void exitAppDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		// The back key closes this dialog, but an outside touch doesn't.
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_cancelorder, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		TextView cancle_tv_title = (TextView) view
				.findViewById(R.id.cancle_tv_title);
		cancle_tv_title.setText(getResources().getString(R.string.exitapp));
		dialog.setContentView(view);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Logout order: drop the user id, zero every cart counter, refresh the main
				// screen's cart badge, clear the sp_userinfo preferences, then finish.
				LoginUtil.deleteUserId(UserMoreActivity.this);
				((MyApplication) getApplicationContext())
						.setShoppingcartnumber(0);
				getMyApplication().setShoppingCarNum(0);
				getMyApplication().setShoppingCarNumunlogin(0);
				getMyApplication().getMain().flushShoppingCatrProCount("no");
				// 清除用户信息
				SharedPreferences sp = getSharedPreferences("sp_userinfo",
						Context.MODE_APPEND | Context.MODE_PRIVATE);
				sp.edit().clear().commit();
				toast.showToast(R.string.user_exitok);
				u_btn_exit.setVisibility(View.GONE);
				finish();
			}
		});
		// Show only if the dialog is not already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
