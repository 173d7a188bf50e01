/*
 * Lists payment methods with an icon chosen by the row's Name and a check mark on the selected
 * position. setSelected records the position and redraws the list, so the check mark follows the
 * stored value on the next bind of each row.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;

public class PaymentListAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;// 需要值
	/**
	 * Static, so the selected position is shared by every instance of this adapter and is still
	 * set when a new one is created.
	 */
	private static int selectId = -1;

	public void setSelected(int position) {
		selectId = position;
		notifyDataSetChanged();
	}

	public PaymentListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int resId) {
		super(context, data, resource, from, to, resId);
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView ivPayWay = (ImageView) view.findViewById(R.id.payway_iv_icon);
		ImageView payway_iv_icon_check = (ImageView) view
				.findViewById(R.id.payway_iv_icon_check);
		String text = data.get(position).getStringNoNull("Name");

		// Names are matched exactly. A name outside these five leaves whatever image the base
		// adapter bound.
		if ("支付宝".equals(text)) {
			ivPayWay.setImageResource(R.drawable.payway_alipay);
		} else if ("微信支付".equals(text)) {
			ivPayWay.setImageResource(R.drawable.payway_wechat);
		} else if ("银联".equals(text)) {
			ivPayWay.setImageResource(R.drawable.payway_unionpay);
		} else if ("现金账户".equals(text)) {
			ivPayWay.setImageResource(R.drawable.onlinepay);
		} else if ("快钱支付".equals(text)) {
			ivPayWay.setImageResource(R.drawable.payway_money);
		}
		if (selectId == position) {
			payway_iv_icon_check.setVisibility(View.VISIBLE);
		} else {
			payway_iv_icon_check.setVisibility(View.GONE);
		}

		return view;
	}
}
