/*
 * Hosts four bottom tabs in a TabHost, each tab an activity started from an Intent, with each
 * indicator built by composeLayout as an icon above a label. composeLayout stores every indicator
 * in layoutList in the order tabs are added and keeps the shopping icon in iv_shopping. onCreate
 * then anchors a badge to that icon, and flushShoppingCatrProCount fills it from MyApplication's
 * shopping count. onTabChanged recolours the labels by matching the ids tab_1 to tab_4 with list
 * positions. getPermissions and onRequestPermissionsResult wrap runtime permission requests and
 * report back through CallBacktPermissions.
 */
package so.shanku.lidemall;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import so.shanku.lidemall.activity.HomePageActivity;
import so.shanku.lidemall.activity.MyUserActivity;
import so.shanku.lidemall.activity.ProductActivity;
import so.shanku.lidemall.activity.ShoppingActivity;
import so.shanku.lidemall.util.getdata.Util;

public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	private TabHost tabHost;
	private ImageView iv_shopping;
	/**
	 * Stays null if iv_shopping was never set, and flushShoppingCatrProCount then does nothing.
	 */
	private BadgeView bv;
	/**
	 * Index i holds the indicator for tab id tab_(i+1), because tabs are added in that order.
	 */
	private List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
	/**
	 * Request code used for every getPermissions call; it is the only case whose grant calls
	 * success.
	 */
	private final static int REQUEST_CAMER = 25125;
	private final static int REQUEST_GPS = 25126;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();


		// Ids must stay tab_1 to tab_4 in this order, because onTabChanged maps them to layoutList
		// indexes.
		TabSpec spec = tabHost.newTabSpec("tab_1");
		spec.setIndicator(composeLayout(getString(R.string.main_tab1),
				R.drawable.main_tab1));
		Intent intent = new Intent(this, HomePageActivity.class);
		spec.setContent(intent);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab_2");
		spec.setIndicator(composeLayout(getString(R.string.main_tab2),
				R.drawable.main_tab2));
		Intent intent2 = new Intent(this,ProductActivity.class);// 构造函数中的参数用activity
																// 当前页面的activity，
																// Intent
																// 主要用于启动一个新的activity
		spec.setContent(intent2);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab_3");
		// The third tab uses main_tab4, the icon composeLayout keeps as iv_shopping, so this tab
		// carries the badge.
		spec.setIndicator(composeLayout(getString(R.string.main_tab4),
				R.drawable.main_tab4));
		Intent intent3 = new Intent(this, ShoppingActivity.class);
		spec.setContent(intent3);
		tabHost.addTab(spec);

		/* 我的 */
		spec = tabHost.newTabSpec("tab_4");
		spec.setIndicator(composeLayout(getString(R.string.main_newtab5),
				R.drawable.main_tab5));
		Intent intent4 = new Intent(this, MyUserActivity.class);
		spec.setContent(intent4);
		tabHost.addTab(spec);
		tabHost.setBackgroundColor(getResources().getColor(
				R.color.TextColorWhite));
		tabHost.getTabWidget().setDividerDrawable(null);

		tabHost.setOnTabChangedListener(this);

		tabHost.setCurrentTab(0);
		((MyApplication) getApplicationContext()).setMain(this);
		// The badge is created only after all indicators exist, because iv_shopping is assigned
		// inside composeLayout.
		if (iv_shopping != null) {
			bv = new BadgeView(this, iv_shopping);
			bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			bv.setBadgeMargin(45, 0);
			bv.setGravity(Gravity.CENTER);
			bv.setSingleLine();
			bv.setBadgeBackgroundColor(Color.parseColor("#f23031"));
			bv.setTextSize(10);
		}
	}

	/**
	 * 刷新 购物车标注 需要购物车数量
	 * 
	 * @param isReflush
	 *            yes 需要刷新 no 不需要刷新
	 */
	public void flushShoppingCatrProCount(String isReflush) {
		if (bv != null) {
			// "yes" shows MyApplication's count, for example 3 shows "3", or hides the badge when
			// the count is zero or less. "no" hides it. Any other value, including null, leaves
			// the badge unchanged.
			if ("yes".equals(isReflush)) {
				int count = ((MyApplication) getApplicationContext()).getShoppingNumber();
				if (count > 0) {
					bv.setText(count + "");
					bv.show();
				} else {
					bv.hide();
				}
			} else if ("no".equals(isReflush)) {
				bv.hide();
			}

		}
	}

	public View composeLayout(String text, int iconRes) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(this);
		iv.setImageResource(iconRes);
		// The icon built from main_tab4 becomes the badge anchor for onCreate.
		if (iconRes == R.drawable.main_tab4) {
			iv_shopping = iv;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The top margin depends on the device. On release "7.0" the shopping icon gets 5 and the
		// others 15; on the manufacturer checked next, the shopping icon gets 12 and the others
		// 15; everywhere else all icons get 15. The bottom margin is always 3.
		if (Build.VERSION.RELEASE.equals("7.0")) {
			if (iv_shopping != iv) {
				lp.setMargins(0, 15, 0, 3);
			}
			if (iv_shopping == iv) {
				lp.setMargins(0, 5, 0, 3);
			}
		} else if (Build.MANUFACTURER.equals("HUAWEI")) {
			if (iv_shopping != iv) {
				lp.setMargins(0, 15, 0, 3);
			}
			if (iv_shopping == iv) {
				lp.setMargins(0, 12, 0, 3);
			}
		} else {
			lp.setMargins(0, 15, 0, 3);
		}

		layout.addView(iv, lp);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		// Only the first tab's label starts in the highlight colour, matching setCurrentTab(0) in
		// onCreate; the white set just above is always overwritten.
		if (getString(R.string.main_tab1).equals(text)) {
			tv.setTextColor(getResources().getColor(R.color.AppMainColor));
		} else {
			tv.setTextColor(getResources().getColor(
					R.color.main_tv_botton_gray));
		}
		tv.setTextSize(10);
		layout.addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		layout.setPadding(0, 0, 0, 5);
		layout.setBackgroundResource(R.drawable.bottom);
		layoutList.add(layout);
		return layout;
	}

	@Override
	public void onTabChanged(String tabId) {
		int count = layoutList.size();
		LinearLayout layout;
		for (int i = 0; i < count; i++) {
			// Child 1 is the label TextView, added second in composeLayout. The id is compared to
			// tab_(i+1) ignoring case.
			if (tabId.equalsIgnoreCase("tab_" + (i + 1))) {
				layout = layoutList.get(i);
				TextView tView = (TextView) layout.getChildAt(1);
				tView.setTextColor(getResources().getColor(
						R.color.AppMainColor));

			} else {
				layout = layoutList.get(i);
				TextView tView = (TextView) layout.getChildAt(1);
				tView.setTextColor(getResources().getColor(
						R.color.main_tv_botton_gray));
			}
		}
	}

	private CallBacktPermissions callBacktPermissions;

	/*
	 * 权限默认为一个
	 */
	public void getPermissions(String[] perms, CallBacktPermissions callBacktP) {
		// The callback is kept in a field because a request's result arrives later in
		// onRequestPermissionsResult; each call replaces the previous one.
		callBacktPermissions = callBacktP;
		// Below API 23, or when every permission in perms is already held, success is called at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Util.hasPermissions(this, perms)) {
				requestPermissions(perms, REQUEST_CAMER);
			} else {
				callBacktP.success();
			}
		} else {
			callBacktP.success();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CAMER:
			// Only the first result is checked, so with several permissions the outcome follows
			// perms[0]. On denial a toast is shown instead of calling the callback.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callBacktPermissions.success();
			} else {
				Toast.makeText(this, "目前没有拍照权限，功能可能无法正常使用", Toast.LENGTH_LONG)
						.show();
			}
			break;
		// On denial a toast is shown; a grant takes no action here.
		case REQUEST_GPS:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				Toast.makeText(this, "目前没有定位权限，功能可能无法正常使用", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	/**
	 * Receiver for getPermissions outcomes; success is called when the permissions are already
	 * held or have just been granted.
	 */
	public interface CallBacktPermissions {
		public void success();

		public void fail();
	}
}
