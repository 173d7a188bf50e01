/*
 * Builds the shop's home screen as a pull-to-refresh header grid. The grid's inflated header holds
 * an auto-turning ad gallery with a dot indicator, a category grid and three more sections, and
 * the grid body lists paged recommended products. onCreate wires the views and an ad timer, then
 * posts one home request. The shared callBackResult routes each reply by its request code, fills
 * the header sections and then asks for recommendation page currentPage; pull-down restarts at
 * page 1, and a bottom pull appends the next page. Every section's taps end in
 * homepageIntentMethod, which picks a screen from RedrectTypeId.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.HomePageFiveLvnsAdapter;
import so.shanku.lidemall.adapter.HomePageFootAdapter;
import so.shanku.lidemall.adapter.HomePageFourLvnsAdapter;
import so.shanku.lidemall.adapter.HomePageSixLvnsAdapter;
import so.shanku.lidemall.adapter.HomePageThreeGvAdapter;
import so.shanku.lidemall.adapter.IndexAdvertisingAdapter;
import so.shanku.lidemall.adapter.IndexClassAdapter;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.MyToast;
import so.shanku.lidemall.util.UnitTransformUtil;
import so.shanku.lidemall.util.ViewUtils;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.GridViewNoScroll;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.lidemall.view.MyGallery;
import so.shanku.lidemall.view.ScreenUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 首页广告页面
 *
 */
public class HomePageActivity extends MyActivity {
	/**
	 * Inflated header added to the grid. Every section view below is looked up inside it, not in
	 * the activity layout.
	 */
	private View headView;//头布局
	private RelativeLayout homepage_rl_guanggao;//广告根
	private MyGallery g_guanggao;//广告画廊
	private LinearLayout ll_guanggao;//广告指示器
	/**
	 * Last non-empty banner list. Gallery positions run far past its size, so every use maps a
	 * position to an ad with position modulo its size.
	 */
	private List<JsonMap<String,Object>> data_guanggao;
	private LinearLayout ll_index_class;//中间的分类LinearLayout
	private GridViewNoScroll gv_index_class;//中间的分类4个
	private IndexClassAdapter classadapter;
	/**
	 * Kept in a field so the click listener reads the list currently shown, by the clicked
	 * position.
	 */
	private List<JsonMap<String,Object>> data_class;
	
	/**
	 * Set by the gallery touch listener. While true, the ad handler skips its turn, so a held
	 * finger freezes the carousel.
	 */
	private boolean isDown=false;//是否手指按下
    /**
     * Milliseconds from System.currentTimeMillis at the last ACTION_UP. The ad handler only
     * advances once more than 1000 ms have passed since this moment.
     */
    private long time;//手指松开的时间锁定一秒再滚动
    /** 广告自动切换定时器 */
    private Timer timer;
    /** 定时器任务 */
    private FulstTimerTask timerTask;
    /** 每两次定时才切换一次广告 */
    private boolean isFulshGuangGao = true;
    private int widthPixels;
    
    private LinearLayout homepage_ll_three;//包含GridView
    private GridViewNoScroll homepage_three_gv;
    private List<JsonMap<String,Object>> data_threeGv;
    private TextView homepage_three_tv;

    private GridViewNoScroll homepage_six_lvns;

    private LinearLayout homepage_ll_four;
    private ListViewNoScroll homepage_four_lvns;
    private List<JsonMap<String,Object>> data_fourLvns;
    private TextView homepage_four_tv;

    private LinearLayout homepage_ll_five;
    private ListViewNoScroll homepage_five_lvns;
    private List<JsonMap<String,Object>> data_fiveLvns;
    /**
     * Recommendation adapter, created on page 1 and only notified on later pages. setFourLvns and
     * setFiveLvns declare local variables of the same name, which do not touch this field.
     */
    HomePageFootAdapter adapter_lvns;


    //首页列表，底部加载推荐商品
    @ViewInject(id=R.id.pull_refresh_scrollview_homeindex,click="")
    private PullToRefreshHeaderGridView pullRefreshGridView;
    
