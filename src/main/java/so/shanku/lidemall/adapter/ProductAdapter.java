package so.shanku.lidemall.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 商品三级分类的格子：分类图片和名称按 from/to 填入。
 */
public class ProductAdapter extends HasClickAdapter {

	public ProductAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
