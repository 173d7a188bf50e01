package so.shanku.lidemall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告画廊：一次滑动只翻一张；只有一张图（setImageNum 小于 2）时不能滑动。自动翻页由调用方的定时器
 * 用 setSelection 完成。
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	/** 广告图的张数 */
	private int imageNum;

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (imageNum == 1) {
			return true;
		}
		// 向左滑看下一张，向右滑看上一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (imageNum == 1) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
