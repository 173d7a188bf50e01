/*
 * Shows a user's coupons. SimpleAsyImgAdapter builds each row, then getView restyles it by the
 * adapter-wide type and fills in the amount according to the row's DiscountType. A type of 1 gives
 * a pink background and text, and 2 or 3 give the coupon_notuse background with gray text. Any
 * other value, including the 0 left by the constructors that take no type, keeps the layout's own
 * styling.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.lidemall.R;

public class MyCouponAdapter extends SimpleAsyImgAdapter {

	private List<JsonMap<String, Object>> data;// 需要值
	private int type;
	private Context context;
	/**
	 * Set only by the first constructor and null with the other two.
	 */
	private IVClickListenter listener;

	public MyCouponAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int resId,IVClickListenter listener) {
		super(context, data, resource, from, to, resId);
		this.listener = listener;
		this.data = data;
		this.context = context;
	}
	public MyCouponAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int resId) {
		super(context, data, resource, from, to, resId);

		this.data = data;
		this.context = context;
	}

	public MyCouponAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int resId, int type) {
		super(context, data, resource, from, to, resId);

		this.data = data;
		this.type = type;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		RelativeLayout bg = (RelativeLayout) v
				.findViewById(R.id.item_coupon_list_rl);

		TextView tvName = (TextView) v.findViewById(R.id.item_coupon_list_name);

		TextView tvMoneySign = (TextView) v
				.findViewById(R.id.item_coupon_list_tv_money_sign);

		TextView item_coupon_list_tv_discount_sign = (TextView) v
				.findViewById(R.id.item_coupon_list_tv_discount_sign);

		TextView item_coupon_list_tv_money = (TextView) v
				.findViewById(R.id.item_coupon_list_tv_money);

		if (type == 1) {
			bg.setBackgroundResource(R.drawable.mycoupon);
			tvName.setTextColor(context.getResources().getColor(
					R.color.TextColorPink));
			tvMoneySign.setTextColor(context.getResources().getColor(
					R.color.TextColorPink));
			item_coupon_list_tv_discount_sign.setTextColor(context
					.getResources().getColor(R.color.TextColorPink));
			item_coupon_list_tv_money.setTextColor(context.getResources()
					.getColor(R.color.TextColorPink));
		} else if (type == 2 || type == 3) {
			bg.setBackgroundResource(R.drawable.coupon_notuse);
			tvName.setTextColor(context.getResources().getColor(
					R.color.TextColorGray));
			tvMoneySign.setTextColor(context.getResources().getColor(
					R.color.TextColorGray));
			item_coupon_list_tv_discount_sign.setTextColor(context
					.getResources().getColor(R.color.TextColorGray));
			item_coupon_list_tv_money.setTextColor(context.getResources()
					.getColor(R.color.TextColorGray));
		}
		// 0是金额，其他是折扣
		if (data.get(position).getInt("DiscountType") == 0) {
			// Amount coupons show DiscountMoney as plain text, show the currency sign and hide the
			// discount sign.
			item_coupon_list_tv_money.setText(data.get(position)
					.getStringNoNull("DiscountMoney"));
			item_coupon_list_tv_discount_sign.setVisibility(View.GONE);
			tvMoneySign.setVisibility(View.VISIBLE);
		} else {
			double discountMoney;
			// DiscountPercent is divided by 10 as a double and turned into text without
			// formatting. For example, 85 becomes "8.5" and 90 becomes "9.0".
			discountMoney = data.get(position).getDouble("DiscountPercent") / 10;

			item_coupon_list_tv_money.setText(discountMoney + "");
			item_coupon_list_tv_discount_sign.setVisibility(View.VISIBLE);
			tvMoneySign.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Callback for a row's image, given the row position and its ImageView.
	 */
	public interface IVClickListenter {
		public void sendData(int position,ImageView image);
	}
}
