/*
 * Runs the order-confirmation screen: it shows the priced cart, delivery address, payment method,
 * coupon and invoice, submits the order, then starts the chosen payment. Every server call goes
 * through GetDataUtil with a request code as its tag, and the shared callBackResult routes each
 * response by that code to a refresh or the next step. Submitting needs addressId and payId, which
 * come from the info responses or from the picker screens handled in onActivityResult. After a
 * successful commit, gopaymoney picks cash-account, Alipay, cash-on-delivery or WeChat payment,
 * and each path ends in goResult.
 */
package so.shanku.lidemall.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.MyShoppingAddorderParentAdapter2;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.MyPayTools;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.GetDataConfing;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.lidemall.wxpay.WeixiPay;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * The fields addressId, payId, couponId and selectProduct are shared by every request builder
 * below, so whatever the pickers last set is what the next request sends.
 */
public class MyShoppingAddOrderActivity extends AymActivity {

	@ViewInject(id = R.id.ll_no_address)
	private LinearLayout ll_no_address;
	@ViewInject(id = R.id.ll_user_address)
	private LinearLayout ll_user_address;
	@ViewInject(id = R.id.s_a_o_tv_shouhuoren)
	private TextView tv_shouhuren;
	@ViewInject(id = R.id.s_a_o_tv_phone)
	private TextView tv_shouhuren_dianhua;
	@ViewInject(id = R.id.s_a_o_tv_address)
	private TextView tv_shouhuren_dizhi;
	@ViewInject(id = R.id.s_a_o_tv_payway)
	private TextView tv_zhifu;
	@ViewInject(id = R.id.s_a_o_tv_countnum)
	private TextView tv_countnum;
	@ViewInject(id = R.id.s_a_o_tv_coupon)
	private TextView tv_coupon;

	// 结算清单价格
	@ViewInject(id = R.id.s_a_o_tv_shangpinprice)
	private TextView tv_qian_shangpin;
	@ViewInject(id = R.id.s_a_o_tv_fanxian)
	private TextView tv_qian_fanxian;
	@ViewInject(id = R.id.s_a_o_tv_yunfei)
	private TextView tv_qian_yunfei;
	@ViewInject(id = R.id.s_a_o_tv_totalmoney)
	private TextView tv_qian_yingfujine;
	@ViewInject(id = R.id.s_a_o_tv_tatalpay)
	private TextView tv_qian_yingfuzonge;
	@ViewInject(id = R.id.s_a_o_tv_point)
	private TextView tv_qian_point;
	@ViewInject(id = R.id.s_a_o_tv_privilege_discount)
	private TextView tv_privilege_discount;

	// 购物车商品清单
	@ViewInject(id = R.id.s_a_o_lvns_prolist)
	private ListViewNoScroll lvns_proList;
	// 调用支付界面
	@ViewInject(click = "ItemClick", id = R.id.s_a_o_ll_payandsend)
	private LinearLayout ll_payandsend;
	// 收货人信息
	@ViewInject(click = "ItemClick", id = R.id.s_a_o_ll_shouhuorenxinxi)
	private LinearLayout ll_shouhuoren;
	// 返回购物车
	@ViewInject(click = "ItemClick", id = R.id.s_a_o_tv_backshoppingcart)
	private TextView tv_goshoppingcart;
	// 选择优惠券
	@ViewInject(click = "ItemClick", id = R.id.s_a_o_ll_youhuiquan)
	private LinearLayout ll_coupon;
	@ViewInject(click = "ItemClick", id = R.id.s_a_o_ll_invoice)
	private LinearLayout llInvoice;
	@ViewInject(id = R.id.s_a_o_tv_invoice)
	private TextView tvInvoice;

	// 提交订单
	@ViewInject(click = "ItemClick", id = R.id.s_a_o_ib_commitorder)
	private TextView ib_tijiao_dingdan;
	// 用户使用的积分
	@ViewInject(click = "userPoint", id = R.id.shoppingaddorder_et_point)
	private TextView shoppingaddorder_et_point;
	/*
	 * 获得默认的订单信息
	 */
	private final int what_getdefinfo = 1;
	/*
	 * 取消使用优惠券的请求
	 */
	private final int what_cancelcoupon = 2;
	/*
	 * 使用优惠券请求
	 */
	private final int what_useCoupon = 3;
	
	public final static int what_getWechatInfo = 4;
	public final static int what_getWechatConfigInfo = 5;
	/**
	 * Reused WeChat payment request; WeixiPay.genPayReq fills it from a prepay id before msgApi
	 * sends it.
	 */
	private PayReq req;
	private String prepayId;
	public final static int what_cashPayCheck = 9;
	public final static int what_cashPay = 10;

	public final static int what_commitOrder = 11;
	/*
	 * 更新用户的配送选择页面和收货人的信息
	 */
	public final static int what_changeInfo = 8;
	/**
	 * //提交的商品清单
	 */
	private String selectProJson;
	/**
	 * "0" means no address is known; the submit check treats "0" the same as empty.
	 */
	private String addressId = "0";
	/**
	 * Stays null until flushDefInfo or the payment picker sets it, so submit is blocked until
	 * then.
	 */
	private String payId;
	/**
	 * "0" is sent as couponItemId whenever no coupon is applied; flushDefInfo and
	 * flushJieSuanqingdan reset it to "0".
	 */
	private String couponId = "0";

