/*
 * Collects an account name and password and keeps the login button disabled until both trimmed
 * fields are non-empty, then posts them to the server's CheckLogin endpoint. The activity is the
 * TextWatcher for both fields, so any edit re-checks the clear icons and the button state. On a
 * reply with code "0" and at least one record, the first record's fields are written into
 * LoginUtil, RESULT_OK is set and the screen finishes. The msg1 extra, kept in flag, decides what
 * back does: "ReturnHomeIndex" opens MainActivity on its first tab, and no flag simply closes.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class UserLoginActivity extends MyActivity implements TextWatcher
{
	/**
	 * what_flushUserCart is not passed to any request here; TAG_LOGIN is the tag that routes the
	 * CheckLogin reply.
	 */
	public static final int what_flushUserCart = 8;
	public static final int TAG_LOGIN = 1;	//用户登录
	@ViewInject(click = "login", id = R.id.u_l_ib_login)
	private TextView bt_login;
	@ViewInject(click = "reg", id = R.id.u_l_ib_reg)
	private TextView bt_reg;
	@ViewInject(id = R.id.u_l_et_uname)
	private EditText et_uname;//用户名编辑框
	@ViewInject(id = R.id.u_l_et_upwd)
	private EditText et_upwd;//密码编辑框
	@ViewInject(id = R.id.u_l_tv_login_forgetpwd, click = "forgetpwd")
	private TextView tv_login_forgetpwd;//忘记密码

	@ViewInject(id = R.id.iv_cleartext_uname,click = "clearText")
	private ImageView ivClearUname;//清除用户名输入框的输入内容
	@ViewInject(id = R.id.iv_cleartext_pwd,click = "clearText")
	private ImageView ivClearPwd;//清除密码框的输入内容
	@ViewInject(id = R.id.login_iv_back,click = "LoginBack")
	private ImageView btn_back;//返回按钮

	@ViewInject(id = R.id.iv_eye,click = "setPwdVisible")
	private ImageView iv_eye;//设置密码可见或隐藏
	/**
	 * When true, the next tap reveals the password. It starts as true, so the first tap shows the
	 * text.
	 */
	private boolean pwdVisible = true;
	private String flag = "";//判断是从那个页面跳过来预留数据

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login2);
		et_uname.addTextChangedListener(this);
		et_upwd.addTextChangedListener(this);
		// Starts disabled because both fields are empty; onTextChanged enables it later.
		bt_login.setEnabled(false);

		// May be null when no extra is sent, which TextUtils.isEmpty treats as empty in the back
		// handlers.
		flag = getIntent().getStringExtra("msg1");
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		// Fired by either field, so both fields are re-checked on every change, not only the one
		// being edited.
		if(!TextUtils.isEmpty(et_uname.getText().toString().trim()))
		{
			ivClearUname.setVisibility(View.VISIBLE);
		}
		else
		{
			ivClearUname.setVisibility(View.INVISIBLE);
		}

		if(!TextUtils.isEmpty(et_upwd.getText().toString().trim()))
		{
			ivClearPwd.setVisibility(View.VISIBLE);
		}
		else
		{
			ivClearPwd.setVisibility(View.INVISIBLE);
		}

		// Trimmed checks mean input made only of spaces keeps the button gray and disabled.
		if(!TextUtils.isEmpty(et_uname.getText().toString().trim()) && !TextUtils.isEmpty(et_upwd.getText().toString().trim()))
		{
			bt_login.setEnabled(true);
			bt_login.setBackgroundResource(R.drawable.red_round_corner_bg);
		}
		else
		{
			bt_login.setEnabled(false);
			bt_login.setBackgroundResource(R.drawable.round_corner_bg_gray);
		}
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
	}

	//清除文本框输入内容
	public void clearText(View v)
	{
		// Shared handler for both clear icons, which is told apart by the view that was clicked.
		if(v.equals(ivClearUname))
		{
			et_uname.setText("");
		}else if(v.equals(ivClearPwd))
		{
			et_upwd.setText("");
		}
	}

	// 注册点击
	public void reg(View v)
	{
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		// The login screen closes when registration starts.
		finish();
	}

	public void setPwdVisible(View view)
	{
		if(pwdVisible)
		{
			pwdVisible = false;
			// Switches the field to visible-password input so the characters show.
			et_upwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		else
		{
			pwdVisible = true;
			// Restores masked text input.
			et_upwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
	}

	// 登录
	public void login(View v)
	{
		// The untrimmed text is sent; the toast covers calls where either field is empty.
		if (!TextUtils.isEmpty(et_uname.getText().toString()) && !TextUtils.isEmpty(et_upwd.getText().toString()))
		{
			getData_userLogin(et_uname.getText().toString(), et_upwd.getText().toString());
		}
		else
		{
			toast.showToast(R.string.user_login_infoisnull2);
		}
	}

	public void forgetpwd(View v)
	{
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		startActivity(intent);
	}

	private void getData_userLogin(String uname, String upwd)
	{
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserAccount", uname);
		map.put("Password", upwd);

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/CheckLogin", "userInfo", map, TAG_LOGIN);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult()
	{
		@Override
		public void resultReturn(int flag, Object what, SingletEntity entity)
		{
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS)
			{
				Integer tag = (Integer) what;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any code other than "0" shows the server message and stays on the screen.
				if ("0".equals(code))
				{
					if (tag == TAG_LOGIN)
					{
						if(code.equals("0"))
						{
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
							// Code "0" with an empty list does nothing: there is no toast and the
							// screen stays open.
							if(list_jsonMap.size()>0)
							{
								JsonMap<String, Object> info = list_jsonMap.get(0);
								MyLog.logMessage("登录返回的数据是",""+info);
								// Each field is copied from the first record into LoginUtil's
								// stored values; Phone is saved both as the login phone and as the
								// user phone.
								LoginUtil.setUserId(UserLoginActivity.this, info.getStringNoNull("userId"));
								LoginUtil.setLoginPhone(UserLoginActivity.this, info.getStringNoNull("Phone"));
								LoginUtil.setUserName(UserLoginActivity.this, info.getStringNoNull("UserName"));
								LoginUtil.setNickName(UserLoginActivity.this, info.getStringNoNull("realName"));
								LoginUtil.setUserPhoto(UserLoginActivity.this, info.getStringNoNull("Photo"));
								LoginUtil.setUserBirthday(UserLoginActivity.this, info.getStringNoNull("StrBirthday"));
								LoginUtil.setUserPhone(UserLoginActivity.this,info.getStringNoNull("Phone"));
								LoginUtil.setIsPaymentPasss(UserLoginActivity.this,info.getBoolean("IsPaymentpassword"));

								toast.showToast(R.string.user_login_tv_loginok);
								// The result is set before finishing so the caller's
								// onActivityResult receives RESULT_OK.
								setResult(RESULT_OK);
								finish();
								// This runs after finish(), which only schedules the close, so the
								// check still executes.
								if(!LoginUtil.isLogin(UserLoginActivity.this))
								{
									getMyApplication().setShoppingCarNumunlogin(getMyApplication().getShoppingCatrProCount());
								}
							}
						}
						else{
							toast.showToast(msg);
						}
					}
				}
				else
				{
					toast.showToast(msg);
				}
			}
			else if (flag == ACTION_ERR)
			{
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	public void LoginBack(View v)
	{
		// With flag "ReturnHomeIndex", MainActivity is started and its tab host is switched to tab
		// 0 before closing. Any other non-empty flag leaves the screen open.
		if(!TextUtils.isEmpty(flag))
		{
			if(flag.equals("ReturnHomeIndex"))
			{
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
				getMyApplication().getMain().getTabHost().setCurrentTab(0);
				finish();
			}
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Same branching as LoginBack, so the system back key and the on-screen back button behave
		// alike.
		if(!TextUtils.isEmpty(flag))
		{
			if(flag.equals("ReturnHomeIndex"))
			{
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
				getMyApplication().getMain().getTabHost().setCurrentTab(0);
				finish();
			}
		}
		else
		{
			finish();
		}
	}
}
