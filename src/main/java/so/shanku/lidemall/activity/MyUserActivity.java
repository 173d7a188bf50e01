/*
 * Personal-centre tab that shows the login state, avatar and nickname, and a grid of function
 * entries built from FUNCTIONS. Clicks go to userInfoClick and functionClick through @ViewInject.
 * onResume checks the login state each time the screen is shown. When logged in, it requests the
 * user record, and the callback fills userInfo and the header. functionClick passes fields of that
 * record as extras, so before the reply arrives they come from an empty record.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.squareup.picasso.Picasso;

import net.tsz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.UserFunctionGVAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.GridViewNoScroll;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 个人中心（第四个标签）：登录状态、头像昵称、功能入口
 */
public class MyUserActivity extends MyActivity {

	/**
	 * Request code sent with the user-info request; the callback does not check it.
	 */
	private static final int what_getUserInfo = 1;

	/**
	 * The avatar and the name share one click handler.
	 */
	@ViewInject(id = R.id.myuser_iv_photo, click = "userInfoClick")
	private ImageView myuser_iv_photo;
	@ViewInject(id = R.id.myuser_tv_name, click = "userInfoClick")
	private TextView myuser_tv_name;
	/**
	 * A grid position indexes FUNCTIONS directly, so the grid order must match the table order.
	 */
	@ViewInject(id = R.id.myuser_gv_function, itemClick = "functionClick")
	private GridViewNoScroll myuser_gv_function;

	/** 功能名称、图标、页面（订单各状态另有 flag） */
	private static final Object[][] FUNCTIONS = {
			{ "我的订单", R.drawable.order_all_select, ShoppingAllOrderListActivity.class },
			{ "待付款", R.drawable.payway_money, MyOrderActivity.class, "2" },
			{ "待发货", R.drawable.status_shenhezhong, MyOrderActivity.class, "3" },
			{ "已发货", R.drawable.status_yitongguo, MyOrderActivity.class, "4" },
			{ "退货/退款", R.drawable.status_weitongguo, MyOrderActivity.class, "5" },
			{ "优惠券", R.drawable.mycoupon, UserCouponActivity.class },
			{ "积分账户", R.drawable.stone_bills, PointAccountActivity.class },
			{ "绿色积分", R.drawable.stone_recom, GreenPointActivity.class },
			{ "红色积分", R.drawable.red_start_checked, RedPointActivity.class },
			{ "我的积分", R.drawable.u_intengral_exchange1, UserIntegralActivity.class },
			{ "创客收益", R.drawable.target_mall, MakerIncomeActivity.class },
			{ "现金账户", R.drawable.topup, MyCashActivity.class },
			{ "我的粉丝", R.drawable.def_user_pic, MyFansActivity.class },
			{ "推广码", R.drawable.share, TgCodeActivity.class },
			{ "收藏的商品", R.drawable.product_info_shoucang_yes, UserLikeProductListActivity.class },
			{ "收藏的店铺", R.drawable.botique, UserLikeShopListActivity.class },
			{ "收货地址", R.drawable.index_info, ShoppingUserRecipientActivity.class },
			{ "积分兑换", R.drawable.coupon_notuse, ExchangeActivity.class },
			{ "安全中心", R.drawable.activity_center, SafeCenterActivity.class },
			{ "帮助中心", R.drawable.index_information, HelpCenterActivity.class },
			{ "联系客服", R.drawable.onlinepay, CustomerServiceActivity.class },
			{ "更多", R.drawable.citiao, UserMoreActivity.class } };

