/*
 * Styles each first-level category row from that row's own "IsSelect" flag. A selected row gets
 * the red left-edge background with the app main colour. Any other row gets the gray left-edge
 * background with dark text.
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

/**
 * 商品ListView使用
 *
 */
public class ProductType1ListAdapter1 extends SimpleAsyImgAdapter {
	private List<JsonMap<String, Object>> data;
	private Context context;
	private int selectPos = -1;

	public ProductType1ListAdapter1(Context context, List<JsonMap<String, Object>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.data = data;
	}
	
	/**
	 * 设置选择项
	 */
	public void setSelectPosition(int selectPos){
		
		this.selectPos = selectPos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = super.getView(position, convertView, parent);
		
		TextView tv_type1 = (TextView)v.findViewById(R.id.i_p_t_tv_type1);
		/**判断是否被选*/
		if (data.get(position).getBoolean("IsSelect")==true) {
			tv_type1.setBackgroundResource(R.drawable.layer_list_comment_bg_red_left);
			tv_type1.setTextColor(context.getResources().getColor(R.color.AppMainColor));
	    }else {
	    	tv_type1.setBackgroundResource(R.drawable.layer_list_comment_bg_gray_left);
	    	tv_type1.setTextColor(context.getResources().getColor(R.color.color_313131));
		}
		return v;
    }
}
