/*
 * Lets the user top up a prepaid balance: enter an amount, pick a payment way from a popup, then
 * place a recharge order and pay it through Alipay, WeChat Pay or a separate payment screen.
 * Payment ways come from the "msg1" extra, or from the server when that list is empty. Every
 * server reply goes through callBackResult, keyed by its what_* tag. The order reply fills
 * ordernumber and paymoney and calls gotopay, which chooses the channel by the chosen way's Name.
 * The WeChat path may first fetch config into Keys, then a prepay number, then sends the pay
 * request and waits for a "payresult" broadcast.
 */
package so.shanku.lidemall.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.PaywayAdapter;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.GetDataConfing;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.wxpay.WeixiPay;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 描述：个人中心-预存款充值
 */
public class UserCashTopupActivity extends AymActivity implements TextWatcher {
    /**
     * The amount typed here is trimmed by onTextChanged as it is entered and checked again in
     * topupmoney.
     */
    @ViewInject(id = R.id.u_i_u_et_upmoney)
    private EditText s_money;
    @ViewInject(click = "topupmoney", id = R.id.u_p_u_bt_config)
    private TextView bt_config;


    /**
     * Filled only from the recharge order reply and read by gotopay and the WeChat prepay request,
     * so both stay null until an order has been placed.
     */
    String ordernumber = null;
    String paymoney = null;
    /**
     * Each request carries one of these tags and gets it back as the callback tag: 1 places the
     * order, 5 loads pay types, 4 loads WeChat config, 3 fetches a WeChat prepay number.
     */
    private final int what_gopay = 1;
    private final int what_getPayType = 5;
    public static final int what_getWechatInfo = 3;
    public static final int what_getWechatConfigInfo = 4;
    private UsedMobileSecurePayHelper helper;
    /**
     * 描述：微信支付
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Reused across payments; WeixiPay.genPayReq fills it from the prepay id before it is sent.
     */
    private PayReq req;
    private String prepayId;

    private PaywayAdapter paywayAdapter;
    @ViewInject(id = R.id.s_z_p_w_sp_upway)
    private TextView s_z_p_w_sp_upway;

    private PopupWindow ppwSelectPayWay;
    private String selectProJson;
    private List<JsonMap<String, Object>> paywayData;
    /**
     * Sent as PayTypeId with the order. It starts at "1", takes the chosen way's "Id", and becomes
     * "0" when the popup is closed with no row marked.
     */
    private String paywayId = "1";
    @ViewInject(click = "SelectPayway", id = R.id.usercash_rl_select)
    private RelativeLayout usercash_rl_select;
    private String str_zhifu;
    /**
     * Name of the chosen way. topupmoney won't place an order while it is empty, and gotopay
     * compares it with fixed labels to pick the channel.
     */
    private String payway;

    /**
     * Only message 22 is acted on, and it closes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 22) {
                UserCashTopupActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cash_top_up);
        initActivityTitle(R.string.myuser_tv_yc, true);
        helper = new UsedMobileSecurePayHelper(this);
        // The activity is its own watcher, so onTextChanged runs on every edit of the amount.
        s_money.addTextChangedListener(this);
        //微信支付
        msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        req = new PayReq();
        selectProJson = getIntent().getStringExtra("msg1");
        // The popup adapter later wraps this same list object, so ways appended by the GetPayType
        // reply show up without building a new adapter.
        paywayData = JsonParseHelper.getList_JsonMap(selectProJson);
        // 打开本页的页面都没有带支付方式：没有时向服务器要
        if (paywayData.isEmpty()) {
            // The reply, tagged what_getPayType, is appended to paywayData in callBackResult.
            new GetDataUtil(callBackResult).doPost("/ShoppingCartWebService.asmx/GetPayType", what_getPayType);
        }
    }
/*
选择支付方式
 */

