/*
 * Shows short, centred toasts with a custom layout, from either a message string or a string
 * resource id. A single static Toast is shared by all callers: each call cancels the previous one
 * and builds a new one, so rapid calls replace each other rather than queue. The instance methods
 * pass their stored Context to the static ones.
 */
package so.shanku.lidemall.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import so.shanku.lidemall.R;

/**
 * 自定义Toast
 * @Title: MyToast.java
 */
public class MyToast {

	private static Toast mToast = null;

	private Context context;

	public MyToast(Context context) {
		this.context = context;
	}

	public void showToast(String msg) {
		show(context, msg);
	}

	public void showToast(int strId) {
		show(context, strId);
	}
	/***
	 * @Description: 显示toast信息
	 */
	public static void show(Context context,String msg){

		View view = LayoutInflater.from(context).inflate(R.layout.toast_public_item, null);
		TextView textView=(TextView)view.findViewById(R.id.toast_tv_content);
		textView.setText(msg);
		if (mToast == null) {
			// setView replaces the default view, so the shown text comes from the inflated
			// TextView set above.
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			mToast.setView(view);
		}
		else {
			// Cancelling first hides any toast still on screen, so the new one appears at once.
			mToast.cancel();
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			mToast.setView(view);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/**
	 *@Description:显示toast信息
	 */
	public static void show(Context context,int strId){

		View view = LayoutInflater.from(context).inflate(R.layout.toast_public_item, null);
		TextView textView=(TextView)view.findViewById(R.id.toast_tv_content);
		textView.setText(strId);
		if (mToast == null) {
			// Mirrors the String overload; the resource id is resolved by setText and by makeText.
			mToast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
			mToast.setView(view);
		}
		else {
				mToast.cancel();
			mToast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
			mToast.setView(view);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
}
