/*
 * Builds a full-width share popup whose four share entries all go to one caller-supplied click
 * listener, which tells them apart by view id. The window takes focus and closes on a touch
 * outside it.
 */
package so.shanku.lidemall.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import so.shanku.lidemall.R;

/**
 * 分享弹窗：微信好友、朋友圈、QQ、新浪微博四个入口，点击交给调用方的 itemsOnClick（按控件 id 区分）。
 * 点弹窗外面关闭。
 */
public class SharePopWindows extends PopupWindow {

	public SharePopWindows(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated with a null parent, so the root's XML layout params are dropped and the window
		// size comes only from setWidth and setHeight below.
		View view = LayoutInflater.from(context).inflate(R.layout.view_share_popwindow, null);
		view.findViewById(R.id.productinfo_ppw_share_ll_wechat).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.productinfo_ppw_share_ll_circle).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.productinfo_ppw_share_ll_myqq).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.productinfo_ppw_share_ll_sina).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.popwindow_anim_style);
		// 有背景时点弹窗外面和返回键才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}
}
