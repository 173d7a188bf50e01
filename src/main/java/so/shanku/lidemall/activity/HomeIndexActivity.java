/*
 * Builds the shop home screen: a self-advancing banner gallery with a dot indicator, five fixed
 * promo images, a product list and a product grid, and shortcut buttons that switch tabs of the
 * main screen. onCreate first binds whatever home JSON is cached in shared preferences through
 * setData, then requests fresh data. callBackResult caches the new JSON and feeds it to the same
 * four binders: flushGuangGao, setMiddleData, setAdatperToListView and setAdatperToGridView. A
 * Timer posts a message every second to handler, which moves the banner on the UI thread unless
 * the user is touching it. Click handlers read the lists those binders stored in fields, so they
 * index whatever data was bound last.
 */
package so.shanku.lidemall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.IndexAdvertisingAdapter;
import so.shanku.lidemall.adapter.IndexGridViewAdapter;
import so.shanku.lidemall.adapter.IndexListViewAdapter;
import so.shanku.lidemall.util.UnitTransformUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.GridViewNoScroll;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.lidemall.view.MyGallery;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 首页
 */
public class HomeIndexActivity extends MyActivity {

    /**
     * Screen width in pixels, as stored on the application object in onCreate.
     */
    private int widthPixels;

    /**
     * The item click handlers index these lists by row position, so each list must be the same
     * object its adapter was built from.
     */
    private BaseAdapter adapterGridView, adapterListView;
    private List<JsonMap<String, Object>> dataGridView, dataListView;

    /**
     * Banner entries currently shown. handler, the indicator and banner clicks all take positions
     * modulo its size, so once set it must hold at least one entry.
     */
    private List<JsonMap<String, Object>> data_guanggao;
    /**
     * True between ACTION_DOWN and ACTION_UP on the banner, which pauses auto-advance while the
     * user drags.
     */
    private boolean isDown = false;
    /**
     * Flipped on every timer tick. The banner only advances when it turns true, which is once
     * every two ticks.
     */
    private boolean isFulshGuangGao = true;
    /**
     * Time of the last ACTION_UP on the banner. Auto-advance waits until more than 1000 ms have
     * passed since then.
     */
    private long time;
    /**
     * Timer started in onCreate and cancelled in onDestroy. Its task only posts to handler,
     * because the timer thread must not touch views.
     */
    private FulstTimerTask timerTask;
    private Timer timer;

    /**
     * The click and itemClick strings name public methods of this class. Renaming a method without
     * updating its annotation breaks the binding.
     */
    @ViewInject(id = R.id.i_gv_product, itemClick = "GridViewItemClick")
    private GridViewNoScroll gvns;
    @ViewInject(id = R.id.index_lvns, itemClick = "ListViewItemClick")
    private ListViewNoScroll lvns;
    @ViewInject(id = R.id.index_tv_listview_title)
    private TextView tv_sanlou_title;
    @ViewInject(id = R.id.index_tv_gridview_title)
    private TextView tv_silou_title;
    @ViewInject(id = R.id.pull_refresh_scrollview_homeindex)
    private PullToRefreshScrollView refreshScrollView;
    @ViewInject(id = R.id.index_aiv_1)
    private ImageView aiv1;
    @ViewInject(id = R.id.index_aiv_2)
    private ImageView aiv2;
    @ViewInject(id = R.id.index_aiv_3)
    private ImageView aiv3;
    @ViewInject(id = R.id.index_aiv_4)
    private ImageView aiv4;
    @ViewInject(id = R.id.index_aiv_5)
    private ImageView aiv5;
    @ViewInject(click = "maichang", id = R.id.i_ib_caidan_maichang)
    private ImageView ib_cuxiao;
    @ViewInject(click = "dingdan", id = R.id.i_ib_caidan_dingdan)
    private ImageView ib_dingdan;
    @ViewInject(click = "seach", id = R.id.i_btn_seach)
    private ImageButton ib_seach;
    @ViewInject(click = "guanzhu", id = R.id.i_ib_caidan_guanzhu)
    private ImageView ib_guanzhu;
    @ViewInject(click = "geren", id = R.id.i_ib_caidan_geren)
    private ImageView ib_geren;
    @ViewInject(click = "goShopping", id = R.id.i_ib_caidan_goshopping)
    private ImageView ivGoShopping;
    @ViewInject(id = R.id.i_et_keybod)
    private TextView et_keybod;
    @ViewInject(id = R.id.i_ib_tv_guanzhu)
    private TextView tv_guanzhu;
    /**
     * Banner gallery. flushGuangGao sets its adapter and listeners, and handler drives its
     * selection.
     */
    @ViewInject(id = R.id.i_g_guanggao)
    private MyGallery g_guanggao;
    @ViewInject(id = R.id.i_ll_guanggao_zhishiqi)
    private LinearLayout ll_guanggao;

