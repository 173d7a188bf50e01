/*
 * Stand-in for the outside library aym.view.listview (SimpleAsyImgAdapter): written from this app's
 * callers. Like android.widget.SimpleAdapter: each row is inflated from resource and the value of
 * from[i] is bound to the view to[i]: a URL to an AsyImgView (the default image shows until it has
 * loaded), text to a TextView, a drawable id to another ImageView.
 */
package aym.view.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import aym.view.asyimgview.AsyImgView;

public class SimpleAsyImgAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<? extends Map<String, ?>> data;
	private final int resource;
	private final String[] from;
	private final int[] to;
	private final int defaultImgResource;

	/**
	 * @param defaultImgResource 图片加载完成前显示的图片，0为不设
	 */
	public SimpleAsyImgAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int defaultImgResource) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.defaultImgResource = defaultImgResource;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		Map<String, ?> item = data.get(position);
		for (int i = 0; i < to.length && i < from.length; i++) {
			View view = v.findViewById(to[i]);
			if (view == null) {
				continue;
			}
			Object value = item.get(from[i]);
			String text = value == null ? "" : value.toString();
			if (view instanceof AsyImgView) {
				if (defaultImgResource != 0) {
					((AsyImgView) view).setImageResource(defaultImgResource);
				}
				((AsyImgView) view).setImgUrl(text);
			} else if (view instanceof TextView) {
				((TextView) view).setText(text);
			} else if (view instanceof ImageView) {
				if (value instanceof Integer) {
					((ImageView) view).setImageResource((Integer) value);
				} else if (defaultImgResource != 0) {
					((ImageView) view).setImageResource(defaultImgResource);
				}
			}
		}
		return v;
	}
}
