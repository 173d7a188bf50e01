/*
 * Builds a white rounded-corner dialog entirely in code: a centred message above buttonCount
 * stacked buttons, each preceded by a one-pixel divider. Each button calls
 * DialogCallBack.bttonclick(index, what) with its 1-based position and the what value given to the
 * constructor, so one callback can serve several dialogs. All views exist once the constructor
 * returns, so setMessagetext and setButtonText can be called before show(). onCreate then sets the
 * window width.
 */
package so.shanku.lidemall.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.UnitTransformUtil;

/**
 * 白色圆角对话框：上面一行提示文字，下面竖排 buttonCount 个按钮。点第 n 个按钮（从 1 数）时回调
 * DialogCallBack.bttonclick(n, what)。控件在代码里建。
 */
public class WihteRoundCornersDialog extends Dialog {

	/**
	 * 按钮回调；index 从 1 开始，what 是构造时传入的值
	 */
	public interface DialogCallBack {
		void bttonclick(int index);

		void bttonclick(int index, int what);
	}

	private Context context;
	private int buttonCount;
	private DialogCallBack callBack;
	private int what;
	private TextView tvMessage;
	private TextView[] buttons;

	public WihteRoundCornersDialog(Context context, int theme, int buttonCount,
			DialogCallBack callBack, int what) {
		super(context, theme);
		this.context = context;
		this.buttonCount = buttonCount;
		this.callBack = callBack;
		this.what = what;
		buildViews();
	}

	private void buildViews() {
		int dp10 = UnitTransformUtil.dip2px(context, 10);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp10);
		root.setBackground(bg);

		tvMessage = new TextView(context);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setTextSize(16);
		tvMessage.setTextColor(context.getResources().getColor(R.color.color_313131));
		tvMessage.setPadding(dp10 * 2, dp10 * 2, dp10 * 2, dp10 * 2);
		root.addView(tvMessage, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// buttonCount fixes the array length. Zero gives a dialog with only the message, and a
		// negative count throws NegativeArraySizeException here.
		buttons = new TextView[buttonCount];
		for (int i = 0; i < buttonCount; i++) {
			View line = new View(context);
			line.setBackgroundColor(0xFFE5E5E5);
			root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

			// Copied into a final local so each anonymous listener captures its own 1-based
			// position. With buttonCount 2 the buttons report 1 and 2.
			final int index = i + 1;
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(16);
			button.setTextColor(context.getResources().getColor(R.color.AppMainColor));
			// Vertical padding is one and a half times dp10. If dp10 is 30 pixels, that is 45
			// pixels above and below the text.
			button.setPadding(dp10, dp10 + dp10 / 2, dp10, dp10 + dp10 / 2);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null callback the buttons do nothing. The listener never dismisses
					// the dialog, so closing it is left to the callback.
					if (callBack != null) {
						callBack.bttonclick(index, what);
					}
				}
			});
			buttons[i] = button;
			root.addView(button, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(root);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getWindow() != null) {
			// 对话框宽为屏幕的 4/5
			getWindow().setLayout(ScreenUtil.getScreenWidth(context) * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * 提示文字
	 */
	public void setMessagetext(String message) {
		tvMessage.setText(message);
	}

	/**
	 * 按钮文字，按顺序给前几个按钮
	 */
	public void setButtonText(String... texts) {
		// Texts beyond the button count are ignored, and buttons given no text stay blank.
		for (int i = 0; i < texts.length && i < buttons.length; i++) {
			buttons[i].setText(texts[i]);
		}
	}
}
