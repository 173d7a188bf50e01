/*
 * Shows a dropdown for a store page with two rows. The first row switches the app's main tab host
 * to its first tab and broadcasts a shopping-cart intent. The second opens the store detail screen
 * for the store id given at construction. The constructor sets focus and touch behaviour, inflates
 * the layout and wires both rows to one shared click listener. show() then measures the anchor
 * view and places the window near the right screen edge, just below the anchor.
 */
package so.shanku.lidemall.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.activity.ShopInfoDetailActivity;

/**
 * @Description 标题popupwindow 店铺信息头
 */
public class TitlePopup extends PopupWindow {
	
	private Context mContext;
     //头部
	private LinearLayout ll_index,ll_detail;
	//屏幕宽度
	private int mScreenWidth;

	/**
	 * 边距
	 */
	protected final int LIST_PADDING = 10;
	
	/**
	 * 获取控件位置
	 */
	private Rect mRect = new Rect();
	
	/**
	 * 坐标
	 */
	private final int[] mLocation = new int[2];

	/**
	 * 控件重心
	 */
	private int popupGravity = Gravity.NO_GRAVITY;

	private String storeid; 


	public TitlePopup(Context context) {
		// Passes a null store id, so the detail row started from a popup built this way puts a
		// null "msg1" extra on its intent.
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,null);
	}


	/**
	 * 构造函数
	 */
	public TitlePopup(Context context, int width, int height,String storeId){
		this.mContext = context;
		// Captured once and read later by the click listener, so it must be known when the popup
		// is built.
		this.storeid = storeId;
		// 设置可以获得焦点
		this.setFocusable(true);
		// 设置弹窗内可点击
		this.setTouchable(true);
		// 设置弹窗外可点击
		this.setOutsideTouchable(true);
		// 获取屏幕宽度
    	mScreenWidth = UnitTransformUtil.getScreenWidth(mContext);
		// 设置弹窗的宽度和高度
		this.setWidth(width);
		this.setHeight(height);
		// 设置弹窗的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 获取布局文件
		View view = LayoutInflater.from(mContext).inflate(R.layout.productinfoshopinfo_title_popup, null);
		// 设置布局文件
		this.setContentView(view);
		
		ll_index=(LinearLayout)view.findViewById(R.id.shopinfo_ll_index);
		ll_detail=(LinearLayout)view.findViewById(R.id.shopinfo_ll_shopinfodetail);
		// Both rows share one listener that tells them apart by view id, so a new row needs a
		// matching case there.
		ll_index.setOnClickListener(cilckdetail);
		ll_detail.setOnClickListener(cilckdetail);
	}


	/**
	 * 监听方法
	 */
	private View.OnClickListener cilckdetail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shopinfo_ll_index:
				((MyApplication)mContext.getApplicationContext()).getMain().getTabHost().setCurrentTab(0);
				// An implicit intent that carries only an action string; it reaches only receivers
				// registered for exactly that action.
				Intent intent=new Intent("GoShoppingCartBroadcastReceiver");
				mContext.sendBroadcast(intent);
				TitlePopup.this.dismiss();
			    break;
			case R.id.shopinfo_ll_shopinfodetail:
				Intent intent2 = new Intent(mContext,ShopInfoDetailActivity.class);
				// The detail screen receives the store id under the key "msg1".
				intent2.putExtra("msg1", storeid);
				mContext.startActivity(intent2);
				TitlePopup.this.dismiss();
			    break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示PopupWindow位置
	 */
	public void show(View view)
	{
		// Fills mLocation with the anchor's absolute screen x and y.
		view.getLocationOnScreen(mLocation);//控件在屏幕上显示的位置
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),mLocation[1] + view.getHeight());//控件所占的区域
		// With NO_GRAVITY the x and y are offsets from the screen's top-left, and only
		// mRect.bottom is used. With WRAP_CONTENT, getWidth() returns -2, so on a 1080-wide screen
		// x = 1080 - 10 - (-1) = 1071.
		this.showAtLocation(view, popupGravity, mScreenWidth - LIST_PADDING - this.getWidth()/2, mRect.bottom);
	}
}
