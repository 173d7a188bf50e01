/*
 * Renders maker income history rows. SimpleAsyImgAdapter builds each row, then getView writes a
 * signed point amount and a type label. The label is chosen by the flag given at construction, so
 * it is the same for every row.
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

public class MakerIncomeAdapter extends SimpleAsyImgAdapter {

	private List<JsonMap<String, Object>> data;// 需要值
	private Context mContext;
	private String flag;// 1表示创客红包，其他表示创客积分

	public MakerIncomeAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int resId, String flag) {
		super(context, data, resource, from, to, resId);
		this.data = data;
		mContext = context;
		this.flag = flag;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView item_greenpoint_tv_point = (TextView) v
				.findViewById(R.id.item_greenpoint_tv_point);
		// IsAdd picks the prefix: the cash_add string when true and cash_minus otherwise, followed
		// by the raw Point value.
		if(data.get(position).getBoolean("IsAdd")){
			item_greenpoint_tv_point.setText(mContext.getResources()
					.getString(R.string.cash_add) + data.get(position).getStringNoNull("Point"));	
		}
		else{
			item_greenpoint_tv_point.setText(mContext.getResources()
					.getString(R.string.cash_minus) + data.get(position).getStringNoNull("Point"));
		}
		
		TextView item_makerincome_tv_type = (TextView) v
				.findViewById(R.id.item_makerincome_tv_type);
		// flag must not be null, since equals is called on it for every row.
		if (flag.equals("1")) {
			item_makerincome_tv_type.setText(mContext.getResources().getString(
					R.string.item_red_point_point2));
		} else {
			item_makerincome_tv_type.setText(mContext.getResources().getString(
					R.string.item_red_point_point3));
		}
		
		return v;
	}
}
