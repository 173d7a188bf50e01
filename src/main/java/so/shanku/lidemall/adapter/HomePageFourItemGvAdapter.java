/*
 * Grid adapter for the fourth home section. The base getView applies the from/to mapping, then
 * this class loads the Path image with Glide and sets the Title text. It shows ShowPrice,
 * formatted by StringUtil, only when a price is present. It keeps its own typed reference to the
 * list the base also holds, so every row must be a JsonMap.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;

/**
 * 首页第四区块横幅下面的格子：每格一张图（Path）、标题（Title），有 ShowPrice 时显示价格。
 */
public class HomePageFourItemGvAdapter extends HasClickAdapter {

	private Context mContext;
	private List<JsonMap<String, Object>> data;

	@SuppressWarnings("unchecked")
	public HomePageFourItemGvAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.mContext = context;
		// The cast is not checked, so a row of another Map type fails only when getView reads it.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base binds first, so the values set below replace any from/to mapping of the same
		// views.
		View v = super.getView(position, convertView, parent);
		ImageView item_homepage_four_item_iv = (ImageView) v.findViewById(R.id.item_homepage_four_item_iv);
		String path = data.get(position).getStringNoNull("Path");
		// 没有图片地址时显示默认图，也清掉复用格子留下的图
		if (!TextUtils.isEmpty(path)) {
			// DiskCacheStrategy.NONE stops Glide from writing these images to disk, so they are
			// downloaded again once they leave the memory cache.
			Glide.with(mContext)
					.load(path)
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(item_homepage_four_item_iv);
		} else {
			item_homepage_four_item_iv.setImageResource(R.drawable.img_def_product);
		}
		TextView item_homepage_four_item_tv_name = (TextView) v.findViewById(R.id.item_homepage_four_item_tv_name);
		item_homepage_four_item_tv_name.setText(data.get(position).getStringNoNull("Title"));
		// 有价格（商品）时才显示价格
		TextView item_homepage_four_item_tv_price = (TextView) v.findViewById(R.id.item_homepage_four_item_tv_price);
		String showPrice = data.get(position).getStringNoNull("ShowPrice");
		if (TextUtils.isEmpty(showPrice)) {
			// GONE also hides a price left over in a recycled cell.
			item_homepage_four_item_tv_price.setVisibility(View.GONE);
		} else {
			item_homepage_four_item_tv_price.setVisibility(View.VISIBLE);
			item_homepage_four_item_tv_price.setText(StringUtil.StringTodouble2(showPrice));
		}
		return v;
	}
}
