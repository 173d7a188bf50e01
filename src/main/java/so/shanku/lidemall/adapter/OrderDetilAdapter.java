/*
 * Shows the products of an order. HasClickAdapter builds each row and can wire a click on one
 * child view. getView then adds the formatted FactPrice, a Picasso picture from Path and the
 * PointPrice figure, and PriceType decides which of the cash price, the add logo, the green logo
 * and the point figure are visible.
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

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;

public class OrderDetilAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;// 需要值
	private Context mContext;

	public OrderDetilAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int resId,int onclickId,
			ItemOneViewClickListener listener) {
		// onclickId and listener go to the base adapter, which handles the click.
		super(context, data, resource, from, to, resId,onclickId,listener);
		this.data = data;
		mContext = context;

	}
	public OrderDetilAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int resId) {
		super(context, data, resource, from, to, resId);
		this.data = data;
		mContext = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView i_p_l_tv_price = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_productprice);
		i_p_l_tv_price.setText(StringUtil.StringTodouble2(data.get(position)
				.getStringNoNull("FactPrice")));

		ImageView i_s_pl_aiv_pic1 = (ImageView) v
				.findViewById(R.id.i_s_pl_aiv_pic1);
		// Only non-empty paths are loaded. Picasso neither reads nor writes its in-memory bitmap
		// cache for these loads, so each bind fetches the picture again.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
			Picasso.with(mContext)
					.load(data.get(position).getStringNoNull("Path"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.into(i_s_pl_aiv_pic1);
		}

		TextView i_s_a_o_tv_addlogo = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_addlogo);
		ImageView i_s_a_o_iv_greenlogo = (ImageView) v
				.findViewById(R.id.i_s_a_o_iv_greenlogo);
		TextView i_s_a_o_tv_greenpoint = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_greenpoint);
		i_s_a_o_tv_greenpoint.setText(data.get(position)
				.getStringNoNull("PointPrice"));

		// PriceType 1 shows the cash price alone. 2 shows the price plus the add logo, the green
		// logo and the points. 3 shows the green logo and the points only. Any other value leaves
		// visibility as the recycled view had it.
		if (data.get(position).getInt("PriceType") == 1) {
			i_p_l_tv_price.setVisibility(View.VISIBLE);
			i_s_a_o_tv_addlogo.setVisibility(View.GONE);
			i_s_a_o_iv_greenlogo.setVisibility(View.GONE);
			i_s_a_o_tv_greenpoint.setVisibility(View.GONE);
		} else if (data.get(position).getInt("PriceType") == 2) {
			i_p_l_tv_price.setVisibility(View.VISIBLE);
			i_s_a_o_tv_addlogo.setVisibility(View.VISIBLE);
			i_s_a_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_a_o_tv_greenpoint.setVisibility(View.VISIBLE);
		} else if (data.get(position).getInt("PriceType") == 3) {
			i_p_l_tv_price.setVisibility(View.GONE);
			i_s_a_o_tv_addlogo.setVisibility(View.GONE);
			i_s_a_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_a_o_tv_greenpoint.setVisibility(View.VISIBLE);
		}

		return v;
	}

}
