/*
 * Home category grid adapter whose views are built in code. setdata replaces the list and
 * refreshes the grid. getView builds each cell once as a vertical LinearLayout holding a 48dp
 * image and a one-line caption, and keeps both in a ViewHolder tag. Each bind sets the Title text
 * and loads Path with Glide, using img_def_product while loading, on error and when Path is empty.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.UnitTransformUtil;

/**
 * 首页中间的分类格子：每格上面是图片（Path），下面是标题（Title）。格子的控件在代码里建。
 */
public class IndexClassAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 before setdata is called.
	 */
	private List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();

	public IndexClassAdapter(Context context) {
		this.mContext = context;
	}

	public void setdata(List<JsonMap<String, Object>> data) {
		// null becomes an empty list, so getCount and getView never see null.
		this.data = data == null ? new ArrayList<JsonMap<String, Object>>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			int padding = UnitTransformUtil.dip2px(mContext, 8);
			// 8dp of padding at the top and bottom, none at the sides.
			ll.setPadding(0, padding, 0, padding);
			holder = new ViewHolder();
			holder.iv = new ImageView(mContext);
			holder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int size = UnitTransformUtil.dip2px(mContext, 48);
			ll.addView(holder.iv, new LinearLayout.LayoutParams(size, size));
			holder.tv = new TextView(mContext);
			holder.tv.setGravity(Gravity.CENTER);
			// setTextSize(int) uses sp, the default unit.
			holder.tv.setTextSize(12);
			holder.tv.setTextColor(mContext.getResources().getColor(R.color.color_555555));
			holder.tv.setSingleLine(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = UnitTransformUtil.dip2px(mContext, 4);
			ll.addView(holder.tv, lp);
			// The holder tag lets a recycled cell skip building its children again.
			ll.setTag(holder);
			convertView = ll;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JsonMap<String, Object> item = data.get(position);
		holder.tv.setText(item.getStringNoNull("Title"));
		String path = item.getStringNoNull("Path");
		if (!TextUtils.isEmpty(path)) {
			Glide.with(mContext)
					.load(path)
					.placeholder(R.drawable.img_def_product)
					.error(R.drawable.img_def_product)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(holder.iv);
		} else {
			// Setting the default also clears the image a recycled cell had shown.
			holder.iv.setImageResource(R.drawable.img_def_product);
		}
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
