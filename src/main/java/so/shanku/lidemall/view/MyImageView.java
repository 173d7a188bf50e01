package so.shanku.lidemall.view;

import android.content.Context;
import android.util.AttributeSet;

import aym.view.asyimgview.AsyImgView;

/**
 * 头像图片：按地址异步加载（setImgUrl）。
 */
public class MyImageView extends AsyImgView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
