package so.shanku.lidemall.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 店铺分类列表：分类名按 from/to 填入。
 */
public class ShopinfoTypeAdapter extends HasClickAdapter {

	public ShopinfoTypeAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