    public void SelectPayway(View view) {
        View myView = getLayoutInflater().inflate(R.layout.ppw_item_usercashtopup_payway, null);
        // A new popup is built on every tap, but paywayAdapter is created only once, so the row
        // marked last time stays marked when the popup reopens.
        ppwSelectPayWay = new PopupWindow(myView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ppwSelectPayWay.setAnimationStyle(R.style.popwindow_anim_style);
        ppwSelectPayWay.setBackgroundDrawable(new BitmapDrawable());
        ppwSelectPayWay.setFocusable(true);
        ppwSelectPayWay.setOutsideTouchable(true);
        // Undoes the dimming applied after showAtLocation, whether the popup closes through its
        // close button or a tap outside.
        ppwSelectPayWay.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpa(false);
            }
        });
        ListView listview = (ListView) myView.findViewById(R.id.ppw_item_listview);
        if (paywayAdapter == null) {
            paywayAdapter = new PaywayAdapter(this, paywayData, R.layout.ppw_payway_item, new String[]{}, new int[]{}, 0);
        }
        listview.setAdapter(paywayAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping a row only marks it; the choice is applied when the close button is
                // pressed.
                paywayAdapter.selectItem(position);

            }
        });
        TextView tv_close = (TextView) myView.findViewById(R.id.confirmorder_ppw_item_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A select id of -1 means no row is marked; otherwise it is the index into
                // paywayData whose Name and Id are copied out.
                if (paywayAdapter.getSelectId() != -1) {
                    s_z_p_w_sp_upway.setText(paywayData.get(paywayAdapter.getSelectId()).getStringNoNull("Name"));
                    payway=paywayData.get(paywayAdapter.getSelectId()).getStringNoNull("Name");
                    paywayId = paywayData.get(paywayAdapter.getSelectId()).getStringNoNull("Id");
                } else {
                    paywayId = "0";      //支付方式未选择
                    Toast.makeText(UserCashTopupActivity.this, R.string.cash_top_up_payway, Toast.LENGTH_SHORT).show();
                }
                ppwSelectPayWay.dismiss();
            }
        });

        ppwSelectPayWay.showAtLocation(bt_config, Gravity.BOTTOM, 0, 0);
        setWindowAlpa(true);
    }
