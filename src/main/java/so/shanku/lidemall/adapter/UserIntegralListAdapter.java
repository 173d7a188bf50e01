/*
 * Shows a points-history list. Each row puts a minus or plus text before Point, according to
 * IsAdd, and shows the result in one of two text views while hiding the other.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.lidemall.R;

public class UserIntegralListAdapter extends SimpleAsyImgAdapter {

	private List<JsonMap<String, Object>> data;

	public UserIntegralListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv_integral1 = (TextView) v
				.findViewById(R.id.i_s_o_a_o_tv_integral1);
		TextView tv_integral2 = (TextView) v
				.findViewById(R.id.i_s_o_a_o_tv_integral2);

		// Layouts that lack either points view are returned as the base adapter built them.
		if (tv_integral1 != null && tv_integral2 != null) {
			String isAdd = data.get(position).getStringNoNull("IsAdd", "0");
			String point = data.get(position).getStringNoNull("Point", "0");

			// IsAdd is compared as text, so only the exact strings false and true match; the
			// default "0" matches neither, and both views stay as they were. Example: IsAdd true
			// and Point 20 show the plus text followed by 20 in the second view.
			if (isAdd.equals("false")) {
				point = v.getContext().getString(R.string.cash_minus) + point;
				tv_integral1.setVisibility(View.VISIBLE);
				tv_integral1.setText(point);
				tv_integral2.setVisibility(View.GONE);
			} else if (isAdd.equals("true")) {
				point = v.getContext().getString(R.string.cash_add) + point;
				tv_integral1.setVisibility(View.GONE);
				tv_integral2.setVisibility(View.VISIBLE);
				tv_integral2.setText(point);
			}

		}

		return v;
	}

}
