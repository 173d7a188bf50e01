/*
 * Stand-in for the outside pull-to-refresh library (com.handmark.pulltorefresh.library), written
 * from this app's callers (HomePageActivity) only: a PullToRefreshBase around a HeaderGridView.
 * The grid attributes written on this view in a layout (numColumns, spacings...) go to the grid.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class PullToRefreshHeaderGridView extends PullToRefreshBase<HeaderGridView> {

	public PullToRefreshHeaderGridView(Context context) {
		super(context);
	}

	public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		HeaderGridView grid = attrs == null ? new HeaderGridView(context) : new HeaderGridView(context, attrs);
		// id、内边距和背景属于外层控件
		grid.setId(View.NO_ID);
		grid.setPadding(0, 0, 0, 0);
		grid.setBackground(null);
		return grid;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		HeaderGridView grid = getRefreshableView();
		if (grid.getChildCount() == 0) {
			return true;
		}
		return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		HeaderGridView grid = getRefreshableView();
		int childCount = grid.getChildCount();
		if (childCount == 0) {
			return true;
		}
		return grid.getLastVisiblePosition() == grid.getCount() - 1
				&& grid.getChildAt(childCount - 1).getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
