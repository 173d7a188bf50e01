package so.shanku.lidemall.util;

import android.content.Context;

/**
 * 单位换算：dp与px互转，屏幕宽度，图片按宽度算高度
 */
public class UnitTransformUtil {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 商品图片的高度：正方形，与宽度相同
	 */
	public int getHeight(int width) {
		return width;
	}

	/**
	 * 广告图片的高度：宽高比 2:1
	 */
	public int getHeight1(int width) {
		return width / 2;
	}
}
