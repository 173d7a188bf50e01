package so.shanku.lidemall.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 首页切换菜单的格子：图标（图片资源）和名称按 from/to 填入。
 */
public class IndexMenuGridViewAdapter extends HasClickAdapter {

	public IndexMenuGridViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
