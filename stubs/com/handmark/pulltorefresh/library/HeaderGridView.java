/*
 * Stand-in for the outside pull-to-refresh library (com.handmark.pulltorefresh.library), written
 * from this app's callers (HomePageActivity) only: a GridView that can hold header views above its
 * items. Each header takes one whole row, that is getNumColumns() adapter positions (the header in
 * the first, empty cells of the same height in the others), so the first item of the adapter set
 * with setAdapter sits at position headers * getNumColumns().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderGridView extends GridView {

	private final List<HeaderRow> headers = new ArrayList<HeaderRow>();

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 添加一个占满一整行的头布局；还没有设置适配器时也会显示 */
	public void addHeaderView(View v) {
		HeaderRow row = new HeaderRow(getContext());
		row.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		headers.add(row);
		ListAdapter current = getAdapter();
		if (current instanceof HeaderAdapter) {
			((HeaderAdapter) current).notifyDataSetChanged();
		} else {
			super.setAdapter(new HeaderAdapter(current));
		}
	}

	/** 适配器包在头布局之后 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter current = getAdapter();
		if (current instanceof HeaderAdapter) {
			((HeaderAdapter) current).release();
		}
		super.setAdapter(new HeaderAdapter(adapter));
	}

	private int columns() {
		return Math.max(1, getNumColumns());
	}

	/** 头布局所在的格子：宽度按整个表格量 */
	private class HeaderRow extends FrameLayout {
		HeaderRow(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int full = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (full > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(full, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 头布局那一行里其余的空格子，高度与头布局相同 */
	private static class RowFiller extends View {
		private final View row;

		RowFiller(Context context, View row) {
			super(context);
			this.row = row;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), row.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter inner;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
			if (inner != null) {
				inner.registerDataSetObserver(observer);
			}
		}

		void release() {
			if (inner != null) {
				inner.unregisterDataSetObserver(observer);
			}
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + (inner == null ? 0 : inner.getCount());
		}

		@Override
		public Object getItem(int position) {
			int h = headerCells();
			return position < h ? null : inner.getItem(position - h);
		}

		@Override
		public long getItemId(int position) {
			int h = headerCells();
			return position < h ? -1 : inner.getItemId(position - h);
		}

		@Override
		public boolean hasStableIds() {
			return inner != null && inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner == null ? 1 : inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int h = headerCells();
			return position < h ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : inner.getItemViewType(position - h);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int h = headerCells();
			return position >= h && inner.isEnabled(position - h);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int h = headerCells();
			if (position >= h) {
				return inner.getView(position - h, convertView, parent);
			}
			HeaderRow row = headers.get(position / columns());
			if (position % columns() == 0) {
				return row;
			}
			return new RowFiller(getContext(), row);
		}
	}
}
