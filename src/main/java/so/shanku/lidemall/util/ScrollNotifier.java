/*
 * A setter and getter pair for attaching a ScrollListener to an implementing view.
 */
package so.shanku.lidemall.util;

/**
 * 监听，当scrollView滑动时，获得scrollView的坐标
 *
 */
public interface ScrollNotifier {

	void setScrollListener(ScrollListener scrollListener);

	ScrollListener getScrollListener();

}
