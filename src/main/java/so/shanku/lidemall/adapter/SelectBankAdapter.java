package so.shanku.lidemall.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;

/**
 * 提现时选择银行卡的列表：卡的文字按 from/to 填入，"select" 为 true 的那张卡右边显示选中标记。
 */
public class SelectBankAdapter extends HasClickAdapter {

	private Context context;
	private List<JsonMap<String, Object>> data;

	public SelectBankAdapter(Context context, List<JsonMap<String, Object>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv_cardnum = (TextView) v.findViewById(R.id.tv_item_cardnum);
		Drawable drawable = context.getResources().getDrawable(
				data.get(position).getBoolean("select") ? R.drawable.select_yes : R.drawable.select_no);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_cardnum.setCompoundDrawables(null, null, drawable, null);
		return v;
	}
}
