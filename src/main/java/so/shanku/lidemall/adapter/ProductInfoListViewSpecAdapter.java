/*
 * Binds one spec group per row: the row title comes from "Name", and the group's values, read from
 * "svLst", are laid out in a TagCloudLayout. The tags are bound by a new
 * ProductInfoGridViewSpecAdapter. That child adapter gets this row's position as its parent index
 * and shares this adapter's click callback, so every tag click reports both the group and the
 * value index.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.view.tagview.TagCloudLayout;

public class ProductInfoListViewSpecAdapter extends HasClickAdapter {
	
	private int resId = 0;
	private List<JsonMap<String, Object>> data;
	private Context context;
	private ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack;
	/**
	 * Replaced on every getView call, so it only ever refers to the child adapter built most
	 * recently.
	 */
	private BaseAdapter adapter;
	
	public ProductInfoListViewSpecAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource,
			ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>)data;
		this.context = context;
		this.itemClickListenerCallBack = itemClickListenerCallBack;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View v = super.getView(position, convertView, parent);		
		TextView tvSpecParent = (TextView) v.findViewById(R.id.item_tv_spec_name);
		tvSpecParent.setText(data.get(position).getStringNoNull("Name"));
		
		List<JsonMap<String, Object>> dataSpecs = data.get(position).getList_JsonMap("svLst");
		TagCloudLayout item_taglayout_spec = (TagCloudLayout) v.findViewById(R.id.item_taglayout_spec);
		// Only a non-empty "svLst" gets an adapter; with an empty list the tag layout is left as
		// it was.
		if (dataSpecs.size() >0){
			// Passing this row's position as parentPos lets clicks in the nested cells name their
			// group, e.g. the second value of group 1 reports (1, 1).
			adapter = new ProductInfoGridViewSpecAdapter(context, dataSpecs, 
					R.layout.item_productinfo_select_spec_gridview, new String[] { "Name"},
					new int[] { R.id.item_tv_spec_son_specname }, 0, 
					position, itemClickListenerCallBack);
		    item_taglayout_spec.setAdapter(adapter);
		}
		
		return v;
    }
}
