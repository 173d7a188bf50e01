/*
 * Binds rows of a shop list. For each row it loads the shop logo from LogoPath through Picasso,
 * with a default image when the path is empty. It also shows the Score as stars, defaulting to
 * five when the score is not positive. The other text fields come from the from/to binding in
 * HasClickAdapter.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.view.LayoutProductCommentStartView;

public class ShopListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context mContext;
	public ShopListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		// Unchecked cast. The list elements must be JsonMap instances.
		this.data = (List<JsonMap<String, Object>>) data;
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView shoplist_iv_logo = (ImageView) v.findViewById(R.id.i_p_l_aiv_pic);

		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("LogoPath"))) {
			// High priority lets these logo requests run ahead of normal-priority Picasso work.
			// The memory cache is bypassed both for lookup and for storage.
			Picasso.with(mContext).load(data.get(position).getStringNoNull("LogoPath")).placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).priority(Picasso.Priority.HIGH).into(shoplist_iv_logo);
		} else {
			// The default drawable is set directly when LogoPath is empty or missing.
			shoplist_iv_logo.setImageResource(R.drawable.img_def_product);
		}

		LayoutProductCommentStartView shoplist_lpcs_shopstar = (LayoutProductCommentStartView) v.findViewById(R.id.item_like_list_shopstar);

		// A Score of 0 or below displays as five stars, the same as in ShopLikeListAdapter.
		int star = data.get(position).getInt("Score");
		if (star <= 0) {
			shoplist_lpcs_shopstar.setStartNum(5);
		} else {
			shoplist_lpcs_shopstar.setStartNum(star);
		}

		return v;
	}
}
