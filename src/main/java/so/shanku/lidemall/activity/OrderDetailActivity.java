/*
 * Shows one order fetched by the order number passed in the intent, fills the detail screen, and
 * offers up to two action buttons picked from server flags. Every server call goes through
 * GetDataUtil with one of the what_ tags, and the single callBackResult routes each reply by that
 * tag. Order details, action labels and payment state are stored in fields by flushOrderDetail and
 * read later by the click handlers and payment methods, so they only work once details have
 * loaded. Payment branches by PayTypeId into Alipay, WeChat (fetching config and a prepay number
 * first when needed), a cash account guarded by a payment password, or another screen. Most
 * actions end by reloading the order or by opening the payment result screen.
 */
package so.shanku.lidemall.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.OrderDetilAdapter;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.MyPayTools;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.GetData;
import so.shanku.lidemall.util.getdata.GetDataConfing;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.lidemall.wxpay.WeixiPay;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * The order number in field orderNumber is the key for every request here, so it must be present
 * in the intent before onCreate runs.
 */
public class OrderDetailActivity extends AymActivity {
	/**
	 * Request tags passed to GetDataUtil; callBackResult reads them back from the reply tag to
	 * pick the branch that handles each response.
	 */
	public static final int what_cancelOrder = 1;
	public static final int what_receiveGoods = 2;
	public static final int what_getWechatInfo = 3;
	public static final int what_getWechatConfigInfo = 4;
	public static final int what_getOrderInfo = 5;
	public static final int what_cashPay = 6;
	public static final int what_cashPayCheck = 7;
	/**
	 * Prepay number returned by the WeChat prepay request; it is non-empty whenever goPayByWeChat
	 * is called.
	 */
	private String prepayId;
	@ViewInject(id = R.id.orderdetail_btn_function2, click = "GoFunctionClick")
	private Button btnFun2;
	/**
	 * Set from the order details; goPay handles 1, 9, 4 and 6, shows an unsupported toast for 3
	 * and 5, and ignores any other value.
	 */
	private int PayTypeId;
	@ViewInject(id = R.id.orderdetail_btn_function1, click = "GoFunctionClick")
	private Button btnFun1;
	@ViewInject(id = R.id.orderdetail_lvns_products, itemClick = "proListItemClick")
	private ListViewNoScroll lvnsProducts;
	/**
	 * Built fresh on every details load by setAdapter_productList.
	 */
	private BaseAdapter adapter_proList;
	@ViewInject(id = R.id.orderdetail_tv_orderstatus)
	private TextView tvOrderStatus;
	@ViewInject(id = R.id.orderdetail_tv_ordernumber)
	private TextView tvOrderNumber;
	@ViewInject(id = R.id.orderdetail_tv_user)
	private TextView tvUser;
	@ViewInject(id = R.id.orderdetail_tv_phone)
	private TextView tvPhone;
	@ViewInject(id = R.id.orderdetail_tv_address)
	private TextView tvAddress;
	@ViewInject(id = R.id.orderdetail_tv_vendorname, itemClick = "IntoShopInfo")
	private TextView tvVendorName;
	/**
	 * Same list the adapter shows, read by position in proListItemClick to open the tapped
	 * product.
	 */
	private List<JsonMap<String, Object>> data_proList;
	private String orderNumber;
	@ViewInject(id = R.id.orderdetail_tv_note)
	private TextView tvNote;
	@ViewInject(id = R.id.orderdetail_ll_invoice)
	private LinearLayout llInvoice;
	@ViewInject(id = R.id.orderdetail_tv_invoice)
	private TextView tvInvoice;
	@ViewInject(id = R.id.orderdetail_tv_payway)
	private TextView tvPayWay;
	@ViewInject(id = R.id.orderdetail_tv_paystatus)
	private TextView tvPayStatus;
	/**
	 * Products used to build the Alipay title; filled from the same OrderDetailVOList field as
	 * data_proList.
	 */
	private List<JsonMap<String, Object>> proList;
	@ViewInject(id = R.id.orderdetail_tv_productmoney)
	private TextView tvProductMoney;
	@ViewInject(id = R.id.orderdetail_tv_point)
	private TextView orderdetail_tv_point;// 积分抵现
	@ViewInject(id = R.id.orderdetail_tv_coupon)
	private TextView tvCouponMoney;
	@ViewInject(id = R.id.orderdetail_tv_freight)
	private TextView tvFreight;
	@ViewInject(id = R.id.orderdetail_tv_realmoney)
	private TextView tvRealMoney;
	@ViewInject(id = R.id.orderdetail_tv_ordertime)
	private TextView tvOrderTime;
	@ViewInject(id = R.id.s_a_o_tv_fanxian)
	private TextView tv_qian_fanxian;
	private UsedMobileSecurePayHelper helper;
	private PayReq req;
	/**
	 * Registered in onCreate with Keys.WeiXinAppId or the StringUtil fallback, and registered
	 * again with StringUtil.WECHAT_APP_ID just before a pay request is sent.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Both start empty, so tapping the vendor name does nothing until flushOrderDetail has stored
	 * real values.
	 */
	private String shopName = "";
	private String VendorId = "";
	@ViewInject(id = R.id.order_detail_ll_btnfuns)
	private LinearLayout llFunBtns; // 支付、取消订单等按钮
	@ViewInject(id = R.id.orderdetail_ll_temp)
	private LinearLayout lltemp;
	/**
	 * True while the password keypad is showing, so a second tap on pay cannot open another
	 * keypad; the keypad listener clears it.
	 */
	public boolean isShow = false;
	/**
	 * Password kept between the verification request and the payment request, because the
	 * verification reply does not carry it back.
	 */
	private String payPwd = "";
	/**
	 * Remaining password attempts, also sent to the server as the many parameter; each failed
	 * check lowers it by one, so with a start of 2 the third failure (2 to 1, 1 to 0, 0 to -1)
	 * opens the set-password dialog.
	 */
	private int payCount = 2;
	/**
	 * Raw RealTotal text from the server; parsed as a double for Alipay and passed unchanged to
	 * the cash keypad and result screens.
	 */
	private String ActualPayPrice;
	private OrderDetailActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initActivityTitle(R.string.shopping_order_detail_title, true);
		helper = new UsedMobileSecurePayHelper(this);
		// Order number from the msg1 extra; every request and follow-up screen reuses it.
		orderNumber = getIntent().getStringExtra("msg1");
		mContext = this;
		// 微信的应用ID
		if (!TextUtils.isEmpty(Keys.WeiXinAppId)) {
			msgApi.registerApp(Keys.WeiXinAppId);
		} else {
			msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		}

