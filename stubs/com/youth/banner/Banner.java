/*
 * Stand-in for the outside banner library (com.youth.banner), written from this app's callers
 * (MyProductInfoActivity) only: a view that shows a list of images in a ViewPager, one page each,
 * loaded by the app's ImageLoader, with a row of dots at the bottom and optional automatic paging.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private final List<ImageView> pages = new ArrayList<ImageView>();
	private List<?> images = new ArrayList<Object>();
	private ImageLoader imageLoader;
	private boolean showIndicator = true;
	private boolean autoPlay = true;
	private int delayTime = 2000;

	/**
	 * Paging here goes on while the user touches the banner. Youth banner stops auto play on touch
	 * down and starts it again on release or cancel.
	 */
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				// Past the last page, auto paging jumps straight back to page 0, and swiping stops
				// at either end. Youth banner loops by keeping an extra page at each end. For
				// example, with 3 pages this goes 2 → 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
				postDelayed(this, delayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(8);
		indicator.setPadding(pad, pad, pad, pad);
		addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** 0 不显示圆点指示器，其他值显示 */
	public Banner setBannerStyle(int style) {
		// Every style except 0 is drawn as dots in this stub. Youth banner draws other non-zero
		// styles differently, such as a number indicator or titles.
		showIndicator = style != 0;
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	/** 每项交给 ImageLoader.displayImage 显示一页 */
	public Banner setImages(List<?> images) {
		this.images = images == null ? new ArrayList<Object>() : images;
		return this;
	}

	/** 只有普通的左右滑动 */
	public Banner setBannerAnimation(Transformer transformer) {
		return this;
	}

	public Banner isAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return this;
	}

	/** 自动翻页的间隔，毫秒 */
	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	/** 圆点总在底部居中 */
	public Banner setIndicatorGravity(int gravity) {
		return this;
	}

	/** 设置完成后调用：生成页面和圆点，需要时开始自动翻页 */
	public Banner start() {
		pages.clear();
		indicator.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imageLoader != null) {
				imageLoader.displayImage(getContext(), images.get(i), iv);
			}
			pages.add(iv);
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			indicator.addView(dot, lp);
		}
		indicator.setVisibility(showIndicator && pages.size() > 1 ? VISIBLE : GONE);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(0);
		selectDot(0);
		startAutoPlay();
		return this;
	}

	public void startAutoPlay() {
		removeCallbacks(nextPage);
		if (autoPlay && pages.size() > 1) {
			postDelayed(nextPage, delayTime);
		}
	}

	public void stopAutoPlay() {
		removeCallbacks(nextPage);
	}

	private void selectDot(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? Color.WHITE : 0x80888888);
			indicator.getChildAt(i).setBackground(shape);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