	/** 积分*/
	private double totalPoint;
	/**
	 * Point-entry dialog, created on first use and reused; usePoint replaces its content view on
	 * each opening.
	 */
	private Dialog dialog;


	/*
	 * 接受上面传递的信息，-1 为还没选过支付方式
	 */
	private int selectPosition = -1;
	/**订单数据*/
	private JsonMap<String, Object> OrderData;
	/**
	 * Rebuilt by setAdapter_porList on each call, so its row data is always the current
	 * VendorList.
	 */
	private MyShoppingAddorderParentAdapter2 adapter;
	private List<JsonMap<String, Object>> selectProduct;
	/*
	 * 验证是否使用优惠券
	 */
	int couponFlag = 0;
	/*
	 * 商家商品列表
	 */
	private List<JsonMap<String, Object>> VendorList;
	

	/**支付*/
	private String payNumber ="";
	/**
	 * Set from the commit response, with payNumber and ActualPayPrice; gopaymoney compares it with
	 * string resources to choose the payment path.
	 */
	private String PayTypeName="";
	private String ActualPayPrice ="";
	/**
	 * Set only from the point dialog after the value passes the check against totalPoint.
	 */
	private String usedPoint;//使用的积分


	/**
	 * Built at field initialisation with this activity as context; onCreate and goPayByWeChat
	 * register an app id on it before any request is sent.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(MyShoppingAddOrderActivity.this, null);
	
	/**
	 * The page is drawn right away from the msg3 extra, then refreshed by a default-info request.
	 * The WeChat app id from Keys is used when non-empty, with the StringUtil constant as
	 * fallback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshoppingaddorder);
		initActivityTitle(R.string.title_shoppingaddorder_activity, true);
		if(!TextUtils.isEmpty(Keys.WeiXinAppId)) {
			msgApi.registerApp(Keys.WeiXinAppId);
		} else {
			msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		}
		req = new PayReq();
		
		Intent intent = getIntent();
		selectProJson = intent.getStringExtra("msg2");// 购物车信息
		OrderData = JsonParseHelper.getJsonMap(intent.getStringExtra("msg3"));//确认订单的信息
		selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);// 购物车信息
		// Fills the page from the data passed in, before the fresh request returns. The msg3 extra
		// is the Info of AddOrderInformation itself, with ShoppingCartHeaderInfo.
		flushDefInfo(OrderData, true);

		helper = new UsedMobileSecurePayHelper(this);
		// Submit starts enabled; ItemClick disables it during a commit, and the failure paths
		// enable it again.
		ib_tijiao_dingdan.setClickable(true);
		getData_getDefInfo();//获取默认的订单信息
	}

	/**
	 * 用户持有的积分
	 * @param v
	 */
	public void userPoint(View v){
		usePoint();
	}

	/**
	 * 用户积分的使用
	 */
	public void usePoint() {

		// The same dialog object is kept across openings, so the cancel and confirm listeners are
		// rebound on the new views each time.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.MyDialogStyle);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_set_usepoint, null);

		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);

		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		TextView addorder_tv_title = (TextView) view.findViewById(R.id.addorder_tv_title);
		addorder_tv_title.setText("使用积分(可用"+totalPoint+"积分)");
		final EditText etInput = (EditText) view.findViewById(R.id.et_set_username);

		dialog.setContentView(view);

		// Pre-fills the editor with the points already shown on the page, so reopening lets the
		// user edit the last value.
		etInput.setText(shoppingaddorder_et_point.getText().toString().trim());

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		// 获取窗口的宽高
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// The dialog takes 80% of the screen width; on a 1080-pixel-wide display that is 864
		// pixels.
		lp.width = (int) (screenWidth * 0.8);
		dialogWindow.setAttributes(lp);

