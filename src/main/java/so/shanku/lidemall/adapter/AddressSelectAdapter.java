/*
 * Colours the name text of each address row by the row's select flag. The base HasClickAdapter
 * first binds the mapped fields; onclickId and the listener are passed on to it unchanged.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;

/**
 * 地址选择界面
 */
public class AddressSelectAdapter extends HasClickAdapter {

    private Context context;
    private List<JsonMap<String, Object>> data;

    public AddressSelectAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
                                String[] from, int[] to, int resId, int onclickId, ItemOneViewClickListener listener) {

        super(context, data, resource, from, to, resId, onclickId, listener);

        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //初始的View
        View v = super.getView(position, convertView, parent);

        //选择
        TextView tv_select = (TextView) v.findViewById(R.id.i_tv_select_address_name);
        // The colour is set on every bind in both cases, so a recycled row never keeps the
        // previous row's highlight.
        boolean select = data.get(position).getBoolean("select");
        tv_select.setTextColor(select ? context.getResources().getColor(R.color.AppMainColor) : context.getResources().getColor(R.color.color_6c6c6c));

        return v;
    }
}