	/** 个人信息 */
	private JsonMap<String, Object> userInfo = new JsonMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_user);
		// Only the name and icon go into the adapter rows. The target class and the order flag
		// stay in FUNCTIONS and are read by position in functionClick.
		List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();
		for (Object[] f : FUNCTIONS) {
			JsonMap<String, Object> item = new JsonMap<String, Object>();
			item.put("FunctionName", f[0]);
			item.put("ResId", f[1]);
			data.add(item);
		}
		myuser_gv_function.setAdapter(new UserFunctionGVAdapter(this, data,
				R.layout.item_user_function, new String[] {}, new int[] {}, 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back from login or logout refreshes the header.
		if (LoginUtil.isLogin(this)) {
			myuser_tv_name.setText(LoginUtil.getUserName(this));
			getData_userInfo();
		} else {
			// Clears the cached record, so functionClick no longer passes the previous user's
			// data.
			userInfo = new JsonMap<String, Object>();
			myuser_tv_name.setText("登录/注册");
			myuser_iv_photo.setImageResource(R.drawable.def_user_pic);
		}
	}

	/** 头像、昵称：未登录时去登录，登录后去个人信息 */
	public void userInfoClick(View v) {
		if (LoginUtil.isLogin(this)) {
			startActivity(new Intent(this, MyUserInfoActivity.class));
		} else {
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}

	public void functionClick(AdapterView<?> parent, View view, int position, long id) {
		// Every entry needs a login; a guest goes to the login screen instead.
		if (!LoginUtil.isLogin(this)) {
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}
		// Column 2 holds the target Activity class. For example, position 1 (待付款) opens
		// MyOrderActivity with flag "2".
		Intent intent = new Intent(this, (Class<?>) FUNCTIONS[position][2]);
		// RechangeMoney is sent as msg1 to most screens, but as msg3 to GreenPointActivity.
		String money = userInfo.getStringNoNull("RechangeMoney");
		// Class objects are unique per loaded class, so == compares them exactly.
		if (FUNCTIONS[position][2] == TgCodeActivity.class) {
			intent.putExtra("msg1", userInfo.getStringNoNull("Photo"));
			intent.putExtra("msg2", userInfo.getStringNoNull("NickName"));
			intent.putExtra("msg3", userInfo.getStringNoNull("QRCode"));
			intent.putExtra("msg4", userInfo.getStringNoNull("InviteNumber"));
		} else if (FUNCTIONS[position][2] == ShoppingUserRecipientActivity.class) {
			intent.putExtra("msg1", "UserActivity");
			intent.putExtra("msg3", "UserActivity");
		} else if (FUNCTIONS[position][2] == GreenPointActivity.class) {
			intent.putExtra("msg3", money);
		} else if (FUNCTIONS[position][2] == MyOrderActivity.class) {
			// Only the MyOrderActivity rows have a fourth column, so this cast reads their
			// order-status flag.
			intent.putExtra("flag", (String) FUNCTIONS[position][3]);
		} else {
			// Every screen not matched above gets msg1 = RechangeMoney,
			// ShoppingAllOrderListActivity included.
			intent.putExtra("msg1", money);
		}
		startActivity(intent);
	}

	private void getData_userInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Posts userName; the reply comes back through callBackResult with what_getUserInfo.
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserInfoByuserName", "userInfo", map,
				what_getUserInfo);
	}

	private GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object what, SingletEntity entity) {
			// Only a successful request with result code "0" updates the header. Any other code is
			// ignored, and a network error shows a toast.
			if (flag == ACTION_SUCCESS && "0".equals(entity.getCode())) {
				List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(entity.getInfo());
				// Uses the first record; an empty list leaves the header as it was.
				if (list.size() > 0) {
					userInfo = list.get(0);
					String name = userInfo.getStringNoNull("NickName");
					// Falls back to userName when NickName is empty.
					myuser_tv_name.setText(TextUtils.isEmpty(name) ? userInfo.getStringNoNull("userName") : name);
					// Without a photo URL, the avatar is left unchanged.
					if (!TextUtils.isEmpty(userInfo.getStringNoNull("Photo"))) {
						Picasso.with(MyUserActivity.this).load(userInfo.getStringNoNull("Photo"))
								.placeholder(R.drawable.def_user_pic).into(myuser_iv_photo);
					}
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(R.string.neterror);
			}
		}
	};
}
