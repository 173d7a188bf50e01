/*
 * Stand-in for the outside pull-to-refresh library (com.handmark.pulltorefresh.library), written
 * from this app's callers (HomeIndexActivity, HomePageActivity) only: a vertical LinearLayout that
 * holds a refreshable view and turns a downward drag at its top (or an upward drag at its end)
 * into a refresh call.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可以拉动的方向；拉动事件里也用它表示本次拉动的方向 */
	public enum Mode {
		/** 只允许在顶部下拉 */
		PULL_FROM_START,
		/** 只允许在底部上拉 */
		PULL_FROM_END,
		/** 两个方向都可以 */
		BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 拉动的状态 */
	public enum State {
		/**
		 * The handmark library's State also has MANUAL_REFRESHING and OVERSCROLLING; this stub
		 * never enters those states.
		 */
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener2<V extends View> {
		/** 顶部下拉松开后调用 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 底部上拉松开后调用 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		/** 一次拉动松开、开始刷新时调用一次，direction 为这次拉动的方向 */
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	private final int refreshDistance;

	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private Mode direction;
	private boolean dragging;
	private float downY;
	private OnRefreshListener2<T> refreshListener;
	private OnPullEventListener<T> pullEventListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
		headerView = newTipView(context);
		footerView = newTipView(context);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(headerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView newTipView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	/** 创建被包住的可刷新控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新控件是否已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新控件是否已到底部 */
	protected abstract boolean isReadyForPullEnd();

	/** 布局文件里写在本控件内的子控件放进可刷新控件 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Only the two-way listener is taken here; the handmark library also accepts the single-method
	 * OnRefreshListener.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		pullEventListener = listener;
	}

	/** 刷新完成：收起提示，可以再次拉动 */
	public void onRefreshComplete() {
		dragging = false;
		setState(State.RESET);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == State.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(ev.getY() - downY);
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == State.REFRESHING) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return (mode.allowsStart() && isReadyForPullStart()) || (mode.allowsEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(dy);
			}
			if (dragging) {
				float distance = direction == Mode.PULL_FROM_START ? dy : -dy;
				setState(distance >= refreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return dragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			dragging = false;
			if (state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefreshing();
			} else {
				setState(State.RESET);
			}
			return true;
		default:
			return dragging;
		}
	}

	private void checkStartDrag(float dy) {
		if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
			direction = Mode.PULL_FROM_START;
			dragging = true;
		} else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
			direction = Mode.PULL_FROM_END;
			dragging = true;
		}
	}

	private void startRefreshing() {
		setState(State.REFRESHING);
		if (pullEventListener != null) {
			// This stub calls onPullEvent only once, when refreshing starts. The handmark library
			// calls it from setState on every state change, RESET included.
			pullEventListener.onPullEvent(this, State.REFRESHING, direction);
		}
		if (refreshListener != null) {
			if (direction == Mode.PULL_FROM_START) {
				refreshListener.onPullDownToRefresh(this);
			} else {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void setState(State newState) {
		state = newState;
		boolean fromStart = direction == Mode.PULL_FROM_START;
		TextView tip = fromStart ? headerView : footerView;
		(fromStart ? footerView : headerView).setVisibility(GONE);
		switch (newState) {
		case PULL_TO_REFRESH:
			tip.setText(fromStart ? "下拉刷新" : "上拉加载更多");
			tip.setVisibility(VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			tip.setText(fromStart ? "松开刷新" : "松开加载");
			tip.setVisibility(VISIBLE);
			break;
		case REFRESHING:
			tip.setText(fromStart ? "正在刷新..." : "正在加载...");
			tip.setVisibility(VISIBLE);
			break;
		default:
			headerView.setVisibility(GONE);
			footerView.setVisibility(GONE);
			break;
		}
	}
}
