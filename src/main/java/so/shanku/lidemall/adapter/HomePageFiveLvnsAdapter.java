/*
 * Binds one row made of a banner image and a grid of products, both taken from the row's content
 * list. Entry 0 is the banner: it is loaded with Glide, its height is set to half the screen
 * width, and a tap passes its ProductId, RedrectTypeId, Title and LinkUrl to
 * IBtnFunFiveImgClickCallBack. The entries after it feed a HomePageFiveItemGvAdapter in a
 * GridViewNoScroll, whose taps go to IBtnFunGridViewFiveClickCallBack. Both callbacks reach the
 * adapter through the constructor.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.view.GridViewNoScroll;
import so.shanku.lidemall.view.ScreenUtil;

/**
 * 首页布局 第五层
 */
public class HomePageFiveLvnsAdapter extends HasClickAdapter {

    private Context mContext;
    private List<JsonMap<String, Object>> data;

    private IBtnFunFiveImgClickCallBack iBtnFunFiveImgClickCallBack;
    private IBtnFunGridViewFiveClickCallBack iBtnFunGridViewFiveClickCallBack;


    public HomePageFiveLvnsAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                   String[] from, int[] to, int defaultImgResource, IBtnFunFiveImgClickCallBack
                                           iBtnFunFiveImgClickCallBack, IBtnFunGridViewFiveClickCallBack iBtnFunGridViewFiveClickCallBack) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = (List<JsonMap<String, Object>>) data;
        this.mContext = context;
        this.iBtnFunFiveImgClickCallBack = iBtnFunFiveImgClickCallBack;
        this.iBtnFunGridViewFiveClickCallBack = iBtnFunGridViewFiveClickCallBack;

    }

    private int resId = 0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
     // Any exception thrown while binding is printed and swallowed, so the row is still returned,
     // possibly with only some of its views set.
     try {
         // After the banner is shown or hidden, its height is set to screen width times 375
         // divided by 750, that is half the width. The multiplication comes first, so integer
         // division loses little: a 1080 pixel wide screen gives 1080 * 375 / 750 = 540.
         ImageView item_five_iv_image = (ImageView) v.findViewById(R.id.item_five_iv_image);

         // A null or empty content list hides the banner. An entry with an empty Path still shows
         // the banner, with the default picture.
         if (data.get(position).getList_JsonMap("content") != null && data.get(position).getList_JsonMap("content").size() > 0) {

             item_five_iv_image.setVisibility(View.VISIBLE);
             if (!TextUtils.isEmpty(data.get(position).getList_JsonMap("content").get(0).getStringNoNull("Path"))) {
                 Glide.with(mContext)
                         .load(data.get(position).getList_JsonMap("content").get(0).getStringNoNull("Path"))
                         .placeholder(R.drawable.img_chang_375)
                         .error(R.drawable.img_chang_375)
                         .diskCacheStrategy(DiskCacheStrategy.NONE)
                         .thumbnail(0.1f)
                         .into(item_five_iv_image);

             } else {
                 item_five_iv_image.setImageResource(R.drawable.img_chang_375);
             }
         } else {
             item_five_iv_image.setVisibility(View.GONE);
         }

         //动态更改图片的高度
         // 获得屏幕的宽度
         int screenWidth = ScreenUtil.getScreenWidth(mContext);

         // 得到imageview的layout参数
         ViewGroup.LayoutParams layoutParams = item_five_iv_image.getLayoutParams();
         // 动态赋值
         layoutParams.height = screenWidth * 375 / 750;
         // 重新设置imageview的布局参数
         item_five_iv_image.setLayoutParams(layoutParams);

         //设置点击监听
         item_five_iv_image.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 iBtnFunFiveImgClickCallBack.btnFunFiveImgClick(data.get(position).getList_JsonMap("content").get(0).
                                 getStringNoNull("ProductId"),
                         data.get(position).getList_JsonMap("content").get(0).getInt("RedrectTypeId"),
                         data.get(position).getList_JsonMap("content").get(0).getStringNoNull("Title"),
                         data.get(position).getList_JsonMap("content").get(0).getStringNoNull("LinkUrl")
                 );
             }
         });


         //设置商品子项
         GridViewNoScroll item_five_gv_index = (GridViewNoScroll) v.findViewById(R.id.item_five_gv_index);

         // The grid needs at least two entries, because entry 0 is the banner and only the entries
         // after it are products. With one entry or none, the grid is hidden.
         if (data.get(position).getList_JsonMap("content") != null && data.get(position).getList_JsonMap("content").size() > 1) {

             final List<JsonMap<String, Object>> dataContent = data.get(position).getList_JsonMap("content");
             dataContent.remove(0);

             // A new grid adapter is built on every bind and maps each entry's Title to the name
             // text. Price and picture of each cell are set by HomePageFiveItemGvAdapter itself.
             HomePageFiveItemGvAdapter adapter_gv = new HomePageFiveItemGvAdapter(
                     mContext,
                     dataContent,
                     R.layout.item_homepage_five_item,
                     new String[]{"Title"},
                     new int[]{R.id.item_homepage_five_tv_name},
                     R.drawable.img_def_product);

             item_five_gv_index.setAdapter(adapter_gv);
             item_five_gv_index.setVisibility(View.VISIBLE);

             item_five_gv_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> adapterView, View view, int gridPosition, long id) {

                     // gridPosition indexes dataContent, which no longer holds the banner entry. So
                     // grid index 0 is the entry that followed the banner.
                     iBtnFunGridViewFiveClickCallBack.btnFunGridViewFiveClick(gridPosition, dataContent.get(gridPosition));

                 }
             });

         } else {
             item_five_gv_index.setVisibility(View.GONE);
         }
     }catch (Exception e){
         e.printStackTrace();
     }

        return v;
    }

    /**
     * 图片点击
     */
    public interface IBtnFunFiveImgClickCallBack {

        /**
         * Id carries the banner entry's ProductId, and the other three arguments carry its
         * RedrectTypeId, Title and LinkUrl as read from the JsonMap.
         */
        public void btnFunFiveImgClick(String Id, int RedrectTypeId, String Title, String LinkUrl);
    }

    /**
     * 商品项点击
     */
    public interface IBtnFunGridViewFiveClickCallBack {
        /**
         * position is the grid index, counted from the first entry after the banner, and jsonMap
         * is that entry.
         */
        public void btnFunGridViewFiveClick(int position, JsonMap<String, Object> jsonMap);
    }

}
