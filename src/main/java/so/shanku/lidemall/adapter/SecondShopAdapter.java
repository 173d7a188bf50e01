/*
 * Binds one shop product cell in a grid or list on top of the field binding done by
 * HasClickAdapter. For each row it writes the show price, shows a struck-through market price only
 * when it adds information, and sizes the product image as a square one third of the screen width.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.UnitTransformUtil;

public class SecondShopAdapter extends HasClickAdapter {
    private Context mContext;
    private int resId = 0;

    private List<JsonMap<String, Object>> data;

    public SecondShopAdapter(Context context,
                             List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        // Unchecked cast. Every element of the list must really be a JsonMap, or the
        // getStringNoNull calls below fail with a ClassCastException.
        this.data = (List<JsonMap<String, Object>>) data;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base class first fills the from/to fields, so the price and image settings below win
        // over whatever it wrote.
        View v = super.getView(position, convertView, parent);

        TextView tv_price = (TextView) v.findViewById(R.id.i_i_tv_price);
        AsyImgView rendian_pic = (AsyImgView) v.findViewById(R.id.i_i_aiv_rendian_pic);
        TextView tv_marketprice = (TextView) v.findViewById(R.id.i_i_tv_marketprice);
        // setFlags replaces all paint flags with strike-through plus anti-alias. It runs on every
        // bind, so recycled views stay struck through.
        tv_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        tv_price.setText("￥" + data.get(position).getStringNoNull("ShowPrice"));

        String marketingPriceStr = data.get(position).getStringNoNull("MarketingPrice");
        // The comparison is on strings. MarketingPrice "79" with ShowPrice "59" shows "￥79" struck
        // through. "59" against "59", or "0", hides it. "59.0" against "59" would still show.
        if (!"0".equals(marketingPriceStr) && !marketingPriceStr.equals(data.get(position).getStringNoNull("ShowPrice"))) {
            tv_marketprice.setVisibility(View.VISIBLE);
            tv_marketprice.setText("￥" + marketingPriceStr);
        } else {
            tv_marketprice.setVisibility(View.GONE);
        }

        // Width and height are both screenWidth / 3, so the cell is square. For example, a 1080 px
        // screen gives 360 × 360. Padding is 5 px on each side.
        rendian_pic.getLayoutParams().height = UnitTransformUtil.getScreenWidth(mContext) / 3;
        rendian_pic.getLayoutParams().width = UnitTransformUtil.getScreenWidth(mContext) / 3;
        rendian_pic.setPadding(5, 5, 5, 5);
        return v;
    }
}
