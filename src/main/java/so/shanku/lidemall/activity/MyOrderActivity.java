/*
 * Lists the signed-in user's orders for one status tab, and runs the per-order actions: cancel,
 * confirm receipt, view logistics, review, return, and pay again by Alipay, cash balance, wallet
 * or WeChat. Every server call goes through the shared callBackResult, which tells replies apart
 * by the what_* tag passed with each request. Tapping pay-now copies the order's number, price,
 * pay type and products into activity fields that every payment path reads later. Each payment
 * path, and the WeChat broadcast receiver, ends in goResult, which opens the result screen and
 * closes this list. The list reloads from its first page on every onResume and after a successful
 * cancel or receipt.
 */
package so.shanku.lidemall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import so.shanku.lidemall.adapter.ShoppingAllOrderListAdapter;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.MyPayTools;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.GetData;
import so.shanku.lidemall.util.getdata.GetDataConfing;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.lidemall.wxpay.WeixiPay;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 我的订单
 */
public class MyOrderActivity extends AymActivity {
    /**
     * Item taps go to myOrderItemClick by name, so renaming that method breaks the click binding.
     */
    @ViewInject(id = R.id.myorder_lmlv_myorderlist, itemClick = "myOrderItemClick")
    private MyLoadMoreListView lmlv_myorderList;

    /**
     * Shown while the first page has orders. It is hidden in favour of rlNoData when the first
     * page is empty.
     */
    @ViewInject(id = R.id.ll_havedata)
    private LinearLayout llHaveData;


    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    /**
     * Recreated on every first-page load and only notified on later pages. It is nulled whenever
     * the list is cleared.
     */
    private BaseAdapter adapter_orderlist;
    /**
     * This is the same list object the adapter was built on, so addAll on it is what makes later
     * pages appear.
     */
    private List<JsonMap<String, Object>> data_orderlist;

    /**
     * The what_* values are tags passed with each GetDataUtil request and compared in
     * callBackResult to route the reply. They must stay distinct from one another.
     */
    private final int what_oneData = 1;
    private final int what_cancelOrder = 2;
    private final int what_receiveGoods = 3;
    public final static int what_getWechatInfo = 4; // 微信支付获取预支付订单号
    public final static int what_getWechatConfigInfo = 5; //微信获取配置信息
    public final static int what_cashPayCheck = 6; // 验证三级密码
    public final static int what_cashPay = 7; // 余额支付校验返回结果
    /**
     * Created during field initialisation with this activity as context, before onCreate runs. It
     * is registered with an app id in onCreate and again before each payment request.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Reused across payments. WeixiPay.genPayReq receives it and returns the request that is
     * actually sent.
     */
    private PayReq req;

    /**
     * Stays 0 if the launching intent's flag is not one of 2 to 5, and that 0 is still sent as the
     * type query parameter.
     */
    private int type; // 2待付款 3待发货 4已发货 5申请退货

    /**
     * Set at the end of onCreate and read in onResume and onActivityResult, which both run after
     * onCreate.
     */
    private MyOrderActivity mContext;

