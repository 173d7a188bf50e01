/*
 * Binds a list of JsonMap product records to rows inflated from item_homepage_six_lvns, as a plain
 * BaseAdapter rather than a HasClickAdapter subclass. getView reuses a recycled row when it gets
 * one. It loads the Path image with Glide, sizes that image from the screen width, and fills in
 * title, price, points and sales count. PriceType decides which price views show, and a non-zero
 * MarketingPrice adds one more price line. All binding sits in one try block, so a failure stops
 * the rest of that row but the row is still returned.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.LangUtils;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.view.ScreenUtil;

public class HomePageFootAdapter extends BaseAdapter {

	/**
	 * The caller's list itself, not a copy, so edits to it appear the next time the list view asks
	 * for rows.
	 */
	List<JsonMap<String, Object>> data;
	Context mContext;
	public HomePageFootAdapter(Context context, List<JsonMap<String, Object>> data) {
        
		
		this.data = data;
		
		mContext = context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		
		
		// Inflates only when there is no recycled row. A recycled row keeps the texts and
		// visibilities of its last position until the code below overwrites them.
		if (convertView == null)
		{ 
		convertView = View.inflate(mContext, R.layout.item_homepage_six_lvns, null);
		}
		try {

			ImageView item_homepage_six_iv=(ImageView) convertView.findViewById(R.id.item_homepage_six_iv);
			if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
				// Glide skips the disk cache and first shows a thumbnail at a tenth of full size.
				// The placeholder shows during the load and the error drawable shows if the load
				// fails.
				Glide.with(mContext)
						.load(data.get(position).getStringNoNull("Path"))
						.placeholder(R.drawable.img_def_product)
						.error(R.drawable.img_def_product)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.thumbnail(0.1f)
						.into(item_homepage_six_iv);
			} else {
				item_homepage_six_iv.setImageResource(R.drawable.img_def_product);
			}
			int screeWidth = ScreenUtil.getScreenWidth(mContext) ;

			ViewGroup.LayoutParams layoutParams= item_homepage_six_iv.getLayoutParams();
			// Height is half the screen width scaled by LangUtils.imageHeightScale. The halving is integer
			// division, so 1081 becomes 540 before scaling.
			layoutParams.height=(int)(screeWidth/2*LangUtils.imageHeightScale);
			item_homepage_six_iv.setLayoutParams(layoutParams);

			TextView item_homepage_six_tv_name=(TextView) convertView.findViewById(R.id.item_homepage_six_tv_name);

			item_homepage_six_tv_name.setText(data.get(position).getStringNoNull("Title"));

			TextView item_homepage_six_tv_saleprice=(TextView) convertView.findViewById(R.id.item_homepage_six_tv_saleprice);
			item_homepage_six_tv_saleprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("ShowPrice")));

			TextView item_homepage_six_tv_addlogo=(TextView) convertView.findViewById(R.id.item_homepage_six_tv_addlogo);

			ImageView item_homepage_six_iv_greenlogo = (ImageView) convertView.findViewById(R.id.item_homepage_six_iv_greenlogo);

			TextView item_homepage_six_tv_greenpoint = (TextView) convertView.findViewById(R.id.item_homepage_six_tv_greenpoint);
			item_homepage_six_tv_greenpoint.setText(data.get(position).getStringNoNull("PointPrice"));
			// Each branch sets all four price views because the row may be recycled. A PriceType
			// other than 1, 2 or 3 sets none of them.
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


			TextView item_homepage_six_tv_actprice=(TextView) convertView.findViewById(R.id.item_homepage_six_tv_actprice);
			// The numeric value decides visibility, while the shown text comes from the string
			// form of the same key. For example, 0 hides the line, and 59.9 shows it after
			// StringUtil.setStrikeTrue is applied.
			if (data.get(position).getDouble("MarketingPrice")!=0) {
				item_homepage_six_tv_actprice.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("MarketingPrice")));

				StringUtil.setStrikeTrue(item_homepage_six_tv_actprice);
				item_homepage_six_tv_actprice.setVisibility(View.VISIBLE);
			} else {
				item_homepage_six_tv_actprice.setVisibility(View.GONE);
			}

			TextView item_homepage_six_tv_salenum = (TextView) convertView.findViewById(R.id.item_homepage_six_tv_salenum);
			item_homepage_six_tv_salenum.setText("已售"+data.get(position).getInt("SaleNum"));
            
		} catch (Exception e) {
			// Exceptions are only printed, for example a short list or a missing view id. The row
			// is returned with whatever was bound before the failure.
			e.printStackTrace();
		}
		return  convertView;
	}
}
