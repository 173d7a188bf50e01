/*
 * Fills phone-bill rows on top of HasClickAdapter. After the base adapter builds each row, getView
 * writes the row's UserRedPoint, UserPoint and Level values into three text views.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;

/**
 * 这个是我的话费列表展示的adapter
 */
public class MyTalkUAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;// 需要值
	private Context context;

	public MyTalkUAdapter(Context context, List<? extends Map<String, ?>> data,
			   int resource, String[] from, int[] to,int resId) {
		 super(context, data, resource, from, to, resId);
		this.context = context;
		// Typed reference to the list handed to the base adapter. Each element must be a JsonMap
		// for the cast to hold when rows are read.
		this.data = (List<JsonMap<String, Object>>) data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView mytalk_tv_profit = (TextView) v
				.findViewById(R.id.mytalk_tv_profit);
		mytalk_tv_profit.setText(data.get(position).getStringNoNull("UserRedPoint"));
		
		TextView mytalk_tv_qudouprofit= (TextView) v
				.findViewById(R.id.mytalk_tv_qudouprofit);
		mytalk_tv_qudouprofit.setText(data.get(position).getStringNoNull("UserPoint"));
		
		TextView mytalk_tv_grade = (TextView) v
				.findViewById(R.id.mytalk_tv_grade);
		// 有等级时才显示
		if(data.get(position).getStringNoNull("Level")!=null && data.get(position).getStringNoNull("Level").length()>0){
			mytalk_tv_grade.setText(data.get(position).getStringNoNull("Level"));
		}
		
		return v;
	}

}
