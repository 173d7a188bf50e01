/*
 * Lists the products of one advertising plate. The plate name and id arrive as the "msg1" and
 * "msg2" extras: the name becomes the title, and the id is sent as PlateInfoId. A request made in
 * onCreate returns a JSON list that setAdapter_ProductList shows, replacing the rows on the first
 * page and appending them on later pages. Tapping a row opens MyProductInfoActivity with that
 * product's name and id.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ProductAdvertisListActivity extends AymActivity {

	@ViewInject(id = R.id.p_a_l_lmlv_productlist, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	private List<JsonMap<String, Object>> data_pruductList;
	private BaseAdapter adapter_pruductList;

	/**
	 * The request tag 101, compared in callBackResult.
	 */
	private final int what_getPrductList = 101;
	private String plateInfoId;
	private String plateInfoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_advertis_list);
		Intent intent = getIntent();
		plateInfoName = intent.getStringExtra("msg1");
		plateInfoId = intent.getStringExtra("msg2");

		initActivityTitle(plateInfoName, true);

		// The fetch starts in onCreate, so it runs once each time the screen is created, not on
		// every resume.
		getData_prductList();

	}

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_prductList();
		}
	};

	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {

		// Page 0 replaces the rows and the adapter and switches between the list and rlNoData; any
		// later page appends to data_pruductList.
		if (lmlv_pruductList.getCurrentPage() == 0) {

			if (newData.size() <= 0) {
				lmlv_pruductList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				lmlv_pruductList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_pruductList = newData;

			// Path, Title and ShowPrice fill the picture, name and price views in that order.
			adapter_pruductList = new ProductListAdapter(this,
					data_pruductList, R.layout.item_product_list, new String[] {
							"Path", "Title", "ShowPrice" }, new int[] {
							R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name,
							R.id.i_p_l_tv_price }, R.drawable.img_def_product,
					15);
			lmlv_pruductList.setAdapter(adapter_pruductList);

		} else {
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}

	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {

				int what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				String info = entity.getInfo();

				// Any code other than "0" shows the server message and leaves the list unchanged.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {

					if (what == what_getPrductList) {
						if(code.equals("0")){
							// A later page that comes back with zero items fails the test below,
							// so the rows already shown stay unchanged.
							List<JsonMap<String, Object>> data = JsonParseHelper
									.getList_JsonMap(info);
							// An empty first page still goes to the adapter, which shows the no-data
							// view.
							if (data.size() > 0 || lmlv_pruductList.getCurrentPage() == 0) {
								setAdapter_ProductList(data);
							}
						}else{
							lmlv_pruductList.loadDataError();
						}
						
					}

				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	public void pruductItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		Intent intent = new Intent(this, MyProductInfoActivity.class);
		// position indexes data_pruductList directly, so the extras come from the row that was
		// tapped.
		intent.putExtra("msg1", data_pruductList.get(position).getString(
				"ProductName"));
		intent.putExtra("msg2", data_pruductList.get(position).getString(
				"ProductId"));
		startActivity(intent);

	}

	private void getData_prductList() {
		loadingToast.show();

		Map<String, Object> map = new HashMap<String, Object>();
		// Only the plate id is sent; the request carries no paging parameters.
		map.put("PlateInfoId", plateInfoId);
		
		
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/ProudctWebService.asmx/GetAdContentByPlateInfoIdList",
				"data", map, what_getPrductList);

	}
}
