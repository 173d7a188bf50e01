/*
 * Generic list adapter. getView reuses or inflates the row layout, and bindView copies each from
 * key of the row map into the view with the matching to id. When a view id and a listener are
 * given, that view also reports clicks with its row position. Values go to a TextView as text, and
 * to an ImageView as a resource id or as a URL loaded by AsyImgView or Picasso. Subclasses call
 * super.getView and then adjust the returned row.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器的基类：按 from 的键把每行数据填进 to 的控件（文字进 TextView，图片地址或图片资源进
 * ImageView，没有图片时显示默认图），并可让每行里的一个控件把点击报给 ItemOneViewClickListener。
 */
public class HasClickAdapter extends BaseAdapter {

	/**
	 * 行内控件的点击回调：v 是被点的控件，position 是它所在的行。
	 */
	public interface ItemOneViewClickListener {
		void onClick(View v, int position);
	}

	private Context context;
	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;
	private int defaultImgResource;
	/** 行内报告点击的控件 id，0 表示没有 */
	private int resId;
	private ItemOneViewClickListener itemOneViewClickListener;
	private LayoutInflater inflater;

	public HasClickAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		this(context, data, resource, from, to, defaultImgResource, 0, null);
	}

	public HasClickAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource,
			int resId, ItemOneViewClickListener itemOneViewClickListener) {
		this.context = context;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.defaultImgResource = defaultImgResource;
		this.resId = resId;
		this.itemOneViewClickListener = itemOneViewClickListener;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// convertView is a recycled row that still holds the previous row's values until bindView
		// overwrites them.
		if (v == null) {
			v = inflater.inflate(resource, parent, false);
		}
		bindView(position, v);
		// 只有给了控件 id 和回调时，该控件的点击才报给回调
		if (resId != 0 && itemOneViewClickListener != null) {
			View clickView = v.findViewById(resId);
			if (clickView != null) {
				clickView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A new listener is made on every bind, so a recycled row reports its
						// current position, not the one it was created for.
						itemOneViewClickListener.onClick(view, position);
					}
				});
			}
		}
		return v;
	}

	/**
	 * 按 from/to 的顺序一一对应填值；找不到的控件跳过。
	 */
	private void bindView(int position, View v) {
		// Without a mapping, the row is left exactly as inflated or recycled.
		if (from == null || to == null) {
			return;
		}
		Map<String, ?> row = data.get(position);
		// Extra entries in the longer array are ignored. For example, 3 keys and 2 ids bind only
		// the first 2 pairs.
		int count = Math.min(from.length, to.length);
		for (int i = 0; i < count; i++) {
			View view = v.findViewById(to[i]);
			if (view == null) {
				continue;
			}
			Object value = row.get(from[i]);
			if (view instanceof TextView) {
				((TextView) view).setText(getText(row, from[i], value));
			} else if (view instanceof ImageView) {
				setImage((ImageView) view, value);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private String getText(Map<String, ?> row, String key, Object value) {
		// JsonMap rows are read with getStringNoNull; other maps show the value's string form,
		// with null shown as empty text.
		if (row instanceof JsonMap) {
			return ((JsonMap<String, Object>) row).getStringNoNull(key);
		}
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * 整数当图片资源；非空字符串当图片地址，加载中和失败时显示默认图；空值显示默认图（默认图为 0 时不动）。
	 */
	private void setImage(ImageView iv, Object value) {
		// An Integer is taken as a drawable resource id and set directly, without a loader.
		if (value instanceof Integer) {
			iv.setImageResource((Integer) value);
			return;
		}
		// A null value is treated like an empty URL.
		String url = value == null ? "" : String.valueOf(value);
		if (TextUtils.isEmpty(url)) {
			// 复用的行换掉上一行的地址，还在加载的旧图不再显示到这一行
			if (iv instanceof AsyImgView) {
				((AsyImgView) iv).setImgUrl(url);
			} else {
				// Cancelling stops an earlier Picasso load for a recycled row from replacing the
				// default image later.
				Picasso.with(context).cancelRequest(iv);
			}
			if (defaultImgResource != 0) {
				iv.setImageResource(defaultImgResource);
			}
			return;
		}
		if (iv instanceof AsyImgView) {
			// 异步图片控件自己加载，先显示默认图
			if (defaultImgResource != 0) {
				iv.setImageResource(defaultImgResource);
			}
			((AsyImgView) iv).setImgUrl(url);
			return;
		}
		// Picasso shows the default image while loading and on failure. With defaultImgResource 0,
		// neither is set.
		RequestCreator request = Picasso.with(context).load(url);
		if (defaultImgResource != 0) {
			request.placeholder(defaultImgResource).error(defaultImgResource);
		}
		request.into(iv);
	}
}
