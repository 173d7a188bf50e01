/*
 * Binds product grid cells. Each cell gets a price line, an image view sized from the screen
 * width, a product image loaded by Picasso, and a layout chosen by the type field; PriceType then
 * picks which of the cash and points views are shown. getView reads only the data list, cast from
 * the constructor argument and read by position on every bind.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.UnitTransformUtil;

//商品详情
public class SmallShopDetailAdapter extends SimpleAsyImgAdapter {
	private List<JsonMap<String, Object>> data;
	private Context context;
	private List<JsonMap<String, Object>> data_type;
	private String F1Type;
	private String F2Type;
	private String F3Type;
	private int size1,size2;

	//构造方法
	public SmallShopDetailAdapter(Context context,
								  List<? extends Map<String, ?>> data, int resource, String[] from,
								  int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
	}

	public SmallShopDetailAdapter(Context context,
								  List<? extends Map<String, ?>> data, int resource, String[] from,
								  int[] to, int defaultImgResource,
								  List<JsonMap<String, Object>> _data_list) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
		data_type = _data_list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		LinearLayout shop_ll = (LinearLayout)v.findViewById(R.id.product_shop_ll);
		ImageView item_pic = (ImageView) v
				.findViewById(R.id.smallshop_goods_iv_item_pic);
		TextView item_title = (TextView) v
				.findViewById(R.id.smallshop_goods_tx_item_title);
		TextView item_price = (TextView) v
				.findViewById(R.id.smallshop_goods_tx_item_price);
		// The unit string comes first, so a Price of "25" shows as the unit text directly followed
		// by 25.
		item_price.setText(context.getResources().getString(
				R.string.shopinfo_search_priceunit)
				+ data.get(position).getStringNoNull("Price"));
		UnitTransformUtil form = new UnitTransformUtil();
		// Half the app's width in dp, minus 20, then converted to pixels by dip2px: a width of 360
		// dp gives 160 dp, and with integer division 361 also gives 160. getHeight derives the
		// image height from that pixel width, while the image spans its parent's width.
		int widthdp = ((MyApplication) context.getApplicationContext())
				.getWidthdp() / 2 - 20;
		int width = UnitTransformUtil.dip2px(context, widthdp);

		LinearLayout.LayoutParams image_parames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, form.getHeight(width));
		item_pic.setLayoutParams(image_parames);

		// An empty ImagePath starts no load and cancels none, so the image view keeps whatever it
		// already showed.
		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("ImagePath"))) {
			Picasso.with(context)
					.load(data.get(position).getStringNoNull("ImagePath"))
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.into(item_pic);
		}
		// type is read with a default of 0. Value 1 shows the title with TitleType and the shop
		// block; 2 hides the title but keeps its space; 3 removes the title and hides the shop
		// block but keeps its space; 4 hides only the shop block and leaves the title as it was;
		// any other value removes the title and shows the shop block.
		if(data.get(position).getInt("type", 0)==1){
			item_title.setVisibility(View.VISIBLE);
			item_title.setText(data.get(position).getStringNoNull("TitleType"));
			shop_ll.setVisibility(View.VISIBLE);
		}
		else if(data.get(position).getInt("type", 0)==2){
		
			item_title.setVisibility(View.INVISIBLE);
			shop_ll.setVisibility(View.VISIBLE);
		}
		else if(data.get(position).getInt("type", 0)==3){
		
			item_title.setVisibility(View.GONE);
			shop_ll.setVisibility(View.INVISIBLE);
		}
		else if(data.get(position).getInt("type", 0)==4){
			shop_ll.setVisibility(View.INVISIBLE);
		}
		else{
			item_title.setVisibility(View.GONE);
			shop_ll.setVisibility(View.VISIBLE);
		}
		
		TextView productinfoshopinfo_tv_addlogo = (TextView) v
				.findViewById(R.id.productinfoshopinfo_tv_addlogo);
		
		TextView productinfoshopinfo_tv_pointprice = (TextView) v
				.findViewById(R.id.productinfoshopinfo_tv_pointprice);
		
		ImageView productinfoshopinfo_iv_greenlogo = (ImageView) v
				.findViewById(R.id.productinfoshopinfo_iv_greenlogo);
		
		productinfoshopinfo_tv_pointprice.setText(data.get(position).getStringNoNull(
				"PointPrice"));
		
		// Same rule as the order lines: 1 shows the cash price only, 2 shows cash and points, 3
		// shows points only, and any other value changes nothing.
		if (data.get(position).getInt("PriceType") == 1) {
			item_price.setVisibility(View.VISIBLE);
			productinfoshopinfo_tv_addlogo.setVisibility(View.GONE);
			productinfoshopinfo_iv_greenlogo.setVisibility(View.GONE);
			productinfoshopinfo_tv_pointprice.setVisibility(View.GONE);
		} else if (data.get(position).getInt("PriceType") == 2) {
			item_price.setVisibility(View.VISIBLE);
			productinfoshopinfo_tv_addlogo.setVisibility(View.VISIBLE);
			productinfoshopinfo_iv_greenlogo.setVisibility(View.VISIBLE);
			productinfoshopinfo_tv_pointprice.setVisibility(View.VISIBLE);
		} else if (data.get(position).getInt("PriceType") == 3) {
			item_price.setVisibility(View.GONE);
			productinfoshopinfo_tv_addlogo.setVisibility(View.GONE);
			productinfoshopinfo_iv_greenlogo.setVisibility(View.VISIBLE);
			productinfoshopinfo_tv_pointprice.setVisibility(View.VISIBLE);
		}
		
		return v;
	}


}
