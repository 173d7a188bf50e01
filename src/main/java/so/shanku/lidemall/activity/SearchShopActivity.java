/*
 * Searches shops by the name passed in the "msg1" extra, which also becomes the title, and shows
 * them in a paged list. onCreate sets up load-more and requests the first page, and scrolling
 * requests later pages through the same getData_shopList method. callBackResult accepts only
 * replies with code "0", and setAdapter_ShopList either builds a new adapter for page 0 or appends
 * to data_shopList. Tapping a row opens the shop's detail screen with its name and Id.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.ShopListAdapter;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class SearchShopActivity extends AymActivity {

	@ViewInject(click = "goToView", id = R.id.l_p_iv_totop)
	private ImageView l_p_iv_totop;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	@ViewInject(id = R.id.rl_havedata)
	private FrameLayout rl_havedata;
	/**
	 * Set from msg1 in onCreate and sent as ShopName on every page request.
	 */
	private String KeyWords = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop);
		initActivityTitle(getIntent().getStringExtra("msg1"), true);
		// Load-more calls getData_shopList(false), which keeps the current rows and asks for the
		// next page.
		shoplist_lmlv_myshop.setAutoLoadMore(true);
		shoplist_lmlv_myshop.openAutoCorrectCurrentPage(10);
		shoplist_lmlv_myshop.setLoadMoreDataListener(loadMoreDataListener);
		KeyWords = getIntent().getStringExtra("msg1");
		
		getData_shopList(true);
	}
	// 跳转到顶部
	public void goToView(View view) {
		shoplist_lmlv_myshop.setSelection(0);
	}
	/***
	 * 加载更多数据的监听
	 */
	private final int what_getShopList = 1;
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_shopList(false);
		}
	};
	private List<JsonMap<String, Object>> data_shopList;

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
				// Replies with any code other than "0" change nothing on screen; the progress
				// indicator has already been closed above.
				if ("0".equals(code)) {

					if (what.intValue() == what_getShopList) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						// An empty later page goes to loadDataError instead of the adapter; an
						// empty first page goes to the adapter, which shows the no-data view.
						if (data.size() > 0 || shoplist_lmlv_myshop.getCurrentPage() == 0) {

							setAdapter_ShopList(data);
						} else {
							shoplist_lmlv_myshop.loadDataError();
						}
					}
				}
			} else if (flag == ACTION_ERR) {

				// A network failure only shows a toast and leaves the list as it is.
				toast.showToast(getString(R.string.neterror));
			}

		}
	};
	@ViewInject(id = R.id.l_p_lmlv_shopshow, itemClick = "shopItemClick")
	private MyLoadMoreListView shoplist_lmlv_myshop;
	private BaseAdapter adapter_shopList;

	/***
	 * 填充店铺列表
	 * 
	 * @param newData
	 */
	private void setAdapter_ShopList(List<JsonMap<String, Object>> newData) {

		// On page 0 the data and no-data views are switched by size and a new adapter wraps
		// newData; later pages append to that shared list, so notifying the adapter is enough.
		if (shoplist_lmlv_myshop.getCurrentPage() == 0) {
			if (newData.size() <= 0) {
				rl_havedata.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				rl_havedata.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_shopList = newData;
			adapter_shopList = new ShopListAdapter(this, data_shopList,
					R.layout.item_shoplist_shop, new String[] { "ShopName",
							"CategoryName" }, new int[] {
							R.id.i_p_l_tv_name,
							R.id.i_p_l_tv_desc }, R.drawable.img_def_product);
			shoplist_lmlv_myshop.setAdapter(adapter_shopList);
		} else {
			data_shopList.addAll(newData);
			adapter_shopList.notifyDataSetChanged();
		}
	}

	/***
	 * 店铺列表的Item点击事件
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 */
	public void shopItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent it = new Intent(this, ProductInfoShopInfoActivity.class);
		// Rows are read from data_shopList by position, so it must match the rows shown; the name
		// and Id go to ProductInfoShopInfoActivity as msg1 and msg2.
		it.putExtra("msg1", data_shopList.get(position).getStringNoNull("ShopName"));
		it.putExtra("msg2", data_shopList.get(position).getStringNoNull("Id"));
		startActivity(it);
	}

	/***
	 * 请求网络的方法（店铺的列表的）
	 * 
	 * @param chearAllData
	 *            (是不是要清空所有的数据)
	 */
	private void getData_shopList(boolean chearAllData) {
		/** 打开进度条 */
		loadingToast.show();
		// A full reload drops both the adapter and the row list, so the next page-0 reply builds
		// them fresh instead of appending.
		if (chearAllData) {
			shoplist_lmlv_myshop.setAdapter(null);
			adapter_shopList = null;
			data_shopList = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Page index and size come from the list view; only the name filter is added here.
		params.put("PageIndex", shoplist_lmlv_myshop.getNextPage());
		params.put("PageSize", shoplist_lmlv_myshop.getPageSize());
		params.put("ShopName", KeyWords);
		
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShopWebService.asmx/SearchShopByShopName",
				"data", params, what_getShopList);
		
	}

}