		req = new PayReq();
		// 判断是否网络连接，网络没有连接时，跳转空连接
		if (!isNetworkConnected(mContext)) {
			Intent intent2 = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intent2, 404);
		}

		getData_orderDetail();
		// Opens the vendor page with the name and ID stored by flushOrderDetail; the check below
		// keeps it from opening with either value missing.
		tvVendorName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, ProductInfoShopInfoActivity.class);
				intent.putExtra("msg1", shopName);
				intent.putExtra("msg2", VendorId);
				// 检查VendorId和shopName，有任何一个为空就不动作
				MyLog.logMessage("AAAAAAAAAA", shopName + "     " + VendorId);
				if (!TextUtils.isEmpty(VendorId) && !TextUtils.isEmpty(shopName)) {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from request 404 means the offline screen saw the network return, so the order
		// is loaded again; a result code of 2 from any screen closes this one.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 404:
				getData_orderDetail();
				break;
			default:
				break;
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	/**
	 * Fills every field from the first entry of the details reply and stores the values later read
	 * by the click handlers and goPay, then decides which action buttons appear.
	 */
	private void flushOrderDetail(JsonMap<String, Object> info) {
		shopName = info.getStringNoNull("VendorShopName");
		VendorId = info.getStringNoNull("VendorId");
		tvOrderNumber.setText(info.getStringNoNull("OrderNum"));
		tvOrderStatus.setText(info.getStringNoNull("OrderStatus"));
		tvUser.setText(info.getStringNoNull("Consignee"));
		tvPhone.setText(info.getStringNoNull("Tel"));
		tvAddress.setText(info.getStringNoNull("Address"));
		tvVendorName.setText(info.getStringNoNull("VendorShopName"));
		// The same product list feeds the adapter here and proList further down.
		setAdapter_productList(info.getList_JsonMap("OrderDetailVOList"));
		tvNote.setText(info.getStringNoNull("Remark"));
		// The invoice row is hidden when the order has no invoice text.
		if (TextUtils.isEmpty(info.getStringNoNull("Invoice"))) {
			llInvoice.setVisibility(View.GONE);
		} else {
			llInvoice.setVisibility(View.VISIBLE);
			tvInvoice.setText(info.getStringNoNull("Invoice"));
		}
		tvPayWay.setText(info.getStringNoNull("PayTypeStr"));
		tvPayStatus.setText(info.getStringNoNull("PayStatus"));
		// PayTypeId and ActualPayPrice must be set here before goPay can run, since the pay button
		// only appears after this method.
		PayTypeId = info.getInt("PayTypeId");
		ActualPayPrice = info.getStringNoNull("RealTotal");
		proList = info.getList_JsonMap("OrderDetailVOList");
		tvProductMoney.setText(StringUtil.StringTodouble2(info.getStringNoNull("ProTotalMoney")));
		// Points value is shown with a leading minus sign and without the two-decimal formatting
		// used for the other amounts.
		orderdetail_tv_point.setText("-" + info.getStringNoNull("PointPrice"));
		tvCouponMoney.setText(getString(R.string.cash_minus) + StringUtil.StringTodouble2(info.getStringNoNull("CouponDiscount")));
		tvFreight.setText(getString(R.string.cash_add) + StringUtil.StringTodouble2(info.getStringNoNull("Freight")));
		tvRealMoney.setText(StringUtil.StringTodouble2(info.getStringNoNull("RealTotal")));
		tvOrderTime.setText(info.getStringNoNull("CreateTime"));
		tv_qian_fanxian.setText(getString(R.string.cash_minus) + StringUtil.StringTodouble2(info.getStringNoNull("OrderTypeDiscount")));
		// Collects the names of true flags, each followed by a colon, in the order the server
		// lists them.
		StringBuffer sb = new StringBuffer();
		String showorderBtntemp = info.getStringNoNull("ShowOrderButton");
		// ShowOrderButton is parsed by hand: the outer braces are cut off and the text is split on
		// commas, so {"IsCancel":true,"IsPay":true} gives "IsCancel":true and "IsPay":true.
		String[] arrayShowBtn = showorderBtntemp.substring(1, showorderBtntemp.length() - 1).split(",");
		for (String stringItem : arrayShowBtn) {
			// A new single-entry map per pair: the quoted key has its quotes removed and the value
			// text is stored as is, then read back through getBoolean by every check below.
			JsonMap<String, Object> itemJmShowBtn = new JsonMap<String, Object>();
			String[] temp = stringItem.split(":");
			itemJmShowBtn.put(temp[0].substring(1, temp[0].length() - 1), temp[1]);
			// 迭代itemJmShowBtn中的boolean值，为true的保存到sb中
			if (itemJmShowBtn.getBoolean("IsSalesReturn")) {
				sb.append("IsSalesReturn:");
			}
			if (itemJmShowBtn.getBoolean("IsReturnGoods")) {
				sb.append("IsReturnGoods:");
			}
			if (itemJmShowBtn.getBoolean("IsRefundMoney")) {
				sb.append("IsRefundMoney:");
			}
			if (itemJmShowBtn.getBoolean("IsArefundDetails")) {
				sb.append("IsArefundDetails:");
			}
			if (itemJmShowBtn.getBoolean("IsCinfirmReceipt")) {
				sb.append("IsCinfirmReceipt:");
			}
			if (itemJmShowBtn.getBoolean("IsSeeLogistics")) {
				sb.append("IsSeeLogistics:");
			}
			if (itemJmShowBtn.getBoolean("IsShowReject")) {
				sb.append("IsShowReject:");
			}
			if (itemJmShowBtn.getBoolean("IsCancel")) {
				sb.append("IsCancel:");
			}
			if (itemJmShowBtn.getBoolean("IsPay")) {
				sb.append("IsPay:");
			}
			if (itemJmShowBtn.getBoolean("IsShowEvaluate")) {
				sb.append("IsShowEvaluate:");
			}
			if (itemJmShowBtn.getBoolean("IsGoEvaluate")) {
				sb.append("IsGoEvaluate:");
			}
		}
		// For the example above sb holds IsCancel:IsPay:, and split drops the trailing empty
		// string, giving two names.
		String temp = sb.toString();
		// 判断temp里面是否为空
		if (!TextUtils.isEmpty(temp)) {
			String[] ShowButton = temp.split(":");
			// With two or more names only the first two are shown, the first on btnFun1 and the
			// second on btnFun2; further flags get no button.
			if (ShowButton.length > 1) {
				lltemp.setVisibility(View.VISIBLE);
				llFunBtns.setVisibility(View.VISIBLE);
				// 第一个按钮
				if ("IsSalesReturn".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
				} else if ("IsReturnGoods".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));
				} else if ("IsRefundMoney".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
				} else if ("IsArefundDetails".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
				} else if ("IsCinfirmReceipt".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
				} else if ("IsSeeLogistics".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				} else if ("IsShowReject".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
				} else if ("IsCancel".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
				} else if ("IsPay".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));
				} else if ("IsShowEvaluate".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));
				} else if ("IsGoEvaluate".equals(ShowButton[0])) {
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
				}
				// 第二个按钮
				if ("IsSalesReturn".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
				} else if ("IsReturnGoods".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));
				} else if ("IsRefundMoney".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
				} else if ("IsArefundDetails".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
				} else if ("IsCinfirmReceipt".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
				} else if ("IsSeeLogistics".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				} else if ("IsShowReject".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
				} else if ("IsCancel".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
				} else if ("IsPay".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));
				} else if ("IsShowEvaluate".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));
				} else if ("IsGoEvaluate".equals(ShowButton[1])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
				}
				btnFun1.setVisibility(View.VISIBLE);
				btnFun2.setVisibility(View.VISIBLE);
			} else if (ShowButton.length == 1) {
				lltemp.setVisibility(View.VISIBLE);
				llFunBtns.setVisibility(View.VISIBLE);
				if ("IsSalesReturn".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
				} else if ("IsReturnGoods".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));
				} else if ("IsRefundMoney".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
				} else if ("IsArefundDetails".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
				} else if ("IsCinfirmReceipt".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
				} else if ("IsSeeLogistics".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				} else if ("IsShowReject".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
				} else if ("IsCancel".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));
				} else if ("IsPay".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));
				} else if ("IsShowEvaluate".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));
				} else if ("IsGoEvaluate".equals(ShowButton[0])) {
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
				}
				btnFun2.setVisibility(View.VISIBLE);
				btnFun1.setVisibility(View.INVISIBLE);
			} else {
				lltemp.setVisibility(View.GONE);
				llFunBtns.setVisibility(View.GONE);
				btnFun1.setVisibility(View.GONE);
				btnFun2.setVisibility(View.GONE);
			}
		} else {
			// No true flag hides both buttons and their container rows.
			lltemp.setVisibility(View.GONE);
			llFunBtns.setVisibility(View.GONE);
			btnFun1.setVisibility(View.GONE);
			btnFun2.setVisibility(View.GONE);
		}
	}

	private void setAdapter_productList(List<JsonMap<String, Object>> data) {
		data_proList = data;
		// Binds the keys Path, ProductName, FactPrice and Amount to the four item views in the
		// same order, with img_def_product as the default picture.
		adapter_proList = new OrderDetilAdapter(this, data_proList, R.layout.item_new_shopping_addrder, new String[] { "Path", "ProductName", "FactPrice", "Amount" },
				new int[] { R.id.i_s_pl_aiv_pic1, R.id.i_s_a_o_tv_productname, R.id.i_s_a_o_tv_productprice, R.id.i_s_a_o_tv_productnum }, R.drawable.img_def_product);

		lvnsProducts.setAdapter(adapter_proList);
	}

	/**
	 * Opens the product page with the tapped item's name and ID from data_proList.
	 */
	public void proListItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", data_proList.get(position).getString("ProductName"));
		intent.putExtra("msg2", data_proList.get(position).getString("ProductId"));
		startActivity(intent);
	}

	/**
	 * The action is found by comparing the button label with the same string resources
	 * flushOrderDetail used, so either button can carry any action.
	 */
	public void GoFunctionClick(View v) {
		// 首先要检查一下这是哪个btn
		Button btnFun = (Button) v;
		String btnText = btnFun.getText().toString().trim();
		// Return-goods application opens the after-sales screen for this order.
		if (getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods).equals(btnText)) {
			Intent intent = new Intent(this, AfterReturnActivity.class);
			intent.putExtra("msg1", orderNumber);
			startActivity(intent);
		} else if (getString(R.string.shopping_allorder_item_parent_btn_returngoods).equals(btnText) || getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney).equals(btnText)
				|| getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail).equals(btnText)) {
			// 暂无操作
		} else if (getString(R.string.shopping_allorder_item_parent_btn_receivegoods).equals(btnText)) {
			// 提醒“确认已经收到货物了吗？”
			goReceiveGoods(orderNumber);
		} else if (getString(R.string.shopping_allorder_item_parent_btn_seelogistical).equals(btnText)) {
			// Logistics opens a web page titled with the button text, with the order number
			// appended to the page address.
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("msg1", this.getResources().getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
			intent.putExtra("msg2", "http://wxwap.shop.example/Home/LogisticsInfo?orderNum=" + orderNumber);
			startActivity(intent);
		} else if (getString(R.string.shopping_allorder_item_parent_btn_rejectreason).equals(btnText)) {
			// 订单被驳回了，暂无操作
		} else if (getString(R.string.shopping_allorder_item_parent_btn_cancelorder).equals(btnText)) {
			cancelOrder(orderNumber);
		} else if (getString(R.string.shopping_allorder_item_parent_btn_paynow).equals(btnText)) {
			// Payment uses the PayTypeId stored by the last details load.
			goPay(PayTypeId);
		} else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate).equals(btnText)) {
			// Both evaluate labels open the same evaluation screen and pass the label text as
			// msg2, so that screen can tell the two cases apart.
			Intent intent = new Intent(this, OrderEvaluateActivity.class);
			intent.putExtra("msg1", orderNumber);
			intent.putExtra("msg2", this.getResources().getString(R.string.shopping_allorder_item_parent_btn_evaluate));
			startActivity(intent);
		} else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate2).equals(btnText)) {
			Intent intent = new Intent(this, OrderEvaluateActivity.class);
			intent.putExtra("msg1", orderNumber);
			intent.putExtra("msg2", this.getResources().getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
			startActivity(intent);
		}
	}

	/**
	 * Each case starts a different payment flow; Alipay and WeChat results end in goResult, cash
	 * account results end in goResult(true) through the verification and payment replies.
	 */
	private void goPay(int PayTypeId) {
		switch (PayTypeId) {
		case 1:// "支付宝";
			// Throws NumberFormatException if RealTotal was not numeric, since ActualPayPrice is
			// parsed without a check.
			usedMobileSecurePay(orderNumber, proList, Double.parseDouble(ActualPayPrice));
			break;
		case 9:// "微信支付";
			// An empty partner ID means the WeChat config has not been fetched yet, so
			// initPayByWeChat loads it and its reply then requests the prepay number.
			if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
				initPayByWeChat();
			} else {
				getPayWechatPreNumber();
			}
			break;
		case 4:// "现金账户";
			// Users with a payment password get the keypad; others are asked to set one first, and
			// cancelling that dialog closes this screen.
			if (LoginUtil.getIsPaymentPasss(this)) {
				showMyDialogPay();
			} else {
				showSetPwd(true);
			}
			break;
		case 3:
			toast.showToast("暂不支持该支付方式");
			break;
		case 5:
			toast.showToast("暂不支持该支付方式");
			break;
		case 6:
			// Payment type 6 is handed to MoneyPayActivity with the order number and the unparsed
			// amount.
			Intent intent = new Intent(this, MoneyPayActivity.class);
			intent.putExtra("msg1", orderNumber);
			intent.putExtra("msg2", ActualPayPrice);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Asks the user to set a payment password. flag true (no password yet) makes cancel close the
	 * activity; flag false (attempts used up) makes cancel reload the order instead. Confirm
	 * always opens the password screen.
	 */
	private void showSetPwd(final boolean flag) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_setpaypwd, null);
		TextView dialog_updatestock_cancel = (TextView) view.findViewById(R.id.dialog_updatestock_cancel);// 取消
		TextView productinfo_ppw_tv_sure = (TextView) view.findViewById(R.id.productinfo_ppw_tv_sure);// 确定
		dialog.setContentView(view);
		dialog_updatestock_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag) {
					dialog.cancel();
					finish();
				} else {
					dialog.cancel();
					getData_orderDetail();
				}

			}
		});
		productinfo_ppw_tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				Intent intent = new Intent(OrderDetailActivity.this, UpdatePayPwdActivity.class);
				startActivity(intent);
			}
		});

		dialog.show();
	}

	/**
	 * 密码键盘
	 */
	public void showMyDialogPay() {
		// A new MyPayTools is built on every call, but only shown when isShow is false.
		final MyPayTools tools = new MyPayTools(this);
		tools.setPayMoney(ActualPayPrice);
		if (!isShow) {
			tools.showPayDialog(lltemp);
			isShow = true;
			tools.setListener(new MyPayTools.isOverLisenter() {

				@Override
				public void getpwdWord(String word) {
					isShow = false;
					if (word == null) {
						getData_orderDetail();
					} else {
						// 支付
						getThreePassword(word);
					}

				}
			});
		}

	}

	/**
	 * First step of cash payment: checks the password, and the what_cashPayCheck reply either
	 * calls getData_pay with payPwd or lowers payCount.
	 */
	private void getThreePassword(String password) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("many", this.payCount);
		params.put("password", password);
		this.payPwd = password;
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/VerificationPaymentpassword", "data", params, what_cashPayCheck);
	}

	/**
	 * Second step of cash payment, sent only after the password check returned code 0; its
	 * what_cashPay reply opens the success result.
	 */
	private void getData_pay(String password) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("ordernum", orderNumber);
		params.put("password", password);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime", params, what_cashPay);
	}

	/**
	 * 注册微信支付结果的广播接收器，然后发起微信支付
	 */
	private void goPayByWeChat(String prepayId) {

		// payresult carries the WeChat result back to mpayBroadcastReceiver; launcher is
		// registered but ignored there.
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("payresult");// 支付结果
		myIntentFilter.addAction("launcher");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mpayBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mpayBroadcastReceiver, myIntentFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		toast.showToast("即将进入微信支付...");
		// Fills the shared req with the prepay number before sending it to WeChat.
		req = WeixiPay.genPayReq(req, prepayId);

		msgApi.registerApp(StringUtil.WECHAT_APP_ID);
		msgApi.sendReq(req);
	}

	// 微信支付结果
	protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("payresult".equalsIgnoreCase(action)) {
				// The result extra defaults to -1 when missing; only 0 counts as success, and any
				// other value opens the failure result.
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					goResult(true);
				} else {
					goResult(false);
				}
			} else if ("launcher".equalsIgnoreCase(action)) {

			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerpay = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loadingToast.dismiss();
			switch (msg.what) {

			case R.id.msgNetNotConnected:
				toast.showToast(getString(R.string.msg_net_not_connected));
				break;
			case R.id.msgServerError:
				toast.showToast(getString(R.string.msg_server_error));
				break;
			case R.id.msgTimeOut:
				toast.showToast(getString(R.string.msg_timeout));
				break;
			case R.id.msgResultFailure:
				toast.showToast(getString(R.string.msg_load_data_failure));
				break;
			case R.id.msgResultSuccess:
				resultSuccess(msg);
				break;
			}

		}

		private void resultSuccess(Message msg) {
			String mString = msg.obj.toString();
			if (ShowGetDataError.isOkAndCodeIsNot1(OrderDetailActivity.this, mString)) {
				// 成功
				toast.showToast(JsonParseHelper.getAttribute(mString, new String[] { "Msg" }));
				String s = JsonParseHelper.getAttribute(mString, new String[] { "Msg" });
				if (s.equals("您的现金账户余额不足，请先充值后再进行支付！")) {
					toast.showToast(s);

				}else if (s.equals("支付成功")) {
					getData_orderDetail();
					return;
				}

			} else {
				// 不成功
				String msgs = JsonParseHelper.getAttribute(mString, new String[] { "Msg" });
				toast.showToast(msgs);
			}
		}

	};

	private void payByCashAccount() {
		loadingToast.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				String httpUrl = GetDataConfing.ip + "/ShoppingCartWebService.asmx/Getpaymoney";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userName", LoginUtil.getUserName(OrderDetailActivity.this));
				params.put("ordernum", orderNumber);
				List<NameValuePair> param = new ArrayList<NameValuePair>();

				param.add(new BasicNameValuePair("orderCreateTime", new Gson().toJson(params)));
				Log.e("", "params:" + param);

				GetData.doPost(handlerpay, httpUrl, param, 1);

			}
		}).start();
	}

	/**
	 * 检测支付宝是否安装
	 * 
	 * @param context
	 * @return true 安装；false 未安装
	 */
	public static boolean checkAliPayInstalled(Context context) {

		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	/**
	 * 使用支付宝进行支付
	 */
	private void usedMobileSecurePay(String orderNum, List<JsonMap<String, Object>> productData, double money) {
		// 商品标题
		String proListStr = "";
		for (JsonMap<String, Object> jsonMap : productData) {
			proListStr += jsonMap.getStringNoNull("ProductName") + ",";
		}
		proListStr = proListStr.substring(0, proListStr.length() - 1);
		// With no local key the payment data comes from getPayData; otherwise helper.play is used.
		// Both report through callBack2.
		if (TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderNum, proListStr, money, callBack2);
		} else {
			helper.play(orderNum, proListStr, money, callBack2);
		}

	}

	UsedMobileSecurePayHelper.IPayCallBack callBack2 = new UsedMobileSecurePayHelper.IPayCallBack() {

		@Override
		public void payed(boolean isOK, String result) {
			if (isOK) {
				goResult(true);
			} else {
				goResult(false);
			}
		}
	};

	/**
	 * Opens the result screen with the order number, success flag and amount, then finishes this
	 * screen so back does not return to the paid order.
	 */
	private void goResult(boolean isSuccess) {
		Intent intent = new Intent(this, ShoppingPayResultActivity.class);
		intent.putExtra("msg1", orderNumber);
		intent.putExtra("msg2", isSuccess);
		intent.putExtra("msg3", ActualPayPrice);
		startActivity(intent);
		finish();
	}

	// /////////////////////////////////////////////后台数据的请求/////////////////////////
	private void goReceiveGoods(final String orderNum) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_receiver, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				loadingToast.show();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("orderNum", orderNum);
				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				getDataUtil.doPostMap("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum", "data", map, what_receiveGoods);
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Asks for confirmation before closing the order, sending the order number and the logged-in
	 * user name.
	 */
	private void cancelOrder(final String orderNum) {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelorder, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				loadingToast.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("orderNum", orderNum);
				params.put("UserName", LoginUtil.getUserName(OrderDetailActivity.this));
				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CloseOrderByOrderNum", "data", params, what_cancelOrder);
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	// /********************微信支付*******************/
	private void getPayWechatPreNumber() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderNum", orderNumber);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum, "data", params, what_getWechatInfo);
	}

	/**
	 * Loads the payment config into Keys; the what_getWechatConfigInfo reply then calls
	 * getPayWechatPreNumber if partner ID and key came back.
	 */
	private void initPayByWeChat() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebAlipayConfig", what_getWechatConfigInfo);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// flag 1 means a reply arrived and -1 a network error; the tag holds the what_ value
			// of the request.
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				List<JsonMap<String, Object>> list;
				// A non-zero code shows the server message and stops, except for the password
				// check, where it counts a failed attempt.
				if (!"0".equals(code)) {
					if (what_cashPayCheck != what) {
						toast.showToast(msg);
						return;
					} else {
						payCount = payCount - 1;
						// 交易密码输入错误
						toast.showToast(msg);
						// Further attempts stay allowed while payCount is 0 or more; past that the
						// set-password dialog opens with cancel reloading the order.
						if (payCount > -1) {
							return;
						}
						showSetPwd(false);
						return;
					}

				}
				if (what == what_cancelOrder) {
					// Non-zero codes already returned above, so here the order is reloaded only
					// when the server message is ok.
					if (code.equals("0")) {
						if ("ok".equals(msg)) {
							toast.showToast("操作成功");
							getData_orderDetail();

						}
					} else {
						toast.showToast(msg);
					}
				} else if (what == what_receiveGoods) {
					getData_orderDetail();
				} else if (what == what_getWechatInfo) {
					// 获取微信订单号
					list = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (list != null && list.size() > 0) {
						prepayId = list.get(0).getStringNoNull("WeiXinPrePayOrderNum");
						if (!TextUtils.isEmpty(prepayId)) {
							req = WeixiPay.genPayReq(req, prepayId);
							goPayByWeChat(prepayId);
						}
					}
				} else if (what == what_getWechatConfigInfo) {
					// 获取微信配置数据
					list = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (list.size() > 0) {
						JsonMap<String, Object> config = list.get(0);

						// Stored in static Keys fields, so later payments in the same process skip
						// the config request because the partner ID is no longer empty.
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
				} else if (what == what_getOrderInfo) {
					list = JsonParseHelper.getList_JsonMap(entity.getInfo());
					MyLog.logMessage("订单详情的数据是", list + "");
					// Only the first entry of the reply is used; an empty list leaves the screen
					// as it was.
					if (list.size() > 0) {
						JsonMap<String, Object> info = list.get(0);
						flushOrderDetail(info);
					}
				} else if (what == what_cashPayCheck) {
					// 现金支付
					getData_pay(payPwd);
				} else if (what == what_cashPay) {
					// 现金支付
					goResult(true);
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}

		}
	};

	/**
	 * Loads the order by number; its what_getOrderInfo reply runs flushOrderDetail, which every
	 * refresh path here relies on.
	 */
	private void getData_orderDetail() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderNum", orderNumber);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetOrderByOrderNum", "OrderNum", params, what_getOrderInfo);

	}

}
