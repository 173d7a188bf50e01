/*
 * Builds and drives the shop's home screen, which is an auto-rotating banner gallery, a fixed menu
 * grid, a flash-sale strip, a recommendation grid, three three-tile floor blocks and four picture
 * columns. One POST to the home-content service returns a list whose first map holds every
 * section, and callBackResult hands each named sub-list to its own builder method. A Timer posts
 * to the handler once a second, and the handler advances the banner on every second tick unless a
 * touch is in progress or has just ended. onResume refreshes the cart count: it sums the local
 * cart when no one is logged in and otherwise asks the server. Back must be pressed twice within
 * two seconds to kill the process.
 */
package so.shanku.lidemall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.listview.HorizontalListView;

import com.brareza.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.IndexAdvertisingAdapter;
import so.shanku.lidemall.adapter.IndexGridViewAdapter;
import so.shanku.lidemall.adapter.IndexMenuGridViewAdapter;
import so.shanku.lidemall.adapter.SecondShopAdapter;
import so.shanku.lidemall.info.IndexInfo;
import so.shanku.lidemall.util.CommonData;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.UnitTransformUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.AutoViewHelper;
import so.shanku.lidemall.view.GridViewNoScroll;
import so.shanku.lidemall.view.LayoutPanicBuyingView;
import so.shanku.lidemall.view.MyGallery;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 首页
 *
 */
public class IndexActivity extends MyActivity {

    /**
     * Set by the gallery touch listener from ACTION_DOWN until ACTION_UP; while true the handler
     * does not advance the banner, so auto-scroll never fights a drag.
     */
    private boolean isDown = false; // 全局层变量，记录Gallery滑过的状态。
    /**
     * Flipped on every handler message, and the banner only moves when it is true, so with the
     * one-second timer the banner advances every two seconds.
     */
    private boolean isFulshGuangGao = true;
    /**
     * Time in milliseconds of the last finger lift on the gallery; the handler waits until more
     * than 1000 ms have passed since it before advancing again.
     */
    private long time;
    /**
     * Only data_tuijian gets the initializer; data_guanggao and data_remen start null, and
     * onResume relies on a null data_remen to trigger the first home request.
     */
    private List<JsonMap<String, Object>> data_guanggao, data_remen, data_tuijian = new ArrayList<JsonMap<String, Object>>();// 数据源
    /**
     * Created in onCreate and cancelled in onDestroy; its thread only posts messages, so the
     * gallery is changed on the handler's thread.
     */
    private Timer timer; // 定时器
    /**
     * Reused if already present, because a TimerTask instance can be scheduled only once.
     */
    private FulstTimerTask timerTask;

    String[] title = {"闪购", "新发现", "超值购"};


    /**
     * Screen width in pixels, copied from the application in onCreate; every floor tile and
     * picture-group height is derived from it, so it must be set before any home data is rendered.
     */
    private int widthPixels;

    /**
     * Remaining flash-sale time taken from the server's remainingTime field and pushed into the
     * countdown view.
     */
    private long qg_time;
    /**
     * GetDataUtil 响应码定义
     */
    private final int what_getIndexHome = 1;
    /**
     * Tags passed to GetDataUtil come back as the tag argument of resultReturn, which uses them to
     * tell the home-content reply from the cart reply.
     */
    private final int what_flushUserCart = 2;

