/*
 * Adapter for the advertising image list under a shop's slogan. When the list is endless, every
 * position passes through position % data.size(), so getItem and getView always land on a real ad.
 * The base SimpleAsyImgAdapter does the image binding. Afterwards, each row's image is re-laid out
 * to full width with a height that UnitTransformUtil.getHeight1 derives from the app's configured
 * width.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.UnitTransformUtil;

/**
 *
 * @功能描述: 店铺  广告语下面的 listview的适配
 */
public class ShopAdvertisingAdapter extends SimpleAsyImgAdapter {
    private List<JsonMap<String, Object>> data;
    private Context context;
    private int check;

    public ShopAdvertisingAdapter(Context context,
                                  List<JsonMap<String, Object>> data, int resource, String[] from,
                                  int[] to, int defaultImgResource, int check) {
        // When check is above 0 (or data is empty) the list is finite. Otherwise getCount reports
        // Integer.MAX_VALUE, and positions must be wrapped back into data.
        super(context, data, resource, from, to, defaultImgResource);
        this.data = data;
        this.check = check;
        this.context = context;
    }

    @Override
    public int getCount() {
        // check <= 0 时无限循环；没有广告时没有行
        return check > 0 || data.size() == 0 ? data.size() : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // The divisor falls back to 1 so an empty list cannot divide by zero. With 3 ads, position
        // 7 maps to 7 % 3 = 1.
        return data.get(position % (data.size() == 0 ? 1 : data.size()));
    }

    @Override
    public long getItemId(int position) {
        // The raw position is returned, not the wrapped one, so two positions showing the same ad
        // have different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter only has data.size() rows, so it must receive the wrapped index.
        // Position 4 with 3 ads binds ad 1.
        View v = super.getView(position % (data.size() == 0 ? 1 : data.size()), convertView, parent);

        UnitTransformUtil form = new UnitTransformUtil();
        // The width in dp comes from MyApplication, so the context's application must be a
        // MyApplication or the cast throws.
        int widthdp = ((MyApplication) context.getApplicationContext()).getWidthdp();

        AsyImgView i_shop_aiv_guanggao_pic = (AsyImgView) v.findViewById(R.id.i_shop_aiv_guanggao_pic);
        int width = UnitTransformUtil.dip2px(context, widthdp);
        // The width fills the parent. The height is getHeight1 of the pixel width, so the banner's
        // proportion follows that helper rather than the image.
        LinearLayout.LayoutParams image_parames = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, form.getHeight1(width));
        i_shop_aiv_guanggao_pic.setLayoutParams(image_parames);
        return v;
    }
}
