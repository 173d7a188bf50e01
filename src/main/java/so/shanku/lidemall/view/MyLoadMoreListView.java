package so.shanku.lidemall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分页加载的 ListView：滑到最后一行时通过 LoadMoreDataListener 要下一页。
 * <p>
 * 页码从列表里已有的行数算出（openAutoCorrectCurrentPage 打开后）：getCurrentPage 是已显示的页数
 * （还没有数据时为 0），getNextPage 是要请求的页码（第一页为 1）。每一页只要一次：要过之后，
 * 行数变了才会再要；最后一页不满 getPageSize 行，或者空页（调用方只 notify 不加行，或调
 * loadDataError）之后，不再要。
 */
public class MyLoadMoreListView extends ListView {

	/**
	 * 要下一页的回调
	 */
	public interface LoadMoreDataListener {
		void loadMore();
	}

	private LoadMoreDataListener loadMoreDataListener;
	private boolean autoLoadMore = false;
	private boolean autoCorrectCurrentPage = false;
	private int pageSize = 10;
	private int currentPage = 0;
	/** 上次要下一页时列表的行数，-1 表示还没要过 */
	private int askedAtCount = -1;
	private OnScrollListener userScrollListener;

	public MyLoadMoreListView(Context context) {
		super(context);
		init();
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					checkLoadMore();
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 新的适配器（或清空）从头开始计页
		askedAtCount = -1;
		super.setAdapter(adapter);
	}

	/**
	 * 滑到最后时是否自动要下一页
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setLoadMoreDataListener(LoadMoreDataListener loadMoreDataListener) {
		this.loadMoreDataListener = loadMoreDataListener;
	}

	/**
	 * 打开按行数自动校正当前页，并设每页行数
	 */
	public void openAutoCorrectCurrentPage(int pageSize) {
		this.autoCorrectCurrentPage = true;
		if (pageSize > 0) {
			this.pageSize = pageSize;
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 已显示的页数；还没有数据时为 0
	 */
	public int getCurrentPage() {
		if (autoCorrectCurrentPage) {
			int count = getDataCount();
			currentPage = (count + pageSize - 1) / pageSize;
		}
		return currentPage;
	}

	/**
	 * 要请求的页码，第一页为 1
	 */
	public int getNextPage() {
		return getCurrentPage() + 1;
	}

	/**
	 * 这一页没取到（出错或没有数据）：不再要下一页，直到列表的行数变了
	 */
	public void loadDataError() {
		askedAtCount = getDataCount();
	}

	/** 适配器里的数据行数，不算头尾 */
	private int getDataCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void checkLoadMore() {
		if (!autoLoadMore || loadMoreDataListener == null) {
			return;
		}
		int count = getDataCount();
		// 空列表、不满一页（最后一页）、这个行数已经要过，都不再要
		if (count <= 0 || count % pageSize != 0 || count == askedAtCount) {
			return;
		}
		askedAtCount = count;
		loadMoreDataListener.loadMore();
	}
}
