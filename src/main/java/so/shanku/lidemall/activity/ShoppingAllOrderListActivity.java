/*
 * Shows the signed-in user's orders as a paged list filtered by four tabs, and runs the actions a
 * row's buttons offer: cancel, confirm receipt, view logistics, evaluate, return goods and pay.
 * Every server request goes through GetDataUtil with a what tag and comes back to callBackResult,
 * which branches on that tag. The order list request is wrapped so that replies for a tab the user
 * has already left are dropped. Paying copies the tapped order into shared fields (order number,
 * amount, pay type, product list) that goPay and each payment path read later. Each payment path
 * ends in goResult, which opens the result screen and closes this one.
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
 * 全部订单列表
 */
public class ShoppingAllOrderListActivity extends AymActivity {

    /**
     * Set to this at the end of onCreate and used later by onResume, onActivityResult and the
     * callbacks where the activity is needed.
     */
    private ShoppingAllOrderListActivity mContext;

    /**
     * After a first page loads, only one of these two containers is visible: llHaveData when rows
     * came back, rlNoData when the page was empty.
     */
    @ViewInject(id = R.id.ll_havedata) private LinearLayout llHaveData;
    @ViewInject(id = R.id.rl_nodata) private RelativeLayout rlNoData;

    /**
     * The injection annotation routes taps on a row to myOrderItemClick; reaching the end of the
     * list calls loadMoreDataListener.
     */
    @ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist, itemClick = "myOrderItemClick")
    private MyLoadMoreListView lmlv_myorderList;
    /**
     * A clearing reload sets both the adapter and its backing list to null, and both are rebuilt
     * when the first page returns; later pages are appended to the same list.
     */
    private BaseAdapter adapter_orderlist;
    private List<JsonMap<String, Object>> data_orderlist;

    /**
     * Points at the tab whose list is shown. orderBarClick compares the tapped view with it, so
     * tapping the current tab again does not reload.
     */
    private TextView tv_current;
    //当前显示所有订单列表结果
    @ViewInject(id = R.id.s_o_a_o_l_tv_all_orders, click = "orderBarClick")
    private TextView l_tv_all_orders;
    //显示待付款列表结果
    @ViewInject(id = R.id.s_o_a_o_l_tv_daifukuan, click = "orderBarClick")
    private TextView l_tv_daifukuan;
    //显示待发货列表结果
    @ViewInject(id = R.id.s_o_a_o_l_tv_daifahuo, click = "orderBarClick")
    private TextView l_tv_daifahuo;
    //显示待收货列表结果
    @ViewInject(id = R.id.s_o_a_o_l_tv_stay_delivery, click = "orderBarClick")
    private TextView l_tv_stay_delivery;
    // 1:显示所有(默认) 2:待付款3:待发货 4:待收货
    private int type = 1;

    /**
     * Handles a row's action buttons by matching the button's trimmed text against string
     * resources. A label the adapter shows must equal one of these resources exactly, or the tap
     * does nothing.
     */
    private ShoppingAllOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack =
            new ShoppingAllOrderListAdapter.IBtnFunClickCallBack() {
        @Override
        public void btnFunClick(View v, int position, JsonMap <String, Object> nowItemData) {
            TextView btnFun = (TextView) v;
            String btnText = btnFun.getText().toString().trim();
            Intent intent;
            if (getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods).equals(btnText)) {
                /*申请退货*/
                intent = new Intent(ShoppingAllOrderListActivity.this, AfterReturnActivity.class);
                // Extras follow the msg1 and msg2 key convention for what the next screen
                // receives; here msg1 is the order number.
                intent.putExtra("msg1",
                        nowItemData.getStringNoNull("OrderNum"));
                startActivity(intent);
            } else if (getString(R.string.shopping_allorder_item_parent_btn_returngoods).equals(btnText)
                    || getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney).equals(btnText)
                    || getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail).equals(btnText)) {
                /*退货  or  申请退款  or  退款详情*/

            } else if (getString(R.string.shopping_allorder_item_parent_btn_receivegoods).equals(btnText)) {
                /*确认收货*/
                goReceiveGoods(nowItemData.getStringNoNull("OrderNum"));
            } else if (getString(R.string.shopping_allorder_item_parent_btn_seelogistical).equals(btnText)) {
                /*查看物流*/
                intent = new Intent(ShoppingAllOrderListActivity.this, WebActivity.class);
                // The web screen gets the button label as msg1 and, as msg2, a page address with
                // the order number appended.
                intent.putExtra("msg1",
                        getResources().getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
                intent.putExtra("msg2",
                        "http://wap.mall.example/Home/LogisticsInfo?orderNum="
                                + nowItemData.getStringNoNull("OrderNum"));
                startActivity(intent);
            } else if (getString(R.string.shopping_allorder_item_parent_btn_rejectreason).equals(btnText)) {
                /*拒绝理由*/

            } else if (getString(R.string.shopping_allorder_item_parent_btn_cancelorder).equals(btnText)) {
                /*订单取消*/
                cancelOrder(nowItemData.getStringNoNull("OrderNum"));
            } else if (getString(R.string.shopping_allorder_item_parent_btn_paynow).equals(btnText)) {
                /*立即支付*/
                PayTypeId = nowItemData.getInt("PayTypeId");
                // These fields are the shared payment state. goPay and every payment path, down to
                // goResult, read the order number, the RealTotal amount and the detail list from
                // here rather than from the row, so they must be set before goPay runs.
                orderNumber = nowItemData.getStringNoNull("OrderNum");
                ActualPayPrice=nowItemData.getStringNoNull("RealTotal");
                proList = nowItemData.getList_JsonMap("OrderdetailList");
                goPay(PayTypeId);
            } else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate).equals(btnText)) {
                /*评价晒单*/
                intent = new Intent(ShoppingAllOrderListActivity.this, OrderEvaluateActivity.class);
                // Both evaluate buttons open the same screen with the order number. msg2 carries
                // the tapped label, which is the only difference between this branch and the next.
                intent.putExtra("msg1",
                        nowItemData.getStringNoNull("OrderNum"));
                intent.putExtra("msg2",
                        getResources().getString(R.string.shopping_allorder_item_parent_btn_evaluate));
                startActivity(intent);
            } else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate2).equals(btnText)) {
                /*评价*/
                intent = new Intent(ShoppingAllOrderListActivity.this, OrderEvaluateActivity.class);
                intent.putExtra("msg1",
                        nowItemData.getStringNoNull("OrderNum"));
                intent.putExtra("msg2",
                        getResources().getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
                startActivity(intent);
            }
    }};

    /*网络接口请求*/
    private final int what_oneData = 1;
    /**
     * Tags passed with each GetDataUtil request and returned as the callback tag. callBackResult
     * casts the tag to Integer to choose a branch.
     */
    private final int what_cancelOrder = 2;
    private final int what_receiveGoods = 3;
    public static final int what_getWechatInfo = 4;
    public static final int what_getWechatConfigInfo = 5;
    public static final int what_cashPayCheck = 6;
    public static final int what_cashPay = 7;

    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_order_all_order_list);
        initActivityTitle(R.string.s_o_a_o_l_title, true);

        if (!TextUtils.isEmpty(Keys.WeiXinAppId)) {//如果appId不为空，使用从后台获取的，否则使用本地的
            msgApi.registerApp(Keys.WeiXinAppId);//发送appid，如果支付出问题，检查appid是否一致！
        } else {
            msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        }
        // req is created once here and filled in later by WeixiPay.genPayReq from a prepay id;
        // helper serves the path for pay type 1.
        req = new PayReq();
        helper = new UsedMobileSecurePayHelper(this);

        // getData_orderList reads the page number and page size for each request from this list
        // view; auto load-more asks for further pages through the listener.
        lmlv_myorderList.setAutoLoadMore(true);
        lmlv_myorderList.openAutoCorrectCurrentPage(10);
        lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);
        // The all-orders tab is selected at start, matching the default type of 1.
        tv_current = l_tv_all_orders;

        mContext = this;
    }

    @Override protected void onResume() {
        super.onResume();
        // With no network, a notice screen is opened with request code 404. The list request below
        // is still sent, and onActivityResult reloads again when that screen returns RESULT_OK.
        if (!isNetworkConnected(mContext)) {
            Intent intent = new Intent(this, NoNetWorkActivity.class);
            startActivityForResult(intent, 404);
        }
        // A clearing reload runs on every resume, so returning from the detail, evaluation or
        // payment screens always shows fresh order states.
        getData_orderList(true);
    }
    @Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 closes this screen whatever the request code. A screen opened from here,
        // such as order detail with request code 1, can therefore close the list by returning 2.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 404:
                    getData_orderList(true);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 2) {
            mContext.finish();// 关闭当前activity
        }
    }

    public void myOrderItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // position indexes straight into data_orderlist, which holds every loaded page in display
        // order.
        intent.putExtra("msg1", data_orderlist.get(position).getString("OrderNum"));
        startActivityForResult(intent, 1);
    }

    //下一页数据加载监听 MyLoadMoreListView.
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener =
            new MyLoadMoreListView.LoadMoreDataListener() {
        @Override public void loadMore () {
            // false keeps the loaded rows, so setAdatper_orderlist appends the next page instead
            // of replacing the list.
            getData_orderList(false);
        }
    };

    /*设置适配器*/
    private void setAdatper_orderlist (List <JsonMap <String, Object>> data) {
        // Builds a ShowButton string for each order from its ShowOrderButton text, parsed by hand
        // rather than as JSON. The first and last characters are dropped, the rest is split on
        // commas into key:value pairs, and each key loses its first and last character. For
        // example, {"IsPay":true,"IsCancel":false} gives the pairs IsPay=true and IsCancel=false,
        // and ShowButton becomes IsPay: with its trailing colon.
        for(int i=0;i<data.size();i++) {
            StringBuffer sb=new StringBuffer();
            String showorderBtntemp= data.get(i).getStringNoNull("ShowOrderButton");
            String strShowOrder=showorderBtntemp.substring(1,showorderBtntemp.length()-1);
            String[] arrayShowBtn=strShowOrder.split(",");
            for(String stringItem:arrayShowBtn){
                // A fresh one-entry map is made for each pair, so each check below can match only
                // the one key it holds. Flags are appended in the order their pairs appear, each
                // followed by a colon.
                JsonMap <String, Object> itemJmShowBtn = new JsonMap<>();
                String[] temp = stringItem.split(":");
                itemJmShowBtn.put(temp[0].substring(1,temp[0].length()-1), temp[1]);

                if(itemJmShowBtn.getBoolean("IsSalesReturn")){
                    sb.append("IsSalesReturn:");
                }
                if(itemJmShowBtn.getBoolean("IsReturnGoods")){
                    sb.append("IsReturnGoods:");
                }
                if(itemJmShowBtn.getBoolean("IsRefundMoney")){
                    sb.append("IsRefundMoney:");
                }
                if(itemJmShowBtn.getBoolean("IsArefundDetails")){
                    sb.append("IsArefundDetails:");
                }
                if(itemJmShowBtn.getBoolean("IsCinfirmReceipt")){
                    sb.append("IsCinfirmReceipt:");
                }
                if(itemJmShowBtn.getBoolean("IsSeeLogistics")){
                    sb.append("IsSeeLogistics:");
                }
                if(itemJmShowBtn.getBoolean("IsShowReject")){
                    sb.append("IsShowReject:");
                }
                if(itemJmShowBtn.getBoolean("IsCancel")){
                    sb.append("IsCancel:");
                }
                if(itemJmShowBtn.getBoolean("IsPay")){
                    sb.append("IsPay:");
                }
                if(itemJmShowBtn.getBoolean("IsShowEvaluate")){
                    sb.append("IsShowEvaluate:");
                }
                if(itemJmShowBtn.getBoolean("IsGoEvaluate")){
                    sb.append("IsGoEvaluate:");
                }
            }
            // Stored on the row itself, which is then handed to the adapter as part of the list.
            data.get(i).put("ShowButton",sb.toString());
        }
        // A current page of 0 is treated as the first page: the empty or has-data view is chosen
        // and a new adapter is built. Otherwise the rows join the existing list. After a clearing
        // reload data_orderlist is null, so the first reply must arrive while the list view
        // reports page 0.
        if (lmlv_myorderList.getCurrentPage() == 0) {
            if (data.size() <= 0) {
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            lmlv_myorderList.setAdapter(null);
            data_orderlist = data;
            // The two arrays pair row keys with view ids: VendorName, StrOrderStatus and RealTotal
            // fill the vendor name, status and total views. btnFunClickCallBack receives taps on
            // the row buttons.
            adapter_orderlist = new ShoppingAllOrderListAdapter(ShoppingAllOrderListActivity.this, data_orderlist,
                    R.layout.item_shopping_order_all_order1,
                    new String[] { "VendorName", "StrOrderStatus", "RealTotal" },
                    new int[] { R.id.i_s_o_tv_vendorname, R.id.i_s_o_iv_status, R.id.i_s_o_tv_realtotal }, 0,
                    btnFunClickCallBack);
            lmlv_myorderList.setAdapter(adapter_orderlist);
        } else {
            data_orderlist.addAll(data);
            adapter_orderlist.notifyDataSetChanged(); }
    }

    /**
     * Set from the tapped row before goPay. PayTypeId picks the payment path, ActualPayPrice is
     * the RealTotal text that is shown and sent on, and proList holds the order's detail rows used
     * to build the product name string.
     */
    private int PayTypeId;
    private PayReq req;
    private String prepayId;
    private String ActualPayPrice;
    private List <JsonMap <String, Object>> proList;
    /**
     * Created at field initialization with this activity as context. onCreate registers an app id
     * before any request is sent.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * The pay type selects the path. Type 1 goes through the secure pay helper, 4 uses the account
     * balance with a payment password, 6 opens MoneyPayActivity and 9 pays through WeChat. Types 3
     * and 5 only show a not-supported toast, and any other value does nothing. For type 4, a user
     * without a payment password is first asked to set one.
     */
    private void goPay(int PayTypeId){
        switch (PayTypeId){
            case 1:
                // ActualPayPrice is parsed as a double here, so RealTotal must be numeric text.
                usedMobileSecurePay(orderNumber,proList,Double.parseDouble(ActualPayPrice));
                break;
            case 3:
                toast.showToast("暂不支持该支付方式");
                break;
            case 4:
                if(LoginUtil.getIsPaymentPasss(this)){
                    showMyDialogPay();
                }else{
                    showSetPwd(true);
                }
                break;
            case 5:
                toast.showToast("暂不支持该支付方式");
                break;
            case 6:
                Intent intent=new Intent(this,MoneyPayActivity.class);
                intent.putExtra("msg1", orderNumber);
                intent.putExtra("msg2", ActualPayPrice);
                startActivity(intent);
                break;
            case 9:
                // An empty partner id means the WeChat settings have not been loaded in this
                // process yet. They are fetched first, and the callback then continues to the
                // prepay request. Once the static Keys fields are filled, later payments go
                // straight to the prepay request.
                if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
                    initPayByWeChat();
                } else {
                    getPayWechatPreNumber();
                }
                break;
        }

    }

    /*************       云账户支付界面 start        **************/
    public boolean isShow = false;
    /**
     * payPwd keeps the password sent by getThreePassword, so the success callback can send it
     * again with the payment. payCount is sent as many with each check and counts down on
     * failures.
     */
    private String payPwd="";
    private int payCount=2;
    public void showMyDialogPay() {
        MyPayTools tools = new MyPayTools(this);
        tools.setPayMoney(ActualPayPrice);
        // isShow stops a second dialog from opening while one is up; the listener clears it when
        // the dialog reports back.
        if (!isShow) {
            tools.showPayDialog(l_tv_all_orders);
            isShow = true;
            tools.setListener(new MyPayTools.isOverLisenter() {
                @Override
                public void getpwdWord(String pwd) {
                    isShow = false;
                    // A null password means the dialog closed without input, so the list is
                    // refreshed instead of paying.
                    if(pwd==null){
                        getData_orderList(true);
                    }else {
                        getThreePassword(pwd);
                    }
                }
            });
        }

    }
    /**
     * 验证交易密码
     */
    private void getThreePassword(String pwd) {
        // First step of balance payment: the password is checked under what_cashPayCheck. Only a
        // code 0 reply goes on to getData_pay with the saved payPwd.
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("userName", LoginUtil.getUserName(this));
        params.put("many",payCount);
        params.put("password", pwd);
        payPwd=pwd;
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/VerificationPaymentpassword", "data", params, what_cashPayCheck);
    }
    //订单支付请求
    private void getData_pay(String pwd) {
        // Second step, reached only from a successful password check. A code 0 reply under
        // what_cashPay leads to goResult(true); any other code shows the server message.
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("userName", LoginUtil.getUserName(this));
        params.put("ordernum", orderNumber);
        params.put("password", pwd);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/Getpaymoney", "orderCreateTime", params, what_cashPay);
    }
    /*************       云账户支付界面 end        **************/


    /***   微信支付  */
    /*微信支付结果广播接收器*/
    protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            // Result 0 counts as success. Every other value counts as failure, including a missing
            // extra, which reads as -1. Both end in goResult, which closes this screen. The
            // launcher action is registered but ignored.
            String action = intent.getAction();
            if ("payresult".equalsIgnoreCase(action)) {
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    goResult(true);
                } else {
                    goResult(false);
                }
            } else if ("launcher".equalsIgnoreCase(action)) {}
        }
    };
    /**
     * Registers mpayBroadcastReceiver for payresult and launcher before sending the request, so
     * the result broadcast has a listener when the payment screen returns.
     */
    private void goPayByWeChat(String prepayId){
        /*注册支付结果广播接收器*/
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("payresult");
        myIntentFilter.addAction("launcher");
        // 只收本应用发的支付结果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported. Older versions instead
            // require senders to hold a permission named after this package.
            registerReceiver(mpayBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mpayBroadcastReceiver, myIntentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        toast.showToast("即将进入微信支付...");
        // req is refilled from the prepay id and sent after the local app id constant is
        // registered. The outcome arrives later, and only through the broadcast.
        req = WeixiPay.genPayReq(req, prepayId);
        msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        msgApi.sendReq(req);
    }
    /**
     * Receives messages from GetData.doPost, which payByCashAccount starts. The what values are
     * the shared R.id message codes, and every message first dismisses the loading toast.
     */
    @SuppressLint("HandlerLeak") private Handler handlerpay = new Handler() {
        @Override public void handleMessage (Message msg) {
            loadingToast.dismiss();
            switch (msg.what) {
                case R.id.msgResultSuccess:
                    resultSuccess(msg);
                    break;
                case R.id.msgResultFailure:
                    toast.showToast(getString(R.string.msg_load_data_failure));
                    break;
                case R.id.msgNetNotConnected:
                    toast.showToast(getString(R.string.msg_net_not_connected));
                    break;
                case R.id.msgServerError:
                    toast.showToast(getString(R.string.msg_server_error));
                    break;
                case R.id.msgTimeOut:
                    toast.showToast(getString(R.string.msg_timeout));
                    break; } }
        private void resultSuccess (Message msg) {
            String mString = msg.obj.toString();
            // When ShowGetDataError.isOkAndCodeIsNot1 accepts the reply, its Msg is toasted and
            // compared with two fixed texts. The insufficient-balance message leads to a failed
            // result and the payment-success message to a successful one; any other text leaves
            // the screen open. A reply it does not accept goes straight to a failed result.
            if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAllOrderListActivity.this, mString)) {
                toast.showToast(JsonParseHelper.getAttribute(mString, new String[] { "Msg" }));

                String s=JsonParseHelper.getAttribute(mString, new String[] { "Msg" });
                if(s.equals("您的现金账户余额不足，请先充值后再进行支付！")){
                    toast.showToast(s);
                    goResult(false);
                }else if(s.equals("支付成功")){
                    goResult(true);
                }
                
            } else {
                goResult(false);
            } }

    };

    private void goResult(boolean isSuccess){
        // The result screen gets the order number, the success flag and the amount. Finishing here
        // means that going back from the result does not return to this list.
        Intent intent=new Intent(this,ShoppingPayResultActivity.class);
        intent.putExtra("msg1", orderNumber);
        intent.putExtra("msg2", isSuccess);
        intent.putExtra("msg3", ActualPayPrice);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the balance payment on a worker thread with the user name and order number, sent as
     * Gson JSON under the orderCreateTime field. The reply goes to handlerpay with what 1.
     */
    private void payByCashAccount(){
        loadingToast.show();
        new Thread(new Runnable() {
            @Override public void run () {
                String httpUrl = GetDataConfing.ip + "/ShoppingCartWebService.asmx/Getpaymoney";
                java.util.Map <String, Object> params = new HashMap<>();
                params.put("userName", LoginUtil.getUserName(ShoppingAllOrderListActivity.this));
                params.put("ordernum", orderNumber);

                List <NameValuePair> param = new ArrayList <NameValuePair>();
                param.add(new BasicNameValuePair("orderCreateTime",new Gson().toJson(params)));


                Log.e("","params:"+param);

                GetData.doPost(handlerpay, httpUrl, param, 1);
            }
        }).start();
    }

    
    private UsedMobileSecurePayHelper helper;
    private String orderNumber;
    /**
     * Returns true when some installed activity can open the alipays scheme, found by resolving a
     * view intent through the package manager.
     */
    public static boolean checkAliPayInstalled (Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
    private void usedMobileSecurePay(String orderNum,List <JsonMap <String, Object>> prodectData,double money){
        // Product names are joined with commas and the trailing comma is dropped; for two rows
        // named A and B the string is A,B.
        String proListStr="";
        for (JsonMap <String, Object> jsonMap:prodectData) {
            proListStr+=jsonMap.getStringNoNull("ProductName")+",";
        }
        proListStr=proListStr.substring(0,proListStr.length()-1);
        // With no local private key, the pay data is fetched through getPayData; otherwise
        // helper.play starts the payment at once. Both report back through callBack2.
        if(TextUtils.isEmpty(Keys.PRIVATE)){//为空就从线上获取
            getPayData(orderNum,proListStr,money,callBack2);
        }else {//使用默认的
            helper.play(orderNum,proListStr,money,callBack2);
        }
    
    }
    
    /**
     * Only isOK matters; the result text is not used, and either way goResult ends this screen.
     */
    UsedMobileSecurePayHelper.IPayCallBack callBack2 = new UsedMobileSecurePayHelper.IPayCallBack() {
        @Override
        public void payed (boolean isOK, String result) {
            if (isOK) {
                goResult(true);
            } else {
                goResult(false);
            }
        }
    };
    
    /**
     * 订单列表切换顶部条点击事件
     */
    public void orderBarClick(View v) {
    	// Every tab is reset to the gray style first, and the switch below then restyles the
    	// tapped one, so exactly one tab looks selected.
    	l_tv_all_orders.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		 l_tv_all_orders.setTextColor(getResources().getColor(R.color.comment_text_gray));
		 l_tv_daifukuan.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		 l_tv_daifukuan.setTextColor(getResources().getColor(R.color.comment_text_gray));
		 l_tv_daifahuo.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		 l_tv_daifahuo.setTextColor(getResources().getColor(R.color.comment_text_gray));
		 l_tv_stay_delivery.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		 l_tv_stay_delivery.setTextColor(getResources().getColor(R.color.comment_text_gray));

        int id = v.getId();
        switch (id) {
            case R.id.s_o_a_o_l_tv_all_orders:
                // A reload happens only when the tapped tab differs from tv_current. type is set
                // before the request because getData_orderList sends it and later compares it
                // against the reply.
                if (!v.equals(tv_current)) {
                    tv_current = l_tv_all_orders;
                    type = 1;
                    getData_orderList(true);
                }
                l_tv_all_orders.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
    			l_tv_all_orders.setTextColor(getResources().getColor(R.color.AppMainColor));
                break;
            case R.id.s_o_a_o_l_tv_daifukuan:
                if (!v.equals(tv_current)) {
                    tv_current = l_tv_daifukuan;
                    type = 2;
                    getData_orderList(true);
                }
                l_tv_daifukuan.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
    			l_tv_daifukuan.setTextColor(getResources().getColor(R.color.AppMainColor));
                break;
            case R.id.s_o_a_o_l_tv_daifahuo:
                if (!v.equals(tv_current)) {
                    tv_current = l_tv_daifahuo;
                    type = 3;
                    getData_orderList(true);
                }
                l_tv_daifahuo.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
    			l_tv_daifahuo.setTextColor(getResources().getColor(R.color.AppMainColor));
                break;
            case R.id.s_o_a_o_l_tv_stay_delivery:
                if (!v.equals(tv_current)) {
                    tv_current = l_tv_stay_delivery;
                    type = 4;
                    getData_orderList(true);
                }
                l_tv_stay_delivery.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
     			l_tv_stay_delivery.setTextColor(getResources().getColor(R.color.AppMainColor));
                break;
        }
    }

    /**
     * chearAllData true detaches the adapter and drops both list references, so the next reply
     * starts a new list; false keeps them for appending. The page number and size come from the
     * list view.
     */
    private void getData_orderList(boolean chearAllData) {
        loadingToast.show();
        if(chearAllData) {
            lmlv_myorderList.setAdapter(null);
            adapter_orderlist = null;
            data_orderlist = null;
        }
        Map <String, Object> params = new HashMap<>();
        params.put("userName", LoginUtil.getUserName(ShoppingAllOrderListActivity.this));
        params.put("currentPage", lmlv_myorderList.getNextPage());
        params.put("pageSize", lmlv_myorderList.getPageSize());
        params.put("type", type);
        // 1:显示所有(默认) 2:待付款3:待发货 4:待收货
        params.put("num", "0");
        // askedType captures the tab for this request, and a reply is passed on only if type still
        // matches it. For example, a request sent with type 2 that returns after the user tapped
        // the type 3 tab never reaches callBackResult.
        final int askedType = type;
        GetDataUtil getDataUtil = new GetDataUtil(new GetDataUtil.ICallBackResult() {
            @Override
            public void resultReturn (int flag, Object tag, SingletEntity entity) {
                // 换了标签以后才回来的上一个标签的列表不再显示
                if (askedType == type) {
                    callBackResult.resultReturn(flag, tag, entity);
                }
            }
        });
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetOrderByCreateTime", "orderCreateTime", params, what_oneData);
    }

    /*网络访问回调接口*/
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        // Shared callback for every request tagged with a what value. Flag 1 carries a server
        // reply and flag -1 a network error, and the loading toast is dismissed first either way.
        @Override
        public void resultReturn (int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == 1) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                // A non-zero code shows the server message and stops for every request except two.
                // The order list goes on to be parsed, and the password check is handled just
                // below.
                if (!"0".equals(code) && what != what_oneData && what_cashPayCheck!=what) {/*结果码不正确，订单列表除外*/
                    toast.showToast(msg);
                    return; }
                if(!"0".equals(code) && what_cashPayCheck==what){
                    // payCount starts at 2. The first two wrong passwords show the message and
                    // return (2 to 1, then 1 to 0). The third drops it to -1 and opens the
                    // set-password dialog with flag false.
                    payCount--;
                    toast.showToast(msg);
                    if(payCount>-1){//仍有验证次数，等待重新输入
                        return;
                    }else {
                        showSetPwd(false);
                        return;
                    }
                 }
                    
                if (what == what_oneData) {
                    // The reply info is parsed into rows and handed to setAdatper_orderlist, which
                    // uses the list view's current page to decide whether to replace or append.
                    List <JsonMap <String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                    setAdatper_orderlist(list_jsonMap);
                } else if (what == what_cancelOrder) {
                    // Only an ok message counts as a closed order; after that the list reloads
                    // from the first page.
                    if ("ok".equals(msg)) {
                        toast.showToast("操作成功");
                        getData_orderList(true);
                    }
                }else if (what == what_receiveGoods) {
                    getData_orderList(true);
                }else if (what == what_getWechatInfo) {//接收微信的支付订单的信息
                    List <JsonMap <String, Object>> data= JsonParseHelper.getList_JsonMap(entity.getInfo());
                    if (data != null && data.size() > 0) {
                        MyLog.logMessage("微信获取预支付单号的信息是",data+"");
                        // Only the first row's prepay number is used; an empty value ends the flow
                        // with nothing sent.
                        prepayId = data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
                        if (!TextUtils.isEmpty(prepayId)) {
                            req = WeixiPay.genPayReq(req, prepayId);
                            goPayByWeChat(prepayId);
                        }
                    }
                } else if (what == what_getWechatConfigInfo) {//接收微信的配置信息
                    List <JsonMap <String, Object>> data= JsonParseHelper.getList_JsonMap(entity.getInfo());
                    if (data.size() > 0) {
                        JsonMap<String, Object> config = data.get(0);
                        // These static Keys fields keep the configuration for the rest of the
                        // process, which is why goPay skips this request once WeiXinPartnerId is
                        // filled.
                        Keys.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
                        Keys.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
                        Keys.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
                        Keys.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");
                        // The prepay request goes out only when both partner id and key arrived;
                        // an empty config list does nothing.
                        if (!"".equals(Keys.WeiXinPartnerId) && !"".equals(
                                Keys.WeiXinPartnerKey)) {
                            getPayWechatPreNumber();
                        } else {
                            toast.showToast("微信配置获取失败");
                        }
                    }
                }
                else if (what == what_cashPayCheck) {
                    // Reaching here means the password check returned code 0.
                    getData_pay(payPwd);
                }else if (what == what_cashPay) {
                    goResult(true);
                }

            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };


    /**
     * 取消订单
     */
    private void cancelOrder(final String orderNum) {
        // Confirmation dialog. Only the sure button sends the close request, and its reply comes
        // back tagged what_cancelOrder.
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        /**
         * 加载布局
         */
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelorder, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);// 取消
        TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);// 确定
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
                Map <String, Object> params = new HashMap<>();
                params.put("orderNum", orderNum);
                params.put("UserName", LoginUtil.getUserName(ShoppingAllOrderListActivity.this));
                GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
                getDataUtil.doPostMap("/ShoppingCartWebService.asmx/CloseOrderByOrderNum", "data", params, what_cancelOrder);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 确认收货
     */
    private void goReceiveGoods(final String orderNum) {
        // Same dialog pattern as cancelOrder. The confirm request is tagged what_receiveGoods, and
        // any code 0 reply reloads the list from the first page.
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        /**
         * 加载布局
         */
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_receiver, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);// 取消
        TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);// 确定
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

                Map <String, Object> map=new HashMap<>();
                map.put("orderNum", orderNum);
                GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
                getDataUtil.doPostMap("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum","data",map,what_receiveGoods);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sent without parameters. The reply is handled under what_getWechatConfigInfo, which stores
     * the settings and then calls getPayWechatPreNumber.
     */
    private void initPayByWeChat() {
        loadingToast.show();
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebAlipayConfig",what_getWechatConfigInfo);
    }
    /**
     * Reads orderNumber from the shared payment state set by the pay button, so it must run after
     * that row was chosen.
     */
    private void getPayWechatPreNumber() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("OrderNum", orderNumber);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum,"data",params,what_getWechatInfo);
    }

    /*是否设置支付密码*/
    private void showSetPwd(final boolean flag){
        // flag true is used when the user has no payment password yet, and cancelling then closes
        // this screen. flag false follows three wrong passwords, and cancelling then reloads the
        // list. In both cases the sure button opens UpdatePayPwdActivity without closing this
        // screen.
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        /**
         * 加载布局
         */
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_setpaypwd, null);
        TextView dialog_updatestock_cancel = (TextView) view.findViewById(R.id.dialog_updatestock_cancel);// 取消
        TextView productinfo_ppw_tv_sure = (TextView) view.findViewById(R.id.productinfo_ppw_tv_sure);// 确定
        dialog.setContentView(view);
        dialog_updatestock_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(flag) {
                    dialog.cancel();
                    finish();
                }else {//返回false,说明是验证密码时候
                    dialog.cancel();
                    getData_orderList(true);
                }
            }
        });
        productinfo_ppw_tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick (View arg0) {
                dialog.cancel();
                Intent intent =new Intent(ShoppingAllOrderListActivity.this, UpdatePayPwdActivity.class);
                startActivity(intent);

            }
        });

        dialog.show();
    }
}
