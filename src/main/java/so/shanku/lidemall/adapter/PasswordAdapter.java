package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;

/**
 * 支付密码键盘：每个键显示该行的 "name"（1 到 9、空白键、0、X 删除键）。
 */
public class PasswordAdapter extends BaseAdapter {

	private List<Map<String, String>> valueList;
	private int resource;
	private LayoutInflater inflater;

	public PasswordAdapter(Context context, List<Map<String, String>> valueList, int resource) {
		this.valueList = valueList;
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return valueList.size();
	}

	@Override
	public Object getItem(int position) {
		return valueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		TextView tv_key = (TextView) convertView.findViewById(R.id.item_gride_tv_key);
		tv_key.setText(valueList.get(position).get("name"));
		return convertView;
	}
}
