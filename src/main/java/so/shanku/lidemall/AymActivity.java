/*
 * Base activity that fills a shared title bar: the title text, a back button that finishes the
 * screen, and optionally a right-hand text button or image. All the overloads go through
 * initActivityTitle(String, boolean). They look the views up with findViewById, so they must run
 * after setContentView. A missing title, back or image view is skipped.
 */
package so.shanku.lidemall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 带标题栏的Activity：标题、返回键、右侧按钮
 */
public class AymActivity extends MyActivity {

	/** 标题栏右侧的文字按钮 */
	protected TextView bt_fun;

	protected void initActivityTitle(String title, boolean isShowBack) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(title);
		}
		View back = findViewById(R.id.btn_back);
		if (back != null) {
			// INVISIBLE keeps the button's space, so the title stays in the same place whether or
			// not back is shown.
			back.setVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	protected void initActivityTitle(int titleId, boolean isShowBack) {
		initActivityTitle(getString(titleId), isShowBack);
	}

	protected void initActivityTitle(int titleId) {
		initActivityTitle(titleId, false);
	}

	protected void initActivityTitle(String title, boolean isShowBack, int funTextId,
			View.OnClickListener funClick, boolean isShowFun) {
		initActivityTitle(title, isShowBack);
		// The layout must contain R.id.bt_fun, because it is used here without a null check. GONE
		// removes the button from the layout when it is hidden.
		bt_fun = (TextView) findViewById(R.id.bt_fun);
		bt_fun.setText(funTextId);
		bt_fun.setOnClickListener(funClick);
		bt_fun.setVisibility(isShowFun ? View.VISIBLE : View.GONE);
	}

	protected void initActivityTitle(int titleId, boolean isShowBack, int rightImgId,
			View.OnClickListener rightClick) {
		initActivityTitle(titleId, isShowBack);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		if (iv_right != null) {
			iv_right.setImageResource(rightImgId);
			iv_right.setVisibility(View.VISIBLE);
			iv_right.setOnClickListener(rightClick);
		}
	}
}
