/*
 * Fills cells built by HasClickAdapter with a product image, a sale price, points and an optional
 * marketing price from each JsonMap record. Picasso loads the image past the memory cache, and the
 * image height comes from the screen width so every cell keeps the same shape. PriceType decides
 * which price views show. Binding runs in one try block, so a failure stops the remaining fields
 * while the row is still returned.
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
import so.shanku.lidemall.util.LangUtils;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.view.ScreenUtil;

public class HomePageSixLvnsAdapter extends HasClickAdapter {

	public interface IBtnFunClickCallBack {
		void btnFunClick(int position, JsonMap<String, Object> item);
	}
	private int resId=0;
	private List<JsonMap<String, Object>> data;
	private Context mContext;

	private IBtnFunClickCallBack iBtnFunClickCallBack;
	public HomePageSixLvnsAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to, int defaultImgResource, IBtnFunClickCallBack iBtnFunClickCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
        
		// Unchecked cast: the elements must be JsonMap, or the reads in getView throw and are
		// caught below.
		this.data = (List<JsonMap<String, Object>>) data;
		
		mContext = context;
		this.iBtnFunClickCallBack=iBtnFunClickCallBack;
	 
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		
		
		
		
		try {

			ImageView item_homepage_six_iv=(ImageView) v.findViewById(R.id.item_homepage_six_iv);
			if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
				// NO_CACHE and NO_STORE keep this image out of Picasso's memory cache on both read
				// and write. HIGH priority queues it ahead of normal-priority requests.
				Picasso.with(mContext)
						.load(data.get(position).getStringNoNull("Path"))
						.placeholder(R.drawable.img_def_product)
						.error(R.drawable.img_def_product)
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
						.priority(Picasso.Priority.HIGH)
						.into(item_homepage_six_iv);
			} else {
				item_homepage_six_iv.setImageResource(R.drawable.img_def_product);
			}
			int screeWidth = ScreenUtil.getScreenWidth(mContext) ;
		
			// Changes only the height inside the existing params object before applying it. The
			// width stays as the layout defines it.
			ViewGroup.LayoutParams layoutParams= item_homepage_six_iv.getLayoutParams();
			// The image height is half the screen width times LangUtils.imageHeightScale. The half is
			// integer-divided first, so 1081 becomes 540.
			layoutParams.height=(int)(screeWidth/2*LangUtils.imageHeightScale);
			item_homepage_six_iv.setLayoutParams(layoutParams);
			
			TextView item_homepage_six_tv_saleprice=(TextView) v.findViewById(R.id.item_homepage_six_tv_saleprice);
			item_homepage_six_tv_saleprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("ShowPrice")));

			TextView item_homepage_six_tv_addlogo=(TextView) v.findViewById(R.id.item_homepage_six_tv_addlogo);

			ImageView item_homepage_six_iv_greenlogo = (ImageView) v.findViewById(R.id.item_homepage_six_iv_greenlogo);

			TextView item_homepage_six_tv_greenpoint = (TextView) v.findViewById(R.id.item_homepage_six_tv_greenpoint);
			// The points text is set for every PriceType, and only its visibility changes below.
			item_homepage_six_tv_greenpoint.setText(data.get(position).getStringNoNull("PointPrice"));
			// Each branch sets all four views because a recycled row may keep the previous
			// product's visibility. A PriceType outside 1 to 3 sets none of them.
			if (data.get(position).getInt("PriceType") == 1) {  //人民币商品
				item_homepage_six_tv_saleprice.setVisibility(View.VISIBLE);
				item_homepage_six_tv_addlogo.setVisibility(View.GONE);
				item_homepage_six_iv_greenlogo.setVisibility(View.GONE);
				item_homepage_six_tv_greenpoint.setVisibility(View.GONE);
			} else if (data.get(position).getInt("PriceType") == 2) {  //人民币+绿卡商品
				item_homepage_six_tv_saleprice.setVisibility(View.VISIBLE);
				item_homepage_six_tv_addlogo.setVisibility(View.VISIBLE);
				item_homepage_six_iv_greenlogo.setVisibility(View.VISIBLE);
				item_homepage_six_tv_greenpoint.setVisibility(View.VISIBLE);
			} else if (data.get(position).getInt("PriceType") == 3) { //绿卡商品
				item_homepage_six_tv_saleprice.setVisibility(View.GONE);
				item_homepage_six_tv_addlogo.setVisibility(View.GONE);
				item_homepage_six_iv_greenlogo.setVisibility(View.VISIBLE);
				item_homepage_six_tv_greenpoint.setVisibility(View.VISIBLE);
			}

			
			TextView item_homepage_six_tv_actprice=(TextView) v.findViewById(R.id.item_homepage_six_tv_actprice);
			// getDouble decides visibility, while the text comes from the string value. A value of
			// 0 hides the line.
			if (data.get(position).getDouble("MarketingPrice")!=0) {

				item_homepage_six_tv_actprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("MarketingPrice")));
                
				StringUtil.setStrikeTrue(item_homepage_six_tv_actprice);
				item_homepage_six_tv_actprice.setVisibility(View.VISIBLE);
			} else {
				item_homepage_six_tv_actprice.setVisibility(View.GONE);
			}
            
		} catch (Exception e) {
			// Only printed. The partly bound row is still returned.
			e.printStackTrace();
		}
		

		
		return v;
	}
}
