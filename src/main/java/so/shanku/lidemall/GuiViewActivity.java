/*
 * Runs a first-launch guide, then checks the server for a newer app version before moving on to
 * MainActivity. Three full-screen images are paged in a ViewPager, with one indicator dot per
 * page; the "open" button appears only on the last page. Tapping "open" or "jump" calls
 * upversion(), which strips any XML wrapper from the reply and compares the server's version with
 * the installed one. A matching or empty answer, a rejected reply or a network error leads
 * straight to MainActivity. Otherwise a dialog offers the update, and accepting it starts and
 * binds DownloadWcsApkService with the stored download URL.
 */
package so.shanku.lidemall;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.adapter.FristImagePagerAdapter;
import so.shanku.lidemall.util.DownloadWcsApkService;
import so.shanku.lidemall.util.ICallbackResult;
import so.shanku.lidemall.util.getdata.ShowGetDataError;

public class GuiViewActivity extends MyActivity {
	
	@ViewInject(id = R.id.ll_start_view)
	RelativeLayout rlStart;
	
	@ViewInject(id = R.id.vp_start)
	ViewPager vpFrist;

	@ViewInject(id = R.id.ll_open)
	LinearLayout llToOpen;

	@ViewInject(id = R.id.ll_start_point)
	LinearLayout llAddPoint;

	@ViewInject(id = R.id.frist_open)
	RelativeLayout llFrist;
	
	@ViewInject(id = R.id.init_tv_jump)
	private TextView init_tv_jump;

	/**
	 * Set in the version callback just before the dialog is shown, and read later when the user
	 * accepts the update.
	 */
	private String downUrl;

	private VersionUpdateUtil util;
	private SdcardHelper sdHelper;
	SharedPreferences spp;

