/*
 * Provides shared behaviour for screens that extend it. A broadcast receiver is registered in
 * onCreate and removed in onDestroy, and it closes the screen when a matching action arrives.
 * flushGuangGao binds an ad list to a gallery and an indicator strip, keeping all three in fields
 * that the selection listener, the indicator redraw and the auto-advance handler read later. Touch
 * events record whether the gallery is held and when it was released, so the handler advances only
 * when the user is idle. getPayData loads payment settings from the server, copies them into
 * static configuration and then starts payment.
 */
package so.shanku.lidemall;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import so.shanku.lidemall.activity.ProductAdvertisListActivity;
import so.shanku.lidemall.adapter.ShopAdvertisingAdapter;
import so.shanku.lidemall.util.Confing;
import so.shanku.lidemall.util.getdata.GetDataQueue;
import so.shanku.lidemall.view.MyGallery;

/**
 * 
 * @Title ： 继承自IntrusionActivity
 *        <li>添加了刷新广告功能
 *        <li>添加了获取支付宝账户相关信息功能
 */
public class MyActivity extends IntrusionActivity {

	/**
	 * Log tag used when getPayData reports the discount it stored.
	 */
	private final String TAG = MyActivity.class.getSimpleName();

	/**
	 * 网络数据获取
	 */
	protected GetServicesDataUtil getDataUtil;

