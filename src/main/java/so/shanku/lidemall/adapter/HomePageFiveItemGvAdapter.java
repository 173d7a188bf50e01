/*
 * Binds one product cell of the grid nested inside HomePageFiveLvnsAdapter rows. The base
 * HasClickAdapter fills the mapped fields, then getView loads the Path picture with Glide and sets
 * the ShowPrice text. It then shows or hides the price and point views by PriceType.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.StringUtil;

public class HomePageFiveItemGvAdapter extends HasClickAdapter{

    private int resId = 0;
    private Context mContext;
    private List<JsonMap<String, Object>> data;


    public HomePageFiveItemGvAdapter(Context context,
                                     List<? extends Map<String, ?>> data, int resource,
                                     String[] from, int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        // The unchecked cast requires each element to be a JsonMap, or getView throws a
        // ClassCastException for that cell.
        this.data = (List<JsonMap<String, Object>>) data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        //设置主题图片
        ImageView item_homepage_five_iv = (ImageView) v.findViewById(R.id.item_homepage_five_iv);
        if (!TextUtils.isEmpty(data.get(position).getStringNoNull("Path"))) {
            // Glide stores nothing on disk for these pictures and first shows a thumbnail at one
            // tenth of full size. The default product picture is used as placeholder and on error.
            Glide.with(mContext)
                    .load(data.get(position).getStringNoNull("Path"))
                    .placeholder(R.drawable.img_def_product)
                    .error(R.drawable.img_def_product)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(0.1f)
                    .into(item_homepage_five_iv);

        } else {
            // A blank Path shows the default product picture instead of leaving the recycled
            // cell's old image.
            item_homepage_five_iv.setImageResource(R.drawable.img_def_product);
        }

        //现价
        TextView item_homepage_five_tv_price = (TextView) v.findViewById(R.id.item_homepage_five_tv_price);
        // ShowPrice passes through StringUtil.StringTodouble2 before display, while the PointPrice
        // text below is shown as received.
        item_homepage_five_tv_price.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("ShowPrice")));

        TextView item_homepage_six_tv_addlogo = (TextView) v.findViewById(R.id.item_homepage_six_tv_addlogo);
        ImageView item_homepage_six_iv_greenlogo = (ImageView) v.findViewById(R.id.item_homepage_six_iv_greenlogo);
        TextView item_homepage_six_tv_greenpoint = (TextView) v.findViewById(R.id.item_homepage_six_tv_greenpoint);
        item_homepage_six_tv_greenpoint.setText(data.get(position).getStringNoNull("PointPrice"));

        // PriceType 1 shows the price only. 2 shows the price plus the addlogo, greenlogo and
        // greenpoint views. 3 shows the point views only. Other values leave the visibilities a
        // recycled cell already had.
        if (data.get(position).getInt("PriceType") == 1) {
            item_homepage_five_tv_price.setVisibility(View.VISIBLE);
            item_homepage_six_tv_addlogo.setVisibility(View.GONE);
            item_homepage_six_iv_greenlogo.setVisibility(View.GONE);
            item_homepage_six_tv_greenpoint.setVisibility(View.GONE);
        } else if (data.get(position).getInt("PriceType") == 2){

            item_homepage_five_tv_price.setVisibility(View.VISIBLE);
            item_homepage_six_tv_addlogo.setVisibility(View.VISIBLE);
            item_homepage_six_iv_greenlogo.setVisibility(View.VISIBLE);
            item_homepage_six_tv_greenpoint.setVisibility(View.VISIBLE);
        } else if(data.get(position).getInt("PriceType") == 3) {

            item_homepage_five_tv_price.setVisibility(View.GONE);
            item_homepage_six_tv_addlogo.setVisibility(View.GONE);
            item_homepage_six_iv_greenlogo.setVisibility(View.VISIBLE);
            item_homepage_six_tv_greenpoint.setVisibility(View.VISIBLE);
        }

        return v;
    }

}