//充值按钮

    public void topupmoney(View v) {

        // Checks run in order: empty amount, then missing payment way, then range. The amount must
        // be at least 100 and below 10000000, so 99.99 is refused and 100 goes through.
        String money = s_money.getText().toString().trim();

        if (money.equals("")) {
            Toast.makeText(UserCashTopupActivity.this, R.string.cash_top_up_nomoney, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(payway)) {
            Toast.makeText(UserCashTopupActivity.this, R.string.cash_top_up_payway, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(money)) {
            if (Double.valueOf(money) < 100) {
                Toast.makeText(UserCashTopupActivity.this, R.string.cash_top_up_nomoney2, Toast.LENGTH_SHORT).show();

            } else if (Double.valueOf(money) >= 10000000) {
                toast.showToast("充值金额不能大于一千万");
            } else {
                // Disabled so the order can't be sent twice while it is pending; callBackResult
                // enables it again on success, on a non-"0" code, or on a network error for this
                // tag.
                bt_config.setEnabled(false);
                loadingToast.show();
                Map<String, Object> params = new HashMap<>();
                params.put("userId", LoginUtil.getUserId(this));
                params.put("rechargeMoney", money);
                params.put("PayTypeId", paywayId);
                // paySource is always 2 here, next to the user id, amount and pay type id.
                params.put("paySource", 2);
                GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
                getDataUtil.doPostMap("/UserWebService.asmx/AddUserRechargePointOrder", "data", params, what_gopay);
            }

        }
    }

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == ACTION_SUCCESS) {
                int what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();

                // Only code "0" counts as success for every tag; any other code shows the server
                // message.
                if ("0".equals(code)) {
                    if (what == what_gopay) {
                        bt_config.setEnabled(true);
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        // An empty info list leaves the order unpaid and shows nothing.
                        if (list_jsonMap.size() > 0) {
                            JsonMap<String, Object> data = list_jsonMap.get(0);
                            ordernumber = data.getStringNoNull("RechargeOrderNumber");
                            paymoney = data.getStringNoNull("RechargeAmount");
                            gotopay();
                        }
                    } else if (what == what_getPayType) {
                        // Appends to the list the adapter already wraps instead of replacing it.
                        paywayData.addAll(JsonParseHelper.getList_JsonMap(entity.getInfo()));
                    } else if (what == what_getWechatInfo) {//微信获取支付信息
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        if (data != null & data.size() > 0) {
                            MyLog.logMessage("微信获取预支付单号的信息是", data + "");
                            prepayId = data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
                            if (!TextUtils.isEmpty(prepayId)) {

                                // The pay request is built here and built again inside
                                // goPayByWeChat from the same prepay id.
                                req = WeixiPay.genPayReq(req, prepayId);
                                goPayByWeChat(prepayId);
                            }
                        }
                    } else if (what == what_getWechatConfigInfo) {
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        if (data.size() > 0) {
                            JsonMap<String, Object> config = data.get(0);
                            // The config is kept in static Keys fields, so gotopay skips the
                            // config request on later top-ups once WeiXinPartnerId is set.
                            Keys.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
                            Keys.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
                            Keys.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
                            Keys.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");
                            // An empty partner id or partner key stops the WeChat path with a
                            // toast, before any prepay number is requested.
                            if ("".equals(Keys.WeiXinPartnerId) || "".equals(Keys.WeiXinPartnerKey)) {
                                toast.showToast("微信配置获取失败");
                            } else {
                                getPayWechatPreNumber();
                            }
                        }
                    }
                } else {
                    if (what == what_gopay) {
                        bt_config.setEnabled(true);
                    }
                    toast.showToast(msg);
                }
            } else if (flag == ACTION_ERR) {
                // 充值单请求失败时按钮恢复，可以再试
                if ((Integer) tag == what_gopay) {
                    // Lets the user retry after a network failure of the order request; failures
                    // of other requests leave the button as it is.
                    bt_config.setEnabled(true);
                }
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    private void gotopay() {
        MyLog.logMessage("AAAAAAAAAAAAA", payway);
        // For Alipay, an empty Keys.PRIVATE sends the order through getPayData, otherwise
        // helper.play pays it; both report to callBack1. In both cases the amount is parsed from
        // the paymoney string.
        if (payway.equals("支付宝")) {
            //支付宝
            if (TextUtils.isEmpty(Keys.PRIVATE)) {
                getPayData(ordernumber, "充值", Double.valueOf(paymoney), callBack1);
            } else {
                helper.play(ordernumber, "充值", Double.valueOf(paymoney), callBack1);
            }
        } else if (payway.equals("微信支付")) {
            //微信
            if (TextUtils.isEmpty(Keys.WeiXinPartnerId)) {
                // With no partner id yet, the config is fetched first and its reply chains into
                // getPayWechatPreNumber; otherwise the prepay number is requested at once.
                initPayByWeChat();
            } else {
                getPayWechatPreNumber();
            }
        } else if (payway.equals("快钱支付")) {
            //发送到快钱充值
            Intent intent = new Intent(UserCashTopupActivity.this, MoneyPayActivity.class);
            // The order number and amount go to MoneyPayActivity as msg1 and msg2, with msg3
            // naming this screen, and this screen then closes.
            intent.putExtra("msg1", ordernumber);
            intent.putExtra("msg2", paymoney);
            intent.putExtra("msg3", "UserCashTopupActivity");
            startActivity(intent);
            finish();
        }

    }

    /**
     * Closes the screen only when the payment succeeds; a failure only shows a toast, so the user
     * stays here.
     */
    UsedMobileSecurePayHelper.IPayCallBack callBack1 = new UsedMobileSecurePayHelper.IPayCallBack() {
        @Override
        public void payed(boolean isOK, String result) {
            if (isOK) {
                toast.showToast("订货代销成功");
                UserCashTopupActivity.this.finish();
            } else {
                toast.showToast("订货代销失败");
            }
        }
    };
    /**
     * 描述：微信初始化秘钥
     */
    private void initPayByWeChat() {
        loadingToast.show();
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The reply comes back under what_getWechatConfigInfo, where it fills Keys and then
        // requests the prepay number.
        getDataUtil.doPost("/ShoppingCartWebService.asmx/GetWebAlipayConfig", what_getWechatConfigInfo);
    }

    /**
     * 描述：获取微信支付预存单号
     */
    private void getPayWechatPreNumber() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("OrderNum", ordernumber);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The reply under what_getWechatInfo carries WeiXinPrePayOrderNum, which starts
        // goPayByWeChat.
        getDataUtil.doPostMap(GetDataConfing.Action_GetWeiXinPrePayNum, "data", params, what_getWechatInfo);
    }

    protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For "payresult", result 0 means paid and closes the screen. Any other value,
            // including the default -1 when the extra is missing, shows the failure toast.
            // "launcher" is accepted but does nothing.
            if ("payresult".equalsIgnoreCase(action)) {
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    UserCashTopupActivity.this.finish();
                    toast.showToast("订货代销成功");
                } else {
                    toast.showToast("订货代销失败");
                }
            } else if ("launcher".equalsIgnoreCase(action)) {

            }

        }

    };

    /**
     * 微信支付
     */
    private void goPayByWeChat(String prepayId) {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("payresult");
        myIntentFilter.addAction("launcher");
        // 只收本应用发的支付结果
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later the receiver is registered as not exported. Below that, a
            // broadcaster must hold the permission named after this package for its broadcast to
            // be delivered.
            registerReceiver(mpayBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mpayBroadcastReceiver, myIntentFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        req = WeixiPay.genPayReq(req, prepayId);
        // Uses the app id from Keys when it is set, otherwise the StringUtil constant registered
        // in onCreate.
        if (!TextUtils.isEmpty(Keys.WeiXinAppId)) {
            msgApi.registerApp(Keys.WeiXinAppId);
        } else {
            msgApi.registerApp(StringUtil.WECHAT_APP_ID);
        }
        msgApi.sendReq(req);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 判断支付宝客户端是否已安装
     */
    public static boolean checkAliPayInstalled(Context context) {
        // Returns true when some installed activity resolves this alipays scheme URI, and false
        // when none does.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Keeps at most two decimals. For "12.345", indexOf(".") is 2 and 6 - 1 - 2 = 3 > 2, so
        // the text is cut to subSequence(0, 5) = "12.34", with the cursor at the end.
        if (charSequence.toString().contains(".")) {
            if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                charSequence = charSequence.toString().subSequence(0,
                        charSequence.toString().indexOf(".") + 3);
                s_money.setText(charSequence);
                s_money.setSelection(charSequence.length());
            }
        }
        // A lone "." becomes "0." with the cursor after the dot.
        if (charSequence.toString().trim().substring(0).equals(".")) {
            charSequence = "0" + charSequence;
            s_money.setText(charSequence);
            s_money.setSelection(2);
        }

        // A leading zero not followed by a dot is collapsed. For "05", substring(1, 2) is "5", so
        // the text resets to "0" with the cursor at 1; "0.5" is left alone.
        if (charSequence.toString().startsWith("0")
                && charSequence.toString().trim().length() > 1) {
            if (!charSequence.toString().substring(1, 2).equals(".")) {
                s_money.setText(charSequence.subSequence(0, 1));
                s_money.setSelection(1);
                return;
            }
        }


    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
