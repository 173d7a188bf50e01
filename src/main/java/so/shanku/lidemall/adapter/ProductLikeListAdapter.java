/*
 * Binds rows of the liked-products list. Each row's cancel button reports the row's position and
 * its JSON map through BtnCancelLikeCallBack. The product image is loaded with Picasso from
 * "Path". The price text is read from a key that depends on resId, and the price, supply-price
 * logo, green logo and points views are shown or hidden according to "PriceType".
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

/**
 * 商品--我喜欢
 *
 */
public class ProductLikeListAdapter extends HasClickAdapter {
	
	private Context mContext;
	private int resId = 0;
	private List<JsonMap<String, Object>> data;
	/**
	 * Receives cancel clicks; each call passes the same map object held in the data list, not a
	 * copy made here.
	 */
	private BtnCancelLikeCallBack btnCancelLikeCallBack; 	

	public ProductLikeListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener, BtnCancelLikeCallBack btnCancelLikeCallBack) {
		
		// resId is handed to the parent along with the item click listener and is also kept here
		// to choose the price key.
		super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
		
		this.data = (List<JsonMap<String, Object>>)data;
		this.resId = resId;
		this.btnCancelLikeCallBack = btnCancelLikeCallBack;
		this.mContext = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View v = super.getView(position, convertView, parent);
		
		TextView btnCancel = (TextView) v.findViewById(R.id.item_like_list_btncancel);
		// The listener is created on each bind so it captures this call's position.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnCancelLikeCallBack.cancelLikeClick(position, data.get(position));
			}
		});
		
		ImageView i_s_pl_aiv_pic = (ImageView) v.findViewById(R.id.i_p_l_aiv_pic);
		
		// An empty "Path" starts no load, so the image view stays as the parent bound it. NO_CACHE
		// and NO_STORE make Picasso neither read from nor write to its memory cache, and the
		// default product drawable serves as both placeholder and error image.
		if (!TextUtils.isEmpty(this.data.get(position).getStringNoNull("Path"))) {
			Picasso.with(mContext)
				.load(this.data.get(position).getStringNoNull("Path"))
				.placeholder(R.drawable.img_def_product)
				.error(R.drawable.img_def_product)
				.memoryPolicy(MemoryPolicy.NO_CACHE,
						MemoryPolicy.NO_STORE)
				.into(i_s_pl_aiv_pic);
			}
		
		//商品价格
		TextView i_p_l_tv_price = (TextView)v.findViewById(R.id.i_p_l_tv_price);
		// resId 10 reads "price" in lower case, 11 and 13 read "Price", and any other value reads
		// "ShowPrice"; for example resId 12 shows the "ShowPrice" field.
		String priceKey = null;
		if (10==resId) {
			priceKey = "price";
		} else if(11==resId) {
			priceKey = "Price";
		} else if(13==resId) {
			priceKey = "Price";
		}else {
			 priceKey = "ShowPrice";
		}
        i_p_l_tv_price.setText(StringUtil.StringTodouble2(this.data.get(position).getStringNoNull(priceKey)));
       
        //供货价
         TextView i_p_l_tv_addlogo = (TextView)v.findViewById(R.id.i_p_l_tv_addlogo);
          //绿分
        ImageView i_p_l_iv_greenlogo = (ImageView)v.findViewById(R.id.i_p_l_iv_greenlogo);
        //绿分
   	    TextView i_p_l_tv_greenpoint = (TextView)v.findViewById(R.id.i_p_l_tv_greenpoint);
   	    // The points text is set before the visibility switch, so it is filled in even when
   	    // PriceType hides it.
   	    i_p_l_tv_greenpoint.setText(this.data.get(position).getStringNoNull("PointPrice"));
        // PriceType 1 shows only the price, 2 shows the price plus the supply-price logo, green
        // logo and points, and 3 hides the price and shows only the green logo and points. Any
        // other value changes no visibility, so the views keep whatever state the reused row had.
        if (this.data.get(position).getInt("PriceType")==1) {
		   i_p_l_tv_price.setVisibility(View.VISIBLE);
	       i_p_l_tv_addlogo.setVisibility(View.GONE);
	       i_p_l_iv_greenlogo.setVisibility(View.GONE);
	       i_p_l_tv_greenpoint.setVisibility(View.GONE);
	    }else if (this.data.get(position).getInt("PriceType")==2) {
		   i_p_l_tv_price.setVisibility(View.VISIBLE);
	       i_p_l_tv_addlogo.setVisibility(View.VISIBLE);
	       i_p_l_iv_greenlogo.setVisibility(View.VISIBLE);
	       i_p_l_tv_greenpoint.setVisibility(View.VISIBLE);
	    }else if (this.data.get(position).getInt("PriceType")==3) {
		   i_p_l_tv_price.setVisibility(View.GONE);
	       i_p_l_tv_addlogo.setVisibility(View.GONE);
	       i_p_l_iv_greenlogo.setVisibility(View.VISIBLE);
	       i_p_l_tv_greenpoint.setVisibility(View.VISIBLE);
	    }
		
		return v;
    }
	
	
	public interface BtnCancelLikeCallBack{
	    void cancelLikeClick(int position, JsonMap<String, Object> data);
 	}
}
