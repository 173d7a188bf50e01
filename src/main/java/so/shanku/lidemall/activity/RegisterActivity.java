/*
 * Runs a two-step phone registration screen: the user requests an SMS code, the server checks the
 * phone and code, and then the step-two panel collects the account, password and invite code for
 * the final register call. Each request goes through GetDataUtil with a what_ constant as its tag,
 * and the single callBackResult routes the reply by that tag. A java.util.Timer drives a 60-second
 * resend countdown by posting ticks to a main-thread Handler, which shares the timer field and
 * yanzhenmakeyongmiao with it. On a successful registration the returned user data is stored
 * through LoginUtil before the screen finishes with RESULT_OK.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 注册页面
 */
public class RegisterActivity extends AymActivity implements TextWatcher {

	@ViewInject(id = R.id.register_et_phone)
	private EditText etPhone;

	@ViewInject(id = R.id.register_et_name)
	private EditText etName;

	@ViewInject(id = R.id.register_et_pwd)
	private EditText etPwd;

	@ViewInject(id = R.id.register_et_repwd)
	private EditText etRepwd;

	@ViewInject(id = R.id.register_et_account)
	private EditText register_et_account;

	@ViewInject(click = "setDefault", id = R.id.register_tv_yes)
	private TextView register_tv_yes;
	
	@ViewInject(id = R.id.register_et_code)
	private EditText etCode;

	@ViewInject(click = "getCode", id = R.id.register_btn_getcode)
	private TextView btnGetCode;

	@ViewInject(click = "nextStep", id = R.id.register_btn_nextstep)
	private Button btnNextStep;

	@ViewInject(id = R.id.register_ll_step1)
	private LinearLayout llStep1;

	@ViewInject(id = R.id.register_ll_step2)
	private LinearLayout llStep2;

	@ViewInject(click = "sureSubmit", id = R.id.register_btn_sumit)
	private TextView btnSureSubmit;

	@ViewInject(click = "clearText", id = R.id.iv_cleartext_phone)
	private ImageView ivCleartextPhone;

	@ViewInject(click = "clearText", id = R.id.iv_cleartext_uname)
	private ImageView ivClearUname;

	@ViewInject(click = "clearText", id = R.id.iv_cleartext_pwd)
	private ImageView ivClearPwd;

	@ViewInject(click = "clearText", id = R.id.iv_cleartext_repwd)
	private ImageView ivClearRePwd;
 
	@ViewInject(click = "setPwdVisible", id = R.id.iv_eye)
	private ImageView iv_eye;

	@ViewInject(click = "setPwdVisible", id = R.id.iv_pwd_eye)
	private ImageView iv_pwd_eye;

	@ViewInject(click = "goProtocol", id = R.id.register_tv_protocol)
	private TextView tvProtocol;

	/**
	 * Seconds left before the code can be requested again; set to 60 when a send succeeds and
	 * lowered by one on each Handler tick.
	 */
	private int yanzhenmakeyongmiao = 60;

	/**
	 * Created in onCreate and set to null by the Handler when a countdown ends, because a
	 * cancelled Timer cannot schedule again; the send callback creates a new one when it finds
	 * null.
	 */
	private Timer timer;

	/**
	 * Request tags passed to doPostMap and read back in callBackResult to tell which call
	 * answered; what_flushTime is only the Handler message code.
	 */
	private final int what_flushTime = 1;
	private final int what_sendMsg = 2;
	private final int what_checkCode = 3;
	private final int what_submit = 4;
	private String name;

	private String pwd;

	private String repwd;
	/**
	 * Agreement checkbox state, starting checked; OnOff mirrors it into isRead as "1" for agreed
	 * and "2" for not agreed, and sureSubmit stops on "2".
	 */
	private Boolean onoff = true;
	private String isRead="1";
	private String InviteNumber ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initActivityTitle(getString(R.string.register_title), true);
		
		tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		tvProtocol.getPaint().setAntiAlias(true);// 抗锯齿
		timer = new Timer();