    /**
     * Entries behind the five promo images aiv1 to aiv5, in that order. onClickListener reads
     * entries 0 to 4 by the tapped view's id.
     */
    private List<JsonMap<String, Object>> middleData;

    /**
     * Created during construction on the UI thread, so it handles the timer's messages on that
     * thread's looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            isFulshGuangGao = !isFulshGuangGao;
            // Advance only on every other tick, with no finger down and more than 1 s since the
            // last release.
            if (isFulshGuangGao && !isDown && (System.currentTimeMillis() - time) > 1000) {
                if (data_guanggao != null && data_guanggao.size() != 0) {
                    int defSelect = g_guanggao.getSelectedItemPosition();
                    // If the selection has reached Integer.MAX_VALUE, it is pulled back to the
                    // middle and rounded down to a multiple of the entry count. With 4 entries,
                    // 1073741823 becomes 1073741820, which maps to entry 0.
                    if (defSelect == Integer.MAX_VALUE) {
                        defSelect = Integer.MAX_VALUE / 2;
                        if (defSelect % data_guanggao.size() != 0) {
                            defSelect = defSelect
                                    - defSelect % data_guanggao.size();
                        }
                    }
                    // Pre-increment moves one step right. The selection change fires
                    // onItemSelected, which redraws the indicator dots.
                    g_guanggao.setSelection(++defSelect);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_index);

        // Screen size is read in pixels and converted to dp, and both values are stored on the
        // application object.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        int widthdp = UnitTransformUtil.px2dip(HomeIndexActivity.this, width);
        int hightdp = UnitTransformUtil
                .px2dip(HomeIndexActivity.this, height);
        getMyApplication().setWidthdp(widthdp);
        getMyApplication().setHightdp(hightdp);
        getMyApplication().setWidthpx(width);
        getMyApplication().setHightpx(height);
        widthPixels = getMyApplication().getWidthpx();

        timer = new Timer();
        // A TimerTask instance can be scheduled only once, so the task is created here only when
        // absent.
        if (timerTask == null) {
            timerTask = new FulstTimerTask();
        }
        // The first tick comes after 1 s, then one every second until onDestroy cancels the timer.
        timer.schedule(timerTask, 1000, 1000);

        //这个一定要try一下
        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Any exception is swallowed so onCreate continues.
            unregisterReceiver(goShoppingCartBroadcastReceiver);
        }catch(Exception e1){
        }

        g_guanggao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records press and release for handler's pause logic. Returning false leaves the
                // gallery to handle scrolling and clicks itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isDown = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    time = System.currentTimeMillis();
                    isDown = false;
                }
                return false;
            }
        });

        et_keybod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the keyword box does not edit text here. It switches the main tab host
                // to tab 2, the same target as seach.
                getMyApplication().getMain().getTabHost().setCurrentTab(2);
            }
        });

        // Only pull-from-top is enabled. Pulling down reloads all home data, and callBackResult
        // ends the refresh animation on both success and error.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        getIndexAllData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
        // Cached data is bound first so the screen fills at once; the network reply then replaces
        // it.
        setData();
        getIndexAllData();
    }

    @Override
    protected void onDestroy() {
        // 停止广告自动切换定时器
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 刷新上方图片数据
     *
     * @param data
     */
    private void flushGuangGao(List<JsonMap<String, Object>> data) {
        // An empty list keeps the previous adapter, indicator and data_guanggao, so the banner
        // still turns and a tap still finds its entry. A null list throws here.
        if (data.size() == 0) {

        } else {
            // Stored before the indicator is built, because fulshGuangGaoZhiShiQi and the click
            // handler read this field.
            data_guanggao = data;
            BaseAdapter adapter = new IndexAdvertisingAdapter(HomeIndexActivity.this, data,
                    R.layout.item_index_guanggao, new String[]{"Path"},
                    new int[]{R.id.i_i_aiv_guanggao_pic}, R.drawable.index_top_zhanweizhi);
            g_guanggao.setAdapter(adapter);
            // The banner starts in the middle of the int range so it can scroll both ways, rounded
            // down to a multiple of the entry count so entry 0 shows first. With 3 entries,
            // 1073741823 is already a multiple; with 4 entries it becomes 1073741820.
            int pinPostion = Integer.MAX_VALUE / 2;
            if (pinPostion % data.size() != 0) {
                pinPostion = pinPostion
                        - pinPostion % data.size();
            }
            fulshGuangGaoZhiShiQi(pinPostion);
            // Each selection change, whether by swipe, timer or setSelection, redraws the dots for
            // that position modulo the entry count.
            g_guanggao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    fulshGuangGaoZhiShiQi(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    fulshGuangGaoZhiShiQi(0);
                }
            });
            g_guanggao.setSelection(pinPostion);
            g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    // Gallery positions run far past the list length, so the modulo maps them back
                    // to an entry. The product title and id go out as msg1 and msg2.
                    int i = position % data_guanggao.size();
                    Intent intent = new Intent(HomeIndexActivity.this, MyProductInfoActivity.class);
                    intent.putExtra("msg1", data_guanggao.get(i).getString("Title"));
                    intent.putExtra("msg2", data_guanggao.get(i).getString("ProductId"));
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * 设置广告图下面的指示灯
     *
     * @param selectPposition
     */
    private void fulshGuangGaoZhiShiQi(int selectPposition) {
        // Dots are rebuilt from scratch on each call. With zero or one entry the container is left
        // empty.
        ll_guanggao.removeAllViews();
        if (data_guanggao != null && data_guanggao.size() > 1) {
            // Index of the highlighted dot. For example, position 1073741821 with 4 entries lights
            // dot 1.
            int i = selectPposition % data_guanggao.size();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(4, 0, 4, 0);
            for (int j = 0; j < data_guanggao.size(); j++) {
                // One dot per entry, each with 4 px side margins.
                ImageView iv = new ImageView(HomeIndexActivity.this, null, R.style.defaultImgBG);
                if (j == i) {
                    iv.setImageResource(R.drawable.ind_selected);
                } else {
                    iv.setImageResource(R.drawable.ind_normal);
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ll_guanggao.addView(iv, lp);
            }
        }
    }

    private class FulstTimerTask extends TimerTask {

        /**
         * Runs on the Timer's background thread, so it only sends message 0 to handler, which does
         * the view work on the UI thread.
         */
        public void run() {
            //每秒发送事件，在此实现动画
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 搜索
     *
     * @param view
     */
    public void seach(View view) {
        getMyApplication().getMain().getTabHost().setCurrentTab(2);
    }

    /**
     * 卖场
     *
     * @param view
     */
    public void maichang(View view) {

    }

    /**
     * 订单
     *
     * @param view
     */
    public void dingdan(View view) {
        getMyApplication().getMain().getTabHost().setCurrentTab(1);
    }

    /**
     * 关注
     *
     * @param view
     */
    public void guanzhu(View view) {
        Intent in = new Intent();
        // Users who are not logged in go to the login screen instead of the followed-products
        // list.
        if (!LoginUtil.isLogin(this)) {
            in.setClass(this, UserLoginActivity.class);
        } else {
            in.setClass(this, UserLikeProductListActivity.class);
        }
        startActivity(in);
    }

    /**
     * 个人中心
     *
     * @param view
     */
    public void geren(View view) {
        getMyApplication().getMain().getTabHost().setCurrentTab(4);
    }

    /**
     * 跳转到购物车
     *
     * @param view
     */
    public void goShopping(View view) {
        getMyApplication().getMain().getTabHost().setCurrentTab(3);
        // After switching to tab 3, broadcasts an intent with action
        // GoShoppingCartBroadcastReceiver to any receiver registered for that action.
        Intent intent = new Intent("GoShoppingCartBroadcastReceiver");
        sendBroadcast( intent );
    }

    /**
     * 设置初始数据
     */
    public void setData() {
        // Reads the raw home JSON that callBackResult saves under sp_indexkey in the sp_index
        // preferences.
        SharedPreferences sp = getSharedPreferences("sp_index", Context.MODE_APPEND);
        String homeIndexData = sp.getString("sp_indexkey", "");
        List<JsonMap<String, Object>> data_all = JsonParseHelper.getList_JsonMap(homeIndexData);
        // Only the first element of the parsed array is used; it holds the four sections, each
        // keyed by name.
        if (data_all.size() != 0) {
            JsonMap<String, Object> data = data_all.get(0);
            List<JsonMap<String, Object>> guanggao = data.getList_JsonMap("GetMobileHomeBannerList");
            flushGuangGao(guanggao);

            List<JsonMap<String, Object>> data_1 = data.getList_JsonMap("GetMobileSalpaleList");
            setMiddleData(data_1);
            List<JsonMap<String, Object>> data_2 = data.getList_JsonMap("GetMobileF1List");
            setAdatperToListView(data_2);
            List<JsonMap<String, Object>> data_3 = data.getList_JsonMap("GetMobileF2List");
            setAdatperToGridView(data_3);
        }
    }


    private void setMiddleData(List<JsonMap<String, Object>> data) {
        // Stored before the images load, so onClickListener can index it.
        middleData = data;
        // Entries 0 to 4 load into aiv1 to aiv5. A list with fewer than five entries throws at the
        // first missing index; the exception is swallowed, and the remaining images and all five
        // click listeners are left as they were.
        try {
            if (!TextUtils.isEmpty(data.get(0).getStringNoNull("Path"))) {
                // Picasso neither reads nor writes its memory cache for these images, so each bind
                // reloads them. The default product image shows while loading and on error.
                Picasso.with(HomeIndexActivity.this).load(data.get(0).getStringNoNull("Path"))
                        .placeholder(R.drawable.img_def_product)
                        .error(R.drawable.img_def_product)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .priority(Picasso.Priority.HIGH)
                        .into(aiv1);
            }
            if (!TextUtils.isEmpty(data.get(1).getStringNoNull("Path"))) {
                Picasso.with(HomeIndexActivity.this).load(data.get(1).getStringNoNull("Path"))
                        .placeholder(R.drawable.img_def_product)
                        .error(R.drawable.img_def_product)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .priority(Picasso.Priority.HIGH)
                        .into(aiv2);
            }
            if (!TextUtils.isEmpty(data.get(2).getStringNoNull("Path"))) {
                Picasso.with(HomeIndexActivity.this).load(data.get(2).getStringNoNull("Path"))
                        .placeholder(R.drawable.img_def_product)
                        .error(R.drawable.img_def_product)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .priority(Picasso.Priority.HIGH)
                        .into(aiv3);
            }
            if (!TextUtils.isEmpty(data.get(3).getStringNoNull("Path"))) {
                Picasso.with(HomeIndexActivity.this).load(data.get(3).getStringNoNull("Path"))
                        .placeholder(R.drawable.img_def_product)
                        .error(R.drawable.img_def_product)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .priority(Picasso.Priority.HIGH)
                        .into(aiv4);
            }
            if (!TextUtils.isEmpty(data.get(4).getStringNoNull("Path"))) {
                Picasso.with(HomeIndexActivity.this).load(data.get(4).getStringNoNull("Path"))
                        .placeholder(R.drawable.img_def_product)
                        .error(R.drawable.img_def_product)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .priority(Picasso.Priority.HIGH)
                        .into(aiv5);
            }
            // Listeners are attached only after all five loads have been started.
            aiv1.setOnClickListener(onClickListener);
            aiv2.setOnClickListener(onClickListener);
            aiv3.setOnClickListener(onClickListener);
            aiv4.setOnClickListener(onClickListener);
            aiv5.setOnClickListener(onClickListener);
        }catch (Exception e){

        }
    }

    /**
     * 给ListView绑定数据
     *
     * @param data_2
     */
    private void setAdatperToListView(List<JsonMap<String, Object>> data_2) {
        // Empty input keeps the previous adapter and list. Otherwise the first entry's Title2
        // becomes the section title and a new adapter replaces the old one.
        if (data_2.size() == 0 || data_2 == null || (data_2.size() == 0 && data_2 == null)) {

        } else {
            tv_sanlou_title.setText(data_2.get(0).getStringNoNull("Title2"));
            dataListView = data_2;
            // The adapter maps the keys Path, Title, Desc and ShowPrice onto the row's image and
            // three text views, with the default product image as placeholder.
            adapterListView = new IndexListViewAdapter(this, dataListView, R.layout.item_index_listview
                    , new String[]{"Path", "Title", "Desc", "ShowPrice"}
                    , new int[]{R.id.item_index_aiv_picture,
                    R.id.item_index_tv_name,
                    R.id.item_index_tv_description,
                    R.id.item_index_tv_price}, R.drawable.img_def_product);
            lvns.setAdapter(adapterListView);
            adapterListView.notifyDataSetChanged();
        }
    }

    /**
     * 给GridView绑定数据
     *
     * @param data_3
     */
    private void setAdatperToGridView(List<JsonMap<String, Object>> data_3) {
        // Same rule as the list: empty input leaves the grid untouched. Otherwise Title2 of entry
        // 0 titles the section, and Path, Title and ShowPrice fill each cell.
        if (data_3.size() == 0 || data_3 == null || (data_3.size() == 0 && data_3 == null)) {

        } else {
            tv_silou_title.setText(data_3.get(0).getStringNoNull("Title2"));
            dataGridView = data_3;
            adapterGridView = new IndexGridViewAdapter(this, dataGridView, R.layout.item_homeindex_gv_tuijian
                    , new String[]{"Path", "Title", "ShowPrice"}
                    , new int[]{R.id.index_item_gridview_aiv,
                    R.id.index_item_gridview_tv_name,
                    R.id.index_item_gridview_tv_price}
                    , R.drawable.img_def_product);
            gvns.setAdapter(adapterGridView);
            adapterGridView.notifyDataSetChanged();
        }
    }


    //上面五个连接点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's id picks the index into middleData, from 0 for aiv1 to 4 for aiv5.
            // The title and PlateInfoId go to the advertised product list as msg1 and msg2.
            int position = -1;
            switch (v.getId()) {
                case R.id.index_aiv_1:
                    position = 0;
                    break;
                case R.id.index_aiv_2:
                    position = 1;
                    break;
                case R.id.index_aiv_3:
                    position = 2;
                    break;
                case R.id.index_aiv_4:
                    position = 3;
                    break;
                case R.id.index_aiv_5:
                    position = 4;
                    break;
            }
            Intent intent = new Intent(HomeIndexActivity.this, ProductAdvertisListActivity.class);
            intent.putExtra("msg1", middleData.get(position).getString("Title"));
            intent.putExtra("msg2", middleData.get(position).getString("PlateInfoId"));
            startActivity(intent);
        }
    };

    //ListView的点击事件
    public void ListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dataListView directly, since the list adapter was built on that same
        // list. The title and ProductId are passed as msg1 and msg2.
        Intent intent = new Intent(this, MyProductInfoActivity.class);
        intent.putExtra("msg1", dataListView.get(position).getString("Title"));
        intent.putExtra("msg2", dataListView.get(position).getString("ProductId"));
        startActivity(intent);
    }

