/*
 * Lists payment ways as a name and a checkbox, with at most one position checked. selectItem
 * stores the chosen position and redraws, getView checks only the row at that position, and
 * getSelectId reports it back.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;

public class PaywayAdapter extends HasClickAdapter {
	private List<JsonMap<String, Object>> data;// 需要值
	 private Context context;
	 /**
	  * Kept per instance, so each new adapter starts with no row checked.
	  */
	 private int selectId = -1;

	public PaywayAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to,int resId) {
		super(context, data, resource, from, to, resId);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv_name = (TextView) v
				.findViewById(R.id.item_payway_tv_name);
		CheckBox item_payway_ck_checkbox = (CheckBox) v
				.findViewById(R.id.item_payway_ck_checkbox);

		tv_name.setText(data.get(position).getStringNoNull("Name"));
		// Only the selected row is checked, however often a row is bound.
		if(selectId == position){
			item_payway_ck_checkbox.setChecked(true);
		}else{
			item_payway_ck_checkbox.setChecked(false);
		}

		return v;
	}
	
	/**
	 * The position is not compared with the list size; a value outside it leaves every row
	 * unchecked.
	 */
	public void selectItem(int pos) {
		selectId = pos;
		notifyDataSetChanged();
	}
	/**
	 * Returns -1 when nothing is selected.
	 */
	public int getSelectId(){
		return selectId;
	}
}
