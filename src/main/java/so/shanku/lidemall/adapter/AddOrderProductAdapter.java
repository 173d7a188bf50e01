/*
 * Binds one order product row: the base HasClickAdapter fills the mapped fields, then getView sets
 * the price text, shows or hides the price and point views by the row's PriceType, and loads the
 * product picture with Picasso. The data field is the same list object that was handed to the base
 * class, so positions match in both.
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

public class AddOrderProductAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	private Context mContext;

	public AddOrderProductAdapter(Context context,
								  List<? extends Map<String, ?>> data, int resource,
								  String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.mContext=context;
		// The wildcard list is cast unchecked, so each element must really be a JsonMap or getView
		// fails with a ClassCastException when it reads that row.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv_price= (TextView) v.findViewById(R.id.i_s_a_o_tv_productprice);
		tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("ProductPrice")));

		TextView i_s_a_o_tv_addlogo= (TextView) v.findViewById(R.id.i_s_a_o_tv_addlogo);
		ImageView i_s_a_o_iv_greenlogo = (ImageView) v.findViewById(R.id.i_s_a_o_iv_greenlogo);
		TextView i_s_a_o_tv_greenpoint = (TextView) v.findViewById(R.id.i_s_a_o_tv_greenpoint);
		i_s_a_o_tv_greenpoint.setText(data.get(position).getStringNoNull("PointPrice"));

		// PriceType 1 shows only the price. 2 shows the price together with the addlogo text,
		// greenlogo image and greenpoint text. 3 hides the price and shows only the greenlogo and
		// greenpoint views. Any other value leaves all four visibilities untouched, so a recycled
		// row keeps the state of the row it showed before.
		if (data.get(position).getInt("PriceType") == 1) {
			tv_price.setVisibility(View.VISIBLE);
			i_s_a_o_tv_addlogo.setVisibility(View.GONE);
			i_s_a_o_iv_greenlogo.setVisibility(View.GONE);
			i_s_a_o_tv_greenpoint.setVisibility(View.GONE);
		} else if (data.get(position).getInt("PriceType") == 2){

			tv_price.setVisibility(View.VISIBLE);
			i_s_a_o_tv_addlogo.setVisibility(View.VISIBLE);
			i_s_a_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_a_o_tv_greenpoint.setVisibility(View.VISIBLE);
		} else if(data.get(position).getInt("PriceType") == 3) {

			tv_price.setVisibility(View.GONE);
			i_s_a_o_tv_addlogo.setVisibility(View.GONE);
			i_s_a_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_a_o_tv_greenpoint.setVisibility(View.VISIBLE);
		}

		//设置图片
		ImageView i_s_pl_aiv_pic1 = (ImageView) v.findViewById(R.id.i_s_pl_aiv_pic1);
		// With an empty picture URL the earlier load of a recycled row is cancelled and the
		// default picture shown.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("ProductPic"))) {
			// Picasso neither reads nor writes its memory cache here, so each bind fetches the
			// picture again. HIGH priority puts this load ahead of normal-priority ones, and the
			// default product picture shows while loading and on error.
			Picasso.with(mContext)
					.load(data.get(position).getStringNoNull("ProductPic"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).priority(Picasso.Priority.HIGH)
					.into(i_s_pl_aiv_pic1);
		} else {
			Picasso.with(mContext).cancelRequest(i_s_pl_aiv_pic1);
			i_s_pl_aiv_pic1.setImageResource(R.drawable.img_def_product);
		}

		return v;
	}
}