    /**
     * Recommendation items gathered so far. Later pages are added to this list, and the click
     * handler indexes into it.
     */
    private List<JsonMap<String,Object>> data_sixLvns;
    /**
     * Starts at 1. setSixLvns replaces the list on page 1 and appends on any other page, and
     * getIndexFoolterData sends this value as PageIndex.
     */
    private int currentPage=1;//tuijian翻页用到的页码
    private boolean isRefish=false;
    private boolean isScroll=true;
    private String stringNoNullid="0";
    
    @ViewInject(id=R.id.homepage_iv_totop,click="goTopView")
    private ImageView homepage_iv_totop;

    @ViewInject(id=R.id.i_ll_seach,click="Search")
    private LinearLayout i_ll_seach;

    //每秒刷新回到顶部按钮的显示
    Handler toTopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int[] location = new int[2];
            if (Math.abs(location[1]) >= 400) {
                if (homepage_iv_totop != null) {
                    homepage_iv_totop.setVisibility(View.VISIBLE);
                }
            } else if (homepage_iv_totop != null) {
                homepage_iv_totop.setVisibility(View.VISIBLE);
            }
            sendEmptyMessageDelayed(10, 1000);
        }
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		//添加头布局
        headView = View.inflate(HomePageActivity.this, R.layout.homepage_layout_headview, null);
        // Adding the header puts all header sections above the recommendation items. This is why
        // the item click handler later subtracts a row of positions.
        pullRefreshGridView.getRefreshableView().addHeaderView(headView);
		//获取布局中的控件
		homepage_rl_guanggao= (RelativeLayout) headView.findViewById(R.id.homepage_rl_guanggao);
		g_guanggao= (MyGallery) headView.findViewById(R.id.i_g_guanggao);
		ll_guanggao= (LinearLayout) headView.findViewById(R.id.i_ll_guanggao_zhishiqi);
		
		ll_index_class= (LinearLayout) headView.findViewById(R.id.ll_index_class);
		
		homepage_ll_three= (LinearLayout) headView.findViewById(R.id.homepage_ll_three);
		homepage_ll_five= (LinearLayout) headView.findViewById(R.id.homepage_ll_five);
		homepage_ll_four= (LinearLayout) headView.findViewById(R.id.homepage_ll_four);
		gv_index_class= (GridViewNoScroll) headView.findViewById(R.id.gv_index_class);
		homepage_three_gv= (GridViewNoScroll) headView.findViewById(R.id.homepage_three_gv);
		homepage_six_lvns= (GridViewNoScroll) headView.findViewById(R.id.homepage_six_lvns);

		homepage_three_tv= (TextView) headView.findViewById(R.id.homepage_three_tv);
		homepage_four_tv= (TextView) headView.findViewById(R.id.homepage_four_tv);
		homepage_four_lvns= (ListViewNoScroll) headView.findViewById(R.id.homepage_four_lvns);
		homepage_five_lvns= (ListViewNoScroll) headView.findViewById(R.id.homepage_five_lvns);
		
        // 获取屏幕的数据
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Raw pixel size of the default display. It is converted to dp and stored in the
        // application with the pixel values, for other screens to read.
        int width = wm.getDefaultDisplay().getWidth();  
        int height = wm.getDefaultDisplay().getHeight();
        
        int widthdp = UnitTransformUtil.px2dip(HomePageActivity.this, width);
        int hightdp= UnitTransformUtil.px2dip(HomePageActivity.this, height);
        getMyApplication().setWidthdp(widthdp);
        getMyApplication().setHightdp(hightdp);
        getMyApplication().setWidthpx(width);
        getMyApplication().setHightpx(height);
        widthPixels = getMyApplication().getWidthpx();
        
        /** 广告自动切换定时器设置 */
        timer = new Timer();
        if (timerTask == null) {
			timerTask = new FulstTimerTask();
		}
        timer.schedule(timerTask, 1000, 3000);
        
		//注销购物车广播接收器，未注册时忽略异常
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {

		}
        
        //自动轮换的画廊
        g_guanggao.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the gallery, so swiping still works.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Marks a press so the auto turn pauses. On release the time is stored, so
					// auto turning resumes only after more than a second.
					isDown = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					time = System.currentTimeMillis();
					isDown = false;
				}
				return false;
			}
		});
        //获取请求的数据
        getAllDataIndex();

        // Pull-down resets paging to page 1 and reloads the whole home payload. Its reply then
        // requests recommendation page 1 again, which replaces the grid's list.
        pullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				Log.e("AAAAAAAAAA","AAAAAAAAAAAA");
				//下拉刷新执行
				isRefish = true;
				isScroll = true;
				currentPage = 1;
				getAllDataIndex();

			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<HeaderGridView> refreshView) {
				Log.e("BBBBBBBBBB","BBBBBBBBBBB");

				// Pull-up only sets this flag here. The page advance and its request happen in the
				// pull event listener below.
				isRefish = true;

			}
		});
		// BOTH enables pull-down refresh at the top and pull-up loading at the bottom.
		pullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		//监听拉动方向，上拉时加载下一页
        pullRefreshGridView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<HeaderGridView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<HeaderGridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				Log.e("CCCCCCCCCCCCCCC","CCCCCCCCCCCCC");
				// A pull from the bottom advances the recommendation page once, when it starts
				// refreshing; the other pull states of the same gesture do not.
				if (state == PullToRefreshBase.State.REFRESHING && !direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)){
					//上拉拉底加载的执行
					currentPage += 1;
					// getIndexFoolterData reads currentPage, so the increment must come first. For
					// example, from page 1 the next bottom pull requests PageIndex 2.
					getIndexFoolterData();
				}
			}
		});
        
        //设置广告布局  匹配750px*340px
		int screenWidth = ScreenUtil.getScreenWidth(this);
		ViewGroup.LayoutParams layoutParams = homepage_rl_guanggao.getLayoutParams();
		// Keeps the banner at a 750:340 ratio of the screen width. On a 1080 px screen, 1080*340 =
		// 367200, and dividing by 750 gives 489 px after integer truncation; multiplying first
		// avoids losing precision.
		layoutParams.height = screenWidth*340/750;
		homepage_rl_guanggao.setLayoutParams(layoutParams);
	}

	/**
	 * 检查当前登录状态
	 */
	public void checkInfo(){
		// Sends the stored user id. The reply arrives with what_check, and the callback logs the
		// user out locally when Status is false.
		Map<String,Object > params = new HashMap<>();
		params.put("UserId",LoginUtil.getUserId(HomePageActivity.this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserStatus","data",params,what_check);
	}

	@Override
	protected void onDestroy() {
		// 停止广告自动切换定时器
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//当前登录状态
		if (LoginUtil.isLogin(HomePageActivity.this)){
			getMyApplication().getMain().flushShoppingCatrProCount("yes");

			getShoppingCartNum();
			checkInfo();
		}else {
			getMyApplication().getMain().flushShoppingCatrProCount("no");
		}
	}
	
	public void goTopView(View view){
		// Bound by name through the ViewInject click attribute, so the name and View parameter
		// must stay as they are. Selecting position 0 jumps the grid back to the header.
		pullRefreshGridView.getRefreshableView().setSelection(0);
	}

	public void Search(View view){
		// Bound by name through the ViewInject click attribute, like goTopView.
		Intent intent = new Intent(HomePageActivity.this, SeachActivity.class);
		startActivity(intent);
	}

	
	 /**
     * 设置首页广告
     * 
     */
    private void flushGuangGao(List<JsonMap<String, Object>> data) {
        // An empty list leaves the gallery's previous adapter, listeners and data_guanggao
        // untouched, so the ads still turn and a tap still finds its ad.
        if (data.size() != 0) {
            // Replaced only for a non-empty list. The indicator and the click handler read this
            // field, not the argument.
            data_guanggao = data;
            BaseAdapter adapter = new IndexAdvertisingAdapter(this, data,
                    R.layout.item_index_guanggao, new String[] {
                            "Path"},
                    new int[] { R.id.i_i_aiv_guanggao_pic}, R.drawable.img_def_guanggao, 0);
            g_guanggao.setAdapter(adapter);
            // 设置画廊选择的焦点为中间位置
            int defSelect = (Integer.MAX_VALUE / 2);
            if (defSelect % data.size() != 0) {
                defSelect = defSelect - (defSelect % data.size());
            }
            // Draws the dots once before any selection event, with the start position, so the
            // first dot is lit at once.
            fulshGuangGaoZhiShiQi(defSelect);
            // 画廊滑动监听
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
            g_guanggao.setSelection(defSelect);
            g_guanggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the virtual position back to an ad. With 4 ads, position 1073741821
                    // gives index 1.
                    int i = position % data_guanggao.size();

                    homepageIntentMethod(data_guanggao.get(i).getStringNoNull("ProductId"),data_guanggao.get(i).getInt("RedrectTypeId"), data_guanggao.get(i).getStringNoNull("Title"), data_guanggao.get(i).getStringNoNull("LinkUrl"));
                }
            });
        }
    }

    /**
     * 设置广告轮播图状态 指示器
     */
    private void fulshGuangGaoZhiShiQi(int selectPposition) {
        // Clearing first stops dots from stacking on each call. With no ads or a single ad, the
        // row stays empty.
        ll_guanggao.removeAllViews();
        if (data_guanggao != null && data_guanggao.size() > 1) {
            // Index of the lit dot. With 4 ads, position 1073741822 lights the third dot.
            int i = selectPposition % data_guanggao.size();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(4, 0, 4, 0);
            for (int i1 = 0; i1 < data_guanggao.size(); i1++) {
                // One dot per ad, all sharing the same layout params with 4 px side margins.
                ImageView iv = new ImageView(this, null,R.style.defaultImgBG);
                if (i1 == i) {
                    iv.setImageResource(R.drawable.new_ind_selected);
                } else {
                    iv.setImageResource(R.drawable.new_ind_normal);
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ll_guanggao.addView(iv, lp);
            }
        }
    }
	
    /**
	 * 设置中间分类的数据
	 */
	public void setMiddleClassData(List<JsonMap<String,Object>> data){
		data_class = data;
		classadapter = new IndexClassAdapter(this);
		classadapter.setdata(data_class);
		gv_index_class.setAdapter(classadapter);
		gv_index_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				homepageIntentMethod(data_class.get(position).getStringNoNull("ProductId"),data_class.get(position).getInt("RedrectTypeId"), data_class.get(position).getStringNoNull("Title"), data_class.get(position).getStringNoNull("LinkUrl"));
			}
		});
	}
	//设置表格页面
    public void setThreeGv(List<JsonMap<String,Object>> data){
        // Kept in a field because the click listener reads it by the clicked position.
        data_threeGv = data;
        HomePageThreeGvAdapter adapter_gv = new HomePageThreeGvAdapter(HomePageActivity.this,data_threeGv,R.layout.item_homepage_three_gv,new String[]{"Title"},new int[]{R.id.item_homepage_three_tv},R.drawable.img_def_product);
        homepage_three_gv.setAdapter(adapter_gv);
        homepage_three_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				homepageIntentMethod(data_threeGv.get(position).getStringNoNull("ProductId"),data_threeGv.get(position).getInt("RedrectTypeId"), data_threeGv.get(position).getStringNoNull("Title"), data_threeGv.get(position).getStringNoNull("LinkUrl"));
			}
		});
    }
    //四的回调加载
    private HomePageFourLvnsAdapter.IBtnFunFourImgClickCallBack iBtnFunFourImgClickCallBack= new HomePageFourLvnsAdapter.IBtnFunFourImgClickCallBack(){

		@Override
		public void btnFunFourImgClick(String productId,int RedrectTypeId, String title,String linkUrl) {
			// The adapter passes the image's fields, which go straight to the shared navigation.
			homepageIntentMethod(productId,RedrectTypeId, title,linkUrl);
		}
	};
	/**
	 * Grid cells inside a section row hand over their whole item map, whose fields are read here
	 * with the same keys as the other sections.
	 */
	private HomePageFourLvnsAdapter.IBtnFunGridViewClickCallBack iBtnFunGridViewClickCallBack = new HomePageFourLvnsAdapter.IBtnFunGridViewClickCallBack() {
		@Override
		public void btnFunGridViewClick(int position, JsonMap<String, Object> jsonMap) {
			homepageIntentMethod(jsonMap.getStringNoNull("ProductId"),jsonMap.getInt("RedrectTypeId"), jsonMap.getStringNoNull("Title"), jsonMap.getStringNoNull("LinkUrl"));
		}
	};
    public void setFourLvns(List<JsonMap<String,Object>> data){
		data_fourLvns=data;
		HomePageFourLvnsAdapter adapter_lvns = new HomePageFourLvnsAdapter(HomePageActivity.this,data_fourLvns,R.layout.item_homepage_four_lvns,new String[]{},new int[]{},R.drawable.img_def_product,iBtnFunFourImgClickCallBack,iBtnFunGridViewClickCallBack);
		homepage_four_lvns.setAdapter(adapter_lvns);
		// The list sits inside the scrolling header, so its height is set from its children after
		// the adapter is in place. This call must therefore follow setAdapter.
		ViewUtils.setListViewHeightBasedOnChildren(homepage_four_lvns);
    }

    //五的回调加载
	private HomePageFiveLvnsAdapter.IBtnFunFiveImgClickCallBack iBtnFunFiveImgClickCallBack = new HomePageFiveLvnsAdapter.IBtnFunFiveImgClickCallBack() {
		@Override
		public void btnFunFiveImgClick(String productId, int RedrectTypeId, String title, String linkUrl) {
			homepageIntentMethod(productId,RedrectTypeId,title,linkUrl);
		}
	};
	private HomePageFiveLvnsAdapter.IBtnFunGridViewFiveClickCallBack iBtnFunGridViewFiveClickCallBack = new HomePageFiveLvnsAdapter.IBtnFunGridViewFiveClickCallBack() {
		@Override
		public void btnFunGridViewFiveClick(int position, JsonMap<String, Object> jsonMap) {
			homepageIntentMethod(jsonMap.getStringNoNull("ProductId"),jsonMap.getInt("RedrectTypeId"), jsonMap.getStringNoNull("Title"), jsonMap.getStringNoNull("LinkUrl"));
		}
	};
    public void setFiveLvns(List<JsonMap<String,Object>> data){
        data_fiveLvns = data;
        HomePageFiveLvnsAdapter adapter_lvns = new HomePageFiveLvnsAdapter(HomePageActivity.this,data_fiveLvns,R.layout.item_homepage_five_lvns,new String[]{},new int[]{},R.drawable.img_def_product,iBtnFunFiveImgClickCallBack,iBtnFunGridViewFiveClickCallBack);
        homepage_five_lvns.setAdapter(adapter_lvns);
        ViewUtils.setListViewHeightBasedOnChildren(homepage_five_lvns);
    }



	//六的回调加载
	private HomePageSixLvnsAdapter.IBtnFunClickCallBack iBtnFunClickCallBack = new HomePageSixLvnsAdapter.IBtnFunClickCallBack() {
		@Override
		public void btnFunClick(int position, JsonMap<String, Object> nowItemData) {
			// Adding to the cart needs a user. A logged-out tap only opens the login screen, and
			// the item is not added.
			if (!LoginUtil.isLogin(HomePageActivity.this)) {
				Intent intent = new Intent(HomePageActivity.this, UserLoginActivity.class);
				startActivity(intent);
			} else {
				addShoppingCart(nowItemData);
			}
		}
	};
    public void setSixLvns(List<JsonMap<String,Object>> data){
        // Page 1 replaces the list and the adapter. Any later page appends to the existing list,
        // and needs both the new data and an earlier page 1 list.
        if(currentPage==1) {
			// An empty first page hides the grid and returns before the click listener is set.
			if (data == null || data.size() <= 0) {
				//没有数据时隐藏
				homepage_six_lvns.setVisibility(View.GONE);
				return;
			}else{
				homepage_six_lvns.setVisibility(View.VISIBLE);
				data_sixLvns = data;
				adapter_lvns = new HomePageFootAdapter(HomePageActivity.this, data_sixLvns);
				pullRefreshGridView.setAdapter(adapter_lvns);
			}

        }else if (data != null && data_sixLvns != null) {
            // The list is grown in place, and the adapter is then told to redraw.
            data_sixLvns.addAll(data);
            adapter_lvns.notifyDataSetChanged();
        }			
		pullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The code treats the header as one full row of positions. With 2 columns, a tap
				// on position 5 opens item 3.
				int i=position-pullRefreshGridView.getRefreshableView().getNumColumns();
				homepageIntentMethod(data_sixLvns.get(i).getStringNoNull("ProductId"),data_sixLvns.get(i).getInt("RedrectTypeId"), data_sixLvns.get(i).getStringNoNull("Title"), data_sixLvns.get(i).getStringNoNull("LinkUrl"));
			}
		});
    }
    
    
    
    
    //按跳转类型打开对应的页面
    public void homepageIntentMethod(String ProductId,int RedrectTypeId,String title,String LinkUrlMy){
    	// Routes by type. Types 1 and 2 pass title and link, 3 and 4 pass title and product id, 5
    	// opens the web view with the link, 6 awards sign-in points, and 10 opens the web view
    	// with the user id added. Types 6 and 10 need a login, and any other value does nothing.
    	MyLog.logMessage("首页的跳转类型是", RedrectTypeId + "");
    	Intent intent = new Intent();
    	if(RedrectTypeId==1){
    		intent=new Intent(HomePageActivity.this, HomepageShopListActivity.class);
			//绑定数据
			intent.putExtra("msg1", title);
			intent.putExtra("msg2", LinkUrlMy);
    		startActivity(intent);
    	}else if(RedrectTypeId==2){
    		intent=new Intent(HomePageActivity.this, HomepageProductActivity.class);
    		//绑定数据
    		intent.putExtra("msg1", title);
    		intent.putExtra("msg2", LinkUrlMy);
    		startActivity(intent);
    	}else if(RedrectTypeId==3){
    		intent=new Intent(HomePageActivity.this, ProductInfoShopInfoActivity.class);
    		//绑定数据
			intent.putExtra("msg1", title);
			intent.putExtra("msg2", ProductId);
    		startActivity(intent);
    	}else if(RedrectTypeId==4){
    		intent=new Intent(HomePageActivity.this, MyProductInfoActivity.class);
    		//绑定数据
    		intent.putExtra("msg1", title);
    		intent.putExtra("msg2", ProductId);
    		startActivity(intent);
    	}else if(RedrectTypeId==5){
    		intent=new Intent(HomePageActivity.this, PublicWebViewActivity.class);
    		//绑定数据
    		intent.putExtra("msg1", title);
    		intent.putExtra("msg2", LinkUrlMy);
    		startActivity(intent);
    	}else if(RedrectTypeId==6){
    		//签到
    		if(!LoginUtil.isLogin(HomePageActivity.this)){
    			toast.showToast(R.string.user_nologin);
    			intent = new Intent(HomePageActivity.this,UserLoginActivity.class);
    			startActivity(intent);
    		}else{
				getSignPoint();
    		} 	
    	}else if(RedrectTypeId==10){
    		//判断登录
    		if(!LoginUtil.isLogin(HomePageActivity.this)){
    			toast.showToast(R.string.user_nologin);
    			intent = new Intent(HomePageActivity.this,UserLoginActivity.class);
    			startActivity(intent);
    		}else{
    			intent=new Intent(HomePageActivity.this, PublicWebViewActivity.class);
    			//绑定数据
    			intent.putExtra("msg1", title);
    			// Appends the user id as an extra query parameter. A link "...?a=1" for user 42
    			// becomes "...?a=1&userId=42".
    			intent.putExtra("msg2", LinkUrlMy+"&userId="+LoginUtil.getUserId(HomePageActivity.this));
    			startActivity(intent);
    		}
    	}
    }
    
    
    
    /** 广告切换 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Flips on every timer tick and acts only when true, so every second tick does
            // nothing.
            isFulshGuangGao = !isFulshGuangGao;
            if (isFulshGuangGao) {
				if (!isDown) {// 不被按住
					if (System.currentTimeMillis() - time > 1000) {
					if (data_guanggao != null && data_guanggao.size() != 0) {
						int defSelect = g_guanggao.getSelectedItemPosition();
						// At Integer.MAX_VALUE, adding 1 would overflow, so the selection jumps
						// back to the rounded middle. With 4 ads it jumps to 1073741820, and the
						// next selected position is 1073741821.
						if (defSelect == Integer.MAX_VALUE) {
							defSelect = (Integer.MAX_VALUE / 2);
							if (defSelect % data_guanggao.size() != 0) {
								defSelect = defSelect	- (defSelect % data_guanggao.size());
							}
						}
						// Moves the gallery one ad forward. The gallery's selection listener then
						// redraws the dots.
						g_guanggao.setSelection(defSelect + 1);
					}
					}
				}
			}
        }
    };
    
    /** 刷新广告自动循环 */
    private class FulstTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread and only posts a message. All gallery changes happen in
            // handler, which belongs to the main thread where the activity was built.
            handler.sendEmptyMessage(0);
        }
    }

	/**
	 * Each request code is passed as the request tag and compared in callBackResult to pick a
	 * branch. what_check is 10.
	 */
	private final int what_getIndexHome = 0x001;
	private final int what_getAddProduct = 0x002;
	private final int what_getShoppingNum = 0x003;
	private final int what_getSign = 0x004;
	private final int what_productPage = 0x005;
	public static final int what_check = 10;
    private void getAllDataIndex(){
        // The loading toast is dismissed on every reply in callBackResult. The reply to this
        // request then triggers the recommendation page request.
        loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/ProudctWebService.asmx/GetAdContentList", what_getIndexHome);
    }

	private void getShoppingCartNum(){
		loadingToast.show();
		Map<String,Object> params = new HashMap<>();
		params.put("UserId", LoginUtil.getUserId(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShopWebService.asmx/GetUserShopCartNum","data",params,what_getShoppingNum);
	}

	private void getSignPoint(){
		loadingToast.show();
		Map<String,Object> params = new HashMap<>();
		params.put("userInfoId",LoginUtil.getUserId(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SignPoint","data",params,what_getSign);

	}
	//添加商品到购物车
	public void addShoppingCart(JsonMap<String, Object> data) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<>();
		params.put("proId", data.getStringNoNull("ProductId"));
		// The cart name joins Title and Gname without a separator, and Amount is always 1.
		params.put("proName", data.getStringNoNull("Title") + data.getStringNoNull("Gname"));
		params.put("SKU_Id", data.getStringNoNull("SkuId"));
		params.put("Amount", "1");
		params.put("UserAccount", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddShoppingCart", "addShopping", params, what_getAddProduct);
	}

	public void getIndexFoolterData() {
		loadingToast.show();
		Map<String,Object> params =new HashMap<>();
		// Pages of 10 items, numbered from 1 by currentPage.
		params.put("PageIndex", currentPage);
		params.put("PageSize", 10);
		params.put("PlateInfoId", "REMCOMMENTDATION");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetThePositionVerticalMapProductPage","data",params,what_productPage);
	}

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Runs on every reply, whatever its outcome, so neither the loading toast nor the pull
			// header is left showing.
			loadingToast.dismiss();
			pullRefreshGridView.onRefreshComplete();
			if (flag== ACTION_SUCCESS){
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// A code of "0" marks success. Any other code goes to the per-request failure
				// branch below.
				if ("0".equals(code)) {
					if (what == what_getIndexHome) {
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
						if (data.size() > 0) {
							JsonMap<String, Object> info = data.get(0);
							Log.e("222222222222",""+info);
							//把首页数据存一份到本地
							SharedPreferences sp = getSharedPreferences("sp_index", MODE_APPEND);
							sp.edit().putString("sp_indexkey", entity.getInfo()).commit();

							flushGuangGao(info.getList_JsonMap("GetMobileHomeBannerList"));
							//加载中间分类数据
							if (info.getList_JsonMap("GetMobileHomeSaleList") != null && info.getList_JsonMap("GetMobileHomeSaleList").size() > 0) {
								ll_index_class.setVisibility(View.VISIBLE);
								setMiddleClassData(info.getList_JsonMap("GetMobileHomeSaleList"));
							} else {
								ll_index_class.setVisibility(View.GONE);
							}
							//中间第一块GridView
							if (info.getList_JsonMap("GetMobileSalpaleList") != null && info.getList_JsonMap("GetMobileSalpaleList").size() > 0) {
								homepage_ll_three.setVisibility(View.VISIBLE);
								if (info.getList_JsonMap("GetMobileSalpaleList").size() > 1) {
									// The section title comes from the first item's Title2, and is
									// only set when the list has more than one item.
									homepage_three_tv.setText(info.getList_JsonMap("GetMobileSalpaleList").get(0).getStringNoNull("Title2"));
								}
								setThreeGv(info.getList_JsonMap("GetMobileSalpaleList"));
							} else {
								homepage_ll_three.setVisibility(View.GONE);
							}
							//加载四区域
							if (info.getList_JsonMap("GetMobileF1List") != null && info.getList_JsonMap("GetMobileF1List").size() > 0) {
								homepage_ll_four.setVisibility(View.VISIBLE);
								homepage_four_tv.setText(info.getList_JsonMap("GetMobileF1List").get(0).getStringNoNull("Title"));
								setFourLvns(info.getList_JsonMap("GetMobileF1List"));
							} else {
								homepage_ll_four.setVisibility(View.GONE);
							}
							//加载五区域
							if (info.getList_JsonMap("GetMobileF2List") != null && info.getList_JsonMap("GetMobileF2List").size() > 0) {
								homepage_ll_five.setVisibility(View.VISIBLE);
								setFiveLvns(info.getList_JsonMap("GetMobileF2List"));
							} else {
								homepage_ll_five.setVisibility(View.GONE);
							}
						}
						//加载六区域
						getIndexFoolterData();
					} else if (what == what_getAddProduct) {
						toast.showToast(msg);
					} else if (what == what_getSign) {
						MyToast.show(HomePageActivity.this, msg);
					} else if (what == what_getShoppingNum) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
						if (list_jsonMap.size() > 0) {
							getMyApplication().setShoppingNumber(list_jsonMap.get(0).getInt("ShopCartNum"));
							getMyApplication().getMain().flushShoppingCatrProCount("yes");
						}
					} else if (what == what_productPage) {
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(entity.getInfo());
						if (data != null && data.size() > 0) {
							setSixLvns(data);
						} else {
							// null on page 1 hides the grid. On a later page it leaves the list
							// unchanged.
							setSixLvns(null);
						}
					} else if (what == what_check) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
						Log.e("asfcsadf",""+list_jsonMap);
						if (list_jsonMap.size() > 0) {
							// When the server reports the user inactive, the stored user id, all
							// cart counts and saved user info are cleared, and the main screen
							// shows the logged-out count.
							if (!list_jsonMap.get(0).getBoolean("Status")){
								LoginUtil.deleteUserId(HomePageActivity.this);
								((MyApplication) getApplicationContext()).setShoppingcartnumber(0);
								getMyApplication().setShoppingCarNum(0);
								getMyApplication().setShoppingCarNumunlogin(0);
								getMyApplication().getMain().flushShoppingCatrProCount("no");
							//清空本地存储的用户信息
							SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
							sp.edit().clear().commit();
							}
						}
					}
				} else {
					if (what == what_productPage) {
						// A failed first page hides the grid. A failed later page keeps what is
						// already shown.
						if (currentPage == 1) {
							setSixLvns(null);
							homepage_six_lvns.setVisibility(View.GONE);
						}
					} else if (what == what_getIndexHome || what == what_getShoppingNum) {
					} else if (what == what_getAddProduct) {
						toast.showToast(msg);
					} else if (what == what_getSign) {
						MyToast.show(HomePageActivity.this, msg);
					} else {
						toast.showToast(msg);
					}
				}
			}
			else if (flag==ACTION_ERR){
				// Network failure shows one generic message for any request.
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	@Override
	public void onBackPressed() {
		ExitApp();
	}


	private long exitTime = 0;
	public void ExitApp() {
		// The first press shows a toast and records the time. Another press within 2000 ms ends
		// the process. For example, a press at t+1500 exits, while one at t+2500 only shows the
		// toast again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.exit_tv_app), Toast.LENGTH_LONG)
			.show();
			exitTime = System.currentTimeMillis();
		} else {
			exitApp();

		}
	}


	public void exitApp() {
		// Kills the process outright, so onDestroy and the timer cancel do not run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
