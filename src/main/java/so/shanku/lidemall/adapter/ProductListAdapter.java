/*
 * Binds product grid cells. Each cell gets an image, a price whose field is chosen by resId, a
 * struck-through market price when "MarketPrice" is non-zero, price and points widgets switched by
 * "PriceType", and a sold count from "SaleNum". One constructor takes no item click listener. The
 * other also passes resId and a click listener to the parent.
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
 * 商品GridView使用
 *
 */
public class ProductListAdapter extends HasClickAdapter {
	
	private Context mContext;
	/**
	 * Chooses which server field names are read: 15 switches the image key to "Path", and 10, 11
	 * and 13 change the price key.
	 */
	private int resId = 0;
	private List<JsonMap<String, Object>> data;

	/**
	 * Without a click listener; resId here is kept only by this class and is not handed to the
	 * parent.
	 */
	public ProductListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource, int resId) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>)data;
		this.resId = resId;
		this.mContext = context;
	}
	
	/**
	 * With a click listener; resId is given to the parent as well as kept here.
	 */
	public ProductListAdapter(Context context, List<? extends Map<String, ?>> data,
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
		// resId 15 takes the image from "Path", and every other resId takes it from "ProductPic".
		// An empty value skips loading and cancels a load still pending for a reused row, which
		// keeps the default image the row was bound with. The memory cache is bypassed both ways,
		// and the load runs at high priority.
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
				} else {
					Picasso.with(mContext).cancelRequest(ivPic);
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
			} else {
				Picasso.with(mContext).cancelRequest(ivPic);
			}
		}
		
		TextView i_p_l_tv_price = (TextView)v.findViewById(R.id.i_p_l_tv_price);	
		// Same mapping as the image choice above uses resId for: 10 reads "price", 11 and 13 read
		// "Price", and everything else reads "ShowPrice", so resId 15 shows "ShowPrice".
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
        // Zero, the value getDouble returns here for a missing or zero price, hides the view.
        // Otherwise the string form of the same key is formatted and struck through. VISIBLE is
        // set explicitly because a recycled cell may have been hidden.
        if (this.data.get(position).getDouble("MarketPrice")!=0.0) {
        	i_p_l_tv_showprice.setText(StringUtil.StringTodouble2((this.data.get(position).getStringNoNull("MarketPrice"))));
    		StringUtil.setStrikeTrue(i_p_l_tv_showprice);
    		 i_p_l_tv_showprice.setVisibility(View.VISIBLE);
		}else {
			 i_p_l_tv_showprice.setVisibility(View.GONE);
		}
	
		//供货价
        TextView product_tv_addlogo = (TextView) v.findViewById(R.id.product_tv_addlogo);
        //绿分
        ImageView product_iv_greenlogo = (ImageView) v.findViewById(R.id.product_iv_greenlogo);
        //绿分
   	    TextView product_tv_greenpoint = (TextView) v.findViewById(R.id.product_tv_greenpoint);
   	    product_tv_greenpoint.setText(this.data.get(position).getStringNoNull("PointPrice"));
        // PriceType 1 shows only the price, 2 adds the supply-price logo, green logo and points,
        // and 3 hides the price and shows the green logo and points. Other values leave every
        // visibility unchanged from the reused cell.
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
        //已售
        TextView productlist_tv_salenum = (TextView) v.findViewById(R.id.productlist_tv_salenum);
        // The count read by getInt is appended to the sold label, e.g. SaleNum 25 gives "已售25".
        productlist_tv_salenum.setText("已售"+this.data.get(position).getInt("SaleNum"));
		return v;
    }
}
