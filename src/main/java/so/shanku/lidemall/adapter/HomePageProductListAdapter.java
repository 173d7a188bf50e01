/*
 * Fills product rows built by HasClickAdapter with a Picasso-loaded image, prices, points and
 * sales count taken from each JsonMap record. The image bypasses Picasso's memory cache at high
 * priority, and an empty Path shows img_def_product instead. PriceType decides which of the price,
 * add-logo, green-logo and points views show, and a non-zero MarketingPrice adds one more price
 * line. Nothing here is wrapped in a try block, so a bad record or a missing view throws out of
 * getView.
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

public class HomePageProductListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private Context mContext;
	public HomePageProductListAdapter(Context context, List<? extends Map<String, ?>> data,
                                      int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
        
		// Unchecked cast: the list must hold JsonMap elements, or the reads in getView throw.
		this.data = (List<JsonMap<String, Object>>) data;
		
		mContext = context;
		 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView ivPic=(ImageView) v.findViewById(R.id.homepageproduct_aiv_pic);
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
			// NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of that
			// cache, so each bind goes past Picasso's memory cache.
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
		
		
		TextView homepageproduct_tv_showprice=(TextView) v.findViewById(R.id.homepageproduct_tv_showprice);
		// Zero hides the line. Any other value shows the MarketingPrice string with
		// StringUtil.setStrikeTrue applied.
		if (data.get(position).getDouble("MarketingPrice")!=0) {

			homepageproduct_tv_showprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("MarketingPrice")));
            
			StringUtil.setStrikeTrue(homepageproduct_tv_showprice);
			homepageproduct_tv_showprice.setVisibility(View.VISIBLE);
		} else {
			homepageproduct_tv_showprice.setVisibility(View.GONE);
		}

		TextView homepageproduct_tv_price=(TextView) v.findViewById(R.id.homepageproduct_tv_price);
		homepageproduct_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("ShowPrice")));

		TextView item_homepage_six_tv_addlogo=(TextView) v.findViewById(R.id.item_homepage_six_tv_addlogo);

		ImageView item_homepage_six_iv_greenlogo = (ImageView) v.findViewById(R.id.item_homepage_six_iv_greenlogo);

		TextView item_homepage_six_tv_greenpoint = (TextView) v.findViewById(R.id.item_homepage_six_tv_greenpoint);
		item_homepage_six_tv_greenpoint.setText(data.get(position).getStringNoNull("PointPrice"));
		// All four views are set in each branch because rows are recycled. A PriceType outside 1
		// to 3 sets none of them.
		if (data.get(position).getInt("PriceType") == 1) {  //人民币商品
			homepageproduct_tv_price.setVisibility(View.VISIBLE);
			item_homepage_six_tv_addlogo.setVisibility(View.GONE);
			item_homepage_six_iv_greenlogo.setVisibility(View.GONE);
			item_homepage_six_tv_greenpoint.setVisibility(View.GONE);
		} else if (data.get(position).getInt("PriceType") == 2) {  //人民币+绿卡商品
			homepageproduct_tv_price.setVisibility(View.VISIBLE);
			item_homepage_six_tv_addlogo.setVisibility(View.VISIBLE);
			item_homepage_six_iv_greenlogo.setVisibility(View.VISIBLE);
			item_homepage_six_tv_greenpoint.setVisibility(View.VISIBLE);
		} else if (data.get(position).getInt("PriceType") == 3) { //绿卡商品
			homepageproduct_tv_price.setVisibility(View.GONE);
			item_homepage_six_tv_addlogo.setVisibility(View.GONE);
			item_homepage_six_iv_greenlogo.setVisibility(View.VISIBLE);
			item_homepage_six_tv_greenpoint.setVisibility(View.VISIBLE);
		}


		TextView homepageproduct_tv_salenum = (TextView) v.findViewById(R.id.homepageproduct_tv_salenum);
		// SaleNum is read as an int and appended to a fixed prefix.
		homepageproduct_tv_salenum.setText("已售"+data.get(position).getInt("SaleNum"));


		
		 
	    return v;
	}
	
}
