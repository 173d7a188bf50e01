/*
 * Binds home-page sections whose JsonMap records each hold a content list. The first content entry
 * becomes a banner image and the remaining entries fill a non-scrolling grid. getView starts from
 * the row built by HasClickAdapter, loads the banner with Glide, and sizes it to a 230:750
 * height-to-width share of the screen. It then wires the two callbacks given at construction, one
 * for a banner tap and one for a grid cell tap. A section with no content hides the banner, and
 * one with fewer than two entries hides the grid.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.view.GridViewNoScroll;
import so.shanku.lidemall.view.ScreenUtil;

public class HomePageFourLvnsAdapter extends HasClickAdapter {

	/**
	 * Receives the banner entry's ProductId, RedrectTypeId, Title and LinkUrl when the banner
	 * image is tapped.
	 */
	public interface IBtnFunFourImgClickCallBack {
		void btnFunFourImgClick(String productId,int redrectTypeId,String title,String linkUrl);
	}
	/**
	 * Receives the tapped cell's index within the grid and its content entry.
	 */
	public interface IBtnFunGridViewClickCallBack {
		void btnFunGridViewClick(int position, JsonMap<String, Object> item);
	}
	
	private int resId = 0;
	private List<JsonMap<String, Object>> data;
	private Context mContext;

	private IBtnFunFourImgClickCallBack iBtnFunFourImgClickCallBack;
	private IBtnFunGridViewClickCallBack iBtnFunGridViewClickCallBack;
	public HomePageFourLvnsAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to, int defaultImgResource,
                                   IBtnFunFourImgClickCallBack iBtnFunFourImgClickCallBack,
                                   IBtnFunGridViewClickCallBack iBtnFunGridViewClickCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
        
		// Unchecked cast: the elements must be JsonMap instances, or reading them in getView
		// throws a ClassCastException, which the try block below catches.
		this.data = (List<JsonMap<String, Object>>) data;
		
		mContext = context;
		this.iBtnFunFourImgClickCallBack=iBtnFunFourImgClickCallBack;
		this.iBtnFunGridViewClickCallBack = iBtnFunGridViewClickCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		try {
			ImageView item_homepage_four_iv=(ImageView) v.findViewById(R.id.item_homepage_four_iv);
			// A null content list and an empty one both hide the banner.
			if (data.get(position).getList_JsonMap("content")!=null&&data.get(position).getList_JsonMap("content").size()>0) {
				item_homepage_four_iv.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(data.get(position).getList_JsonMap("content").get(0).getStringNoNull("Path"))) {
					Glide.with(mContext)
							.load(data.get(position).getList_JsonMap("content").get(0).getStringNoNull("Path"))
							.placeholder(R.drawable.img_chang_230)
							.error(R.drawable.img_chang_230)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.thumbnail(0.1f)
							.into(item_homepage_four_iv);
				} else {
					// An empty Path falls back to img_def_product, not to the img_chang_230
					// drawable that Glide uses as placeholder.
					item_homepage_four_iv.setImageResource(R.drawable.img_def_product);
				}
			} else {
				item_homepage_four_iv.setVisibility(View.GONE);
			}
			int screeWidth = ScreenUtil.getScreenWidth(mContext) ;
		
			ViewGroup.LayoutParams layoutParams= item_homepage_four_iv.getLayoutParams();
			// Multiplies before dividing so integer math keeps precision: a width of 1080 gives
			// 1080*230/750 = 331. The height is set even when the banner is hidden.
			layoutParams.height=screeWidth * 230 / 750;
			item_homepage_four_iv.setLayoutParams(layoutParams);

			// The listener reads content entry 0 only when tapped. It runs outside the try block,
			// so an exception thrown there is not caught here.
			item_homepage_four_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					iBtnFunFourImgClickCallBack.btnFunFourImgClick(data.get(position).getList_JsonMap("content").get(0).getStringNoNull("ProductId"),
							data.get(position).getList_JsonMap("content").get(0).getInt("RedrectTypeId"),
							data.get(position).getList_JsonMap("content").get(0).getStringNoNull("Title"),
							data.get(position).getList_JsonMap("content").get(0).getStringNoNull("LinkUrl"));
				}
			});

			final GridViewNoScroll item_four_gv_index=(GridViewNoScroll) v.findViewById(R.id.item_four_gv_index);

            // Needs at least two entries because entry 0 is the banner. For example, 4 entries put
            // 3 cells in the grid, and 1 entry hides the grid.
            if (data.get(position).getList_JsonMap("content")!=null&&data.get(position).getList_JsonMap("content").size()>1) {
            	// the first entry is shown as the banner image, the rest go into the grid
            	final List<JsonMap<String, Object>> dataContent = new ArrayList<JsonMap<String, Object>>(data.get(position).getList_JsonMap("content"));
				// Removing from the copy leaves the record's own content list intact, so the
				// banner and later rebinds still see entry 0.
				dataContent.remove(0);
			// A new grid adapter is built on every getView call, recycled rows included.
			HomePageFourItemGvAdapter adapter_gv = new HomePageFourItemGvAdapter(mContext, dataContent, R.layout.item_homepage_four_item, new String[] {}, new int[] {}, R.drawable.img_def_product);
			item_four_gv_index.setAdapter(adapter_gv);

				item_four_gv_index.setVisibility(View.VISIBLE);

				item_four_gv_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int gridPosition, long id) {
					  // gridPosition indexes the copy, so grid position 0 is content entry 1.
					  iBtnFunGridViewClickCallBack.btnFunGridViewClick(gridPosition, dataContent.get(gridPosition));
					}
				});

			} else {
				item_four_gv_index.setVisibility(View.GONE);
			}

			
		} catch (Exception e) {
			// Only printed. The row from the parent is still returned, possibly only partly bound.
			e.printStackTrace();
		}
		
		return v;
	}
}
