/*
 * Binds one order line per row. The base adapter builds the row, then getView fills in the product
 * image, name, quantity and price from that row's JsonMap. It also opens the product page when the
 * image is tapped, and shows or hides the cash and points views according to PriceType. The list
 * given to the constructor is kept as data and read by position on every bind and click, so it
 * must stay in step with what the base adapter shows.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.content.Intent;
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
import so.shanku.lidemall.activity.MyProductInfoActivity;
import so.shanku.lidemall.util.StringUtil;

//订单详情
public class ShoppingSonOrderListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context mContext;
	private int resId = 0;

	public ShoppingSonOrderListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		mContext = context;
		// The unchecked cast means every element must really be a JsonMap; a plain Map is not
		// caught here but fails with a ClassCastException once getView reads it.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	public ShoppingSonOrderListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener itemOneViewClickListener) {
		super(context, data, resource, from, to, defaultImgResource, resId,
				itemOneViewClickListener);
		this.data = (List<JsonMap<String, Object>>) data;
		this.resId = resId;
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		ImageView iv_Path = (ImageView) v.findViewById(R.id.i_s_pl_aiv_pic1);
		TextView tv_ProductName = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_productname);
		TextView tv_Amount = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_productnum);
		TextView tv_FactPrice = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_productprice);
		// An empty Path skips the load and cancels one still pending for this reused view, so the
		// image view keeps whatever the base adapter put there.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
			Picasso.with(mContext)
					.load(data.get(position).getStringNoNull("Path"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.into(iv_Path);
		} else {
			Picasso.with(mContext).cancelRequest(iv_Path);
		}
		tv_ProductName.setText(data.get(position).getStringNoNull("ProductName"));
		tv_Amount.setText(data.get(position).getStringNoNull("Amount"));
		tv_FactPrice.setText(StringUtil.StringTodouble2(data.get(position)
				.getStringNoNull("FactPrice")));
		// A new listener is set on each bind, so a reused row always opens the product at its
		// current position; the product page receives the name as msg1 and the id as msg2.
		iv_Path.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MyProductInfoActivity.class);
				intent.putExtra("msg1", data.get(position).getString("ProductName"));
				intent.putExtra("msg2", data.get(position).getString("ProductId"));
				mContext.startActivity(intent);
			}
		});
		TextView i_s_a_o_tv_addlogo = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_addlogo);
		ImageView i_s_a_o_iv_greenlogo = (ImageView) v
				.findViewById(R.id.i_s_a_o_iv_greenlogo);
		TextView i_s_a_o_tv_greenpoint = (TextView) v
				.findViewById(R.id.i_s_a_o_tv_greenpoint);

		// PointPrice is written even for rows where the PriceType switch below then hides it.
		i_s_a_o_tv_greenpoint.setText(data.get(position).getStringNoNull(
				"PointPrice"));

		// PriceType 1 shows the cash price only, 2 shows the cash price plus the add sign, green
		// logo and points, and 3 shows points only. Any other value changes no visibility, so
		// these views keep whatever state the returned view already had.
		if (data.get(position).getInt("PriceType") == 1) {
			tv_FactPrice.setVisibility(View.VISIBLE);
			i_s_a_o_tv_addlogo.setVisibility(View.GONE);
			i_s_a_o_iv_greenlogo.setVisibility(View.GONE);
			i_s_a_o_tv_greenpoint.setVisibility(View.GONE);
		} else if (data.get(position).getInt("PriceType") == 2) {
			tv_FactPrice.setVisibility(View.VISIBLE);
			i_s_a_o_tv_addlogo.setVisibility(View.VISIBLE);
			i_s_a_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_a_o_tv_greenpoint.setVisibility(View.VISIBLE);
		} else if (data.get(position).getInt("PriceType") == 3) {
			tv_FactPrice.setVisibility(View.GONE);
			i_s_a_o_tv_addlogo.setVisibility(View.GONE);
			i_s_a_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_a_o_tv_greenpoint.setVisibility(View.VISIBLE);
		}

		return v;
	}
}
