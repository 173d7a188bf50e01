/*
 * Binds one spec value per cell: the cell's text comes from "Name", it is hidden when that name is
 * empty, and it is styled as selected or not from "IsChecked". A click on the text calls the
 * callback with two indexes. The first is the spec-group index fixed when the adapter was built.
 * The second is the cell's own position.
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
 * 商品详情--选择商品规格
 *
 */
public class ProductInfoGridViewSpecAdapter extends HasClickAdapter {
	
	private int resId = 0;
	private List<JsonMap<String, Object>> data;
	private Context context;
	/**
	 * Index of the spec group in the outer list that created this adapter; it is passed back
	 * unchanged with every click so the receiver knows which group the cell belongs to.
	 */
	private int parentPos;
	private ItemClickListenerCallBack itemClickListenerCallBack;
	
	public ProductInfoGridViewSpecAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource, int parentPos,
			ItemClickListenerCallBack itemClickListenerCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>)data;
		this.context = context;
		this.parentPos = parentPos;
		this.itemClickListenerCallBack = itemClickListenerCallBack;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View v = super.getView(position, convertView, parent);
		boolean select = data.get(position).getBoolean("IsChecked");
		TextView tvSpec = (TextView) v.findViewById(R.id.item_tv_spec_son_specname);
		tvSpec.setText(data.get(position).getStringNoNull("Name"));
		// The else branch must set VISIBLE again because a reused convertView may have been hidden
		// for an earlier empty name; GONE also removes the cell's space in the layout.
		if("".equals(data.get(position).getStringNoNull("Name"))){//name为空不显示
			tvSpec.setVisibility(View.GONE);
		}else{
			tvSpec.setVisibility(View.VISIBLE);
		}
		// Both branches set the background and text colour, so a recycled view never keeps another
		// cell's selected look.
		if(select){
			tvSpec.setBackgroundResource(R.drawable.shape_productinfo_spec_select_yes);
			tvSpec.setTextColor(context.getResources().getColor(R.color.color_FFFFFF));
		}else{
			tvSpec.setBackgroundResource(R.drawable.shape_productinfo_spec_select_no);
			tvSpec.setTextColor(context.getResources().getColor(R.color.color_999999));
		}
		// A new listener is attached on each bind so it captures this call's position rather than
		// the one the reused view was first built for.
		tvSpec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemClickListenerCallBack.sendData(parentPos, position);
			}
		});
		return v;
    }

	
	public interface ItemClickListenerCallBack{
	    void sendData(int parentPosition, int position);
 	}
}
