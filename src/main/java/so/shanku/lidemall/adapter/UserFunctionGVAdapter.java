/*
 * Fills user-function grid cells: after the base adapter builds a cell, its label gets
 * FunctionName and its icon's background gets the drawable resource id stored under ResId.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;

public class UserFunctionGVAdapter extends HasClickAdapter{
	private Context context;
	private List<JsonMap<String, Object>> data;
	
	public UserFunctionGVAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to,int resId) {
		super(context, data, resource, from, to,resId);
		this.context = context;
		this.data = data;
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		TextView tvText = (TextView)v.findViewById(R.id.item_userfunction_tvname);
		ImageView ivIcon = (ImageView)v.findViewById(R.id.item_userfunction_ivicon);
		tvText.setText(data.get(position).getStringNoNull("FunctionName"));
		// ResId must hold a drawable resource id; passing 0 to setBackgroundResource removes the
		// background.
		ivIcon.setBackgroundResource(data.get(position).getInt("ResId"));
		
		return v;
	}
}
