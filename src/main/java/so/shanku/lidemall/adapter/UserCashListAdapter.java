/*
 * Shows a balance-history list. For each row, CashAmount is formatted to two decimals with a minus
 * or plus text and the money sign, then placed in one of two text views chosen by Type while the
 * other is hidden.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.text.DecimalFormat;
import java.util.List;

import so.shanku.lidemall.R;

public class UserCashListAdapter extends SimpleAsyImgAdapter {

	private List<JsonMap<String, Object>> data;

	/**
	 * The pattern 0.00 always gives two decimals, so 12.5 shows as 12.50.
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");

	public UserCashListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv_money1 = (TextView) v
				.findViewById(R.id.i_s_o_a_o_tv_money1);
		TextView tv_money2 = (TextView) v
				.findViewById(R.id.i_s_o_a_o_tv_money2);
		TextView tv_qianzhui = (TextView) v
				.findViewById(R.id.i_s_o_a_o_tv_qianzhui);

		// Layouts that lack either money view are returned as the base adapter built them.
		if (tv_money1 != null && tv_money2 != null) {
			String type = data.get(position).getStringNoNull("Type", "0");
			// CashAmount must parse as a number, since Float.valueOf throws NumberFormatException
			// otherwise; the default "0" shows as 0.00.
			String money = data.get(position).getStringNoNull("CashAmount", "0");

			// Type "0" goes to the first view with the minus text and "1" to the second with the
			// plus text; any other Type leaves both views untouched.
			if (type.equals("0")) {
				money = v.getContext().getString(R.string.cash_minus)
						+ v.getContext().getString(R.string.money_sign)
						+ fmt.format(Float.valueOf(money));
				tv_money1.setVisibility(View.VISIBLE);
				tv_money1.setText(money);
				tv_money2.setVisibility(View.GONE);
			} else if (type.equals("1")) {
				money = v.getContext().getString(R.string.cash_add)
						+ v.getContext().getString(R.string.money_sign)
						+ fmt.format(Float.valueOf(money));
				tv_money1.setVisibility(View.GONE);
				tv_money2.setVisibility(View.VISIBLE);
				tv_money2.setText(money);
			}

		}

		return v;
	}

}
