/*
 * Shows a bottom popup for entering a six-digit payment password on an on-screen keypad and
 * reports the result through isOverLisenter. showPayDialog inflates the layout and finds the six
 * digit views and the keypad grid, then setData builds the twelve key labels and puts a watcher on
 * the last digit view. Filling that sixth view joins all six digits into strPassword and passes
 * them to the listener. Dismissing the popup passes null and fades the window back. The
 * constructor casts its Context to Activity, so callers must pass an Activity.
 */
package so.shanku.lidemall.util;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.PasswordAdapter;
import so.shanku.lidemall.view.GridViewNoScroll;

public class MyPayTools {

	private TextView step2Num1,step2Num2,step2Num3,step2Num4,step2Num5,step2Num6;
	private TextView payway_tv_money;
	private ImageView payway_iv_close;
	private TextView[] tvList;
	private GridViewNoScroll gvns;
	private PopupWindow mPopupWindow;
	private BaseAdapter adapter;
	private Activity context;
	private ArrayList<Map<String,String>> valueList;
	/**
	 * Index of the last filled digit view: -1 when none is filled, 5 when all six are.
	 */
	private int currentIndex=-1;
	private String code;
	private String strPassword;

	private String payMoney="";

	public MyPayTools(Context context){
		this.context=(Activity)context;
	}

	private void setData(){
		// Must run after showPayDialog has found the six views, or the array will hold nulls.
		tvList=new TextView[6];
		tvList[0]=step2Num1;
		tvList[1]=step2Num2;
		tvList[2]=step2Num3;
		tvList[3]=step2Num4;
		tvList[4]=step2Num5;
		tvList[5]=step2Num6;
		currentIndex=-1;//新的格子都是空的
		valueList=new ArrayList<Map<String,String>>();
		// Position 0-8 holds 1-9, position 9 is blank, position 10 is 0 and position 11 is X; the
		// click handler relies on these positions.
		for (int i = 1; i < 13; i++) {
			Map<String,String> map=new HashMap<String, String>();
			if(i<10){
				map.put("name", String.valueOf(i));
			}else if(i==10){
				map.put("name", "");
			}else if(i==11){
				map.put("name", String.valueOf(0));
			}else if(i==12){
				map.put("name","X");
			}
			valueList.add(map);
		}
		adapter=new PasswordAdapter(context, valueList, R.layout.item_gride);
		gvns.setAdapter(adapter);
		// Attached last because it reads tvList[5], which is filled just above.
		setOnFinishInput();

	}

	public void setOnFinishInput(){
		tvList[5].addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Fires only when the sixth view gets its one character, meaning all six digits
				// are in; clearing it on delete leaves length 0 and reports nothing.
				if(s.toString().length() == 1){
					strPassword = "";
					for (int i = 0; i< 6; i++) {
						strPassword += tvList[i].getText().toString().trim();
					}
					if(listener!=null){
						listener.getpwdWord(strPassword);
					}
				}
			}
		});
	}

	public String getStrPassword() {
		return strPassword;
	}
	private isOverLisenter listener;

	public void setListener(isOverLisenter listener) {
		this.listener = listener;
	}



	/**
	 * 设置传入的钱
	 * @param payMoney
	 */
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	/**
	 * 获取传入的数据
	 */
	public String getMoneyInfo(){
		return payMoney;
	}

	/**
	 * 弹出支付
	 */
	public void showPayDialog(View v) {
		View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.cashpay_ppw_style, null);
		payway_tv_money=(TextView) popupWindow_view.findViewById(R.id.payway_tv_money);
		payway_tv_money.setText(StringUtil.StringTodouble2(getMoneyInfo()));
		payway_iv_close=(ImageView) popupWindow_view.findViewById(R.id.payway_iv_close);
		step2Num1 = (TextView) popupWindow_view.findViewById(R.id.setpaypwd_step2_tv_pass1);
		step2Num2= (TextView) popupWindow_view.findViewById(R.id.setpaypwd_step2_tv_pass2);
		step2Num3= (TextView) popupWindow_view.findViewById(R.id.setpaypwd_step2_tv_pass3);
		step2Num4= (TextView) popupWindow_view.findViewById(R.id.setpaypwd_step2_tv_pass4);
		step2Num5= (TextView) popupWindow_view.findViewById(R.id.setpaypwd_step2_tv_pass5);
		step2Num6= (TextView) popupWindow_view.findViewById(R.id.setpaypwd_step2_tv_pass6);
		gvns=(GridViewNoScroll)popupWindow_view.findViewById(R.id.setpaypwd_step2_gvns_step);
		gvns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The digit keys are positions 0-8 and 10, and the blank key at position 9 is
				// ignored.
				if(position < 11 && position != 9){
					// Advances first, then writes: from -1 the first digit goes to view 0, and at
					// 5 every view is full, so further digits are dropped.
					if(currentIndex>= -1 && currentIndex< 5){
						currentIndex++;
						tvList[currentIndex].setText(valueList.get(position).get("name"));
					}
				}else if(position == 11){
					// Needs currentIndex >= 0. It clears the current view, then steps back; at
					// index 2, view 2 is cleared and the index becomes 1.
					if(currentIndex-1>= -1){
						tvList[currentIndex--].setText("");
					}
				}
			}
		});

		payway_iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
					setWindowAlpa(false);
				}
			}
		});
		setData();
		// setData has already run, so the grid has its adapter before the popup shows.
		mPopupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// A background drawable is set because, on older Android versions, PopupWindow needs one
		// for outside touches and the back key to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		if(mPopupWindow!= null && !mPopupWindow.isShowing()){
			mPopupWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);
		}
		setWindowAlpa(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(listener!=null){
					// Null tells the listener the popup closed without a password; this also runs
					// when the close button dismisses the popup.
					listener.getpwdWord(null);
				}
				setWindowAlpa(false);
			}
		});
	}

	public interface isOverLisenter{
		void getpwdWord(String pwd);
	}


	/**
	 * Animates the activity window's alpha over 400 ms, from 1.0 to 0.5 when opening and back to
	 * 1.0 when closing; below Honeycomb, where ValueAnimator is absent, it does nothing.
	 */
	public void setWindowAlpa(boolean isopen){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
			final Window window=context.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			ValueAnimator va = null;
			if(isopen){
				va = ValueAnimator.ofFloat(1.0f,0.5f);
			}else{
				va=ValueAnimator.ofFloat(0.5f,1.0f);
			}
			va.setDuration(400);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The animated value is read back through its string form and parsed to a
					// float before being set as the window alpha.
					float value = Float.parseFloat(animation.getAnimatedValue().toString());
					lp.alpha = value;
					window.setAttributes(lp);
				}
			});
			va.start();
		}
	}
}