    /**
     * Filled in by conn once the download service is bound; isBinded follows the connect and
     * disconnect callbacks.
     */
    private DownloadWcsApkService.DownloadBinder binder;
    private boolean isBinded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gui_view);

		// The guide container is shown first, and the start view stays hidden until "open" is
		// tapped.
		llFrist.setVisibility(View.VISIBLE);
		rlStart.setVisibility(View.GONE);
		final ArrayList<ImageView> fristImage = new ArrayList<ImageView>();

		ImageView image1 = new ImageView(GuiViewActivity.this);
		image1.setImageResource(R.drawable.viewpage_one);
		image1.setScaleType(ImageView.ScaleType.FIT_XY);

		ImageView image2 = new ImageView(GuiViewActivity.this);
		image2.setImageResource(R.drawable.viewpage_two);
		image2.setScaleType(ImageView.ScaleType.FIT_XY);

		ImageView image3 = new ImageView(GuiViewActivity.this);
		image3.setImageResource(R.drawable.viewpage_three);
		image3.setScaleType(ImageView.ScaleType.FIT_XY);

		fristImage.add(image1);
		fristImage.add(image2);
		fristImage.add(image3);
		vpFrist.setAdapter(new FristImagePagerAdapter(GuiViewActivity.this,
				fristImage));

		// One dot is added per image, so dot i matches page i; the first dot is then marked
		// selected, which needs at least one image in the list.
		for (int i = 0; i < fristImage.size(); i++) {
			ImageView image = new ImageView(GuiViewActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(6, 0, 6, 0);
			image.setLayoutParams(lp);
			image.setImageResource(R.drawable.new_ind_normal);

			llAddPoint.addView(image, i);
		}

		((ImageView) llAddPoint.getChildAt(0))
				.setImageResource(R.drawable.new_ind_selected);
		
        vpFrist.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the page currently on the left during a scroll, so the selected dot
				// follows the finger rather than waiting for the page to settle.
				for (int i = 0; i < fristImage.size(); i++) {
					ImageView childAt = (ImageView) llAddPoint.getChildAt(i);
					if (i == arg0) {
						childAt.setImageResource(R.drawable.new_ind_selected);
					} else {
						childAt.setImageResource(R.drawable.new_ind_normal);
					}
				}
				// With three images the button shows only when arg0 is 2.
				if (arg0 == fristImage.size() - 1) {
					// 最后一个页面
					llToOpen.setVisibility(View.VISIBLE);
				} else {
					// 不是最后一个页面
					llToOpen.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		llToOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llFrist.setVisibility(View.GONE);
				rlStart.setVisibility(View.VISIBLE);
				util = VersionUpdateUtil.init(GuiViewActivity.this);
				sdHelper = new SdcardHelper();
				// A missing SD card only raises a toast; the version check still runs.
				if (!sdHelper.ExistSDCard()) {
					toast.showToast(getResources().getString(R.string.nosdcard));
				}
				upversion();
			}
		});

		// "Jump" skips the rest of the guide and goes straight to the version check, without
		// switching to the start view.
		init_tv_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				upversion();
			}
		});
	}
	
	
	/** 判断是否有新版本 */
	private void upversion() {
		VersionUpdateUtil util = VersionUpdateUtil.init(this);
		// Queries the configured server host with no extra parameters; the result arrives in
		// isUpdate, or in netError on failure.
		util.doSelectVersion(so.shanku.lidemall.util.getdata.GetDataConfing.ip,
				"/UserWebService.asmx/SelectAppVersionInfo", null, false,
				new IVersionSelectedCallBack() {

					@Override
					public boolean isUpdate(String serviceInfo,
							final String versionName, int versionCode) {
						// 去掉XML外壳，只留下JSON内容
						if (serviceInfo != null && serviceInfo.startsWith("<?xml")) {
							serviceInfo = serviceInfo.substring(serviceInfo
									.indexOf(">") + 1).trim();
							if (serviceInfo.startsWith("<string")) {
								serviceInfo = serviceInfo.substring(
										serviceInfo.indexOf(">") + 1).trim();
								if (serviceInfo.endsWith("</string>")) {
									serviceInfo = serviceInfo.substring(0,
											serviceInfo.length() - 9);
								}
							}
						}

						if (ShowGetDataError.isCodeIsNot1(GuiViewActivity.this,
								serviceInfo)) {
							List<JsonMap<String, Object>> infoData = JsonParseHelper
									.getJsonMap_List_JsonMap(serviceInfo, "Info");

							// An empty list, a server version equal to the installed versionName,
							// or a blank version number or download path all count as "no update".
							if (infoData.size() == 0) {
								goMainActivity();
							} else {
								JsonMap<String, Object> info = infoData.get(0);
								if (info.getStringNoNull("VersionNo").equals(
										versionName)
										|| "".equals(info
										.getStringNoNull("VersionNo"))
										|| "".equals(info
										.getStringNoNull("VersionPath"))) {
									goMainActivity();
								} else {
									try {
										downUrl = info
												.getStringNoNull("VersionPath");
										showNewVersion(info);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
						}else {
							goMainActivity();
						}
						// Returns false on every path, because the navigation or the dialog has
						// already been started inside this method.
						return false;
					}

					@Override
					public void netError(String arg0) {
						goMainActivity();
					}
				});
	}

	/** 提示新版本 */
	private void showNewVersion(JsonMap<String, Object> info) {

		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);

		// For a forced update the dialog can't be dismissed by the back key or an outside tap, and
		// the cancel button is hidden below, so accepting is the only way out.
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
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// For example, a 1080-pixel-wide display gives a dialog 648 pixels wide.
		lp.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
		dialogWindow.setAttributes(lp);
		if (info.getBoolean("ForceToUpdate")) {
			tvCancel.setVisibility(View.GONE);
		}
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// dismiss() does not fire the cancel listener, so MainActivity is opened only
				// once, by the next line.
				dialog.dismiss();
				goMainActivity();
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

				Intent intentDownload = new Intent(GuiViewActivity.this,DownloadWcsApkService.class);
				intentDownload.putExtra("downurl", downUrl);
		        // The service is both started and bound; starting it keeps it running after this
		        // activity finishes in goMainActivity().
		        startService(intentDownload);
		        bindService(intentDownload, conn, BIND_AUTO_CREATE);
				goMainActivity();
			}
		});
		dialog.show();
	}

	private void goMainActivity() {
		// finish() removes the guide from the back stack, so pressing back from MainActivity
		// doesn't come back here.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	ServiceConnection conn=new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded=false;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // When the service connects, the callback is registered before start() so that it sees
            // results from the very beginning of the download.
            binder=(DownloadWcsApkService.DownloadBinder) service;
            isBinded=true;
            binder.addCallback(callback);
            binder.start();
        }
    };
    
    private ICallbackResult callback=new ICallbackResult() {
        @Override
        public void OnBackResult(Object result) {
            if("finish".equals(result)){
            }
        }
    };
}
