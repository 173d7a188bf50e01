/*
 * Shows and edits the logged-in user's profile. onCreate posts a lookup by user name, and the
 * shared callBackResult fills the form from the first record returned. SelectSex keeps the gender
 * icons and the sex field in step. The birthday comes from a three-wheel popup whose confirm
 * button writes myBirth only when the picked date is not after today. GoSubmit checks the optional
 * email and ID card fields, then posts the form; a successful update shows the server message and
 * closes the screen, and both requests return through the same callback, told apart by their
 * integer tag.
 */
package so.shanku.lidemall.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.IDCardValidate;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.wheelview.WheelView;
import so.shanku.lidemall.view.wheelview.adapter.NumericWheelAdapter;
import so.shanku.lidemall.view.wheelview.listener.OnWheelScrollListener;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyUserInfoActivity extends AymActivity {

	@ViewInject(id = R.id.userinfo_et_name)
	private EditText userinfo_et_name;

	@ViewInject(id = R.id.myuserinfo_tv_account_value)
	private TextView tvAccount;

	@ViewInject(id = R.id.myuserinfo_tv_phone_value)
	private TextView tvPhone;

	@ViewInject(click = "ReBinding", id = R.id.myuserinfo_btn_rebinding)
	private TextView btnReBinding;
	
	@ViewInject(click = "SelectSex", id = R.id.myuserinfo_ll_sex_male)
	private LinearLayout llSexMale;
	
	@ViewInject(click = "SelectSex", id = R.id.myuserinfo_ll_sex_female)
	private LinearLayout llSexFeMale;

	@ViewInject(click = "SelectSex", id = R.id.myuserinfo_ll_sex_private)
	private LinearLayout llSexPrivate;

	@ViewInject(id = R.id.myuserinfo_iv_sex_male)
	private ImageView ivSexMale;
	
	@ViewInject(id = R.id.myuserinfo_iv_sex_female)
	private ImageView ivSexFeMale;

	@ViewInject(id = R.id.myuserinfo_iv_sex_private)
	private ImageView ivSexPrivate;
	
	@ViewInject(id = R.id.myuserinfo_tv_invitenumber_value)
	private TextView myuserinfo_tv_invitenumber_value;// 邀请码

	/**
	 * A loaded profile with no sex value gets 2, and the private choice in SelectSex also writes
	 * 2, so -1 stays only if the server sends it or no profile has loaded; the number is sent as a
	 * string on submit.
	 */
	private int sex = -1;// -1或2为保密，0为女，1为男，默认为-1

	@ViewInject(click = "GoSelectBirth", id = R.id.myuserinfo_tv_birth_value)
	private TextView tvBirth;

	@ViewInject(id = R.id.myuserinfo_et_name)
	private EditText etName;

	@ViewInject(id = R.id.myuserinfo_et_idcard)
	private EditText etIdCard;

	@ViewInject(id = R.id.myuserinfo_et_email)
	private EditText etEmail;

	@ViewInject(click = "GoSubmit", id = R.id.myuserinfo_et_btn_submit)
	private TextView btnSubmit;

	/**
	 * Passed to doPostMap as the tag and handed back to callBackResult, which uses it to tell
	 * which request finished.
	 */
	private final int what_getUserInfo = 1;
	private final int what_updateUserInfo = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myuserinfo);
		initActivityTitle(R.string.u_i_u_text_title, true);
		getData_userInfo();
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Dismisses the loading toast that both request methods show, before any branch, so it
			// closes on success, server failure and network error alike.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				// The tag is unboxed here and compared against the int constants below.
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any code other than "0" counts as failure and only the server message is shown.
				if (!"0".equals(code)) {
					toast.showToast(msg);
					return;
				}
				if (what == what_getUserInfo) { // 获取个人信息
					if (code.equals("0")) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						// An empty list leaves the form as laid out.
						if (list_jsonMap.size() > 0) {
							JsonMap<String, Object> info = list_jsonMap.get(0);
							flustUserInfo(info);
						}
					} else {
						toast.showToast(msg);
					}
				} else if (what == what_updateUserInfo) { // 修改个人信息
					toast.showToast(msg);
					finish();
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private void flustUserInfo(JsonMap<String, Object> info) {
		tvAccount.setText(info.getStringNoNull("userName"));
		if (!TextUtils.isEmpty(info.getStringNoNull("NickName"))) {
			userinfo_et_name.setText(info.getStringNoNull("NickName"));
		}
		// A missing sex value falls back to 2, which selects the private icon; values outside -1
		// to 2 leave all three icons unchanged.
		sex = info.getInt("sex", 2);
		switch (sex) {
		case -1:
			ivSexPrivate.setBackgroundResource(R.drawable.select_yes);
			ivSexFeMale.setBackgroundResource(R.drawable.select_no);
			ivSexMale.setBackgroundResource(R.drawable.select_no);
			break;
		case 0:
			ivSexFeMale.setBackgroundResource(R.drawable.select_yes);
			ivSexMale.setBackgroundResource(R.drawable.select_no);
			ivSexPrivate.setBackgroundResource(R.drawable.select_no);
			break;
		case 1:
			ivSexMale.setBackgroundResource(R.drawable.select_yes);
			ivSexFeMale.setBackgroundResource(R.drawable.select_no);
			ivSexPrivate.setBackgroundResource(R.drawable.select_no);
			break;
		case 2:
			ivSexPrivate.setBackgroundResource(R.drawable.select_yes);
			ivSexFeMale.setBackgroundResource(R.drawable.select_no);
			ivSexMale.setBackgroundResource(R.drawable.select_no);
			break;
		}
		// Keeps the part before the first space and turns slashes into dashes, e.g. "1990/5/3
		// 0:00:00" becomes "1990-5-3"; an empty birthday gives "" and leaves tvBirth and myBirth
		// untouched.
		String date2 = info.getStringNoNull("birthday").split(" ")[0]
				.replace("/", "-");
		tvPhone.setText(info.getStringNoNull("phone"));
		etName.setText(info.getStringNoNull("realName"));
		etEmail.setText(info.getStringNoNull("email"));
		if (!TextUtils.isEmpty(date2)) {
			tvBirth.setText(date2);
			myBirth = date2;
		}
		etIdCard.setText(info.getStringNoNull("identityCardNo"));
		myuserinfo_tv_invitenumber_value.setText(info.getStringNoNull("InviteNumber"));
	}

	/**
	 * Maps the tapped row to a code (male 1, female 0, private 2) and marks only that row's icon
	 * as selected.
	 */
	public void SelectSex(View v) {
		switch (v.getId()) {
		case R.id.myuserinfo_ll_sex_male:
			sex = 1;
			ivSexMale.setBackgroundResource(R.drawable.select_yes);
			ivSexFeMale.setBackgroundResource(R.drawable.select_no);
			ivSexPrivate.setBackgroundResource(R.drawable.select_no);
			break;
		case R.id.myuserinfo_ll_sex_female:
			sex = 0;
			ivSexFeMale.setBackgroundResource(R.drawable.select_yes);
			ivSexMale.setBackgroundResource(R.drawable.select_no);
			ivSexPrivate.setBackgroundResource(R.drawable.select_no);
			break;
		case R.id.myuserinfo_ll_sex_private:
			sex = 2;
			ivSexPrivate.setBackgroundResource(R.drawable.select_yes);
			ivSexFeMale.setBackgroundResource(R.drawable.select_no);
			ivSexMale.setBackgroundResource(R.drawable.select_no);
			break;
		}
	}

	public void ReBinding(View v) {
		Intent intent = new Intent(this, ChangePhoneActivity.class);
		startActivity(intent);
	}

	private PopupWindow mPopupWindow;

	private TextView tvCancalSelectBirth;
	private TextView tvSureSelectBirth;

	private String myBirth;

	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Year and month wheels hold indexes, so the offsets turn them back into values, e.g.
			// indexes 50 and 1 give February 2000, and the day wheel is rebuilt with 29 entries;
			// its current index is not reset.
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月
			initDay(n_year, n_month);
		}
	};

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private int mYear = 2016;
	/**
	 * Zero-based month; GoSelectBirth adds 1 before use.
	 */
	private int mMonth = 0;
	private int mDay = 1;

	private void initDay(int year, int month) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, getDay(year, month), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * Any year divisible by 4 gives February 29 days, e.g. 1996 gives 29 and 1997 gives 28; months
	 * 4, 6, 9, 11 and any other value fall to 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * Each call inflates a new popup and replaces the year, month and day wheel fields and
	 * mPopupWindow, which the scroll and button listeners then read. The wheels open at mYear,
	 * mMonth and mDay, which nothing in this class changes, not at the loaded birthday.
	 */
	public void GoSelectBirth(View v) {
		int norYear = Calendar.getInstance().get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay;
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.layout_select_birth, null);

		tvCancalSelectBirth = (TextView) popupWindow_view
				.findViewById(R.id.selectarea_ppw_tv_cancel);
		tvSureSelectBirth = (TextView) popupWindow_view
				.findViewById(R.id.selectarea_ppw_tv_sure);
		tvCancalSelectBirth.setOnClickListener(selectBirthBtnClickListener);
		tvSureSelectBirth.setOnClickListener(selectBirthBtnClickListener);

		year = (WheelView) popupWindow_view.findViewById(R.id.year);
		// The range runs from 1950 to the current year, so index i is year 1950 + i; every
		// conversion in this class uses the same 1950 offset.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
				this, 1950, norYear);
		yearAdapter.setLabel("年");
		year.setViewAdapter(yearAdapter);
		year.setCyclic(true);// 可循环滚动
		year.setShadowColor(0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF);
		year.addScrollingListener(scrollListener);

		month = (WheelView) popupWindow_view.findViewById(R.id.month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(
				this, 1, 12, "%02d");
		monthAdapter.setLabel("月");
		month.setViewAdapter(monthAdapter);
		month.setCyclic(true);
		month.setShadowColor(0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF);
		month.addScrollingListener(scrollListener);

		day = (WheelView) popupWindow_view.findViewById(R.id.day);
		// Sizes the day wheel for the starting month before any scroll, e.g. 31 entries for
		// January.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.setShadowColor(0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF);

		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);

		// Wheel indexes are the value minus the adapter's first value.
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);

		mPopupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// A background drawable is set together with focusable and outside-touchable, so a touch
		// outside the popup can close it, which runs the dismiss listener.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Brings the window back to full brightness however the popup was closed.
				setWindowAlpa(false);
			}
		});

		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
		setWindowAlpa(true);
	}

	@Override
	public void setWindowAlpa(boolean isopen) {
		// ValueAnimator needs API 11, so on older versions the window is neither dimmed nor
		// restored.
		if (Build.VERSION.SDK_INT >= 11) {
			final Window window = getWindow();
			final WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			ValueAnimator animator;
			if (isopen) {
				// Opening fades alpha from 1.0 to 0.5 over 400 ms; closing runs the reverse,
				// writing lp back to the window on every frame.
				animator = ValueAnimator.ofFloat(1.0f, 0.5f);
			} else {
				animator = ValueAnimator.ofFloat(0.5f, 1f);
			}
			animator.setDuration(400);

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float alpha = (Float) animation.getAnimatedValue();
					lp.alpha = alpha;
					window.setAttributes(lp);
				}

			});
			animator.start();
		}
	}

	/**
	 * 生日选择框左右按钮的监听事件
	 */
	private View.OnClickListener selectBirthBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel closes the popup and keeps the previous birthday.
			if (v.equals(tvCancalSelectBirth)) {
				mPopupWindow.dismiss();
			} else if (v.equals(tvSureSelectBirth)) {
				try {
					// Padding with "0" and parsing back leaves the number unchanged, e.g. month
					// index 2 becomes "03" and then 3.
					int ppwYear = Integer.parseInt(year.getCurrentItem() + 1950
							+ "");
					int ppwMonth = Integer
							.parseInt(((month.getCurrentItem() + 1) < 10 ? "0"
									+ (month.getCurrentItem() + 1)
									: (month.getCurrentItem() + 1)) + "");
					int ppwDay = Integer
							.parseInt(((day.getCurrentItem() + 1) < 10 ? "0"
									+ (day.getCurrentItem() + 1) : (day
									.getCurrentItem() + 1)) + "");

					// Builds yyyy-MM-dd from the same indexes, e.g. indexes 40, 0, 8 give
					// "1990-01-09".
					String date = (year.getCurrentItem() + 1950)
							+ "-"
							+ ((month.getCurrentItem() + 1) < 10 ? "0"
									+ (month.getCurrentItem() + 1)
									: (month.getCurrentItem() + 1))
							+ "-"
							+ ((day.getCurrentItem() + 1) < 10 ? "0"
									+ (day.getCurrentItem() + 1) : (day
									.getCurrentItem() + 1));

					Calendar myCalendar = Calendar.getInstance();
					// These locals shadow the wheel fields, so from here on year, month and day
					// are today's numbers.
					int year = myCalendar.get(Calendar.YEAR);
					int month = myCalendar.get(Calendar.MONTH) + 1;
					int day = myCalendar.get(Calendar.DATE);

					// Compares year, then month, then day; a future date shows the message and
					// keeps the popup open, while today itself is accepted.
					if (ppwYear > year) {
						toast.showToast(getResources().getString(
								R.string.myuserinfo_tv_selectNO));
					} else if (ppwYear == year) {
						if (ppwMonth > month) {
							toast.showToast(getResources().getString(
									R.string.myuserinfo_tv_selectNO));
						} else if (ppwMonth == month && ppwDay > day) {
							toast.showToast(getResources().getString(
									R.string.myuserinfo_tv_selectNO));
						} else {
							tvBirth.setText(date);
							myBirth = date;
							mPopupWindow.dismiss();
						}
					} else {
						tvBirth.setText(date);
						myBirth = date;
						mPopupWindow.dismiss();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * Empty email and ID card fields skip their checks; a failed check shows a message and sends
	 * nothing.
	 */
	public void GoSubmit(View v) {
		if (!TextUtils.isEmpty(etEmail.getText().toString())) {// 不为空的情况下判断
			if (!StringUtil.getEmail(etEmail.getText().toString())) {
				toast.showToast(R.string.emailformat);
				return;
			}
		}

		String str_idcardNo = etIdCard.getText().toString();
		if (!TextUtils.isEmpty(str_idcardNo)) { // 如果不为空判断有效性
			// The validator returns "right" for a valid number; an empty result gets the generic
			// invalid message, and any other text is shown as the message itself.
			if (!"right".equals(IDCardValidate
					.IDCardValidate(str_idcardNo))) {
				if ("".equals(IDCardValidate
						.IDCardValidate(str_idcardNo))) {
					toast.showToast(getString(R.string.user_reg_tv_idcardno_invalidation));
				} else {
					toast.showToast(IDCardValidate
							.IDCardValidate(str_idcardNo));
				}
				return;
			}
		}

		// The phone comes from the displayed label, companyName is sent empty and maritalstatus as
		// "1"; the nickname is read later in getData_userUpdateInfo.
		getData_userUpdateInfo(sex + "", myBirth,
				etEmail.getText().toString(), tvPhone.getText().toString(),
				etName.getText().toString(), "", "1", etIdCard
						.getText().toString());
	}

	private void getData_userInfo() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		// The user name saved at login is the only key the lookup sends.
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserInfoByuserName", "userInfo", map,
				what_getUserInfo);
	}

	/**
	 * The sex parameter shadows the field, so only the string passed in is sent.
	 */
	private void getData_userUpdateInfo(String sex, String birthday,
			String email, String phone, String realName, String companyName,
			String maritalstatus, String identityCardNo) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		map.put("sex", sex);
		map.put("birthday", birthday);
		map.put("email", email);
		map.put("phone", phone);
		map.put("realName", realName);
		map.put("companyName", companyName);
		map.put("maritalstatus", maritalstatus);
		map.put("identityCardNo", identityCardNo);
		// Only the nickname is trimmed; the other fields go as typed.
		map.put("NickName",userinfo_et_name.getText().toString().trim());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/UpdateUserInfo", "userInfo", map,
				what_updateUserInfo);
	}

}
