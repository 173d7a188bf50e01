/*
 * Fills shop rows built by HasClickAdapter with a Picasso image loaded from Path and a star count
 * taken from VendorCommon. The image bypasses the memory cache, and an empty Path shows
 * img_def_product instead.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.view.LayoutProductCommentStartView;

public class HomePageShopListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context mContext;
	public HomePageShopListAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
        
		this.data = (List<JsonMap<String, Object>>) data;
		
		mContext = context;
		 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// There is no try block, so a layout without i_p_l_aiv_pic or a non-JsonMap element throws
		// out of getView.
		ImageView ivPic=(ImageView) v.findViewById(R.id.i_p_l_aiv_pic);
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
			Picasso.with(mContext)
					.load(data.get(position).getStringNoNull("Path"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.priority(Picasso.Priority.HIGH)
					.into(ivPic);
		} else {
			ivPic.setImageResource(R.drawable.img_def_product);
		}

		//商家星级
		LayoutProductCommentStartView item_like_list_shopstar =(LayoutProductCommentStartView) v.findViewById(R.id.item_like_list_shopstar);
		//商家星级
		int star = data.get(position).getInt("VendorCommon");
		// Zero or negative counts show 5. Positive values pass through with no upper limit: 3
		// gives 3 and 7 is passed as 7.
		if (star<=0) {
			item_like_list_shopstar.setStartNum(5);

		} else {
			item_like_list_shopstar.setStartNum(star);
		}

	    return v;
	}
	
}
