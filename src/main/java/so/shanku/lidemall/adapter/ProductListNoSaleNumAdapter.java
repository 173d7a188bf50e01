/*
 * Binds product grid cells in the same way as the sold-count grid, minus the sold count. Each cell
 * gets an image from "Path" (resId 15) or "ProductPic", a price read from a resId-chosen key, a
 * struck-through market price when non-zero, and price and points widgets switched by "PriceType".
 * Two constructors differ only in whether resId and an item click listener are also passed to the
 * parent.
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
 * 商品GridView使用--没有销量和评价
 *
 */
public class ProductListNoSaleNumAdapter extends HasClickAdapter {
	
	private Context mContext;
	/**
	 * Selects the image key (15 means "Path") and the price key (10, 11 or 13), so callers must
	 * pass the value that matches their data's field names.
	 */
	private int resId = 0;
	private List<JsonMap<String, Object>> data;
	
	/**
	 * No click listener; resId is kept here only.
	 */
	public ProductListNoSaleNumAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource, int resId) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>)data;
		this.resId = resId;
		this.mContext = context;
	}
	
	/**
	 * Passes resId and the click listener on to the parent as well.
	 */
	public ProductListNoSaleNumAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource, int resId, 
			ItemOneViewClickListener clickListener) {
		
		super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
		
		this.data = (List<JsonMap<String, Object>>)data;
		this.resId = resId;
		this.mContext = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		View v = super.getView(position, convertView, parent);
		
		ImageView ivPic = (ImageView) v.findViewById(R.id.i_p_l_aiv_pic);
		// When the chosen key is empty, no request is issued here and the view keeps what the
		// parent bound. Loads skip the memory cache for both read and write and run at high
		// priority.
		if (resId == 15) {
			if (!TextUtils.isEmpty(this.data.get(position).getStringNoNull("Path"))) {
				Picasso.with(mContext)
					.load(this.data.get(position).getStringNoNull("Path"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE,
							MemoryPolicy.NO_STORE)
					.priority(Picasso.Priority.HIGH)
					.into(ivPic);
				}
		} else {
			if (!TextUtils.isEmpty(this.data.get(position).getStringNoNull("ProductPic"))) {
				Picasso.with(mContext)
		            .load(this.data.get(position).getStringNoNull("ProductPic"))
		            .placeholder(R.drawable.img_def_product)
		            .error(R.drawable.img_def_product)
		            .memoryPolicy(MemoryPolicy.NO_CACHE,
		                    MemoryPolicy.NO_STORE)
		            .priority(Picasso.Priority.HIGH)
		            .into(ivPic);
			}
		}
		
		TextView i_p_l_tv_price = (TextView)v.findViewById(R.id.i_p_l_tv_price);	
		// resId 10 reads "price", 11 and 13 read "Price", and any other value, 15 included, reads
		// "ShowPrice".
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
        
        //市场价
        TextView i_p_l_tv_showprice = (TextView)v.findViewById(R.id.i_p_l_tv_showprice);
        // A zero market price hides the view; otherwise the text is formatted, struck through and
        // made visible again for reused cells.
        if (this.data.get(position).getDouble("MarketPrice")!=0.0) {
        	i_p_l_tv_showprice.setText(StringUtil.StringTodouble2((this.data.get(position).getStringNoNull("MarketPrice"))));
    		StringUtil.setStrikeTrue(i_p_l_tv_showprice);
    		 i_p_l_tv_showprice.setVisibility(View.VISIBLE);
		}else {
			 i_p_l_tv_showprice.setVisibility(View.GONE);
		}
	
		//供货价
         TextView product_tv_addlogo = (TextView)v.findViewById(R.id.product_tv_addlogo);
          //绿分
        ImageView product_iv_greenlogo = (ImageView)v.findViewById(R.id.product_iv_greenlogo);
        //绿分
   	    TextView product_tv_greenpoint = (TextView)v.findViewById(R.id.product_tv_greenpoint);
   	    product_tv_greenpoint.setText(this.data.get(position).getStringNoNull("PointPrice"));
        // PriceType 1 shows only the price, 2 adds the supply-price logo, green logo and points,
        // and 3 shows only the green logo and points. Other values change nothing.
        if (this.data.get(position).getInt("PriceType")==1) {
		   i_p_l_tv_price.setVisibility(View.VISIBLE);
	       product_tv_addlogo.setVisibility(View.GONE);
	       product_iv_greenlogo.setVisibility(View.GONE);
	       product_tv_greenpoint.setVisibility(View.GONE);
	    }else if (this.data.get(position).getInt("PriceType")==2) {
		   i_p_l_tv_price.setVisibility(View.VISIBLE);
	       product_tv_addlogo.setVisibility(View.VISIBLE);
	       product_iv_greenlogo.setVisibility(View.VISIBLE);
	       product_tv_greenpoint.setVisibility(View.VISIBLE);
	    }else if (this.data.get(position).getInt("PriceType")==3) {
		   i_p_l_tv_price.setVisibility(View.GONE);
	       product_tv_addlogo.setVisibility(View.GONE);
	       product_iv_greenlogo.setVisibility(View.VISIBLE);
	       product_tv_greenpoint.setVisibility(View.VISIBLE);
	    }
		return v;
    }
}
