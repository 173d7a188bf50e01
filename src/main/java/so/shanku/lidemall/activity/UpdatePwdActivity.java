/*
 * Changes the login password in two steps: request a texted code, check it, then enter and confirm
 * a new password. The locked phone field and LoginUtil's user name go out with the code request,
 * and success starts a 60-second countdown whose Timer ticks are posted to handler. A checked code
 * hides step one and reveals the password fields, and sureSubmit validates them before sending.
 * Every reply arrives in callBackResult and is routed by the request code given to doPostMap.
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 修改密码 ModuleName:UpdatePwdActivity
 *
 */
public class UpdatePwdActivity extends AymActivity implements TextWatcher  {

	@ViewInject(id=R.id.udpatepwd_et_phone)
	private EditText etPhone;
	@ViewInject(id=R.id.updatepwd_et_code)
	private EditText etCode;
	@ViewInject(id=R.id.updatepwd_et_pwd)
	private EditText etPwd;
	@ViewInject(id=R.id.updatepwd_et_repwd)
	private EditText etRepwd;
	
	@ViewInject(id=R.id.updatepwd_ll_step1)
	private LinearLayout llStep1;
	@ViewInject(id=R.id.updatepwd_ll_step2)
	private LinearLayout llStep2;
	
	@ViewInject(id=R.id.updatepwd_btn_getcode,click="getCode")
	private TextView btnGetCode;
	@ViewInject(id=R.id.updatepwd_btn_nextstep,click="nextStep")
	private TextView btnNextStep;
	@ViewInject(id=R.id.updatepwd_btn_sumit,click="sureSubmit")
	private TextView btnSureSubmit;
	
	/**
	 * A cancelled Timer cannot schedule again, so this is set to null at the end of a countdown
	 * and replaced before the next one.
	 */
	private Timer timer;
	/**
	 * Countdown seconds; reset to 60 after each successful code request.
	 */
	private int yanzhenmakeyongmiao = 60;
	private final int what_flushTime=1;
	private final int what_sendMsg=2;
	private final int what_checkCode=3;
	private final int what_submit=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		initActivityTitle(R.string.updatepwd_title,true);
		etPhone.setText(LoginUtil.getUserPhone(UpdatePwdActivity.this));
		etPhone.setEnabled(false);
		// The watcher keeps the next-step button, disabled at first, in step with the code field.
		etCode.addTextChangedListener(this);
		timer=new Timer();
		btnNextStep.setEnabled(false);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only a trimmed length of exactly six enables next step: "123456" turns the button red,
		// while "1234567" keeps it grey.
		if(TextUtils.isEmpty((etCode.getText().toString().trim()))||etCode.getText().toString().trim().length()!=6){
			btnNextStep.setBackgroundResource(R.drawable.round_corner_bg_gray);				
			btnNextStep.setEnabled(false);
		}else{
			btnNextStep.setBackgroundResource(R.drawable.red_round_corner_bg);				
			btnNextStep.setEnabled(true);
		}
	}
	

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	public void getCode(View v){
		getData_sendMsg(LoginUtil.getUserName(UpdatePwdActivity.this), etPhone.getText().toString());
	}
	private void getData_sendMsg(String uname,String phone) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("phone", phone);
		map.put("userName", uname);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SendMessagePasswrod",
				"data", map, what_sendMsg);
	}
	public void nextStep(View v){
		if(TextUtils.isEmpty(etPhone.getText().toString().trim())){
			toast.showToast(R.string.u_f_p_alerm_infonull);
			
		}else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
			toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
			
		}else{
			checkCode(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
		}
	}
	/**
	 * The same parameters as the code request plus the code itself, sent under the "userInfo" key
	 * rather than "data".
	 */
	private void checkCode(String phone,String code){
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("code", code);
		map.put("userName", LoginUtil.getUserName(UpdatePwdActivity.this));
		
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SubmitPassWrod",
				"userInfo", map, what_checkCode);
	}	
	/**
	 * Validation stops at the first failure: both fields present, equal after trimming, at least
	 * six characters, then the StringUtil.isPwdNo format test.
	 */
	public void sureSubmit(View v){
		if(TextUtils.isEmpty(etPwd.getText().toString().trim())||TextUtils.isEmpty(etRepwd.getText().toString().trim())){
			toast.showToast(R.string.u_p_u_alerm_pwd);
			
		}else if(!etPwd.getText().toString().trim().equals(etRepwd.getText().toString().trim())){
			toast.showToast(R.string.u_p_u_alerm_renpwd);
		}else if(etPwd.length() < 6 || etPwd.length() < 6){
			toast.showToast("密码"+ getString(R.string.user_reg_numbershort));
		}else{
			// When StringUtil.isPwdNo rejects the trimmed password, the registration format
			// message is shown and nothing is sent.
			if(!TextUtils.isEmpty(etPwd.getText().toString().trim()) && !StringUtil.isPwdNo(etPwd.getText().toString().trim())) {
				toast.showToast(getResources().getString(R.string.regiter_marth_pwd));
			} else {
				// Phone and password go out as typed, untrimmed.
				setNewPwd(etPhone.getText().toString(), etPwd.getText().toString());
			}
		}
	}
	/**
	 * Only phone and new password are posted here; the checked code is not sent again.
	 */
	private void setNewPwd(String phone,String pwd) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("passWrod", pwd);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/UpdatepasswordByphotoanduserName",
				"data", map, what_submit);
	}

	private class FulshTime extends TimerTask{
		@Override
		public void run() {
			handler.sendEmptyMessage(what_flushTime);
		}
	}
	/**
	 * Tick handling on the activity's thread: from 60, the first tick shows "(59s)", and at 0 the
	 * button text is restored, the button re-enabled and the timer dropped.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (timer == null) return;// 计时已停，停之前发出的消息晚到也不再计数
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {							
				btnGetCode.setText(R.string.forgetpwd_btn_getcode);
				btnGetCode.setEnabled(true);	
				timer.cancel();
				timer=null;
			}else{
				btnGetCode.setText("("+yanzhenmakeyongmiao+"s)后重试");
			}
		};
	};
	/**
	 * Transport errors show the network message, codes other than "0" show the server's message,
	 * and "0" replies are routed by reqCode.
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int result_state, Object reqCode,
				SingletEntity result) {
			loadingToast.dismiss();
			if (result_state == ACTION_SUCCESS) {
				
				Integer what = (Integer) reqCode;
				String code=result.getCode();
				String msg=result.getMsg();
				if("0".equals(code)){
					if(what.intValue()==what_sendMsg){
						if(code.equals("0")){
							if("ok".equals(msg)){
								toast.showToast(getString(R.string.forgetpwd_tv_code_msg));
							}
							if(timer==null){
								timer=new Timer();
							}
							// Ticks start after one second and repeat each second.
							timer.schedule(new FulshTime(), 1000,1000);
							yanzhenmakeyongmiao = 60;
							btnGetCode.setText("("+yanzhenmakeyongmiao+"s)后重试");
							btnGetCode.setEnabled(false);
						}else{
							toast.showToast(msg);
						}
					}else if(what.intValue()==what_checkCode) {
						// A checked code reveals step two, whose submit button calls sureSubmit.
						llStep1.setVisibility(View.GONE);
						llStep2.setVisibility(View.VISIBLE);
					}else if(what.intValue()==what_submit) {
						toast.showToast(msg);
						finish();
					}
					
					
				}else{
					toast.showToast(msg);
				}
				
				
			} else if (result_state == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}

		}
	};

}
