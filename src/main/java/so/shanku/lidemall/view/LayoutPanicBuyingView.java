package so.shanku.lidemall.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.UnitTransformUtil;

/**
 * 限时抢购的倒计时：把剩下的秒数显示成 时:分:秒，各两位。控件在代码里建。
 */
public class LayoutPanicBuyingView extends LinearLayout {

	private TextView tvHour;
	private TextView tvMinute;
	private TextView tvSecond;

	public LayoutPanicBuyingView(Context context) {
		super(context);
		init(context);
	}

	public LayoutPanicBuyingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		tvHour = addNumber(context);
		addColon(context);
		tvMinute = addNumber(context);
		addColon(context);
		tvSecond = addNumber(context);
		setTime(0);
	}

	private TextView addNumber(Context context) {
		TextView tv = new TextView(context);
		tv.setTextSize(12);
		tv.setTextColor(Color.WHITE);
		int padding = UnitTransformUtil.dip2px(context, 3);
		tv.setPadding(padding, 0, padding, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(context.getResources().getColor(R.color.color_313131));
		bg.setCornerRadius(padding);
		tv.setBackground(bg);
		addView(tv);
		return tv;
	}

	private void addColon(Context context) {
		TextView tv = new TextView(context);
		tv.setText(":");
		tv.setTextSize(12);
		tv.setTextColor(context.getResources().getColor(R.color.color_313131));
		int padding = UnitTransformUtil.dip2px(context, 2);
		tv.setPadding(padding, 0, padding, 0);
		addView(tv);
	}

	/**
	 * 剩下的秒数；小于 0 按 0 显示
	 */
	public void setTime(long time) {
		if (time < 0) {
			time = 0;
		}
		tvHour.setText(twoDigits(time / 3600));
		tvMinute.setText(twoDigits(time % 3600 / 60));
		tvSecond.setText(twoDigits(time % 60));
	}

	private String twoDigits(long value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
