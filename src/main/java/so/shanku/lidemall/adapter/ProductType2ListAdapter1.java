/*
 * Binds second-level category rows. A row's title turns red when its position equals
 * selectPosition. Each row holds a non-scrolling grid of the third-level categories from
 * "SubCategoryList", bound by ProductAdapter to "CategotyMobilePic" and "name". Tapping a grid
 * cell opens ProductListActivity with the sub-category's name as "msg1" and its id as "msg2".
 */
package so.shanku.lidemall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.activity.ProductListActivity;
import so.shanku.lidemall.view.GridViewNoScroll;

/**
 * 商品ListView使用
 *
 */
public class ProductType2ListAdapter1 extends SimpleAsyImgAdapter {
	
	private List<JsonMap<String, Object>> data;
	private Context context;
	/**
	 * -1 matches no row, so no title is red until a position is set.
	 */
	private int selectPosition = -1;
	private String groupname;

	public ProductType2ListAdapter1(Context context, List<JsonMap<String, Object>> data,
			int resource, String[] from, int[] to, int defaultImgResource, String groupname) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		this.context = context;
		this.groupname = groupname;
	}
	
	/**
	 * 设置选择项
	 */
	public void setSelectPosition(int selectPosition){
		
		// Does not redraw; the new colour appears only when getView runs again, for example after
		// notifyDataSetChanged.
		this.selectPosition = selectPosition;
	}

	/**
	 * The selected row's text is drawn in Color.RED, not a colour resource. Other
	 * rows use color_555555.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = super.getView(position, convertView, parent);
		
		TextView tv = (TextView)v.findViewById(R.id.i_p_t_tv_type2);
		if (selectPosition == position) {
			tv.setTextColor(Color.RED);
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.color_555555));
		}
		
		//三级商品type
		GridViewNoScroll gv_product = (GridViewNoScroll) v.findViewById(R.id.i_product_type_gv_product);
		// Read fresh on each bind; being final lets the click listener below see this row's list
		// rather than one from an earlier bind of a reused view.
		final List<JsonMap<String, Object>> data_type3 = data.get(position)
				.getList_JsonMap("SubCategoryList");
		// A new ProductAdapter is built for every bind, and the key "CategotyMobilePic" is spelled
		// as the data supplies it.
		ProductAdapter adapter_type3 = new ProductAdapter(context, data_type3,
				R.layout.item_product_typelist_type2, new String[] { "CategotyMobilePic", "name" },
				new int[] {R.id.i_p_t_aiv_pic, R.id.i_p_t_tv_type2}, R.drawable.img_def_product);
		gv_product.setAdapter(adapter_type3);

		// pos is the index within the nested grid, so the extras describe the tapped third-level
		// category. The Intent starts from the adapter's context.
		gv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent = new Intent(context, ProductListActivity.class);
				intent.putExtra("msg1", data_type3.get(pos).getString("name"));  
				intent.putExtra("msg2", data_type3.get(pos).getString("id"));  
				context.startActivity(intent);  
			}
		});
		
		return v;
    }
}