		// One watcher serves all four fields, so onTextChanged re-evaluates every clear icon on
		// any edit.
		etPhone.addTextChangedListener(this);
		etName.addTextChangedListener(this);
		etPwd.addTextChangedListener(this);
		etRepwd.addTextChangedListener(this);

	}
	  //点击同意注册协议
    public void setDefault(View view)
    {
    	 onoff = !onoff;
    	 OnOff();
    }

	/**
	 * Swaps the left drawable of the agreement label. setBounds is needed because
	 * setCompoundDrawables draws with the drawable's own bounds, unlike the WithIntrinsicBounds
	 * variant.
	 */
	public void OnOff()
    {
      if(onoff)
      {
      	 Drawable drawable = getResources().getDrawable(R.mipmap.newshoppingok);    //返回一个Drawable对象    
           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
           register_tv_yes.setCompoundDrawables(drawable, null, null, null);
          isRead="1";
      }
      else
      {
      	Drawable drawable= getResources().getDrawable(R.mipmap.register_nocheck);    //返回一个Drawable对象    
           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
           register_tv_yes.setCompoundDrawables(drawable, null, null, null);
          isRead="2";
      }
    }
	// 注册协议
	public void goProtocol(View v) {
		Intent intent = new Intent(this, RegisterProtocolActivity.class);
		// The value 1 selects the registration agreement on the protocol screen.
		intent.putExtra("msg1", 1);// 1-注册协议
		startActivity(intent);
	}

	// 获取验证码
	public void getCode(View v) {
		// Reads the phone without trimming, unlike nextStep and sureSubmit, so surrounding spaces
		// reach the isMobileNO check.
		if (TextUtils.isEmpty(etPhone.getText().toString())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else {
			if (!StringUtil.isMobileNO(etPhone.getText().toString())) {
				toast.showToast(R.string.telephoneformat);
			} else {
				getData_sendMsg(etPhone.getText().toString());
			}
		}
	}

	private void getData_sendMsg(String phone) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<>();
		map.put("phone", phone);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// The reply arrives in callBackResult tagged what_sendMsg, and a success there starts the
		// resend countdown.
		getDataUtil.doPostMap("/UserWebService.asmx/SendRegisterCode",
				"data", map, what_sendMsg);
	}

	/**
	 * Validates the phone and code in order and shows only the first failing message, then asks
	 * the server to verify them; a success reply reveals step two.
	 */
	public void nextStep(View v) {
		if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
			toast.showToast(R.string.telephoneformat);
		} else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
			toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
		} else {
			checkCode(etPhone.getText().toString().trim(), etCode.getText()
					.toString().trim());
		}
	}

	private void checkCode(String phone, String code) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<>();
		map.put("Phone", phone);
		map.put("Code", code);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/UserWebService.asmx/SumitForgetRegistPhone",
				"data", map, what_checkCode);
	}

	public void sureSubmit(View v) {
		// name is kept in a field because goRegister reads UserName from it rather than from a
		// parameter, so it must be assigned here before that call.
		name = etName.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		repwd = etRepwd.getText().toString().trim();
		// Checks run in a fixed order and stop at the first failure: account length 6 to 20 after
		// trimming, phone present and well formed, code present, both passwords at least 6
		// characters, pwd accepted by isPwdNo, the two passwords equal, agreement checked, invite
		// code present. For example, a 5-character account shows regiter_marth_name2 and nothing
		// after it is checked.
		if (TextUtils.isEmpty(register_et_account.getText().toString().trim())) {
			toast.showToast(R.string.u_f_account_alerm_infonull2);
		}else if (!TextUtils
				.isEmpty(register_et_account.getText().toString().trim())
				&& (register_et_account.getText().toString().trim().length() < 6 || register_et_account
						.getText().toString().trim().length() > 20)) {
			toast.showToast(R.string.regiter_marth_name2);
		}else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			toast.showToast(R.string.u_f_p_alerm_infonull);
		} else if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
			toast.showToast(R.string.telephoneformat);
		} else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
			toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
		} else if(pwd.length()<6||repwd.length()<6){
			toast.showToast("密码"+getString(R.string.user_reg_numbershort));
		}else if (!TextUtils.isEmpty(pwd) && !StringUtil.isPwdNo(pwd)) {
			toast.showToast(getResources().getString(R.string.regiter_marth_pwd));
		} else if (!pwd.equals(repwd)) {
			toast.showToast(R.string.user_reg_renpwdfalse);
		}else if(isRead.equals("2")){
			toast.showToast(getString(R.string.user_reg_send_infoisnull3));
		}else if (TextUtils
				.isEmpty(register_et_invicode.getText().toString().trim())) {
			toast.showToast(R.string.invite_notnull);
		} else {

			// Reached only when the invite code is non-empty, so InviteNumber takes the trimmed
			// text here.
			if (TextUtils.isEmpty(register_et_invicode.getText().toString()
					.trim())) {
				InviteNumber = "";
			} else {
				InviteNumber = register_et_invicode.getText().toString().trim();
			}

			goRegister(pwd, etPhone.getText().toString().trim(), etCode
					.getText().toString().trim(), register_et_account.getText()
					.toString().trim(), InviteNumber);
		}
	}

	@ViewInject(id = R.id.register_et_invicode)
	private EditText register_et_invicode;

	private void goRegister(String password, String mobile, String code,String UserAccount,String InviteNumber) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<>();
		map.put("UserName", name);
		map.put("Password", password);
		map.put("Phone", mobile);
		map.put("Code", code);
		map.put("UserAccount", UserAccount);
		map.put("InviteNumber", InviteNumber);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/CheckRegister",
				"data", map, what_submit);
	}
 
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Dismisses the loading dialog that each request shows, on success and on error alike.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any code other than "0" shows the server message and stops, so only "0" reaches
				// the per-request branches below.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {
					if (what == what_sendMsg) {// 发送验证码
						if (code.equals("0")) {
							if ("ok".equals(msg)) {
								toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
							}
							// The Handler sets the timer to null when a countdown ends, so a new
							// Timer is needed for the next countdown.
							if (timer == null) {
								timer = new Timer();
							}
							// The first tick comes after one second and then one every second. The
							// button is disabled so that no second countdown can be scheduled
							// while this one runs.
							timer.schedule(new FulshTime(), 1000, 1000);
							yanzhenmakeyongmiao = 60;
							btnGetCode.setText("(" + yanzhenmakeyongmiao
									+ "s)后重试");
							btnGetCode.setEnabled(false);
						} else {
							toast.showToast(msg);
						}
					} else if (what == what_checkCode) {
						// A verified code hides the phone and code panel and shows the account and
						// password panel.
						llStep1.setVisibility(View.GONE);
						llStep2.setVisibility(View.VISIBLE);

					} else if (what == what_submit) {// 注册提交
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());

						// An empty info list is treated as a failed request.
						if (list_jsonMap.size() == 0) {
							toast.showToast(getString(R.string.neterror));
						} else {
							JsonMap<String, Object> info = list_jsonMap.get(0);
							MyLog.logMessage("注册返回的数据是", ""+info);
							LoginUtil.setUserId(RegisterActivity.this, info.getStringNoNull("userId"));
							LoginUtil.setLoginPhone(RegisterActivity.this, info.getStringNoNull("Phone"));
							LoginUtil.setUserPhone(RegisterActivity.this, info.getStringNoNull("Phone"));
							LoginUtil.setUserName(RegisterActivity.this, info.getStringNoNull("UserName"));
							LoginUtil.setNickName(RegisterActivity.this, info.getStringNoNull("realName"));
							LoginUtil.setUserPhoto(RegisterActivity.this, info.getStringNoNull("Photo"));
							LoginUtil.setUserBirthday(RegisterActivity.this, info.getStringNoNull("StrBirthday"));
							LoginUtil.setIsPaymentPasss(RegisterActivity.this, info.getBoolean("IsPaymentpassword"));
							
							toast.showToast(msg);
							// Reports success to the screen that started this one for a result.
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}

	};
	/**
	 * Created on the main thread when the activity is constructed, so ticks posted from the Timer
	 * thread are handled where views may be touched. Starting from 60, the sixtieth tick brings
	 * the count to 0, restores the button text, re-enables it and stops the timer.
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

	/**
	 * Runs on the Timer's background thread, so it only posts a message and does not change views
	 * itself.
	 */
	private class FulshTime extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(what_flushTime);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * INVISIBLE rather than GONE keeps each icon's space, so the fields do not shift as they
	 * empty.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			ivCleartextPhone.setVisibility(View.VISIBLE);
		} else {
			ivCleartextPhone.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
			ivClearUname.setVisibility(View.VISIBLE);
		} else {
			ivClearUname.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
			ivClearPwd.setVisibility(View.VISIBLE);
		} else {
			ivClearPwd.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(etRepwd.getText().toString().trim())) {
			ivClearRePwd.setVisibility(View.VISIBLE);
		} else {
			ivClearRePwd.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Clearing through setText fires the shared watcher, which then hides the tapped icon.
	 */
	public void clearText(View view) {
		if (view.equals(ivCleartextPhone)) {
			etPhone.setText("");
		} else if (view.equals(ivClearUname)) {
			etName.setText("");
		} else if (view.equals(ivClearPwd)) {
			etPwd.setText("");
		} else if (view.equals(ivClearRePwd)) {
			etRepwd.setText("");
		}
	}

	/**
	 * While a flag is true, the next eye click switches its field to a visible-password input
	 * type; while it is false, the click restores masked text password input.
	 */
	private boolean pwdVisible = true;
	private boolean rePwdVisible = true;

	/**
	 * iv_pwd_eye toggles etPwd and iv_eye toggles etRepwd, each with its own flag.
	 */
	public void setPwdVisible(View view) {
		if (view.equals(iv_pwd_eye)) {
			if (pwdVisible) {
				pwdVisible = false;
				etPwd.setInputType(
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			} else {
				pwdVisible = true;
				etPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		} else if (view.equals(iv_eye)) {
			if (rePwdVisible) {
				rePwdVisible = false;
				etRepwd.setInputType(
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			} else {
				rePwdVisible = true;
				etRepwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	private OnClickListener loginClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this,
					UserLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

}
