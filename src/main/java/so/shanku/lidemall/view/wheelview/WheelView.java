/*
 * Draws a picker wheel without child views. onDraw asks the adapter for the views around
 * currentItem, draws them shifted by scrollingOffset, then overlays divider lines and gradient
 * shadows. Drags move scrollingOffset directly through doScroll. Flings and the final snap are
 * driven by a Scroller that scrollRunnable polls on each animation frame. doScroll changes
 * currentItem whenever the offset passes half a row, so the offset stays within about half a row.
 * Listeners hear one started event when a drag or fling begins and one finished event after the
 * snap ends.
 */
package so.shanku.lidemall.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import so.shanku.lidemall.view.wheelview.adapter.WheelViewAdapter;
import so.shanku.lidemall.view.wheelview.listener.OnWheelScrollListener;

/**
 * 滚轮选择控件：中间一项是当前项，上下各显示几项；手指拖动或甩动滚动，停下时对齐到最近的一项，
 * 开始和停止滚动时通知 OnWheelScrollListener。可以循环滚动（setCyclic）。
 */
public class WheelView extends View {

	/** 默认显示的项数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 对齐到最近一项的动画时长 */
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/**
	 * Cached height of one row. Zero means not yet measured, and resetItems clears it so a new
	 * adapter is measured again.
	 */
	private int itemHeight = 0;
	/** 内容相对当前项的偏移（像素），正数表示内容向下移 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;

	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;
	private Paint linePaint;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	/**
	 * True while the scroller runs the snap started by justify, as opposed to a fling.
	 */
	private boolean isJustifying = false;

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/** 画每个可见位置时复用的项 */
	private List<View> itemViews = new ArrayList<View>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint = new Paint();
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
		setShadowColor(0xFF111111, 0x00AAAAAA, 0x00AAAAAA);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		resetItems();
	}

	/**
	 * 是否循环：最后一项之后接第一项
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 上下阴影的颜色：外边、中间、里边
	 */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * 显示的项数（含当前项）
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设当前项；循环时超出范围的序号折回范围内，否则取最近的有效项
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// The double modulo brings negative indexes into range. With 10 items, -3 % 10 is -3;
			// adding 10 gives 7, and 7 % 10 is 7.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void resetItems() {
		itemViews.clear();
		itemHeight = 0;
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (getItemsCount() > 0) {
			// The first item stands in for every row, so all items are taken to share its height.
			View v = viewAdapter.getItem(0, null, null);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = v.getMeasuredHeight();
			}
		}
		// Falls back to 40 dp without caching it, so an adapter set later is still measured.
		if (itemHeight <= 0) {
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int count = getItemsCount();
		if (count > 0) {
			int[] samples = { 0, count - 1 };
			for (int index : samples) {
				View v = viewAdapter.getItem(index, null, null);
				if (v != null) {
					v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maxWidth = Math.max(maxWidth, v.getMeasuredWidth());
				}
			}
		}
		int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		int width = getWidth();
		int height = getHeight();
		int centerTop = (height - h) / 2;
		if (count > 0) {
			// Draws one extra row beyond each half, so rows sliding in during a scroll are already
			// drawn. With 5 visible items, half is 3 and slots -3 to 3 are drawn.
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				int slot = i + half;
				// itemViews is indexed by slot and grows as needed, so each slot passes the view
				// it got in the last frame as convertView.
				while (itemViews.size() <= slot) {
					itemViews.add(null);
				}
				View v = viewAdapter.getItem(index, itemViews.get(slot), null);
				if (v == null) {
					continue;
				}
				itemViews.set(slot, v);
				v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				v.layout(0, 0, width, h);
				canvas.save();
				// Row i is drawn i rows from the centre, plus the offset. With height 250 and h
				// 50, centerTop is 100, so row -1 at offset 20 sits at 70.
				canvas.translate(0, centerTop + i * h + scrollingOffset);
				v.draw(canvas);
				canvas.restore();
			}
		}
		// 当前项上下的线
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
		// 上下阴影
		topShadow.setBounds(0, 0, width, centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + h, width, height);
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is consumed even when the wheel is disabled or empty, so it never reaches
		// views behind the wheel.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once the finger moves, a scrolling parent can no longer take over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A release that the detector did not handle as a fling snaps the wheel to the nearest
		// row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops it where it is. isScrollingPerformed stays
			// true, so the next snap still reports finished once.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(scrollRunnable);
				isJustifying = false;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous position minus the current one, so it is negated. A finger
			// moving down 10 px gives +10 and moves the content down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			// The fling starts at 0 with no bound either way. scrollRunnable feeds each change of
			// currY since lastScrollY into doScroll.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			postOnAnimation(scrollRunnable);
			return true;
		}
	};

	/** 按手指或动画移动 dy 像素，跨过半项就换当前项 */
	private void doScroll(int dy) {
		int count = getItemsCount();
		int h = getItemHeight();
		scrollingOffset += dy;
		// An offset past half a row means the previous item is now the nearest. With h 50 and
		// offset 30, currentItem drops by one and the offset becomes -20. Without cycling, item 0
		// holds and the offset is capped at h/2.
		while (scrollingOffset > h / 2) {
			if (!isCyclic && currentItem <= 0) {
				scrollingOffset = Math.min(scrollingOffset, h / 2);
				break;
			}
			currentItem = isCyclic ? (currentItem - 1 + count) % count : currentItem - 1;
			scrollingOffset -= h;
		}
		while (scrollingOffset < -h / 2) {
			if (!isCyclic && currentItem >= count - 1) {
				scrollingOffset = Math.max(scrollingOffset, -h / 2);
				break;
			}
			currentItem = isCyclic ? (currentItem + 1) % count : currentItem + 1;
			scrollingOffset += h;
		}
		invalidate();
	}

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int dy = currY - lastScrollY;
			lastScrollY = currY;
			if (dy != 0) {
				doScroll(dy);
			}
			// 非循环时到头了就停
			int half = getItemHeight() / 2;
			// Ends a fling early once it is pinned at either end. The snap is exempt because it
			// starts from that very edge and moves back to 0.
			if (!isCyclic && !isJustifying
					&& ((currentItem == 0 && scrollingOffset >= half)
					|| (currentItem == getItemsCount() - 1 && scrollingOffset <= -half))) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				postOnAnimation(this);
			} else if (isJustifying) {
				isJustifying = false;
				scrollingOffset = 0;
				invalidate();
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	/** 对齐到最近的一项 */
	private void justify() {
		removeCallbacks(scrollRunnable);
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		// Scrolls by minus the offset to bring it to 0. An offset of 20 animates 20 px upward over
		// 200 ms.
		scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		postOnAnimation(scrollRunnable);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