    /**
     * 广告位自动轮播
     */
    private Handler handler = new Handler() {
        // Runs for each timer tick and steps the banner gallery forward one item when the banner
        // has more than one entry, the toggle is on, no touch is active and the last lift is over
        // a second old.
        public void handleMessage(Message msg) {
            // A single banner is not rotated, and a null list means no banner data has arrived
            // yet.
            if (data_guanggao == null || data_guanggao.size() == 1)
                return;
            isFulshGuangGao = !isFulshGuangGao;
            if (isFulshGuangGao && !isDown && System.currentTimeMillis() - time > 1000) {
                if (data_guanggao != null && data_guanggao.size() != 0) {
                    // The gallery positions grow without bound over a virtual list, and the real
                    // banner is the position modulo the banner count.
                    int defSelect = g_guanggao.getSelectedItemPosition();
                    // If the position has reached Integer.MAX_VALUE, adding one would overflow, so
                    // it jumps back to the middle, aligned to a multiple of the count so the same
                    // banner stays in view. For example, with 4 banners, 1073741823 % 4 = 3, which
                    // gives 1073741820.
                    if (defSelect == Integer.MAX_VALUE) {
                        defSelect = (Integer.MAX_VALUE) / 2;
                        if (defSelect % data_guanggao.size() != 0) {
                            defSelect -= defSelect % data_guanggao.size();
                        }
                    }
                    // The selection change fires onItemSelected, which redraws the indicator dots.
                    g_guanggao.setSelection(defSelect + 1);
                }

            }
        }
    };
    /**
     * The itemClick attribute points at guanggaoItemClick, but once data arrives flushGuangGao
     * sets its own item-click listener on this gallery, which replaces the earlier one.
     */
    @ViewInject(id = R.id.i_g_guanggao, itemClick = "guanggaoItemClick")
    private MyGallery g_guanggao; // 广告位控件
    /**
     * Holds one dot per banner, and fulshGuangGaoZhiShiQi rebuilds it whenever the selection
     * changes.
     */
    @ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
    private LinearLayout ll_guanggao; // 广告位控件提示器
    // 搜索框
    @ViewInject(id = R.id.i_et_keybod, click = "seach")
    private TextView et_keybod;
    // 搜索按钮
    @ViewInject(id = R.id.i_btn_seach, click = "seach")
    private ImageButton ib_seach;
    // 扫一扫按钮
    @ViewInject(id = R.id.i_ib_camera, click = "camera")
    private ImageButton ib_camera;
    // 降价提醒 标题
    @ViewInject(id = R.id.i_tv_lowprice_title)
    private TextView tv_lowprice_title;
    // 降价提醒 中的gridview
    @ViewInject(id = R.id.i_gv_product)
    private GridViewNoScroll gv_product;
    // 切换菜单 中的gridveiw
    @ViewInject(id = R.id.i_gv_menu)
    private GridViewNoScroll gv_menu;
    // 限时抢购
    @ViewInject(id = R.id.i_lpb_qinggou_times)
    private LayoutPanicBuyingView tv_qianggou_shijian;
    // 热销中的ListView
    @ViewInject(id = R.id.i_hlv_remen)
    private HorizontalListView hlv_remen;
    // 首页二楼区块
    @ViewInject(id = R.id.i_ll_erlou)
    private LinearLayout ll_erlou;
    @ViewInject(id = R.id.i_tv_erlou_title)
    private TextView tv_erlou_title;
    // 首页三楼区块
    @ViewInject(id = R.id.i_ll_sanlou)
    private LinearLayout ll_sanlou;
    @ViewInject(id = R.id.i_tv_sanlou_title)
    private TextView tv_sanlou_title;
    // 首页四楼区块
    @ViewInject(id = R.id.i_ll_silou)
    private LinearLayout ll_silou;
    @ViewInject(id = R.id.i_tv_silou_title)
    private TextView tv_silou_title;
    // 广告图片组1
    @ViewInject(id = R.id.i_ll_one_picture_group)
    private LinearLayout one_picture_group;
    // 广告图片组2
    @ViewInject(id = R.id.i_ll_two_picture_group)
    private LinearLayout two_picture_group;
    // 广告图片组3
    @ViewInject(id = R.id.i_ll_three_picture_group)
    private LinearLayout three_picture_group;
    // 广告图片组4
    @ViewInject(id = R.id.i_ll_four_picture_group)
    private LinearLayout four_picture_group;
    // 首页热门
    @ViewInject(id = R.id.i_ll_remen)
    private LinearLayout ll_remen;
    @ViewInject(id = R.id.i_tv_remen_title)
    private TextView tv_remen;
    /**
     * Recreated on every successful home load rather than updated in place.
     */
    private BaseAdapter adapter_tuijian, adapter_remen;
    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always shows
     * it.
     */
    private long exitTime = 0;
    /**
     * ICallBackResult 接口功能实现
     */

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        // Handles both request kinds. It first dismisses the loading toast on every outcome, then
        // branches on the Integer tag; a network failure shows a generic error toast.
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();// 取消网络提示
            if (flag == ACTION_SUCCESS) {// 接口调用
                // The tag is the what_ constant given to doPost, boxed, and it is compared by
                // value against the int constants.
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                if (what == what_getIndexHome) {
                    // The service reports success with code "0"; any other code shows the server's
                    // message and nothing on screen changes.
                    if (!"0".equals(code)) {// 请求错误
                        toast.showToast(msg);
                    } else {// 请求成功
                        // The reply is a list, but only its first map is read; it carries every
                        // home section under a fixed key, and each builder below skips its section
                        // when the list is empty.
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        if (data.size() > 0) {
                            JsonMap<String, Object> info = data.get(0);
                            flushGuangGao(info.getList_JsonMap("GetMobileHomeBannerList"));
                            setAdatper_all(info.getJsonMap("HomePurchase"),
                                    info.getList_JsonMap("GetMobileProductsList"));
                            LoadingErLouData(info.getList_JsonMap("GetMobileHomeFlashList"));
                            LoadingSanLouData(info.getList_JsonMap("GetMobileHomeFindList"));
                            LoadingSiLouData(info.getList_JsonMap("GetMobileHomeOverflowList"));
                            LoadingF1Data(info.getList_JsonMap("GetMobileF1List"), one_picture_group);
                            LoadingF1Data(info.getList_JsonMap("GetMobileF2List"), two_picture_group);
                            LoadingF1Data(info.getList_JsonMap("GetMobileF3List"), three_picture_group);
                            LoadingF1Data(info.getList_JsonMap("GetMobileF4List"), four_picture_group);

                        }
                    }
                } else if (what == what_flushUserCart) {

                    // The cart reply is read only for its Total field. An empty or missing Total
                    // leaves the stored count untouched, and a non-numeric one makes
                    // Integer.parseInt throw.
                    JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
                    MyLog.logMessage("what_flushUserCartwhat_flushUserCart数据", data + "");
                    if (data.getStringNoNull("Total") != null && !data.getStringNoNull("Total").equals("")) {
                        // The count is stored on the application first, and then the main tab host
                        // redraws its cart badge from it.
                        getMyApplication().setShoppingCarNum(Integer.parseInt(data.getStringNoNull("Total")));
                        getMyApplication().getMain().flushShoppingCatrProCount("yes");
                    }
                }
            } else if (flag == ACTION_ERR) {
                // ACTION_ERR covers transport failures; the server's message is unavailable, so a
                // fixed string is shown.
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * Sets up the static parts of the screen, records screen metrics, starts the banner timer and
     * hooks touch tracking on the gallery.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        // Runs after setContentView because it uses the menu grid from the inflated layout.
        setAdapter_menu();
        // 获取屏幕的宽度和高度
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Width and height are stored on the application in both pixels and dp so other screens
        // can size views without querying the display again.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int widthdp = UnitTransformUtil.px2dip(this, width);
        int hightdp = UnitTransformUtil.px2dip(this, height);
        getMyApplication().setWidthdp(widthdp);
        getMyApplication().setHightdp(hightdp);
        getMyApplication().setWidthpx(width);
        getMyApplication().setHightpx(height);

        // Read back from the application rather than from the local width; the two are the same
        // value set just above.
        widthPixels = getMyApplication().getWidthpx();
        // The first tick comes after one second and then every second; together with the handler
        // toggle, this gives a two-second banner interval.
        timer = new Timer();
        if (timerTask == null) {
            timerTask = new FulstTimerTask();
        }
        // 延时1秒后每1秒执行一次
        timer.schedule(timerTask, 1000, 1000);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the empty catch swallows it.
        try {
            unregisterReceiver(goShoppingCartBroadcastReceiver);
        } catch (Exception e) {

        }
        // Records drag state for the handler's checks.
        g_guanggao.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN pauses rotation, and ACTION_UP resumes it with a one-second grace
                // period counted from the lift.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    time = System.currentTimeMillis();
                    isDown = false;
                }
                // Returning false lets the gallery still receive the touch, so swiping and tapping
                // keep working.
                return false;
            }
        });

    }


    /**
     * Requests home content only while data_remen is null or empty; it is set only when the
     * flash-sale list is non-empty, so an empty flash sale means a new request on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (data_remen == null) {
            getDate_remen();
        } else if (data_remen.size() == 0) {
            getDate_remen();
        }
        // 刷新购物车
        if (!LoginUtil.isLogin(this)) {
            // When no one is logged in, the badge count is the sum of the Amount fields in the
            // locally stored cart; for example, items with amounts 2 and 3 give 5, and an empty
            // cart gives 0.
            List<JsonMap<String, Object>> carList = getMyApplication().getShoppingCartNoUser();
            int totalNum = 0;
            for (int i = 0; i < carList.size(); i++) {
                totalNum += carList.get(i).getInt("Amount");
            }
            getMyApplication().setShoppingCarNumunlogin(totalNum);

        } else {
            // When logged in, the count comes from the server and is applied in callBackResult
            // under what_flushUserCart.
            getData_fulshUserCart();
        }
    }

    /**
     * Posts the logged-in user name to the cart service; the reply is handled asynchronously by
     * callBackResult.
     */
    private void getData_fulshUserCart() {
        loadingToast.show();// 网络提示
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userName", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The map is sent under the "data" parameter name, and what_flushUserCart comes back as
        // the tag.
        getDataUtil.doPost("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount", "data", map,
                what_flushUserCart);
    }

    /**
     * Cancelling the timer stops new banner ticks once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        // timer is set in onCreate, and the null check covers a destroy before that point.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Installs new banner data on the gallery along with selection and click listeners, and
     * redraws the indicator.
     */
    private void flushGuangGao(List<JsonMap<String, Object>> data) {
        // An empty list keeps the old adapter, listeners and data_guanggao, so a tap still finds
        // its banner.
        if (data.size() != 0) {
            // Stored in the field because the handler, the indicator and the click handlers all
            // read the current banner list from it.
            data_guanggao = data;
            BaseAdapter adapter = new IndexAdvertisingAdapter(this, data_guanggao, R.layout.item_index_guanggao,
                    new String[]{"Path"}, new int[]{R.id.i_i_aiv_guanggao_pic}, R.drawable.index_top_zhanweizhi, 0);
            g_guanggao.setAdapter(adapter);
            // The middle of the int range, aligned down to a multiple of the banner count so its
            // modulo is 0. For example, 1073741823 with 3 banners has remainder 0 and stays as it
            // is; with 2 banners it becomes 1073741822.
            int defSelect = ((Integer.MAX_VALUE) / 2);
            if (defSelect % data.size() != 0) {
                defSelect -= defSelect % data.size();
            }
            // The aligned value maps to index 0, so the first dot is highlighted; the gallery
            // selection itself is not changed here.
            fulshGuangGaoZhiShiQi(defSelect);
            // Keeps the dots in sync with manual swipes and timer-driven moves; with no selection,
            // the first dot is highlighted.
            g_guanggao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    fulshGuangGaoZhiShiQi(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    fulshGuangGaoZhiShiQi(0);
                }
            });
            // Opens the product list for the tapped banner, passing its Title and PlateInfoId as
            // msg1 and msg2.
            g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // Maps the unbounded gallery position back to the real banner; for example,
                    // position 1073741825 with 3 banners gives index 2.
                    int i = position % data_guanggao.size();
                    Log.e("版位Id数据是", data_guanggao + "");
                    //商品列表
                    Intent intent = new Intent(IndexActivity.this, ProductAdvertisListActivity.class);
                    intent.putExtra("msg1", data_guanggao.get(i).getString("Title"));
                    intent.putExtra("msg2", data_guanggao.get(i).getString("PlateInfoId"));

                    startActivity(intent);


                }
            });
        }
    }

    /**
     * 定时器 实现当前执行完毕后，在今后的延迟后执行下次，实现动态效果
     */

    private class FulstTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread and only posts an empty message, so all view work happens in
         * the handler.
         */
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 刷新广告位置，增加上下页提示
     *
     * @param selectPposition
     */
    private void fulshGuangGaoZhiShiQi(int selectPposition) {
        // Clears the dots first, so with zero or one banner the indicator is left empty.
        ll_guanggao.removeAllViews();
        if (data_guanggao != null && data_guanggao.size() > 1) {
            // Reduces a virtual gallery position to a banner index, so any position from the
            // gallery or from flushGuangGao works.
            int i = selectPposition % data_guanggao.size();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gives 4-pixel gaps on both sides of each dot.
            lp.setMargins(4, 0, 4, 0);
            for (int index = 0; index < data_guanggao.size(); index++) {
                // Builds a new ImageView for every dot on every call; the selected banner gets the
                // selected drawable and the rest get the normal one.
                ImageView iv = new ImageView(this, null, R.style.defaultImgBG);
                if (index == i) {
                    iv.setImageResource(R.drawable.ind_selected);
                } else {
                    iv.setImageResource(R.drawable.ind_normal);
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ll_guanggao.addView(iv, lp);
            }
        }

    }

    // 楼层区块之间的间距
    float spacing = 2;

    /**
     * Fills the second floor block: a square tile on the left and two stacked half-height tiles on
     * the right, titled from the first item's Title2.
     */
    private void LoadingErLouData(List<JsonMap<String, Object>> data) {
        if (data.size() > 0) {
            tv_erlou_title.setText(data.get(0).getStringNoNull("Title2"));
            // Tile geometry with widthPixels 1080 and spacing 2: tile 1 is at (0,0), size 540x540;
            // tile 2 is at (542,0), size 540x269, since (1080-4)/4 = 269; tile 3 is at (542,271),
            // size 540x269.
            ArrayList<IndexInfo> lstDataInfos = new ArrayList<IndexInfo>();
            //首页布局结构:

            //布局-1
            IndexInfo indexInfo = new IndexInfo();
            //布局-1:X坐标
            indexInfo.x = 0;
            //布局-1:Y坐标
            indexInfo.y = 0;
            //布局-1:宽度
            indexInfo.w = widthPixels / 2;
            //布局-1:高度
            indexInfo.h = widthPixels / 2;
            //布局-1:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-1:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);

            //布局-2
            indexInfo = new IndexInfo();
            //布局-2:X坐标
            indexInfo.x = widthPixels / 2 + spacing;
            //布局-2:Y坐标
            indexInfo.y = 0;
            //布局-2:宽度
            indexInfo.w = widthPixels / 2;
            //布局-2:高度
            indexInfo.h = (widthPixels - spacing * 2) / 4;
            //布局-2:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-2:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);

            //布局-3
            indexInfo = new IndexInfo();
            //布局-3:X坐标
            indexInfo.x = widthPixels / 2 + spacing;
            //布局-3:Y坐标
            indexInfo.y = (widthPixels - spacing * 2) / 4 + spacing;
            //布局-3:宽度
            indexInfo.w = widthPixels / 2;
            //布局-3:高度
            indexInfo.h = (widthPixels - spacing * 2) / 4;
            //布局-3:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-3:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);


            if (data != null) {
                // Old content is removed before the rebuilt view is added, so a reload replaces
                // the block instead of stacking a second copy.
                ll_erlou.removeAllViews();
                // （for i <= data.size() <= lstDataInfos.size()）给数据源赋值
                for (int i = 0; i < Math.min(3, data.size()); i++) {
                    // Only the first three items are used, because the layout has three tiles;
                    // with fewer items, the remaining tiles keep only the default image and no
                    // link data.
                    lstDataInfos.get(i).topicUrl = data.get(i).getStringNoNull("Path");
                    lstDataInfos.get(i).topicId = data.get(i).getStringNoNull("ProductId");
                    lstDataInfos.get(i).plateInfoId = data.get(i).getStringNoNull("PlateInfoId");
                    lstDataInfos.get(i).topicName = data.get(i).getStringNoNull("Title");
                }

            }

            // AutoViewHelper places the tiles from their x, y, w and h values and attaches their
            // link data.
            View categoryView = AutoViewHelper.getHomeTopicView(IndexActivity.this, lstDataInfos);
            ll_erlou.addView(categoryView);

        }

    }

    /**
     * Fills the third floor block, a mirror of the second: two stacked half-height tiles on the
     * left and a square tile on the right.
     */
    private void LoadingSanLouData(List<JsonMap<String, Object>> data) {
        if (data.size() > 0) {
            tv_sanlou_title.setText(data.get(0).getStringNoNull("Title2"));
            // With widthPixels 1080 and spacing 2: tile 1 is at (0,0), size 540x269; tile 2 is at
            // (0,271), size 540x269; tile 3 is at (542,0), size 540x540. The data order therefore
            // puts the first two items on the left.
            ArrayList<IndexInfo> lstDataInfos = new ArrayList<IndexInfo>();
            //首页布局结构:

            //布局-1
            IndexInfo indexInfo = new IndexInfo();
            //布局-1:X坐标
            indexInfo.x = 0;
            //布局-1:Y坐标
            indexInfo.y = 0;
            //布局-1:宽度
            indexInfo.w = widthPixels / 2;
            //布局-1:高度
            indexInfo.h = (widthPixels - spacing * 2) / 4;
            //布局-1:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-1:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);

            //布局-2
            indexInfo = new IndexInfo();
            //布局-2:X坐标
            indexInfo.x = 0;
            //布局-2:Y坐标
            indexInfo.y = (widthPixels - spacing * 2) / 4 + spacing;
            //布局-2:宽度
            indexInfo.w = widthPixels / 2;
            //布局-2:高度
            indexInfo.h = (widthPixels - spacing * 2) / 4;
            //布局-2:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-2:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);

            //布局-3
            indexInfo = new IndexInfo();
            //布局-3:X坐标
            indexInfo.x = widthPixels / 2 + spacing;
            //布局-3:Y坐标
            indexInfo.y = 0;
            //布局-3:宽度
            indexInfo.w = widthPixels / 2;
            //布局-3:高度
            indexInfo.h = widthPixels / 2;
            //布局-3:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-3:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);


            if (data != null) {
                // Clears the block before the new view is added, for the same reason as in the
                // second floor.
                ll_sanlou.removeAllViews();
                // （for i <= data.size() <= lstDataInfos.size()）给数据源赋值
                for (int i = 0; i < Math.min(3, data.size()); i++) {
                    lstDataInfos.get(i).topicUrl = data.get(i).getStringNoNull("Path");
                    lstDataInfos.get(i).topicId = data.get(i).getStringNoNull("ProductId");
                    lstDataInfos.get(i).plateInfoId = data.get(i).getStringNoNull("PlateInfoId");
                    lstDataInfos.get(i).topicName = data.get(i).getStringNoNull("Title");

                }

            }

            // Uses the same helper as the other floors; only the tile coordinates differ.
            View categoryView = AutoViewHelper.getHomeTopicView(IndexActivity.this, lstDataInfos);
            ll_sanlou.addView(categoryView);

        }

    }

    /**
     * Fills the fourth floor block with the same geometry as the second floor: a square on the
     * left and two stacked tiles on the right.
     */
    private void LoadingSiLouData(List<JsonMap<String, Object>> data) {
        if (data.size() > 0) {
            // The section title comes from the first item's Title2, as in the other floors.
            tv_silou_title.setText(data.get(0).getStringNoNull("Title2"));
            ArrayList<IndexInfo> lstDataInfos = new ArrayList<IndexInfo>();
            //首页布局结构:

            //布局-1
            IndexInfo indexInfo = new IndexInfo();
            //布局-1:X坐标
            indexInfo.x = 0;
            //布局-1:Y坐标
            indexInfo.y = 0;
            //布局-1:宽度
            indexInfo.w = widthPixels / 2;
            //布局-1:高度
            indexInfo.h = widthPixels / 2;
            //布局-1:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-1:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);

            //布局-2
            indexInfo = new IndexInfo();
            //布局-2:X坐标
            indexInfo.x = widthPixels / 2 + spacing;
            //布局-2:Y坐标
            indexInfo.y = 0;
            //布局-2:宽度
            indexInfo.w = widthPixels / 2;
            //布局-2:高度
            indexInfo.h = (widthPixels - spacing * 2) / 4;
            //布局-2:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-2:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);

            //布局-3
            indexInfo = new IndexInfo();
            //布局-3:X坐标
            indexInfo.x = widthPixels / 2 + spacing;
            //布局-3:Y坐标
            indexInfo.y = (widthPixels - spacing * 2) / 4 + spacing;
            //布局-3:宽度
            indexInfo.w = widthPixels / 2;
            //布局-3:高度
            indexInfo.h = (widthPixels - spacing * 2) / 4;
            //布局-3:默认图片地址
            indexInfo.imageResource = R.drawable.img_def_product;
            //布局-3:点击跳转的activity(0,表示当前打开商品的详情页面)
            indexInfo.checkIntent = 0;
            //添加布局
            lstDataInfos.add(indexInfo);


            if (data != null) {
                // Only the first three items fill tiles; any extra items are ignored.
                ll_silou.removeAllViews();
                // （for i <= data.size() <= lstDataInfos.size()）给数据源赋值
                for (int i = 0; i < Math.min(3, data.size()); i++) {
                    lstDataInfos.get(i).topicUrl = data.get(i).getStringNoNull("Path");
                    lstDataInfos.get(i).topicId = data.get(i).getStringNoNull("ProductId");
                    lstDataInfos.get(i).plateInfoId = data.get(i).getStringNoNull("PlateInfoId");
                    lstDataInfos.get(i).topicName = data.get(i).getStringNoNull("Title");
                }

            }

            View categoryView = AutoViewHelper.getHomeTopicView(IndexActivity.this, lstDataInfos);
            ll_silou.addView(categoryView);

        }

    }

    //首页广告位图片组
    private void LoadingF1Data(List<JsonMap<String, Object>> data, LinearLayout pictureGroup) {
        // Builds one full-width picture row per item in the given container; it is called once for
        // each of the four picture groups.
        if (data.size() > 0) {

            // Unlike the floors, the list size follows the data, so every item gets a row.
            ArrayList<IndexInfo> lstDataInfos = new ArrayList<IndexInfo>();

            if (data != null) {
                // Removes previous rows so a reload does not duplicate them.
                pictureGroup.removeAllViews();
                // 给数据源赋值
                for (int i = 0; i < data.size(); i++) {
                    //布局-1
                    IndexInfo indexInfo = new IndexInfo();
                    //布局-1:高度
                    indexInfo.h = widthPixels * 174 / 641;
                    //布局-1:默认图片地址
                    indexInfo.imageResource = R.drawable.img_def_product;
                    //布局-1:点击跳转的activity(0,表示当前打开商品的详情页面)
                    indexInfo.checkIntent = 0;

                    //布局-1:数据地址
                    indexInfo.topicUrl = data.get(i).getStringNoNull("Path");
                    //布局-1:ProductId
                    indexInfo.topicId = data.get(i).getStringNoNull("ProductId");
                    //布局-1:PlateInfoId
                    indexInfo.plateInfoId = data.get(i).getStringNoNull("PlateInfoId");
                    //布局-1:备注
                    indexInfo.topicName = data.get(i).getStringNoNull("Title");
                    //添加布局
                    lstDataInfos.add(indexInfo);
                }

            }

            // The column helper stacks the rows vertically. Each row height is widthPixels*174/641
            // in integer math; for 1080 pixels this is 187920/641 = 293.
            View categoryView = AutoViewHelper.getHomeTopicColumnView(IndexActivity.this, lstDataInfos);
            pictureGroup.addView(categoryView);
        }

    }

    /**
     * 刷新抢购倒计时
     */
    private void fulsuQiangGouShiJian() {
        // Shows the current value and then lowers it by one, so a later call would show one unit
        // less.
        tv_qianggou_shijian.setTime(qg_time);
        qg_time--;
    }

    /**
     * 设置切换菜单的适配器
     */
    private void setAdapter_menu() {
        // Builds the menu items from two parallel arrays in CommonData, reading one icon and one
        // name string resource per index. The name array must be at least as long as the icon
        // array.
        List<JsonMap<String, Object>> data_menu = new ArrayList<JsonMap<String, Object>>();
        for (int i = 0; i < CommonData.indexMenuPic.length; i++) {
            JsonMap<String, Object> map = new JsonMap<String, Object>();
            map.put("Path", CommonData.indexMenuPic[i]);
            map.put("Title", getString(CommonData.indexMenuName[i]));
            data_menu.add(map);
        }
        // Binds Path to the icon view and Title to the name view; the last argument is the
        // placeholder image.
        IndexMenuGridViewAdapter adapter_menu = new IndexMenuGridViewAdapter(this, data_menu,
                R.layout.item_index_menu, new String[]{"Path", "Title"},
                new int[]{R.id.i_ib_caidan_maichang, R.id.i_ib_caidan_name}, R.drawable.img_def_product);

        gv_menu.setAdapter(adapter_menu);
        // Menu position decides the action. Positions 0 to 2 open the product list with a title
        // and a fixed id string, 3 shows a "developing" toast, 4 and 7 switch main tabs 1 and 4,
        // and any other position does nothing.
        gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IndexActivity.this, ProductAdvertisListActivity.class);
                switch (position) {
                    case 0:
                        // 促销
                        intent.putExtra("msg1", getString(R.string.index_caidan_cuxiao));
                        intent.putExtra("msg2", "38");
                        startActivity(intent);
                        break;
                    case 1:
                        // 特色
                        intent.putExtra("msg1", getString(R.string.index_menu_specialty));
                        intent.putExtra("msg2", "43");
                        startActivity(intent);
                        break;
                    case 2:
                        // 全球购
                        intent.putExtra("msg1", getString(R.string.index_menu_global_purchase));
                        intent.putExtra("msg2", "44");
                        startActivity(intent);
                        break;
                    case 3:
                        // 功能开发中

                        toast.showToast(R.string.developing_toast);
                        break;
                    // Switches tabs on the main container instead of starting an activity, so the
                    // bottom tab state stays consistent.
                    case 4:
                        getMyApplication().getMain().getTabHost().setCurrentTab(1);
                        break;
                    case 7:
                        getMyApplication().getMain().getTabHost().setCurrentTab(4);
                        break;
                }
            }
        });
    }

    /**
     * Builds the flash-sale strip from HomePurchase and the recommendation grid from the product
     * list, hiding the flash-sale section when its list is empty.
     */
    private void setAdatper_all(JsonMap<String, Object> map_remen, List<JsonMap<String, Object>> data_tuijian) {
        // The local shadows the field of the same name, so the code below uses this.data_remen to
        // store it.
        List<JsonMap<String, Object>> data_remen = map_remen.getList_JsonMap("GetMobileHomePurchaseList");
        if (data_remen.size() == 0 || data_remen == null) {
            ll_remen.setVisibility(View.GONE);
        } else if (data_remen.size() != 0 || data_remen != null) {
            ll_remen.setVisibility(View.VISIBLE);
            this.data_remen = data_remen;
            // remainingTime is read through toString and parsed as a long; a value that is not
            // numeric makes parseLong throw.
            this.qg_time = Long.parseLong(map_remen.get("remainingTime").toString());
            // Pushes the new countdown value into the panic-buying view right away.
            fulsuQiangGouShiJian();
            adapter_remen = new SecondShopAdapter(this, data_remen, R.layout.item_index_tuijian,
                    new String[]{"Path", "Title"}, new int[]{R.id.i_i_aiv_rendian_pic}, R.drawable.img_def_product);
            ViewGroup.LayoutParams params = hlv_remen.getLayoutParams();
            // The strip height is one third of the screen width plus 60 pixels; for example, a
            // 1080-pixel screen gives 360 + 60 = 420.
            params.height = UnitTransformUtil.getScreenWidth(this) / 3 + 60;
            hlv_remen.setLayoutParams(params);
            hlv_remen.setAdapter(adapter_remen);
            adapter_remen.notifyDataSetChanged();

            // 热销商品的跳转
            hlv_remen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Opens product details for the tapped flash-sale item, reading the stored field
                // list so the positions match the adapter.
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // 商品的详情
                    Intent intent = new Intent(IndexActivity.this, MyProductInfoActivity.class);
                    intent.putExtra("msg1", IndexActivity.this.data_remen.get(position).getString("Title"));
                    intent.putExtra("msg2", IndexActivity.this.data_remen.get(position).getString("ProductId"));
                    startActivity(intent);
                }
            });
        }
        if (data_tuijian.size() == 0 || data_tuijian == null) {
        } else if (data_tuijian.size() != 0 || data_tuijian != null) {
            // Stored on the field because the grid click listener reads items by position from it.
            this.data_tuijian = data_tuijian;
            Log.i(this.getClass().getName(), "data_tuijian" + data_tuijian);
            // Binds the Path image and the Title text of each product.
            adapter_tuijian = new IndexGridViewAdapter(this, data_tuijian, R.layout.item_index_gv_tuijian,
                    new String[]{"Path", "Title"}, new int[]{R.id.i_i_aiv_rendian_pic, R.id.i_i_tv_rendian_name},
                    R.drawable.img_def_product);
            // 标题
            tv_lowprice_title.setText(data_tuijian.get(0).getStringNoNull("Title2"));
            // The title set above comes from the first product's Title2, so the grid always has at
            // least one item when a title is shown.
            gv_product.setAdapter(adapter_tuijian);
            adapter_tuijian.notifyDataSetChanged();

            // 低价提醒的跳转
            gv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Opens product details with the tapped item's Title and ProductId as msg1 and
                // msg2.
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // 商品的详情
                    Intent intent = new Intent(IndexActivity.this, MyProductInfoActivity.class);
                    intent.putExtra("msg1", IndexActivity.this.data_tuijian.get(position).getString("Title"));
                    intent.putExtra("msg2", IndexActivity.this.data_tuijian.get(position).getString("ProductId"));
                    startActivity(intent);
                }
            });
        }
    }

    // 搜索框跳转或者搜索按钮
    public void seach(View v) {
        // Both the search field and the search button switch to main tab 2 instead of searching
        // here.
        getMyApplication().getMain().getTabHost().setCurrentTab(2);
    }

    // 扫一扫按钮
    public void camera(View v) {
        // Starts the barcode capture screen.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
    }

    // 跳转到添加订单页面
    public void toAddOrder(View v) {

        // Opens the add-order screen with no extras.
        Intent intent = new Intent(this, MyShoppingAddOrderActivity.class);
        startActivity(intent);
    }

    /**
     * 广告条的点击事件
     */
    public void guanggaoItemClick(AdapterView<?> parent, View view, int position, long id) {

        //商品列表
        int i = position % data_guanggao.size();
        // Uses the same modulo mapping and extras as the listener installed in flushGuangGao.
        Intent intent = new Intent(IndexActivity.this, ProductAdvertisListActivity.class);
        intent.putExtra("msg1", data_guanggao.get(i).getString("Title"));
        intent.putExtra("msg2", data_guanggao.get(i).getString("PlateInfoId"));

        startActivity(intent);
    }

    /**
     * 获取首页数据
     */
    private void getDate_remen() {
        // Shows the loading toast, which callBackResult dismisses on every outcome.
        loadingToast.show();// 网络提示
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // Sends no parameters; the reply carries all home sections and is tagged
        // what_getIndexHome.
        getDataUtil.doPost("/ProudctWebService.asmx/GetAdContentList", what_getIndexHome);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with the double-press exit check.
        ExitApp();
    }

    public void ExitApp() {
        // A press more than 2000 ms after the last recorded one only shows the hint and restarts
        // the window; a second press within it exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_tv_app),
                    Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Ends the whole process rather than finishing this activity.
            exitApp();
        }
    }

    public void exitApp() {
        // Kills the current process by pid; System.exit follows in case the kill has not yet taken
        // effect.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
