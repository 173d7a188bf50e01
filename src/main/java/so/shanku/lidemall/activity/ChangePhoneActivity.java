/*
 * Walks a logged-in user through changing their bound phone number in two on-screen steps: first
 * the account password is checked against the server, then the step-two panel asks for a new
 * number, requests an SMS code for it and submits number and code. Every request goes through one
 * shared callback, and the integer passed as the request tag tells it which reply arrived. A Timer
 * posts one tick per second to the handler, which counts the retry delay down on the get-code
 * button. The timer field doubles as the "countdown running" flag: the handler does nothing while
 * it is null.
 */
package so.shanku.lidemall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ChangePhoneActivity extends AymActivity implements TextWatcher{
    //第一步，填写密码
    @ViewInject(id = R.id.changephone_ll_step1)
    private LinearLayout llStep1;
    @ViewInject(id = R.id.changephone_tv_username)
    private TextView tvUserName;
    @ViewInject(id = R.id.changephone_et_pwd)
    private EditText etPwd;
    @ViewInject(id = R.id.changephone_btn_next, click = "nextStep")
    private TextView btnNext;
    //第二步 输入新手机号，获取验证码，提交
    @ViewInject(id = R.id.changephone_ll_step2)
    private LinearLayout llStep2;
    @ViewInject(id = R.id.changephone_et_phone)
    private EditText etPhone;
    @ViewInject(id = R.id.changephone_btn_getcode, click = "getCode")
    private TextView btnGetCode;
    @ViewInject(id = R.id.changephone_et_code)
    private EditText etCode;
    @ViewInject(id = R.id.changephone_btn_submit, click = "sureSubmit")
    private TextView btnSureSubmit;

    /**
     * Request tags, handed to doPostMap and read back as the callback's tag to route each reply;
     * what_flushTime is only sent by the timer task.
     */
    private final int what_flushTime = 1;
    private final int what_sendMsg = 2;
    private final int what_submit = 4;
    private final int what_checkLogin = 5;

    private Timer timer;
    /**
     * Seconds left before the code can be requested again; reset to 60 when an SMS request
     * succeeds.
     */
    private int yanzhenmakeyongmiao = 60;

    /**
     * Every message counts as one tick, whatever its what value. Starting at 60, the label reads
     * 59, 58 … and the 60th tick reaches 0, restores the button text, re-enables it and stops the
     * timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (timer == null) return;// 计时已停，停之前发出的消息晚到也不再计数
            yanzhenmakeyongmiao--;
            if (yanzhenmakeyongmiao <= 0) {
                btnGetCode.setText(R.string.forgetpwd_btn_getcode);
                btnGetCode.setEnabled(true);
                timer.cancel();
                timer = null;
            } else {
                btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephone);
        initActivityTitle(R.string.changephone_step1_title, true);
        tvUserName.setText(LoginUtil.getUserName(this));
        // Created up front so the first successful SMS reply can schedule on it; once a countdown
        // ends it is nulled and recreated on demand.
        timer = new Timer();
        etPwd.addTextChangedListener(this);
        // Stays disabled until the text watcher sees a non-blank password.
        btnNext.setEnabled(false);
    }

    //下一步验证密码
    public void nextStep(View v) {
        // Only the untrimmed text is checked here, but the button cannot be pressed for a blank
        // password because onTextChanged keeps it disabled.
        if (TextUtils.isEmpty(etPwd.getText().toString())) {
            toast.showToast(R.string.changephone_step1_msg_notnull_pwd);
        } else {
            // The user name comes from the label filled in onCreate, so the password is checked
            // against the logged-in account.
            this.getData_userLogin(tvUserName.getText().toString(), etPwd.getText().toString());
        }
    }

    /**
     * 验证登录密码
     * @param uname
     * @param upwd
     */
    private void getData_userLogin(String uname, String upwd) {
        this.loadingToast.show();
        Map<String, Object> map = new HashMap<>();
        map.put("UserAccount", uname);
        map.put("Password", upwd);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The reply arrives in callBackResult with what_checkLogin as its tag. Step two is shown
        // only from there.
        getDataUtil.doPostMap("/UserWebService.asmx/CheckLogin", "userInfo", map, what_checkLogin);
    }

    //获取验证码
    public void getCode(View v) {
        // The number is validated before any request, so invalid input never costs an SMS.
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.u_f_p_alerm_infonull);
        } else if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.telephoneformat);
        } else {
            this.getData_sendMsg(etPhone.getText().toString());
        }
    }

    /**
     * 获取验证码
     * @param phone
     */
    private void getData_sendMsg(String phone) {
        this.loadingToast.show();
        Map<String, Object> map = new HashMap<>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("phone", phone);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/SendMessagePhone", "userInfo", map, what_sendMsg);
    }

    //确认提交
    public void sureSubmit(View v) {
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.user_reg_phonenull);
        } else if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
            toast.showToast(R.string.telephoneformat);
        } else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
            toast.showToast(R.string.user_reg_yanzhengnull);
        } else {
            // Phone and code are sent trimmed. The same trimmed phone is saved locally after a
            // successful submit.
            this.goSubmit(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
        }
    }

    /**
     * 提交修改
     * @param phone
     * @param code
     */
    private void goSubmit(String phone, String code) {
        this.loadingToast.show();
        Map<String, Object> map = new HashMap<>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("phone", phone);
        map.put("code", code);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/SumitForgetphone", "userInfo", map, what_submit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Recomputed on each edit from the whole field, so deleting down to spaces disables and greys
     * the button again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
            btnNext.setEnabled(true);
            btnNext.setBackgroundResource(R.drawable.red_round_corner_bg);
        } else {
            btnNext.setEnabled(false);
            btnNext.setBackgroundResource(R.drawable.round_corner_bg_gray);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Runs on the timer thread and only posts a message, leaving the button updates to the handler
     * on the main thread.
     */
    private class FulshTime extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(what_flushTime);
        }
    }

    /**
     * Shared by all three requests. It always hides the loading toast, shows the server message
     * for any code other than "0", and shows a network error on ACTION_ERR.
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {

            loadingToast.dismiss();
            if (flag == ACTION_SUCCESS) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                if (!"0".equals(code)) {
                    toast.showToast(msg);
                } else {
                    if (what == what_sendMsg) {

                        if (code.equals("0")) {
                            if ("ok".equals(msg)) {
                                toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
                            }

                            // Needed because the handler sets timer to null when a previous
                            // countdown ends.
                            if (timer == null) {
                                timer = new Timer();
                            }
                            // First tick after one second, then every second. The button is
                            // disabled at the same time, so a second countdown cannot be started
                            // while one is running.
                            timer.schedule(new FulshTime(), 1000, 1000);
                            yanzhenmakeyongmiao = 60;
                            btnGetCode.setText("(" + yanzhenmakeyongmiao + "s)后重试");
                            btnGetCode.setEnabled(false);
                        } else {
                            toast.showToast(msg);
                        }
                    } else if (what == what_checkLogin) {
                        List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        // An empty info list counts as a failed check even with code "0", and the
                        // user stays on step one.
                        if (list.size() == 0) {
                            toast.showToast(getString(R.string.neterror));
                        } else {
                            initActivityTitle(R.string.changephone_title, true);
                            llStep1.setVisibility(View.GONE);
                            llStep2.setVisibility(View.VISIBLE);
                        }
                    } else if (what == what_submit) {
                        if ("ok".equals(msg)) {
                            toast.showToast(getString(R.string.changephone_success_msg));
                            LoginUtil.setUserPhone(ChangePhoneActivity.this, etPhone.getText().toString().trim());
                        }
                        // The screen closes on every code-"0" submit reply; the success toast and
                        // the local phone update only happen when the message is "ok".
                        finish();
                    }
                }
            } else if (flag == ACTION_ERR) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };
}
