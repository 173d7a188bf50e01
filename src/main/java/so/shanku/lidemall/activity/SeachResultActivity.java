/*
 * Shows a paged product list for one of four entry modes chosen by the "msg4" extra: keyword
 * search, category, all categories of a shop, or a saved search. onCreate fixes the filters and
 * the title, and onResume or a return from the no-network screen starts the first query.
 * getData_prductList posts the filters plus the list view's next page to a web service, and
 * callBackResult parses the reply and hands it to setAdapter_ProductList. That method replaces the
 * list on page 0 and appends otherwise. The sort bar's callback and the load-more listener
 * re-enter the same request method, sharing type, isSequence and data_pruductList.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.ProductListAdapter;
import so.shanku.lidemall.adapter.ProductListNoSaleNumAdapter;
import so.shanku.lidemall.view.LayoutProductList;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class SeachResultActivity extends AymActivity {

	private SeachResultActivity mContext;

	/**
	 * Sort fields sent as OrderType and Sequence; they start at 2 and false, and the sort bar
	 * callback overwrites them before a full reload.
	 */
	private int type = 2;
	private boolean isSequence = false;

	@ViewInject(click = "goToView", id = R.id.l_p_iv_totop)
	private ImageView l_p_iv_totop;
	@ViewInject(id = R.id.ll_havedata)
	private FrameLayout llHaveData;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	private String[] hotsearch = { "水果", "纸巾", "洗面奶", "方便面", "饼干", "牛奶" };
	// 商品种类ID
	private String cateId = "";
	private String KeyWords = "";
	private String ShopId = "";
	/**
	 * strId is only checked for emptiness, to pick the title and to decide in onResume whether a
	 * category query runs; it is not put into the request parameters.
	 */
	private String strId;

	/**
	 * Read from the "msg10" extra; selects which adapter class and row layout
	 * setAdapter_ProductList builds.
	 */
	private boolean isShowSalenum = false;
	private String ShopTypeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The layout is inflated by hand so the sort bar can be added into s_ll_bottom before
		// setContentView shows it.
		View v = getLayoutInflater().inflate(
				R.layout.activity_seachresult, null);
		LinearLayout ll_bottom = (LinearLayout) v.findViewById(R.id.s_ll_bottom);
		layoutProductList = new LayoutProductList(this);
		layoutProductList.setCallBack(sortCallBack);
		ll_bottom.addView(layoutProductList);
		setContentView(v);

		// Load-more events call getData_prductList(false), which asks for the next page and keeps
		// the current rows.
		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);
		// 根据入口（搜索，分类，全部分类，我的搜索）初始化参数和标题
		if (getIntent().getStringExtra("msg4").equals("search")) {
			// search mode: shop from msg1, keyword from msg2; the title falls back to the generic
			// search title when no keyword is given.
			ShopId = getIntent().getStringExtra("msg1");
			KeyWords = getIntent().getStringExtra("msg2");
			strId = "";
			if (TextUtils.isEmpty(KeyWords)) {
				initActivityTitle(R.string.search_title_searchresult, true);
			} else {
				initActivityTitle(getIntent().getStringExtra("msg5"), true);
			}

			isSequence = false;
		} else if (getIntent().getStringExtra("msg4").equals("type")) {
			// type mode clears the keyword; msg6 becomes the StrCategoryIds filter, while msg3
			// only controls the title and the onResume check.
			ShopId = getIntent().getStringExtra("msg1");
			KeyWords = "";
			strId = getIntent().getStringExtra("msg3");
			cateId = getIntent().getStringExtra("msg6");
			// 如果为空的话，执行的判断
			if (TextUtils.isEmpty(strId)) {
				initActivityTitle(R.string.search_title_searchresult, true);
			} else {
				initActivityTitle(getIntent().getStringExtra("msg5"), true);
			}

			isSequence = false;

		} else if (getIntent().getStringExtra("msg4").equals("alltype")) {
			// 全部分类界面进入
			ShopId = getIntent().getStringExtra("msg1");
			// alltype mode leaves keyword and category empty, so the query is narrowed only by
			// VendorID.
			KeyWords = "";
			strId = "";

			initActivityTitle(getIntent().getStringExtra("msg5"), true);

			isSequence = false;
		} else if (getIntent().getStringExtra("msg4").equals("mysearch")) {
			// mysearch leaves ShopId and cateId at their empty defaults, and getData_prductList
			// sends this mode to the general product list endpoint without VendorID.
			KeyWords = getIntent().getStringExtra("msg5");
			if (TextUtils.isEmpty(KeyWords)) {
				initActivityTitle(R.string.search_title_searchresult, true);
			} else {
				initActivityTitle(KeyWords, true);
			}
		}
		isShowSalenum = getIntent().getBooleanExtra("msg10", false);

	}

	// 回到顶部
	public void goToView(View view) {
		lmlv_pruductList.setSelection(0);
	}

	/**
	 * 第一次搜索
	 */

	@Override
	protected void onResume() {
		super.onResume();

		// With no network, NoNetWorkActivity is opened with request code 404 and its result is
		// handled in onActivityResult; the checks below still run in the same call.
		if (!isNetworkConnected(mContext)) {
			Intent intend2 = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intend2, 404);
		}
		// A non-empty search key stored in the application triggers a reload and is then set to
		// null, so a later resume does not act on it again.
		String key = getMyApplication().getSearchKey();
		if (!TextUtils.isEmpty(key)) {
			getData_prductList(true);
			seach();
			getMyApplication().setSearchKey(null);
			layoutProductList.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(KeyWords)) {
			seach();
		} else if (!TextUtils.isEmpty(strId)) {
			seach();
		} else if (getIntent().getStringExtra("msg4").equals("alltype")) {
			seach();
		} else {
			// With no keyword, no category and no alltype mode, nothing is requested and the sort
			// bar is hidden.
			layoutProductList.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 404 is the request code used for NoNetWorkActivity; on RESULT_OK the onResume choice is
		// repeated without the strId and alltype cases, and a result code of 2 closes this screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 404) {
				String key = getMyApplication().getSearchKey();
				if (!TextUtils.isEmpty(key)) {
					getData_prductList(true);
					seach();

					getMyApplication().setSearchKey(null);
					layoutProductList.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(KeyWords)) {
					seach();
				} else {
					layoutProductList.setVisibility(View.GONE);
				}
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	public void seach() {

		getData_prductList(true);

	}

	/***
	 * 加载更多数据的监听
	 */
	private final int what_getPrductList = 1;
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_prductList(false);
		}
	};
	private List<JsonMap<String, Object>> data_pruductList;

	/***
	 * 请求回掉的接口
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			/* 关闭进度条 */
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				switch (what) {
				case what_getPrductList:
					if ("0".equals(code)) {

					} else {

					}
					break;

				}
				// For a product-list tag, the info field is parsed into rows and passed to
				// setAdapter_ProductList.
				if (what.intValue() == what_getPrductList) {
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
							.getList_JsonMap(entity.getInfo());
					setAdapter_ProductList(list_jsonMap);
				}
			} else if (flag == ACTION_ERR) {

				// A network failure only shows a toast; the list keeps its current contents.
				toast.showToast(getString(R.string.neterror));
			}

		}
	};
	@ViewInject(id = R.id.l_p_lmlv_productsshow, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	private BaseAdapter adapter_pruductList;

	/***
	 * 填充商品列表
	 * 
	 * @param newData
	 */
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {

		// Page 0 means this reply is the first page: the data and no-data views are switched by
		// size and a new adapter is built over newData. Later pages are appended to that same list
		// object, which the adapter already holds, so notifyDataSetChanged is enough.
		if (lmlv_pruductList.getCurrentPage() == 0) {
			if (newData.size() <= 0) {
				llHaveData.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				llHaveData.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_pruductList = newData;
			if (isShowSalenum) {
				adapter_pruductList = new ProductListAdapter(SeachResultActivity.this, data_pruductList,
						R.layout.item_product_list, new String[] { "ProductPic", "SalesName", "Price", "MarketPrice" },
						new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price,
								R.id.i_p_l_tv_showprice },
						R.drawable.img_def_product, 13, null);
			} else {
				adapter_pruductList = new ProductListNoSaleNumAdapter(SeachResultActivity.this, data_pruductList,
						R.layout.item_product_list_nosalenum, new String[] { "ProductPic", "SalesName", "Price",
								"MarketPrice" },
						new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price,
								R.id.i_p_l_tv_showprice },
						R.drawable.img_def_product, 13, null);
			}

			lmlv_pruductList.setAdapter(adapter_pruductList);
		} else {
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	/***
	 * 商品列表的Item点击事件
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 */
	public void pruductItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Rows are read from data_pruductList by position, so it must match what the adapter
		// shows; SalesName and ProductId are passed as msg1 and msg2.
		Intent it = new Intent(this, MyProductInfoActivity.class);
		it.putExtra("msg1", data_pruductList.get(position).getString("SalesName"));
		it.putExtra("msg2", data_pruductList.get(position).getString("ProductId"));
		startActivity(it);
	}

	/***
	 * 他请求网络的方法（商品的列表的）
	 * 
	 * @param chearAllData
	 *            (是不是要清空所有的数据)
	 */
	private void getData_prductList(boolean chearAllData) {
		/** 打开进度条 */
		loadingToast.show();
		// A full reload detaches the adapter and empties the old rows in place, which also empties
		// the list the previous adapter wraps.
		if (chearAllData) {
			lmlv_pruductList.setAdapter(null);
			if (data_pruductList != null) {
				data_pruductList.clear();
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("OrderType", type);
		params.put("Sequence", isSequence);
		// Page index and page size come from the list view, so paging state lives there rather
		// than in this activity.
		params.put("PageIndex", lmlv_pruductList.getNextPage());
		params.put("PageSize", lmlv_pruductList.getPageSize());
		params.put("KeyWords", KeyWords);
		params.put("StrCategoryIds", cateId);

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);

		// mysearch posts the map under the conditions key; other modes add VendorID and post it
		// under ShopVendorID to the shop search endpoint.
		if (getIntent().getStringExtra("msg4").equals("mysearch")) {
			getDataUtil.doPostMap("/ProudctWebService.asmx/GetProductList", "conditions", params, what_getPrductList);
		} else {
			params.put("VendorID", ShopId);
			getDataUtil.doPostMap("/ShopWebService.asmx/ShopTypeSearchProduct", "ShopVendorID", params,
					what_getPrductList);
		}

	}

	private LayoutProductList layoutProductList;

	/***
	 * 获取回调排序的方法
	 */
	private LayoutProductList.IFlushDataCallBack sortCallBack = new LayoutProductList.IFlushDataCallBack() {

		@Override
		public void fulshData(int type, boolean isSequence) {
			// The sort choice is stored before the reload so this request and the later load-more
			// pages carry the same order.
			SeachResultActivity.this.type = type;
			SeachResultActivity.this.isSequence = isSequence;
			getData_prductList(true);
		}
	};

}
