/*
 * Shows a paged list of products for one category, optionally limited to one vendor, with a sort
 * bar that can restart the list. onCreate reads the category title, category id and vendor id from
 * the msg1–msg3 extras and requests the first page. The load-more listener requests later pages.
 * The sort callback stores a new order and requests again with the list cleared. Every request
 * goes through getData_prductList, and callBackResult hands the parsed rows to
 * setAdapter_ProductList, which either builds a new adapter or appends to data_pruductList.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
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
import so.shanku.lidemall.view.LayoutProductList;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 商品展示列表类
 * 
 * @input msg1 商品分类的标题
 *        <p>
 *        msg2 商品分类的ID
 *        </p>
 *        <p>
 *        msg3 conditions["VendorId"]
 *        </p>
 *        <p>
 *        msg4 来源标识,商家搜索时传“Shop”
 *        </p>
 */
public class ProductListActivity extends AymActivity {
	/**
	 * Item clicks are routed by name to pruductItemClick; the list also supplies the page index
	 * and page size sent with every request.
	 */
	@ViewInject(id = R.id.l_p_lmlv_productsshow, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	/**
	 * Rows backing the adapter; a first-page response replaces them and later pages are appended,
	 * so item clicks index into it directly by position.
	 */
	private List<JsonMap<String, Object>> data_pruductList;
	private BaseAdapter adapter_pruductList;
	/**
	 * Tag passed with the request and checked in callBackResult to recognise the product-list
	 * response.
	 */
	private final int what_getPrductList = 101;
	@ViewInject(click = "goToView", id = R.id.l_p_iv_totop)
	private ImageView l_p_iv_totop;

	private ProductListActivity mContext;
	private String pruductType;
	private String pTypeId, VendorId;
	private String intenttype;
	@ViewInject(id = R.id.ll_havedata)
	private FrameLayout llHaveData;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 排序栏和列表放在带标题栏的布局里
		View v = getLayoutInflater().inflate(R.layout.activity_seachresult, null);
		// The sort bar reports a new order type and direction through sortCallBack, which triggers
		// a cleared reload.
		LayoutProductList view = new LayoutProductList(this);
		view.setCallBack(sortCallBack);
		((LinearLayout) v.findViewById(R.id.s_ll_bottom)).addView(view);
		setContentView(v);
		mContext = this;
		Intent intent = getIntent();
		pruductType = intent.getStringExtra("msg1");
		pTypeId = intent.getStringExtra("msg2");
		VendorId = intent.getStringExtra("msg3");
		intenttype = intent.getStringExtra("msg4");
		initActivityTitle(pruductType, true);
		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);
		// Without a network the no-network screen is opened for result. onActivityResult requests
		// the list again when that screen returns RESULT_OK with request code 404, and closes this
		// screen when it returns 2.
		if (!isNetworkConnected(mContext)) {
			Intent intent2 = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intent2, 404);
		}
		getData_prductList(false);
	}

	public void goToView(View view) {
		lmlv_pruductList.setSelection(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 404) {
				// 请求数据
				getData_prductList(false);
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	/**
	 * chearAllData true drops the adapter and empties the rows before requesting, as the sort
	 * callback does; false keeps the existing rows so the response can be appended.
	 */
	private void getData_prductList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			lmlv_pruductList.setAdapter(null);
			if (data_pruductList != null) {
				data_pruductList.clear();
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// type and isSequence start as 2 and false, and sortCallBack overwrites them.
		map.put("OrderType", type);// 排序
		map.put("Sequence", isSequence);// 排序方式
		// Page index and size come from the list, so a load-more call asks for the page after
		// those already shown.
		map.put("PageIndex", lmlv_pruductList.getNextPage());
		map.put("PageSize", lmlv_pruductList.getPageSize());
		map.put("KeyWords", "");// 搜索传的关键字
		map.put("StrCategoryIds", pTypeId);// 类别Id
		map.put("VendorId", VendorId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// The map is sent under the "conditions" key, and the reply reaches callBackResult with
		// what_getPrductList as its tag.
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetProductList",
				"conditions", map, what_getPrductList);
	}

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_prductList(false);
		}
	};

	@SuppressWarnings("unchecked")
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// The loading toast is dismissed for every outcome, so it does not stay up after a
			// failed request.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {

				Integer what = (Integer) tag;
				String code = entity.getCode();// 状态代码
				String msg = entity.getMsg();// 信息
				Object infoObj = entity.getInfo();// 对应的json串
				if (what == what_getPrductList) {
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getList_JsonMap(infoObj);
					setAdapter_ProductList(data);
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// A response counts as the first page when the list reports current page 0. The
		// empty-state view then replaces the list container if no rows came back, and a fresh
		// ProductListAdapter binds ProductPic, SalesName and Price to the picture, name and price
		// views.
		if (lmlv_pruductList.getCurrentPage() == 0) {
			if (newData.size() <= 0) {
				llHaveData.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				llHaveData.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}

			data_pruductList = newData;
			adapter_pruductList = new ProductListAdapter(this,
					data_pruductList, R.layout.item_product_list, new String[] {
							"ProductPic", "SalesName", "Price" }, new int[] {
							R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name,
							R.id.i_p_l_tv_price },
					R.drawable.img_def_product, 11, null);
			lmlv_pruductList.setAdapter(adapter_pruductList);
		} else {
			// Later pages are added to the same list object the adapter holds, so
			// notifyDataSetChanged is enough to show them.
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	// 排序类型与排序方向
	private int type = 2;
	private boolean isSequence = false;

	private LayoutProductList.IFlushDataCallBack sortCallBack = new LayoutProductList.IFlushDataCallBack() {

		@Override
		public void fulshData(int type, boolean isSequence) {

			// The new values are stored before requesting, because getData_prductList reads these
			// fields into OrderType and Sequence.
			ProductListActivity.this.type = type;
			ProductListActivity.this.isSequence = isSequence;
			getData_prductList(true);

		}
	};

	private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	/**
	 * Opens the product detail screen with the row's SalesName as msg1 and ProductId as msg2,
	 * taking the row at the clicked position in data_pruductList.
	 */
	public void pruductItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1",
				data_pruductList.get(position).getString("SalesName"));
		intent.putExtra("msg2",
				data_pruductList.get(position).getString("ProductId"));
		startActivity(intent);
	}

}