	/**
	 * 注册了Broadcast广播 ， 结束自己
	 */
	public final String GoShoppingCartBroadcastReceiver_ActionName = "GoShoppingCartBroadcastReceiver";
	/**
	 * 结束自己
	 * 
	 * @see #finish()
	 * @see #GoShoppingCartBroadcastReceiver_ActionName
	 */
	public BroadcastReceiver goShoppingCartBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast carrying this action finishes the screen, so every open instance of a
			// subclass closes together.
			if (GoShoppingCartBroadcastReceiver_ActionName.equals(intent
					.getAction())) {
				finish();
			}
		}
	};

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 显示一个没有标题栏的页面
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before super.onCreate, because Android rejects
		// requestWindowFeature once content has been added.
		super.onCreate(savedInstanceState);
		getDataUtil = GetServicesDataUtil.init();
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(GoShoppingCartBroadcastReceiver_ActionName);
			// 注册广播
			registerReceiver(goShoppingCartBroadcastReceiver, myIntentFilter);
		} catch (Exception e) {
		}

		// getPayData relies on this helper, so it may only be called after onCreate has run.
		helper = new UsedMobileSecurePayHelper(MyActivity.this);
	}

	/**
	 * @Fields helper
	 */
	private UsedMobileSecurePayHelper helper;

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		try {
			// This undoes the registration made in onCreate. Any exception is ignored so that
			// super.onDestroy still runs.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	protected final MyApplication getMyApplication() {
		// The cast only works if the application class declared for the app is MyApplication.
		return (MyApplication) getApplicationContext();
	}

	/**
	 * @Fields data_guanggao
	 */
	List<JsonMap<String, Object>> data_guanggao;
	/**
	 * @Fields g_guanggao
	 */
	MyGallery g_guanggao;
	/**
	 * @Fields ll_guanggao
	 */
	LinearLayout ll_guanggao;

	/**
	 * 刷新广告
	 * 
	 * @param data
	 *            数据源
	 * @param ll_g
	 *            指示器容器
	 * @param g_g
	 *            广告Gallery
	 */
	protected void flushGuangGao(List<JsonMap<String, Object>> data,
			LinearLayout ll_g, MyGallery g_g) {
		// Sign 0 selects the first indicator style and turns on navigation when an ad is tapped.
		flushGuangGao(data, ll_g, g_g, 0);
	}

	/**
	 * 刷新广告
	 * 
	 * @param data
	 * @param ll_g
	 * @param g_g
	 * @param Sign
	 *            指示器样式；为0时点击广告跳转
	 */
	protected void flushGuangGao(List<JsonMap<String, Object>> data,
			LinearLayout ll_g, MyGallery g_g, final int Sign) {
		// 赋值
		data_guanggao = data;
		ll_guanggao = ll_g;
		g_guanggao = g_g;

		g_guanggao.setImageNum(data.size());

		// With no ads, both views are hidden. With one ad, the gallery shows but the indicator
		// does not. With two or more, both show.
		if (data_guanggao.size() == 0) {
			g_guanggao.setVisibility(View.GONE);
			ll_guanggao.setVisibility(View.GONE);
		} else {
			if (data_guanggao.size() == 1) {
				g_guanggao.setVisibility(View.VISIBLE);
				ll_guanggao.setVisibility(View.GONE);
			} else {
				g_guanggao.setVisibility(View.VISIBLE);
				ll_guanggao.setVisibility(View.VISIBLE);
			}

			// The listener returns false, so the gallery still handles the gesture. It only
			// records the press state and release time that the handler checks.
			g_guanggao.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						isDown = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						time = System.currentTimeMillis();
						isDown = false;
					}
					return false;
				}
			});

			if (data.size() != 0) {
				int dir = 1;
				int position = 0;

				// 多张广告时从中间位置开始，实现循环滑动
				if (1 < data_guanggao.size()) {
					// With several ads, the gallery starts near Integer.MAX_VALUE / 2 (1073741823)
					// and rounds down to a multiple of the count so it opens on ad 0. With 4 ads,
					// 1073741823 % 4 = 3, so the start is 1073741820. dir -1 is handed to the
					// adapter in this case.
					dir = -1;
					position = Integer.MAX_VALUE / 2;
					if (position % data.size() != 0)
						position -= (position % data.size());
				}

				// 适配器
				BaseAdapter s = new ShopAdvertisingAdapter(this, data,
						R.layout.item_shop_guanggao, new String[] { "Path" },
						new int[] { R.id.i_shop_aiv_guanggao_pic },
						R.drawable.index_top_zhanweizhi, dir);

				// 加载

				g_guanggao.setSelection(position);
				g_guanggao.setAdapter(s);
				// Draws the indicator for the starting slot, since the selection listener has not
				// fired yet.
				fulshGuangGaoZhiShiQi(position, Sign);

				// 为Gallery设置移动监听
				g_guanggao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Gallery positions are large virtual indexes. The indicator reduces them
						// modulo the list size.
						fulshGuangGaoZhiShiQi(position, Sign);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						fulshGuangGaoZhiShiQi(0, Sign);
					}
				});

				// 点击广告切换页面
				g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						/**
						 * 避免出现越界问题
						 */
						if (Sign == 0) {
							Intent intent = new Intent(MyActivity.this,
									ProductAdvertisListActivity.class);
							// Maps the virtual position to a list index. For example, 1073741821
							// with 4 ads gives index 1.
							int index = position % data_guanggao.size();

							intent.putExtra("msg1",
									data_guanggao.get(index).getString("Title"));
							intent.putExtra("msg2", data_guanggao.get(index)
									.getString("PlateInfoId"));
							startActivity(intent);
						}

					}
				});
			}
		}
	}

	/**
	 * 刷新广告指示器
	 * 
	 * @param position
	 */
	private void fulshGuangGaoZhiShiQi(int position) {
		fulshGuangGaoZhiShiQi(position, 0);

	}

	/**
	 * 刷新广告指示器
	 * 
	 * @param position
	 * @param sign
	 *            指示器样式
	 */
	private void fulshGuangGaoZhiShiQi(int position, int sign) {
		/**
		 * 判断长度
		 */
		ll_guanggao.removeAllViews();
		// The strip is cleared and rebuilt on every call. With zero or one ad it stays empty.
		if (data_guanggao != null && data_guanggao.size() > 1) {
			position = position % data_guanggao.size();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each dot gets weight 1 and 4-pixel side margins, so the dots share the strip's width
			// equally.
			lp.setMargins(4, 0, 4, 0);
			lp.weight = 1;
			for (int i = 0; i < data_guanggao.size(); i++) {
				ImageView aiv = new ImageView(MyActivity.this, null,
						R.style.defaultImgBG);
				// Sign 0 uses one pair of selected and unselected drawables. Any other value uses
				// the second pair.
				if (sign == 0) {
					if (i == position) {
						aiv.setImageResource(R.drawable.index_guanggao_zhishiqi_select2);
					} else {
						aiv.setImageResource(R.drawable.index_guanggao_zhishiqi_noselect2);
					}
				} else {
					if (i == position) {
						aiv.setImageResource(R.drawable.new_ind_selected);
					} else {
						aiv.setImageResource(R.drawable.new_ind_normal);
					}
				}
				aiv.setScaleType(ImageView.ScaleType.FIT_XY);
				ll_guanggao.addView(aiv, lp);
			}
		}
	}

	/**
	 * @Fields isDown 是否按下
	 */
	private boolean isDown = false;
	/**
	 * @Fields time 时间
	 */
	private long time;

	/**
	 * @Fields isFulshGuangGao 是否刷新广告
	 */
	private boolean isFulshGuangGao = true;

	/**
	 * 定时发送刷新广告的消息
	 */
	public class FulstTimerTask extends TimerTask {
		@Override
		public void run() {
			// This runs on the timer's thread. It only posts a message, so the gallery is changed
			// on the handler's thread.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 自动切换到下一张广告
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag flips on every message, so only every second tick can advance. With ticks N
			// ms apart, slides move every 2N ms.
			isFulshGuangGao = !isFulshGuangGao;
			/**
			 * 不是按下 && 1秒钟以上 && 不是空 && 数量1个以上
			 */
			if (isFulshGuangGao && !isDown
					&& (System.currentTimeMillis() - time > 1000)
					&& data_guanggao != null && data_guanggao.size() > 1) {
				// If the gallery has reached Integer.MAX_VALUE, the position is reset to the
				// middle, aligned to a multiple of the count, before stepping forward by one.
				int selected = g_guanggao.getSelectedItemPosition();
				if (selected == Integer.MAX_VALUE) {
					selected = Integer.MAX_VALUE / 2;
					if (selected % data_guanggao.size() != 0) {
						selected = (selected - (selected % data_guanggao.size()));
					}
				}
				g_guanggao.setSelection(selected + 1);
			}
		}
	};

	/**
	 * 
	 * @param string
	 *            订单编号
	 * @param shopCar
	 *            购物车名称
	 * @param increaseMoney
	 *            价钱
	 * @param delegate
	 *            接口
	 */
	public void getPayData(final String string, final String shopCar,
			final double increaseMoney,
			final UsedMobileSecurePayHelper.IPayCallBack delegate) {

		// The config request takes no parameters, so the map is left empty.
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		queue.setParams(new HashMap<String, Object>());
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// A failed request, an empty Info list or any missing required field each end with
				// the same network-error toast, and payment does not start.
				if (entity.isOk()) {
					List<JsonMap<String, Object>> list = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					if (list.size() == 0) {
						toast.showToast(R.string.neterror);
					} else {
						JsonMap<String, Object> temp = list.get(0);
						Confing.PayPartnerID = temp.getStringNoNull("PartnerID");
						Confing.PaySellerNo = temp.getStringNoNull("SellerNo");
						Confing.PayPrivateKey = temp.getStringNoNull("PrivateKey");
						Confing.RSA_ALIPAY_PUBLIC = temp
								.getStringNoNull("AlipayPublicKey");
						Confing.PayNotifyUrl = temp.getStringNoNull("NotifyUrl");
						// The server may omit these values. The code then falls back to 30, 10 and
						// a discount of 1.0.
						Confing.ValidationCodeEffectionTime = temp.getInt(
								"ValidationCodeEffectionTime", 30);

						Confing.PageSize = temp.getInt("PageSize", 10);
						getMyApplication().setStudentdiscount(
								temp.getDouble("StudentPriceDiscount", 1.0));
						Log.i(TAG, "StudentPriceDiscount="
								+ getMyApplication().getStudentdiscount());
						// Every key, ID and URL must be non-empty before payment is attempted.
						if ("".equals(Confing.PayPartnerID) || "".equals(Confing.PaySellerNo)
								|| "".equals(Confing.PayPrivateKey)
								|| "".equals(Confing.PayNotifyUrl)
								|| "".equals(Confing.RSA_ALIPAY_PUBLIC)) {
							toast.showToast(R.string.neterror);
						} else {
							// The values are copied into static Keys fields, so they stay in
							// effect for later payments until another fetch replaces them.
							Keys.PRIVATE = Confing.PayPrivateKey;
							Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
							Keys.DEFAULT_SELLER = Confing.PaySellerNo;
							Keys.URL = Confing.PayNotifyUrl;
							Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
							helper.play(string, shopCar, increaseMoney,
									delegate);
						}
					}
				} else {
					toast.showToast(R.string.neterror);
				}
			}
		});
		// The request runs asynchronously. helper.play is reached only from the callback, after
		// this method has already returned.
		getDataUtil.getData(queue);
	}

	/**
	 * 网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// A null context, or no active network, yields false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 窗口透明度渐变
	 * 
	 * @param isopen
	 */
	@SuppressLint("NewApi")
	public void setWindowAlpa(boolean isopen) {
		// ValueAnimator exists only from Honeycomb on. On older versions the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final Window window = getWindow();
			final WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			ValueAnimator animator;
			if (isopen) {
				// Opening fades the window from full to half opacity over 400 ms, and closing
				// reverses it.
				animator = ValueAnimator.ofFloat(1f, 0.5f);
			} else {
				animator = ValueAnimator.ofFloat(0.5f, 1f);
			}
			animator.setDuration(400);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				public void onAnimationUpdate(ValueAnimator animation) {
					float alphaValue = (Float) animation.getAnimatedValue();
					lp.alpha = alphaValue;
					// The attributes are reapplied on every frame, because changing lp alone does
					// not update the window.
					window.setAttributes(lp);
				}
			});
			animator.start();
		}
	}
}
