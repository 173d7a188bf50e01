/*
 * Callback for a view's scroll change, giving the new and old x and y.
 */
package so.shanku.lidemall.util;

import android.view.View;

/**
 * 监听，当scrollView滑动时，获得scrollView的坐标
 *
 */
public interface ScrollListener {
	void onScrollChanged(View who,int x,int y,int oldx,int oldy);
}
