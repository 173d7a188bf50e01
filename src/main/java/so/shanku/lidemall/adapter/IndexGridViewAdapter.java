/*
 * Fills grid cells built by HasClickAdapter with a price from ShowPrice and a Picasso-loaded image
 * from Path. There is no try block, so a bad record or a missing view throws out of getView.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;

public class IndexGridViewAdapter extends HasClickAdapter {

	private int resId=0;
	private List<JsonMap<String, Object>> data;
	private Context mContext;
	public IndexGridViewAdapter(Context context, List<? extends Map<String, ?>> data,
                                int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
        
		// Unchecked cast: the elements must be JsonMap, or the reads in getView throw.
		this.data = (List<JsonMap<String, Object>>) data;
		
		mContext = context;
		 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
        TextView tv_price=(TextView) v.findViewById(R.id.index_item_gridview_tv_price);
        tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("ShowPrice")));

        
       
        ImageView aiv_rendian_pic=(ImageView) v.findViewById(R.id.index_item_gridview_aiv);

		// An empty Path skips loading and sets nothing on the ImageView, so it keeps whatever the
		// reused or freshly inflated cell already shows.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
			// Bypasses the memory cache on both read and write and runs the request at high
			// priority.
			Picasso.with(mContext)
					.load(data.get(position).getStringNoNull("Path"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.priority(Picasso.Priority.HIGH)
					.into(aiv_rendian_pic);
		}
	    return v;
	}
	
}