    /**
     * The adapter reports clicks on its action buttons here. The action is chosen by comparing the
     * button's displayed text with string resources, so those labels must match what the adapter
     * puts on the buttons.
     */
    private ShoppingAllOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack = new ShoppingAllOrderListAdapter.IBtnFunClickCallBack() {
        @Override
        public void btnFunClick(View v, int position, JsonMap<String, Object> nowItemData) {
            TextView btnFun = (TextView) v;

            // Trimmed so that surrounding whitespace in the label does not stop a match.
            String btnText = btnFun.getText().toString().trim();

            // Return request: opens AfterReturnActivity with the order number as msg1.
            if (getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods)
                    .equals(btnText)) { // 申请退货

                Intent intent = new Intent(MyOrderActivity.this, AfterReturnActivity.class);
                intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
                startActivity(intent);

            } else if (getString(R.string.shopping_allorder_item_parent_btn_returngoods).equals(btnText)
                    || getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney).equals(btnText)
                    || getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail).equals(btnText)) { // 退货 申请退款 退款详情

            } else if (getString(R.string.shopping_allorder_item_parent_btn_receivegoods).equals(btnText)) { // 确认收货
                // Asks for confirmation first. The server call only goes out if the user confirms.
                goReceiveGoods(nowItemData.getStringNoNull("OrderNum"));

            } else if (getString(R.string.shopping_allorder_item_parent_btn_seelogistical).equals(btnText)) { // 查看物流

                // The tracking page is a web page opened in WebActivity. msg1 is its title and
                // msg2 is the page address, with the order number appended as a query parameter.
                Intent intent = new Intent(MyOrderActivity.this, WebActivity.class);
                intent.putExtra("msg1", getResources().getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                intent.putExtra("msg2", "http://wxwap.mall.example/Home/LogisticsInfo?orderNum=" + nowItemData.getStringNoNull("OrderNum"));
                startActivity(intent);
            } else if (getString(R.string.shopping_allorder_item_parent_btn_rejectreason).equals(btnText)) { // 退货原因

            } else if (getString(R.string.shopping_allorder_item_parent_btn_cancelorder).equals(btnText)) { // 取消订单
                // Also asks for confirmation before anything is sent.
                cancelOrder(nowItemData.getStringNoNull("OrderNum"));

            } else if (getString(R.string.shopping_allorder_item_parent_btn_paynow).equals(btnText)) { // 立即付款
                // These four fields are the shared input of every payment path, including
                // goResult. They must be set before goPay runs.
                PayTypeId = nowItemData.getInt("PayTypeId");
                orderNumber = nowItemData.getStringNoNull("OrderNum");
                ActualPayPrice = nowItemData.getStringNoNull("RealTotal");
                proList = nowItemData.getList_JsonMap("OrderdetailList");
                // The pay type stored on the order picks the payment method. The user is not asked
                // to choose one here.
                goPay(PayTypeId);

            } else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate).equals(btnText)) { // 交易评价
                // The two review branches differ only in the msg2 label, which tells
                // OrderEvaluateActivity whether this is a first review or a follow-up one.
                Intent intent = new Intent(MyOrderActivity.this, OrderEvaluateActivity.class);
                intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
                // 对应什么评价
                intent.putExtra("msg2", getResources().getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                startActivity(intent);

            } else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate2).equals(btnText)) { // 追加评价
                Intent intent = new Intent(MyOrderActivity.this, OrderEvaluateActivity.class);
                intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
                // 对应什么评价
                intent.putExtra("msg2", getResources().getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
                startActivity(intent);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        // A WeChat app id loaded into Keys wins over the built-in StringUtil id.
        if (!TextUtils.isEmpty(Keys.WeiXinAppId)) {
            msgApi.registerApp(Keys.WeiXinAppId);
        } else {
            msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        }
        req = new PayReq(); // 微信支付
        // The flag extra chooses both the title and the order status type sent with every list
        // request. 2 is awaiting payment, 3 awaiting shipment, 4 shipped and 5 return requested.
        String flag = getIntent().getStringExtra("flag");

        // The Alipay helper is created once here and used by usedMobileSecurePay when a private
        // key is present in Keys.
        helper = new UsedMobileSecurePayHelper(this); // 支付宝支付

        if ("2".equals(flag)) {
            initActivityTitle(R.string.user_tv_daifukuan, true);
            type = 2;
        }
        if ("3".equals(flag)) {
            initActivityTitle(R.string.user_tv_daifahuo, true);
            type = 3;
        }
        if ("4".equals(flag)) {
            initActivityTitle(R.string.user_tv_yifahuo, true);
            type = 4;
        }
        if ("5".equals(flag)) {
            initActivityTitle(R.string.user_tv_shenqingtuihuo, true);
            type = 5;
        }

        // The list pages itself: when more data is needed it calls loadMoreDataListener, which
        // fetches the next page without clearing the list.
        lmlv_myorderList.setAutoLoadMore(true);
        lmlv_myorderList.openAutoCorrectCurrentPage(10);
        lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);

        mContext = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isNetworkConnected(mContext)) {
            Intent intent2 = new Intent(this, NoNetWorkActivity.class);
            startActivityForResult(intent2, 404);
        }
        // Runs on every resume, including the first one after onCreate. It clears and refetches,
        // so changes made on other screens show up when the user comes back.
        getData_orderList(true, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 404 is the no-network screen and 1 is the order detail screen. Either one returning OK
        // triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 404) {
                getData_orderList(true, type);
            } else if (requestCode == 1) {
                getData_orderList(true, type);
            }
        } else if (resultCode == 2) {
            // Result code 2 from a child screen closes this list as well.
            mContext.finish();
        }
    }


    /**
     * Turns each order's ShowOrderButton text into a ShowButton string of flag names, then either
     * builds the adapter (first page) or appends to it (later pages). For example,
     * {"IsCancel":true,"IsPay":true} becomes "IsCancel:IsPay:", stored for the adapter to read.
     */
    private void setAdatper_orderlist(final List<JsonMap<String, Object>> data) {

        for (int i = 0; i < data.size(); i++) {
            StringBuffer sb = new StringBuffer(); // 用于保存订单条ShowOrderButton所显示的按钮标识
            String showorderBtntemp = data.get(i).getStringNoNull("ShowOrderButton");
            // Drops the first and last character, meaning the braces. This needs a value at least
            // two characters long.
            String strShowOrder = showorderBtntemp.substring(1, showorderBtntemp.length() - 1);
            // 通过逗号解析数据
            String[] arrayShowBtn = strShowOrder.split(",");
            for (String stringItem : arrayShowBtn) {
                // Each entry gets its own one-key map, so each append below checks only the entry
                // being read. The order of names in sb therefore follows the order the server
                // listed them.
                JsonMap<String, Object> itemJmShowBtn = new JsonMap<String, Object>();
                String[] temp = stringItem.split(":");
                // Strips the quotes around the key. For example, "IsPay" becomes IsPay and is
                // mapped to the raw text after the colon, such as true.
                itemJmShowBtn.put(temp[0].substring(1, temp[0].length() - 1), temp[1]);
                if (itemJmShowBtn.getBoolean("IsSalesReturn")) { // 退货
                    sb.append("IsSalesReturn:");
                }
                if (itemJmShowBtn.getBoolean("IsReturnGoods")) { // 退货
                    sb.append("IsReturnGoods:");
                }
                if (itemJmShowBtn.getBoolean("IsRefundMoney")) { // 申请退款
                    sb.append("IsRefundMoney:");
                }
                if (itemJmShowBtn.getBoolean("IsArefundDetails")) { // 退款详情
                    sb.append("IsArefundDetails:");
                }
                if (itemJmShowBtn.getBoolean("IsCinfirmReceipt")) { // 确认收货
                    sb.append("IsCinfirmReceipt:");
                }
                if (itemJmShowBtn.getBoolean("IsSeeLogistics")) { // 查看物流
                    sb.append("IsSeeLogistics:");
                }
                if (itemJmShowBtn.getBoolean("IsShowReject")) { // 退货原因
                    sb.append("IsShowReject:");
                }
                if (itemJmShowBtn.getBoolean("IsCancel")) { // 取消订单
                    sb.append("IsCancel:");
                }
                if (itemJmShowBtn.getBoolean("IsPay")) { // 立即支付
                    sb.append("IsPay:");
                }
                if (itemJmShowBtn.getBoolean("IsShowEvaluate")) { // 交易评价
                    sb.append("IsShowEvaluate:");
                }
                if (itemJmShowBtn.getBoolean("IsGoEvaluate")) { // 追加评价
                    sb.append("IsGoEvaluate:");
                }
            }
            // Written back into the same order map that the adapter receives.
            data.get(i).put("ShowButton", sb.toString());
        }

        // Page 0 means this is the first page after a clear, so the views are switched and a new
        // adapter replaces the old one.
        if (lmlv_myorderList.getCurrentPage() == 0) {
            // Only the first page decides between the order list and the empty view. Later pages
            // never hide the list.
            if (data.size() <= 0) {
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }

            data_orderlist = data;
            // Binds vendor name, status text and real total to the item layout. Button clicks are
            // passed back through btnFunClickCallBack.
            adapter_orderlist = new ShoppingAllOrderListAdapter(this, data_orderlist,
                    R.layout.item_shopping_order_all_order1, new String[]{"VendorName", "StrOrderStatus",
                    "RealTotal"},
                    new int[]{R.id.i_s_o_tv_vendorname, R.id.i_s_o_iv_status,
                            R.id.i_s_o_tv_realtotal}, 0, btnFunClickCallBack);
            lmlv_myorderList.setAdapter(adapter_orderlist);

        } else {
            // A later page appends to the existing list. This needs an earlier first page to have
            // created data_orderlist and adapter_orderlist.
            data_orderlist.addAll(data);
            adapter_orderlist.notifyDataSetChanged();
        }
    }

    /**
     * Payment state shared by goPay, the helpers, the callbacks and goResult. It is filled from
     * the tapped order in btnFunClick.
     */
    private UsedMobileSecurePayHelper helper;
    private int PayTypeId;
    private String orderNumber;
    private String ActualPayPrice;
    private List<JsonMap<String, Object>> proList;
    /**
     * The last prepay number from the server. It is kept here and also passed straight to
     * goPayByWeChat.
     */
    private String prepayId;

    /**
     * Pay type 1 is Alipay, 4 is cash balance with a payment password, 6 opens the wallet screen
     * and 9 is WeChat. Types 3 and 5 only show a toast, and any other value does nothing.
     */
    private void goPay(int PayTypeId) {
        switch (PayTypeId) {
            case 1: // 支付宝支付
                // ActualPayPrice must parse as a number, otherwise parseDouble throws before
                // Alipay starts.
                usedMobileSecurePay(orderNumber, proList, Double.parseDouble(ActualPayPrice));
                break;
            case 3:
                toast.showToast("暂不支持该支付方式");
                break;
            case 4: // 现金支付
                // A user who has not set a payment password is sent to the set-password dialog.
                // With true, cancelling that dialog closes this screen.
                if (LoginUtil.getIsPaymentPasss(this)) {
                    showMyDialogPay();
                } else {
                    showSetPwd(true);
                }
                break;
            case 5:
                toast.showToast("暂不支持该支付方式");
                break;
            // The wallet screen handles the payment itself. It gets the order number as msg1 and
            // the amount as msg2.
            case 6: // 钱包支付
                Intent intent = new Intent(this, MoneyPayActivity.class);
                intent.putExtra("msg1", orderNumber);
                intent.putExtra("msg2", ActualPayPrice);
                startActivity(intent);
                break;
            case 9: // 微信支付
                // The WeChat merchant config is fetched only once. After the config reply fills
                // Keys, later WeChat payments go straight to the prepay request.
                if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) { // 获取微信支付的信息
                    initPayByWeChat();
                } else {
                    getPayWechatPreNumber();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Guards against opening the password dialog twice. It is reset only when the dialog reports
     * back through getpwdWord.
     */
    public boolean isShow = false;

    public void showMyDialogPay() {
        MyPayTools tools = new MyPayTools(this);
        tools.setPayMoney(ActualPayPrice);
        // Shows the dialog and attaches the listener only if none is open, so a second tap while
        // it is open has no effect.
        if (!isShow) {
            tools.showPayDialog(lmlv_myorderList);
            isShow = true;
            tools.setListener(new MyPayTools.isOverLisenter() {
                @Override
                public void getpwdWord(String pwd) {
                    isShow = false;
                    // A null password counts as cancelling, and the result screen then shows a
                    // failed payment. Any other value is sent to be verified.
                    if (pwd == null) {
                        goResult(false);
                    } else {
                        getThreePassword(pwd);
                    }
                }
            });
        }

    }

    /**
     * Attempts left, also sent to the server as "many". It goes down by one on each failed check,
     * and the set-password dialog appears when it reaches -1. Starting from 2, that happens on the
     * third failure.
     */
    private int payCount = 2;
    private String payPwd = "";

    private void getThreePassword(String pwd) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        params.put("many", payCount);
        params.put("password", pwd);
        // Kept so that, once the server accepts it, the same password is sent again with the
        // actual payment in getData_pay.
        payPwd = pwd;
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // A successful what_cashPayCheck reply triggers getData_pay. A failed one uses up one of
        // the attempts in payCount.
        getDataUtil.doPostMap("/UserWebService.asmx/VerificationPaymentpassword", "data", params, what_cashPayCheck);
    }

    /**
     * Fetches the WeChat merchant config. The reply stores it in Keys and then asks for a prepay
     * number.
     */
    private void initPayByWeChat() {
        loadingToast.show();
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebAlipayConfig", what_getWechatConfigInfo);
    }


    private void getPayWechatPreNumber() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OrderNum", orderNumber);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The reply, tagged what_getWechatInfo, carries WeiXinPrePayOrderNum, which starts
        // goPayByWeChat.
        getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum, "data", params, what_getWechatInfo);
    }

    private void goPayByWeChat(String prepayId) {
        // The result comes back as a "payresult" broadcast, so mpayBroadcastReceiver has to be
        // registered before the request goes to WeChat.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("payresult");
        myIntentFilter.addAction("launcher");

        // 只收本应用发的支付结果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver is registered as not exported. Below that, a
            // package-specific permission is required of senders instead.
            registerReceiver(mpayBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mpayBroadcastReceiver, myIntentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        toast.showToast("即将进入微信支付...");
        // Builds the signed request from the prepay id. callBackResult has already done this once,
        // and the request is rebuilt here on the same req object.
        req = WeixiPay.genPayReq(req, prepayId);
        // Registers with the built-in app id just before sending, even if onCreate used the id
        // from Keys.
        msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        msgApi.sendReq(req); // 发请求
    }

    /**
     * 微信支付返回
     */
    protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {

        // For a "payresult" broadcast, result 0 means success. Any other value, or no extra at all
        // (default -1), means failure. Both open the result screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("payresult".equalsIgnoreCase(action)) {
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


    /**
     * Cash payment done on a background thread. The reply comes back through handlerpay with the
     * what value 1, while handlerpay itself switches on the outcome ids.
     */
    private void payByCashAccount() {
        loadingToast.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String httpUrl = GetDataConfing.ip + "/ShoppingCartWebService.asmx/Getpaymoney";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userName", LoginUtil.getUserName(MyOrderActivity.this));
                params.put("ordernum", orderNumber);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The JSON of the user name and order number is sent as one form field named
                // orderCreateTime, in the same form getData_orderList uses.
                param.add(new BasicNameValuePair("orderCreateTime", new Gson().toJson(params)));
                Log.e("", "params:" + param);
                GetData.doPost(handlerpay, httpUrl, param, 1);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerpay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. It dismisses the loading toast first, whatever the outcome.
            loadingToast.dismiss();
            switch (msg.what) {
                case R.id.msgResultSuccess:
                    resultSuccess(msg);
                    break;
                case R.id.msgResultFailure:
                    toast.showToast(getString(R.string.msg_load_data_failure));
                    break;
                case R.id.msgTimeOut:
                    toast.showToast(getString(R.string.msg_timeout));
                    break;
                case R.id.msgServerError:
                    toast.showToast(getString(R.string.msg_server_error));
                    break;
                case R.id.msgNetNotConnected:
                    toast.showToast(getString(R.string.msg_net_not_connected));
                    break;
                default:
                    break;
            }
        }

        private void resultSuccess(final Message msg) {
            String mString = msg.obj.toString();
            // Whichever branch runs, the server's Msg is shown and the list is refreshed. Only the
            // success message clears the list before reloading.
            if (ShowGetDataError.isOkAndCodeIsNot1(MyOrderActivity.this, mString)) {
                toast.showToast(JsonParseHelper.getAttribute(mString, "Msg"));
                String s = JsonParseHelper.getAttribute(mString, "Msg");
                // Insufficient balance is found by exact text match on the server message. It
                // reloads the next page without clearing the list.
                if (s.equals("您的现金账户余额不足，请先充值后再进行支付！")) {
                    toast.showToast(s);
                    getData_orderList(false, type);
                } else if (s.equals("支付成功")) {
                    getData_orderList(true, type);
                }
            } else {
                String msgs = JsonParseHelper.getAttribute(mString, "Msg");
                toast.showToast(msgs);
                getData_orderList(false, type);
            }
        }
    };

    /**
     * 判断手机是否安装了"支付宝"
     *
     * @param context
     * @return 已安装,true 否则,false
     */
    public static boolean checkAliPayInstalled(Context context) {

        // Checks whether any app can handle the alipays scheme. A null resolved component means
        // nothing can handle it, and the method returns false.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (componentName != null) { // 存在支付宝(AliPay)
            flag = true;
        }

        return flag;
    }

    /**
     * 使用支付宝支付
     *
     * @param orderNum
     * @param prodectData
     * @param money
     */
    private void usedMobileSecurePay(String orderNum, List<JsonMap<String, Object>> prodectData, double money) {
        // Joins the product names with commas and cuts off the final comma. For example, names A
        // and B give "A,B". An empty product list would leave nothing to cut, so at least one
        // product is needed.
        String proListStr = "";
        for (JsonMap<String, Object> jsonMap : prodectData) {
            proListStr += jsonMap.getStringNoNull("ProductName") + ",";
        }
        proListStr = proListStr.substring(0, proListStr.length() - 1);
        // Without a private key in Keys, the payment goes through getPayData. With one, the local
        // helper builds and starts the Alipay payment.
        if (TextUtils.isEmpty(Keys.PRIVATE)) {
            getPayData(orderNum, proListStr, money, callBack2);
        } else {
            helper.play(orderNum, proListStr, money, callBack2);
        }
    }

    UsedMobileSecurePayHelper.IPayCallBack callBack2 = new UsedMobileSecurePayHelper.IPayCallBack() {

        @Override
        public void payed(boolean isOK, String result) {
            // Both outcomes go through goResult, which already calls finish, so finish runs again
            // here.
            if (isOK) {
                goResult(true);
                finish();
            } else {
                goResult(false);
                finish();
            }
        }

    };

    /**
     * Opens the payment result screen with the order number (msg1), success flag (msg2) and amount
     * (msg3), then closes this list.
     */
    private void goResult(boolean isSuccess) {
        Intent intent = new Intent(this, ShoppingPayResultActivity.class);
        intent.putExtra("msg1", orderNumber);
        intent.putExtra("msg2", isSuccess);
        intent.putExtra("msg3", ActualPayPrice);
        startActivity(intent);
        finish();
    }

    /**
     * 取消订单
     *
     * @param orderNum
     */
    private void cancelOrder(final String orderNum) {
        // Confirmation dialog. It can be dismissed with back but not by tapping outside, and only
        // the confirm button sends the close-order request.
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
                params.put("UserName", LoginUtil.getUserName(MyOrderActivity.this));
                GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
                // On a "0" code with msg "ok" the callback shows a success toast and reloads from
                // page one. Any other reply shows the server message.
                getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CloseOrderByOrderNum", "data", params, what_cancelOrder);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 确认收货
     *
     * @param orderNum
     */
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
        // Confirming sends the order number only. On a "0" code the callback reloads from page one
        // without checking msg.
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

    public void myOrderItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // Uses the list position to look up the order, so data_orderlist must still match what the
        // list is showing.
        intent.putExtra("msg1", data_orderlist.get(position).getString("OrderNum"));
        // Request code 1: when the detail screen returns OK, onActivityResult reloads the list.
        startActivityForResult(intent, 1);
    }

    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

        @Override
        public void loadMore() {
            getData_orderList(false, type);
        }
    };

    /**
     * 获取服务器数据
     */
    private void getData_orderList(boolean chearAllData, int type) {
        // When chearAllData is true, it drops the adapter and data before fetching.
        // setAdatper_orderlist then builds fresh ones if the list reports page 0.
        loadingToast.show();
        if (chearAllData) {
            lmlv_myorderList.setAdapter(null);
            adapter_orderlist = null;
            data_orderlist = null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        // The page number and page size come from the list view, so paging is handled there and
        // not in this activity.
        params.put("currentPage", lmlv_myorderList.getNextPage());
        params.put("pageSize", lmlv_myorderList.getPageSize());
        params.put("type", type);//2待付款 3待发货 4已发货 5申请退货
        params.put("num", "0");

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The parameters are sent as JSON under the orderCreateTime field. The reply, tagged
        // what_oneData, feeds setAdatper_orderlist.
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetOrderByCreateTime", "orderCreateTime", params, what_oneData);
    }

    private void getData_pay(String pwd) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        params.put("ordernum", orderNumber);
        params.put("password", pwd);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // Second step of cash payment, sent after the password check succeeds. A "0" reply opens
        // the result screen as a success.
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime", params, what_cashPay);
    }

    /* 网络请求回调 */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            // Flag 1 is a reply from the server and -1 is a network error. Any other flag is
            // ignored apart from dismissing the loading toast.
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                // List replies are handled whatever their code. Every other request counts as
                // successful only with code "0".
                if ("0".equals(code) || what == what_oneData) {
                    if (what == what_oneData) {
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        // Only non-empty pages reach setAdatper_orderlist. An empty reply leaves
                        // both the list and the views as they were.
                        if (list_jsonMap.size() > 0) {
                            MyLog.logMessage("查询个人商品收藏列表的数据是", list_jsonMap + "");
                            setAdatper_orderlist(list_jsonMap);
                        }
                    } else if (what == what_cancelOrder) {
                        if ("ok".equals(msg)) {
                            toast.showToast("操作成功");
                            getData_orderList(true, type);
                        }
                    } else if (what == what_receiveGoods) {
                        getData_orderList(true, type);
                    } else if (what == what_getWechatInfo) {
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());

                        if (data != null & data.size() > 0) {

                            MyLog.logMessage("微信获取预支付单号的信息是", data + "");

                            // Only the first row's prepay number is used. An empty one stops the
                            // WeChat payment without any message.
                            prepayId = data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
                            if (!TextUtils.isEmpty(prepayId)) {
                                req = WeixiPay.genPayReq(req, prepayId);
                                goPayByWeChat(prepayId);
                            }
                        }
                    } else if (what == what_getWechatConfigInfo) {
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        /*WeiXinPartnerId		string	微信商户号ID
                                WeiXinPartnerKey	string	微信商户号KEY
                                WeiXinPaySignKey	string	微信支付秘钥
                                WeiXinNotifyUrl		string	微信付款成功后回调地址*/
                        if (data.size() > 0) {
                            JsonMap<String, Object> config = data.get(0);
                            // The config is stored in static Keys fields, so it outlives this
                            // screen and lets later WeChat payments skip the config request in
                            // goPay.
                            Keys.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
                            Keys.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
                            Keys.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
                            Keys.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");
                            // Both partner id and partner key are needed before asking for a
                            // prepay number. If either is missing, the payment stops with a toast.
                            if (!"".equals(Keys.WeiXinPartnerId) && !"".equals(Keys.WeiXinPartnerKey)) {
                                getPayWechatPreNumber();
                            } else {
                                toast.showToast("微信配置获取失败");
                            }
                        }

                    } else if (what == what_cashPayCheck) { // 验证支付密码
                        getData_pay(payPwd);
                    } else if (what == what_cashPay) {
                        // 余额支付结果
                        goResult(true);
                    }
                } else {
                    // A failed password check uses up one attempt. The server message is shown,
                    // and the user can retry until payCount drops below 0.
                    if (what_cashPayCheck == what) {
                        payCount--;
                        toast.showToast(msg);
                        if (payCount > -1) {
                            return;
                        }
                        // Reached once attempts run out. With false, cancelling the dialog reloads
                        // the list instead of closing the screen.
                        showSetPwd(false);
                    } else {
                        toast.showToast(msg);
                    }
                }
            } else if (flag == -1) {
                // Network failures of every request type end up here with the same toast.
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * The flag decides what cancelling does: true (no password set yet) closes this screen, false
     * (attempts used up) reloads the list from page one.
     */
    private void showSetPwd(boolean flag) {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);// 创建自定义样式dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_setpaypwd, null);
        TextView dialog_updatestock_cancel = (TextView) view.findViewById(R.id.dialog_updatestock_cancel);
        TextView productinfo_ppw_tv_sure = (TextView) view.findViewById(R.id.productinfo_ppw_tv_sure);
        dialog.setContentView(view);
        dialog_updatestock_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (flag) {
                    dialog.cancel();
                    finish();
                } else {
                    dialog.cancel();
                    getData_orderList(true, type);
                }
            }
        });
        productinfo_ppw_tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                // 设置密码
                Intent intent = new Intent(MyOrderActivity.this, UpdatePayPwdActivity.class);
                // Confirming only opens the password screen. This screen stays open and reloads in
                // onResume when the user comes back.
                startActivity(intent);
            }
        });
        dialog.show();
    }

}
