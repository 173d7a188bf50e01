/*
 * Binds home-page product rows on top of HasClickAdapter. The base adapter builds or recycles each
 * row, then getView fills in the title, the description, the formatted price and a picture from
 * the row's JsonMap. The picture is fetched by Picasso from the row's Path URL without using the
 * memory cache, and a default product image shows while it loads and on error.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;

/**
 * 首页商品列表的 adapter
 */
public class IndexListViewAdapter extends HasClickAdapter {
	private int resId = 0;

	private List<JsonMap<String, Object>> data;// 需要值
	private Context mContext;

	public IndexListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		// Keeps a typed reference to the same list handed to the base adapter, so getView reads
		// the rows the base adapter counts. The cast holds only if every element is a JsonMap.
		this.data = (List<JsonMap<String, Object>>) data;
		mContext = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tvName = (TextView) v.findViewById(R.id.item_index_tv_name);
		tvName.setText(data.get(position).getStringNoNull("Title"));

		TextView tvDescription = (TextView) v
				.findViewById(R.id.item_index_tv_description);
		tvDescription.setText(data.get(position).getStringNoNull("Desc"));

		TextView tvPrice = (TextView) v.findViewById(R.id.item_index_tv_price);
		tvPrice.setText(StringUtil.StringTodouble(data.get(position)
				.getStringNoNull("ShowPrice")));

		ImageView item_index_aiv_picture = (ImageView) v
				.findViewById(R.id.item_index_aiv_picture);
		// Only rows with a non-empty Path start a load. High priority asks Picasso to fetch these
		// ahead of normal-priority requests.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
			Picasso.with(mContext)
					.load(data.get(position).getStringNoNull("Path"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.priority(Picasso.Priority.HIGH)
					.into(item_index_aiv_picture);

		}
		return v;
	}

}