		// 取消
		tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// 确定
		tvSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String usePoint = etInput.getText().toString().trim();
				// An empty entry shakes the field sideways over 500 ms and leaves the dialog open;
				// only a non-empty entry reaches the point check and closes it.
				if (TextUtils.isEmpty(usePoint)) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(etInput, "translationX", new float[]{-10, 10, -20, 20, -30, 30, -20, 20, 0});
					animator.setDuration(500);
					animator.start();

				} else {
					/**
					 * 调用修改订单信息
					 */
					if(!TextUtils.isEmpty(usePoint)) {
						// Requests above the available points are rejected and the field is
						// cleared. An accepted value is stored in usedPoint before the order
						// info is fetched again.
						if(Double.parseDouble(usePoint)>totalPoint){
							toast.showToast("当前可用积分为"+totalPoint+"哦");
							etInput.setText("");
						}else {
							usedPoint = usePoint;
							getData_getDefInfo();//获取默认的订单信息
							shoppingaddorder_et_point.setText(usePoint);
						}
					}
					dialog.cancel();
				}
			}
		});

		// Guards against a second show call while the dialog is already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dismisses the loading toast on every message. Success messages go to resultSuccess; each
	 * failure kind shows its own toast and enables submit again so the user can retry.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//对话框消失
			loadingToast.dismiss();
			//判断消息种类
			switch (msg.what) {
			//收到网络请求结果成功的消息的时候
				case R.id.msgResultSuccess:
					resultSuccess(msg);
					ib_tijiao_dingdan.setClickable(true);
					break;
				//收到网络请求结果失败的消息的时候
				case R.id.msgResultFailure: {
					toast.showToast(getString(R.string.msg_load_data_failure));
					ib_tijiao_dingdan.setClickable(true);
				}
				break;
				//收到网络不通的信息的时候
				case R.id.msgNetNotConnected: {
					toast.showToast(getString(R.string.msg_net_not_connected));
					ib_tijiao_dingdan.setClickable(true);
				}
				break;
				//连接超时的时候
				case R.id.msgTimeOut: {
					toast.showToast(getString(R.string.msg_timeout));
					ib_tijiao_dingdan.setClickable(true);
				}
				break;
				//服务器错误
				case R.id.msgServerError: {
					toast.showToast(getString(R.string.msg_server_error));
					ib_tijiao_dingdan.setClickable(true);
				}
				break;
				default: {
				}
			}
		}
		// Parses the Info object of an OK reply and stores the order number, payment type and
		// amount. A GoType of 1 goes straight to a success result; any other value starts payment
		// through gopaymoney.
		private void resultSuccess(Message msg) {
			String mString = msg.obj.toString();
			if (ShowGetDataError.isOkAndCodeIsNot1(MyShoppingAddOrderActivity.this, mString)) {
				JsonMap<String,Object> map = JsonParseHelper.getJsonMap_JsonMap(mString,"Info");
				if(map!=null){
					payNumber = map.getStringNoNull("OrderNum");
					PayTypeName = map.getStringNoNull("PayTypeName");
					ActualPayPrice = map.getStringNoNull("ActualPayPrice");
					if(map.getInt("GoType")==1){
						goResult(true);
					}else{
						gopaymoney();
					}
				}
			}
		}
	};
	/**
	 * 点击界面
	 * 跳转界面的点击
	 *
	 * @param view
	 */
	public void ItemClick(View view) {
		// Each clickable row bound with click = "ItemClick" lands here. Picker screens are started
		// for a result, with request codes 1 to 4 that onActivityResult tells apart.
		int id = view.getId();
		Intent intent = new Intent();
		switch (id) {// 点击用户收货人选择界面
			case R.id.s_a_o_ll_shouhuorenxinxi:
				// Passes the current addressId so the picker can mark it, and "Order" as its mode.
				intent = new Intent(this, ShoppingUserRecipientActivity.class);
				intent.putExtra("msg2", addressId);
				intent.putExtra("msg3", "Order");
				startActivityForResult(intent, 1);
				break;
			case R.id.s_a_o_ll_payandsend:// 支付方式以及送货时间
				intent = new Intent(this, ShoppingZhifuPeisongWayActivity1.class);
				// Passes the last chosen payment position; -1 means none has been picked yet.
				intent.putExtra("msg1", selectPosition);
				startActivityForResult(intent, 2);// 请求码可以根据业务需求设置
				break;
			case R.id.s_a_o_tv_backshoppingcart:
				finish();
				break;
			case R.id.s_a_o_ll_invoice://发票的处理
				// The invoice row toggles: with no invoice it opens the invoice screen, and with
				// one already chosen a click clears it, so the next submit sends an empty title.
				if(!isSelectInvoice){
					intent = new Intent(this, OpenInvoiceActivity.class);
					startActivityForResult(intent, 4);
				}else{
					isSelectInvoice = false;
					invoiceContent = "";
					tvInvoice.setText(invoiceContent);
				}
				break;

			case R.id.s_a_o_ll_youhuiquan:// 优惠券的选择 点击的时候
				// The coupon row reacts only when the last refresh returned usable coupons. couponFlag
				// decides between choosing and cancelling.
				if (couponList.size() > 0) {
					if (couponFlag == 0) {// 去使用优惠券
						JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
						intent = new Intent(this, MyCouponActivity.class);
						intent.putExtra("msg1", addressId);
						intent.putExtra("msg2", util.listJsonMap2Json(selectProduct));
						startActivityForResult(intent, 3);
					} else if (couponFlag == 1) {// 需要取消使用优惠券
						goCancelCoupon();
					}
				}
				break;

			case R.id.s_a_o_ib_commitorder:// 提交订单
				// Example: right after the first info response, addressId may be "0" when there is
				// no delivery address; the check fails and the toast asks for an address or
				// payment method. Clicks are disabled before sending so a second tap cannot submit
				// twice.
				if (!TextUtils.isEmpty(addressId) && !TextUtils.isEmpty(payId) && !"0".equals(addressId) && !"0".equals(payId)) {
					ib_tijiao_dingdan.setClickable(false);
					getData_tijiao();
				} else {
					toast.showToast(R.string.shopping_add_order_addressorpayisnull);
				}
				break;
		}
	}

	/*
	 * 提交订单的方法
	 */
	private void getData_tijiao() {
		// Builds one remark entry per vendor from VendorList, in the same order, and sends it with
		// the cart, coupon, address, payment and invoice title. The reply returns under
		// what_commitOrder.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();

		List<JsonMap<String, Object>> RemarkList = new ArrayList<JsonMap<String, Object>>();
		for (int i = 0; i < VendorList.size(); i++) {
			JsonMap<String, Object> Vendordata = VendorList.get(i).getJsonMap("Vendor");

			JsonMap<String, Object> Remarkdata = VendorList.get(i).getJsonMap("Remarkdata" + i);//备注信息

			JsonMap<String, Object> map2 = new JsonMap<String, Object>();
			// Reads the map stored under "Remarkdata" followed by the vendor index; a missing or
			// empty map sends an empty Remark.
			if (Remarkdata!=null && Remarkdata.size()>0) {
				map2.put("Remark", Remarkdata.getStringNoNull("Remark"));
			} else {
				map2.put("Remark", "");
			}
			// Throws if a vendor entry has no "Vendor" map, since Vendordata is used without a
			// null check.
			map2.put("VendorId", Vendordata.getStringNoNull("Id"));
			RemarkList.add(map2);
		}

		/** userName    是    string  用户账号
		 shoppingCartList    是    string	购物车数据集合
		 couponItemId        是    string  优惠券Id,不使用时为"0"
		 addressId           是    string  地址Id
		 payTypeId           是    string  支付方式ID
		 invoiceTitle		否		string	发票抬头
		 */
		params.put("userName", LoginUtil.getUserName(MyShoppingAddOrderActivity.this));
		params.put("shoppingCartList", selectProduct);
		params.put("couponItemId", couponId);
		params.put("addressId", addressId);
		params.put("payTypeId", payId);
		params.put("invoiceTitle",invoiceContent);
		params.put("ShoppingCartVendorList", RemarkList);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderDetail", "data", params, what_commitOrder);

	}

	/**
	 * 解析此次返回的参数，获取默认的信息
	 *
	 * @param data
	 * @param isFlushPay 是否刷新支付方式
	 */
	private void flushDefInfo(JsonMap<String, Object> data, boolean isFlushPay) {
		// Expects data to hold ShoppingCartHeaderInfo, since priceInfo is used without a null
		// check. The coupon discount is reset to zero here because a fresh info reply clears any
		// applied coupon.
		JsonMap<String, Object> priceInfo = data.getJsonMap("ShoppingCartHeaderInfo");
		// 设置商品的价格信息
		tv_qian_shangpin.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("TotalPrice")));// 商品总额
		tv_qian_fanxian.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("OrderEventDiscountMoney")));
		// 运费
		tv_qian_yunfei.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("FreightPrice")));
		//优惠券的折扣
		tv_privilege_discount.setText(getString(R.string.money_sign) + "0.00");
		// 应付总额
		tv_qian_yingfuzonge.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice")));
		// 应支付款项
		tv_qian_yingfujine.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice")));
		// 积分
		tv_qian_point.setText("-" + priceInfo.getStringNoNull("TotalPointPrice"));


		// 配置收货人的信息
		JsonMap<String, Object> shouhuorenInfo = data.getJsonMap("DeliveryAddress");
		// A missing or empty DeliveryAddress shows the no-address panel and sets addressId to "0",
		// which keeps submit blocked until an address is chosen.
		if (shouhuorenInfo!=null && shouhuorenInfo.size()!=0) {
			ll_no_address.setVisibility(View.GONE);
			ll_user_address.setVisibility(View.VISIBLE);
			flushShouHuoRen(shouhuorenInfo.getStringNoNull("consignee"),
					shouhuorenInfo.getStringNoNull("phone"),
					shouhuorenInfo.getStringNoNull("consigneeAddress"));

			addressId = shouhuorenInfo.getStringNoNull("id");
		} else {
			ll_no_address.setVisibility(View.VISIBLE);
			ll_user_address.setVisibility(View.GONE);
			addressId = "0";
		}
		// Pass false after an address change so the payment method the user picked is not
		// overwritten by the server default.
		if (isFlushPay) {
			// 刷新支付方式
			JsonMap<String, Object> zhifuInfo = data.getJsonMap("GetpayType");
			flushpayandsend(zhifuInfo.getStringNoNull("Name"));

			payId = zhifuInfo.getStringNoNull("Id");
		}
		// VendorList is replaced on every refresh; the item count, blank remarks and list adapter
		// are rebuilt only when it has entries.
		VendorList = data.getList_JsonMap("VendorShoppingCartItemsList");

		if(VendorList.size()>0){
			tv_countnum.setText(getTotleAmount()+"");
			setRemarkDate();
			setAdapter_porList(false);
		}
		/**
		 * 优惠券是否可用
		 */
		couponList = data.getList_JsonMap("ShoppingCartCouponInfoList");
		// couponList drives the coupon row: with no usable coupons the row shows the not-available
		// text and ItemClick ignores clicks on it.
		if(couponList.size()>0){
			tv_coupon.setText(getString(R.string.mycoupon_result_tv_usercoupon));
		}else{
			tv_coupon.setText(getString(R.string.mycoupon_result_tv_cancelcoupon_no));
			couponId ="0";
		}
	}

	/**
	 * Replaced by each info response; flushJieSuanqingdan reads its size to decide whether the
	 * coupon state can toggle.
	 */
	private List<JsonMap<String, Object>> couponList = new ArrayList<JsonMap<String, Object>>();//是否可以用优惠券

	/**
	 * Gives each vendor map a blank Remark under the key "Remarkdata", replacing any remark left
	 * from an earlier refresh.
	 */
	public void setRemarkDate() {
		for (JsonMap<String, Object> map : VendorList) {
			JsonMap<String, Object> Remarkdata = new JsonMap<>();//备注
			Remarkdata.put("Remark","");
			map.put("Remarkdata",Remarkdata);
		}
	}

	/**
	 * Sums the Amount of every product of every vendor, counting a missing Amount as 0. Example:
	 * one vendor with amounts 2 and 1 and another with 3 gives 6.
	 */
	public int getTotleAmount() {
		int size = 0;
		for(JsonMap<String, Object> map:VendorList){
			List<JsonMap<String,Object>> productList = map.getList_JsonMap("ShoppingCartList");
			for (JsonMap<String, Object> map1 : productList) {
				size +=map1.getInt("Amount",0);
			}
		}
		return size;
	}

	private void flushShouHuoRen(String shouhuoren, String dianhua, String dizhi) {
		tv_shouhuren.setText(shouhuoren);
		tv_shouhuren_dianhua.setText(dianhua);
		tv_shouhuren_dizhi.setText(dizhi);
	}

	private void flushpayandsend(String info) {
		tv_zhifu.setText(info);
	}

	/**
	 * 初始化exlist_porList
	 */
	private void setAdapter_porList(boolean isShow) {
		// isShow is false on a normal refresh and true after a failed commit.
		adapter = new MyShoppingAddorderParentAdapter2(MyShoppingAddOrderActivity.this, VendorList,isShow);
		lvns_proList.setAdapter(adapter);
	}


	/**
	 * 更改地址信息请求获取信息
	 */
	private void getData_getSelectInfo() {
		// Same endpoint and parameters as getData_getDefInfo, but tagged what_changeInfo, so the
		// reply refreshes only when msg is "ok" and keeps the chosen payment method.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtil.getUserName(MyShoppingAddOrderActivity.this));
		params.put("ShoppingCartList", selectProduct);
		params.put("couponItemId", couponId);
		params.put("addressId", addressId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", params, what_changeInfo);

	}

	/**
	 * 得到默认的订单信息
	 */
	private void getData_getDefInfo() {
		// Tagged what_getdefinfo, so a successful reply redraws the whole page, payment method
		// included. Called from onCreate and after points are accepted.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtil.getUserName(MyShoppingAddOrderActivity.this));
		params.put("ShoppingCartList", selectProduct);
		params.put("couponItemId", couponId);
		params.put("addressId", addressId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", params, what_getdefinfo);
	}

	/**
	 * 选择优惠券之后的请求
	 */
	private void goUseCoupon() {
		// Sends the coupon picked in MyCouponActivity; the reply is a list whose first entry holds
		// the new prices.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtil.getUserName(MyShoppingAddOrderActivity.this));
		params.put("ShoppingCartList", selectProduct);//购物车传递过来的数据
		params.put("addressId", addressId);
		params.put("couponItemId", couponId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Unlike the other cart requests, this one passes "addorder" as the second argument to
		// doPostMap.
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CheckUseCoupon", "addorder", params, what_useCoupon);
	}

	/**
	 * 取消优惠券之后的请求
	 */
	private void goCancelCoupon() {
		// Sends couponItemId "0" and not couponId; the reply's ShoppingCartHeaderInfo reprices the
		// order and flips couponFlag back to 0.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtil.getUserName(MyShoppingAddOrderActivity.this));
		params.put("ShoppingCartList", selectProduct);
		params.put("couponItemId", "0");// 取消后不用券
		params.put("addressId", addressId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddOrderInformation", "data", params, what_cancelcoupon);
	}

	/**
	 * 切换使用优惠券之后界面的数据的改变
	 *
	 * @param priceInfo
	 */
	private void flushJieSuanqingdan(JsonMap<String, Object> priceInfo) {
		// couponFlag toggles between 0 (coupon not in use) and 1 (in use). Turning it off also resets
		// couponId to "0". Both the use and cancel responses land here, so each one flips the
		// state once.
		if(couponList.size()>0){
			// With no usable coupons the flag is left as it is and only couponId is reset.
			if (couponFlag == 0) {
				tv_coupon.setText(getString(R.string.mycoupon_result_tv_cancelcoupon));
				couponFlag = 1;
			} else if (couponFlag == 1) {
				tv_coupon.setText(getString(R.string.mycoupon_result_tv_usercoupon));
				couponFlag = 0;
				couponId = "0";
			}
		}else{
			tv_coupon.setText(getString(R.string.mycoupon_result_tv_cancelcoupon_no));
			couponId = "0";
		}
		// 商品总额
		tv_qian_shangpin.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("TotalPrice")));
		// 返现
		tv_qian_fanxian.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("OrderEventDiscountMoney")));
		// 运费
		tv_qian_yunfei.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("FreightPrice")));
		// 应支付
		tv_qian_yingfujine.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice")));
		// 应支付总额
		tv_qian_yingfuzonge.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("ActualPayPrice")));
		// 积分
		tv_qian_point.setText("-" + priceInfo.getStringNoNull("TotalPointPrice"));
		// 优惠券
		tv_privilege_discount.setText(StringUtil.StringTodouble2(priceInfo.getStringNoNull("CouponDiscountMoney")));

	}

	/**
	 * gopaymoney
	 */
	public void gopaymoney() {
		// Each branch matches the payment type name from the commit reply against a string
		// resource, so the server's names must equal those resource texts for a payment to start.
		MyLog.logMessage("SSSSSSSSSS", PayTypeName);
		// Cash-account payment needs a payment password: with one set, the password dialog is
		// shown; without one, the set-password dialog opens in its leave-screen mode.
		if(PayTypeName.equals(getString(R.string.s_c_o_bt_pay_xianjinzhanghu))){
			Log.e("下单界面支付时候的是否有支付密码",""+LoginUtil.getIsPaymentPasss(this));
			if (LoginUtil.getIsPaymentPasss(this)) {//设置了支付密码
				//支付弹出框
				showMyDialogPay();
			} else {//没有设置支付密码
				showSetPwd(true);
			}
		}else if(PayTypeName.equals(getString(R.string.s_c_o_bt_pay_zhifubao))){
			// Parses ActualPayPrice as a double, so a non-numeric amount throws here.
			usedMobileSecurePay(payNumber,JsonParseHelper.getList_JsonMap(selectProJson), Double.parseDouble(ActualPayPrice));//调用支付宝支付
		}else if(PayTypeName.equals(getString(R.string.s_c_o_bt_pay_money))){
			Intent intent = new Intent(this, MoneyPayActivity.class);
			intent.putExtra("msg1", payNumber);
			// Drops the first character of the displayed amount before passing it on, as goResult
			// does.
			intent.putExtra("msg2", tv_qian_yingfujine.getText().toString().substring(1));
			startActivity(intent);
			finish();
		}else if(PayTypeName.equals(getString(R.string.s_c_o_bt_pay_weixin))){
			// An empty WeiXinPartnerId means the WeChat configuration is not loaded yet, so it is
			// fetched first; its reply then requests the prepay id.
			if(TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
				initPayByWeChat();//获取微信配置信息
			}else{
				getPayWechatPreNumber();//获取微信预支付订单号
			}
		}else {
			// An unknown payment type switches the main tab to its first page and reports a failed
			// payment.
			toast.showToast("暂不支持该支付方式");
			getMyApplication().getMain().getTabHost().setCurrentTab(0);
			goResult(false);
		}
	}

	/**
	 * Set while the password dialog is open, so a second call does not open another one; the
	 * listener clears it.
	 */
	public boolean isShow = false;
	private String payPwd ="";
	/**
	 * Attempts left for the payment password, sent to the server as "many" and lowered on each
	 * rejected check.
	 */
	private int payCount =3;
	public void showMyDialogPay() {
		MyPayTools tools = new MyPayTools(MyShoppingAddOrderActivity.this);
		//传入金额
		tools.setPayMoney(ActualPayPrice);
		// A null password from the dialog means the user gave up, which is reported as a failed
		// payment.
		if (!isShow) {
			//调用支付的方法
			tools.showPayDialog(ib_tijiao_dingdan);
			isShow = true;
			//接口的回调用的方法
			tools.setListener(new MyPayTools.isOverLisenter() {

				@Override
				public void getpwdWord(String pwd) {
					isShow = false;
					if (pwd == null) {
						goResult(false);//跳转支付结果界面，支付失败
					} else {
						getThreePassword(pwd);
					}
				}
			});
		}

	}

	/**
	 * 判断密码是否正确
	 * @param pwd
	 */
	private void getThreePassword(String pwd) {
		// Keeps the password in payPwd so getData_pay can reuse it once the what_cashPayCheck
		// reply is OK.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(MyShoppingAddOrderActivity.this));
		params.put("many", payCount);
		params.put("password", pwd);
		payPwd = pwd;
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/VerificationPaymentpassword", "data", params, what_cashPayCheck);

	}

	/**
	 * 获取微信配置信息
	 */
	private void initPayByWeChat() {
		// The reply stores the config in the static Keys fields, so later payments in this process
		// skip this request.
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebAlipayConfig", what_getWechatConfigInfo);
	}
	/**
	 * 获取微信支付的订单号
	 */
	private void getPayWechatPreNumber() {
		// Uses the order number from the commit reply; the reply's first entry should carry
		// WeiXinPrePayOrderNum.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderNum", payNumber);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum, "data", params, what_getWechatInfo);
	}

	/**
	 * 调用微信支付
	 */
	private void goPayByWeChat(String prepayId) {
		//注册一个广播
		IntentFilter myIntentFilter = new IntentFilter();
		// The WeChat result is awaited as a broadcast with action "payresult", handled by
		// mpayBroadcastReceiver.
		myIntentFilter.addAction("payresult");
		myIntentFilter.addAction("launcher");
		// Only this app may deliver "payresult" and "launcher": from API 33 the receiver is not
		// exported, below it the sender must hold the app's own signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mpayBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mpayBroadcastReceiver, myIntentFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// Fills req from the prepay id, then registers the StringUtil app id before sending the
		// request to the WeChat app.
		req = WeixiPay.genPayReq(req, prepayId);
		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		msgApi.sendReq(req);
	}
	/**
	 * Every "payresult" broadcast ends this screen after opening the result page; "launcher" is
	 * accepted but ignored.
	 */
	protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("payresult".equalsIgnoreCase(action)) {
				int result = intent.getIntExtra("result", -1);
				// Only a result of 0 counts as success. A missing extra or any other value is a
				// failure.
				if (result == 0) {
					//跳转到支付结果界面
					getMyApplication().getMain().getTabHost().setCurrentTab(0);
					goResult(true);
					finish();
				} else {
					getMyApplication().getMain().getTabHost().setCurrentTab(0);
					goResult(false);
					finish();
				}
			} else if ("launcher".equalsIgnoreCase(action)) {
			}
		}

	};

	/**
	 * Checks whether any installed activity handles the alipays URI scheme; a null resolved
	 * component means no handler.
	 */
	public static boolean checkAliPayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	private UsedMobileSecurePayHelper helper;
	/**
	 * Joins each product's ProductSaleName with commas and strips the trailing comma, so names A
	 * and B give "A,B". With Keys.PRIVATE empty, getPayData is used instead of the local helper;
	 * both paths report back through callBack2.
	 */
	private void usedMobileSecurePay(String orderId, List<JsonMap<String, Object>> prodectData, double money) {
		MyLog.logMessage("支付的数据",""+prodectData);
		String proListStr = "";
		for (JsonMap<String, Object> jsonMap : prodectData) {
			proListStr = proListStr + jsonMap.getStringNoNull("ProductSaleName") + ",";

		}
		// Assumes at least one product; with an empty list the string is empty and substring(0,
		// -1) throws.
		proListStr = proListStr.substring(0,proListStr.length() - 1);
		if (TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderId, proListStr, money, callBack2);
		} else {
			helper.play(orderId, proListStr, money, callBack2);
		}
	}

	/**
	 * Opens the result screen with the order number, the outcome and the shown amount minus its
	 * first character, then closes this screen.
	 */
	private void goResult(boolean isSuccess) {
		Intent intent = new Intent(this, ShoppingPayResultActivity.class);
		intent.putExtra("msg1", payNumber);
		intent.putExtra("msg2", isSuccess);
		intent.putExtra("msg3",  tv_qian_yingfujine.getText().toString().substring(1));
		startActivity(intent);
		finish();
	}

	/**
	 * Both outcomes switch the main tab to its first page before opening the result screen.
	 */
	UsedMobileSecurePayHelper.IPayCallBack callBack2 = new UsedMobileSecurePayHelper.IPayCallBack() {
		@Override
		public void payed(boolean isOK, String result) {
			if (isOK) {
				getMyApplication().getMain().getTabHost().setCurrentTab(0);
				goResult(true);
				finish();
			} else {
				getMyApplication().getMain().getTabHost().setCurrentTab(0);
				goResult(false);
				finish();
			}
		}
	};

	/**
	 * 从钱包中支付
	 */
	private void getData_pay(String pwd) {
		// Sends payPwd, the password kept by getThreePassword, not the pwd argument; both hold the
		// same value on this path.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(MyShoppingAddOrderActivity.this));
		params.put("ordernum", payNumber);
		params.put("password", payPwd);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime", params, what_cashPay);
	}

	/**
	 * Routes each response by its integer tag. A code other than "0" returns early after a toast,
	 * except for a failed commit, which falls through with nothing left to do.
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if (!"0".equals(code)) {
					if (what_cashPayCheck == what) {
						// payCount starts at 3. Rejections lower it to 2, 1, 0 and -1, and only
						// the fourth one, reaching -1, opens the set-password dialog in its
						// failure mode.
						payCount--;
						toast.showToast(msg);
						if(payCount>-1){
							return;
						}else{
							showSetPwd(false);
							return;
						}


					}else if(what == what_commitOrder){
						// A failed commit makes the submit button clickable again and rebuilds the
						// product list with isShow true. The commit branch below then does nothing,
						// because it needs code "0".
						ib_tijiao_dingdan.setClickable(true);
						setAdapter_porList(true);
						adapter.notifyDataSetChanged();
						toast.showToast(msg);
					}else{
						toast.showToast(msg);
						return;
					}
				}

				if (what_getdefinfo == what) {
					if (code.equals("0")) {
						JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
						flushDefInfo(data, true);
					} else {
						toast.showToast(msg);
					}
				} else if (what_getWechatInfo == what) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
					// A null or empty list, or a blank prepay id, leaves the user on this screen
					// with no payment started.
					if (data != null && data.size() > 0) {
						MyLog.logMessage("微信获取预支付单号的信息是",data + "");
						prepayId = data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
						if (!TextUtils.isEmpty(prepayId)) {

							req = WeixiPay.genPayReq(req, prepayId);
							goPayByWeChat(prepayId);
						}

					}
				} else if (what_getWechatConfigInfo == what) {
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (data.size() > 0) {
						JsonMap<String, Object> config = data.get(0);
						// The config is written to static Keys fields shared with the payment
						// helpers; the prepay request runs only when both the partner id and key
						// are non-empty.
						Keys.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
						Keys.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
						Keys.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
						Keys.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");
						if (!"".equals(Keys.WeiXinPartnerId) && !"".equals(Keys.WeiXinPartnerKey)) {
							getPayWechatPreNumber();
						} else {
							toast.showToast("微信配置获取失败");
						}

					}
				} else if (what_cancelcoupon == what) {
					// Expects Info to contain ShoppingCartHeaderInfo; the toggle in
					// flushJieSuanqingdan then returns couponFlag to 0.
					JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
					JsonMap<String, Object> priceInfo = data.getJsonMap("ShoppingCartHeaderInfo");
					flushJieSuanqingdan(priceInfo);
				} else if (what_useCoupon == what) {//使用优惠券的时候
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (data.size() > 0) {
						// 解析此次返回的参数，获取默认的信息
						flushJieSuanqingdan(data.get(0));
					}
				} else if (what == what_changeInfo) {
					// The page is redrawn only when msg is exactly "ok"; a code of "0" with
					// another message changes nothing.
					if (code.equals("0")) {
						if ("ok".equals(msg)) {
							JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
							flushDefInfo(data, false);//刷新默认的订单信息
						}
					} else {
						toast.showToast(msg);
					}
				} else if (what == what_cashPayCheck) {//使用钱包支付之前的判断
					// Reached only when the password check returns code "0", so the wallet payment
					// follows a successful verification.
					getData_pay(payPwd);
				} else if (what_cashPay == what) {//使用钱包支付
					toast.showToast(msg);//余额不足时跳转充值
					// The reply is matched on its exact message text: the insufficient-balance
					// text opens top-up and the success text opens a successful result. Any other
					// message only shows as a toast.
					if (msg.equals("您的现金账户余额不足，请先充值后再进行支付！")) {
						goTopUp();
					}else if (msg.equals("支付成功")) {
						goResult(true);
					}
				} else if(what==what_commitOrder) {//提交订单
					// Same handling as the handler's resultSuccess: GoType 1 means no payment is
					// needed, anything else starts payment.
					if (code.equals("0")) {
						JsonMap<String, Object> map = JsonParseHelper.getJsonMap(entity.getInfo());
						if(map!=null){
							payNumber = map.getStringNoNull("OrderNum");
							PayTypeName = map.getStringNoNull("PayTypeName");
							ActualPayPrice = map.getStringNoNull("ActualPayPrice");
							if(map.getInt("GoType")==1){
								goResult(true);
							}else{
								gopaymoney();//调用支付
							}
						}
					}
				}
			} else if (flag == -1) {
				// Flag -1 is handled as a network error and enables submit again.
				ib_tijiao_dingdan.setClickable(true);
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * Opens the order detail screen for the current order number.
	 */
	private void goOrderDetail() {
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("msg1", payNumber);
		startActivity(intent);
	}

	/**
	 * Opens cash top-up with the order number and leaves this screen open underneath.
	 */
	private void goTopUp() {
		Intent intent = new Intent(this, UserCashTopupActivity.class);
		intent.putExtra("msg1", payNumber);
		startActivity(intent);
	}

	/**
	 * The flag picks what cancel does: true closes the dialog and this screen, false reports a
	 * failed payment. Confirm always closes this screen and opens the pay-password settings.
	 */
	private void showSetPwd(boolean flag) {
		final Dialog dialog = new Dialog(MyShoppingAddOrderActivity.this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_setpaypwd, null);
		TextView dialog_updatestock_cancel = (TextView) view.findViewById(R.id.dialog_updatestock_cancel);
		TextView productinfo_ppw_tv_sure = (TextView) view.findViewById(R.id.productinfo_ppw_tv_sure);
		dialog.setContentView(view);
		dialog_updatestock_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (flag) {
					dialog.cancel();
					finish();
				} else {
					goResult(false);
				}

			}
		});
		productinfo_ppw_tv_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
				finish();
				Intent intent = new Intent(MyShoppingAddOrderActivity.this, UpdatePayPwdActivity.class);
				MyShoppingAddOrderActivity.this.startActivity(intent);
			}

		});
		dialog.show();
	}

	/**
	 * Results are handled only with RESULT_OK, so backing out of a picker keeps the current
	 * address, payment, coupon and invoice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// The new address id comes in msg4 and triggers a price refresh that keeps the chosen
			// payment method.
			if (requestCode == 1) {
				// 获得默认收货人信息 得到之后重新请求价格信息收货地址
				addressId = data.getStringExtra("msg4");
				getData_getSelectInfo();
			} else if (requestCode == 2) {// 送货方式信息
				// 刷新支付方式
				String zhifu = data.getStringExtra("msg1");
				// Payment id and position come from the picker; a missing msg3 gives position 0.
				payId = data.getStringExtra("msg2");
				selectPosition = data.getIntExtra("msg3", 0);
				flushpayandsend(zhifu);
			} else if (requestCode == 3) {//切换优惠券
				//得到优惠券的Id
				couponId = data.getStringExtra("msg1");
				// An empty coupon id skips the request, but couponId has already been overwritten
				// with that value.
				if(!TextUtils.isEmpty(couponId)) {
					goUseCoupon();
				}
			}else if(requestCode == 4){
				invoiceContent= data.getStringExtra("msg1");
				// An empty invoice title is ignored, so isSelectInvoice becomes true only when
				// there is a title to show.
				if(!TextUtils.isEmpty(invoiceContent)){
					tvInvoice.setText(invoiceContent);
					isSelectInvoice = true;
				}
			}
		}
	}

	/**
	 * Read by ItemClick to decide whether the invoice row opens the invoice screen or clears the
	 * title; invoiceContent is sent as invoiceTitle on submit.
	 */
	private boolean isSelectInvoice = false;
	private String invoiceContent ="";

}
