/*
 * Grid adapter for the third home section. The base getView fills the title through from/to, then
 * this class loads the row's Path into item_homepage_three_iv with Glide, falling back to
 * img_def_product. It reads rows through its own typed copy of the base's list reference, so every
 * row must be a JsonMap.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;

/**
 * 首页第三区块的格子：标题按 from/to 填入，图片取 Path。
 */
public class HomePageThreeGvAdapter extends HasClickAdapter {

	private Context mContext;
	private List<JsonMap<String, Object>> data;

	@SuppressWarnings("unchecked")
	public HomePageThreeGvAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.mContext = context;
		// The cast is not checked; a row of another Map type fails only when getView reads it.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView item_homepage_three_iv = (ImageView) v.findViewById(R.id.item_homepage_three_iv);
		String path = data.get(position).getStringNoNull("Path");
		// 没有图片地址时显示默认图，也清掉复用行留下的图
		if (!TextUtils.isEmpty(path)) {
			// Glide ties the request to the image view, so a new load replaces any pending load of
			// the cell's previous row.
			Glide.with(mContext)
					.load(path)
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(item_homepage_three_iv);
		} else {
			item_homepage_three_iv.setImageResource(R.drawable.img_def_product);
		}
		return v;
	}
}