    //GridView的点击事件
    public void GridViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same as the list handler, indexing dataGridView, the list the grid adapter was built on.
        Intent intent = new Intent(this, MyProductInfoActivity.class);
        intent.putExtra("msg1", dataGridView.get(position).getString("Title"));
        intent.putExtra("msg2", dataGridView.get(position).getString("ProductId"));
        startActivity(intent);
    }


    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {

            // Both the loading toast and the pull-to-refresh indicator are closed first, whatever
            // the outcome.
            loadingToast.dismiss();

            refreshScrollView.onRefreshComplete();

            if (flag == ACTION_SUCCESS) {

                // tag is the request id passed to doPost, here what_getIndexHome.
                int what = (Integer) tag;

                String code = entity.getCode();
                String msg = entity.getMsg();

                switch (what) {
                    case what_getIndexHome:
                        // A code other than "0" means the server reported a failure, and only its
                        // message is shown.
                        if (!"0".equals(code)) {
                            toast.showToast(msg);
                        } else {
                            List<JsonMap<String, Object>> data_all = JsonParseHelper
                                    .getList_JsonMap(entity.getInfo());
                            if (data_all.size() > 0) {
                                JsonMap<String, Object> data = data_all.get(0);
                                //缓存起来
                                SharedPreferences sp = getSharedPreferences("sp_index", Context.MODE_APPEND);
                                // The raw info string is saved before binding, so setData shows it
                                // on the next launch.
                                sp.edit().putString("sp_indexkey", entity.getInfo()).commit();

                                List<JsonMap<String, Object>> guanggao = data.getList_JsonMap("GetMobileHomeBannerList");
                                flushGuangGao(guanggao);

                                List<JsonMap<String, Object>> data_1 = data.getList_JsonMap("GetMobileSalpaleList");
                                setMiddleData(data_1);
                                List<JsonMap<String, Object>> data_2 = data.getList_JsonMap("GetMobileF1List");
                                setAdatperToListView(data_2);
                                List<JsonMap<String, Object>> data_3 = data.getList_JsonMap("GetMobileF2List");
                                setAdatperToGridView(data_3);
                            }
                        }
                        break;
                }

            } else if (flag == ACTION_ERR) {
                // On a network failure the content already shown stays, and only an error toast
                // appears.
                toast.showToast(getString(R.string.neterror));
                // 网络错误
            }
        }
    };

    // 获取页面全部数据
    private final int what_getIndexHome = 1;

    /**
     * Shows the loading toast and posts to the home content endpoint; the reply arrives in
     * callBackResult tagged what_getIndexHome. Called from onCreate and on each pull-down.
     */
    private void getIndexAllData() {
        loadingToast.show();
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost("/ProudctWebService.asmx/GetAdContentList",
                what_getIndexHome);
    }
}
