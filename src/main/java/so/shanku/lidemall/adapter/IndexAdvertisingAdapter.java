/*
 * Ad gallery adapter that only remaps positions, leaving all binding and image loading to
 * HasClickAdapter.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * 首页广告画廊的适配器：广告图按 from/to 填入。check 大于 0 时只有 data.size() 项；否则项数为
 * Integer.MAX_VALUE，位置按广告数取模，画廊可以一直向两边滑动。
 */
public class IndexAdvertisingAdapter extends HasClickAdapter {

	private List<? extends Map<String, ?>> data;
	/**
	 * 0, the default, gives the endless count; any positive value limits the count to the list
	 * size.
	 */
	private int check;

	public IndexAdvertisingAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		this(context, data, resource, from, to, defaultImgResource, 0);
	}

	public IndexAdvertisingAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource, int check) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		this.check = check;
	}

	@Override
	public int getCount() {
		// check <= 0 时无限循环
		return check > 0 ? data.size() : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// The position wraps around by the list size; for example, with 3 ads, position 7 gives ad
		// 1. With an empty list the divisor is 1, so the modulo never divides by zero.
		return data.get(position % (data.size() == 0 ? 1 : data.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The wrapped index is passed down, so bindView reads a real row and the click listener
		// reports that index rather than the gallery position.
		return super.getView(position % (data.size() == 0 ? 1 : data.size()), convertView, parent);
	}
}
