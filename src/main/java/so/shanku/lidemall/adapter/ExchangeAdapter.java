/*
 * Lists coupons that can be obtained with points. Each row shows the discount amount, the validity
 * range, a coupon label and the point cost. A tap on the point-cost text is handed to an
 * IEchangeItemCallBack supplied by the caller, together with the row index.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;

public class ExchangeAdapter extends HasClickAdapter {

    private Context context;
    private List<JsonMap<String, Object>> data;


    private IEchangeItemCallBack iEchangeItemCallBack;

    public ExchangeAdapter(Context context, List<JsonMap<String, Object>> data, int resource,
                           String[] from, int[] to, int defaultImgResource, IEchangeItemCallBack iEchangeItemCallBack) {
        super(context, data, resource, from, to, defaultImgResource);
        this.context = context;
        this.data = data;
        this.iEchangeItemCallBack = iEchangeItemCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        //金额
        TextView exchange_tv_money = (TextView) v.findViewById(R.id.exchange_tv_money);
        exchange_tv_money.setText(StringUtil.StringTodouble(data.get(position).getStringNoNull("DiscountMoney")));
        //使用期限
        TextView exchange_tv_date = (TextView) v.findViewById(R.id.exchange_tv_date);
        // Start and end are joined with two spaces, a dash and two spaces, so a start A and an end
        // B show as "A  -  B".
        exchange_tv_date.setText(data.get(position).getStringNoNull("StrValidateStart") + "  -  " +
                data.get(position).getStringNoNull("StrValidateEnd"));
        //使用方式
        TextView exchange_tv_useway = (TextView) v.findViewById(R.id.exchange_tv_useway);
        exchange_tv_useway.setText(data.get(position).getStringNoNull("DiscountMoney")  + "元优惠券");


        //兑换方式
        TextView exchange_tv_way = (TextView) v.findViewById(R.id.exchange_tv_way);
        exchange_tv_way.setText(data.get(position).getStringNoNull("ChangePoint") + "积分换券");

        // A new listener is set on every bind and captures the final position, so a recycled view
        // always reports the row it currently shows.
        exchange_tv_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iEchangeItemCallBack.exchangeItem(position, data);
            }
        });


        return v;
    }


    /**
     * The callback gets the index together with the whole list, so the implementer reads the
     * tapped coupon with data.get(position).
     */
    public interface IEchangeItemCallBack {

        public void exchangeItem(int position, List<JsonMap<String, Object>> data);
    }

}
